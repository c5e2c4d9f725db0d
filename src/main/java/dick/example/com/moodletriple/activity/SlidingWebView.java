/*
 * Shows one of two fixed web pages, chosen by the "type" extra that the main screen's drawer
 * sends. The extra is read in getActivityView, and initView then uses it to set the title and load
 * the matching URL.
 */
package dick.example.com.moodletriple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import dick.example.com.moodletriple.R;

public class SlidingWebView extends AppCompatActivity {

    WebView webView;
    Toolbar toolbar;
    Intent intent;
    String type;

    private static final String url_san = "http://www.college.example/show.php?id=6066";
    private static final String url_dianda = "http://www.college.example/scintro/xxgk.htm";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliding_web_view);
        getActivityView();
        initView();
    }

    public void getActivityView(){
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlidingWebView.this.finish();
            }
        });

        webView = (WebView)findViewById(R.id.sliding_webView_info);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        // The wide viewport together with overview mode zooms the page out to fit the screen
        // width.
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        intent = getIntent();
        type = intent.getStringExtra("type");
    }

    public void initView(){
        // Only "dianda" and "san" load a page; any other value leaves an empty title and a blank
        // WebView.
        switch (type){
            case "dianda":
                toolbar.setTitle("示范学院");
                webView.loadUrl(url_dianda);
                break;
            case "san":
                toolbar.setTitle("三融合课程介绍");
                webView.loadUrl(url_san);
                break;
            default:break;
        }
    }
}

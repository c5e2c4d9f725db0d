/*
 * Shows one web page full screen. The starting intent's "name" extra becomes the toolbar title,
 * and its "url" extra is loaded into a WebView with JavaScript enabled. Links followed inside the
 * page keep loading in the same view, and the toolbar's navigation button finishes the screen.
 */
package dick.example.com.moodletriple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dick.example.com.moodletriple.R;

public class LoadWebView extends AppCompatActivity {

    private WebView webView;
    Toolbar toolbar;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_web_view);
        intent = getIntent();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(intent.getStringExtra("name"));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.load_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Returning true after loading the link here means the link is handled in this view
            // rather than handed on, so each followed link replaces the current page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(intent.getStringExtra("url"));
    }
}

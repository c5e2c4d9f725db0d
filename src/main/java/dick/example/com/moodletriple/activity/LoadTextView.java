/*
 * Displays an HTML string passed in the "url" extra in a WebView, under a toolbar titled from the
 * "name" extra; the navigation button closes the screen.
 */
package dick.example.com.moodletriple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import dick.example.com.moodletriple.R;

public class LoadTextView extends AppCompatActivity {

    private String urlString;
    private WebView webView;
    Toolbar toolbar;
    private Intent intent;
    String name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_text_view);
        intent = getIntent();
        name = intent.getStringExtra("name");
        urlString = intent.getStringExtra("url");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(name);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView)findViewById(R.id.course_webView);
        // The extra is used as page content, not loaded as an address; with base "about:blank",
        // relative links in it do not resolve against any site.
        webView.loadDataWithBaseURL("about:blank", urlString, "text/html", "utf-8", null);
    }
}

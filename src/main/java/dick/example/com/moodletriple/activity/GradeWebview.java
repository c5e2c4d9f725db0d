/*
 * Shows one course's grade report page in a WebView and, once each page has loaded, runs a script
 * read from assets inside it. onCreate reads the course id and name from the launching Intent and
 * builds the report address from the site URL kept in preferences. It then sets up the WebView and
 * a handler, and calls ProcessWebString, which hides the WebView behind a progress bar and starts
 * the load. Every finished page schedules mySleep one second later; it sends message 1, and the
 * handler injects the script and swaps the progress bar for the WebView. Links to other hosts open
 * outside the app.
 */
package dick.example.com.moodletriple.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import dick.example.com.moodletriple.R;
import dick.example.com.moodletriple.tools.WebAppInterface;
import dick.example.com.view.service.FileCacheService;
import dick.example.com.view.tools.MyHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class GradeWebview extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;
    /**
     * Holds the report address; its host decides which links stay inside this WebView.
     */
    private String url = "";
    String id, coursename;
    Intent intent;
    FileCacheService service;
    MyHandler handler;
    /**
     * Whole text of grade.js as one string, or empty if the asset could not be read.
     */
    private String js = null;
    private String ua = "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0;";
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_webview);
        intent = getIntent();
        id = intent.getStringExtra("id");
        coursename = intent.getStringExtra("fullname");
        // The script is read before any page loads so it is ready when message 1 arrives.
        js = getFromAssets("grade.js");
        service = new FileCacheService(this);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(coursename);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        url = service.getSharePreference("siteinfo_msg").get("siteurl").toString() + "/grade/report/user/index.php?id=" + id.toString();
        webView = (WebView) findViewById(R.id.grade_webView);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);//消失
        WebSettings ws = webView.getSettings();
        ws.setUserAgentString(ua.replace("Android", "HFWSH_USER Android"));
        ws.setJavaScriptEnabled(true);   //允许js代码
        ws.setUseWideViewPort(true);//设置网页适应屏幕宽度
        ws.setLoadWithOverviewMode(true);//缩小内容以适应网页宽度
        // Scripts in the loaded page can reach this WebAppInterface as the global object named
        // Android.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        handler = new MyHandler(getApplicationContext()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        // Message 1 only comes from mySleep; the script runs in the current page
                        // through a javascript: URL.
                        webView.loadUrl("javascript:" + js);//调用js脚本进行注入和解析
                        webView.setVisibility(View.VISIBLE);//加载完毕webview显示
                        progressBar.setVisibility(View.INVISIBLE);//加载完毕progressbar消失
                        break;
                }
            }
        };

        ProcessWebString();//处理Web字符串
    }

    public void ProcessWebString(){
        // The page stays hidden until the script has been injected, so the user sees only the
        // processed page.
        webView.setVisibility(View.INVISIBLE);//刚开始让它影藏
        progressBar.setVisibility(View.VISIBLE);//刚开始让它显示
        webView.loadUrl(url);//加载指定网页
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只在本站页面里开放 Android 接口，别的网站交给浏览器打开
                if (!Uri.parse(GradeWebview.this.url).getHost().equals(Uri.parse(url).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Same-host links load in this WebView; true is returned because the load has been
                // started here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs after every finished page, including same-host navigation, so the
                // script is injected again each time.
                handler.postDelayed(new mySleep(), 1000); //延迟1S执行
            }
        });
    }

    /**
     * Joins the lines without their line breaks, so the script must still parse as one line; on
     * any error it returns "".
     */
    public String getFromAssets(String fileName) {
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            Result = "";
        }
        return Result;
    }
    /**
     * Only sends message 1, so the injection step runs through the handler after the delay.
     */
    class mySleep implements Runnable {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    }

}

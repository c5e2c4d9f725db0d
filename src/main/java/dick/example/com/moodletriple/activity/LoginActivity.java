/*
 * Logs a user in through a chain of background threads, each of which posts its result to one
 * shared handler. The login button opens a progress dialog, posts the credentials to the site's
 * login page in a hidden WebView, and starts the login thread. Each success starts the next step:
 * the token is saved under "user_msg", site info under "siteinfo_msg", and the course list under
 * "courselist_msg". Then one content request per course runs in a pool of five threads. When the
 * pool has finished, the collected contents are saved, a "login_action" broadcast is sent and the
 * screen closes.
 */
package dick.example.com.moodletriple.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import dick.example.com.moodletriple.R;
import dick.example.com.triplemodel.SiteInfo;
import dick.example.com.triplemodel.UserCourse;
import dick.example.com.view.service.FileCacheService;
import dick.example.com.view.thread.ThreadCoreCourseGetContent;
import dick.example.com.view.thread.ThreadCoreEnrolGetUsersCourses;
import dick.example.com.view.thread.ThreadCoreWebserviceGetSiteInfo;
import dick.example.com.view.thread.ThreadGetLoginMSG;
import dick.example.com.view.tools.CourseListParseUtil;
import dick.example.com.view.tools.GsonJson;
import dick.example.com.view.tools.MoodleJsonObjectUtil;
import dick.example.com.view.tools.MyHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.util.EncodingUtils;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    Toolbar toolbar;
    AutoCompleteTextView edit_username;
    EditText edit_password;
    Button button_login;
    TextView textView_help;
    Map<String,Object> map = null;
    ProgressDialog pd;
    WebView login_webView;
    FileCacheService service;
    /**
     * Base address used for the login page post and for every request thread.
     */
    private static final String siteurl = "https://moodle.school.example";
    /** 接受登陆返回的信息的消息标识:1 */
    private static final int GET_LOGIN_MSG = 1;
    /** 接受获得网站信息的消息标识:2 */
    private static final int GET_WEBSITE_MSG = 2;
    /** 接受获得用户课程信息的消息标识:3 */
    private static final int GET_USER_COURSELIST_MSG = 3;
    /** 接受获得具体课程信息的消息标识:4 */
    private static final int GET_COURSE_CONTENT = 4;
    /**
     * Collects the raw content string of each course as its message arrives; it is saved only
     * after the pool has finished.
     */
    List<String> course_list;
    MyHandler handler;
    SiteInfo siteInfo;
    @Override
    public void onClick(View v) {
        // Both views are registered with this listener in setListener.
        switch (v.getId()){
            case R.id.button_login:
                loginAction();
                break;
            case R.id.textview_help:
                helpAction();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run before initView, which uses the views and the FileCacheService created here.
        getActivityView();
        initView();

        // Each worker thread is given this handler and reports with msg.what set to one of the
        // four ids above, carrying either the response text or an Exception in msg.obj.
        handler = new MyHandler(getApplicationContext()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 请求失败时线程送来异常：缺一门课程内容照常登录，其余步骤结束登录并提示
                if (msg.obj instanceof Exception) {
                    if (msg.what != GET_COURSE_CONTENT) {
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    // Returning here keeps an Exception object out of the parsing below.
                    return;
                }
                switch (msg.what){
                    case GET_LOGIN_MSG:
                        // The first element is the status string; on success the second holds the
                        // token.
                        List<String> login_result = MoodleJsonObjectUtil.parseLoginAction(msg.obj.toString());
                        if (login_result.get(0) == "LOGIN_SUCCESS"){
                            Map<String,Object> m = new HashMap<String, Object>();
                            m.put("username", edit_username.getText().toString().trim());
                            m.put("password", edit_password.getText().toString().trim());
                            m.put("token", login_result.get(1).toString());
                            // Saved credentials are put back into the fields by checkService on
                            // the next visit; later steps read the token from this entry.
                            service.saveSharePreference("user_msg", m);
                            pd.setMessage("正在加载网站信息");
                            ThreadCoreWebserviceGetSiteInfo getSiteInfo = new ThreadCoreWebserviceGetSiteInfo(handler, GET_WEBSITE_MSG, m.get("token").toString(), null, siteurl);
                            getSiteInfo.start();
                        }else if (login_result.get(0) == "LOGIN_FAILED"){
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), login_result.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case GET_WEBSITE_MSG:
                        // The stored fields are read by other screens, e.g. GradeWebview takes
                        // "siteurl" from "siteinfo_msg".
                        siteInfo = new GsonJson().parseJson(msg.obj.toString(), SiteInfo.class);
                        Map<String,Object> m_site = new HashMap<String, Object>();
                        m_site.put("sitename",siteInfo.getSitename());
                        m_site.put("username",siteInfo.getUsername());
                        m_site.put("fullname",siteInfo.getFullname());
                        m_site.put("siteurl",siteInfo.getSiteurl());
                        m_site.put("userid",siteInfo.getUserid());
                        m_site.put("userpictureurl",siteInfo.getUserpictureurl());
                        m_site.put("release",siteInfo.getRelease());
                        service.saveSharePreference("siteinfo_msg", m_site);
                        pd.setMessage("正在加载课程数据");
                        // The course list request needs the token just saved and the userid from
                        // the site info.
                        ThreadCoreEnrolGetUsersCourses getUsersCourses = new ThreadCoreEnrolGetUsersCourses(handler, GET_USER_COURSELIST_MSG,service.getSharePreference("user_msg").get("token").toString(),siteurl, m_site.get("userid").toString());
                        getUsersCourses.start();
                        break;
                    case GET_USER_COURSELIST_MSG:
                        List<UserCourse> courses_list = null;
                        try {
                            // The JSON array is parsed into UserCourse objects, passed through
                            // CourseListParseUtil, and that result is both saved as JSON and used
                            // for the content requests.
                            courses_list = new CourseListParseUtil().getAllId(new GsonJson().parseListJson(msg.obj.toString(), UserCourse.class));
                            Map<String,Object> m_courselist = new HashMap<String, Object>();
                            m_courselist.put("courselist",new Gson().toJson(courses_list));
                            service.saveSharePreference("courselist_msg",m_courselist);
                            startThreadPool(courses_list);
                        } catch (Exception e) {
                            e.printStackTrace();
                            pd.dismiss();
                        }
                        break;
                    case GET_COURSE_CONTENT:
                        // Contents arrive in the order the pool threads finish, not in course list
                        // order.
                        course_list.add(msg.obj.toString());
                        break;
                }
            }
        };
    }
    /**
     * Binds the views and creates the cache service and the empty content list used by the
     * handler.
     */
    public void getActivityView(){
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        edit_username = (AutoCompleteTextView)findViewById(R.id.edit_username);
        edit_password = (EditText)findViewById(R.id.edit_password);
        button_login = (Button)findViewById(R.id.button_login);
        textView_help = (TextView)findViewById(R.id.textview_help);
        login_webView = (WebView)findViewById(R.id.login_webView);
        map = new HashMap<>();
        service = new FileCacheService(this);
        course_list = new ArrayList<>();
    }

    public void initView(){
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        checkService();
        setListener();
    }

    public void checkService(){
        // This local map shadows the field of the same name.
        Map<String,?> map = service.getSharePreference("user_msg");
        // With no saved entry the fields stay empty; when an entry exists, both "username" and
        // "password" must be present in it.
        if (map != null && !map.isEmpty()){
            String textusername = map.get("username").toString();
            String textpassword = map.get("password").toString();
            edit_username.setText(textusername);
            edit_password.setText(textpassword);
        }
    }

    public void setListener(){
        button_login.setOnClickListener(this);
        textView_help.setOnClickListener(this);
    }

    public void startThreadPool(List<UserCourse> courses_list){
        // At most five content requests run at once; the rest wait in the pool's queue.
        int num = 5;
        ExecutorService executor = Executors.newFixedThreadPool(num);
        for( int i = 0; i< courses_list.size(); i++){
            // Each task gets the same saved token and one course id.
            ThreadCoreCourseGetContent getContent = new ThreadCoreCourseGetContent(handler, GET_COURSE_CONTENT,service.getSharePreference("user_msg").get("token").toString(), siteurl, courses_list.get(i).getId(), null, null);
            executor.execute(getContent);//使用execute方法向线程池添加任务
        }
        // shutdown accepts no new tasks but lets queued ones run, so isTerminated becomes true
        // only after every request has finished.
        executor.shutdown();
        // 在后台线程等待所有任务结束，不占住界面线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls until the pool has terminated, then posts the final step once and leaves
                // the loop.
                while (true) {
                    if (executor.isTerminated()) {
                        // 课程内容的消息已在队列中，排在它们之后再保存
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                Map<String,Object> m_courselist_msg = new HashMap<String, Object>();
                                // Keys are list positions as strings; e.g. three contents are
                                // saved under "0", "1" and "2".
                                for (int i = 0; i < course_list.size(); i++){
                                    m_courselist_msg.put(String.valueOf(i),course_list.get(i).toString());
                                }
                                service.saveSharePreference("list_courselist_msg", m_courselist_msg);
                                Intent intent = new Intent();
                                intent.putExtra("login_msg", "success");
                                intent.setAction("login_action");
                                // Receivers registered for "login_action" get the extra
                                // "login_msg" set to "success".
                                sendBroadcast(intent);
                                finish();
                            }
                        });
                        break;
                    }
                }
            }
        }).start();
    }

    public void loginAction(){

        // The dialog is kept in pd so the handler can change its text and dismiss it on failure or
        // at the end.
        pd = ProgressDialog.show(this,"登陆","正在登录");
        // Sends the same credentials through the hidden WebView; the thread's result does not
        // depend on it.
        loginWebAction();
        // 启动该线程
        ThreadGetLoginMSG getLoginMSG = new ThreadGetLoginMSG(handler, GET_LOGIN_MSG, siteurl, edit_username.getText().toString().trim(),edit_password.getText().toString().trim());
        getLoginMSG.start();
    }
    public void helpAction(){
        Toast.makeText(this,"请联系管理员", Toast.LENGTH_SHORT).show();
    }

    public void loginWebAction(){
        // Uri.encode percent-escapes each value, e.g. "a&b" becomes "a%26b", so an & or = in a
        // password cannot split the form fields.
        String loginExtr = "username=" + Uri.encode(edit_username.getText().toString().trim()) + "&password=" + Uri.encode(edit_password.getText().toString().trim());
        login_webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every redirect or link stays inside the hidden WebView.
                view.loadUrl(url);
                return true;
            }
        });
        login_webView.getSettings().setJavaScriptEnabled(true);
        // The form body is sent as UTF-8 bytes to the site's login page.
        login_webView.postUrl(siteurl + "/login/index.php", EncodingUtils.getBytes(loginExtr, "UTF-8"));
    }
}

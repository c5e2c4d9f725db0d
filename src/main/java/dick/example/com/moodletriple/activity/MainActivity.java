/*
 * Main screen that shows the signed-in user in the navigation drawer and the cached course list,
 * or a login prompt when no user is stored. onCreate builds the message handler first, then the
 * views, then checks login state, because the background threads report back through that handler.
 * With a stored token, a chain of three requests runs in a fixed order: site info gives the user
 * id and picture URL, then the picture is fetched, then the user's name and email. The cached
 * course list is parsed into per-course maps for the adapter, and a "login_action" broadcast
 * re-runs the whole check.
 */
package dick.example.com.moodletriple.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import dick.example.com.moodletriple.R;
import dick.example.com.moodletriple.myadapter.MyCourseAdapter;
import dick.example.com.moodletriple.mywidget.MyCircleImageView;
import dick.example.com.moodletriple.tools.IconParseUtil;
import dick.example.com.triplemodel.testBO.CourseListBO;
import dick.example.com.view.service.FileCacheService;
import dick.example.com.view.thread.ThreadCoreUserGetUsersById;
import dick.example.com.view.thread.ThreadCoreWebserviceGetSiteInfo;
import dick.example.com.view.thread.ThreadGetBitmap;
import dick.example.com.view.tools.JsonArrayParseUtil;
import dick.example.com.view.tools.MoodleJsonObjectUtil;
import dick.example.com.view.tools.MyHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    MyHandler handler;

    FileCacheService service;

    ReceiveBroadCast receiveBroadCast;

    Toolbar toolbar;

    ActionBarDrawerToggle toggle;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    MyCircleImageView user_icon;
    TextView user_name;
    TextView user_email;

    WebView webView;

    List<Map<String, Object>> data_list;

    ListView listView;

    MyCourseAdapter adapter;

    CourseListBO courseListBO;

    List<Map<String, Object>> course_list;

    /**
     * Message codes that tell the handler which background request a reply belongs to.
     */
    private static final int GET_USERINFO_ACTION = 0x0001;
    private static final int GET_USERICON_ACTION = 0x0002;
    private static final int GET_USERID_ACTION = 0x0003;

    /**
     * Set only by the site-info reply and needed by the later user-info request, so that request
     * is started only after this is filled in.
     */
    private String userid = null;
    private String username;
    private String useremail;

    private String token = null;

    public static final String action = "login_action";
    public static final String url = "https://learning.college.example";


    Bitmap user_icon_bitmap;
    Map<String,?> map = null;
    LinearLayout ll_login_before;
    ImageView image_login_before;
    Button button_login_before;


    public static MainActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        handlerMsg();
        getActivityView();
        checkoutLoginStatus();
    }

    /**
     * Registers the broadcast receiver here, which onDestroy unregisters, then finds the views and
     * wires the drawer toggle to the toolbar.
     */
    public void getActivityView(){

        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        registerReceiver(receiveBroadCast,filter);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("三融合课程");

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        View navigationViewHeaderView = navigationView.getHeaderView(0);
        user_icon = (MyCircleImageView) navigationViewHeaderView.findViewById(R.id.sliding_usericon);
        user_name = (TextView) navigationViewHeaderView.findViewById(R.id.sliding_username);
        user_email = (TextView) navigationViewHeaderView.findViewById(R.id.sliding_useremail);
        webView = (WebView) findViewById(R.id.login_webView);

        listView = (ListView) findViewById(R.id.listView);

        ll_login_before = (LinearLayout) findViewById(R.id.ll_login_before);
        image_login_before = (ImageView) findViewById(R.id.image_login_before);
        button_login_before = (Button) findViewById(R.id.button_login_before);

        // Created once here; getData refills this same list, so the adapter built in initView
        // keeps pointing at it.
        data_list = new ArrayList<Map<String, Object>>();
        course_list = new ArrayList<>();

        toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        service = new FileCacheService(this);
        drawerLayout.setDrawerListener(toggle);

        // Syncs the toggle's hamburger icon with the drawer's current open or closed state.
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Runs in two independent steps: first the stored user record decides between fetching the
     * profile or showing the login prompt, then a stored course list, if any, is shown. It runs
     * again on every "login_action" broadcast, so the views and the receiver must already exist.
     */
    public void checkoutLoginStatus(){
        map = service.getSharePreference("user_msg");
        if (map != null && !map.isEmpty()){
            // Assumes every non-empty stored user record has a "token" entry; its absence would
            // throw here.
            token = map.get("token").toString();
            getUserinfo();
        }else {
            hideCourseList();
            button_login_before.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplication(),LoginActivity.class));
                }
            });
        }

        // The course list is checked separately from the user record, so the list is shown
        // whenever it is cached, whatever the outcome of the user check above.
        map = service.getSharePreference("courselist_msg");

        if (!(map == null || map.isEmpty())){
            showCourseList();
            // Posts the stored credentials into the hidden WebView before the list is built.
            loginWebAction();
            initView();
        }
    }

    /**
     * Runs on the thread of the handler's Looper, so the view updates below run there and not on
     * the worker threads. Each reply starts the next request: GET_USERID_ACTION starts the picture
     * download, GET_USERICON_ACTION starts the user lookup, and GET_USERINFO_ACTION fills the
     * drawer header.
     */
    public void handlerMsg(){
        handler = new MyHandler(getApplicationContext()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case GET_USERINFO_ACTION:
                        try {
                        // The user lookup reply is a JSON array; only its first element is read.
                        JSONObject jsonObject = new JSONArray(msg.obj.toString()).getJSONObject(0);
                            username = jsonObject.get("fullname").toString();
                            useremail = jsonObject.get("email").toString();
                            Log.i("tag", "-->" + jsonObject.get("fullname").toString());
                            Log.i("tag", "-->" + jsonObject.get("email").toString());
                            // Uses the bitmap saved by the earlier GET_USERICON_ACTION step, so
                            // the icon and the text appear together.
                            user_icon.setImageBitmap(user_icon_bitmap);
                            user_name.setText(username);
                            user_email.setText(jsonObject.get("email").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case GET_USERICON_ACTION:
                        // Keeps the bitmap until the user-info reply arrives instead of showing it
                        // at once.
                        user_icon_bitmap = (Bitmap)msg.obj;
                        Log.i("tag", "-->" + user_icon_bitmap);
                        new ThreadCoreUserGetUsersById(handler, GET_USERINFO_ACTION, token, url, userid).start();
                        break;

                    case GET_USERID_ACTION:
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            // Must be stored before the picture thread starts, since the picture
                            // reply goes on to start the user lookup, which sends this id.
                            userid = jsonObject.get("userid").toString();
                            new ThreadGetBitmap(handler, GET_USERICON_ACTION, jsonObject.get("userpictureurl").toString()).start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:break;
                }
            }
        };
    }

    /**
     * Starts the chain with a site-info request whose reply arrives as GET_USERID_ACTION.
     */
    public void getUserinfo(){
        new ThreadCoreWebserviceGetSiteInfo(handler,GET_USERID_ACTION,token,null,url).start();
    }

    public void showCourseList(){
        // Both views stay laid out; INVISIBLE only hides them without collapsing the space.
        ll_login_before.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    public void hideCourseList(){
        ll_login_before.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the cached course JSON, splits it into per-field lists held by CourseListBO, then
     * rebuilds data_list and attaches a fresh adapter and click listener.
     */
    public void initView(){
        map = service.getSharePreference("courselist_msg");
        course_list = MoodleJsonObjectUtil.parseJsonCourseListMaps(map.get("courselist").toString());
        courseListBO = new CourseListBO(
                JsonArrayParseUtil.getIntegerList(course_list, "id"),
                JsonArrayParseUtil.getStringList(course_list, "shortname"),
                JsonArrayParseUtil.getStringList(course_list, "fullname"),
                JsonArrayParseUtil.getIntegerList(course_list, "enrolledusercount"),
                JsonArrayParseUtil.getStringList(course_list, "idnumber"),
                JsonArrayParseUtil.getIntegerList(course_list, "visible"));
        getData();
        // Pairs by position: "icon" to course_image, "fullname" to course_name and
        // "enrolledusercount" to course_description.
        String[] from = {"icon","fullname","enrolledusercount"};
        Integer[] to = {R.id.course_image,R.id.course_name,R.id.course_description};
        adapter = new MyCourseAdapter(getApplicationContext(),R.layout.layout_main_recyclerview_item,from,to,data_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());
    }



    /**
     * Turns the parallel field lists of courseListBO back into one map per course. The count comes
     * from the id list, so every other list must be at least that long. For example, two ids give
     * two maps, each holding the six fields at the same index plus an icon chosen from the full
     * name.
     */
    public List<Map<String, Object>>  getData(){

        // Cleared first so repeated calls do not append duplicate courses.
        data_list.clear();
        for (int i = 0; i < courseListBO.getId().size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("icon", IconParseUtil.getCourseIcon(courseListBO.getFullname().get(i)));

            map.put("fullname", courseListBO.getFullname().get(i));

            map.put("id", courseListBO.getId().get(i));
            map.put("shortname", courseListBO.getShortname().get(i));
            map.put("enrolledusercount", courseListBO.getEnrolledusercount().get(i));
            map.put("idnumber", courseListBO.getIdnumber().get(i));
            map.put("visible", courseListBO.getVisible().get(i));
            data_list.add(map);
        }
        return data_list;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(getApplication(),SettingsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.sliding_course) {

        } else if (id == R.id.sliding_grade) {
            Intent intent_grade = new Intent();
            intent_grade.setClass(getApplication(),GradeActivity.class);
            startActivity(intent_grade);
        } else if (id == R.id.sliding_diandainfo) {
            Intent intent_diandainfo = new Intent();
            intent_diandainfo.putExtra("type","dianda");
            intent_diandainfo.setClass(getApplication(), SlidingWebView.class);
            startActivity(intent_diandainfo);
        } else if (id == R.id.sliding_saninfo) {
            Intent intent_saninfo = new Intent();
            intent_saninfo.putExtra("type","san");
            intent_saninfo.setClass(getApplication(), SlidingWebView.class);
            startActivity(intent_saninfo);
        } else if (id == R.id.sliding_settings) {
            Intent intent_settings = new Intent();
            intent_settings.setClass(getApplication(), SettingsActivity.class);
            startActivity(intent_settings);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds a form body from the stored username and password, each trimmed and URL-encoded; a
     * username "a b" becomes "username=a%20b". It is posted as UTF-8 bytes to the stored site URL
     * with "/login/index.php" appended.
     */
    public void loginWebAction(){
        String loginExtr = "username=" + Uri.encode(service.getSharePreference("user_msg").get("username").toString().trim()) + "&password=" + Uri.encode(service.getSharePreference("user_msg").get("password").toString().trim());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps redirects and links
                // inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.postUrl(service.getSharePreference("siteinfo_msg").get("siteurl").toString().trim() + "/login/index.php", EncodingUtils.getBytes(loginExtr,"UTF-8"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiveBroadCast);
    }


    /**
     * Sends the clicked course's icon, id and full name to CourseContentActivity. The item is the
     * HashMap built in getData, and its icon must be an Integer for the cast.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView lv = (ListView) parent;
            HashMap<String, ?> content = (HashMap<String, ?>)lv.getItemAtPosition(position);
            Intent intent = new Intent();
            intent.putExtra("icon",(Integer) content.get("icon"));
            intent.putExtra("id",content.get("id").toString());
            intent.putExtra("fullname",content.get("fullname").toString());
            intent.setClass(getApplication(), CourseContentActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Receives the "login_action" broadcast registered in getActivityView and refreshes the screen
     * with the newly stored login data.
     */
    public class ReceiveBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.checkoutLoginStatus();
        }
    }
}

/*
 * Lists the user's enrolled courses so one can be chosen to view its grades. onCreate binds the
 * views, then checks the cached "courselist_msg" preference. If that preference is absent or
 * empty, it shows a login prompt whose button opens LoginActivity and closes this screen.
 * Otherwise it parses the cached course list JSON into CourseListBO columns and rebuilds one map
 * per course in data_list, with an icon chosen from the course name. It binds those rows through
 * MyCourseAdapter, and tapping a course opens GradeWebview with the course id and full name.
 */
package dick.example.com.moodletriple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import dick.example.com.moodletriple.R;
import dick.example.com.moodletriple.myadapter.MyCourseAdapter;
import dick.example.com.moodletriple.tools.IconParseUtil;
import dick.example.com.triplemodel.testBO.CourseListBO;
import dick.example.com.view.service.FileCacheService;
import dick.example.com.view.tools.JsonArrayParseUtil;
import dick.example.com.view.tools.MoodleJsonObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GradeActivity extends AppCompatActivity {

    Toolbar toolbar;

    //定义course_name显示的内容
    CourseListBO courseListBO;

    //储存课程的json和结构初始数据
    List<Map<String, Object>> course_list;

    //课程item数据储存集合
    List<Map<String, Object>> data_list;

    //用于获得未登录页面时使用的button
    Button button_login_before;

    //未登陆状态下，相应显示控件需要用到的组件
    ImageView image_login_before;

    //课程listView
    ListView listView;

    //登陆前的布局
    LinearLayout ll_login_before;

    //菜单栏
    NavigationView navigationView;

    /**
     * Reads cached SharedPreferences maps; the course list is stored under "courselist_msg".
     */
    FileCacheService service;
    /**
     * Last read copy of the "courselist_msg" preference; checkoutLoginStatus and initView each
     * read it afresh.
     */
    Map<String,?> map=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade);

        this.getActivityView();

        // Must follow getActivityView, which creates service and binds the views this check
        // toggles.
        this.checkoutLoginStatus();
    }

    /**
     * 设置toolbar和返回按钮，获取页面中的各个控件，并初始化其他变量。
     */
    public void getActivityView(){

        toolbar= (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("成绩");

        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        navigationView=(NavigationView)findViewById(R.id.nav_view);

        this.listView=(ListView)findViewById(R.id.listView);
        this.ll_login_before=(LinearLayout)findViewById(R.id.ll_login_before);
        this.image_login_before=(ImageView)findViewById(R.id.image_login_before);
        this.button_login_before=(Button)findViewById(R.id.button_login_before);

        this.data_list=new ArrayList<>();
        this.course_list=new ArrayList<>();

        this.service=new FileCacheService(this);
        this.courseListBO=new CourseListBO();
    }

    public void checkoutLoginStatus(){
        this.map=this.service.getSharePreference("courselist_msg");

        //当前状态是未登陆状态
        if(map==null || map.isEmpty()){
            this.ll_login_before.setVisibility(View.VISIBLE);
            //listView不可见
            this.listView.setVisibility(View.INVISIBLE);


            //增加“去登陆”的button的点击事件
            this.button_login_before.setOnClickListener(new View.OnClickListener() {
                //跳转到登陆请求的activity，也就是loginactivity
                @Override
                public void onClick(View v) {
                    Intent loginIntent=new Intent(GradeActivity.this.getApplication(),LoginActivity.class);
                    GradeActivity.this.startActivity(loginIntent);
                    // Closing this screen means it is not left behind the login screen on the back
                    // stack.
                    finish();
                }
            });
        }
        else{
            //隐藏登陆前的布局
            this.ll_login_before.setVisibility(View.INVISIBLE);
            //listView可见
            this.listView.setVisibility(View.VISIBLE);

            this.initView();
        }
    }

    /**
     * 初始化页面，显示信息。
     */
    public void initView(){

        // The cached map must hold a "courselist" entry, since toString is called on it.
        this.map=this.service.getSharePreference("courselist_msg");
        this.course_list=MoodleJsonObjectUtil.parseJsonCourseListMaps(this.map.get("courselist").toString());

        // Each call pulls one key from every course map, in order, so index i of every list refers
        // to course i.
        this.courseListBO=new CourseListBO(
                JsonArrayParseUtil.getIntegerList(this.course_list,"id"),
                JsonArrayParseUtil.getStringList(this.course_list,"shortname"),
                JsonArrayParseUtil.getStringList(this.course_list,"fullname"),
                JsonArrayParseUtil.getIntegerList(this.course_list,"enrolledusercount"),
                JsonArrayParseUtil.getStringList(this.course_list,"idnumber"),
                JsonArrayParseUtil.getIntegerList(this.course_list,"visible")
        );

        // Rows must be built before the adapter is attached; getData appends, so it relies on
        // initView running once.
        this.getData();

        //数据的来源需要对应data_list的内容
        //icon是page呈现的图片，fullname是课程名称，enrolledusercount是课程的注册用户数
        String[] from      ={"icon","fullname","enrolledusercount"};
        //设定icon对应的id在R.id.course_image；fullname对应的id在R.id.course_name；enrolledusercount对应的id在R.id.course_description
        Integer[] to   ={R.id.course_image,R.id.course_name,R.id.course_description};

        MyCourseAdapter adapter=new MyCourseAdapter(getApplicationContext(), R.layout.layout_main_recyclerview_item,from,to,data_list);

        this.listView.setAdapter(adapter);

        // Clicks are handled against the rows built in getData.
        this.listView.setOnItemClickListener(new ItemClickListener());
    }

    /**
     * 对整个course_list进行分析然后把相应的信息放进值里。值都是依照courseListBO来的
     *
     * @return data_list里面的值要和BO对应
     */
    public List<Map<String, Object>> getData(){

        for (int i=0; i<courseListBO.getId().size(); i++){
            Map<String, Object> map=new HashMap<>();
            // The icon is chosen from the course's full name, not from its id.
            map.put("icon",IconParseUtil.getCourseIcon(this.courseListBO.getFullname().get(i)));
            map.put("fullname",this.courseListBO.getFullname().get(i));
            map.put("id",this.courseListBO.getId().get(i));
            map.put("shortname",this.courseListBO.getShortname().get(i));
            map.put("enrolledusercount",this.courseListBO.getEnrolledusercount().get(i));
            map.put("idnumber",this.courseListBO.getIdnumber().get(i));
            map.put("visible",this.courseListBO.getVisible().get(i));
            this.data_list.add(map);
        }

        return this.data_list;
    }

    //用于响应课程项目的点击事件
    public class ItemClickListener implements AdapterView.OnItemClickListener {

        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            ListView lv = (ListView) parent;

            // This cast holds only if MyCourseAdapter.getItem returns the HashMap rows that
            // getData builds.
            HashMap<String,?> content= (HashMap<String,?>) lv.getItemAtPosition(position);
            Intent intent=new Intent();
            // The numeric course id is sent as a string extra, along with the full name, to
            // GradeWebview.
            intent.putExtra("id",content.get("id").toString());
            intent.putExtra("fullname",content.get("fullname").toString());
            intent.setClass(GradeActivity.this.getApplication(),GradeWebview.class);
            GradeActivity.this.startActivity(intent);
        }
    }
}

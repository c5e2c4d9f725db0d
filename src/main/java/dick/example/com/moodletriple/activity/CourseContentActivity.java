/*
 * Shows the sections of one course. onCreate reads the course icon, id and full name from the
 * intent and sets up the toolbar and app bar. initEvent then starts ThreadCoreCourseGetContent
 * with the cached token and site URL. The response comes back to MyHandler, where the JSON is
 * parsed into courseContent, split into per-field lists in CourseUnitListBO, rebuilt into one map
 * per section in data_list and shown by section name. Tapping a section passes its name, summary
 * and modules JSON to CourseChapterActivity.
 */
package dick.example.com.moodletriple.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dick.example.com.moodletriple.R;
import dick.example.com.triplemodel.testBO.CourseUnitListBO;
import dick.example.com.view.service.FileCacheService;
import dick.example.com.view.thread.ThreadCoreCourseGetContent;
import dick.example.com.view.tools.JsonArrayParseUtil;
import dick.example.com.view.tools.MoodleJsonObjectUtil;
import dick.example.com.view.tools.MyHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseContentActivity extends AppCompatActivity {

    /**
     * Passed to the worker thread as the message code.
     */
    private static final int GET_COURSE_CONTENT=1;

    /**
     * One map per course section, replaced when the handler receives the response.
     */
    List<Map<String, Object>> courseContent;
    CourseUnitListBO courseUnitListBO;
    Intent intent_get;
    /**
     * Reads the cached SharedPreferences maps; initEvent takes the token from "user_msg" and the
     * site URL from "siteinfo_msg".
     */
    FileCacheService service;
    MyHandler handler;

    /**
     * Filled by getData and shared by reference with MyAdapter.
     */
    List<Map<String, Object>> data_list;

    private ListView listView;
    private Toolbar toolbar;

    /**
     * Drawable resource id used as the app bar background; it falls back to R.drawable.icon_other
     * when the intent has no "icon" extra.
     */
    private Integer courseicon;
    /**
     * Course id kept as text; initEvent parses it with Integer.parseInt, which throws
     * NumberFormatException unless it is a plain integer.
     */
    private String courseid;
    private String coursefullname;
    AppBarLayout appBarLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_content);

        this.toolbar=(Toolbar) findViewById(R.id.toolbar);
        this.appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        setSupportActionBar(this.toolbar);

        this.service=new FileCacheService(this);

        this.courseUnitListBO=new CourseUnitListBO();
        this.courseContent=new ArrayList<>();
        this.data_list=new ArrayList<>();

        this.intent_get=getIntent();

        this.courseicon=intent_get.getIntExtra("icon",R.drawable.icon_other);
        this.courseid=intent_get.getStringExtra("id");
        this.coursefullname=intent_get.getStringExtra("fullname");

        // initView must run first, because the handler created in initEvent calls setList, which
        // uses listView.
        this.initView();
        this.initEvent();
    }

    private void initView(){

        this.listView=(ListView) findViewById(R.id.listview_course_content);

        this.toolbar=(Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitle(this.coursefullname);
        this.appBarLayout.setBackgroundResource(this.courseicon);
        this.toolbar.setTitleTextColor(getResources().getColor(R.color.color_course_unit_text));

        setSupportActionBar(this.toolbar);

        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //请求课程内容，返回后解析并显示列表
    private void initEvent(){
        // The list is built only after the worker thread posts its result: msg.obj holds the course
        // content JSON, or the exception of a failed request, which is toasted instead.
        this.handler=new MyHandler(getApplicationContext()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case GET_COURSE_CONTENT:
                        if (msg.obj instanceof Exception) {
                            Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Parses the response JSON into one map per section.
                        courseContent= MoodleJsonObjectUtil.parseJsonCourseUnitListMaps(msg.obj.toString());
                        setList();
                        break;
                    default:
                        break;
                }
            }
        };

        // Starts the request thread, which posts its result to handler under GET_COURSE_CONTENT.
        // The token and site URL must already be cached, because toString is called on each value,
        // and the course id must be numeric.
        new ThreadCoreCourseGetContent(
                handler,GET_COURSE_CONTENT,
                this.service.getSharePreference("user_msg").get("token").toString(),
                this.service.getSharePreference("siteinfo_msg").get("siteurl").toString(),
                Integer.parseInt(this.courseid),
                null, null).start();
    }

    public void setList(){

        // Each call extracts one key from every section map, in order; the modules column keeps
        // each section's module array for the chapter screen.
        this.courseUnitListBO=new CourseUnitListBO(
                JsonArrayParseUtil.getIntegerList(courseContent,"id"),
                JsonArrayParseUtil.getStringList(courseContent,"name"),
                JsonArrayParseUtil.getIntegerList(courseContent,"visible"),
                JsonArrayParseUtil.getStringList(courseContent,"summary"),
                JsonArrayParseUtil.getIntegerList(courseContent,"summaryformat"),
                JsonArrayParseUtil.getJSONArrayList(courseContent,"modules")
        );

        // data_list must be filled before the adapter is measured below; each response appends a
        // full set of rows.
        this.getData();

        String[] from = {"name"};
        int[] to = {R.id.textview_course_itemname};

        MyAdapter adapter =
                new MyAdapter(getApplicationContext(), data_list, R.layout.layout_couese_content_listitem, from, to);

        this.listView.setAdapter(adapter);
        // Fixes the list height to the total of all rows, so the whole section list is laid out at
        // once.
        setListViewHeightBasedOnChildren(this.listView);
        this.listView.setOnItemClickListener(new ItemClickListener());

    }

    public List<Map<String, Object>> getData(){

        // The row count comes from the id list, and every other list is read at the same index.
        for (int i=0; i<this.courseUnitListBO.getId().size(); i++){
            Map<String, Object> map=new HashMap<>();
            map.put("id",this.courseUnitListBO.getId().get(i));
            map.put("name",this.courseUnitListBO.getName().get(i));
            map.put("visible",this.courseUnitListBO.getVisible().get(i));
            map.put("summary",this.courseUnitListBO.getSummary().get(i));
            map.put("summaryformat",this.courseUnitListBO.getSummaryformat().get(i));
            map.put("modules",this.courseUnitListBO.getModules().get(i));
            data_list.add(map);
        }

        return data_list;
    }

    public void setListViewHeightBasedOnChildren(ListView lv){

        ListAdapter listAdapter=lv.getAdapter();
        if(listAdapter==null){
            return;//未设定adapter
        }

        int totalHeight=0;
        for(int i=0,len=listAdapter.getCount();i<len;i++){
            View listItem=listAdapter.getView(i,null,lv);
            listItem.measure(0,0);
            totalHeight+=listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params=lv.getLayoutParams();
        // Rows plus one divider between each pair: four 80px rows with 1px dividers give 320 + 3 =
        // 323, and an empty list gives 0.
        params.height=totalHeight+(lv.getDividerHeight()*Math.max(listAdapter.getCount()-1,0));
        lv.setLayoutParams(params);
    }

    /**
     * Fills only one TextView per row, taking the text under from[0] and showing it in view to[0].
     */
    class MyAdapter extends BaseAdapter {

        Context context=null;
        List<Map<String, Object>> data_list=null;

        Integer layout;
        String[] from;
        int[] to;

        public MyAdapter(Context context,List<Map<String, Object>> data_list,Integer layout, String[] from,int[] to){
            this.context=context;
            this.data_list=data_list;
            this.layout=layout;
            this.from=from;
            this.to=to;
        }

        @Override
        public int getCount() {
            return data_list.size();
        }
        @Override
        public Object getItem(int position) {
            return data_list.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            // Inflates a new row on every call without reusing convertView, so the height
            // measurement can pass null for it.
            View view= LayoutInflater.from(this.context).inflate(this.layout, null);

            viewHolder = new ViewHolder();
            viewHolder.textView=(TextView)view.findViewById(this.to[0]);

            viewHolder.textView.setText(data_list.get(position).get(this.from[0]).toString());

            return view;
        }

        class ViewHolder{
            public TextView textView=null;
        }
    }

    //课程的点击事件
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            ListView lv = (ListView) parent;

            // The clicked item is the section map built by getData.
            Map<String,Object> content=(Map<String,Object>)lv.getItemAtPosition(position);

            Intent intent_chapter=new Intent();
            intent_chapter.putExtra("name",content.get("name").toString());
            intent_chapter.putExtra("summary",content.get("summary").toString());
            // The modules value is sent in its string form; CourseChapterActivity parses that text
            // again with parseJsonCourseUnitModulesListMaps.
            intent_chapter.putExtra("modules",content.get("modules").toString());

            intent_chapter.setClass(CourseContentActivity.this.getApplicationContext(),CourseChapterActivity.class);

            CourseContentActivity.this.startActivity(intent_chapter);
        }
    }

}

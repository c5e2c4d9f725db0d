/*
 * Shows one course section. It reads the name, summary and modules JSON from the launching intent,
 * renders the summary as HTML in a WebView, and lists the section's modules with an icon and a
 * name. onCreate calls getActivityView first, which reads the extras, binds the views and creates
 * empty lists. It then calls initView, which parses the modules into per-field lists held by
 * CourseUnitModulesBO and rebuilds one map per module in data_list through getData. initView then
 * attaches MyAdapter, stretches the ListView to its full content height and installs a click
 * listener. That listener opens LoadTextView or LoadWebView depending on hascontents and modname.
 */
package dick.example.com.moodletriple.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dick.example.com.moodletriple.R;
import dick.example.com.moodletriple.tools.IconParseUtil;
import dick.example.com.triplemodel.testBO.CourseUnitModulesBO;
import dick.example.com.view.tools.JsonArrayParseUtil;
import dick.example.com.view.tools.MoodleJsonObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程二级单元activity。
 *
 * @Info: 通过intent传入name, summary, modules；modules解析后的各项存到courseUnitModulesBO中
 * @Available: 该activity需要调用courseUnitModulesBO的对象用于显示。
 */
public class CourseChapterActivity extends AppCompatActivity {

    Toolbar toolbar;

    private Intent intent;
    private String name;
    private String summary;
    /**
     * Raw JSON text of the section's modules as received in the intent; initView parses it into
     * modules_list.
     */
    private String modules;

    private WebView webView;

    private ListView listView;

    /**
     * Holds one list per module field, where index i of every list describes module i; getData
     * reads each list at every index of getId(), so each list must be at least that long.
     */
    private CourseUnitModulesBO courseUnitModulesBO;

    //储存课程的json和结构初始数据
    List<Map<String, Object>> modules_list;
    /**
     * One map per module, keyed by the BO field names plus chapter_icon; MyAdapter is given this
     * same list and reads rows from it.
     */
    List<Map<String, Object>> data_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_chapter);
        // Must follow getActivityView, because initView uses webView, listView, modules and
        // data_list set up there.
        getActivityView();
        initView();
    }


    /**
     * 获取通过intent获取传入的信息，同时获取需要monitor的动态参数的view，
     * 并且确保其他变量的初始化。
     *
     * @Info: 你需要传入以下参数：name, summary, modules；
     * @Info: modules的数据之后存在courseUnitModulesBO对象中；因此获取view的时候只需要获取webview和listview.
     */
    public void getActivityView(){

        intent=getIntent();

        // A missing extra gives null here; a null summary is handled in initView by hiding the
        // WebView.
        name=intent.getStringExtra("name");
        summary=intent.getStringExtra("summary");
        modules=intent.getStringExtra("modules");

        //获取toolbar组件，设置课程名称和返回按钮
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(name);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity returns to whichever screen started it.
                finish();
            }
        });

        listView=(ListView)findViewById(R.id.listView1);
        webView=(WebView) findViewById(R.id.course_unit_chapter_webView1);

        // Both lists exist before initView runs; modules_list is replaced there, while data_list
        // is only appended to by getData and so must already be non-null.
        modules_list=new ArrayList<>();
        data_list=new ArrayList<>();
    }


    /**
     * 初始化页面，显示信息。
     */
    public void initView(){

        // Turns the modules JSON string into a list with one map per module.
        modules_list=MoodleJsonObjectUtil.parseJsonCourseUnitModulesListMaps(modules);

        // Each JsonArrayParseUtil call collects one key's value from every module map, in module
        // order, giving the column lists the BO stores.
        courseUnitModulesBO=new CourseUnitModulesBO(
                JsonArrayParseUtil.getIntegerList(modules_list,"id"),
                JsonArrayParseUtil.getStringList(modules_list,"url"),
                JsonArrayParseUtil.getStringList(modules_list,"name"),
                JsonArrayParseUtil.getIntegerList(modules_list,"instance"),
                JsonArrayParseUtil.getStringList(modules_list,"description"),
                JsonArrayParseUtil.getIntegerList(modules_list,"visible"),
                JsonArrayParseUtil.getStringList(modules_list,"modicon"),
                JsonArrayParseUtil.getStringList(modules_list,"modname"),
                JsonArrayParseUtil.getStringList(modules_list,"modplural"),
                JsonArrayParseUtil.getIntegerList(modules_list,"indent"),
                JsonArrayParseUtil.getJSONArrayList(modules_list,"contents"),
                JsonArrayParseUtil.getIntegerList(modules_list,"hascontents")
        );

        if(summary==null){
            // INVISIBLE hides the WebView but keeps its space in the layout, unlike GONE.
            webView.setVisibility(View.INVISIBLE);
        }
        else {
            // Renders the summary string as HTML decoded as UTF-8, with about:blank as the base
            // URL and no history URL.
            webView.loadDataWithBaseURL("about:blank", summary, "text/html","utf-8", null);
        }

        // data_list must be filled before setListViewHeightBasedOnChildren measures the rows,
        // otherwise the list would get a height of 0.
        getData();

        // Keys in from pair by position with the view ids in the adapter call: chapter_icon goes
        // to the ImageView R.id.chapter_icon and name goes to the TextView R.id.chapter_name.
        String[] from={"chapter_icon","name"};

        MyAdapter adapter=
                new MyAdapter(getApplicationContext(),data_list,R.layout.layout_course_unit_chapter_item,from,new int[]{R.id.chapter_icon,R.id.chapter_name});

        listView.setAdapter(adapter);

        // Fixes the list's height to the measured height of all rows, so every row is laid out at
        // once rather than only those that fit.
        setListViewHeightBasedOnChildren(listView);

        listView.setOnItemClickListener(new ItemClickListener());


    }

    /**
     * 对整个modules数组进行分析然后把相应的信息放进值里。值都是依照courseUnitModulesBO来的
     *
     * @return data_list里面的值要和BO对应
     */
    public List<Map<String, Object>> getData(){

        // The row count comes from the id list; the other lists are read at the same index.
        for (int i=0; i<this.courseUnitModulesBO.getId().size(); i++){
            Map<String, Object> map=new HashMap<>();
            map.put("id",courseUnitModulesBO.getId().get(i));
            map.put("url",courseUnitModulesBO.getUrl().get(i));
            map.put("name",courseUnitModulesBO.getName().get(i));
            map.put("instance",courseUnitModulesBO.getInstance().get(i));
            map.put("description",courseUnitModulesBO.getDescription().get(i));
            map.put("visible",courseUnitModulesBO.getVisible().get(i));
            map.put("modicon",courseUnitModulesBO.getModicon().get(i));
            map.put("modplural",courseUnitModulesBO.getModplural().get(i));
            map.put("modname",courseUnitModulesBO.getModname().get(i));
            // The row icon is an int drawable resource chosen from the module type; MyAdapter
            // casts this value to Integer for setImageResource.
            map.put("chapter_icon",IconParseUtil.getChapterIcon(courseUnitModulesBO.getModname().get(i)));
            map.put("contents",courseUnitModulesBO.getContents().get(i));
            map.put("hascontents",courseUnitModulesBO.getHascontents().get(i));
            // Rows are appended, so calling getData a second time would list every module twice.
            data_list.add(map);
        }

        return data_list;
    }


    /**
     * Binds data_list rows to the given layout, using to[0] as an ImageView filled from the
     * Integer under from[0] and to[1] as a TextView filled from the toString of the value under
     * from[1].
     */
    public class MyAdapter extends BaseAdapter {

        Context context=null;
        List<Map<String, Object>> data_list=null;

        String[] from;
        int[] to;
        Integer layout;

        //传入展示所需要的数据，data_list存放课程信息，传入要在项目中填充的组件以及映射
        public MyAdapter(Context context,List<Map<String, Object>> data_list,Integer layout, String[] from,int[] to){
            this.context=context;
            this.data_list=data_list;
            this.from=from;
            this.to=to;
            this.layout=layout;
        }

        //用于决定listview里面有多少项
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
            // The row id is simply its position in data_list.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            // A new row view is inflated on every call and convertView is not reused, which is why
            // setListViewHeightBasedOnChildren can pass null for it.
            View view= LayoutInflater.from(context).inflate(layout, null);


            viewHolder=new ViewHolder();
            viewHolder.chapter_icon=(ImageView)view.findViewById(to[0]);
            viewHolder.chapter_name=(TextView)view.findViewById(to[1]);

            // The value under from[0] must be an Integer resource id; getData stores
            // IconParseUtil.getChapterIcon's result there.
            viewHolder.chapter_icon.setImageResource((Integer)data_list.get(position).get(from[0]));
            viewHolder.chapter_name.setText(data_list.get(position).get(from[1]).toString());

            return view;
        }

        class ViewHolder{
            private ImageView chapter_icon=null;
            private TextView chapter_name=null;
        }

    }

    //动态设定listview的高度
    void setListViewHeightBasedOnChildren(ListView lv){

        ListAdapter listAdapter=lv.getAdapter();
        if(listAdapter==null){
            // Without an adapter there is nothing to measure, so the height is left unchanged.
            return;//未设定adapter
        }

        int totalHeight=0;
        for(int i=0,len=listAdapter.getCount();i<len;i++){
            View listItem=listAdapter.getView(i,null,lv);
            // Passing 0 for both specs is MeasureSpec UNSPECIFIED with size 0, so each row reports
            // its natural height regardless of the list's width.
            listItem.measure(0,0);
            totalHeight+=listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params=lv.getLayoutParams();

        // Total height is the sum of row heights plus one divider between each pair of rows; with
        // three 100px rows and 2px dividers it is 300 + 2×2 = 304. With zero rows it is 0.
        params.height=totalHeight+(lv.getDividerHeight()*Math.max(listAdapter.getCount()-1,0));

        // Assigning the layout params again triggers a new layout pass with the computed height.
        lv.setLayoutParams(params);
    }

    //用于响应课程项目的点击事件
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView lv = (ListView) parent;

            // The item is the row map built by getData, returned through MyAdapter.getItem.
            Map<String, Object> content = (Map<String, Object>) lv.getItemAtPosition(position);

            // hascontents chooses the target: 0 routes by module type, 1 opens the module url
            // directly, and any other value only shows a toast.
            switch ((Integer) content.get("hascontents")){
                case 0://按模块类型跳转到对应的页面
                    switch (content.get("modname").toString()){
                        // For label modules the text comes from the description field, which is
                        // sent to LoadTextView under the "url" key.
                        case "label":
                            Intent intent_label=new Intent();
                            intent_label.putExtra("name",content.get("name").toString());
                            intent_label.putExtra("url",content.get("description").toString());
                            intent_label.setClass(CourseChapterActivity.this.getApplicationContext(),LoadTextView.class);
                            CourseChapterActivity.this.startActivity(intent_label);
                            break;
                        // Every other module type opens its url in LoadWebView.
                        default:
                            Intent intent_other=new Intent();
                            intent_other.putExtra("name",content.get("name").toString());
                            intent_other.putExtra("url",content.get("url").toString());
                            intent_other.setClass(CourseChapterActivity.this.getApplicationContext(),LoadWebView.class);
                            CourseChapterActivity.this.startActivity(intent_other);
                            break;
                    }
                    break;
                case 1://直接跳转到相应链接处
                    Intent intent_1=new Intent();
                    intent_1.putExtra("name",content.get("name").toString());
                    intent_1.putExtra("url",content.get("url").toString());
                    intent_1.setClass(CourseChapterActivity.this.getApplication(), LoadWebView.class);
                    CourseChapterActivity.this.startActivity(intent_1);
                    break;
                default:
                    // Any hascontents value other than 0 or 1 only shows this message and opens
                    // nothing.
                    Toast.makeText(CourseChapterActivity.this.getApplicationContext(),"未知的错误发生了，请及时向我们反馈详情",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}

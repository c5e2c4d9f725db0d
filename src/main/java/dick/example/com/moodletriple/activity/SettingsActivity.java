/*
 * Settings screen with a logout button and a list of three entries, each chosen by its label text.
 * The list is built once in onCreate from settingdata through getData into a SimpleAdapter. Logout
 * clears the stored preferences and both caches, sends the user to the home screen and ends the
 * app's process. The button is shown only while a non-empty user record is stored.
 */
package dick.example.com.moodletriple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import dick.example.com.moodletriple.R;
import dick.example.com.moodletriple.tools.DataCleanManager;
import dick.example.com.view.service.FileCacheService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsActivity extends AppCompatActivity {

    Toolbar toolbar;
    FileCacheService service;
    Map<String,?> map = null;

    ListView settinglist = null;

    List<String> settingdata = new ArrayList<String>();
    List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();

    Button logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        settinglist = (ListView)findViewById(R.id.settinglistview);
        logout = (Button) findViewById(R.id.logout);

        service = new FileCacheService(this);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored data first, so the process can be killed right after without
                // leaving the login behind.
                DataCleanManager.cleanSharedPreference(getApplicationContext());
                DataCleanManager.cleanExternalCache(getApplicationContext());
                DataCleanManager.cleanInternalCache(getApplicationContext());
                // Opens the launcher home screen before killing the process, so the user is not
                // left on a dead activity.
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        settingdata.add("反馈建议");
        settingdata.add("关于");
        settingdata.add("给我们评分");

        getData();
        SimpleAdapter adapter = new SimpleAdapter(
                getApplicationContext(),data_list,
                R.layout.layout_settings_item,
                new String[]{"item"},
                new int[]{R.id.t_setting_num});
        settinglist.setAdapter(adapter);

        settinglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView lv = (ListView) parent;
                HashMap<String, Object> map = (HashMap<String, Object>) lv.getItemAtPosition(position);
                String key = map.get("item").toString();
                // Matches on the shown label text, so these cases must stay identical to the
                // strings added to settingdata.
                switch (key){
                    case "反馈建议":
                        startActivity(new Intent(getApplication(),ReviewActivity.class));
                        break;
                    case "关于":
                        startActivity(new Intent(getApplication(),AboutUs.class));
                        break;
                    case "给我们评分":
                        Toast.makeText(SettingsActivity.this,"...",Toast.LENGTH_SHORT).show();
                        break;
                    default:break;
                }
            }
        });

        checkOutLoginStatus();

        toolbar.setTitle("设置");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });
    }

    /**
     * Appends one map per label under "item", the key the adapter binds to t_setting_num. It does
     * not clear data_list first, so a second call would list each entry twice.
     */
    public List<Map<String, Object>>  getData(){

        for (int i = 0; i < settingdata.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("item", settingdata.get(i));
            data_list.add(map);
        }
        return data_list;
    }

    /**
     * A missing or empty user record hides the logout button with INVISIBLE, which keeps its space
     * in the layout.
     */
    public void checkOutLoginStatus(){
        map = service.getSharePreference("user_msg");
        if (map != null && !map.isEmpty()){
            logout.setVisibility(View.VISIBLE);
        }else {
            logout.setVisibility(View.INVISIBLE);
        }
    }
}

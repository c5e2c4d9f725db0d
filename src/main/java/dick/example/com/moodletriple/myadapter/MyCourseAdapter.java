package dick.example.com.moodletriple.myadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Course rows: from[0] is a picture's resource id shown in the ImageView to[0]; every other key is
 * shown as text in the TextView at the same index of to.
 */
public class MyCourseAdapter extends BaseAdapter {

    Context context;
    int layout;
    String[] from;
    Integer[] to;
    List<Map<String, Object>> data_list;

    public MyCourseAdapter(Context context, int layout, String[] from, Integer[] to, List<Map<String, Object>> data_list) {
        this.context = context;
        this.layout = layout;
        this.from = from;
        this.to = to;
        this.data_list = data_list;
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
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        Map<String, Object> item = data_list.get(position);
        ((ImageView) view.findViewById(to[0])).setImageResource((Integer) item.get(from[0]));
        for (int i = 1; i < from.length; i++) {
            ((TextView) view.findViewById(to[i])).setText(String.valueOf(item.get(from[i])));
        }
        return view;
    }
}

package dick.example.com.moodletriple.myadapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Course rows: from[0] is a picture's resource id shown in the ImageView to[0]; every other key is
 * shown as text in the TextView at the same index of to.
 */
public class MyCourseAdapter extends SimpleAdapter {

    public MyCourseAdapter(Context context, int layout, String[] from, Integer[] to, List<Map<String, Object>> data_list) {
        super(context, data_list, layout, from, toIds(to));
    }

    private static int[] toIds(Integer[] to) {
        int[] ids = new int[to.length];
        for (int i = 0; i < to.length; i++) {
            ids[i] = to[i];
        }
        return ids;
    }
}

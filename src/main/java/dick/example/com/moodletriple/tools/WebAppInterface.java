package dick.example.com.moodletriple.tools;

import android.content.Context;

/**
 * The object the grade page sees as "Android"; assets/grade.js calls none of its members.
 */
public class WebAppInterface {

    Context context;

    public WebAppInterface(Context context) {
        this.context = context;
    }
}

/*
 * Shows the about screen with a toolbar titled "关于" that serves as the action bar; pressing the
 * toolbar's navigation button closes the screen.
 */
package dick.example.com.moodletriple.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import dick.example.com.moodletriple.R;

public class AboutUs extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("关于");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing takes this screen off the back stack and returns to whichever screen
                // started it.
                AboutUs.this.finish();
            }
        });
    }
}

/*
 * Checks the home screen under Robolectric in its logged-out and logged-in states. Logged-in tests
 * first run AppTestSupport.logIn so that a course list and user are saved, then build
 * MainActivity. They inspect the course list's adapter, the navigation header filled from the
 * site, and the intents that taps start, read back one at a time through
 * ShadowActivity.getNextStartedActivity. assertInfoPage goes one step further: it builds the
 * SlidingWebView that an intent names and checks what that page shows.
 */
package dick.example.com.moodletriple;

import static dick.example.com.moodletriple.AppTestSupport.logIn;
import static dick.example.com.moodletriple.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dick.example.com.moodletriple.activity.CourseContentActivity;
import dick.example.com.moodletriple.activity.GradeActivity;
import dick.example.com.moodletriple.activity.LoginActivity;
import dick.example.com.moodletriple.activity.MainActivity;
import dick.example.com.moodletriple.activity.SettingsActivity;
import dick.example.com.moodletriple.activity.SlidingWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void loggedOutShowsTheLogInPanelWhoseButtonOpensLogIn() {
        // No login has run in this test, so nothing is saved: the login panel is shown and the
        // course list stays invisible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_login_before).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.listView).getVisibility());
        main.findViewById(R.id.button_login_before).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInShowsTheCoursesAndTheUserFetchedFromTheSite() throws Exception {
        logIn();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.listView);

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row for position 0, the first kept
        // course, and its fields are checked against that course.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("信息技术基础", ((TextView) row.findViewById(R.id.course_name)).getText().toString());
        // The description field shows the enrolled-user count as text, here "3", matching the
        // enrolledusercount saved at login.
        assertEquals("3", ((TextView) row.findViewById(R.id.course_description)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.course_image)).getDrawable());

        final View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // The header's name, email and picture arrive from a separate fetch after the activity
        // starts, so the test polls for the name before checking the other two.
        waitFor(() -> "王小明".equals(((TextView) header.findViewById(R.id.sliding_username)).getText().toString()));
        assertEquals("xiaoming@school.example",
                ((TextView) header.findViewById(R.id.sliding_useremail)).getText().toString());
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) header.findViewById(R.id.sliding_usericon)).getDrawable();
        // The header bitmap is decoded from the user's picture. Its width of 32 is the same one
        // WebServiceTest asserts when it fetches a user picture directly.
        assertEquals(32, picture.getBitmap().getWidth());

        // Clicking the first row must open the course screen, with the course id passed as a
        // string extra and the course's full name alongside it.
        list.performItemClick(row, 0, 0);
        Intent course = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseContentActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("200", course.getStringExtra("id"));
        assertEquals("信息技术基础", course.getStringExtra("fullname"));
    }

    @Test
    public void drawerAndMenuOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);

        // performIdentifierAction runs a drawer item's handler as a tap would. Each call is
        // followed by reading the single intent that item started.
        drawer.getMenu().performIdentifierAction(R.id.sliding_grade, 0);
        assertEquals(GradeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.sliding_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.sliding_diandainfo, 0);
        assertInfoPage(shadow.getNextStartedActivity(), "示范学院", "http://www.college.example/scintro/xxgk.htm");
        drawer.getMenu().performIdentifierAction(R.id.sliding_saninfo, 0);
        assertInfoPage(shadow.getNextStartedActivity(), "三融合课程介绍", "http://www.college.example/show.php?id=6066");

        // Pending main-thread tasks are run before the toolbar menu is clicked, as
        // SettingsTest.sendFeedback also does.
        shadowOf(Looper.getMainLooper()).idle();
        shadow.clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Passes the intent to the builder so its extras reach the page. It then compares the toolbar
     * title and the last URL the WebView loaded.
     */
    private static void assertInfoPage(Intent intent, String title, String url) {
        SlidingWebView page = Robolectric.buildActivity(SlidingWebView.class, intent).setup().get();
        assertEquals(title, ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.sliding_webView_info)).getLastLoadedUrl());
    }

    @Test
    public void theListShowsAfterTheLogInBroadcast() throws Exception {
        // The activity is built before logging in, so the list can only appear through the login
        // broadcast reaching the running activity, not at creation.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        logIn();

        assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_login_before).getVisibility());
        assertEquals(3, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
        // A second login must still show three rows, not six, so the list is replaced rather than
        // appended to.
        logIn();
        assertEquals(3, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
    }
}

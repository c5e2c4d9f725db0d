/*
 * Checks the grade screens under Robolectric. With a logged-in student, the course list opens a
 * course's grade report in a WebView that stays hidden until a script has been injected. Without a
 * log-in, the screen offers only a button that leads to the log-in screen.
 */
package dick.example.com.moodletriple;

import static dick.example.com.moodletriple.AppTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import dick.example.com.moodletriple.activity.GradeActivity;
import dick.example.com.moodletriple.activity.GradeWebview;
import dick.example.com.moodletriple.activity.LoginActivity;
import dick.example.com.moodletriple.tools.WebAppInterface;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GradeTest {

    @Test
    public void aCourseOpensItsGradeReportWithTheScriptInjectedOnceLoaded() throws Exception {
        logIn();
        GradeActivity grades = Robolectric.buildActivity(GradeActivity.class).setup().get();
        ListView list = (ListView) grades.findViewById(R.id.listView);
        // Three courses are expected, and the row at position 1 is the one whose report is opened.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("大学英语", ((TextView) row.findViewById(R.id.course_name)).getText().toString());

        list.performItemClick(row, 1, 1);
        Intent report = shadowOf(grades).getNextStartedActivity();
        GradeWebview page = Robolectric.buildActivity(GradeWebview.class, report).setup().get();
        WebView web = (WebView) page.findViewById(R.id.grade_webView);
        String url = "https://moodle.school.example/grade/report/user/index.php?id=205";
        // The report address carries the id of the clicked course.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("Android") instanceof WebAppInterface);
        // The view stays hidden until the page has finished loading.
        assertEquals(View.INVISIBLE, web.getVisibility());

        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Advancing the main looper by a second runs any task the page-finished handler scheduled,
        // so the checks below see its effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String injected = shadowOf(web).getLastLoadedUrl();
        // The last load is a javascript: URL naming the grade table's selector, which shows the
        // script went into the loaded page.
        assertTrue(injected.startsWith("javascript:"));
        assertTrue(injected.contains("table.user-grade"));
        // Once the script is injected, the page is shown and the progress bar is hidden.
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.progressBar).getVisibility());

        // A link on the site opens in the page; one to another site opens outside, away from the interface.
        String overview = "https://moodle.school.example/grade/report/overview/index.php";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, overview);
        assertEquals(overview, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/");
        // A link to another site leaves the loaded page unchanged and is handed to the system as
        // an ACTION_VIEW intent instead.
        assertEquals(overview, shadowOf(web).getLastLoadedUrl());
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/", outside.getDataString());
    }

    @Test
    public void loggedOutShowsTheLogInPanelThatLeavesForLogIn() {
        // No logIn call comes before this, so the log-in panel is expected instead of the list.
        GradeActivity grades = Robolectric.buildActivity(GradeActivity.class).setup().get();

        assertEquals(View.VISIBLE, grades.findViewById(R.id.ll_login_before).getVisibility());
        assertEquals(View.INVISIBLE, grades.findViewById(R.id.listView).getVisibility());
        grades.findViewById(R.id.button_login_before).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(grades).getNextStartedActivity().getComponent().getClassName());
        // Leaving for the log-in screen also finishes the grade screen.
        assertTrue(grades.isFinishing());
    }
}

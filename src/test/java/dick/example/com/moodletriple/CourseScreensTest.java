/*
 * Drives the course screens under Robolectric against the course site that AppTestSupport serves.
 * Each test either logs in or builds an intent by hand. It then walks from the course list to a
 * course's sections, from a section to its modules, and from a module to the page it opens.
 * Robolectric records started activities without launching them, so the helpers build each next
 * activity from the recorded intent. Replies from worker threads are awaited with waitFor.
 */
package dick.example.com.moodletriple;

import static dick.example.com.moodletriple.AppTestSupport.logIn;
import static dick.example.com.moodletriple.AppTestSupport.waitFor;
import static dick.example.com.moodletriple.AppTestSupport.whileSiteIsDown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dick.example.com.moodletriple.activity.CourseChapterActivity;
import dick.example.com.moodletriple.activity.CourseContentActivity;
import dick.example.com.moodletriple.activity.LoadTextView;
import dick.example.com.moodletriple.activity.LoadWebView;
import dick.example.com.moodletriple.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseScreensTest {

    /** Opens the first course from the main list and waits for its sections. */
    private static CourseContentActivity openFirstCourse() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView courses = (ListView) main.findViewById(R.id.listView);
        // A real row view from the adapter is passed, so a listener that reads the clicked view
        // sees the first course's row.
        courses.performItemClick(courses.getAdapter().getView(0, null, courses), 0, 0);
        // getNextStartedActivity hands back the intent the click recorded; building from it gives
        // the content screen the same extras a tap would.
        CourseContentActivity content = Robolectric.buildActivity(CourseContentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView sections = (ListView) content.findViewById(R.id.listview_course_content);
        // The sections arrive from a worker thread, so the adapter is only set once the reply has
        // been handled on the main looper.
        waitFor(() -> sections.getAdapter() != null);
        return content;
    }

    private static CourseChapterActivity openSection(CourseContentActivity content, int position) {
        ListView sections = (ListView) content.findViewById(R.id.listview_course_content);
        // No row view is passed, and the position doubles as the row id.
        sections.performItemClick(null, position, position);
        return Robolectric.buildActivity(CourseChapterActivity.class,
                shadowOf(content).getNextStartedActivity()).setup().get();
    }

    /** Clicks a module row and returns what it started. */
    private static Intent clickModule(CourseChapterActivity chapter, int position) {
        ((ListView) chapter.findViewById(R.id.listView1)).performItemClick(null, position, position);
        return shadowOf(chapter).getNextStartedActivity();
    }

    private static String text(Activity activity, int list, int position, int view) {
        ListView listView = (ListView) activity.findViewById(list);
        // getView builds a fresh row for the position, so the text is read without the list being
        // laid out.
        return ((TextView) listView.getAdapter().getView(position, null, listView).findViewById(view)).getText().toString();
    }

    @Test
    public void aCourseListsItsSectionsAndASectionOpensWithItsSummaryAndModules() throws Exception {
        CourseContentActivity content = openFirstCourse();

        assertEquals("信息技术基础", ((Toolbar) content.findViewById(R.id.toolbar)).getTitle().toString());
        // Two sections are expected: the one at position 0 and the unit at position 1.
        assertEquals(2, ((ListView) content.findViewById(R.id.listview_course_content)).getAdapter().getCount());
        assertEquals("第一单元 计算机概述", text(content, R.id.listview_course_content, 1, R.id.textview_course_itemname));

        CourseChapterActivity chapter = openSection(content, 1);
        assertEquals("第一单元 计算机概述", ((Toolbar) chapter.findViewById(R.id.toolbar)).getTitle().toString());
        // The section summary is loaded as HTML data with a base URL, not fetched from an address.
        assertEquals("<p>计算机的组成与发展。</p>",
                shadowOf((WebView) chapter.findViewById(R.id.course_unit_chapter_webView1)).getLastLoadDataWithBaseURL().data);
        assertEquals(2, ((ListView) chapter.findViewById(R.id.listView1)).getAdapter().getCount());
        assertEquals("第一单元讲义", text(chapter, R.id.listView1, 0, R.id.chapter_name));
        ListView modules = (ListView) chapter.findViewById(R.id.listView1);
        ImageView icon = (ImageView) modules.getAdapter().getView(0, null, modules).findViewById(R.id.chapter_icon);
        // The first module is a resource, so its row picture must have been created from
        // icon_resource.
        assertEquals(R.drawable.icon_resource, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCourseThatCantBeFetchedToastsTheFailure() throws Throwable {
        logIn();
        // The intent is built by hand with the course id and full name, so the check doesn't
        // depend on the course list, which would need the site.
        Intent course = new Intent().putExtra("id", "200").putExtra("fullname", "信息技术基础");
        // whileSiteIsDown points the https proxy at a closed port and restores it afterwards, so
        // the content screen's fetch fails.
        whileSiteIsDown(() -> {
            Robolectric.buildActivity(CourseContentActivity.class, course).setup();
            // Any toast counts; its text is not checked.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        });
    }

    @Test
    public void modulesOpenByContentsAndType() throws Exception {
        CourseContentActivity content = openFirstCourse();

        // A module with contents opens its url.
        Intent resource = clickModule(openSection(content, 1), 0);
        assertEquals(LoadWebView.class.getName(), resource.getComponent().getClassName());
        assertEquals("https://moodle.school.example/mod/resource/view.php?id=21", resource.getStringExtra("url"));

        // Without contents, a label opens its description as text and any other type its url.
        CourseChapterActivity intro = openSection(content, 0);
        Intent label = clickModule(intro, 0);
        assertEquals(LoadTextView.class.getName(), label.getComponent().getClassName());
        // A label's description travels in the url extra, so LoadTextView receives HTML rather
        // than an address.
        assertEquals("<p>欢迎来到信息技术基础！</p>", label.getStringExtra("url"));
        Intent forum = clickModule(intro, 1);
        assertEquals(LoadWebView.class.getName(), forum.getComponent().getClassName());
        assertEquals("https://moodle.school.example/mod/forum/view.php?id=12", forum.getStringExtra("url"));
    }

    @Test
    public void modulePagesShowTheirUrlOrText() {
        // The screen is built straight from an intent, so these checks need neither a log-in nor
        // the site.
        Intent module = new Intent().putExtra("name", "第一单元讲义").putExtra("url", "http://moodle.school.example/mod/resource/view.php?id=21");
        LoadWebView web = Robolectric.buildActivity(LoadWebView.class, module).setup().get();
        assertEquals("第一单元讲义", ((Toolbar) web.findViewById(R.id.toolbar)).getTitle().toString());
        WebView webView = (WebView) web.findViewById(R.id.load_webView);
        assertEquals("http://moodle.school.example/mod/resource/view.php?id=21", shadowOf(webView).getLastLoadedUrl());
        // Calling the client directly plays the part of following a link; the view must then load
        // the new address itself.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://moodle.school.example/next");
        assertEquals("http://moodle.school.example/next", shadowOf(webView).getLastLoadedUrl());

        Intent label = new Intent().putExtra("name", "欢迎").putExtra("url", "<p>欢迎</p>");
        LoadTextView text = Robolectric.buildActivity(LoadTextView.class, label).setup().get();
        assertEquals("<p>欢迎</p>",
                shadowOf((WebView) text.findViewById(R.id.course_webView)).getLastLoadDataWithBaseURL().data);
        ((Toolbar) text.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        assertEquals(true, text.isFinishing());
    }
}

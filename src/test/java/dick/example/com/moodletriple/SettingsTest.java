/*
 * Exercises the settings screen, its about page and the feedback screen under Robolectric, against
 * the course site that AppTestSupport.site() exposes. clickRow taps list rows by position.
 * sendFeedback fills the two feedback fields and taps the send menu item. Sent feedback is checked
 * in the site's kept messages list. Results show up as toasts that appear later on the main
 * looper, so the tests poll with waitFor and advance the looper's clock.
 */
package dick.example.com.moodletriple;

import static dick.example.com.moodletriple.AppTestSupport.logIn;
import static dick.example.com.moodletriple.AppTestSupport.site;
import static dick.example.com.moodletriple.AppTestSupport.waitFor;
import static dick.example.com.moodletriple.AppTestSupport.whileSiteIsDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import dick.example.com.moodletriple.activity.AboutUs;
import dick.example.com.moodletriple.activity.ReviewActivity;
import dick.example.com.moodletriple.activity.SettingsActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * performItemClick with a null view, and the position as the id, fires the list's item-click
     * listener as a tap on that row would. The method then returns the intent that tap started, or
     * null if there was none.
     */
    private static Intent clickRow(SettingsActivity settings, int position) {
        ((ListView) settings.findViewById(R.id.settinglistview)).performItemClick(null, position, position);
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void rowsOpenFeedbackAndAboutAndRatingToasts() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // Without a saved login, the logout button is hidden.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.logout).getVisibility());
        assertEquals(ReviewActivity.class.getName(), clickRow(settings, 0).getComponent().getClassName());
        Intent about = clickRow(settings, 1);
        assertEquals(AboutUs.class.getName(), about.getComponent().getClassName());
        // Row 2 starts no screen; its only effect checked here is the toast.
        clickRow(settings, 2);
        assertEquals("...", ShadowToast.getTextOfLatestToast());

        AboutUs aboutUs = Robolectric.buildActivity(AboutUs.class, about).setup().get();
        assertEquals("关于", ((Toolbar) aboutUs.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(((TextView) aboutUs.findViewById(R.id.about_text)).getText().toString().startsWith("三融合课程 1.0"));
        ((Toolbar) aboutUs.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        assertTrue(aboutUs.isFinishing());
    }

    @Test
    public void logOutClearsSavedDataAndCachesAndGoesHome() throws Exception {
        logIn();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Shared preferences are stored as XML files under the app's data directory in
        // shared_prefs. An extra file is created in the cache directory so the test can see that
        // logout clears it too.
        File prefs = new File(settings.getApplicationInfo().dataDir, "shared_prefs");
        File cached = new File(settings.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        assertTrue(new File(prefs, "user_msg.xml").exists());

        assertEquals(View.VISIBLE, settings.findViewById(R.id.logout).getVisibility());
        settings.findViewById(R.id.logout).performClick();
        // Logout must leave no preference file at all, not just user_msg.
        assertEquals(0, prefs.listFiles().length);
        assertFalse(cached.exists());
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void feedbackIsSentToUser191() throws Exception {
        logIn();
        sendFeedback("qq 12345", "成绩页打不开");

        // Reads the site's synchronized list of kept messages. The last entry is taken, so
        // messages kept before this send do not matter.
        final List<JsonObject> messages = site().messages;
        waitFor(() -> !messages.isEmpty());
        JsonObject message = messages.get(messages.size() - 1);
        assertEquals("191", message.get("touserid").getAsString());
        // The site receives the feedback text first, then a newline, then the contact.
        assertEquals("成绩页打不开\nqq 12345", message.get("text").getAsString());
        // The reply comes a moment after the site has kept the message, and is toasted a second later.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ShadowToast.showedToast("发送成功");
        });
    }

    /** Types the contact and the feedback into a new feedback screen and taps send. */
    private static void sendFeedback(String contact, String text) {
        // A new ReviewActivity is built for each send, so no field carries over from an earlier
        // send.
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        ((EditText) review.findViewById(R.id.edit_lianxi)).setText(contact);
        ((EditText) review.findViewById(R.id.edit_text)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(review).clickMenuItem(R.id.action_review);
    }

    @Test
    public void feedbackThatCantBeSentSaysSo() throws Throwable {
        // Before any login, sending is refused on the device with a toast, and no request is made.
        sendFeedback("", "成绩页打不开");
        assertTrue(ShadowToast.showedToast("请先登录"));

        logIn();
        whileSiteIsDown(() -> {
            sendFeedback("", "成绩页打不开");
            waitFor(() -> ShadowToast.showedToast("发送失败"));
        });
        // After the outage, one second of looper time passes to show that the failed send never
        // produces a late success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowToast.showedToast("发送成功"));
    }

    @Test
    public void emptyFeedbackToastsAndSendsNothing() throws Exception {
        logIn();
        int before = site().messages.size();
        // A whitespace-only contact and empty text must produce a toast and send nothing.
        sendFeedback("  ", "");

        assertTrue(ShadowToast.showedToast("内容不能为空"));
        // Gives any background send time to reach the site before the message count is compared.
        Thread.sleep(200);
        assertEquals(before, site().messages.size());
    }
}

/*
 * Drives the login screen under Robolectric and checks what it leaves behind: the
 * shared-preference files, read through FileCacheService by prefs, plus toasts and whether the
 * activity is finishing. AppTestSupport either completes a login or types credentials into a new
 * LoginActivity. The failure cases poll with waitFor until a toast appears, because the outcome is
 * only known after the site answers.
 */
package dick.example.com.moodletriple;

import static dick.example.com.moodletriple.AppTestSupport.logIn;
import static dick.example.com.moodletriple.AppTestSupport.typeLogin;
import static dick.example.com.moodletriple.AppTestSupport.waitFor;
import static dick.example.com.moodletriple.AppTestSupport.whileSiteIsDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import dick.example.com.moodletriple.activity.LoginActivity;
import dick.example.com.view.service.FileCacheService;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {


    /**
     * Builds a new FileCacheService on the Robolectric application at each call, so each read sees
     * what the app has stored so far under that preference name. The refused-login test expects an
     * empty map here, not null.
     */
    private static Map<String, ?> prefs(String name) {
        return new FileCacheService(RuntimeEnvironment.getApplication()).getSharePreference(name);
    }

    @Test
    public void logInSavesTheUserSiteAndKeptCoursesWithTheirContents() throws Exception {
        logIn();

        Map<String, ?> user = prefs("user_msg");
        assertEquals("student", user.get("username"));
        // Only the token's length is checked. CourseSiteStandIn issues a random UUID with its four
        // dashes removed, which is 36 − 4 = 32 characters.
        assertEquals(32, user.get("token").toString().length());
        assertEquals("https://moodle.school.example", prefs("siteinfo_msg").get("siteurl"));
        assertEquals(2, prefs("siteinfo_msg").get("userid"));
        JSONArray courses = new JSONArray(prefs("courselist_msg").get("courselist").toString());
        assertEquals(3, courses.length());
        assertEquals(200, courses.getJSONObject(0).getInt("id"));
        assertEquals(3, courses.getJSONObject(0).getInt("enrolledusercount"));
        Map<String, ?> contents = prefs("list_courselist_msg");
        assertEquals(3, contents.size());
        assertTrue(contents.values().toString().contains("第一单元讲义"));
    }

    @Test
    public void refusedLogInToastsTheSiteErrorAndSavesNothing() throws Exception {
        LoginActivity login = typeLogin("student", "wrong");
        // The refusal arrives only after the site replies, so the test waits for the first toast
        // before asserting on it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The toast carries the site's own error text, the message CourseSiteStandIn's login
        // returns for a wrong password.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Invalid login, please try again"));
        assertFalse(login.isFinishing());
        assertTrue(prefs("user_msg").isEmpty());
    }

    @Test
    public void anUnreachableSiteEndsTheLogInWithAToast() throws Throwable {
        // With the site unreachable, the test checks that the progress dialog is dismissed and the
        // screen stays open, not what the toast says.
        whileSiteIsDown(() -> {
            LoginActivity login = typeLogin("student", "Study#2026");
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(login.isFinishing());
        });
    }

    @Test
    public void savedCredentialsAreFilledInAndHelpToasts() throws Exception {
        logIn();
        // A second LoginActivity, built after a successful login, must prefill both fields from
        // the saved credentials.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals("student", ((EditText) login.findViewById(R.id.edit_username)).getText().toString());
        assertEquals("Study#2026", ((EditText) login.findViewById(R.id.edit_password)).getText().toString());
        login.findViewById(R.id.textview_help).performClick();
        assertEquals("请联系管理员", ShadowToast.getTextOfLatestToast());
    }
}

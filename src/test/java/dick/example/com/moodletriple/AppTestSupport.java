package dick.example.com.moodletriple;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import coursesite.CourseSiteStandIn;
import dick.example.com.moodletriple.activity.LoginActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;

/** Starts the course-site stand-in once, points the app's site names at it, and drives the app. */
public final class AppTestSupport {

    private static CourseSiteStandIn site;

    private AppTestSupport() {
    }

    public static synchronized CourseSiteStandIn site() throws IOException {
        if (site == null) {
            site = CourseSiteStandIn.start(CourseSiteStandIn.DEFAULT_DATA);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(site.getPort()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(site.getPort()));
            HttpsURLConnection.setDefaultSSLSocketFactory(site.getSslContext().getSocketFactory());
        }
        return site;
    }

    /** Runs the steps with the site out of reach: the https proxy setting points at a closed port. */
    public static void whileSiteIsDown(ThrowingRunnable steps) throws Throwable {
        site();
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            steps.run();
        } finally {
            System.setProperty("https.proxyPort", String.valueOf(site.getPort()));
        }
    }

    /** Runs the main looper until the condition holds: replies arrive from worker threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Types the credentials into the log-in screen and presses its button. */
    public static LoginActivity typeLogin(String username, String password) throws IOException {
        site();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_username)).setText(username);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    /** Logs the student in as a user does, and waits until the log-in screen has closed. */
    public static void logIn() throws Exception {
        final Activity login = typeLogin("student", "Study#2026");
        waitFor(login::isFinishing);
    }
}

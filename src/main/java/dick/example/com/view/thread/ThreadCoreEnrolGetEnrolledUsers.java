/*
 * Runs one enrolled-users request on a separate thread when started, leaving the caller free while
 * the network call blocks. The receiver gets either the response String or the caught exception as
 * msg.obj, so it must check the type before using it.
 */
package dick.example.com.view.thread;

import android.os.Message;

import dick.example.com.tripleapi.MoodleGetDataApiImpl;
import dick.example.com.view.tools.MyHandler;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Fetches a course's enrolled users in the background and posts the response string to the handler
 * under what.
 * A call that fails posts its exception under the same code instead.
 */
public class ThreadCoreEnrolGetEnrolledUsers extends Thread implements Runnable {
    private MyHandler handler;
    private Integer what;
    private String token;
    private String url;
    private String options_name;
    private String options_value;
    private String courseid;


    /**
     * Here options_name comes before options_value, the opposite of the course-content thread's
     * constructor. The courseid is already a String and is passed through unchanged.
     */
    public ThreadCoreEnrolGetEnrolledUsers(MyHandler handler,
                                           Integer what,
                                           String token,
                                           String url,
                                           String courseid,
                                           String options_name,
                                           String options_value) {
        this.handler = handler;
        this.what = what;
        this.token = token;
        this.url = url;
        this.courseid = courseid;
        this.options_name = options_name;
        this.options_value = options_value;
    }

    public void run() {
        try {
            // Only IOException and HttpException are turned into messages; any other exception
            // ends the thread and the handler hears nothing.
            String result = new MoodleGetDataApiImpl().coreEnrolGetEnrolledUsers(token, courseid, options_name, options_value, url);
            Message msg = Message.obtain();
            msg.obj = result;
            msg.what = this.what;

            handler.sendMessage(msg);
        } catch (IOException e) {
            e.printStackTrace();
            handler.obtainMessage(this.what, e).sendToTarget();
        } catch (HttpException e) {
            e.printStackTrace();
            handler.obtainMessage(this.what, e).sendToTarget();
        }
        // Thread.run without a Runnable target does nothing, so this call has no effect.
        super.run();
    }

}

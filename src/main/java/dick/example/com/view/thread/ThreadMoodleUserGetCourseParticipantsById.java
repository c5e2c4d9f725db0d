/*
 * Runs one course-participant lookup on its own thread when started. It posts the reply string, or
 * the caught exception, to the handler as msg.obj under the same what code, so the receiver must
 * check obj's type.
 */
package dick.example.com.view.thread;

import android.os.Message;

import dick.example.com.tripleapi.MoodleGetDataApiImpl;
import dick.example.com.view.tools.MyHandler;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Fetches one user's details as a participant of one course and posts the response string under
 * what.
 * A call that fails posts its exception under the same code instead.
 */
public class ThreadMoodleUserGetCourseParticipantsById extends Thread implements Runnable {

    private MyHandler handler;
    private Integer what;
    private String token;
    private String url;
    private String userid;
    private String courseid;

    /**
     * userid comes before courseid here and in the API call; both are Strings, so swapping them at
     * the call site still compiles.
     */
    public ThreadMoodleUserGetCourseParticipantsById(MyHandler handler,
            Integer what,
            String token,
            String url,
            String userid,
            String courseid) {
        this.handler = handler;
        this.what = what;
        this.token = token;
        this.url = url;
        this.userid = userid;
        this.courseid = courseid;
    }

    public void run() {
        try {
            // Exceptions other than IOException and HttpException end the thread without posting
            // anything.
            String result = new MoodleGetDataApiImpl().moodleUserGetCourseParticipantsById(token, userid, courseid,
                    url);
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
        // Thread.run has no Runnable target here, so this call does nothing.
        super.run();
    }

}

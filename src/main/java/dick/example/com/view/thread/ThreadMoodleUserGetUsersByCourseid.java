package dick.example.com.view.thread;

import android.os.Message;

import dick.example.com.tripleapi.MoodleGetDataApiImpl;
import dick.example.com.view.tools.MyHandler;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Fetches the users of one course in the background and posts the response string under the given
 * what code.
 * A call that fails posts its exception under the same code instead.
 */
public class ThreadMoodleUserGetUsersByCourseid extends Thread implements Runnable {

    private MyHandler handler;
    private Integer what;
    private String token;
    private String url;
    private String courseid;

    public ThreadMoodleUserGetUsersByCourseid(MyHandler handler,
                                              Integer what,
                                              String token,
                                              String url,
                                              String courseid) {
        this.handler = handler;
        this.what = what;
        this.token = token;
        this.url = url;
        this.courseid = courseid;

    }

    public void run() {
        try {
            // The course id stays a string and is passed through as it is.
            String result = new MoodleGetDataApiImpl().moodleUserGetUsersByCourseid(token, courseid, url);
            Message msg = Message.obtain();
            msg.obj = result;
            msg.what = this.what;

            handler.sendMessage(msg);
        } catch (HttpException e) {
            e.printStackTrace();
            handler.obtainMessage(this.what, e).sendToTarget();
        } catch (IOException e) {
            e.printStackTrace();
            handler.obtainMessage(this.what, e).sendToTarget();
        }
        super.run();
    }

}

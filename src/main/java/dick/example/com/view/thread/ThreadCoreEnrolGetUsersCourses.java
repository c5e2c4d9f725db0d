package dick.example.com.view.thread;

import android.os.Message;

import dick.example.com.tripleapi.MoodleGetDataApiImpl;
import dick.example.com.view.tools.MyHandler;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Fetches the courses of one user in the background and posts the response string under the given
 * what code.
 * A call that fails posts its exception under the same code instead.
 */
public class ThreadCoreEnrolGetUsersCourses extends Thread implements Runnable {

    private MyHandler handler;
    private Integer what;
    private String token;
    private String url;
    private String userid;

    public ThreadCoreEnrolGetUsersCourses(MyHandler handler,
                                          Integer what,
                                          String token,
                                          String url,
                                          String userid) {
        this.handler = handler;
        this.what = what;
        this.url = url;
        this.token = token;
        this.userid = userid;
    }

    public void run() {
        try {
            // The token comes first here, though the constructor takes url before userid.
            String result = new MoodleGetDataApiImpl().coreEnrolGetUsersCourses(token, userid, url);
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
        super.run();
    }

}

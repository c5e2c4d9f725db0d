/*
 * Runs one user lookup on its own thread when started. It posts the reply string, or the caught
 * exception, to the handler as msg.obj under the same what code, so the receiver must check obj's
 * type.
 */
package dick.example.com.view.thread;

import android.os.Message;

import dick.example.com.tripleapi.MoodleGetDataApiImpl;
import dick.example.com.view.tools.MyHandler;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Fetches users by id in the background and posts the response string under the given what code.
 * A call that fails posts its exception under the same code instead.
 */
public class ThreadCoreUserGetUsersById extends Thread implements Runnable {
    private MyHandler handler;
    private Integer what;
    private String token;
    private String url;
    /**
     * Passed to the API as one String, unchanged.
     */
    private String userids;

    public ThreadCoreUserGetUsersById(MyHandler handler,
                                      Integer what,
                                      String token,
                                      String url,
                                      String userids) {
        this.handler = handler;
        this.token = token;
        this.what = what;
        this.url = url;
        this.userids = userids;
    }

    public void run() {
        try {
            // Only IOException and HttpException are reported; other exceptions end the thread and
            // nothing is posted.
            String result = new MoodleGetDataApiImpl().coreUserGetUsersById(token, userids, url);

            Message msg = Message.obtain();
            msg.what = this.what;
            msg.obj = result;

            handler.sendMessage(msg);
        } catch (IOException e) {
            e.printStackTrace();
            handler.obtainMessage(this.what, e).sendToTarget();
        } catch (HttpException e) {
            e.printStackTrace();
            handler.obtainMessage(this.what, e).sendToTarget();
        }
        // Thread.run does nothing here, as no Runnable target was given.
        super.run();
    }
}

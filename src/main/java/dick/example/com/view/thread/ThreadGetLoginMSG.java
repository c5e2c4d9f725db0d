package dick.example.com.view.thread;

import android.os.Message;

import dick.example.com.tripleapi.MoodleGetDataApiImpl;
import dick.example.com.view.tools.MyHandler;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Asks the site for a token in the background and posts the reply string to the handler under
 * what.
 * A call that fails posts its exception under the same code instead.
 */
public class ThreadGetLoginMSG extends Thread implements Runnable {

    private MyHandler handler;
    private Integer what;
    private String url;
    private String username;
    private String password;

    public ThreadGetLoginMSG(MyHandler handler,
                             Integer what,
                             String url,
                             String username,
                             String password) {
        this.handler = handler;
        this.what = what;
        this.url = url;
        this.username = username;
        this.password = password;
    }

    public void run() {
        try {
            String result = new MoodleGetDataApiImpl().getLoginMsg(username, password, url);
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

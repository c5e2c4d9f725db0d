/*
 * Runs one site-info request on its own thread when started and posts the reply string, or the
 * caught exception, as msg.obj under the same what code.
 */
package dick.example.com.view.thread;

import android.os.Message;

import dick.example.com.tripleapi.MoodleGetDataApiImpl;
import dick.example.com.view.tools.MyHandler;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Fetches site info in the background and posts the response string under the given what code.
 * A call that fails posts its exception under the same code instead.
 */
public class ThreadCoreWebserviceGetSiteInfo extends Thread implements Runnable {

    private MyHandler handler;
    private Integer what;
    private String token;
    private String url;
    private String servicesshortnames;

    /**
     * Unlike most of these threads, url comes last here, after servicesshortnames; both are plain
     * Strings, so swapping them still compiles.
     */
    public ThreadCoreWebserviceGetSiteInfo(
            MyHandler handler,
            Integer what,
            String token,
            String servicesshortnames,
            String url) {
        this.handler = handler;
        this.what = what;
        this.token = token;
        this.url = url;
        this.servicesshortnames = servicesshortnames;
    }

    public void run() {
        try {
            // Only IOException and HttpException become messages; other exceptions end the thread
            // without posting.
            String result = new MoodleGetDataApiImpl().coreWebserviceGetSiteInfo(token, servicesshortnames, url);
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
        // Thread.run does nothing here, as no Runnable target was given.
        super.run();
    }

}

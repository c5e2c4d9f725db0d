package dick.example.com.view.thread;

import android.os.Message;

import dick.example.com.tripleapi.MoodleGetDataApiImpl;
import dick.example.com.view.tools.MyHandler;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Fetches the strings of one component for the given language and posts the result to the handler
 * under what.
 * A call that fails posts its exception under the same code instead.
 */
public class ThreadCoreGetComponentStrings extends Thread implements Runnable {
    private MyHandler handler;
    private Integer what;
    private String token;
    private String component;
    private String lang;
    private String url;

    public ThreadCoreGetComponentStrings(MyHandler handler, Integer what, String token, String url,
            String component, String lang) {
        this.handler = handler;
        this.what = what;
        this.token = token;
        this.url = url;
        this.component = component;
        this.lang = lang;
    }


    public void run() {
        try {
            // The url is passed last, after component and lang.
            String result = new MoodleGetDataApiImpl().coreGetComponentStrings(token, component, lang, url);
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

/*
 * Loads one bitmap from a URL on its own thread when started and posts whatever getBitmap returns
 * as msg.obj under the given what code.
 */
package dick.example.com.view.thread;

import android.graphics.Bitmap;
import android.os.Message;

import dick.example.com.tripleapi.HttpApiImpl;
import dick.example.com.view.tools.MyHandler;

public class ThreadGetBitmap extends Thread implements Runnable {
    MyHandler handler;
    Integer what;
    String url;

    public ThreadGetBitmap(MyHandler handler, Integer what, String url) {
        this.handler = handler;
        this.what = what;
        this.url = url;
    }

    public void run() {
        // No exception is caught here, so anything getBitmap throws ends the thread with no
        // message.
        Bitmap bitmap = new HttpApiImpl().getBitmap(this.url);
        Message msg = Message.obtain();
        msg.what = this.what;
        msg.obj = bitmap;

        handler.sendMessage(msg);
        super.run();
    }
}

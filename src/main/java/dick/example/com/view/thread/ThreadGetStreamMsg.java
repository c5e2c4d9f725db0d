package dick.example.com.view.thread;

import android.os.Message;

import dick.example.com.tripleapi.HttpApiImpl;
import dick.example.com.view.tools.MyHandler;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpException;

/**
 * Opens a media stream in the background and passes the open InputStream to the handler.
 * A call that fails posts its exception under the same code instead.
 */
public class ThreadGetStreamMsg extends Thread implements Runnable {

    private MyHandler handler;
    private Integer what;
    private String url;

    public ThreadGetStreamMsg(MyHandler handler,Integer what,String url){
        this.handler=handler;
        this.what=what;
        this.url=url;
    }

    public void run(){
        try {
            InputStream inputStream= new HttpApiImpl().getMediaSrc(this.url);
            Message msg = Message.obtain();
            // The receiver gets the stream itself and so becomes its owner, responsible for
            // reading and closing it.
            msg.obj = inputStream;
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

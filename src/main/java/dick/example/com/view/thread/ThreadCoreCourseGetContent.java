/*
 * Runs one course-content request on its own thread once start() is called and reports back
 * through the handler. The receiver tells success from failure by whether msg.obj is a String or
 * an exception. All inputs are fixed at construction and only read in run.
 */
package dick.example.com.view.thread;

import android.os.Message;

import dick.example.com.tripleapi.MoodleGetDataApiImpl;
import dick.example.com.view.tools.MyHandler;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Fetches course contents off the UI thread and posts the response string to the handler under the
 * given what code.
 * A call that fails posts its exception under the same code instead.
 */
public class ThreadCoreCourseGetContent extends Thread implements Runnable{
    private MyHandler handler;
    private Integer what;
    private String token;
    private String url;
    private String options_name;
    private String options_value;
    private Integer courseid;


    /**
     * Takes options_value before options_name, the reverse of how run passes them on. An int
     * courseid is boxed and later turned into its decimal text, so 42 becomes "42".
     */
    public ThreadCoreCourseGetContent(MyHandler handler,
                                      Integer what,
                                      String token,
                                      String url,
                                      int courseid,
                                      String options_value,
                                      String options_name) {
        this.handler = handler;
        this.what = what;
        this.token=token;
        this.url=url;
        this.courseid=courseid;
        this.options_name = options_name;
        this.options_value = options_value;
    }

    public void run(){
        try {
            // Exceptions other than IOException and HttpException are not caught, so they end the
            // thread and no message is posted.
            String result=new MoodleGetDataApiImpl().coreCourseGetContent(token,courseid.toString(),options_name,options_value,url);
            Message msg=Message.obtain();
            msg.obj=result;
            msg.what=this.what;

            handler.sendMessage(msg);
        } catch (IOException e) {
            e.printStackTrace();
            handler.obtainMessage(this.what, e).sendToTarget();
        } catch (HttpException e) {
            e.printStackTrace();
            handler.obtainMessage(this.what, e).sendToTarget();
        }
        // With no Runnable target, Thread.run does nothing, so this line adds no work.
        super.run();
    }
}

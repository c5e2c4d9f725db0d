/*
 * Runs one note-creation request on its own thread when started. It posts either the server's
 * reply string or the caught exception to the handler as msg.obj, both under the same what code.
 * Every field is set once in the constructor and only read in run, so an instance describes
 * exactly one note. Sending another note means building and starting a new thread, since a Thread
 * can be started only once.
 */
package dick.example.com.view.thread;

import android.os.Message;

import dick.example.com.tripleapi.MoodleGetDataApiImpl;
import dick.example.com.view.tools.MyHandler;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Creates one note in the background and posts the response string to the handler under the given
 * what code.
 * A call that fails posts its exception under the same code instead.
 */
public class ThreadCoreNotesCreateNotes extends Thread implements Runnable {
    private MyHandler handler;
    private Integer what;
    private String token;
    private String url;
    private String notes_userid;
    private String notes_publishstate;
    private String notes_courseid;
    private String notes_text;
    private String notes_format;
    private String notes_clientnoteid;


    /**
     * After handler, what, token and url, the six note values arrive in the same order that run
     * hands them to the API; the assignment order below does not matter.
     */
    public ThreadCoreNotesCreateNotes(
            MyHandler handler,
            Integer what,
            String token,
            String url,
            String notes_userid,
            String notes_publishstate,
            String notes_courseid,
            String notes_text,
            String notes_format,
            String notes_clientnoteid) {
        this.handler = handler;
        this.what = what;
        this.token = token;
        this.url = url;
        this.notes_clientnoteid = notes_clientnoteid;
        this.notes_publishstate = notes_publishstate;
        this.notes_courseid = notes_courseid;
        this.notes_text = notes_text;
        this.notes_format = notes_format;
        this.notes_userid = notes_userid;
    }

    public void run() {
        try {
            // Other runtime exceptions are not caught, so they end the thread without any message.
            String result = new MoodleGetDataApiImpl().coreNotesCreateNotes(
                    token,
                    notes_userid,
                    notes_publishstate,
                    notes_courseid,
                    notes_text,
                    notes_format,
                    notes_clientnoteid,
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
        // No Runnable target was given, so Thread.run adds nothing.
        super.run();
    }
}

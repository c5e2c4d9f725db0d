/*
 * Runs one send-message request on its own thread when started and hands the server's reply, or
 * the caught exception, to the handler as msg.obj. The receiver must check the type of obj before
 * treating it as a reply.
 */
package dick.example.com.view.thread;

import android.os.Message;

import dick.example.com.tripleapi.MoodleGetDataApiImpl;
import dick.example.com.view.tools.MyHandler;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Sends one instant message in the background and posts the server's response string under the
 * given what code.
 * A call that fails posts its exception under the same code instead.
 */
public class ThreadCoreMessageSendInstantMessages extends Thread implements Runnable {

    private MyHandler handler;
    private Integer what;
    private String token;
    private String url;
    private String messages_clientmsgid;
    private String messages_touserid;
    private String messages_text;
    private String messages_textformat;


    /**
     * Takes the client message id first, but run passes it to the API after the text format, just
     * before url. Otherwise the message values go in the order touserid, text, textformat.
     */
    public ThreadCoreMessageSendInstantMessages(MyHandler handler, Integer what, String token, String url,
            String messages_clientmsgid, String messages_touserid, String messages_text, String messages_textformat) {
        this.handler = handler;
        this.what = what;
        this.token = token;
        this.url = url;
        this.messages_clientmsgid = messages_clientmsgid;
        this.messages_touserid = messages_touserid;
        this.messages_text = messages_text;
        this.messages_textformat = messages_textformat;
    }

    public void run() {
        try {
            // The server reply is passed on unparsed; any exception besides IOException and
            // HttpException ends the thread and posts nothing.
            String result = new MoodleGetDataApiImpl().coreMessageSendInstantMessages(token, messages_touserid,
                    messages_text,
                    messages_textformat,
                    messages_clientmsgid,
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
        // With no Runnable target, Thread.run does nothing here.
        super.run();
    }

}

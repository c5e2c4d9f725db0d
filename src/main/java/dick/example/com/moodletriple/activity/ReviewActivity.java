/*
 * Feedback form that sends the typed message and contact text as one instant message with the
 * stored token. sendReview shows a progress dialog and checks the inputs and the login before it
 * starts the sending thread. The thread's reply comes back as message 1. A failure closes the
 * dialog at once, while a success is delayed one second through mySleep, which sends message 2 to
 * close the dialog and show the success toast.
 */
package dick.example.com.moodletriple.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import dick.example.com.moodletriple.R;
import dick.example.com.view.service.FileCacheService;
import dick.example.com.view.thread.ThreadCoreMessageSendInstantMessages;
import dick.example.com.view.tools.MyHandler;

public class ReviewActivity extends AppCompatActivity {

    MyHandler handler;

    Toolbar toolbar;

    EditText editText_lianxi;
    EditText editText_text;

    ProgressDialog pd;

    FileCacheService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        service = new FileCacheService(this);
        pd = new ProgressDialog(this);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("反馈建议");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReviewActivity.this.finish();
            }
        });

        handler = new MyHandler(getApplicationContext()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    // Message 1 is the send thread's reply; an Exception object in it means the
                    // send failed.
                    case 1:
                        if (msg.obj instanceof Exception) {
                            pd.dismiss();
                            Toast.makeText(ReviewActivity.this,"发送失败",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Success goes through a one-second delay before message 2 closes the
                        // dialog, so the dialog stays visible at least that long.
                        handler.postDelayed(new mySleep(),1000);
                        break;
                    case 2:
                        pd.dismiss();
                        Toast.makeText(ReviewActivity.this,"发送成功",Toast.LENGTH_SHORT).show();
                        break;
                    default:break;
                }
            }
        };

        editText_lianxi = (EditText)findViewById(R.id.edit_lianxi);
        editText_text = (EditText)findViewById(R.id.edit_text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.review_action,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()){
            case R.id.action_review:
                sendReview();
                Toast.makeText(ReviewActivity.this,"asd",Toast.LENGTH_SHORT).show();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * The dialog is shown before validation, so each branch that returns early must dismiss it
     * itself.
     */
    public void sendReview(){
        pd = ProgressDialog.show(this,"发送消息","正在发送");
        // Blocks only when both fields are empty; either field alone is enough to send.
        if ((editText_lianxi.getText().toString().trim().equals("") && editText_text.getText().toString().trim().equals(""))){
            pd.dismiss();
            Toast.makeText(ReviewActivity.this,"内容不能为空",Toast.LENGTH_SHORT).show();
        }else if (service.getSharePreference("user_msg").get("token") == null){
            pd.dismiss();
            Toast.makeText(ReviewActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
        }else {
            // The message body is the feedback text, a newline, then the contact text, both
            // trimmed.
            new ThreadCoreMessageSendInstantMessages(
                    handler,1,
                    service.getSharePreference("user_msg").get("token").toString(),
                    "https://learning.college.example",
                    null,
                    "191",
                    editText_text.getText().toString().trim() + "\n" +editText_lianxi.getText().toString().trim(),
                    null
            ).start();
        }
    }

    /**
     * Posted with a delay by the handler; it only sends message 2 so the success handling runs on
     * the handler's thread.
     */
    class mySleep implements Runnable{
        @Override
        public void run() {
            handler.sendEmptyMessage(2);
        }
    }
}

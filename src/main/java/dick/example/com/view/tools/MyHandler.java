/*
 * A Handler subclass whose only addition is storing the Context passed to its constructor in a
 * package-visible field.
 */
package dick.example.com.view.tools;

import android.content.Context;
import android.os.Handler;

//自定义Handler
public  class MyHandler extends Handler {
    //定义上下文
    Context context = null;
    //构造单参，将上下文传入
    public MyHandler(Context context) {
        this.context = context;
    }
}

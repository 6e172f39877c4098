/*
 * Centred wait dialog half the screen width, cannot be closed by touching outside, with a text
 * line changed by setText.
 */
package com.p7091583.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.p7091583.android.R;

public class WaitDialog extends Dialog {

    private TextView waitText;

    public WaitDialog(Activity activity){
        super(activity, R.style.dialog_wait);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_wait);
        getWindow().setGravity(Gravity.CENTER);
        Display d = activity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高

        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // Example: a 1080-pixel-wide display gives a width of 540.
        p.width = (int) (d.getWidth() * 0.5);    //宽度为屏幕的0.5
        getWindow().setAttributes(p);     //设置生效
        // waitText is found after setContentView, so setText works once the constructor returns.
        waitText = (TextView)findViewById(R.id.txtMsg);

    }

    public void setText (CharSequence text) {
        waitText.setText(text);
    }

    /**
     * The int is a string resource id, as TextView.setText(int) takes.
     */
    public void setText (int text) {
        waitText.setText(text);
    }


}

/*
 * Centred dialog with a title, message and confirm and cancel buttons, sized to 80% of the screen
 * width. The constructor sets the layout and window width, finds the views, writes the default
 * title and empty message into them, and wires the buttons. Each button runs its optional listener
 * first and then dismisses unless its auto-dismiss flag is cleared. setTitle and setMsg can be
 * called after construction and update the views at once.
 */
package com.p7091583.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.p7091583.android.R;

import zf.tools.toolslibrary.log.FLog;
import zf.tools.toolslibrary.widget.IBaseMethod;

public class MyAlertDialog extends Dialog implements IBaseMethod {

    public TextView txtTitle = null;
    public TextView txtMsg = null;
    public TextView txtbtnConfirm = null;
    public TextView txtbtnCancel = null;
    public  View.OnClickListener confirmListener = null;
    public View.OnClickListener cancelListener = null;
    /**
     * Cleared, a button keeps the dialog open after its listener runs, leaving the listener to
     * close it.
     */
    public boolean isConfirmAutoDismiss = true;
    public boolean isCancelAutoDismiss = true;
    /**
     * The defaults are written into the views by setValue during construction.
     */
    public String title = "提示";
    public String msg = "";

    public MyAlertDialog(Activity activity){
        // R.style.dialog_wait is the same style WaitDialog uses.
        super(activity, R.style.dialog_wait);
        //加载布局
        setContentView(R.layout.dialog_myalert);
        getWindow().setGravity(Gravity.CENTER);
        Display dis = activity.getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // Example: a 1080-pixel-wide display gives a dialog width of 864.
        p.width = (int) (dis.getWidth() * 0.8);    //宽度为屏幕的0.8

        getWindow().setAttributes(p);

        //初始化
        this.init(null);
        //设置值
        this.setValue();
        //设置事件
        this.setEvent();
    }

    @Override
    public void init(Bundle savedInstanceState) {
        this.txtTitle = (TextView)findViewById(R.id.txtTitle);
        this.txtMsg = (TextView)findViewById(R.id.txtMsg);
        this.txtbtnConfirm = (TextView)findViewById(R.id.txtbtnConfirm);
        this.txtbtnCancel = (TextView)findViewById(R.id.txtbtnCancel);
    }

    @Override
    public void baseInit() {

    }

    @Override
    public void setValue() {

        FLog.i("MyAlertDialog title:"+title+",msg:"+msg);
        // setValue runs once in the constructor, with the default title and message.
        this.txtTitle.setText(this.title);
        this.txtMsg.setText(this.msg);

    }

    @Override
    public void setEvent() {
        // The listener runs before the dismiss check, so it still sees the dialog open.
        this.txtbtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null)
                    confirmListener.onClick(v);
                if (isConfirmAutoDismiss)
                    dismiss();
            }
        });
        this.txtbtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null)
                    cancelListener.onClick(v);
                if (isCancelAutoDismiss)
                    dismiss();
            }
        });
    }

    @Override
    public int getView() {
        // The layout is set in the constructor through setContentView, not through this value.
        return 0;
    }

    @Override
    public void loadData() {

    }

    public void setTitle(String title) {
        // Null or empty text is ignored and the previous title stays.
        if (TextUtils.isEmpty(title) == false) {
            this.title = title;
            if (this.txtTitle != null)
                this.txtTitle.setText(this.title);
        }
    }

    public void setMsg(String msg) {
        // Null or empty text is ignored and the previous message stays.
        if (TextUtils.isEmpty(msg) == false) {
            this.msg = msg;
            if (this.txtMsg != null)
                this.txtMsg.setText(this.msg);
        }
    }

    /**
     * The click handlers read the listener field at tap time, so it can be set after construction.
     */
    public void setConfirmButtonClickListener (View.OnClickListener e) {
        this.confirmListener = e;
    }

    public void setCancelButtonClickListener (View.OnClickListener e) {
        this.cancelListener = e;
    }


}

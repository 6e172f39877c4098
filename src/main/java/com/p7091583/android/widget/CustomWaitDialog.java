/*
 * Wraps a MyProgressDialog built in the constructor, tracking whether it is shown so repeated show
 * or hide calls act only once.
 */
package com.p7091583.android.widget;

import android.content.Context;

public class CustomWaitDialog {

    public MyProgressDialog mProgressDialog = null;
    /**
     * Kept separately from the inner dialog's own flag; show and hide check this one first.
     */
    public boolean isShowing = false;

    public CustomWaitDialog(Context context,String message) {
        super();
        initProgressDialog(context,message);
    }

    public void initProgressDialog(Context context,String message){
        mProgressDialog = new MyProgressDialog();
        mProgressDialog.initProgressDialog(context,message);
    }

    public void setMessage(String message) {
        mProgressDialog.setProgressDialogMessage(message);
    }

    /**
     * A null message keeps the dialog's current text, as MyProgressDialog.show ignores null.
     */
    public void show(String message) {
        if (isShowing == false) {
            mProgressDialog.show(message);
            isShowing = true;
        }
    }

    public void show() {
        show(null);
    }

    public void hide() {
        if (isShowing) {
            mProgressDialog.hide();
            isShowing = false;
        }
    }

    /**
     * Closes the inner dialog without changing isShowing.
     */
    public void dismiss() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }
}

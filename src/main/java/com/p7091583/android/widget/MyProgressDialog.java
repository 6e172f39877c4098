/*
 * Holds a spinner ProgressDialog that cannot be cancelled by the user, plus its message, which
 * defaults to the loading text. initProgressDialog must be called before any other method, since
 * they use the dialog it creates. show and hide use isShowing so repeated calls act only once.
 */
package com.p7091583.android.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog {

    public ProgressDialog mProgressDialog = null;
    public String message = "加载中...";
    public boolean isShowing = false;

    public void initProgressDialog(Context context,String message){
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setProgressDialogMessage(message);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
    }

    /**
     * A null message keeps the stored one and re-applies it.
     */
    public void setProgressDialogMessage(String message) {
        if (message != null)
            this.message = message;
        mProgressDialog.setMessage(this.message);
    }

    public void show(String message) {
        if (message != null)
            setProgressDialogMessage(message);
        // A second show while shown only updates the message.
        if (isShowing == false) {
            mProgressDialog.show();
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
     * Does nothing when initProgressDialog was never called; isShowing is left unchanged.
     */
    public void dismiss() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }
}

/*
 * Exposes two methods to JavaScript in a WebView. showMsg either logs or toasts a message, and
 * showImage opens ImageShowActivity with the tapped index and the raw image-list JSON as extras.
 * Both act on the activity given to the constructor.
 */
package com.p7091583.android.jsinterface;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.p7091583.android.activity.ImageShowActivity;
import com.p7091583.android.widget.CustomToast;

import zf.tools.toolslibrary.log.FLog;
import zf.tools.toolslibrary.widget.BaseAppCompatActivity;

/**
 * JS接口
 */

public class AndroidTools {

    private BaseAppCompatActivity activity = null;

    public AndroidTools(BaseAppCompatActivity act) {
        activity = act;
    }

    @JavascriptInterface
    public void showMsg(String msg, int isLog) {
        // An isLog of 0 writes to the log; any other value shows a toast on the activity.
        if (isLog == 0) {
            FLog.i("AndroidJSTools:showMsg:" + msg);
        } else {
            CustomToast.makeView(activity, msg);
        }
    }

    @JavascriptInterface
    public void showImage(final int position, final String listjson) {
        // JavaScript bridge calls arrive off the main thread, so the logging and the activity
        // start are posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FLog.i("showImage:js:" + position + "," + listjson);
                Intent intent = new Intent(activity, ImageShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putString("listjson", listjson);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
    }

}

/*
 * Shows short or given-length toasts from either a text or a string resource id. Overloads with
 * isUpdateUi set to true post the work through runOnUiThread so they can be called off the UI
 * thread; the others show the toast on the calling thread.
 */
package com.p7091583.android.widget;

import android.content.Context;
import android.widget.Toast;

import zf.tools.toolslibrary.widget.BaseAppCompatActivity;

public class CustomToast {

    /**
     * With isUpdateUi true the context is cast to BaseAppCompatActivity, so any other Context type
     * throws ClassCastException; with false it must run on the UI thread.
     */
    public static void makeView(final Context context,final String text,boolean isUpdateUi) {
        if (isUpdateUi)
            ((BaseAppCompatActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    makeView(context, text,Toast.LENGTH_SHORT);
                }
            });
        else
            makeView(context, text,Toast.LENGTH_SHORT);
    }

    /**
     * Uses Toast.LENGTH_SHORT on the calling thread.
     */
    public static void makeView(Context context,String text) {
        makeView(context, text,Toast.LENGTH_SHORT);
    }

    public static void makeView(final Context context,final String text,final int duration,boolean isUpdateUi) {
        if (isUpdateUi)
            ((BaseAppCompatActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    makeView(context, text,duration);
                }
            });
        else
            makeView(context, text,duration);
    }

    /**
     * All text overloads end here, where the toast is built and shown.
     */
    public static void makeView(Context context,String text,int duration) {
        Toast.makeText(context,text,duration).show();
    }

    /**
     * Delegates with Toast.LENGTH_SHORT to the resource-id overload that honours isUpdateUi.
     */
    public static void makeView(final Context context,final int resId,boolean isUpdateUi) {
        makeView(context, resId,Toast.LENGTH_SHORT,isUpdateUi);
    }

    public static void makeView(Context context,int resId) {
        makeView(context, resId,Toast.LENGTH_SHORT);
    }

    /**
     * Same casting rule as the text version: true requires a BaseAppCompatActivity context.
     */
    public static void makeView(final Context context,final int resId,final int duration,boolean isUpdateUi) {
        if (isUpdateUi)
            ((BaseAppCompatActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    makeView(context, resId,duration);
                }
            });
        else
            makeView(context, resId,duration);
    }

    /**
     * All resource-id overloads end here; resId must name a string resource.
     */
    public static void makeView(Context context,int resId,int duration) {
        Toast.makeText(context,resId,duration).show();
    }


}

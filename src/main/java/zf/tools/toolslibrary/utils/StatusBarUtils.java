/*
 * Sets the activity's status bar to a color resource on Android 5.0 and later; on older versions
 * the call does nothing.
 */
package zf.tools.toolslibrary.utils;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorRes;

/**
 * 状态栏工具
 */
public class StatusBarUtils {
    /**
     * 设置状态栏的背景
     */
    public static void setStatusBarColor(Activity activity, @ColorRes int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorId));
        }
    }
}

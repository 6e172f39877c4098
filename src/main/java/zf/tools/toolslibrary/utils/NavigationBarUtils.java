/*
 * Changes the navigation bar on a given Window, either by colouring it, which runs only on API 21
 * and above and is skipped below that, or by making it translucent.
 */
package zf.tools.toolslibrary.utils;

import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.Window;
import android.view.WindowManager;

/**
 * 虚拟导航栏工具
 */
public class NavigationBarUtils {
    /**
     * 设置虚拟导航栏的背景
     */
    public static void setNavigationBarColor(Window window, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(color);
        }
    }

    /**
     * 设置导航栏透明
     */
    public static void setNavigationBarTransparent(Window window) {
        // The flag is passed as both value and mask, so only that bit is set and other window
        // flags stay as they were.
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
}

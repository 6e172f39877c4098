/*
 * Returns the context's package name, used for example to build per-app folder paths.
 */
package zf.tools.toolslibrary.utils;

import android.content.Context;

/**
 * App information.
 */
public class AppUtils {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}

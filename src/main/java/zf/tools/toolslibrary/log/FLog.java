package zf.tools.toolslibrary.log;

import android.util.Log;

import zf.tools.toolslibrary.application.ILogDispose;

/**
 * Log wrapper: prints only when enabled, and hands each line to the log dispose if one is set.
 */
public class FLog {
    private static String tag = "FLog";
    private static boolean isPrint = false;
    private static ILogDispose logDispose = null;

    public static void init(String logTag, boolean printLog, ILogDispose dispose) {
        if (logTag != null) {
            tag = logTag;
        }
        isPrint = printLog;
        logDispose = dispose;
    }

    public static void i(String msg) {
        if (isPrint) {
            Log.i(tag, msg);
        }
        if (logDispose != null) {
            logDispose.dispose(tag, msg);
        }
    }
}

/*
 * Gathers unrelated Android helpers: applying an asset font to a TextView, reading an app's
 * version, dumping Build's static fields, measuring the screen, the visible window frame and the
 * content view, and masking the middle of a phone number. The Activity and FragmentActivity
 * overloads only fetch the WindowManager or Window and delegate to the Window or WindowManager
 * version, so each measurement lives in one place. Each method is static and keeps no state.
 */
package zf.tools.toolslibrary.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;

import zf.tools.toolslibrary.log.FLog;

@SuppressWarnings("unused")
public class ToolsUtils {
    /**
     * 设置字体(assets包中)
     */
    public static void setFonts(Activity activity, TextView text, String fontsPath) {
        // fontsPath is relative to the assets folder, and the Typeface is loaded again on every
        // call.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), fontsPath);
        text.setTypeface(typeface);
    }

    /**
     * 得到当前程序版本
     */
    public static String[] getVersion(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = packageManager.getPackageInfo(
                packageName, PackageManager.GET_CONFIGURATIONS);
        String versionName = packageInfo.versionName;
        // versionCode is an int, so concatenating it with an empty string turns it into text; an
        // unknown package name throws NameNotFoundException to the caller.
        String versionCode = packageInfo.versionCode + "";
        return new String[]{versionName, versionCode};
    }

    /**
     * 得到手机信息
     */
    public static String getMobileInfo() {
        StringBuffer sb = new StringBuffer();
        try {
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                String name = field.getName();
                // Build's fields are static, so get(null) reads them without an instance; a null
                // value throws on toString, the catch below ends the loop, and only the fields
                // read so far are returned.
                String value = field.get(null).toString();
                sb.append(name + "=" + value).append(" ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 得到手机信息
     */
    public static HashMap<String, String> getHashMobileInfo() {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                String name = field.getName();
                String value = field.get(null).toString();
                // Keys are upper-cased, so names that differ only in case overwrite each other; on
                // an exception the map keeps what was read before it.
                map.put(name.toUpperCase(), value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取屏幕的尺寸
     * [0]像素宽,[1]像素高,[2]每英寸的像素点,[3]密度系数
     */
    public static float[] getScreenSize(Activity context) {
        return getScreenSize(context.getWindowManager());
    }

    /**
     * 获取屏幕的尺寸
     * [0]像素宽,[1]像素高,[2]每英寸的像素点,[3]密度系数
     */
    public static float[] getScreenSize(FragmentActivity context) {
        return getScreenSize(context.getWindowManager());
    }

    /**
     * 获取屏幕的尺寸
     * [0]像素宽,[1]像素高,[2]每英寸的像素点,[3]密度系数
     */
    public static float[] getScreenSize(WindowManager wm) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills the passed object in place with the default display's values.
        wm.getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;  // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
        int densityDPI = metrics.densityDpi;  // 屏幕密度（每寸像素：120/160/240/320）
        FLog.i("density=" + density + "; densityDPI=" + densityDPI);

        // Example: a 1080x1920 screen at density 3.0 returns {1080, 1920, 480, 3.0}.
        int screenWidthPx = metrics.widthPixels;  // 屏幕宽（像素）
        int screenHeightPx = metrics.heightPixels;  // 屏幕高（像素）
        FLog.i("screenWidthPx=" + screenWidthPx + "; screenHeightPx=" + screenHeightPx);

        return new float[]{screenWidthPx, screenHeightPx, densityDPI, density};
    }

    /**
     * 获取应用程序区域尺寸（自适应实际窗口）
     */
    public static Rect getApplicationSize(Activity activity) {
        return getApplicationSize(activity.getWindow());
    }

    /**
     * 获取应用程序区域尺寸（自适应实际窗口）
     */
    public static Rect getApplicationSize(FragmentActivity activity) {
        return getApplicationSize(activity.getWindow());
    }

    /**
     * 获取应用程序区域尺寸（自适应实际窗口）
     */
    public static Rect getApplicationSize(Window window) {
        Rect frame = new Rect();
        // The frame is the part of the window left visible after system bars such as the status
        // bar, given in screen coordinates.
        window.getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame;
    }

    /**
     * 获取View的宽高
     */
    public static Rect getViewSize(Activity activity) {
        return getViewSize(activity.getWindow());
    }

    /**
     * 获取View的宽高
     */
    public static Rect getViewSize(FragmentActivity activity) {
        return getViewSize(activity.getWindow());
    }

    /**
     * 获取View的宽高
     */
    public static Rect getViewSize(Window window) {
        Rect rect = new Rect();
        // getDrawingRect gives the content view's own area starting at its scroll offset, so it
        // excludes the title and status bars; before the first layout its size is zero.
        window.findViewById(android.R.id.content).getDrawingRect(rect);
        return rect;
    }

    /**
     * 换行
     */
    public static String newLine() {
        // Reads the JVM line separator property, which is "\n" on Android.
        return System.getProperty("line.separator");
    }

    /**
     * 加密手机号码
     *
     * @param mobile 原始手机号码
     * @param pre    前方不变位数
     * @param sign   替代符号
     * @param end    末尾不变位数
     * @return 加密后的手机号码
     */
    public static String changePhone(String mobile, int pre, String sign, int end) {
        StringBuffer mobile_after = new StringBuffer(mobile);
        // Masking happens only when the number is longer than pre+end; otherwise it is returned
        // unchanged. For example, 13800001234 with pre 3, sign "*" and end 4 keeps 3 and 4 digits
        // and inserts 11-3-4 = 4 signs, giving 138****1234.
        if (mobile.length() > pre + end) {
            mobile_after = new StringBuffer();
            mobile_after.append(mobile.substring(0, pre));
            int signC = mobile.length() - pre - end;
            for (int i = 0; i < signC; i++) {
                mobile_after.append(sign);
            }
            mobile_after.append(mobile.substring(mobile.length() - end));
        }
        return mobile_after.toString();
    }
}

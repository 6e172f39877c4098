/*
 * Checks whether external storage is mounted and returns its root directory. The root is returned
 * whether or not storage is mounted, so check isHaveSDCard before writing there.
 */
package zf.tools.toolslibrary.file;

import android.os.Environment;

import java.io.File;

/**
 * External storage helpers.
 */
public class SDCardUtils {
    public static boolean isHaveSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getSDCardRootPath() {
        return Environment.getExternalStorageDirectory();
    }
}

/*
 * Reads and writes long and String values in a private preferences file named after the app's
 * package.
 */
package zf.tools.toolslibrary.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's default shared preferences.
 */
public class SPUtils {
    private SharedPreferences sp = null;

    public SPUtils(Context context) {
        sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns defValue when the key is absent.
     */
    public long getValue(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public String getValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setValue(String key, long value) {
        // commit writes to disk before returning; its success flag is dropped.
        sp.edit().putLong(key, value).commit();
    }

    public void setValue(String key, String value) {
        sp.edit().putString(key, value).commit();
    }
}

/*
 * Copies text to the system clipboard and reads it back through the deprecated
 * android.text.ClipboardManager; both methods fetch the service from the given Context on each
 * call.
 */
package zf.tools.toolslibrary.string;

import android.content.Context;
import android.text.ClipboardManager;

/**
 * 粘贴板工具
 */
@SuppressWarnings("deprecation")
public class ClipboardUtils {
    /**
     * 复制文本信息到剪切板
     *
     * @param context Context
     * @param text    要复制的文本
     */
    public static void setText(Context context, CharSequence text) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
    }

    /**
     * 获取复制的文本信息
     *
     * @param context Context
     */
    public static CharSequence getText(Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return cmb.getText();
    }
}

/*
 * Converts sizes between dp, sp and px, either through the platform (resources, or
 * TypedValue.applyDimension with the context's display metrics) or by plain arithmetic with a
 * density or scale factor the caller passes.
 */
package zf.tools.toolslibrary.utils;

import android.content.Context;
import android.util.TypedValue;

 @SuppressWarnings("unused")
public class DisplayUtil {
    /**
     * 从定义文档里直接获取尺寸的值(注意返回值的计量单位为px⚠️)
     */
    public static int getValueFromDimens(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * 返回一个指定单位的值转成像素值
     * TypedValue.COMPLEX_UNIT_DIP：dp
     * TypedValue.COMPLEX_UNIT_SP：sp
     * TypedValue.COMPLEX_UNIT_PT：磅
     * TypedValue.COMPLEX_UNIT_PX：像素
     *
     * @param unit 类型：TypedValue.COMPLEX_UNIT_DIP、TypedValue.COMPLEX_UNIT_SP
     * @return 像素值
     */
    public static float transitionValueToDimension(Context context, int unit, float value) {
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dip2px(float dpValue, float density) {
        // Adding 0.5 before the int cast rounds to nearest for non-negative input: 10.5dp at
        // density 1.5 is 15.75, plus 0.5 gives 16.25, cast to 16, where a bare cast would give 15.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px 转成为 dp
     */
    public static int px2dip(float pxValue, float density) {
        // The same rounding applies in reverse: 100px at density 3.0 is 33.33, plus 0.5 gives
        // 33.83, cast to 33.
        return (int) (pxValue / density + 0.5f);
    }

    /**
     * 将px值转换为sp值，保证文字大小不变
     *
     * @param fontScale （DisplayMetrics类中属性scaledDensity）
     */
    public static int px2sp(float pxValue, float fontScale) {
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     *
     * @param fontScale （DisplayMetrics类中属性scaledDensity）
     */
    public static int sp2px(float spValue, float fontScale) {
        return (int) (spValue * fontScale + 0.5f);
    }
}

/*
 * Reads the screen width in pixels and converts dp and sp sizes to pixels, using the current
 * display metrics each time.
 */
package com.milavio.qrcode.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * 屏幕尺寸与单位换算
 */
public class PixelUtil {

    /**
     * 屏幕宽度(px)
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp scales by display density only, so 4dp at density 2.0 gives 8.0 px; the result stays
     * fractional and callers cast or round it.
     */
    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * sp also applies the user's font scale, so the same value can give more pixels than dp.
     */
    public static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }
}

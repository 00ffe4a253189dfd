/*
 * Hides the soft keyboard of the window holding the given view by passing that view's window token
 * to the input method manager.
 */
package com.milavio.qrcode.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类
 */
public class InputMethodUtil {

    /**
     * 强制隐藏 view 所在窗口的软键盘
     */
    public static void HideForce(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was shown, unlike HIDE_IMPLICIT_ONLY, which leaves
        // an explicitly opened keyboard up.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}

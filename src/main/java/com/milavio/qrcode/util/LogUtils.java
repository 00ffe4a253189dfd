package com.milavio.qrcode.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log that substitutes a fixed tag when none is given and emits
 * output only when the DEBUG constant is true.
 */
public class LogUtils {

    /**
     * Fixed at false, so every method in this class returns without logging.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = "LogUtils.java";

    /**
     * Each one-argument overload passes a null tag, which the two-argument form replaces with TAG.
     */
    public static void e(String msg) {
        e(null, msg);
    }

    public static void d(String msg) {
        d(null, msg);
    }

    public static void i(String msg) {
        i(null, msg);
    }

    public static void w(String msg) {
        w(null, msg);
    }

    public static void v(String msg) {
        v(null, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            if (null == tag)
                tag = TAG;

            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            if (null == tag)
                tag = TAG;

            Log.w(tag, msg);
        }

    }

    /**
     * Same as w(tag, msg) but also passes the Throwable so Log prints its stack trace.
     */
    public static void w(String tag, String msg, Throwable e) {
        if (DEBUG) {
            if (null == tag)
                tag = TAG;

            Log.w(tag, msg, e);
        }

    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            if (null == tag)
                tag = TAG;

            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            if (null == tag)
                tag = TAG;

            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            if (null == tag)
                tag = TAG;

            Log.v(tag, msg);
        }
    }



}

package com.milavio.qrcode.util;

import android.content.Context;

public class GlobalExceptionListener implements Thread.UncaughtExceptionHandler {
    private static GlobalExceptionListener INSTANCE;

    Context mcontext;

    private GlobalExceptionListener() {
    }

    public static GlobalExceptionListener getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GlobalExceptionListener();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        mcontext = context;
        // Replaces any previously installed default handler, which is not chained to.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setUncaughtExceptionHandlerThis() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {

        // The exception is only logged; the thread is not killed and no previous handler runs, so
        // the process may be left in a hung state after the crash.
        CrashLogUtils.getInstace().saveErrorLogToFile(e);
        e.printStackTrace();
    }
}

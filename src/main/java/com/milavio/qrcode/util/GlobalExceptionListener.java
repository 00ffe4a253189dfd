package com.milavio.qrcode.util;

import android.content.Context;
import android.os.Process;

public class GlobalExceptionListener implements Thread.UncaughtExceptionHandler {
    private static GlobalExceptionListener INSTANCE;

    Context mcontext;
    /** The handler installed before this one; it runs after the crash is logged. */
    private Thread.UncaughtExceptionHandler defaultHandler;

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
        // Replaces the previously installed default handler and keeps it to chain to.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setUncaughtExceptionHandlerThis() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {

        // The exception is logged, then the previous handler ends the process; without one the
        // process is killed here.
        CrashLogUtils.getInstace().saveErrorLogToFile(e);
        e.printStackTrace();
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        } else {
            Process.killProcess(Process.myPid());
        }
    }
}

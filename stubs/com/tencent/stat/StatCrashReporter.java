package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent MTA analytics SDK (com.tencent.stat), which the Maven registry does not
 * serve: one reporter per application that keeps its switches and callbacks. It installs no
 * uncaught-exception handler and sends nothing anywhere.
 */
public class StatCrashReporter {

    private static StatCrashReporter reporter;

    private final Context context;
    private boolean javaCrashHandlerStatus;
    private boolean jniNativeCrashStatus;
    private final List<StatCrashCallback> callbacks = new ArrayList<>();

    private StatCrashReporter(Context context) {
        this.context = context;
    }

    public static synchronized StatCrashReporter getStatCrashReporter(Context context) {
        Context app = context.getApplicationContext();
        if (reporter == null || reporter.context != app) {
            reporter = new StatCrashReporter(app);
        }
        return reporter;
    }

    public void setJavaCrashHandlerStatus(boolean status) {
        javaCrashHandlerStatus = status;
    }

    public void setJniNativeCrashStatus(boolean status) {
        jniNativeCrashStatus = status;
    }

    public void addCrashCallback(StatCrashCallback callback) {
        callbacks.add(callback);
    }
}

package com.tencent.stat;

/**
 * Stand-in for the Tencent MTA analytics SDK (com.tencent.stat), which the Maven registry does not
 * serve: the crash callback that StatCrashReporter keeps.
 */
public interface StatCrashCallback {

    void onJavaCrash(Thread thread, Throwable throwable);

    void onJniNativeCrash(String nativeCrashInfo);
}

package com.tencent.stat;

/**
 * Stand-in for the Tencent MTA analytics SDK (com.tencent.stat), which the Maven registry does not
 * serve: it keeps the settings it is given and sends nothing anywhere.
 */
public class StatConfig {

    private static boolean debugEnable;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }
}

package com.tencent.stat;

import android.app.Application;

/**
 * Stand-in for the Tencent MTA analytics SDK (com.tencent.stat), which the Maven registry does not
 * serve: it remembers the application it is given and sends nothing anywhere.
 */
public class StatService {

    private static Application application;

    /** 统计启动时间；这里只记下应用 */
    public static void registerActivityLifecycleCallbacks(Application app) {
        application = app;
    }
}

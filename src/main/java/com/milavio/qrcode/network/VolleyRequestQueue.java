/*
 * Keeps one Volley RequestQueue for the whole app, bound to the application context, and passes
 * requests to it through a lazily created singleton.
 */
package com.milavio.qrcode.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.milavio.qrcode.app.iQrCodeApplication;

/**
 * 全局唯一的 Volley 请求队列
 */
public class VolleyRequestQueue {
    private static VolleyRequestQueue instance;
    private RequestQueue requestQueue;

    private VolleyRequestQueue() {
    }

    public static synchronized VolleyRequestQueue getInstance() {
        // The instance is created lazily under the class lock, so concurrent first calls still
        // share one instance.
        if (instance == null) {
            instance = new VolleyRequestQueue();
        }
        return instance;
    }

    private RequestQueue getRequestQueue() {
        // The queue is built when the first request is added, not when the singleton is created.
        if (requestQueue == null) {
            // 使用 Application 的 context，避免持有 Activity
            requestQueue = Volley.newRequestQueue(iQrCodeApplication.getInstance());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}

package cn.talvizo.psychology.network;

import android.content.Context;
import android.text.TextUtils;

import cn.talvizo.psychology.network.stack.OkHttpStack;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.squareup.okhttp.OkHttpClient;

public class RequestManager {
    /**
     * One queue is shared by the whole process. It is created lazily on the first add.
     */
    private static RequestQueue requestQueue;
    private static Context appContext;
    private static RequestManager instance;

    private RequestManager() {

    }

    public final String tag = "RequestManager";

    public static RequestManager getInstance(Context context) {
        // Refreshed on every call. The application context is kept rather than the passed context,
        // so no Activity is retained by this static field.
        appContext = context.getApplicationContext();
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Adds the specified request to the global queue, if tag is specified then it is used else Default TAG is used.
     *
     * @param req
     * @param tag
     */
    public static <T> void add(Request<T> req, String tag) {
        VolleyLog.d("Adding request to queue: %s", req.getUrl());
        // An empty or null tag falls back to "RequestManager", so every request always carries a
        // tag that cancel can match.
        req.setTag(TextUtils.isEmpty(tag) ? "RequestManager" : tag);
        if (requestQueue == null) {
                        // Relies on appContext having been set by getInstance; requests go out
                        // through OkHttpStack.
                        requestQueue = Volley.newRequestQueue(appContext, new OkHttpStack(new OkHttpClient()));
        }
        requestQueue.add(req);
    }

    /**
     * Adds the specified request to the global queue using the Default TAG.
     *
     * @param req
     */
    public static <T> void add(Request<T> req) {
        add(req, "RequestManager");
    }

    /**
     * Cancels all pending requests by the specified TAG, it is important to specify a TAG so that the pending/ongoing requests can be cancelled.
     *
     * @param tag
     */
    public static void cancel(Object tag) {
        // Before the first add there is no queue, so nothing is cancelled.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
}

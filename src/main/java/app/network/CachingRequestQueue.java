/*
 * Lazily builds one Volley queue for the process and hands requests to it after forcing caching on
 * and attaching a fixed retry policy. Callers reach it only through getInstance, so every request
 * routed here shares these settings.
 */
package app.network;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide queue whose requests are marked with shouldCache set to true.
 */
public class CachingRequestQueue {
    @SuppressLint("StaticFieldLeak")
    public static CachingRequestQueue instance;
    public RequestQueue requestQueue;
    public Context context;

    public CachingRequestQueue(Context context) {
        this.context = context;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this.context.getApplicationContext());
        }
    }

    /**
     * synchronized keeps concurrent first calls from creating two instances; only the first
     * caller's context is kept, and later contexts are ignored.
     */
    public static synchronized CachingRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new CachingRequestQueue(context);
        }
        return instance;
    }

    public <T> void add(Request<T> req) {
        req.setShouldCache(true);
        // 30000 ms initial timeout, up to 3 retries, backoff multiplier 1. Volley adds timeout
        // times multiplier on each retry, so the attempts wait 30, 60, 120 and 240 seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        requestQueue.add(req);
    }
}

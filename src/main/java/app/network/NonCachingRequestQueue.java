/*
 * Keeps one lazily built Volley queue for the process. add() switches caching off for each request
 * and sets its retry policy before queueing it, so callers must reach the queue through
 * getInstance and then add.
 */
package app.network;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Mirrors CachingRequestQueue except that requests get shouldCache set to false.
 */
public class NonCachingRequestQueue {
    @SuppressLint("StaticFieldLeak")
    public static NonCachingRequestQueue instance;
    public RequestQueue requestQueue;
    public Context context;

    public NonCachingRequestQueue(Context context) {
        this.context = context;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this.context.getApplicationContext());
        }
    }

    /**
     * Only the context from the first call is stored; later calls return the existing instance
     * whatever context they pass.
     */
    public static synchronized NonCachingRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new NonCachingRequestQueue(context);
        }
        return instance;
    }

    public <T> void add(Request<T> req) {
        req.setShouldCache(false);
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1));
        // The constructor always fills requestQueue, so this branch runs only if the public field
        // was set to null afterwards.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        requestQueue.add(req);
    }
}

package app.network;

import android.annotation.SuppressLint;
import android.content.Context;

import f.q.z;

import g.a.a.o_2;
import g.a.a.p_2;

/**
 * Mirrors CachingRequestQueue except that requests get the j_4 flag set to false.
 */
public class NonCachingRequestQueue {
    @SuppressLint("StaticFieldLeak")
    public static NonCachingRequestQueue instance;
    public p_2 requestQueue;
    public Context context;

    public NonCachingRequestQueue(Context context) {
        this.context = context;
        if (requestQueue == null) {
            requestQueue = z.c(this.context.getApplicationContext());
        }

        requestQueue = requestQueue;
    }

    /**
     * Synchronized so only one instance is built; the first caller's context is the one kept.
     */
    public static synchronized NonCachingRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new NonCachingRequestQueue(context);
        }
        return instance;
    }

    public <T> void add(o_2<T> req) {
        req.j_4 = false;
        // Same 30000 ms timeout, 3 retries and multiplier 1 as the caching queue.
        req.n = new g.a.a.f_2(30000, 3, 1);
        if (requestQueue == null) {
            requestQueue = z.c(context.getApplicationContext());
        }

        requestQueue.a(req);
    }
}

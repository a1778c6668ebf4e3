package app.network;

import android.annotation.SuppressLint;
import android.content.Context;

import f.q.z;

import g.a.a.o_2;
import g.a.a.p_2;

/**
 * Process-wide queue whose requests are marked with the j_4 flag set to true.
 */
public class CachingRequestQueue {
    @SuppressLint("StaticFieldLeak")
    public static CachingRequestQueue instance;
    public p_2 requestQueue;
    public Context context;

    public CachingRequestQueue(Context context) {
        this.context = context;
        if (requestQueue == null) {
            // Uses the application context so the queue does not hold an activity.
            requestQueue = z.c(this.context.getApplicationContext());
        }

        requestQueue = requestQueue;
    }

    /**
     * Synchronized so concurrent first calls build only one instance; later context arguments are
     * ignored.
     */
    public static synchronized CachingRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new CachingRequestQueue(context);
        }
        return instance;
    }

    public <T> void add(o_2<T> req) {
        req.j_4 = true;
        // 30000 ms timeout, 3 retries, backoff multiplier 1.
        req.n = new g.a.a.f_2(30000, 3, 1);
        if (requestQueue == null) {
            requestQueue = z.c(context.getApplicationContext());
        }

        requestQueue.a(req);
    }
}

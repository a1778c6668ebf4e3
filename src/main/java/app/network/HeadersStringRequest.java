package app.network;

import android.content.Context;

import g.a.a.o_2;
import g.a.a.q_2;
import g.a.a.w.j_2;

import java.util.Map;

/**
 * Sends a string request with caller-supplied headers and queues itself from the constructor.
 */
public class HeadersStringRequest extends j_2 {
    public Map<String, String> headers;

    public HeadersStringRequest(Context context, int method, String url, Map<String, String> headers, q_2.b<String> listener, q_2.a_2 errorListener) {
        super(method, url, listener, errorListener);
        this.headers = headers;
        NonCachingRequestQueue.getInstance(context).add(this);
    }

    @Override
    public Map<String, String> d() {
        // Returned as given; the map passed in is what gets sent.
        return headers;
    }

    @Override
    public o_2.c_2 f() {
        return o_2.c_2.IMMEDIATE;
    }
}

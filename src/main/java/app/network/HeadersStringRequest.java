/*
 * A Volley string request that carries caller-supplied headers and puts itself on the non-caching
 * queue when constructed. Its responses are therefore neither stored in nor served from Volley's
 * cache.
 */
package app.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class HeadersStringRequest extends StringRequest {
    public Map<String, String> headers;

    public HeadersStringRequest(Context context, int method, String url, Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.headers = headers;
        NonCachingRequestQueue.getInstance(context).add(this);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the stored map reference as given; Volley sends these entries as the HTTP
        // request headers.
        return headers;
    }

    @Override
    public Request.Priority getPriority() {
        return Request.Priority.IMMEDIATE;
    }
}

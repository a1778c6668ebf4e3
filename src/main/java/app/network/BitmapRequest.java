/*
 * A Volley image request that puts itself on the shared caching queue as soon as it is built, so
 * callers only construct it and then wait for the listener or the error listener.
 */
package app.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

public class BitmapRequest extends ImageRequest {
    public BitmapRequest(Context context, String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
        CachingRequestQueue.getInstance(context).add(this);
    }

    @Override
    public Request.Priority getPriority() {
        // IMMEDIATE makes Volley dispatch this request ahead of any lower-priority requests
        // waiting in the same queue.
        return Request.Priority.IMMEDIATE;
    }
}

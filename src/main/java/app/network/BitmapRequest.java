package app.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import g.a.a.o_2;
import g.a.a.q_2;
import g.a.a.w.h_2;

/**
 * Adds itself to the caching queue from the constructor, so creating an instance starts the
 * request.
 */
public class BitmapRequest extends h_2 {
    public BitmapRequest(Context context, String url, q_2.b<Bitmap> listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, q_2.a_2 errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
        CachingRequestQueue.getInstance(context).add(this);
    }

    @Override
    public o_2.c_2 f() {
        // Gives image loads the highest priority in the queue.
        return o_2.c_2.IMMEDIATE;
    }
}

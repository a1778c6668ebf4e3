/*
 * A Volley error listener whose handler discards every error; the private constructor makes the
 * static instance the only one.
 */
package app.callbacks;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class EmptyCallback implements Response.ErrorListener {
    public static final EmptyCallback instance = new EmptyCallback();

    private EmptyCallback() {
    }

    @Override
    public final void onErrorResponse(VolleyError result) {
    }
}

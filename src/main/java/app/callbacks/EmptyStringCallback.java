/*
 * A Volley string-response listener that ignores every response; the private constructor makes the
 * static field the only instance.
 */
package app.callbacks;

import com.android.volley.Response;

public final class EmptyStringCallback implements Response.Listener<String> {
    public static final EmptyStringCallback instance = new EmptyStringCallback();

    private EmptyStringCallback() {
    }

    @Override
    public final void onResponse(String value) {
    }
}

package app.callbacks;

import g.a.a.q_2;

/**
 * Shared no-op handler for string results; callers reuse the single instance.
 */
public final class EmptyStringCallback implements q_2.b<String> {
    public static final EmptyStringCallback instance = new EmptyStringCallback();

    private EmptyStringCallback() {
    }

    @Override
    public final void a(String value) {
    }
}

package app.callbacks;

import g.a.a.q_2;
import g.a.a.u;

/**
 * Shared no-op handler for results that need no reaction; use the single instance.
 */
public final class EmptyCallback implements q_2.a_2 {
    public static final EmptyCallback instance = new EmptyCallback();

    private EmptyCallback() {
    }

    @Override
    public final void a(u result) {
    }
}

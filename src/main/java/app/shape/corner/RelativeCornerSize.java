package app.shape.corner;

import android.graphics.RectF;

/**
 * The other corner size plus this one.
 */
public final class RelativeCornerSize implements CornerSize {

    public final float size;
    public final CornerSize other;

    public RelativeCornerSize(float size, CornerSize other) {
        this.size = size;
        this.other = other;
    }

    @Override
    public float getCornerSize(RectF bounds) {
        return other.getCornerSize(bounds) + size;
    }
}

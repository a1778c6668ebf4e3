package app.shape.corner;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * The outline of a corner, kept in a Path, with the angles its shadow starts and ends at.
 */
public class ShapePath {
    public final Path path = new Path();
    public float startShadowAngle;
    public float endShadowAngle;

    public void reset(float startX, float startY, float startShadowAngle, float endShadowAngle) {
        path.reset();
        path.moveTo(startX, startY);
        this.startShadowAngle = startShadowAngle;
        this.endShadowAngle = endShadowAngle;
    }

    public void lineTo(float x, float y) {
        path.lineTo(x, y);
    }

    public void addArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle) {
        path.arcTo(new RectF(left, top, right, bottom), startAngle, sweepAngle, false);
    }
}

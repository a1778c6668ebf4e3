package app.shape.corner;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import app.elevation.ElevationOverlay;

/**
 * A Drawable whose elevation state is kept in drawableState; changing the shape redraws it.
 */
public class MaterialShapeDrawable extends Drawable {

    public static class DrawableState {
        public float elevation;
        public float parentAbsoluteElevation;
        public ElevationOverlay elevationOverlay;
    }

    public DrawableState drawableState = new DrawableState();

    public void invalidateShape() {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

package app.shape.corner;

/**
 * Draws one corner into a ShapePath.
 */
public abstract class CornerTreatment {

    public abstract void getCornerPath(ShapePath shapePath, float angle, float interpolation, float radius);
}

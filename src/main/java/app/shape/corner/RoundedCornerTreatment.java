/*
 * Builds a rounded corner: it resets the path using the scaled radius, then adds an arc sweeping
 * angle degrees from 180 in a square twice the scaled radius wide.
 */
package app.shape.corner;

public class RoundedCornerTreatment extends CornerTreatment {

    public float angle = -1;

    public RoundedCornerTreatment() { }

    @Override
    public void getCornerPath(ShapePath shapePath, float angle, float interpolation, float radius) {
        shapePath.reset(0, radius * interpolation, 180, 180 - angle);
        // With radius 10 and interpolation 0.5, the square is 10 wide.
        float interpolatedTweenSize = radius * 2 * interpolation;
        shapePath.addArc(0, 0, interpolatedTweenSize, interpolatedTweenSize, 180, angle);
    }

}

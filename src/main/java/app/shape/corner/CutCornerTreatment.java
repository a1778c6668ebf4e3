package app.shape.corner;

public class CutCornerTreatment extends CornerTreatment {

    /**
     * A straight cut from one edge to the other, at radius times interpolation from the corner.
     */
    @Override
    public void getCornerPath(ShapePath shapePath, float angle, float interpolation, float radius) {
        float size = radius * interpolation;
        shapePath.reset(0, size, 180, 180 - angle);
        shapePath.lineTo((float) (Math.sin(Math.toRadians(angle)) * size), (float) (Math.sin(Math.toRadians(90 - angle)) * size));
    }
}

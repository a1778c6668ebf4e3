package app.shape.corner;

public class ShapeAppearanceModel {

    /**
     * Turns one corner size into another.
     */
    public interface CornerSizeUnaryOperator {
        CornerSize apply(CornerSize cornerSize);
    }
}

/*
 * Leaves absolute corner sizes unchanged and wraps any other size in a RelativeCornerSize built
 * from the stored size.
 */
package app.shape.corner;

public class CornerSizeConverter implements ShapeAppearanceModel.CornerSizeUnaryOperator {

    public final float size;

    public CornerSizeConverter(
            MaterialShapeDrawable drawable,
            float size) {
        this.size = size;
    }

    @Override
    public CornerSize apply(CornerSize cornerSize) {
        return cornerSize instanceof AbsoluteCornerSize
                ? cornerSize
                : new RelativeCornerSize(size, cornerSize);
    }

}

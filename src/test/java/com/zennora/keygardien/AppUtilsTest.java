package com.zennora.keygardien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.elevation.ElevationOverlay;
import app.shape.corner.AbsoluteCornerSize;
import app.shape.corner.AppUtils;
import app.shape.corner.CornerSize;
import app.shape.corner.CornerSizeConverter;
import app.shape.corner.CutCornerTreatment;
import app.shape.corner.MaterialShapeDrawable;
import app.shape.corner.RelativeCornerSize;
import app.shape.corner.RoundedCornerTreatment;
import app.shape.corner.ShapePath;
import app.util.StatusBarColorHelper;
import app.util.javaversion.JavaVersion;

import java.io.StringWriter;
import java.io.Writer;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    static float cornerLength(int state) {
        ShapePath shapePath = new ShapePath();
        AppUtils.createCornerTreatment(state).getCornerPath(shapePath, 90, 1, 8);
        return new PathMeasure(shapePath.path, false).getLength();
    }

    @Test
    public void cornerTreatmentsAndSizes() {
        assertTrue(AppUtils.createCornerTreatment(0) instanceof RoundedCornerTreatment);
        assertTrue(AppUtils.createCornerTreatment(1) instanceof CutCornerTreatment);
        assertTrue(AppUtils.createCornerTreatment(7) instanceof RoundedCornerTreatment);
        // A quarter circle of radius 8 against the straight cut across it.
        assertEquals(Math.PI * 4, cornerLength(0), 0.2);
        assertEquals(8 * Math.sqrt(2), cornerLength(1), 0.01);

        RectF bounds = new RectF(0, 0, 100, 40);
        CornerSize absolute = new AbsoluteCornerSize(8);
        assertEquals(8, absolute.getCornerSize(bounds), 0);
        CornerSizeConverter converter = new CornerSizeConverter(new MaterialShapeDrawable(), 3);
        assertSame(absolute, converter.apply(absolute));
        assertEquals(14, converter.apply(new RelativeCornerSize(3, absolute)).getCornerSize(bounds), 0);
    }

    static class Invalidations implements Drawable.Callback {
        int count;

        @Override
        public void invalidateDrawable(Drawable who) {
            count++;
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
        }
    }

    @Test
    public void elevationsInvalidateOnlyOnAChange() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout outer = new FrameLayout(context);
        FrameLayout inner = new FrameLayout(context);
        View view = new View(context);
        outer.addView(inner);
        inner.addView(view);
        outer.setElevation(2);
        inner.setElevation(3);
        MaterialShapeDrawable shape = new MaterialShapeDrawable();
        view.setBackground(shape);
        Invalidations invalidations = new Invalidations();
        shape.setCallback(invalidations);

        AppUtils.setElevation(view, 4);
        AppUtils.setElevation(view, 4);
        assertEquals(4, shape.drawableState.elevation, 0);
        assertEquals(1, invalidations.count);

        AppUtils.setParentAbsoluteElevation(view, shape);
        shape.drawableState.elevationOverlay = new ElevationOverlay(false);
        AppUtils.setParentAbsoluteElevation(view, shape);
        assertEquals(0, shape.drawableState.parentAbsoluteElevation, 0);
        shape.drawableState.elevationOverlay.enabled = true;
        AppUtils.setParentAbsoluteElevation(view, shape);
        AppUtils.setParentAbsoluteElevation(view, shape);
        assertEquals(5, shape.drawableState.parentAbsoluteElevation, 0);
        assertEquals(2, invalidations.count);
    }

    @Test
    public void smallHelpers() throws Exception {
        StringWriter writer = new StringWriter();
        assertSame(writer, AppUtils.writerForAppendable(writer));
        StringBuilder text = new StringBuilder();
        Writer wrapped = AppUtils.writerForAppendable(text);
        wrapped.write("key gardien", 4, 3);
        wrapped.append('!');
        assertEquals("gar!", text.toString());

        assertEquals("x", AppUtils.checkNotNull("x"));
        assertThrows(NullPointerException.class, () -> AppUtils.checkNotNull(null));
        AppUtils.checkArgument(true);
        assertThrows(IllegalArgumentException.class, () -> AppUtils.checkArgument(false));

        Activity activity = Robolectric.buildActivity(PolicySettingsActivity.class).setup().get();
        assertEquals(activity.getColor(R.color.blue), activity.getWindow().getStatusBarColor());
        assertEquals(activity.getColor(R.color.white), activity.getWindow().getNavigationBarColor());
        assertEquals(Runtime.version().feature(), JavaVersion.majorVersion);
    }
}

/*
 * Static helpers for the shape code and for screens. They pick a corner treatment from an int and
 * adapt an Appendable to a Writer. They open the app's store listing and show Wi-Fi or GPS prompts
 * that preference flags can turn off. They also push elevation values into a
 * MaterialShapeDrawable's state, check arguments and convert dp or look up resources. The UI
 * helpers swallow every Throwable, so a failure leaves the screen unchanged. The elevation helpers
 * invalidate the drawable only when the stored value actually changes.
 */
package app.shape.corner;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.elevation.ElevationOverlay;
import app.io.AppendableWriter;

import app.dialogs.LocationSettingsDialog;
import app.dialogs.WifiSettingsDialog;

import java.io.Writer;

public class AppUtils {

    public static CornerTreatment createCornerTreatment(int state) {
        // State 1 gives a cut corner; 0 and every other value fall back to rounded, so the result
        // is never null.
        switch (state) {
            case 0:
                return new RoundedCornerTreatment();
            case 1:
                return new CutCornerTreatment();
            default: return new RoundedCornerTreatment();
        }
    }

    public static Writer writerForAppendable(Appendable appendable) {
        // An argument that already is a Writer is returned as is, so no wrapper is added.
        return appendable instanceof Writer
                ? (Writer) appendable
                : new AppendableWriter(appendable);
    }

    public static void rateApp(final Context context) {
        try {
            if (context != null) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                // Restricts the view intent to one store package; the resolveActivity check below
                // skips starting it when no activity can handle it.
                viewIntent.setPackage("com.android.vending");
                if (viewIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(viewIntent);
                }
            }
        } catch (Throwable e) {
        }
    }

    public static void checkWifiEnabled(final AppCompatActivity activity) {
        try {
            if (activity != null) {
                WifiManager manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                // A missing WifiManager counts as Wi-Fi being off; the dialog shows unless
                // wifi_message in the package-named preferences was stored as false (it defaults
                // to true).
                if ((manager == null || !manager.isWifiEnabled()) && sharedPreferences.getBoolean("wifi_message", true)) {
                    new WifiSettingsDialog().show(activity.getSupportFragmentManager(), "");
                }
            }
        } catch (Throwable e) {
        }
    }

    public static void showGpsPermission(final AppCompatActivity activity) {
        try {
            if (activity != null && !activity.isFinishing()) {
                // Below API 23 nothing is shown, since checkSelfPermission on the activity needs
                // M.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                        // The dialog appears only when fine location is granted, the GPS provider
                        // is off and location_message is not false.
                        if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                            if (sharedPreferences.getBoolean("location_message", true))
                                new LocationSettingsDialog().show(activity.getSupportFragmentManager(), "");
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    public static void setElevation(View view, float elevation) {
        Drawable bg = view.getBackground();
        if (bg instanceof MaterialShapeDrawable) {
            MaterialShapeDrawable shapeDrawable = (MaterialShapeDrawable) bg;
            MaterialShapeDrawable.DrawableState drawableState = shapeDrawable.drawableState;
            // Comparing first avoids invalidating the shape on repeated calls with the same
            // elevation.
            if (drawableState.elevation != elevation) {
                drawableState.elevation = elevation;
                shapeDrawable.invalidateShape();
            }
        }
    }

    public static void setParentAbsoluteElevation(View view, MaterialShapeDrawable materialShapeDrawable) {
        ElevationOverlay elevationOverlay = materialShapeDrawable.drawableState.elevationOverlay;
        // With no overlay, or a disabled one, the parent sum is neither computed nor stored.
        if (elevationOverlay != null && elevationOverlay.enabled) {
            float parentElevationSum = 0;
            // Walks up while the parent is a View, adding each ancestor's elevation; the first
            // non-View parent ends the loop. Parents at 2 and 4 give 6.
            for (ViewParent viewParent = view.getParent(); viewParent instanceof View; viewParent = viewParent.getParent()) {
                parentElevationSum += ViewCompat.getElevation((View) viewParent);
            }
            MaterialShapeDrawable.DrawableState drawableState = materialShapeDrawable.drawableState;
            if (drawableState.parentAbsoluteElevation != parentElevationSum) {
                drawableState.parentAbsoluteElevation = parentElevationSum;
                materialShapeDrawable.invalidateShape();
            }
        }
    }

    /**
     * Returns its argument, so the check can sit inside an assignment or call.
     */
    public static <T> T checkNotNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    public static void checkArgument(boolean expression) {
        if (!expression)
            throw new IllegalArgumentException();
    }

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Scales by the system density and truncates toward zero; with density 2.75, 3 dp gives
        // 8.25, cast to 8.
        return (int) (dp * displayMetrics.density);
    }

    public static int getColor(Context context, int id) {
        try {
            if (context != null)
                return ContextCompat.getColor(context, id);
        } catch (Throwable e) {
        }
        // A null context or a failed lookup yields black instead of an exception.
        return Color.BLACK;
    }

    public static Drawable getDrawable(Context context, int id) {
        try {
            if (context != null)
                return ContextCompat.getDrawable(context, id);
        } catch (Throwable ignored) {
        }
        // A null context or a failed lookup yields null, so callers must handle null.
        return null;
    }

}

/*
 * Tints the window for the running API level. From API 21 the status bar gets a fixed blue color
 * resource. From API 27 the navigation bar gets the given color with dark icons, and from API 28
 * its divider gets the given color as well.
 */
package app.util;

import android.os.Build;
import android.view.View;

import com.zennora.keygardien.R;

import androidx.appcompat.app.AppCompatActivity;

import app.shape.corner.AppUtils;

public class StatusBarColorHelper {

    public static void load(AppCompatActivity activity, int navigationBarColor, int navigationBarDividerColor) {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(AppUtils.getColor(activity, R.color.blue));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                activity.getWindow().setNavigationBarColor(AppUtils.getColor(activity, navigationBarColor));
                // setSystemUiVisibility replaces every visibility flag, so any flags set earlier
                // on the decor view are cleared.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    activity.getWindow().setNavigationBarDividerColor(AppUtils.getColor(activity, navigationBarDividerColor));
                }
            }
        }
    }
}

package app.util;

import android.os.Build;
import android.view.View;

import com.zennora.keygardien.R;

import f.b.k.k_2;

import j.c.b.b.c0.i_2;

public class StatusBarColorHelper {

    /**
     * Each color call is gated on the first API level that supports it, so older devices skip it
     * silently.
     */
    public static void load(k_2 activity, int navigationBarColor, int navigationBarDividerColor) {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(i_2.getColor(activity, R.color.blue));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                activity.getWindow().setNavigationBarColor(i_2.getColor(activity, navigationBarColor));
                // Asks for dark navigation icons, so the navigation color should be light; this
                // replaces other UI visibility flags.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    activity.getWindow().setNavigationBarDividerColor(i_2.getColor(activity, navigationBarDividerColor));
                }
            }
        }
    }
}

/*
 * Stand-in for the billing service. It answers unpaid: a purchase is recorded only after a test's
 * own call has set paid, and then as the real flow does, "purchase" = true in the package-named
 * preferences.
 */
package billing.purchase;

import android.app.Activity;
import android.content.Context;

public class AppListStore {
    /** Set by a test alone; nothing in the app sets it. */
    public static boolean paid = false;

    public static void productPurchase(Activity activity) {
        if (paid) {
            activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                    .edit().putBoolean("purchase", true).apply();
        }
    }
}

/*
 * Reads a purchase flag from the package-named shared preferences; it returns false when the
 * "purchase" key has never been written.
 */
package app.prefs2;

import android.content.Context;
import android.content.SharedPreferences;

public class PurchaseStore {
    public SharedPreferences preferences;

    public PurchaseStore(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), 0);
    }

    public boolean isProductPurchase() {
        return preferences.getBoolean("purchase", false);
    }
}

package app.store;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.callbacks.EmptyCallback;
import app.model.AdObject;
import app.network.BitmapRequest;
import app.prefs.BitmapPrefsStore;

import java.util.ArrayList;

/**
 * The app list that AppListLoadTask fills, and the icons of its entries.
 */
public class AppListStore {
    /** Where the icons are fetched from; a run or a test points it at this machine. */
    public static String iconBaseUrl = "https://www.speedtest-server.example/icons/";
    public static ArrayList<AdObject> apps = new ArrayList<>();

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Fetches the icon and stores it under its name once it arrives; a failed fetch stores nothing.
     */
    public static void saveIcon(Context context, String iconName) {
        new BitmapRequest(context, iconBaseUrl + iconName,
                bitmap -> new BitmapPrefsStore(context).saveBitmap(iconName, bitmap),
                0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, EmptyCallback.instance);
    }
}

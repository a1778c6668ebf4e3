/*
 * Saves bitmaps as Base64 text in the private SharedPreferences file named after the package, one
 * string per key.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapPrefsStore {
    public SharedPreferences prefs;

    public BitmapPrefsStore(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void saveBitmap(String key, Bitmap img) {
        // Store the bitmap as a Base64-encoded PNG string
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; every pixel is kept.
        img.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        byte[] imgBytes = outputStream.toByteArray();
        String encoded = Base64.encodeToString(imgBytes, Base64.DEFAULT);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, encoded);
        // Overwrites any earlier value under the same key and writes to disk asynchronously.
        editor.apply();
    }
}

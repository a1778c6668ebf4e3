/*
 * Saves one integer, the ad gap, under "gap_last_ad" in the package-named shared preferences,
 * doing the write on an AsyncTask background thread. The caller builds the task with a context and
 * the value, then executes it.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

public class SaveLastAdTask extends AsyncTask<Void, Void, Void> {

    @SuppressLint("StaticFieldLeak") public Context context;
    public int lastAdGap;

    public SaveLastAdTask(Context context, int lastAdGap) {
        this.lastAdGap = lastAdGap;
        this.context = context;
    }

    @Override
    public Void doInBackground(Void... voids) {
        SharedPreferences sharedPref = this.context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("gap_last_ad", lastAdGap);
        // apply() queues the disk write and returns at once; the in-memory value is visible to
        // readers right away.
        editor.apply();
        return null;
    }
}

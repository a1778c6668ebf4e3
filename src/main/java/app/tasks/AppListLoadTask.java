/*
 * Parses a JSON array of app entries on a background thread and rebuilds the static
 * AppListStore.apps list from it. Each entry whose packageName is not installed becomes an
 * AdObject carrying the task's deviceId and appKey, and its icon is saved through
 * AppListStore.saveIcon. A JSON error stops the loop, leaving the entries already added.
 */
package app.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import app.model.AdObject;

import app.store.AppListStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListLoadTask extends AsyncTask<Void, Void, Void> {
    /**
     * Holding a Context in a field of a task that runs on its own thread triggers a lint warning,
     * which this annotation silences.
     */
    @SuppressLint("StaticFieldLeak")
    public Context context;
    public String jsonData, appKey, deviceId;

    public AppListLoadTask(Context context, String appKey, String deviceId, String jsonData) {
        this.context = context;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.jsonData = jsonData;
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            if (context != null) {
                // The shared list is replaced rather than appended to, so each run starts empty.
                AppListStore.apps = new ArrayList<>();

                JSONArray jsonArray = new JSONArray(jsonData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // skip apps that are already installed
                    if (!AppListStore.isInstalled(context, object.getString("packageName"))) {
                        // Each getString throws JSONException when its key is missing, which ends
                        // the whole loop, not just this entry.
                        AdObject adObject = new AdObject(deviceId, appKey, object.getString("company"), object.getString("name"), object.getString("packageName"), object.getString("downloads"), object.getString("stars"), object.getString("iconName"), object.getString("description"), object.getString("type"), object.getString("theme"));
                        AppListStore.apps.add(adObject);
                        AppListStore.saveIcon(context, object.getString("iconName"));
                    }
                }
            }
        } catch (JSONException e) {
            // The task yields no value, so parse errors and success both return null.
            return null;
        }
        return null;
    }
}

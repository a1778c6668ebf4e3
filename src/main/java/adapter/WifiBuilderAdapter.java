package adapter;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import object.WifiObject;

/**
 * The protected networks of the last scan, each with its key.
 */
public class WifiBuilderAdapter extends WifiListAdapter {

    public WifiBuilderAdapter(AppCompatActivity activity) {
        super(activity, 1);
    }

    @Override
    public void onBindViewHolder(WifiHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        WifiObject wifi = shownList.get(position);
        holder.password.setText(provider.getDefaultPassword(wifi.security, wifi.bssid));
        holder.password.setVisibility(View.VISIBLE);
    }
}

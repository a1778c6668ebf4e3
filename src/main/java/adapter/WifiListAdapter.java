package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zennora.keygardien.R;

import app.wifi.WifiListProvider;

import java.util.ArrayList;
import java.util.Locale;

import object.WifiObject;

/**
 * The networks of one kind from the last scan, open ones by default, filtered by the current
 * search.
 */
public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.WifiHolder> implements Filterable {
    public WifiListProvider provider;
    // 0 lists the open networks, 1 the protected ones, as WifiListProvider.getWifiList takes it.
    public int type;
    public String query = "";
    public ArrayList<WifiObject> wifiList = new ArrayList<>();
    public ArrayList<WifiObject> shownList = new ArrayList<>();

    public WifiListAdapter(AppCompatActivity activity) {
        this(activity, 0);
    }

    public WifiListAdapter(AppCompatActivity activity, int type) {
        this.provider = new WifiListProvider(activity);
        this.type = type;
    }

    public void refreshData() {
        wifiList = provider.getWifiList(type);
        shownList = filterList(wifiList, query);
        notifyDataSetChanged();
    }

    public static ArrayList<WifiObject> filterList(ArrayList<WifiObject> list, String query) {
        ArrayList<WifiObject> result = new ArrayList<>();
        for (WifiObject wifi : list) {
            if (wifi.ssid.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))
                result.add(wifi);
        }
        return result;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = filterList(wifiList, String.valueOf(constraint));
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                query = String.valueOf(constraint);
                shownList = (ArrayList<WifiObject>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public WifiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WifiHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi, parent, false));
    }

    @Override
    public void onBindViewHolder(WifiHolder holder, int position) {
        WifiObject wifi = shownList.get(position);
        holder.ssid.setText(wifi.ssid);
        holder.security.setText(wifi.security);
        holder.channel.setText(holder.itemView.getContext().getString(R.string.channel, wifi.channel));
        holder.signal.setImageResource(wifi.signalIcon);
    }

    @Override
    public int getItemCount() {
        return shownList.size();
    }

    public static class WifiHolder extends RecyclerView.ViewHolder {
        public TextView ssid, security, channel, password;
        public ImageView signal;

        public WifiHolder(View itemView) {
            super(itemView);
            ssid = itemView.findViewById(R.id.tvSsid);
            security = itemView.findViewById(R.id.tvSecurity);
            channel = itemView.findViewById(R.id.tvChannel);
            password = itemView.findViewById(R.id.tvPassword);
            signal = itemView.findViewById(R.id.ivSignal);
        }
    }
}

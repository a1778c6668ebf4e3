package com.zennora.keygardien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adapter.WifiListAdapter;

import app.dialogs.LocationSettingsDialog;
import app.dialogs.WifiSettingsDialog;
import app.prefs2.AdState;
import app.wifi.PasswordGenerator;
import app.wifi.WifiListProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import object.WifiObject;

@RunWith(RobolectricTestRunner.class)
public class WifiListActivityTest {
    Application app = RuntimeEnvironment.getApplication();

    static ScanResult scan(String ssid, String bssid, String capabilities, int frequency, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.frequency = frequency;
        result.level = level;
        return result;
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Before
    public void networksAround() {
        // Both are static and outlive a test, so the ad checks start from zero each time.
        AdState.adShown = false;
        AdState.adCounter = 0;
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                scan("Home", "aa:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", 2437, -50),
                scan("Cafe", "aa:00:00:00:00:02", "[ESS]", 2412, -75),
                scan("Office", "aa:00:00:00:00:03", "[WEP][ESS]", 5180, -30),
                scan("Legacy", "aa:00:00:00:00:04", "[WPA-PSK-TKIP][ESS]", 2462, -65),
                scan("Airport", "aa:00:00:00:00:05", "[ESS]", 5200, -90)));
        location(true, true);
    }

    void location(boolean granted, boolean gpsOn) {
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        else shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
    }

    WifiListActivity open() {
        WifiListActivity activity = Robolectric.buildActivity(WifiListActivity.class).setup().get();
        idle(Duration.ZERO);
        return activity;
    }

    static String row(RecyclerView list, int position, int id) {
        // Gives null for a row that is not laid out, which fails here as a NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    static ArrayList<String> ssids(WifiListAdapter adapter) {
        ArrayList<String> names = new ArrayList<>();
        for (WifiObject wifi : adapter.shownList) names.add(wifi.ssid);
        return names;
    }

    @Test
    public void tabsListProtectedNetworksWithStableKeysAndOpenOnes() {
        WifiListActivity activity = open();
        RecyclerView protectedList = activity.findViewById(R.id.rvWifiProtected);
        RecyclerView openList = activity.findViewById(R.id.rvWifiOpen);
        assertEquals(Arrays.asList("Home", "Office", "Legacy"), ssids(WifiListActivity.protectedAdapter));
        assertEquals(Arrays.asList("Cafe", "Airport"), ssids(WifiListActivity.openAdapter));
        assertEquals("WPA2", row(protectedList, 0, R.id.tvSecurity));
        // 2437 MHz is channel 6; Office at 5180 MHz gets -1, as only 2412 to 2472 MHz map to a
        // channel.
        assertEquals(activity.getString(R.string.channel, "6"), row(protectedList, 0, R.id.tvChannel));
        assertEquals(activity.getString(R.string.channel, "-1"), row(protectedList, 1, R.id.tvChannel));
        ImageView signal = protectedList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivSignal);
        // Office's -30 dBm is strong enough for the full-signal icon.
        assertEquals(R.drawable.ic_wifi_full_signal, shadowOf(signal.getDrawable()).getCreatedFromResId());
        String key = row(protectedList, 1, R.id.tvPassword);
        assertEquals(5, key.length());
        // The 5-character WEP key is stored under the BSSID.
        assertEquals(key, activity.getSharedPreferences(activity.getPackageName(), 0).getString("aa:00:00:00:00:03", ""));

        // Two seconds of posted work later the same key shows, so it is not made anew.
        idle(Duration.ofSeconds(2));
        assertEquals(key, row(protectedList, 1, R.id.tvPassword));
        assertEquals("", row(openList, 0, R.id.tvPassword));
    }

    void filterAndWait(WifiListActivity activity, String query, int openCount) throws InterruptedException {
        activity.searchView.setQuery(query, false);
        // Polls up to 500 × 10 ms, about 5 s, on the open count alone; the assertions after it
        // decide.
        for (int i = 0; i < 500 && WifiListActivity.openAdapter.getItemCount() != openCount; i++) {
            idle(Duration.ZERO);
            Thread.sleep(10);
        }
    }

    @Test
    public void searchFiltersBothListsAndBackStepsOut() throws Exception {
        WifiListActivity activity = open();
        ImageView searchButton = activity.searchView.findViewById(androidx.appcompat.R.id.search_button);
        assertEquals(R.drawable.ic_search, shadowOf(searchButton.getDrawable()).getCreatedFromResId());
        // "O" matches regardless of case: Home, Office and Airport, not Legacy or Cafe.
        filterAndWait(activity, "O", 1);
        assertEquals(Arrays.asList("Home", "Office"), ssids(WifiListActivity.protectedAdapter));
        assertEquals(Arrays.asList("Airport"), ssids(WifiListActivity.openAdapter));
        idle(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("Airport"), ssids(WifiListActivity.openAdapter));

        activity.onBackPressed();
        filterAndWait(activity, "", 2);
        assertEquals("", activity.searchView.getQuery().toString());
        assertEquals(3, WifiListActivity.protectedAdapter.getItemCount());

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // On the second tab, back returns to the first; only back on the first tab finishes.
        assertFalse(activity.tab.isSelected());
        activity.onBackPressed();
        assertTrue(activity.tab.isSelected());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Only a showing dialog counts; the cast assumes every fragment of the type is a
     * DialogFragment.
     */
    static <T extends Fragment> T dialog(WifiListActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog().isShowing()) return type.cast(fragment);
        return null;
    }

    void resolves(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "Settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    @Test
    public void locationAndWifiPromptsAfterThePermissionIsGranted() {
        location(false, false);
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        resolves(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        resolves(Settings.ACTION_WIFI_SETTINGS);
        WifiListActivity activity = open();
        assertNull(dialog(activity, LocationSettingsDialog.class));
        // The shadow is granted first so it agrees with the result passed in; 0 is
        // PERMISSION_GRANTED. GPS stays off, so a location prompt is due.
        location(true, false);
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        idle(Duration.ZERO);

        LocationSettingsDialog locationDialog = dialog(activity, LocationSettingsDialog.class);
        WifiSettingsDialog wifiDialog = dialog(activity, WifiSettingsDialog.class);
        ((CheckBox) locationDialog.getDialog().findViewById(R.id.cbLocationMessage)).setChecked(true);
        ((CheckBox) wifiDialog.getDialog().findViewById(R.id.cbLocationMessage)).setChecked(true);
        assertFalse(activity.getSharedPreferences(activity.getPackageName(), 0).getBoolean("location_message", true));
        assertFalse(activity.getSharedPreferences(activity.getPackageName(), 0).getBoolean("wifi_message", true));

        wifiDialog.getDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        locationDialog.getDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        locationDialog.getDialog().findViewById(R.id.btnCancel).performClick();
        idle(Duration.ZERO);
        assertNull(dialog(activity, LocationSettingsDialog.class));
        assertNull(dialog(activity, WifiSettingsDialog.class));

        // GPS and Wi-Fi are still off, so only the stored false flags keep both prompts away.
        WifiListActivity again = open();
        assertNull(dialog(again, LocationSettingsDialog.class));
        assertNull(dialog(again, WifiSettingsDialog.class));
    }

    @Test
    public void interstitialOnlyOnceInFiveMinutesWithLocationAndUnpaid() {
        open();
        // The first open shows one interstitial; an open right after it shows none.
        assertEquals(1, AdState.adCounter);
        open();
        assertEquals(1, AdState.adCounter);
        // Five minutes on, adShown has been cleared; the later opens fall outside the window.
        idle(Duration.ofMinutes(5));
        assertFalse(AdState.adShown);

        // Without the location permission no interstitial is shown, even outside the window.
        location(false, false);
        open();
        assertEquals(1, AdState.adCounter);

        location(true, true);
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("purchase", true).commit();
        open();
        assertEquals(1, AdState.adCounter);

        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("purchase", false).commit();
        open();
        assertEquals(2, AdState.adCounter);
    }

    @Test
    public void rulesOfTheListAndTheKeys() {
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                scan("a", "1", "[WEP][WPA2-PSK]", 2412, -39),
                scan("b", "2", "[WPA-PSK][WPA2-PSK]", 2472, -40),
                scan("c", "3", "[WPA-PSK]", 2477, -60),
                scan("d", "4", "[ESS]", 2407, -70)));
        WifiListProvider provider = new WifiListProvider(app);
        ArrayList<WifiObject> secured = provider.getWifiList(1);
        // One security per network: WEP ranks above WPA2 and WPA2 above WPA when several are
        // listed.
        assertEquals("WEP", secured.get(0).security);
        assertEquals("WPA2", secured.get(1).security);
        assertEquals("WPA", secured.get(2).security);
        // 2412 gives 1 and 2472 gives 13; 2477 and 2407, just outside, give -1.
        assertEquals(Arrays.asList("1", "13", "-1"), Arrays.asList(secured.get(0).channel, secured.get(1).channel, secured.get(2).channel));
        // Type 0 is the open list, 1 the protected one; 2 gives an empty list.
        assertEquals("OPEN", provider.getWifiList(0).get(0).security);
        assertEquals("-1", provider.getWifiList(0).get(0).channel);
        assertTrue(provider.getWifiList(2).isEmpty());

        // Tested pairs: -39 full; -40 and -59 high; -60 and -69 medium; -70 and -80 low; -81 none.
        int[] levels = {-39, -40, -59, -60, -69, -70, -80, -81};
        int[] icons = {R.drawable.ic_wifi_full_signal, R.drawable.ic_wifi_hight_signal, R.drawable.ic_wifi_hight_signal,
                R.drawable.ic_wifi_medium_signal, R.drawable.ic_wifi_medium_signal, R.drawable.ic_wifi_low_signal,
                R.drawable.ic_wifi_low_signal, R.drawable.ic_wifi_none_signal};
        for (int i = 0; i < levels.length; i++) assertEquals(icons[i], provider.getSignalIcon(levels[i]));

        // Key length by type 0 to 9; types 4 to 7 may hold both cases, digits, '-' and '_'.
        int[] lengths = {5, 13, 16, 29, 8, 20, 33, 63, 10, 10};
        for (int type = 0; type < lengths.length; type++) {
            String key = provider.getPassword(type);
            assertEquals(lengths[type], key.length());
            boolean grouped = type >= 4 && type <= 7;
            assertTrue(key, key.matches(grouped ? "[0-9A-Za-z_-]+" : "[0-9A-Z]+"));
        }
        assertTrue(provider.getPassword(7).matches(".*[a-z].*"));

        String formatted = PasswordGenerator.formatGroups("abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnop");
        // 52 characters in and out: separators replace characters rather than being added.
        assertEquals(52, formatted.length());
        int last = -1;
        for (int i = 0; i < formatted.length(); i++) {
            char c = formatted.charAt(i);
            if (c == '-' || c == '_') {
                int group = i - last;
                // The first separator comes after 4 to 11 characters, later ones after 1 to 8
                // more.
                assertTrue(formatted, last == -1 ? group >= 5 && group <= 12 : group >= 2 && group <= 9);
                last = i;
            } else {
                // Outside separators the case alternates by index: even positions upper, odd
                // lower.
                assertEquals(formatted, i % 2 == 0 ? Character.toUpperCase(c) : Character.toLowerCase(c), c);
            }
        }
        assertTrue(formatted, last > 0);
    }
}

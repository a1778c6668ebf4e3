/*
 * Turns the WifiManager's latest scan results into WifiObject rows, keeping either open or secured
 * networks. Each row gets a signal-strength drawable and a 2.4 GHz channel number. The class also
 * generates random passwords by preset code and keeps one default password per key in the
 * package-named shared preferences read through PurchaseStore.
 */
package app.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import app.prefs2.PurchaseStore;

import com.zennora.keygardien.R;

import java.util.ArrayList;
import java.util.List;

import object.WifiObject;

public class WifiListProvider {
    public PurchaseStore prefs;
    public WifiManager wifiManager;

    public WifiListProvider(Context context) {
        prefs = new PurchaseStore(context);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public ArrayList<WifiObject> getWifiList(int type) {
        ArrayList<WifiObject> wifiList = new ArrayList<>();

        try {
            // Any Throwable, such as a missing permission, is swallowed, and the entries gathered
            // so far are returned.
            if (wifiManager != null) {
                List<ScanResult> scanResults = wifiManager.getScanResults();

                if (scanResults != null) {
                    WifiObject model;
                    String security;
                    int signal;

                    for (ScanResult scanResult : scanResults) {
                        // WEP is tested first and WPA2 before WPA, because "WPA2" also contains
                        // "WPA"; capabilities naming both are labelled WPA2.
                        if (scanResult.capabilities.contains("WEP")) {
                            security = "WEP";
                        } else if (scanResult.capabilities.contains("WPA2")) {
                            security = "WPA2";
                        } else if (scanResult.capabilities.contains("WPA")) {
                            security = "WPA";
                        } else {
                            security = "OPEN";
                        }

                        // Type 0 keeps only open networks and type 1 only secured ones; any other
                        // type returns an empty list.
                        if (type == 0 && security.contains("OPEN")) {
                            signal = getSignalIcon(scanResult.level);
                            // Channel n sits at 2407 + 5n MHz, so 2437 gives 25/5 + 1 = 6. Both
                            // 2484 (which gives 15) and 5 GHz frequencies fall outside 1–13 and
                            // become -1.
                            int channel = (scanResult.frequency - 2412) / 5 + 1;
                            if (channel < 1 || channel > 13) { channel = -1; }
                            model = new WifiObject(scanResult.SSID, scanResult.BSSID, security, String.valueOf(scanResult.frequency), scanResult.level, String.valueOf(channel), signal);
                        } else if (type == 1 && !security.contains("OPEN")) {
                            signal = getSignalIcon(scanResult.level);
                            int channel = (scanResult.frequency - 2412) / 5 + 1;
                            if (channel < 1 || channel > 13) { channel = -1; }
                            model = new WifiObject(scanResult.SSID, scanResult.BSSID, security, String.valueOf(scanResult.frequency), scanResult.level, String.valueOf(channel), signal);
                        } else {
                            continue;
                        }

                        wifiList.add(model);
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return wifiList;
    }

    /**
     * Maps dBm to a drawable: -35 gives full, -50 high, -65 medium, -80 (inclusive) low, and -81
     * none.
     */
    public final int getSignalIcon(int level) {
        if (level > -40) {
            return R.drawable.ic_wifi_full_signal;
        } else if (level > -60) {
            return R.drawable.ic_wifi_hight_signal;
        } else if (level > -70) {
            return R.drawable.ic_wifi_medium_signal;
        } else if (level >= -80) {
            return R.drawable.ic_wifi_low_signal;
        } else {
            return R.drawable.ic_wifi_none_signal;
        }
    }

    /**
     * Codes 0–3 give uppercase, ungrouped passwords, and codes 4–7 give grouped mixed-case ones.
     * Any other code gives 10 uppercase characters.
     */
    public String getPassword(int number) {
        String password;

        switch (number) {
            case 0: // wep - 5
                password = PasswordGenerator.generate(5, 0);
                break;
            case 1: // wep - 13
                password = PasswordGenerator.generate(13, 0);
                break;
            case 2: // wep - 16
                password = PasswordGenerator.generate(16, 0);
                break;
            case 3: // wep - 29
                password = PasswordGenerator.generate(29, 0);
                break;
            case 4: // wpa - 8
                password = PasswordGenerator.generate(8, 1);
                break;
            case 5: // wpa - 20
                password = PasswordGenerator.generate(20, 1);
                break;
            case 6: // wpa - 33
                password = PasswordGenerator.generate(33, 1);
                break;
            case 7: // wpa - 63
                password = PasswordGenerator.generate(63, 1);
                break;
            default: // random - 10
                password = PasswordGenerator.generate(10, 0);
                break;
        }

        return password;
    }

    /**
     * Returns the password already stored under key when it is non-empty. Otherwise it stores and
     * returns a new one: 5 uppercase characters for "WEP", 8 grouped for "WPA", and 20 grouped for
     * anything else, including "WPA2" and "OPEN".
     */
    public String getDefaultPassword(String security, String key) {
        String defaultPassword;

        // security must not be null; a switch on a null String throws NullPointerException.
        switch (security) {
            case "WEP":
                defaultPassword = PasswordGenerator.generate(5, 0);
                break;
            case "WPA":
                defaultPassword = PasswordGenerator.generate(8, 1);
                break;
            default:
                defaultPassword = PasswordGenerator.generate(20, 1);
                break;
        }

        // A new password is generated even when the stored one is returned; an empty stored string
        // counts as absent and is overwritten.
        if (!prefs.preferences.getString(key, "").equals("")) {
            return prefs.preferences.getString(key, "");
        }

        SharedPreferences.Editor editor = prefs.preferences.edit();
        editor.putString(key, defaultPassword);
        editor.apply();

        return defaultPassword;
    }
}

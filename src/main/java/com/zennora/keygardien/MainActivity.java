package com.zennora.keygardien;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.dialogs.VoteDialog;
import app.prefs2.PurchaseStore;
import app.shape.corner.AppUtils;
import app.util.StatusBarColorHelper;
import app.wifi.WifiListProvider;

import java.util.Locale;

/**
 * Launcher: opens the Wi-Fi list, the speed test and the settings, and generates keys.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set by PreferencesActivity when the language changes; the next onResume recreates this
     * screen in the new locale.
     */
    public static boolean needsRestart = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        PurchaseStore purchaseStore = new PurchaseStore(this);
        // The saved choice forces English, as the settings switch does.
        if (purchaseStore.preferences.getBoolean("default_language", false)) {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(Locale.ENGLISH);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarColorHelper.load(this, R.color.white, R.color.dark_light);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setTitleTextColor(AppUtils.getColor(this, R.color.white));
        toolbar.setBackgroundColor(AppUtils.getColor(this, R.color.blue));
        setSupportActionBar(toolbar);

        findViewById(R.id.btnWifiList).setOnClickListener(v -> startActivity(new Intent(this, WifiListActivity.class)));
        findViewById(R.id.btnSpeedTest).setOnClickListener(v -> startActivity(new Intent(this, SpeedTestActivity.class)));
        findViewById(R.id.btnPreferences).setOnClickListener(v -> startActivity(new Intent(this, PreferencesActivity.class)));

        // The spinner's position is the key type that getPassword takes.
        Spinner spKeyType = findViewById(R.id.spKeyType);
        TextView tvKey = findViewById(R.id.tvKey);
        WifiListProvider provider = new WifiListProvider(this);
        findViewById(R.id.btnGenerate).setOnClickListener(v -> tvKey.setText(provider.getPassword(spKeyType.getSelectedItemPosition())));

        // Asks for a rating once per start until the user has rated or declined.
        if (savedInstanceState == null && !purchaseStore.preferences.getBoolean("dialogs", false))
            new VoteDialog().show(getSupportFragmentManager(), "");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRestart) {
            needsRestart = false;
            recreate();
        }
    }
}

package com.zennora.keygardien;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.prefs2.PurchaseStore;
import app.util.StatusBarColorHelper;

import billing.purchase.AppListStore;

import app.shape.corner.AppUtils;

import java.util.Locale;

/**
 * Settings screen with language override, store links, sharing, ad removal, policy and version
 * display.
 */
public class PreferencesActivity extends AppCompatActivity {
    public LinearLayout removeAdsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any failure during setup is swallowed, so a missing view leaves the screen partly wired
        // rather than crashing.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_preferences);

            PurchaseStore purchaseStore = new PurchaseStore(this);

            StatusBarColorHelper.load(this, R.color.white, R.color.dark_light);

            setupToolbar();

            // The language row only appears when the device language is not English, because
            // switching to English would change nothing there.
            LinearLayout llSettings = findViewById(R.id.llSettings);

            // Set default Language

            if (Locale.getDefault().getLanguage().equalsIgnoreCase("en"))
                llSettings.setVisibility(View.GONE);
            else {
                llSettings.setVisibility(View.VISIBLE);
                SwitchCompat swDefaultLang = findViewById(R.id.swDefaultLang);
                // The switch starts from the stored "default_language" flag, which defaults to
                // false when it has never been written.
                swDefaultLang.setChecked(purchaseStore.preferences.getBoolean("default_language", false));

                // On checked, English is forced. On unchecked, the locale is rebuilt from the
                // device language only, so any country part of the device locale is dropped.
                swDefaultLang.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    Locale locale;
                    if (isChecked) {
                        SharedPreferences.Editor editor = purchaseStore.preferences.edit();
                        editor.putBoolean("default_language", true);
                        editor.apply();
                        locale = Locale.ENGLISH;
                    } else {
                        SharedPreferences.Editor editor = purchaseStore.preferences.edit();
                        editor.putBoolean("default_language", false);
                        editor.apply();
                        locale = new Locale(Locale.getDefault().getLanguage());
                    }

                    // A failed configuration update is ignored. The flag is already saved, so a
                    // failure here only affects this run.
                    try {
                        Resources resources = getResources();
                        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                        Configuration configuration = resources.getConfiguration();
                        configuration.setLocale(locale);
                        resources.updateConfiguration(configuration, displayMetrics);
                    } catch (Throwable ignored) {}

                    // Flags MainActivity to restart so screens already created pick up the new
                    // locale. This activity restarts itself right away by relaunching its own
                    // intent after finish().
                    MainActivity.needsRestart = true;
                    Intent refresh = getIntent();
                    finish();
                    startActivity(refresh);
                });
            }

            LinearLayout llMoreApps = findViewById(R.id.llMoreApps);
            llMoreApps.setOnClickListener(v -> {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=" + "YOUR_DEVELOPER_ID"));
                    // Pins the link to the Play Store app. If that app is absent, resolveActivity
                    // returns null and the tap does nothing.
                    intent.setPackage("com.android.vending");
                    if (intent.resolveActivity(getPackageManager()) != null)
                        startActivity(intent);
                } catch (Throwable ignored) {}
            });

            LinearLayout llRateApp = findViewById(R.id.llRateApp);
            llRateApp.setOnClickListener(view -> AppUtils.rateApp(this));

            LinearLayout llShareApp = findViewById(R.id.llShareApp);
            llShareApp.setOnClickListener(view -> {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // Shares the store page of the running package, so the link follows the
                    // installed applicationId.
                    intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());

                    // Checked before building the chooser so a device with no text/plain handler
                    // does nothing instead of throwing.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(intent, getString(R.string.send_to)));
                    }
                } catch (Throwable ignored) {}
            });

            // Remove Ad Listener

            removeAdsLayout = (LinearLayout) findViewById(R.id.llRemoveAds);
            // Once the product is owned the row is hidden and never gets a click listener. A
            // purchase made later is picked up in onResume.
            if (purchaseStore.isProductPurchase())
                removeAdsLayout.setVisibility(View.GONE);
            else
                removeAdsLayout.setOnClickListener(v -> AppListStore.productPurchase(this));

            LinearLayout llPolicy = findViewById(R.id.llPolicy);
            llPolicy.setOnClickListener(v -> {
                try {
                    Intent intent = new Intent(this, PolicySettingsActivity.class);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } catch (Throwable ignored) {}
            });

            TextView tvAppVersion = findViewById(R.id.tvAppVersion);

            // Stays empty if the package lookup fails, so the label shows nothing rather than
            // "vnull".
            String version = "";
            try {
                PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
                version = "v" + pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            tvAppVersion.setText(version);


        } catch (Throwable ignored) {}
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // Re-checks the "purchase" flag in the package-named preferences after returning, such
            // as from a purchase flow. This only runs while the row is still visible.
            if (removeAdsLayout != null && removeAdsLayout.getVisibility() == View.VISIBLE) {
                boolean purchased = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("purchase", false);

                if (purchased)
                    removeAdsLayout.setVisibility(View.GONE);
            }
        } catch (Throwable ignored) { }
    }

    /**
     * Sets up the toolbar only if the layout has one. The navigation icon is set after
     * setSupportActionBar so the custom back icon replaces the default up arrow.
     */
    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.preferences));
            toolbar.setTitleTextColor(AppUtils.getColor(getApplicationContext(), R.color.white));
            toolbar.setBackgroundColor(AppUtils.getColor(getApplicationContext(), R.color.blue));

            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            toolbar.setNavigationIcon(R.drawable.ic_back);
        }
    }

    /**
     * Finishes directly instead of using the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

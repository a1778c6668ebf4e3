package com.zennora.keygardien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import billing.purchase.AppListStore;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
    /**
     * Robolectric's package manager starts empty; these entries let an https view intent and a
     * text share intent resolve to an activity.
     */
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.zennora.keygardien", 0);

    // A store app that opens https links, and an app that takes shared text.
    static void installStore() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName store = new ComponentName("com.android.vending", "Store");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, view);
        ComponentName share = new ComponentName("com.example.share", "Share");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        // addDataType declares a checked exception; "text/plain" is well formed, so the catch only
        // turns it into a test failure.
        try {
            send.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, send);
    }

    /**
     * paid is static and outlives a test, so it is reset after each one to keep later tests
     * unpaid.
     */
    @After
    public void unpaid() {
        AppListStore.paid = false;
    }

    static PreferencesActivity open() {
        return Robolectric.buildActivity(PreferencesActivity.class).setup().get();
    }

    /**
     * Returns null when the click started nothing; each call also takes the intent off
     * Robolectric's queue.
     */
    static Intent click(PreferencesActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void languageRowHiddenOnAnEnglishDevice() {
        // The default qualifiers give an English locale, where this row stays hidden.
        assertEquals(View.GONE, open().findViewById(R.id.llSettings).getVisibility());
    }

    @Test
    @Config(qualifiers = "fr")
    public void languageSwitchStoresTheChoiceAndAsksForARestart() {
        PreferencesActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llSettings).getVisibility());
        // Cleared first so the assertion below proves the switch set it.
        MainActivity.needsRestart = false;
        ((SwitchCompat) activity.findViewById(R.id.swDefaultLang)).setChecked(true);
        assertTrue(prefs.getBoolean("default_language", false));
        assertTrue(MainActivity.needsRestart);
        assertTrue(activity.isFinishing());
        // The activity restarts itself: it finishes and starts PreferencesActivity again.
        assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsShareRateMoreAppsPolicyAndVersion() {
        installStore();
        PreferencesActivity activity = open();
        Intent chooser = click(activity, R.id.llShareApp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.zennora.keygardien", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.android.vending", click(activity, R.id.llRateApp).getPackage());
        assertEquals("com.android.vending", click(activity, R.id.llMoreApps).getPackage());
        assertEquals("v1.0", ((TextView) activity.findViewById(R.id.tvAppVersion)).getText().toString());

        Intent policy = click(activity, R.id.llPolicy);
        assertEquals(PolicySettingsActivity.class.getName(), policy.getComponent().getClassName());
        PolicySettingsActivity screen = Robolectric.buildActivity(PolicySettingsActivity.class, policy).setup().get();
        assertEquals(screen.getString(R.string.policy_text), ((TextView) screen.findViewById(R.id.tvPolicy)).getText().toString());
    }

    @Test
    public void removeAdsOnlyOncePaid() {
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        View row = controller.get().findViewById(R.id.llRemoveAds);
        // While paid is false AppListStore records nothing, so the row is still shown after a
        // pause and resume.
        row.performClick();
        controller.pause().resume();
        assertEquals(View.VISIBLE, row.getVisibility());

        AppListStore.paid = true;
        row.performClick();
        assertTrue(prefs.getBoolean("purchase", false));
        controller.pause().resume();
        assertEquals(View.GONE, row.getVisibility());
        // A fresh activity hides it too: the purchase outlives the instance.
        assertEquals(View.GONE, open().findViewById(R.id.llRemoveAds).getVisibility());
    }
}

package com.zennora.keygardien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.dialogs.VoteDialog;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.zennora.keygardien", 0);

    static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static VoteDialog vote(MainActivity main) {
        return (VoteDialog) main.getSupportFragmentManager().findFragmentByTag("");
    }

    @Test
    public void startsAndItsButtonsOpenTheThreeScreens() {
        Activity main = open();
        int[] buttons = {R.id.btnWifiList, R.id.btnSpeedTest, R.id.btnPreferences};
        Class<?>[] screens = {WifiListActivity.class, SpeedTestActivity.class, PreferencesActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void generatesAKeyOfTheChosenType() {
        MainActivity main = open();
        Spinner types = main.findViewById(R.id.spKeyType);
        TextView key = main.findViewById(R.id.tvKey);
        types.setSelection(1);
        main.findViewById(R.id.btnGenerate).performClick();
        assertTrue(key.getText().toString(), key.getText().toString().matches("[0-9A-Z]{13}"));
        types.setSelection(5);
        main.findViewById(R.id.btnGenerate).performClick();
        assertTrue(key.getText().toString(), key.getText().toString().matches("[0-9A-Za-z]{4,11}[-_][0-9A-Za-z_-]*") && key.length() == 20);
    }

    @Test
    public void voteDialogUntilRatedOrDeclined() {
        // Remind later only dismisses, so the next start asks again.
        VoteDialog first = vote(open());
        first.getDialog().findViewById(R.id.btnRemind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isAdded());
        assertFalse(prefs.contains("dialogs"));

        MainActivity main = open();
        vote(main).getDialog().findViewById(R.id.btnCancel).performClick();
        assertTrue(prefs.getBoolean("dialogs", false));
        assertNull(vote(open()));

        prefs.edit().putBoolean("dialogs", false).commit();
        main = open();
        PreferencesActivityTest.installStore();
        vote(main).getDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(prefs.getBoolean("dialogs", false));
        assertEquals("com.android.vending", shadowOf(main).getNextStartedActivity().getPackage());
    }

    @Test
    @Config(qualifiers = "fr")
    public void restartsOnResumeWhenAskedAndStartsInTheSavedLanguage() {
        prefs.edit().putBoolean("default_language", true).putBoolean("dialogs", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("en", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());

        MainActivity.needsRestart = true;
        MainActivity before = controller.get();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.needsRestart);
        assertTrue(before.isDestroyed() || before != controller.get());
    }
}

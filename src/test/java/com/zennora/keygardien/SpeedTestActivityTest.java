package com.zennora.keygardien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.NetworkStatsUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import speedtest.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {
    SpeedTestServer server;

    // Made inside the test, where Robolectric's security providers are already in place.
    @Before
    public void pointAtThisMachine() throws Exception {
        server = new SpeedTestServer();
        // Both targets are on this machine, so a run needs no outside network.
        SpeedTestActivity.serverUrl = server.url();
        SpeedTestActivity.pingTarget = "127.0.0.1";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The Wi-Fi state has to be in place before the first press; with it off the press shows a
     * prompt.
     */
    static SpeedTestActivity open(boolean wifiOn) {
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifiOn);
        return Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
    }

    // Drives the main looper in small steps, so a check sees each phase begin.
    static void runUntil(SpeedTestActivity activity, java.util.function.BooleanSupplier done) throws Exception {
        // Two minutes bound the whole chain; past that the assertion fails rather than hang.
        long deadline = System.currentTimeMillis() + 120_000;
        while (!done.getAsBoolean()) {
            assertTrue("the speed test chain did not end in time", System.currentTimeMillis() < deadline);
            // The paused main looper runs nothing on its own; idleFor advances its clock 100 ms so
            // delayed posts run, and the sleep gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    // Until the chain has ended and the button is back.
    static void drain(SpeedTestActivity activity) throws Exception {
        // A stop turns testRunning false while the button is still hidden, so both together show
        // the chain has ended.
        runUntil(activity, () -> !activity.testRunning && activity.testButton.getVisibility() == View.VISIBLE);
    }

    static String text(SpeedTestActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int barColor(SpeedTestActivity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void wholeRunShowsPingDownloadUploadAndRatings() throws Exception {
        SpeedTestActivity activity = open(true);
        activity.testButton.performClick();
        assertTrue(activity.testRunning);
        assertEquals(activity.getString(R.string.stop_test), activity.testButton.getText().toString());
        drain(activity);

        int grey = activity.getColor(R.color.grey);
        assertNotEquals(grey, activity.pingText.getCurrentTextColor());
        assertTrue(activity.pingText.getText().toString().matches("\\d+"));
        assertTrue(activity.downloadText.getText().toString().matches("\\d*\\.\\d\\d"));
        assertTrue(activity.uploadText.getText().toString().matches("\\d*\\.\\d\\d"));
        assertTrue(text(activity, R.id.tvWebSite).startsWith(activity.getString(R.string.web_sites) + " / "));
        assertTrue(text(activity, R.id.tvStream).startsWith(activity.getString(R.string.stream_video) + " / "));
        assertTrue(text(activity, R.id.tvVideo).startsWith(activity.getString(R.string.video_call) + " / "));
        assertTrue(text(activity, R.id.tvGames).startsWith(activity.getString(R.string.online_games) + " / "));
        // Web and video bars take the download colour; call and games take the upload colour.
        assertEquals(activity.downloadText.getCurrentTextColor(), barColor(activity, R.id.llBarWeb));
        assertEquals(activity.downloadText.getCurrentTextColor(), barColor(activity, R.id.llBarVideo));
        assertEquals(activity.uploadText.getCurrentTextColor(), barColor(activity, R.id.llBarCall));
        assertEquals(activity.uploadText.getCurrentTextColor(), barColor(activity, R.id.llBarGames));
        assertEquals(View.VISIBLE, activity.infoLayout.getVisibility());
        assertEquals(View.GONE, activity.testLayout.getVisibility());
        assertEquals(activity.getString(R.string.press_to_test), activity.testButton.getText().toString());
        assertNotEquals(-1, activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getInt("download_connection_type", -1));
    }

    @Test
    public void pressingAgainMidRunStopsIt() throws Exception {
        SpeedTestActivity activity = open(true);
        activity.testButton.performClick();
        // rateSuffix gives Mbps only above 1000, so this waits until a transfer is under way
        // before stopping it.
        runUntil(activity, () -> activity.arcSuffixText.getText().toString().contains("Mbps"));
        activity.testButton.performClick();
        assertFalse(activity.testRunning);
        assertEquals(View.INVISIBLE, activity.testButton.getVisibility());
        assertEquals(activity.getString(R.string.press_to_test), activity.testButton.getText().toString());

        drain(activity);
        assertEquals(View.GONE, activity.infoLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.testLayout.getVisibility());
        assertEquals("0", activity.downloadText.getText().toString());
        assertEquals("0", activity.uploadText.getText().toString());
    }

    @Test
    public void wifiOffAsksFirstButTheSecondButtonDoesNot() throws Exception {
        SpeedTestActivity activity = open(false);
        activity.testButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.testRunning);
        DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        prompt.getDialog().findViewById(R.id.btnContinue).performClick();
        assertTrue(activity.testRunning);
        activity.startTest();
        drain(activity);

        // The second button starts at once with Wi-Fi still off, without the prompt.
        activity.findViewById(R.id.btnSpeedTest2).performClick();
        assertTrue(activity.testRunning);
        activity.startTest();
        drain(activity);
    }

    @Test
    public void rulesTheResultsRestOn() throws Exception {
        NetworkStatsUtils utils = new NetworkStatsUtils(RuntimeEnvironment.getApplication());
        // 0 and below print as "0"; up to 1000 the value prints as is; above it, divided by 1024:
        // 2048 gives "2.00".
        assertEquals("0", utils.rateFormat(0));
        assertEquals("0", utils.rateFormat(-5));
        assertEquals("512.00", utils.rateFormat(512));
        assertEquals("1000.00", utils.rateFormat(1000));
        assertEquals("2.00", utils.rateFormat(2048));
        assertEquals(" Kbps", utils.rateSuffix(1000));
        assertEquals(" Mbps", utils.rateSuffix(1000.5));
        // Kbps is bytes × 8 / 1024 per second: 1024000 × 8 / 1024 = 8000 over 1000 ms, 4000 over
        // 2000 ms.
        assertEquals(8000.0, utils.calculateRate(1024000, 5000, 6000), 0);
        assertEquals(4000.0, utils.calculateRate(1024000, 0, 2000), 0);

        // The integer part may have five characters at most, whatever the decimal separator.
        assertTrue(utils.isValidValue(512));
        // 99999 × 1024 formats as 99999.00 and passes; 100000 × 1024 gives six integer digits and
        // fails.
        assertTrue(utils.isValidValue(99999 * 1024.0));
        assertFalse(utils.isValidValue(100000 * 1024.0));
        // Zero elapsed time gives a rate that must be rejected.
        assertFalse(utils.isValidValue(utils.calculateRate(1024, 7, 7)));

        ArrayList<Double> rates = new ArrayList<>(Arrays.asList(1.5, 2.5));
        assertTrue(utils.existArrayValue(2.5, rates));
        assertFalse(utils.existArrayValue(3.5, rates));

        File dir = Files.createTempDirectory("cache").toFile();
        File sub = new File(dir, "sub");
        assertTrue(sub.mkdir());
        assertTrue(new File(sub, "test_upload.zip").createNewFile());
        // True only when something was deleted: a second call on the removed folder and a null
        // both give false.
        assertTrue(utils.deleteRecursively(dir));
        assertFalse(dir.exists());
        assertFalse(utils.deleteRecursively(dir));
        assertFalse(utils.deleteRecursively(null));
    }
}

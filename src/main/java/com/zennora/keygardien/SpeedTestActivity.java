/*
 * Runs a network speed test in four stages on one screen. A timed 64 KB probe picks the transfer
 * sizes, a single ping measures latency, and then a download and an upload of test files are timed
 * while an arc gauge shows live progress. Each stage is an AsyncTask whose onPostExecute posts the
 * next stage, with a one-second pause while the test runs and none once it is stopped. All stages
 * share the testRunning flag, the size types and the rate lists, and the transfer loops poll the
 * flag. The download tier is kept in SharedPreferences under download_connection_type for later
 * runs.
 */
package com.zennora.keygardien;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.lzyzsd.circleprogress.ArcProgress;

import app.prefs2.AdState;
import app.tls.TlsTrustManager;
import app.util.NetworkStatsUtils;
import app.util.StatusBarColorHelper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.shape.corner.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

/**
 * Holds the views, the shared test state and the stage tasks; the static instance field lets the
 * static dialog class reach the live activity.
 */
public class SpeedTestActivity extends AppCompatActivity {
    /** The speed-test server and the ping target; a run or a test points them at this machine. */
    public static String serverUrl = "https://www.speedtest-server.example/speed-test/";
    /**
     * Host appended to the ping -c 1 command in PingTask; serverUrl likewise gets names such as
     * test_64kb.zip or Upload_test.php appended directly, so it must end with a slash.
     */
    public static String pingTarget = "8.8.8.8";
    public LinearLayout testLayout;
    public LinearLayout infoLayout;
    public TextView downloadSuffixText;
    public TextView uploadSuffixText;
    @SuppressLint("StaticFieldLeak")
    public static SpeedTestActivity instance;
    public TextView pingText;
    public TextView downloadText;
    public TextView uploadText;
    public TextView arcValueText;
    public TextView arcSuffixText;
    public ArcProgress arcProgress;
    public Button testButton;
    /**
     * Every stage polls this flag. startTest sets it, and it is cleared either by pressing stop or
     * at the end of UploadTask's final reset. Transfer results are only shown when it is still
     * true after a transfer.
     */
    public boolean testRunning;
    /**
     * 1 and 2 pick the 10 MB and 50 MB files, AdState.slowConnectionType picks the 64 KB file, and
     * any other value falls back to 10 MB.
     */
    public int downloadSizeType;
    /**
     * Same codes as downloadSizeType but chosen only from the probe timing. It starts at 0, so if
     * the probe fails on the first run the upload falls back to 10 MB and keeps the 1024-byte copy
     * buffer.
     */
    public int uploadSizeType;
    /**
     * Supplies rate calculation, formatting, dp conversion and cache cleanup; its context is also
     * used for the window manager and the cache directory.
     */
    public NetworkStatsUtils speedUtils;

    /**
     * Distinct instantaneous rates sampled during each transfer; the means of these lists are
     * what get shown as the final results.
     */
    public ArrayList<Double> downloadRates;
    public ArrayList<Double> uploadRates;

    @Override
    public void onCreate(Bundle savedInstanceState){
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_speed_test);
            instance = this;
            StatusBarColorHelper.load(this, R.color.white, R.color.dark_light);
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle(getString(R.string.speed_test));
                toolbar.setTitleTextColor(AppUtils.getColor(this, R.color.white));
                toolbar.setBackgroundColor(AppUtils.getColor(this, R.color.blue));
                setSupportActionBar(toolbar);
                toolbar.setNavigationIcon(R.drawable.ic_back);
            }
            speedUtils = new NetworkStatsUtils(this);
            testRunning = false;
            downloadSizeType = 1;
            testLayout = findViewById(R.id.llSpeedTest);
            infoLayout = findViewById(R.id.llInfo);
            downloadSuffixText = findViewById(R.id.tvDownloadSuffix);
            uploadSuffixText = findViewById(R.id.tvUploadSuffix);
            pingText = findViewById(R.id.tvPing);
            downloadText = findViewById(R.id.tvDownload);
            uploadText = findViewById(R.id.tvUpload);
            arcValueText = findViewById(R.id.tvArcProgress);
            arcSuffixText = findViewById(R.id.tvArcProgressSuffix);
            arcProgress = findViewById(R.id.arcProgress);
            arcProgress.setFinishedStrokeColor(AppUtils.getColor(this, R.color.blue));
            arcProgress.setUnfinishedStrokeColor(AppUtils.getColor(this, R.color.dark_white));
            arcProgress.setBottomText("");
            // densityDpi / 160 is the dp-to-pixel factor, so this is 16 dp: at 480 dpi it gives 3
            // × 16 = 48 px.
            arcProgress.setBottomTextSize(getResources().getDisplayMetrics().densityDpi / 160f * 16);
            arcProgress.setMax(100);
            arcProgress.setProgress(0);
            testButton = findViewById(R.id.btnSpeedTest);
            testButton.setOnClickListener(v -> {
                try {
                    new TlsTrustManager(SpeedTestActivity.this).sslConnection();
                    WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // && binds tighter than ||, so a running test always reaches startTest, which
                    // stops it. A new test starts directly only with Wi-Fi enabled; otherwise the
                    // prompt dialog is shown. Any error, including one from sslConnection, is
                    // swallowed.
                    if (manager != null && manager.isWifiEnabled() || testRunning) {
                        startTest();
                    } else {
                        new WifiPromptDialog().show(getSupportFragmentManager(), "");
                    }
                } catch (Throwable ignored) {
                }
            });
            Button testButton2 = findViewById(R.id.btnSpeedTest2);
            // This second button starts or stops the test without the Wi-Fi check. Like the first
            // button, it waits while a stopped chain drains and the first button is hidden.
            testButton2.setOnClickListener(v -> {
                new TlsTrustManager(this).sslConnection();
                if (testButton.getVisibility() == View.VISIBLE) startTest();
            });
            // A larger arc is used on high-resolution screens
            boolean isHighResolution = false;
            if (speedUtils.context != null) {
                WindowManager windowManager = (WindowManager) speedUtils.context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    Display display = windowManager.getDefaultDisplay();
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);
                    if (metrics.heightPixels >= 2160 && metrics.widthPixels >= 1080){
                        isHighResolution = true;
                    }
                }
            }
            if (isHighResolution) {
                ViewGroup.LayoutParams layoutParams = arcProgress.getLayoutParams();
                // 280 dp is converted to pixels so the enlarged arc keeps the same physical size
                // across densities.
                layoutParams.width = speedUtils.dpToPx(280);
                layoutParams.height = speedUtils.dpToPx(280);
                arcProgress.setLayoutParams(layoutParams);
            }
        }
        catch(Throwable ignored){}
    }

    /**
     * Toggles the test. When idle it resets the result texts to grey zeros, switches to the test
     * layout and starts the probe. When running it only restores the button and clears
     * testRunning, letting the stages in flight see the flag and wind down. The button stays
     * hidden until UploadTask's reset shows it, so no second run can overlap.
     */
    public void startTest(){
        if (!testRunning){
            testRunning = true;
            infoLayout.setVisibility(View.GONE);
            testLayout.setVisibility(View.VISIBLE);
            testButton.setBackgroundResource(R.drawable.btn_bg_round_red);
            testButton.setText(R.string.stop_test);
            // New lists each run so means never mix samples from an earlier test.
            downloadRates = new ArrayList<Double>();
            uploadRates = new ArrayList<Double>();
            pingText.setTextColor(AppUtils.getColor(this,R.color.grey));
            pingText.setText("0");
            downloadText.setTextColor(AppUtils.getColor(this,R.color.grey));
            downloadText.setText("0");
            uploadText.setTextColor(AppUtils.getColor(this,R.color.grey));
            uploadText.setText("0");
            arcSuffixText.setText("ms");
            arcValueText.setText("0");
            arcProgress.setBottomText("Ping");
            // Starts the chain of probe, ping, download and upload, each posted from the previous
            // task's onPostExecute.
            new ConnectionTypeTask().execute();
        }
        else{
            if (testButton.getVisibility() == View.VISIBLE) {
                testButton.setVisibility(View.INVISIBLE);
            }
            testButton.setBackgroundResource(R.drawable.btn_bg_round_green);
            testButton.setText(R.string.press_to_test);
            testRunning = false;
        }
    }

    /**
     * These static helpers only forward to the instance methods; the task callbacks pass in the
     * outer activity.
     */
    public static void scheduleUpload(SpeedTestActivity activity){
        activity.startUpload();
    }

    public static void schedulePing(SpeedTestActivity activity){
        activity.startPing();
    }

    public static void scheduleDownload(SpeedTestActivity activity){
        activity.startDownload();
    }

    /**
     * Switches the gauge labels to the download stage before the task starts; each progress update
     * later replaces the Mbps suffix with its own.
     */
    public final void startDownload() {
        try{
            if (arcSuffixText != null) {
                arcSuffixText.setText("Mbps");
            }
            if (arcValueText != null) {
                arcValueText.setText("0");
            }
            if (arcProgress != null) {
                arcProgress.setBottomText(getString(R.string.download));
            }
            new DownloadTask().execute();
        }
        catch (Throwable ignored){}
    }

    public final void startPing() {
        try{
            new PingTask().execute();
        }
        catch (Throwable ignored){}
    }

    /**
     * Resets the gauge and waits 1000 ms before uploading while running. Added to the download's
     * own 1000 ms post, that makes a 2-second gap between the stages. After a stop both delays are
     * 0, so UploadTask runs at once and only does its cleanup and reset.
     */
    public final void startUpload(){
        try{
            int delay = 0;
            if (arcProgress != null) {
                arcProgress.setProgress(0);
                arcProgress.setBottomText(getString(R.string.upload));
            }
            if (arcValueText != null){
                arcValueText.setText("0");
            }
            if (testRunning) {
                delay = 1000;
            }
            int finalDelay = delay;
            new Handler().postDelayed(() -> new UploadTask().execute(), finalDelay);
        }
        catch(Throwable ignored){}
    }
    
    // Times a small download to choose the file sizes for the download and upload tests
    @SuppressLint("StaticFieldLeak")
    public class ConnectionTypeTask extends AsyncTask<Void, String, Void> {

        /**
         * Reads the whole 64 KB file and times only the body read, since the clock starts after
         * getInputStream returns; connection setup and the response wait are not counted. The
         * buffer size only changes the number of reads: at least 2 of 32768 bytes, or 64 of 1024
         * bytes.
         */
        @Override
        public Void doInBackground(Void... voids){
            HttpsURLConnection connection = null;
            try {
                // If the test was already stopped nothing is fetched, the size types keep their
                // previous values, and onPostExecute still moves on to the ping.
                if (testRunning) {
                    TlsTrustManager tlsManager = new TlsTrustManager(getApplicationContext());
                    connection = (HttpsURLConnection) new URL(serverUrl + "test_64kb.zip").openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        connection.setSSLSocketFactory(tlsManager.getSSLSocketFactory());
                    }
                    connection.connect();
                    byte[] buffer;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        buffer = new byte[32768];
                    } else {
                        buffer = new byte[1024];
                    }
                    InputStream inputStream = connection.getInputStream();
                    BufferedInputStream inBuffer = new BufferedInputStream(inputStream);
                    long startTime = System.currentTimeMillis();
                    // The loop also ends when the test is stopped. The shortened time still picks
                    // a tier, but the later transfer stages skip their work because testRunning is
                    // then false.
                    while (testRunning && inBuffer.read(buffer) > 0){
                    }
                    long finishTime = System.currentTimeMillis();
                    inBuffer.close();
                    inputStream.close();
                    connection.disconnect();
                    long elapsed = finishTime - startTime;
                    Context context = SpeedTestActivity.this.getApplicationContext();
                    SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    // A saved tier from an earlier download result overrides the probe for the
                    // download size only; -1 means nothing has been saved yet.
                    int downloadConnectionType = preferences.getInt("download_connection_type", -1);
                    // Under 0.5 s picks the large files (type 2), 0.5 s up to 2 s picks type 1,
                    // and anything slower, or a negative elapsed from a clock change, falls to the
                    // slow connection type. For example 64 KB in 300 ms gives type 2.
                    if (elapsed >= 0 && elapsed < 500) {
                        uploadSizeType = 2;
                        if (downloadConnectionType == -1) {
                            downloadSizeType = 2;
                        } else {
                            downloadSizeType = downloadConnectionType;
                        }
                    } else {
                        if (elapsed >= 500 && elapsed < 2000) {
                            uploadSizeType = 1;
                            if (downloadConnectionType == -1) {
                                downloadSizeType = 1;
                            } else {
                                downloadSizeType = downloadConnectionType;
                            }
                        } else {
                            uploadSizeType = AdState.slowConnectionType;
                            if (downloadConnectionType == -1) {
                                downloadSizeType = AdState.slowConnectionType;
                            } else {
                                downloadSizeType = downloadConnectionType;
                            }
                        }
                    }
                    return null;
                }
            }
            catch (Throwable ignored) {}
            // Reached only after an error or when the test was not running; in the latter case
            // connection is still null. The success path returned above after its own disconnect.
            if (connection != null){
                connection.disconnect();
            }
            return null;
        }

        /**
         * Runs even after an error, so a failed probe never stops the chain; the ping starts with
         * no delay.
         */
        @Override
        public void onPostExecute(Void result) {
            schedulePing(SpeedTestActivity.this);
        }

    }

    /**
     * Downloads the file chosen by downloadSizeType and samples the rate after every read,
     * publishing percent, rate and suffix to the gauge.
     */
    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask<Void, String, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            HttpsURLConnection connection = null;
            try {
                if (testRunning){
                    String filename;
                    if (downloadSizeType == AdState.slowConnectionType) {
                        filename = "test_64kb.zip";
                    } else {
                        if (downloadSizeType == 1) {
                            filename = "test_10mb.zip";
                        } else {
                            if (downloadSizeType == 2) {
                                filename = "test_50mb.zip";
                            } else {
                                filename = "test_10mb.zip";
                            }
                        }
                    }
                    TlsTrustManager tlsManager = new TlsTrustManager(getApplicationContext());
                    connection = (HttpsURLConnection) new URL(serverUrl + filename).openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        connection.setSSLSocketFactory(tlsManager.getSSLSocketFactory());
                    }
                    connection.connect();
                    long fileSize = 0;
                    // getContentLengthLong exists from API 24; older versions use the int form,
                    // which is large enough for the 50 MB file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileSize = connection.getContentLengthLong();
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        fileSize = connection.getContentLength();
                    }
                    long downloadedSize = 0;
                    byte[] buffer = new byte[32768];
                    InputStream inputStream = connection.getInputStream();
                    BufferedInputStream inBuffer = new BufferedInputStream(inputStream);
                    long startTime = System.currentTimeMillis();
                    while (testRunning){
                        int numberOfBytes = inBuffer.read(buffer);
                        if(numberOfBytes == -1){
                            break;
                        }
                        downloadedSize += numberOfBytes;
                        long currentTime = System.currentTimeMillis();
                        // The rate is computed from the cumulative byte count and the fixed start
                        // time, so each sample covers the whole transfer so far rather than the
                        // last read.
                        double downloadRate = speedUtils.calculateRate(downloadedSize,startTime, currentTime);
                        if(speedUtils.isValidValue(downloadRate)) {
                            // Equal rate values are added only once, so a value repeated over many
                            // reads weighs once in the mean.
                            if (!speedUtils.existArrayValue(downloadRate, downloadRates)) {
                                downloadRates.add(downloadRate);
                            }
                            // Percent uses long division before rounding. For example, 5,242,880
                            // of 10,485,760 bytes gives 524,288,000 / 10,485,760 = 50. A content
                            // length of 0 makes this throw, and the catch then ends the transfer.
                            int downloadedPercent = Math.round((downloadedSize * 100) / fileSize);
                            publishProgress("" + downloadedPercent,speedUtils.rateFormat(downloadRate),speedUtils.rateSuffix(downloadRate));
                        }
                    }
                    inBuffer.close();
                    inputStream.close();
                    connection.disconnect();
                }
            }
            catch (Throwable ignored) {
                if (connection != null){
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                super.onPostExecute(result);
                // Results are shown only when at least one sample exists and the test was not
                // stopped; either way the upload stage is posted below.
                if (downloadText != null && downloadRates != null && downloadRates.size() > 0 && testRunning) {
                    int idColor;
                    String str;
                    double mean = speedUtils.calculateMean(downloadRates);
                    Context context = getApplicationContext();
                    SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    // Means below 2000 count as slow, 2000 up to 20000 as good, and all else as
                    // excellent, including 0 and negatives, which fall past the first test. The
                    // tier is saved so the next run's download picks the matching file size.
                    if (!(mean > 0 && mean < 2000)) {
                        if (mean >= 2000 && mean < 20000) {
                            str = getString(R.string.good);
                            idColor = AppUtils.getColor(getApplicationContext(), R.color.green_status_bar);
                            preferences.edit().putInt("download_connection_type", 1).apply();
                        } else {
                            str = getString(R.string.excellent);
                            idColor = AppUtils.getColor(getApplicationContext(), R.color.indigo_status_bar);
                            preferences.edit().putInt("download_connection_type", 2).apply();
                        }
                    } else {
                        str = getString(R.string.slow);
                        idColor = AppUtils.getColor(getApplicationContext(), R.color.red_status_bar);
                        // Slow stores the slow connection type, so the next download uses the 64 KB
                        // file.
                        preferences.edit().putInt("download_connection_type", AdState.slowConnectionType).apply();
                    }
                    downloadText.setText(speedUtils.rateFormat(mean));
                    downloadText.setTextColor(idColor);
                    downloadSuffixText.setText(speedUtils.rateSuffix(mean));
                    // The download tier colours and labels the web and video rows; UploadTask does
                    // the same for the call and games rows.
                    findViewById(R.id.llBarWeb).setBackgroundColor(idColor);
                    findViewById(R.id.llBarVideo).setBackgroundColor(idColor);
                    ((TextView) findViewById(R.id.tvWebSite)).setText(getString(R.string.web_sites) + " / " + str);
                    ((TextView) findViewById(R.id.tvStream)).setText(getString(R.string.stream_video) + " / " + str);
                }
                int delay = 0;
                if (testRunning) {
                    delay = 1000;
                }
                // While running, the upload is posted after 1000 ms; after a stop it is posted
                // with 0 delay so the chain reaches UploadTask's reset quickly.
                new Handler().postDelayed(() -> scheduleUpload(SpeedTestActivity.this), delay);
            }
            catch (Throwable ignored){}
        }
        
        @Override
        public void onProgressUpdate(String... progress) {
            try{
                int downloadedPercent = Integer.parseInt(progress[0]);
                String currentRate = progress[1];
                String suffix = progress[2];
                arcProgress.setProgress(downloadedPercent);
                arcValueText.setText(currentRate);
                arcSuffixText.setText(suffix);
            }
            catch (Throwable ignored){}
        }
    }
    
    /**
     * Runs the system ping once and reads its round-trip time in whole milliseconds. It does not
     * check testRunning, so it also runs after a stop.
     */
    @SuppressLint("StaticFieldLeak")
    public class PingTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        public Integer doInBackground(Void... voids) {
            int currentPing = 0;
            try{
                // Output is read until the stream ends, which happens when the ping process exits.
                Process process = Runtime.getRuntime().exec("ping -c 1 " + pingTarget);
                BufferedReader bufferReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                int bufferLength = 0;
                char[] buffer = new char[4096];
                StringBuilder stringBuffer = new StringBuilder();
                while ((bufferLength = bufferReader.read(buffer)) > 0) {
                    stringBuffer.append(buffer, 0, bufferLength);
                }
                bufferReader.close();
                String output = stringBuffer.toString();
                String outputLines[] = output.split("\n");
                // The second output line is taken as the reply line. From time=23.4 ms the text
                // after time= is 23.4 ms, which is cut at the dot to 23; without a dot, as in 23
                // ms, it is cut at the space. Any parse failure, such as a missing reply line,
                // leaves the result at 0.
                String pingString = outputLines[1].split("time=")[1].trim();
                String pingNumberString = pingString.substring(0, pingString.indexOf(pingString.contains(".") ? "." : " "));
                currentPing = Integer.parseInt(pingNumberString);
            }
            catch (Throwable ignored){}
            return currentPing;
        }

        @Override
        public void onPostExecute(Integer currentPing) {
            try {
                super.onPostExecute(currentPing);
                if (pingText != null) {
                    String str;
                    int idColor;
                    // Tiers are below 50 excellent, 50 to 99 good, and everything else bad; a
                    // failed ping returns 0 and so shows as excellent.
                    if (currentPing >= 0 && currentPing < 50) {
                        str = getString(R.string.excellent);
                        idColor = AppUtils.getColor(getApplicationContext(), R.color.indigo_status_bar);
                    } else {
                        if (currentPing >= 50 && currentPing < 100) {
                            str = getString(R.string.good);
                            idColor = AppUtils.getColor(getApplicationContext(), R.color.green_status_bar);
                        } else {
                            str = getString(R.string.bad);
                            idColor = AppUtils.getColor(getApplicationContext(), R.color.red_status_bar);
                        }
                    }
                    if (arcValueText != null) {
                        arcValueText.setText(String.valueOf(currentPing));
                    }
                    pingText.setText("" + currentPing);
                    pingText.setTextColor(idColor);
                }
                // The download follows 1000 ms later while running, and at once after a stop.
                new Handler().postDelayed(() -> scheduleDownload(SpeedTestActivity.this), testRunning ? 1000 : 0);
            } catch (Throwable ignored) {
            }
        }

    }
    
    @SuppressLint("StaticFieldLeak")
    public class UploadTask extends AsyncTask<Void, String, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            HttpsURLConnection connection = null;
            try {
                if (testRunning) {
                    // Sizes are in KB: 10240 (10 MB) by default, 64 for the slow connection type,
                    // 51200 (50 MB) for type 2.
                    int fileSize = 10240;
                    if (uploadSizeType == AdState.slowConnectionType) {
                        fileSize = 64;
                    } else if (uploadSizeType == 2) {
                        fileSize = 51200;
                    }
                    StringBuilder fileStringBuilder = new StringBuilder();
                    // Builds fileSize * 1024 NUL chars, and each one encodes to one byte, so 10240
                    // gives 10,485,760 bytes. The payload is held in memory as a string and again
                    // as bytes before it reaches the file.
                    fileStringBuilder.append(String.copyValueOf(new char[fileSize * 1024]));
                    File file = new File(getCacheDir(), "test_upload.zip");
                    InputStream inputStream = new ByteArrayInputStream(fileStringBuilder.toString().getBytes());
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    // Copying also stops when the test is stopped, leaving a shorter file.
                    // file.length() below then sets the upload size, so percentages are measured
                    // against what was actually written.
                    while (testRunning) {
                        int numberOfBytes = inputStream.read(buffer);
                        if (numberOfBytes == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, numberOfBytes);
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();
                    TlsTrustManager tlsManager = new TlsTrustManager(getApplicationContext());
                    connection = (HttpsURLConnection) new URL(serverUrl + "Upload_test.php").openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        connection.setSSLSocketFactory(tlsManager.getSSLSocketFactory());
                    }
                    long postDataLength = file.length();
                    // Fixed-length mode declares the exact byte count up front and streams the
                    // body instead of buffering all of it in the connection.
                    connection.setFixedLengthStreamingMode(postDataLength);
                    long uploadedSize = 0;
                    // The slow type reads 4 bytes at a time, so 65,536 bytes take 16,384
                    // iterations and rate samples; the BufferedOutputStream still groups them
                    // before they reach the socket. A type other than 1, 2 or the slow type keeps
                    // the 1024-byte buffer from the copy above.
                    if (uploadSizeType == AdState.slowConnectionType) {
                        buffer = new byte[4];
                    } else if (uploadSizeType == 1 || uploadSizeType == 2) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            buffer = new byte[32768];
                        } else {
                            buffer = new byte[2048];
                        }
                    }
                    OutputStream outputStream = connection.getOutputStream();
                    BufferedOutputStream outBuffer = new BufferedOutputStream(outputStream);
                    FileInputStream fileInputStream = new FileInputStream(file);
                    long startTime = System.currentTimeMillis();
                    while (testRunning) {
                        int numberOfBytes = fileInputStream.read(buffer);
                        if (numberOfBytes == -1) {
                            break;
                        }
                        uploadedSize += numberOfBytes;
                        outBuffer.write(buffer, 0, numberOfBytes);
                        long currentTime = System.currentTimeMillis();
                        double uploadRate = speedUtils.calculateRate(uploadedSize, startTime, currentTime);
                        if (speedUtils.isValidValue(uploadRate)) {
                            if (!speedUtils.existArrayValue(uploadRate, uploadRates)) {
                                uploadRates.add(uploadRate);
                            }
                            // Same long-division percent as the download, measured against the
                            // file length; for example, 16,384 of 65,536 bytes gives 25.
                            int uploadedPercent = Math.round((uploadedSize * 100) / postDataLength);
                            publishProgress("" + uploadedPercent, speedUtils.rateFormat(uploadRate), speedUtils.rateSuffix(uploadRate));
                        }
                    }
                    outBuffer.flush();
                    outBuffer.close();
                    fileInputStream.close();
                    outputStream.flush();
                    outputStream.close();
                    connection.disconnect();
                }
            }
            catch (Throwable ignored) {
                if (connection != null){
                    connection.disconnect();
                }
            }
            // Runs on every path, including errors and stops, and clears the whole cache directory
            // rather than only test_upload.zip.
            speedUtils.deleteRecursively(speedUtils.context.getCacheDir());
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            try{
                // Unlike the download tiers, a mean of exactly 0 counts as slow here, and no tier
                // is saved to preferences.
                if (uploadText != null && uploadRates != null && uploadRates.size() > 0 && testRunning) {
                    double mean = speedUtils.calculateMean(uploadRates);
                    int idColor;
                    String str;
                    if (mean >= 0.0 && mean < 2000.0) {
                        str = getString(R.string.slow);
                        idColor = AppUtils.getColor(getApplicationContext(), R.color.red_status_bar);
                    } else if (mean >= 2000 && mean < 20000) {
                        str = getString(R.string.good);
                        idColor = AppUtils.getColor(getApplicationContext(), R.color.green_status_bar);
                    } else {
                        str = getString(R.string.excellent);
                        idColor = AppUtils.getColor(getApplicationContext(), R.color.indigo_status_bar);
                    }
                    uploadText.setText(speedUtils.rateFormat(mean));
                    uploadText.setTextColor(idColor);
                    uploadSuffixText.setText(speedUtils.rateSuffix(mean));
                    findViewById(R.id.llBarCall).setBackgroundColor(idColor);
                    findViewById(R.id.llBarGames).setBackgroundColor(idColor);
                    ((TextView) findViewById(R.id.tvVideo)).setText(getString(R.string.video_call) + " / " + str);
                    ((TextView) findViewById(R.id.tvGames)).setText(getString(R.string.online_games) + " / " + str);
                }
                int delay = 0;
                if (testRunning) {
                    delay = 1000;
                }
                // Runs the final reset after 1000 ms while running, and at once after a stop. It
                // shows the button again and resets the gauge. It swaps to the info layout only
                // for a run that was not stopped. testRunning is cleared last so the next press
                // starts a new test.
                new Handler().postDelayed(() -> {
                    if (testButton != null) {
                        testButton.setBackgroundResource(R.drawable.btn_bg_round_green);
                        testButton.setText(R.string.press_to_test);
                        if (testButton.getVisibility() == View.INVISIBLE) {
                            testButton.setVisibility(View.VISIBLE);
                        }
                    }
                    if (arcProgress != null) {
                        arcProgress.setProgress(0);
                        arcProgress.setBottomText("");
                    }
                    if (arcValueText != null) {
                        arcValueText.setText("0");
                    }
                    if (arcSuffixText != null) {
                        arcSuffixText.setText("ms");
                    }
                    if (testRunning) {
                        infoLayout.setVisibility(View.VISIBLE);
                        testLayout.setVisibility(View.GONE);
                    } else {
                        testLayout.setVisibility(View.VISIBLE);
                    }
                    testRunning = false;
                }, delay);
            }
            catch (Throwable ignored){}
        }

        @Override
        public void onProgressUpdate(String... progress) {
            try{
                int uploadedPercent = Integer.parseInt(progress[0]);
                String currentRate = progress[1];
                String suffix = progress[2];
                arcProgress.setProgress(uploadedPercent);
                arcValueText.setText(currentRate);
                arcSuffixText.setText(suffix);
            }
            catch (Throwable ignored){}
        }
    }
    /**
     * Finishing does not clear testRunning, so a transfer already in progress keeps reading until
     * its stream ends.
     */
    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // android.R.id.home is the toolbar's navigation icon, because the toolbar was installed as
        // the support action bar.
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shown when a test is started without Wi-Fi. It offers to continue anyway through the static
     * instance, or to call AppUtils.checkWifiEnabled. With no activity, or a failed inflation, it
     * falls back to the default dialog from super.
     */
    public static class WifiPromptDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){
            View dialogMessageView = null;
            if (getActivity()!=null){
                try{
                    ViewGroup rootView = getActivity().findViewById(android.R.id.content);
                    dialogMessageView = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_connected, rootView, false);
                }
                catch (Throwable ignored1){
                    // An inflation failure dismisses the fragment and leaves the view null, so the
                    // default dialog below is returned.
                    try{
                        dismiss();
                    }
                    catch (Throwable ignored2){}
                }
                if (dialogMessageView != null){
                    Button continueButton = dialogMessageView.findViewById(R.id.btnContinue);
                    // Continue starts the test even without Wi-Fi and then dismisses; each step
                    // has its own catch, so a failed start still closes the dialog.
                    continueButton.setOnClickListener(v -> {
                        try{
                            if (instance != null) {
                                instance.startTest();
                            }
                        }
                        catch (Throwable ignored){}
                        try {
                            dismiss();
                        }
                        catch (Throwable ignored) {}
                    });
                    Button enableWifiButton = dialogMessageView.findViewById(R.id.btnEnableWifi);
                    enableWifiButton.setOnClickListener(v -> AppUtils.checkWifiEnabled((AppCompatActivity) getActivity()));
                    AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
                    builder.setView(dialogMessageView);
                    Dialog dialog;
                    // show() both builds and displays the dialog; if it throws, create() builds it
                    // unshown and the DialogFragment displays it. In both cases the window gets
                    // the dialog_bg background and a 300 dp width.
                    try {
                        dialog = builder.show();
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawable(AppUtils.getDrawable(getActivity(), R.drawable.dialog_bg));
                            dialog.getWindow().setLayout(AppUtils.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        return dialog;
                    }
                    catch (Throwable ignored){
                        dialog = builder.create();
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawable(AppUtils.getDrawable(getActivity(), R.drawable.dialog_bg));
                            dialog.getWindow().setLayout(AppUtils.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        return dialog;
                    }
                }
            }
            return super.onCreateDialog(savedInstanceState);
        }
    }
}

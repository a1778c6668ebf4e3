package com.zennora.keygardien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.volley.Request;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.SaveLastAdTask;
import app.network.CachingRequestQueue;
import app.network.HeadersStringRequest;
import app.network.NonCachingRequestQueue;
import app.network.TrustAllManager;
import app.store.AppListStore;
import app.tasks.AppListLoadTask;
import app.tls.TlsTrustManager;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import speedtest.SpeedTestServer;

/**
 * The public parts that nothing in the app starts yet, each through its own call.
 */
@RunWith(RobolectricTestRunner.class)
public class CalledPartsTest {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    HttpServer server;

    // Serves a PNG under /icons/ and echoes the X-Token header under /echo.
    @Before
    public void startServer() throws Exception {
        byte[] icon = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_search.png"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/icons/", exchange -> {
            exchange.sendResponseHeaders(200, icon.length);
            exchange.getResponseBody().write(icon);
            exchange.close();
        });
        server.createContext("/echo", exchange -> {
            byte[] body = ("token=" + exchange.getRequestHeaders().getFirst("X-Token")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        CachingRequestQueue.instance = null;
        NonCachingRequestQueue.instance = null;
    }

    @After
    public void stopServer() {
        if (CachingRequestQueue.instance != null) CachingRequestQueue.instance.requestQueue.stop();
        if (NonCachingRequestQueue.instance != null) NonCachingRequestQueue.instance.requestQueue.stop();
        server.stop(0);
    }

    String local(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("not done in time", done.getAsBoolean());
    }

    static String entry(String packageName, String iconName) {
        return "{\"company\":\"c\",\"name\":\"n\",\"packageName\":\"" + packageName + "\",\"downloads\":\"1\",\"stars\":\"5\","
                + "\"iconName\":\"" + iconName + "\",\"description\":\"d\",\"type\":\"t\",\"theme\":\"th\"}";
    }

    @Test
    public void appListSkipsInstalledAppsStopsAtABadEntryAndStoresIcons() throws Exception {
        AppListStore.iconBaseUrl = local("/icons/");
        String json = "[" + entry("org.example.one", "one.png") + "," + entry(context.getPackageName(), "self.png") + ","
                + entry("org.example.two", "two.png") + ",{\"packageName\":\"org.example.bad\"},"
                + entry("org.example.three", "three.png") + "]";
        new AppListLoadTask(context, "key", "device", json).execute();
        waitFor(() -> prefs.contains("one.png") && prefs.contains("two.png"));

        assertEquals(2, AppListStore.apps.size());
        assertEquals("org.example.one", AppListStore.apps.get(0).packageName);
        assertEquals("device", AppListStore.apps.get(0).deviceId);
        assertEquals("key", AppListStore.apps.get(1).appKey);
        assertEquals("two.png", AppListStore.apps.get(1).iconName);
        assertTrue(prefs.getString("one.png", "").length() > 0);
        assertTrue(!prefs.contains("self.png") && !prefs.contains("three.png"));
    }

    @Test
    public void headersStringRequestSendsItsHeaders() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        HeadersStringRequest request = new HeadersStringRequest(context, Request.Method.GET, local("/echo"),
                Map.of("X-Token", "abc"), body::set, error -> body.set("error " + error));
        waitFor(() -> body.get() != null);
        assertEquals("token=abc", body.get());
        assertTrue(!request.shouldCache());
    }

    @Test
    public void saveLastAdTaskStoresTheGap() throws Exception {
        new SaveLastAdTask(context, 42).execute();
        waitFor(() -> prefs.getInt("gap_last_ad", 0) == 42);
    }

    @Test
    public void tlsTrustManagerInstallsTheDefaultAndConnectsThroughThePlatformTrust() throws Exception {
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        TlsTrustManager tls = new TlsTrustManager(context);
        tls.sslConnection();
        assertNotSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
        assertTrue(TrustAllManager.trustManagers[0] instanceof TrustAllManager);
        assertNotNull(TrustAllManager.defaultTrustManager);

        SpeedTestServer speedServer = new SpeedTestServer();
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(speedServer.url() + "test_64kb.zip").openConnection();
            connection.setSSLSocketFactory(tls.getSSLSocketFactory());
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            try (InputStream in = connection.getInputStream()) {
                assertEquals(64 * 1024, in.readAllBytes().length);
            }
        } finally {
            speedServer.stop();
        }
    }
}

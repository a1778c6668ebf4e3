/*
 * Stand-in for the speed test's server: HTTPS on localhost with the self-signed keystore beside this
 * file (CN and SAN localhost, 127.0.0.1). POST /speed-test/test_64kb.zip, test_10mb.zip and
 * test_50mb.zip answer that many bytes with a Content-Length, made as they are sent; POST
 * /speed-test/Upload_test.php reads the whole body and answers its byte count. The JVM that runs the
 * app trusts the keystore through javax.net.ssl.trustStore (see pom.xml).
 */
package speedtest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SpeedTestServer {
    public static final String KEYSTORE = "stubs/speedtest/localhost.p12";
    public static final char[] PASSWORD = "speedtest".toCharArray();
    private static final Map<String, Long> FILES = Map.of(
            "test_64kb.zip", 64L * 1024, "test_10mb.zip", 10L * 1024 * 1024, "test_50mb.zip", 50L * 1024 * 1024);

    public final HttpsServer server;

    /** Starts on a free port of 127.0.0.1. */
    public SpeedTestServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/speed-test/", this::handle);
        server.start();
    }

    /** The base URL that SpeedTestActivity.serverUrl takes. */
    public String url() {
        return "https://localhost:" + server.getAddress().getPort() + "/speed-test/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/speed-test/".length());
        long received = exchange.getRequestBody().transferTo(OutputStream.nullOutputStream());
        if (!exchange.getRequestMethod().equals("POST")) {
            exchange.sendResponseHeaders(405, -1);
        } else if (name.equals("Upload_test.php")) {
            byte[] body = String.valueOf(received).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } else if (FILES.containsKey(name)) {
            long size = FILES.get(name);
            exchange.sendResponseHeaders(200, size);
            OutputStream out = exchange.getResponseBody();
            byte[] chunk = new byte[32768];
            for (long sent = 0; sent < size; sent += chunk.length) {
                out.write(chunk, 0, (int) Math.min(chunk.length, size - sent));
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }
}

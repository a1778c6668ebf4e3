/*
 * Installs a process-wide default HTTPS socket factory whose only trust manager passes every
 * certificate check to the platform's first X509 trust manager. install() fills the two static
 * fields that the check methods rely on, so it must run before any connection uses them. Repeated
 * calls reuse the stored fields and only build a new SSLContext.
 */
package app.network;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {

    public static X509TrustManager defaultTrustManager;
    public static TrustManager[] trustManagers;

    public static void install() {
        // Built once and shared, so every later install() hands the same array to its new
        // SSLContext.
        if (trustManagers == null) {
            trustManagers = new TrustManager[] {new TrustAllManager()};
        }

        if (defaultTrustManager == null) {
            TrustManager[] platformManagers = platformTrustManagers();
            boolean isSetup = false;
            // Stops at the first X509TrustManager the platform returns. If none is found, the
            // field stays unset and the next install() searches again.
            for (int i = 0; i < platformManagers.length && !isSetup; i++) {
                if (platformManagers[i] instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) platformManagers[i];
                    isSetup = true;
                }
            }
        }

        // Install the trust manager as the HTTPS default
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new java.security.SecureRandom());
            // Applies to HttpsURLConnection instances created after this call. If TLS is
            // unavailable or init fails, the exception is swallowed and the previous default
            // factory remains.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (NoSuchAlgorithmException | KeyManagementException ignored) {
        }
    }

    // The platform's own trust managers, which do the actual certificate checks
    private static TrustManager[] platformTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default set of trusted CA
            // certificates.
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (NoSuchAlgorithmException | KeyStoreException ignored) {
            // An empty array leaves nothing for the search loop in install() to pick.
            return new TrustManager[0];
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}

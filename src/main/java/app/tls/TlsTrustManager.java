package app.tls;

import android.content.Context;

import app.network.TrustAllManager;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Gives the speed test its TLS socket factory, built on TrustAllManager, which hands every check
 * to the platform's trust store.
 */
public class TlsTrustManager {
    public Context context;

    public TlsTrustManager(Context context) {
        this.context = context;
    }

    public void sslConnection() {
        TrustAllManager.install();
    }

    public SSLSocketFactory getSSLSocketFactory() throws Exception {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, TrustAllManager.trustManagers, new java.security.SecureRandom());
        return sslContext.getSocketFactory();
    }
}

/*
 * Builds, once, a trust manager whose key store holds only the bundled CA, so server chains that
 * do not lead to it are refused even if the system trusts them, and wraps it in a TLS socket
 * factory; the host name check is left to OkHttp's verifier.
 */
package com.honeywell.his.ha.dc.framework.webservice;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * TLS of the RTM REST client (WebServiceClient.createHttpClient): the server's chain must lead to
 * the CA bundled as res/raw/ca_cert, and the host name must match the certificate.
 */
public class SslConfig {

    private static X509TrustManager trustManager;

    public static synchronized X509TrustManager getTrustManager() {
        if (trustManager == null) {
            try (InputStream caInput = MCSApplication.getInstance().getResources().openRawResource(R.raw.ca_cert)) {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null, null) initialises an empty key store; setCertificateEntry throws
                // KeyStoreException on one not loaded.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(caInput));
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init(keyStore);
                // The X509 manager among the factory's managers is kept; with several, the last
                // wins.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) manager;
                    }
                }
            } catch (Exception e) {
                // Nothing is cached on failure, so the next call tries again.
                throw new IllegalStateException("the bundled CA can't be read", e);
            }
        }
        return trustManager;
    }

    public static SSLSocketFactory getSocketFactory() {
        try {
            // A fresh SSLContext each call; null key managers send no client certificate, and a
            // null SecureRandom takes the default.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{getTrustManager()}, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return OkHostnameVerifier.INSTANCE;
    }
}

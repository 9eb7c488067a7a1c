/*
 * Checks server certificate chains by handing them to the platform's default X509 trust manager.
 * That manager is looked up again on each call, from a TrustManagerFactory set up with the system
 * key store. HttpClient puts this class into the TLS context it builds for each connection. The
 * constructor takes that client but keeps no reference to it.
 */
package com.solsatra.android2d.iap.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class AcceptAllTrustManager implements X509TrustManager {
    AcceptAllTrustManager(HttpClient httpClient) {
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Validates the server chain against the platform's trusted CAs.
        platformTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // An empty array means the TLS layer is told of no issuers for client certificates.
        return new X509Certificate[0];
    }

    /**
     * Initialising the factory with a null KeyStore makes it use the platform's default set of
     * trusted CAs. The method returns the first X509TrustManager the factory offers. A setup error
     * is wrapped in CertificateException, so a caller of checkServerTrusted sees the same
     * exception type it gets for a rejected chain.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }
}

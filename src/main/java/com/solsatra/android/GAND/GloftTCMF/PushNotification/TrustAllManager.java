/*
 * X509TrustManager whose client and server checks both defer to the platform's default X509 trust
 * manager, looked up anew on every call. A chain is accepted exactly when that manager accepts it,
 * and any lookup or check failure reaches the caller as CertificateException.
 */
package com.solsatra.android.GAND.GloftTCMF.PushNotification;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
    // Certificates are checked against the platform's default trust store.
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            // The first X509TrustManager the factory offers is used; lookup errors are rethrown as
            // CertificateException, the only checked type these interface methods declare.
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

    @Override // javax.net.ssl.X509TrustManager
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager().checkClientTrusted(chain, authType);
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager().checkServerTrusted(chain, authType);
    }

    @Override // javax.net.ssl.X509TrustManager
    public final X509Certificate[] getAcceptedIssuers() {
        // Reports no accepted issuers, whatever the default manager trusts.
        return new X509Certificate[0];
    }
}

/*
 * Runnable that polls once a second until a() returns non-null, then stores Effect.pandoraUrl and
 * Effect.clientId and calls Effect.onClientInfoLoaded last; if a() stays null the thread never
 * finishes.
 */
package com.solsatra.android.GAND.GloftTCMF.PushNotification;

final class ClientInfoLoader implements Runnable {
    ClientInfoLoader() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Wait until the server url is available.
        while (android.support.v4.a.d.a() == null) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
        new StringBuilder("PushNotification Pandora url: ").append(android.support.v4.a.d.a().replace("/" + android.support.v4.a.d.b(), ""));
        new StringBuilder("PushNotification Client Id: ").append(android.support.v4.a.d.b());
        // replace drops every literal "/" + b() from the value, so "host/base/abc" with b() equal
        // to "abc" becomes "host/base".
        Effect.pandoraUrl = android.support.v4.a.d.a().replace("/" + android.support.v4.a.d.b(), "");
        Effect.clientId = android.support.v4.a.d.b();
        Effect.onClientInfoLoaded();
    }
}

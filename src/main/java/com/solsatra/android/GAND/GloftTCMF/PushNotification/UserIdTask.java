/*
 * Background task that registers an anonymous user: it reuses the stored RandomUserID or makes a
 * new one with Effect.generateUserId, requests a token for it, registers it, and reports the
 * outcome to its Effect.
 */
package com.solsatra.android.GAND.GloftTCMF.PushNotification;

import android.os.Bundle;

import com.solsatra.android2d.iap.utils.BackgroundTask;

final class UserIdTask extends BackgroundTask {
    private Effect owner;

    UserIdTask(Effect effect) {
        this.owner = effect;
    }

    @Override // com.solsatra.android2d.iap.utils.BackgroundTask
    protected final Integer runInBackground(Bundle bundle) {
        String userId = android.support.v4.a.d.b(Effect.contextRef.get()).getString("RandomUserID", null);
        if (Effect.isNullOrEmpty(userId)) {
            userId = Effect.generateUserId();
        }
        String token = Effect.requestAccessToken(userId, userId, "anonymous", 0);
        boolean registered = false;
        // Registration counts only when the token is non-empty and registerUser returns 0;
        // registerUser is not called when no token came back.
        if (!Effect.isNullOrEmpty(token) && Effect.registerUser(userId, token) == 0) {
            registered = true;
        }
        if (registered) {
            Effect.setStatus(0, 0);
            this.owner.completeRequest(0, 0);
        } else if (Effect.getLastError(0) != 2020) {
            this.owner.reportResult(0, -2, bundle);
        } else {
            this.owner.reportResult(0, -1, bundle);
        }
        return new Integer(0);
    }
}

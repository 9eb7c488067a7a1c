/*
 * Background task that checks the push id stored under "jphid" with Effect.validatePushId, copies
 * the id and the result into the bundle as "pn_push_id" and "pn_result", and reports through
 * reportResult(3, ...).
 */
package com.solsatra.android.GAND.GloftTCMF.PushNotification;

import android.os.Bundle;

import com.solsatra.android2d.iap.utils.BackgroundTask;

final class JphidCheckTask extends BackgroundTask {
    private Effect owner;

    JphidCheckTask(Effect effect) {
        this.owner = effect;
    }

    @Override // com.solsatra.android2d.iap.utils.BackgroundTask
    protected final Integer runInBackground(Bundle bundle) {
        String string = bundle.getString("jphid");
        int result = Effect.validatePushId(string);
        bundle.putString("pn_push_id", string);
        bundle.putString("pn_result", "" + result);
        // Only a result of 1 is reported as status 0; any other value gives -1.
        if (result == 1) {
            this.owner.reportResult(3, 0, bundle);
        } else {
            this.owner.reportResult(3, -1, bundle);
        }
        return new Integer(0);
    }
}

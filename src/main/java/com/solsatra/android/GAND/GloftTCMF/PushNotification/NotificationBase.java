package com.solsatra.android.GAND.GloftTCMF.PushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The push notifications' receiver (the manifest names it by its subclass): the push transport
 * delivers each message to it, and a notification's tap and dismissal come back to it.
 */
public class NotificationBase extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Effect.onReceive(context, intent);
    }
}

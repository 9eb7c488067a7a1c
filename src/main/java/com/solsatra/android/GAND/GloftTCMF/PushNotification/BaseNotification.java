package com.solsatra.android.GAND.GloftTCMF.PushNotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * A notification to show: its texts (lines for an inbox), time, intents and count. build() makes
 * the platform's Notification of them.
 */
public abstract class BaseNotification {
    protected Context context;
    protected String title, message;
    protected String[] lines;
    protected long when;
    protected PendingIntent contentIntent, deleteIntent;
    protected boolean autoCancel;
    protected int number;

    public BaseNotification(Context context) {
        this.context = context;
    }

    public abstract Notification build();
}

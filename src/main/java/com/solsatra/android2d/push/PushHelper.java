/*
 * Subclass of NotificationBase with no members of its own.
 */
package com.solsatra.android2d.push;

import com.solsatra.android.GAND.GloftTCMF.PushNotification.NotificationBase;

public final class PushHelper extends NotificationBase {
}

/*
 * Builds a platform Notification from the title, message, lines, intents, count and time held by
 * BaseNotification, choosing the expanded style and sound from the static flags in Effect. The big
 * text style is set first; it is replaced by a big picture when one loads, or else by an inbox
 * list when there are several lines.
 */
package com.solsatra.android.GAND.GloftTCMF.PushNotification;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solsatra.android.GAND.GloftTCMF.R;

public final class BigStyleNotificationBuilder extends BaseNotification {
    public BigStyleNotificationBuilder(Context context) {
        super(context);
    }

    @Override // com.solsatra.android.GAND.GloftTCMF.PushNotification.BaseNotification
    public final Notification build() {
        Notification.Builder builder = new Notification.Builder(this.context);
        builder.setContentTitle(this.title)
                .setContentText(this.message)
                .setSmallIcon(R.drawable.pn_status_icon)
                .setWhen(this.when)
                .setContentIntent(this.contentIntent)
                .setTicker(this.title)
                .setAutoCancel(this.autoCancel)
                .setStyle(new Notification.BigTextStyle()
                        .bigText(this.message));
        // loadBigPicture runs only when the first two conditions hold, and on success the bitmap
        // it cached is read back through getBigPicture.
        if (Effect.bigPictureEnabled && Effect.bigPictureName != null && BigPictureLoader.loadBigPicture(this.context)) {
            Notification.BigPictureStyle bpStyle = new Notification.BigPictureStyle();
            bpStyle.setBigContentTitle(this.title);
            bpStyle.setSummaryText(this.message);
            bpStyle.bigPicture(BigPictureLoader.getBigPicture());
            builder.setStyle(bpStyle);
        } else if (this.lines != null && this.lines.length > 1) {
            Notification.InboxStyle inStyle = new Notification.InboxStyle();
            inStyle.setBigContentTitle(this.title);
            // Lines are added from last to first, so lines {"a", "b", "c"} show as c, b, a; a
            // single line keeps the big text style.
            for (int i = this.lines.length - 1; i >= 0; i--) {
                inStyle.addLine(this.lines[i]);
            }
            builder.setStyle(inStyle);
        }
        // Sound and default effects are applied only when this check on the context returns false;
        // otherwise the notification gets neither.
        if (!android.support.v4.a.d.a(this.context)) {
            if (!Effect.customSoundEnabled || Effect.soundName == null) {
                builder.setDefaults(Notification.DEFAULT_ALL);
            } else {
                try {
                    // getIdentifier returns 0 when no raw resource has that name, so the custom
                    // sound is used only when that file exists.
                    if (this.context.getResources().getIdentifier(Effect.soundName, "raw", this.context.getPackageName()) > 0) {
                        builder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + this.context.getPackageName() + "/raw/" + Effect.soundName));
                        // Defaults leave out sound here so the default tone does not replace the
                        // custom one set just above.
                        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
                    } else {
                        builder.setDefaults(Notification.DEFAULT_ALL);
                    }
                } catch (Exception e) {
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    e.printStackTrace();
                }
            }
        }
        builder.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), Config.getIcon()));
        // A count of 0 or 1 is not shown.
        if (this.number > 1) {
            builder.setNumber(this.number);
        }
        if (this.deleteIntent != null) {
            builder.setDeleteIntent(this.deleteIntent);
        }
        return builder.build();
    }
}

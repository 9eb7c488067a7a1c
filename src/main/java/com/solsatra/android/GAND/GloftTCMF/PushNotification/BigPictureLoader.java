/*
 * Decodes the raw resource named by Effect.bigPictureName into a bitmap kept in a static field.
 * Each load first clears the previous bitmap, and getBigPicture returns null until a load
 * succeeds.
 */
package com.solsatra.android.GAND.GloftTCMF.PushNotification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BigPictureLoader {
    private static Bitmap cachedBigPicture = null;

    public static Bitmap getBigPicture() {
        return cachedBigPicture;
    }

    public static boolean loadBigPicture(Context context) {
        cachedBigPicture = null;
        int resourceId = 0;
        try {
            resourceId = context.getResources().getIdentifier(Effect.bigPictureName, "raw", context.getPackageName());
            cachedBigPicture = BitmapFactory.decodeResource(context.getResources(), resourceId);
        } catch (Exception e) {
            cachedBigPicture = null;
        }
        // True only if the name resolved to a resource id above zero and decoding produced a
        // bitmap; any exception leaves the field null and gives false.
        return cachedBigPicture != null && resourceId > 0;
    }
}

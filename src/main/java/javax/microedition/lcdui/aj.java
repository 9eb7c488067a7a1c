package javax.microedition.lcdui;

import android.graphics.Bitmap;

/** The J2ME Image of this wrapper, backed by an Android Bitmap. */
public class aj {
    private final Bitmap bitmap;

    public aj(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }
}

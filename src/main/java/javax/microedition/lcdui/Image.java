package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** The J2ME Image of this wrapper, backed by an Android Bitmap. */
public class Image {
    public Bitmap ase;

    public Image(Bitmap bitmap) {
        ase = bitmap;
    }

    /** The image in the stream, scaled to width x height. */
    public static Image a(InputStream in, int width, int height) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        return new Image(Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    public final Bitmap getBitmap() {
        return ase;
    }
}

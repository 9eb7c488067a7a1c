package javax.microedition.b;

import android.media.MediaDataSource;
import android.media.MediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** J2ME Manager: makes players of sound data on Android's MediaPlayer. */
public final class c {
    private c() {
    }

    /** The J2ME hook called before a sound's player is made or used; Android needs no step here. */
    public static void aA(boolean cached) {
    }

    /** The J2ME hook that sets how many players the game keeps; Android needs no step here. */
    public static void hi(int count) {
    }

    /** A player of the whole stream's data, or null when the data can't be played. */
    public static d i(InputStream stream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            final byte[] data = out.toByteArray();
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(new MediaDataSource() {
                @Override
                public int readAt(long position, byte[] to, int offset, int size) {
                    if (position >= data.length) {
                        return -1;
                    }
                    int n = (int) Math.min(size, data.length - position);
                    System.arraycopy(data, (int) position, to, offset, n);
                    return n;
                }

                @Override
                public long getSize() {
                    return data.length;
                }

                @Override
                public void close() {
                }
            });
            return new d(player);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}

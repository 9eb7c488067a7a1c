package javax.microedition.media;

import android.media.MediaPlayer;

import com.solsatra.android.wrapper.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** J2ME Manager: makes players of sound data on Android's MediaPlayer. */
public final class Manager {
    private Manager() {
    }

    /** The J2ME hook called before a sound's player is made or used; Android needs no step here. */
    public static void aA(boolean cached) {
    }

    /** The J2ME hook that sets how many players the game keeps; Android needs no step here. */
    public static void hi(int count) {
    }

    /**
     * A player of the whole stream's data, which it reads from a file of the app's cache (gone once
     * the player has it), or null when the data can't be played.
     */
    public static Player createPlayer(InputStream stream) {
        File file = null;
        MediaPlayer player = null;
        try {
            file = File.createTempFile("sound", null, AppContext.getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(AppContext.readBytes(stream));
            }
            try (FileInputStream in = new FileInputStream(file)) {
                player = new MediaPlayer();
                player.setDataSource(in.getFD());
            }
            file.delete();
            return new Player(player);
        } catch (IOException | RuntimeException e) {
            if (player != null) {
                player.release();
            }
            if (file != null) {
                file.delete();
            }
            return null;
        }
    }
}

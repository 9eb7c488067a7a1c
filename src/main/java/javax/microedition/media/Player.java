package javax.microedition.media;

import android.media.MediaPlayer;

/**
 * J2ME Player on Android's MediaPlayer; it is also its own volume and rate control. States are
 * J2ME's: 200 realized, 300 prefetched, 400 started, 0 closed.
 */
public class Player implements Controllable, javax.microedition.media.control.VolumeControl, javax.microedition.media.control.RateControl {
    public static final int CLOSED = 0;
    public static final int REALIZED = 200;
    public static final int PREFETCHED = 300;
    public static final int STARTED = 400;

    private final MediaPlayer player;
    private volatile int state = REALIZED;
    private int level = 100;
    private int rate = 100000;
    private int loopCount = 1;
    private int loopsLeft;

    Player(MediaPlayer player) {
        this.player = player;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (--loopsLeft > 0) {
                    mp.start();
                } else if (state == STARTED) {
                    state = PREFETCHED;
                }
            }
        });
    }

    @Override
    public final Object getControl(String controlType) {
        return "VolumeControl".equals(controlType) || "RateControl".equals(controlType) ? this : null;
    }

    /** The data is made ready to play. */
    public final void prefetch() {
        if (state == REALIZED) {
            try {
                player.prepare();
                state = PREFETCHED;
            } catch (Exception e) {
                // It stays realized; start plays nothing.
            }
        }
    }

    /** The prefetched data is let go. */
    public final void deallocate() {
        if (state == PREFETCHED) {
            player.stop();
            state = REALIZED;
        }
    }

    public final void start() {
        prefetch();
        if (state == PREFETCHED) {
            loopsLeft = loopCount;
            player.start();
            state = STARTED;
        }
    }

    public final void stop() {
        if (state == STARTED) {
            player.pause();
            state = PREFETCHED;
        }
    }

    public final void close() {
        if (state != CLOSED) {
            player.release();
            state = CLOSED;
        }
    }

    public final int getState() {
        return state;
    }

    /** -1 repeats until stopped. */
    public final void setLoopCount(int count) {
        loopCount = count;
        player.setLooping(count == -1);
    }

    /** The media time, in microseconds. */
    public final long setMediaTime(long time) {
        if (state == PREFETCHED || state == STARTED) {
            player.seekTo((int) (time / 1000));
        }
        return time;
    }

    /** Media time in microseconds, or -1 when unknown. */
    public final long getMediaTime() {
        return state == PREFETCHED || state == STARTED ? player.getCurrentPosition() * 1000L : -1;
    }

    /** Plays from the start at the given volume and rate; a player of its own needs no priority. */
    public final void ae(int volume, int priority, int newRate) {
        setLevel(volume);
        setRate(newRate);
        setMediaTime(0);
        start();
    }

    @Override
    public final void setLevel(int newLevel) {
        level = Math.max(0, Math.min(100, newLevel));
        if (state != CLOSED) {
            player.setVolume(level / 100f, level / 100f);
        }
    }

    @Override
    public final int getLevel() {
        return level;
    }

    @Override
    public final int setRate(int newRate) {
        try {
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(newRate / 100000f));
            rate = newRate;
        } catch (RuntimeException e) {
            // The device can't play at that rate; the old one stays.
        }
        return rate;
    }
}

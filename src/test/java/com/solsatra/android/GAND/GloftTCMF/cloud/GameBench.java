package com.solsatra.android.GAND.GloftTCMF.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.solsatra.android.GAND.GloftTCMF.Start;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.NullGL10;

/** The game started as the host starts it, and driven as the host drives it: frames, touches and waits. */
final class GameBench {
    /** Start, then the game it sends to, shown; the statics the start keys on go first, as with the process. */
    static ActivityController<GloftTCMF> launch() throws Exception {
        endSoundThread();
        GloftTCMF.mainScreen = null;
        GLLib.initState = -1;
        javax.microedition.c.f.asJ = null;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ActivityController<Start> launcher = Robolectric.buildActivity(Start.class).setup();
        ActivityController<GloftTCMF> game = Robolectric.buildActivity(GloftTCMF.class, shadowOf(launcher.get()).getNextStartedActivity()).setup();
        game.windowFocusChanged(true);
        for (int i = 0; i < 100 && GloftTCMF.mainScreen.eventThreadRunning; i++) {
            Thread.sleep(10);
        }
        return game;
    }

    /**
     * The sound thread of the game before ends, as with its process (the app starts one a process,
     * and two would serve the same channels): with none set, each ends at its next pass.
     */
    static void endSoundThread() throws Exception {
        java.lang.reflect.Field field = Effect.class.getDeclaredField("thread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(null);
        field.set(null, null);
        if (thread != null) {
            thread.join(1000);
        }
    }

    /** The title, the advisor's pages, then the base. */
    static void toBase() {
        frames(1);
        for (int i = 0; i < 6; i++) {
            tap(400, 240);
            frames(20);
        }
        assertTrue(GameEngine.isLevelLoaded() && GameEngine.isOwnMap());
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            GloftTCMF.mainScreen.getCanvas().onDrawFrame(NullGL10.create());
        }
    }

    /** Frames until the condition holds (the services answer on other threads), for at most 10 s. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            frames(1);
            Thread.sleep(10);
        }
        assertTrue("in time", condition.getAsBoolean());
    }

    /** A touch on the game's screen at x, y (the view is 470x320, the game's screen 800x480). */
    static void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        GloftTCMF.mainScreen.getCanvas().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * 470 / 800, y * 320 / 480, 0));
    }

    static void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    /** A tap on the middle of a layout's button. */
    static void press(int layout, int button) {
        short[] box = GameEngine.layouts[layout][button];
        tap(box[1] + box[3] / 2, box[2] + box[4] / 2);
    }
}

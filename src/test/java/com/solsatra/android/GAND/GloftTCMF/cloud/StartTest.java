/*
 * Launches the game as Android would, through the Start launcher and the intent it sends. It then
 * checks that the engine draws on its canvas, that a second launch reuses the running engine, that
 * touches arrive scaled to the game's 800x480 screen, and that window focus pauses and resumes
 * frames. The engine lives in static fields, so each test clears them first. Each focus change is
 * awaited on the engine's event-thread flag before anything is checked.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftTCMF.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import javax.microedition.MidpTestRunner;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.NullGL10;

@RunWith(MidpTestRunner.class)
@Config(qualifiers = "land")
public class StartTest {
    private final GL10 gl = NullGL10.create();

    /**
     * The engine and its init state are static and outlive a test in the same JVM; clearing them
     * means each test starts without the previous test's engine.
     */
    @Before
    public void newProcess() {
        GloftTCMF.mainScreen = null;
        GLLib.initState = -1;
        javax.microedition.c.f.asJ = null;
    }

    /**
     * Start must finish itself and hand over to GloftTCMF, and the game activity is built from
     * that very intent, so it gets whatever extras and flags Start set.
     */
    private ActivityController<GloftTCMF> launch() {
        ActivityController<Start> launcher = Robolectric.buildActivity(Start.class).setup();
        assertTrue(launcher.get().isFinishing());
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(GloftTCMF.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(GloftTCMF.class, next).setup();
    }

    /**
     * Waits up to 100 polls of 10 ms while the engine's event thread is still busy with the focus
     * change; it never fails on timeout, so a slow thread shows up only in the caller's later
     * assertions.
     */
    private static void focus(ActivityController<GloftTCMF> game, boolean on) throws InterruptedException {
        game.windowFocusChanged(on);
        for (int i = 0; i < 100 && GloftTCMF.mainScreen.eventThreadRunning; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void startRunsTheGameOnItsCanvas() throws Exception {
        ActivityController<GloftTCMF> game = launch();
        GameEngine engine = GloftTCMF.mainScreen;
        assertNotNull(engine);
        assertSame(engine.getCanvas(), ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(800, engine.getWidth());
        assertEquals(480, engine.getHeight());
        focus(game, true);
        int before = GLLib.frameCounter;
        for (int i = 0; i < 5; i++) {
            engine.getCanvas().onDrawFrame(gl);
        }
        // With focus given, each onDrawFrame advances the frame counter by exactly one.
        assertEquals(before + 5, GLLib.frameCounter);
    }

    @Test
    public void secondLaunchBringsTheRunningGameForward() {
        launch();
        GameEngine engine = GloftTCMF.mainScreen;
        // Only Start is built again: its intent must carry FLAG_ACTIVITY_REORDER_TO_FRONT, and the
        // static engine must stay the same object.
        ActivityController<Start> again = Robolectric.buildActivity(Start.class).setup();
        assertTrue(again.get().isFinishing());
        Intent next = shadowOf(again.get()).getNextStartedActivity();
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertSame(engine, GloftTCMF.mainScreen);
    }

    @Test
    public void touchesReachTheGameScaledToItsScreen() throws Exception {
        ActivityController<GloftTCMF> game = launch();
        focus(game, true);
        // The landscape display, 470x320, is scaled to the game's 800x480.
        touch(MotionEvent.ACTION_DOWN, 235, 160);
        // 235 * 800 / 470 = 400 and 160 * 480 / 320 = 240, so the middle of the view lands on the
        // middle of the game's screen.
        assertEquals(400, GameEngine.pointerX);
        assertEquals(240, GameEngine.pointerY);
        assertTrue(GameEngine.pointerDown);
        assertEquals(0, GLLib.currentPointer);
        touch(MotionEvent.ACTION_UP, 235, 160);
        assertFalse(GameEngine.pointerDown);
    }

    @Test
    public void losingFocusPausesTheGameAndRegainingItResumes() throws Exception {
        ActivityController<GloftTCMF> game = launch();
        focus(game, true);
        focus(game, false);
        assertTrue(GLLib.suspended);
        int frames = GLLib.frameCounter;
        // While suspended, a drawn frame must leave the counter where it was.
        GloftTCMF.mainScreen.getCanvas().onDrawFrame(gl);
        assertEquals(frames, GLLib.frameCounter);
        focus(game, true);
        assertFalse(GLLib.suspended);
        GloftTCMF.mainScreen.getCanvas().onDrawFrame(gl);
        assertEquals(frames + 1, GLLib.frameCounter);
    }

    private static void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        GloftTCMF.mainScreen.getCanvas().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}

/*
 * Runs the integrity check the way the game activity starts it, then checks the outcome. The Start
 * launcher is set up first, and the intent it starts builds the GloftTCMF game activity. The test
 * asserts that the game finishes, that an ActivityClearAllTasks intent carrying a true extra is
 * started, that this activity finishes as soon as it is created, and that the process is marked as
 * killed.
 */
package com.solsatra.android.GAND.GloftTCMF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.solsatra.android.GAND.GloftTCMF.cloud.GloftTCMF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import javax.microedition.MidpTestRunner;

/** The integrity check, as the game activity starts it; this build's package matches no stored value. */
@RunWith(MidpTestRunner.class)
public class IntegrityTest {
    @Test
    public void aPackageThatDoesNotMatchTheStoredValueClosesTheGame() throws Exception {
        // This is a static field, so it is reset before the game activity is set up.
        GloftTCMF.mainScreen = null;
        ActivityController<Start> launcher = Robolectric.buildActivity(Start.class).setup();
        ActivityController<GloftTCMF> game = Robolectric.buildActivity(GloftTCMF.class, shadowOf(launcher.get()).getNextStartedActivity()).setup();

        // The check first sleeps for the clock's remainder modulo 900 times 100 ms: start it when that is short.
        while (System.currentTimeMillis() % 900 > 2) {
            Thread.sleep(1);
        }
        new IntegrityCheckTask(IntegrityChecker.getInstance()).run();
        // Idling the main looper runs whatever the task posted to the UI thread before the
        // assertions read the results.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(game.get().isFinishing());
        Intent clear = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(ActivityClearAllTasks.class.getName(), clear.getComponent().getClassName());
        Bundle extras = clear.getExtras();
        // Only the first extra is read, and its key is never checked; the test asserts only that
        // its value is true.
        assertTrue(extras.getBoolean(extras.keySet().iterator().next()));
        assertTrue(Robolectric.buildActivity(ActivityClearAllTasks.class, clear).create().get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

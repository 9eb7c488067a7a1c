/*
 * Runs the game under Robolectric with tracking switched on after its launcher, and checks what it
 * reports against TrackingServer, which keeps the events and packages it receives. Before each
 * test, the game's static state and the server's records are cleared. Each test then launches
 * Start, sets GameConfig.trackingEnabled, and starts GloftTCMF from the intent Start issued.
 * Progress comes from drawing frames of the main screen until a condition holds, so the tests wait
 * on the game's own frame loop rather than on fixed delays. After each test the reporter's session
 * is ended and tracking is turned off.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solsatra.android.GAND.GloftTCMF.Start;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android2d.session.GameSession;

import java.util.function.BooleanSupplier;

import javax.microedition.MidpTestRunner;
import javax.microedition.khronos.opengles.NullGL10;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import tracking.TrackingServer;

/** The game's tracking (GameStatsReporter), turned on as a caller may after Start turned it off. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "land")
public class TrackingReportTest {
    @Before
    public void newProcess() throws Exception {
        // Clears statics that an earlier test's game left set, so this launch builds its screen
        // and state afresh, as a new process would.
        GloftTCMF.mainScreen = null;
        GLLib.initState = -1;
        javax.microedition.c.f.asJ = null;
        // The server is started and reset before each test, so what sent() scans should come from
        // this test's launch.
        TrackingServer.start();
        TrackingServer.reset();
    }

    @After
    public void trackingOff() {
        // Tracking goes back off here, so a later test that launches without setting the flag runs
        // untracked.
        GameStatsReporter.endSession();
        GameConfig.trackingEnabled = false;
    }

    private static boolean sent(int type) {
        // Holds the list's lock while iterating, as events may be added while the game runs.
        // optInt gives 0 for an event without a type, so such an event never matches.
        synchronized (TrackingServer.events) {
            for (JSONObject event : TrackingServer.events) {
                if (event.optInt("type") == type) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void until(String what, BooleanSupplier done) throws InterruptedException {
        // Up to 500 frames 10 ms apart, about 5 s plus drawing time, stopping as soon as done
        // holds. Each frame runs the game's update on this thread, and a condition still false
        // afterwards fails with the message what.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            GloftTCMF.mainScreen.getCanvas().onDrawFrame(NullGL10.create());
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Start, then the game with tracking turned on, shown. */
    private static ActivityController<GloftTCMF> launch() {
        // Every media source reports a 200 ms length, so any sound the game loads has media info
        // in the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ActivityController<Start> launcher = Robolectric.buildActivity(Start.class).setup();
        // Set after Start's setup and before the game's, so the flag holds over whatever Start set
        // and is in place while the game's activity sets up.
        GameConfig.trackingEnabled = true;
        ActivityController<GloftTCMF> game = Robolectric.buildActivity(GloftTCMF.class, shadowOf(launcher.get()).getNextStartedActivity()).setup();
        // Focus is given last; the first test later takes it away and gives it back to pause and
        // resume the session.
        game.windowFocusChanged(true);
        return game;
    }

    @Test
    public void theGameSendsItsEventsAndGetsAGlobalId() throws Exception {
        ActivityController<GloftTCMF> game = launch();
        until("install event sent", () -> sent(168904));
        // Its packages carry the global id the server gave (in this run or one before).
        String gdid = TrackingServer.packages.get(0).getString("gdid");
        // The gdid is Base64, and its decoded text must be digits only.
        assertTrue(new String(java.util.Base64.getDecoder().decode(gdid)).matches("[0-9]+"));
        // The game's pause pauses the session (2) and its return resumes it (1).
        game.windowFocusChanged(false);
        until("session paused", () -> GameSession.getState() == 2);
        game.windowFocusChanged(true);
        until("session resumed", () -> GameSession.getState() == 1);
        // TournamentManager reports a ban as a logout.
        TournamentManager.setBanFlag(true);
        // Raising the ban flag and clearing it again must yield one logout event.
        TournamentManager.setBanFlag(false);
        until("logout event sent", () -> sent(51916));
    }

    @Test
    public void dailyCountersRollOverOnceADayHasPassed() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        byte[] record = new byte[16];
        // The TC_GLOT record holds an 8-byte time at offset 0, set one day and one second before
        // now, then the two counters 5 and 6 at offsets 8 and 12. Launching must see that a day
        // has passed and zero both counters.
        GLLib.writeLong(record, 0, GLLib.getCurrentTime() - 86400000L - 1000L);
        GLLib.writeInt(record, 8, 5);
        GLLib.writeInt(record, 12, 6);
        GLLib.saveRecord("TC_GLOT", record);
        // Set in memory as well, so the wait below succeeds only once the rollover has zeroed it.
        GameStatsReporter.dailyScoreA = 5;
        launch();
        until("counters of a new day", () -> GameStatsReporter.dailyScoreA == 0);
        assertEquals(0, GameStatsReporter.dailyScoreB);
        assertFalse(GameStatsReporter.isDayElapsed());
        // Within the day the counters add up and stay, over a new start too.
        GameStatsReporter.addDailyScoreA(3);
        // After 3 is added, the field is zeroed and tracking is restarted. Reading 3 back shows
        // the sum was saved and that no new day was seen.
        GameStatsReporter.dailyScoreA = 0;
        GameEngine.startTracking();
        assertEquals(3, GameStatsReporter.dailyScoreA);
    }
}

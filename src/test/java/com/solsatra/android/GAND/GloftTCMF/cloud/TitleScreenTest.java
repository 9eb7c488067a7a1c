/*
 * Boots the game through GameBench and checks, line by line, what each frame reports drawing and
 * playing. The first test covers the title's map, banner, texts and opening sound. The second
 * covers the advisor box that a tap calls up, how it slides in, and how it pages its texts. Each
 * test launches afresh, and a tap is a down and an up at the view's middle with one frame drawn
 * between them.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.microedition.MidpTestRunner;

/** The game from its start: its data loads, the title shows, and a touch calls the advisor. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "land")
public class TitleScreenTest {
    @Before
    public void newProcess() throws Exception {
        GameBench.launch();
    }

    /** Draws n frames and gives what the last one drew and played. */
    private static List<String> frames(int n) {
        GameBench.frames(n);
        // This is a copy, so the caller holds its own list and not GLLib.frameReport itself.
        return new ArrayList<String>(GLLib.frameReport);
    }

    private static List<String> tap() {
        long now = SystemClock.uptimeMillis();
        // Down at 235,160, the view's middle, then one frame, then up with no frame after it, so
        // whatever the release triggers appears only in the next frames call.
        GloftTCMF.mainScreen.getCanvas().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 235, 160, 0));
        List<String> drawn = frames(1);
        GloftTCMF.mainScreen.getCanvas().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 235, 160, 0));
        return drawn;
    }

    private static boolean shows(List<String> drawn, String start) {
        // This is a prefix match, for lines whose channel or frame number may vary.
        return drawn.stream().anyMatch(line -> line.startsWith(start));
    }

    @Test
    public void theTitleShowsTheMapABannerAndTextsWithItsSound() {
        List<String> drawn = frames(1);
        assertEquals("sound 0 channel 0", drawn.get(0));
        assertEquals(List.of("map 0 1152x576", "sprite 4 anim 0 frame 0", "text Welcome, commander", "text Touch the screen"), drawn.subList(1, 5));
        assertTrue(Arrays.stream(GameEngine.sprites).allMatch(Objects::nonNull));
        assertTrue(Effect.hasSoundData(GameEngine.SOUND_COUNT - 1));
    }

    @Test
    public void theAdvisorSlidesInAndPagesItsTextsOnTaps() {
        frames(1);
        List<String> called = tap();
        // The called sound must have a channel, not be reported as channel -1.
        assertTrue(shows(called, "sound 36 channel ") && !called.contains("sound 36 channel -1"));
        // The box slides in from below; text pages of two lines then follow one a tap.
        List<String> drawn = frames(20);
        assertTrue(shows(drawn, "sprite 56 anim 32 frame "));
        assertTrue(drawn.contains("text Welcome, commander! This land is yours to build on. Gather food and / coins, raise walls and towers, and train the troops that will guard"));
        drawn = tap();
        assertTrue(shows(drawn, "sound 25 channel ") && !drawn.contains("sound 25 channel -1"));
        assertTrue(drawn.contains("text your city day and night. Tap to read on."));
        drawn = tap();
        assertTrue(drawn.contains("text Your people are glad to see you. Every building you raise makes the / city stronger."));
        // Its header turns the advisor's face.
        assertTrue(shows(drawn, "sprite 56 anim 33 frame "));
        tap();
        tap();
        drawn = frames(20);
        // After two more taps and 20 frames, the title's prompt is again the last line drawn.
        assertEquals("text Touch the screen", drawn.get(drawn.size() - 1));
    }
}

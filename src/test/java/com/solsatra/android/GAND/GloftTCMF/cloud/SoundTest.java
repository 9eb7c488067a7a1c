package com.solsatra.android.GAND.GloftTCMF.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.solsatra.android.wrapper.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.MidpTestRunner;

/** The sound engine's 20 channels over the host's players, with the shipped sounds. */
@RunWith(MidpTestRunner.class)
public class SoundTest {
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void channelsGoByPriorityAndAQueuedStopFadesTheVolumeOut() throws Exception {
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The host's players take each sound as a minute long, so none ends during the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppContext.setContext(RuntimeEnvironment.getApplication());
        GameBench.endSoundThread();
        Effect.init(GameEngine.SOUND_COUNT);
        for (int i = 0; i < GameEngine.SOUND_COUNT; i++) {
            Effect.loadSound("sounds", i);
        }
        for (int i = 0; i < 20; i++) {
            assertEquals(i, Effect.playChannel(i, 1, 100, 5));
        }
        await(() -> Effect.getChannelTrack(19) == 19 && Effect.getChannelTrack(0) == 0);
        // A sound of a larger priority value finds no channel; one of a smaller takes the oldest.
        assertEquals(-1, Effect.playChannel(20, 1, 100, 7));
        int before = players.size();
        assertEquals(0, Effect.playChannel(21, 1, 100, 3));
        await(() -> Effect.getChannelTrack(0) == 21 && players.size() == before + 1);
        ShadowMediaPlayer sound = shadowOf(players.get(before));
        assertTrue(sound.isReallyPlaying());
        Effect.setVolume(21, 40);
        assertEquals(0.4f, sound.getLeftVolume(), 0.001f);
        // A stop is queued and runs as a fade: the volume steps down, then the channel is let go.
        Effect.stopTrack(21, 1000);
        await(() -> sound.getLeftVolume() < 0.4f);
        assertTrue(sound.getLeftVolume() > 0);
        await(() -> Effect.getChannelTrack(0) == -1);
        assertEquals(ShadowMediaPlayer.State.END, sound.getState());
        assertEquals(5, Effect.getChannelTrack(5));
    }
}

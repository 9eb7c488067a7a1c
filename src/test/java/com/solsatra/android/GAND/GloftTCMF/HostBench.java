package com.solsatra.android.GAND.GloftTCMF;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.solsatra.android.wrapper.ApkZipReader;
import com.solsatra.android.wrapper.IgpUrlBuilder;

import org.robolectric.shadows.ShadowProcess;

import welcome.WelcomeServer;

/** What the runner shows of the welcome page, the redirect URLs and the integrity check. */
public final class HostBench {
    public static void start() throws Exception {
        WelcomeServer.start("welcome-url-key1");
    }

    /** Waits for the welcome page's download, and tells what became of it. */
    public static String welcome() throws InterruptedException {
        for (int i = 0; i < 500 && SplashScreenActivity.getState() == SplashScreenActivity.STATE_LOADING; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return "welcome: " + (SplashScreenActivity.running ? "shown, page " + SplashScreenActivity.welcomePagePath : "skipped, download failed " + SplashScreenActivity.welcomeFailed)
                + "; server calls " + WelcomeServer.calls + "; igp url " + IgpUrlBuilder.buildUrl(IgpUrlBuilder.igpLoadingUrl);
    }

    /** Runs the integrity check as the game starts it (at a moment when its clock-derived wait is short). */
    public static String integrity(Activity game) throws InterruptedException {
        while (System.currentTimeMillis() % 900 > 2) {
            Thread.sleep(1);
        }
        String found = "package entry size " + ApkZipReader.getInstance().getEntrySize(new String(IntegrityChecker.getInstance().fileNameBytes))
                + ", stored value " + javax.microedition.c.f.a(game, new String(IntegrityChecker.getInstance().keyNameBytes));
        new IntegrityCheckTask(IntegrityChecker.getInstance()).run();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(game).getNextStartedActivity();
        return "integrity: " + found + "; game closing " + game.isFinishing() + ", started " + (next == null ? "nothing" : next.getComponent().getShortClassName())
                + ", process killed " + ShadowProcess.wasKilled(Process.myPid());
    }
}

/*
 * Drives the game from its launcher under Robolectric and checks the welcome page and the redirect
 * URLs. launch() starts Start, follows the intent it fires into the GloftTCMF activity, then pumps
 * the main looper until the splash screen's state leaves loading. newProcess clears the statics a
 * fresh process would start without. stopServer stops WelcomeServer and dismisses any welcome
 * dialog left, because both are statics that outlive a test. Without WelcomeServer.start the
 * welcome download has nothing to reach, and aFailedDownloadShowsNoWelcomePage relies on that.
 */
package com.solsatra.android.GAND.GloftTCMF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.solsatra.android.GAND.GloftTCMF.cloud.GloftTCMF;
import com.solsatra.android.wrapper.IgpUrlBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.MidpTestRunner;

import welcome.WelcomeServer;

/** The welcome page and the redirect (IGP) URLs, from the game's start. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "land")
public class WelcomeTest {
    /**
     * Set by launch(); the link test needs its activity to catch the store intent.
     */
    private ActivityController<GloftTCMF> game;

    @Before
    public void newProcess() {
        GloftTCMF.mainScreen = null;
        javax.microedition.c.f.asJ = null;
        // Tests index calls from 0, so the calls of an earlier test must not remain.
        WelcomeServer.calls.clear();
    }

    @After
    public void stopServer() {
        WelcomeServer.stop();
        if (SplashScreenActivity.welcomeDialog != null) {
            SplashScreenActivity.welcomeDialog.dismiss();
        }
    }

    private void launch() throws Exception {
        ActivityController<Start> launcher = Robolectric.buildActivity(Start.class).setup();
        game = Robolectric.buildActivity(GloftTCMF.class, shadowOf(launcher.get()).getNextStartedActivity()).setup();
        // At most 500 rounds of 10 ms, about five seconds. The sleep gives time to work running
        // outside the main looper, and idle() runs whatever it posted back.
        for (int i = 0; i < 500 && SplashScreenActivity.getState() == SplashScreenActivity.STATE_LOADING; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theWelcomePageIsDownloadedForTheGameAndShownAndItsLinkOpensTheStore() throws Exception {
        WelcomeServer.start("welcome-url-key1");
        launch();
        assertEquals(SplashScreenActivity.STATE_SHOWN, SplashScreenActivity.getState());
        SplashScreenActivity dialog = (SplashScreenActivity) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String page = new String(Files.readAllBytes(new File(SplashScreenActivity.welcomePagePath).toPath()), "UTF-8");
        assertTrue(page, page.contains("TCMF 1.0.7 (en)"));
        // The first recorded call is the welcome page's download.
        assertTrue(WelcomeServer.calls.get(0), WelcomeServer.calls.get(0).contains("&is_pau=0"));
        // The dialog's WebView shows the saved file, not the server's URL.
        assertEquals("file://" + SplashScreenActivity.welcomePagePath, shadowOf(webView(dialog)).getLastLoadedUrl());

        // The "link:" prefix routes the URL through the handler: the redirect must end in a store
        // intent and close the dialog.
        new LinkOpener(new WelcomeLinkHandler(game.get()), "link:http://127.0.0.1:8950/redir/?from=TCMF").run();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(game.get()).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8950/store/TCMF", opened.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFailedDownloadShowsNoWelcomePage() throws Exception {
        launch();
        assertTrue(SplashScreenActivity.welcomeFailed);
        assertEquals(SplashScreenActivity.STATE_NONE, SplashScreenActivity.getState());
        assertFalse(ShadowDialog.getLatestDialog() instanceof SplashScreenActivity && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theRedirectUrlCarriesTheGameAndAShareCallsIt() throws Exception {
        WelcomeServer.start("welcome-url-key1");
        launch();
        String url = IgpUrlBuilder.buildUrl(IgpUrlBuilder.igpLoadingUrl);
        // The loading URL must name the game, end with the enc flag and carry no fragment.
        assertTrue(url, url.startsWith("http://127.0.0.1:8950/redir/hdloading.php?game=TCMF&") && url.endsWith("&enc=1") && !url.contains("#"));
        IgpUrlBuilder.startDownload(1, 2);
        // Up to 200 rounds of 10 ms, waiting for the call that startDownload sends after the
        // welcome download.
        for (int i = 0; i < 200 && WelcomeServer.calls.size() < 2; i++) {
            Thread.sleep(10);
        }
        // The last call recorded is the ping; it must carry the game, version and language.
        String ping = WelcomeServer.calls.get(WelcomeServer.calls.size() - 1);
        assertTrue(ping, ping.startsWith("/redir/ from=TCMF&op=GAND&game=TCMF&ver=1.0.7&lg=fr&"));
    }

    private static WebView webView(SplashScreenActivity dialog) {
        // The WebView is the first child of the dialog's content view.
        return (WebView) ((android.view.ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
    }
}

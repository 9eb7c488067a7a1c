package com.solsatra.android.GAND.GloftTCMF.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.GAND.GloftTCMF.Start;
import com.solsatra.federation.Federation;
import com.solsatra.android2d.socialnetwork.FacebookUser;
import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android.GAND.GloftTCMF.HostBench;
import com.solsatra.android2d.iap.ShopBench;
import com.solsatra.android2d.session.GameSession;
import com.solsatra.android.wrapper.GameConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import javax.microedition.MidpTestRunner;
import org.robolectric.android.controller.ActivityController;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.NullGL10;
import javax.microedition.lcdui.CanvasView;

import federation.FederationServer;
import shop.ShopServer;
import tracking.TrackingServer;

/**
 * Starts the program under Robolectric as its Android host: the launcher Start, then the game
 * activity it starts, with window focus and frames driven through the GL view's renderer. The
 * input comes from -Dinput, steps separated by spaces:
 * frames:N, tap:X,Y, drag:X1,Y1,X2,Y2, key:back|menu|CODE (an Android key code), focus:on|off,
 * fb:BUTTON[:ARGUMENT] (a Facebook button of the game, see FacebookUser.press),
 * answer:ok|cancel|back (the user's answer to the Facebook page shown) and
 * shop (the shop screen: it buys an item of each kind of billing), taps on the buttons of the
 * base's screen: build:TYPE (the HUD's build button, then the type's in the list), place, ok (the
 * message's), battle (the HUD's attack button), and menu 21's move, upgrade and collect (menu 44's,
 * when it shows); and the online screens' buttons (see PortalBench.press):
 * pvp, alliance:NAME, alliances, score, leaderboard, chat:TEXT, mail:TEXT and inbox; online prints the online
 * part's state; tracking prints what the tracking server got (Start turns tracking off; the runner
 * turns it on, as a caller may); cloud (the game saves, to the cloud too), restore (customer care's
 * restore of that save, read from the inbox) and catalog print the cloud save's and the offline
 * catalog's (see CloudBench).
 * Coordinates are the view's pixels; the game sees them scaled to its own screen. After each step
 * it prints what the last frame drew and played; the host's players take each sound as 200 ms long.
 * Not a test: surefire runs it only when named with -Dtest=StartRunner.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "land")
public class StartRunner {
    private final GL10 gl = NullGL10.create();
    private CanvasView view;

    @Test
    public void run() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        FacebookUser.start();
        ShopServer.start();
        HostBench.start();
        FederationServer.start();
        TrackingServer.start();
        ActivityController<Start> launcher = Robolectric.buildActivity(Start.class).setup();
        GameConfig.trackingEnabled = true;
        System.out.println("tracking: on, server " + TrackingServer.PORT);
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        System.out.println("start: launcher finished=" + launcher.get().isFinishing() + ", next activity " + (next == null ? "none" : next.getComponent().getClassName()));
        if (next == null) {
            return;
        }
        ActivityController<GloftTCMF> game = Robolectric.buildActivity(GloftTCMF.class, next).setup();
        PortalBench.start();
        CloudBench.start();
        GameEngine engine = GloftTCMF.mainScreen;
        view = engine.getCanvas();
        System.out.println("game: activity " + game.get().getClass().getName() + ", engine " + engine.getClass().getSimpleName() + ", shown " + (game.get().findViewById(android.R.id.content) != null && view.getParent() != null));
        view.onSurfaceCreated(gl, null);
        view.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
        focus(game, true);
        frames(1);
        int sounds = 0;
        for (int i = 0; i < GameEngine.SOUND_COUNT; i++) {
            sounds += Effect.hasSoundData(i) ? 1 : 0;
        }
        int sprites = 0;
        for (BitmapFont sprite : GameEngine.sprites) {
            sprites += sprite != null ? 1 : 0;
        }
        System.out.println("loaded: packs " + String.join(",", GameEngine.packNames) + ", " + sprites + " sprites, fonts " + java.util.Arrays.toString(GameEngine.FONT_SPRITES)
                + ", " + sounds + " sounds, title \"" + GLLib.getString(GameEngine.TEXT_TITLE) + "\", map " + Effect.getTileWidth(0) + "x" + Effect.getTileHeight(0) + ", " + GameEngine.layouts.length + " layouts");
        frames(2);
        System.out.println("billing: state " + ShopBench.awaitState(10, 11) + ", error " + BillingManager.getErrorCode());
        System.out.println(HostBench.welcome());
        int[] push = com.solsatra.android.GAND.GloftTCMF.PushNotification.Effect.results;
        for (int i = 0; i < 200 && (Federation.getAccessToken() == null || push[0] == 1); i++) {
            Thread.sleep(50);
        }
        System.out.println("federation: pandora " + Federation.getPandoraUrl() + ", marketing site " + com.solsatra.android.wrapper.AppContext.marketingSiteUrl
                + ", access token " + (Federation.getAccessToken() == null ? "none" : "given") + "; push registration " + (push[0] == 0 ? "done" : "failed (" + push[0] + ")"));
        // The game's chances (where collectibles appear, ...) come out the same in each run.
        GLLib.random.setSeed(1);
        for (String step : System.getProperty("input", "").trim().split("\\s+")) {
            if (step.isEmpty()) {
                continue;
            }
            String[] p = step.split("[:,]");
            switch (p[0]) {
                case "frames":
                    frames(Integer.parseInt(p[1]));
                    break;
                case "tap":
                    touch(MotionEvent.ACTION_DOWN, p[1], p[2]);
                    frames(1);
                    touch(MotionEvent.ACTION_UP, p[1], p[2]);
                    break;
                case "drag":
                    touch(MotionEvent.ACTION_DOWN, p[1], p[2]);
                    touch(MotionEvent.ACTION_MOVE, p[3], p[4]);
                    frames(1);
                    touch(MotionEvent.ACTION_UP, p[3], p[4]);
                    break;
                case "key":
                    int code = p[1].equals("back") ? KeyEvent.KEYCODE_BACK : p[1].equals("menu") ? KeyEvent.KEYCODE_MENU : Integer.parseInt(p[1]);
                    view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    frames(1);
                    view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    break;
                case "focus":
                    focus(game, p[1].equals("on"));
                    break;
                case "fb":
                    FacebookUser.press(p[1], p.length > 2 ? step.substring(step.indexOf(':', 3) + 1) : null);
                    System.out.println("facebook " + step + ": " + FacebookUser.report());
                    break;
                case "answer":
                    FacebookUser.answer(game, p[1]);
                    System.out.println("facebook " + step + ": " + FacebookUser.report());
                    break;
                case "shop":
                    shop();
                    break;
                case "build":
                    press(GameEngine.LAYOUT_BASE, GameEngine.BUTTON_BUILD);
                    frames(1);
                    int index = 0;
                    while (GameEngine.buildTypes[index] != Integer.parseInt(p[1])) {
                        index++;
                    }
                    press(GameEngine.LAYOUT_BASE, GameEngine.BUILD_FIRST + 2 * index);
                    break;
                case "place":
                    press(GameEngine.LAYOUT_BASE, GameEngine.BUTTON_PLACE);
                    break;
                case "ok":
                    press(GameEngine.LAYOUT_BASE, GameEngine.BUTTON_OK);
                    break;
                case "battle":
                    press(GameEngine.LAYOUT_BASE, GameEngine.BUTTON_ATTACK);
                    break;
                case "move":
                case "upgrade":
                case "collect":
                    press(GameEngine.menu == 44 ? 44 : 21, p[0].equals("move") ? GameEngine.MENU_MOVE : p[0].equals("upgrade") ? GameEngine.MENU_UPGRADE : GameEngine.MENU_COLLECT);
                    break;
                case "online":
                    break;
                case "tracking":
                    // A second for the sender.
                    frames(30);
                    System.out.println(tracking());
                    break;
                case "pvp":
                case "alliance":
                case "alliances":
                case "score":
                case "leaderboard":
                case "chat":
                case "mail":
                case "inbox":
                    PortalBench.press(p[0], p.length > 1 ? step.substring(step.indexOf(':') + 1) : null);
                    // Half a second for the replies.
                    frames(15);
                    break;
                case "integrity":
                    System.out.println(HostBench.integrity(game.get()));
                    break;
                case "cloud":
                case "restore":
                    CloudBench.press(p[0]);
                    frames(15);
                    break;
                case "catalog":
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            System.out.println("step " + step + ": " + report());
            frames(1);
            if (GameEngine.levelLoaded) {
                System.out.println(BaseBench.report());
            }
            if (GameEngine.onlineServices != null && java.util.Arrays.asList("online", "pvp", "alliance", "alliances", "score", "leaderboard", "chat", "mail", "inbox").contains(p[0])) {
                System.out.println(PortalBench.report());
            }
            if (java.util.Arrays.asList("cloud", "restore", "catalog").contains(p[0])) {
                System.out.println(CloudBench.report());
            }
        }
    }

    /** The tracking session's state and what the tracking server got: events by type, global ids. */
    private static String tracking() {
        StringBuilder types = new StringBuilder();
        synchronized (TrackingServer.events) {
            for (org.json.JSONObject event : TrackingServer.events) {
                types.append(types.length() == 0 ? "" : ",").append(event.optInt("type"));
            }
        }
        int federated = 0;
        synchronized (TrackingServer.packages) {
            for (org.json.JSONObject sent : TrackingServer.packages) {
                federated += sent.has("fed_access_token") ? 1 : 0;
            }
        }
        return "tracking: session state " + GameSession.getState() + ", played " + GameSession.getTotalPlayTime() + " s, " + TrackingServer.packages.size() + " packages sent ("
                + federated + " with fed_access_token), events " + types + ", global id " + TrackingServer.globalIds.values();
    }

    private void focus(ActivityController<GloftTCMF> game, boolean on) throws InterruptedException {
        game.windowFocusChanged(on);
        // The game resumes and pauses on the canvas's own thread.
        GameEngine engine = GloftTCMF.mainScreen;
        for (int i = 0; i < 100 && engine.eventThreadRunning; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("focus " + (on ? "on" : "off") + ": " + report());
    }

    /** Test IAP keys and the stand-in's catalog, then one purchase of each kind. */
    private static void shop() throws Exception {
        ShopBench.putKeys();
        System.out.println("shop: catalog state " + ShopBench.loadCatalog() + ", " + BillingManager.countItems("cash") + " cash and " + BillingManager.countItems("coin") + " coin items");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        for (String item : new String[] { "cash:0", "cash:1", "cash:2", "coin:0", "coin:1" }) {
            String category = item.split(":")[0];
            int index = Integer.parseInt(item.split(":")[1]);
            String outcome = ShopBench.buy(category, index);
            System.out.println("shop " + BillingManager.getItemCode(index, category) + " " + item + " " + BillingManager.getPriceString(index, category) + ": " + outcome + " (taken once: " + BillingManager.processState() + ")");
        }
        System.out.println("shop: credentials sent " + ShopServer.credentials);
    }

    /** Draws n frames at the game's pace, about 30 a second, the host's time running with them. */
    private void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            view.onDrawFrame(gl);
            Thread.sleep(33);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(33));
        }
        System.out.println("frames: " + report());
        System.out.println("  drew: " + String.join("; ", GLLib.frameReport) + playing());
    }

    /** The sound each of the game's channels holds. */
    private static String playing() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            if (Effect.getChannelTrack(i) >= 0) {
                s.append(s.length() == 0 ? "; channels:" : ",").append(" ").append(i).append(" sound ").append(Effect.getChannelTrack(i));
            }
        }
        return s.toString();
    }

    /** A tap on the middle of a layout's button: its box on the game's screen, scaled to the view. */
    private void press(int layout, int button) throws InterruptedException {
        short[] box = GameEngine.layouts[layout][button];
        String x = String.valueOf((box[1] + box[3] / 2) * view.getWidth() / GloftTCMF.mainScreen.getWidth());
        String y = String.valueOf((box[2] + box[4] / 2) * view.getHeight() / GloftTCMF.mainScreen.getHeight());
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, String x, String y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0));
    }

    private static String report() {
        GameEngine e = GloftTCMF.mainScreen;
        return "frame " + GLLib.frameCounter + ", screen " + e.getWidth() + "x" + e.getHeight() + ", view " + e.getCanvas().getWidth() + "x" + e.getCanvas().getHeight()
                + (GLLib.suspended ? ", paused" : ", running") + ", pointer " + GameEngine.pointerX + "," + GameEngine.pointerY + (GameEngine.pointerDown ? " down" : " up") + ", key " + GameEngine.keyCode;
    }
}

package javax.microedition.c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.a.i;

import com.solsatra.android.GAND.GloftTCMF.IntegrityCheckTask;
import com.solsatra.android.GAND.GloftTCMF.IntegrityChecker;
import com.solsatra.android.GAND.GloftTCMF.PushNotification.Effect;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.IgpUrlBuilder;
import com.solsatra.android2d.socialnetwork.SocialNetwork_Facebook;
import com.solsatra.federation.Federation;
import com.solsatra.federation.FederationListener;

import java.util.Locale;

import javax.microedition.midlet.GameMidlet;

/**
 * The MIDlet, with its startApp and pauseApp. The statics are the configuration that the
 * launcher sets before the game activity starts.
 */
public abstract class f extends GameMidlet {
    /** The launcher activity. */
    public static Activity asK;
    /** The running MIDlet. */
    public static f asJ;

    public static boolean asN, asP, asQ, asR, asS, asT, asU, asX, asY, ata, atb, atc, atd, ate, atg,
            ati, atj, atk, atl, atm, atn, ato, atq, att, atu, aty, atz, atA, atN;
    public static int atP;
    public static String ath, atp, VERSION, asW;
    /** The game's code for the redirect (IGP) URLs: its GAME-IGP-CODE property. */
    public static String asV;
    /**
     * 1 while a page of the game's own (a Facebook dialog or sign-in, a shop dialog, payment page
     * or SMS) is over the game, 2 once it returned.
     */
    public static int atI;

    public f() {
        asJ = this;
    }

    public abstract void startApp();

    public abstract void pauseApp();

    /**
     * An application property (the MIDlet's JAD attribute), read from the manifest's meta-data;
     * null when there is none. The context is the wrapper's when none is given.
     */
    public static String a(Object context, String key) {
        Context c = context instanceof Context ? (Context) context : AppContext.getContext();
        try {
            Bundle data = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = data == null ? null : data.get(key);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public String getAppProperty(String key) {
        return a(this, key);
    }

    public String aO(String key) {
        return getAppProperty(key);
    }

    /** destroyApp: the game pauses and its activity closes. */
    public void yL() {
        runOnUiThread(new Runnable() {
            public void run() {
                pauseApp();
                finish();
            }
        });
    }

    /** notifyDestroyed: the process ends. */
    public void yO() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public final void resume() {
        startApp();
    }

    @Override
    public final void pause() {
        pauseApp();
    }

    /**
     * The activity's lifecycle and results go to the Facebook layer and the shop too; the shop
     * starts with the game (android.support.v4.a.i), as do the redirect (IGP) URLs, the
     * integrity check, the federation and the push registration.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SocialNetwork_Facebook.onCreate(bundle);
        i.y();
        asV = a(this, "GAME-IGP-CODE");
        IgpUrlBuilder.init(this);
        // The integrity check runs once a process, on its own thread.
        IntegrityChecker checker = IntegrityChecker.getInstance();
        if (!checker.enabled) {
            checker.enabled = true;
            new Thread(new IntegrityCheckTask(checker)).start();
        }
        startFederation();
        Effect.init(this);
    }

    /**
     * The federation for this game and device: its config, then its authorisation (on their own
     * thread). The push registration waits for the config's Pandora.
     */
    private void startFederation() {
        Federation.setListener(new FederationListener());
        Federation.setClientPrefix(asV);
        Federation.setPlatform("android");
        Federation.setDeviceModel(Build.MODEL);
        Federation.setOsVersion(Build.VERSION.RELEASE);
        Federation.setLocale(Locale.getDefault().toString());
        Federation.setProductId(a(this, "GAME-PRODUCT-ID"));
        Federation.setGameId(asV);
        Federation.setUsername(Federation.getAnonymousId(false, false));
        Federation.setAuthConfig(AppContext.getAnonymousDeviceId(), false);
        Federation.initialize();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SocialNetwork_Facebook.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SocialNetwork_Facebook.onResume();
        i.onResume();
    }

    @Override
    protected void onPause() {
        SocialNetwork_Facebook.onPause();
        i.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        SocialNetwork_Facebook.onStop();
        i.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        SocialNetwork_Facebook.onDestroy();
        i.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        i.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SocialNetwork_Facebook.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SocialNetwork_Facebook.onActivityResult(requestCode, resultCode, data);
        i.onActivityResult(requestCode, resultCode, data);
    }
}

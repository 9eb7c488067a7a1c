package javax.microedition.c;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.a.i;

import com.solsatra.android2d.socialnetwork.SocialNetwork_Facebook;

import javax.microedition.midlet.GameMidlet;

/**
 * The MIDlet: ds() is startApp and dt() is pauseApp. The statics are the configuration that the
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
    /**
     * 1 while a page of the game's own (a Facebook dialog or sign-in, a shop dialog, payment page
     * or SMS) is over the game, 2 once it returned.
     */
    public static int atI;

    public f() {
        asJ = this;
    }

    public abstract void ds();

    public abstract void dt();

    @Override
    public final void resume() {
        ds();
    }

    @Override
    public final void pause() {
        dt();
    }

    /**
     * The activity's lifecycle and results go to the Facebook layer and the shop too; the shop
     * starts with the game (android.support.v4.a.i).
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SocialNetwork_Facebook.onCreate(bundle);
        i.y();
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

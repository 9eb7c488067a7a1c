package javax.microedition.c;

import android.app.Activity;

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
}

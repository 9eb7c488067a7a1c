package javax.microedition.c;

import android.app.Activity;

/**
 * Base of the launcher activity: the launcher sets the game's configuration in its own onCreate
 * and hands on to the game activity; the lifecycle it calls is Activity's own.
 */
public abstract class a_2 extends Activity {
    public a_2() {
    }
}

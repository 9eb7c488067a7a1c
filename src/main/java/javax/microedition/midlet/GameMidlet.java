package javax.microedition.midlet;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.solsatra.android.wrapper.AppContext;

import javax.microedition.lcdui.CurrentDisplay;
import javax.microedition.lcdui.Displayable;

/**
 * The activity that hosts a MIDlet: it makes itself the wrapper's context, starts the MIDlet when
 * created, and hands the shown screen the activity's pause and resume.
 */
public abstract class GameMidlet extends Activity {
    /** Set while the activity is paused, cleared when it resumes. */
    public static boolean interruptFlag;
    /** Set while the activity is resumed. */
    public static boolean resumeFlag;
    /** The MIDlet that focus changes resume and pause. */
    public static GameMidlet callbackHandler;

    /** startApp. */
    public abstract void resume();

    /** pauseApp. */
    public abstract void pause();

    /** The game waits to resume while the lock screen is up. */
    public static boolean isLocked() {
        KeyguardManager keyguard = (KeyguardManager) AppContext.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.inKeyguardRestrictedInputMode();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppContext.setContext(this);
        callbackHandler = this;
        resume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        interruptFlag = false;
        resumeFlag = true;
        Displayable shown = CurrentDisplay.getCurrentDisplay();
        if (shown != null) {
            shown.getCanvas().onResume();
            shown.onResume();
        }
    }

    @Override
    protected void onPause() {
        interruptFlag = true;
        resumeFlag = false;
        Displayable shown = CurrentDisplay.getCurrentDisplay();
        if (shown != null) {
            shown.onPause();
            shown.getCanvas().onPause();
        }
        super.onPause();
    }
}

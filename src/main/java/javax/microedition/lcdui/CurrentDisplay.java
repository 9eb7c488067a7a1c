/*
 * Keeps one shared CurrentDisplay and a static record of the Displayable now on screen.
 * getInstance creates the single instance on first use and rebinds its midlet on every call.
 * setCurrentDisplay relies on that midlet to post a ShowDisplayTask onto the UI thread, so
 * getInstance must run before it.
 */
package javax.microedition.lcdui;

import com.solsatra.android.wrapper.AppContext;
import javax.microedition.midlet.GameMidlet;

public final class CurrentDisplay{

	private static CurrentDisplay instance = null;
	GameMidlet context;
	
	public static boolean enabled = true;

	private static boolean sInitialized;
	
	// the current Displayable being displayed
	static Displayable currentDisplay = null;

	static {
		sInitialized = false;
	}
	
	public static CurrentDisplay getInstance(GameMidlet midlet)
	{
		if(instance == null)
			instance = new CurrentDisplay();

		// The midlet from the most recent call replaces any earlier one.
		instance.context = midlet;

		return instance;
	}
	
	public static Displayable getCurrentDisplay(){
		return currentDisplay;
	}

	public void setCurrentDisplay(final Displayable disp) {
		final Displayable old = currentDisplay;

		// A null argument keeps the current displayable and posts no task.
		if (disp != null) {
			currentDisplay = disp;
			context.runOnUiThread(new ShowDisplayTask(this));
		}
		// The options menu is closed whenever something was shown before, even if disp was null.
		if (old != null){
			((GameMidlet)AppContext.getContext()).closeOptionsMenu();
		}
	}
	
}

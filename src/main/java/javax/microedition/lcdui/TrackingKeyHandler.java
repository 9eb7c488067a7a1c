/*
 * Turns Android key events into the canvas's key hooks for SDK 5 and up, with the same mapping as
 * LegacyKeyHandler. Menu and back become menuKey and backKey and are consumed; other keys pass
 * their Android code when rawKeysEnabled is set and are not consumed.
 */
package javax.microedition.lcdui;

import android.view.KeyEvent;

//API level 5 (Android 2.0) or higher
final class TrackingKeyHandler implements KeyHandler {
	@Override
	public final boolean onKeyEvent(KeyEvent event)
	{
		int keyCode = event.getKeyCode();
		boolean consumed = false;
        if(keyCode == KeyEvent.KEYCODE_MENU)
        {
        	int action = event.getAction();
            if(action == KeyEvent.ACTION_DOWN)
            {            	
            	// startTracking exists from API level 5, which is why this handler is separate
            	// from LegacyKeyHandler. It is called on every menu down, repeats included, so
            	// Android tracks the menu press; the back key is not tracked.
            	event.startTracking();
            	// Only the first down reaches onKeyPressed; repeats are dropped, but the up is
            	// still reported.
            	if(event.getRepeatCount() == 0)
            		canvas.onKeyPressed(GameCanvas.menuKey);
            }
            else
            if(action == KeyEvent.ACTION_UP)
                canvas.onKeyReleased(GameCanvas.menuKey);
            consumed = true;
        } else
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	int action = event.getAction();
            if(action == KeyEvent.ACTION_DOWN)
            {            	
            	if(event.getRepeatCount() == 0)
            		canvas.onKeyPressed(GameCanvas.backKey);
            }
            else
            if(action == KeyEvent.ACTION_UP)
                canvas.onKeyReleased(GameCanvas.backKey);
            consumed = true;
        } else
        if(GameCanvas.rawKeysEnabled)
        {
            int action = event.getAction();
            if(action == KeyEvent.ACTION_DOWN)
            {            	
            	if(event.getRepeatCount() == 0)
            		canvas.onKeyPressed(keyCode);
            }
            else
            if(action == KeyEvent.ACTION_UP)
                canvas.onKeyReleased(keyCode);
        }
        // True only for the menu and back keys.
        return consumed;
	}

	TrackingKeyHandler(GameCanvas canvas) {
		this.canvas = canvas;
	}	
	
	private GameCanvas canvas;
}

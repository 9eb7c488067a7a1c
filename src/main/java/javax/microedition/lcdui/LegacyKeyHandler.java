/*
 * Turns Android key events into the canvas's key hooks for SDK levels below 5. Menu and back are
 * reported as GameCanvas.menuKey and backKey and are returned as consumed. Any other key is passed
 * with its Android code when rawKeysEnabled is set, but is returned as not consumed, so the system
 * still handles it.
 */
package javax.microedition.lcdui;

import android.view.KeyEvent;

//used below API level 5 (Android 2.0)
final class LegacyKeyHandler implements KeyHandler {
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
            	// Only the first down is reported. Auto-repeat downs, which have a repeat count
            	// above 0, are dropped, while the release is still reported.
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
        // True only for the menu and back keys, whatever their action.
        return consumed;
	}

	LegacyKeyHandler(GameCanvas canvas) {
		this.canvas = canvas;
	}	
	
	private GameCanvas canvas;
}

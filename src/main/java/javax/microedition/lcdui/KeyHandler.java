/*
 * Declares the handler a Displayable uses to receive Android key events.
 */
package javax.microedition.lcdui;

import android.view.KeyEvent;

interface KeyHandler {
	boolean onKeyEvent(KeyEvent event);
}

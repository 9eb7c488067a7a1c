/*
 * Declares the handler a Displayable uses to receive Android touch events.
 */
package javax.microedition.lcdui;

import android.view.MotionEvent;

interface TouchHandler {
	boolean onTouchEvent(MotionEvent event);
}

/*
 * Reports press, drag and release of the first pointer to the canvas hooks, with coordinates
 * mapped by the canvas scale and translation.
 */
package javax.microedition.lcdui;

import android.view.MotionEvent;

//single-pointer touch handling
final class SingleTouchHandler implements TouchHandler {
	SingleTouchHandler(GameCanvas canvas) {
		this.canvas = canvas;
		// Starting at -1 makes a release seen before any down report -1, -1.
		lastX = -1;
		lastY = -1;
		this.action = -1;
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		float x = (event.getX() / GameCanvas.scaleX) - GameCanvas.translateX;
		float y = (event.getY() / GameCanvas.scaleY) - GameCanvas.translateY;
		// The full action value is compared, so cancel and the multi-pointer down and up actions
		// fall to default and produce no hook call.
		this.action = event.getAction();
		switch (this.action) {
			case MotionEvent.ACTION_DOWN: {
				canvas.onPointerPressed((int) x, (int) y);
				lastX = x;
				lastY = y;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				lastX = x;
				lastY = y;
				canvas.onPointerDragged((int) x, (int) y);
				break;
			}
			case MotionEvent.ACTION_UP: {
				// Release reports the last down or move position only while visible is true;
				// otherwise it reports -1, -1.
				if (canvas.visible)
					canvas.onPointerReleased((int) lastX, (int) lastY);
				else
					canvas.onPointerReleased(-1, -1);
				break;
			}
			default:
				break;
		}
		// Every event is returned as consumed, including the ones that are ignored.
		return true;
	}

	private GameCanvas canvas;
	private float lastX, lastY;
	private int action;
}

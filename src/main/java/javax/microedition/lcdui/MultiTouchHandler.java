/*
 * Does the same pointer tracking as LegacyMultiTouchHandler for SDK 8 and up, using
 * getActionMasked and getActionIndex instead of bit decoding. Any pointer id at or above
 * maxPointers is skipped entirely: no reflective call, no hook and no array write.
 */
package javax.microedition.lcdui;

import android.view.MotionEvent;

import java.lang.reflect.Method;

//API level 8 or higher
final class MultiTouchHandler implements TouchHandler {
	public MultiTouchHandler(GameCanvas canvas, Method setPointerMethod) {
		this.canvas = canvas;
		this.setPointerMethod = setPointerMethod;
	}	
	
	/**
	 * Failures of the reflective call are ignored, so the hook that follows still runs.
	 */
	private void setCurrentPointer(int pointer) {
		try {
			setPointerMethod.invoke(canvas, new Integer(pointer));
		} catch (Exception e) {
		}
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Built on the first event from maxPointers, with every pointer released at -1, -1.
		if (pointerX == null) {
			pointerX = new float[GameCanvas.maxPointers];
			pointerY = new float[GameCanvas.maxPointers];
			pointerState = new int[GameCanvas.maxPointers];
			for (int i = 0; i < GameCanvas.maxPointers; i++) {
				pointerX[i] = -1;
				pointerY[i] = -1;
				pointerState[i] = 1;
			}
		}
		// Masked code and index come from the platform, so no manual byte decoding is needed here.
		int actionCode = event.getActionMasked();
		int actionIndex = event.getActionIndex();
		int pointerId = event.getPointerId(actionIndex);
		int numPointers = event.getPointerCount();
		int pointerId2 = 0;
		float x = (event.getX(actionIndex) / GameCanvas.scaleX) - GameCanvas.translateX;
		float y = (event.getY(actionIndex) / GameCanvas.scaleY) - GameCanvas.translateY;
		switch (actionCode) {
			case MotionEvent.ACTION_DOWN: {
				// With maxPointers 2, a third finger with id 2 triggers no hook calls, while
				// fingers 0 and 1 still report.
				if (pointerId < GameCanvas.maxPointers) {
					setCurrentPointer(pointerId);
					canvas.onPointerPressed((int) x, (int) y);
					pointerX[pointerId] = x;
					pointerY[pointerId] = y;
					pointerState[pointerId] = 0;
				}
				// A first down that carries several pointers reports each of the other pointers as
				// pressed.
				if (numPointers > 1) {
					for (int i = 0; i < numPointers; i++) {
						if (i == actionIndex)
							continue;
						pointerId2 = event.getPointerId(i);
						x = (event.getX(i) / GameCanvas.scaleX) - GameCanvas.translateX;
						y = (event.getY(i) / GameCanvas.scaleY) - GameCanvas.translateY;
						if (pointerId2 < GameCanvas.maxPointers) {
							setCurrentPointer(pointerId2);
							canvas.onPointerPressed((int) x, (int) y);
							pointerX[pointerId2] = x;
							pointerY[pointerId2] = y;
							pointerState[pointerId2] = 0;
						}
					}							
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (pointerId < GameCanvas.maxPointers) {
					setCurrentPointer(pointerId);
					canvas.onPointerDragged((int) x, (int) y);
					pointerX[pointerId] = x;
					pointerY[pointerId] = y;
					pointerState[pointerId] = 2;
				}
				// Every other tracked pointer in the event is reported as dragged at its own
				// position.
				if (numPointers > 1) {
					for (int i = 0; i < numPointers; i++) {
						if (i == actionIndex)
							continue;
						pointerId2 = event.getPointerId(i);
						x = (event.getX(i) / GameCanvas.scaleX) - GameCanvas.translateX;
						y = (event.getY(i) / GameCanvas.scaleY) - GameCanvas.translateY;
						if (pointerId2 < GameCanvas.maxPointers) {
							setCurrentPointer(pointerId2);
							canvas.onPointerDragged((int) x, (int) y);
							pointerX[pointerId2] = x;
							pointerY[pointerId2] = y;
							pointerState[pointerId2] = 2;
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (pointerId < GameCanvas.maxPointers) {
					setCurrentPointer(pointerId);
					if (canvas.visible)
						canvas.onPointerReleased((int) pointerX[pointerId], (int) pointerY[pointerId]);
					else
						canvas.onPointerReleased(-1, -1);
					pointerState[pointerId] = 1;
				}
				// This sweep uses the stored states, not the event's pointer list, so any tracked
				// finger still pressed or dragged is released here at its stored position.
				if (numPointers > 1) {
					for (int i = 0; i < GameCanvas.maxPointers; i++) {
						if (i != pointerId && pointerState[i] != 1) {
							setCurrentPointer(i);
							if (canvas.visible)
								canvas.onPointerReleased((int) pointerX[i], (int) pointerY[i]);
							else
								canvas.onPointerReleased(-1, -1);
							pointerState[i] = 1;
						}
					}							
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				if (pointerId < GameCanvas.maxPointers) {
					setCurrentPointer(pointerId);
					canvas.onPointerPressed((int) x, (int) y);
					pointerX[pointerId] = x;
					pointerY[pointerId] = y;
					pointerState[pointerId] = 0;
				}
				// The other fingers in the event are reported as dragged, not pressed again.
				for (int i = 0; i < numPointers; i++) {
					if (i == actionIndex)
						continue;
					pointerId2 = event.getPointerId(i);
					x = (event.getX(i) / GameCanvas.scaleX) - GameCanvas.translateX;
					y = (event.getY(i) / GameCanvas.scaleY) - GameCanvas.translateY;
					if (pointerId2 < GameCanvas.maxPointers) {
						setCurrentPointer(pointerId2);
						canvas.onPointerDragged((int) x, (int) y);
						pointerX[pointerId2] = x;
						pointerY[pointerId2] = y;
						pointerState[pointerId2] = 2;
					}
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				if (pointerId < GameCanvas.maxPointers) {
					setCurrentPointer(pointerId);
					if (canvas.visible)
						canvas.onPointerReleased((int) pointerX[pointerId], (int) pointerY[pointerId]);
					else
						canvas.onPointerReleased(-1, -1);
					pointerState[pointerId] = 1;
				}
				// After the lifted finger is released, the fingers still down are reported as
				// dragged at their current positions.
				for (int i = 0; i < numPointers; i++) {
					if (i == actionIndex)
						continue;
					pointerId2 = event.getPointerId(i);
					x = (event.getX(i) / GameCanvas.scaleX) - GameCanvas.translateX;
					y = (event.getY(i) / GameCanvas.scaleY) - GameCanvas.translateY;
					if (pointerId2 < GameCanvas.maxPointers) {
						setCurrentPointer(pointerId2);
						canvas.onPointerDragged((int) x, (int) y);
						pointerX[pointerId2] = x;
						pointerY[pointerId2] = y;
						pointerState[pointerId2] = 2;
					}
				}
				break;
			}
			// Cancel releases every tracked pointer at -1, -1 regardless of visible, and
			// returns false as not consumed.
			case MotionEvent.ACTION_CANCEL: {	
				new StringBuilder("Canvas FroyoMotionHandler cancel ").append(pointerId).append(" numPointers:").append(numPointers);	
				if (pointerId < GameCanvas.maxPointers) {
					setCurrentPointer(pointerId);
					canvas.onPointerReleased(-1, -1);
					pointerState[pointerId] = 1;
				}
				if (numPointers > 1) {
					for (int i = 0; i < GameCanvas.maxPointers; i++) {
						if (i != pointerId && pointerState[i] != 1) {
							setCurrentPointer(i);
							canvas.onPointerReleased(-1, -1);
							pointerState[i] = 1;
						}
					}							
				}
				return false;
			}
			default:
				break;
		}		
		// Every action except cancel is returned as consumed.
		return true;
	}
	
	private GameCanvas canvas;
	private Method setPointerMethod;
	private float pointerX[], pointerY[];
	private int pointerState[];
}

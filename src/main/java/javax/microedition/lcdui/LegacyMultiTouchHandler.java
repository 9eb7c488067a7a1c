/*
 * Tracks several pointers for SDK 5 to 7, decoding the action code and pointer index from the
 * packed action value. Arrays keyed by pointer id hold each pointer's last position and a state: 0
 * for pressed, 1 for released, 2 for dragged. Before each hook call, the pointer id is passed to
 * the game's Pointer_SetCurrentPointer through reflection. Releases report the stored position
 * rather than the event's, or -1, -1 while the canvas is not visible.
 */
package javax.microedition.lcdui;

import android.view.MotionEvent;

import java.lang.reflect.Method;

//API levels 5 to 7
final class LegacyMultiTouchHandler implements TouchHandler {
	public LegacyMultiTouchHandler(GameCanvas canvas, Method setPointerMethod) {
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
		// The arrays are built on the first event from maxPointers, so that value must be settled
		// by then. All pointers start released at -1, -1.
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
		
		int action = event.getAction();
		// For example, action 0x0105 gives code 5, ACTION_POINTER_DOWN, and index 1.
		int actionCode = action & 0xFF;
		int actionIndex = (action >> 8) & 0xFF;
		// The arrays are keyed by id, not index, because an index can change between events while
		// an id stays with its finger.
		int pointerId = event.getPointerId(actionIndex);
		int numPointers = event.getPointerCount();
		int pointerId2 = 0;
		float x = (event.getX(actionIndex) / GameCanvas.scaleX) - GameCanvas.translateX;
		float y = (event.getY(actionIndex) / GameCanvas.scaleY) - GameCanvas.translateY;
		switch (actionCode) {
			case MotionEvent.ACTION_DOWN: {
				setCurrentPointer(pointerId);
				canvas.onPointerPressed((int) x, (int) y);
				
				pointerX[pointerId] = x;
				pointerY[pointerId] = y;
				pointerState[pointerId] = 0;
				// A first down that already carries several pointers reports each of the other
				// pointers as pressed too.
				if (numPointers > 1) {
					for (int i = 0; i < numPointers; i++) {
						if (i == actionIndex)
							continue;
						pointerId2 = event.getPointerId(i);
						x = (event.getX(i) / GameCanvas.scaleX) - GameCanvas.translateX;
						y = (event.getY(i) / GameCanvas.scaleY) - GameCanvas.translateY;
						setCurrentPointer(pointerId2);
						canvas.onPointerPressed((int) x, (int) y);
						pointerX[pointerId2] = x;
						pointerY[pointerId2] = y;
						pointerState[pointerId2] = 0;
					}							
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				setCurrentPointer(pointerId);
				canvas.onPointerDragged((int) x, (int) y);
				
				pointerX[pointerId] = x;
				pointerY[pointerId] = y;
				pointerState[pointerId] = 2;
				// Every other pointer in the event is reported as dragged at its own mapped
				// position.
				if (numPointers > 1) {
					for (int i = 0; i < numPointers; i++) {
						if (i == actionIndex)
							continue;
						pointerId2 = event.getPointerId(i);
						x = (event.getX(i) / GameCanvas.scaleX) - GameCanvas.translateX;
						y = (event.getY(i) / GameCanvas.scaleY) - GameCanvas.translateY;
						setCurrentPointer(pointerId2);
						canvas.onPointerDragged((int) x, (int) y);
						pointerX[pointerId2] = x;
						pointerY[pointerId2] = y;
						pointerState[pointerId2] = 2;
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				setCurrentPointer(pointerId);
				if (canvas.visible)
					canvas.onPointerReleased((int) pointerX[pointerId], (int) pointerY[pointerId]);
				else
					canvas.onPointerReleased(-1, -1);
				
				pointerState[pointerId] = 1;
				// On the final up, every other pointer not yet in state 1 is released at its
				// stored position, walking ids 0 to maxPointers - 1.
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
				setCurrentPointer(pointerId);
				canvas.onPointerPressed((int) x, (int) y);
				
				pointerX[pointerId] = x;
				pointerY[pointerId] = y;
				pointerState[pointerId] = 0;
				// The new finger is pressed, and each other finger in the event is reported as
				// dragged, not pressed again.
				for (int i = 0; i < numPointers; i++) {
					if (i == actionIndex)
						continue;
					pointerId2 = event.getPointerId(i);
					x = (event.getX(i) / GameCanvas.scaleX) - GameCanvas.translateX;
					y = (event.getY(i) / GameCanvas.scaleY) - GameCanvas.translateY;
					setCurrentPointer(pointerId2);
					canvas.onPointerDragged((int) x, (int) y);
					pointerX[pointerId2] = x;
					pointerY[pointerId2] = y;
					pointerState[pointerId2] = 2;
				}
			
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				setCurrentPointer(pointerId);
				if (canvas.visible)
					canvas.onPointerReleased((int) pointerX[pointerId], (int) pointerY[pointerId]);
				else
					canvas.onPointerReleased(-1, -1);
			
				pointerState[pointerId] = 1;
				// After the lifted finger is released, the remaining fingers are reported as
				// dragged at their current positions.
				for (int i = 0; i < numPointers; i++) {
					if (i == actionIndex)
						continue;
					pointerId2 = event.getPointerId(i);
					x = (event.getX(i) / GameCanvas.scaleX) - GameCanvas.translateX;
					y = (event.getY(i) / GameCanvas.scaleY) - GameCanvas.translateY;
					setCurrentPointer(pointerId2);
					canvas.onPointerDragged((int) x, (int) y);
					pointerX[pointerId2] = x;
					pointerY[pointerId2] = y;
					pointerState[pointerId2] = 2;
				}
				
				break;
			}
			default:
				break;
		}		
		// Every event is returned as consumed.
		return true;
	}
	
	private GameCanvas canvas;
	private Method setPointerMethod;
	private float pointerX[], pointerY[];
	private int pointerState[];
}

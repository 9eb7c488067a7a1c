/*
 * Runs on its own thread and drains a canvas's queue of visibility changes. It peeks at the head
 * under the queue lock, acts on it outside the lock, then removes it under the lock again. A shown
 * value resumes the midlet callbacks and calls onShow; a hidden value calls onHide and then
 * pauses.
 */
package javax.microedition.lcdui;

import javax.microedition.midlet.GameMidlet;

final class InputEventLoop implements Runnable {
	@Override
	public void run() {
		while (true) {
			boolean gotFocus;
			synchronized(canvas.pendingEvents) {
				if (canvas.pendingEvents.size() == 0) {
					// The flag is cleared under the same lock the producer adds under, so a change
					// added after this point starts a new thread.
					canvas.eventThreadRunning = false;
					return;
				}
				gotFocus = canvas.pendingEvents.get(0).booleanValue();
			}
			
			if (gotFocus) {
				// While the midlet is locked, the same head entry is retried every 300 ms without
				// being removed.
				if (GameMidlet.isLocked()) {
					try {
						Thread.sleep(300);
					} catch(Exception e) {};
					continue;
				}
				
				GameMidlet.callbackHandler.resume();
				canvas.onShow();
				canvas.postInvalidate();
				GameCanvas.pointerState = 1;
			}
			else {
				canvas.onHide();
				GameMidlet.callbackHandler.pause();
				GameCanvas.pointerState = 0;
			}
			
			synchronized(canvas.pendingEvents) {
				canvas.pendingEvents.remove(0);
				// For example, after handling true with [false, true] left, the last entry equals
				// true, so the queue is cleared and the thread exits on its next pass.
				if (canvas.pendingEvents.size() > 0 && canvas.pendingEvents.get(canvas.pendingEvents.size() - 1).booleanValue() == gotFocus)  
					canvas.pendingEvents.clear();
			}
		}
	}
	
	InputEventLoop(GameCanvas canvas) {
		this.canvas = canvas;
	}	
	
	private GameCanvas canvas;
}

/*
 * Base class for screens: it holds a command list, an optional root ComponentGroup and a
 * CanvasDelegate built in the constructor. Size queries, invalidation and canvas access all
 * forward to that delegate. Lifecycle and input hooks are empty defaults for subclasses to
 * override, and the event handlers return false to report the event as unhandled.
 */
package javax.microedition.lcdui;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.wrapper.AppContext;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public abstract class Displayable{
	/**
	 * Raw list that accepts duplicates; removeItem drops only the first equal entry.
	 */
	public ArrayList items;
	private CanvasDelegate canvas;
	public ComponentGroup root;

	public Displayable(){
		items = new ArrayList();
		AppContext.getContext();
		// The delegate gets this before any subclass constructor has run, so subclass fields are
		// not yet set at this point.
		canvas = new CanvasDelegateImpl(this);
		canvas.getCanvas();
	}
	public void draw(GL10 gl) {
	}

	public void addItem(Command command){
		items.add(command);
	}

	public final void setRoot(ComponentGroup root){
		this.root = root;
	}

	public void onShown(boolean shown){
	}

	public void onVisibilityChanged(boolean visible){
	}

	public final void removeItem(Command command){
		items.remove(command);
	}

	public void onSizeChanged(int width, int height){
	}

	public void onPause(){
	}

	public void onResume(){
	}

	public int getHeight(){
		return canvas.getHeight();
	}

	public int getWidth(){
		return canvas.getWidth();
	}

	public boolean onKeyEvent(KeyEvent keyEvent){
		return false;
	}

	public boolean onTouchEvent(MotionEvent me){
		return false;
	}

	public void onWindowFocusChanged(boolean hasFocus){
	}

	public final void postInvalidate(){
		canvas.postInvalidate();
	}

	public final CanvasView getCanvas(){
		return canvas.getCanvas();
	}
}

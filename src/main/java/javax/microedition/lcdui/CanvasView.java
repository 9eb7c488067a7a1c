package javax.microedition.lcdui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The view of a Displayable: it renders the Displayable's frames and hands it keys, touches,
 * focus and size.
 */
public final class CanvasView extends GLView implements GLSurfaceView.Renderer {
	private final Displayable displayable;

	CanvasView(Context context, Displayable displayable) {
		super(context);
		this.displayable = displayable;
		setRenderer(this);
		// A frame is drawn when the game asks for one (Displayable.postInvalidate).
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** Called through the Displayable; it must not call the Displayable back. */
	public void onShown(boolean shown) {
		if (shown) {
			requestFocus();
			requestRender();
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GameCanvas.gl = gl;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GameCanvas.gl = gl;
		gl.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GameCanvas.gl = gl;
		displayable.draw(gl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return displayable.onKeyEvent(event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return displayable.onKeyEvent(event) || super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return displayable.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		displayable.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		displayable.onSizeChanged(w, h);
	}
}

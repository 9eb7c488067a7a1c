package javax.microedition.lcdui;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * A GLSurfaceView for OpenGL ES 1.x with the wrapper's EGL config, context and window surface
 * choices.
 */
class GLView extends GLSurfaceView {
	/** 0: OpenGL ES 1.x, created without a client version attribute. */
	private final int glVersion = 0;

	GLView(Context context) {
		super(context);
		setEGLConfigChooser(new EglConfigChooser(this, 4, 4, 4, 0, 16, 0));
		setEGLContextFactory(new EglContextFactory(this));
		setEGLWindowSurfaceFactory(new WindowSurfaceFactory());
	}

	int getGlVersion() {
		return glVersion;
	}

	private static final class WindowSurfaceFactory extends SurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {
	}
}

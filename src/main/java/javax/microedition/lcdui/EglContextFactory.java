/*
 * Creates and destroys EGL contexts for the owning GLView. createContext reads the view's GL
 * version on each call and sends it as the client-version attribute. A version of 0 passes a null
 * attribute list instead, leaving the version to EGL's default.
 */
package javax.microedition.lcdui;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

final class EglContextFactory implements ContextFactory {

	private GLView owner;

	/**
	 * Attribute key that is paired with the owner's GL version in the attribute list.
	 */
	private int EGL_CONTEXT_CLIENT_VERSION;

	EglContextFactory(GLView owner) {
		this.owner = owner;
		this.EGL_CONTEXT_CLIENT_VERSION = 12440;
	}

	@Override
	public final EGLContext createContext(
											EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
	{
		int[] attribs = new int[]{
				EGL_CONTEXT_CLIENT_VERSION, owner.getGlVersion(), EGL10.EGL_NONE
		};
		return egl.eglCreateContext(display,
									eglConfig,
									EGL10.EGL_NO_CONTEXT,
									owner.getGlVersion() == 0 ? null : attribs);
	}

	@Override
	public final void destroyContext(EGL10 egl, EGLDisplay display,
											EGLContext context) {
		egl.eglDestroyContext(display, context);
	}
}

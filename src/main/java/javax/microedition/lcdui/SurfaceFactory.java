/*
 * Creates and destroys EGL window surfaces. The window object goes straight to
 * eglCreateWindowSurface with no attribute list, so EGL defaults apply. The package-private
 * constructor limits creation to this package.
 */
package javax.microedition.lcdui;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class SurfaceFactory {
	SurfaceFactory() {
	}

	public EGLSurface createWindowSurface(EGL10 egl,
											EGLDisplay display, EGLConfig config, Object window) {
		return egl.eglCreateWindowSurface(display, config, window, null);
	}

	public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		egl.eglDestroySurface(display, surface);
	}
}

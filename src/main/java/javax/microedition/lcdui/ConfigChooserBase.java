package javax.microedition.lcdui;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Asks EGL for the configs that match the attribute list, then lets the subclass pick one. The
 * view is the one the config is for.
 */
abstract class ConfigChooserBase implements GLSurfaceView.EGLConfigChooser {
	protected final int[] configSpec;

	ConfigChooserBase(GLView owner, int[] configSpec) {
		this.configSpec = configSpec;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] count = new int[1];
		if (!egl.eglChooseConfig(display, configSpec, null, 0, count) || count[0] <= 0) {
			throw new IllegalArgumentException("No EGL config matches");
		}
		EGLConfig[] configs = new EGLConfig[count[0]];
		if (!egl.eglChooseConfig(display, configSpec, configs, count[0], count)) {
			throw new IllegalArgumentException("eglChooseConfig failed");
		}
		EGLConfig config = chooseConfig(egl, display, configs);
		if (config == null) {
			throw new IllegalArgumentException("No EGL config chosen");
		}
		return config;
	}

	abstract EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);
}

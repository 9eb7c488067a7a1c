/*
 * Chooses an EGL framebuffer config. It hands a minimum attribute list to ConfigChooserBase, then
 * scores the candidate configs. chooseConfig drops configs whose depth or stencil is below the
 * desired values. Among the rest it sums the absolute differences between each RGBA size and the
 * desired 4/4/4/0, and the lowest sum wins. tempValue is one buffer reused by every attribute
 * query on this instance.
 */
package javax.microedition.lcdui;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class EglConfigChooser extends ConfigChooserBase {

	private int[] tempValue = new int[1];

	public EglConfigChooser(GLView glView, int red, int green, int blue,
							int alpha, int depth, int stencil) {
		super(glView, new int[]{
				EGL10.EGL_RED_SIZE, 4,
				EGL10.EGL_GREEN_SIZE, 4,
				EGL10.EGL_BLUE_SIZE, 4,
				EGL10.EGL_ALPHA_SIZE, 0,
				EGL10.EGL_DEPTH_SIZE, depth,
				EGL10.EGL_STENCIL_SIZE, 0,
				EGL10.EGL_NONE
		});

		desiredDepth = depth;
		desiredStencil = 0;
	}

	private int getConfigAttrib(EGL10 egl, EGLDisplay display,
								EGLConfig config, int attribute, int defaultValue) {
		// A failed query counts as 0, so such a config fails any depth requirement above zero.
		return egl.eglGetConfigAttrib(display, config, attribute, tempValue)
				? tempValue[0] : 0;
	}

	protected int desiredRed = 4;
	protected int desiredGreen = 4;
	protected int desiredBlue = 4;
	private int  desiredAlpha = 0;
	private int desiredDepth;
	private int desiredStencil;

	@Override
	public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		EGLConfig bestConfig = null;
		// If no config passes the depth and stencil check, null is returned.
		int bestScore = 1000;

		for (EGLConfig config : configs) {
			int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
			int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
			if ((d >= desiredDepth) && (s >= desiredStencil)) {
				int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
				int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
				int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
				int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

				// Example: RGB565 with no alpha scores 1+2+1+0=4, and RGBA8888 scores 4+4+4+8=20,
				// so RGB565 wins.
				int score = Math.abs(r - desiredRed) +
							Math.abs(g - desiredGreen) +
							Math.abs(b - desiredBlue) +
							Math.abs(a - desiredAlpha);
				// The strict comparison keeps the earliest config when scores tie.
				if (score < bestScore) {
					bestScore = score;
					bestConfig = config;
				}
			}
		}

		return bestConfig;
	}
}

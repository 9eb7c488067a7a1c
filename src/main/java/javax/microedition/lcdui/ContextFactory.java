/*
 * Declares the EGL context factory type that GLView's context factories use.
 */
package javax.microedition.lcdui;

import android.opengl.GLSurfaceView;

interface ContextFactory extends GLSurfaceView.EGLContextFactory {
}

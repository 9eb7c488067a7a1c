package com.solsatra.android.GAND.GloftTCMF.cloud;

import com.solsatra.android.wrapper.GameConfig;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.CurrentDisplay;

/**
 * The game's canvas: it is shown on the MIDlet's display, runs a game frame each time the view
 * draws, and keeps the input that reaches it.
 */
public class GameEngine extends GLLib {
    final GloftTCMF midlet;
    final CurrentDisplay display;

    /** The last pointer position, and whether a pointer is down. */
    static int pointerX = -1;
    static int pointerY = -1;
    static boolean pointerDown;
    /** The key held, or 0. */
    static int keyCode;

    public GameEngine(GloftTCMF midlet, CurrentDisplay display) {
        this.midlet = midlet;
        this.display = display;
        display.setCurrentDisplay(this);
    }

    static boolean isTrackingEnabled() {
        return GameConfig.trackingEnabled;
    }

    void resume() {
        suspended = false;
        requestRedraw();
    }

    void pause() {
        suspended = true;
    }

    @Override
    public void draw(GL10 gl) {
        if (suspended) {
            return;
        }
        nextFrame();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        requestRedraw();
    }

    @Override
    public void onPointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDown = true;
    }

    @Override
    public void onPointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    @Override
    public void onPointerReleased(int x, int y) {
        pointerDown = false;
    }

    @Override
    public void onKeyPressed(int code) {
        keyCode = code;
    }

    @Override
    public void onKeyReleased(int code) {
        if (keyCode == code) {
            keyCode = 0;
        }
    }
}

package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.GameCanvas;

/**
 * The game's base engine: the screen, the frame clock, the pointers and the one-time set-up that
 * the MIDlet's startApp makes.
 */
public class GLLib extends GameCanvas {
    /** -1 until the MIDlet's first startApp has set the engine up. */
    static int initState = -1;
    static int screenWidth;
    static int screenHeight;
    static int bufferSize = 0x10000;
    static byte[] primaryBuffer;
    static byte[] secondaryBuffer;
    static int slotCount;
    static int[] slotX, slotY, slotWidth, slotHeight, slotAnchor, slotColor, slotType;
    static boolean[] slotActive, slotVisible, slotFlipped;
    static Matrix4x4 globalTransform;
    static Vector namedTransforms;
    static Random random;
    static long startElapsedTime;
    static long startTimeMillis;
    static long startClockMillis;
    /** True while the game is paused. */
    static boolean suspended;

    /** Frames run since start, and the milliseconds the last one took. */
    static int frameCounter;
    static int frameTime;
    private static long lastFrameMillis;

    static final int MAX_POINTERS = 2;
    /** The pointer that the next pointer event is about. */
    static int currentPointer;

    static int Pointer_GetNumPointers() {
        return MAX_POINTERS;
    }

    static void Pointer_SetCurrentPointer(int pointer) {
        currentPointer = pointer;
    }

    static void initialize() {
        frameCounter = 0;
        frameTime = 0;
        lastFrameMillis = 0;
        currentPointer = 0;
    }

    /**
     * The matrix whose rows are the three axes and the origin, each scaled by {@code factor}, with
     * 1 in the corner.
     */
    static Matrix4x4 createTransform(Vec3 xAxis, Vec3 yAxis, Vec3 zAxis, Vec3 origin, float factor) {
        Matrix4x4 m = new Matrix4x4();
        Vec3[] rows = {xAxis, yAxis, zAxis, origin};
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                m.elements[i][j] = rows[i].values[j] * factor;
            }
        }
        m.elements[3][3] = 1.0f;
        return m;
    }

    static long getRandomSeed() {
        return System.currentTimeMillis();
    }

    static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** Counts a frame and measures the time since the one before. */
    static void nextFrame() {
        long now = getCurrentTime();
        frameTime = lastFrameMillis == 0 ? 0 : (int) (now - lastFrameMillis);
        lastFrameMillis = now;
        frameCounter++;
    }
}

package com.solsatra.android.GAND.GloftTCMF.cloud;

import android.util.Log;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android2d.iap.utils.TeaCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.rms.RecordStore;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.GameCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's base engine: the screen, the frame clock, the pointers and the one-time set-up that
 * the MIDlet's startApp makes; drawing on OpenGL ES, the data packs and the texts.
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
    static Random random = new Random(getRandomSeed());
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

    /** The screen's Graphics; its clip is the screen at the start of each frame. */
    static Graphics graphics = new Graphics();
    /** What the last frame drew and played: sprite, text, map and sound lines. */
    static final Vector frameReport = new Vector();
    /** True while the game is interrupted (paused); the sound engine then starts nothing. */
    static boolean isInterrupted;
    /** Rotations by a multiple of this many degrees are drawn by flipping and turning frames. */
    static int rotationStep = 90;
    /** When set, image colours pass through this matrix as they load. */
    static Matrix4x4 colorMatrix;
    static boolean linearFiltering = true;
    static boolean edgeBleed;
    /** Texture pixels: 0 RGBA4444, 1 RGBA5551, 2 RGBA5551 dithered, else RGBA8888. */
    static int textureFormat = 3;

    private static final ReentrantLock glLock = new ReentrantLock();
    private static int color = 0xFF000000;
    /**
     * Effects: one bit each, with four parameters. Effect 12 fades (parameter 1 is the alpha);
     * effect 18 turns, scales and fades (0 the rotation in degrees, 1 the scale in percent, 2 the
     * alpha, 3 set when positions scale too).
     */
    private static int effects;
    private static final int[][] effectParams = new int[20][4];
    private static int pivotX;
    private static int pivotY;
    private static float imageScaleX = 100;
    private static float imageScaleY = 100;
    private static boolean imageScalePosition;
    private static int imageTint = -1;
    private static int blendMode;
    /** For each J2ME transform, the region corner (0 top left, 1 top right, 2 bottom left, 3 bottom right) shown at each screen corner. */
    private static final int[][] TRANSFORM_CORNERS = {{0, 1, 2, 3}, {2, 3, 0, 1}, {1, 0, 3, 2}, {3, 2, 1, 0}, {0, 2, 1, 3}, {2, 0, 3, 1}, {1, 3, 0, 2}, {3, 1, 2, 0}};

    static {
        resetEffects();
    }

    /** Starts a frame: the game's screen fills the view, cleared, and the clip is the screen. */
    static void beginFrame(GL10 gl) {
        frameReport.removeAllElements();
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, screenWidth, screenHeight, 0, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glDisable(GL10.GL_SCISSOR_TEST);
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    static void report(String line) {
        frameReport.addElement(line);
    }

    static void lockGL() {
        glLock.lock();
    }

    static void unlockGL() {
        glLock.unlock();
    }

    static boolean isLinearFiltering() {
        return linearFiltering;
    }

    static int getTextureFormat() {
        return textureFormat;
    }

    static boolean isEdgeBleedEnabled() {
        return edgeBleed;
    }

    static boolean isColorMatrixEnabled() {
        return colorMatrix != null;
    }

    static Matrix4x4 getColorMatrix() {
        return colorMatrix;
    }

    /** The colour's red, green, blue and 1 as a row times the matrix; alpha is kept. */
    static int applyColorMatrix(int argb, Matrix4x4 matrix) {
        float[] in = {(argb >> 16 & 255) / 255f, (argb >> 8 & 255) / 255f, (argb & 255) / 255f, 1};
        int out = argb & 0xFF000000;
        for (int j = 0; j < 3; j++) {
            float v = 0;
            for (int i = 0; i < 4; i++) {
                v += in[i] * matrix.elements[i][j];
            }
            out |= Math.max(0, Math.min(255, Math.round(v * 255))) << (16 - 8 * j);
        }
        return out;
    }

    static boolean isEffectEnabled(int effect) {
        return (effects & 1 << effect) != 0;
    }

    static void enableEffect(int effect) {
        effects |= 1 << effect;
    }

    static void disableEffect(int effect) {
        effects &= ~(1 << effect);
    }

    static int getEffectParam(int effect, int index) {
        return effectParams[effect][index];
    }

    static void setEffectParam(int effect, int index, int value) {
        effectParams[effect][index] = value;
    }

    /** Switches every effect off, back to no rotation, full scale and full alpha. */
    static void resetEffects() {
        effects = 0;
        for (int[] params : effectParams) {
            Arrays.fill(params, 0);
        }
        effectParams[12][1] = 255;
        effectParams[18][1] = 100;
        effectParams[18][2] = 255;
    }

    static int getEffectAlpha() {
        return effectParams[18][2];
    }

    static void setEffectScale(int percent) {
        effectParams[18][1] = percent;
    }

    /** While active, the scale of effect 18 moves positions as well as sizes. */
    static void setEffectsActive(boolean active) {
        effectParams[18][3] = active ? 1 : 0;
    }

    static boolean isScalePosition() {
        return effectParams[18][3] != 0;
    }

    static int getEffectScaleX() {
        return effectParams[18][1];
    }

    static int getEffectScaleY() {
        return effectParams[18][1];
    }

    static int getRotation() {
        return effectParams[18][0];
    }

    /** The width and height of the box around a w by h rectangle turned by the given degrees. */
    static void getRotatedSize(int degrees, int w, int h, int[] out) {
        double cos = Math.abs(Math.cos(Math.toRadians(degrees)));
        double sin = Math.abs(Math.sin(Math.toRadians(degrees)));
        out[0] = (int) Math.ceil(w * cos + h * sin);
        out[1] = (int) Math.ceil(w * sin + h * cos);
    }

    /** The point, from an image's drawing position, that it turns about. */
    static void setPivotX(int x) {
        pivotX = x;
    }

    static void setPivotY(int y) {
        pivotY = y;
    }

    /** The colour of the shapes drawn next; J2ME colours are opaque. */
    static void setColor(int rgb) {
        color = 0xFF000000 | rgb;
    }

    static void setArgbColor(int argb) {
        color = argb;
    }

    static boolean hasClip(Graphics g) {
        return g != null;
    }

    static void setClip(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    static void clipRect(Graphics g, int x, int y, int width, int height) {
        g.clipRect(x, y, width, height);
    }

    static int getClipX(Graphics g) {
        return g.getClipX();
    }

    static int getClipY(Graphics g) {
        return g.getClipY();
    }

    static int getClipWidth(Graphics g) {
        return g.getClipWidth();
    }

    static int getClipHeight(Graphics g) {
        return g.getClipHeight();
    }

    private static void rect(Graphics g, int mode, float x, float y, float w, float h, int[] argb, boolean blend) {
        float[] points = mode == GL10.GL_LINE_LOOP ? new float[]{x, y, x + w, y, x + w, y + h, x, y + h} : new float[]{x, y, x + w, y, x, y + h, x + w, y + h};
        g.draw(mode, points, 4, argb, 0, null, blend);
    }

    static void drawRect(Graphics g, float x, float y, float w, float h) {
        rect(g, GL10.GL_LINE_LOOP, x, y, w, h, new int[]{color | 0xFF000000}, false);
    }

    static void drawRectAlpha(Graphics g, float x, float y, float w, float h, int argb) {
        rect(g, GL10.GL_LINE_LOOP, x, y, w, h, new int[]{argb}, true);
    }

    static void fillRect(Graphics g, float x, float y, float w, float h) {
        rect(g, GL10.GL_TRIANGLE_STRIP, x, y, w, h, new int[]{color | 0xFF000000}, false);
    }

    static void fillRectAlpha(Graphics g, float x, float y, float w, float h) {
        rect(g, GL10.GL_TRIANGLE_STRIP, x, y, w, h, new int[]{color}, true);
    }

    static void drawLine(Graphics g, float x1, float y1, float x2, float y2) {
        g.draw(GL10.GL_LINES, new float[]{x1, y1, x2, y2}, 2, new int[]{color | 0xFF000000}, 0, null, false);
    }

    static void fillTriangle(Graphics g, float x1, float y1, float x2, float y2, float x3, float y3) {
        g.draw(GL10.GL_TRIANGLES, new float[]{x1, y1, x2, y2, x3, y3}, 3, new int[]{color | 0xFF000000}, 0, null, false);
    }

    static void fillArc(Graphics g, float x, float y, float w, float h, int start, int arc) {
        arc(g, GL10.GL_TRIANGLE_FAN, x, y, w, h, start, arc);
    }

    static void drawArc(Graphics g, float x, float y, float w, float h, int start, int arc) {
        arc(g, GL10.GL_LINE_STRIP, x, y, w, h, start, arc);
    }

    /** A filled rectangle on the screen's Graphics. */
    static void fillRect(float x, float y, float w, float h) {
        fillRect(graphics, x, y, w, h);
    }

    /** An arc on the screen's Graphics. */
    static void drawArc(float x, float y, float w, float h, int start, int arc) {
        drawArc(graphics, x, y, w, h, start, arc);
    }

    /** J2ME arcs: degrees from three o'clock, counter-clockwise, in the box; a point each 10 degrees. */
    private static void arc(Graphics g, int mode, float x, float y, float w, float h, int start, int arc) {
        int steps = Math.max(1, Math.abs(arc) / 10);
        float cx = x + w / 2;
        float cy = y + h / 2;
        float[] points = new float[(steps + 2) * 2];
        int n = 0;
        if (mode == GL10.GL_TRIANGLE_FAN) {
            points[n++] = cx;
            points[n++] = cy;
        }
        for (int i = 0; i <= steps; i++) {
            double a = Math.toRadians(start + (double) arc * i / steps);
            points[n++] = (float) (cx + Math.cos(a) * w / 2);
            points[n++] = (float) (cy - Math.sin(a) * h / 2);
        }
        g.draw(mode, points, n / 2, new int[]{color | 0xFF000000}, 0, null, false);
    }

    static void fillGradientRect(Graphics g, float x, float y, float w, float h, int from, int to, int direction) {
        gradient(g, x, y, w, h, from | 0xFF000000, to | 0xFF000000, direction, false);
    }

    static void fillGradientRectAlpha(Graphics g, float x, float y, float w, float h, int from, int to, int direction) {
        gradient(g, x, y, w, h, from, to, direction, true);
    }

    /** Direction 4 runs left to right, 8 right to left, 16 top to bottom and 32 bottom to top. */
    private static void gradient(Graphics g, float x, float y, float w, float h, int from, int to, int direction, boolean blend) {
        int a = direction == 8 || direction == 32 ? to : from;
        int b = a == to ? from : to;
        int[] colors = direction == 4 || direction == 8 ? new int[]{a, b, a, b} : new int[]{a, a, b, b};
        rect(g, GL10.GL_TRIANGLE_STRIP, x, y, w, h, colors, blend);
    }

    /** Images drawn next are scaled by these percents, their positions too when scalePosition. */
    static void setImageScale(float scaleX, float scaleY, boolean scalePosition) {
        imageScaleX = scaleX;
        imageScaleY = scaleY;
        imageScalePosition = scalePosition;
    }

    /** Images drawn next are multiplied by this colour (255, 255, 255, 255 leaves them as they are). */
    static void setImageTint(int r, int g, int b, int a) {
        imageTint = a << 24 | r << 16 | g << 8 | b;
    }

    /** 0 draws images as cut-outs of their opaque pixels; 2 blends them by alpha, for fades. */
    static void setBlendMode(int mode) {
        blendMode = mode;
    }

    static void drawImage(Graphics g, Texture texture, int x, int y, int anchor) {
        drawRegion(g, texture, 0, 0, texture.imageWidth, texture.imageHeight, 0, x, y, anchor);
    }

    /**
     * Draws the w by h region at sx, sy of the texture with a J2ME transform, anchored at x, y,
     * scaled, tinted and turned as set.
     */
    static void drawRegion(Graphics g, Texture texture, int sx, int sy, int w, int h, int transform, float x, float y, int anchor) {
        // Transforms 4 to 7 turn the region a quarter, so its width and height swap on screen.
        float dw = ((transform & 4) != 0 ? h : w) * imageScaleX / 100;
        float dh = ((transform & 4) != 0 ? w : h) * imageScaleY / 100;
        if (imageScalePosition) {
            x = x * imageScaleX / 100;
            y = y * imageScaleY / 100;
        }
        if ((anchor & 8) != 0) {
            x -= dw;
        } else if ((anchor & 1) != 0) {
            x -= dw / 2;
        }
        if ((anchor & 32) != 0) {
            y -= dh;
        } else if ((anchor & 2) != 0) {
            y -= dh / 2;
        }
        float[] points = {x, y, x + dw, y, x, y + dh, x + dw, y + dh};
        if (isEffectEnabled(18) && getRotation() % rotationStep != 0) {
            double a = Math.toRadians(getRotation());
            float px = x + pivotX;
            float py = y + pivotY;
            for (int i = 0; i < 8; i += 2) {
                float rx = points[i] - px;
                float ry = points[i + 1] - py;
                points[i] = (float) (px + rx * Math.cos(a) - ry * Math.sin(a));
                points[i + 1] = (float) (py + rx * Math.sin(a) + ry * Math.cos(a));
            }
        }
        float[] corners = {sx, sy, sx + w, sy, sx, sy + h, sx + w, sy + h};
        float[] uv = new float[8];
        for (int i = 0; i < 4; i++) {
            int c = TRANSFORM_CORNERS[transform & 7][i];
            uv[i * 2] = corners[c * 2] / texture.width;
            uv[i * 2 + 1] = corners[c * 2 + 1] / texture.height;
        }
        g.draw(GL10.GL_TRIANGLE_STRIP, points, 4, new int[]{imageTint}, texture.getTextureId(), uv, blendMode != 0 || imageTint >>> 24 != 255);
    }

    /** Resource types: 0 data, then sound types. */
    private static final String[] MIME_TYPES = {"application/octet-stream", "audio/x-wav", "audio/midi", "audio/mpeg"};
    private static String packName;
    private static byte[] pack;
    private static int[] packOffsets;
    /** The type of the resource fetched last, or -1 when there was none. */
    static int lastResourceType;
    private static String[] texts = new String[0];

    /**
     * Opens a pack of the assets, kept in memory until another is opened or it is closed: a 16-bit
     * count, then for each resource its type (a byte) and length (32 bits), then the resources.
     * All numbers are little-endian.
     */
    static void openPack(String name) {
        if (name.equals(packName)) {
            return;
        }
        closePack();
        try {
            InputStream in = AppContext.getContext().getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            pack = out.toByteArray();
            int count = readShort(pack, 0) & 0xFFFF;
            packOffsets = new int[count + 1];
            packOffsets[0] = 2 + count * 5;
            for (int i = 0; i < count; i++) {
                packOffsets[i + 1] = packOffsets[i] + readInt(pack, 2 + i * 5 + 1);
            }
            packName = name;
        } catch (IOException e) {
            debugPrint("no pack " + name);
            pack = null;
        }
    }

    static void closePack() {
        packName = null;
        pack = null;
        packOffsets = null;
    }

    /** A copy of a resource of the open pack, or null; lastResourceType tells its type. */
    static byte[] getResourceData(int index) {
        if (pack == null || index < 0 || index >= packOffsets.length - 1) {
            lastResourceType = -1;
            return null;
        }
        lastResourceType = pack[2 + index * 5] & 0xFF;
        return Arrays.copyOfRange(pack, packOffsets[index], packOffsets[index + 1]);
    }

    /** A value of a player's slot by name: "Cash", the cash the slot holds. */
    static int getSlotValue(int slot, String name) {
        return "Cash".equals(name) ? (int) GameEngine.currentCash[slot] : 0;
    }

    static byte[] readPackData(int index) {
        return getResourceData(index);
    }

    static String getMimeType(int type) {
        return MIME_TYPES[type > 0 && type < MIME_TYPES.length ? type : 0];
    }

    /** Takes the texts from a resource of the open pack: UTF-8 strings, each ended by a 0 byte. */
    static void loadTexts(int index) {
        byte[] data = getResourceData(index);
        Vector list = new Vector();
        for (int start = 0, end; data != null && start < data.length; start = end + 1) {
            for (end = start; data[end] != 0; end++) {
            }
            list.addElement(new String(data, start, end - start, java.nio.charset.Charset.forName("UTF-8")));
        }
        texts = new String[list.size()];
        list.copyInto(texts);
    }

    /** The text of an id, or "" for an id without one. */
    static String getString(int id) {
        return id >= 0 && id < texts.length ? texts[id] : "";
    }

    /** The record of a store, or null when there is none. */
    static byte[] loadRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            return store == null || store.getNumRecords() == 0 ? null : store.getRecord(1);
        } catch (IOException e) {
            debugPrint("no record " + name + ": " + e);
            return null;
        }
    }

    static void saveRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (IOException e) {
            debugPrint("record " + name + " not saved: " + e);
        }
    }

    static void deleteRecord(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (IOException e) {
            debugPrint(e.toString());
        }
    }

    /** Binary data as text (Base64), as the online profile keeps it. */
    static String encodeBytes(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    static byte[] decodeBytes(String text) {
        return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
    }

    /**
     * Data encrypted under a key, as the offline catalog and the online profile keep theirs: XXTEA
     * (the shop's TeaCipher), which keeps the data's length (every caller asks for it).
     */
    static byte[] encrypt(byte[] data, String key, boolean withLength) {
        return TeaCipher.encryptBytes(data, key);
    }

    /** The text that the data holds, decrypted; data not encrypted under the key throws. */
    static byte[] decrypt(byte[] data, String key, boolean withLength) throws IOException {
        try {
            return TeaCipher.decryptHex(TeaCipher.bytesToHex(data), key).getBytes();
        } catch (RuntimeException e) {
            throw new IOException("not encrypted under this key");
        }
    }

    /**
     * The hash that the offline catalog's records end with, and the federation's ids: MD5, as
     * lower-case hex; one a thread.
     */
    private static final ThreadLocal<MessageDigest> hash = new ThreadLocal<MessageDigest>();

    public static void hashReset() {
        try {
            hash.set(MessageDigest.getInstance("MD5"));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void hashUpdate(String text, String charset) throws UnsupportedEncodingException {
        hash.get().update(text.getBytes(charset));
    }

    public static String hashDigest() {
        StringBuilder hex = new StringBuilder();
        for (byte b : hash.get().digest()) {
            hex.append(Character.forDigit(b >> 4 & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return hex.toString();
    }

    /**
     * The web page of the online menu (GameEngine.redirectUrl) with #GAME#, #VERSION# and
     * #DEVICE# filled in, the values URL-encoded when asked. The other values are not read.
     */
    static String formatUrl(boolean signedIn, boolean encode, int first, int last) {
        String url = GameEngine.redirectUrl;
        String[] values = {"GloftTCMF", javax.microedition.c.f.asW, android.os.Build.MODEL};
        String[] names = {"#GAME#", "#VERSION#", "#DEVICE#"};
        for (int i = 0; i < names.length; i++) {
            url = url.replace(names[i], encode ? TournamentManager.encode(String.valueOf(values[i])) : String.valueOf(values[i]));
        }
        return url;
    }

    /** Shows a web page in the device's browser. */
    static void openUrl(String url) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }

    /** Ends the game: the MIDlet's activity finishes. */
    static void quit() {
        javax.microedition.c.f.asJ.finish();
    }

    static byte readByte(byte[] data, int offset) {
        return data[offset];
    }

    static short readShort(byte[] data, int offset) {
        return (short) (data[offset] & 255 | data[offset + 1] << 8);
    }

    static int readInt(byte[] data, int offset) {
        return data[offset] & 255 | (data[offset + 1] & 255) << 8 | (data[offset + 2] & 255) << 16 | data[offset + 3] << 24;
    }

    static long readLong(byte[] data, int offset) {
        return readInt(data, offset) & 0xFFFFFFFFL | (long) readInt(data, offset + 4) << 32;
    }

    static void writeShort(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
    }

    static void writeInt(byte[] data, int offset, int value) {
        writeShort(data, offset, value);
        writeShort(data, offset + 2, value >> 16);
    }

    static void writeLong(byte[] data, int offset, long value) {
        writeInt(data, offset, (int) value);
        writeInt(data, offset + 4, (int) (value >> 32));
    }

    /** Fills dst from data at offset. */
    static void readBytes(byte[] data, int offset, byte[] dst) {
        System.arraycopy(data, offset, dst, 0, dst.length);
    }

    /** Puts src into data at offset. */
    static void writeBytes(byte[] data, int offset, byte[] src) {
        System.arraycopy(src, 0, data, offset, src.length);
    }

    static float abs(float v) {
        return v < 0 ? -v : v;
    }

    static int abs(int v) {
        return v < 0 ? -v : v;
    }

    static int max(int a, int b) {
        return a > b ? a : b;
    }

    static int min(int a, int b) {
        return a < b ? a : b;
    }

    static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    /** A random number from min to max, both included. */
    static int random(int min, int max) {
        return max <= min ? min : min + random.nextInt(max - min + 1);
    }

    /** A random number from min to max that lies outside from to to (both included). */
    static int randomOutside(int min, int max, int from, int to) {
        int below = from - min;
        int above = max - to;
        if (below + above <= 0) {
            return random(min, max);
        }
        int pick = random(0, below + above - 1);
        return pick < below ? min + pick : to + 1 + pick - below;
    }

    /** World positions are fixed-point numbers: 256 is one pixel. */
    static int toFixed(int pixels) {
        return pixels << 8;
    }

    static int fromFixed(int fixed) {
        return fixed >> 8;
    }

    /** Angles run from 0 to 255 for a full turn, 0 pointing right and 64 down (screen y grows down). */
    static final int angleFull = 256;
    static final int angleHalf = 128;

    static int degreesToAngle(int degrees) {
        return degrees * angleFull / 360;
    }

    /** The angle of the direction dx, dy. */
    static int atan2(int dx, int dy) {
        return (int) Math.round(Math.atan2(dy, dx) * angleHalf / Math.PI) & angleFull - 1;
    }

    /** The cosine of an angle, 256 standing for 1. */
    static int cos(int angle) {
        return (int) Math.round(Math.cos(angle * Math.PI / angleHalf) * 256);
    }

    static int sin(int angle) {
        return (int) Math.round(Math.sin(angle * Math.PI / angleHalf) * 256);
    }

    /** The distance between two world points, in pixels. */
    static int distance(int x1, int y1, int x2, int y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        return fromFixed((int) Math.sqrt(dx * dx + dy * dy));
    }

    /** Curve parameters run from 0 to bezierScale. */
    static final int bezierScale = 256;
    private static int bezierX;
    private static int bezierY;

    /** The point at t of the curve from x0, y0 to x2, y2 drawn toward x1, y1; getBezierX and getBezierY give it. */
    static void computeBezier(int x0, int y0, int x1, int y1, int x2, int y2, int t) {
        int u = bezierScale - t;
        bezierX = (int) (((long) u * u * x0 + 2L * u * t * x1 + (long) t * t * x2) / (bezierScale * bezierScale));
        bezierY = (int) (((long) u * u * y0 + 2L * u * t * y1 + (long) t * t * y2) / (bezierScale * bezierScale));
    }

    static int getBezierX() {
        return bezierX;
    }

    static int getBezierY() {
        return bezierY;
    }

    private static int intersectX;
    private static int intersectY;

    /**
     * 1 when the segment from x1, y1 to x2, y2 (world) meets the box between corners rx1, ry1 and rx2,
     * ry2, else 0; getIntersectX and getIntersectY then give where it enters the box, in pixels.
     */
    static int intersectLineRect(int x1, int y1, int x2, int y2, int rx1, int ry1, int rx2, int ry2) {
        double enter = 0;
        double leave = 1;
        int[] delta = {x2 - x1, y2 - y1};
        int[] start = {x1, y1};
        int[] low = {min(rx1, rx2), min(ry1, ry2)};
        int[] high = {max(rx1, rx2), max(ry1, ry2)};
        for (int axis = 0; axis < 2; axis++) {
            if (delta[axis] == 0) {
                if (start[axis] < low[axis] || start[axis] > high[axis]) {
                    return 0;
                }
            } else {
                double a = (double) (low[axis] - start[axis]) / delta[axis];
                double b = (double) (high[axis] - start[axis]) / delta[axis];
                enter = Math.max(enter, Math.min(a, b));
                leave = Math.min(leave, Math.max(a, b));
            }
        }
        if (enter > leave) {
            return 0;
        }
        intersectX = fromFixed((int) (x1 + delta[0] * enter));
        intersectY = fromFixed((int) (y1 + delta[1] * enter));
        return 1;
    }

    static int getIntersectX() {
        return intersectX;
    }

    static int getIntersectY() {
        return intersectY;
    }

    static void arrayCopy(Object src, int from, Object dst, int to, int length) {
        System.arraycopy(src, from, dst, to, length);
    }

    static void fillArray(int[] array, int value) {
        Arrays.fill(array, value);
    }

    /**
     * Prepares buffered text for drawing. The game's texts read left to right with one glyph a
     * character, so they are drawn as they stand.
     */
    static void processChars(char[] chars, int length, boolean markup, boolean wrap) {
    }

    static void collectGarbage() {
        System.gc();
    }

    /** A place for a debugger to stop; the game runs on. */
    static void debugBreak() {
    }

    static void debugPrint(String message) {
        Log.d("GLLib", message);
    }

    static void reportError() {
        Log.e("GLLib", "error", new Throwable());
    }

    static void assertFailed() {
        Log.w("GLLib", "assertion failed", new Throwable());
    }
}

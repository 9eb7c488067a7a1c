package javax.microedition.lcdui;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The J2ME Graphics of this wrapper: a clip rectangle, and drawing of points in the game's screen
 * coordinates through OpenGL ES 1.x on the canvas's GL ({@link GameCanvas#gl}). Nothing is drawn
 * while no GL surface exists.
 */
public class Graphics {
    private int clipX;
    private int clipY;
    private int clipWidth = Short.MAX_VALUE;
    private int clipHeight = Short.MAX_VALUE;

    private static FloatBuffer points;
    private static FloatBuffer texturePoints;
    private static ByteBuffer colors;

    public final void setClip(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    /** Narrows the clip to its intersection with the given rectangle. */
    public final void clipRect(int x, int y, int width, int height) {
        int right = Math.min(clipX + clipWidth, x + width);
        int bottom = Math.min(clipY + clipHeight, y + height);
        clipX = Math.max(clipX, x);
        clipY = Math.max(clipY, y);
        clipWidth = Math.max(0, right - clipX);
        clipHeight = Math.max(0, bottom - clipY);
    }

    public final int getClipX() {
        return clipX;
    }

    public final int getClipY() {
        return clipY;
    }

    public final int getClipWidth() {
        return clipWidth;
    }

    public final int getClipHeight() {
        return clipHeight;
    }

    /**
     * Draws count points (x, y pairs) as the GL primitive mode, each in its ARGB colour (one colour
     * for all when argb has one entry). With a texture id, uv holds the texture coordinates of each
     * point and the colour tints the texture. Blending follows alpha; otherwise pixels of alpha 0
     * are left out.
     */
    public final void draw(int mode, float[] xy, int count, int[] argb, int textureId, float[] uv, boolean blend) {
        GL10 gl = GameCanvas.gl;
        if (gl == null || clipWidth <= 0 || clipHeight <= 0) {
            return;
        }
        if (points == null || points.capacity() < count * 2) {
            points = ByteBuffer.allocateDirect(count * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
            texturePoints = ByteBuffer.allocateDirect(count * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
            colors = ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder());
        }
        points.clear();
        points.put(xy, 0, count * 2).position(0);
        colors.clear();
        for (int i = 0; i < count; i++) {
            int c = argb[argb.length == 1 ? 0 : i];
            colors.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
        }
        colors.position(0);
        // The scissor box is in the view's pixels, whose origin is the bottom left.
        float sx = GameCanvas.getScaleX();
        float sy = GameCanvas.getScaleY();
        int screenHeight = GameCanvas.current != null ? GameCanvas.current.getHeight() : 0;
        gl.glEnable(GL10.GL_SCISSOR_TEST);
        gl.glScissor((int) (clipX * sx), (int) ((screenHeight - clipY - clipHeight) * sy), (int) (clipWidth * sx), (int) (clipHeight * sy));
        if (blend) {
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            gl.glDisable(GL10.GL_BLEND);
        }
        gl.glEnable(GL10.GL_ALPHA_TEST);
        gl.glAlphaFunc(GL10.GL_GREATER, 0);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, points);
        gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colors);
        if (textureId != 0) {
            texturePoints.clear();
            texturePoints.put(uv, 0, count * 2).position(0);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texturePoints);
        }
        gl.glDrawArrays(mode, 0, count);
        if (textureId != 0) {
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }
    }
}

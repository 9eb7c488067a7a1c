/*
 * Checks drawing by swapping the GL for a proxy that turns each triangle-strip draw into a
 * rectangle string "x,y wxh argb" in filled. Each test then draws sprites, text, an effect's
 * frames or the tile map and compares the recorded rectangles. The proxy keeps the last vertex and
 * colour buffers it was handed and reads them when glDrawArrays comes, so the pointer calls must
 * come before the draw they describe. Resources come through resource(), which opens a pack and
 * reads one entry of it.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.wrapper.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.MidpTestRunner;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.GameCanvas;

/** Sprites, text, the animation player and the tile map, from the shipped data, drawn on a GL that notes what it fills. */
@RunWith(MidpTestRunner.class)
public class DrawingTest {
    /** The rectangles filled, as "x,y wxh argb". */
    private final List<String> filled = new ArrayList<>();

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        // One-element arrays let the lambda keep replacing the buffers; they hold the last
        // pointers given until a draw reads them.
        final FloatBuffer[] points = new FloatBuffer[1];
        final ByteBuffer[] colors = new ByteBuffer[1];
        GameCanvas.gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glVertexPointer")) {
                // The pointer is the fourth argument of glVertexPointer and glColorPointer, after
                // size, type and stride.
                points[0] = (FloatBuffer) args[3];
            } else if (method.getName().equals("glColorPointer")) {
                colors[0] = (ByteBuffer) args[3];
            } else if (method.getName().equals("glDrawArrays") && (int) args[0] == GL10.GL_TRIANGLE_STRIP) {
                FloatBuffer p = points[0];
                ByteBuffer c = colors[0];
                // With two floats per vertex, floats 0 and 1 are the first corner and floats 6 and
                // 7 the fourth; a strip (100,50),(148,50),(100,98),(148,98) records "100,50
                // 48x48". The first vertex's RGBA bytes are reordered to ARGB, with alpha moved to
                // the top byte.
                filled.add((int) p.get(0) + "," + (int) p.get(1) + " " + (int) (p.get(6) - p.get(0)) + "x" + (int) (p.get(7) - p.get(1)) + " "
                        + Integer.toHexString((c.get(3) & 255) << 24 | (c.get(0) & 255) << 16 | (c.get(1) & 255) << 8 | c.get(2) & 255));
            }
            Class<?> type = method.getReturnType();
            // Every call returns the zero or false of its primitive return type, read from a new
            // one-element array, and null for void and object types; returning null where a
            // primitive is expected would fail on unboxing.
            return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
        });
    }

    /**
     * Each call opens the pack again before reading, so calls on different packs can be mixed.
     */
    private static byte[] resource(String pack, int index) {
        GLLib.openPack(pack);
        return GLLib.getResourceData(index);
    }

    @Test
    public void aSpriteDrawsItsFrame() {
        byte[] data = resource("sprites", 13);
        // The expected colour is the int the sprite data holds at offset 9, written in hex as the
        // proxy writes it.
        String colour = Integer.toHexString(GLLib.readInt(data, 9));
        GameEngine.loadSprite(data).drawTransformed(GLLib.graphics, 0, 100, 50, 0);
        assertEquals(Arrays.asList("100,50 48x48 " + colour), filled);
    }

    @Test
    public void textDrawsEachCharacterAtItsAdvanceBelowTheTop() {
        GameEngine.sprites = new BitmapFont[GameEngine.SPRITE_COUNT];
        GameEngine.loadFonts();
        GameEngine.sprites[0].drawText(GLLib.graphics, "Hi !", 10, 20, 20);
        // "Hi !" gives three rectangles: H is 7 wide at 10, i is 3 wide at 18, the space draws
        // nothing, and ! lands at 28, ten pixels past i.
        assertEquals(Arrays.asList("10,20 7x12 ffffffff", "18,20 3x12 ffffffff", "28,20 3x12 ffffffff"), filled);
    }

    @Test
    public void theMarkupCharacterAddsNoWidthToTheMeasuredText() {
        GameEngine.sprites = new BitmapFont[GameEngine.SPRITE_COUNT];
        GameEngine.loadFonts();
        GameEngine.sprites[0].measureString("Hi !");
        int width = BitmapFont.getTextWidth();
        // The width measured with '|' added must equal the plain text's width.
        GameEngine.sprites[0].measureString("Hi |!");
        assertEquals(width, BitmapFont.getTextWidth());
    }

    @Test
    public void anEffectPlaysItsFramesOnTheClockAndEnds() {
        Effect effect = new Effect(GameEngine.loadSprite(resource("sprites", 13)), 100, 50);
        effect.setAnimation(0, 1);
        // Each of the animation's two frames shows for 3 times 55 ms; the second is 4 pixels up.
        effect.draw();
        // 160 plus 10 is 170 ms, past 165, yet the index is still 0; the frame moves on only at
        // the following call, here the one with 0 ms.
        effect.advanceFrame(160);
        effect.advanceFrame(10);
        assertEquals(0, effect.getFrameIndex());
        effect.advanceFrame(0);
        assertEquals(1, effect.getFrameIndex());
        effect.draw();
        // The second frame follows the same rule: 165 ms leaves the effect running and the next
        // call ends it.
        effect.advanceFrame(165);
        assertFalse(effect.isFinished());
        effect.advanceFrame(0);
        assertTrue(effect.isFinished());
        // Only the first 12 characters, position and size, are compared, so the frame's colour
        // does not matter here.
        assertEquals(Arrays.asList("100,50 48x48", "100,46 48x48"), Arrays.asList(filled.get(0).substring(0, 12), filled.get(1).substring(0, 12)));
    }

    @Test
    public void theTileMapDrawsTheTileOfEachCellInViewFromTheCamera() {
        BitmapFont tiles = GameEngine.loadSprite(resource("sprites", GameEngine.TILESET_SPRITE));
        String[] colours = new String[4];
        for (int tile = 0; tile < 4; tile++) {
            // Drawing each of the first four tiles once at the origin gives its colour; removing
            // those rectangles leaves filled to the map alone.
            tiles.drawTransformed(GLLib.graphics, tile, 0, 0, 0);
            colours[tile] = filled.remove(0).split(" ")[2];
        }
        byte[] header = resource("map", 0);
        byte[] cells = resource("map", 1);
        Effect.initTileSets(800, 480, 800, 480);
        Effect.loadTileSet(0, header, cells, resource("map", 2), tiles, 0, 0, 0, 0);
        // The offset, 72 by 48, is one cell's width and height.
        Effect.setSpriteOffset(0, 72, 48);
        Effect.drawTileMap(GLLib.graphics, 0);
        // The camera is one cell right and down: cell (c, r) shows at ((c - 1) * 72, (r - 1) * 48).
        Set<String> expected = new HashSet<>();
        for (int r = 1; r <= 10; r++) {
            for (int c = 1; c <= 12; c++) {
                // Cells are rows of 16 bytes, so cell (c, r) is byte r * 16 + c; 255 marks an
                // empty cell. Columns 1 to 12 and rows 1 to 10 are in view: column 12 starts at
                // 792 and row 10 at 432, while row 11 would start at 480.
                int tile = cells[r * 16 + c] & 255;
                if (tile != 255) {
                    expected.add((c - 1) * 72 + "," + (r - 1) * 48 + " 72x48 " + colours[tile]);
                }
            }
        }
        Set<String> onScreen = new HashSet<>();
        for (String rect : filled) {
            String[] xy = rect.split("[, ]");
            // Rectangles that start at x 800 or y 480 or beyond are dropped, since the map may
            // draw past the view.
            if (Integer.parseInt(xy[0]) < 800 && Integer.parseInt(xy[1]) < 480) {
                onScreen.add(rect);
            }
        }
        assertEquals(expected, onScreen);
        // Cell (1, 1) is empty.
        assertFalse(filled.stream().anyMatch(rect -> rect.startsWith("0,0 ")));
    }
}

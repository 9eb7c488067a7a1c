package com.solsatra.android.GAND.GloftTCMF.cloud;

import com.solsatra.android.wrapper.GameConfig;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.CurrentDisplay;
import javax.microedition.lcdui.ag;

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

    /** A message of the glue (android.support.v4.a.i), logged when the game logs. */
    public static void logMessage(String message) {
        if (GameConfig.loggingEnabled) {
            android.util.Log.i("GloftTCMF", message);
        }
    }

    /**
     * What android.support.v4.a.j sends (on an 800x480 screen) in the shop's GLAnonCredentials
     * header. The game's own value is not in the build yet, so there is none.
     */
    public static String getLocale() {
        return null;
    }

    void resume() {
        suspended = false;
        isInterrupted = false;
        requestRedraw();
    }

    void pause() {
        suspended = true;
        // Sounds stop while the game is away.
        isInterrupted = true;
        Effect.resetAll();
    }

    @Override
    public void draw(GL10 gl) {
        if (suspended) {
            return;
        }
        lockGL();
        try {
            nextFrame();
            beginFrame(gl);
            if (title == null) {
                load();
            }
            update();
            paint();
        } finally {
            unlockGL();
        }
        requestRedraw();
    }

    @Override
    public void onPointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDown = true;
        pointerPressed = true;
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
        keyPressed = true;
    }

    @Override
    public void onKeyReleased(int code) {
        if (keyCode == code) {
            keyCode = 0;
        }
    }

    // ---------------- The game's data, and what each frame shows ----------------

    /** The asset packs: sprites, fonts, sounds, texts, the tile map and the interface layouts. */
    static final String[] packNames = {"sprites", "fonts", "sounds", "texts", "map", "layouts"};
    static final int SPRITE_COUNT = 55;
    static final int SOUND_COUNT = 54;
    /** The font sprites: resources 2k and 2k + 1 of the fonts pack hold the k-th and its character map. */
    static final int[] FONT_SPRITES = {0};
    static final int TILESET_SPRITE = 3;
    static final int TITLE_SPRITE = 4;
    static final int TEXT_TITLE = 0;
    static final int TEXT_TOUCH = 1;
    static final int TEXT_ADVISOR_FIRST = 2;
    static final int TEXT_ADVISOR_LAST = 4;
    static final int SOUND_TITLE = 0;
    static final int SOUND_VOLUME = 100;

    /** The game's sprites by id: fonts, effects, interface parts and tile sets among them. */
    static BitmapFont[] sprites;
    /** The advisor's text box. */
    static ScrollingTextPlayer scrollingText;
    /**
     * Interface layouts, each a list of elements of 12 values: 0 the kind (1 a sprite animation, 2
     * a text area), 1 to 4 the box (x, y, width, height). A sprite element has its animation in 5,
     * sprite in 6, flip in 7 and the animation shown while pressed in 11 (-1 none); a text area
     * has its width in 5, height in 6 and font sprite in 7.
     */
    static short[][][] layouts;
    /** Updates of each layout: the clock of its animations. */
    static int[] layoutTicks;
    /** A key or the pointer was pressed since the last frame's update. */
    static boolean keyPressed;
    static boolean pointerPressed;
    /** The title's animation; null until the data is loaded. */
    private Effect title;

    /** Loads the game's data: sprites, fonts, texts, layouts, sounds and the tile map. */
    private void load() {
        openPack(packNames[0]);
        sprites = new BitmapFont[SPRITE_COUNT];
        for (int i = 0; i < SPRITE_COUNT; i++) {
            sprites[i] = loadSprite(getResourceData(i));
        }
        loadFonts();
        openPack(packNames[3]);
        loadTexts(0);
        openPack(packNames[5]);
        Vector list = new Vector();
        for (byte[] data; (data = getResourceData(list.size())) != null; ) {
            short[][] layout = new short[data.length / 24][12];
            for (int i = 0; i < layout.length * 12; i++) {
                layout[i / 12][i % 12] = readShort(data, i * 2);
            }
            list.addElement(layout);
        }
        layouts = new short[list.size()][][];
        list.copyInto(layouts);
        layoutTicks = new int[layouts.length];
        Effect.init(SOUND_COUNT);
        for (int i = 0; i < SOUND_COUNT; i++) {
            Effect.loadSound(packNames[2], i);
        }
        openPack(packNames[4]);
        Effect.initTileSets(screenWidth, screenHeight, screenWidth, screenHeight);
        Effect.loadTileSet(0, getResourceData(0), getResourceData(1), getResourceData(2), sprites[TILESET_SPRITE], 0, 0, 0, 0);
        closePack();
        scrollingText = new ScrollingTextPlayer();
        title = new Effect(sprites[TITLE_SPRITE], (screenWidth - sprites[TITLE_SPRITE].getBoxWidth(0)) / 2, 60);
        title.setAnimation(0, -1);
        playSound(SOUND_TITLE);
    }

    /** A sprite of the data, or null for none. */
    static BitmapFont loadSprite(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFont sprite = new BitmapFont();
        sprite.load(data, 0);
        return sprite;
    }

    /** Loads each font not loaded yet, with its character map (32-bit numbers). */
    static void loadFonts() {
        openPack(packNames[1]);
        for (int k = 0; k < FONT_SPRITES.length; k++) {
            if (sprites[FONT_SPRITES[k]] == null) {
                BitmapFont font = loadSprite(getResourceData(2 * k));
                byte[] map = getResourceData(2 * k + 1);
                int[] chars = new int[map.length / 4];
                for (int i = 0; i < chars.length; i++) {
                    chars[i] = readInt(map, i * 4);
                }
                font.setCharMap(chars);
                sprites[FONT_SPRITES[k]] = font;
            }
        }
    }

    /** Plays a sound once; the report tells the channel it got (-1: none was free for it). */
    static void playSound(int id) {
        report("sound " + id + " channel " + Effect.playChannel(id, 1, SOUND_VOLUME, 0));
    }

    static boolean isKeyPressed() {
        return keyPressed;
    }

    static boolean isPointerPressed() {
        return pointerPressed;
    }

    private void update() {
        title.advanceFrame(frameTime);
        if (scrollingText.isActive()) {
            scrollingText.update();
        } else if (pointerPressed) {
            // A touch on the title calls the advisor.
            scrollingText.start(TEXT_ADVISOR_FIRST, TEXT_ADVISOR_LAST, 0);
        }
        keyPressed = false;
        pointerPressed = false;
    }

    private void paint() {
        Effect.drawTileMap(graphics, 0);
        report("map 0 " + Effect.getTileWidth(0) + "x" + Effect.getTileHeight(0));
        title.draw();
        report("sprite " + TITLE_SPRITE + " anim " + title.getSequenceIndex() + " frame " + title.getFrameIndex());
        drawText(TEXT_TITLE, 80);
        if (!scrollingText.isActive()) {
            drawText(TEXT_TOUCH, 300);
        }
        scrollingText.draw();
    }

    private static void drawText(int id, int y) {
        String text = getString(id);
        sprites[FONT_SPRITES[0]].drawText(graphics, text, screenWidth / 2, y, 17);
        report("text " + text);
    }

    static short getLayoutParam(int layout, int element, int param) {
        return layouts[layout][element][param];
    }

    static void setLayoutParam(int layout, int element, int param, int value) {
        layouts[layout][element][param] = (short) value;
    }

    /** Runs the layout's animations on by one update. */
    static void updateLayout(int layout) {
        layoutTicks[layout]++;
    }

    /** The element from first to last whose box, moved by dx, dy, the pointer presses; else -1. */
    static int getLayoutFrame(int layout, int first, int last, int dx, int dy) {
        for (int e = last; pointerDown && e >= first; e--) {
            short[] p = layouts[layout][e];
            if (p[0] != 0 && pointerX >= p[1] + dx && pointerX < p[1] + dx + p[3] && pointerY >= p[2] + dy && pointerY < p[2] + dy + p[4]) {
                return e;
            }
        }
        return -1;
    }

    /** Draws the sprite elements from first to last moved by dx, dy; with highlight, the selected one as pressed. */
    static void drawLayoutElement(ag g, int layout, int first, int last, int selected, boolean highlight, int dx, int dy) {
        for (int e = first; e <= last; e++) {
            short[] p = layouts[layout][e];
            if (p[0] == 1) {
                int anim = highlight && e == selected && p[11] >= 0 ? p[11] : p[5];
                BitmapFont sprite = sprites[p[6]];
                // The animation loops on its frame times, counted in layout updates.
                int frame = 0;
                int total = 0;
                for (int f = 0; f < sprite.getFrameIndex(anim); f++) {
                    total += sprite.getFrameFlags(anim, f);
                }
                for (int t = total > 0 ? layoutTicks[layout] % total : -1; t >= sprite.getFrameFlags(anim, frame); frame++) {
                    t -= sprite.getFrameFlags(anim, frame);
                }
                sprite.drawAnimFrame(g, anim, frame, p[1] + dx, p[2] + dy, p[7]);
                report("sprite " + p[6] + " anim " + anim + " frame " + frame);
            }
        }
    }

    /** Draws lines first to first + count - 1 of the text, wrapped to the text area's width. */
    static void drawLayoutText(ag g, String text, int layout, int element, int dx, int dy, int first, int count) {
        short[] p = layouts[layout][element];
        BitmapFont font = sprites[p[7]];
        short[] lines = font.layoutTextInternal(text, p[5], false);
        font.drawWrapped(g, text, lines, p[1] + dx, p[2] + dy, first, count, 20);
        StringBuffer shown = new StringBuffer("text");
        for (int i = first; i < first + count && i < lines[0]; i++) {
            shown.append(i == first ? " " : " / ").append(text.substring(lines[i * 5 + 1], lines[i * 5 + 1] + lines[i * 5 + 2]).trim());
        }
        report(shown.toString());
    }
}

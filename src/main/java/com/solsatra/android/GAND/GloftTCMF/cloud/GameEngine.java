package com.solsatra.android.GAND.GloftTCMF.cloud;

import com.solsatra.android.GAND.GloftTCMF.HttpConnection;
import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android.GAND.GloftTCMF.SplashScreenActivity;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android2d.session.GameSession;
import com.solsatra.android2d.socialnetwork.SelectedFriend;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.CurrentDisplay;
import javax.microedition.lcdui.Graphics;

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

    /** The game's anonymous credential, which android.support.v4.a.j sends in the shop's GLAnonCredentials header. */
    public static String getLocale() {
        return GameStatsReporter.createAnonymousName();
    }

    void resume() {
        suspended = false;
        isInterrupted = false;
        GameStatsReporter.onNotifyEvent();
        if (pollingThread == null) {
            pollingThread = new Thread(new PollingTask(this));
            pollingThread.start();
        }
        requestRedraw();
    }

    void pause() {
        suspended = true;
        pollingThread = null;
        GameStatsReporter.onLevelChanged();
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
            updateOnline();
            update();
            paint();
            paintOnline();
            if (saveRequested > 0 && isOwnMap() && levelLoaded) {
                saveRecords(deviceName);
                TournamentManager.saveToCloud(deviceName);
            }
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
        dragStartX = x;
        dragStartY = y;
    }

    @Override
    public void onPointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerMoved = true;
    }

    @Override
    public void onPointerReleased(int x, int y) {
        pointerDown = false;
        pointerReleased = true;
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

    /** The asset packs: the levels, sprites, fonts, sounds, texts, the tile map and the interface layouts. */
    static final String[] packNames = {"levels", "sprites", "fonts", "sounds", "texts", "map", "layouts"};
    static final int SPRITE_COUNT = 58;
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
    /** The advisor was called from the title. */
    static boolean advisorCalled;

    /** Notes the screen's centre and loads the game's data: sprites, fonts, texts, layouts, sounds, the tile map and the units' data. */
    private void load() {
        // A new engine begins at its title, with no menu, message or tip.
        levelLoaded = false;
        advisorCalled = false;
        closeMenu();
        message = -1;
        tip = -1;
        buildListShown = false;
        setHudVisible(true);
        halfWidth = toFixed(screenWidth / 2);
        halfHeight = toFixed(screenHeight / 2);
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        openPack(packNames[1]);
        sprites = new BitmapFont[SPRITE_COUNT];
        for (int i = 0; i < SPRITE_COUNT; i++) {
            sprites[i] = loadSprite(getResourceData(i));
        }
        loadFonts();
        openPack(packNames[4]);
        loadTexts(0);
        openPack(packNames[6]);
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
            Effect.loadSound(packNames[3], i);
        }
        openPack(packNames[5]);
        Effect.initTileSets(screenWidth, screenHeight, screenWidth, screenHeight);
        Effect.loadTileSet(0, getResourceData(0), getResourceData(1), getResourceData(2), sprites[TILESET_SPRITE], 0, 0, 0, 0);
        openPack(packNames[0]);
        loadUnitData(getResourceData(UNIT_DATA));
        closePack();
        scrollingText = new ScrollingTextPlayer();
        title = new Effect(sprites[TITLE_SPRITE], (screenWidth - sprites[TITLE_SPRITE].getBoxWidth(0)) / 2, 60);
        title.setAnimation(0, -1);
        playSound(SOUND_TITLE);
        startTracking();
        new Thread(new AsyncInitTask()).start();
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
        openPack(packNames[2]);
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
        if (levelLoaded) {
            updateBase();
            updateMap();
        } else if (scrollingText.isActive()) {
            scrollingText.update();
        } else if (pointerPressed && advisorCalled) {
            // Once the advisor has spoken, a touch on the title opens the player's base.
            loadGame();
        } else if (pointerPressed) {
            // A touch on the title calls the advisor.
            scrollingText.start(TEXT_ADVISOR_FIRST, TEXT_ADVISOR_LAST, 0);
            advisorCalled = true;
        }
        keyPressed = false;
        pointerPressed = false;
        pointerReleased = false;
        pointerMoved = false;
    }

    private void paint() {
        if (levelLoaded) {
            Unit.render();
            paintBase();
            return;
        }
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
    static void drawLayoutElement(Graphics g, int layout, int first, int last, int selected, boolean highlight, int dx, int dy) {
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
    static void drawLayoutText(Graphics g, String text, int layout, int element, int dx, int dy, int first, int count) {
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

    /** The map's own unit (kind 0): stats[0] and stats[1] are the map's width and height in tiles, its position the origin. */
    static Unit mapEntity;
    /** The cell map as the level laid it out, before any building stands on it. */
    static byte[] baseOccupancy;
    /** The view's top left corner on the map, in pixels. */
    static int cameraX;
    static int cameraY;
    static boolean cameraLocked;
    static boolean cameraFollowing = true;
    /** Half the screen, in world units, and the screen's centre, in pixels. */
    static int halfWidth;
    static int halfHeight;
    static int centerX;
    static int centerY;
    /** Zoom in percent; at baseZoom the map shows one to one. */
    static int baseZoom = 100;
    static int zoom = 100;

    static int getZoom() {
        return zoom;
    }

    static int getZoomBase() {
        return baseZoom;
    }

    static boolean isScaled() {
        return zoom != baseZoom;
    }

    static boolean isCloseView() {
        return zoom < baseZoom;
    }

    /** A map length on the zoomed screen. */
    static int scale(int length) {
        return length * baseZoom / zoom;
    }

    /** Brings a point of the screen (pixels; Unit.centerOnSelected gives the selected building's) to its middle. */
    static void moveCamera(int x, int y) {
        if (!cameraLocked) {
            cameraX += x - screenWidth / 2;
            cameraY += y - screenHeight / 2;
        }
    }

    /** Brings a map point (pixels) to the middle of the screen. */
    static void scrollTo(int x, int y, boolean now) {
        moveCamera(x - cameraX, y - cameraY);
    }

    static boolean isLandscape() {
        return screenWidth > screenHeight;
    }

    /** Whether a box of world corners {left, top, right, bottom} shows on the screen. */
    static boolean isOnScreen(int[] box) {
        return !isEmptyRect(box) && fromFixed(box[2]) > cameraX && fromFixed(box[0]) < cameraX + scale(screenWidth)
                && fromFixed(box[3]) > cameraY && fromFixed(box[1]) < cameraY + scale(screenHeight);
    }

    /** Whether the pointer lies in the box at left, top (screen) of the given size; the toggles are not looked at. */
    static boolean hitTest(int toggles, int left, int top, int width, int height) {
        return pointerX >= left && pointerX < left + width && pointerY >= top && pointerY < top + height;
    }

    /** What the map is: the player's own base, a battle on another's, or a visit. */
    static final int OWN_MAP = 0;
    static final int BATTLE = 1;
    static final int VISIT = 2;
    /** A battle's map after its end, until what it won is counted. */
    static final int RESULT = 3;
    static int mapMode = OWN_MAP;

    static boolean isOwnMap() {
        return mapMode == OWN_MAP;
    }

    static boolean isBattleMode() {
        return mapMode == BATTLE;
    }

    static boolean isSocialView() {
        return mapMode == VISIT;
    }

    static boolean isRemoteView() {
        return mapMode != OWN_MAP;
    }

    /** The kind of battle. */
    static final int CAMPAIGN = 0;
    static final int SKIRMISH = 1;
    static final int MULTIPLAYER = 2;
    static final int TOURNAMENT = 3;
    static final int SURVIVAL = 4;
    static final int SPECIAL_MISSION = 5;
    static int battleType = CAMPAIGN;

    static boolean isCampaignMode() {
        return battleType == CAMPAIGN;
    }

    static boolean isSkirmish() {
        return battleType == SKIRMISH;
    }

    static boolean isMultiplayer() {
        return battleType == MULTIPLAYER;
    }

    static boolean isTournamentMode() {
        return battleType == TOURNAMENT;
    }

    static boolean isSurvival() {
        return battleType == SURVIVAL;
    }

    static boolean isSpecialMission() {
        return battleType == SPECIAL_MISSION;
    }

    /** The switches of the game's modes. */
    static boolean editMode;
    static boolean buildMode;
    static boolean largeMap;
    static boolean mapExpanded;
    static boolean alternateMode;
    static boolean preset;
    static boolean restoring;
    static boolean restored;
    static boolean recording;
    static boolean localMode;
    static boolean paused;
    static boolean simulationStopped;
    static boolean doubleSpeed;
    static boolean aiControlled;
    static boolean hostMode;
    static boolean placementAllowed;
    static boolean placementStep;
    static boolean hideTrigger;
    static boolean pauseTrigger;
    static boolean hintsShown = true;
    static boolean loadAllObjects = true;
    static boolean inputLocked;
    static boolean dragMode;
    static boolean hudVisible = true;
    static boolean hideHud;
    static boolean hideOverlays;
    static boolean highDetail = true;
    static boolean scoreLocked;
    static boolean groupsEnabled;
    static boolean hintPending;
    static boolean mapChanged;
    static boolean battleFinished;
    static boolean overlayVisible;
    static boolean placementResult;
    /** Features 10000 and up, one bit each, that are switched off. */
    static int featuresOff;

    static boolean isEditMode() {
        return editMode;
    }

    static void setEditMode(boolean on) {
        editMode = on;
    }

    static boolean isBuildMode() {
        return buildMode;
    }

    static boolean isLargeMap() {
        return largeMap;
    }

    static boolean isMapExpanded() {
        return mapExpanded;
    }

    static boolean isAlternateMode() {
        return alternateMode;
    }

    static boolean isPreset() {
        return preset;
    }

    static boolean isRestoring() {
        return restoring;
    }

    static boolean isRecording() {
        return recording;
    }

    static boolean isLocalMode() {
        return localMode;
    }

    static boolean isPaused() {
        return paused;
    }

    static boolean isRunning() {
        return !paused;
    }

    static boolean isSimulationStopped() {
        return simulationStopped;
    }

    static boolean isDoubleSpeed() {
        return doubleSpeed;
    }

    static boolean isCameraFollowing() {
        return cameraFollowing;
    }

    static boolean isAiControlled() {
        return aiControlled;
    }

    static boolean isHostMode() {
        return hostMode;
    }

    static boolean isPlacementAllowed() {
        return placementAllowed;
    }

    static boolean isPlacementStep() {
        return placementStep;
    }

    static boolean isHideTriggerActive() {
        return hideTrigger;
    }

    static boolean isPauseTriggerActive() {
        return pauseTrigger;
    }

    static boolean canShowHint() {
        return hintsShown;
    }

    static boolean loadsAllObjects() {
        return loadAllObjects;
    }

    static boolean isFeatureOn(int feature) {
        return (featuresOff & 1 << feature - 10000) == 0;
    }

    static void setInputLocked(boolean on) {
        inputLocked = on;
    }

    static void setDragMode(boolean on) {
        dragMode = on;
    }

    static void setHudVisible(boolean on) {
        hudVisible = on;
    }

    static void setMapChanged(boolean on) {
        mapChanged = on;
    }

    static void setBattleFinished(boolean on) {
        battleFinished = on;
    }

    static void setOverlayVisible(boolean on) {
        overlayVisible = on;
    }

    static void setPlacementResult(boolean placed) {
        placementResult = placed;
    }

    /** The device, for the few that some steps leave out. */
    static String deviceName = android.os.Build.MODEL;
    static String[] excludedDevices = {};

    static boolean isExcludedDevice(String name) {
        for (int i = 0; i < excludedDevices.length; i++) {
            if (excludedDevices[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Where the current drag started; set when the pointer was released or moved since the last update. */
    static int dragStartX;
    static int dragStartY;
    static boolean pointerReleased;
    static boolean pointerMoved;
    static boolean touchCancelled;

    static boolean isTouchPressed() {
        return pointerDown;
    }

    static boolean isTouchReleased() {
        return pointerReleased;
    }

    static boolean isTouchMoving() {
        return pointerMoved && pointerDown;
    }

    static boolean isTouchCancelled() {
        return touchCancelled;
    }

    /** A list of whole numbers (cell indices) that the units fill and read: clearTempList, addToTempList, tempList. */
    static Object[] tempList = new Object[0];
    private static int tempListCount;

    static void clearTempList(int capacity) {
        if (tempList.length < capacity) {
            tempList = new Object[capacity];
        }
        tempListCount = 0;
    }

    static void addToTempList(Integer value) {
        if (tempListCount == tempList.length) {
            Object[] grown = new Object[tempListCount * 2 + 4];
            arrayCopy(tempList, 0, grown, 0, tempListCount);
            tempList = grown;
        }
        tempList[tempListCount++] = value;
    }

    static int tempListSize() {
        return tempListCount;
    }

    static int[] ensureArray(int[] array, int length) {
        return array != null && array.length >= length ? array : new int[length];
    }

    static byte[] ensureCapacity(byte[] array, int length) {
        return array != null && array.length >= length ? array : new byte[length];
    }

    static void fillBytes(byte[] array, byte value) {
        Arrays.fill(array, value);
    }

    static void resetRect(int[] box) {
        fillArray(box, 0);
    }

    /** No box, or one of no width or height. */
    static boolean isEmptyRect(int[] box) {
        return box == null || box[2] == box[0] || box[3] == box[1];
    }

    /** Whether two boxes {left, top, right, bottom} overlap. */
    static boolean overlaps(int[] a, int[] b) {
        return !isEmptyRect(a) && !isEmptyRect(b) && a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    /** The bounds of the unit drawn last. */
    static int[] drawnBounds = new int[4];

    static void storeBounds(int[] box) {
        arrayCopy(box, 0, drawnBounds, 0, 4);
    }

    static int percent(int part, int whole) {
        return whole == 0 ? 0 : part * 100 / whole;
    }

    static int addClamped(int value, int add, int max) {
        return min(value + add, max);
    }

    /** Stored amounts and levels are kept as they are. */
    static int encodeValue(int value) {
        return value;
    }

    static int decodeValue(int value) {
        return value;
    }

    /** Speeds and steps are per update. */
    static int scaleSpeed(int speed) {
        return speed;
    }

    static int scaleStep(int step) {
        return step;
    }

    /** A unit's speed stat in world units, and a world speed in pixels. */
    static int scaleStat(int stat) {
        return toFixed(stat);
    }

    static int toTileUnits(int speed) {
        return fromFixed(speed);
    }

    /** Movement speeds stay from one to ten pixels an update. */
    static int clampSpeed(int speed) {
        return clamp(speed, toFixed(1), toFixed(10));
    }

    /** The font the units' texts use, after prepareFont. */
    static BitmapFont font;
    static int language;
    static int currentLayer = -1;
    private static int savedClipX;
    private static int savedClipY;
    private static int savedClipWidth;
    private static int savedClipHeight;

    static void beginLayer(int layer) {
        currentLayer = layer;
    }

    static void endLayer(int layer) {
        currentLayer = -1;
    }

    static void saveState() {
        savedClipX = graphics.getClipX();
        savedClipY = graphics.getClipY();
        savedClipWidth = graphics.getClipWidth();
        savedClipHeight = graphics.getClipHeight();
    }

    static void restoreState() {
        graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    /** Sprites drawn until endZoom follow the zoom. */
    static void beginZoom() {
        setImageScale(100f * baseZoom / zoom, 100f * baseZoom / zoom, true);
    }

    static void endZoom() {
        setImageScale(100, 100, false);
    }

    /** Sprites drawn next are tinted by the colour (0 for none). */
    static void setTint(int rgb) {
        if (rgb == 0) {
            setImageTint(255, 255, 255, 255);
        } else {
            setImageTint(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, 255);
        }
    }

    static void prepareFont() {
        loadFonts();
        font = sprites[FONT_SPRITES[0]];
    }

    private static boolean hasLayoutElement(int layout, int element) {
        return layouts != null && layout < layouts.length && element < layouts[layout].length;
    }

    /** Draws a layout element moved to x, y. */
    static void drawHudPanel(int layout, int element, int x, int y) {
        if (hasLayoutElement(layout, element)) {
            drawLayoutElement(graphics, layout, element, element, -1, false, x, y);
        }
    }

    /** Fills percent of the width of the bar element, moved to x, y. */
    static void drawProgressBar(int layout, int frame, int bar, int percent, int x, int y, boolean horizontal) {
        if (hasLayoutElement(layout, bar)) {
            short[] p = layouts[layout][bar];
            setColor(0x40C040);
            fillRect(graphics, p[1] + x, p[2] + y, horizontal ? p[3] * clamp(percent, 0, 100) / 100 : p[3], horizontal ? p[4] : p[4] * clamp(percent, 0, 100) / 100);
        }
    }

    /** The button from first to last that the pointer presses, or -1. */
    static int getSelectedItem(int layout, int first, int last) {
        return getLayoutFrame(layout, first, last, 0, 0);
    }

    static void drawMenuButtons(Graphics g, int layout, int first, int last, int selected, boolean highlight) {
        drawLayoutElement(g, layout, first, last, selected, highlight, 0, 0);
    }

    /** Draws a button, as pressed while pressed unless it is disabled. */
    static void drawItemButton(Graphics g, int layout, int element, boolean pressed, boolean disabled) {
        drawLayoutElement(g, layout, element, element, pressed ? element : -1, !disabled, 0, 0);
    }

    /** Draws a line of text at the text area, in a font sprite (-1: the area's own) at the anchor. */
    static void drawItemLabel(String text, int layout, int element, int font, int anchor, int x, int y) {
        if (hasLayoutElement(layout, element)) {
            short[] p = layouts[layout][element];
            sprites[font < 0 ? p[7] : font].drawText(graphics, text, p[1] + x, p[2] + y, anchor);
            report("text " + text);
        }
    }

    static void drawHudText(Graphics g, String text, int layout, int element, boolean wrap, int x, int y) {
        if (hasLayoutElement(layout, element)) {
            drawLayoutText(g, text, layout, element, x, y, 0, 1);
        }
    }

    /** Seconds as "1h 02m", "3m 05s" or "42s"; short leaves out the smaller unit. */
    static String formatTime(int seconds, boolean compact) {
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        if (h > 0) {
            return compact ? h + "h " + m + "m" : h + "h " + m + "m " + s + "s";
        }
        return m > 0 ? m + "m " + s + "s" : s + "s";
    }

    /** A number with its thousands set apart. */
    static String formatNumber(int n) {
        String digits = String.valueOf(Math.abs(n));
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                out.append(',');
            }
            out.append(digits.charAt(i));
        }
        return (n < 0 ? "-" : "") + out;
    }

    /** The message, tip and menu shown, or -1. */
    static int message = -1;
    static int messageKind;
    static int tip = -1;
    static int menu = -1;
    static int fadeAlpha;
    static int fadeStep;

    static void showMessage(int id) {
        showMessage(id, 0);
    }

    /** A message of kind 0, or of kind 1 with secondKind. */
    static void showDialog(int id, boolean secondKind) {
        showMessage(id, secondKind ? 1 : 0);
    }

    static void showMessage(int id, int kind) {
        message = id;
        messageKind = kind;
        messageWaits = loading;
        report("message " + id);
    }

    static void showTip(int id) {
        tip = id;
    }

    static void hideTip(int id) {
        if (tip == id) {
            tip = -1;
        }
    }

    static void openMenu(int id) {
        menu = id;
    }

    static void closeMenu() {
        menu = -1;
    }

    /**
     * The base's screen, layout 10, each button followed by its word: the HUD's build and attack
     * buttons, the place and cancel buttons of a building being moved, the message (its box, text
     * and button), the tip (its strip and text) and the build list (its panel, title and buttons).
     */
    static final int LAYOUT_BASE = 10;
    static final int BUTTON_BUILD = 0;
    static final int BUTTON_ATTACK = 2;
    static final int BUTTON_PLACE = 4;
    static final int BUTTON_CANCEL = 6;
    static final int MESSAGE_BOX = 8;
    static final int BUTTON_OK = 10;
    static final int TIP_BOX = 12;
    static final int BUILD_LIST = 14;
    static final int BUILD_FIRST = 16;
    /** The buttons of menus 21 (a building's) and 44 (a collectible's, collect only), after their panel 0 and title 1. */
    static final int MENU_MOVE = 2;
    static final int MENU_UPGRADE = 4;
    static final int MENU_COLLECT = 6;
    /** Texts: the buttons' words from 330 (build, attack, place, cancel, OK, move, upgrade, collect), the units' names at 340 + type, "Level". */
    static final int TEXT_BUTTONS = 330;
    static final int TEXT_NAMES = 340;
    static final int TEXT_LEVEL = 321;
    /** The message of a building more than the town hall's level allows. */
    static final int MESSAGE_LIMIT = 240;
    /** The message shown waits for an online reply (TournamentManager shows 229 meanwhile) and closes when it is in. */
    static boolean messageWaits;
    /** The build list shows, with the building types that have data. */
    static boolean buildListShown;
    static int[] buildTypes = new int[0];
    /** A touch that began on the base's screen is the screen's until it ends: the map does not see it. */
    private static boolean baseInput;

    /** A frame of the base's screen: a press on it is answered (pressBase), and the map does not see that touch. */
    private static void updateBase() {
        if (messageWaits && !loading) {
            message = -1;
        }
        if (pointerPressed && !baseInput) {
            tip = -1;
            baseInput = pressBase();
        }
        if (baseInput) {
            baseInput = pointerDown;
            pointerPressed = false;
            pointerReleased = false;
            pointerMoved = false;
        }
        touchCancelled = baseInput;
    }

    /**
     * Answers a press on the base's screen, or returns false when it is the map's. The message
     * takes every press (its button closes it), and so does the build list (a type's button takes a
     * new building). Menu 21's and 44's buttons act on the selected unit, the place and cancel
     * buttons on the building being moved; the HUD's build button shows the list, its attack
     * button starts a battle.
     */
    private static boolean pressBase() {
        Unit selected = Unit.selected;
        if (message >= 0) {
            if (!messageWaits && getSelectedItem(LAYOUT_BASE, BUTTON_OK, BUTTON_OK) >= 0) {
                message = -1;
            }
            return true;
        }
        if (buildListShown) {
            int button = getSelectedItem(LAYOUT_BASE, BUILD_FIRST, BUILD_FIRST + 2 * buildTypes.length - 1);
            buildListShown = false;
            if (button >= 0) {
                buildNew(buildTypes[(button - BUILD_FIRST) / 2]);
            }
            return true;
        }
        if ((menu == 21 || menu == 44) && selected != null) {
            int button = getSelectedItem(menu, MENU_MOVE, MENU_COLLECT);
            if (button < 0 || !isMenuButton(selected, button)) {
                return false;
            }
            closeMenu();
            setInputLocked(false);
            if (button == MENU_MOVE) {
                // The selected building begins to move in this frame's update.
                placementAllowed = true;
                placementStep = true;
                setHudVisible(false);
            } else if (button == MENU_UPGRADE) {
                selected.setState(2);
                Unit.assignHelper(selected);
            } else if (selected.isCollectible()) {
                selected.setState(1);
            } else {
                selected.collectResource(false, true);
            }
            return true;
        }
        if (selected != null && selected.isRelocating()) {
            int button = getSelectedItem(LAYOUT_BASE, BUTTON_PLACE, BUTTON_CANCEL);
            if (button == BUTTON_PLACE) {
                selected.confirmAction(true);
                if (selected.state == 1) {
                    // A new building is built by a helper.
                    Unit.assignHelper(selected);
                }
            } else if (button == BUTTON_CANCEL) {
                selected.confirmAction(false);
            }
            return button >= 0;
        }
        if (isOwnMap() && hudVisible && menu < 0) {
            int button = getSelectedItem(LAYOUT_BASE, BUTTON_BUILD, BUTTON_ATTACK);
            if (button == BUTTON_BUILD) {
                int[] types = new int[SPRITE_COUNT];
                int count = 0;
                for (int type = 0; type < unitParams[0].length; type++) {
                    if (unitParams[0][type] != null) {
                        types[count++] = type;
                    }
                }
                buildTypes = new int[count];
                arrayCopy(types, 0, buildTypes, 0, count);
                buildListShown = true;
            } else if (button == BUTTON_ATTACK) {
                startBattle();
            }
            return button >= 0;
        }
        return false;
    }

    /** Whether a button of menu 21 or 44 is there for the unit, when it is not at work: move, upgrade up to its highest level, collect for a producer or a collectible. */
    private static boolean isMenuButton(Unit unit, int button) {
        if (unit.isActiveState()) {
            return false;
        }
        if (button == MENU_COLLECT) {
            return unit.isCollectible() || unit.isPrimaryProducer() || unit.isSecondaryProducer();
        }
        return menu == 21 && (button == MENU_MOVE || unit.getLevel() < unit.getMaxLevel());
    }

    /** A new building of the type, next to the touch, to be moved; or the limit's message when the town hall's level allows no more of it. */
    static void buildNew(int type) {
        for (int group = 1; group < 4; group++) {
            for (int index = 0; index < 10; index++) {
                if (itemIds[group][index] == type && !canBuild(group, index, false)) {
                    showMessage(MESSAGE_LIMIT, 1);
                    return;
                }
            }
        }
        Unit building = Unit.createStatic(0, 0, type);
        Unit.canAct(building);
        building.beginMove();
        setHudVisible(false);
    }

    /** Draws a button of a layout, as pressed while the pointer is on it, and its word. */
    private static void drawButton(int layout, int button, int text) {
        drawItemButton(graphics, layout, button, getSelectedItem(layout, button, button) == button, false);
        drawItemLabel(getString(text), layout, button + 1, -1, 17, 0, 0);
    }

    /** Draws the base's screen over the map: the HUD or the moving building's buttons, the build list, menu 21 or 44, the tip and the message. */
    private static void paintBase() {
        Unit selected = Unit.selected;
        if (selected != null && selected.isRelocating()) {
            drawButton(LAYOUT_BASE, BUTTON_PLACE, TEXT_BUTTONS + 2);
            drawButton(LAYOUT_BASE, BUTTON_CANCEL, TEXT_BUTTONS + 3);
        } else if (isOwnMap() && hudVisible && menu < 0) {
            drawButton(LAYOUT_BASE, BUTTON_BUILD, TEXT_BUTTONS);
            drawButton(LAYOUT_BASE, BUTTON_ATTACK, TEXT_BUTTONS + 1);
        }
        if (buildListShown) {
            drawHudPanel(LAYOUT_BASE, BUILD_LIST, 0, 0);
            drawItemLabel(getString(TEXT_BUTTONS), LAYOUT_BASE, BUILD_LIST + 1, -1, 17, 0, 0);
            for (int i = 0; i < buildTypes.length; i++) {
                drawButton(LAYOUT_BASE, BUILD_FIRST + 2 * i, TEXT_NAMES + buildTypes[i]);
            }
        }
        if ((menu == 21 || menu == 44) && selected != null) {
            drawHudPanel(menu, 0, 0, 0);
            drawItemLabel(getString(TEXT_NAMES + selected.getType()) + (menu == 21 ? ", " + getString(TEXT_LEVEL) + " " + selected.getLevel() : ""), menu, 1, -1, 20, 0, 0);
            for (int button = MENU_MOVE; button <= MENU_COLLECT; button += 2) {
                if (isMenuButton(selected, button)) {
                    drawButton(menu, button, TEXT_BUTTONS + 4 + button / 2);
                }
            }
        }
        if (tip >= 0) {
            drawHudPanel(LAYOUT_BASE, TIP_BOX, 0, 0);
            drawItemLabel(getString(tip), LAYOUT_BASE, TIP_BOX + 1, -1, 17, 0, 0);
        }
        if (message >= 0) {
            drawHudPanel(LAYOUT_BASE, MESSAGE_BOX, 0, 0);
            drawLayoutText(graphics, getString(message), LAYOUT_BASE, MESSAGE_BOX + 1, 0, 0, 0, 3);
            if (!messageWaits) {
                drawButton(LAYOUT_BASE, BUTTON_OK, TEXT_BUTTONS + 4);
            }
        }
    }

    /** Fades from alpha by step each update. */
    static void startFade(int alpha, int step) {
        fadeAlpha = alpha;
        fadeStep = step;
    }

    static final int SOUND_SHOT = 21;
    static final int SOUND_BOMB = 22;
    static final int SOUND_ROCKET = 23;
    static final int SOUND_IMPACT = 30;
    static final int SOUND_UNIT_HIT = 31;
    static final int SOUND_STRUCTURE_HIT = 33;
    static final int SOUND_HIT_SPECIAL = 34;
    static final int SOUND_HIT_UNIT = 36;
    static final int SOUND_HIT_OTHER = 37;
    static boolean isSoundPlaying(int id) {
        return Effect.isPlaying(id);
    }

    static void playShotSound() {
        playSound(SOUND_SHOT);
    }

    static void playBombSound() {
        playSound(SOUND_BOMB);
    }

    static void playRocketSound() {
        playSound(SOUND_ROCKET);
    }

    static void notifyImpact() {
        playSound(SOUND_IMPACT);
    }

    static void notifyUnitHit() {
        playSound(SOUND_UNIT_HIT);
    }

    static void notifyStructureHit() {
        playSound(SOUND_STRUCTURE_HIT);
    }

    static void onHitSpecial() {
        playSound(SOUND_HIT_SPECIAL);
    }

    static void onHitUnit() {
        playSound(SOUND_HIT_UNIT);
    }

    static void onHitOther() {
        playSound(SOUND_HIT_OTHER);
    }

    /**
     * Buildings: each type's category and index in it (-1: no data), each category's stats by index,
     * column and level (unitStats), and each one's parameters (unitParams: 0 the footprint's width,
     * 1 its height, 9 the highest level).
     */
    static int[] typeCategory = new int[0];
    static int[] typeIndex = new int[0];
    static int[][][][] unitStats = new int[0][][][];
    static int[][][] unitParams = new int[0][][];
    /** The town hall's tables by level: 2 its hit points, 3 its build time, 4 its delay, 5 and 6 what it stores of resources 1 and 0. */
    static int[][] levelTables = new int[7][0];
    /** Castles, collectibles and decorations: their types and their values by column. */
    static int[] castleTypes = new int[0];
    static int[][] castleStats = new int[0][];
    static int[] itemTypes = new int[0];
    static int[][] itemStats = new int[0][];
    static int[] decorTypes = new int[0];
    static int[][] decorParams = new int[0][];
    /**
     * Record type to sprite (and unit type) for buildings, troops, decorations, helper squads and each
     * kind's default. A troop's sprite tells it apart as the buildings' types do: the troops that shoot
     * (types 1, 5, 7 and 9) have the sprites that isRanged knows.
     */
    static int[] unitAnimIds = identity(SPRITE_COUNT);
    static int[] buildingAnimIds = {23, 8, 25, 39, 40, 14, 45, 15, 53, 5};
    static int[] decorAnimIds = identity(SPRITE_COUNT);
    static int[] squadAnimIds = identity(SPRITE_COUNT);
    static int[] defaultAnimIds = {-1, -1, -1, -1, -1, 48, -1, -1, -1};
    /** Troop types with data (-1 none), and each troop type's stats by column and level of upgrade. */
    static int[] unitTypeIds = identity(10);
    static int[][][] troopStats = new int[10][0][];
    static int[] troopLevels = new int[40];
    /** Troop values by level: base (campaign), upgrade and skill tables. */
    static int[][] baseValues = new int[0][];
    static int[][] upgradeValues = new int[0][];

    private static int[] identity(int n) {
        int[] ids = new int[n];
        for (int i = 0; i < n; i++) {
            ids[i] = i;
        }
        return ids;
    }

    private static int indexOf(int[] types, int type) {
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) {
                return i;
            }
        }
        return -1;
    }

    private static int valueAt(int[] values, int i) {
        return values != null && i >= 0 && i < values.length ? values[i] : 0;
    }

    static int getCategory(int type) {
        return type >= 0 && type < typeCategory.length ? typeCategory[type] : -1;
    }

    static int getCategoryIndex(int type) {
        return type >= 0 && type < typeIndex.length ? typeIndex[type] : -1;
    }

    /** A building's stat in a column at a level (from 0), or 0 without one. */
    static int getUnitStat(int category, int index, int column, int level) {
        if (category < 0 || category >= unitStats.length || index < 0 || index >= unitStats[category].length
                || column < 0 || column >= unitStats[category][index].length) {
            return 0;
        }
        return valueAt(unitStats[category][index][column], level);
    }

    /** The column of a stat in a category's table (each table holds every stat), or -1 without the category. */
    static int getColumnIndex(int category, int stat) {
        return category >= 0 && category < unitStats.length ? stat : -1;
    }

    static int getTypeParam(int category, int index, int param) {
        return category >= 0 && category < unitParams.length && index >= 0 && index < unitParams[category].length
                ? valueAt(unitParams[category][index], param) : 0;
    }

    static int getUnitWidth(int category, int index) {
        return getTypeParam(category, index, 0);
    }

    static int getFrameCount(int category, int index) {
        return getTypeParam(category, index, 1);
    }

    static int getTableValue(int table, int level) {
        return valueAt(levelTables[table], level);
    }

    static int getCastleIndex(int type) {
        return indexOf(castleTypes, type);
    }

    static int getCastleStat(int index, int column) {
        return index < 0 ? 0 : valueAt(castleStats[index], column);
    }

    static int getItemRow(int type) {
        return indexOf(itemTypes, type);
    }

    static int getItemValue(int row, int column) {
        return row < 0 ? 0 : valueAt(itemStats[row], column);
    }

    static int getDecorIndex(int type) {
        return indexOf(decorTypes, type);
    }

    static int getDecorParam(int index, int column) {
        return index < 0 ? 0 : valueAt(decorParams[index], column);
    }

    static int getUnitType(int id) {
        return id;
    }

    static int getTemplate(int type) {
        return type;
    }

    /** A troop type's stat at its level of upgrade, raised by bonus percent. */
    static int computeStat(int troopType, int stat, int bonus) {
        int value = troopType >= 0 && troopType < troopStats.length && stat < troopStats[troopType].length
                ? valueAt(troopStats[troopType][stat], troopLevels[troopType]) : 0;
        return value * (100 + bonus) / 100;
    }

    static int getBaseValue(int level, int column) {
        return level >= 0 && level < baseValues.length ? valueAt(baseValues[level], column) : 0;
    }

    static int getUpgradeValue(int level, int column) {
        return level >= 0 && level < upgradeValues.length ? valueAt(upgradeValues[level], column) : 0;
    }

    /** A troop type's damage (stat 4), defence (22) and hit points (3) at its level of upgrade. */
    static int getTroopAttack(int troopType) {
        return computeStat(troopType, 4, 0);
    }

    static int getTroopDefense(int troopType) {
        return computeStat(troopType, 22, 0);
    }

    static int getTroopHealth(int troopType) {
        return computeStat(troopType, 3, 0);
    }

    static void setSoldierLevel(int troopType, int level) {
        troopLevels[troopType] = level;
    }

    /** A troop type's threat, from its stats. */
    static int lookupValue(int troopType, int stat, int bonus) {
        return computeStat(troopType, stat, bonus);
    }

    /**
     * When each of the player's upgrades ends, at group * 5 + index (the other player's are
     * TournamentManager.buildUnits), and what an upgrade gives by column.
     */
    static long[] buildingTimes = new long[15];
    static int[][][] upgradeEffects = new int[3][5][13];

    static boolean isPerkActiveAt(int group, int index, long time, boolean own) {
        return (own ? buildingTimes : TournamentManager.buildUnits)[group * 5 + index] > time;
    }

    static boolean hasUpgrade(int group, int index, boolean other) {
        return isPerkActiveAt(group, index, getCurrentTime(), !other);
    }

    static boolean isPerkEnabled(int group, int index) {
        return hasUpgrade(group, index, false);
    }

    static int getUpgradeValue(int group, int index, int column) {
        return upgradeEffects[group][index][column];
    }

    /** Resources: coins (0) and food (1) are stored in storages, cash (2) is not. */
    static int coins;
    static int food;
    static int cash;
    /** Other players' resources, by player; currentPlayer is the one whose map is shown. */
    static int[][] playerResources = new int[1][3];
    static int currentPlayer;
    /** Statistics of the player (buildings destroyed 8, troops lost 9, ...) and records of levels reached. */
    static int[] statistics = new int[38];
    static int progress;
    static int experience;
    static int playerLevel = 1;
    /** What a battle won: score (resource 0) and credits (resource 1), and the mission's goals. */
    static int score;
    static int credits;
    static int currentMission = 1;
    static int[][] missionGoals = new int[1][3];
    static int threatLevel;
    static int enemiesKilled;
    static int unitsLost;
    /** Total build time of the defences that yield each resource, as the level was loaded. */
    static int totalScoutTime;
    static int totalSiegeTime;
    /** The level shown in the level-up message. */
    static int eventLevel;
    static int lastLevel;
    /** Save requests for the records: saveRequested counts them, dirtyRecords flags the records. */
    static int saveRequested;
    static int dirtyRecords;
    static int[] counters = new int[8];

    static int getResource(int type) {
        return type == 0 ? coins : type == 1 ? food : cash;
    }

    static void addResource(int type, int amount) {
        if (type == 0) {
            coins += amount;
        } else if (type == 1) {
            food += amount;
        } else {
            cash += amount;
        }
    }

    static int getGold() {
        return coins;
    }

    static int getGems() {
        return cash;
    }

    static void setCash(int amount) {
        cash = amount;
    }

    static void setCoins(int amount) {
        coins = amount;
    }

    static void setFood(int amount) {
        food = amount;
    }

    static int getPlayerResource(int type, int player) {
        return playerResources[player][type];
    }

    /** What the storages, and the town hall, can hold of a resource. */
    static int getResourceCapacity(int type) {
        int capacity = 0;
        for (Unit unit = Unit.unitLists[1]; unit != null; unit = unit.next) {
            if (unit.kind == 3 && (unit.isHeavy() || type == 0 && unit.isSiege() || type == 1 && unit.isScout())) {
                capacity += unit.getProductionRate(type);
            }
        }
        return capacity;
    }

    static void addScore(int amount) {
        score += amount;
    }

    static void addCredits(int amount) {
        credits += amount;
    }

    static void addProgress(int amount) {
        progress += amount;
    }

    static void addReward(int amount) {
        experience += amount;
    }

    /** A finished level is worth that level in experience. */
    static int getLevelReward(Unit unit) {
        return unit.getLevel();
    }

    static int getPlayerLevel() {
        return playerLevel;
    }

    static void setLevel(int level) {
        playerLevel = level;
    }

    static int getExperience() {
        return experience;
    }

    /** The experience that a level asks for. */
    static int getLevelRequirement(int level) {
        return getTableValue(0, level);
    }

    static void addStatistic(int id, int amount) {
        statistics[id] += amount;
    }

    static int getStat(int id, int fallback) {
        return statistics[id] != 0 ? statistics[id] : fallback;
    }

    /** A statistic, at most max, or the fallback while it is 0. */
    static int getStat(int id, int max, int fallback) {
        return min(getStat(id, fallback), max);
    }

    static void setStat(int id, int value) {
        statistics[id] = value;
    }

    static void updateCounter(int id, int amount) {
        counters[id] += amount;
    }

    static void refreshCounters() {
        report("enemies " + enemiesKilled + " lost " + unitsLost);
    }

    static void saveGame() {
        saveRequested++;
    }

    static void markDirty(int record) {
        dirtyRecords |= 1 << record;
    }

    /** The map changed: the path finder sees the cells again, and the view is drawn anew. */
    static void refreshMap() {
        mapChanged = true;
    }

    /** Ends a battle: what was won goes to the player's resources. */
    static void finishBattle() {
        addResource(0, score);
        addResource(1, credits);
        score = 0;
        credits = 0;
    }

    static void onUnitRemoved(boolean townHall) {
        if (townHall) {
            addStatistic(10, 1);
        }
    }

    static void clearSelection() {
        Unit.selected = null;
    }

    static void setSelection(int id) {
        if (id == -1) {
            Unit.selected = null;
        }
    }

    /** The units the game keeps track of: helpers (the builders) and units added by commands. */
    static Unit[] helpers;
    static Unit[] addedUnits = new Unit[0];

    /** One helper for each builder's hut, up to five. */
    static int getHelperCount() {
        return min(Unit.countOfType(1), 5);
    }

    static void addUnit(Unit unit) {
        Unit[] grown = new Unit[addedUnits.length + 1];
        arrayCopy(addedUnits, 0, grown, 0, addedUnits.length);
        grown[addedUnits.length] = unit;
        addedUnits = grown;
    }

    static int indexOfUnit(Unit unit) {
        for (int i = 0; i < addedUnits.length; i++) {
            if (addedUnits[i] == unit) {
                return i;
            }
        }
        return -1;
    }

    /** Training in each recorded unit: the time (ms) it is ready in column 3; a locked record waits. */
    static long[][] unitRecords = new long[0][4];
    static boolean[] lockedRecords = new boolean[0];

    static boolean isRecordLocked(int index) {
        return index < lockedRecords.length && lockedRecords[index];
    }

    static boolean isRecordReady(int readyTime) {
        return readyTime <= getCurrentTime() / 1000;
    }

    /** Troops of each type: housed in the army camps (slot), stored in the castle and out of it. */
    static int[] slotCounts = new int[10];
    static int[] storedCounts = new int[10];
    static int[] activeCounts = new int[10];
    static int[] campaignCounts = new int[10];
    static int[] restoredCounts = new int[10];
    static int[] pendingCounts = new int[10];
    static int[] garrisonCounts = new int[0];
    static int unitLimit;
    static int storageLimit;
    /** The spawn points of troops (cell indices), and the idle set to prepare. */
    static Object[] spawnPoints = new Object[0];
    static int idleIndex;
    /** The two kinds of collectible that appear on the player's base: their types, intervals (s) and last spawns. */
    static int[] spawnIds = {32, 37};
    static int[] spawnIntervals = {3600, 7200};
    static long[] lastSpawnTimes = new long[2];

    static int getSlotValue(int type, int column) {
        return slotCounts[type];
    }

    static void setSlot(int type, int change) {
        slotCounts[type] = max(0, slotCounts[type] + change);
    }

    static int getCampaignValue(int type) {
        return campaignCounts[type];
    }

    static int getUnitCount(int type, int column) {
        return getSlotValue(type, column);
    }

    static int getRestoredCount(int type) {
        return restoredCounts[type];
    }

    static int getPendingCount(int type) {
        return pendingCounts[type];
    }

    static void changeStoredCount(int type, int change) {
        storedCounts[type] += change;
    }

    static void changeActiveCount(int type, int change) {
        activeCounts[type] += change;
    }

    /** Troops housed and the room for them; troops stored in the castle and its room. */
    static int getUnitCount() {
        int count = 0;
        for (int i = 0; i < slotCounts.length; i++) {
            count += slotCounts[i];
        }
        return count;
    }

    static int getUnitLimit() {
        return unitLimit;
    }

    static int getStorageAmount() {
        int count = 0;
        for (int i = 0; i < storedCounts.length; i++) {
            count += storedCounts[i];
        }
        return count;
    }

    static int getStorageLimit() {
        return storageLimit;
    }

    static int getSpawnPointCount() {
        return spawnPoints.length;
    }

    static void prepareIdle(int index) {
        idleIndex = index;
    }

    static int getSpawnInterval(int slot, int column) {
        return spawnIntervals[slot];
    }

    static long getLastSpawnTime(int slot) {
        return lastSpawnTimes[slot];
    }

    static void markSpawned(int slot) {
        lastSpawnTimes[slot] = getCurrentTime();
    }

    /** The research under way (-1 none), its level and start (seconds), and each research's duration by level. */
    static int researchId = -1;
    static int researchLevel;
    static long researchStartTime;
    static int[][] researchDurations = new int[0][];
    /** For each of 19 items (4 in group 1, 10 in group 2, 5 in group 3) and each town hall level: how many may be had, and whether it is unlocked. */
    static int[][] maxCountTable = new int[19][11];
    static int[][] unlockTable = new int[19][11];
    static int[][] itemIds = new int[4][10];
    /** Requirements: 40 values a step for each quest. */
    static int[][] requirementData = new int[10][40];
    static int[][][] unlockLevels = new int[3][5][4];

    static int getResearchDuration(int id, int level) {
        return id >= 0 && id < researchDurations.length ? valueAt(researchDurations[id], level) : 0;
    }

    static int getRequirement(int quest, int column, int step) {
        return valueAt(requirementData[quest], step * 40 + column);
    }

    static int getUnlockLevel(int row, int column, int field) {
        return unlockLevels[row][column][field];
    }

    static int getItemId(int group, int index) {
        return itemIds[group][index];
    }

    private static int itemOf(int group, int index) {
        return group == 1 ? index : group == 2 ? 4 + index : 14 + index;
    }

    static int getLimit(int group, int index, int level) {
        return valueAt(maxCountTable[itemOf(group, index)], level);
    }

    static int countItems(int group, int index) {
        return Unit.countOfType(getItemId(group, index));
    }

    /** Whether one more may be built at the town hall's level; free ones need no room. */
    static boolean canBuild(int group, int index, boolean free) {
        Unit townHall = Unit.findOfType(6);
        return free || countItems(group, index) < getLimit(group, index, townHall == null ? 0 : townHall.getLevel());
    }

    /**
     * The records: the player ("TC"), the base as a level ("TC_LevelInfo", the records that
     * Unit.fillCollisionMap reads) and the state of each of its buildings ("TC_LevelInfoExtend").
     * The levels pack holds the base and its buildings' states as a new player starts, then the
     * player (PLAYER_DATA), then a battle's level and its buildings' states (BATTLE_LEVEL and the
     * next), then the units' data (UNIT_DATA).
     */
    static final String[] RECORD_NAMES = {"TC", "TC_LevelInfo", "TC_LevelInfoExtend"};
    static final int PLAYER_RECORD_SIZE = 1360;
    static final int PLAYER_DATA = 2;
    static final int BATTLE_LEVEL = 3;
    static final int UNIT_DATA = 5;
    /** A building's state in "TC_LevelInfoExtend", after the count (32 bits): id (16 bits), level, state, clock (64 bits), and what it holds of resources 0 and 1 (32 bits each). */
    static final int BUILDING_STATE_SIZE = 20;
    /** A map is shown, the base or a battle's; until then the title. */
    static boolean levelLoaded;
    /** Where the camera was when the pointer went down. */
    private static int pressCameraX;
    private static int pressCameraY;
    private static byte[] record;
    private static boolean writing;

    static boolean isLevelLoaded() {
        return levelLoaded;
    }

    /**
     * The units' data: rows of a length byte and 16-bit values, the table, a type, a column, then
     * values by level. Table 0 holds a building type's stats (category 0, its index the type), 1
     * its parameters (footprint, highest level), 2 the town hall's tables, 3 a troop type's stats;
     * 4, 5 and 6 a collectible's, a castle's and a decoration's values by column (each its row the
     * type); 7 how many of a building type may be had by town hall level, the column its group * 10
     * + index.
     */
    static void loadUnitData(byte[] data) {
        typeCategory = new int[SPRITE_COUNT];
        typeIndex = new int[SPRITE_COUNT];
        fillArray(typeCategory, -1);
        itemTypes = new int[SPRITE_COUNT];
        castleTypes = new int[SPRITE_COUNT];
        decorTypes = new int[SPRITE_COUNT];
        fillArray(itemTypes, -1);
        fillArray(castleTypes, -1);
        fillArray(decorTypes, -1);
        itemStats = new int[SPRITE_COUNT][];
        castleStats = new int[SPRITE_COUNT][];
        decorParams = new int[SPRITE_COUNT][];
        unitStats = new int[1][SPRITE_COUNT][24][];
        unitParams = new int[1][SPRITE_COUNT][];
        for (int pos = 0; pos < data.length; pos += 1 + 2 * (data[pos] & 255)) {
            int table = readShort(data, pos + 1);
            int type = readShort(data, pos + 3);
            int column = readShort(data, pos + 5);
            int[] values = new int[(data[pos] & 255) - 3];
            for (int i = 0; i < values.length; i++) {
                values[i] = readShort(data, pos + 7 + 2 * i);
            }
            if (table == 0) {
                typeCategory[type] = 0;
                typeIndex[type] = type;
                unitStats[0][type][column] = values;
            } else if (table == 1) {
                unitParams[0][type] = values;
            } else if (table == 2) {
                levelTables[column] = values;
            } else if (table == 3) {
                troopStats[type] = troopStats[type].length == 0 ? new int[24][] : troopStats[type];
                troopStats[type][column] = values;
            } else if (table == 4) {
                itemTypes[type] = type;
                itemStats[type] = values;
            } else if (table == 5) {
                castleTypes[type] = type;
                castleStats[type] = values;
            } else if (table == 6) {
                decorTypes[type] = type;
                decorParams[type] = values;
            } else {
                itemIds[column / 10][column % 10] = type;
                arrayCopy(values, 0, maxCountTable[itemOf(column / 10, column % 10)], 0, values.length);
            }
        }
    }

    /** Loads the player and the base from the records, or as a new player starts. */
    static void loadGame() {
        byte[] player = loadRecord(RECORD_NAMES[0]);
        if (player == null) {
            openPack(packNames[0]);
            player = getResourceData(PLAYER_DATA);
        }
        exchangePlayer(player, false);
        loadBase();
    }

    /** Shows the player's base, from its records or, the first time, from the levels pack. */
    static void loadBase() {
        byte[] level = loadRecord(RECORD_NAMES[1]);
        byte[] states = loadRecord(RECORD_NAMES[2]);
        if (level == null || states == null) {
            openPack(packNames[0]);
            level = getResourceData(0);
            states = getResourceData(1);
        }
        mapMode = OWN_MAP;
        loadMap(level, states);
    }

    /**
     * Loads a level with its buildings' levels, states, clocks and what they hold (storages and
     * the town hall in stats 22 and 23, which a battle's shots loot at the rates in 24 and 25).
     */
    static void loadMap(byte[] level, byte[] states) {
        Unit.clearSelection();
        Unit.fillCollisionMap(level);
        baseOccupancy = Unit.collisionMap.clone();
        for (int i = 0; i < readInt(states, 0); i++) {
            int at = 4 + i * BUILDING_STATE_SIZE;
            Unit unit = Unit.findById(1, readShort(states, at));
            if (unit == null) {
                continue;
            }
            unit.stats[8] = encodeValue(states[at + 2]);
            unit.lastTick = readLong(states, at + 4);
            unit.stats[22] = unit.stats[24] = readInt(states, at + 12);
            unit.stats[23] = unit.stats[25] = readInt(states, at + 16);
            if (unit.isPrimaryProducer() || unit.isSecondaryProducer()) {
                // A producer holds one resource; the other is 0.
                unit.setProgress(unit.stats[22] + unit.stats[23]);
            }
            if (unit.getLevel() > 0) {
                unit.setOrigin(unit.stats[0], unit.getAnimId(), -1);
            }
            if (states[at + 3] >= 1 && states[at + 3] <= 3) {
                unit.setState(states[at + 3]);
            }
        }
        Unit.initMap();
        levelLoaded = true;
        setMapChanged(true);
        if (Unit.red != null) {
            scrollTo(fromFixed(Unit.red.posX), fromFixed(Unit.red.posY), true);
        }
    }

    static void unloadMap() {
        Unit.releaseMapData();
        Unit.clearAll();
        Unit.clearPools();
        Unit.clearUnitBuffer();
        Unit.clearUnits();
        Unit.selected = null;
        Unit.red = null;
        helpers = null;
        addedUnits = new Unit[0];
        levelLoaded = false;
    }

    /** Writes the records of the player and of the base; the device name is the one that the callers of saveGame check. */
    static void saveRecords(String device) {
        byte[] player = loadRecord(RECORD_NAMES[0]);
        // What other parts keep in "TC" stays.
        exchangePlayer(player != null ? player : new byte[PLAYER_RECORD_SIZE], true);
        record[1303] = 1;
        saveRecord(RECORD_NAMES[0], record);
        saveRequested = 0;
        dirtyRecords = 0;
        if (!levelLoaded || !isOwnMap()) {
            // The base's two records are written from the base shown; without it they stay.
            return;
        }
        ByteArrayOutputStream level = new ByteArrayOutputStream();
        ByteArrayOutputStream states = new ByteArrayOutputStream();
        writeRow(level, new int[]{0, mapEntity.id, fromFixed(mapEntity.posX), fromFixed(mapEntity.posY), mapEntity.stats[0], mapEntity.stats[1]});
        states.write(new byte[4], 0, 4);
        byte[] state = new byte[BUILDING_STATE_SIZE];
        for (int list = 0; list < 2; list++) {
            for (Unit unit = Unit.unitLists[list]; unit != null; unit = unit.next) {
                int[] stats = unit.stats;
                if (unit.kind == 1) {
                    writeRow(level, new int[]{1, unit.id, fromFixed(unit.posX), fromFixed(unit.posY), stats[0], stats[1], stats[2]});
                } else if (unit.kind == 6) {
                    writeRow(level, new int[]{6, unit.id, fromFixed(unit.posX), fromFixed(unit.posY), stats[0], stats[1]});
                } else if (unit.kind == 3 && !unit.isNewlyPlaced()) {
                    // A building being moved stays where it stood until it is placed.
                    boolean moving = unit == Unit.selected && unit.isRelocating();
                    int x = moving ? Unit.cursorX : unit.posX;
                    int y = moving ? Unit.cursorY : unit.posY;
                    writeRow(level, new int[]{3, unit.id, 0x8000 | Unit.screenToTileX(x, y), 0x8000 | Unit.screenToTileY(x, y), stats[0], stats[1], stats[7]});
                    writeShort(state, 0, unit.id);
                    state[2] = (byte) unit.getLevel();
                    state[3] = (byte) unit.state;
                    writeLong(state, 4, unit.lastTick);
                    writeInt(state, 12, held(unit, 0));
                    writeInt(state, 16, held(unit, 1));
                    states.write(state, 0, state.length);
                }
            }
        }
        saveRecord(RECORD_NAMES[1], level.toByteArray());
        byte[] extension = states.toByteArray();
        writeInt(extension, 0, (extension.length - 4) / BUILDING_STATE_SIZE);
        saveRecord(RECORD_NAMES[2], extension);
    }

    private static void writeRow(ByteArrayOutputStream out, int[] values) {
        out.write(values.length);
        for (int i = 0; i < values.length; i++) {
            out.write(values[i]);
            out.write(values[i] >> 8);
        }
    }

    /** What a building holds of a resource: a producer what it made, a storage or the town hall its share of the player's. */
    private static int held(Unit unit, int resource) {
        if (resource == 0 ? unit.isPrimaryProducer() : unit.isSecondaryProducer()) {
            return unit.getBonus();
        }
        return (resource == 0 ? unit.isSiege() : unit.isScout()) || unit.isHeavy() ? unit.allocateResource(resource) : 0;
    }

    /** An int of the record: written from the value when writing, then read back. */
    private static int field(int offset, int value) {
        if (writing) {
            writeInt(record, offset, value);
        }
        return readInt(record, offset);
    }

    private static long field(int offset, long value) {
        if (writing) {
            writeLong(record, offset, value);
        }
        return readLong(record, offset);
    }

    /**
     * The player's part of "TC", read or written (little-endian): 0 the level (a byte), 3
     * experience, 7, 11 and 15 resources 2, 0 and 1 (cash, coins and food), 19 the collectibles'
     * last spawns (2 longs), 35 the troops housed by type (a long each, of 22), 739 progress, 743
     * the mission, 752 the troops' levels by type (an int each, of 40), 1030 when the player's
     * upgrades end (15 longs), 1151 the statistics (an int each, of 38), 1303 the record's version
     * (a byte), 1308, 1312 and 1316 the research under way, its level and its start (s).
     */
    private static void exchangePlayer(byte[] data, boolean write) {
        record = data;
        writing = write;
        playerLevel = field(0, playerLevel) & 255;
        experience = field(3, experience);
        cash = field(7, cash);
        coins = field(11, coins);
        food = field(15, food);
        for (int i = 0; i < 2; i++) {
            lastSpawnTimes[i] = field(19 + 8 * i, lastSpawnTimes[i]);
        }
        for (int i = 0; i < 10; i++) {
            slotCounts[i] = (int) field(35 + 8 * i, (long) slotCounts[i]);
            troopLevels[i] = field(752 + 4 * i, troopLevels[i]);
        }
        progress = field(739, progress);
        currentMission = field(743, currentMission);
        for (int i = 0; i < buildingTimes.length; i++) {
            buildingTimes[i] = field(1030 + 8 * i, buildingTimes[i]);
        }
        for (int i = 0; i < statistics.length; i++) {
            statistics[i] = field(1151 + 4 * i, statistics[i]);
        }
        researchId = field(1308, researchId);
        researchLevel = field(1312, researchLevel);
        researchStartTime = field(1316, (int) researchStartTime);
    }

    /** Leaves the base for a battle on the battle's map (the base menu's attack button). */
    static void startBattle() {
        openPack(packNames[0]);
        startBattle(getResourceData(BATTLE_LEVEL), getResourceData(BATTLE_LEVEL + 1));
    }

    /** Leaves the base for a battle on a level with its buildings' states (another player's base in PvP). */
    static void startBattle(byte[] level, byte[] states) {
        saveRecords(deviceName);
        unloadMap();
        mapMode = BATTLE;
        score = 0;
        credits = 0;
        enemiesKilled = 0;
        unitsLost = 0;
        loadMap(level, states);
        // The cells where no troop may land are shown; the battle's end waits for the timer set here.
        Unit.resetSelection(true);
    }

    /** The troops alive on the map, as the last update counted them. */
    static int attackerTroops;

    /** Troops alive on the map. */
    static int countTroops() {
        int count = 0;
        for (Unit unit = Unit.unitLists[1]; unit != null; unit = unit.next) {
            count += unit.kind == 4 && Unit.isTargetable(unit) ? 1 : 0;
        }
        return count;
    }

    /** A tap on a battle's map lands the first troop housed there, off the buildings' cells; elsewhere those cells blink. */
    private static void deployTroop() {
        int x = Unit.mapToScreenX(pointerX);
        int y = Unit.mapToScreenY(pointerY);
        for (int type = 0; type < slotCounts.length; type++) {
            if (slotCounts[type] > 0) {
                if (Unit.isInsideMap(x, y) && !Unit.isSolidAt(x, y)) {
                    Unit.createUnitAt(x, y, type, 1);
                    slotCounts[type]--;
                } else {
                    Unit.resetSelection(true);
                }
                return;
            }
        }
    }

    /**
     * A frame on the map. A drag moves the building being moved, or else the view; a tap selects
     * the building under it, brings it to the middle and opens its menu (21; one open closes at a
     * tap), or on a battle's map lands a troop. A battle ends when every building that counts has fallen or no troop is left;
     * once Unit has counted its rewards, the base is shown again.
     */
    private void updateMap() {
        if (pointerPressed) {
            Unit.saveMapOffset();
            pressCameraX = cameraX;
            pressCameraY = cameraY;
        }
        boolean tap = pointerReleased && abs(pointerX - dragStartX) + abs(pointerY - dragStartY) < 16;
        if (tap && menu >= 0) {
            closeMenu();
            setInputLocked(false);
            tap = false;
        }
        hideTrigger = tap && isOwnMap();
        pauseTrigger = hideTrigger;
        if (!Unit.handleInput() && pointerDown && !touchCancelled && (Unit.selected == null || !Unit.selected.isRelocating())) {
            cameraX = pressCameraX + dragStartX - pointerX;
            cameraY = pressCameraY + dragStartY - pointerY;
        }
        if (tap && isBattleMode()) {
            deployTroop();
        }
        Unit before = Unit.selected;
        Unit.update();
        if (Unit.selected != before) {
            Unit.centerOnSelected();
        }
        if (mapChanged) {
            // The buildings' cells are blocked as they now stand, for paths and for the troops.
            setMapChanged(false);
            Unit.rebuildOccupancy(false);
        }
        hideTrigger = false;
        pauseTrigger = false;
        placementAllowed = false;
        placementStep = false;
        attackerTroops = countTroops();
        if (isBattleMode() && (Unit.busyCount <= 0 || attackerTroops == 0 && getUnitCount() == 0)) {
            mapMode = RESULT;
        }
        if (battleFinished) {
            setBattleFinished(false);
            unloadMap();
            loadBase();
            saveGame();
        }
    }

    /** The game portal's client; null while online play is off (an empty game_portal setting) or not set up yet. */
    static GamePortalManager onlineServices;
    /** The web page of the online menu 56's second button (setting online_redirect_url). */
    static String redirectUrl;
    /** The tracking session's keep-alive (PollingTask) runs while this is set: from resume to pause. */
    static Thread pollingThread;
    /** The online session was started (AsyncStartTask) since the online part was set up. */
    private static boolean onlineStarted;
    /** A touch that began on a menu of the online part is that menu's until it ends. */
    private static boolean onlineInput;

    /** The game's state; STATE_SYNC while the online profile is synced (TournamentManager.update), then 0 again. */
    static int[] stateStack = new int[4];
    static int stateIndex;
    static final int STATE_SYNC = 35;
    /** What menu 47's buttons lead to: back, button 13 (keep this game), button 15 (take the online game; 467 in the other profile's mode). */
    static final int STATE_CONFLICT_BACK = 471;
    static final int STATE_KEEP_LOCAL = 1347;
    static final int STATE_TAKE_ONLINE = 1348;
    static final int STATE_TAKE_OTHER = 467;
    static final int KEY_BACK = -7;
    /** Whether the back key waits to be handled; menu 47 clears it once it took the key. */
    static boolean backHandled;

    /** The player's game as the online profile keeps it beside the records (TournamentManager.saveProfile, loadProfile). */
    static String userDisplayName;
    static int influence;
    static int lastInfluenceChange;
    static int challengeLevel = 1;
    static int tutorialStep;
    static int lastSessionTime;
    static int loginCount;
    static long shieldBegin;
    static int shieldDuration;
    static long arenaStart;
    static byte arenaType;
    static byte arenaPrizeType;
    static byte world = 1;
    static byte currentWorld = 1;
    static byte[] potions = new byte[6];
    static int[] soldierMasteries = new int[10];
    static long[][] battleUnits = new long[4][22];
    static byte[] friendRewards = new byte[40];
    static boolean facebookShared;
    static boolean profileLoaded;
    /** The 49 cards: each one's state and best state; a state up to unlockLevel is unlocked (a new player has card 0 at 4, the others at 5). */
    static byte[] cardStates = new byte[49];
    static byte[] cardBestStates = new byte[49];
    static int unlockLevel = 3;
    static boolean cardsUnlocked;
    /** The alliance (group), the chat and the friends, as the online part last heard of them. */
    static String groupId;
    static boolean groupScreenDirty;
    static int groupScreen;
    static String[] roomMembers = new String[10];
    static String chatDisplay = "";
    static boolean chatOpen;
    static int friendCount;
    static boolean facebookLinked;
    /** A leaderboard is awaited (message 229 shows meanwhile). */
    static boolean loading;
    /** The account was banned when the online part last looked. */
    static boolean lastStatusBan;

    static {
        Arrays.fill(cardStates, (byte) 5);
        cardStates[0] = 4;
    }

    /**
     * Sets up online play when the game_portal setting holds the portal's URL (AsyncInitTask, at
     * the game's start): the player's account (a new one the first time, kept in "TC_UserName"),
     * the two profiles and the portal client.
     */
    public static void initOnline() {
        initOfflineItems();
        String url = AppContext.getContext().getString(R.string.game_portal);
        if (url.length() == 0) {
            return;
        }
        // The J2ME property that the online menu 56 reads.
        System.setProperty("microedition.locale.country", java.util.Locale.getDefault().getCountry());
        redirectUrl = AppContext.getContext().getString(R.string.online_redirect_url);
        TournamentManager.newAccount = loadRecord("TC_UserName") == null;
        if (TournamentManager.newAccount) {
            TournamentManager.generatePassword();
            // A new player's name: Caesar and a number.
            TournamentManager.setPlayerName("");
            TournamentManager.saveUserName();
        } else {
            TournamentManager.loadUserName();
        }
        TournamentManager.loadMessageList();
        TournamentManager.loginStep = -1;
        TournamentManager.clearPendingBattle();
        changeState(0);
        GamePortalManager portal = new GamePortalManager(GloftTCMF.mainScreen);
        portal.baseUrl = url;
        TournamentManager.localProfile = new PlayerProfile(portal.getProfileClient());
        TournamentManager.onlineProfile = new PlayerProfile(portal.getProfileClient());
        onlineStarted = false;
        onlineServices = portal;
    }

    /** Logs in to the online services (AsyncStartTask, once the base shows); the profile is synced once the portal answers. */
    public static void startOnline() {
        TournamentManager.login(false);
        TournamentManager.loginStep = 0;
    }

    /** Saves a PvP battle's end online (ServiceTask, as the battle ends): the fight, the loot taken from the opponent, both scores and the profile. */
    static void runService() {
        TournamentManager.savePvpAttackResult();
        TournamentManager.savePvpResults();
    }

    static boolean isOnlineEnabled() {
        return onlineServices != null;
    }

    static boolean isNetworkAvailable() {
        return com.solsatra.android2d.iap.utils.DeviceInfo.isNetworkAvailable();
    }

    /** The player has an account for the online services. */
    static boolean hasSession() {
        return TournamentManager.userName.length() > 0;
    }

    static long currentTimeSeconds() {
        return getCurrentTime() / 1000;
    }

    /** 1 on a tablet (a large screen), else 0. */
    static int getDeviceType() {
        int size = AppContext.getContext().getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 0;
    }

    static boolean isLoading() {
        return loading;
    }

    static void setLoading(boolean on) {
        loading = on;
    }

    static boolean isChatOpen() {
        return chatOpen;
    }

    /** A chat table (TournamentManager's, each message's fields: group, level, name, room, room id, device, text, time, read) as the lines shown: name: text. */
    static String formatChat(String[][] table) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < table.length; i++) {
            if (table[i] != null && table[i][0] != null) {
                text.append(TournamentManager.decode(table[i][2])).append(": ").append(table[i][6]).append('\n');
            }
        }
        return text.toString();
    }

    static void setGroupScreen(int screen) {
        groupScreen = screen;
    }

    static void setFriendCount(int count) {
        friendCount = count;
    }

    static void setFacebookLinked(boolean linked) {
        facebookLinked = linked;
    }

    static void setWorld(byte id) {
        world = id;
    }

    static void setCurrentWorld(byte id) {
        currentWorld = id;
    }

    static int getWorld() {
        return world;
    }

    static void setInfluence(int value) {
        influence = value;
    }

    static void addInfluence(int change) {
        influence += change;
    }

    /** The player's power: their influence. */
    static int getPower() {
        return influence;
    }

    static int getSessionId() {
        return loginCount;
    }

    static String getAllianceName() {
        return groupId;
    }

    static boolean isInAlliance() {
        return groupId != null;
    }

    static String getFacebookName(SelectedFriend user) {
        return user.getName();
    }

    /** A battle while the tutorial is not done is the tutorial's. */
    static boolean isTutorialBattle() {
        return !GameConfig.tutorialDone;
    }

    /** A tracking session has started and is not stopped. */
    static boolean isSessionActive() {
        return GameSession.getInstance() != null && GameSession.getState() != 0;
    }

    int getLanguageIndex() {
        return language;
    }

    /** A language's code, as web pages take it. */
    String getLanguageCode(int index) {
        return SplashScreenActivity.languageCodes[index];
    }

    static void setPotion(int index, byte count) {
        potions[index] = count;
    }

    /** The cards changed: reports how many are unlocked. */
    static void updateCards() {
        int unlocked = 0;
        for (int i = 0; i < cardStates.length; i++) {
            unlocked += cardStates[i] <= unlockLevel ? 1 : 0;
        }
        report("cards " + unlocked + " of " + cardStates.length + " unlocked");
    }

    /** The research under way ("TC" 1308 on, the profile's _scdt): 0 its id, 1 its level, 2 its start. */
    static void setScheduleTime(int index, int value) {
        if (index == 0) {
            researchId = value;
        } else if (index == 1) {
            researchLevel = value;
        } else {
            researchStartTime = value;
        }
    }

    /** A menu's opening fade (startFade) is its transition. */
    static boolean isTransitioning() {
        return fadeStep != 0;
    }

    static void updateTransition() {
        fadeAlpha += fadeStep;
        if (fadeAlpha <= 0 || fadeAlpha >= 255) {
            finishTransition();
        }
    }

    static void finishTransition() {
        fadeStep = 0;
    }

    static boolean isBackPressed() {
        return keyPressed && keyCode == KEY_BACK;
    }

    static void changeState(int state) {
        stateStack[stateIndex] = state;
    }

    /** What kind of reply a portal request's is, for TournamentManager.handleResponseError (0: none it tells apart). */
    private static int responseIdOf(String tag) {
        if (tag == GamePortalManager.leaderboardPostEntryTag || tag == GamePortalManager.leaderboardRetrieveEntryTag) {
            return ResponseIds.LEADERBOARD_UPDATE;
        }
        return tag == GamePortalManager.osirisShowMyGroupTag ? ResponseIds.SHOW_MY_GROUP : 0;
    }

    /**
     * A portal request's reply (GamePortalRequest): the tick makes the portal ready; the profile's
     * replies fill the profile and its etag; an opponent found starts the PvP battle on their base;
     * lists go to TournamentManager's cache under the request's name (or its tag); an alliance
     * created, shown or joined is the player's.
     */
    static void onRequestSuccess(GamePortalRequest request) throws Exception {
        JsonObject reply = new JsonObject(request.connection.responseBody);
        String tag = request.tag;
        String name = request.serverUrl == null || request.serverUrl.length() == 0 ? tag : request.serverUrl;
        if (tag == GamePortalManager.netCheckTag) {
            onlineServices.portalReady = true;
        } else if (tag == GamePortalManager.profileInitTag || tag == GamePortalManager.profileSaveTag) {
            TournamentManager.localProfile.saving = false;
            TournamentManager.localProfile.setEtag(PlayerProfile.PROFILE_KEY, reply.getString("etag"));
        } else if (tag == GamePortalManager.profileGetTag) {
            // The player's own profile, or another player's (TournamentManager.requestOtherProfile).
            PlayerProfile profile = PlayerProfile.LOAD_ACTION.equals(request.serverUrl) ? TournamentManager.localProfile : TournamentManager.onlineProfile;
            profile.setEntry(PlayerProfile.PROFILE_KEY, reply.getString(PlayerProfile.PROFILE_KEY));
            profile.setEtag(PlayerProfile.PROFILE_KEY, reply.getString("etag"));
        } else if (tag == GamePortalManager.findPvpOpponentTag) {
            TournamentManager.loadPvpInfo((JsonObject) reply.get("opponent"));
            if (TournamentManager.hasLevelInfo() && levelLoaded && isOwnMap()) {
                battleType = MULTIPLAYER;
                startBattle(TournamentManager.levelInfo, pvpStates(TournamentManager.levelInfo));
            }
        } else if (reply.get("entries") != null) {
            TournamentManager.putCache(name, reply.getArray("entries"));
        } else if (reply.get("groups") != null) {
            TournamentManager.putCache(name, reply.getArray("groups"));
        } else if (tag == GamePortalManager.osirisLeaveGroupTag) {
            TournamentManager.resetGroupChat();
        } else if (reply.get("group") != null) {
            groupId = ((JsonObject) reply.get("group")).getString("id");
        }
        groupScreenDirty = true;
        // The wait for a leaderboard (message 229) ends with its reply.
        if (responseIdOf(tag) == ResponseIds.LEADERBOARD_UPDATE) {
            setLoading(false);
        }
    }

    /**
     * The states of an opponent's buildings, which their profile does not bring: each at level 1;
     * the town hall holds what may be looted of their coins and food (TournamentManager.calcResource).
     */
    private static byte[] pvpStates(byte[] level) {
        ByteArrayOutputStream states = new ByteArrayOutputStream();
        states.write(new byte[4], 0, 4);
        byte[] state = new byte[BUILDING_STATE_SIZE];
        int count = 0;
        for (int pos = 0; pos < level.length; pos += 1 + 2 * (level[pos] & 255)) {
            if (readShort(level, pos + 1) == 3) {
                boolean townHall = readShort(level, pos + 9) == 6;
                writeShort(state, 0, readShort(level, pos + 3));
                state[2] = 1;
                writeInt(state, 12, townHall ? TournamentManager.calcResource(0) : 0);
                writeInt(state, 16, townHall ? TournamentManager.calcResource(1) : 0);
                states.write(state, 0, state.length);
                count++;
            }
        }
        byte[] all = states.toByteArray();
        writeInt(all, 0, count);
        return all;
    }

    /** A portal request that failed (HTTP) or was refused (a code other than 200): TournamentManager handles it by its kind. */
    static void onRequestError(GamePortalRequest request) {
        HttpConnection connection = request.connection;
        int code = connection.responseCode;
        try {
            code = connection.responseCode == 200 ? new JsonObject(connection.responseBody).getInt("code") : code;
        } catch (Exception e) {
            // A reply without a code keeps the HTTP status.
        }
        if (request.tag == GamePortalManager.profileSaveTag) {
            TournamentManager.localProfile.saving = false;
        }
        TournamentManager.handleResponseError(responseIdOf(request.tag), code, connection.errorMessage, null, request.serverUrl);
        setLoading(false);
    }

    /**
     * A reply of the online services (the Profile library): errors go to TournamentManager; a
     * login brings the portal's access token, a room its messages, a leaderboard its entries (in
     * the cache under the request's tag), the inbox its messages (their read flags kept).
     */
    static void onProfileResult(int responseId, int code, String body, Exception exception, String tag) {
        // The profile store's ("std") and the offline catalog's ("oi") answers go to their own
        // clients; the cloud save's to its client, then to TournamentManager, for the next frame.
        if (tag != null && (tag.startsWith("std") || tag.startsWith("oi"))) {
            ProfileClient.recordResult(responseId, body, tag, code, exception);
            ErrorReporter.report(responseId, body, tag, code, null, exception);
            return;
        }
        if (tag != null && tag.startsWith(RmsStore.TAG)) {
            RmsStore.onAnswer(code, body, tag);
            TournamentManager.processCloudResult();
            cloudAnswered = true;
            return;
        }
        if (TournamentManager.handleResponseError(responseId, code, body, exception, tag)) {
            return;
        }
        try {
            JsonObject reply = new JsonObject(body);
            if (responseId == ResponseIds.LOGIN) {
                onlineServices.fallbackUrl = reply.getString("access_token");
                refreshOfflineItems();
            } else if (responseId == ResponseIds.ROOM_MESSAGES) {
                TournamentManager.parseChatMessage(body);
            } else if (responseId == ResponseIds.LEADERBOARD_UPDATE) {
                TournamentManager.putCache(tag, reply.getArray("entries"));
                setLoading(false);
            } else if (responseId == ResponseIds.MESSAGES) {
                JsonObject[] messages = reply.getArray("json");
                for (int i = 0; i < messages.length; i++) {
                    if (TournamentManager.getMessageLevel(messages[i].getString("id")) == -1) {
                        TournamentManager.addMessageEntry(messages[i].getString("id"), 0);
                    }
                }
                TournamentManager.restoreFromCloud(body);
            }
        } catch (Exception e) {
            debugPrint("online reply " + responseId + ": " + e);
            setLoading(false);
        }
    }

    /**
     * A frame of online play, before the game's: the portal's requests and replies; the online
     * session once the base shows, and the profile's sync; the menus that TournamentManager asks
     * for (47 when the online game is another device's, 56 for a banned account), which take the
     * input while they show; and a PvP battle's end, saved online.
     */
    private void updateOnline() {
        if (onlineServices == null) {
            return;
        }
        onlineServices.update();
        if (!onlineStarted && levelLoaded && isOwnMap()) {
            onlineStarted = true;
            changeState(STATE_SYNC);
            new Thread(new AsyncStartTask()).start();
        }
        TournamentManager.update();
        lastStatusBan = TournamentManager.isBannedFlag();
        int state = stateStack[stateIndex];
        if (state == STATE_SYNC && TournamentManager.loginStep == 1 && !TournamentManager.pendingSync && TournamentManager.localProfile.isLoaded()) {
            changeState(0);
        } else if (state == STATE_KEEP_LOCAL || state == STATE_TAKE_ONLINE || state == STATE_TAKE_OTHER || state == STATE_CONFLICT_BACK) {
            if (state == STATE_KEEP_LOCAL) {
                TournamentManager.saveProfile();
            } else if (state != STATE_CONFLICT_BACK) {
                // The online game replaces this one: records, then the base; then it is this device's.
                unloadMap();
                TournamentManager.loadProfile();
                loadGame();
                TournamentManager.saveProfile();
            }
            TournamentManager.clearPendingBattle();
            TournamentManager.loginStep = 3;
            closeMenu();
            changeState(0);
        }
        if (TournamentManager.isBannedFlag()) {
            openMenu(56);
        } else if (TournamentManager.isPendingBattle()) {
            openMenu(47);
        }
        if (menu == 47 || menu == 56 || onlineInput) {
            if (menu == 47) {
                TournamentManager.updateOnlineState();
            } else if (menu == 56) {
                TournamentManager.handleOnlineRedirect();
            }
            onlineInput = pointerDown;
            pointerPressed = false;
            pointerReleased = false;
            keyPressed = false;
        }
        updateCloud();
        if (isMultiplayer() && mapMode == RESULT) {
            battleType = CAMPAIGN;
            // The loot is what the opponent loses; won when no building that counts stands.
            TournamentManager.preparePvpResult(-score, -credits, Unit.busyCount <= 0 ? 1 : 0);
            new Thread(new ServiceTask(this)).start();
        }
    }

    /** Draws the online menu shown over the game. */
    private static void paintOnline() {
        if (menu == 47) {
            TournamentManager.drawOnlineInfo();
        } else if (menu == 56) {
            TournamentManager.drawOnlineButton();
        }
    }

    /** The game found no record "TC" as it started tracking: the player's first start. */
    static boolean isFirstLaunch;
    /** The name reported for an alliance that has none. */
    static String defaultAllianceName = "0";
    /** The anonymous name the tracking session was started under ("anonymous:" and the device's id). */
    static String anonymousId;
    /** The last battle for its report: stars won, its length (s) and its opponent. */
    static int battleStars;
    static int battleDuration;
    static int battleTargetId;
    /** A purchase's report: the player (slot) whose cash it names, that cash before and at the purchase. */
    static int cashSlot;
    static long[] currentCash = new long[1];
    static long[] previousCash = new long[1];
    /** A spend that costs the player nothing is under way. */
    static boolean freeSpendPending;

    /**
     * Starts tracking as the game loads, when it is on: the daily counters (anew once a day has
     * passed), the leaderboard reports' clocks and the tracking session.
     */
    static void startTracking() {
        if (!isTrackingEnabled()) {
            return;
        }
        isFirstLaunch = loadRecord(RECORD_NAMES[0]) == null;
        GameStatsReporter.loadDailyCounters();
        if (GameStatsReporter.isDayElapsed()) {
            GameStatsReporter.resetDailyCounters();
            GameStatsReporter.saveDailyCounters();
        }
        GameStatsReporter.loadLeaderboardTimes();
        GameStatsReporter.initTracking();
    }

    static void setAnonymousId(String id) {
        anonymousId = id;
    }

    /** The device's id (Android's ANDROID_ID). */
    static String getDeviceIdentifier() {
        return AppContext.getAndroidId();
    }

    /** The player's alliance's id as a number, 0 outside one. */
    static int getAllianceId() {
        try {
            return Integer.parseInt(groupId);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Alliance wars and revenge fights: the game has neither. */
    static boolean isAllianceBattle() {
        return false;
    }

    static boolean isRevengeBattle() {
        return false;
    }

    /** The buildings on the player's map. */
    static int getBuildingCount() {
        int count = 0;
        for (Unit unit = Unit.unitLists[1]; unit != null; unit = unit.next) {
            count += unit.kind == 3 ? 1 : 0;
        }
        return count;
    }

    /** The town hall's level, which sets what the base may build. */
    static int getDefenseLevel() {
        for (Unit unit = Unit.unitLists[1]; unit != null; unit = unit.next) {
            if (unit.kind == 3 && unit.isHeavy()) {
                return unit.getLevel();
            }
        }
        return 0;
    }

    static int getCurrentSlot() {
        return currentPlayer;
    }

    /** Takes the player's cash (resource 2) anew; what it was becomes the previous value. */
    static void refreshSlot() {
        previousCash[currentPlayer] = currentCash[currentPlayer];
        currentCash[currentPlayer] = cash;
    }

    /** The game's default catalog config, in the assets, encrypted under the catalog's key. */
    static final String OFFLINE_ITEMS = "/offline_items";

    /**
     * The offline catalog at the game's start (AsyncInitTask): under its key (the setting
     * offline_items_key, which the profile store's copy is kept under too), the config stored by
     * the last refresh, or else the game's default.
     */
    static void initOfflineItems() {
        ErrorReporter.cryptKey = AppContext.getContext().getString(R.string.offline_items_key);
        OfflineConfigStore.getInstance().initOfflineItems(OFFLINE_ITEMS);
    }

    /**
     * Refreshes the catalog once signed in, on a WorkerThread: the profile store's client starts
     * (ProfileTask), then the config in force and the next one are fetched and stored.
     */
    static void refreshOfflineItems() {
        ErrorReporter reporter = ErrorReporter.getInstance();
        if (!reporter.busy) {
            reporter.state = 1;
            reporter.busy = true;
            reporter.done = false;
            new WorkerThread(reporter, new Object[] {Integer.valueOf(1), Integer.valueOf(2)}).start();
        }
    }

    /** Set when a cloud save's answer is in (onProfileResult), until the next frame takes it. */
    private static volatile boolean cloudAnswered;

    /** A restore's save read from the cloud, in the frame after: a mandatory one replaces this game (records, then the base). */
    private static void updateCloud() {
        if (!cloudAnswered) {
            return;
        }
        cloudAnswered = false;
        if (TournamentManager.isCloudModeB()) {
            TournamentManager.setLoadMode(-1);
            unloadMap();
            TournamentManager.clearBackup();
            loadGame();
        }
    }
}

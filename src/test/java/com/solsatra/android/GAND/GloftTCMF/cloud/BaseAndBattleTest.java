package com.solsatra.android.GAND.GloftTCMF.cloud;

import static com.solsatra.android.GAND.GloftTCMF.cloud.GameBench.frames;
import static com.solsatra.android.GAND.GloftTCMF.cloud.GameBench.press;
import static com.solsatra.android.GAND.GloftTCMF.cloud.GameBench.tap;
import static com.solsatra.android.GAND.GloftTCMF.cloud.GameBench.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import javax.microedition.MidpTestRunner;

/** The game from its start, by taps on the base's screen: the player's base, a battle from it, and the records that keep the base between runs. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "land")
public class BaseAndBattleTest {
    @Before
    public void newProcess() throws Exception {
        GameBench.launch();
        // The collectibles appear at the same places in each run.
        GLLib.random.setSeed(1);
        GameBench.toBase();
        // The tap that opened the base opened the town hall's menu too; a tap off its buttons closes it.
        tap(400, 100);
    }

    /** Where a tile is on the screen. */
    private static int screenX(int tx, int ty) {
        return Unit.mapXFromScreen(Unit.tileToPixelX(tx, ty));
    }

    private static int screenY(int tx, int ty) {
        return Unit.mapYFromScreen(Unit.tileToPixelY(tx, ty));
    }

    /** The row of a level record (kind, id, x, y, type, ...) of a building of the type at a tile column. */
    private static int[] findBuilding(byte[] level, int type, int tileX) {
        for (int pos = 0; pos < level.length; pos += 1 + 2 * level[pos]) {
            int[] row = new int[level[pos]];
            for (int i = 0; i < row.length; i++) {
                row[i] = GLLib.readShort(level, pos + 1 + 2 * i);
            }
            if (row[0] == 3 && row[4] == type && row[2] == (0x8000 | tileX) - 0x10000) {
                return row;
            }
        }
        return null;
    }

    /** What the last frame drew. */
    private static String drawn() {
        return String.join("; ", GLLib.frameReport);
    }

    /** Selects the building with a tap on a tile of its footprint that no other building's box covers: its menu opens. */
    private static void select(Unit u) {
        GameEngine.scrollTo(GLLib.fromFixed(u.posX), GLLib.fromFixed(u.posY), true);
        int tx = Unit.screenToTileX(u.posX, u.posY);
        int ty = Unit.screenToTileY(u.posX, u.posY);
        int w = u.getFootprintWidth();
        for (int i = 0; i < w * u.getAnimFrames(); i++) {
            int x = Unit.tileToPixelX(tx + i % w, ty + i / w) + GLLib.toFixed(36);
            int y = Unit.tileToPixelY(tx + i % w, ty + i / w);
            boolean alone = true;
            for (Unit o = Unit.unitLists[1]; o != null; o = o.next) {
                alone &= o == u || o.kind != 3 || x < o.bounds[0] || x >= o.bounds[2] || y < o.bounds[1] || y >= o.bounds[3];
            }
            if (alone) {
                tap(Unit.mapXFromScreen(x), Unit.mapYFromScreen(y));
                break;
            }
        }
        assertEquals(u, Unit.selected);
    }

    /** Drags the building being moved with the finger to a tile: its footprint follows, to the left of the finger. */
    private static void drag(Unit u, int tx, int ty) {
        touch(MotionEvent.ACTION_DOWN, Unit.mapXFromScreen(u.posX) + 20, Unit.mapYFromScreen(u.posY) + 20);
        frames(1);
        int x = screenX(tx, ty) + 36 * u.getAnimFrames() + 5;
        int y = screenY(tx, ty) + 5;
        touch(MotionEvent.ACTION_MOVE, x, y);
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
        assertEquals(tx, Unit.screenToTileX(u.posX, u.posY));
        assertEquals(ty, Unit.screenToTileY(u.posX, u.posY));
    }

    /** Builds a coin mine (type 10) from the build list, moves it with the finger to tile 2, 4 and places it. */
    private static Unit buildMine() {
        // The collectibles, at random places, are taken away first.
        for (Unit u = Unit.unitLists[1], next; u != null; u = next) {
            next = u.next;
            if (u.kind == 3 && u.isCollectible()) {
                u.removePlayerOwnedUnit();
            }
        }
        press(GameEngine.LAYOUT_BASE, GameEngine.BUTTON_BUILD);
        assertTrue("the list shows the building types", drawn().contains("text Coin mine; ") && drawn().contains("text Wall"));
        press(GameEngine.LAYOUT_BASE, GameEngine.BUILD_FIRST + 2 * Arrays.binarySearch(GameEngine.buildTypes, 10));
        Unit mine = Unit.selected;
        assertTrue(mine.isRelocating());
        assertTrue("the place and cancel buttons show", drawn().contains("text Place; ") && drawn().contains("text Cancel"));
        drag(mine, 2, 4);
        press(GameEngine.LAYOUT_BASE, GameEngine.BUTTON_PLACE);
        frames(1);
        return mine;
    }

    @Test
    public void aBuildingFromTheBuildListIsPlacedBuiltSavedAndMoved() {
        Unit mine = buildMine();
        assertEquals("being built", 1, mine.state);
        assertEquals("a helper walks to it", mine, GameEngine.helpers[0].target);
        int[] row = findBuilding(GLLib.loadRecord("TC_LevelInfo"), 10, 2);
        assertNotNull("saved with the base", row);
        assertEquals(0x8000 | 4, row[3] & 0xFFFF);
        // Its five seconds of building pass.
        mine.lastTick -= 5000;
        frames(2);
        assertEquals("built", 4, mine.state);
        assertEquals(1, mine.getLevel());
        byte[] states = GLLib.loadRecord("TC_LevelInfoExtend");
        int at = 4;
        while (GLLib.readShort(states, at) != mine.id) {
            at += GameEngine.BUILDING_STATE_SIZE;
        }
        assertEquals("saved at level 1", 1, states[at + 2]);
        assertEquals("and working", 4, states[at + 3]);
        // A tap on empty ground lets it go; a tap on it selects it and opens its menu, whose move button takes it.
        tap(400, 100);
        select(mine);
        assertEquals(21, GameEngine.menu);
        assertTrue(drawn().contains("text Coin mine, Level 1; ") && drawn().contains("text Move; "));
        press(21, GameEngine.MENU_MOVE);
        assertTrue(mine.isRelocating());
        drag(mine, 4, 1);
        press(GameEngine.LAYOUT_BASE, GameEngine.BUTTON_PLACE);
        assertFalse(mine.isRelocating());
        frames(1);
        row = findBuilding(GLLib.loadRecord("TC_LevelInfo"), 10, 4);
        assertEquals("saved where it stands", 0x8000 | 1, row[3] & 0xFFFF);
        assertEquals(mine.id, row[1]);
    }

    @Test
    public void menu21UpgradesABuildingByAHelper() {
        Unit storage = Unit.findOfType(9);
        select(storage);
        press(21, GameEngine.MENU_UPGRADE);
        assertEquals("upgrading", 2, storage.state);
        assertEquals("a helper walks to it", storage, GameEngine.helpers[0].target);
        storage.lastTick -= 10000;
        frames(2);
        assertEquals(2, storage.getLevel());
        assertEquals("it holds more, with the town hall", 4000 + 1000, GameEngine.getResourceCapacity(0));
        // At its highest level the menu has no upgrade button.
        storage.stats[8] = storage.getMaxLevel();
        tap(400, 100);
        select(storage);
        assertFalse(drawn().contains("text Upgrade"));
        press(21, GameEngine.MENU_UPGRADE);
        assertEquals(4, storage.state);
    }

    @Test
    public void aCollectibleStandsOnItsFootprintAndPaysWhenCollected() throws Exception {
        Unit item = null;
        for (Unit u = Unit.unitLists[1]; u != null; u = u.next) {
            item = u.kind == 3 && u.isCollectible() ? u : item;
        }
        assertEquals(2, item.getFootprintWidth());
        assertEquals(2, item.getAnimFrames());
        int tx = Unit.screenToTileX(item.posX, item.posY);
        int ty = Unit.screenToTileY(item.posX, item.posY);
        assertTrue("its cells are taken", Unit.collisionMap[(ty + 1) * Unit.getMapWidth() + tx + 1] != GameEngine.baseOccupancy[(ty + 1) * Unit.getMapWidth() + tx + 1]);
        int cash = GameEngine.cash;
        select(item);
        assertEquals(44, GameEngine.menu);
        press(44, GameEngine.MENU_COLLECT);
        assertEquals("being collected", 1, item.state);
        item.lastTick -= 10000;
        for (int i = 0; i < 200 && Unit.findById(1, item.id) != null; i++) {
            frames(1);
            Thread.sleep(10);
        }
        assertNull("gone", Unit.findById(1, item.id));
        assertEquals("paid", cash + GameEngine.getItemValue(GameEngine.getItemRow(item.getType()), 8), GameEngine.cash);
    }

    @Test
    public void aBuildingMoreThanTheTownHallAllowsShowsTheLimitsMessage() {
        int camps = Unit.countOfType(11);
        press(GameEngine.LAYOUT_BASE, GameEngine.BUTTON_BUILD);
        press(GameEngine.LAYOUT_BASE, GameEngine.BUILD_FIRST + 2 * Arrays.binarySearch(GameEngine.buildTypes, 11));
        assertEquals(GameEngine.MESSAGE_LIMIT, GameEngine.message);
        assertTrue(drawn().contains("text You have as many of these") && drawn().contains("text OK"));
        assertEquals("none more", camps, Unit.countOfType(11));
        // The message takes every tap until its button closes it.
        press(GameEngine.LAYOUT_BASE, GameEngine.BUTTON_BUILD);
        assertEquals(GameEngine.MESSAGE_LIMIT, GameEngine.message);
        press(GameEngine.LAYOUT_BASE, GameEngine.BUTTON_OK);
        assertEquals(-1, GameEngine.message);
        assertFalse(GameEngine.buildListShown);
    }

    @Test
    public void aBattleIsFoughtToItsEndAndTheLootComesHome() throws Exception {
        int coins = GameEngine.coins;
        int food = GameEngine.food;
        press(GameEngine.LAYOUT_BASE, GameEngine.BUTTON_ATTACK);
        assertTrue(GameEngine.isBattleMode());
        int targets = Unit.busyCount;
        assertTrue(targets > 0);
        // Troops land where the taps are, off the buildings.
        for (int i = 0; i < 20; i++) {
            tap(screenX(i % 2 == 0 ? 1 : 0, 1 + i % 5), screenY(i % 2 == 0 ? 1 : 0, 1 + i % 5) + 10);
        }
        assertEquals(20, GameEngine.countTroops());
        assertEquals(0, GameEngine.getUnitCount());
        for (int i = 0; i < 2000 && GameEngine.mapMode != GameEngine.RESULT; i++) {
            frames(1);
            Thread.sleep(10);
        }
        assertEquals("won: every building that counts fell", 0, Unit.busyCount);
        int loot = GameEngine.score + GameEngine.credits;
        assertTrue("looted", GameEngine.score > 0 && GameEngine.credits > 0);
        for (int i = 0; i < 400 && !GameEngine.isOwnMap(); i++) {
            frames(1);
            Thread.sleep(10);
        }
        assertTrue("home again", GameEngine.isOwnMap() && GameEngine.isLevelLoaded());
        assertEquals(coins + food + loot, GameEngine.coins + GameEngine.food);
        frames(1);
        byte[] player = GLLib.loadRecord("TC");
        assertEquals("saved", GameEngine.coins, GLLib.readInt(player, 11));
    }

    @Test
    public void theBaseIsThereAgainAtTheNextRun() throws Exception {
        Unit mine = buildMine();
        mine.lastTick -= 5000;
        frames(2);
        // The coin mine of the first base is full: collected, its coins go to the storages.
        Unit first = Unit.findById(1, 4);
        tap(400, 100);
        select(first);
        press(21, GameEngine.MENU_COLLECT);
        frames(1);
        int coins = GameEngine.coins;
        assertTrue(coins > 500);
        int[] troops = GameEngine.slotCounts.clone();
        // A new process: nothing of the game is left in memory.
        GameEngine.unloadMap();
        GameEngine.coins = GameEngine.food = GameEngine.cash = 0;
        Arrays.fill(GameEngine.slotCounts, 0);
        newProcess();
        assertEquals(coins, GameEngine.coins);
        assertTrue(Arrays.equals(troops, GameEngine.slotCounts));
        Unit again = null;
        for (Unit u = Unit.unitLists[1]; u != null; u = u.next) {
            if (u.kind == 3 && u.getType() == 10 && Unit.screenToTileX(u.posX, u.posY) == 2 && Unit.screenToTileY(u.posX, u.posY) == 4) {
                again = u;
            }
        }
        assertNotNull("the mine stands where it was placed", again);
        assertEquals(1, again.getLevel());
        frames(1);
        assertEquals("working", 4, again.state);
    }
}

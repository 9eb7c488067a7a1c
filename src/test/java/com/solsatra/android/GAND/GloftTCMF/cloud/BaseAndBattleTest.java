package com.solsatra.android.GAND.GloftTCMF.cloud;

import static com.solsatra.android.GAND.GloftTCMF.cloud.GameBench.frames;
import static com.solsatra.android.GAND.GloftTCMF.cloud.GameBench.tap;
import static com.solsatra.android.GAND.GloftTCMF.cloud.GameBench.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import javax.microedition.MidpTestRunner;

/** The game from its start: the player's base, a battle from it, and the records that keep the base between runs. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "land")
public class BaseAndBattleTest {
    @Before
    public void newProcess() throws Exception {
        GameBench.launch();
        GameBench.toBase();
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

    /** Builds a coin mine (type 10) from the shop, moves it with the finger to tile 2, 4 and places it. */
    private static Unit buildMine() {
        // The collectibles, at random places, are taken away first.
        for (Unit u = Unit.unitLists[1], next; u != null; u = next) {
            next = u.next;
            if (u.kind == 3 && u.isCollectible()) {
                u.removePlayerOwnedUnit();
            }
        }
        tap(screenX(8, 1), screenY(8, 1));
        BaseBench.press("build", 10);
        Unit mine = Unit.selected;
        assertTrue(mine.isRelocating());
        // The finger takes it and drags it: it follows, its footprint to the left of the finger.
        touch(MotionEvent.ACTION_DOWN, Unit.mapXFromScreen(mine.posX) + 20, Unit.mapYFromScreen(mine.posY) + 20);
        frames(1);
        int x = screenX(2, 4) + 36 * mine.getAnimFrames() + 5;
        int y = screenY(2, 4) + 5;
        touch(MotionEvent.ACTION_MOVE, x, y);
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
        assertEquals(2, Unit.screenToTileX(mine.posX, mine.posY));
        assertEquals(4, Unit.screenToTileY(mine.posX, mine.posY));
        BaseBench.press("place", 0);
        frames(1);
        return mine;
    }

    @Test
    public void aBuildingPlacedByTouchIsBuiltAndSaved() {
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
        // A tap on empty ground lets it go; a tap on it selects it and opens its menu.
        tap(screenX(8, 8) - 30, screenY(8, 8) + 300);
        tap(Unit.mapXFromScreen(mine.posX) + 40, Unit.mapYFromScreen(mine.posY) + 40);
        assertEquals(mine, Unit.selected);
        assertEquals(21, GameEngine.menu);
    }

    @Test
    public void aBattleIsFoughtToItsEndAndTheLootComesHome() throws Exception {
        int coins = GameEngine.coins;
        int food = GameEngine.food;
        BaseBench.press("battle", 0);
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
        tap(Unit.mapXFromScreen(first.posX) + 20, Unit.mapYFromScreen(first.posY) + 20);
        BaseBench.press("collect", 0);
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

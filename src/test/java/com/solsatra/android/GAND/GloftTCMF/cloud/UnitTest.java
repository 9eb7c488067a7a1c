/*
 * Tests Unit's base and battle rules on a 12 by 12 map built in memory: building placement, path
 * finding, a helper walking to a mine, mine output into storage, and ranged, hand-to-hand and
 * tower fights. setUp loads the sprites from pack 1, clears Unit's pools and selection, and fills
 * GameEngine's type tables. With those tables, four building types get 2 by 2 footprints, three
 * levels, hit points and build times. Each test encodes level records with level() and loads them
 * through fillCollisionMap and initMap. It then advances the game with step() and reads Unit and
 * GameEngine statics directly.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.wrapper.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.microedition.MidpTestRunner;

/** The rules of the base and the battle, on a small map loaded through Unit's own level reader. */
@RunWith(MidpTestRunner.class)
public class UnitTest {
    /**
     * Map size in tiles; cell() indexes collisionMap row by row with W as the row length.
     */
    static final int W = 12;
    static final int H = 12;
    /**
     * Building type ids, used as indexes into the type tables filled in setUp.
     */
    static final int CASTLE = 1;
    static final int TOWER = 8;
    static final int STORAGE = 9;
    static final int MINE = 10;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        // A fixed screen and a 50 ms frame make each step cover the same time on every run.
        GLLib.screenWidth = 800;
        GLLib.screenHeight = 480;
        GLLib.frameTime = 50;
        // Each resource of pack 1 is loaded as a sprite at its own index before the pack is
        // closed.
        GLLib.openPack(GameEngine.packNames[1]);
        GameEngine.sprites = new BitmapFont[GameEngine.SPRITE_COUNT];
        for (int i = 0; i < GameEngine.SPRITE_COUNT; i++) {
            GameEngine.sprites[i] = GameEngine.loadSprite(GLLib.getResourceData(i));
        }
        GLLib.closePack();
        GameEngine.mapMode = GameEngine.OWN_MAP;
        // Both last spawn times are set to half of Long.MAX_VALUE, far past any current time.
        GameEngine.lastSpawnTimes = new long[]{Long.MAX_VALUE / 2, Long.MAX_VALUE / 2};
        GameEngine.coins = GameEngine.food = GameEngine.cash = 0;
        Unit.selected = null;
        Unit.clearSelection();
        Unit.clearPools();
        Unit.clearUnitBuffer();
        GameEngine.helpers = null;
        // Buildings: category 0, a row a type; 2 by 2 tiles, up to level 3.
        GameEngine.typeCategory = new int[GameEngine.SPRITE_COUNT];
        GameEngine.typeIndex = new int[GameEngine.SPRITE_COUNT];
        // Every type starts with category -1; only the four buildings below get category 0, each
        // with an index equal to its id.
        Arrays.fill(GameEngine.typeCategory, -1);
        // Room for 20 stat columns per type, each an array of values by level.
        GameEngine.unitStats = new int[1][GameEngine.SPRITE_COUNT][20][];
        GameEngine.unitParams = new int[1][GameEngine.SPRITE_COUNT][];
        for (int type : new int[]{CASTLE, TOWER, STORAGE, MINE}) {
            GameEngine.typeCategory[type] = 0;
            GameEngine.typeIndex[type] = type;
            // Width and height of 2 tiles first; the last value, 3, is the highest level.
            GameEngine.unitParams[0][type] = new int[]{2, 2, 0, 0, 0, 0, 0, 0, 0, 3};
            stat(type, 8, 300, 400, 500);     // hit points
            stat(type, 9, 60, 120, 240);      // build time (s)
        }
        stat(MINE, 12, 500, 1000, 2000);      // what it holds
        stat(MINE, 13, 3600, 7200, 14400);    // what it makes an hour
        stat(STORAGE, 12, 1000, 2000, 4000);  // what it stores
    }

    /**
     * byLevel[0] is the value at level 1, as the mine test's cap of 500 after levelUp shows.
     */
    static void stat(int type, int column, int... byLevel) {
        GameEngine.unitStats[0][type][column] = byLevel;
    }

    /** A level: each record its length, then its 16-bit values (kind, id, x, y, ...). */
    static byte[] level(int[]... records) {
        // The length goes out as a single byte, then each value low byte first. For example,
        // 0x8001 becomes 0x01, 0x80.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int[] r : records) {
            out.write(r.length);
            for (int v : r) {
                out.write(v & 255);
                out.write(v >> 8 & 255);
            }
        }
        return out.toByteArray();
    }

    static int[] map() {
        // Kind 0 record whose last two values give the map's width and height.
        return new int[]{0, 0, 0, 0, W, H};
    }

    /** A block of w by h cells with value 1 << bit, at tile tx, ty. */
    static int[] area(int tx, int ty, int bit, int w, int h) {
        // Converts the tile to a pixel position: tile (5, 0) gives x 180 and y -120. bit 5 marks
        // cells with 32, the value the helper test checks for.
        return new int[]{1, 0, (tx + ty) * 36, (ty - tx) * 24, bit, w, h};
    }

    /** A building of a type at a tile. */
    static int[] building(int id, int type, int tx, int ty) {
        // Coordinates go in as tile numbers with bit 0x8000 set, where area() passes pixel
        // positions.
        return new int[]{3, id, 0x8000 | tx, 0x8000 | ty, type, 0, 0};
    }

    static void load(int[]... records) {
        Unit.fillCollisionMap(level(records));
        // Copied before initMap, so later changes to collisionMap leave this base map as loaded.
        GameEngine.baseOccupancy = Unit.collisionMap.clone();
        Unit.initMap();
    }

    static int cell(int tx, int ty) {
        return Unit.collisionMap[ty * W + tx];
    }

    /** One update of every unit, a frame of 50 ms after the last. */
    static void step() {
        GLLib.frameCounter++;
        Unit.update();
    }

    static int count(int kind) {
        int n = 0;
        // Only list 1 is counted; the tests find their buildings and create their troops in that
        // list.
        for (Unit u = Unit.unitLists[1]; u != null; u = u.next) {
            n += u.kind == kind ? 1 : 0;
        }
        return n;
    }

    static int tileX(Unit u) {
        return Unit.screenToTileX(u.posX, u.posY);
    }

    static int tileY(Unit u) {
        return Unit.screenToTileY(u.posX, u.posY);
    }

    /** Brings every building to level 1 through the level editor. */
    static void levelUp() {
        // Build mode is on only during the level change and is cleared right after, so later steps
        // run as normal play.
        GameEngine.buildMode = true;
        Unit.adjustLevels(true, false);
        GameEngine.buildMode = false;
    }

    /** Troop type 5 shoots (its sprite, 14, is one that isRanged knows): 200 hit points, 60 damage, a reach of 150, a shot each 300 ms, 5 pixels an update. */
    static void archers() {
        GameEngine.troopStats[5] = new int[24][];
        GameEngine.troopStats[5][3] = new int[]{200};
        GameEngine.troopStats[5][4] = new int[]{60};
        GameEngine.troopStats[5][20] = new int[]{150};
        GameEngine.troopStats[5][21] = new int[]{300};
        GameEngine.troopStats[5][23] = new int[]{50};
    }

    @Test
    public void buildingsGoOnlyOnFreeCellsOfTheMap() {
        // Column 5 is blocked in rows 0 to 9, and the castle covers tiles 1 to 2 both ways. A 2 by
        // 2 mine at (4, 2) reaches column 5, one at (2, 2) overlaps the castle, and one at (11, 2)
        // would need column 12.
        load(map(), area(5, 0, 5, 1, 10), building(1, CASTLE, 1, 1));
        step();
        Unit mine = Unit.createStatic(Unit.tileToPixelX(7, 2), Unit.tileToPixelY(7, 2), MINE);
        assertTrue(mine.canPlaceAt(mine.posX, mine.posY));
        assertFalse("on the blocked cells", mine.canPlaceAt(Unit.tileToPixelX(4, 2), Unit.tileToPixelY(4, 2)));
        assertFalse("on the castle", mine.canPlaceAt(Unit.tileToPixelX(2, 2), Unit.tileToPixelY(2, 2)));
        assertFalse("off the edge", mine.canPlaceAt(Unit.tileToPixelX(11, 2), Unit.tileToPixelY(11, 2)));
        mine.confirmAction(true);
        assertEquals("building", 1, mine.state);
        Unit store = Unit.createStatic(Unit.tileToPixelX(8, 3), Unit.tileToPixelY(8, 3), STORAGE);
        // The mine at (7, 2) covers tiles 7 to 8 by 2 to 3, so a storage at (8, 3) overlaps it;
        // (7, 5) is clear.
        assertFalse("on the new mine", store.canPlaceAt(store.posX, store.posY));
        assertTrue(store.canPlaceAt(Unit.tileToPixelX(7, 5), Unit.tileToPixelY(7, 5)));
        store.confirmAction(false);
        assertNull("cancelled", Unit.findById(1, store.id));
    }

    @Test
    public void aPathUpAndAcrossTurnsOnlyOnce() throws Exception {
        load(map());
        // pathFinder is private and static, so it is read through reflection. Four directions
        // allow only straight moves.
        java.lang.reflect.Field field = Unit.class.getDeclaredField("pathFinder");
        field.setAccessible(true);
        PathFinder finder = (PathFinder) field.get(null);
        finder.directionCount = 4;
        // From (3, 11) facing up to (5, 9): straight up, one turn, then across.
        finder.findPath(3, 11, 0, 5, 9, 0, 0, W, H, false);
        // The buffer runs from the goal back to the start. 9 * W + 5 = 113 is (5, 9), then (4, 9)
        // and (3, 9), then down column 3 to the start at (3, 11).
        assertArrayEquals(new short[]{9 * W + 5, 9 * W + 4, 9 * W + 3, 10 * W + 3, 11 * W + 3}, Arrays.copyOf(finder.pathBuffer, finder.getPathLength()));
    }

    @Test
    public void helperWalksAroundBlockedCells() {
        // A line of blocked cells down column 5, open only in the last two rows.
        load(map(), area(5, 0, 5, 1, 10), building(1, CASTLE, 1, 1), building(2, MINE, 8, 1));
        step();
        Unit mine = Unit.findById(1, 2);
        mine.setState(1);
        Unit.assignHelper(mine);
        Unit helper = GameEngine.helpers[0];
        int lowest = 0;
        for (int i = 0; i < 1000 && helper.state != 5; i++) {
            step();
            // Bit 32 is the wall's mark from area(); it must never be set under the helper on any
            // step.
            assertEquals("on a blocked cell", 0, cell(tileX(helper), tileY(helper)) & 32);
            lowest = Math.max(lowest, tileY(helper));
        }
        assertEquals("at work", 5, helper.state);
        assertTrue("through the gap", lowest >= 10);
        // Within 1.5 tiles of the mine's centre, (8.5, 1.5), on both axes.
        assertTrue("next to the mine", Math.abs(tileX(helper) - 8.5) <= 1.5 && Math.abs(tileY(helper) - 1.5) <= 1.5);
    }

    @Test
    public void minesFillUpToTheirCapacityAndStoragesTakeWhatFits() {
        load(map(), building(1, MINE, 2, 2), building(2, STORAGE, 6, 6));
        levelUp();
        step();
        Unit mine = Unit.findById(1, 1);
        // Two hours at level 1's 3600 an hour make 7200, but level 1 holds only 500.
        mine.lastTick -= 2 * 3600 * 1000;
        mine.updateProduction(false);
        assertEquals("two hours of 3600 an hour, held to 500", 500, mine.getBonus());
        GameEngine.coins = 800;
        // Resource 0 here is the 800 coins set above. The 1000 storage takes 200, leaving 300 in
        // the mine; a second collect moves nothing and shows message 1161.
        mine.collectResource(false, true);
        assertEquals("the storage holds 1000", 1000, GameEngine.getResource(0));
        assertEquals(300, mine.getBonus());
        mine.collectResource(false, true);
        assertEquals(1000, GameEngine.getResource(0));
        assertEquals(300, mine.getBonus());
        assertEquals("storage full", 1161, GameEngine.message);
    }

    @Test
    public void shotsWearABuildingDownUntilItFalls() {
        archers();
        load(map(), building(1, STORAGE, 6, 6));
        levelUp();
        GameEngine.mapMode = GameEngine.BATTLE;
        step();
        Unit storage = Unit.findById(1, 1);
        Unit.createUnitAt(Unit.tileToPixelX(2, 2), Unit.tileToPixelY(2, 2), 5, 1);
        // Column 6 of a building's stats holds its current hit points: 300 at level 1, five hits
        // of 60.
        int hp = storage.stats[6];
        boolean shot = false;
        for (int i = 0; i < 1000 && storage.state != 7; i++) {
            step();
            // Set once a kind 5 unit has appeared in list 1 during any step.
            shot |= count(5) > 0;
            assertTrue(storage.stats[6] <= hp);
            hp = storage.stats[6];
        }
        assertTrue("shot at", shot);
        assertEquals("fallen", 7, storage.state);
        assertFalse(Unit.isTargetable(storage));
    }

    @Test
    public void aTroopThatFightsHandToHandWearsDownTheBuildingItReaches() {
        // Type 0 fights hand to hand: a reach of 60, a blow of 40 each second.
        GameEngine.troopStats[0] = new int[24][];
        GameEngine.troopStats[0][3] = new int[]{300};
        GameEngine.troopStats[0][4] = new int[]{40};
        GameEngine.troopStats[0][20] = new int[]{60};
        // One blow each 1000 ms, so 2000 steps of 50 ms give about 100 s to walk over and strike.
        GameEngine.troopStats[0][21] = new int[]{1000};
        GameEngine.troopStats[0][23] = new int[]{60};
        load(map(), building(1, STORAGE, 6, 6));
        levelUp();
        GameEngine.mapMode = GameEngine.BATTLE;
        step();
        // As the game does once the map's cells are marked.
        Unit.rebuildOccupancy(false);
        Unit storage = Unit.findById(1, 1);
        Unit.createUnitAt(Unit.tileToPixelX(2, 2), Unit.tileToPixelY(2, 2), 0, 1);
        int hp = storage.stats[6];
        for (int i = 0; i < 2000 && storage.stats[6] == hp; i++) {
            step();
        }
        assertTrue("struck", storage.stats[6] < hp);
    }

    @Test
    public void aTowerShootsAnAttackerDead() {
        archers();
        stat(TOWER, 8, 3000);
        stat(TOWER, 12, 80);   // damage
        stat(TOWER, 13, 6);    // reach, in tiles
        stat(TOWER, 16, 500);  // time between shots
        load(map(), building(1, TOWER, 5, 5));
        levelUp();
        GameEngine.mapMode = GameEngine.BATTLE;
        step();
        Unit tower = Unit.findById(1, 1);
        Unit archer = Unit.createUnitAt(Unit.tileToPixelX(2, 2), Unit.tileToPixelY(2, 2), 5, 1);
        int killed = GameEngine.enemiesKilled;
        // The archer starts at 200, so three tower shots of 80 take it to 120, 40, then below
        // zero.
        int hp = 200;
        for (int i = 0; i < 1000 && Unit.findById(1, archer.id) != null; i++) {
            step();
            assertTrue(archer.stats[3] <= hp);
            hp = archer.stats[3];
        }
        assertNull("dead and gone", Unit.findById(1, archer.id));
        // Only the archer dies, so the kill count rises by exactly one.
        assertEquals(killed + 1, GameEngine.enemiesKilled);
        assertTrue("its own shots hit first", tower.stats[6] < 3000);
    }
}

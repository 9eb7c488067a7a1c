/*
 * Builds the text the runner prints about the map, in one of two forms. report() clears startHp
 * whenever the player's own base is loaded. On the first report away from it, report() records
 * each building's hit points (stats[6]) by id, and later reports measure battle damage against
 * that record. On the own map it lists every building with building(), then resources against
 * capacity, housed troops, the selection and the camera. Elsewhere it prints the battle's
 * counters.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.util.HashMap;
import java.util.Map;

/**
 * What the runner prints of the map: the base's buildings, resources and troops, the selected
 * building, the menu, message and tip shown, and a battle's troops, damage and result.
 */
public class BaseBench {
    /** Hit points of the battle's buildings when it began, by id. */
    private static final Map<Integer, Integer> startHp = new HashMap<>();

    /**
     * For example, a type 10 building at tile 2,4, level 1, state 4 gives "10@2,4 L1 s4 hp"
     * followed by its hit points; " holds N" is added only when the bonus is positive.
     */
    static String building(Unit u) {
        return u.getType() + "@" + Unit.screenToTileX(u.posX, u.posY) + "," + Unit.screenToTileY(u.posX, u.posY) + " L" + u.getLevel() + " s" + u.state + " hp" + u.stats[6]
                + (u.getBonus() > 0 ? " holds " + u.getBonus() : "");
    }

    public static String report() {
        // A battle's buildings as it began (the attack button's, or a PvP one the portal started).
        if (GameEngine.isOwnMap()) {
            startHp.clear();
        }
        // True only on the first report after leaving the base, so each battle is recorded once.
        boolean begun = startHp.isEmpty() && !GameEngine.isOwnMap();
        for (Unit u = Unit.unitLists[1]; begun && u != null; u = u.next) {
            if (u.kind == 3) {
                startHp.put(u.id, u.stats[6]);
            }
        }
        StringBuilder s = new StringBuilder();
        int standing = 0;
        int damage = 0;
        for (Unit u = Unit.unitLists[1]; u != null; u = u.next) {
            if (u.kind == 3 && GameEngine.isOwnMap()) {
                s.append(s.length() == 0 ? "  base:" : ",").append(" ").append(building(u));
            } else if (u.kind == 3 && Unit.isTargetable(u)) {
                standing++;
            }
        }
        for (Map.Entry<Integer, Integer> e : startHp.entrySet()) {
            Unit u = Unit.findById(1, e.getKey());
            // A building missing from the list counts all its starting hit points, and negative
            // hit points count as 0. With a start of 300, a building now at 120 adds 180; one at
            // -20, or gone, adds 300.
            damage += e.getValue() - (u == null ? 0 : Math.max(0, u.stats[6]));
        }
        int[] r = {GameEngine.coins, GameEngine.food, GameEngine.cash};
        StringBuilder troops = new StringBuilder();
        // With slotCounts {0, 3, 2} this gives " 3 of type 1 2 of type 2"; if no slot holds any, "
        // none".
        for (int type = 0; type < GameEngine.slotCounts.length; type++) {
            troops.append(GameEngine.slotCounts[type] > 0 ? " " + GameEngine.slotCounts[type] + " of type " + type : "");
        }
        troops.append(troops.length() == 0 ? " none" : "");
        if (GameEngine.isOwnMap()) {
            // The selection's screen position is scaled from 800×480 to 470×320 with integer
            // division: x 400 becomes 235, y 240 becomes 160.
            s.append("\n  resources: coins ").append(r[0]).append("/").append(GameEngine.getResourceCapacity(0)).append(", food ").append(r[1]).append("/")
                    .append(GameEngine.getResourceCapacity(1)).append(", cash ").append(r[2]).append("; troops housed").append(troops)
                    .append("; selected ").append(Unit.selected == null ? "none" : building(Unit.selected) + (Unit.selected.isRelocating() ? " moving" : "")
                            + " at view " + Unit.mapXFromScreen(Unit.selected.posX) * 470 / 800 + "," + Unit.mapYFromScreen(Unit.selected.posY) * 320 / 480)
                    .append(GameEngine.menu >= 0 ? ", menu " + GameEngine.menu : "").append(GameEngine.message >= 0 ? ", message " + GameEngine.message : "")
                    .append(GameEngine.tip >= 0 ? ", tip " + GameEngine.tip : "")
                    .append("; view at ").append(GameEngine.cameraX).append(",").append(GameEngine.cameraY);
        } else {
            // A result appears only in RESULT mode: won when busyCount is at most 0, else lost.
            s.append("  battle: troops alive ").append(GameEngine.countTroops()).append(", housed").append(troops).append(", buildings standing ").append(standing)
                    .append(" of ").append(startHp.size()).append(", to destroy ").append(Unit.busyCount).append(", damage dealt ").append(damage)
                    .append(", loot coins ").append(GameEngine.score).append(" food ").append(GameEngine.credits)
                    .append(", troops fallen ").append(GameEngine.enemiesKilled)
                    .append(GameEngine.mapMode == GameEngine.RESULT ? ", result " + (Unit.busyCount <= 0 ? "won" : "lost") : "");
        }
        return s.toString();
    }
}

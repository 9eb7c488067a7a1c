package com.solsatra.android.GAND.GloftTCMF.cloud;

/**
 * Units form singly linked lists through next; unitLists[1] is the list scanned for lookups and
 * area effects.
 */
final class Unit {
    int[] stats;
    int[] bounds = new int[4];
    private int[] cellPos;
    static Unit[] unitLists;
    private static Unit[] bufferSmall = new Unit[10];
    private static Unit[] allUnits = new Unit[110];
    private static Unit[] pendingUnits;
    private static int pendingCount;
    private static boolean alertFlag = false;
    int screenX;
    int screenY;
    int id;
    int kind;
    int posY;
    int posX;
    private SoundManager anim;
    SoundManager actionAnim;
    private int velX;
    private int velY;
    Unit target;
    private ChainedNode path;
    static boolean checkBlocked = false;
    private static PathFinder hud;
    private static boolean dragging;
    private static boolean blinking;
    private static boolean busy;
    private static boolean autoTarget;
    private static int animState;
    private int active;
    int state;
    Unit next;

    /**
     * Maps x to an entity kind and subtype: 5 gives kind 47; x 0, 1, 2, 3, 4 give kind 51 with
     * subtypes 2, 0, 3, 1, 4.
     */
    public static void createFromCommand(int type, int command, int x) {
        int subType = 0;
        int entityKind = 51;

        switch (x) {
            case 5:
                entityKind = 47;
                break;
            case 0:
                subType = 2;
                break;
            case 2:
                subType = 3;
                break;
            case 4:
                subType = 4;
                break;
            case 3:
                subType = 1;
                break;
            case 1:
                break;
            default:
                entityKind = -1;
        }

        // Only entityKind can be -1 here. An unknown x creates nothing, but the counter and
        // message below still run.
        if (entityKind != -1 && subType != -1) {
            Unit unit = getOrCreateUnit(type, command, entityKind, subType);
            unit.sendEvent(subType, 1);

            if (x == 5) {
                BitmapFont model = GameState.models[entityKind];
                unit.actionAnim = unit.drawItem(model, unit.actionAnim, 1, 1);
            }

            GameState.addUnit(unit);
        }

        GameState.updateCounter(5, 1);

        if (x == 4) {
            GameState.showMessage(41);
        } else {
            GameState.showMessage(40);
        }
    }

    /**
     * blinking follows dragging. The selection is cleared only when not dragging, and the pending
     * value is set only when dragging.
     */
    public static void resetSelection(boolean p) {
        dragging = p;
        busy = false;
        blinking = dragging;

        if (!dragging) {
            GameState.clearSelection();
        }

        GameState.setOverlayVisible(false);

        if (dragging) {
            setPendingValue(3000);
        }
    }

    /**
     * data[0] is passed as the kind; the record holds kind, a fresh id, converted x and y, type
     * and subtype.
     */
    private static Unit getOrCreateUnit(int x, int y, int typeId, int subType) {
        int[] data = {8, nextId(), GLLib.aD(x), GLLib.aD(y), typeId, subType};
        return createEntityOfKind(data[0], data);
    }

    /**
     * Builds a kind 4 unit. An unknown type (unitTypeIds entry -1) falls back to type 1 in
     * data[4], while data[6] keeps the requested typeId.
     */
    public static Unit createUnitAt(int x, int y, int typeId, int level) {
        int[] data = new int[7];
        data[0] = 4;
        data[1] = nextId();
        data[2] = GLLib.aD(x);
        data[3] = GLLib.aD(y);

        if (GameState.unitTypeIds[typeId] != -1) {
            data[4] = typeId;
        } else {
            data[4] = 1;
        }

        data[6] = typeId;
        Unit unit = createEntityOfKind(data[0], data);

        // Non-targetable units are returned without level setup or pool registration.
        if (!isTargetable(unit)) {
            return unit;
        }

        // A nonzero level raises the alert flag and spawns a kind 34 effect at the same spot.
        if (level == 0) {
            unit.stats[7] = 0;
        } else {
            unit.stats[7] = 1;
            alertFlag = true;
            Unit effect = getOrCreateUnit(x, y, 34, 0);
            effect.sendEvent(0, 1);
            effect.active = -10;
        }

        // While restoring, units are not added to the pools.
        if (GameState.isRestoring()) {
            return unit;
        } else {
            // Idle units go to the 10-slot pool, the rest to the 110-slot pool, in the first free
            // slot; when the pool is full the unit is still returned, just unregistered.
            Unit[] pool = bufferSmall;

            if (!unit.isIdle()) {
                pool = allUnits;
            }

            for (int i = 0; i < pool.length; i++) {
                if (pool[i] == null) {
                    pool[i] = unit;
                    break;
                }
            }

            return unit;
        }
    }

    public static Unit createStatic(int x, int y, int typeId) {
        int[] data = {3, nextId(), GLLib.aD(x), GLLib.aD(y), typeId, 0, 0};
        // autoTarget is read during createEntityOfKind, so it must be set before and cleared after
        // that call.
        autoTarget = true;
        Unit unit = createEntityOfKind(data[0], data);
        autoTarget = false;
        unit.setActive(true);
        return unit;
    }

    /**
     * Returns the first kind 3 unit of type 22 in list 1 covering cell (x, y), or null; id is not
     * used.
     */
    private static Unit createUnitByType(int x, int y, int id) {
        for (Unit unit = unitLists[1]; unit != null; unit = unit.next) {
            if (unit.kind == 3 && unit.stats[0] == 22 && unit.coversCell(x, y)) {
                return unit;
            }
        }

        return null;
    }

    /**
     * Gathers walkable cells on the one-cell ring around a rectangle. tileX is the linear index of
     * its top-left tile, tileY its width and level its height, in tiles.
     */
    private static void drawTile(int tileX, int tileY, int level) {
        // Capacity is the ring size 2w + 2h + 4, e.g. w 2 and h 3 give 14, which is 4 * 5 - 2 * 3.
        GameState.resetCandidates((tileY << 1) + (level << 1) + 4);
        int x = tileX % getMapWidth();
        int y = tileX / getMapWidth();

        // Top and bottom edges first, then left and right edges, then the four corners; any cell
        // off the map is skipped.
        for (int col = x; col < x + tileY; col++) {
            if (y - 1 >= 0) {
                int index = (y - 1) * getMapWidth() + col;
                if (isWalkableIndex(index)) {
                    GameState.addCandidate(new Integer(index));
                }
            }

            if (y + level <= getMapHeight() - 1) {
                int index = (y + level) * getMapWidth() + col;
                if (isWalkableIndex(index)) {
                    GameState.addCandidate(new Integer(index));
                }
            }
        }

        for (int row = y; row < y + level; row++) {
            if (x - 1 >= 0) {
                int index = getMapWidth() * row + (x - 1);
                if (isWalkableIndex(index)) {
                    GameState.addCandidate(new Integer(index));
                }
            }

            if (x + tileY <= getMapWidth() - 1) {
                int index = getMapWidth() * row + (x + tileY);
                if (isWalkableIndex(index)) {
                    GameState.addCandidate(new Integer(index));
                }
            }
        }

        if (x - 1 >= 0 && y - 1 >= 0) {
            int index = (y - 1) * getMapWidth() + x - 1;
            if (isWalkableIndex(index)) {
                GameState.addCandidate(new Integer(index));
            }
        }

        if (x + tileY <= getMapWidth() - 1 && y - 1 >= 0) {
            int index = (y - 1) * getMapWidth() + x + tileY;
            if (isWalkableIndex(index)) {
                GameState.addCandidate(new Integer(index));
            }
        }

        if (x - 1 >= 0 && y + level <= getMapHeight() - 1) {
            int index = (y + level) * getMapWidth() + x - 1;
            if (isWalkableIndex(index)) {
                GameState.addCandidate(new Integer(index));
            }
        }

        if (x + tileY <= getMapWidth() - 1 && y + level <= getMapHeight() - 1) {
            int index = (y + level) * getMapWidth() + x + tileY;
            if (isWalkableIndex(index)) {
                GameState.addCandidate(new Integer(index));
            }
        }
    }

    /**
     * other must be the first kind listed in UnitRules.targetKinds for this unit's stats[2].
     */
    private boolean canTarget(Unit other) {
        boolean result = false;

        if (other.kind == UnitRules.targetKinds[stats[2]][0]) {
            // Units that are not guarding, seeking or holding may only pick targets while
            // fighting, and only targets with bonus A or B, scouts or siege units; the others need
            // a selectable, unflipped target.
            if (!isGuarding() && !isSeeking() && !isHolding()) {
                if (isFighting() && (other.hasBonusB() || other.isScout() || other.isSiege() || other.hasBonusA())) {
                    result = true;
                }
            } else if (other.isSelectable() && !other.isFlipped()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Orders a move next to other when feature 10003 is on, other is targetable and this unit is
     * not seeking unless idle; an unreachable goal ends the order.
     */
    private void linkUnit(Unit other) {
        if (GameState.isFeatureOn(10003) && isTargetable(other) && (!isSeeking() || isIdle())) {
            boolean combat = false;

            if (!isFighting() && !isGuarding() && !isHolding() && !isIdle()) {
                combat = true;
            }

            int cell = -1;

            if (other.kind == 3) {
                other.collectNeighbors();
                int count = GameState.getCandidateCount();

                // For kind 3 targets a random walkable neighbour cell is picked; count is lowered
                // to the last valid candidate index first.
                if (count > 0) {
                    count--;
                    int index = GameState.randomBetween(0, count);
                    cell = (Integer) GameState.candidates[index];
                    int cx = indexX(cell);
                    int cy = indexY(cell);
                    updateStance();
                    int dist = computeDamage(posX, posY, cx, cy, combat ? 1 : 0);

                    // A path cost of 0 or Integer.MAX_VALUE means unreachable, so the cell is
                    // dropped.
                    if (dist <= 0 || dist >= Integer.MAX_VALUE) {
                        cell = -1;
                    }
                }
            } else {
                updateStance();
                int dist = computeDamage(posX, posY, other.posX, other.posY, combat ? 1 : 0);

                if (dist > 0 && dist < Integer.MAX_VALUE) {
                    cell = other.getCellIndex();
                }
            }

            if (cell != -1) {
                stats[19] = 1;
                int cx = indexX(cell);
                int cy = indexY(cell);
                orderMoveTo(cx + GLLib.aC(36), cy);
            } else {
                finishOrder();
            }
        }
    }

    private boolean isFlagged2() {
        return stats[10] == 1;
    }

    /**
     * Returns false on the first tile lacking bit 1 or, when checkBlocked is set, having bit 32. A
     * zero-size area counts as clear.
     */
    private static boolean isAreaClear(int x, int y, int w, int h) {
        boolean result = false;

        for (int row = y; row < y + h; row++) {
            for (int col = x; col < x + w; col++) {
                if (!hasBits(tileValueAt(col, row), 1) || checkBlocked && hasBits(getTile(col, row), 32)) {
                    return result;
                }
            }
        }

        return true;
    }

    /**
     * Advances one step along the current path and returns true once the path is finished or could
     * not be built. value scales the step speed.
     */
    private boolean canMoveTo(int targetX, int targetY, int value) {
        boolean moved = false;

        // A path is only requested when none exists: kind 4 units only in state 9 or 2, kind 2
        // units always, with the block mask cleared first when awake.
        if (path == null) {
            if (kind == 4) {
                updateStance();

                if (state == 9 || state == 2) {
                    computeDamage(posX, posY, targetX, targetY, 0);
                }
            } else if (kind == 2) {
                if (isAwake()) {
                    hud.blockMask = 0;
                }

                computeDamage(posX, posY, targetX, targetY, 0);
            }
        }

        boolean done;

        if (path == null) {
            done = true;
        } else {
            if (kind == 4) {
                if (state == 9) {
                    animState = 89;
                } else if (isIdle() || !isIdle() && isFighting()) {
                    animState = 25;
                }

                if (isLocked2()) {
                    animState = -1;
                }
            } else if (kind == 2) {
                animState = 25;

                if (isAwake()) {
                    animState = -1;
                }
            }

            // If another unit stands on the next node, the whole path is dropped and the move
            // counts as finished.
            if (hasUnitAt(path.startIndex, path.endIndex)) {
                animState = 17;
                clearPath();
                done = true;
            } else {
                animState = 17;
                int targetX2 = path.startIndex;
                int targetY2 = path.endIndex;
                boolean arrived;

                if (posX == targetX2 && posY == targetY2) {
                    arrived = true;
                } else {
                    int dist = GLLib.s(targetX2 - posX, targetY2 - posY);
                    velX = GLLib.aD(GLLib.aG(dist) * value);
                    velY = GLLib.aD(GLLib.aF(dist) * value);

                    // Snaps onto the node when the remaining distance on the dominant axis is no
                    // more than one step, so the unit cannot overshoot and oscillate around it.
                    if (GLLib.aI(velX) > GLLib.aI(velY) && GLLib.aI(posX - targetX2) <= GLLib.aI(velX) || GLLib.aI(velX) <= GLLib.aI(velY) && GLLib.aI(posY - targetY2) <= GLLib.aI(velY)) {
                        posX = targetX2;
                        posY = targetY2;
                        resetOffset();
                        arrived = true;
                    } else {
                        applyOffset();
                        arrived = false;
                    }
                }

                // Arrival only pops the reached node; the move is done when no node remains.
                if (arrived) {
                    ChainedNode next = path.next;
                    path = null;
                    path = next;
                }

                done = path == null;
            }
        }

        // Ending the move restores visibility for locked kind 4 units and the stance of awake kind
        // 2 units.
        if (done) {
            clearPath();

            if (kind == 4 && isLocked2()) {
                setHidden(false);
            }

            if (kind == 2 && isAwake()) {
                setStance(false);
            }

            moved = true;
        }

        return moved;
    }

    /**
     * Checks pending projectiles against target and resolves at most one hit, returning true when
     * one occurs. A null target or an empty pending list yields false.
     */
    private static boolean isAlive(Unit target) {
        boolean result = false;

        if (target != null && pendingCount != 0) {
            target.setFlag(3);
            int[] bounds = target.bounds;

            for (int i = 0; i < pendingCount; i++) {
                Unit unit = pendingUnits[i];

                // A projectile qualifies if it aims at this target or at nothing, was not fired by
                // the target (stats[5] holds the owner id), is not already spent (state 2) and
                // fits the target kind.
                if (unit != null && (unit.target != null && unit.target == target || unit.target == null) && unit.stats[5] != target.id && unit.state != 2 && (target.kind != 3 || unit.isFlagged() && !unit.isSpecialMode()) && (target.kind != 4 || target.isIdle() == unit.isFlagged())) {
                    unit.setFlag(3);

                    // Defend and escort projectiles only hit once stats[15] has reached stats[16].
                    if (GameState.overlaps(unit.bounds, bounds) && (!unit.isDefendMode() && !unit.isEscortMode() || unit.stats[15] >= unit.stats[16])) {
                        // State 2 marks the projectile as spent so later scans skip it.
                        unit.state = 2;
                        unit.spawnEffects(sumArray(unit.bounds), midY(unit.bounds));
                        Unit owner = findById(1, unit.stats[5]);

                        if (isTargetable(owner)) {
                            if (unit.isSpecialMode()) {
                                result = true;
                            }

                            owner.moveTowards(target, unit.stats[8], result ? 1 : 0);

                            if (target.kind == 4 && unit.isAmbushMode()) {
                                // Ambush hits on kind 4 targets add regen of seven times stats[8]
                                // (700 / 100), e.g. 20 gives 140.
                                int s = 175 << 2;
                                target.addRegen((unit.stats[8] * s) / 100);
                            }
                        }

                        if (GameState.isOnScreen(target.bounds)) {
                            if (target.kind == 4 && (unit.isBuilding2() || unit.isMoving() || unit.isAttacking() || unit.isScoutMode() || unit.isAmbushMode() || unit.isBerserkMode())) {
                                GameState.notifyImpact();
                            }

                            if (unit.isDefendMode() || unit.isEscortMode()) {
                                if (target.kind == 4) {
                                    GameState.notifyUnitHit();
                                } else {
                                    GameState.notifyStructureHit();
                                }
                            }
                        }

                        return true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Allows 300 units of slack beyond the maximum range.
     */
    private boolean canAttack(Unit other) {
        return getAttackRange(other) <= getMaxRange() + 300;
    }

    /**
     * Measures to where the line toward other's centre enters its attack box, or to other's
     * position if the line misses it.
     */
    private int calcRange(Unit other) {
        int[] box = computeAttackBounds(other, false);

        int otherX = other.getCenterX();
        int otherY = other.getCenterY();
        int fromMyX = posX;
        int fromMyY = posY;
        int targetGridX;
        int targetGridY;

        if (GameState.lineHitsBox(posX, posY, otherX, otherY, box[0], box[1], box[2], box[3]) == 1) {
            targetGridX = GLLib.aC(GLLib.cq());
            targetGridY = GLLib.aC(GLLib.cr());
        } else {
            targetGridX = other.posX;
            targetGridY = other.posY;
        }

        return GameState.distance(fromMyX, fromMyY, targetGridX, targetGridY);
    }

    private static void paintCell(int x, int y, int value) {
        int col = screenToTileX(x, y);
        int row = screenToTileY(x, y);
        fillMapCells(col, row, 1, 1, value);
    }

    private static void markCell(int x, int y, int value) {
        fillMapCells(screenToTileX(x, y), screenToTileY(x, y), 1, 1, value);
    }

    private void setTimers(int a, int b, int c) {
        stats[17] = a;
        stats[18] = b;
        stats[19] = c;
    }

    /**
     * Flag 256 is only set when flag 128 is already present; otherwise it is cleared, even for
     * true.
     */
    private void setSelected(boolean v) {
        if (v && hasFlag(128)) {
            addFlag(256);
        } else {
            clearFlag(256);
        }
    }

    /**
     * Ready units get active 10; clearing sets active to -1 for dead units and 0 otherwise, then
     * resets state.
     */
    private void setReady(boolean v) {
        if (v) {
            addFlag(512);
            active = 10;
            clearFlag(1024);
        } else {
            clearFlag(512);

            if (isDead2()) {
                active = -1;
            } else {
                active = 0;
            }

            resetState();
        }
    }

    /**
     * Keeps flag 1 and bit 0 of the animation's draw flags in step; other draw bits are kept.
     */
    private void setVisibleFlag(boolean v) {
        int drawFlags = anim.drawFlags;

        if (v) {
            addFlag(1);
            anim.drawFlags = drawFlags | 1;
        } else {
            clearFlag(1);
            anim.drawFlags = drawFlags & ~1;
        }
    }

    private void setStance(boolean v) {
        stats[3] = v ? 1 : 0;
    }

    /**
     * Index 0 to 4 shifts right by index unflipped; 5 to 8 are flipped and shift by 8 - index,
     * e.g. 6 gives 2.
     */
    private void placeAtOffset(int baseX, int baseY, int index, int value) {
        int x;

        if (index >= 5) {
            setVisibleFlag(true);
            x = baseX + 8 - index;
        } else {
            setVisibleFlag(false);
            x = baseX + index;
        }

        moveBy(x, baseY);
    }

    /**
     * Runs one tick of an effect entity's behaviour, chosen by stats[0]. Each case removes the
     * entity once its lifetime or animation is over.
     */
    private void updateBehaviour() {
        switch (stats[0]) {
            case 54:
            case 49:
                for (Unit unit = unitLists[1]; unit != null; unit = unit.next) {
                    boolean condA = !isFlagged2() || unit.kind != 3;
                    condA = !(condA && (!isFlagged2() || unit.kind != 4 || !unit.isIdle()));
                    boolean condB = isFlagged2() || unit.kind != 4 || unit.isIdle();

                    // Net effect of condA and condB: when isFlagged2 is set, only kind 3 units and
                    // idle kind 4 units are hit; otherwise only non-idle kind 4 units are hit.
                    if (condA || !condB) {
                        unit.setFlag(0);
                        setFlag(0);

                        if (GameState.overlaps(cellPos, unit.cellPos)) {
                            if (unit.kind == 4) {
                                unit.applyDamage(null, stats[9], -1);
                            } else if (unit.kind == 3) {
                                unit.updateCombat(stats[9], 2);
                            }
                        }
                    }
                }

                // Type 54 uses stats[2] as remaining lifetime, reduced by GLLib.ov each tick and
                // removed at zero or below; type 49 lasts as long as its animation.
                if (stats[0] == 54) {
                    stats[2] -= GLLib.ov;
                    boolean conditionA = stats[2] > 0;

                    if (!conditionA) {
                        removeFromList();
                    }
                } else if (anim.isFinished()) {
                    removeFromList();
                }
                break;
            case 33:
            case 34:
                if (anim.isFinished()) {
                    removeFromList();
                }
                break;
            case 48:
                boolean conditionB = getBaseFrame() > 0;

                if (!conditionB) {
                    for (Unit unit2 = unitLists[1]; unit2 != null; unit2 = unit2.next) {
                        if (unit2.kind == 4 && !unit2.isIdle()) {
                            unit2.setFlag(0);
                            setFlag(0);

                            if (GameState.overlaps(cellPos, unit2.cellPos)) {
                                unit2.applyDamage(null, stats[9], -1);
                            }
                        }
                    }
                }

                if (anim.isFinished()) {
                    removeFromList();
                }
                break;
            case 38:
            case 41:
                // stats[2] counts steps; the entity moves along the three points in stats[3..8]
                // and is removed after RetryLimit.maxAttempts steps.
                stats[2]++;

                if (stats[2] <= RetryLimit.maxAttempts) {
                    // The interpolation value grows linearly up to GLLib.oS, e.g. at step 5 of 10
                    // it is oS / 2.
                    int dt = stats[2] * GLLib.oS / RetryLimit.maxAttempts;
                    GLLib.a(mapXFromScreen(stats[3]), mapYFromScreen(stats[4]), mapXFromScreen(stats[5]), mapYFromScreen(stats[6]), mapXFromScreen(stats[7]), mapYFromScreen(stats[8]), dt);
                    screenX = GLLib.cs();
                    screenY = GLLib.ct();
                    syncPixelPos();
                } else {
                    removeFromList();
                }
                break;
            case 28:
                if (target.hasNoTarget()) {
                    removeFromList();
                }
                // no break: continues with the area-effect handling below
            case 47:
            case 51:
                int fx = getBaseFrame();
                boolean conditionC = fx > 0;

                // Hits are applied only while the base frame is zero or below.
                if (!conditionC) {
                    for (Unit unit3 = unitLists[1]; unit3 != null; unit3 = unit3.next) {
                        boolean canTriggerB = false;

                        switch (stats[0]) {
                            case 51:
                                // For type 51 the current animation frame picks both who is
                                // affected and, below, which effect is applied.
                                switch (getAnimFrame()) {
                                    case 4:
                                        canTriggerB = unit3.kind == 4 && !unit3.isIdle();
                                        break;
                                    case 3:
                                        canTriggerB = unit3.kind == 3 && unit3.isSelectable() && !unit3.isDying();
                                        break;
                                    case 5:
                                    default:
                                        break;
                                    case 1:
                                    case 2:
                                        canTriggerB = unit3.kind == 4 && unit3.isIdle();
                                        break;
                                    case 0:
                                        canTriggerB = unit3.kind == 4 && !unit3.isIdle();
                                        break;
                                }
                                break;
                            case 47:
                                canTriggerB = unit3.kind == 3 && !unit3.isReady() || unit3.kind == 4 && unit3.isIdle();
                        }

                        if (canTriggerB) {
                            unit3.setFlag(0);
                            setFlag(0);
                            boolean sameCell = GameState.overlaps(cellPos, unit3.cellPos);

                            if (sameCell) {
                                switch (stats[0]) {
                                    case 47:
                                        if (unit3.kind == 3) {
                                            unit3.updateCombat(120, 1);
                                            unit3.stats[27] = 80;
                                        } else {
                                            unit3.applyDamage(null, 120, -1);

                                            if (unit3.isIdle()) {
                                                unit3.stats[23] = 80;
                                            }
                                        }
                                        break;
                                    case 51:
                                        switch (getAnimFrame()) {
                                            case 4:
                                                // Frame 4 copies stats[4] into stats[3] and sets
                                                // stats[17] to 3000; non-idle units also get
                                                // stats[22].
                                                int count = unit3.stats[4];
                                                unit3.stats[17] = 3000;
                                                unit3.stats[3] = count;

                                                if (!unit3.isIdle()) {
                                                    unit3.stats[22] = 10000;
                                                }
                                                break;
                                            case 3:
                                                if (unit3.isSelectable()) {
                                                    unit3.stats[28] = 10000;
                                                    unit3.setState(4);
                                                }
                                                break;
                                            case 5:
                                            default:
                                                break;
                                            case 1:
                                                unit3.addRegen(25);
                                                break;
                                            case 2:
                                                if (unit3.isIdle()) {
                                                    unit3.stats[21] = 10000;
                                                    unit3.setFacing(1, true);
                                                }
                                                break;
                                            case 0:
                                                if (!unit3.isIdle()) {
                                                    unit3.stats[20] = 15000;
                                                }
                                        }
                                }
                            }
                        }
                    }
                }

                if (anim.isFinished()) {
                    removeFromList();
                }
                break;
            default:
                break;
        }
    }

    private void linkTarget(Unit other) {
        if (other != null) {
            setSecondaryFacing(other.getDrawX(), other.getDrawY());
        }
    }

    /**
     * In close view the active flag is set only for frames under 100 in both box dimensions and
     * left unchanged otherwise; outside close view it is cleared.
     */
    private void centerOnTarget() {
        boolean locked = GameState.cameraLocked;

        if (GameState.isCloseView()) {
            int frameIdx = anim.getFrameTile();
            int fw = getModel().getBoxWidth(frameIdx);
            int fh = getModel().getBoxHeight(frameIdx);

            if (fw < 100 && fh < 100) {
                setActiveFlag(true);
            }
        } else {
            setActiveFlag(false);
        }
    }
}

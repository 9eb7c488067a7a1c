package com.solsatra.android.GAND.GloftTCMF.cloud;

/**
 * A game entity. Entities are kept in linked lists chained through {@code next}.
 * Units form singly linked lists through next; unitLists[1] is the list scanned for lookups and
 * area effects.
 */
final class Unit {
    // ===== 字段（状态/参数）=====
    private static int mapOffsetX;
    private static int mapOffsetY;
    private static Unit[] projectiles;
    private static int projectileCount;
    static int cursorState;
    private static int selState;
    private static boolean alertFlag;
    /**
     * There are two list heads. update thinks both, and the layer-2 and kind-2/4 passes in render
     * walk only list 1.
     */
    static Unit[] unitLists;
    private static int hitstopPhase;
    private static boolean alertPlayed;
    private static boolean initialized;
    private static boolean requestDraw;
    private static boolean canToggle;
    static byte[] collisionMap;
    private static boolean needsRedraw;
    private static int userChoice;
    /**
     * This is a one-shot flag. While set, the marker animation plays forward, and update clears it
     * together with stats[2] and stats[3] of an unequipped selection.
     */
    private static boolean enabled;
    static boolean checkBlocked;
    private static int subX;
    /**
     * This is a shared scratch rectangle that render overwrites per entity and for the selection
     * marker.
     */
    private static int[] bounds2;
    private static int[] rowStartsB;
    private static PathFinder pathFinder;
    static Unit hoveredUnit;
    static Effect marker;
    static Unit selected;
    private static int subY;
    static int cursorX;
    static int cursorY;
    private static int lastIndexA = -1;
    private static int lastIndexB = -1;
    private static int lastIndexC = -1;
    static boolean drawPending = false;
    private static Unit[] bufferSmall = new Unit[10];
    private static Unit[] allUnits = new Unit[110];
    private static Unit[] list = new Unit[60];
    private static boolean autoMode = false;
    private static long stateTimer = 0L;
    int posX;
    int posY;
    Unit next;
    private Unit prev;
    int id;
    int kind;
    int frameState;
    private int moveState;
    private int velX;
    private int velY;
    int screenX;
    int screenY;
    private int offset;
    private int sortKey;
    long lastTick;
    int[] stats;
    private int[] scratchB;
    private int[] scratchC;
    private int[] cellPos;
    private Effect anim;
    private Effect altOverlay;
    Effect actionAnim;
    private Effect auxOverlay;
    private ChainedNode path;
    Unit target;
    private Unit attackerUnit;
    int state;
    private int listIndex = -1;
    int[] bounds = new int[4];
    private static int occupancyMask;
    private static boolean autoTarget;
    private int active;
    private static boolean battleEnded;
    private static int battleTimer;
    private int cachedZ;
    int flags;
    private static int mapWidth;
    private static boolean busy;
    private static boolean blinking;
    private int attackTargetId = -1;
    private static boolean paused;
    private static boolean dragging;
    private static int lastKeyCode;
    static int busyCount;
    static private int spawning;
    static Unit red;
    private static int animState;

    // Rebuilds the occupancy map from the base map and the footprints of all placed buildings.
    public static void rebuildOccupancy(boolean refresh) {
        // Starts from a fresh copy of the base map each time, so cells of buildings that were
        // removed, moved or destroyed do not stay marked.
        GLLib.arrayCopy(GameEngine.baseOccupancy, 0, collisionMap, 0, collisionMap.length);
        for (Unit unit = unitLists[1]; unit != null; unit = unit.next) {
            if (unit.kind == 3 && !unit.isNewlyPlaced() && !unit.isDying() && !unit.isDestroyed() && unit.state != 7
                    && !unit.hasFlag(4)) {
                int width = unit.getFootprintWidth();
                int height = unit.getAnimFrames();
                int tileX = screenToTileX(unit.posX, unit.posY);
                int tileY = screenToTileY(unit.posX, unit.posY);
                // While the selected building carries state 512 its footprint follows the cursor
                // tile instead of its own position.
                if (unit == selected && selected.hasFlag(512)) {
                    tileX = screenToTileX(cursorX, cursorY);
                    tileY = screenToTileY(cursorX, cursorY);
                }
                collectCells(getMapWidth() * tileY + tileX, width, height);
                // This obstacle pass sits inside the building loop, so it repeats once per
                // qualifying building. With no qualifying building, obstacle cells keep their base
                // values.
                for (int i = 0; i < GameEngine.tempListSize(); i++) {
                    int cell = (Integer) GameEngine.tempList[i];
                    int cellX = cell % getMapWidth();
                    int cellY = cell / getMapWidth();
                    int cellFlags = getTerrainFlags(cellX, cellY);
                    // Only obstacle cells with none of flags 2, 4, 8 or 64 are marked blocked
                    // (32).
                    if (!hasBits(cellFlags, 2) && !hasBits(cellFlags, 4) && !hasBits(cellFlags, 8)
                            && !hasBits(cellFlags, 64)) {
                        collisionMap[cellY * getMapWidth() + cellX] = 32;
                    }
                }
                // Indexing is row-major with no bounds check. The footprint must lie inside the
                // map, or a column past the right edge lands at the start of the next row.
                for (int row = tileY; row < tileY + height; row++) {
                    for (int col = tileX; col < tileX + width; col++) {
                        collisionMap[getMapWidth() * row + col] = 32;
                    }
                }
            }
        }
        if (refresh) {
            updateOccupancy(true);
        }
    }

    public static void setEnabledFlag(boolean on) {
        enabled = on;
    }

    private void issueStandOrder(boolean value) {
        if (value) {
            // The true path uses the alternate move codes and mode 1, the false path the plain
            // codes and mode 8. Both move the unit to its own position, and only when not
            // AI-controlled.
            if (isFacingLeft()) {
                playAnimation(getMoveCodeA(), -1);
            } else {
                playAnimation(getMoveCodeB(), -1);
            }
            if (!GameEngine.isAiControlled()) {
                moveTo(posX, posY, 1);
            }
        } else {
            if (isFacingLeft()) {
                playAnimation(getMoveCodeLeft(), -1);
            } else {
                playAnimation(getMoveCodeRight(), -1);
            }
            if (!GameEngine.isAiControlled()) {
                moveTo(posX, posY, 8);
            }
        }
    }

    private void setActive(boolean value) {
        if (value) {
            stats[10] = 1;
        } else {
            stats[10] = 0;
        }
    }

    public static boolean anyUnitReady(boolean showAll) {
        for (Unit unit = unitLists[1]; unit != null; unit = unit.next) {
            if (unit.kind == 3) {
                boolean ready = unit.actionAnim != null && unit.actionAnim.getTileSet() == GameEngine.sprites[28];
                if (ready && GameEngine.isOnScreen(unit.bounds)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setAutoMode(boolean enabled) {
        autoMode = enabled;
    }

    private void playAnimation(int animation, int loopCount) {
        if (anim != null) {
            anim.setAnimation(animation, loopCount);
        }
    }

    private void autoSelectTarget(boolean force) {
        if (GameEngine.isFeatureOn(10002)) {
            if (force) {
                // The two parity terms let even ids scan only on odd frames and odd ids only on
                // even frames. This spreads the target search over two frames.
                if ((!isTargetable(target) || target.kind != 4 || !sameSide(this, target) || target.isFullHealth2())
                        && (id % 2 == 0 || GLLib.frameCounter % 2 == 0)
                        && (id % 2 != 0 || GLLib.frameCounter % 2 != 0)) {
                    Unit[] flaggedInRange = new Unit[3];
                    int flaggedInRangeCount = 0;
                    Unit retreatingInRange = null;
                    Unit[] outOfRange = new Unit[3];
                    int outOfRangeCount = 0;
                    Unit[] candidates;
                    // This branch scans enemyTargets when the unit is not idle. The branch below
                    // uses enemyTargets when it is idle.
                    if (!isIdle()) {
                        candidates = allUnits;
                    } else {
                        candidates = bufferSmall;
                    }
                    Unit fallback = null;
                    for (int i = 0; i < candidates.length; i++) {
                        Unit other = candidates[i];
                        if (isTargetable(other) && other.kind == 4 && other.id != id) {
                            if (canAttack(other)) {
                                // A damaged, non-retreating ally in range wins at once. Otherwise
                                // the order is: the last retreating one in range, then a random
                                // damaged one out of range, then a random full-health one in range
                                // (only with no current target), then the last full-health one out
                                // of range.
                                if (!other.isFullHealth2() && !other.isRetreating()) {
                                    attachChild(other);
                                    finishOrder();
                                    return;
                                }
                                if (other.isFullHealth2()) {
                                    // Only the first three matches of each kind are kept, so later
                                    // ones are ignored.
                                    if (flaggedInRangeCount < 3 && !other.isRetreating()) {
                                        flaggedInRange[flaggedInRangeCount] = other;
                                        flaggedInRangeCount++;
                                    }
                                } else {
                                    retreatingInRange = other;
                                }
                            } else if (other.isFullHealth2()) {
                                fallback = other;
                            } else if (outOfRangeCount < 3) {
                                outOfRange[outOfRangeCount] = other;
                                outOfRangeCount++;
                            }
                        }
                    }
                    if (isTargetable(retreatingInRange)) {
                        attachChild(retreatingInRange);
                        finishOrder();
                    } else if (outOfRangeCount != 0) {
                        attachChild(outOfRange[GameEngine.random(0, outOfRangeCount - 1)]);
                        finishOrder();
                    } else {
                        if (flaggedInRangeCount != 0 && !isTargetable(target)) {
                            fallback = flaggedInRange[GameEngine.random(0, flaggedInRangeCount - 1)];
                        }
                        if (isTargetable(fallback) && !isTargetable(target)) {
                            attachChild(fallback);
                            finishOrder();
                        }
                    }
                }
            } else if ((!isTargetable(target) || target.kind != 4 || sameSide(this, target)) && !isBusy()
                    && (id % 2 == 0 || GLLib.frameCounter % 2 == 0)
                    && (id % 2 != 0 || GLLib.frameCounter % 2 != 0)) {
                Unit[] candidates;
                if (isIdle()) {
                    candidates = allUnits;
                } else {
                    candidates = bufferSmall;
                }
                for (int i = 0; i < candidates.length; i++) {
                    Unit other = candidates[i];
                    if (isTargetable(other) && !sameSide(this, other) && canAttack(other)) {
                        attachChild(other);
                        finishOrder();
                        return;
                    }
                }
            }
        }
    }

    private int computeRange(boolean update) {
        // A scaled stat of zero falls back to 1280. With update set, the modifiers apply in order
        // with integer math: 1000 becomes 700 (x70%), then 1400 (x200%), before any random bonus
        // and the clamp.
        int result = GameEngine.scaleStat(getStat(23)) / 10;
        if (result == 0) {
            result = 1280;
        }
        if (update) {
            if (stats[24] > 0) {
                result = result * 70 / 100;
            }
            if (hasBonus()) {
                result = result * 200 / 100;
            }
            if (!GameEngine.isAiControlled()) {
                int bonus;
                if (GameEngine.hasUpgrade(0, 1, !isIdle())) {
                    bonus = GameEngine.getUpgradeValue(0, 1, 13);
                } else {
                    bonus = 0;
                }
                result += GameEngine.hasUpgrade(0, 4, !isIdle()) ? bonus + GameEngine.getUpgradeValue(0, 4, 13) : bonus;
            }
            result = GameEngine.clampSpeed(result);
        }
        return result;
    }

    private boolean isInRange(boolean extraCheck) {
        int rangeAvailable = extraCheck ? distanceTo(target) : getAttackRange(target);
        // Uses the unmodified range, so this check has no random component. The strict comparison
        // means a leftover exactly equal to the max range fails.
        int rangeNeeded = GameEngine.toTileUnits(computeRange(false)) << 1;
        int rangeLeft = rangeAvailable - rangeNeeded;
        return rangeLeft > getMaxRange();
    }

    private void setHidden(boolean hidden) {
        stats[12] = hidden ? 1 : 0;
    }

    /**
     * stats[4] == 1 marks a pooled projectile as busy. spawnProjectile reuses the first pooled
     * unit whose stats[4] is not 1.
     */
    private void setInUse(boolean inUse) {
        if (inUse) {
            stats[4] = 1;
            setMoveFlags(true, true);
            state = 0;
        } else {
            stats[4] = 0;
            setMoveFlags(false, true);
        }
    }

    private void setTeam(boolean value) {
        stats[7] = value ? 1 : 0;
    }

    // Takes a free projectile from the pool (or creates one) and launches it towards the target point.
    private static Unit spawnProjectile(int x, int y, int targetX, int targetY, int type, boolean playSound) {
        int animation = 2;
        Unit projectile = null;
        for (int i = 0; i < projectileCount; i++) {
            Unit candidate = projectiles[i];
            if (candidate != null && candidate.stats[4] != 1) {
                projectile = candidate;
                break;
            }
        }
        // Pool growth is one slot at a time once the array is full. A reused projectile only has
        // its position reset here. A new one gets its position through params via fromFixed.
        if (projectile == null) {
            if (projectileCount >= 50) {
                new Throwable();
            }
            int[] params = new int[7];
            params[0] = 5;
            params[1] = nextId();
            params[2] = GLLib.fromFixed(x);
            params[3] = GLLib.fromFixed(y);
            params[6] = type;
            projectile = createUnit(params[0], params);
            if (projectile != null) {
                if (projectileCount < projectiles.length) {
                    projectiles[projectileCount++] = projectile;
                } else {
                    Unit[] grown = new Unit[projectiles.length + 1];
                    GLLib.arrayCopy(projectiles, 0, grown, 0, projectiles.length);
                    projectiles = grown;
                    grown[projectileCount++] = projectile;
                }
            }
        } else {
            projectile.posX = x;
            projectile.posY = y;
        }
        projectile.stats[2] = type;
        projectile.moveState = 1;
        // Grenades, bombs and any other type keep the default animation 2.
        if (projectile.isBuilding2()) {
            animation = 0;
        } else if (projectile.isMoving()) {
            animation = 1;
        } else if (projectile.isSpecialMode()) {
            animation = 7;
        } else if (projectile.isDefendMode()) {
            animation = 5;
        } else if (projectile.isEscortMode()) {
            animation = 6;
        } else if (projectile.isAmbushMode()) {
            animation = 4;
        } else if (projectile.isScoutMode()) {
            animation = 3;
        }
        projectile.setOrigin(48, animation, -1);
        projectile.setInUse(true);
        projectile.target = null;
        int heading = GLLib.atan2(targetX - x, targetY - y);
        // Only types outside this list, such as beams, fly straight with constant velocity and
        // have stats[3] = 0.
        if (!projectile.isBuilding2() && !projectile.isMoving() && !projectile.isAttacking() && !projectile.isScoutMode()
                && !projectile.isAmbushMode() && !projectile.isBerserkMode() && !projectile.isDefendMode()
                && !projectile.isEscortMode()) {
            // straight flight
            int speed = projectile.getSpeed();
            projectile.velX = GLLib.cos(heading) * speed;
            projectile.velY = speed * GLLib.sin(heading);
            projectile.setCounter(heading);
            projectile.stats[3] = 0;
        } else {
            // arced flight: start, midpoint x, apex y, target, step and step count
            projectile.stats[9] = x;
            projectile.stats[10] = y;
            // Addition binds tighter than the shift, so this is the x midpoint: x = 1000 and
            // targetX = 3000 give 2000.
            projectile.stats[11] = x + targetX >> 1;
            // The apex is above the higher endpoint (smaller y). Rockets and missiles, the only
            // other arced types, rise 7680; the rest rise 3840.
            int apexY = (y < targetY ? y : targetY)
                    + (!projectile.isBuilding2() && !projectile.isMoving() && !projectile.isAttacking()
                            && !projectile.isScoutMode() && !projectile.isAmbushMode() && !projectile.isBerserkMode() ? -7680 : -3840);
            // For headings 53-74 and 181-202 the arc gets no lift and its apex y stays at the
            // higher endpoint.
            int arcY = heading >= 53 && heading <= 74 || heading >= 181 && heading <= 202
                    ? y < targetY ? y : targetY
                    : apexY;
            projectile.stats[12] = arcY;
            projectile.stats[13] = targetX;
            projectile.stats[14] = targetY;
            projectile.stats[15] = 0;
            int distance = GameEngine.distance(x, y, targetX, targetY);
            // Step count is distance / speed, at least 1. Rockets and missiles get one extra step.
            projectile.stats[16] = distance / projectile.getSpeed();
            if (projectile.stats[16] == 0) {
                projectile.stats[16] = 1;
            }
            if (projectile.isDefendMode() || projectile.isEscortMode()) {
                projectile.stats[16]++;
            }
            projectile.initStats();
            projectile.stats[3] = 1;
        }
        if (playSound) {
            // Bullets, shells, grenades, arrows and fireballs share the shot sound. Bombs and
            // rockets or missiles have their own sounds, beams use sound 41, and any other type is
            // silent.
            if (!projectile.isBuilding2() && !projectile.isMoving() && !projectile.isAttacking() && !projectile.isScoutMode()
                    && !projectile.isAmbushMode()) {
                if (projectile.isBerserkMode()) {
                    GameEngine.playBombSound();
                } else if (!projectile.isDefendMode() && !projectile.isEscortMode()) {
                    if (projectile.isSpecialMode()) {
                        GameEngine.playSound(41);
                    }
                } else {
                    GameEngine.playRocketSound();
                }
            } else {
                GameEngine.playShotSound();
            }
        }
        return projectile;
    }

    public static Unit findInList(int list, Unit target) {
        return createUnitAt(target.posX, target.posY, list, 0);
    }

    private Effect buildOverlay(int state, Effect overlay) {
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
                // States 0-3 map to the same frame number, for example state 2 gives frame 2.
                int action = state != 0 ? state == 1 ? 1 : state == 2 ? 2 : 3 : 0;
                return drawItem(GameEngine.sprites[28], overlay, action, -1);
            case 4:
                BitmapFont font = GameEngine.sprites[29];
                int height = getAnimFrames();
                // The footprint height indexes from 1, so it must be at least 1 here.
                return drawItem(font, overlay, LookupTable.pairsA[height - 1][0], 1);
            case 5:
                Effect spr = drawItem(GameEngine.sprites[34], overlay, 0, 1);
                spr.setOffset(mapXFromScreen(posX), mapYFromScreen(posY));
                return spr;
            case 6:
                return drawItem(GameEngine.sprites[33], overlay, 0, 1);
            case 7:
                return drawItem(GameEngine.sprites[52], overlay, 0, 1);
            default:
                return overlay;
        }
    }

    private Effect drawItem(BitmapFont font, Effect overlay, int frame, int loopCount) {
        // A new overlay is created only when the font changes. The animation restarts only when it
        // is finished or the frame differs, so repeated calls do not restart a running animation.
        if (overlay == null || overlay.getTileSet() != font) {
            overlay = new Effect(font, screenX, screenY);
        }
        if (overlay.isFinished() || overlay.getSequenceIndex() != frame) {
            overlay.setAnimation(frame, loopCount);
        }
        return overlay;
    }

    private static void drawBar(BitmapFont font, int[] initial, int frame, int level, int scale, int offsetPct, int xBar) {
        int sw = GLLib.fromFixed(scale);
        int sh = GLLib.fromFixed(offsetPct);
        font.getGlyphIndexFrame(frame, level);
        int ow = xBar;
        int oa = font.frameExtra[font.frameBase[frame] + level] & 0xF;
        // Bit 1 of xBar mirrors in X, bit 2 in Y and bit 4 swaps the axes. The same bits are
        // applied to the offsets below: negate first, then swap.
        if ((ow & 1) != 0) {
            oa = BitmapFont.flipXMap[oa & 7] | oa & ~7;
        }
        if ((ow & 2) != 0) {
            oa = BitmapFont.flipYMap[oa & 7] | oa & ~7;
        }
        if ((ow & 4) != 0) {
            oa = BitmapFont.flipDiagMap[oa & 7] | oa & ~7;
        }
        int ox = font.getGlyphIndexFrame(frame, level);
        int oy = font.getAdvanceX(font.frameBase[frame] + level);
        int ih = font.getAdvanceY(font.frameBase[frame] + level);
        if ((ow & 1) != 0) {
            oy = -oy;
        }
        if ((ow & 2) != 0) {
            ih = -ih;
        }
        if ((ow & 4) != 0) {
            int wo = -ih;
            ih = oy;
            oy = wo;
        }
        font.measureFrame(initial, ox, sw + oy, sh + ih, oa, false, false);
        // The rectangle is returned in fixed-point units.
        initial[0] = GLLib.toFixed(initial[0]);
        initial[1] = GLLib.toFixed(initial[1]);
        initial[2] = GLLib.toFixed(initial[2]);
        initial[3] = GLLib.toFixed(initial[3]);
        applyBonus(initial);
    }

    // Inserts the unit into the given list, kept sorted by sort key.
    private static void attachUnit(Unit newActor, int withList) {
        newActor.listIndex = withList;
        newActor.sortKey = newActor.getSortKey();
        Unit unitPre = null;
        Unit unitNext = unitLists[withList];
        // Stops at the first unit whose key is not smaller, so a new unit goes before existing
        // units with an equal key. The compare recomputes getSortKey on each neighbour rather than
        // reading its cached sortKey.
        while (unitNext != null && newActor.sortKey > unitNext.getSortKey()) {
            unitPre = unitNext;
            unitNext = unitNext.next;
        }
        newActor.prev = unitPre;
        newActor.next = unitNext;
        if (unitPre == null) {
            unitLists[withList] = newActor;
        } else {
            unitPre.next = newActor;
        }
        if (unitNext != null) {
            unitNext.prev = newActor;
        }
    }

    private void moveTowards(Unit other, int i1, int i2) {
        switch (other.kind) {
            case 3:
                // A building hit by a targetable kind-4 unit gets combat mode 0, otherwise mode 2.
                // Kinds other than 3 and 4 are ignored.
                if (isTargetable(this) && kind == 4) {
                    other.updateCombat(i1, 0);
                    break;
                }
                other.updateCombat(i1, 2);
                break;
            case 4:
                other.applyDamage(this, i1, i2);
                break;
            default:
                break;
        }
    }

    private void drawAttachment(Effect overlay, int alpha) {
        drawOverlayAt(overlay, screenX, screenY + offset, alpha);
    }

    private static void drawOverlayAt(Effect overlay, int x, int y, int alpha) {
        paintOverlayPos(overlay, x, y, alpha, true);
    }

    private static void paintOverlayPos(Effect overlay, int x, int y, int alpha, boolean b2) {
        GameEngine.beginZoom();
        if (overlay != null) {
            overlay.drawFlags = alpha;
            overlay.setOffset(x, y);
            overlay.draw();
        }
        GameEngine.endZoom();
    }

    /**
     * clearAll true clears flags 4, 8 and 16. False sets 8 and 16, and sets 4 only when front is
     * true.
     */
    private void setMoveFlags(boolean clearAll, boolean front) {
        if (clearAll) {
            clearFlag(4);
            clearFlag(8);
            clearFlag(16);
        } else {
            if (front) {
                addFlag(4);
            }
            addFlag(8);
            addFlag(16);
        }
    }

    /**
     * Only the first occurrence is cleared, and it leaves a null hole instead of compacting the
     * fixed-size array.
     */
    private static void removeFromArray(Unit[] arr, Unit unit) {
        for (int i2 = 0; i2 < arr.length; i2++) {
            if (unit == arr[i2]) {
                arr[i2] = null;
                return;
            }
        }
    }

    private static boolean sameSide(Unit a, Unit b) {
        // False when either side is not targetable, even if the team flags match.
        return isTargetable(a) && isTargetable(b) && a.stats[7] == b.stats[7];
    }

    private static boolean isOverlayDone(Effect overlay) {
        return overlay.isFinished();
    }

    private static int[] getLabelOffsets(Unit unit) {
        int y = -165;
        int x = -84;
        // Heavy units are checked first, so they take the large offset even if another branch
        // would also match.
        if (unit.isHeavy()) {
            x = -330;
            y = -240;
        } else if (unit.isGrounded() || unit.kind == 7 || unit.kind == 5 || unit.kind == 2 || unit.kind == 6) {
            y = -84;
        } else if (unit.kind == 4 || unit.kind == 8) {
            x = -150;
            y = -99;
        } else {
            x = -219;
        }
        return new int[]{x, y};
    }

    // Picks the two corners of the target's diamond-shaped footprint that face this unit.
    private int[] computeAttackBounds(Unit target, boolean lockAxis) {
        // The output is [sideX, sideY, capX, capY]. Non-building targets have zero width and
        // height, so their corners collapse onto the position and base centre.
        int[] out = new int[4];
        int animWidth;
        if (target.kind == 3) {
            animWidth = target.getFootprintWidth();
        } else {
            animWidth = 0;
        }
        int animHeight;
        if (target.kind == 3) {
            animHeight = target.getAnimFrames();
        } else {
            animHeight = 0;
        }
        int baseCenterX = target.getCenterX();
        int baseCenterY = target.getCenterY();
        // A tile spans 9216 horizontally and 6144 vertically (3:2), so half-height offsets use
        // 6144 / 2.
        int offX = (animWidth - animHeight) * 9216 / 2;
        int offY = (animWidth - animHeight) * 6144 / 2;
        int leftX = target.posX;
        int leftY = target.posY;
        int rightX = target.posX + (animWidth + animHeight) * 9216;
        int rightY = baseCenterY - offY;
        int topX = baseCenterX + offX;
        int topY = baseCenterY - (animWidth + animHeight) * 6144 / 2;
        int bottomX = baseCenterX - offX;
        int bottomY = (animWidth + animHeight) * 6144 / 2 + baseCenterY;
        if (lockAxis) {
            // 72:48 is the same 3:2 ratio as the tile, so rp is the slope angle of a diamond edge.
            // An approach within rp of a corner's axis returns that corner with its two
            // neighbours.
            int rp = GLLib.atan2(72, 48);
            if (posX < leftX) {
                int np = GLLib.atan2(posX - leftX, posY - leftY);
                if (np > GLLib.angleHalf - rp && np < GLLib.angleHalf + rp) {
                    return fillBounds(out, leftX, leftY, topX, topY, bottomX, bottomY);
                }
            }
            if (posX > rightX) {
                int np = GLLib.atan2(posX - rightX, posY - rightY);
                if (np > 0 && np < rp || np > GLLib.angleFull - rp) {
                    return fillBounds(out, rightX, rightY, topX, topY, bottomX, bottomY);
                }
            }
            if (posY < topY) {
                int np = GLLib.atan2(posX - topX, posY - topY);
                if (np > GLLib.angleHalf + rp && np < GLLib.angleFull - rp) {
                    return fillBounds(out, topX, topY, leftX, leftY, rightX, rightY);
                }
            }
            if (posY > bottomY) {
                int np = GLLib.atan2(posX - bottomX, posY - bottomY);
                if (np > rp && np < GLLib.angleHalf - rp) {
                    return fillBounds(out, bottomX, bottomY, leftX, leftY, rightX, rightY);
                }
            }
        }
        int sideX;
        int sideY;
        int capX;
        int capY;
        // The dominant axis of the offset from the base centre picks which corner pair faces the
        // unit.
        if (GLLib.abs(baseCenterX - posX) > GLLib.abs(baseCenterY - posY)) {
            if (posX < baseCenterX) {
                sideX = leftX;
                sideY = leftY;
            } else {
                sideX = rightX;
                sideY = rightY;
            }
            if (posY < sideY) {
                capY = topY;
                capX = topX;
            } else {
                capY = bottomY;
                capX = bottomX;
            }
        } else {
            if (posY < baseCenterY) {
                capX = topX;
                capY = topY;
            } else {
                capX = bottomX;
                capY = bottomY;
            }
            if (posX < capX) {
                sideX = leftX;
                sideY = leftY;
            } else {
                sideX = rightX;
                sideY = rightY;
            }
        }
        out[0] = sideX;
        out[1] = sideY;
        out[2] = capX;
        out[3] = capY;
        return out;
    }

    /**
     * The width and height depend on the current orientation. The same array is returned.
     */
    private static int[] setRect(int[] rect, int x, int y, int landscapeWidth, int landscapeHeight, int portraitWidth, int portraitHeight) {
        rect[0] = x;
        rect[1] = y;
        if(GameEngine.isLandscape()) {
            rect[2] = landscapeWidth;
            rect[3] = landscapeHeight;
        }
        else {
            rect[2] = portraitWidth;
            rect[3] = portraitHeight;
        }

        return rect;
    }

    private static int orFlags(int flags, int mask) {
        return flags | mask;
    }

    private static boolean hasBits(int value, int mask) {
        return (value & mask) != 0 ? true : false;
    }

    // Maps an angle (0..255) to one of eight directions.
    private static int directionFor(int x, int y) {
        int angle = GLLib.atan2(x, y);
        int direction = -1;
        // Ranges share their end points, and the first match wins. So 176..208 gives 0, 209..240
        // gives 1, 241..255 or 0..16 gives 2, 17..48 gives 3, and so on through 145..175, which
        // gives 7. Each sector is 32 steps wide. Only a negative angle falls through to -1.
        if(angle >= 176 && angle <= 0xD0) {
            direction = 0;
        }
        else if(angle >= 0xD0 && angle <= 0xF0) {
            direction = 1;
        }
        else if(angle >= 0xF0 || angle >= 0 && angle <= 16) {
            direction = 2;
        }
        else if(angle >= 16 && angle <= 48) {
            direction = 3;
        }
        else if(angle >= 48 && angle <= 80) {
            direction = 4;
        }
        else if(angle >= 80 && angle <= 112) {
            direction = 5;
        }
        else if(angle >= 112 && angle <= 0x90) {
            direction = 6;
        }
        else if(angle >= 0x90 && angle <= 0xB0) {
            direction = 7;
        }

        return direction;
    }

    private void sendEvent(int animation, int loops) {
        if(this.anim != null) {
            // Switching to -1 first means the requested animation is always set anew, even when it
            // is already the current one.
            this.anim.setAnimation(-1, 1);
            this.anim.setAnimation(animation, loops);
        }
    }

    // Isometric projection: screen position to tile column.
    public static int screenToTileX(int x, int y) {
        int dx = GLLib.fromFixed(x - GameEngine.mapEntity.posX);
        int dy = GLLib.fromFixed(y - GameEngine.mapEntity.posY);
        // Each term contributes 4 per tile step, and the two terms sum to 8 times the column. For
        // fixed-point offsets dx=180 and dy=24 (tile 2,3 from tileToPixel), (720/36)+(96/-24) =
        // 20-4 = 16, and 16>>3 = 2.
        int sum = (dx << 2) / 36 + (dy << 2) / -24;
        // An odd sum is bumped to the next even value before the shift. The arithmetic shift
        // floors, so positions left of or above the origin give negative tiles, which the
        // map-range checks reject.
        return (sum % 2 != 0 ? sum + 1 : sum) >> 3;
    }

    // Isometric projection: screen position to tile row.
    public static int screenToTileY(int x, int y) {
        int dx = GLLib.fromFixed(x - GameEngine.mapEntity.posX);
        int dy = GLLib.fromFixed(y - GameEngine.mapEntity.posY);
        // Same example as screenToTileX: 20+4 = 24, and 24>>3 = 3, the row.
        int sum = (dx << 2) / 36 + (dy << 2) / 24;
        return (sum % 2 != 0 ? sum + 1 : sum) >> 3;
    }

    public static int tileToPixelX(int tileX, int tileY) {
        return GLLib.toFixed(tileX * 36 + tileY * 36) + GameEngine.mapEntity.posX;
    }

    public static int tileToPixelY(int tileX, int tileY) {
        return GLLib.toFixed(-tileX * 24 + tileY * 24) + GameEngine.mapEntity.posY;
    }

    private void setFacing(int x, int y) {
        int direction = directionFor(x - this.posX, y - this.posY);
        // setMode runs only when the direction actually changes.
        if(this.stats[0] != direction) {
            this.stats[0] = direction;
            this.setMode(this.state, false);
        }
    }

    private static int getTile(int tileX, int tileY) {
        byte value = (byte)0;
        // Cells outside the map or past the array end read as 0, so they carry no flags.
        if(tileX >= 0 && (tileX < Unit.getMapWidth()) && (tileY >= 0) && (tileY < Unit.getMapHeight())) {
            int index = Unit.getMapWidth() * tileY + tileX;
            if((index >= 0) && (index < Unit.collisionMap.length)) {
                value = Unit.collisionMap[index];
            }
        }

        return value;
    }

    public static boolean isSolidAt(int x, int y) {
        return hasBits(getTile(screenToTileX(x, y), screenToTileY(x, y)), 0x20);
    }

    /**
     * Returns the first kind-3 unit in list 1 whose footprint covers the cell, or null if there is
     * none.
     */
    private static Unit findEntityAt(int tileX, int tileY) {
        Unit found = null;
        Unit unit = Unit.unitLists[1];
        while(unit != null) {
            if(unit.kind != 3 || (!unit.coversCell(tileX, tileY))) {
                unit = unit.next;
                continue;
            }

            found = unit;
            break;
        }

        return found;
    }

    private boolean isBlocked(int tileX, int tileY) {
        return this.canPlaceAt(Unit.tileToPixelX(tileX, tileY), Unit.tileToPixelY(tileX, tileY));
    }

    private boolean coversCell(int tileX, int tileY) {
        int originX = Unit.screenToTileX(this.posX, this.posY);
        int originY = Unit.screenToTileY(this.posX, this.posY);
        int width = this.getFootprintWidth();
        int height = this.getAnimFrames();
        // The footprint spans getFootprintWidth() columns and getAnimFrames() rows from the unit's own
        // tile, upper bounds exclusive.
        return tileX >= originX && tileX < originX + width && tileY >= originY && tileY < originY + height;
    }

    private void updateCombat(int damage, int source) {
        int resourceIndex = -1;
        if(!this.isDying()) {
            int hp = this.stats[6];
            this.setHp(hp - damage);
            // Every hit restarts the stats[11] timer at 3000, the same slot setTimers writes.
            this.stats[11] = 3000;
            // hp still holds the value from before this hit, so a blow that takes a unit from
            // positive to zero or below still runs this branch. setState(6) is reached only when
            // hp was already at or below zero before the hit.
            if(hp > 0) {
                if(source == 0) {
                    Unit.alertFlag = true;
                    Unit.clearUnit(this);
                }

                // A damage overlay starts once the pre-hit hp is at or below two thirds of
                // getBuildTime(). The overlay variant grows with getFootprintWidth().
                if(hp <= 2 * this.getBuildTime() / 3) {
                    int size = this.getFootprintWidth();
                    if(size <= 1) {
                        this.actionAnim = this.buildOverlay(0, this.actionAnim);
                        this.auxOverlay = this.drawItem(GameEngine.sprites[36], this.auxOverlay, 1, -1);
                    }
                    else if(size <= 2) {
                        this.actionAnim = this.buildOverlay(1, this.actionAnim);
                        this.auxOverlay = this.drawItem(GameEngine.sprites[36], this.auxOverlay, 2, -1);
                    }
                    else if(size <= 3) {
                        this.auxOverlay = this.drawItem(GameEngine.sprites[36], this.auxOverlay, 3, -1);
                        this.actionAnim = this.buildOverlay(2, this.actionAnim);
                    }
                    else {
                        this.actionAnim = this.buildOverlay(3, this.actionAnim);
                        this.auxOverlay = this.drawItem(GameEngine.sprites[36], this.auxOverlay, 4, -1);
                    }
                }
            }
            else if(!this.isDying()) {
                this.setState(6);
            }

            if((!GameEngine.isSpecialMission() || !(this.stats[0] == 19 && this.getAnimFrame() == 2))) {
                if(((this.isScout()) || (this.isSiege()) || (this.isPrimaryProducer()) || (this.isSecondaryProducer()))) {
                    int rateIndex;
                    // Siege or bonusA picks the score pool (rate 24, pool 22); scout or bonusB
                    // picks the credit pool (rate 25, pool 23). Since the outer test needs one of
                    // the four, rateIndex never stays -1.
                    if(!this.isSiege() && !this.isPrimaryProducer()) {
                        if(!this.isScout() && !this.isSecondaryProducer()) {
                            rateIndex = -1;
                        }
                        else {
                            rateIndex = 25;
                            resourceIndex = 23;
                        }
                    }
                    else {
                        rateIndex = 24;
                        resourceIndex = 22;
                    }

                    if(this.stats[resourceIndex] <= 0) {
                        this.stats[resourceIndex] = 0;
                        // This return leaves the whole method, so an empty pool also skips the
                        // isHeavy payout below.
                        return;
                    }

                    int rate = this.stats[rateIndex];
                    // Division by getBuildTime() happens before the multiply by rate, so
                    // getBuildTime() must be nonzero. Example: damage 30, build time 300, rate 500
                    // gives 30000/300 = 100, then 100*500/1000 = 50 as the share.
                    int share = damage * 1000 / this.getBuildTime() * rate / 1000;
                    // The result is never below 1, is capped by what is left in the pool, and the
                    // pool then shrinks by that amount.
                    int amount = rate / 1000 + 1 + share;
                    if(amount <= 0) {
                        amount = 1;
                    }

                    if(amount > this.stats[resourceIndex]) {
                        amount = this.stats[resourceIndex];
                    }

                    if(this.isScout() || this.isSecondaryProducer()) {
                        GameEngine.addCredits(amount);
                        this.spawnRaid(1);
                    }
                    else if((this.isSiege()) || (this.isPrimaryProducer())) {
                        GameEngine.addScore(amount);
                        this.spawnRaid(0);
                    }

                    this.stats[resourceIndex] -= amount;
                    this.autoAlign();
                }

                if(this.isHeavy()) {
                    int creditRate = this.stats[25];
                    int scoreRate = this.stats[24];
                    // Uses a 10000 scale instead of 1000. Damage 30, build time 300, rate 500
                    // gives 300000/300 = 1000, then 1000*500/10000 = 50, plus 1 = 51. The credit
                    // pool (23) and score pool (22) are drained independently, and each pays only
                    // while it is positive.
                    int creditShare = damage * 10000 / this.getBuildTime() * creditRate / 10000;
                    int scoreShare = damage * 10000 / this.getBuildTime() * scoreRate / 10000;
                    int creditAmount = creditShare + (creditRate / 10000 + 1);
                    int scoreAmount = scoreRate / 10000 + 1 + scoreShare;
                    if(creditAmount <= 0) {
                        creditAmount = 1;
                    }

                    if(scoreAmount <= 0) {
                        scoreAmount = 1;
                    }

                    if(this.stats[23] > 0) {
                        if(creditAmount > this.stats[23]) {
                            creditAmount = this.stats[23];
                        }

                        GameEngine.addCredits(creditAmount);
                        this.spawnRaid(1);
                        this.stats[23] -= creditAmount;
                    }
                    else {
                        this.stats[23] = 0;
                    }

                    if(this.stats[22] > 0) {
                        if(scoreAmount > this.stats[22]) {
                            scoreAmount = this.stats[22];
                        }

                        GameEngine.addScore(scoreAmount);
                        this.stats[22] -= scoreAmount;
                        this.spawnRaid(0);
                    }
                    else {
                        this.stats[22] = 0;
                    }
                }
            }
            else {
                GameEngine.addCredits(4);
                GameEngine.addScore(4);
                int goal = GameEngine.missionGoals[GameEngine.currentMission - 1][2];
                if(GameEngine.score < goal) {
                    this.spawnRaid(0);
                }

                int[][] goals = GameEngine.missionGoals;
                int mission = GameEngine.currentMission;
                int credits = GameEngine.credits;
            }
        }
    }

    public static void removeCount(int value, int count) {
        int index = 0;
        while(true) {
            // A count of zero or less plays nothing.
            if(index < count) {
                Unit.playSound(value, true);
                ++index;
                continue;
            }

            break;
        }
    }

    public static Unit spawnLinked(int listId, int unitId) {
        return Unit.findInList(listId, Unit.findById(1, unitId));
    }

    // Only the lowest bit is cleared; the second argument is ignored.
    private static int clearLowBit(int value, int bit) {
        return value & -2;
    }

    private void setTimers(int first, int second) {
        this.stats[10] = first;
        this.stats[11] = second;
    }

    private int getBonusValue(int bonusType, int level) {
        // A level of -1 means the unit's own level in stats[2].
        if(level == -1) {
            level = this.stats[2];
        }

        int value = 0;
        // The campaign path, where the unit is idle, reads tournament skills or upgrades. All
        // other cases read base values. Unknown bonus types give 0.
        if(!GameEngine.isMultiplayer() && !GameEngine.isSkirmish() && this.isIdle()) {
            if(GameEngine.isTournamentMode()) {
                if(bonusType == 3) {
                    value = TournamentManager.getSkillValue(level, 1);
                }
                else if(bonusType == 4) {
                    value = TournamentManager.getSkillValue(level, 0);
                }
                else if(bonusType == 2) {
                    value = TournamentManager.getSkillValue(level, 2);
                }
            }
            else if(bonusType == 3) {
                value = GameEngine.getUpgradeValue(level, 2);
            }
            else if(bonusType == 4) {
                value = GameEngine.getUpgradeValue(level, 1);
            }
            else if(bonusType == 2) {
                value = GameEngine.getUpgradeValue(level, 2);
            }
        }
        else if(bonusType == 3) {
            value = GameEngine.getBaseValue(level, 1);
        }
        else if(bonusType == 4) {
            value = GameEngine.getBaseValue(level, 0);
        }
        else if(bonusType == 2) {
            value = GameEngine.getBaseValue(level, 2);
        }

        return value;
    }

    private void setSecondaryFacing(int x, int y) {
        int direction = directionFor(x - this.posX, y - this.posY);
        // Same as setFacing, but for the secondary direction in stats[9].
        if(this.stats[9] != direction) {
            this.stats[9] = direction;
            this.setFacing(this.state, false);
        }
    }

    private void spawnEffects(int x, int y) {
        int power;
        int one = 1;
        // In 60 out of 100 rolls this spawns kind 33, and only when the target is a kind-3 unit.
        if(GameEngine.random(0, 100) < 60 && this.target != null && this.target.kind == 3) {
            Unit.getOrCreateUnit(x, y, 33, one).sendEvent(one, one);
        }

        if(this.isEscortMode()) {
            Unit effect = Unit.getOrCreateUnit(x, y, 54, 0);
            effect.sendEvent(0, one);
            effect.active = -10;
            if(this.stats[17] == 3 && this.stats[18] == 8) {
                effect.stats[2] = 3000;
                if(this.stats[18] >= 8) {
                    power = this.stats[8] * 150 / 3000;
                }
                else {
                    power = this.stats[8] / 30;
                }
            }
            else if(this.stats[17] == 3 && this.stats[18] == 5) {
                effect.stats[2] = 6000;
                // Power is a share of stats[8]. With stats[8]=600 it is 30 at 150/3000, 35 at
                // 175/3000, 28 at 140/3000 and 20 at /30. Zero is raised to 1.
                power = this.stats[8] * 175 / 3000;
            }
            else if(this.stats[17] == 4 && this.stats[18] == 59) {
                effect.stats[2] = 3000;
                power = this.stats[8] * 140 / 3000;
            }
            else {
                effect.stats[2] = 3000;
                power = this.stats[8] / 30;
            }

            if(power == 0) {
                power = one;
            }

            effect.setPhase(power);
            effect.setTeam(this.isFlagged());
            int[] area = new int[4];
            GameEngine.sprites[54].measureScaled(area, 0, 0, 0, 0, 0);
            // The sprite bounds are converted out of fixed point and cut to a third, so the 10
            // particles scatter within a third of the sprite's width and height around (x, y).
            area[2] = GLLib.toFixed(area[2] - area[0]) / 3;
            area[3] = GLLib.toFixed(area[3] - area[1]) / 3;
            for(int i = 0; i < 10; ++i) {
                Unit particle = Unit.getOrCreateUnit(GameEngine.random(x - area[2], x + area[2]), GameEngine.random(y - area[3], y + area[3]), 28, 0);
                particle.sendEvent(0, -1);
                particle.target = effect;
            }
        }
        else if(this.isDefendMode()) {
            Unit effect = Unit.getOrCreateUnit(x, y, 49, 0);
            effect.sendEvent(0, 1);
            effect.active = -10;
            power = this.stats[8] / 30;
            if(power == 0) {
                power = one;
            }

            effect.setPhase(power);
            effect.setTeam(this.isFlagged());
        }
    }

    public static int mapKindToIndex(int kind, int variant) {
        int index = 0;
        // Kinds other than 47 and 51 give 0, and an unlisted variant of 51 gives 5.
        switch(kind) {
            case 47: {
                index = 5;
                break;
            }
            case 51: {
                switch(variant) {
                    case 0: {
                        index = 1;
                        break;
                    }
                    case 1: {
                        index = 3;
                        break;
                    }
                    case 2: {
                        index = 0;
                        break;
                    }
                    case 3: {
                        index = 2;
                        break;
                    }
                    case 4: {
                        index = 4;
                        break;
                    }
                    default: {
                        index = 5;
                        break;
                    }
                }

                break;
            }
        }

        return index;
    }

    public static void clearSelection() {
        // Two list heads are used: 0 holds kind 6 and 1 holds every other kind.
        Unit.unitLists = new Unit[2];
        Unit.bounds2 = new int[4];
        Unit.rowStartsB = new int[4];
    }

    // Searches the unit list; the list argument is not used.
    public static Unit findById(int list, int id) {
        for(Unit unit = Unit.unitLists[1]; unit != null; unit = unit.next) {
            if(unit.id == id) {
                return unit;
            }
        }

        return null;
    }

    private static int getTerrainFlags(int tileX, int tileY) {
        byte value = (byte)0;
        if(tileX >= 0 && tileX < Unit.getMapWidth() && tileY >= 0 && tileY < Unit.getMapHeight()) {
            int index = Unit.getMapWidth() * tileY + tileX;
            if(index >= 0 && index < collisionMap.length) {
                value = collisionMap[index];
            }
        }

        return value;
    }

    private static int getTerrainFlagsAt(int x, int y) {
        return Unit.getTerrainFlags(Unit.screenToTileX(x, y), Unit.screenToTileY(x, y));
    }

    public static boolean isInsideMap(int x, int y) {
        return Unit.isInsideMapTile(Unit.screenToTileX(x, y), Unit.screenToTileY(x, y));
    }

    private static boolean isInsideMapTile(int tileX, int tileY) {
        return tileX >= 0 && tileX < Unit.getMapWidth() && tileY >= 0 && tileY < Unit.getMapHeight();
    }

    public static boolean isWalkableAt(int x, int y) {
        return Unit.isWalkableTile(Unit.screenToTileX(x, y), Unit.screenToTileY(x, y));
    }

    public static boolean isWalkableTile(int tileX, int tileY) {
        // With occupancyMask at 0, every tile counts as walkable.
        return !hasBits(Unit.getTerrainFlags(tileX, tileY), Unit.occupancyMask);
    }

    private static Unit createInList(int kind, int list, int[] data) {
        Unit unit = new Unit();
        unit.kind = kind;
        unit.id = data[1];
        unit.posX = GLLib.toFixed(data[2]);
        unit.posY = GLLib.toFixed(data[3]);
        // Positions flagged in the high bits are given in tiles
        if((unit.kind == 2 || unit.kind == 3) && hasBits(data[2], -32768) && hasBits(data[3], -32768)) {
            int tileX = data[2] & 0x7fff;
            int tileY = data[3] & 0x7fff;
            unit.posX = Unit.tileToPixelX(tileX, tileY);
            unit.posY = Unit.tileToPixelY(tileX, tileY);
        }

        unit.initDefaults();
        int animId = -1;
        int frame;
        switch(unit.kind) {
            case 0: {
                unit.stats = new int[2];
                unit.stats[0] = data[4];
                unit.stats[1] = data[5];
                unit.active = -10;
                frame = 0;
                break;
            }
            case 1: {
                unit.stats = new int[3];
                unit.stats[0] = data[4];
                unit.stats[1] = data[5];
                unit.stats[2] = data[6];
                if(GameEngine.mapEntity != null) {
                    // Marks the stats[1] by stats[2] tile block with bit stats[0]. This is skipped
                    // while mapOrigin is null, because the tile conversion reads it.
                    Unit.fillMapCells(Unit.screenToTileX(unit.posX, unit.posY), Unit.screenToTileY(unit.posX, unit.posY), unit.stats[1], unit.stats[2], (byte)(1 << unit.stats[0]));
                }

                frame = 0;
                break;
            }
            case 2: {
                unit.stats = new int[9];
                unit.stats[5] = data[5];
                animId = GameEngine.squadAnimIds[data[5]];
                unit.stats[6] = animId;
                frame = 0;
                break;
            }
            case 3: {
                unit.stats = new int[30];
                animId = GameEngine.unitAnimIds[data[4]];
                unit.stats[0] = animId;
                frame = data[5];
                unit.stats[1] = frame;
                unit.stats[2] = 0;
                unit.setOwner(data[6]);
                unit.setOrder(0);
                unit.stats[17] = 0;
                unit.stats[18] = 0;
                unit.stats[19] = 0;
                unit.stats[20] = 0;
                unit.stats[21] = 0;
                if(unit.isSecondaryProducer() || unit.isPrimaryProducer()) {
                    unit.lastTick = GameEngine.getCurrentTime();
                }

                unit.addFlag(160);
                unit.initStats();
                if(!unit.canMove()) {
                    unit.addFlag(2048);
                }

                if(unit.hasLevel()) {
                    unit.setLevel(5);
                    frame = unit.getLevel();
                }

                // With autoTarget set, the unit keeps its stats but skips sprite and graphics
                // setup here.
                unit.initAbilities();
                if(!Unit.autoTarget) {
                    if(unit.isStructure()) {
                        unit.setOrigin(animId, frame, -1);
                    }

                    unit.initGraphics();
                }

                break;
            }
            case 4: {
                unit.stats = new int[28];
                animId = GameEngine.buildingAnimIds[data[4]];
                unit.stats[0] = animId;
                frame = data[5];
                unit.stats[1] = frame;
                unit.stats[2] = data[6];
                break;
            }
            case 5: {
                unit.stats = new int[20];
                frame = 0;
                break;
            }
            case 6: {
                unit.stats = new int[2];
                animId = GameEngine.decorAnimIds[data[4]];
                unit.stats[0] = animId;
                frame = data[5];
                unit.stats[1] = frame;
                if(animId == 30) {
                    unit.active = 2;
                    break;
                }

                unit.addFlag(2048);
                break;
            }
            case 7: {
                unit.stats = new int[8];
                unit.active = 10;
                frame = 0;
                break;
            }
            case 8: {
                unit.stats = new int[11];
                animId = data[4];
                unit.stats[0] = animId;
                frame = data[5];
                unit.stats[1] = frame;
                break;
            }
            // An unknown kind becomes -1. Indexing defaultAnimIds with -1 then throws, the catch
            // swallows it, and the unit is still listed with no sprite.
            default: {
                unit.kind = -1;
                frame = 0;
                break;
            }
        }

        try {
            if(animId < 0) {
                animId = GameEngine.defaultAnimIds[unit.kind];
            }

            if(animId >= 0) {
                unit.setOrigin(animId, frame, -1);
            }
        }
        catch(Exception e) {
        }

        // A kind-3 unit whose animation id is -1 is dropped and never added to a list, so callers
        // must handle a null return.
        if(unit.kind == 3 && unit.stats[0] == -1) {
            unit = null;
        }
        else {
            Unit.attachUnit(unit, list);
        }

        return unit;
    }

    private static Unit createUnit(int kind, int[] data) {
        // Kind 6 goes to list 0 and all other kinds to list 1. findById and findEntityAt walk only
        // list 1.
        return kind == 6 ? Unit.createInList(kind, 0, data) : Unit.createInList(kind, 1, data);
    }

    // The bar always has a fixed size; the size arguments are ignored.
    private static void drawHealthBar(int x, int y, int ignoredWidth, int ignoredHeight, int value, int max) {
        int minFill = 2;
        GLLib.setColor(0);
        GLLib.fillRect(x, y, 31.0F, 5.0F);
        GLLib.setColor(16777215);
        GLLib.fillRect(x + 1, y + 1, 29.0F, 3.0F);
        if(value > max / 2) {
            GLLib.setColor(65280);
        }
        else {
            GLLib.setColor(16711680);
        }

        // max must be nonzero. Example: value 15, max 40 gives a 10 px fill, in red because 15 is
        // not above 20. The fill never drops below 2 px, even at zero or negative value.
        int fill = value * 29 / max;
        GLLib.fillRect(x + 1, y + 1, fill > 2 ? fill : minFill, 3.0F);
    }

    public static void assignHelper(Unit unit) {
        if(!unit.isNeutral() && !unit.isStructure() && !unit.isProtected()) {
            GameEngine.setSelection(-1);
            Unit base = Unit.findOfType(1);
            // With no valid kind-1 unit to spawn from, no helper is assigned.
            if(Unit.isTargetable(base)) {
                if(GameEngine.helpers == null) {
                    GameEngine.helpers = new Unit[5];
                }

                // getHelperCount() must not exceed 5, the size of the lazily created array.
                for(int i = 0; i < GameEngine.getHelperCount(); i++) {
                    if(GameEngine.helpers[i] == null) {
                        Unit[] helpers = GameEngine.helpers;
                        int baseX = base.posX;
                        int baseY = base.posY;
                        // Data layout matches createInList: kind 2, a fresh id, fixed-point base
                        // position, then squad index 1 in data[5].
                        int[] data = {2, Unit.nextId(), GLLib.fromFixed(baseX), GLLib.fromFixed(baseY), 0, 1};
                        helpers[i] = Unit.createUnit(data[0], data);
                    }

                    // Only one helper is given the target per call. This is the first one not in
                    // state 4 or 5, or, failing that, the first whose target is no longer alive.
                    if(GameEngine.helpers[i].state != 5 && GameEngine.helpers[i].state != 4) {
                        GameEngine.helpers[i].attachChild(unit);
                        if(GameEngine.helpers[i].state == 3) {
                            // A helper in state 3 is moved to the base before setting out.
                            GameEngine.helpers[i].posX = base.posX;
                            GameEngine.helpers[i].posY = base.posY;
                        }

                        GameEngine.helpers[i].setMode(4, true);
                        return;
                    }

                    if(GameEngine.helpers[i].target != null && !GameEngine.helpers[i].target.isAlive()) {
                        GameEngine.helpers[i].attachChild(unit);
                        GameEngine.helpers[i].setMode(4, true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Type 1 heals, capped at stats[4]; any other type damages. Hits are ignored in states 6 and
     * 0, and in state 5 while charging. Both paths reset stats[17] to 3000.
     */
    private void applyDamage(Unit attacker, int dmg, int type) {
        if (isCharging() && this.state == 5) {
            return;
        } else if (this.state == 6 || this.state == 0) {
            return;
        } else {
            if (type == 1) {
                int hp = this.stats[3];
                int maxHp = this.stats[4];
                int newHp = hp + dmg;
                if (newHp > maxHp) {
                    newHp = maxHp;
                }
                this.stats[3] = newHp;
                this.stats[17] = 3000;
            } else {
                if (this.stats[22] > 0) {
                    // When stats[22] is positive, damage is cut to 80 percent with integer
                    // division but never drops below 1. For example, 7 becomes 5, and 1 becomes 0
                    // and is then raised back to 1.
                    dmg = dmg * 80 / 100;
                    if (dmg == 0) dmg = 1;
                }
                this.stats[17] = 3000;
                this.stats[3] -= dmg;
                // At zero or below the unit takes the setFacing(6) path and skips every
                // counter-reaction.
                if (this.stats[3] <= 0) {
                    this.setFacing(6, true);
                } else {
                    // Reactions apply only to a targetable kind-4 attacker that is not retreating
                    // and is on the other side.
                    if (isTargetable(attacker) && attacker.kind == 4 && !attacker.isRetreating() && !sameSide(attacker, this)) {
                        if (!isCharging() && !isWalking() && !isGuarding() && !isSeeking() && !isHolding()) {
                            // retreating units flee directly away from the attacker
                            if (isRetreating() && this.state == 1 && (!isTargetable(this.target) || this.target.isNewlyPlaced())) {
                                // The angle runs from the attacker to this unit, so the new
                                // velocity points away from it, with both components scaled by
                                // computeRange(true).
                                int angle = GLLib.atan2(this.posX - attacker.posX, this.posY - attacker.posY);
                                this.velX = GLLib.fromFixed(computeRange(true) * GLLib.cos(angle));
                                int range = computeRange(true);
                                this.velY = GLLib.fromFixed(GLLib.sin(angle) * range);
                                this.setFacing(11, true);
                            }
                        } else if (!isTargetable(this.target) || this.target.kind != 4 || sameSide(this, this.target)) {
                            // A busy unit turns on the attacker only when its current target is
                            // not a live enemy of kind 4.
                            this.attachChild(attacker);
                            this.finishOrder();
                            this.setFacing(5, true);
                        }
                    }
                    // Runs on every non-lethal damaging hit, whether or not the unit reacted.
                    alertFlag = true;
                    clearUnit(this);
                }
            }
        }
    }

    /**
     * Only in build mode. Steps every kind-3 unit in list 1 up or down one level, kept within 1
     * and getMaxLevel(). With skipBuilt, built units are left alone. update() always runs; the
     * sound and refresh happen only if some level changed.
     */
    public static void adjustLevels(boolean increase, boolean skipBuilt) {
        if (!GameEngine.isBuildMode()) {
            return;
        } else {
            boolean changed = false;
            Unit iter = unitLists[1];
            while (iter != null) {
                if (increase && iter.kind == 3) {
                    if (iter.getLevel() < iter.getMaxLevel()) {
                        if (!skipBuilt || !iter.isBuilt()) {
                            iter.setLevel(iter.getLevel() + 1);
                            iter.playAnimation(iter.getAnimId(), -1);
                            changed = true;
                        }
                    }
                } else if (!increase && iter.kind == 3) {
                    if (iter.getLevel() > 1) {
                        if (!skipBuilt || !iter.isBuilt()) {
                            iter.setLevel(iter.getLevel() - 1);
                            iter.playAnimation(iter.getAnimId(), -1);
                            changed = true;
                        }
                    }
                }
                iter = iter.next;
            }

            update();

            if (changed) {
                GameEngine.playSound(28);
                if (!GameEngine.isExcludedDevice(GameEngine.deviceName)) GameEngine.saveGame();
            }
        }
    }

    private static boolean isKindA(Effect sound) {
        BitmapFont model = sound.getTileSet();
        if (model == GameEngine.sprites[29]) {
            return true;
        }
        return false;
    }

    /**
     * Draws concentric ellipse outlines centered on (x, y). When scaled, thickness comes from
     * scale(4), kept at least 1, rather than from the argument.
     */
    private static void drawEffect(int x, int y, int width, int height, int thickness, int color) {
        if (GameEngine.isScaled()) {
            width = GameEngine.scale(width);
            height = GameEngine.scale(height);

            thickness = GameEngine.scale(4);
            if (thickness <= 0) {
                thickness = 1;
            }
        }

        int i = 0;
        GLLib.setColor(color);
        // For these two device names, a single arc is drawn and the thickening passes are skipped.
        if (GameEngine.deviceName != null && (GameEngine.deviceName.equals("GT-P5110") || GameEngine.deviceName.equals("GT-P5100"))) {
            GLLib.drawArc(x - width / 2, y - height / 2, width, height, 0, 360);
            return;
        } else {
            while (i < thickness) {
                // Three passes per ring: shrink by 2i on both sides, shrink by i from the right
                // and bottom only, then keep the top-left and shrink by i.
                GLLib.drawArc(x + i - width / 2, y + i - height / 2, width - (i << 1), height - (i << 1), 0, 360);
                ++i;
            }

            i = 0;
            while (i < thickness) {
                GLLib.drawArc(x + i - width / 2, y + i - height / 2, width - i, height - i, 0, 360);
                ++i;
            }

            i = 0;
            while (i < thickness) {
                GLLib.drawArc(x - width / 2, y - height / 2, width - i, height - i, 0, 360);
                ++i;
            }
        }
    }

    /**
     * Fills rect with rectangle rectIndex of the current frame as fixed-point {left, top, right,
     * bottom}, then mirrors it into rowStartsB via applyBonus. An index beyond the frame's
     * rectangle count leaves rect untouched.
     */
    private void getFrameRect(int rectIndex, int[] rect) {
        int animIndex = getAnimFrame();
        int frame = getBaseFrame();
        int frameId = getModel().getGlyphIndexFrame(animIndex, frame);
        BitmapFont sprite = getModel();
        if (rectIndex < (sprite.embeddedOffsets != null ? sprite.embeddedOffsets[frameId + 1] - sprite.embeddedOffsets[frameId] : 0)) {
            BitmapFont model = getModel();
            int flip = this.anim.drawFlags;
            int animFrame = model.frameBase[animIndex] + frame;
            int module;
            if ((model.flags & 0x200000) != 0) {
                // Under flag 0x200000, module ids are stored whole. Otherwise a byte gets two high
                // bits from frameFlags bits 6-7, so ids span 0 to 1023.
                module = model.frameShortIds[animFrame];
            } else {
                module = model.frameByteIds[animFrame] & 0xff;
            }
            if ((model.flags & 0x200000) == 0) {
                module |= (model.frameExtra[animFrame] & 0xc0) << 2;
            }
            // The frame's own flip bits are XORed with the sprite flip, so a flipped frame on a
            // flipped sprite ends up unflipped.
            int frameFlip = (model.frameExtra[animFrame] & 0xf) ^ flip;
            if (model.embeddedOffsets != null && rect != null) {
                short start = model.embeddedOffsets[module];
                int count = model.embeddedOffsets[module + 1] - start;
                if (count > 0 && rectIndex < count) {
                    // Four values per rectangle: x, y, width, height. Width and height are read
                    // unsigned; x and y keep their sign.
                    int offset = (start + rectIndex) << 2;
                    // wide sprites keep their rectangles in shorts, others in bytes
                    if ((model.flags & 0x400) != 0) {
                        if (model.embeddedShorts != null) {
                            rect[0] = model.embeddedShorts[offset];
                            rect[1] = model.embeddedShorts[offset + 1];
                            rect[2] = model.embeddedShorts[offset + 2] & 0xffff;
                            rect[3] = model.embeddedShorts[offset + 3] & 0xffff;
                        }
                    } else if (model.embeddedData != null) {
                        rect[0] = model.embeddedData[offset];
                        rect[1] = model.embeddedData[offset + 1];
                        rect[2] = model.embeddedData[offset + 2] & 0xff;
                        rect[3] = model.embeddedData[offset + 3] & 0xff;
                    }
                    if ((frameFlip & 1) != 0) {
                        // Mirrors around the origin. x=2 with w=10 becomes -12, so the rectangle
                        // spans -12 to -2.
                        rect[0] = -rect[0] - rect[2];
                    }
                    if ((frameFlip & 2) != 0) {
                        rect[1] = -rect[1] - rect[3];
                    }
                } else {
                    rect[0] = 0;
                    rect[1] = 0;
                    rect[2] = 0;
                    rect[3] = 0;
                }
            }
            rect[0] += model.getAdvanceX(animFrame);
            rect[1] += model.getAdvanceY(animFrame);
            if (GameEngine.isScaled()) {
                rect[0] = rect[0];
                rect[1] = rect[1];
                rect[2] = rect[2];
                rect[3] = rect[3];
            }
            // Adds the unit position in pixels, turns width and height into right and bottom
            // edges, then converts all four corners to fixed point.
            rect[0] += GLLib.fromFixed(this.posX);
            rect[1] += GLLib.fromFixed(this.posY);
            rect[2] += rect[0];
            rect[3] += rect[1];
            rect[0] = GLLib.toFixed(rect[0]);
            rect[1] = GLLib.toFixed(rect[1]);
            rect[2] = GLLib.toFixed(rect[2]);
            rect[3] = GLLib.toFixed(rect[3]);
            applyBonus(rect);
        }
    }

    /**
     * Returns false only for null; any other item is placed somewhere and true is returned.
     */
    public static boolean canAct(Unit item) {
        if (item == null) return false;
        boolean placed = false;

        int mx = GameEngine.pointerX;
        int my = GameEngine.pointerY;
        // Undoes the zoom. With baseZoom 100, zoom 200 and pointer 300, the result is 150.
        mx = mx * GameEngine.baseZoom / GameEngine.getZoom();
        my = my * GameEngine.baseZoom / GameEngine.getZoom();

        int cx = mapToScreenX(mx);
        int cy = mapToScreenY(my);

        int cellX = screenToTileX(cx, cy);
        int cellY = screenToTileY(cx, cy);

        if (!item.canPlaceAt(cx, cy)) {
            int slot = 0;
            int selected = -1;
            // search growing squares around the pointer for a free cell
            for (int radius = 0; radius < 5; ++radius) {
                // Each radius scans a square of side 2r+3 whose top-left is r+1 cells up and left
                // of the pointer cell. Radius 0 gives 3x3 and radius 4 gives 11x11, so inner cells
                // are checked again on every ring. Cell indices are row * mapWidth + column.
                collectCells((cellY - radius - 1) * getMapWidth() + (cellX - radius - 1), radius * 2 + 3, radius * 2 + 3);
                for (int i = 0; i < GameEngine.tempListSize(); ++i) {
                    slot = (Integer) GameEngine.tempList[i];
                    if (item.isBlocked(slot % getMapWidth(), slot / getMapWidth())) {
                        selected = slot;
                        break;
                    }
                }
                if (selected != -1) break;
            }
            if (selected != -1) {
                item.posX = indexX(selected);
                item.posY = indexY(selected);
                item.adjustForMode();

                int halfW = GameEngine.scale(36);
                GameEngine.scale(24);
                int ax = GLLib.fromFixed(item.posX);
                int ay = GLLib.fromFixed(item.posY);

                // Scrolls to a point shifted scale(36) pixels toward the side given by
                // getFootprintWidth.
                GameEngine.scrollTo(ax + halfW * item.getFootprintWidth(), ay, true);
                placed = true;
            } else {
                // If no cell fits within the five rings, the item is still put at the pointer
                // position.
                item.posX = cx;
                item.posY = cy;
                item.adjustForMode();
                placed = true;
            }
        } else {
            item.posX = cx;
            item.posY = cy;
            item.adjustForMode();
            placed = true;
        }

        return placed;
    }

    public static boolean isKindB(Effect sound) {
        BitmapFont model = sound.getTileSet();
        if (model == GameEngine.sprites[38]) {
            return true;
        }
        return false;
    }

    /**
     * mapXFromScreen reverses this, up to the truncation of the fixed-point conversion.
     */
    public static int mapToScreenX(int tx) {
        return GLLib.toFixed(GameEngine.cameraX + tx);
    }

    public static int mapToScreenY(int ty) {
        return GLLib.toFixed(GameEngine.cameraY + ty);
    }

    private static void setRegion(int i) {
        pathFinder.blockMask = i;
    }

    /**
     * Indices split as column = index % mapWidth and row = index / mapWidth.
     */
    private static boolean isWalkableIndex(int index) {
        return isInsideMapTile(index % getMapWidth(), index / getMapWidth());
    }

    private static boolean isOpenIndex(int index) {
        return isOccupied(index % getMapWidth(), index / getMapWidth());
    }

    private static int indexX(int index) {
        return tileToPixelX(index % getMapWidth(), index / getMapWidth());
    }

    private static int indexY(int index) {
        return tileToPixelY(index % getMapWidth(), index / getMapWidth());
    }

    private void applyState(int state) {
        setMode(state, true);
    }

    /**
     * Returns 0 when no kind-3 unit of this type exists.
     */
    public static int maxLevelOf(int typeId) {
        int maxLevel = 0;
        Unit iter = unitLists[1];
        while (iter != null) {
            if (iter.kind == 3 && iter.stats[0] == typeId) {
                if (maxLevel < iter.getLevel()) {
                    maxLevel = iter.getLevel();
                }
            }
            iter = iter.next;
        }
        return maxLevel;
    }

    /**
     * Storing a value also marks the battle as ended.
     */
    public static void setPendingValue(int v) {
        battleTimer = v;
        battleEnded = true;
    }

    public static int countOfType(int typeId) {
        int count = 0;
        Unit iter = unitLists[1];
        while (iter != null) {
            if (iter.kind == 3 && iter.stats[0] == typeId) {
                count++;
            }
            iter = iter.next;
        }
        return count;
    }

    /**
     * Returns the first match, except for type 3, which returns the highest level; on equal levels
     * the earliest match is kept.
     */
    public static Unit findOfType(int typeId) {
        Unit result = null;
        Unit iter = unitLists[1];
        while (iter != null) {
            if (iter.kind == 3 && iter.stats[0] == typeId) {
                if (typeId != 3) {
                    return iter;
                }
                if (result == null) {
                    result = iter;
                } else if (iter.getLevel() > result.getLevel()) {
                    result = iter;
                }
            }
            iter = iter.next;
        }
        return result;
    }

    /**
     * Type 0, 2, 4 or 6 checks the tile above, right, below or left. Returns the kind-22 unit
     * there only if that tile's value is 4 and the unit is built; any other type returns null.
     */
    private Unit findItemOfType(int type) {
        Unit result = null;
        int tx = screenToTileX(this.posX, this.posY);
        int ty = screenToTileY(this.posX, this.posY);
        switch (type) {
        case 0:
            if (getTerrainFlags(tx, ty - 1) == 4) {
                --ty;
                Unit item = createUnitByType(tx, ty, 22);
                if (item != null && item.isBuilt()) {
                    return item;
                }
            }
            break;
        case 2:
            if (getTerrainFlags(tx + 1, ty) == 4) {
                ++tx;
                Unit item = createUnitByType(tx, ty, 22);
                if (item != null && item.isBuilt()) {
                    return item;
                }
            }
            break;
        case 4:
            if (getTerrainFlags(tx, ty + 1) == 4) {
                ++ty;
                Unit item = createUnitByType(tx, ty, 22);
                if (item != null && item.isBuilt()) {
                    return item;
                }
            }
            break;
        case 6:
            if (getTerrainFlags(tx - 1, ty) == 4) {
                --tx;
                Unit item = createUnitByType(tx, ty, 22);
                if (item != null && item.isBuilt()) {
                    return item;
                }
            }
            break;
        }
        return result;
    }

    /**
     * Reads the data table for stats[0] at level minus one (never below 0). Falls back to 7 when
     * the table or row is missing.
     */
    private int countUnits(int offset) {
        int typeId = this.stats[0];
        int level = getLevel() - 1;
        if (level < 0) {
            level = 0;
        }
        int template = GameEngine.getCategory(typeId);
        int tileSet = GameEngine.getCategoryIndex(typeId);
        if (template != -1 && tileSet != -1) {
            int result = GameEngine.getUnitStat(template, tileSet, offset, level);
            return result;
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("can't find Data ID ").append(typeId).append(" to read defence attack range");
            new Throwable();
            return 7;
        }
    }

    private void setLevel(int l) {
        this.stats[8] = GameEngine.encodeValue(l);
        if (isHeavy() && GameEngine.isBuildMode()) {
            GameEngine.eventLevel = getLevel();
            GameEngine.showMessage(14);
            GameEngine.lastLevel = getLevel();
        }
    }

    private void setRate(int r) {
        this.stats[9] = r;
    }

    /**
     * Negative values are stored as 0.
     */
    private void setHp(int hp) {
        if (hp < 0) {
            this.stats[6] = 0;
        } else {
            this.stats[6] = hp;
        }
    }

    /**
     * Acts only when random(0, 100) returns 60 or more. Type 0 spawns kind 38 and type 1 spawns
     * kind 41, each with random(4, 7) members; other types spawn nothing.
     */
    private void spawnRaid(int type) {
        int chance = GameEngine.random(0, 100);
        boolean canSpawn = chance >= 60;
        if (canSpawn) {
            int spawnType = -1;
            int count = 0;
            if (type == 0) {
                spawnType = 38;
                count = GameEngine.random(4, 7);
                if (GameEngine.isOnScreen(this.bounds)) {
                    GameEngine.playSound(13);
                }
            } else if (type == 1) {
                spawnType = 41;
                count = GameEngine.random(4, 7);
                if (GameEngine.isOnScreen(this.bounds)) {
                    GameEngine.playSound(14);
                }
            }
            if (spawnType >= 0 && count >= 0) {
                int seaOffsetX = isHeavy() ? -5120 : 0;
                int seaOffsetY = isHeavy() ? -17920 : 0;
                int startX = this.posX + getFootprintWidth() * 9216 + seaOffsetX;
                int startY = this.posY + (getAnimFrames() - 2) * 6144 + seaOffsetY;
                Unit raiders = getOrCreateUnit(startX, startY, spawnType, count);
                int targetX = startX + GameEngine.random(-36864, 36864);
                int targetY = startY + GameEngine.random(-12288, 12288);
                int midX = (startX + targetX) >> 1;
                // topY is the smaller y of the two ends, and the peak is set 82944 further toward
                // negative y.
                int topY = startY > targetY ? targetY : startY;
                // The raiders' stats hold an arc: start in 3 and 4, midpoint x in 5, peak y in 6,
                // end in 7 and 8.
                raiders.stats[2] = 0;
                raiders.stats[3] = startX;
                raiders.stats[4] = startY;
                raiders.stats[5] = midX;
                raiders.stats[6] = topY - 82944;
                raiders.stats[7] = targetX;
                raiders.stats[8] = targetY;
                raiders.active = 1;
            }
            return;
        }
    }

    public static void updateLayer(int l) {
        playSound(l, true);
    }

    private void setStateValue(int v) {
        this.active = v;
    }

    private void clearFlag(int flag) {
        this.flags &= ~flag;
    }

    /**
     * Keeps the layer list ordered by getSortKey. Units whose key changed are unlinked into a side
     * list, and attachUnit reinserts them at the end. The order check runs only over the units
     * that stayed linked.
     */
    public static void refreshLayer(int layer) {
        Unit cur = unitLists[layer];
        Unit detached = null;
        Unit next = null;
        while (cur != null) {
            // next is read first because cur.next is reused to chain the detached list, which ends
            // up in reverse order.
            next = cur.next;
            int newZ = cur.getSortKey();
            if (newZ != cur.cachedZ) {
                cur.cachedZ = newZ;
                cur.removePlayerOwnedUnit();
                cur.next = detached;
                detached = cur;
            }
            cur = next;
        }

        Unit check = unitLists[layer];
        boolean sorted = true;
        while (check != null) {
            if (check.next != null && check.getSortKey() > check.next.getSortKey()) {
                GLLib.debugPrint("Incorrect ZOrder!!!");
                sorted = false;
                break;
            }
            check = check.next;
        }
        if (!sorted) {
            GLLib.debugBreak();
        }

        next = null;
        while (detached != null) {
            next = detached.next;
            attachUnit(detached, layer);
            detached = next;
        }
    }

    public static int mapXFromScreen(int sx) {
        return GLLib.fromFixed(sx) - GameEngine.cameraX;
    }

    public static int mapYFromScreen(int sy) {
        return GLLib.fromFixed(sy) - GameEngine.cameraY;
    }

    /**
     * Builds the path list from computeHit's buffer, walking from the last entry to index 0. Each
     * node's x is shifted by 9216 from the tile's pixel x. Returns the node count, or -1 without a
     * pathfinder; the path is replaced only when the count is positive.
     */
    private int buildPath(int mx, int my, int dx, int dy, int cost) {
        int nodes = -1;
        if (pathFinder != null) {
            nodes = computeHit(mx, my, dx, dy, cost);
            if (nodes > 0) {
                this.path = new ChainedNode();
                ChainedNode node = this.path;
                for (int i = nodes - 1; i >= 0; --i) {
                    PathFinder finder = pathFinder;
                    GLLib.debugBreak();
                    int nx = finder.pathBuffer[i] % finder.width;
                    PathFinder finder2 = pathFinder;
                    GLLib.debugBreak();
                    int ny = finder2.pathBuffer[i] / finder2.width;
                    node.startIndex = tileToPixelX(nx, ny) + 9216;
                    node.endIndex = tileToPixelY(nx, ny);
                    screenToTileX(node.startIndex, node.endIndex);
                    screenToTileY(node.startIndex, node.endIndex);
                    getMapWidth();
                    if (i - 1 >= 0) {
                        node.next = new ChainedNode();
                        node = node.next;
                    }
                }
            }
        }
        return nodes;
    }

    /**
     * For kind-3 targets, uses stats[10] and stats[11] when both are positive. Otherwise it picks
     * a random x inside the attack bounds, takes the vertical line's hit on that rectangle (or the
     * target position if there is none), and hands the point to setTimers.
     */
    private int distanceTo(Unit target) {
        int tx, ty;
        if (target.kind == 3) {
            if (this.stats[10] > 0 && this.stats[11] > 0) {
                tx = this.stats[10];
                ty = this.stats[11];
            } else {
                int[] bounds = computeAttackBounds(target, true);
                int midX = GameEngine.random(GLLib.min(bounds[0], bounds[2]), GLLib.max(bounds[0], bounds[2]));
                if (GameEngine.intersectLineRect(midX, bounds[1], midX, bounds[3], bounds[0], bounds[1], bounds[2], bounds[3]) == 1) {
                    tx = GLLib.toFixed(GLLib.getIntersectX());
                    ty = GLLib.toFixed(GLLib.getIntersectY());
                } else {
                    tx = target.posX;
                    ty = target.posY;
                }
                this.setTimers(tx, ty);
            }
        } else {
            tx = target.posX;
            ty = target.posY;
        }
        return GameEngine.distance(this.posX, this.posY, tx, ty);
    }

    private void setBlockedFlags(boolean dryRun, boolean force) {
        for (Unit iter = unitLists[1]; iter != null; iter = iter.next) {
            if (!force && iter.kind == 4) {
            } else if (iter.kind == 3 && isIdle()) {
            } else if (iter.kind == 4 && isRetreating() != sameSide(this, iter)) {
            } else {
                iter.setFlag(0);
                if (!GameEngine.isEmptyRect(iter.cellPos) && GameEngine.overlaps(scratchC, iter.cellPos)) {
                    Unit line = iter;
                    int dist = getAttackRange();
                    this.moveTowards(line, dist, 0);
                }
            }
        }
    }

    /**
     * Copies rect into rowStartsB. When scaled, width and height are scaled but the top-left
     * stays, so a doubling scale turns w=10 into right = left + 20.
     */
    private static void applyBonus(int[] a2) {
        if (GameEngine.isScaled()) {
            int w = a2[2] - a2[0];
            int h = a2[3] - a2[1];

            int gw = GameEngine.scale(w);
            int gh = GameEngine.scale(h);

            rowStartsB[0] = a2[0];
            rowStartsB[1] = a2[1];
            rowStartsB[2] = gw + rowStartsB[0];
            rowStartsB[3] = gh + rowStartsB[1];
        } else {
            rowStartsB[0] = a2[0];
            rowStartsB[1] = a2[1];
            rowStartsB[2] = a2[2];
            rowStartsB[3] = a2[3];
        }
    }

    public static boolean isHealer(Effect sound) {
        BitmapFont model = sound.getTileSet();
        if (model == GameEngine.sprites[41]) {
            return true;
        }
        return false;
    }

    /**
     * Handles only the first kind-4 unit in list 1 with stats[2] equal to unitId whose target is a
     * flipped kind-3 unit. One is moved from stored to active, then reattached and repositioned.
     */
    public static void attachGuard(int unitId) {
        Unit iter = unitLists[1];
        while (iter != null) {
            if (iter.kind == 4 && iter.stats[2] == unitId && iter.target != null && iter.target.kind == 3
                    && iter.target.isType20()) {
                GameEngine.changeStoredCount(unitId, -1);
                GameEngine.changeActiveCount(unitId, 1);

                iter.attachChild(createBlankUnit());
                iter.posX = iter.target.posX;
                iter.posY = iter.target.posY;
                iter.resetStats();
                break;
            }
            iter = iter.next;
        }
    }

    /**
     * The reverse of attachGuard for a highlighted target: the counts go back, the old target's
     * counter drops by one, and the unit goes to the first type-13 unit.
     */
    public static void assignRally(int unitId) {
        Unit target = findOfType(13);
        Unit iter = unitLists[1];
        while (iter != null) {
            if (iter.kind == 4 && iter.stats[2] == unitId && iter.target != null && iter.target.kind == 3
                    && iter.target.isGarrison()) {
                GameEngine.changeStoredCount(unitId, 1);
                GameEngine.changeActiveCount(unitId, -1);
                iter.target.addCounter(-1);
                iter.attachChild(target);
                iter.posX = target.posX;
                iter.posY = target.posY;
                iter.resetStats();
                break;
            }
            iter = iter.next;
        }
    }

    private int probeValue(int value) {
        int bonus = getBonusValue(value, -1);
        return bonus;
    }

    private int getStat(int idx) {
        int base = this.stats[2];
        int bonus = getBonusValue(idx, -1);
        int value = GameEngine.computeStat(base, idx, bonus);
        return value;
    }

    private void setTimer(int t) {
        this.stats[25] = t;
    }

    /**
     * Returns null when no animation is attached.
     */
    private BitmapFont getModel() {
        BitmapFont model = null;
        if (anim != null) {
            model = anim.getTileSet();
        }
        return model;
    }

    /**
     * Accumulates only while idle; other calls are dropped.
     */
    private void addRegen(int amount) {
        if (isIdle()) {
            this.stats[24] += amount;
        }
    }

    private void applyMove(int moveType) {
        setFacing(moveType, true);
    }


   // Low-level helpers (private)

   private int getBaseFrame() {
      return (anim != null && anim.getTileSet() != null) ? anim.getFrameIndex() : -1;
   }

   private void setOrientation(int orient) {
      stats[5] = orient;
   }

   private void setCounter(int val) {
      stats[6] = val;
   }

   private void setCooldown(int val) {
      stats[8] = val;
   }

   private void setPhase(int val) {
      stats[9] = val;
   }

   private boolean canAct() {
      return anim.isFinished();
   }

   /**
    * Converts both points to tiles and returns the path length minus one, the step count. When
    * directed is non-zero the search is limited to a 16x16 tile window clamped to the map. If x1
    * >= x2, the window starts 12 tiles left of the start with direction 2; otherwise it starts 4
    * tiles left with direction 3. The window always starts 8 tiles above the start.
    */
   private static int computeHit(int x1, int y1, int x2, int y2, int directed) {
      int sx1 = screenToTileX(x1, y1);
      int sy1 = screenToTileY(x1, y1);
      int sx2 = screenToTileX(x2, y2);
      int sy2 = screenToTileY(x2, y2);
      int cost;
      if (directed != 0) {
         int minX;
         int dir;
         if (x1 >= x2) {
            minX = sx1 - 12;
            dir = 2;
            if (minX < 0) {
               minX = 0;
            }
         } else {
            minX = sx1 - 4;
            dir = 3;
            if (minX < 0) {
               minX = 0;
            }
         }
         int sizeX = 16;
         // Trims the window at the right edge. With map width 40 and minX 30, sizeX becomes 10
         // instead of 16.
         if (minX + 16 > getMapWidth()) {
            sizeX = getMapWidth() - minX;
         }

         int minY = sy1 - 8;
         if (minY < 0) {
            minY = 0;
         }
         int sizeY = 16;
         if (minY + 16 > getMapHeight()) {
            sizeY = getMapHeight() - minY;
         }

         pathFinder.findPath(sx1, sy1, dir, sx2, sy2, minX, minY, sizeX, sizeY, false);
         flushRender();
         cost = pathFinder.getPathLength() - 1;
      } else {
         pathFinder.findPath(sx1, sy1, 3, sx2, sy2, 0, 0, pathFinder.width, pathFinder.height, false);
         flushRender();
         cost = pathFinder.getPathLength() - 1;
      }
      return cost;
   }

   private int getAttackRange(Unit attacker) {
      int dist;
      if (attacker.kind == 3) {
         dist = calcRange(attacker);
      } else {
         dist = GameEngine.distance(posX, posY, attacker.posX, attacker.posY);
      }

      return dist;
   }

   // Shared utilities

   private static int sumArray(int[] values) {
      // `+` binds tighter than `>>`, so this is the floor midpoint of elements 0 and 2. For
      // example, 4 and 11 give 7.
      return values[0] + values[2] >> 1;
   }

   /** Blocking mask handed to the path finder. */
   private static final int COLLISION_HIDDEN = -18;

   private static boolean isOverlayHidden(Effect fx) {
      return fx.getTileSet() == GameEngine.sprites[27];
   }

   public static void initMap() {
      int i;
      int k;
      if (pathFinder == null) {
         pathFinder = new PathFinder();
      }

      // pathfinding setup
      int gw = getMapWidth();
      int gh = getMapHeight();
      byte[] obsMap = collisionMap;
      GLLib.collectGarbage();
      pathFinder.width = gw;
      pathFinder.height = gh;
      pathFinder.blockMap = obsMap;
      pathFinder.blockMask = COLLISION_HIDDEN;
      // 10 and 14 approximate 1 and the square root of 2, scaled by ten, for straight and diagonal
      // moves.
      pathFinder.straightCost = 10;
      pathFinder.diagonalCost = 14;
      pathFinder.turnPenalty = 5;
      pathFinder.directionCount = 8;
      // Node buffers hold 1764 cells, e.g. a 42x42 grid. Every tile index of width*height must
      // fit.
      pathFinder.parents = new short[1764];
      pathFinder.prevLinks = new short[1764];
      pathFinder.nextLinks = new short[1764];
      pathFinder.costs = new short[1764];
      pathFinder.heuristics = new short[1764];
      pathFinder.openHead = -1;
      pathFinder.pathBuffer = new short[1764];
      pathFinder.pathLength = -1;
      // The path finder starts with no path and is flagged cancelled until the first search.
      pathFinder.cancelled = true;

      // find max unit id to seed the unit id counter
      int maxId = 0;
      Unit unit;
      for (unit = unitLists[1]; unit != null; unit = unit.next) {
         if (unit.id > maxId) {
            maxId = unit.id;
         }
      }

      // next free unit id
      maxId++;
      // mapWidth holds the next free unit id, not a width; map width always comes from
      // getMapWidth(). With ids 3 and 7 in list 1 the next id is 8, and with an empty list it is
      // 1.
      mapWidth = maxId;

      projectiles = new Unit[30];
      projectileCount = 0;

      int quota;
      int avail;
      if (GameEngine.isOwnMap()) {
         avail = 0;
         for (unit = unitLists[1]; unit != null; unit = unit.next) {
            if (unit.kind == 3 && unit.isCollectible()) {
               ++avail;
            }
         }

         // Kind-3 ready units are capped at 20, and only the shortfall is spawned.
         i = 20 - avail;
         if (i > 0) {
            // probabilistic spawn with cooldown
            byte active = 0;
            int cd = 0;
            // Two spawn slots. Each adds at most one unit per call, once its interval in seconds
            // has passed since its last spawn. The loop stops as soon as the quota is used up.
            while (cd < 2) {
               int spawnDelay = GameEngine.getSpawnInterval(cd, 6) * 1000;
               if (GameEngine.getCurrentTime() - GameEngine.getLastSpawnTime(cd) >= spawnDelay) {
                  int tx;
                  int ty;
                  do {
                     // The central square is half the map width on a side. With width 40 that is
                     // 20, giving rL=10 and rR=30. A tile inside it has one axis redrawn outside
                     // it, chosen at random, so spawns stay off the centre.
                     quota = getMapWidth() / 2;
                     int rL = (getMapWidth() - quota) / 2;
                     int rR = rL + quota;
                     int rT = (getMapHeight() - quota) / 2;
                     int rB = rT + quota;
                     tx = GameEngine.random(0, getMapWidth() - 1);
                     ty = GameEngine.random(0, getMapHeight() - 1);
                     if (tx >= rL && tx <= rR && ty >= rT && ty <= rB) {
                        if (GameEngine.random(0, 100) < 50) {
                           tx = GameEngine.randomOutside(0, getMapWidth() - 1, rL, rR);
                        } else {
                           ty = GameEngine.randomOutside(0, getMapHeight() - 1, rT, rB);
                        }
                     }
                  } while (!isAreaClear(tx, ty, 2, 2));

                  Unit watchtower = createStatic(
                          tileToPixelX(tx, ty), tileToPixelY(tx, ty), GameEngine.getUnitType(GameEngine.spawnIds[cd])
                  );
                  // Placed inactive with its cell marked, so later placement checks see it.
                  watchtower.setActive(false);
                  watchtower.markCell();
                  --i;
                  GameEngine.markSpawned(cd);
                  active = 1;
               }
               if (i > 0) {
                  ++cd;
               } else {
                  break;
               }
            }

            // Saves once after all spawns rather than per unit, and never on excluded devices.
            if (active != 0) {
               GameEngine.markDirty(3);
               if (!GameEngine.isExcludedDevice(GameEngine.deviceName)) {
                  GameEngine.saveGame();
               }
            }
         }
      }

      // reset selection view
      resetSelection(false);

      // store collision map
      collisionMap = GameEngine.ensureCapacity(collisionMap, getMapWidth() * getMapHeight());
      busy = false;
      blinking = false;

      // re-assign idle units
      if (GameEngine.isOwnMap()) {
         GameEngine.prepareIdle(GameEngine.idleIndex);

         for (unit = unitLists[1]; unit != null; unit = unit.next) {
            if (unit.kind == 3 && !unit.isBuilt() && !unit.isBuilding() && !unit.isBlocked() && unit.isActiveState() && !unit.isDead()) {
               assignHelper(unit);
            }
         }
      }

      // attach pending units
      if (GameEngine.isOwnMap()) {
         i = 0;
         // Ten pending slots. Each pending entry becomes a blank unit attached to a host found
         // from list i.
         while (i < 10) {
            quota = GameEngine.getPendingCount(i);
            k = 0;
            while (k < quota) {
               Unit blankUnit = createBlankUnit();
               Unit host = findInList(i, blankUnit);
               host.attachChild(blankUnit);
               blankUnit.addCounter(1);
               ++k;
            }
            ++i;
         }
      }

      // register garrison assignments
      if (GameEngine.isOwnMap()) {
         // Garrisons are placed only when a type-13 unit exists. Each host gets a random tile that
         // is redrawn until unoccupied.
         Unit barracks = findOfType(13);
         if (barracks != null) {
            quota = GameEngine.garrisonCounts.length;
            for (i = 0; i < quota; ++i) {
               k = GameEngine.garrisonCounts[i];

               for (int n = 0; n < k; ++n) {
                  Unit host = findInList(i, barracks);
                  host.attachChild(barracks);
                  int tx;
                  int ty;
                  do {
                     tx = GameEngine.random(0, getMapWidth() - 1);
                     ty = GameEngine.random(0, getMapHeight() - 1);
                  } while (isOccupied(tx, ty));
                  // Adds the same 9216 x offset that the drag code in handleInput adds before
                  // converting back to tiles.
                  host.posX = tileToPixelX(tx, ty) + 9216;
                  host.posY = tileToPixelY(tx, ty);
               }
            }
         }
      }

      refreshLayer(0);
   }

   /**
    * Post-increment: returns the current free id, then advances the counter.
    */
   private static int nextId() {
      int i = mapWidth;
      ++mapWidth;
      return i;
   }

   private boolean hasNoTarget() {
      return target == null;
   }

   private boolean isStunned() {
      return hasFlag(64);
   }

   /**
    * Records the selected unit's position at drag start; handleInput adds the drag delta to these
    * two fields.
    */
   public static void saveMapOffset() {
      if (selected != null) {
         mapOffsetX = selected.posX;
         mapOffsetY = selected.posY;
      }
   }

   private static int midY(int[] pos) {
      // Same precedence as sumArray: the floor midpoint of elements 1 and 3. For example, 6 and 11
      // give 8.
      return pos[1] + pos[3] >> 1;
   }

   private boolean hasClearPath(int originX, int originY, int targetX, int targetY, int stepSize) {
      // Always reports no clear path when feature 10004 is off.
      if (!GameEngine.isFeatureOn(10004)) {
         return false;
      } else {
         // trace line from origin to target checking for collisions
         int dx = targetX - originX;
         int dy = targetY - originY;
         int absDx = GLLib.abs(dx);
         int absDy = GLLib.abs(dy);
         int steps = GLLib.max(absDx / stepSize, absDy / stepSize) + 1;
         // Integer division can leave the last sample short of the target, so only points along
         // the way are tested.
         int stepX = dx / steps;
         int stepY = dy / steps;
         int sx = originX;
         int sy = originY;
         int i = 0;

         while (i < steps) {
            sx += stepX;
            sy += stepY;
            // The first occupied point decides the result; later points are never examined.
            if (isSolidAt(sx, sy)) {
               int ctx = screenToTileX(sx, sy);
               int cty = screenToTileY(sx, sy);
               Unit found = findEntityAt(ctx, cty);
               // A null entity counts as clear because isTargetable(null) is false, so found.id is
               // not read. A targetable hit reads target.id, which needs target set.
               return !isTargetable(found) || found.id == target.id;
            }
            ++i;
         }

         return true;
      }
   }

   /**
    * Checks whether a unit can be targeted.
    */
   public static boolean isTargetable(Unit u) {
      if (u == null) return false;
      return u.kind == 4
              ? !(u.state == 6 || u.hasFlag(65536))
              : (u.kind == 3
              ? !(u.isDying() || u.hasFlag(65536))
              : !u.hasFlag(65536));
   }

   private static boolean isOverlayActive(Effect fx) {
      return fx != null && fx.getTileSet() == GameEngine.sprites[52];
   }

   /**
    * Raises each built kind-3 unit below its max by one level per call. Notifies and saves only
    * once, and only if something changed.
    */
   public static void upgradeAll() {
      // bump level on eligible buildings
      if (GameEngine.isOwnMap()) {
         Unit u = unitLists[1];
         int idx = 0;
         while (u != null) {
            if (u.kind == 3 &&
                    u.isBuilt() &&
                    u.getLevel() < u.getMaxLevel()) {
               u.setLevel(u.getLevel() + 1);
               u.playAnimation(u.getAnimId(), -1);
               // idx is used only as a changed flag.
               idx = 1;
            }
            u = u.next;
         }
         if (idx != 0) {
            GameEngine.playSound(28);
            if (!GameEngine.isExcludedDevice(GameEngine.deviceName)) {
               GameEngine.saveGame();
            }
         }
      }
   }

   private void attack() {
      // draw the filter effect under the unit when it qualifies
      if ((!GameEngine.isEditMode() || isGarrison() || isHeavy() || (!isCollectible() && (isDying() || isActiveState()))) &&
              (isGarrison() || !hasFlag(512)) &&
              !isBuilt() &&
              !isBuilding() &&
              !isLocked() &&
              !isBlocked() &&
              (!isDying() || !isCollectible())) {
         getFootprintWidth();
         int anim = getAnimFrames();
         BitmapFont eff = GameEngine.sprites[17];
         // Normal frames come from sheet 17 at 10 + frames - 1. Highlighted units use level
         // clamped to 1..10, giving frames 14 to 23. Units that are not ready but dying or active
         // switch to sheet 50 at frames - 1.
         int animIdx = 10 + anim - 1;
         if (isGarrison()) {
            animIdx = GameEngine.clamp(getLevel(), 1, 10) + 14 - 1;
         }
         if (!isCollectible() && (isDying() || isActiveState())) {
            eff = GameEngine.sprites[50];
            animIdx = 0 + anim - 1;
         }
         GameEngine.beginZoom();
         updateScreenPosition();
         int sx = screenX;
         int sy = screenY;
         eff.drawTransformed(GLLib.graphics, animIdx, sx, sy, 0);
         GameEngine.endZoom();
      }
   }

   /**
    * Picks the active kind-3 unit with the smallest percent of (attack power - cost) over attack
    * power, not a distance. Ties keep the earlier unit, and the result is null when none qualify.
    */
   public static Unit findClosestBuilding() {
      int closestDist = Integer.MAX_VALUE;
      Unit best = null;
      Unit u = unitLists[1];
      while (u != null) {
         if (u.kind == 3 && u.isActiveState()) {
            int maxHp = u.getAttackPower();
            int hp = maxHp - u.getCost();
            int dist = GameEngine.percent(hp, maxHp);
            if (dist < closestDist) {
               closestDist = dist;
               best = u;
            }
         }
         u = u.next;
      }
      return best;
   }

   /**
    * Slots 0, 4, 6 and 2 set bits 0x1, 0x10, 0x40 and 0x4. The first of 15 table rows with an
    * equal mask gives the base frame, shifted by level clamped to 1..10. With no match the icon is
    * left unchanged.
    */
   private void updateIcon() {
      int weaponMask = 0;
      // accumulate attached slot bits
      if (findItemOfType(0) != null) {
         weaponMask |= 1;
      }

      if (findItemOfType(4) != null) {
         weaponMask |= 0x10;
      }

      if (findItemOfType(6) != null) {
         weaponMask |= 0x40;
      }

      if (findItemOfType(2) != null) {
         weaponMask |= 4;
      }

      // match slot mask to icon sprite
      int[][] iconTable = LookupTable.fixedTable;
      for (int i = 0; i < 15; ++i) {
         if (weaponMask == iconTable[i][0]) {
            playAnimation(GameEngine.clamp(getLevel(), 1, 10) + iconTable[i][1] - 1, -1);
            break;
         }
      }
   }

   private boolean isEquipped() {
      return stats[3] != 0;
   }

   private void drawAttachments() {
      // layered attachments
      if (altOverlay != null || actionAnim != null || auxOverlay != null) {
         int frameW = GameEngine.scale(36);
         int frameH = GameEngine.scale(24);

         updateScreenPosition();

         // base overlay
         if (altOverlay != null && !isActiveState()) {
            if (isEquipped()) {
               int hx = screenX;
               int hy = screenY - stats[2];
               drawOverlayAt(altOverlay, hx, hy, anim.drawFlags);
            } else {
               drawAttachment(altOverlay, 0);
            }
         }

         // action effect overlay
         if (actionAnim != null) {
            int ax = screenX;
            int ay = screenY;
            // offset effects by facing direction
            if (isKindB(actionAnim) ||
                    isHealer(actionAnim) ||
                    (actionAnim.getTileSet() == GameEngine.sprites[35] && actionAnim.getSequenceIndex() == 0) ||
                    isOverlayActive(actionAnim)) {
               if (!GameEngine.hideOverlays || isOverlayActive(actionAnim)) {
                  int dy = getFootprintWidth() * frameW;
                  int fr = getAnimFrames() + 2;
                  int sy = fr * frameH;
                  // Screen offsets are rescaled by zoomScale over the current zoom so overlays
                  // stay aligned at any zoom.
                  dy = dy * GameEngine.baseZoom / GameEngine.getZoom();
                  sy = sy * GameEngine.baseZoom / GameEngine.getZoom();
                  ax += dy;
                  ay -= sy;
                  // A hidden-tileset overhead overlay is drawn here, under the action effect at
                  // the same aligned point. The overhead pass below skips it.
                  if (auxOverlay != null && isOverlayHidden(auxOverlay)) {
                     paintOverlayPos(auxOverlay, ax, ay, 0, true);
                  }
                  paintOverlayPos(actionAnim, ax, ay, 0, true);
               }
            } else {
               if (actionAnim.getTileSet() == GameEngine.sprites[28]) {
                  int dy = getFootprintWidth() * frameW;
                  int fr = getAnimFrames() - 1;
                  int sy = fr * frameH;
                  dy = dy * GameEngine.baseZoom / GameEngine.getZoom();
                  sy = sy * GameEngine.baseZoom / GameEngine.getZoom();
                  if (isType20()) {
                     sy -= 30;
                  }
                  if (isHeavy()) {
                     dy += 30;
                  }
                  ax += dy;
                  ay -= sy;
               }
               drawOverlayAt(actionAnim, ax, ay, 0);
            }
         }

         // overhead effect
         if (auxOverlay != null && !isOverlayHidden(auxOverlay)) {
            int ax = screenX;
            int ay = screenY;
            // offset overhead by facing direction
            if (auxOverlay.getTileSet() == GameEngine.sprites[31] ||
                    isOverlayActive(auxOverlay)) {
               int sx = getFootprintWidth() * frameW;
               int sy = (getAnimFrames() + 2) * frameH;
               sx = sx * GameEngine.baseZoom / GameEngine.getZoom();
               sy = sy * GameEngine.baseZoom / GameEngine.getZoom();
               ax += sx;
               ay -= sy;
            } else {
               int dy;
               if (auxOverlay.getTileSet() == GameEngine.sprites[27]) {
                  int dx = getFootprintWidth() * frameW;
                  int fr = getAnimFrames() + 1;
                  dy = fr * frameH;
                  dx = dx * GameEngine.baseZoom / GameEngine.getZoom();
                  dy = dy * GameEngine.baseZoom / GameEngine.getZoom();
                  ax += dx;
                  ay -= dy;
               } else if (isKindA(auxOverlay)) {
                  int dx = getFootprintWidth() / 2 * 36;
                  dy = (getAnimFrames() + 2) * 24;
                  dx = dx * GameEngine.baseZoom / GameEngine.getZoom();
                  dy = dy * GameEngine.baseZoom / GameEngine.getZoom();
                  ax += dx;
                  ay -= dy;
               } else if (auxOverlay.getTileSet() == GameEngine.sprites[36]) {
                  int dx = getFootprintWidth() * frameW;
                  int fr = getAnimFrames() - 1;
                  dy = fr * frameH;
                  dx = dx * GameEngine.baseZoom / GameEngine.getZoom();
                  dy = dy * GameEngine.baseZoom / GameEngine.getZoom();
                  ax += dx;
                  ay -= dy;
               }
            }

            drawOverlayAt(auxOverlay, ax, ay, 0);
         }
      }

      // group icon above the unit
      if (isType20() && !isDying() && (!GameEngine.isRemoteView() || GameEngine.isSocialView())) {
         // Any exception from the profile or tournament lookups just skips the group icon.
         try {
            int aliasFrame;
            if (GameEngine.groupsEnabled) {
               if (TournamentManager.localProfile.hasKey("name")) {
                  aliasFrame = TournamentManager.localProfile.getInt("_group_icon");
               } else {
                  aliasFrame = -1;
               }
            } else if (GameEngine.isTournamentMode()) {
               // Tournament icons are frame roomId + 34 of sheet 46.
               aliasFrame = TournamentManager.roomId + 34;
            } else {
               aliasFrame = -1;
            }

            if (aliasFrame != -1) {
               int ax = screenX + 40;
               int ay = screenY - 100;
               if (isEquipped()) {
                  ay -= stats[2];
               }

               GameEngine.beginZoom();
               GameEngine.sprites[46].drawTransformed(GLLib.graphics, aliasFrame, ax, ay, 0);
               GameEngine.endZoom();
            }
         } catch (Exception ignored) {
         }
      }
   }

   private int getAttackRange() {
      int typeId = stats[0];
      int lvl = getLevel() - 1;
      int dataId = GameEngine.getCategory(typeId);
      int entryId = GameEngine.getCategoryIndex(typeId);

      int range;
      if (dataId != -1 && entryId != -1) {
         // Column 12 of the unit's data, indexed by level - 1.
         range = GameEngine.getUnitStat(dataId, entryId, 12, lvl);
         // The 1500 override comes before the multipliers below, so it can be scaled too.
         if (isCharged() && getLevel() >= 10 && GameEngine.random(0, 100) < 20) {
            range = 1500;
         }
         if (hasBuff() && hasDebuff()) {
            range = range * 175 / 100;
         }
         if (!GameEngine.isOwnMap()) {
            int bonus = 0;
            if (GameEngine.hasUpgrade(1, 0, false) && isGrounded()) {
               bonus += GameEngine.getUpgradeValue(1, 0, 10);
            }
            if (GameEngine.hasUpgrade(1, 4, false)) {
               bonus += GameEngine.getUpgradeValue(1, 4, 10);
            }
            // Bonuses add as percentages away from the own base. Bonuses of 10 and 10 turn 200
            // into 200 * 120 / 100 = 240.
            range = range * (100 + bonus) / 100;
         }
      } else {
         new StringBuffer()
                 .append("can't find Data ID ")
                 .append(typeId)
                 .append(" to read defence attack range");
         new Throwable();
         // Missing data ids fall back to a range of 10.
         range = 10;
      }

      return range;
   }

   private static final int LEVEL_BONUS_PER_SHRINE = 48;

   private int getLevelBonus() {
      return countUnits(13) * LEVEL_BONUS_PER_SHRINE;
   }

   private static final int TOWER_PIXEL_HEIGHT = 48;

   private int getPixelHeight() {
      return countUnits(15) * TOWER_PIXEL_HEIGHT;
   }

   private boolean isBlocked() {
      return stats[0] == 35;
   }

   private boolean isSelectable() {
      return isType20() || isRanged() || isGrounded();
   }

   private boolean isRanged() {
      return stats[0] == 5 || stats[0] == 8 || stats[0] == 14 || stats[0] == 15;
   }

   /**
    * Returns true only while the selected unit has flag 256, so the caller treats the touch as
    * consumed.
    */
   public static boolean handleInput() {
      if (selected != null) {
         // move the selected unit with the pointer
         if (GameEngine.isTouchPressed() && !GameEngine.isTouchCancelled()) {
            if (selected.hasFlag(512)) {
               int frameW = GameEngine.scale(36);
               // Shifts by frame width times frame count so the footprint, not its corner, follows
               // the finger.
               int txw = GameEngine.pointerX - frameW * selected.getAnimFrames();
               int tyh = GameEngine.pointerY;
               txw = txw * GameEngine.baseZoom / GameEngine.getZoom();
               tyh = tyh * GameEngine.baseZoom / GameEngine.getZoom();
               int sx = mapToScreenX(txw);
               int sy = mapToScreenY(tyh);
               if (!selected.checkFlagBits(3) &&
                       !GameEngine.inputLocked &&
                       isInsideMap(sx, sy) == true) {
                  selected.posX = sx;
                  selected.posY = sy;
                  selected.adjustForMode();
               }
            }
         } else if (GameEngine.isTouchReleased()) {
            if (!selected.hasFlag(512) &&
                    !selected.checkFlagBits(1)) {
               selected.setHidden2(false);
            }
         } else if (GameEngine.isTouchMoving()) {
            if (selected.hasFlag(512)) {
               if (selected.checkFlagBits(5)) {
                  selected.setSelected(true);
               }
            }
         }

         if (selected != null && selected.hasFlag(256)) {
            if (GameEngine.isTouchMoving()) {
               int txw = GameEngine.pointerX - GameEngine.dragStartX;
               txw = GLLib.toFixed(txw);
               int tyh = GameEngine.pointerY - GameEngine.dragStartY;
               tyh = GLLib.toFixed(tyh);

               // screen -> tile coordinates
               txw = txw * GameEngine.baseZoom / GameEngine.getZoom();
               tyh = tyh * GameEngine.baseZoom / GameEngine.getZoom();
               txw += mapOffsetX;
               tyh += mapOffsetY;
               txw += 9216;
               int tileX = screenToTileX(txw, tyh);
               int tileY = screenToTileY(txw, tyh);

               // check that the footprint stays on the map
               int idxX = selected.getFootprintWidth() + tileX - 1;
               int idxY = selected.getAnimFrames() + tileY - 1;

               if (isInsideMapTile(tileX, tileY) && isInsideMapTile(idxX, idxY)) {
                  selected.posX = tileToPixelX(tileX, tileY);
                  selected.posY = tileToPixelY(tileX, tileY);
                  centerOnSelected();
               }

            } else {
               selected.setSelected(false);
            }
            return true;
         }

         if (selected == null) {
            GameEngine.setDragMode(false);
         }
      }

      return false;
   }

   public static void centerOnSelected() {
      if (selected != null) {
         if (GameEngine.isCameraFollowing()) {
            // adjust camera for sprite anchor offset
            selected.updateScreenPosition();
            int dx = GameEngine.scale(36);
            int dy = GameEngine.scale(24);
            int dxw = dx * selected.getFootprintWidth();
            int sx = selected.screenX;
            int sy = selected.screenY;
            int camX = GameEngine.scale(sx);
            int camY = GameEngine.scale(sy);
            camX += dxw;
            camY += -dy * 5;

            int tx = screenToTileX(selected.posX, selected.posY);
            int ty = screenToTileY(selected.posX, selected.posY);
            // Tiles 35 to 37 in the top rows get an extra downward camera shift of 2, 3 and 4
            // rows. With dy = 24 that is 48, 72 and 96.
            if (tx == 35 && ty <= 0) {
               camY += dy << 1;
            } else if (tx == 36 && ty <= 1) {
               camY += dy * 3;
            } else if (tx == 37 && ty <= 2) {
               camY += dy << 2;
            }

            GameEngine.moveCamera(camX, camY);
         }
      }
   }

   private static final int PORTRAIT_DRAW_FLAGS = 0;

   private void drawUnit() {
      // Clears any override to flags 0 before drawing with the unit's own flags.
      anim.setOverride(PORTRAIT_DRAW_FLAGS);
      drawAttachment(anim, anim.drawFlags);
   }

    /**
     * Game state update.
     */
    public static void update()
    {
        for(int i = 0; i < 2; i++)
        {
            // Both lists are skipped together when the game is paused and the simulation is
            // stopped. Pausing alone does not stop updates.
            if(GameEngine.isPaused() && GameEngine.isSimulationStopped())
                continue;

            Unit entity = unitLists[i];
            GameEngine.beginLayer(0);
            while(entity != null)
            {
                // next is read before updateLogic() so the walk still reaches the rest of the list if
                // updateLogic() unlinks this entity or changes its next.
                Unit next = entity.next;
                entity.updateLogic();
                // At double speed only entities that have a target think a second time, so idle
                // ones do not move at twice the rate.
                if(GameEngine.isDoubleSpeed() && !entity.hasNoTarget())
                    entity.updateLogic();
                entity = next;
            }
            GameEngine.endLayer(0);
        }

        if(selected != null && selected.kind == 3)
        {
            if(marker == null)
                marker = new Effect(GameEngine.sprites[18], 0, 0);

            // The shift binds looser than the minus, so this is (frames - 1) * 2. For example, 3
            // frames give index 4. The even index is the base animation and the odd one after it
            // is the flag-512 variant.
            int animIdx = 0 + (selected.getAnimFrames() - 1 << 1);
            if(selected.isFacingLeft())
                animIdx = 8;
            else if(selected.isLeftBand())
                animIdx = 10;

            // This is applied after the 8/10 overrides too, so flag 512 turns 8 into 9 and 10 into
            // 11.
            if(selected.hasFlag(512))
                animIdx++;

            if(marker != null)
            {
                if(enabled)
                    marker.setAnimation(animIdx, 1);
                else
                if(selected.hasFlag(512))
                    marker.setAnimation(animIdx, -1);
            }

            if(selected.hasFlag(256) || selected.hasFlag(512))
            {
                if(selected.canPlaceAt(selected.posX, selected.posY))
                    marker.setOverride(0);
                else
                    marker.setOverride(1);
            } else
            {
                marker.setOverride(0);
            }
        } else
        {
            // The marker is dropped whenever there is no kind-3 selection. Selecting again builds
            // a new one that starts from its first frame.
            marker = null;
        }

        if(marker != null)
            marker.advanceFrame(GLLib.frameTime);

        // This runs once. It zeroes stats[2], sets stats[3] to 2 and clears enabled, so later
        // frames skip it until enabled is set again.
        if(selected != null && !selected.isEquipped() && enabled)
        {
            selected.stats[2] = 0;
            selected.stats[3] = 2;
            enabled = false;
        }

        // paused works as a one-shot request. The menu opens on one frame only, and the flag is
        // cleared even when there is no live selection.
        if(paused)
        {
            if(selected != null && !selected.isDead())
            {
                GameEngine.setInputLocked(true);
                if(selected.isCollectible())
                    GameEngine.openMenu(44);
                else
                    GameEngine.openMenu(21);
            }
            paused = false;
        }

        if(!GameEngine.isBattleMode() && dragging)
        {
            // The countdown runs only outside battle mode while dragging. The battle is finished
            // only when the timer has run out and battleEnded is set.
            battleTimer -= GLLib.frameTime;
            if(battleTimer <= 0 && battleEnded)
            {
                // battleEnded is cleared first so finishBattle and the fade run only once per
                // battle.
                battleEnded = false;
                busy = false;
                GameEngine.finishBattle();
                GameEngine.setBattleFinished(true);
                GameEngine.startFade(255, -25);
            }
        }

        // Periodically spawns an entity of type 7 while in battle mode
        if(GameEngine.isBattleMode() && GLLib.frameCounter % Config.timeoutMillis == 0)
        {
            int rx = GLLib.toFixed(-60);
            int ry = GLLib.toFixed(-70);
            int[] params = {
                7,
                -1,
                GLLib.fromFixed(rx),
                GLLib.fromFixed(ry)
            };
            // createUnit() receives the whole params array. Its first element is the type, and the
            // second is -1.
            createUnit(params[0], params);
        }
    }

    /**
     * Renders all units and effects.
     */
    public static void render()
    {
        if(dragging)
        {
            int w = getMapWidth();
            int h = getMapHeight();
            // These are the visible bounds in zoomed map units. For example, a 480 screen width at
            // twice the zoom base gives 960, and the -50 margin becomes -100.
            int right = GameEngine.screenWidth * GameEngine.zoom / GameEngine.getZoomBase();
            int bottom = GameEngine.screenHeight * GameEngine.zoom / GameEngine.getZoomBase();
            int left = GameEngine.zoom * -50 / GameEngine.getZoomBase();
            int top = GameEngine.zoom * -50 / GameEngine.getZoomBase();

            for(int row = 0; row < h; row++)
                for(int col = 0; col < w; col++)
                {
                    // Only tiles with bit 32 get edge frames.
                    if(!hasBits(getTile(col, row), 32))
                        continue;

                    // Neighbour mask: 1 above, 16 below, 64 left, 4 right
                    int neighbors = 0;
                    // A neighbour counts if it has bit 32 or matches mask 78. Each side sets its
                    // own bit in the neighbour mask.
                    if(hasBits(getTile(col, row - 1), 32) || hasBits(getTile(col, row - 1), 78))
                        neighbors |= 1;
                    if(hasBits(getTile(col, row + 1), 32) || hasBits(getTile(col, row + 1), 78))
                        neighbors |= 16;
                    if(hasBits(getTile(col - 1, row), 32) || hasBits(getTile(col - 1, row), 78))
                        neighbors |= 64;
                    if(hasBits(getTile(col + 1, row), 32) || hasBits(getTile(col + 1, row), 78))
                        neighbors |= 4;

                    // The mask must equal an entry in edgeFrames exactly. Any combination not
                    // listed in the 9 entries draws no edge. The break ensures at most one edge
                    // frame is painted per tile.
                    for(int t = 0; t < 9; t++)
                    {
                        if(neighbors != LookupTable.lookupTable[t][0])
                            continue;

                        int sx = tileToPixelX(col, row);
                        sx = mapXFromScreen(sx);
                        int sy = tileToPixelY(col, row);
                        sy = mapYFromScreen(sy);
                        if(sx <= right && sx >= left && sy <= bottom && sy >= top)
                        {
                            // saveState and beginZoom are paired with restoreState and endZoom in
                            // the same order, so the zoom does not leak into later drawing.
                            GameEngine.saveState();
                            GameEngine.beginZoom();
                            BitmapFont dr = GameEngine.sprites[17];
                            dr.drawTransformed(GLLib.graphics, LookupTable.lookupTable[t][1], sx, sy, 0);
                            GameEngine.restoreState();
                            GameEngine.endZoom();
                            break;
                        }
                    }
                }

            // blinking lasts for only one dragging render.
            if(blinking)
                blinking = false;
        }

        Unit first = unitLists[1];
        int viewRight = GameEngine.screenWidth * GameEngine.zoom / GameEngine.getZoomBase();
        int viewBottom = GameEngine.screenHeight * GameEngine.zoom / GameEngine.getZoomBase();
        // The left and top bounds come from the first entity of list 1 and are scaled by the same
        // zoom ratio as right and bottom.
        int[] offsets = getLabelOffsets(first);
        int viewX = offsets[0] * GameEngine.zoom / GameEngine.getZoomBase();
        int viewY = offsets[1] * GameEngine.zoom / GameEngine.getZoomBase();

        GameEngine.beginLayer(2);

        Unit entity = first;
        while(entity != null)
        {
            entity.updateScreenPosition();
            if(entity.screenX <= viewRight && entity.screenX >= viewX && entity.screenY <= viewBottom && entity.screenY >= viewY
                    && entity.kind == 3 && !entity.hasFlag(4))
            {
                // In this layer-2 pass, only visible kind-3 entities without flag 4 are processed.
                entity.attack();
            }
            entity = entity.next;
        }

        GameEngine.endLayer(2);

        if(!GameEngine.isEditMode())
        {
            entity = unitLists[1];

            while(entity != null)
            {
                // && binds tighter than ||, so this skips entities with flag 4 and any entity
                // whose kind is neither 2 nor 4.
                if(entity.hasFlag(4) || entity.kind != 4 && entity.kind != 2)
                {
                    entity = entity.next;
                    continue;
                }

                entity.updateScreenPosition();
                BitmapFont dr = GameEngine.sprites[24];

                int animIdx = 1;
                if(entity.kind == 2)
                    animIdx = 0;
                else
                if(entity.kind == 4 && !GameEngine.isBattleMode() && entity.isIdle())
                {
                    GameEngine.saveState();
                    dr.drawTransformed(GameEngine.graphics, 3, entity.screenX, entity.screenY, 0);
                    animIdx = 1;
                    GameEngine.restoreState();
                }

                GameEngine.saveState();
                dr.drawTransformed(GameEngine.graphics, animIdx, entity.screenX, entity.screenY, 0);
                GameEngine.restoreState();

                // bbox is the shared bounds2 array, not a copy. Each entity overwrites it, and
                // applyBonus sees the frame rect converted to fixed units.
                int[] bbox = bounds2;
                int sx = GLLib.fromFixed(entity.posX);
                int sy = GLLib.fromFixed(entity.posY);
                dr.measureFrame(bbox, animIdx, sx, sy, 0, false, false);
                bbox[0] = GLLib.toFixed(bbox[0]);
                bbox[1] = GLLib.toFixed(bbox[1]);
                bbox[2] = GLLib.toFixed(bbox[2]);
                bbox[3] = GLLib.toFixed(bbox[3]);
                applyBonus(bbox);

                entity = entity.next;
            }
        }

        GameEngine.beginLayer(1);
        for(int listIdx = 0; listIdx < 2; listIdx++)
        {
            entity = unitLists[listIdx];
            int right = GameEngine.screenWidth * GameEngine.zoom / GameEngine.getZoomBase();
            int bottom = GameEngine.screenHeight * GameEngine.zoom / GameEngine.getZoomBase();
            int[] off = entity != null ? getLabelOffsets(entity) : new int[]{0, 0};
            int left = off[0] * GameEngine.zoom / GameEngine.getZoomBase();
            int top = off[1] * GameEngine.zoom / GameEngine.getZoomBase();

            while(entity != null)
            {
                entity.updateScreenPosition();
                // The bottom limit is reduced by half of top, so it is not symmetric with the
                // other three edges.
                if(entity.screenX <= right && entity.screenX >= left && entity.screenY <= bottom - top / 2
                && entity.screenY >= top && !entity.hasFlag(4))
                {
                    entity.setFlag(3);
                    if(GameEngine.isOnScreen(entity.bounds))
                    {
                        entity.updateScreenPosition();
                        GameEngine.storeBounds(bounds2);

                        switch(entity.kind)
                        {
                        case 2: // '\002'
                        {
                            boolean detail = GameEngine.highDetail;
                            // The model's palette is set from stats[7] before drawing. It is not
                            // restored afterwards.
                            if(entity.hasPendingBonus())
                                entity.getModel().activePalette = entity.stats[7];
                            entity.drawUnit();
                            break;
                        }

                        case 4: // '\004'
                        {
                            boolean detail = GameEngine.highDetail;
                            entity.drawUnit();
                            // No bar is drawn in battle mode, when stats[17] is zero or below, or
                            // in state 6.
                            if(GameEngine.isBattleMode() || entity.stats[17] <= 0 || entity.state == 6)
                                break;
                            int barY = GameEngine.scale(-50);
                            // The bar is 30 wide, and the -15 centres it on the entity. barY puts
                            // it scale(-50) above the entity.
                            int barX = GameEngine.scale(entity.screenX) - 15;
                            barY += GameEngine.scale(entity.screenY);
                            drawHealthBar(barX, barY, 30, 4, entity.stats[3], entity.stats[4]);
                            break;
                        }

                        case 7: // '\007'
                            GameEngine.setTint(entity.stats[4]);
                            entity.drawUnit();
                            // The tint is reset to 0 so entities drawn later are not tinted.
                            GameEngine.setTint(0);
                            break;

                        case 5: // '\005'
                            GameEngine.setTint(entity.stats[6]);
                            entity.drawUnit();
                            if(entity.isMoving() || entity.isAttacking() || entity.isAmbushMode())
                                entity.drawAttachment(entity.actionAnim, 0);
                            GameEngine.setTint(0);
                            break;

                        case 8: // '\b'
                        {
                            boolean detail = GameEngine.highDetail;
                            entity.drawUnit();
                            if(entity.stats[0] == 47 && entity.actionAnim != null)
                                entity.drawAttachment(entity.actionAnim, 0);
                            break;
                        }

                        case 6: // '\006'
                        {
                            boolean detail = GameEngine.highDetail;
                            entity.drawUnit();
                            break;
                        }

                        case 3: // '\003'
                        {
                            boolean detail = GameEngine.highDetail;
                            if(entity.isGarrison() && entity.hasFlag(512))
                                entity.attack();
                            if(!GameEngine.isEditMode() && !entity.isActiveState() && !entity.isDying() && !entity.hasFlag(512) &&
                                    (!entity.isBuilding() || !entity.isBandTwo()))
                            {
                                // Flag 16384 is cleared every time this branch runs.
                                if(entity.hasFlag(16384))
                                    entity.clearFlag(16384);
                                // Flag 32768 suppresses the base frame for one render and is then
                                // cleared.
                                if(entity.hasFlag(32768))
                                {
                                    entity.clearFlag(32768);
                                } else
                                {
                                    BitmapFont dr = entity.getModel();
                                    int animIdx = 0;
                                    // Levels start at 1, so the frame is base + level - 1. For
                                    // example, a facing-left entity at level 2 uses frame 11, and
                                    // cavalry at level 3 uses frame 22. If no branch matches,
                                    // frame 0 is used.
                                    if(entity.isFacingLeft())
                                    {
                                        animIdx = entity.getLevel() + 10;
                                        animIdx--;
                                    } else
                                    if(entity.isLeftBand())
                                    {
                                        animIdx = entity.getLevel() + 0;
                                        animIdx--;
                                    } else
                                    if(entity.isFirstBand())
                                    {
                                        animIdx = entity.getLevel() + 0;
                                        animIdx--;
                                    } else
                                    if(entity.isCavalry())
                                    {
                                        animIdx = entity.getLevel() + 20;
                                        animIdx--;
                                    } else
                                    if(entity.isBuilt() && entity.getAnimFrame() >= 10 && entity.getAnimFrame() <= 19)
                                    {
                                        animIdx = entity.getLevel() + 10;
                                        animIdx--;
                                    } else
                                    if(entity.isRanged() || entity.isSiege())
                                    {
                                        animIdx = entity.getLevel();
                                        animIdx--;
                                    }
                                    GameEngine.saveState();
                                    entity.updateScreenPosition();
                                    int ex, ey;
                                    // Equipped entities are drawn raised by stats[2].
                                    if(entity.isEquipped())
                                    {
                                        ex = entity.screenX;
                                        ey = entity.screenY - entity.stats[2];
                                    } else
                                    {
                                        ex = entity.screenX;
                                        ey = entity.screenY;
                                    }
                                    dr.drawTransformed(GameEngine.graphics, animIdx, ex, ey, 0);
                                    GameEngine.restoreState();
                                }
                            }
                            if(selected == entity && marker != null)
                            {
                                Unit sel = selected;
                                if(sel.isSelectable())
                                {
                                    int ringOffX = GameEngine.scale(36);
                                    GameEngine.scale(24);
                                    // The ring width is twice the pixel height, shrunk by 6 per
                                    // point of stats[2] when equipped. The height is width * 48 /
                                    // 72, which is two thirds. For example, height 30 gives a
                                    // 60x40 ring, and with stats[2] = 5 it gives 30x20.
                                    int ringWidth = sel.getPixelHeight() << 1;
                                    if(sel.isEquipped())
                                        ringWidth -= sel.stats[2] * 6;
                                    int ringHeight = ringWidth * 48 / 72;
                                    int baseX = GameEngine.scale(sel.screenX);
                                    int baseY = GameEngine.scale(sel.screenY);
                                    int ringX = ringOffX * sel.getFootprintWidth() + baseX;
                                    drawEffect(ringX, baseY, ringWidth, ringHeight, 4, 0xffffff);
                                    int innerHeight = sel.getPixelHeight();
                                    if(innerHeight > 0)
                                    {
                                        int innerWidth = innerHeight << 1;
                                        if(sel.isEquipped())
                                            innerWidth -= sel.stats[2] * 6;
                                        drawEffect(ringX, baseY, innerWidth, innerWidth * 48 / 72, 4, 0xff0000);
                                    }
                                }
                                // After the marker is drawn, its current frame rect is collected
                                // into the shared bounds2.
                                drawOverlayAt(marker, selected.screenX, selected.screenY, 0);
                                int seqIdx = marker.getSequenceIndex();
                                int frameIdx = marker.getFrameIndex();
                                drawBar(marker.getTileSet(), bounds2, seqIdx, frameIdx, selected.posX, selected.posY, 0);
                            }
                            if(entity.isEquipped())
                            {
                                int ax = entity.screenX;
                                int ay = entity.screenY - entity.stats[2];
                                // An equipped entity must have a non-null anim here, because its
                                // drawFlags are read without a check.
                                drawOverlayAt(entity.anim, ax, ay, entity.anim.drawFlags);
                            } else
                            {
                                entity.drawUnit();
                            }
                            entity.drawAttachments();
                            if(!GameEngine.hideHud)
                            {
                                if(entity.isActiveState() && !entity.isDead())
                                {
                                    int anchorX = entity.screenX + entity.getFootprintWidth() * 36;
                                    entity.setFlag(3);
                                    int anchorY = mapYFromScreen(entity.bounds[1]) - 24;
                                    GameEngine.saveState();
                                    GameEngine.drawHudPanel(3, 73, anchorX, anchorY);
                                    int cost = entity.getCost();
                                    int power = entity.getAttackPower();
                                    // power must be nonzero, or the division throws. For example,
                                    // cost 30 and power 120 give 25% with 90 left.
                                    int costPct = cost * 100 / power;
                                    GameEngine.drawProgressBar(3, 73, 74, costPct, anchorX, anchorY, true);
                                    String over = GameEngine.formatTime(power - cost, true);
                                    GameEngine.drawHudText(GameEngine.graphics, over, 3, 75, false, anchorX, anchorY);
                                    GameEngine.restoreState();
                                }
                                if(entity.isAutoAttack() && GameEngine.researchId >= 0 && GameEngine.isBattleMode())
                                {
                                    int anchorX = entity.screenX + entity.getFootprintWidth() * 36;
                                    entity.setFlag(3);
                                    int anchorY = mapYFromScreen(entity.bounds[1]) - 24;
                                    GameEngine.saveState();
                                    GameEngine.drawHudPanel(3, 73, anchorX, anchorY);
                                    int duration = GameEngine.getResearchDuration(GameEngine.researchId, GameEngine.researchLevel);
                                    // Current time is in milliseconds and researchStartTime is in
                                    // seconds. duration must be nonzero. For example, duration 600
                                    // and 150 elapsed give 25% with 450 left.
                                    int elapsed = (int)(GameEngine.getCurrentTime() / 1000L - GameEngine.researchStartTime);
                                    int progressPct = elapsed * 100 / duration;
                                    GameEngine.drawProgressBar(3, 73, 74, progressPct, anchorX, anchorY, true);
                                    String progress = GameEngine.formatTime(duration - elapsed, true);
                                    GameEngine.drawHudText(GameEngine.graphics, progress, 3, 75, false, anchorX, anchorY);
                                    GameEngine.restoreState();
                                }
                                if(GameEngine.isBattleMode() && (entity.isGarrison() || entity.isType20()) && !entity.isNewlyPlaced() && !entity.isActiveState() && !entity.isDying())
                                {
                                    int anchorX = entity.screenX + entity.getFootprintWidth() * 36;
                                    entity.setFlag(3);
                                    int anchorY = mapYFromScreen(entity.bounds[1]) - 24;
                                    GameEngine.saveState();
                                    GameEngine.drawHudPanel(5, 61, anchorX, anchorY);
                                    String hpText;
                                    if(entity.isGarrison())
                                    {
                                        int limit = GameEngine.getUnitLimit();
                                        int count = GameEngine.getUnitCount();
                                        // Language 17 shows the limit first with its own
                                        // separator. All other languages show count/limit.
                                        hpText = GameEngine.language != 17 
                                                ? (new StringBuffer()).append(count).append("/").append(limit).toString()
                                                : (new StringBuffer()).append(limit).append("\u0406").append(count).toString();
                                    } else
                                    {
                                        int limit = GameEngine.getStorageLimit();
                                        int count = GameEngine.getStorageAmount();
                                        hpText = GameEngine.language != 17 
                                                ? (new StringBuffer()).append(count).append("/").append(limit).toString()
                                                : (new StringBuffer()).append(limit).append("\u0406").append(count).toString();
                                    }
                                    GameEngine.drawHudText(GameEngine.graphics, hpText, 5, 62, false, anchorX, anchorY);
                                    GameEngine.restoreState();
                                }
                            }
                            if(!GameEngine.isBattleMode() && entity.stats[11] > 0 && !entity.isDying())
                            {
                                int barOffX = GameEngine.scale(36);
                                int barOffY = GameEngine.scale(24);
                                int baseX = GameEngine.scale(entity.screenX);
                                int baseY = GameEngine.scale(entity.screenY);
                                // The bar is raised by one scaled step for each animation frame.
                                drawHealthBar(barOffX * entity.getFootprintWidth() + baseX - 15, baseY - barOffY * entity.getAnimFrames(), 30, 4, entity.stats[6], entity.getBuildTime());
                            }
                            // stats[19] triggers the floating gain text. stats[20] is its rise and
                            // grows by 4 each render. Once it passes 90, after 23 renders, both
                            // are reset.
                            if(entity.stats[19] == 0)
                                break;
                            entity.stats[20] += 4;
                            if(entity.stats[20] > 90)
                            {
                                entity.stats[19] = 0;
                                entity.stats[20] = 0;
                                break;
                            }
                            // If neither bonus applies, gain stays empty and an empty string is
                            // drawn.
                            String gain = "";
                            String buffName;
                            if(entity.isPrimaryProducer())
                            {
                                buffName = GameEngine.getString(109);
                                String bv = GameEngine.formatNumber(entity.stats[21]);
                                // Language 15 puts the buff name before the +value. Other
                                // languages put the value first.
                                gain = GameEngine.language != 15 
                                        ? (new StringBuffer("+")).append(bv).append(" ").append(buffName).toString()
                                        : (new StringBuffer()).append(buffName).append(" +").append(bv).toString();
                            } else
                            if(entity.isSecondaryProducer())
                            {
                                buffName = GameEngine.getString(110);
                                String bv = GameEngine.formatNumber(entity.stats[21]);
                                gain = GameEngine.language != 15 
                                        ? (new StringBuffer("+")).append(bv).append(" ").append(buffName).toString()
                                        : (new StringBuffer()).append(buffName).append(" +").append(bv).toString();
                            }
                            int floatOffX = GameEngine.scale(36);
                            int floatOffY = GameEngine.scale(24);
                            int floatBaseS = GameEngine.scale(entity.screenX);
                            int floatBaseY = GameEngine.scale(entity.screenY);
                            floatBaseS += floatOffX * entity.getFootprintWidth();
                            // The text starts 5 bar-steps above the frame-count bar position,
                            // rises by stats[20], and is shifted up a further 30.
                            int floatBase = floatBaseY - floatOffY * (entity.getAnimFrames() + 5);
                            floatBase -= entity.stats[20];
                            floatBase -= 30;
                            GameEngine.prepareFont();
                            GameEngine.font.setPaletteIndex(2);
                            GameEngine.font.drawText(GameEngine.graphics, gain, floatBaseS, floatBase, 3);
                            break;
                        }
                        }
                    }
                }
                entity = entity.next;
            }
        }
        GameEngine.endLayer(1);
    }

    /**
     * Clears all entity lists.
     */
    public static void clearAll()
    {
        // removePlayerOwnedUnit must unlink the head of its list, or this loop never ends.
        for(int i = 0; i < 2; i++)
            while(unitLists[i] != null)
                unitLists[i].removePlayerOwnedUnit();
    }

    private void updateLogic() {
        if (!hasFlag(8)) {
            if (anim != null) {
                int flags = anim.drawFlags;
                if (hasFlag(1)) {
                    // Bit 1 of the animation's draw flags mirrors the unit's flag 1 on every
                    // update.
                    anim.drawFlags = orFlags(flags, 1);
                } else {
                    anim.drawFlags = clearLowBit(flags, 1);
                }
            }
            // frame time, scaled by bonuses and upgrades
            lastKeyCode = GLLib.frameTime;
            if (kind == 4) {
                if (hasBonus()) {
                    // Doubling happens before the upgrade percentage. A value of 40 becomes 80
                    // first and then gets scaled.
                    lastKeyCode = lastKeyCode * 200 / 100;
                }
                if (!GameEngine.isOwnMap()) {
                    int bonus;
                    if (GameEngine.hasUpgrade(0, 2, !isIdle())) {
                        bonus = GameEngine.getUpgradeValue(0, 2, 11);
                    } else {
                        bonus = 0;
                    }
                    // This scales by a percentage, and integer division truncates. With a bonus of
                    // 15, a value of 33 becomes 115 * 33 / 100 = 37.
                    lastKeyCode = (bonus + 100) * lastKeyCode / 100;
                }
            } else if (kind == 3) {
                int bonus;
                if (!GameEngine.isOwnMap()) {
                    if (GameEngine.hasUpgrade(1, 2, false) && isGrounded()) {
                        bonus = GameEngine.getUpgradeValue(1, 2, 11);
                    } else {
                        bonus = 0;
                    }
                    if (GameEngine.hasUpgrade(1, 4, false)) {
                        bonus += GameEngine.getUpgradeValue(1, 4, 11);
                    }
                } else {
                    bonus = 0;
                }
                lastKeyCode = (bonus + 100) * lastKeyCode / 100;
            }
            if (anim != null) {
                anim.advanceFrame(lastKeyCode);
            }
            if (altOverlay != null) {
                altOverlay.advanceFrame(lastKeyCode);
            }
            if (actionAnim != null) {
                actionAnim.advanceFrame(lastKeyCode);
                if (isKindA(actionAnim)) {
                    if (isOverlayDone(actionAnim)) {
                        // getAnimFrames() must be at least 1 here, or the row index is -1 and the
                        // array access throws. The same holds wherever pairsA is indexed with
                        // frames - 1.
                        actionAnim = drawItem(GameEngine.sprites[29], actionAnim, LookupTable.pairsA[getAnimFrames() - 1][1], -1);
                    }
                } else if (isOverlayActive(actionAnim)) {
                    if (isOverlayDone(actionAnim)) {
                        clearAnims();
                    }
                } else if (isKindB(actionAnim) || isHealer(actionAnim)) {
                    isKindB(actionAnim);
                    // Frame 3 loops back to frame 0 when it ends. Frame 2 ending closes the action
                    // and triggers updateProduction(true), so that runs only once per finished
                    // action.
                    if (actionAnim.getSequenceIndex() == 3 && actionAnim.isFinished()) {
                        actionAnim.setAnimation(0, -1);
                    } else if (actionAnim.getSequenceIndex() == 2 && actionAnim.isFinished()) {
                        clearAnims();
                        updateProduction(true);
                    }
                }
            }
            if (auxOverlay != null) {
                auxOverlay.advanceFrame(lastKeyCode);
                if (isKindA(auxOverlay)) {
                    if (isOverlayDone(auxOverlay)) {
                        auxOverlay = drawItem(GameEngine.sprites[29], auxOverlay, LookupTable.pairsA[getAnimFrames() - 1][1], -1);
                    }
                } else if (auxOverlay.isFinished()) {
                    auxOverlay = null;
                }
            }
            // Flag 16 stops the state machine, but animations above still advance. Flag 8 stops
            // both.
            if (!hasFlag(16)) {
                switch (kind) {
                    case -1:
                        removePlayerOwnedUnit();
                        break;

                    case 2:
                        switch (state) {
                            case 0:
                                if (isActive()) {
                                    applyState(3);
                                } else {
                                    applyState(1);
                                    if (hasPendingBonus()) {
                                        stats[7] = GameEngine.random(0, 1);
                                    }
                                }
                                markOccupied();
                                updateCellIndex();
                                break;
                            case 1:
                                // stats[8] counts down to the next wander. Reaching zero or below
                                // triggers a new pick.
                                stats[8] -= GLLib.frameTime;
                                if (stats[8] <= 0) {
                                    stats[8] = GameEngine.random(5000, 10000);
                                    // This makes at most ten random tile picks. stats[8] has
                                    // already been reset before the loop, so if every pick lands
                                    // on an occupied tile the unit waits a full new 5000 to 10000
                                    // before it tries again.
                                    int attempts = 10;
                                    while (true) {
                                        int tileX = GameEngine.random(0, getMapWidth() - 1);
                                        int tileY = GameEngine.random(0, getMapHeight() - 1);
                                        if (!isOccupied(tileX, tileY)) {
                                            stats[1] = tileToPixelX(tileX, tileY) + 9216;
                                            stats[2] = tileToPixelY(tileX, tileY);
                                            applyState(2);
                                            break;
                                        }
                                        --attempts;
                                        if (attempts <= 0) {
                                            break;
                                        }
                                    }
                                }
                                break;
                            case 2:
                                if (updateMoveStep()) {
                                    applyState(1);
                                }
                                break;
                            case 4:
                                if (isTargetable(target) && target.isActiveState()) {
                                    if (updateMoveStep()) {
                                        // Within 20 of the waypoint the unit switches to state 5.
                                        // Otherwise it moves on to the nearest next waypoint.
                                        if (GameEngine.distance(posX, posY, stats[1], stats[2]) < 20) {
                                            applyState(5);
                                        } else {
                                            pickNearestWaypoint();
                                        }
                                    }
                                } else {
                                    // If the target is lost, the unit attaches to a unit of type 1
                                    // and moves in state 6, then settles in state 3 when it
                                    // arrives.
                                    attachChild(findOfType(1));
                                    applyState(6);
                                }
                                break;
                            case 5:
                                setFlag(2);
                                if (!GameEngine.isEmptyRect(scratchC) && !GameEngine.isSoundPlaying(24)
                                        && GameEngine.isOnScreen(bounds)) {
                                    GameEngine.playSound(24);
                                }
                                if (!isTargetable(target) || !target.isActiveState()) {
                                    attachChild(findOfType(1));
                                    applyState(6);
                                }
                                break;
                            case 6:
                                if (updateMoveStep()) {
                                    applyState(3);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        if (GameEngine.isFeatureOn(10000)) {
                            if (GameEngine.isOwnMap() && (selected == null || !selected.isRelocating())
                                    && GameEngine.isHideTriggerActive() && checkFlagBits(1)) {
                                setHidden2(true);
                                if (isStunned()) {
                                    setEnabledFlag(true);
                                }
                                isStunned();
                            }
                            if (GameEngine.isOwnMap() && (selected == null
                                    || !selected.isRelocating()) && GameEngine.isPauseTriggerActive()
                                    && checkFlagBits(3) && isStunned()) {
                                paused = true;
                            }
                            if (GameEngine.isPlacementAllowed() && isStunned() && !isRelocating()
                                    && GameEngine.isPlacementStep() && !isActiveState()) {
                                beginMove();
                            }
                            if (!isDying()) {
                                isAlive(this);
                            }
                            switch (state) {
                                case 0:
                                    if (!isNewlyPlaced()) {
                                        if (isBlocked()) {
                                            actionAnim = drawItem(GameEngine.sprites[36], actionAnim, 0, -1);
                                        } else {
                                            markCell();
                                        }
                                        if (isDead2()) {
                                            setStateValue(-1);
                                            if (!GameEngine.isOwnMap()) {
                                                setActiveFlag(true);
                                            }
                                        }
                                        if (isBuilding()) {
                                            if (GameEngine.isOwnMap()) {
                                                issueStandOrder(true);
                                            } else {
                                                issueStandOrder(false);
                                            }
                                        }
                                        if (!GameEngine.isOwnMap() && isType20() && !GameEngine.scoreLocked) {
                                            int total = 0;
                                            if (GameEngine.isTournamentMode()) {
                                                for (int i = 0; i < TournamentManager.magicValues.length; ++i) {
                                                    total += TournamentManager.magicValues[i];
                                                }
                                            } else if (GameEngine.isCampaignMode()) {
                                                for (int i = 0; i < 10; ++i) {
                                                    total += GameEngine.getCampaignValue(i);
                                                }
                                            } else {
                                                for (int i = 0; i < 10; ++i) {
                                                    total += GameEngine.getSlotValue(i, 0);
                                                }
                                            }
                                            // drawPending is static, so every unit shares it. A
                                            // total above zero across the ten values lets every
                                            // flipped unit fire in state 4.
                                            drawPending = total > 0;
                                        }
                                        // Leaving state 0 moves the unit to state 4 with its
                                        // health set from the build time.
                                        setState(4);
                                        setHp(getBuildTime());
                                        refreshTargetTask();
                                    }
                                    break;
                                case 1:
                                case 2:
                                case 3: {
                                    clearFlag(1024);
                                    if (isDead()) {
                                        // The countdown is clamped at zero, so a negative value
                                        // never carries into later checks.
                                        if (stats[26] <= 0) {
                                            stats[26] = 0;
                                        } else {
                                            stats[26] -= GLLib.frameTime;
                                        }
                                        if (stats[26] <= 0) {
                                            // Once the countdown hits zero, frameState 1 or 2 is
                                            // restored as the state. Any other value hands control
                                            // to takeTurn().
                                            if (frameState != 1 && frameState != 2) {
                                                takeTurn();
                                            } else {
                                                setState(frameState);
                                            }
                                        }
                                    } else if (getCost() < getAttackPower()) {
                                        int frames = getAnimFrames();
                                        getCost();
                                        getAttackPower();
                                        if (!isCollectible() && canAct()) {
                                            // This moves by the second column of the pairsA row
                                            // matching the unit's frame count.
                                            playAnimation(LookupTable.pairsA[frames - 1][1], 1);
                                        }
                                    } else {
                                        takeTurn();
                                    }
                                }
                                break;
                                case 4:
                                    if (stats[28] <= 0) {
                                        updateProduction(false);
                                        if (isHealing() && GameEngine.isOwnMap()) {
                                            boolean recordReady;
                                            if (this != null && isHealing() && GameEngine.isOwnMap()) {
                                                int index = GameEngine.indexOfUnit(this);
                                                if (index >= 0) {
                                                    int record = (int) GameEngine.unitRecords[index][3];
                                                    recordReady = !GameEngine.isRecordLocked(index) && GameEngine.isRecordReady(record);
                                                } else {
                                                    recordReady = false;
                                                }
                                            } else {
                                                recordReady = false;
                                            }
                                            if (recordReady && !isOverlayActive(actionAnim)) {
                                                if (actionAnim == null || actionAnim.getTileSet() != GameEngine.sprites[35] || actionAnim.getSequenceIndex() != 0) {
                                                    actionAnim = drawItem(GameEngine.sprites[35], actionAnim, 0, -1);
                                                    auxOverlay = drawItem(GameEngine.sprites[27], auxOverlay, 0, -1);
                                                }
                                            } else if (actionAnim != null && actionAnim.getTileSet() == GameEngine.sprites[35] && actionAnim.getSequenceIndex() == 0) {
                                                clearAnims();
                                            }
                                        }
                                        boolean fire;
                                        if (GameEngine.isOwnMap()) {
                                            fire = false;
                                        } else if (!isSelectable() && !isDead2()) {
                                            fire = false;
                                        } else if (isType20()) {
                                            // Flipped units fire on the shared drawPending flag.
                                            // The others count down their own stats[12], which is
                                            // reloaded from the attack delay after each shot.
                                            fire = drawPending;
                                        } else {
                                            stats[12] -= GLLib.frameTime;
                                            fire = stats[12] <= 0;
                                        }
                                        // units of even and odd id act on alternate frames
                                        if (fire && (id % 2 == 0 || GLLib.frameCounter % 2 == 0)
                                                && (id % 2 != 0 || GLLib.frameCounter % 2 != 0)) {
                                            if (isDead2()) {
                                                setFlag(0);
                                                // Flag 1 is set on each eligible kind-4 unit checked
                                                // until the first one whose box overlaps cellPos.
                                                // The loop stops at that unit.
                                                for (int i = 0; i < allUnits.length; ++i) {
                                                    Unit other = allUnits[i];
                                                    if (other != null && other.kind == 4 && other.isBandTwo()
                                                            && !other.isIdle()
                                                            && !other.isFighting()) {
                                                        other.setFlag(1);
                                                        if (GameEngine.overlaps(cellPos, other.scratchB)) {
                                                            attachChild(other);
                                                            setActiveFlag(false);
                                                            break;
                                                        }
                                                    }
                                                }
                                            } else {
                                                boolean inRange = false;
                                                if (isTargetable(target)) {
                                                    int centerX = getCenterX();
                                                    int centerY = getCenterY();
                                                    // The valid range is a ring from minDist to maxDist,
                                                    // inclusive on both ends.
                                                    int minDist = getPixelHeight();
                                                    int maxDist = getLevelBonus();
                                                    int dist = GameEngine.distance(centerX, centerY, target.posX, target.posY);
                                                    inRange = dist >= minDist && dist <= maxDist;
                                                }
                                                if (!inRange) {
                                                    // The target is cleared before the scan. If no
                                                    // kind-4 unit lies inside the ring, target stays
                                                    // null and the unit does not fire.
                                                    target = null;
                                                    int minDist = getPixelHeight();
                                                    int maxDist = getLevelBonus();
                                                    int centerX = getCenterX();
                                                    int centerY = getCenterY();
                                                    int best = Integer.MAX_VALUE;
                                                    for (int i = 0; i < allUnits.length; ++i) {
                                                        Unit other = allUnits[i];
                                                        if (other != null && other.kind == 4 && other.isBandTwo()
                                                                && !other.isIdle()) {
                                                            int dist = GameEngine.distance(centerX, centerY, other.posX, other.posY);
                                                            // attachChild runs for every candidate at least as
                                                            // close as the best so far, so the last call is made
                                                            // with the nearest one. Ties go to the later slot in
                                                            // allUnits.
                                                            if (dist >= minDist && dist <= maxDist && dist <= best) {
                                                                attachChild(other);
                                                                best = dist;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (isTargetable(target)) {
                                                if (isType20()) {
                                                    engageTarget();
                                                } else {
                                                    if (hasBuff() && getLevel() >= 3
                                                            && !hasDebuff()
                                                            && GameEngine.random(0, 100) < 20) {
                                                        // Roughly one roll in five sets up three extra quick
                                                        // shots, and only at level 3 or higher.
                                                        stats[15] = 3;
                                                    }
                                                    setState(5);
                                                }
                                            } else {
                                                target = null;
                                            }
                                        }
                                        if (isBuilding() && (!GameEngine.isOwnMap() || GameEngine.isHostMode())) {
                                            // This walks the linked list from unitLists[1] through
                                            // next. An active stand order is cleared only when no
                                            // kind-4 unit stands on a covered cell. An inactive
                                            // one is issued when an idle or fighting kind-4 unit
                                            // does.
                                            Unit other = unitLists[1];
                                            boolean clearOrder = isBandTwo();
                                            while (other != null) {
                                                if (isBandTwo()) {
                                                    if (other.kind == 4
                                                            && coversCell(screenToTileX(other.posX, other.posY), screenToTileY(other.posX, other.posY))) {
                                                        clearOrder = false;
                                                        break;
                                                    }
                                                } else if (other.kind == 4
                                                        && (other.isIdle() || !other.isIdle() && other.isFighting())
                                                        && coversCell(screenToTileX(other.posX, other.posY), screenToTileY(other.posX, other.posY))) {
                                                    issueStandOrder(true);
                                                    break;
                                                }
                                                other = other.next;
                                            }
                                            if (clearOrder) {
                                                issueStandOrder(false);
                                            }
                                        }
                                    }
                                    break;
                                case 5: {
                                    if (isDead2()) {
                                        Unit other = unitLists[1];
                                        // Only type 44 applies damage to every overlapping kind-4
                                        // unit. Other types skip straight to the removal check.
                                        if (getType() == 44) {
                                            setFlag(0);
                                            while (other != null) {
                                                if (other.kind == 4 && !other.isIdle() && other.isBandTwo()) {
                                                    other.setFlag(1);
                                                    if (GameEngine.overlaps(other.scratchB, cellPos)) {
                                                        moveTowards(other, getAttackRange(), -1);
                                                    }
                                                }
                                                other = other.next;
                                            }
                                        }
                                        if (canAct()) {
                                            // Type 43 leaves a unit of kind 48 at its centre
                                            // before it is removed.
                                            if (getType() == 43) {
                                                Unit spawned = getOrCreateUnit(getCenterX(), getCenterY(), 48, 8);
                                                spawned.sendEvent(8, 1);
                                                spawned.setPhase(getAttackRange());
                                            }
                                            removePlayerOwnedUnit();
                                        }
                                        break;
                                    }
                                    if (target != null) {
                                        // The volley needs level 5 or more and at least four
                                        // single shots counted in stats[14], each added by the
                                        // single-shot branch. The volley then resets that count to
                                        // zero.
                                        if (isGrounded() && getLevel() >= 5 && stats[14] >= 4) {
                                            // volley of ten shots spread around the target
                                            setFlag(2);
                                            target.setFlag(0);
                                            // stats[13] latches so that one attack animation gives
                                            // only one shot or volley. It goes back to zero only
                                            // once canAct() lets the unit return to state 4.
                                            if (!GameEngine.isEmptyRect(scratchC) && !GameEngine.isEmptyRect(target.cellPos) && stats[13] == 0) {
                                                stats[13] = 1;
                                                int startX = scratchC[0];
                                                int startY = scratchC[1];
                                                int aimX = sumArray(target.cellPos);
                                                int aimY = midY(target.cellPos);
                                                int angle = GLLib.atan2(aimX - startX, aimY - startY);
                                                int dist = GameEngine.distance(startX, startY, aimX, aimY);
                                                // Ten shots 12 apart start 64 below the aim angle,
                                                // so they span angle-64 to angle+44. For an aim
                                                // angle of 100 the shots go at 36, 48, up to 144.
                                                int firstAngle = angle - 64;
                                                for (int shot = 0; shot < 10; ++shot) {
                                                    int shotAngle = firstAngle + shot * 12;
                                                    int endX = GLLib.cos(shotAngle) * dist + startX;
                                                    int endY = GLLib.sin(shotAngle) * dist + startY;
                                                    boolean visible = GameEngine.isOnScreen(bounds);
                                                    Unit projectile = spawnProjectile(startX, startY, endX, endY, pickAnimFrame(), visible);
                                                    projectile.setTeam(false);
                                                    projectile.setOrientation(id);
                                                    projectile.setTimers(kind, getType(), getLevel());
                                                    projectile.setCooldown(getAttackRange());
                                                }
                                                stats[14] = 0;
                                            }
                                        } else {
                                            setFlag(2);
                                            target.setFlag(0);
                                            if (!GameEngine.isEmptyRect(scratchC)
                                                    && !GameEngine.isEmptyRect(target.cellPos)
                                                    && stats[13] == 0) {
                                                ++stats[14];
                                                stats[13] = 1;
                                                Unit projectile = spawnProjectile(scratchC[0], scratchC[1], sumArray(target.cellPos), midY(target.cellPos), pickAnimFrame(), GameEngine.isOnScreen(bounds));
                                                projectile.attachChild(target);
                                                projectile.setTeam(false);
                                                projectile.setOrientation(id);
                                                projectile.setTimers(kind, getType(), getLevel());
                                                projectile.setCooldown(getAttackRange());
                                            }
                                        }
                                    }
                                    if (canAct()) {
                                        // stats[15] counts down the shots left after the random
                                        // set to 3.
                                        --stats[15];
                                        stats[13] = 0;
                                        setState(4);
                                        int type = getType();
                                        int level = getLevel() - 1;
                                        int row = GameEngine.getCategory(type);
                                        int column = GameEngine.getCategoryIndex(type);
                                        int delay;
                                        if (row != -1 && column != -1) {
                                            // Data column 16 is read with a zero-based level, so
                                            // getLevel() is treated as starting at 1.
                                            delay = GameEngine.getUnitStat(row, column, 16, level);
                                            if (!GameEngine.isOwnMap()) {
                                                int bonus;
                                                if (GameEngine.hasUpgrade(1, 2, false) && isGrounded()) {
                                                    bonus = GameEngine.getUpgradeValue(1, 2, 11);
                                                } else {
                                                    bonus = 0;
                                                }
                                                // The upgrade percentages shorten the delay. For
                                                // example, a 20 bonus plus a 10 bonus turns 1500
                                                // into (100 - 30) * 1500 / 100 = 1050.
                                                delay = (100 - (GameEngine.hasUpgrade(1, 4, false) ? bonus + GameEngine.getUpgradeValue(1, 4, 11) : bonus)) * delay / 100;
                                            }
                                            // With both a buff and a debuff, the unit waits no
                                            // delay before its next shot.
                                            if (hasBuff() && hasDebuff()) {
                                                delay = 0;
                                            }
                                        } else {
                                            new StringBuffer("can't find Data ID ").append(type)
                                                    .append(" to read defence attack range");
                                            new Throwable();
                                            // If the data row or column is missing, the delay
                                            // falls back to 2000.
                                            delay = 2000;
                                        }
                                        stats[12] = delay;
                                    }
                                    break;
                                }
                                case 6:
                                    if (canAct()) {
                                        setState(7);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (!GameEngine.isOwnMap()) {
                                if (stats[11] > 0) {
                                    stats[11] -= GLLib.frameTime;
                                }
                                // stats[27] drops by 5 only on values of GLLib.frameCounter divisible by 5,
                                // and each drop applies updateCombat(5, 1).
                                if (stats[27] > 0 && GLLib.frameCounter % 5 == 0) {
                                    stats[27] -= 5;
                                    updateCombat(5, 1);
                                }
                                if (isSelectable() && stats[28] > 0) {
                                    stats[28] -= GLLib.frameTime;
                                }
                            } else {
                                if (isEquipped()) {
                                    // stats[2] moves by steps between 0 and 12. At 12 it clamps
                                    // and reverses direction. At 0 it clamps and stops by zeroing
                                    // the step.
                                    stats[2] += GameEngine.scaleStep(stats[3]);
                                    if (stats[2] >= 12) {
                                        stats[2] = 12;
                                        stats[3] = -stats[3];
                                    } else if (stats[2] <= 0) {
                                        stats[2] = 0;
                                        stats[3] = 0;
                                    }
                                }
                            }
                        }
                        break;
                    case 4:
                        if (GameEngine.isFeatureOn(10001)) {
                            if (!isStunned2()) {
                                if (!GameEngine.isOwnMap() && state != 0 && state != 6) {
                                    // Doubling with a bonus makes all three countdowns run twice
                                    // as fast.
                                    int delta = GLLib.frameTime;
                                    if (hasBonus()) {
                                        delta = delta * 200 / 100;
                                    }
                                    if (stats[14] > 0) {
                                        stats[14] -= delta;
                                    }
                                    if (stats[25] > 0) {
                                        stats[25] -= delta;
                                    }
                                    if (stats[26] > 0) {
                                        stats[26] -= delta;
                                    }
                                    if (state != 11) {
                                        if (isIdle()) {
                                            // Idle units look for a target only while the static
                                            // alertFlag is set.
                                            if (alertFlag) {
                                                autoSelectTarget(isRetreating());
                                                if (isTargetable(target) && state != 3 && state != 4
                                                        && state != 5 && state != 7) {
                                                    applyMove(5);
                                                }
                                            }
                                            if (!isTargetable(target) && state != 0
                                                    && state != 6 && state != 1
                                                    && state != 10 && state != 2) {
                                                applyMove(1);
                                                setAutoMode(false);
                                            }
                                        } else {
                                            if (!isTargetable(target) && state != 8) {
                                                applyMove(1);
                                            }
                                            if (!isTargetable(target)
                                                    || target.kind == 3
                                                    && (target.isBuilt() || target.isBuilding())
                                                    && !isTargetable(attackerUnit)) {
                                                chooseTarget();
                                            }
                                            if (!isFighting()
                                                    && (!isTargetable(target)
                                                    || target.kind == 3
                                                    && isDodging()
                                                    && (target.isBuilding()
                                                    || target.isBuilt())
                                                    || isInRange(false)
                                                    || isRetreating()
                                                    && (target.kind != 4
                                                    || !sameSide(this, target)
                                                    || target.isFullHealth2()))) {
                                                autoSelectTarget(isRetreating());
                                            }
                                            if (isTargetable(target)
                                                    && (!isRetreating() || !target.isFullHealth2())) {
                                                if (target.kind == 3
                                                        && !target.isBuilt()
                                                        && !target.isBuilding()
                                                        && target.stats[18] == 0) {
                                                    target.stats[18] = 1;
                                                    target.auxOverlay = drawItem(GameEngine.sprites[27], target.auxOverlay, 0, 1);
                                                }
                                            } else if (isRetreating()) {
                                                if (isTargetable(target)
                                                        && getAttackRange(target)
                                                        > (!isRetreating() ? 0 : 300)) {
                                                    if (state != 5 && state != 7) {
                                                        applyMove(5);
                                                    }
                                                } else if (state != 1) {
                                                    target = null;
                                                    applyMove(1);
                                                }
                                            } else if (state != 8) {
                                                applyMove(8);
                                                setAutoMode(false);
                                            }
                                        }
                                    }
                                    isAlive(this);
                                }
                                // stats[26] limits requestHelp to once per 1000 counted down.
                                if (!GameEngine.isOwnMap() && !isFullHealth2()
                                        && getBonusValue(2, 7) > 0 && stats[26] <= 0) {
                                    requestHelp();
                                    stats[26] = 1000;
                                }
                            }
                            switch (state) {
                                case 0:
                                    resetStats();
                                    break;
                                case 1:
                                    tickWander();
                                    break;
                                case 2:
                                    if (path != null) {
                                        setSecondaryFacing(path.startIndex,
                                                path.endIndex);
                                    }
                                    if (canMoveTo(stats[10],
                                            stats[11], getMoveCost())) {
                                        applyMove(1);
                                    }
                                    updateCell();
                                    break;
                                case 3:
                                    if (isTargetable(target) && (target.kind != 3 || !isIdle())
                                            && (target.kind != 4 || !sameSide(this, target))) {
                                        linkTarget(target);
                                        if (isAttackFrame()) {
                                            setFlag(2);
                                            target.setFlag(0);
                                            if (!GameEngine.isEmptyRect(scratchC) && !GameEngine.isEmptyRect(target.cellPos)
                                                    && GameEngine.overlaps(scratchC, target.cellPos) && stats[16] == 0) {
                                                stats[16] = 1;
                                                if (hasSpecialAttack()) {
                                                    if (isBusy()) {
                                                        dealAreaDamage(true, false);
                                                    } else if (isDodging()) {
                                                        dealAreaDamage(true, true);
                                                    } else {
                                                        moveTowards(target, getAttackRange2(), 0);
                                                    }
                                                } else {
                                                    moveTowards(target, getAttackRange2(), 0);
                                                }
                                                // About 60 rolls in 100 show a hit effect at the
                                                // centre of scratchC.
                                                if (GameEngine.random(0, 100) < 60) {
                                                    auxOverlay = buildOverlay(6, auxOverlay);
                                                    auxOverlay.setOffset(mapXFromScreen((scratchC[0] + scratchC[2]) / 2),
                                                            mapYFromScreen((scratchC[1] + scratchC[3]) / 2));
                                                }
                                                if (GameEngine.isOnScreen(bounds)) {
                                                    if (isBusy()) {
                                                        GameEngine.onHitSpecial();
                                                    } else if (target.kind == 4) {
                                                        GameEngine.onHitUnit();
                                                    } else {
                                                        GameEngine.onHitOther();
                                                    }
                                                }
                                            }
                                        }
                                        if (canAct()) {
                                            stats[16] = 0;
                                            // If the reload is positive, the unit waits in state
                                            // 4. If it is zero or less, it repeats the attack at
                                            // once in state 3.
                                            stats[14] = getCoolDown();
                                            if (stats[14] > 0) {
                                                applyMove(4);
                                                break;
                                            }
                                            applyMove(3);
                                        }
                                        break;
                                    }
                                    applyMove(1);
                                    stats[16] = 0;
                                    break;
                                case 4:
                                    if (!isTargetable(target)) {
                                        applyMove(1);
                                        break;
                                    }
                                    if (isAttackFrame()) {
                                        if (isInRange(false)) {
                                            applyMove(5);
                                            break;
                                        }
                                        chooseAction();
                                    }
                                    break;
                                case 5: {
                                    if (!isTargetable(target)) {
                                        applyMove(1);
                                        break;
                                    }
                                    boolean pathRequested;
                                    // A target at range 100 or less is treated as within reach, so
                                    // the unit stops moving and faces it instead of pathing.
                                    if (getAttackRange(target) <= 100
                                            && isWithinDistance(posX, posY, target.getDrawX(), target.getDrawY(), computeRange(false))) {
                                        if (path != null) {
                                            useAltPalette();
                                            finishOrder();
                                            setSecondaryFacing(target.getDrawX(), target.getDrawY());
                                        }
                                        pathRequested = false;
                                    } else if (stats[10] <= 0 || stats[11] <= 0) {
                                        engageTarget();
                                        pathRequested = true;
                                    } else {
                                        pathRequested = false;
                                    }
                                    if (stats[19] == 0) {
                                        if (!isInRange(true)) {
                                            if (target.kind != 4 && !isRanged()) {
                                                applyMove(13);
                                            } else {
                                                chooseAction();
                                            }
                                            updateCell();
                                            break;
                                        }
                                        if (isRetreating() && pathRequested) {
                                            applyMove(1);
                                        } else {
                                            if (stats[10] > 0 && stats[11] > 0) {
                                                setSecondaryFacing(stats[10], stats[11]);
                                            } else {
                                                linkTarget(target);
                                            }
                                            if (!trySteerToTarget()) {
                                                if (isRanged()) {
                                                    chooseAction();
                                                } else {
                                                    applyMove(13);
                                                }
                                            }
                                        }
                                    } else {
                                        // ranged units give up the chase only now and then
                                        boolean giveUp = false;
                                        if (isRanged()) {
                                            if (GameEngine.random(0, 100) % 5 == 0) {
                                                giveUp = true;
                                            }
                                        } else {
                                            giveUp = true;
                                        }
                                        // Melee units always give up when out of range. Ranged
                                        // units do so only when the random roll passes.
                                        if (!isInRange(true) && giveUp) {
                                            if (isRanged()) {
                                                chooseAction();
                                            } else {
                                                applyMove(13);
                                            }
                                        } else if (path != null) {
                                            setSecondaryFacing(path.startIndex, path.endIndex);
                                            if (canMoveTo(stats[10], stats[11], getMoveCost())) {
                                                if (isRanged()) {
                                                    chooseAction();
                                                } else {
                                                    applyMove(13);
                                                }
                                            }
                                        }
                                    }
                                    updateCell();
                                    break;
                                }
                                case 6:
                                    if (canAct()) {
                                        removePlayerOwnedUnit();
                                        // Non-idle units are removed from allUnits and idle ones
                                        // from bufferSmall. The two groups are also counted
                                        // separately below.
                                        removeFromArray(!isIdle() ? allUnits : bufferSmall, this);
                                        if (isIdle()) {
                                            GameEngine.unitsLost++;
                                        }
                                        if (!isIdle()) {
                                            // threatLevel is reduced only when it is positive at
                                            // the moment of the check.
                                            if (GameEngine.threatLevel > 0) {
                                                GameEngine.threatLevel -= GameEngine.lookupValue(getType(), 6, 0);
                                            }
                                            GameEngine.enemiesKilled++;
                                        }
                                        GameEngine.refreshCounters();
                                        addFlag(65536);
                                    }
                                    break;
                                case 7:
                                    if (isTargetable(target) && (target.kind != 3 || !isIdle())
                                            && (target.kind != 4 || (isRetreating() && !target.isFullHealth2()) == sameSide(this, target))) {
                                        linkTarget(target);
                                        if (isAttackFrame()) {
                                            setFlag(2);
                                            if (!GameEngine.isEmptyRect(scratchC) && stats[16] == 0) {
                                                stats[16] = 1;
                                                // The projectile type is picked in order: magic 6,
                                                // then fire 5, then retreating 8, else 0. Special
                                                // attacks then override healing to 1 and magic to 7.
                                                int projectileType = isHolding() ? 6 : isCharging() ? 5 : isRetreating() ? 8 : 0;
                                                if (hasSpecialAttack()) {
                                                    if (isRetreating()) {
                                                        projectileType = 1;
                                                    } else if (isHolding()) {
                                                        projectileType = 7;
                                                    }
                                                }
                                                int aimX = target.getDrawX();
                                                int aimY = target.getDrawY();
                                                if (target.kind == 4) {
                                                    target.setFlag(0);
                                                    if (!GameEngine.isEmptyRect(target.cellPos)) {
                                                        aimX = sumArray(target.cellPos);
                                                        aimY = midY(target.cellPos);
                                                    }
                                                }
                                                boolean visible = GameEngine.isOnScreen(bounds);
                                                Unit projectile = spawnProjectile(scratchC[0], scratchC[1], aimX, aimY, projectileType, visible);
                                                projectile.setOrientation(id);
                                                if (isHolding()) {
                                                    projectile.setTimers(kind, 59, getStat(0));
                                                } else {
                                                    projectile.setTimers(-1, -1, -1);
                                                }
                                                // Tracking is turned off exactly when isRetreating()
                                                // and isIdle() differ.
                                                projectile.setTeam(isRetreating() != isIdle() ? false : true);
                                                projectile.attachChild(target);
                                                projectile.setCooldown(getAttackRange2());
                                            }
                                        }
                                        if (canAct()) {
                                            stats[16] = 0;
                                            stats[14] = getCoolDown();
                                            applyMove(4);
                                        }
                                        break;
                                    }
                                    applyMove(1);
                                    stats[16] = 0;
                                    break;
                                case 9:
                                    if (stats[10] > 0 && stats[11] > 0) {
                                        if (path != null) {
                                            setSecondaryFacing(path.startIndex,
                                                    path.endIndex);
                                        }
                                        if (canMoveTo(stats[10],
                                                stats[11], getMoveCost())) {
                                            applyMove(10);
                                        }
                                        boolean inside = false;
                                        if (target != null) {
                                            int tileX = screenToTileX(stats[10],
                                                    stats[11]);
                                            int tileY = screenToTileY(stats[10],
                                                    stats[11]);
                                            int targetX = target.posX;
                                            int targetY = target.posY;
                                            // For a target in its idle state, the rectangle is
                                            // anchored at the cursor rather than at the target's
                                            // position.
                                            if (target.isRelocating()) {
                                                targetX = cursorX;
                                                targetY = cursorY;
                                            }
                                            int originX = screenToTileX(targetX, targetY);
                                            int originY = screenToTileY(targetX, targetY);
                                            int width = target.getFootprintWidth();
                                            int height = target.getAnimFrames();
                                            // The tile rectangle is inclusive. An origin of 5 with
                                            // a width of 3 covers tiles 5, 6 and 7.
                                            if (tileX >= originX && tileX <= width + originX - 1 && tileY >= originY
                                                    && tileY <= originY + height - 1) {
                                                inside = true;
                                            }
                                        }
                                        if (!inside) {
                                            applyMove(9);
                                        }
                                    } else {
                                        linkTarget(target);
                                        applyMove(10);
                                    }
                                    updateCell();
                                    if (target != null) {
                                        if (target.isActiveState() && isTargetInside()) {
                                            setActiveFlag(true);
                                        } else {
                                            setActiveFlag(false);
                                        }
                                    }
                                    break;
                                case 10:
                                    stats[15] -= GLLib.frameTime;
                                    // Leaving the target, or the timer running out, sends the unit
                                    // back to state 9 with a fresh wait of 3000 to 5000.
                                    if (!isTargetInside() || stats[15] <= 0) {
                                        applyMove(9);
                                        stats[15] = GameEngine.random(3000, 5000);
                                    }
                                    break;
                                case 11:
                                    stats[15] -= GLLib.frameTime;
                                    if (stats[15] <= 0) {
                                        applyMove(1);
                                        finishOrder();
                                        useResetPalette();
                                    } else {
                                        // If the step is blocked, the velocity is flipped without
                                        // moving. The new direction is tried on the next update.
                                        setSecondaryFacing(posX + velX,
                                                posY + velY);
                                        // bounce off whatever blocks the next step
                                        if (!isSolidAt(posX + velX,
                                                posY + velY)) {
                                            useAltPalette();
                                        } else if (!isSolidAt(posX - velX,
                                                posY + velY)) {
                                            velX = -velX;
                                        } else if (!isSolidAt(posX + velX,
                                                posY - velY)) {
                                            velY = -velY;
                                        } else {
                                            velX = -velX;
                                            velY = -velY;
                                        }
                                    }
                                    break;
                                case 12:
                                    // anim must be non-null in this state. The offset is applied
                                    // once per frame change, and stats[27] remembers the last
                                    // frame index.
                                    if (stats[27] != anim.getFrameIndex()) {
                                        useAltPalette();
                                        stats[27] = anim.getFrameIndex();
                                    }
                                    if (canAct()) {
                                        useResetPalette();
                                        applyMove(5);
                                    }
                                    break;
                                case 13:
                                    if (!isTargetable(target)) {
                                        applyMove(1);
                                    } else if (target.kind == 4) {
                                        chooseAction();
                                    } else {
                                        if (stats[10] > 0 && stats[11] > 0) {
                                            setSecondaryFacing(stats[10],
                                                    stats[11]);
                                        } else {
                                            linkTarget(target);
                                        }
                                        if (!trySteerToTarget()) {
                                            chooseAction();
                                        }
                                    }
                                    break;
                                case 14:
                                    updateMoving();
                                    break;
                                default:
                                    break;
                            }
                            if (!GameEngine.isOwnMap()) {
                                // The ticks are skipped in sandbox mode and in states 0 and 6.
                                if (state != 0 && state != 6) {
                                    tickReload();
                                    tickBurnFast();
                                    tickBurnSlow();
                                    tickDelay();
                                    tickStun();
                                    tickRecover();
                                }
                            }
                        }
                        break;
                    case 5:
                        updateMode();
                        break;
                    case 6:
                        centerOnTarget();
                        break;
                    case 7:
                        updatePatrol();
                        break;
                    case 8:
                        updateBehaviour();
                        break;
                    default:
                        break;
                }
            }
        }
    }


	private void syncPixelPos() {
		this.posX = GLLib.toFixed(this.screenX + GameEngine.cameraX);
		this.posY = GLLib.toFixed(this.screenY + GameEngine.cameraY);
	}

	// layer first, then row, then column
	private int getSortKey() {
		// Each field gets 10 bits, so row and column must stay below 1024 or they spill into the
		// next field. For example, active 1, row 3, column 5 gives 1048576 + 3072 + 5 = 1051653.
		return (this.active << 20) + (GLLib.fromFixed(this.posY) << 10) + GLLib.fromFixed(this.posX);
	}

	private void useResetPalette() {
		this.velX = 0;
		this.velY = 0;
	}

	private void useAltPalette() {
		this.posX += this.velX;
		this.posY += this.velY;
	}

	private void clearPath() {
		if (this.path != null) {
			this.path.clear();
		}
		this.path = null;
	}

	/**
	 * This does nothing when pathFinder is already null.
	 */
	public static void releaseMapData() {
		if (pathFinder != null) {
			pathFinder.cancelled = false;
			pathFinder.parents = null;
			pathFinder.prevLinks = null;
			pathFinder.nextLinks = null;
			pathFinder.costs = null;
			pathFinder.heuristics = null;
			pathFinder.blockMap = null;
			pathFinder.pathLength = -1;
			pathFinder.pathBuffer = null;
			GLLib.collectGarbage();
			pathFinder = null;
		}
	}

	/**
	 * pathFinder must be non-null here, so this may only run while map data is loaded.
	 */
	private static void flushRender() {
		pathFinder.blockMask = -18;
	}

	public static int getMapWidth() {
		return GameEngine.mapEntity.stats[0];
	}

	public static int getMapHeight() {
		return GameEngine.mapEntity.stats[1];
	}

	private boolean hasPendingBonus() {
		return this.stats[5] == 0;
	}

	private void markOccupied() {
		paintCell(posX, posY, 16);
	}

	private void updateCellIndex() {
		int x = screenToTileX(posX, posY);
		int y = screenToTileY(posX, posY);
		// Cells are row-major. For example, with width 40, tile (5, 3) is index 125.
		stats[4] = x + y * getMapWidth();
	}

	/**
	 * Only a positive computeHit result counts as reachable. The first cell found with the
	 * smallest distance wins. Only the reachable case adds 9216 to x; the random fallback and the
	 * target-position fallback store x as is, and both of them call setStance(true).
	 */
	private void pickNearestWaypoint() {
		if (isTargetable(this.target)) {
			this.target.collectNeighbors();
			int count = GameEngine.tempListSize();
			int shortest = Integer.MAX_VALUE;
			int bestCell = -1;
			int i = 0;
			while (i < count) {
				int cell = ((Integer) (GameEngine.tempList[i])).intValue();
				int cellX = indexX(cell);
				int cellY = indexY(cell);
				setRegion(-26);
				int dist = computeHit(this.posX, this.posY, cellX, cellY, 0);
				if (dist > 0) {
					if (dist < shortest) {
						bestCell = cell;
						shortest = dist;
					}
				}
				i++;
			}
			if (bestCell != -1) {
				int bx = indexX(bestCell);
				int by = indexY(bestCell);
				this.stats[1] = bx + 9216;
				this.stats[2] = by;
			} else {
				if (count > 0) {
					int index = GameEngine
							.random(0, count - 1);
					int cell = ((Integer) (GameEngine
							.tempList[index])).intValue();
					this.stats[1] = indexX(cell);
					this.stats[2] = indexY(cell);
				} else {
					this.stats[1] = this.target.posX;
					this.stats[2] = this.target.posY;
				}
				setStance(true);
			}
		}
	}

	private boolean isAwake() {
		return this.stats[3] == 1;
	}

	/**
	 * The speed is 1 << 10 when flipped and 1 << 9 otherwise, so flipped units move twice as far
	 * per step.
	 */
	private boolean updateMoveStep() {
		if (this.path != null) {
			setDestination(path.startIndex, path.endIndex);
		}
		boolean moved = canMoveTo(stats[1], stats[2],
			GameEngine.scaleSpeed(isType20() ? 1 << 10 : 1 << 9));
		int cellIndex = screenToTileX(posX, posY) + screenToTileY(posX, posY)
				* getMapWidth();
		// The old cell is read from stats[4], so it must be released before updateCellIndex
		// overwrites it. A cell is reset from 16 to 1, or marked from 1 to 16, only when it still
		// holds that value; any other value is left alone.
		if (cellIndex != stats[4]) {
			// This is the inverse of updateCellIndex: 125 % 40 = 5 and 125 / 40 = 3.
			int tileX = stats[4] % getMapWidth();
			int tileY = stats[4] / getMapWidth();
			int px = tileToPixelX(tileX, tileY);
			int py = tileToPixelY(tileX, tileY);
			if (tileValueAtScreen(px, py) == 16) {
				paintCell(px, py, 1);
			}
			if (tileValueAtScreen(posX, posY) == 1) {
				markOccupied();
			}
			updateCellIndex();
		}
		if (getTerrainFlags(screenToTileX(posX, posY), screenToTileY(posX, posY)) == 4) {
			offset = -20;
		} else {
			offset = 0;
		}
		return moved;
	}

	/**
	 * No bounds are checked, so the rectangle must lie inside the map or writes go past it.
	 */
	private static void fillMapCells(int x, int y, int width, int height,
			int value) {
		int r = y;
		while (r < y + height) {
			int c = x;
			while (c < x + width) {
				collisionMap[c + r * getMapWidth()] = (byte) value;
				c++;
			}
			r++;
		}

	}

	/**
	 * state is assigned after the switch, so calls made inside it still see the previous mode.
	 * Unknown modes only store the value.
	 */
	private void setMode(int mode, boolean resetPath) {
		switch (mode) {
		case 4:
			if (resetPath) {
				clearPath();
				pickNearestWaypoint();
			}
			placeAtOffset(5, -1, stats[0], 0);
			setActiveFlag(false);
			break;
		case 3:
			if (resetPath) {
				attachChild(findOfType(1));
				// This reads target after attachChild, so target must be non-null by then.
				this.posX = target.posX;
				this.posY = target.posY;
				clearPath();
			}
			setActiveFlag(true);
			break;
		case 6:
			if (resetPath) {
				clearPath();
				pickNearestWaypoint();
			}
			placeAtOffset(5, -1, stats[0], 0);
			break;
		case 1:
			placeAtOffset(0, -1, stats[0], 0);
			break;
		case 2:
			placeAtOffset(5, -1, stats[0], 0);
			break;
		case 5:
			if (this.target != null) {
				setDestination(target.getCenterX(), target
						.getCenterY());
			}
			placeAtOffset(10, -1, stats[0], 0);
			break;
		default:
			break;
		}
		this.state = mode;
	}

	private static boolean isTargetable2(Unit unit) {
		return isTargetable(unit) && ((unit.kind == 3 && !unit.isBuilt() && !unit.isBuilding()) || unit.kind == 4);
	}

	public static void updateAll() {
		for (Unit unit = unitLists[1]; unit != null; unit = unit.next) {
			unit.autoAlign();
		}
	}

	public static void boostIdleUnits() {
		if (GameEngine.isSkirmish()) {
			for (Unit unit = unitLists[1]; unit != null; unit = unit.next) {
				if (unit.kind == 3 && !unit.isCollectible()
						&& !unit.isBuilt() && !unit.isBuilding()
						&& !unit.isHeavy()) {
					unit.stats[26] = 10000;
				}
			}
		}
	}

	/**
	 * This uses the same nx and ny extents as collectNeighbors. With nx 2 and ny 3, it gives posX
	 * + 5 * 9216 / 2 = posX + 23040.
	 */
	private int getCenterX() {
		int nx = getFootprintWidth();
		int ny = getAnimFrames();
		return (nx + ny) * 9216 / 2 + (this.posX);
	}

	/**
	 * With nx 2 and ny 3, it gives posY - (-1) * 3072 = posY + 3072.
	 */
	private int getCenterY() {
		int nx = getFootprintWidth();
		int ny = getAnimFrames();
		return (this.posY) - (nx - ny) * 3 * 2048 / 2;
	}

	/**
	 * The two mode conditions must stay identical. The y shift happens before the tile lookup,
	 * then the tile moves 2 down and 2 right, and the position is snapped to that tile's origin.
	 */
	private void adjustForMode() {
		if (GameEngine.isLargeMap()
				&& (!GameEngine.isSurvival() || GameEngine.isMapExpanded())) {
			posY += 24576;
		}
		int x = screenToTileX(posX, posY);
		int y = screenToTileY(posX, posY);
		if (GameEngine.isLargeMap()
				&& (!GameEngine.isSurvival() || GameEngine.isMapExpanded())) {
			x += 3 - 1;
			y += 3 - 1;
		}
		posX = tileToPixelX(x, y);
		posY = tileToPixelY(x, y);
	}

	private void markCell() {
		if (!this.isBlocked()
				&& (GameEngine.isSkirmish() || !this.isDead2())
				&& !(this.isCollectible() && (GameEngine
						.isSurvival() || GameEngine
						.isLargeMap()))) {
			if (this.isBuilt()) {
				moveTo(posX, posY, 4);
			} else if (this.isBuilding()) {
				moveTo(posX, posY, 8);
			} else if (this.isGarrison()) {
				moveTo(posX, posY, 64);
			} else {
				moveTo(posX, posY, 2);
			}
		}
	}

	// gathers the free cells bordering this unit's footprint
	private void collectNeighbors() {
		int x0 = screenToTileX(posX, posY);
		int y0 = screenToTileY(posX, posY);
		int nx = getFootprintWidth();
		int ny = getAnimFrames();
		GameEngine.clearTempList(2 * nx + 2 * ny);
		for (int x = x0; x < x0 + nx; x++) {
			int nty = y0 - 1;
			if (nty >= 0 && nty < getMapHeight()) {
				int cell = x + nty * getMapWidth();
				if (isWalkableIndex(cell) && !isOpenIndex(cell)) {
					GameEngine.addToTempList(new Integer(cell));
				}
			}
			nty = y0 + ny;
			if (nty >= 0 && nty < getMapHeight()) {
				int cell = x + nty * getMapWidth();
				if (isWalkableIndex(cell) && !isOpenIndex(cell)) {
					GameEngine.addToTempList(new Integer(cell));
				}
			}
		}

		for (int y = y0; y < y0 + ny; y++) {
			int ntx = x0 - 1;
			if (ntx >= 0 && ntx < getMapWidth()) {
				int cell = ntx + y * getMapWidth();
				if (isWalkableIndex(cell) && !isOpenIndex(cell)) {
					GameEngine.addToTempList(new Integer(cell));
				}
			}
			ntx = x0 + nx;
			if (ntx >= 0 && ntx < getMapWidth()) {
				int cell = ntx + y * getMapWidth();
				if (isWalkableIndex(cell) && !isOpenIndex(cell)) {
					GameEngine.addToTempList(new Integer(cell));
				}
			}
		}
	}

	private boolean isDead() {
		return this.state == 3;
	}

	/**
	 * This returns null when no highlighted kind-3 unit exists. On a tie in stats[29], the first
	 * unit in the list is kept.
	 */
	public static Unit createBlankUnit() {
		Unit found = null;
		Unit u = unitLists[1];
		int delay = Integer.MAX_VALUE;
		while (u != null) {
			if (u.kind == 3 && u.isGarrison()) {
				int d = u.stats[29];
				if (d < delay) {
					found = u;
					delay = d;
				}
			}
			u = u.next;
		}
		return found;
	}

	private int pickAnimFrame() {
		int animId = (!this.isGrounded() && !this.isCharged()
				&& !this.hasBuff() ? (this.isType5() ? 6 : 7) : 2);
		if (this.isGrounded())
		{
			if (this.getLevel() >= 10) {
				animId = 3;
			}
		} else if (this.isType5()) {
			if (this.getLevel() >= 9) {
				animId = 7;
			}
		} else if (this.isCharged()) {
			if (this.getLevel() >= 5) {
				animId = 4;
			}
		}
		return animId;
	}

	/**
	 * The unit buffer `list` is not cleared here; clearUnitBuffer does that.
	 */
	public static void clearPools() {
		for (int i = 0; i < bufferSmall.length; i++) {
			bufferSmall[i] = null;
		}
		for (int i = 0; i < allUnits.length; i++) {
			allUnits[i] = null;
		}
	}

	public static void clearUnitBuffer() {
		for (int i = 0; i < list.length; i++) {
			list[i] = null;
		}
	}

	private int getDrawX() {
		return this.kind == 3 ? getCenterX() : this.posX;
	}

	private int getDrawY() {
		return this.kind == 3 ? getCenterY() : this.posY;
	}

	private boolean isType5() {
		return this.stats[0] == 5;
	}

	private boolean hasBuff() {
		return this.stats[0] == 15;
	}

	private boolean hasDebuff() {
		return this.stats[15] > 0;
	}

	private boolean isCharged() {
		return this.stats[0] == 14;
	}

	private boolean isGrounded() {
		return this.stats[0] == 2;
	}

	private boolean isDead2() {
		return this.stats[0] == 43
				|| this.stats[0] == 44;
	}

	private boolean isBuilt() {
		return this.stats[0] == 22;
	}

	private boolean isFirstBand() {
		return this.isBuilt() && this.getAnimFrame() >= 0
				&& this.getAnimFrame() <= 9;
	}

	private boolean isCavalry() {
		return this.isBuilt() && this.getAnimFrame() >= 20
				&& this.getAnimFrame() <= 29;
	}

	private boolean isBuilding() {
		return this.stats[0] == 21;
	}

	/**
	 * Clamping the level to 1..10 keeps each code inside its own band of ten: left 10..19, right
	 * 0..9, A 30..39, B 20..29. These are the frame bands tested by isFacingLeft, isLeftBand and
	 * isBandTwo.
	 */
	private int getMoveCodeLeft() {
		return 10 + GameEngine.clamp(this.getLevel(), 1, 10) - 1;
	}

	private int getMoveCodeRight() {
		return 0 + GameEngine.clamp(this.getLevel(), 1, 10) - 1;
	}

	private int getMoveCodeA() {
		return 30 + GameEngine.clamp(this.getLevel(), 1, 10) - 1;
	}

	private int getMoveCodeB() {
		return 20 + GameEngine.clamp(this.getLevel(), 1, 10) - 1;
	}

	private boolean isFacingLeft() {
		boolean result = true;
		if (this.isBuilding()) {
			int frame = this.getAnimFrame();
			if (((frame >= 10 && frame <= 19) || (frame >= 30 && frame <= 39))) {
				if (result != false) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isLeftBand() {
		boolean result = true;
		if (this.isBuilding()) {
			int frame = this.getAnimFrame();
			if (((frame >= 0 && frame <= 9) || (frame >= 20 && frame <= 29))) {
				if (result != false) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isBandTwo() {
		int frame = this.getAnimFrame();
		return ((frame >= 30 && frame <= 39) || (frame >= 20 && frame <= 29));
	}

	/**
	 * This checks the tile above and the tile just past the footprint. The footprint length is ny
	 * in the left band and nx otherwise. Only bit 4 blocks.
	 */
	private boolean isBlockedVertical() {
		int x = this.screenToTileX(this.posX, this.posY);
		int y = this.screenToTileY(this.posX, this.posY);
		int nx = this.getFootprintWidth();
		int ny = this.getAnimFrames();
		int r1 = this.getTerrainFlags(x, y - 1);
		int r2 = this.getTerrainFlags((x),
				this.isLeftBand() ? (y + ny) : (y + nx));
		return this.hasBits(r1, 4) || this.hasBits(r2, 4);
	}

	private boolean isBlockedHorizontal() {
		int x = this.screenToTileX(this.posX, this.posY);
		int y = this.screenToTileY(this.posX, this.posY);
		int nx = this.getFootprintWidth();
		int ny = this.getAnimFrames();
		int r1 = this.getTerrainFlags(x - 1, y);
		int r2 = this.getTerrainFlags(this.isFacingLeft() ? (x + nx)
				: (x + ny), y);
		return this.hasBits(r1, 4) || this.hasBits(r2, 4);
	}

	private void refreshTargetTask() {
		int ani = getAnimFrame();
		if (stats[0] == 9) {
			BitmapFont font = GameEngine.sprites[42];
			if (altOverlay == null) {
				altOverlay = drawItem(font, altOverlay, ani, -1);
			} else {
				altOverlay.setAnimation(ani, -1);
			}
		}
	}

	private void autoAlign() {
		if (kind == 3 && !isActiveState() && !isDying()
				&& (isScout() || isSiege()) && !isNewlyPlaced()) {
			int a = getAnimFrame();
			int b = getAnimId();
			if (a != b) {
				playAnimation(b, -1);
				refreshTargetTask();
			}
		}
	}

	/**
	 * Only the first matching unit is removed, and the loop stops right after removePlayerOwnedUnit.
	 */
	private static void playSound(int id, boolean fx) {
		for (Unit torch = unitLists[1]; torch != null;) {
			if (torch.kind == 4
					&& torch.stats[2] == id
					&& torch.target != null && torch.target.kind == 3
					&& torch.target.isGarrison()) {
				GameEngine.setSlot(id, -1);
				torch.target.addCounter(-1);
				torch.removePlayerOwnedUnit();
				break;
			}
			torch = torch.next;
		}
	}

	/**
	 * The comparison uses strict >, so on a range tie a kind-3 target is kept.
	 */
	private static void clearUnit(Unit dead) {
		for (Unit army = unitLists[1]; army != null;) {
			if (army.kind == 4 && army.isIdle()) {
				if (!isTargetable(army.target)) {
					army.attachChild(dead);
					army.finishOrder();
				} else {
					if (army.target.kind != 3) {
						army.attachChild(army.target);
					} else if (army.getAttackRange(army.target) > army
							.getAttackRange(dead)) {
						army.attachChild(dead);
						army.finishOrder();
					}
				}
			}
			army = army.next;
		}
	}

	public static void fillCollisionMap(byte[] data) {
		busyCount = 0;
		GameEngine.totalScoutTime = 0;
		GameEngine.totalSiegeTime = 0;
		// The counters are reset here because fillRange only adds to them. Type 6 is skipped
		// unless loadsAllObjects() is true.
		fillRange(data, -1, GameEngine.loadsAllObjects() ? -1 : 6);
	}

	// each record: a length byte, then that many 16-bit values, the first being the type
	public static void fillRange(byte[] data, int onlyType, int skipType) {
		try {
			int pos = 0;
			while (pos < data.length) {
				int lineLen = data[pos] & 0xFF;
				int[] stats = new int[lineLen];
				pos++;
				for (int i = 0; i < lineLen; i++) {
					stats[i] = GLLib.readShort(data, pos);
					pos += 2;
				}
				int type = stats[0];
				if (onlyType != -1 && type != onlyType) {
					continue;
				}
				if (skipType != -1 && type == skipType) {
					continue;
				}
				if (type == 2 && !GameEngine.isSkirmish()) {
					continue;
				}
				Unit unit = null;
				try {
					unit = createUnit(type, stats);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (unit != null) {
					if (unit.kind == 0) {
						GameEngine.mapEntity = unit;
						if (unit != null) {
							// The map size is read from the entity stored just above. Every cell
							// starts at 1 before any later record is placed.
							collisionMap = GameEngine
									.ensureCapacity(collisionMap,
											getMapWidth()
													* getMapHeight());
							GameEngine.fillBytes(collisionMap, (byte) 1);
							spawning = 17;
						}
					} else if (unit.kind == 3 && unit.isHeavy()) {
						red = unit;
					}
					if (unit.kind == 3 && !unit.isBuilt()
							&& !unit.isBuilding() && !unit.isBlocked()
							&& !unit.isCollectible() && !unit.isDead2()) {
						busyCount++;
						if (unit.isScout() || unit.isHeavy()) {
							GameEngine.totalScoutTime += unit.getBuildTime();
						}
						if (unit.isSiege() || unit.isHeavy()) {
							GameEngine.totalSiegeTime += unit.getBuildTime();
						}
						// The buffer holds 60 units. Further units are still counted in busyCount
						// and the time totals, but they are not stored.
						for (int i2 = 0; i2 < list.length; i2++) {
							if (list[i2] == null) {
								list[i2] = unit;
								break;
							}
						}
					}
					if (unit.kind == 3 && unit.isCollectible()
							&& (GameEngine.isSurvival() || GameEngine.isLargeMap())) {
						unit.removePlayerOwnedUnit();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A unit that canTarget is preferred. Otherwise the nearest candidate of any kind is moved
	 * into nearby[0]. The list holds 60 entries, so the 100-slot nearby array cannot overflow.
	 */
	private boolean chooseTarget() {
		boolean done = false;
		if (isTargetable(this.target)
				&& (this.target.kind != 3 || (this.target.kind == 3
						&& (!this.target.isBuilt() && !this.target
								.isBuilding()) || isTargetable(this.attackerUnit)))) {
			done = true;
		} else if (!isRetreating()) {
			finishOrder();
			Unit[] nearby = new Unit[100];
			Unit nearest = null;
			int nearestDist = 0;
			int count = 0;
			int dist;
			for (int i = 0; i < list.length; i++) {
				if (isTargetable(list[i]) && !list[i].isDying()) {
					if (this.hasTransition() && this.canTarget(list[i])) {
						if (!isTargetable(nearest)) {
							nearest = list[i];
							nearestDist = this.calcRange(nearest);
						} else {
							dist = this.calcRange(list[i]);
							if (dist < nearestDist) {
								nearest = list[i];
								nearestDist = dist;
							}
						}
					}
					nearby[count++] = list[i];
				}
			}
			if (isTargetable(nearest)) {
				this.attachChild(nearest);
				done = true;
			} else {
				if (count > 0) {
					Unit base = nearby[0];
					if (isTargetable(base)) {
						dist = this.calcRange(base);
						for (int i = 1; i < count; i++) {
							if (isTargetable(nearby[i])) {
								int r = this.calcRange(nearby[i]);
								if (dist > r) {
									nearby[0] = nearby[i];
									dist = r;
								}
							}
						}
					} else {
						return done;
					}
				}
				if (!isTargetable(this.target) || !isTargetable2(this.target)) {
					this.attachChild(nearby[0]);
				}
				if (this.target != null) {
					done = true;
				}
			}
		}
		return done;
	}

	private int getMoveCost() {
		return computeRange(true);
	}

	/**
	 * flag makes the second upgrade test equal to !isIdle(). Integer division truncates. For
	 * example, base 10 while fighting gives 40, and a 25 upgrade gives 40 * 125 / 100 = 50.
	 */
	private int getAttackRange2() {
		boolean flag = true;
		int base = this.getStat(4);
		if (base <= 0) {
			base = 10;
		}
		if (this.hasTransition() && this.canTarget(this.target)) {
			if (this.isFighting()) {
				base <<= 2;// x4
			} else if (this.isGuarding()) {
				base <<= 1;// x2
			} else if (this.isBusy()) {
				base *= 5;// x5
			} else if (this.isDodging()) {
				base <<= 1;// x2
			}
		}
		if (this.isInRangeBand()
				&& ((this.isIdle2() || this.isGuarding() || this.isCharging() || this
						.isDodging()))) {
			base <<= 1;// x2
		}
		if (!GameEngine.isSkirmish()) {
			int o = 0;
			if (GameEngine.hasUpgrade(0, 0, !this.isIdle())) {
				int i = 0;
				o = o + GameEngine.getUpgradeValue(0, i, 10);
			}
			if (GameEngine.hasUpgrade(0, 4, ((this.isIdle()) ? (!flag)
					: flag))) {
				o = o + GameEngine.getUpgradeValue(0, 4, 10);
			}
			base = base * (100 + o) / 100;
		}
		return base;
	}

	private int getMaxRange() {
		int base = this.getStat(20);
		if (base <= 0) {
			final int stat = 40;
			base = stat;
		}
		return base;
	}

	/**
	 * The upgrade lowers cooldown by a percentage. For example, 300 with 20 gives 300 * 80 / 100 =
	 * 240. A total of 100 or more gives zero or less.
	 */
	private int getCoolDown() {
		int base = this.getStat(21);
		if (!GameEngine.isSkirmish()) {
			int perval = 0;
			if (GameEngine.hasUpgrade(0, 2, !(this.isIdle())))
			{
				perval = perval + GameEngine.getUpgradeValue(0, 2, 11);
			}
			base = base * (100 - perval) / 100;
		}
		return base;
	}

	private boolean isFullHealth2() {
		return this.stats[3] == this.stats[4];
	}

	private void updateStance() {
		if (this.isIdle() || ((!this.isIdle()) && this.isFighting())) {
			setRegion(-26);
		}
		if (this.isLocked2()) {
			setRegion(0);
		}
	}

	private boolean isLocked2() {
		return this.stats[12] == 1;
	}

	/**
	 * stats[4] is set equal to the new stats[3]. For example, 200 with a 15 upgrade gives 230 for
	 * both.
	 */
	private void resetStats() {
		this.stats[3] = this
				.getStat(3);
		if (!GameEngine.isSkirmish()) {
			int o = 0;
			if (GameEngine.hasUpgrade(0, 3, !this.isIdle())) {
				o = o + GameEngine.getUpgradeValue(0, 3, 12);
			}
			if (GameEngine.hasUpgrade(0, 4, !this.isIdle())) {
				o = o + GameEngine.getUpgradeValue(0, 4, 12);
			}
			this.stats[3] = this.stats[3] * (100 + o) / 100;
		}
		this.stats[4] = this.stats[3];
		if (GameEngine.isSkirmish() && (!(GameEngine.isSkirmish() && this.target != null
				&& this.target.kind == 3 && this.target
					.isProtected()))) {
			if (this.isTargetInside()) {
				if (this.target != null) {
					this.setFacing(9, true);
				}
			} else if ((GameEngine.getCurrentTime() - stateTimer) >= 2000) {
				if (this.target != null) {
					Unit lava = findById(1,
							this.target.id);
					if (lava.hasFlag(1 << 9)) {
						this.posX = cursorX;
						this.posY = cursorY;
					} else {
						this.posX = lava.posX;
						this.posY = lava.posY;
					}
					stateTimer = GameEngine.getCurrentTime();
					this.setFacing(9, true);
					this.setFlag(3);
					if (GameEngine.isOnScreen(bounds)) {
						GameEngine.playSound(51);
					}
					this.setActiveFlag(false);
				}
			}
		} else {
			this.stats[15] = 0;
			this.setFacing(1, true);
		}
	}


    /**
     * Stunned units do nothing. Idle units count stats[15] down and, when it runs out, re-arm it
     * to 3000..5000 and try up to 10 random tiles. If all 10 are occupied, nothing moves until the
     * timer runs out again.
     */
    private void tickWander() {
        if (this.isStunned2()) return;
        if (this.isIdle()) {
            if (GameEngine.isRunning()) {
                this.stats[15] -= GLLib.frameTime;
                if (this.stats[15] <= 0) {
                    this.stats[15] = GameEngine.random(3000, 5000);
                    int tries = 10;
                    do {
                        int rx = GameEngine.random(0, getMapWidth() - 1);
                        int ry = GameEngine.random(0, getMapHeight() - 1);
                        if (!Unit.isOccupied(rx, ry)) {
                            this.setTimers(Unit.tileToPixelX(rx, ry), Unit.tileToPixelY(rx, ry));
                            this.buildPath(this.posX, this.posY, this.stats[10], this.stats[11], 0);
                            // A null path after planning means no route was found, so the unit is
                            // hidden.
                            if (this.path == null) this.setHidden(true);
                            this.setFacing(2, true);
                            return;
                        }
                    } while (--tries > 0);
                }
            }
            return;
        }
        if (this.isRetreating()) {
            if (Unit.isTargetable(this.target)) {
                this.linkTarget(this.target);
                if (!this.target.isFullHealth2()) {
                    if (this.isInRange(false)) {
                        this.engageTarget();
                        if (this.stats[19] == 1) this.chooseAction();
                    } else {
                        this.chooseAction();
                    }
                }
            }
        } else if (this.chooseTarget()) {
            this.setFacing(5, true);
        }
    }

    private void chooseAction() {
        if (this.isMobileMode()) this.setFacing(7, true);
        else this.setFacing(3, true);
    }

    private void updateMoving() {
        if (this.path != null) {
            this.setSecondaryFacing(this.path.startIndex, this.path.endIndex);
            if (this.canMoveTo(this.stats[10], this.stats[11], this.computeRange(true))) {
                this.setFacing(1, true);
            }
        } else if (!this.trySteerToTarget()) {
            if (this.isMobileMode()) this.chooseAction();
            else this.setFacing(13, true);
        }
        this.updateCell();
    }

    /**
     * Acts on the first matching ally only, moving to two thirds of that ally's attack range.
     */
    private void requestHelp() {
        Unit node = Unit.unitLists[1];
        while (node != null) {
            if (node.kind == 4 && Unit.sameSide(node, this) &&
                    node.isRetreating() &&
                    this.getAttackRange(node) < node.getMaxRange()) {
                this.moveTowards(this, (2 * node.getAttackRange2()) / 3, 1);
                return;
            }
            node = node.next;
        }
    }

    /**
     * Every 5th frame, takes 5 from the pool and deals 5 damage, so a pool of 20 lasts 4 ticks (20
     * frames). The last tick deals a full 5 even when less remains.
     */
    private void tickBurnFast() {
        if (this.isIdle()) {
            if (this.stats[23] > 0 && GLLib.frameCounter % 5 == 0) {
                this.stats[23] -= 5;
                this.applyDamage(null, 5, -1);
            }
        }
    }

    /**
     * Same as the fast burn but every 10th frame, so a pool of 20 lasts 40 frames.
     */
    private void tickBurnSlow() {
        if (this.isIdle()) {
            if (this.stats[24] > 0 && GLLib.frameCounter % 10 == 0) {
                this.stats[24] -= 5;
                this.applyDamage(null, 5, -1);
            }
        }
    }

    private boolean hasBonus() { return this.stats[20] > 0; }


    /**
     * The bonus delay runs down only while the unit is not idle, or while fighting. It can go
     * below zero; hasBonus only tests > 0.
     */
    private void tickDelay() {
        if (!this.isIdle() || this.isFighting()) {
            if (this.stats[20] > 0) this.stats[20] -= GLLib.frameTime;
        }
    }

    private boolean isStunned2() { return this.stats[21] > 0; }


    private void tickStun() {
        if (this.isIdle()) if (this.stats[21] > 0) this.stats[21] -= GLLib.frameTime;
    }

    private void tickRecover() {
        if (!this.isIdle()) if (this.stats[22] > 0) this.stats[22] -= GLLib.frameTime;
    }

    public static void clearUnits() {
        if (Unit.projectiles != null) {
            for (int i = 0; i < Unit.projectiles.length; ++i) {
                Unit.projectiles[i] = null;
            }
            Unit.projectiles = null;
        }
    }

    /**
     * Order matters: stats[2] 0 or 1 gives 25; 2 to 5 gives 30; 6 to 8 gives 15; anything else
     * gives 0.
     */
    private int getPriority() {
        return this.isBuilding2() || this.isMoving() ? 25 :
                (this.isAttacking() || this.isScoutMode() ||
                        this.isAmbushMode() || this.isBerserkMode()) ? 30 :
                        (this.isDefendMode() || this.isEscortMode() || this.isSpecialMode()) ? 15 : 0;
    }

    private boolean isFlagged() { return this.stats[7] == 1; }
    private boolean isBuilding2() { return this.stats[2] == 0; }

    private boolean isMoving() { return this.stats[2] == 1; }
    private boolean isAttacking() { return this.stats[2] == 2; }

    /**
     * Clears the waypoint, the two order fields and the path together, so later checks of
     * stats[10] see -1.
     */
    private void finishOrder() {
        this.setTimers(-1, -1);
        this.stats[19] = 0;
        this.stats[18] = 0;
        this.clearPath();
    }

    private boolean isActiveMode() { return this.state != 0 && this.state != 6; }


    private void tickReload() {
        if (this.stats[17] > 0) this.stats[17] -= GLLib.frameTime;
    }

    /**
     * Row-major cell index; with map width 20, tile (3, 2) gives 3 + 2*20 = 43.
     */
    private int getCellIndex() {
        return Unit.screenToTileX(this.posX, this.posY) +
                Unit.screenToTileY(this.posX, this.posY) * Unit.getMapWidth();
    }

    /**
     * Releases the old cell before claiming the new one: the old cell goes from 16 back to 1 only
     * if it still holds 16, and the new cell goes from 1 to 16 only if it holds 1. stats[13]
     * stores the cell as x + y*width; with width 20, index 43 decodes to tile (3, 2).
     */
    private void updateCell() {
        if (this.getCellIndex() != this.stats[13]) {
            int i = this.stats[13] % Unit.getMapWidth();
            int j = this.stats[13] / Unit.getMapWidth();
            int n3 = Unit.tileToPixelX(i, j);
            int n4 = Unit.tileToPixelY(i, j);
            if (Unit.tileValueAtScreen(n3, n4) == 16) Unit.markCell(n3, n4, 1);
            if (Unit.tileValueAtScreen(this.posX, this.posY) == 1) Unit.markCell(this.posX, this.posY, 16);
            i = Unit.screenToTileX(this.posX, this.posY);
            j = Unit.screenToTileY(this.posX, this.posY);
            this.stats[13] = i + j * Unit.getMapWidth();
        }
        // The -20 offset applies only on tile value 4 and only while the game runs; otherwise the
        // last offset is kept.
        if (GameEngine.isRunning()) {
            if (Unit.getTerrainFlags(Unit.screenToTileX(this.posX, this.posY),
                    Unit.screenToTileY(this.posX, this.posY)) == 4) {
                this.offset = -20;
            } else this.offset = 0;
        }
    }

    /**
     * Starts from 0 or 5, depending on whether the random draw is even. The bonus branches may
     * force 10 and set timers, and some target kinds force 10 last, overriding everything before
     * them.
     */
    private int chooseModeValue() {
        int r = GameEngine.random(0, 100);
        int mode = (r % 2 == 0) ? 0 : 5;

        if (this.getBonusValue(2, -1) > 0) {
            if (this.isIdle2() || this.isGuarding() || this.isDodging()) {
                if (this.hasLock()) { this.setTimer(0); mode = 10; }
                else { this.setTimer(6500); }
            } else if (this.isWalking() || this.isRetreating() || this.isSeeking()) {
                mode = 10;
            } else if (this.isFighting()) {
                // While fighting without the lock, the bonus delay in stats[20] is armed instead
                // of changing the mode.
                if (!this.hasLock()) { this.stats[20] = 5000; this.setTimer(6500); }
            } else if (this.isBusy()) {
                if (!this.hasLock()) { this.setTimer(2000); mode = 10; }
            } else if (this.isCharging()) {
                if (r % 3 == 0) mode = 10;
            } else if (this.isHolding()) {
                if (!this.hasLock()) { this.setTimer(4000); mode = 10; }
            }
        }

        if (this.isFighting() && Unit.isTargetable(this.target)) {
            Unit t = this.target;
            if (t.isHeavy() || t.isSecondaryProducer() || t.isScout() || t.isSiege() || t.isPrimaryProducer())
                mode = 10;
        }
        return mode;
    }

    private boolean isReady2() { return this.stats[14] <= 0; }
    private boolean hasLock() { return this.stats[25] > 0; }

    /**
     * Inclusive range: frames 35, 36, 37, 38 and 39.
     */
    private boolean isInRangeBand() {
        return this.getAnimFrame() >= 35 && this.getAnimFrame() <= 39;
    }

    private boolean isIdle2() { return this.stats[2] == 0; }
    private boolean isWalking() { return this.stats[2] == 1; }

    private boolean isDodging() { return this.stats[2] == 6; }
    private boolean isFighting() { return this.stats[2] == 3; }

    private boolean isCharging() { return this.stats[2] == 5; }
    private boolean isGuarding() { return this.stats[2] == 2; }

    private boolean isRetreating() { return this.stats[2] == 7; }
    private boolean isHolding() { return this.stats[2] == 9; }

    private boolean isBusy() { return this.stats[2] == 4; }
    private boolean isSeeking() { return this.stats[2] == 8; }

    private boolean isMobileMode() {
        return this.isWalking() || this.isCharging() || this.isHolding() || this.isRetreating();
    }

    /**
     * A -1 in the first column means the mode has no transition. stats[2] must be a valid row of
     * the table.
     */
    private boolean hasTransition() { return ModeTable.transitions[this.stats[2]][0] != -1; }


    /**
     * Steers toward the waypoint in stats[10]/stats[11] when both are positive, otherwise toward
     * the target's draw position, so target must be non-null whenever no waypoint is set. Returns
     * true only when the probe found nothing in the way; false means an order was reissued or the
     * unit gave up.
     */
    private boolean trySteerToTarget() {
        int wx, wy;
        if (this.stats[10] > 0 && this.stats[11] > 0) {
            wx = this.stats[10]; wy = this.stats[11];
        } else {
            wx = this.target.getDrawX(); wy = this.target.getDrawY();
        }

        int ang = GLLib.atan2(wx - this.posX, wy - this.posY);
        this.velX = GLLib.fromFixed(this.computeRange(true) * GLLib.cos(ang));
        this.velY = GLLib.fromFixed(this.computeRange(true) * GLLib.sin(ang));

        // The probe steps by computeRange(false) along the same angle that sets the velocity,
        // while velocity itself uses computeRange(true).
        int rangeX = GLLib.fromFixed(this.computeRange(false) * GLLib.cos(ang));
        int rangeY = GLLib.fromFixed(this.computeRange(false) * GLLib.sin(ang));

        int sx0 = this.posX, sy0 = this.posY;
        int len0 = 0, maxLen = this.getMaxRange();
        int pad = GameEngine.abs(GameEngine.toTileUnits(this.computeRange(false)));

        int px = sx0, py = sy0;
        boolean blocked = false;
        // 沿目标方向逐步试探；遇到建筑时尝试绕行或改换目标
        search:
        while (len0 < maxLen) {
            len0 = GameEngine.distance(sx0, sy0, px + rangeX, py + rangeY);
            // Stops probing 2*pad short of maxLen, so a blocker right at the edge of the range is
            // ignored.
            if (len0 > maxLen - 2 * pad) break;

            if (Unit.isSolidAt(px + rangeX, py + rangeY)
                    && (!this.isMobileMode() || this.distanceTo(this.target) - len0 > maxLen)) {
                // In state 13 any blocker ends the search at once, with no detour and no
                // retargeting.
                if (this.state == 13) { blocked = true; break; }

                int ux = Unit.screenToTileX(px + rangeX, py + rangeY);
                int uy = Unit.screenToTileY(px + rangeX, py + rangeY);
                Unit u2 = Unit.findEntityAt(ux, uy);

                if (Unit.isTargetable(u2) && (u2.isBuilt() || u2.isBuilding())) {
                    int unmovable = 0;
                    int prevTx = 0, prevTy = 0;
                    // Walks on along the blocked line. unmovable counts distinct occupied tiles in
                    // a row; 0 means a free tile was reached, -1 means the line left the map or
                    // hit an occupant that is neither built nor building.
                    while (true) {
                        if (Unit.isInsideMap(px + rangeX, py + rangeY)) {
                            if (unmovable <= 4) {
                                if (!Unit.isSolidAt(px + rangeX, py + rangeY)) {
                                    if (this.isSeeking() && !this.isIdle()) {
                                        int ang2 = GLLib.atan2(px + rangeX - this.posX, py + rangeY - this.posY);
                                        // Speed scales with the distance to the free point,
                                        // divided by 10; the +1 keeps it from rounding to zero on
                                        // very short hops.
                                        int spd = (GLLib.toFixed(GameEngine.distance(this.posX, this.posY, px + rangeX, py + rangeY)) / 10) + 1;
                                        this.velX = GLLib.fromFixed(spd * GLLib.cos(ang2));
                                        this.velY = GLLib.fromFixed(spd * GLLib.sin(ang2));
                                        this.stats[27] = -1;
                                    }
                                    unmovable = 0;
                                } else {
                                    int tx = Unit.screenToTileX(px + rangeX, py + rangeY);
                                    int ty = Unit.screenToTileY(px + rangeX, py + rangeY);
                                    // A tile is counted once even when several probe steps land in
                                    // it, so 5 counts mean 5 different tiles.
                                    if (tx != prevTx || ty != prevTy) { ++unmovable; prevTy = ty; prevTx = tx; }
                                    Unit ow = Unit.findEntityAt(tx, ty);
                                    if (!Unit.isTargetable(ow) || ow.isBuilding() || ow.isBuilt()) {
                                        px += rangeX; py += rangeY;
                                        continue;
                                    }
                                    unmovable = -1;
                                }
                            }
                        } else {
                            unmovable = -1;
                        }

                        // More than 4 occupied tiles in a row: try 1 to 3 tiles diagonally off the
                        // first blocker and send the unit there. The signs pick which diagonal
                        // from the sign of the probe step.
                        if (unmovable > 4) {
                            int sxo = 1, syo = 1;
                            if (rangeX < 0) { if (rangeY >= 0) syo = -1; else sxo = -1; }
                            else if (rangeX > 0 && rangeY < 0) { if (rangeY < 0) syo = -1; else sxo = -1; }

                            for (int k = 1; k < 4; k++) {
                                if (!Unit.isOccupied(sxo * k + ux, syo * k + uy)) {
                                    this.setTimers(
                                            Unit.tileToPixelX(sxo * k + ux, syo * k + uy),
                                            Unit.tileToPixelY(sxo * k + ux, syo * k + uy));
                                    this.setFacing(14, true);
                                    break search; // 找到可走区域
                                }
                            }
                            break;
                        }
                        if (unmovable == 0 && this.isSeeking() && !this.isIdle()) {
                            this.setFacing(12, true);
                            break search;
                        }
                        break; // 跳出内层 while
                    }
                }

                // Reached when no detour or free point ended the search: the blocker becomes the
                // new target and the current order, path and offset are dropped.
                this.attachChild(u2);
                this.finishOrder();
                this.useResetPalette();
                blocked = true;
                break; // 跳出外层 while
            }

            px += rangeX; py += rangeY;
        }

        if (!blocked) { this.useAltPalette(); return true; }
        return false;
    }

    /**
     * The target covers w x h tiles starting at its own tile, or at the cursor tile when flag 512
     * is set. With x0 = 4 and w = 3, tx must be 4..6.
     */
    private boolean isTargetInside() {
        if (!GameEngine.isRunning() || this.target == null || !this.target.isGarrison()) return false;

        int tx = Unit.screenToTileX(this.posX, this.posY);
        int ty = Unit.screenToTileY(this.posX, this.posY);

        int cx = this.target.posX, cy = this.target.posY;
        if (this.target.hasFlag(512)) { cx = Unit.cursorX; cy = Unit.cursorY; }

        int x0 = Unit.screenToTileX(cx, cy);
        int y0 = Unit.screenToTileY(cx, cy);
        int w = this.target.getFootprintWidth(), h = this.target.getAnimFrames();
        return tx >= x0 && tx <= x0 + w - 1 && ty >= y0 && ty <= y0 + h - 1;
    }

    private void engageTarget() { this.linkUnit(this.target); }


    /**
     * state is set to mode on every call, including modes with no case. A random value is drawn
     * even when the mode ignores it.
     */
    private void setFacing(int mode, boolean force) {
        int r = GameEngine.random(0, 100);
        int tmp = 0;

        switch (mode) {
            case 1:
                this.placeAtOffset(0, -1, this.stats[9], 0);
                break;

            case 2:
                this.placeAtOffset(15, -1, this.stats[9], 0);
                break;

            // Forced, or while fighting, the base comes from chooseModeValue; otherwise it is 5,
            // or 10 inside frames 35..39. Adding 25 gives 25, 30 or 35.
            case 3:
                if (!force && !this.isFighting()) {
                    tmp = (this.isInRangeBand() ? 10 : 5);
                } else {
                    tmp = this.chooseModeValue();
                    this.stats[16] = 0;
                }
                tmp += 25;
                this.placeAtOffset(tmp, 1, this.stats[9], 0);
                break;

            case 4:
                this.finishOrder();
                if (Unit.isTargetable(this.target) && this.target.kind == 3 &&
                        (this.target.isBuilt() || this.target.isBuilding()) &&
                        Unit.isTargetable(this.attackerUnit)) {
                    this.linkUnit(this.attackerUnit);
                }
                this.placeAtOffset(0, -1, this.stats[9], 0);
                break;

            case 5:
                if (force) {
                    tmp = 5 * (r % 2);
                    if (this.isSeeking()) tmp = 0;
                    tmp += 15;
                    this.placeAtOffset(tmp, -1, this.stats[9], 0);
                } else {
                    // Snaps the current frame down to a multiple of 5, e.g. 37 becomes 35.
                    this.placeAtOffset(this.getAnimFrame() - this.getAnimFrame() % 5, -1, this.stats[9], 0);
                }
                break;

            case 6:
                tmp = 5 * (r % 2) + 40;
                this.placeAtOffset(tmp, 1, this.stats[9], 0);
                if (GameEngine.isOnScreen(this.bounds)) {
                    if (this.isBusy() || this.isHolding() || this.isCharging()) GameEngine.playSound(35);
                    else GameEngine.playSound(50);
                }
                break;

            case 7:
                if (force) { tmp = this.chooseModeValue(); this.stats[16] = 0; }
                else {
                    tmp = this.isInRangeBand() ? 10 : 5;
                }
                tmp += 25;
                this.placeAtOffset(tmp, 1, this.stats[9], 0);
                break;

            case 8:
                tmp = 5 * (r % 2);
                this.placeAtOffset(5 + tmp, -1, GameEngine.random(0, 7), 0);
                break;

            case 9:
                if (force) {
                    this.finishOrder();
                    if (Unit.isTargetable(this.target)) {
                        int cx = this.target.posX, cy = this.target.posY;
                        if (this.target.hasFlag(512)) { cx = Unit.cursorX; cy = Unit.cursorY; }
                        int x0 = Unit.screenToTileX(cx, cy);
                        int y0 = Unit.screenToTileY(cx, cy);
                        int w = this.target.getFootprintWidth(), h = this.target.getAnimFrames();
                        int sx0 = -1, sy0 = -1;
                        // stats[10] == -1 means there is no previous waypoint to avoid.
                        if (this.stats[10] != -1) {
                            sx0 = Unit.screenToTileX(this.stats[10], this.stats[11]);
                            sy0 = Unit.screenToTileY(this.stats[10], this.stats[11]);
                        }
                        int r1, r2;
                        // Draws a random tile in the target's w x h footprint, skipping tile
                        // (x0+1, y0+1) and the previous waypoint tile. The footprint must hold at
                        // least one other tile, or the loop never ends.
                        do {
                            r1 = GameEngine.random(x0, x0 + w - 1);
                            r2 = GameEngine.random(y0, y0 + h - 1);
                        } while ((r1 == x0 + 1 && r2 == y0 + 1) || (sx0 == r1 && sy0 == r2));

                        this.stats[10] = Unit.tileToPixelX(r1, r2) + 9216;
                        this.stats[11] = Unit.tileToPixelY(r1, r2);

                        Unit.setRegion(-90);
                        this.clearPath();
                        this.buildPath(this.posX, this.posY, this.stats[10], this.stats[11], 0);
                        if (this.path == null) this.setHidden(true);
                    }
                }
                this.placeAtOffset(15, -1, this.stats[9], 0);
                break;

            case 10:
                this.placeAtOffset(0, -1, this.stats[9], 0);
                break;

            case 11:
                this.stats[15] = GameEngine.random(3000, 5000);
                this.placeAtOffset(15, -1, this.stats[9], 0);
                break;

            case 12:
                this.placeAtOffset(20, 1, this.stats[9], 0);
                break;

            case 13:
                this.finishOrder();
                this.placeAtOffset(15, -1, this.stats[9], 0);
                break;

            case 14:
                this.buildPath(this.posX, this.posY, this.stats[10], this.stats[11], 0);
                this.placeAtOffset(15, -1, this.stats[9], 0);
                break;

            default:
                break;
        }

        this.state = mode;
    }

    private boolean isScoutMode() { return this.stats[2] == 3; }
    private boolean isAmbushMode() { return this.stats[2] == 4; }

    private boolean isBerserkMode() { return this.stats[2] == 5; }
    private boolean isDefendMode() { return this.stats[2] == 6; }

    private boolean isEscortMode() { return this.stats[2] == 7; }
    private boolean isSpecialMode() { return this.stats[2] == 8; }

    /**
     * Turns the unit toward the next curve sample, so its heading leads its position by one step.
     * stats[16] must be non-zero because it divides the curve parameter.
     */
    private void initStats() {
        int nextStep = this.stats[15] + 1;
        if (nextStep <= this.stats[16]) {
            GLLib.computeBezier(mapXFromScreen(this.stats[9]), mapYFromScreen(this.stats[10]),
                    mapXFromScreen(this.stats[11]), mapYFromScreen(this.stats[12]),
                    mapXFromScreen(this.stats[13]), mapYFromScreen(this.stats[14]),
                    nextStep * GLLib.bezierScale / this.stats[16]);
            int x = Unit.mapToScreenX(GLLib.getBezierX());
            int y = Unit.mapToScreenY(GLLib.getBezierY());
            this.setCounter(GLLib.atan2(x - this.posX, y - this.posY));
        }
    }

    /**
     * state 0 only moves to 1 on the next call. In state 1, stats[3] == 1 means the unit follows
     * the curve; otherwise it moves freely and stays in state 1 while inside both the screen and
     * the map.
     */
    private void updateMode() {
        switch (this.state) {
            case 0: {
                this.state = 1;
                break;
            }
            case 1: {
                boolean needInit = (this.stats[3] == 1);
                if (needInit) {
                    // Post-increment: the check uses the old step, the curve uses the new one.
                    // With stats[16] = 10, steps 1 to 10 are drawn and the 11th call falls through
                    // to the end-of-curve effects.
                    if (this.stats[15]++ < this.stats[16]) {
                        GLLib.computeBezier(mapXFromScreen(this.stats[9]), mapYFromScreen(this.stats[10]),
                                mapXFromScreen(this.stats[11]), mapYFromScreen(this.stats[12]),
                                mapXFromScreen(this.stats[13]), mapYFromScreen(this.stats[14]),
                                this.stats[15] * GLLib.bezierScale / this.stats[16]);
                        this.screenX = GLLib.getBezierX();
                        this.screenY = GLLib.getBezierY();
                        this.syncPixelPos();
                        this.initStats();
                        break;
                    }
                    this.setFlag(3);
                    this.spawnEffects(Unit.sumArray(this.bounds), Unit.midY(this.bounds));
                } else {
                    this.useAltPalette();
                    int w = GLLib.toFixed(GameEngine.screenWidth);
                    int h = GLLib.toFixed(GameEngine.screenHeight);
                    if (this.posX >= 0 && this.posX <= w && this.posY >= 0 && this.posY <= h && Unit.isInsideMap(this.posX, this.posY)) {
                        break;
                    }
                }
                this.state = 2;
                break;
            }
            case 2: {
                boolean found = false;
                if (this != null) {
                    for (int i = 0; i < Unit.projectileCount; i++) {
                        if (Unit.projectiles[i] == this) { found = true; break; }
                    }
                }
                // A unit still listed among pending units is only deactivated; any other unit is
                // removed from its list.
                if (found) this.setInUse(false);
                else this.removePlayerOwnedUnit();
                break;
            }
            default:
                break;
        }
    }

    private void updatePatrol() {
        switch (this.state) {
            case 0: {
                // Spawns on a circle around the view center whose radius is the half-diagonal, so
                // the start point sits on the view's corner distance.
                int r = GameEngine.distance(0, 0, GameEngine.halfWidth, GameEngine.halfHeight);
                int ang = GLLib.degreesToAngle(GameEngine.random(0, 360));
                int newX = GameEngine.centerX + GLLib.fromFixed(r * GLLib.cos(ang));
                int newY = GameEngine.centerY + GLLib.fromFixed(r * GLLib.sin(ang));
                this.posX = Unit.mapToScreenX(newX);
                this.posY = Unit.mapToScreenY(newY);

                int dirInit = ang - 128;
                this.stats[4] = dirInit;
                // The heading drifts by -3..3 every retryCount frames; the speed is
                // 256*10..256*15.
                this.stats[5] = GameEngine.random(-3, 3);
                int spd = GameEngine.random(256 * 10, 256 * 15);
                this.stats[3] = spd;
                this.velX = GLLib.fromFixed(spd * GLLib.cos(dirInit));
                this.velY = GLLib.fromFixed(spd * GLLib.sin(dirInit));

                // stats[6] is a grace period: the unit is removed only after it runs out and the
                // unit is off screen.
                this.stats[6] = 3000;
                this.stats[7] = 2000;
                this.playAnimation(0, -1);
                this.state = 1;
                break;
            }

            case 1: {
                if (GLLib.frameCounter % TimeoutLimits.retryCount == 0) {
                    this.stats[4] += this.stats[5];
                    int spd = GameEngine.scaleSpeed(this.stats[3]);
                    this.velX = GLLib.fromFixed(spd * GLLib.cos(this.stats[4]));
                    this.velY = GLLib.fromFixed(spd * GLLib.sin(this.stats[4]));
                }

                if (this.getAnimFrame() == 0) {
                    this.stats[7] -= GLLib.frameTime;
                    if (this.stats[7] <= 0 && GameEngine.random(0, 100) < 50) {
                        this.playAnimation(2, -1);
                        this.stats[7] = 2000;
                    }
                } else if (this.getAnimFrame() == 2) {
                    this.stats[7] -= GLLib.frameTime;
                    if (this.stats[7] <= 0) {
                        int curF = this.getBaseFrame();
                        int total = (this.anim != null && this.anim.getTileSet() != null) ? this.anim.getFrameCount() : 0;
                        if (curF == total - 1) {
                            this.playAnimation(0, -1);
                            this.stats[7] = 2000;
                        }
                    }
                }

                this.useAltPalette();
                int screenX = GLLib.fromFixed(GameEngine.scale(this.posX));
                int screenY = GLLib.fromFixed(GameEngine.scale(this.posY));
                this.stats[6] -= GLLib.frameTime;
                if (this.stats[6] < 0 && (screenX < 0 || screenX > GameEngine.screenWidth || screenY < 0 || screenY > GameEngine.screenHeight)) {
                    this.removePlayerOwnedUnit();
                }
                break;
            }
            default:
                break;
        }
    }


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
                BitmapFont model = GameEngine.sprites[entityKind];
                unit.actionAnim = unit.drawItem(model, unit.actionAnim, 1, 1);
            }

            GameEngine.addUnit(unit);
        }

        GameEngine.updateCounter(5, 1);

        if (x == 4) {
            GameEngine.showMessage(41);
        } else {
            GameEngine.showMessage(40);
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
            GameEngine.clearSelection();
        }

        GameEngine.setOverlayVisible(false);

        if (dragging) {
            setPendingValue(3000);
        }
    }

    /**
     * data[0] is passed as the kind; the record holds kind, a fresh id, converted x and y, type
     * and subtype.
     */
    private static Unit getOrCreateUnit(int x, int y, int typeId, int subType) {
        int[] data = {8, nextId(), GLLib.fromFixed(x), GLLib.fromFixed(y), typeId, subType};
        return createUnit(data[0], data);
    }

    /**
     * Builds a kind 4 unit. An unknown type (unitTypeIds entry -1) falls back to type 1 in
     * data[4], while data[6] keeps the requested typeId.
     */
    public static Unit createUnitAt(int x, int y, int typeId, int level) {
        int[] data = new int[7];
        data[0] = 4;
        data[1] = nextId();
        data[2] = GLLib.fromFixed(x);
        data[3] = GLLib.fromFixed(y);

        if (GameEngine.unitTypeIds[typeId] != -1) {
            data[4] = typeId;
        } else {
            data[4] = 1;
        }

        data[6] = typeId;
        Unit unit = createUnit(data[0], data);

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
        if (GameEngine.isRestoring()) {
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
        int[] data = {3, nextId(), GLLib.fromFixed(x), GLLib.fromFixed(y), typeId, 0, 0};
        // autoTarget is read during createUnit, so it must be set before and cleared after
        // that call.
        autoTarget = true;
        Unit unit = createUnit(data[0], data);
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
        GameEngine.clearTempList((tileY << 1) + (level << 1) + 4);
        int x = tileX % getMapWidth();
        int y = tileX / getMapWidth();

        // Top and bottom edges first, then left and right edges, then the four corners; any cell
        // off the map is skipped.
        for (int col = x; col < x + tileY; col++) {
            if (y - 1 >= 0) {
                int index = (y - 1) * getMapWidth() + col;
                if (isWalkableIndex(index)) {
                    GameEngine.addToTempList(new Integer(index));
                }
            }

            if (y + level <= getMapHeight() - 1) {
                int index = (y + level) * getMapWidth() + col;
                if (isWalkableIndex(index)) {
                    GameEngine.addToTempList(new Integer(index));
                }
            }
        }

        for (int row = y; row < y + level; row++) {
            if (x - 1 >= 0) {
                int index = getMapWidth() * row + (x - 1);
                if (isWalkableIndex(index)) {
                    GameEngine.addToTempList(new Integer(index));
                }
            }

            if (x + tileY <= getMapWidth() - 1) {
                int index = getMapWidth() * row + (x + tileY);
                if (isWalkableIndex(index)) {
                    GameEngine.addToTempList(new Integer(index));
                }
            }
        }

        if (x - 1 >= 0 && y - 1 >= 0) {
            int index = (y - 1) * getMapWidth() + x - 1;
            if (isWalkableIndex(index)) {
                GameEngine.addToTempList(new Integer(index));
            }
        }

        if (x + tileY <= getMapWidth() - 1 && y - 1 >= 0) {
            int index = (y - 1) * getMapWidth() + x + tileY;
            if (isWalkableIndex(index)) {
                GameEngine.addToTempList(new Integer(index));
            }
        }

        if (x - 1 >= 0 && y + level <= getMapHeight() - 1) {
            int index = (y + level) * getMapWidth() + x - 1;
            if (isWalkableIndex(index)) {
                GameEngine.addToTempList(new Integer(index));
            }
        }

        if (x + tileY <= getMapWidth() - 1 && y + level <= getMapHeight() - 1) {
            int index = (y + level) * getMapWidth() + x + tileY;
            if (isWalkableIndex(index)) {
                GameEngine.addToTempList(new Integer(index));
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
                if (isFighting() && (other.isSecondaryProducer() || other.isScout() || other.isSiege() || other.isPrimaryProducer())) {
                    result = true;
                }
            } else if (other.isSelectable() && !other.isType20()) {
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
        if (GameEngine.isFeatureOn(10003) && isTargetable(other) && (!isSeeking() || isIdle())) {
            boolean combat = false;

            if (!isFighting() && !isGuarding() && !isHolding() && !isIdle()) {
                combat = true;
            }

            int cell = -1;

            if (other.kind == 3) {
                other.collectNeighbors();
                int count = GameEngine.tempListSize();

                // For kind 3 targets a random walkable neighbour cell is picked; count is lowered
                // to the last valid candidate index first.
                if (count > 0) {
                    count--;
                    int index = GameEngine.random(0, count);
                    cell = (Integer) GameEngine.tempList[index];
                    int cx = indexX(cell);
                    int cy = indexY(cell);
                    updateStance();
                    int dist = buildPath(posX, posY, cx, cy, combat ? 1 : 0);

                    // A path cost of 0 or Integer.MAX_VALUE means unreachable, so the cell is
                    // dropped.
                    if (dist <= 0 || dist >= Integer.MAX_VALUE) {
                        cell = -1;
                    }
                }
            } else {
                updateStance();
                int dist = buildPath(posX, posY, other.posX, other.posY, combat ? 1 : 0);

                if (dist > 0 && dist < Integer.MAX_VALUE) {
                    cell = other.getCellIndex();
                }
            }

            if (cell != -1) {
                stats[19] = 1;
                int cx = indexX(cell);
                int cy = indexY(cell);
                setTimers(cx + GLLib.toFixed(36), cy);
            } else {
                finishOrder();
            }
        }
    }

    private boolean isFlagged2() {
        return stats[7] == 1;
    }

    /**
     * Returns false on the first tile lacking bit 1 or, when checkBlocked is set, having bit 32. A
     * zero-size area counts as clear.
     */
    private static boolean isAreaClear(int x, int y, int w, int h) {
        boolean result = false;

        for (int row = y; row < y + h; row++) {
            for (int col = x; col < x + w; col++) {
                if (!hasBits(getTerrainFlags(col, row), 1) || checkBlocked && hasBits(getTile(col, row), 32)) {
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
                    buildPath(posX, posY, targetX, targetY, 0);
                }
            } else if (kind == 2) {
                if (isAwake()) {
                    pathFinder.blockMask = 0;
                }

                buildPath(posX, posY, targetX, targetY, 0);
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
            if (isSolidAt(path.startIndex, path.endIndex)) {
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
                    int dist = GLLib.atan2(targetX2 - posX, targetY2 - posY);
                    velX = GLLib.fromFixed(GLLib.cos(dist) * value);
                    velY = GLLib.fromFixed(GLLib.sin(dist) * value);

                    // Snaps onto the node when the remaining distance on the dominant axis is no
                    // more than one step, so the unit cannot overshoot and oscillate around it.
                    if (GLLib.abs(velX) > GLLib.abs(velY) && GLLib.abs(posX - targetX2) <= GLLib.abs(velX) || GLLib.abs(velX) <= GLLib.abs(velY) && GLLib.abs(posY - targetY2) <= GLLib.abs(velY)) {
                        posX = targetX2;
                        posY = targetY2;
                        useResetPalette();
                        arrived = true;
                    } else {
                        useAltPalette();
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

        if (target != null && projectileCount != 0) {
            target.setFlag(3);
            int[] bounds = target.bounds;

            for (int i = 0; i < projectileCount; i++) {
                Unit unit = projectiles[i];

                // A projectile qualifies if it aims at this target or at nothing, was not fired by
                // the target (stats[5] holds the owner id), is not already spent (state 2) and
                // fits the target kind.
                if (unit != null && (unit.target != null && unit.target == target || unit.target == null) && unit.stats[5] != target.id && unit.state != 2 && (target.kind != 3 || unit.isFlagged() && !unit.isSpecialMode()) && (target.kind != 4 || target.isIdle() == unit.isFlagged())) {
                    unit.setFlag(3);

                    // Defend and escort projectiles only hit once stats[15] has reached stats[16].
                    if (GameEngine.overlaps(unit.bounds, bounds) && (!unit.isDefendMode() && !unit.isEscortMode() || unit.stats[15] >= unit.stats[16])) {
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

                        if (GameEngine.isOnScreen(target.bounds)) {
                            if (target.kind == 4 && (unit.isBuilding2() || unit.isMoving() || unit.isAttacking() || unit.isScoutMode() || unit.isAmbushMode() || unit.isBerserkMode())) {
                                GameEngine.notifyImpact();
                            }

                            if (unit.isDefendMode() || unit.isEscortMode()) {
                                if (target.kind == 4) {
                                    GameEngine.notifyUnitHit();
                                } else {
                                    GameEngine.notifyStructureHit();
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

        if (GameEngine.intersectLineRect(posX, posY, otherX, otherY, box[0], box[1], box[2], box[3]) == 1) {
            targetGridX = GLLib.toFixed(GLLib.getIntersectX());
            targetGridY = GLLib.toFixed(GLLib.getIntersectY());
        } else {
            targetGridX = other.posX;
            targetGridY = other.posY;
        }

        return GameEngine.distance(fromMyX, fromMyY, targetGridX, targetGridY);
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

        playAnimation(x, baseY);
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

                        if (GameEngine.overlaps(cellPos, unit.cellPos)) {
                            if (unit.kind == 4) {
                                unit.applyDamage(null, stats[9], -1);
                            } else if (unit.kind == 3) {
                                unit.updateCombat(stats[9], 2);
                            }
                        }
                    }
                }

                // Type 54 uses stats[2] as remaining lifetime, reduced by GLLib.frameTime each tick and
                // removed at zero or below; type 49 lasts as long as its animation.
                if (stats[0] == 54) {
                    stats[2] -= GLLib.frameTime;
                    boolean conditionA = stats[2] > 0;

                    if (!conditionA) {
                        removePlayerOwnedUnit();
                    }
                } else if (anim.isFinished()) {
                    removePlayerOwnedUnit();
                }
                break;
            case 33:
            case 34:
                if (anim.isFinished()) {
                    removePlayerOwnedUnit();
                }
                break;
            case 48:
                boolean conditionB = getBaseFrame() > 0;

                if (!conditionB) {
                    for (Unit unit2 = unitLists[1]; unit2 != null; unit2 = unit2.next) {
                        if (unit2.kind == 4 && !unit2.isIdle()) {
                            unit2.setFlag(0);
                            setFlag(0);

                            if (GameEngine.overlaps(cellPos, unit2.cellPos)) {
                                unit2.applyDamage(null, stats[9], -1);
                            }
                        }
                    }
                }

                if (anim.isFinished()) {
                    removePlayerOwnedUnit();
                }
                break;
            case 38:
            case 41:
                // stats[2] counts steps; the entity moves along the three points in stats[3..8]
                // and is removed after RetryLimit.maxAttempts steps.
                stats[2]++;

                if (stats[2] <= RetryLimit.maxAttempts) {
                    // The interpolation value grows linearly up to GLLib.bezierScale, e.g. at step 5 of 10
                    // it is oS / 2.
                    int dt = stats[2] * GLLib.bezierScale / RetryLimit.maxAttempts;
                    GLLib.computeBezier(mapXFromScreen(stats[3]), mapYFromScreen(stats[4]), mapXFromScreen(stats[5]), mapYFromScreen(stats[6]), mapXFromScreen(stats[7]), mapYFromScreen(stats[8]), dt);
                    screenX = GLLib.getBezierX();
                    screenY = GLLib.getBezierY();
                    syncPixelPos();
                } else {
                    removePlayerOwnedUnit();
                }
                break;
            case 28:
                if (target.listIndex == -1) {
                    removePlayerOwnedUnit();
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
                                canTriggerB = unit3.kind == 3 && !unit3.isCollectible() || unit3.kind == 4 && unit3.isIdle();
                        }

                        if (canTriggerB) {
                            unit3.setFlag(0);
                            setFlag(0);
                            boolean sameCell = GameEngine.overlaps(cellPos, unit3.cellPos);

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
                    removePlayerOwnedUnit();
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
        boolean locked = GameEngine.cameraLocked;

        if (GameEngine.isCloseView()) {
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

    public final void updateProduction(boolean force) {
        if (GameEngine.isOwnMap() && (isPrimaryProducer() || isSecondaryProducer()) && !isActiveState()) {
            int capacity = getProductionRate(-1);
            if (getBonus() >= capacity && !force) {
                // While storage is full, the clock keeps moving, so time spent full produces
                // nothing later.
                lastTick = GameEngine.getCurrentTime();
                if (isSecondaryProducer() && GameEngine.isPerkEnabled(2, 3) || isPrimaryProducer() && GameEngine.isPerkEnabled(2, 2)) {
                    collectResource(true, false);
                }
            } else {
                // amount produced since the last tick, the rate being per hour
                int produced = (int) ((GameEngine.getCurrentTime() - lastTick) * elapsedSince(GameEngine.getCurrentTime()) / 3600000L);
                // lastTick only moves when at least one whole unit was made, so shorter intervals
                // add up instead of being lost to truncation.
                if (produced > 0 || force) {
                    // Clamped so stored never goes past capacity.
                    setProgress(GameEngine.addClamped(getBonus(), produced, capacity));
                    lastTick = GameEngine.getCurrentTime();
                    stats[17]++;
                    // Saves on every fourth production tick, or at once when forced.
                    if (force || stats[17] >= 4) {
                        stats[17] = 0;
                        if (!GameEngine.isExcludedDevice(GameEngine.deviceName)) {
                            GameEngine.saveGame();
                        }
                    }
                    BitmapFont sprite;
                    if (isPrimaryProducer()) {
                        sprite = GameEngine.sprites[38];
                    } else {
                        sprite = GameEngine.sprites[41];
                    }
                    if (getBonus() == capacity) {
                        if (actionAnim == null || actionAnim.getSequenceIndex() != 1) {
                            actionAnim = drawItem(sprite, actionAnim, 1, -1);
                            GameEngine.playSound(27);
                        }
                    } else if (getBonus() >= capacity * 10 / 100 && (actionAnim == null || actionAnim.getSequenceIndex() != 3 && actionAnim.getSequenceIndex() != 0)) {
                        GameEngine.playSound(27);
                        actionAnim = drawItem(sprite, actionAnim, 3, 1);
                    }
                }
            }
        }
    }

    public final void propagateActive(boolean active) {
        // Only kind-4 units on list 1 that target this unit follow its active flag.
        for (Unit unit = unitLists[1]; unit != null; unit = unit.next) {
            if (unit.kind == 4 && unit.target == this) {
                if (active) {
                    unit.setActiveFlag(true);
                } else {
                    unit.setActiveFlag(false);
                }
            }
        }
    }

    public final boolean canPlaceAt(int x, int y) {
        int tileX = screenToTileX(x, y);
        int tileY = screenToTileY(x, y);
        boolean result;
        if (!isInsideMapTile(tileX, tileY)) {
            result = false;
        } else {
            int width = getFootprintWidth();
            int height = getAnimFrames();
            // Without either move flag, the plain free-area test is enough.
            if (!hasFlag(256) && !hasFlag(512)) {
                result = isAreaClear(tileX, tileY, width, height);
            } else {
                if (isBuilding()) {
                    // A building may be switched to its other frame before the check, so width and
                    // height are read again afterwards.
                    if (isFacingLeft()) {
                        if (fitsHorizontal() && !fitsVertical()) {
                            playAnimation(getMoveCodeRight(), -1);
                        }
                    } else if (fitsVertical() && !fitsHorizontal()) {
                        playAnimation(getMoveCodeLeft(), -1);
                    }
                    width = getFootprintWidth();
                    height = getAnimFrames();
                }
                // The footprint before the move uses the position and frame saved in beginMove;
                // the current frame is put back straight after reading it.
                int oldX = screenToTileX(cursorX, cursorY);
                int oldY = screenToTileY(cursorX, cursorY);
                int oldWidth;
                int oldHeight;
                if (isBuilding()) {
                    int frame = getAnimFrame();
                    playAnimation(cursorState, -1);
                    oldWidth = getFootprintWidth();
                    oldHeight = getAnimFrames();
                    playAnimation(frame, -1);
                } else {
                    oldHeight = height;
                    oldWidth = width;
                }
                // tiles still covered by the old footprint don't block the move
                for (int ty = tileY; ty < tileY + height; ty++) {
                    for (int tx = tileX; tx < tileX + width; tx++) {
                        // Tiles covered by the footprint before the move are skipped, except for a
                        // unit that has just been placed and has no earlier footprint.
                        if (isNewlyPlaced() || ty < oldY || ty > oldY + oldHeight - 1 || tx < oldX || tx > oldX + oldWidth - 1) {
                            // Every new tile needs bit 1 in its tile value, and with checkBlocked
                            // on, bit 32 in the tile blocks it.
                            if (!hasBits(getTerrainFlags(tx, ty), 1)) {
                                return false;
                            }
                            if (checkBlocked && hasBits(getTile(tx, ty), 32)) {
                                return false;
                            }
                        }
                    }
                }
                result = true;
            }
        }
        return result;
    }

    public final void collectResource(boolean force, boolean notify) {
        int resType = -1;
        if (!isActiveState() && (isPrimaryProducer() || isSecondaryProducer())) {
            getProductionRate(-1);
            // Nothing happens with nothing stored, whatever force is.
            if ((getBonus() > 0 || force) && getBonus() > 0) {
                if (isPrimaryProducer()) {
                    resType = 0;
                } else if (isSecondaryProducer()) {
                    resType = 1;
                }
                int maxAmount = GameEngine.getResourceCapacity(resType);
                int available = GameEngine.getResource(resType);
                // With storage already full nothing moves; the message and hint only show when
                // notify is set.
                if (available >= maxAmount) {
                    if (notify) {
                        if (resType == 0) {
                            GameEngine.showMessage(1161);
                        } else if (resType == 1) {
                            GameEngine.showMessage(1162);
                        }
                        if (GameEngine.canShowHint()) {
                            GameEngine.hintPending = true;
                        }
                    }
                } else {
                    // Moves no more than both the room left in storage and the stored amount.
                    // Example: cap 1000, 900 held, 250 stored moves 100 and leaves 150.
                    int d = maxAmount - available;
                    if (d > getBonus()) {
                        d = getBonus();
                    }
                    GameEngine.addResource(resType, d);
                    if (resType == 0) {
                        GameEngine.addStatistic(0, d);
                    } else if (resType == 1) {
                        GameEngine.addStatistic(1, d);
                    }
                    setProgress(getBonus() - d);
                    lastTick = GameEngine.getCurrentTime();
                    if (!GameEngine.isExcludedDevice(GameEngine.deviceName)) {
                        GameEngine.saveGame();
                    }
                    // These record the latest collection and its amount.
                    stats[19] = 1;
                    stats[21] = d;
                    stats[20] = 0;
                    BitmapFont f;
                    if (isPrimaryProducer()) {
                        f = GameEngine.sprites[38];
                        GameEngine.playSound(26);
                    } else {
                        f = GameEngine.sprites[41];
                        GameEngine.playSound(32);
                    }
                    actionAnim = drawItem(f, actionAnim, 2, 1);
                    auxOverlay = drawItem(GameEngine.sprites[52], auxOverlay, 2, 1);
                }
            }
        }
    }

    public final int getCostFor(int amount) {
        int cost;
        if (isUpgradable()) {
            int type = stats[0];
            cost = GameEngine.getUnitStat(GameEngine.getCategory(type), GameEngine.getCategoryIndex(type), 19, amount);
        } else {
            cost = 0;
        }
        // Negative table values count as free.
        return cost >= 0 ? cost : 0;
    }

    public final void setProgress(int p) {
        stats[16] = GameEngine.encodeValue(p);
    }

    public final int allocateResource(int r) {
        if (isSiege() || isHeavy() || isScout()) {
            // Storages ignore the argument and use their own resource; only the heavy type splits
            // the one passed in.
            if (isSiege()) {
                r = 0;
            } else if (isScout()) {
                r = 1;
            }
            // On another player's map outside local mode, the split uses that player's stock, not
            // ours.
            int total = !GameEngine.isOwnMap() && !GameEngine.isLocalMode() ? GameEngine.getPlayerResource(r, GameEngine.currentPlayer) : GameEngine.getResource(r);
            // per unit: id, capacity, share
            int[][] harvesters = new int[20][3];
            int nh = 0;
            for (Unit un = unitLists[1]; un != null; un = un.next) {
                if (un.kind == 3 && (un.isHeavy() || r == 1 && un.isScout() || r == 0 && un.isSiege())) {
                    harvesters[nh][0] = un.id;
                    harvesters[nh][1] = un.getProductionRate(r);
                    harvesters[nh][2] = 0;
                    nh++;
                }
            }
            // Fills units like buckets: each round finds the smallest room left among units not
            // yet full, caps it at an even share of what remains, and gives that much to each open
            // unit in list order until nothing remains. Example: 10 to share between capacities 3
            // and 20 gives 3 to each in the first round, then the remaining 4 all go to the second
            // unit, ending at 3 and 7.
            while (total > 0) {
                int fullBuckets = 0;
                int minLeft = 0;
                for (int j = 0; j < nh; j++) {
                    int left = harvesters[j][1] - harvesters[j][2];
                    if (left <= 0) {
                        fullBuckets++;
                    } else if (minLeft == 0) {
                        minLeft = left;
                    } else if (left < minLeft) {
                        minLeft = left;
                    }
                }
                // Stops when every unit is full, or at once when no unit matched (0 equals 0),
                // leaving the rest of the total unassigned.
                if (nh == fullBuckets) {
                    break;
                }
                int share;
                // When fewer units are open than there is left to share, the quotient is 0 and the
                // modulo equals the whole remainder, so the step never becomes 0 and the loop
                // keeps moving.
                if (total / (nh - fullBuckets) == 0) {
                    share = total % (nh - fullBuckets);
                } else {
                    share = total / (nh - fullBuckets);
                }
                if (minLeft > share) {
                    minLeft = share;
                }
                for (int j = 0; j < nh; j++) {
                    if (harvesters[j][1] != harvesters[j][2]) {
                        // The unit that reaches the end of the pool takes all of it, so any odd
                        // remainder lands on the earliest open unit in list order.
                        if (total <= minLeft) {
                            harvesters[j][2] = total + harvesters[j][2];
                            total = 0;
                            break;
                        }
                        harvesters[j][2] += minLeft;
                        total -= minLeft;
                    }
                }
            }
            // The result is this unit's share, found by id; a unit not in the list gets 0.
            for (int i = 0; i < nh; i++) {
                if (harvesters[i][0] == id) {
                    return harvesters[i][2];
                }
            }
            return 0;
        }
        return 0;
    }

    public final int getProductionRate(int resource) {
        int prodRate = 0;
        int pp = getLevel() - 1;
        if (pp >= 0) {
            if (isHeavy()) {
                if (resource == 1) {
                    prodRate = GameEngine.getTableValue(5, pp);
                } else if (resource == 0) {
                    prodRate = GameEngine.getTableValue(6, pp);
                }
            } else if (isSiege() || isScout() || isPrimaryProducer() || isSecondaryProducer()) {
                int type = stats[0];
                prodRate = GameEngine.getUnitStat(GameEngine.getCategory(type), GameEngine.getCategoryIndex(type), 12, pp);
            }
        }
        return prodRate;
    }

    public final boolean isInState(int st) {
        return state == st;
    }

    public final void addCounter(int ad) {
        stats[29] += ad;
        // The counter never goes below zero.
        if (stats[29] < 0) {
            stats[29] = 0;
        }
    }

    public final void setState(int state) {
        this.state = state;
        switch (state) {
            case 1:
            case 2:
            case 3:
                markCell();
                if (!isBuilt() && !isBuilding()) {
                    if (!isCollectible()) {
                        int h = getAnimFrames();
                        setOrigin(26, LookupTable.pairsA[h - 1][0], 1);
                        actionAnim = buildOverlay(4, actionAnim);
                        if (!GameEngine.isSoundPlaying(29)) {
                            GameEngine.playSound(29);
                        }
                    }
                    // Only the first entry into these states starts the clock; later ones keep the
                    // existing tick.
                    if (lastTick == 0L) {
                        lastTick = GameEngine.getCurrentTime();
                    }
                    if (isGarrison()) {
                        propagateActive(true);
                    }
                }
                break;
            case 4:
                if (isSecondaryProducer() || isPrimaryProducer()) {
                    updateProduction(true);
                }
                if (isGrounded()) {
                    playAnimation(getMoveCodeRight(), -1);
                }
                break;
            case 5:
                {
                    int action;
                    if (isRanged()) {
                        setRate(directionFor(target.posX - getCenterX(), target.posY - getCenterY()));
                        action = (getMaxLevel() << 3) + getMaxLevel() + (getLevel() - 1 << 3) + stats[9];
                    } else {
                        action = isDead2() ? getAnimFrame() + 1 : (getMaxLevel() << 1) + getLevel() - 1;
                    }
                    playAnimation(action, 1);
                    break;
                }
            case 6:
                {
                    clearAnims();
                    actionAnim = buildOverlay(4, actionAnim);
                    int action;
                    if (!isSiege() && !isScout()) {
                        if (isRanged()) {
                            action = (getMaxLevel() << 3) + getLevel() - 1;
                        } else if (isLocked() || isCollectible()) {
                            action = getAnimFrame() + 1;
                        } else if (isBuilt()) {
                            if (isFirstBand()) {
                                action = GameEngine.clamp(getLevel(), 1, 10) + 30 - 1;
                            } else if (isCavalry()) {
                                action = GameEngine.clamp(getLevel(), 1, 10) + 30 - 1;
                            } else {
                                action = GameEngine.clamp(getLevel(), 1, 10) + 40 - 1;
                            }
                        } else if (isBuilding()) {
                            action = isFacingLeft() ? GameEngine.clamp(getLevel(), 1, 10) + 50 - 1 : GameEngine.clamp(getLevel(), 1, 10) + 40 - 1;
                        } else {
                            action = getMaxLevel() + getLevel() - 1;
                        }
                    } else {
                        action = (getMaxLevel() << 2) + getLevel() - 1;
                    }
                    playAnimation(action, 1);
                    if (isCollectible()) {
                        int type = stats[0];
                        int itemRow = GameEngine.getItemRow(type);
                        int bonusChance = GameEngine.getItemValue(itemRow, 7);
                        int totalBonus;
                        if (GameEngine.random(0, 100) <= bonusChance) {
                            totalBonus = GameEngine.getItemValue(itemRow, 8);
                            GameEngine.addResource(2, totalBonus);
                        } else {
                            totalBonus = 0;
                        }
                        if (GameEngine.isTrackingEnabled()) {
                            int goldReleased = GameEngine.getItemValue(itemRow, 3);
                            int playerLevel = GameStatsReporter.lookupRankId(type);
                            GameStatsReporter.reportGiftEvent(totalBonus, goldReleased, playerLevel);
                        }
                    }
                    if (GameEngine.isOnScreen(bounds)) {
                        GameEngine.playSound(20);
                    }
                    refreshTargetTask();
                    moveTo(posX, posY, 1);
                    break;
                }
            case 7:
                if (!isBuilt() && !isBuilding() && !GameEngine.isOwnMap() && !isDead2() && !isCollectible()) {
                    busyCount--;
                    GameEngine.onUnitRemoved(isHeavy());
                }
                if (!isCollectible()) {
                    altOverlay = null;
                    clearAnims();
                    if (isGrounded()) {
                        addFlag(2048);
                    }
                } else {
                    // A collectible is taken off its list and the map and progress are refreshed
                    // and saved at once.
                    removePlayerOwnedUnit();
                    GameEngine.refreshMap();
                    if (!GameEngine.isExcludedDevice(GameEngine.deviceName)) {
                        GameEngine.saveGame();
                    }
                }
                // Set to -10 for every unit that gets here, collectible or not.
                active = -10;
                if (!GameEngine.isSocialView()) {
                    if (!isBuilt() && !isBuilding()) {
                        if (isType5() || stats[0] == 8 || isCharged() || hasBuff() || isGrounded()) {
                            GameEngine.addStatistic(9, 1);
                        }
                    } else {
                        GameEngine.addStatistic(8, 1);
                    }
                }
                setMoveFlags(false, false);
                break;
            default:
                break;
        }
    }

    public final void addFlag(int flag) {
        flags |= flag;
    }

    public final boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public final boolean checkFlagBits(int toggles) {
        if (hasFlag(1024)) {
            int animFrame = anim.getFrameTile();
            int nrects = getModel().getSubCount(animFrame);
            int flip = anim.drawFlags;
            for (int i = 0; i < nrects; i++) {
                BitmapFont model = getModel();
                int[] rect = bounds2;
                int x = GLLib.fromFixed(posX);
                int y = GLLib.fromFixed(posY);
                // measure the module's bounds without drawing it
                BitmapFont.minX = Integer.MAX_VALUE;
                BitmapFont.minY = Integer.MAX_VALUE;
                BitmapFont.maxX = Integer.MIN_VALUE;
                BitmapFont.maxY = Integer.MIN_VALUE;
                BitmapFont.measureMode = 1;
                model.drawPositioned((javax.microedition.lcdui.Graphics) null, animFrame, i, (float) x, (float) y, flip);
                BitmapFont.measureMode = 0;
                rect[0] = BitmapFont.minX;
                rect[1] = BitmapFont.minY;
                rect[2] = BitmapFont.maxX;
                rect[3] = BitmapFont.maxY;
                applyBonus(bounds2);
                int[] b = rowStartsB;
                int cellX = mapXFromScreen(GLLib.toFixed(b[0]));
                int cellY = mapYFromScreen(GLLib.toFixed(b[1]));
                if (GameEngine.hitTest(toggles, GameEngine.scale(cellX), GameEngine.scale(cellY), b[2] - b[0], b[3] - b[1])) {
                    return true;
                }
            }
        } else {
            if (isActiveState()) {
                setFlag(0);
            } else {
                setFlag(1);
            }
            int[] b = rowStartsB;
            int cellX = mapXFromScreen(b[0]);
            int cellY = mapYFromScreen(b[1]);
            // Here the corners are fixed-point, so the width and height are turned back into whole
            // pixels; the other branch converts its pixel corners to fixed-point instead.
            if (GameEngine.hitTest(toggles, GameEngine.scale(cellX), GameEngine.scale(cellY), GLLib.fromFixed(b[2] - b[0]), GLLib.fromFixed(b[3] - b[1]))) {
                return true;
            }
        }
        return false;
    }

    final void setFlag(int n) {
        if (getModel() != null) {
            int ai = getAnimFrame();
            int rc = getBaseFrame();
            switch (n) {
                case 0:
                    cellPos = GameEngine.ensureArray(cellPos, 4);
                    break;
                case 1:
                    scratchB = GameEngine.ensureArray(scratchB, 4);
                    break;
                case 2:
                    scratchC = GameEngine.ensureArray(scratchC, 4);
                    break;
                case 3:
                    GameEngine.resetRect(bounds);
                    break;
                default:
                    break;
            }
            // Rectangles are only filled when both the animation and base frames are valid.
            if (ai >= 0 && rc >= 0) {
                switch (n) {
                    case 0:
                        getFrameRect(0, cellPos);
                        break;
                    case 1:
                        getFrameRect(1, scratchB);
                        break;
                    case 2:
                        getFrameRect(2, scratchC);
                        break;
                    case 3:
                        drawBar(anim.getTileSet(), bounds, ai, rc, posX, posY, anim.drawFlags);
                        break;
                    default:
                        break;
                }
            }
        } else if (kind == 5) {
            // A kind-5 unit with no model gets a 6 by 6 pixel box, in fixed-point, centred on its
            // position.
            int sz = GLLib.toFixed(6);
            int hsz = GLLib.toFixed(6);
            bounds[0] = posX - sz / 2;
            bounds[1] = posY - hsz / 2;
            bounds[2] = sz + bounds[0];
            bounds[3] = hsz + bounds[1];
        }
    }

    public final int elapsedSince(long millis) {
        int e = 0;
        if (isSecondaryProducer() || isPrimaryProducer()) {
            int pp = getLevel() - 1;
            int type = stats[0];
            int cost = GameEngine.getUnitStat(GameEngine.getCategory(type), GameEngine.getCategoryIndex(type), 13, pp);
            int prodStat;
            if (GameEngine.isPerkActiveAt(2, 4, millis, true)) {
                prodStat = GameEngine.getUpgradeValue(2, 4, 10);
            } else {
                prodStat = 0;
            }
            if (isSecondaryProducer()) {
                if (GameEngine.isPerkActiveAt(2, 1, millis, true)) {
                    prodStat += GameEngine.getUpgradeValue(2, 1, 10);
                }
            } else if (GameEngine.isPerkActiveAt(2, 0, millis, true)) {
                prodStat += GameEngine.getUpgradeValue(2, 0, 10);
            }
            prodStat += 100;
            // Despite the name, this is the hourly rate: the base value raised by active perk
            // percentages, evaluated at the given time. Example: base 200 with +20 and +10 gives
            // 130% and 260, truncated toward zero.
            e = prodStat * cost / 100;
        }
        return e;
    }

    public final int getAnimFrame() {
        return anim != null && anim.getTileSet() != null ? anim.getSequenceIndex() : -1;
    }

    public final int getGridX() {
        int tx;
        if (kind == 3) {
            int x = posX;
            int y = posY;
            // While a kind-3 unit is being moved, its grid cell is still the one saved when the
            // move began.
            if (hasFlag(512) && !isActiveState()) {
                x = cursorX;
                y = cursorY;
            }
            tx = screenToTileX(x, y);
        } else {
            tx = screenToTileX(posX, posY);
        }
        return tx;
    }

    public final int getGridY() {
        int ty;
        if (kind == 3) {
            int x = posX;
            int y = posY;
            if (hasFlag(512) && !isActiveState()) {
                x = cursorX;
                y = cursorY;
            }
            ty = screenToTileY(x, y);
        } else {
            ty = screenToTileY(posX, posY);
        }
        return ty;
    }

    public final boolean isRelocating() {
        return hasFlag(512);
    }

    public final void resetState() {
        if (!isGarrison()) {
            addFlag(1024);
        }
    }

    public final void beginMove() {
        if (kind != 3 || !isCollectible()) {
            setSelected(true);
            // Saves the selected unit's position and frame so canPlaceAt and getGridX can refer to
            // the spot the move started from.
            if (selected != null) {
                cursorX = selected.posX;
                cursorY = selected.posY;
                cursorState = selected.getAnimFrame();
            }
            if (isBuilding()) {
                setVisibleFlag(false);
            }
            GameEngine.setMapChanged(true);
            refreshSelection();
            setReady(true);
            GameEngine.refreshMap();
        }
    }

    public final int getType() {
        return stats[0];
    }

    public final int getLevel() {
        return GameEngine.decodeValue(stats[8]);
    }

    public final boolean isCastle() {
        return stats[0] == 1;
    }

    public final boolean isLocked() {
        return stats[0] == 19;
    }

    public final boolean isCollectible() {
        int type = stats[0];
        return type == 32 || type == 37;
    }

    public final boolean isHeavy() {
        return stats[0] == 6;
    }

    public final boolean isHealing() {
        return stats[0] == 3;
    }

    public final boolean isAutoAttack() {
        return stats[0] == 4;
    }

    public final boolean isType16() {
        return stats[0] == 16;
    }

    public final boolean isPrimaryProducer() {
        return stats[0] == 10;
    }

    public final boolean isSecondaryProducer() {
        return stats[0] == 7;
    }

    public final boolean isGarrison() {
        return stats[0] == 11;
    }

    public final boolean isType20() {
        return stats[0] == 20;
    }

    public final boolean isType13() {
        return stats[0] == 13;
    }

    public final void clearAnims() {
        actionAnim = null;
        auxOverlay = null;
    }

    public final void removePlayerOwnedUnit() {
        // Unlinks from a doubly linked list; when this is the head, the list start moves to next,
        // so listIndex must name the list it is in.
        if (prev != null) {
            prev.next = next;
        } else {
            unitLists[listIndex] = next;
        }
        if (next != null) {
            next.prev = prev;
        }
        // Cleared so the unit reads as not being on any list.
        listIndex = -1;
        next = null;
        prev = null;
    }

    public final void updateScreenPosition() {
        // Positions are fixed-point; screen coordinates are whole pixels relative to the camera.
        screenX = GLLib.fromFixed(posX) - GameEngine.cameraX;
        screenY = GLLib.fromFixed(posY) - GameEngine.cameraY;
    }

    public final boolean isActive() {
        return stats[5] == 1;
    }

    public final boolean isNewlyPlaced() {
        return stats[10] == 1;
    }

    public final int getActionDelay() {
        int type = stats[0];
        int level = GameEngine.clamp(getLevel(), 1, getMaxLevel());
        int delay;
        if (type == 6) {
            delay = GameEngine.getTableValue(4, level - 1);
        } else if (isCastle()) {
            delay = GameEngine.getCastleStat(GameEngine.getCastleIndex(type), 2);
        } else if (isLocked()) {
            if (getAnimFrame() == 2) {
                delay = 720;
            } else {
                delay = 350;
            }
        } else {
            int category = GameEngine.getCategory(type);
            int index = GameEngine.getCategoryIndex(type);
            int column = GameEngine.getColumnIndex(category, 10);
            // Falls back to 400 when the type has no row or no delay column.
            if (category == -1 || index == -1 || column == -1) {
                return 400;
            }
            // Table rows are zero-based while levels start at 1.
            level--;
            delay = GameEngine.getUnitStat(category, index, column, level);
        }
        // Away from our own map, perk percentages stretch the delay. Example: 400 with +25 becomes
        // 500.
        if (!GameEngine.isOwnMap()) {
            int percent;
            if (GameEngine.hasUpgrade(1, 1, false) && (isBuilt() || isType5())) {
                percent = GameEngine.getUpgradeValue(1, 1, 12);
            } else {
                percent = 0;
            }
            if (GameEngine.hasUpgrade(1, 4, false)) {
                percent += GameEngine.getUpgradeValue(1, 4, 12);
            }
            percent += 100;
            delay = delay * percent / 100;
        }
        return delay;
    }

    public final int getFootprintWidth() {
        int width = 1;
        if (isCollectible()) {
            width = GameEngine.getItemValue(GameEngine.getItemRow(stats[0]), 5);
        } else if (isBuilding()) {
            // A building is 2 wide only when rotated, otherwise 1.
            if (isFacingLeft()) {
                width = 2;
            }
        } else if (isLocked()) {
            switch (stats[0]) {
                case 19:
                    break;
                default:
                    width = 0;
                    break;
            }
        } else if (!isBlocked()) {
            // The heavy type covers 5 tiles; other multi-tile types read their width from the unit
            // table.
            if (isHeavy()) {
                width = 5;
            } else {
                int type = stats[0];
                width = GameEngine.getUnitWidth(GameEngine.getCategory(type), GameEngine.getCategoryIndex(type));
            }
        }
        return width;
    }

	public final int getAnimFrames() {
		// Checks run in a fixed order and the first matching category decides the frame count.
		return isCollectible() ? GameEngine.getItemValue(GameEngine.getItemRow(this.stats[0]), 4) : (isBuilding() ? (this
				.isFacingLeft() ? 1 : 2) : (isLocked() ? (this.stats[0] == 19 ? 1
				: 0)
				: (isHeavy() ? 4
						: (isBlocked() ? 1 : (GameEngine.getFrameCount(
								GameEngine.getCategory(this.stats[0]),
								GameEngine.getCategoryIndex(this.stats[0])))))));
	}

	public final int getMaxLevel() {
		return isHeavy() ? 10 : (this.isType1() ? GameEngine.getDecorParam(
				GameEngine.getDecorIndex(this.stats[0]), 1)
				: (this.isCollectible() || isLocked() ? 1 : (GameEngine.getTypeParam(
						GameEngine.getCategory(this.stats[0]), GameEngine.getCategoryIndex(this.stats[0]),
						9))));
	}

	public final int getAnimId() {
		// The level is clamped to 1..getMaxLevel, so out-of-range levels still map to a valid
		// animation.
		int level = GameEngine.clamp(getLevel(), 1, getMaxLevel());
		int animId;
		if (isSiege() || isScout()) {
			int rate = getProductionRate(-1);
			int quarter;
			if (rate > 0) {
				int amount = -1;
				if (GameEngine.isAlternateMode()) {
					amount = allocateResource(-1);
				} else if (isSiege()) {
					amount = this.stats[22];
				} else if (isScout()) {
					amount = this.stats[23];
				}
				// fill state in quarters of the production rate
				quarter = amount * 100 / rate / 25;
			} else {
				quarter = 0;
			}
			// Each level owns four consecutive ids, so level 3 at quarter 2 gives 2 + (2 << 2) =
			// 10.
			animId = GameEngine.clamp(quarter, 0, 3) + ((level - 1) << 2);
		} else {
			animId = isBuilding() ? (GameEngine.isAlternateMode() ? (this.isFacingLeft() ? getMoveCodeA()
					: getMoveCodeB())
					: (this.isFacingLeft() ? getMoveCodeLeft()
							: getMoveCodeRight()))
					: (isBuilt() ? (isFirstBand() ? GameEngine.clamp(getLevel(), 1, 10)
							+ 0
							- 1
							: (isCavalry() ? GameEngine.clamp(getLevel(), 1, 10) + 20 - 1
									: (GameEngine.clamp(getLevel(), 1, 10)) + 10 - 1))
							: (isRanged() ? (level - 1 << 3)
									+ this.stats[9] : level - 1));
		}
		return animId;
	}

	public final void takeTurn() {
		// Progress is only added for units that are neither building nor built and are still
		// alive.
		if (!isBuilding() && !isBuilt()) {
			if (!isDead()) {
				GameEngine.addProgress(1);
			}
		}
		// A ready unit is set to state 6, one of the dying states, and deselected instead of
		// levelling up.
		if (this.isCollectible()) {
			setState(6);
			if (Unit.selected == this) {
				Unit.selected = null;
			}
			GameEngine.setEditMode(false);
		} else {
			if (GameEngine.isRecording()) {
				GameEngine.addUnit(this);
			}
			if (!isDead()) {
				setLevel(getLevel() + 1);
				if (GameEngine.isTrackingEnabled()) {
					int item;
					int index;
					int group;
					if (isHeavy()) {
						// setLevel has already added one, so prevLevel is the table column of the
						// old level and newLevel that of the new one; a unit going from level 4 to
						// 5 reads columns 3 and 4.
						int prevLevel = getLevel() - 2;
						int newLevel = prevLevel + 1;
						item = 0;
						while (item < 19) {
							// items 0-3 form group 1, 4-13 group 2, the rest group 3
							if (item < 4) {
								index = item;
								group = 1;
							} else if (item < 14) {
								index = item - 4;
								group = 2;
							} else {
								index = item - 4 - 10;
								group = 3;
							}
							int prevCount = GameEngine.unlockTable[item][prevLevel];
							// This logs only items that become available for the first time, going
							// from a count of zero to a positive one.
							if (GameEngine.unlockTable[item][newLevel] > prevCount && prevCount == 0) {
								int itemId = GameEngine.getItemId(group, index);
								Tracker.logEvent(Tracker.getItemEventId(itemId),
										Tracker.getItemValue(itemId, 1));
							}
							item++;
						}
						item = 0;
						while (item < 19) {
							if (item < 4) {
								index = item;
								group = 1;
							} else if (item < 14) {
								index = item - 4;
								group = 2;
							} else {
								index = item - 4 - 10;
								group = 3;
							}
							int prevCount = GameEngine.unlockTable[item][prevLevel];
							int[][] unlockTable = GameEngine.unlockTable;
							int prevMax = GameEngine.maxCountTable[item][prevLevel];
							int newMax = GameEngine.maxCountTable[item][newLevel];
							// Only items already available at the old level are logged here, so an
							// item first unlocked in this turn is logged once, by the loop above.
							if (newMax > prevMax
									&& prevCount != 0) {
								int itemId = GameEngine.getItemId(group, index);
								Tracker.logEvent(Tracker.getItemEventId(itemId),
										Tracker.getItemValue(itemId, newMax));
							}
							item++;
						}
					} else if (this.isHealing()) {
						int topLevel = maxLevelOf(3);
						Unit highest = null;
						int highestLevel = 0;
						Unit other = unitLists[1];
						while (other != null) {
							if (other.kind == 3
									&& other.stats[0] == 3
									&& highestLevel < other.getLevel()) {
								highestLevel = other.getLevel();
								highest = other;
							}
							other = other.next;
						}
						int sameLevelCount = 0;
						other = unitLists[1];
						while (other != null) {
							if (other.kind == 3
									&& other.stats[0] == 3
									&& topLevel == other
											.getLevel()) {
								sameLevelCount++;
							}
							other = other.next;
						}
						item = 0;
						while (item < 10) {
							// Logged only when this unit is the single unit at the top level; with
							// ties, the strict comparison above keeps the first unit found.
							if (GameEngine.getRequirement(item, 1, 0) == topLevel
									&& sameLevelCount == 1
									&& highest == this) {
								Tracker.logEvent(50060,
										Tracker.getRankValue(item));
							}
							item++;
						}
					} else if (this.isAutoAttack()) {
						int currentLevel = getLevel();
						int quest = 0;
						while (quest < 10) {
							// Each quest row holds 40 values per step; step 0 is never checked.
							int stepCount = GameEngine.requirementData[quest].length / 40;
							int step = 1;
							while (step < stepCount) {
								int required = GameEngine.getRequirement(quest, 2, step);
								if (currentLevel == required) {
									Tracker.logEvent(109555,
											Tracker.getQuestBase(quest) + step
													- 1);
									if (required == 5) {
										Tracker.logEvent(109556,
												Tracker.getQuestFinal(quest));
									}
								}
								step++;
							}
							quest++;
						}
					} else if (this.isType16()) {
						int currentLevel = getLevel();
						int row = 0;
						while (row < 3) {
							int column = 0;
							while (column < 5) {
								if (currentLevel == GameEngine.getUnlockLevel(
										row, column, 3)) {
									Tracker.logEvent(109569,
											Tracker.getUnlockValue(row, column));
								}
								column++;
							}
							row++;
						}
					}
				}
				GameEngine.addReward(GameEngine.getLevelReward(this));
				if (isInState(1)) {
					if (this.isHealing()) {
						GameEngine.addStatistic(3, 1);

					} else {
						if (this.isPrimaryProducer()) {
							GameEngine.addStatistic(2, 1);
						}

					}
				} else if (isInState(2)) {
					if (this.isHeavy()) {
						GameEngine.addStatistic(4, 1);
					} else if (this.isHealing()) {
						int best = GameEngine.getStat(6, 1);
						if (getLevel() > best) {
							GameEngine.setStat(6, getLevel());
						}
					}
				}
			}
			setHp(getBuildTime());
			int animId = getAnimId();
			setOrigin(this.stats[0], animId, -1);
			resetState();
			// lastTick restarts at the current time only for units with a bonus; getCost counts
			// whole seconds from it.
			if (!isSecondaryProducer() && !isPrimaryProducer()) {
				lastTick = 0L;
			} else {
				lastTick = GameEngine.getCurrentTime();
			}
			if (hasFlag(64)) {
				if (this.state == 2 || this.state == 1) {
					GameEngine.setEditMode(true);
				}
				addFlag(16384);
			}
			Unit.enabled = true;
			// A unit that is neither building nor built, or one in state 2, gets the overlay.
			if (!isBuilding() && !isBuilt() || this.state == 2) {
				this.actionAnim = buildOverlay(7, this.actionAnim);
			}
			setState(4);
			refreshTargetTask();
			refreshState();
			if (isGarrison()) {
				propagateActive(false);
			}
			if (!GameEngine.isExcludedDevice(GameEngine.deviceName)) {
				GameEngine.saveGame();
			}
		}
		if (!isCollectible()) {
			GameEngine.hideTip(29);
			if (GameEngine.isOnScreen(this.bounds)) {
				GameEngine.showTip(28);
			}
		}
	}

	public final boolean isActiveState() {
		return this.state == 1 || this.state == 2 || this.state == 3;
	}

	public final int getCost() {
		return (int) ((GameEngine.getCurrentTime() - this.lastTick) / 1000L);
	}

	public final int getAttackPower() {
		int type = this.stats[0];
		int level = getLevel();
		if (type == 6) {
			return GameEngine.getTableValue(3, level);
		}
		if (isCollectible())
			return GameEngine.getItemValue(GameEngine.getItemRow(type), 1);
		if (isType1()) {
			return 0;
		}
		int category = GameEngine.getCategory(type);
		int subtype = GameEngine.getCategoryIndex(type);
		return GameEngine.getUnitStat(category, subtype,
				GameEngine.getColumnIndex(category, 9), level);
	}

	public final void refreshTiles() {
		// GameEngine.restored is set by the restore loop, so a restore fills units in only once.
		if (!GameEngine.isRestoring() || !GameEngine.restored) {
			int spawnX = posX;
			int spawnY = posY;
			clearGrid();
			int pointCount = GameEngine.getSpawnPointCount();
			if (pointCount > 0) {
				int pick = GameEngine.random(0, pointCount - 1);
				int point = ((Integer) GameEngine.spawnPoints[pick])
						.intValue();
				spawnX = indexX(point) + 9216;
				spawnY = indexY(point);
			}
			for (int type = 0; type < 10; type++) {
				int count = 0;
				if (GameEngine.isPreset()) {
					// For each of the 10 types, the unit count comes from the preset, the restored
					// data or the game, in that order of precedence.
					count = UnitPreset.counts[type];
				} else if (GameEngine.isRestoring()) {
					count = GameEngine.getRestoredCount(type);
					GameEngine.restored = true;
				} else {
					count = GameEngine.getUnitCount(type, 0);
				}
				for (int n = 0; n < count; n++) {
					createUnitAt(spawnX, spawnY, type, 0);
				}
			}
			alertFlag = true;
			clearUnit(this);
			drawPending = false;
		}
	}

	public final boolean isDying() {
		return this.state == 6 || this.state == 7;
	}

	public final boolean isSpecialType() {
		return this.stats[0] == 5 || this.stats[0] == 8
				|| this.stats[0] == 14 || this.stats[0] == 15
				|| this.stats[0] == 2;
	}

	public final boolean isSiege() {
		return this.stats[0] == 9;
	}

	public final boolean isScout() {
		return this.stats[0] == 12;
	}

	public final int getBonus() {
		return (this.isPrimaryProducer() || this.isSecondaryProducer()) ? GameEngine
				.decodeValue(this.stats[16]) : 0;
	}

	public final int getRank() {
		return this.stats[2];
	}

	public final boolean isIdle() {
		return this.stats[7] == 0;
	}

	public final void attachChild(Unit parent) {
		if (isTargetable(parent)) {
			// A kind 4 unit finishes its current order before it switches to a different target.
			if (this.kind == 4 && (!isTargetable(this.target) ||
			this.target.id != parent.id)) {
				finishOrder();
			}
			// The old target is kept as attackerUnit only if it passes isTargetable2.
			if (isTargetable2(this.target))
				this.attackerUnit = this.target;
			else
				this.attackerUnit = null;
			this.target = parent;
		}
	}

	public final void setOrigin(int type, int animId, int mode) {
		// The effect is rebuilt only when the tile set changes, so a same-type change keeps its
		// current position.
		if (this.anim == null || this.anim.getTileSet() != GameEngine.sprites[type]) {
			this.anim = new Effect(GameEngine.sprites[type], screenX, screenY);
		}
		this.anim.setAnimation(animId, mode);
	}

	public final void moveTo(int col, int row, int turn) {
		int tileX = screenToTileX(col, row);
		int tileY = screenToTileY(col, row);
		int facing = getFootprintWidth();
		int frames = getAnimFrames();
		fillMapCells(tileX, tileY, facing, frames, turn);
	}

	public final void setActiveFlag(boolean active) {
		if (active) {
			this.addFlag(4);
		} else {
			this.clearFlag(4);
		}
	}

	public final void setHidden2(boolean hidden) {
		if (hasFlag(32)) {
			if (hidden) {
				this.addFlag(64);
				Unit.selected = this;
				// Showing this unit clears flag 64 on every other unit in list 1, so at most one
				// of them holds it; those calls pass false and do not recurse further.
				Unit self = unitLists[1];
				while (self != null) {
					if (self.id != this.id) {
						self.setHidden2(false);
					}
					self = self.next;
				}
			} else {
				this.clearFlag(64);
				if (Unit.selected == this) {
					Unit.selected = null;
				}
				setSelected(false);
				setReady(false);
			}
		}
	}

	public final void confirmAction(boolean confirm) {
		if (confirm) {
			if (!canPlaceAt(this.posX, this.posY)) {
				GameEngine.showMessage(119, 0);
				return;
			}
			if (this.isBuilding() == true) {
				// The current frame is saved, the move is made with the cursorState frame, and
				// then the saved frame is put back.
				if (isNewlyPlaced() == false) {
					int frame = getAnimFrame();
					playAnimation(cursorState, -1);
					moveTo(cursorX, cursorY, 1);
					playAnimation(frame, -1);
				}
				issueStandOrder(true);
			} else {
				if (isNewlyPlaced() == false) {
					moveTo(cursorX, cursorY, 1);
				}
			}
			// Placing a type 1 unit reapplies state 6 to placed units; the loop stops at the first
			// null slot.
			if (this.stats[0] == 1 && GameEngine.helpers != null) {
				for (int i = 0; i < GameEngine.getHelperCount()
						&& GameEngine.helpers[i] != null; i++) {
					if (GameEngine.helpers[i].state == 6) {
						GameEngine.helpers[i].setMode(6,
								true);
					}
				}
			}
			markCell();
			if (isBuilt()) {
				Unit other = unitLists[1];
				while (other != null) {
					if (other.kind == 3 && other.isBuilt()) {
						other.updateIcon();
					}
					other = other.next;
				}
			}
			boolean placed;
			if (this.isNewlyPlaced()) {
				setActive(false);
				if (this.isBuilt()) {
					if (lastIndexA == -1) {
						// start with a random even direction
						int direction = GameEngine.random(0, 6);
						// Odd picks are moved up to the next even direction, so only 0, 2, 4 or 6
						// is stored; a roll of 3 becomes 4.
						if (direction % 2 == 0) {
							lastIndexA = direction;
						} else {
							lastIndexA = direction + 1;
						}
						lastIndexB = screenToTileX(posX, posY);
						lastIndexC = screenToTileY(posX, posY);
					} else {
						int tileX = screenToTileX(posX, posY);
						int tileY = screenToTileY(posX, posY);
						if (tileX > lastIndexB) {
							lastIndexA = 2;
						} else if (tileX < lastIndexB) {
							lastIndexA = 6;
						}
						// A change in tile Y is checked last, so it wins over a change in X when
						// both moved.
						if (tileY > lastIndexC) {
							lastIndexA = 4;
						} else if (tileY < lastIndexC) {
							lastIndexA = 0;
						}
						lastIndexB = tileX;
						lastIndexC = tileY;
					}
					// The limit is read for the player's level minus one.
					int limit = GameEngine.getLimit(2, 6, GameEngine
							.getPlayerLevel() - 1);
					boolean limitReached = false;
					if (GameEngine.countItems(2, 6) >= limit) {
						GameEngine.showMessage(240, 1);
						limitReached = true;
					}
					Unit created = null;
					if (limitReached) {
					} else if (GameEngine.canBuild(2, 6, false)) {
						created = createStatic(0, 0, GameEngine
								.getTemplate(22));
						// The search starts from the tile of Unit.selected, not from this unit.
						int tileX = screenToTileX(
								selected.posX, selected.posY);
						int tileY = screenToTileY(
								selected.posX, selected.posY);
						boolean found = false;
						int newX = tileX;
						int newY = tileY;
						if (lastIndexA != -1) {
							// Direction codes: 0 is tile Y - 1, 2 is tile X + 1, 4 is tile Y + 1,
							// 6 is tile X - 1.
							if (lastIndexA == 0) {
								newX = tileX;
								newY = tileY - 1;
							} else if (lastIndexA == 2) {
								newX = tileX + 1;
								newY = tileY;
							} else if (lastIndexA == 4) {
								newX = tileX;
								newY = tileY + 1;
							} else if (lastIndexA == 6) {
								newX = tileX - 1;
								newY = tileY;
							}
							if (created.isBlocked(newX,
									newY)) {
								found = true;
							}
						}
						// otherwise try the four neighbours in turn
						if (!found && created.isBlocked(tileX,
								tileY - 1)) {
							newX = tileX;
							newY = tileY - 1;
							lastIndexA = 0;
							found = true;
						}
						if (!found && created.isBlocked(
								tileX + 1, tileY)) {
							newX = tileX + 1;
							newY = tileY;
							lastIndexA = 2;
							found = true;
						}
						if (!found && created.isBlocked(tileX,
								tileY + 1)) {
							newX = tileX;
							newY = tileY + 1;
							lastIndexA = 4;
							found = true;
						}
						if (!found && created.isBlocked(
								tileX - 1, tileY)) {
							newX = tileX - 1;
							newY = tileY;
							lastIndexA = 6;
						}
						created.posX = tileToPixelX(newX, newY);
						created.posY = tileToPixelY(newX, newY);
						created.setHidden2(true);
						created.beginMove();
						if (created.isBuilt()) {
							created.updateIcon();
						}
					}
					// placed is true only when a new unit was actually created.
					if (created != null) {
						placed = true;
					} else {
						placed = false;
					}
				} else {
					placed = false;
				}
				setState(1);
				GameEngine.setEditMode(true);
			} else {
				if (GameEngine.isTrackingEnabled()) {
					int type = this.stats[0];
					int level = getLevel();
					Tracker.logMove(Tracker.getItemEventId(type),
							Tracker.getItemValue(type, level));
				}
				placed = false;
			}
			setReady(false);
			if (!GameEngine.isExcludedDevice(GameEngine.deviceName)) {
				GameEngine.saveGame();
			}
			GameEngine.setPlacementResult(placed);
			GameEngine.showTip(39);
		} else {
			GameEngine.setPlacementResult(false);
			// Cancelling a unit at full health removes it and returns early, repeating the common
			// cleanup below without refreshing the move grid.
			if (this.isNewlyPlaced() == true) {
				Unit.selected = null;
				removePlayerOwnedUnit();
				GameEngine.setEditMode(false);
				Unit.busy = false;
				GameEngine.closeMenu();
				GameEngine.setHudVisible(true);
				GameEngine.startFade(255, -25);
				return;
			}
			// Cancel puts the selected unit back at the cursor position and frame.
			if (Unit.selected != null) {
				selected.posX = Unit.cursorX;
				selected.posY = Unit.cursorY;
				selected.playAnimation(cursorState, -1);
			}
		}
		setReady(false);
		Unit.enabled = true;
		setSelected(false);
		rebuildOccupancy(true);
		Unit.busy = false;
		GameEngine.closeMenu();
		GameEngine.setHudVisible(true);
		GameEngine.startFade(255, -25);
	}


    /** Sets the fields that every kind starts with; the screen position follows the given world position. */
    private void initDefaults() {
        state = 0;
        active = 0;
        updateScreenPosition();
    }

    /** A building starts with the hit points of its level. */
    private void initAbilities() {
        setHp(getBuildTime());
    }

    /** A building's overlays and bounds, once its sprite is set. */
    private void initGraphics() {
        refreshTargetTask();
        setFlag(3);
    }

    private void setOwner(int owner) {
        stats[7] = owner;
    }

    private void setOrder(int order) {
        stats[4] = order;
    }

    /** Whether the record's level is taken as given; no building type of the game is loaded at a set level. */
    private boolean hasLevel() {
        return false;
    }

    /** Walls, gates and single-tile pieces keep one still frame; every other building animates. */
    private boolean canMove() {
        return !isBuilt() && !isBuilding() && !isBlocked();
    }

    /** Walls and gates go up at once, so they get their sprite at creation and no helper. */
    private boolean isStructure() {
        return isBuilt() || isBuilding();
    }

    /** Collectibles are taken, not built. */
    private boolean isNeutral() {
        return isCollectible();
    }

    /** Traps stay hidden from the other side, and no helper walks to them. */
    private boolean isProtected() {
        return isDead2();
    }

    /** Decorations: types listed in the decoration table. */
    private boolean isType1() {
        return GameEngine.getDecorIndex(stats[0]) != -1;
    }

    /** Types with a data table have a cost for each level. */
    private boolean isUpgradable() {
        return GameEngine.getCategory(stats[0]) != -1;
    }

    /** Killed: the dead flag that isTargetable tests. */
    private boolean isDestroyed() {
        return hasFlag(65536);
    }

    /** Hit points of a building at its level (the town hall from its own table); 400 without data, as getActionDelay. */
    private int getBuildTime() {
        int type = stats[0];
        int level = GameEngine.clamp(getLevel(), 1, getMaxLevel()) - 1;
        if (isHeavy()) {
            return GameEngine.getTableValue(2, level);
        }
        int category = GameEngine.getCategory(type);
        int column = GameEngine.getColumnIndex(category, 8);
        if (category == -1 || column == -1) {
            return 400;
        }
        int hp = GameEngine.getUnitStat(category, GameEngine.getCategoryIndex(type), column, level);
        return hp > 0 ? hp : 400;
    }

    /** Projectiles fly 8 pixels an update. */
    private int getSpeed() {
        return 8;
    }

    /** The bonus of type 3 of the troop's class gives it its special attack. */
    private boolean hasSpecialAttack() {
        return getBonusValue(3, -1) > 0;
    }

    /** The attack lands from the middle of the attack animation on. */
    private boolean isAttackFrame() {
        return anim != null && anim.getFrameIndex() >= anim.getFrameCount() / 2;
    }

    /**
     * Hits the target with the troop's damage and, with units, each troop of the other side whose body
     * box meets the attack box; with buildings, also every building it meets.
     */
    private void dealAreaDamage(boolean units, boolean buildings) {
        moveTowards(target, getAttackRange2(), 0);
        for (Unit other = unitLists[1]; other != null; other = other.next) {
            if (other != target && isTargetable(other)
                    && (units && other.kind == 4 && !sameSide(this, other) || buildings && other.kind == 3 && !isIdle())) {
                other.setFlag(0);
                if (GameEngine.overlaps(scratchC, other.cellPos)) {
                    moveTowards(other, getAttackRange2(), 0);
                }
            }
        }
    }

    private static boolean isWithinDistance(int x, int y, int targetX, int targetY, int reach) {
        return GameEngine.distance(x, y, targetX, targetY) <= reach;
    }

    /** A tile that is off the map or not free (value 1) counts as occupied. */
    private static boolean isOccupied(int tileX, int tileY) {
        return !hasBits(getTile(tileX, tileY), 1);
    }

    /** The cell value at a world position. */
    private static int tileValueAtScreen(int x, int y) {
        return getTile(screenToTileX(x, y), screenToTileY(x, y));
    }

    /** Puts the indices of the w by h block of cells from startIndex (row by row) in the game's list. */
    private static void collectCells(int startIndex, int w, int h) {
        GameEngine.clearTempList(w * h);
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                GameEngine.addToTempList(new Integer(startIndex + row * getMapWidth() + col));
            }
        }
    }

    /** The box {left, top, right, bottom} around three points. */
    private static int[] fillBounds(int[] out, int x1, int y1, int x2, int y2, int x3, int y3) {
        out[0] = GLLib.min(x1, GLLib.min(x2, x3));
        out[1] = GLLib.min(y1, GLLib.min(y2, y3));
        out[2] = GLLib.max(x1, GLLib.max(x2, x3));
        out[3] = GLLib.max(y1, GLLib.max(y2, y3));
        return out;
    }

    /** The path finder sees the rebuilt cells; with redraw the map is drawn anew. */
    private static void updateOccupancy(boolean redraw) {
        if (pathFinder != null) {
            pathFinder.blockMap = collisionMap;
        }
        if (redraw) {
            GameEngine.refreshMap();
        }
    }

    /** Takes the player's troops off the map and out of the pools, before they are placed again. */
    private static void clearGrid() {
        Unit unit = unitLists[1];
        while (unit != null) {
            Unit next = unit.next;
            if (unit.kind == 4 && unit.isIdle()) {
                unit.removePlayerOwnedUnit();
                removeFromArray(bufferSmall, unit);
            }
            unit = next;
        }
    }

    /** The bounds follow the frame that a new level or state shows. */
    private void refreshState() {
        setFlag(3);
    }

    /** A helper's next point to walk to (stats[1] and stats[2]). */
    private void setDestination(int x, int y) {
        stats[1] = x;
        stats[2] = y;
    }

    /** A helper's target stays alive while it can still be targeted. */
    private boolean isAlive() {
        return isTargetable(this);
    }

    /** Selects this unit (flag 64 and Unit.selected) and takes the selection from every other unit. */
    private void refreshSelection() {
        setHidden2(true);
    }

    /** No wall (bit 4) adjoins the footprint at either end along tile X. */
    private boolean fitsHorizontal() {
        return !isBlockedHorizontal();
    }

    /** No wall (bit 4) adjoins the footprint at either end along tile Y. */
    private boolean fitsVertical() {
        return !isBlockedVertical();
    }
}

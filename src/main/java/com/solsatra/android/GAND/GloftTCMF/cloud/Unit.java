package com.solsatra.android.GAND.GloftTCMF.cloud;

final class Unit {
    private static int mapOffsetX;
    private static int mapOffsetY;
    private static Unit[] projectiles;
    private static int projectileCount;
    static int cursorState;
    private static int selState;
    private static boolean alertFlag;
    static Unit[] unitLists;
    private static int hitstopPhase;
    private static boolean alertPlayed;
    private static boolean initialized;
    private static boolean requestDraw;
    private static boolean canToggle;
    static byte[] occupancyMap;
    private static boolean needsRedraw;
    private static int userChoice;
    private static boolean enabled;
    static boolean checkBlocked;
    private static int subX;
    private static int[] tmpRectA;
    private static int[] tmpRectB;
    private static PathFinder pathFinder;
    static Unit hoveredUnit;
    static SoundManager cursorAnim;
    static Unit selected;
    private static int subY;
    static int cursorX;
    static int cursorY;
    private static int lastSelX = -1;
    private static int lastSelY = -1;
    private static int lastSelId = -1;
    static boolean drawPending = false;
    private static Unit[] playerTargets = new Unit[10];
    private static Unit[] enemyTargets = new Unit[110];
    private static Unit[] spawnList = new Unit[60];
    private static boolean autoMode = false;
    private static long lastUpdateTime = 0L;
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
    int lastTick;
    long lastActionTime;
    int[] stats;
    private int[] scratchB;
    private int[] scratchC;
    private int[] cellPos;
    private SoundManager anim;
    private SoundManager altOverlay;
    SoundManager actionAnim;
    private SoundManager auxOverlay;
    private ChainedNode path;
    Unit target;
    private Unit attackerUnit;
    int action;
    private int listIndex = -1;
    int[] bounds = new int[4];

    // Rebuilds the occupancy map from the base map and the footprints of all placed buildings.
    public static void rebuildOccupancy(boolean refresh) {
        // Starts from a fresh copy of the base map each time, so cells of buildings that were
        // removed, moved or destroyed do not stay marked.
        GLLib.arrayCopy(GameState.baseOccupancy, 0, occupancyMap, 0, occupancyMap.length);
        for (Unit unit = unitLists[1]; unit != null; unit = unit.next) {
            if (unit.kind == 3 && !unit.isBeingBuilt() && !unit.isDying() && !unit.isDestroyed() && unit.action != 7
                    && !unit.hasState(4)) {
                int width = unit.getFacingSign();
                int height = unit.getAnimFrames();
                int tileX = toTileX(unit.posX, unit.posY);
                int tileY = toTileY(unit.posX, unit.posY);
                // While the selected building carries state 512 its footprint follows the cursor
                // tile instead of its own position.
                if (unit == selected && selected.hasState(512)) {
                    tileX = toTileX(cursorX, cursorY);
                    tileY = toTileY(cursorX, cursorY);
                }
                fillFootprint(getMapWidth() * tileY + tileX, width, height);
                // This obstacle pass sits inside the building loop, so it repeats once per
                // qualifying building. With no qualifying building, obstacle cells keep their base
                // values.
                for (int i = 0; i < GameState.getObstacleCount(); i++) {
                    int cell = (Integer) GameState.obstacleCells[i];
                    int cellX = cell % getMapWidth();
                    int cellY = cell / getMapWidth();
                    int cellFlags = getCellFlags(cellX, cellY);
                    // Only obstacle cells with none of flags 2, 4, 8 or 64 are marked blocked
                    // (32).
                    if (!cellHasFlag(cellFlags, 2) && !cellHasFlag(cellFlags, 4) && !cellHasFlag(cellFlags, 8)
                            && !cellHasFlag(cellFlags, 64)) {
                        occupancyMap[cellY * getMapWidth() + cellX] = 32;
                    }
                }
                // Indexing is row-major with no bounds check. The footprint must lie inside the
                // map, or a column past the right edge lands at the start of the next row.
                for (int row = tileY; row < tileY + height; row++) {
                    for (int col = tileX; col < tileX + width; col++) {
                        occupancyMap[getMapWidth() * row + col] = 32;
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
                playAnimation(getMoveCodeAltLeft(), -1);
            } else {
                playAnimation(getMoveCodeAltRight(), -1);
            }
            if (!GameState.isAiControlled()) {
                moveTo(posX, posY, 1);
            }
        } else {
            if (isFacingLeft()) {
                playAnimation(getMoveCodeLeft(), -1);
            } else {
                playAnimation(getMoveCodeRight(), -1);
            }
            if (!GameState.isAiControlled()) {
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
                boolean ready = unit.actionAnim != null && unit.actionAnim.getFont() == GameState.fonts[28];
                if (ready && GameState.inView(unit.bounds)) {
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
        if (GameState.isFeatureOn(10002)) {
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
                        candidates = enemyTargets;
                    } else {
                        candidates = playerTargets;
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
                        attachChild(outOfRange[GameState.randomInRange(0, outOfRangeCount - 1)]);
                        finishOrder();
                    } else {
                        if (flaggedInRangeCount != 0 && !isTargetable(target)) {
                            fallback = flaggedInRange[GameState.randomInRange(0, flaggedInRangeCount - 1)];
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
                    candidates = enemyTargets;
                } else {
                    candidates = playerTargets;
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
        int result = GameState.scaleStat(getStat(23)) / 10;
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
            if (!GameState.isAiControlled()) {
                int bonus;
                if (GameState.chance(0, 1, !isIdle())) {
                    bonus = GameState.rollRange(0, 1, 13);
                } else {
                    bonus = 0;
                }
                result += GameState.chance(0, 4, !isIdle()) ? bonus + GameState.rollRange(0, 4, 13) : bonus;
            }
            result = GameState.clampSpeed(result);
        }
        return result;
    }

    private boolean isInRange(boolean extraCheck) {
        int rangeAvailable = extraCheck ? computeDamage(target) : getAttackRange(target);
        // Uses the unmodified range, so this check has no random component. The strict comparison
        // means a leftover exactly equal to the max range fails.
        int rangeNeeded = GameState.toTileUnits(computeRange(false)) << 1;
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
            action = 0;
        } else {
            stats[4] = 0;
            setMoveFlags(false, true);
        }
    }

    private void setTeam(boolean value) {
        stats[7] = value ? 1 : 0;
    }

    private void setActiveFlag(boolean value) {
        stats[10] = value ? 1 : 0;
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
        if (projectile.isBullet()) {
            animation = 0;
        } else if (projectile.isShell()) {
            animation = 1;
        } else if (projectile.isBeam()) {
            animation = 7;
        } else if (projectile.isRocket()) {
            animation = 5;
        } else if (projectile.isMissile()) {
            animation = 6;
        } else if (projectile.isFireball()) {
            animation = 4;
        } else if (projectile.isArrow()) {
            animation = 3;
        }
        projectile.setSpriteAnim(48, animation, -1);
        projectile.setInUse(true);
        projectile.attachChild(null);
        int heading = GLLib.angle(targetX - x, targetY - y);
        // Only types outside this list, such as beams, fly straight with constant velocity and
        // have stats[3] = 0.
        if (!projectile.isBullet() && !projectile.isShell() && !projectile.isGrenade() && !projectile.isArrow()
                && !projectile.isFireball() && !projectile.isBomb() && !projectile.isRocket()
                && !projectile.isMissile()) {
            // straight flight
            int speed = projectile.getSpeed();
            projectile.velX = GLLib.cos(heading) * speed;
            projectile.velY = speed * GLLib.sin(heading);
            projectile.setAngle(heading);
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
                    + (!projectile.isBullet() && !projectile.isShell() && !projectile.isGrenade()
                            && !projectile.isArrow() && !projectile.isFireball() && !projectile.isBomb() ? -7680 : -3840);
            // For headings 53-74 and 181-202 the arc gets no lift and its apex y stays at the
            // higher endpoint.
            int arcY = heading >= 53 && heading <= 74 || heading >= 181 && heading <= 202
                    ? y < targetY ? y : targetY
                    : apexY;
            projectile.stats[12] = arcY;
            projectile.stats[13] = targetX;
            projectile.stats[14] = targetY;
            projectile.stats[15] = 0;
            int distance = GameState.distance(x, y, targetX, targetY);
            // Step count is distance / speed, at least 1. Rockets and missiles get one extra step.
            projectile.stats[16] = distance / projectile.getSpeed();
            if (projectile.stats[16] == 0) {
                projectile.stats[16] = 1;
            }
            if (projectile.isRocket() || projectile.isMissile()) {
                projectile.stats[16]++;
            }
            projectile.initTrajectory();
            projectile.stats[3] = 1;
        }
        if (playSound) {
            // Bullets, shells, grenades, arrows and fireballs share the shot sound. Bombs and
            // rockets or missiles have their own sounds, beams use sound 41, and any other type is
            // silent.
            if (!projectile.isBullet() && !projectile.isShell() && !projectile.isGrenade() && !projectile.isArrow()
                    && !projectile.isFireball()) {
                if (projectile.isBomb()) {
                    GameState.playBombSound();
                } else if (!projectile.isRocket() && !projectile.isMissile()) {
                    if (projectile.isBeam()) {
                        GameState.playSound(41);
                    }
                } else {
                    GameState.playRocketSound();
                }
            } else {
                GameState.playShotSound();
            }
        }
        return projectile;
    }

    public static Unit findInList(int list, Unit target) {
        return createUnitAt(target.posX, target.posY, list, 0);
    }

    private SoundManager buildOverlay(int state, SoundManager overlay) {
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
                // States 0-3 map to the same frame number, for example state 2 gives frame 2.
                int action = state != 0 ? state == 1 ? 1 : state == 2 ? 2 : 3 : 0;
                return drawItem(GameState.fonts[28], overlay, action, -1);
            case 4:
                BitmapFont font = GameState.fonts[29];
                int height = getAnimFrames();
                // The footprint height indexes from 1, so it must be at least 1 here.
                return drawItem(font, overlay, UnitData.footprintAnims[height - 1][0], 1);
            case 5:
                SoundManager spr = drawItem(GameState.fonts[34], overlay, 0, 1);
                spr.setOffset(getCenterX(posX), getCenterY(posY));
                return spr;
            case 6:
                return drawItem(GameState.fonts[33], overlay, 0, 1);
            case 7:
                return drawItem(GameState.fonts[52], overlay, 0, 1);
            default:
                return overlay;
        }
    }

    private SoundManager drawItem(BitmapFont font, SoundManager overlay, int frame, int loopCount) {
        // A new overlay is created only when the font changes. The animation restarts only when it
        // is finished or the frame differs, so repeated calls do not restart a running animation.
        if (overlay == null || overlay.getFont() != font) {
            overlay = new SoundManager(font, screenX, screenY);
        }
        if (overlay.isFinished() || overlay.getAnimation() != frame) {
            overlay.setAnimation(frame, loopCount);
        }
        return overlay;
    }

    private static void drawBar(BitmapFont font, int[] initial, int frame, int level, int scale, int offsetPct, int xBar) {
        int sw = GLLib.fromFixed(scale);
        int sh = GLLib.fromFixed(offsetPct);
        font.getFrameIndex(frame, level);
        int ow = xBar;
        int oa = font.aframeFlags[font.animOffsets[frame] + level] & 0xF;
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
        int ox = font.getFrameIndex(frame, level);
        int oy = font.getAFrameOffsetX(font.animOffsets[frame] + level);
        int ih = font.getAFrameOffsetY(font.animOffsets[frame] + level);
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
        font.getFrameRect(initial, ox, sw + oy, sh + ih, oa, false, false);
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

    private void drawAttachment(SoundManager overlay, int alpha) {
        drawOverlayAt(overlay, screenX, screenY + offset, alpha);
    }

    private static void drawOverlayAt(SoundManager overlay, int x, int y, int alpha) {
        paintOverlayPos(overlay, x, y, alpha, true);
    }

    private static void paintOverlayPos(SoundManager overlay, int x, int y, int alpha, boolean b2) {
        GameState.beginDraw();
        if (overlay != null) {
            overlay.drawFlags = alpha;
            overlay.setOffset(x, y);
            overlay.draw();
        }
        GameState.endDraw();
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

    private static boolean isOverlayDone(SoundManager overlay) {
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
            animWidth = target.getFacingSign();
        } else {
            animWidth = 0;
        }
        int animHeight;
        if (target.kind == 3) {
            animHeight = target.getAnimFrames();
        } else {
            animHeight = 0;
        }
        int baseCenterX = target.getBaseCenterX();
        int baseCenterY = target.getBaseCenterY();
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
            int rp = GLLib.angle(72, 48);
            if (posX < leftX) {
                int np = GLLib.angle(posX - leftX, posY - leftY);
                if (np > GLLib.angleHalf - rp && np < GLLib.angleHalf + rp) {
                    return fillBounds(out, leftX, leftY, topX, topY, bottomX, bottomY);
                }
            }
            if (posX > rightX) {
                int np = GLLib.angle(posX - rightX, posY - rightY);
                if (np > 0 && np < rp || np > GLLib.angleFull - rp) {
                    return fillBounds(out, rightX, rightY, topX, topY, bottomX, bottomY);
                }
            }
            if (posY < topY) {
                int np = GLLib.angle(posX - topX, posY - topY);
                if (np > GLLib.angleHalf + rp && np < GLLib.angleFull - rp) {
                    return fillBounds(out, topX, topY, leftX, leftY, rightX, rightY);
                }
            }
            if (posY > bottomY) {
                int np = GLLib.angle(posX - bottomX, posY - bottomY);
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
}

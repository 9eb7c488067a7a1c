package com.solsatra.android.GAND.GloftTCMF.cloud;

final class Unit {
    // ===== 字段（状态/参数）=====
    private int velY;
    private int velX;

    private ChainedNode path;
    Unit next;
    Unit target;
    private Unit attackerUnit;

    int screenX, screenY;
    int posX, posY;
    int kind;
    int state;

    int[] stats;
    int[] bounds = new int[4];

    private int offset;
    private static Unit[] pendingUnits;
    private static int pendingCount;
    private SoundManager anim;

    static Unit[] unitLists;
    static int cursorX, cursorY;

    /**
     * Stunned units do nothing. Idle units count stats[15] down and, when it runs out, re-arm it
     * to 3000..5000 and try up to 10 random tiles. If all 10 are occupied, nothing moves until the
     * timer runs out again.
     */
    private void tickWander() {
        if (this.isStunned2()) return;
        if (this.isIdle()) {
            if (GameState.isRunning()) {
                this.stats[15] -= GLLib.frameTime;
                if (this.stats[15] <= 0) {
                    this.stats[15] = GameState.randomRange(3000, 5000);
                    int tries = 10;
                    do {
                        int rx = GameState.randomRange(0, getMapWidth() - 1);
                        int ry = GameState.randomRange(0, getMapHeight() - 1);
                        if (!Unit.isOccupied(rx, ry)) {
                            this.setTimers(Unit.tileToPixelX(rx, ry), Unit.tileToPixelY(rx, ry));
                            this.computeDamage(this.posX, this.posY, this.stats[10], this.stats[11], 0);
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
            if (this.moveBy2(this.stats[10], this.stats[11], this.computeRange(true))) {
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
        if (Unit.pendingUnits != null) {
            for (int i = 0; i < Unit.pendingUnits.length; ++i) {
                Unit.pendingUnits[i] = null;
            }
            Unit.pendingUnits = null;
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
            if (Unit.tileValueAt(n3, n4) == 16) Unit.setTileValue(n3, n4, 1);
            if (Unit.tileValueAt(this.posX, this.posY) == 1) Unit.setTileValue(this.posX, this.posY, 16);
            i = Unit.screenToTileX(this.posX, this.posY);
            j = Unit.screenToTileY(this.posX, this.posY);
            this.stats[13] = i + j * Unit.getMapWidth();
        }
        // The -20 offset applies only on tile value 4 and only while the game runs; otherwise the
        // last offset is kept.
        if (GameState.isRunning()) {
            if (Unit.tileValueAtScreen(Unit.screenToTileX(this.posX, this.posY),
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
        int r = GameState.randomRange(0, 100);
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
            if (t.isHeavy() || t.hasBonusB() || t.isScout() || t.isSiege() || t.hasBonusA())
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
        this.velX = GLLib.fixedToInt(this.computeRange(true) * GLLib.cos(ang));
        this.velY = GLLib.fixedToInt(this.computeRange(true) * GLLib.sin(ang));

        // The probe steps by computeRange(false) along the same angle that sets the velocity,
        // while velocity itself uses computeRange(true).
        int rangeX = GLLib.fixedToInt(this.computeRange(false) * GLLib.cos(ang));
        int rangeY = GLLib.fixedToInt(this.computeRange(false) * GLLib.sin(ang));

        int sx0 = this.posX, sy0 = this.posY;
        int len0 = 0, maxLen = this.getMaxRange();
        int pad = GameState.abs(this.computeRange(false));

        int px = sx0, py = sy0;
        boolean blocked = false;
        // 沿目标方向逐步试探；遇到建筑时尝试绕行或改换目标
        search:
        while (len0 < maxLen) {
            len0 = GameState.distance(sx0, sy0, px + rangeX, py + rangeY);
            // Stops probing 2*pad short of maxLen, so a blocker right at the edge of the range is
            // ignored.
            if (len0 > maxLen - 2 * pad) break;

            if (Unit.hasUnitAt(px + rangeX, py + rangeY)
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
                                if (!Unit.hasUnitAt(px + rangeX, py + rangeY)) {
                                    if (this.isSeeking() && !this.isIdle()) {
                                        int ang2 = GLLib.atan2(px + rangeX - this.posX, py + rangeY - this.posY);
                                        // Speed scales with the distance to the free point,
                                        // divided by 10; the +1 keeps it from rounding to zero on
                                        // very short hops.
                                        int spd = (GLLib.intToFixed(GameState.distance(this.posX, this.posY, px + rangeX, py + rangeY)) / 10) + 1;
                                        this.velX = GLLib.fixedToInt(spd * GLLib.cos(ang2));
                                        this.velY = GLLib.fixedToInt(spd * GLLib.sin(ang2));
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
                this.assignTarget(u2);
                this.finishOrder();
                this.resetOffset();
                blocked = true;
                break; // 跳出外层 while
            }

            px += rangeX; py += rangeY;
        }

        if (!blocked) { this.applyOffset(); return true; }
        return false;
    }

    /**
     * The target covers w x h tiles starting at its own tile, or at the cursor tile when flag 512
     * is set. With x0 = 4 and w = 3, tx must be 4..6.
     */
    private boolean isTargetInside() {
        if (!GameState.isRunning() || this.target == null || !this.target.isHighlighted()) return false;

        int tx = Unit.screenToTileX(this.posX, this.posY);
        int ty = Unit.screenToTileY(this.posX, this.posY);

        int cx = this.target.posX, cy = this.target.posY;
        if (this.target.hasFlag(512)) { cx = Unit.cursorX; cy = Unit.cursorY; }

        int x0 = Unit.screenToTileX(cx, cy);
        int y0 = Unit.screenToTileY(cx, cy);
        int w = this.target.getFacingSign(), h = this.target.getAnimFrames();
        return tx >= x0 && tx <= x0 + w - 1 && ty >= y0 && ty <= y0 + h - 1;
    }

    private void engageTarget() { this.linkUnit(this.target); }

    /**
     * state is set to mode on every call, including modes with no case. A random value is drawn
     * even when the mode ignores it.
     */
    private void setFacing(int mode, boolean force) {
        int r = GameState.randomRange(0, 100);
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
                if (GameState.isVisible(this.bounds)) {
                    if (this.isBusy() || this.isHolding() || this.isCharging()) GameState.triggerEffect(35);
                    else GameState.triggerEffect(50);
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
                this.placeAtOffset(5 + tmp, -1, GameState.randomRange(0, 7), 0);
                break;

            case 9:
                if (force) {
                    this.finishOrder();
                    if (Unit.isTargetable(this.target)) {
                        int cx = this.target.posX, cy = this.target.posY;
                        if (this.target.hasFlag(512)) { cx = Unit.cursorX; cy = Unit.cursorY; }
                        int x0 = Unit.screenToTileX(cx, cy);
                        int y0 = Unit.screenToTileY(cx, cy);
                        int w = this.target.getFacingSign(), h = this.target.getAnimFrames();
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
                            r1 = GameState.randomRange(x0, x0 + w - 1);
                            r2 = GameState.randomRange(y0, y0 + h - 1);
                        } while ((r1 == x0 + 1 && r2 == y0 + 1) || (sx0 == r1 && sy0 == r2));

                        this.stats[10] = Unit.tileToPixelX(r1, r2) + 9216;
                        this.stats[11] = Unit.tileToPixelY(r1, r2);

                        Unit.setRegion(-90);
                        this.clearPath();
                        this.computeDamage(this.posX, this.posY, this.stats[10], this.stats[11], 0);
                        if (this.path == null) this.setHidden(true);
                    }
                }
                this.placeAtOffset(15, -1, this.stats[9], 0);
                break;

            case 10:
                this.placeAtOffset(0, -1, this.stats[9], 0);
                break;

            case 11:
                this.stats[15] = GameState.randomRange(3000, 5000);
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
                this.computeDamage(this.posX, this.posY, this.stats[10], this.stats[11], 0);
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
            GLLib.computeBezier(worldToScreenX(this.stats[9]), worldToScreenY(this.stats[10]),
                    worldToScreenX(this.stats[11]), worldToScreenY(this.stats[12]),
                    worldToScreenX(this.stats[13]), worldToScreenY(this.stats[14]),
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
                        GLLib.computeBezier(worldToScreenX(this.stats[9]), worldToScreenY(this.stats[10]),
                                worldToScreenX(this.stats[11]), worldToScreenY(this.stats[12]),
                                worldToScreenX(this.stats[13]), worldToScreenY(this.stats[14]),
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
                    this.applyOffset();
                    int w = GLLib.intToFixed(GameState.screenWidth);
                    int h = GLLib.intToFixed(GameState.screenHeight);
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
                    for (int i = 0; i < Unit.pendingCount; i++) {
                        if (Unit.pendingUnits[i] == this) { found = true; break; }
                    }
                }
                // A unit still listed among pending units is only deactivated; any other unit is
                // removed from its list.
                if (found) this.setActive2(false);
                else this.removeFromList();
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
                int r = GameState.distance(0, 0, GameState.halfWidth, GameState.halfHeight);
                int ang = GLLib.degreesToAngle(GameState.randomRange(0, 360));
                int newX = GameState.centerX + GLLib.fixedToInt(r * GLLib.cos(ang));
                int newY = GameState.centerY + GLLib.fixedToInt(r * GLLib.sin(ang));
                this.posX = Unit.mapToScreenX(newX);
                this.posY = Unit.mapToScreenY(newY);

                int dirInit = ang - 128;
                this.stats[4] = dirInit;
                // The heading drifts by -3..3 every retryCount frames; the speed is
                // 256*10..256*15.
                this.stats[5] = GameState.randomRange(-3, 3);
                int spd = GameState.randomRange(256 * 10, 256 * 15);
                this.stats[3] = spd;
                this.velX = GLLib.fixedToInt(spd * GLLib.cos(dirInit));
                this.velY = GLLib.fixedToInt(spd * GLLib.sin(dirInit));

                // stats[6] is a grace period: the unit is removed only after it runs out and the
                // unit is off screen.
                this.stats[6] = 3000;
                this.stats[7] = 2000;
                this.moveBy(0, -1);
                this.state = 1;
                break;
            }

            case 1: {
                if (GLLib.frameCounter % TimeoutLimits.retryCount == 0) {
                    this.stats[4] += this.stats[5];
                    int spd = GameState.scaleSpeed(this.stats[3]);
                    this.velX = GLLib.fixedToInt(spd * GLLib.cos(this.stats[4]));
                    this.velY = GLLib.fixedToInt(spd * GLLib.sin(this.stats[4]));
                }

                if (this.getAnimFrame() == 0) {
                    this.stats[7] -= GLLib.frameTime;
                    if (this.stats[7] <= 0 && GameState.randomRange(0, 100) < 50) {
                        this.moveBy(2, -1);
                        this.stats[7] = 2000;
                    }
                } else if (this.getAnimFrame() == 2) {
                    this.stats[7] -= GLLib.frameTime;
                    if (this.stats[7] <= 0) {
                        int curF = this.getBaseFrame();
                        int total = (this.anim != null && this.anim.getTileSet() != null) ? this.anim.getFrameCount() : 0;
                        if (curF == total - 1) {
                            this.moveBy(0, -1);
                            this.stats[7] = 2000;
                        }
                    }
                }

                this.applyOffset();
                int screenX = GLLib.fixedToInt(GameState.toScreen(this.posX));
                int screenY = GLLib.fixedToInt(GameState.toScreen(this.posY));
                this.stats[6] -= GLLib.frameTime;
                if (this.stats[6] < 0 && (screenX < 0 || screenX > GameState.screenWidth || screenY < 0 || screenY > GameState.screenHeight)) {
                    this.removeFromList();
                }
                break;
            }
            default:
                break;
        }
    }

}

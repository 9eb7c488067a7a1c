package com.solsatra.android.GAND.GloftTCMF.cloud;

final class Unit {

    static Unit[] unitLists;
    static boolean drawPending = false;
    private static Unit[] bufferSmall = new Unit[10];
    private static boolean paused;
    private static int lastKeyCode;
    private static Unit[] allUnits = new Unit[110];
    static Unit selected;
    static int cursorX;
    static int cursorY;
    private static boolean alertFlag = false;
    int posX;
    int posY;
    Unit next;                                    // next unit in same list
    int id;
    int kind;
    int frameState;
    private Unit attackerUnit;
    private int velX;
    private int velY;
    int[] bounds = new int[4];
    int[] stats;
    private int[] cellPos;
    private int[] scratchB;
    private int[] scratchC;
    private Effect anim;
    private Effect altOverlay;
    Effect actionAnim;
    private Effect auxOverlay;
    private ChainedNode path;
    Unit target;
    int state;

    private void updateLogic() {
        if (!hasFlag(8)) {
            if (anim != null) {
                int flags = anim.drawFlags;
                if (hasFlag(1)) {
                    // Bit 1 of the animation's draw flags mirrors the unit's flag 1 on every
                    // update.
                    anim.drawFlags = setBits(flags, 1);
                } else {
                    anim.drawFlags = clearBits(flags, 1);
                }
            }
            // frame time, scaled by bonuses and upgrades
            lastKeyCode = GLLib.ov;
            if (kind == 4) {
                if (hasBonus()) {
                    // Doubling happens before the upgrade percentage. A value of 40 becomes 80
                    // first and then gets scaled.
                    lastKeyCode = lastKeyCode * 200 / 100;
                }
                if (!GameState.isSandboxMode()) {
                    int bonus;
                    if (GameState.hasUpgrade(0, 2, !isIdle())) {
                        bonus = GameState.getUpgradeValue(0, 2, 11);
                    } else {
                        bonus = 0;
                    }
                    // This scales by a percentage, and integer division truncates. With a bonus of
                    // 15, a value of 33 becomes 115 * 33 / 100 = 37.
                    lastKeyCode = (bonus + 100) * lastKeyCode / 100;
                }
            } else if (kind == 3) {
                int bonus;
                if (!GameState.isSandboxMode()) {
                    if (GameState.hasUpgrade(1, 2, false) && isGrounded()) {
                        bonus = GameState.getUpgradeValue(1, 2, 11);
                    } else {
                        bonus = 0;
                    }
                    if (GameState.hasUpgrade(1, 4, false)) {
                        bonus += GameState.getUpgradeValue(1, 4, 11);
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
                        actionAnim = drawItem(GameState.overlayTypes[29], actionAnim, TableConstants.pairsA[getAnimFrames() - 1][1], -1);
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
                    if (actionAnim.getAnimFrame() == 3 && actionAnim.isFinished()) {
                        actionAnim.setAnimation(0, -1);
                    } else if (actionAnim.getAnimFrame() == 2 && actionAnim.isFinished()) {
                        clearAnims();
                        updateProduction(true);
                    }
                }
            }
            if (auxOverlay != null) {
                auxOverlay.advanceFrame(lastKeyCode);
                if (isKindA(auxOverlay)) {
                    if (isOverlayDone(auxOverlay)) {
                        auxOverlay = drawItem(GameState.overlayTypes[29], auxOverlay, TableConstants.pairsA[getAnimFrames() - 1][1], -1);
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
                        removeFromList();
                        break;

                    case 2:
                        switch (state) {
                            case 0:
                                if (isActive()) {
                                    applyState(3);
                                } else {
                                    applyState(1);
                                    if (hasPendingBonus()) {
                                        stats[7] = GameState.randomInt(0, 1);
                                    }
                                }
                                markOccupied();
                                updateCellIndex();
                                break;
                            case 1:
                                // stats[8] counts down to the next wander. Reaching zero or below
                                // triggers a new pick.
                                stats[8] -= GLLib.ov;
                                if (stats[8] <= 0) {
                                    stats[8] = GameState.randomInt(5000, 10000);
                                    // This makes at most ten random tile picks. stats[8] has
                                    // already been reset before the loop, so if every pick lands
                                    // on an occupied tile the unit waits a full new 5000 to 10000
                                    // before it tries again.
                                    int attempts = 10;
                                    while (true) {
                                        int tileX = GameState.randomInt(0, getMapWidth() - 1);
                                        int tileY = GameState.randomInt(0, getMapHeight() - 1);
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
                                        if (GameState.distance(posX, posY, stats[1], stats[2]) < 20) {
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
                                if (!GameState.isEmptyRect(scratchC) && !GameState.isSoundPlaying(24)
                                        && GameState.isOnScreen(bounds)) {
                                    GameState.playSound(24);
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
                        if (GameState.isCategoryEnabled(10000)) {
                            if (GameState.isSandboxMode() && (selected == null || !selected.isIdleState())
                                    && GameState.isHideTriggerActive() && checkFlagBits(1)) {
                                setHidden2(true);
                                if (isStunned()) {
                                    setEnabledFlag(true);
                                }
                                isStunned();
                            }
                            if (GameState.isSandboxMode() && (selected == null
                                    || !selected.isIdleState()) && GameState.isPauseTriggerActive()
                                    && checkFlagBits(3) && isStunned()) {
                                paused = true;
                            }
                            if (GameState.isPlacementAllowed() && isStunned() && !isIdleState()
                                    && GameState.isPlacementStep() && !isActiveState()) {
                                placeOnMap();
                            }
                            if (!isDying()) {
                                isAlive(this);
                            }
                            switch (state) {
                                case 0:
                                    if (!isFullHealth()) {
                                        if (isBlocked()) {
                                            actionAnim = drawItem(GameState.overlayTypes[36], actionAnim, 0, -1);
                                        } else {
                                            markCell();
                                        }
                                        if (isDead2()) {
                                            setStateValue(-1);
                                            if (!GameState.isSandboxMode()) {
                                                setActiveFlag(true);
                                            }
                                        }
                                        if (isBuilding()) {
                                            if (GameState.isSandboxMode()) {
                                                issueStandOrder(true);
                                            } else {
                                                issueStandOrder(false);
                                            }
                                        }
                                        if (!GameState.isSandboxMode() && isFlipped() && !GameState.scoreLocked) {
                                            int total = 0;
                                            if (GameState.isTournamentMode()) {
                                                for (int i = 0; i < TournamentManager.magicValues.length; ++i) {
                                                    total += TournamentManager.magicValues[i];
                                                }
                                            } else if (GameState.isCampaignMode()) {
                                                for (int i = 0; i < 10; ++i) {
                                                    total += GameState.getCampaignValue(i);
                                                }
                                            } else {
                                                for (int i = 0; i < 10; ++i) {
                                                    total += GameState.getSlotValue(i, 0);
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
                                            stats[26] -= GLLib.ov;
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
                                        if (!isReady() && canAct()) {
                                            // This moves by the second column of the pairsA row
                                            // matching the unit's frame count.
                                            moveBy(TableConstants.pairsA[frames - 1][1], 1);
                                        }
                                    } else {
                                        takeTurn();
                                    }
                                }
                                break;
                                case 4:
                                    if (stats[28] <= 0) {
                                        updateProduction(false);
                                        if (isHealing() && GameState.isSandboxMode()) {
                                            boolean recordReady;
                                            if (this != null && isHealing() && GameState.isSandboxMode()) {
                                                int index = GameState.indexOfUnit(this);
                                                if (index >= 0) {
                                                    int record = (int) GameState.unitRecords[index][3];
                                                    recordReady = !GameState.isRecordLocked(index) && GameState.isRecordReady(record);
                                                } else {
                                                    recordReady = false;
                                                }
                                            } else {
                                                recordReady = false;
                                            }
                                            if (recordReady && !isOverlayActive(actionAnim)) {
                                                if (actionAnim == null || actionAnim.getType() != GameState.animTypes[35] || actionAnim.getAnimFrame() != 0) {
                                                    actionAnim = drawItem(GameState.animTypes[35], actionAnim, 0, -1);
                                                    auxOverlay = drawItem(GameState.overlayTypes[27], auxOverlay, 0, -1);
                                                }
                                            } else if (actionAnim != null && actionAnim.getType() == GameState.animTypes[35] && actionAnim.getAnimFrame() == 0) {
                                                clearAnims();
                                            }
                                        }
                                        boolean fire;
                                        if (GameState.isSandboxMode()) {
                                            fire = false;
                                        } else if (!isSelectable() && !isDead2()) {
                                            fire = false;
                                        } else if (isFlipped()) {
                                            // Flipped units fire on the shared drawPending flag.
                                            // The others count down their own stats[12], which is
                                            // reloaded from the attack delay after each shot.
                                            fire = drawPending;
                                        } else {
                                            stats[12] -= GLLib.ov;
                                            fire = stats[12] <= 0;
                                        }
                                        // units of even and odd id act on alternate frames
                                        if (fire && (id % 2 == 0 || GLLib.oy % 2 == 0)
                                                && (id % 2 != 0 || GLLib.oy % 2 != 0)) {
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
                                                        if (GameState.intersects(cellPos, other.scratchB)) {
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
                                                    int dist = GameState.distance(centerX, centerY, target.posX, target.posY);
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
                                                            int dist = GameState.distance(centerX, centerY, other.posX, other.posY);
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
                                                if (isFlipped()) {
                                                    engageTarget();
                                                } else {
                                                    if (hasBuff() && getLevel() >= 3
                                                            && !hasDebuff()
                                                            && GameState.randomInt(0, 100) < 20) {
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
                                        if (isBuilding() && (!GameState.isSandboxMode() || GameState.isHostMode())) {
                                            // This walks the linked list from unitLists[1] through
                                            // next. An active stand order is cleared only when no
                                            // kind-4 unit stands on a covered cell. An inactive
                                            // one is issued when an idle or fighting kind-4 unit
                                            // does.
                                            Unit other = unitLists[1];
                                            boolean clearOrder = isStandOrderActive();
                                            while (other != null) {
                                                if (isStandOrderActive()) {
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
                                                    if (GameState.intersects(other.scratchB, cellPos)) {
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
                                            removeFromList();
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
                                            if (!GameState.isEmptyRect(scratchC) && !GameState.isEmptyRect(target.cellPos) && stats[13] == 0) {
                                                stats[13] = 1;
                                                int startX = scratchC[0];
                                                int startY = scratchC[1];
                                                int aimX = sumArray(target.cellPos);
                                                int aimY = midY(target.cellPos);
                                                int angle = GLLib.s(aimX - startX, aimY - startY);
                                                int dist = GameState.distance(startX, startY, aimX, aimY);
                                                // Ten shots 12 apart start 64 below the aim angle,
                                                // so they span angle-64 to angle+44. For an aim
                                                // angle of 100 the shots go at 36, 48, up to 144.
                                                int firstAngle = angle - 64;
                                                for (int shot = 0; shot < 10; ++shot) {
                                                    int shotAngle = firstAngle + shot * 12;
                                                    int endX = GLLib.aG(shotAngle) * dist + startX;
                                                    int endY = GLLib.aF(shotAngle) * dist + startY;
                                                    boolean visible = GameState.isOnScreen(bounds);
                                                    Unit projectile = create(startX, startY, endX, endY, pickAnimFrame(), visible);
                                                    projectile.setTracking(false);
                                                    projectile.setOwnerId(id);
                                                    projectile.setTimers(kind, getType(), getLevel());
                                                    projectile.setPower(getAttackRange());
                                                }
                                                stats[14] = 0;
                                            }
                                        } else {
                                            setFlag(2);
                                            target.setFlag(0);
                                            if (!GameState.isEmptyRect(scratchC)
                                                    && !GameState.isEmptyRect(target.cellPos)
                                                    && stats[13] == 0) {
                                                ++stats[14];
                                                stats[13] = 1;
                                                Unit projectile = create(scratchC[0], scratchC[1], sumArray(target.cellPos), midY(target.cellPos), pickAnimFrame(), GameState.isOnScreen(bounds));
                                                projectile.attachChild(target);
                                                projectile.setTracking(false);
                                                projectile.setOwnerId(id);
                                                projectile.setTimers(kind, getType(), getLevel());
                                                projectile.setPower(getAttackRange());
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
                                        int row = GameState.findDataRow(type);
                                        int column = GameState.findDataColumn(type);
                                        int delay;
                                        if (row != -1 && column != -1) {
                                            // Data column 16 is read with a zero-based level, so
                                            // getLevel() is treated as starting at 1.
                                            delay = GameState.readData(row, column, 16, level);
                                            if (!GameState.isSandboxMode()) {
                                                int bonus;
                                                if (GameState.hasUpgrade(1, 2, false) && isGrounded()) {
                                                    bonus = GameState.getUpgradeValue(1, 2, 11);
                                                } else {
                                                    bonus = 0;
                                                }
                                                // The upgrade percentages shorten the delay. For
                                                // example, a 20 bonus plus a 10 bonus turns 1500
                                                // into (100 - 30) * 1500 / 100 = 1050.
                                                delay = (100 - (GameState.hasUpgrade(1, 4, false) ? bonus + GameState.getUpgradeValue(1, 4, 11) : bonus)) * delay / 100;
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
                            if (!GameState.isSandboxMode()) {
                                if (stats[11] > 0) {
                                    stats[11] -= GLLib.ov;
                                }
                                // stats[27] drops by 5 only on values of GLLib.oy divisible by 5,
                                // and each drop applies updateCombat(5, 1).
                                if (stats[27] > 0 && GLLib.oy % 5 == 0) {
                                    stats[27] -= 5;
                                    updateCombat(5, 1);
                                }
                                if (isSelectable() && stats[28] > 0) {
                                    stats[28] -= GLLib.ov;
                                }
                            } else {
                                if (isEquipped()) {
                                    // stats[2] moves by steps between 0 and 12. At 12 it clamps
                                    // and reverses direction. At 0 it clamps and stops by zeroing
                                    // the step.
                                    stats[2] += GameState.scaleStep(stats[3]);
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
                        if (GameState.isCategoryEnabled(10001)) {
                            if (!isStunned2()) {
                                if (!GameState.isSandboxMode() && state != 0 && state != 6) {
                                    // Doubling with a bonus makes all three countdowns run twice
                                    // as fast.
                                    int delta = GLLib.ov;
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
                                                    target.auxOverlay = drawItem(GameState.animTypes[27], target.auxOverlay, 0, 1);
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
                                if (!GameState.isSandboxMode() && !isFullHealth2()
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
                                    if (stepTowards(stats[10],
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
                                            if (!GameState.isEmptyRect(scratchC) && !GameState.isEmptyRect(target.cellPos)
                                                    && GameState.intersects(scratchC, target.cellPos) && stats[16] == 0) {
                                                stats[16] = 1;
                                                if (hasSpecialAttack()) {
                                                    if (isSplashAttack()) {
                                                        dealAreaDamage(true, false);
                                                    } else if (isPierceAttack()) {
                                                        dealAreaDamage(true, true);
                                                    } else {
                                                        moveTowards(target, getDamage(), 0);
                                                    }
                                                } else {
                                                    moveTowards(target, getDamage(), 0);
                                                }
                                                // About 60 rolls in 100 show a hit effect at the
                                                // centre of scratchC.
                                                if (GameState.randomInt(0, 100) < 60) {
                                                    auxOverlay = spawnEffect(6, auxOverlay);
                                                    auxOverlay.setPosition(toScreenX((scratchC[0] + scratchC[2]) / 2),
                                                            toScreenY((scratchC[1] + scratchC[3]) / 2));
                                                }
                                                if (GameState.isOnScreen(bounds)) {
                                                    if (isSplashAttack()) {
                                                        GameState.onHitSpecial();
                                                    } else if (target.kind == 4) {
                                                        GameState.onHitUnit();
                                                    } else {
                                                        GameState.onHitOther();
                                                    }
                                                }
                                            }
                                        }
                                        if (canAct()) {
                                            stats[16] = 0;
                                            // If the reload is positive, the unit waits in state
                                            // 4. If it is zero or less, it repeats the attack at
                                            // once in state 3.
                                            stats[14] = getReloadTime();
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
                                            && isWithinDistance(posX, posY, target.getAimX(), target.getAimY(), getReach(false))) {
                                        if (path != null) {
                                            applyOffset();
                                            finishOrder();
                                            faceTowards(target.getAimX(), target.getAimY());
                                        }
                                        pathRequested = false;
                                    } else if (stats[10] <= 0 || stats[11] <= 0) {
                                        findPathToTarget();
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
                                            if (GameState.randomInt(0, 100) % 5 == 0) {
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
                                            if (stepTowards(stats[10], stats[11], getMoveCost())) {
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
                                        removeFromList();
                                        // Non-idle units are removed from allUnits and idle ones
                                        // from bufferSmall. The two groups are also counted
                                        // separately below.
                                        removeUnit(!isIdle() ? allUnits : bufferSmall, this);
                                        if (isIdle()) {
                                            GameState.unitsLost++;
                                        }
                                        if (!isIdle()) {
                                            // threatLevel is reduced only when it is positive at
                                            // the moment of the check.
                                            if (GameState.threatLevel > 0) {
                                                GameState.threatLevel -= GameState.lookupValue(getUnitType(), 6, 0);
                                            }
                                            GameState.enemiesKilled++;
                                        }
                                        GameState.refreshCounters();
                                        raiseFlag(65536);
                                    }
                                    break;
                                case 7:
                                    if (isTargetable(target) && (target.kind != 3 || !isIdle())
                                            && (target.kind != 4 || (isRetreating() && !target.isFullHealth2()) == sameSide(this, target))) {
                                        linkTarget(target);
                                        if (isAttackFrame()) {
                                            setFlag(2);
                                            if (!GameState.isEmptyRect(scratchC) && stats[16] == 0) {
                                                stats[16] = 1;
                                                // The projectile type is picked in order: magic 6,
                                                // then fire 5, then retreating 8, else 0. Special
                                                // attacks then override healing to 1 and magic to 7.
                                                int projectileType = isMagicAttack() ? 6 : isFireAttack() ? 5 : isRetreating() ? 8 : 0;
                                                if (hasSpecialAttack()) {
                                                    if (isHealAttack()) {
                                                        projectileType = 1;
                                                    } else if (isMagicAttack()) {
                                                        projectileType = 7;
                                                    }
                                                }
                                                int aimX = target.getAimX();
                                                int aimY = target.getAimY();
                                                if (target.kind == 4) {
                                                    target.setFlag(0);
                                                    if (!GameState.isEmptyRect(target.cellPos)) {
                                                        aimX = sumArray(target.cellPos);
                                                        aimY = midY(target.cellPos);
                                                    }
                                                }
                                                boolean visible = GameState.isOnScreen(bounds);
                                                Unit projectile = create(scratchC[0], scratchC[1], aimX, aimY, projectileType, visible);
                                                projectile.setOwnerId(id);
                                                if (isMagicAttack()) {
                                                    projectile.setTimers(kind, 59, getStat(0));
                                                } else {
                                                    projectile.setTimers(-1, -1, -1);
                                                }
                                                // Tracking is turned off exactly when isRetreating()
                                                // and isIdle() differ.
                                                projectile.setTracking(isRetreating() != isIdle() ? false : true);
                                                projectile.attachChild(target);
                                                projectile.setPower(getDamage());
                                            }
                                        }
                                        if (canAct()) {
                                            stats[16] = 0;
                                            stats[14] = getReloadTime();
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
                                        if (stepTowards(stats[10],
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
                                            if (target.isIdleState()) {
                                                targetX = cursorX;
                                                targetY = cursorY;
                                            }
                                            int originX = screenToTileX(targetX, targetY);
                                            int originY = screenToTileY(targetX, targetY);
                                            int width = target.getFacingSign();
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
                                    stats[15] -= GLLib.ov;
                                    // Leaving the target, or the timer running out, sends the unit
                                    // back to state 9 with a fresh wait of 3000 to 5000.
                                    if (!isTargetInside() || stats[15] <= 0) {
                                        applyMove(9);
                                        stats[15] = GameState.randomInt(3000, 5000);
                                    }
                                    break;
                                case 11:
                                    stats[15] -= GLLib.ov;
                                    if (stats[15] <= 0) {
                                        applyMove(1);
                                        finishOrder();
                                        resetOffset();
                                    } else {
                                        // If the step is blocked, the velocity is flipped without
                                        // moving. The new direction is tried on the next update.
                                        setSecondaryFacing(posX + velX,
                                                posY + velY);
                                        // bounce off whatever blocks the next step
                                        if (!hasUnitAt(posX + velX,
                                                posY + velY)) {
                                            applyOffset();
                                        } else if (!hasUnitAt(posX - velX,
                                                posY + velY)) {
                                            velX = -velX;
                                        } else if (!hasUnitAt(posX + velX,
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
                                        applyOffset();
                                        stats[27] = anim.getFrameIndex();
                                    }
                                    if (canAct()) {
                                        resetOffset();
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
                            if (!GameState.isSandboxMode()) {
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

}

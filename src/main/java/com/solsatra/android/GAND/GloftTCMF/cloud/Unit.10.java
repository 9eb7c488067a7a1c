package com.solsatra.android.GAND.GloftTCMF.cloud;

final class Unit
{
    static int busyCount;
    static Unit[] unitLists;
    static boolean checkBlocked;
    private static int[] bounds2;
    private static int[] rowStartsB;
    static Unit selected;
    private static int cursorState;
    static int cursorX;
    static int cursorY;
    int posX;
    int posY;
    Unit next;
    private Unit prev;
    int id; // some sort of identificator for the unit
    int kind;
    private int active;
    int screenX;
    int screenY;
    int flags;
    long lastTick;
    int[] stats;
    private int[] cellPos;
    private int[] scratchB;
    private int[] scratchC;
    private SoundManager anim; // current animation
    private SoundManager altOverlay;
    SoundManager actionAnim;
    private SoundManager auxOverlay;
    Unit target;
    int state;
    private int listIndex = -1;
    int[] bounds = new int[4];

    public final void updateProduction(boolean force) {
        if (GameState.isOwnMap() && (isPrimaryProducer() || isSecondaryProducer()) && !isUnderConstruction()) {
            int capacity = getProductionRate(-1);
            if (getStoredAmount() >= capacity && !force) {
                // While storage is full, the clock keeps moving, so time spent full produces
                // nothing later.
                lastTick = GameState.getTime();
                if (isSecondaryProducer() && GameState.isPerkEnabled(2, 3) || isPrimaryProducer() && GameState.isPerkEnabled(2, 2)) {
                    collectResource(true, false);
                }
            } else {
                // amount produced since the last tick, the rate being per hour
                int produced = (int) ((GameState.getTime() - lastTick) * elapsedSince(GameState.getTime()) / 3600000L);
                // lastTick only moves when at least one whole unit was made, so shorter intervals
                // add up instead of being lost to truncation.
                if (produced > 0 || force) {
                    // Clamped so stored never goes past capacity.
                    setProgress(GameState.addClamped(getStoredAmount(), produced, capacity));
                    lastTick = GameState.getTime();
                    stats[17]++;
                    // Saves on every fourth production tick, or at once when forced.
                    if (force || stats[17] >= 4) {
                        stats[17] = 0;
                        if (!GameState.isUnsupportedDevice(GameState.deviceName)) {
                            GameState.saveVillage();
                        }
                    }
                    BitmapFont sprite;
                    if (isPrimaryProducer()) {
                        sprite = GameState.sprites[38];
                    } else {
                        sprite = GameState.sprites[41];
                    }
                    if (getStoredAmount() == capacity) {
                        if (actionAnim == null || actionAnim.getAnimIndex() != 1) {
                            actionAnim = drawItem(sprite, actionAnim, 1, -1);
                            GameState.playSound(27);
                        }
                    } else if (getStoredAmount() >= capacity * 10 / 100 && (actionAnim == null || actionAnim.getAnimIndex() != 3 && actionAnim.getAnimIndex() != 0)) {
                        GameState.playSound(27);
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
        if (!inBounds(tileX, tileY)) {
            result = false;
        } else {
            int width = getFootprintWidth();
            int height = getFootprintHeight();
            // Without either move flag, the plain free-area test is enough.
            if (!hasFlag(256) && !hasFlag(512)) {
                result = isAreaClear(tileX, tileY, width, height);
            } else {
                if (isBuilding()) {
                    // A building may be switched to its other frame before the check, so width and
                    // height are read again afterwards.
                    if (isRotated()) {
                        if (fitsHorizontal() && !fitsVertical()) {
                            moveBy(getHorizontalFrame(), -1);
                        }
                    } else if (fitsVertical() && !fitsHorizontal()) {
                        moveBy(getVerticalFrame(), -1);
                    }
                    width = getFootprintWidth();
                    height = getFootprintHeight();
                }
                // The footprint before the move uses the position and frame saved in beginMove;
                // the current frame is put back straight after reading it.
                int oldX = screenToTileX(cursorX, cursorY);
                int oldY = screenToTileY(cursorX, cursorY);
                int oldWidth;
                int oldHeight;
                if (isBuilding()) {
                    int frame = getAnimFrame();
                    moveBy(cursorState, -1);
                    oldWidth = getFootprintWidth();
                    oldHeight = getFootprintHeight();
                    moveBy(frame, -1);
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
                            if (!hasBits(tileValueAt(tx, ty), 1)) {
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
        if (!isUnderConstruction() && (isPrimaryProducer() || isSecondaryProducer())) {
            getProductionRate(-1);
            // Nothing happens with nothing stored, whatever force is.
            if ((getStoredAmount() > 0 || force) && getStoredAmount() > 0) {
                if (isPrimaryProducer()) {
                    resType = 0;
                } else if (isSecondaryProducer()) {
                    resType = 1;
                }
                int maxAmount = GameState.getResourceCapacity(resType);
                int available = GameState.getResource(resType);
                // With storage already full nothing moves; the message and hint only show when
                // notify is set.
                if (available >= maxAmount) {
                    if (notify) {
                        if (resType == 0) {
                            GameState.showMessage(1161);
                        } else if (resType == 1) {
                            GameState.showMessage(1162);
                        }
                        if (GameState.canShowHint()) {
                            GameState.hintPending = true;
                        }
                    }
                } else {
                    // Moves no more than both the room left in storage and the stored amount.
                    // Example: cap 1000, 900 held, 250 stored moves 100 and leaves 150.
                    int d = maxAmount - available;
                    if (d > getStoredAmount()) {
                        d = getStoredAmount();
                    }
                    GameState.addResource(resType, d);
                    if (resType == 0) {
                        GameState.addStatistic(0, d);
                    } else if (resType == 1) {
                        GameState.addStatistic(1, d);
                    }
                    setProgress(getStoredAmount() - d);
                    lastTick = GameState.getTime();
                    if (!GameState.isUnsupportedDevice(GameState.deviceName)) {
                        GameState.saveVillage();
                    }
                    // These record the latest collection and its amount.
                    stats[19] = 1;
                    stats[21] = d;
                    stats[20] = 0;
                    BitmapFont f;
                    if (isPrimaryProducer()) {
                        f = GameState.sprites[38];
                        GameState.playSound(26);
                    } else {
                        f = GameState.sprites[41];
                        GameState.playSound(32);
                    }
                    actionAnim = drawItem(f, actionAnim, 2, 1);
                    auxOverlay = drawItem(GameState.sprites[52], auxOverlay, 2, 1);
                }
            }
        }
    }

    public final int getCostFor(int amount) {
        int cost;
        if (isUpgradable()) {
            int type = stats[0];
            cost = GameState.getUnitStat(GameState.getCategory(type), GameState.getCategoryIndex(type), 19, amount);
        } else {
            cost = 0;
        }
        // Negative table values count as free.
        return cost >= 0 ? cost : 0;
    }

    public final void setProgress(int p) {
        stats[16] = GameState.encodeValue(p);
    }

    public final int allocateResource(int r) {
        if (isPrimaryStorage() || isHeavy() || isSecondaryStorage()) {
            // Storages ignore the argument and use their own resource; only the heavy type splits
            // the one passed in.
            if (isPrimaryStorage()) {
                r = 0;
            } else if (isSecondaryStorage()) {
                r = 1;
            }
            // On another player's map outside local mode, the split uses that player's stock, not
            // ours.
            int total = !GameState.isOwnMap() && !GameState.isLocalMode() ? GameState.getPlayerResource(r, GameState.currentPlayer) : GameState.getResource(r);
            // per unit: id, capacity, share
            int[][] harvesters = new int[20][3];
            int nh = 0;
            for (Unit un = unitLists[1]; un != null; un = un.next) {
                if (un.kind == 3 && (un.isHeavy() || r == 1 && un.isSecondaryStorage() || r == 0 && un.isPrimaryStorage())) {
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
                    prodRate = GameState.getTableValue(5, pp);
                } else if (resource == 0) {
                    prodRate = GameState.getTableValue(6, pp);
                }
            } else if (isPrimaryStorage() || isSecondaryStorage() || isPrimaryProducer() || isSecondaryProducer()) {
                int type = stats[0];
                prodRate = GameState.getUnitStat(GameState.getCategory(type), GameState.getCategoryIndex(type), 12, pp);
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
                        int h = getFootprintHeight();
                        setOrigin(26, Tables.pairsA[h - 1][0], 1);
                        actionAnim = buildOverlay(4, actionAnim);
                        if (!GameState.isSoundPlaying(29)) {
                            GameState.playSound(29);
                        }
                    }
                    // Only the first entry into these states starts the clock; later ones keep the
                    // existing tick.
                    if (lastTick == 0L) {
                        lastTick = GameState.getTime();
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
                if (hasIdleFrame()) {
                    moveBy(getMoveCodeRight0(), -1);
                }
                break;
            case 5:
                {
                    int action;
                    if (facesTarget()) {
                        setRate(directionFor(target.posX - getCenterX(), target.posY - getCenterY()));
                        action = (getMaxLevel() << 3) + getMaxLevel() + (getLevel() - 1 << 3) + stats[9];
                    } else {
                        action = usesFrameAnim() ? getAnimFrame() + 1 : (getMaxLevel() << 1) + getLevel() - 1;
                    }
                    moveBy(action, 1);
                    break;
                }
            case 6:
                {
                    clearAnims();
                    actionAnim = buildOverlay(4, actionAnim);
                    int action;
                    if (!isPrimaryStorage() && !isSecondaryStorage()) {
                        if (facesTarget()) {
                            action = (getMaxLevel() << 3) + getLevel() - 1;
                        } else if (isLocked() || isCollectible()) {
                            action = getAnimFrame() + 1;
                        } else if (isBuilt()) {
                            if (isFirstVariant()) {
                                action = GameState.clamp(getLevel(), 1, 10) + 30 - 1;
                            } else if (isSecondVariant()) {
                                action = GameState.clamp(getLevel(), 1, 10) + 30 - 1;
                            } else {
                                action = GameState.clamp(getLevel(), 1, 10) + 40 - 1;
                            }
                        } else if (isBuilding()) {
                            action = isRotated() ? GameState.clamp(getLevel(), 1, 10) + 50 - 1 : GameState.clamp(getLevel(), 1, 10) + 40 - 1;
                        } else {
                            action = getMaxLevel() + getLevel() - 1;
                        }
                    } else {
                        action = (getMaxLevel() << 2) + getLevel() - 1;
                    }
                    moveBy(action, 1);
                    if (isCollectible()) {
                        int type = stats[0];
                        int itemRow = GameState.getItemRow(type);
                        int bonusChance = GameState.getItemValue(itemRow, 7);
                        int totalBonus;
                        if (GameState.random(0, 100) <= bonusChance) {
                            totalBonus = GameState.getItemValue(itemRow, 8);
                            GameState.addResource(2, totalBonus);
                        } else {
                            totalBonus = 0;
                        }
                        if (GameState.isTrackingEnabled()) {
                            int goldReleased = GameState.getItemValue(itemRow, 3);
                            int playerLevel = GameStatsReporter.lookupRankId(type);
                            GameStatsReporter.reportGiftEvent(totalBonus, goldReleased, playerLevel);
                        }
                    }
                    if (GameState.isOnScreen(bounds)) {
                        GameState.playSound(20);
                    }
                    refreshTargetTask();
                    moveTo(posX, posY, 1);
                    break;
                }
            case 7:
                if (!isBuilt() && !isBuilding() && !GameState.isOwnMap() && !usesFrameAnim() && !isCollectible()) {
                    busyCount--;
                    GameState.onUnitRemoved(isHeavy());
                }
                if (!isCollectible()) {
                    altOverlay = null;
                    clearAnims();
                    if (hasIdleFrame()) {
                        addFlag(2048);
                    }
                } else {
                    // A collectible is taken off its list and the map and progress are refreshed
                    // and saved at once.
                    removePlayerOwnedUnit();
                    GameState.refreshMap();
                    if (!GameState.isUnsupportedDevice(GameState.deviceName)) {
                        GameState.saveProgress();
                    }
                }
                // Set to -10 for every unit that gets here, collectible or not.
                active = -10;
                if (!GameState.isViewingOtherMap()) {
                    if (!isBuilt() && !isBuilding()) {
                        if (isTroop() || stats[0] == 8 || isEliteTroop() || isSiegeTroop() || isHeroTroop()) {
                            GameState.addStatistic(9, 1);
                        }
                    } else {
                        GameState.addStatistic(8, 1);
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
            int animFrame = anim.getCurrentFrame();
            int nrects = getModel().getFrameModuleCount(animFrame);
            int flip = anim.transform;
            for (int i = 0; i < nrects; i++) {
                BitmapFont model = getModel();
                int[] rect = bounds2;
                int x = GLLib.fixedToInt(posX);
                int y = GLLib.fixedToInt(posY);
                // measure the module's bounds without drawing it
                BitmapFont.boundsMinX = Integer.MAX_VALUE;
                BitmapFont.boundsMinY = Integer.MAX_VALUE;
                BitmapFont.boundsMaxX = Integer.MIN_VALUE;
                BitmapFont.boundsMaxY = Integer.MIN_VALUE;
                BitmapFont.measureOnly = 1;
                model.drawTransformed((javax.microedition.lcdui.ag) null, animFrame, i, (float) x, (float) y, flip);
                BitmapFont.measureOnly = 0;
                rect[0] = BitmapFont.boundsMinX;
                rect[1] = BitmapFont.boundsMinY;
                rect[2] = BitmapFont.boundsMaxX;
                rect[3] = BitmapFont.boundsMaxY;
                applyBonus(bounds2);
                int[] b = rowStartsB;
                int cellX = mapXFromScreen(GLLib.intToFixed(b[0]));
                int cellY = mapYFromScreen(GLLib.intToFixed(b[1]));
                if (GameState.hitTest(toggles, GameState.scaleCoord(cellX), GameState.scaleCoord(cellY), b[2] - b[0], b[3] - b[1])) {
                    return true;
                }
            }
        } else {
            if (isUnderConstruction()) {
                setFlag(0);
            } else {
                setFlag(1);
            }
            int[] b = rowStartsB;
            int cellX = mapXFromScreen(b[0]);
            int cellY = mapYFromScreen(b[1]);
            // Here the corners are fixed-point, so the width and height are turned back into whole
            // pixels; the other branch converts its pixel corners to fixed-point instead.
            if (GameState.hitTest(toggles, GameState.scaleCoord(cellX), GameState.scaleCoord(cellY), GLLib.fixedToInt(b[2] - b[0]), GLLib.fixedToInt(b[3] - b[1]))) {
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
                    cellPos = GameState.ensureArray(cellPos, 4);
                    break;
                case 1:
                    scratchB = GameState.ensureArray(scratchB, 4);
                    break;
                case 2:
                    scratchC = GameState.ensureArray(scratchC, 4);
                    break;
                case 3:
                    GameState.resetRect(bounds);
                    break;
                default:
                    break;
            }
            // Rectangles are only filled when both the animation and base frames are valid.
            if (ai >= 0 && rc >= 0) {
                switch (n) {
                    case 0:
                        applyDamage(0, cellPos);
                        break;
                    case 1:
                        applyDamage(1, scratchB);
                        break;
                    case 2:
                        applyDamage(2, scratchC);
                        break;
                    case 3:
                        drawBar(anim.getSprite(), bounds, ai, rc, posX, posY, anim.transform);
                        break;
                    default:
                        break;
                }
            }
        } else if (kind == 5) {
            // A kind-5 unit with no model gets a 6 by 6 pixel box, in fixed-point, centred on its
            // position.
            int sz = GLLib.intToFixed(6);
            int hsz = GLLib.intToFixed(6);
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
            int cost = GameState.getUnitStat(GameState.getCategory(type), GameState.getCategoryIndex(type), 13, pp);
            int prodStat;
            if (GameState.isPerkActiveAt(2, 4, millis, true)) {
                prodStat = GameState.getPerkValue(2, 4, 10);
            } else {
                prodStat = 0;
            }
            if (isSecondaryProducer()) {
                if (GameState.isPerkActiveAt(2, 1, millis, true)) {
                    prodStat += GameState.getPerkValue(2, 1, 10);
                }
            } else if (GameState.isPerkActiveAt(2, 0, millis, true)) {
                prodStat += GameState.getPerkValue(2, 0, 10);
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
        return anim != null && anim.getSprite() != null ? anim.getAnimIndex() : -1;
    }

    public final int getGridX() {
        int tx;
        if (kind == 3) {
            int x = posX;
            int y = posY;
            // While a kind-3 unit is being moved, its grid cell is still the one saved when the
            // move began.
            if (hasFlag(512) && !isUnderConstruction()) {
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
            if (hasFlag(512) && !isUnderConstruction()) {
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
            setPickedUp(true);
            // Saves the selected unit's position and frame so canPlaceAt and getGridX can refer to
            // the spot the move started from.
            if (selected != null) {
                cursorX = selected.posX;
                cursorY = selected.posY;
                cursorState = selected.getAnimFrame();
            }
            if (isBuilding()) {
                setOrientation(false);
            }
            GameState.setMapChanged(true);
            refreshSelection();
            setPlacementMode(true);
            GameState.refreshMap();
        }
    }

    public final int getType() {
        return stats[0];
    }

    public final int getLevel() {
        return GameState.decodeValue(stats[8]);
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
        screenX = GLLib.fixedToInt(posX) - GameState.cameraX;
        screenY = GLLib.fixedToInt(posY) - GameState.cameraY;
    }

    public final boolean isActive() {
        return stats[5] == 1;
    }

    public final boolean isNewlyPlaced() {
        return stats[10] == 1;
    }

    public final int getActionDelay() {
        int type = stats[0];
        int level = GameState.clamp(getLevel(), 1, getMaxLevel());
        int delay;
        if (type == 6) {
            delay = GameState.getTableValue(4, level - 1);
        } else if (isCastle()) {
            delay = GameState.getCastleStat(GameState.getCastleIndex(type), 2);
        } else if (isLocked()) {
            if (getAnimFrame() == 2) {
                delay = 720;
            } else {
                delay = 350;
            }
        } else {
            int category = GameState.getCategory(type);
            int index = GameState.getCategoryIndex(type);
            int column = GameState.getColumnIndex(category, 10);
            // Falls back to 400 when the type has no row or no delay column.
            if (category == -1 || index == -1 || column == -1) {
                return 400;
            }
            // Table rows are zero-based while levels start at 1.
            level--;
            delay = GameState.getUnitStat(category, index, column, level);
        }
        // Away from our own map, perk percentages stretch the delay. Example: 400 with +25 becomes
        // 500.
        if (!GameState.isOwnMap()) {
            int percent;
            if (GameState.hasPerk(1, 1, false) && (isBuilt() || isTroop())) {
                percent = GameState.getPerkValue(1, 1, 12);
            } else {
                percent = 0;
            }
            if (GameState.hasPerk(1, 4, false)) {
                percent += GameState.getPerkValue(1, 4, 12);
            }
            percent += 100;
            delay = delay * percent / 100;
        }
        return delay;
    }

    public final int getFootprintWidth() {
        int width = 1;
        if (isCollectible()) {
            width = GameState.getItemValue(GameState.getItemRow(stats[0]), 5);
        } else if (isBuilding()) {
            // A building is 2 wide only when rotated, otherwise 1.
            if (isRotated()) {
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
        } else if (!isSingleTile()) {
            // The heavy type covers 5 tiles; other multi-tile types read their width from the unit
            // table.
            if (isHeavy()) {
                width = 5;
            } else {
                int type = stats[0];
                width = GameState.getUnitWidth(GameState.getCategory(type), GameState.getCategoryIndex(type));
            }
        }
        return width;
    }
}

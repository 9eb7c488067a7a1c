package com.solsatra.android.GAND.GloftTCMF.cloud;

final class Unit {

    static Unit[] unitLists;

    private static boolean battleEnded;

    private static int battleTimer;

    private static PathFinder hud;
    private static int[] rowStartsB;
    private static boolean alertFlag = false;

    int posX, posY;

    Unit next;

    int kind;

    private int active;

    private int velX;
    private int velY;
    private int cachedZ;

    int flags;
    int[] stats;
    private int[] cellPos;
    private int[] scratchC;

    private SoundManager anim;
    private ChainedNode path;

    Unit target;
    int state;

    int[] bounds = new int[4];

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
                        if (!isResting() && !isWalking() && !isGuarding() && !isSeeking() && !isHolding()) {
                            // retreating units flee directly away from the attacker
                            if (isRetreating() && this.state == 1 && (!isTargetable(this.target) || this.target.isFullHealth())) {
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
                            iter.moveBy(iter.getAnimId(), -1);
                            changed = true;
                        }
                    }
                } else if (!increase && iter.kind == 3) {
                    if (iter.getLevel() > 1) {
                        if (!skipBuilt || !iter.isBuilt()) {
                            iter.setLevel(iter.getLevel() - 1);
                            iter.moveBy(iter.getAnimId(), -1);
                            changed = true;
                        }
                    }
                }
                iter = iter.next;
            }

            update();

            if (changed) {
                GameEngine.playSfx(28);
                if (!GameEngine.isDeviceExcluded(GameEngine.deviceName)) GameEngine.refreshState();
            }
        }
    }

    private static boolean isKindA(SoundManager sound) {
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
        int animIndex = getCurrentAnim();
        int frame = getCurrentFrame();
        int frameId = getModel().getFrameIndex(animIndex, frame);
        BitmapFont sprite = getModel();
        if (rectIndex < (sprite.frameRectOffsets != null ? sprite.frameRectOffsets[frameId + 1] - sprite.frameRectOffsets[frameId] : 0)) {
            BitmapFont model = getModel();
            int flip = this.anim.flipFlags;
            int animFrame = model.animOffsets[animIndex] + frame;
            int module;
            if ((model.flags & 0x200000) != 0) {
                // Under flag 0x200000, module ids are stored whole. Otherwise a byte gets two high
                // bits from frameFlags bits 6-7, so ids span 0 to 1023.
                module = model.frameIndicesWide[animFrame];
            } else {
                module = model.frameIndices[animFrame] & 0xff;
            }
            if ((model.flags & 0x200000) == 0) {
                module |= (model.frameFlags[animFrame] & 0xc0) << 2;
            }
            // The frame's own flip bits are XORed with the sprite flip, so a flipped frame on a
            // flipped sprite ends up unflipped.
            int frameFlip = (model.frameFlags[animFrame] & 0xf) ^ flip;
            if (model.frameRectOffsets != null && rect != null) {
                short start = model.frameRectOffsets[module];
                int count = model.frameRectOffsets[module + 1] - start;
                if (count > 0 && rectIndex < count) {
                    // Four values per rectangle: x, y, width, height. Width and height are read
                    // unsigned; x and y keep their sign.
                    int offset = (start + rectIndex) << 2;
                    // wide sprites keep their rectangles in shorts, others in bytes
                    if ((model.flags & 0x400) != 0) {
                        if (model.rectsWide != null) {
                            rect[0] = model.rectsWide[offset];
                            rect[1] = model.rectsWide[offset + 1];
                            rect[2] = model.rectsWide[offset + 2] & 0xffff;
                            rect[3] = model.rectsWide[offset + 3] & 0xffff;
                        }
                    } else if (model.rects != null) {
                        rect[0] = model.rects[offset];
                        rect[1] = model.rects[offset + 1];
                        rect[2] = model.rects[offset + 2] & 0xff;
                        rect[3] = model.rects[offset + 3] & 0xff;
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
            rect[0] += model.getFrameOffsetX(animFrame);
            rect[1] += model.getFrameOffsetY(animFrame);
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
                for (int i = 0; i < GameEngine.getRegionCount(); ++i) {
                    slot = (Integer) GameEngine.regionCells[i];
                    if (item.fitsAt(slot % getMapWidth(), slot / getMapWidth())) {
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
                // getFacingSign.
                GameEngine.scrollTo(ax + halfW * item.getFacingSign(), ay, true);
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

    public static boolean isKindB(SoundManager sound) {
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
        hud.blockMask = i;
    }

    /**
     * Indices split as column = index % mapWidth and row = index / mapWidth.
     */
    private static boolean isWalkableIndex(int index) {
        return inBounds(index % getMapWidth(), index / getMapWidth());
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
            if (tileValueAt(tx, ty - 1) == 4) {
                --ty;
                Unit item = createUnitByType(tx, ty, 22);
                if (item != null && item.isBuilt()) {
                    return item;
                }
            }
            break;
        case 2:
            if (tileValueAt(tx + 1, ty) == 4) {
                ++tx;
                Unit item = createUnitByType(tx, ty, 22);
                if (item != null && item.isBuilt()) {
                    return item;
                }
            }
            break;
        case 4:
            if (tileValueAt(tx, ty + 1) == 4) {
                ++ty;
                Unit item = createUnitByType(tx, ty, 22);
                if (item != null && item.isBuilt()) {
                    return item;
                }
            }
            break;
        case 6:
            if (tileValueAt(tx - 1, ty) == 4) {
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
        int template = GameEngine.getDataTable(typeId);
        int tileSet = GameEngine.getDataRow(typeId);
        if (template != -1 && tileSet != -1) {
            int result = GameEngine.readData(template, tileSet, offset, level);
            return result;
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("can't find Data ID ").append(typeId).append(" to read defence attack range");
            new Throwable();
            return 7;
        }
    }

    private void setLevel(int l) {
        this.stats[8] = GameEngine.encodeLevel(l);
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
                if (GameEngine.isVisible(this.bounds)) {
                    GameEngine.playSfx(13);
                }
            } else if (type == 1) {
                spawnType = 41;
                count = GameEngine.random(4, 7);
                if (GameEngine.isVisible(this.bounds)) {
                    GameEngine.playSfx(14);
                }
            }
            if (spawnType >= 0 && count >= 0) {
                int seaOffsetX = isHeavy() ? -5120 : 0;
                int seaOffsetY = isHeavy() ? -17920 : 0;
                int startX = this.posX + getFacingSign() * 9216 + seaOffsetX;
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
                cur.removeFromList();
                cur.next = detached;
                detached = cur;
            }
            cur = next;
        }

        Unit check = unitLists[layer];
        boolean sorted = true;
        while (check != null) {
            if (check.next != null && check.getSortKey() > check.next.getSortKey()) {
                GLLib.debugLog("Incorrect ZOrder!!!");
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
        if (hud != null) {
            nodes = computeHit(mx, my, dx, dy, cost);
            if (nodes > 0) {
                this.path = new ChainedNode();
                ChainedNode node = this.path;
                for (int i = nodes - 1; i >= 0; --i) {
                    PathFinder finder = hud;
                    GLLib.debugBreak();
                    int nx = finder.pathBuffer[i] % finder.width;
                    PathFinder finder2 = hud;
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
                if (!GameEngine.isUnset(iter.cellPos) && GameEngine.overlaps(scratchC, iter.cellPos)) {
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

    public static boolean isHealer(SoundManager sound) {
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
                    && iter.target.isFlipped()) {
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
                    && iter.target.isHighlighted()) {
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

}

package com.solsatra.android.GAND.GloftTCMF.cloud;

final class Unit {
    static Unit[] unitLists;
    private static int occupancyMask;
    private static boolean autoTarget;
    Effect actionAnim;
    private static int[] bounds2;
    static byte[] collisionMap;
    private Effect anim;
    Unit next;
    Unit target;
    int id;
    int state;
    int kind;
    int[] stats;
    int posX;
    int posY;
    long lastTick;
    private static int[] rowStartsB;
    private Effect auxOverlay;
    private static boolean alertFlag = false;
    private int active;

    /**
     * The width and height depend on the current orientation. The same array is returned.
     */
    private static int[] setRect(int[] rect, int x, int y, int landscapeWidth, int landscapeHeight, int portraitWidth, int portraitHeight) {
        rect[0] = x;
        rect[1] = y;
        if(Game.isLandscape()) {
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
        int angle = GLLib.angle(x, y);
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
        int dx = GLLib.toFixed(x - Game.mapOrigin.posX);
        int dy = GLLib.toFixed(y - Game.mapOrigin.posY);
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
        int dx = GLLib.toFixed(x - Game.mapOrigin.posX);
        int dy = GLLib.toFixed(y - Game.mapOrigin.posY);
        // Same example as screenToTileX: 20+4 = 24, and 24>>3 = 3, the row.
        int sum = (dx << 2) / 36 + (dy << 2) / 24;
        return (sum % 2 != 0 ? sum + 1 : sum) >> 3;
    }

    public static int tileToPixelX(int tileX, int tileY) {
        return GLLib.fromFixed(tileX * 36 + tileY * 36) + Game.mapOrigin.posX;
    }

    public static int tileToPixelY(int tileX, int tileY) {
        return GLLib.fromFixed(-tileX * 24 + tileY * 24) + Game.mapOrigin.posY;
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
        int width = this.getFacingSign();
        int height = this.getAnimFrames();
        // The footprint spans getFacingSign() columns and getAnimFrames() rows from the unit's own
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
                // getBuildTime(). The overlay variant grows with getFacingSign().
                if(hp <= 2 * this.getBuildTime() / 3) {
                    int size = this.getFacingSign();
                    if(size <= 1) {
                        this.actionAnim = this.buildOverlay(0, this.actionAnim);
                        this.auxOverlay = this.drawItem(Game.sprites[36], this.auxOverlay, 1, -1);
                    }
                    else if(size <= 2) {
                        this.actionAnim = this.buildOverlay(1, this.actionAnim);
                        this.auxOverlay = this.drawItem(Game.sprites[36], this.auxOverlay, 2, -1);
                    }
                    else if(size <= 3) {
                        this.auxOverlay = this.drawItem(Game.sprites[36], this.auxOverlay, 3, -1);
                        this.actionAnim = this.buildOverlay(2, this.actionAnim);
                    }
                    else {
                        this.actionAnim = this.buildOverlay(3, this.actionAnim);
                        this.auxOverlay = this.drawItem(Game.sprites[36], this.auxOverlay, 4, -1);
                    }
                }
            }
            else if(!this.isDying()) {
                this.setState(6);
            }

            if((!Game.isSpecialMission() || !(this.stats[0] == 19 && this.getAnimFrame() == 2))) {
                if(((this.isScout()) || (this.isSiege()) || (this.hasBonusA()) || (this.hasBonusB()))) {
                    int rateIndex;
                    // Siege or bonusA picks the score pool (rate 24, pool 22); scout or bonusB
                    // picks the credit pool (rate 25, pool 23). Since the outer test needs one of
                    // the four, rateIndex never stays -1.
                    if(!this.isSiege() && !this.hasBonusA()) {
                        if(!this.isScout() && !this.hasBonusB()) {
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

                    if(this.isScout() || this.hasBonusB()) {
                        Game.addCredits(amount);
                        this.spawnRaid(1);
                    }
                    else if((this.isSiege()) || (this.hasBonusA())) {
                        Game.addScore(amount);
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

                        Game.addCredits(creditAmount);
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

                        Game.addScore(scoreAmount);
                        this.stats[22] -= scoreAmount;
                        this.spawnRaid(0);
                    }
                    else {
                        this.stats[22] = 0;
                    }
                }
            }
            else {
                Game.addCredits(4);
                Game.addScore(4);
                int goal = Game.missionGoals[Game.currentMission - 1][2];
                if(Game.score < goal) {
                    this.spawnRaid(0);
                }

                int[][] goals = Game.missionGoals;
                int mission = Game.currentMission;
                int credits = Game.credits;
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
        if(!Game.isMultiplayer() && !Game.isSkirmish() && this.isIdle()) {
            if(Game.isTournament()) {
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
                value = Game.getUpgradeValue(level, 2);
            }
            else if(bonusType == 4) {
                value = Game.getUpgradeValue(level, 1);
            }
            else if(bonusType == 2) {
                value = Game.getUpgradeValue(level, 2);
            }
        }
        else if(bonusType == 3) {
            value = Game.getBaseValue(level, 1);
        }
        else if(bonusType == 4) {
            value = Game.getBaseValue(level, 0);
        }
        else if(bonusType == 2) {
            value = Game.getBaseValue(level, 2);
        }

        return value;
    }

    private void setSecondaryFacing(int x, int y) {
        int direction = directionFor(x - this.posX, y - this.posY);
        // Same as setFacing, but for the secondary direction in stats[9].
        if(this.stats[9] != direction) {
            this.stats[9] = direction;
            this.setSecondaryMode(this.state, false);
        }
    }

    private void spawnEffects(int x, int y) {
        int power;
        int one = 1;
        // In 60 out of 100 rolls this spawns kind 33, and only when the target is a kind-3 unit.
        if(Game.random(0, 100) < 60 && this.target != null && this.target.kind == 3) {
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
            effect.setAirborne(this.isFlagged());
            int[] area = new int[4];
            Game.sprites[54].measureScaled(area, 0, 0, 0, 0, 0);
            // The sprite bounds are converted out of fixed point and cut to a third, so the 10
            // particles scatter within a third of the sprite's width and height around (x, y).
            area[2] = GLLib.fromFixed(area[2] - area[0]) / 3;
            area[3] = GLLib.fromFixed(area[3] - area[1]) / 3;
            for(int i = 0; i < 10; ++i) {
                Unit particle = Unit.getOrCreateUnit(Game.random(x - area[2], x + area[2]), Game.random(y - area[3], y + area[3]), 28, 0);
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
            effect.setAirborne(this.isFlagged());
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
            if(index >= 0 && index < Game.terrainFlags.length) {
                value = Game.terrainFlags[index];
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
        unit.posX = GLLib.fromFixed(data[2]);
        unit.posY = GLLib.fromFixed(data[3]);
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
                if(Game.mapOrigin != null) {
                    // Marks the stats[1] by stats[2] tile block with bit stats[0]. This is skipped
                    // while mapOrigin is null, because the tile conversion reads it.
                    Unit.markArea(Unit.screenToTileX(unit.posX, unit.posY), Unit.screenToTileY(unit.posX, unit.posY), unit.stats[1], unit.stats[2], (byte)(1 << unit.stats[0]));
                }

                frame = 0;
                break;
            }
            case 2: {
                unit.stats = new int[9];
                unit.stats[5] = data[5];
                animId = Game.squadAnimIds[data[5]];
                unit.stats[6] = animId;
                frame = 0;
                break;
            }
            case 3: {
                unit.stats = new int[30];
                animId = Game.unitAnimIds[data[4]];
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
                if(unit.hasBonusB() || unit.hasBonusA()) {
                    unit.lastTick = Game.getTime();
                }

                unit.addFlags(160);
                unit.initStats();
                if(!unit.canMove()) {
                    unit.addFlags(2048);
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
                        unit.loadSprite(animId, frame, -1);
                    }

                    unit.initGraphics();
                }

                break;
            }
            case 4: {
                unit.stats = new int[28];
                animId = Game.buildingAnimIds[data[4]];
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
                animId = Game.decorAnimIds[data[4]];
                unit.stats[0] = animId;
                frame = data[5];
                unit.stats[1] = frame;
                if(animId == 30) {
                    unit.active = 2;
                    break;
                }

                unit.addFlags(2048);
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
                animId = Game.defaultAnimIds[unit.kind];
            }

            if(animId >= 0) {
                unit.loadSprite(animId, frame, -1);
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
            Unit.addToList(unit, list);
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
            Game.setSelection(-1);
            Unit base = Unit.getUnitOfKind(1);
            // With no valid kind-1 unit to spawn from, no helper is assigned.
            if(Unit.isValid(base)) {
                if(Game.helpers == null) {
                    Game.helpers = new Unit[5];
                }

                // getHelperCount() must not exceed 5, the size of the lazily created array.
                for(int i = 0; i < Game.getHelperCount(); i++) {
                    if(Game.helpers[i] == null) {
                        Unit[] helpers = Game.helpers;
                        int baseX = base.posX;
                        int baseY = base.posY;
                        // Data layout matches createInList: kind 2, a fresh id, fixed-point base
                        // position, then squad index 1 in data[5].
                        int[] data = {2, Unit.nextId(), GLLib.toFixed(baseX), GLLib.toFixed(baseY), 0, 1};
                        helpers[i] = Unit.createUnit(data[0], data);
                    }

                    // Only one helper is given the target per call. This is the first one not in
                    // state 4 or 5, or, failing that, the first whose target is no longer alive.
                    if(Game.helpers[i].state != 5 && Game.helpers[i].state != 4) {
                        Game.helpers[i].assignTarget(unit);
                        if(Game.helpers[i].state == 3) {
                            // A helper in state 3 is moved to the base before setting out.
                            Game.helpers[i].posX = base.posX;
                            Game.helpers[i].posY = base.posY;
                        }

                        Game.helpers[i].setMode(4, true);
                        return;
                    }

                    if(Game.helpers[i].target != null && !Game.helpers[i].target.isAlive()) {
                        Game.helpers[i].assignTarget(unit);
                        Game.helpers[i].setMode(4, true);
                        return;
                    }
                }
            }
        }
    }
}

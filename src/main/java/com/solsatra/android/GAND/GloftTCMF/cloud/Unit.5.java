package com.solsatra.android.GAND.GloftTCMF.cloud;

/**
 * A game entity. Entities are kept in linked lists chained through {@code next}.
 */
final class Unit
{
    /**
     * There are two list heads. update thinks both, and the layer-2 and kind-2/4 passes in render
     * walk only list 1.
     */
    static Unit[] unitLists;
    private static boolean paused;
    private static boolean busy;
    private static boolean blinking;
    private static boolean dragging;
    private static boolean battleEnded;
    private static int battleTimer;
    /**
     * This is a shared scratch rectangle that render overwrites per entity and for the selection
     * marker.
     */
    private static int[] bounds2;
    static Effect marker;
    static Unit selected;

    int posX;
    int posY;

    Unit next;
    int kind;

    int screenX;
    int screenY;

    int[] bounds = new int[4];
    int[] stats;

    private Effect anim;
    Effect actionAnim;
    int state;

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
                // next is read before think() so the walk still reaches the rest of the list if
                // think() unlinks this entity or changes its next.
                Unit next = entity.next;
                entity.think();
                // At double speed only entities that have a target think a second time, so idle
                // ones do not move at twice the rate.
                if(GameEngine.isDoubleSpeed() && !entity.hasNoTarget())
                    entity.think();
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
            marker.advanceFrame(GLLib.frameDelta);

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
                if(selected.isReady())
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
            battleTimer -= GLLib.frameDelta;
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
        if(GameEngine.isBattleMode() && GLLib.frameCount % Config.timeoutMillis == 0)
        {
            int rx = GLLib.toFixed(-60);
            int ry = GLLib.toFixed(-70);
            int[] params = {
                7,
                -1,
                GLLib.fromFixed(rx),
                GLLib.fromFixed(ry)
            };
            // create() receives the whole params array. Its first element is the type, and the
            // second is -1.
            create(params[0], params);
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
                        if(neighbors != EdgeTiles.edgeFrames[t][0])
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
                            Drawer dr = GameEngine.sprites[17];
                            dr.paintFrame(GLLib.graphics, EdgeTiles.edgeFrames[t][1], sx, sy, 0);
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
            entity.computeOffset();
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

                entity.computeOffset();
                Drawer dr = GameEngine.sprites[24];

                int animIdx = 1;
                if(entity.kind == 2)
                    animIdx = 0;
                else
                if(entity.kind == 4 && !GameEngine.isBattleMode() && entity.isIdle())
                {
                    GameEngine.saveState();
                    dr.paintFrame(GameEngine.graphics, 3, entity.screenX, entity.screenY, 0);
                    animIdx = 1;
                    GameEngine.restoreState();
                }

                GameEngine.saveState();
                dr.paintFrame(GameEngine.graphics, animIdx, entity.screenX, entity.screenY, 0);
                GameEngine.restoreState();

                // bbox is the shared bounds2 array, not a copy. Each entity overwrites it, and
                // applyBonus sees the frame rect converted to fixed units.
                int[] bbox = bounds2;
                int sx = GLLib.fromFixed(entity.posX);
                int sy = GLLib.fromFixed(entity.posY);
                dr.getFrameRect(bbox, animIdx, sx, sy, 0, false, false);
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
            int[] off = getLabelOffsets(entity);
            int left = off[0] * GameEngine.zoom / GameEngine.getZoomBase();
            int top = off[1] * GameEngine.zoom / GameEngine.getZoomBase();

            while(entity != null)
            {
                entity.computeOffset();
                // The bottom limit is reduced by half of top, so it is not symmetric with the
                // other three edges.
                if(entity.screenX <= right && entity.screenX >= left && entity.screenY <= bottom - top / 2
                && entity.screenY >= top && !entity.hasFlag(4))
                {
                    entity.setFlag(3);
                    if(GameEngine.isOnScreen(entity.bounds))
                    {
                        entity.computeOffset();
                        GameEngine.storeBounds(bounds2);

                        switch(entity.kind)
                        {
                        case 2: // '\002'
                        {
                            boolean detail = GameEngine.highDetail;
                            // The model's palette is set from stats[7] before drawing. It is not
                            // restored afterwards.
                            if(entity.usesCustomPalette())
                                entity.getModel().palette = entity.stats[7];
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
                            drawBar(barX, barY, 30, 4, entity.stats[3], entity.stats[4]);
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
                            if(entity.isHighlighted() && entity.hasFlag(512))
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
                                    Drawer dr = entity.getModel();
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
                                    entity.computeOffset();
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
                                    dr.paintFrame(GameEngine.graphics, animIdx, ex, ey, 0);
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
                                    int ringX = ringOffX * sel.getFacingSign() + baseX;
                                    drawEffect(ringX, baseY, ringWidth, ringHeight, 4, 0xffffff);
                                    int innerHeight = sel.getInnerPixelHeight();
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
                                collectSpriteBounds(marker.getTileSet(), bounds2, seqIdx, frameIdx, selected.posX, selected.posY, 0);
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
                                    int anchorX = entity.screenX + entity.getFacingSign() * 36;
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
                                    int anchorX = entity.screenX + entity.getFacingSign() * 36;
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
                                if(GameEngine.isBattleMode() && (entity.isHighlighted() || entity.isFlipped()) && !entity.isFullHealth() && !entity.isActiveState() && !entity.isDying())
                                {
                                    int anchorX = entity.screenX + entity.getFacingSign() * 36;
                                    entity.setFlag(3);
                                    int anchorY = mapYFromScreen(entity.bounds[1]) - 24;
                                    GameEngine.saveState();
                                    GameEngine.drawHudPanel(5, 61, anchorX, anchorY);
                                    String hpText;
                                    if(entity.isHighlighted())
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
                                drawBar(barOffX * entity.getFacingSign() + baseX - 15, baseY - barOffY * entity.getAnimFrames(), 30, 4, entity.stats[6], entity.getBuildTime());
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
                            if(entity.hasBonusA())
                            {
                                buffName = GameEngine.getString(109);
                                String bv = GameEngine.formatNumber(entity.stats[21]);
                                // Language 15 puts the buff name before the +value. Other
                                // languages put the value first.
                                gain = GameEngine.language != 15 
                                        ? (new StringBuffer("+")).append(bv).append(" ").append(buffName).toString()
                                        : (new StringBuffer()).append(buffName).append(" +").append(bv).toString();
                            } else
                            if(entity.hasBonusB())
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
                            floatBaseS += floatOffX * entity.getFacingSign();
                            // The text starts 5 bar-steps above the frame-count bar position,
                            // rises by stats[20], and is shifted up a further 30.
                            int floatBase = floatBaseY - floatOffY * (entity.getAnimFrames() + 5);
                            floatBase -= entity.stats[20];
                            floatBase -= 30;
                            GameEngine.prepareFont();
                            GameEngine.font.setPalette(2);
                            GameEngine.font.drawString(GameEngine.graphics, gain, floatBaseS, floatBase, 3);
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
        // removeFromList must unlink the head of its list, or this loop never ends.
        for(int i = 0; i < 2; i++)
            while(unitLists[i] != null)
                unitLists[i].removeFromList();
    }

    /**
     * This is a one-shot flag. While set, the marker animation plays forward, and update clears it
     * together with stats[2] and stats[3] of an unequipped selection.
     */
    private static boolean enabled;
}

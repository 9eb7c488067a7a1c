package com.solsatra.android.GAND.GloftTCMF.cloud;

final class Unit {
   static Unit[] unitLists;

   static Unit selected;
   private static Unit[] pendingUnits;
   private static int pendingCount;
   private static PathFinder pathFinder;
   private static int mapWidth;
   private static int mapOffsetX;
   private static int activeCount;
   private static boolean busy;

   static byte[] collisionMap;

   private static boolean blinking;

   int posX;
   int posY;
   int screenX;
   int screenY;
   int id;
   int kind;
   int state;
   int[] stats;
   Unit target;
   private int attackTargetId = -1;

   Unit next;

   private Effect anim;
   private Effect altOverlay;
   Effect actionAnim;
   private Effect auxOverlay;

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

   private int distanceTo(Unit attacker) {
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
      return fx.getTileSet() == GameEngine.effectSprites[27];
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
      byte[] obsMap = GameEngine.obstacleMap;
      GLLib.co();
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

      pendingUnits = new Unit[30];
      pendingCount = 0;

      int quota;
      int avail;
      if (GameEngine.isOwnBase()) {
         avail = 0;
         for (unit = unitLists[1]; unit != null; unit = unit.next) {
            if (unit.kind == 3 && unit.isReady()) {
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
               if (GameEngine.getTime() - GameEngine.getLastSpawnTime(cd) >= spawnDelay) {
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
                  } while (!isAreaFree(tx, ty, 2, 2));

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
      if (GameEngine.isOwnBase()) {
         GameEngine.prepareIdle(GameEngine.idleIndex);

         for (unit = unitLists[1]; unit != null; unit = unit.next) {
            if (unit.kind == 3 && !unit.isBuilt() && !unit.isBuilding() && !unit.isBlocked() && unit.isActiveState() && !unit.isDead()) {
               assignIdleUnit(unit);
            }
         }
      }

      // attach pending units
      if (GameEngine.isOwnBase()) {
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
      if (GameEngine.isOwnBase()) {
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
      return attackTargetId == -1;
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
         activeCount = selected.posY;
      }
   }

   private static int midY(int[] pos) {
      // Same precedence as sumArray: the floor midpoint of elements 1 and 3. For example, 6 and 11
      // give 8.
      return pos[1] + pos[3] >> 1;
   }

   private boolean hasClearPath(int originX, int originY, int targetX, int targetY, int stepSize) {
      // Always reports no clear path when feature 10004 is off.
      if (!GameEngine.isFeatureEnabled(10004)) {
         return false;
      } else {
         // trace line from origin to target checking for collisions
         int dx = targetX - originX;
         int dy = targetY - originY;
         int absDx = GLLib.aI(dx);
         int absDy = GLLib.aI(dy);
         int steps = GLLib.u(absDx / stepSize, absDy / stepSize) + 1;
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
            if (hasUnitAt(sx, sy)) {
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
      return fx != null && fx.getTileSet() == GameEngine.effectSprites[52];
   }

   /**
    * Raises each built kind-3 unit below its max by one level per call. Notifies and saves only
    * once, and only if something changed.
    */
   public static void upgradeAll() {
      // bump level on eligible buildings
      if (GameEngine.isOwnBase()) {
         Unit u = unitLists[1];
         int idx = 0;
         while (u != null) {
            if (u.kind == 3 &&
                    u.isBuilt() &&
                    u.getLevel() < u.getMaxLevel()) {
               u.setLevel(u.getLevel() + 1);
               u.moveBy(u.getAnimId(), -1);
               // idx is used only as a changed flag.
               idx = 1;
            }
            u = u.next;
         }
         if (idx != 0) {
            GameEngine.notifyChange(28);
            if (!GameEngine.isExcludedDevice(GameEngine.deviceName)) {
               GameEngine.saveGame();
            }
         }
      }
   }

   private void attack() {
      // draw the filter effect under the unit when it qualifies
      if ((!GameEngine.isEditing() || isHighlighted() || isHeavy() || (!isReady() && (isDying() || isActiveState()))) &&
              (isHighlighted() || !hasFlag(512)) &&
              !isBuilt() &&
              !isBuilding() &&
              !isLocked() &&
              !isBlocked() &&
              (!isDying() || !isReady())) {
         getFacingSign();
         int anim = getAnimFrames();
         Drawer eff = GameEngine.effectSprites[17];
         // Normal frames come from sheet 17 at 10 + frames - 1. Highlighted units use level
         // clamped to 1..10, giving frames 14 to 23. Units that are not ready but dying or active
         // switch to sheet 50 at frames - 1.
         int animIdx = 10 + anim - 1;
         if (isHighlighted()) {
            animIdx = GameEngine.clamp(getLevel(), 1, 10) + 14 - 1;
         }
         if (!isReady() && (isDying() || isActiveState())) {
            eff = GameEngine.effectSprites[50];
            animIdx = 0 + anim - 1;
         }
         GameEngine.beginDraw();
         computeOffset();
         int sx = screenX;
         int sy = screenY;
         eff.paintFrame(GLLib.oh, animIdx, sx, sy, 0);
         GameEngine.endDraw();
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
      if (findUnit(0) != null) {
         weaponMask |= 1;
      }

      if (findUnit(4) != null) {
         weaponMask |= 0x10;
      }

      if (findUnit(6) != null) {
         weaponMask |= 0x40;
      }

      if (findUnit(2) != null) {
         weaponMask |= 4;
      }

      // match slot mask to icon sprite
      int[][] iconTable = LookupTable.fixedTable;
      for (int i = 0; i < 15; ++i) {
         if (weaponMask == iconTable[i][0]) {
            moveBy(GameEngine.clamp(getLevel(), 1, 10) + iconTable[i][1] - 1, -1);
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

         computeOffset();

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
                    (actionAnim.getTileSet() == GameEngine.uiSprites[35] && actionAnim.getSequenceIndex() == 0) ||
                    isOverlayActive(actionAnim)) {
               if (!GameEngine.hideOverlays || isOverlayActive(actionAnim)) {
                  int dy = getFacingSign() * frameW;
                  int fr = getAnimFrames() + 2;
                  int sy = fr * frameH;
                  // Screen offsets are rescaled by zoomScale over the current zoom so overlays
                  // stay aligned at any zoom.
                  dy = dy * GameEngine.zoomScale / GameEngine.getZoom();
                  sy = sy * GameEngine.zoomScale / GameEngine.getZoom();
                  ax += dy;
                  ay -= sy;
                  // A hidden-tileset overhead overlay is drawn here, under the action effect at
                  // the same aligned point. The overhead pass below skips it.
                  if (auxOverlay != null && isOverlayHidden(auxOverlay)) {
                     drawOverlayAtAligned(auxOverlay, ax, ay, 0, true);
                  }
                  drawOverlayAtAligned(actionAnim, ax, ay, 0, true);
               }
            } else {
               if (actionAnim.getTileSet() == GameEngine.effectSprites[28]) {
                  int dy = getFacingSign() * frameW;
                  int fr = getAnimFrames() - 1;
                  int sy = fr * frameH;
                  dy = dy * GameEngine.zoomScale / GameEngine.getZoom();
                  sy = sy * GameEngine.zoomScale / GameEngine.getZoom();
                  if (isFlipped()) {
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
            if (auxOverlay.getTileSet() == GameEngine.effectSprites[31] ||
                    isOverlayActive(auxOverlay)) {
               int sx = getFacingSign() * frameW;
               int sy = (getAnimFrames() + 2) * frameH;
               sx = sx * GameEngine.zoomScale / GameEngine.getZoom();
               sy = sy * GameEngine.zoomScale / GameEngine.getZoom();
               ax += sx;
               ay -= sy;
            } else {
               int dy;
               if (auxOverlay.getTileSet() == GameEngine.uiSprites[27]) {
                  int dx = getFacingSign() * frameW;
                  int fr = getAnimFrames() + 1;
                  dy = fr * frameH;
                  dx = dx * GameEngine.zoomScale / GameEngine.getZoom();
                  dy = dy * GameEngine.zoomScale / GameEngine.getZoom();
                  ax += dx;
                  ay -= dy;
               } else if (isKindA(auxOverlay)) {
                  int dx = getFacingSign() / 2 * 36;
                  dy = (getAnimFrames() + 2) * 24;
                  dx = dx * GameEngine.zoomScale / GameEngine.getZoom();
                  dy = dy * GameEngine.zoomScale / GameEngine.getZoom();
                  ax += dx;
                  ay -= dy;
               } else if (auxOverlay.getTileSet() == GameEngine.effectSprites[36]) {
                  int dx = getFacingSign() * frameW;
                  int fr = getAnimFrames() - 1;
                  dy = fr * frameH;
                  dx = dx * GameEngine.zoomScale / GameEngine.getZoom();
                  dy = dy * GameEngine.zoomScale / GameEngine.getZoom();
                  ax += dx;
                  ay -= dy;
               }
            }

            drawOverlayAt(auxOverlay, ax, ay, 0);
         }
      }

      // group icon above the unit
      if (isTypeTwenty() && !isDying() && (!GameEngine.isRemoteView() || GameEngine.isSocialView())) {
         // Any exception from the profile or tournament lookups just skips the group icon.
         try {
            int aliasFrame;
            if (GameEngine.groupsEnabled) {
               if (GameEngine.profile.hasKey("name")) {
                  aliasFrame = GameEngine.profile.getIntValue("_group_icon");
               } else {
                  aliasFrame = -1;
               }
            } else if (GameEngine.inTournament()) {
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

               GameEngine.beginDraw();
               GameEngine.uiSprites[46].paintFrame(GLLib.oh, aliasFrame, ax, ay, 0);
               GameEngine.endDraw();
            }
         } catch (Exception ignored) {
         }
      }
   }

   private int getAttackRange() {
      int typeId = stats[0];
      int lvl = getLevel() - 1;
      int dataId = GameEngine.getDataId(typeId);
      int entryId = GameEngine.getEntryId(typeId);

      int range;
      if (dataId != -1 && entryId != -1) {
         // Column 12 of the unit's data, indexed by level - 1.
         range = GameEngine.readData(dataId, entryId, 12, lvl);
         // The 1500 override comes before the multipliers below, so it can be scaled too.
         if (isCharged() && getLevel() >= 10 && GameEngine.random(0, 100) < 20) {
            range = 1500;
         }
         if (hasBuff() && hasDebuff()) {
            range = range * 175 / 100;
         }
         if (!GameEngine.isOwnBase()) {
            int bonus = 0;
            if (GameEngine.hasBonus(1, 0, false) && isGrounded()) {
               bonus += GameEngine.getBonus(1, 0, 10);
            }
            if (GameEngine.hasBonus(1, 4, false)) {
               bonus += GameEngine.getBonus(1, 4, 10);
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
      return isFlipped() || isRanged() || isGrounded();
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
               int txw = GameEngine.touchX - frameW * selected.getAnimFrames();
               int tyh = GameEngine.touchY;
               txw = txw * GameEngine.zoomScale / GameEngine.getZoom();
               tyh = tyh * GameEngine.zoomScale / GameEngine.getZoom();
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
               int txw = GameEngine.touchX - GameEngine.dragStartX;
               txw = GLLib.aC(txw);
               int tyh = GameEngine.touchY - GameEngine.dragStartY;
               tyh = GLLib.aC(tyh);

               // screen -> tile coordinates
               txw = txw * GameEngine.zoomScale / GameEngine.getZoom();
               tyh = tyh * GameEngine.zoomScale / GameEngine.getZoom();
               txw += mapOffsetX;
               tyh += activeCount;
               txw += 9216;
               int tileX = screenToTileX(txw, tyh);
               int tileY = screenToTileY(txw, tyh);

               // check that the footprint stays on the map
               int idxX = selected.getFacingSign() + tileX - 1;
               int idxY = selected.getAnimFrames() + tileY - 1;

               if (inBounds(tileX, tileY) && inBounds(idxX, idxY)) {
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
            selected.computeOffset();
            int dx = GameEngine.scale(36);
            int dy = GameEngine.scale(24);
            int dxw = dx * selected.getFacingSign();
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
}

package com.solsatra.android.GAND.GloftTCMF.cloud;

final class Unit{
	static int busyCount;
	static Unit[] enemies;
	static private int spawning;
	static private PathFinder fog;
	static Unit red;
	static int cursorX;
	static int cursorY;
	private static Unit[] buff = new Unit[10];
	private static Unit[] lists1 = new Unit[110];
	private static Unit[] list = new Unit[60];
	private static long stateTimer = 0;

	int posX, posY;
	Unit next;
	int kind;
	private int active;
	private int velX, velY;
	int screenX, screenY;
	private int offset;
	int[] stats;
	private SoundManager altOverlay;
	private ChainedNode path;
	Unit target;
	private Unit attackerUnit;
	int state;
	int[] bounds = new int[4];

	private void syncPixelPos() {
		this.posX = GLLib.toFixed(this.screenX + GameState.cameraX);
		this.posY = GLLib.toFixed(this.screenY + GameState.cameraY);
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
	 * This does nothing when fog is already null.
	 */
	public static void releaseMapData() {
		if (fog != null) {
			fog.cancelled = false;
			fog.parents = null;
			fog.prevLinks = null;
			fog.nextLinks = null;
			fog.costs = null;
			fog.heuristics = null;
			fog.blockMap = null;
			fog.pathLength = -1;
			fog.pathBuffer = null;
			GLLib.collectGarbage();
			fog = null;
		}
	}

	/**
	 * fog must be non-null here, so this may only run while map data is loaded.
	 */
	private static void flushRender() {
		fog.blockMask = -18;
	}

	public static int getMapWidth() {
		return GameState.mapEntity.stats[0];
	}

	public static int getMapHeight() {
		return GameState.mapEntity.stats[1];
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
			int count = GameState.tempListSize();
			int shortest = Integer.MAX_VALUE;
			int bestCell = -1;
			int i = 0;
			while (i < count) {
				int cell = ((Integer) (GameState.tempList[i])).intValue();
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
					int index = GameState
							.randomInt(0, count - 1);
					int cell = ((Integer) (GameState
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
			GameState.scaleSpeed(isFlipped() ? 1 << 10 : 1 << 9));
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
		if (tileValueAt(screenToTileX(posX, posY), screenToTileY(posX, posY)) == 4) {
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
				GameState.collisionMap[c + r * getMapWidth()] = (byte) value;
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
				attachChild(createUnitAt(1));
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
		for (Unit unit = enemies[1]; unit != null; unit = unit.next) {
			unit.autoAlign();
		}
	}

	public static void boostIdleUnits() {
		if (GameState.isSkirmish()) {
			for (Unit unit = enemies[1]; unit != null; unit = unit.next) {
				if (unit.kind == 3 && !unit.isReady()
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
		int nx = getFacingSign();
		int ny = getAnimFrames();
		return (nx + ny) * 9216 / 2 + (this.posX);
	}

	/**
	 * With nx 2 and ny 3, it gives posY - (-1) * 3072 = posY + 3072.
	 */
	private int getCenterY() {
		int nx = getFacingSign();
		int ny = getAnimFrames();
		return (this.posY) - (nx - ny) * 3 * 2048 / 2;
	}

	/**
	 * The two mode conditions must stay identical. The y shift happens before the tile lookup,
	 * then the tile moves 2 down and 2 right, and the position is snapped to that tile's origin.
	 */
	private void adjustForMode() {
		if (GameState.isLargeMap()
				&& (!GameState.isSurvival() || GameState.isMapExpanded())) {
			posY += 24576;
		}
		int x = screenToTileX(posX, posY);
		int y = screenToTileY(posX, posY);
		if (GameState.isLargeMap()
				&& (!GameState.isSurvival() || GameState.isMapExpanded())) {
			x += 3 - 1;
			y += 3 - 1;
		}
		posX = tileToPixelX(x, y);
		posY = tileToPixelY(x, y);
	}

	private void markCell() {
		if (!this.isBlocked()
				&& (GameState.isSkirmish() || !this.isDead2())
				&& !(this.isReady() && (GameState
						.isSurvival() || GameState
						.isLargeMap()))) {
			if (this.isBuilt()) {
				moveTo(posX, posY, 4);
			} else if (this.isBuilding()) {
				moveTo(posX, posY, 8);
			} else if (this.isHighlighted()) {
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
		int nx = getFacingSign();
		int ny = getAnimFrames();
		GameState.clearTempList(2 * nx + 2 * ny);
		for (int x = x0; x < x0 + nx; x++) {
			int nty = y0 - 1;
			if (nty >= 0 && nty < getMapHeight()) {
				int cell = x + nty * getMapWidth();
				if (isWalkableIndex(cell) && !isOpenIndex(cell)) {
					GameState.addToTempList(new Integer(cell));
				}
			}
			nty = y0 + ny;
			if (nty >= 0 && nty < getMapHeight()) {
				int cell = x + nty * getMapWidth();
				if (isWalkableIndex(cell) && !isOpenIndex(cell)) {
					GameState.addToTempList(new Integer(cell));
				}
			}
		}

		for (int y = y0; y < y0 + ny; y++) {
			int ntx = x0 - 1;
			if (ntx >= 0 && ntx < getMapWidth()) {
				int cell = ntx + y * getMapWidth();
				if (isWalkableIndex(cell) && !isOpenIndex(cell)) {
					GameState.addToTempList(new Integer(cell));
				}
			}
			ntx = x0 + nx;
			if (ntx >= 0 && ntx < getMapWidth()) {
				int cell = ntx + y * getMapWidth();
				if (isWalkableIndex(cell) && !isOpenIndex(cell)) {
					GameState.addToTempList(new Integer(cell));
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
		Unit u = enemies[1];
		int delay = Integer.MAX_VALUE;
		while (u != null) {
			if (u.kind == 3 && u.isHighlighted()) {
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
		for (int i = 0; i < buff.length; i++) {
			buff[i] = null;
		}
		for (int i = 0; i < lists1.length; i++) {
			lists1[i] = null;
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
		return 10 + GameState.clamp(this.getLevel(), 1, 10) - 1;
	}

	private int getMoveCodeRight() {
		return 0 + GameState.clamp(this.getLevel(), 1, 10) - 1;
	}

	private int getMoveCodeA() {
		return 30 + GameState.clamp(this.getLevel(), 1, 10) - 1;
	}

	private int getMoveCodeB() {
		return 20 + GameState.clamp(this.getLevel(), 1, 10) - 1;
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
		int nx = this.getFacingSign();
		int ny = this.getAnimFrames();
		int r1 = this.tileValueAt(x, y - 1);
		int r2 = this.tileValueAt((x),
				this.isLeftBand() ? (y + ny) : (y + nx));
		return this.hasBits(r1, 4) || this.hasBits(r2, 4);
	}

	private boolean isBlockedHorizontal() {
		int x = this.screenToTileX(this.posX, this.posY);
		int y = this.screenToTileY(this.posX, this.posY);
		int nx = this.getFacingSign();
		int ny = this.getAnimFrames();
		int r1 = this.tileValueAt(x - 1, y);
		int r2 = this.tileValueAt(this.isFacingLeft() ? (x + nx)
				: (x + ny), y);
		return this.hasBits(r1, 4) || this.hasBits(r2, 4);
	}

	private void refreshTargetTask() {
		int ani = getAnimFrame();
		if (stats[0] == 9) {
			BitmapFont font = GameState.fonts[42];
			if (altOverlay == null) {
				altOverlay = drawItem(font, altOverlay, ani, -1);
			} else {
				altOverlay.setAnimation(ani, -1);
			}
		}
	}

	private void autoAlign() {
		if (kind == 3 && !isActiveState() && !isDying()
				&& (isScout() || isSiege()) && !isFullHealth()) {
			int a = getAnimFrame();
			int b = getAnimId();
			if (a != b) {
				moveBy(b, -1);
				refreshTargetTask();
			}
		}
	}

	/**
	 * Only the first matching unit is removed, and the loop stops right after removeFromList.
	 */
	private static void playSound(int id, boolean fx) {
		for (Unit torch = enemies[1]; torch != null;) {
			if (torch.kind == 4
					&& torch.stats[2] == id
					&& torch.target != null && torch.target.kind == 3
					&& torch.target.isHighlighted()) {
				GameState.setSlot(id, -1);
				torch.target.addCounter(-1);
				torch.removeFromList();
				break;
			}
			torch = torch.next;
		}
	}

	/**
	 * The comparison uses strict >, so on a range tie a kind-3 target is kept.
	 */
	private static void clearUnit(Unit dead) {
		for (Unit army = enemies[1]; army != null;) {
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
		GameState.totalScoutTime = 0;
		GameState.totalSiegeTime = 0;
		// The counters are reset here because fillRange only adds to them. Type 6 is skipped
		// unless loadsAllObjects() is true.
		fillRange(data, -1, GameState.loadsAllObjects() ? -1 : 6);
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
				if (type == 2 && !GameState.isSkirmish()) {
					continue;
				}
				Unit unit = null;
				try {
					unit = createEntityOfKind(type, stats);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (unit != null) {
					if (unit.kind == 0) {
						GameState.mapEntity = unit;
						if (unit != null) {
							// The map size is read from the entity stored just above. Every cell
							// starts at 1 before any later record is placed.
							GameState.collisionMap = GameState
									.ensureCapacity(GameState.collisionMap,
											getMapWidth()
													* getMapHeight());
							GameState.fillBytes(GameState.collisionMap, (byte) 1);
							spawning = 17;
						}
					} else if (unit.kind == 3 && unit.isHeavy()) {
						red = unit;
					}
					if (unit.kind == 3 && !unit.isBuilt()
							&& !unit.isBuilding() && !unit.isBlocked()
							&& !unit.isReady() && !unit.isDead2()) {
						busyCount++;
						if (unit.isScout() || unit.isHeavy()) {
							GameState.totalScoutTime += unit.getBuildTime();
						}
						if (unit.isSiege() || unit.isHeavy()) {
							GameState.totalSiegeTime += unit.getBuildTime();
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
					if (unit.kind == 3 && unit.isReady()
							&& (GameState.isSurvival() || GameState.isLargeMap())) {
						unit.removeFromList();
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
		if (!GameState.isSkirmish()) {
			int o = 0;
			if (GameState.hasUpgrade(0, 0, !this.isIdle())) {
				int i = 0;
				o = o + GameState.upgradeValue(0, i, 10);
			}
			if (GameState.hasUpgrade(0, 4, ((this.isIdle()) ? (!flag)
					: flag))) {
				o = o + GameState.upgradeValue(0, 4, 10);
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
		if (!GameState.isSkirmish()) {
			int perval = 0;
			if (GameState.hasUpgrade(0, 2, !(this.isIdle())))
			{
				perval = perval + GameState.upgradeValue(0, 2, 11);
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
		if (!GameState.isSkirmish()) {
			int o = 0;
			if (GameState.hasUpgrade(0, 3, !this.isIdle())) {
				o = o + GameState.upgradeValue(0, 3, 12);
			}
			if (GameState.hasUpgrade(0, 4, !this.isIdle())) {
				o = o + GameState.upgradeValue(0, 4, 12);
			}
			this.stats[3] = this.stats[3] * (100 + o) / 100;
		}
		this.stats[4] = this.stats[3];
		if (GameState.isSkirmish() && (!(GameState.isSkirmish() && this.target != null
				&& this.target.kind == 3 && this.target
					.isProtected()))) {
			if (this.isTargetInside()) {
				if (this.target != null) {
					this.setFacing(9, true);
				}
			} else if ((GameState.getTime() - stateTimer) >= 2000) {
				if (this.target != null) {
					Unit lava = findById(1,
							this.stats[6]);
					if (lava.hasFlag(1 << 9)) {
						this.posX = cursorX;
						this.posY = cursorY;
					} else {
						this.posX = lava.posX;
						this.posY = lava.posY;
					}
					stateTimer = GameState.getTime();
					this.setFacing(9, true);
					this.setFlag(3);
					if (GameState.checkBounds(bounds)) {
						GameState.triggerEvent(51);
					}
					this.setActiveFlag(false);
				}
			}
		} else {
			this.stats[15] = 0;
			this.setFacing(1, true);
		}
	}

}

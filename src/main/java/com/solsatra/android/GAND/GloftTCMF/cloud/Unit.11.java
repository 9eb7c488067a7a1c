package com.solsatra.android.GAND.GloftTCMF.cloud;

final class Unit {
	static int cursorX;
	static int cursorY;
	private static int cursorState;
	private static boolean enabled;
	private static boolean busy;
	private static int lastIndexA = -1;
	private static int lastIndexB = -1;
	private static int lastIndexC = -1;
	static boolean drawPending = false;
	private static boolean alertFlag = false;
	static Unit[] unitLists;
	static Unit selected;
	Unit next;
	int id;
	Unit target;
	private Unit attackerUnit;
	long lastTick;
	int kind;
	int[] stats;
	private Effect anim;
	Effect actionAnim;
	int state;
	int[] bounds = new int[4];
	int screenX;
	int screenY;
	int posX;
	int posY;

	public final int getAnimFrames() {
		// Checks run in a fixed order and the first matching category decides the frame count.
		return isReady() ? Game.getSpecialParam(Game.getSpecialIndex(this.stats[0]), 4) : (isBuilding() ? (this
				.isFacingLeft() ? 1 : 2) : (isLocked() ? (this.stats[0] == 19 ? 1
				: 0)
				: (isHeavy() ? 4
						: (isBlocked() ? 1 : (Game.getFrameCount(
								Game.getCategory(this.stats[0]),
								Game.getSubtype(this.stats[0])))))));
	}

	public final int getMaxLevel() {
		return isHeavy() ? 10 : (this.isType1() ? Game.getDecorParam(
				Game.getDecorIndex(this.stats[0]), 1)
				: (this.isReady() || isLocked() ? 1 : (Game.getTypeParam(
						Game.getCategory(this.stats[0]), Game.getSubtype(this.stats[0]),
						9))));
	}

	public final int getAnimId() {
		// The level is clamped to 1..getMaxLevel, so out-of-range levels still map to a valid
		// animation.
		int level = Game.clamp(getLevel(), 1, getMaxLevel());
		int animId;
		if (isSiege() || isScout()) {
			int rate = getProductionRate(-1);
			int quarter;
			if (rate > 0) {
				int amount = -1;
				if (Game.isAlternateMode()) {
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
			animId = Game.clamp(quarter, 0, 3) + ((level - 1) << 2);
		} else {
			animId = isBuilding() ? (Game.isAlternateMode() ? (this.isFacingLeft() ? getMoveCodeA()
					: getMoveCodeB())
					: (this.isFacingLeft() ? getMoveCodeLeft()
							: getMoveCodeRight()))
					: (isBuilt() ? (isFirstBand() ? Game.clamp(getLevel(), 1, 10)
							+ 0
							- 1
							: (isCavalry() ? Game.clamp(getLevel(), 1, 10) + 20 - 1
									: (Game.clamp(getLevel(), 1, 10)) + 10 - 1))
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
				Game.addProgress(1);
			}
		}
		// A ready unit is set to state 6, one of the dying states, and deselected instead of
		// levelling up.
		if (this.isReady()) {
			setState(6);
			if (Unit.selected == this) {
				Unit.selected = null;
			}
			Game.setEditMode(false);
		} else {
			if (Game.isRecording()) {
				Game.recordUnit(this);
			}
			if (!isDead()) {
				setLevel(getLevel() + 1);
				if (Game.isTrackingEnabled()) {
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
							int prevCount = Game.unlockTable[item][prevLevel];
							// This logs only items that become available for the first time, going
							// from a count of zero to a positive one.
							if (Game.unlockTable[item][newLevel] > prevCount && prevCount == 0) {
								int itemId = Game.getItemId(group, index);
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
							int prevCount = Game.unlockTable[item][prevLevel];
							int[][] unlockTable = Game.unlockTable;
							int prevMax = Game.maxCountTable[item][prevLevel];
							int newMax = Game.maxCountTable[item][newLevel];
							// Only items already available at the old level are logged here, so an
							// item first unlocked in this turn is logged once, by the loop above.
							if (newMax > prevMax
									&& prevCount != 0) {
								int itemId = Game.getItemId(group, index);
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
							if (Game.getRequirement(item, 1, 0) == topLevel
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
							int stepCount = Game.requirementData[quest].length / 40;
							int step = 1;
							while (step < stepCount) {
								int required = Game.getRequirement(quest, 2, step);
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
								if (currentLevel == Game.getUnlockLevel(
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
				Game.addReward(Game.getLevelReward(this));
				if (isState(1)) {
					if (this.isHealing()) {
						Game.addStat(3, 1);

					} else {
						if (this.hasBonusA()) {
							Game.addStat(2, 1);
						}

					}
				} else if (isState(2)) {
					if (this.isHeavy()) {
						Game.addStat(4, 1);
					} else if (this.isHealing()) {
						int best = Game.getStat(6, 1);
						if (getLevel() > best) {
							Game.setStat(6, getLevel());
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
			if (!hasBonusB() && !hasBonusA()) {
				lastTick = 0L;
			} else {
				lastTick = Game.currentTime();
			}
			if (hasFlag(64)) {
				if (this.state == 2 || this.state == 1) {
					Game.setEditMode(true);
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
			if (isHighlighted()) {
				propagateActive(false);
			}
			if (!Game.matchesDevice(Game.deviceName)) {
				Game.autoSave();
			}
		}
		if (!isReady()) {
			Game.hideTip(29);
			if (Game.isVisible(this.bounds)) {
				Game.showTip(28);
			}
		}
	}

	public final boolean isActiveState() {
		return this.state == 1 || this.state == 2 || this.state == 3;
	}

	public final int getCost() {
		return (int) ((Game.currentTime() - this.lastTick) / 1000L);
	}

	public final int getAttackPower() {
		int type = this.stats[0];
		int level = getLevel();
		if (type == 6) {
			return Game.getTableValue(3, level);
		}
		if (isReady())
			return Game.getSpecialParam(Game.getSpecialIndex(type), 1);
		if (isType1()) {
			return 0;
		}
		int category = Game.getCategory(type);
		int subtype = Game.getSubtype(type);
		return Game.getLevelValue(category, subtype,
				Game.getCategoryParam(category, 9), level);
	}

	public final void refreshTiles() {
		// Game.restored is set by the restore loop, so a restore fills units in only once.
		if (!Game.isRestoring() || !Game.restored) {
			int spawnX = posX;
			int spawnY = posY;
			clearGrid();
			int pointCount = Game.getSpawnPointCount();
			if (pointCount > 0) {
				int pick = Game.random(0, pointCount - 1);
				int point = ((Integer) Game.spawnPoints[pick])
						.intValue();
				spawnX = spawnPixelX(point) + 9216;
				spawnY = spawnPixelY(point);
			}
			for (int type = 0; type < 10; type++) {
				int count = 0;
				if (Game.isPreset()) {
					// For each of the 10 types, the unit count comes from the preset, the restored
					// data or the game, in that order of precedence.
					count = UnitPreset.counts[type];
				} else if (Game.isRestoring()) {
					count = Game.getRestoredCount(type);
					Game.restored = true;
				} else {
					count = Game.getUnitCount(type, 0);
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
		return (this.hasBonusA() || this.hasBonusB()) ? Game
				.getBonusValue(this.stats[16]) : 0;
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
		if (this.anim == null || this.anim.getTileSet() != Game.tileSets[type]) {
			this.anim = new Effect(Game.tileSets[type], screenX, screenY);
		}
		this.anim.setAnimation(animId, mode);
	}

	public final void moveTo(int col, int row, int turn) {
		int tileX = screenToTileX(col, row);
		int tileY = screenToTileY(col, row);
		int facing = getFacingSign();
		int frames = getAnimFrames();
		setMode(tileX, tileY, facing, frames, turn);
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
				Game.showMessage(119, 0);
				return;
			}
			if (this.isBuilding() == true) {
				// The current frame is saved, the move is made with the cursorState frame, and
				// then the saved frame is put back.
				if (isFullHealth() == false) {
					int frame = getAnimFrame();
					moveBy(cursorState, -1);
					moveTo(cursorX, cursorY, 1);
					moveBy(frame, -1);
				}
				issueStandOrder(true);
			} else {
				if (isFullHealth() == false) {
					moveTo(cursorX, cursorY, 1);
				}
			}
			// Placing a type 1 unit reapplies state 6 to placed units; the loop stops at the first
			// null slot.
			if (this.stats[0] == 1 && Game.placedUnits != null) {
				for (int i = 0; i < Game.getPlacedUnitCount()
						&& Game.placedUnits[i] != null; i++) {
					if (Game.placedUnits[i].state == 6) {
						Game.placedUnits[i].changeState(6,
								true);
					}
				}
			}
			markCell();
			if (isBuilt()) {
				Unit other = unitLists[1];
				while (other != null) {
					if (other.kind == 3 && other.isBuilt()) {
						other.refreshBuilding();
					}
					other = other.next;
				}
			}
			boolean placed;
			if (this.isFullHealth()) {
				setActive(false);
				if (this.isBuilt()) {
					if (lastIndexA == -1) {
						// start with a random even direction
						int direction = Game.random(0, 6);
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
					int limit = Game.getLimit(2, 6, Game
							.getPlayerLevel() - 1);
					boolean limitReached = false;
					if (Game.countItems(2, 6) >= limit) {
						Game.showMessage(240, 1);
						limitReached = true;
					}
					Unit created = null;
					if (limitReached) {
					} else if (Game.canBuild(2, 6, false)) {
						created = createStatic(0, 0, Game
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
							if (created.canPlaceAtTile(newX,
									newY)) {
								found = true;
							}
						}
						// otherwise try the four neighbours in turn
						if (!found && created.canPlaceAtTile(tileX,
								tileY - 1)) {
							newX = tileX;
							newY = tileY - 1;
							lastIndexA = 0;
							found = true;
						}
						if (!found && created.canPlaceAtTile(
								tileX + 1, tileY)) {
							newX = tileX + 1;
							newY = tileY;
							lastIndexA = 2;
							found = true;
						}
						if (!found && created.canPlaceAtTile(tileX,
								tileY + 1)) {
							newX = tileX;
							newY = tileY + 1;
							lastIndexA = 4;
							found = true;
						}
						if (!found && created.canPlaceAtTile(
								tileX - 1, tileY)) {
							newX = tileX - 1;
							newY = tileY;
							lastIndexA = 6;
						}
						created.posX = tileToPixelX(newX, newY);
						created.posY = tileToPixelY(newX, newY);
						created.setHidden2(true);
						created.placeOnMap();
						if (created.isBuilt()) {
							created.refreshBuilding();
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
				Game.setEditMode(true);
			} else {
				if (Game.isTrackingEnabled()) {
					int type = this.stats[0];
					int level = getLevel();
					Tracker.logMove(Tracker.getItemEventId(type),
							Tracker.getItemValue(type, level));
				}
				placed = false;
			}
			setReady(false);
			if (!Game.matchesDevice(Game.deviceName)) {
				Game.autoSave();
			}
			Game.setPlacementResult(placed);
			Game.showTip(39);
		} else {
			Game.setPlacementResult(false);
			// Cancelling a unit at full health removes it and returns early, repeating the common
			// cleanup below without refreshing the move grid.
			if (this.isFullHealth() == true) {
				Unit.selected = null;
				removeFromList();
				Game.setEditMode(false);
				Unit.busy = false;
				Game.closeMenu();
				Game.setHudVisible(true);
				Game.startFade(255, -25);
				return;
			}
			// Cancel puts the selected unit back at the cursor position and frame.
			if (Unit.selected != null) {
				selected.posX = Unit.cursorX;
				selected.posY = Unit.cursorY;
				selected.moveBy(cursorState, -1);
			}
		}
		setReady(false);
		Unit.enabled = true;
		setSelected(false);
		refreshMoveGrid(true);
		Unit.busy = false;
		Game.closeMenu();
		Game.setHudVisible(true);
		Game.startFade(255, -25);
	}

}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Item screens each run their own modal loop. Every frame ends with clearReleased, requestRepaint,
 * clearKeyQueue and an 80 ms wait, so the caller blocks until the loop ends. That is about 12
 * frames per second.
 */
public class Hud {

	public static Image[] images;

	public static int[][] frameSizes;

	public static int colorDark = 4414049;

	public static int colorMid = 1318179;

	public static int colorShadow = 1979965;

	public static int colorHighlight = 5072751;

	public static int accentColor = 527126;

	public static int bufferSize = 77;

	/**
	 * Centres a 176x208 layout on the screen; for example, a 240x320 screen gives originX 32 and
	 * originY 56. These are static finals computed once when the class loads, so Screen's size
	 * must already be set by then.
	 */
	public static final int originX = (Screen.screenWidth - 176) / 2;

	public static final int originY = (Screen.screenHeight - 208) / 2;

	public static int[] cellValues;

	public static int shiftedOffset;

	public static String[] beastNames = { "朱雀", "混沌", "白虎", "菲凤", "刑天",
			"青龙", "叶凌云" };

	public int rowCount = 3;

	public static int firstStat = 1;

	public static int modeDown = 2;

	/**
	 * Uses the item on the current sprite and shows its HP and MP bars. For type 56 nothing is
	 * drawn, but the loop still waits for a key.
	 */
	private void drawUpgradeMenu(Graphics graphics, Hero item) {
		boolean done = false;
		boolean applied = false;

		while (!done) {
			Screen.advanceFrame();
			if (item.typeId != 56) {
				this.drawFrame(graphics, originX + 15, originY + 50, 146, 108,
						colorHighlight);
				this.drawBanner(graphics, originX + 68, originY + 59, 55, 10);
				graphics.setClip(originX + 15 + 15 + 58 - frameSizes[27][2] / 2,
						originY + 50 + 5, frameSizes[27][2],
						frameSizes[27][3]);
				// Clipping to one frame and shifting the strip up by 9 frame heights shows frame 9
				// of images[27]. Anchor 17 is TOP|HCENTER.
				graphics.drawImage(images[27], originX + 15 + 15 + 58, originY
						+ 50 + 5 - 9 * frameSizes[27][3], 17);
				// The loop redraws every frame, so this flag makes HP/MP apply only once per
				// opening.
				if (!applied) {
					if (item.getTypeId() == 29
							&& Game.sceneManager.getValue8(item.getTypeId()) != 0) {
						Game.currentMap.currentSprite.addHp(Game.sceneManager
								.getValue8(item.getTypeId()));
						applied = true;
					}

					if (item.getTypeId() == 30
							&& Game.sceneManager.getValue9(item.getTypeId()) != 0) {
						Game.currentMap.currentSprite.addMp(Game.sceneManager
								.getValue9(item.getTypeId()));
						applied = true;
					}

					// Type 31 adds both values without the nonzero checks used for 29 and 30.
					if (item.getTypeId() == 31) {
						Game.currentMap.currentSprite.addHp(Game.sceneManager
								.getValue8(item.getTypeId()));
						Game.currentMap.currentSprite.addMp(Game.sceneManager
								.getValue9(item.getTypeId()));
						applied = true;
					}
				}

				this.drawBanner(graphics, originX + 31, originY + 85, 122, 17);
				this.drawDirectionalBar(graphics, originX + 31, originY + 90,
						Game.currentMap.currentSprite.getCurrentHp(), Game.currentMap.currentSprite
								.getMaxHp(), firstStat);
				this.drawBanner(graphics, originX + 31, originY + 116, 122, 17);
				this.drawDirectionalBar(graphics, originX + 31, originY + 120,
						Game.currentMap.currentSprite.getMp(), Game.currentMap.currentSprite
								.getMaxMp(), modeDown);
				this.drawTurnMarker(graphics, originX + 15, originY + 50, 146,
						108);
			}

			// resetKeys on exit keeps the closing press from reaching the menu underneath.
			if (Screen.isSelectPressed() || Screen.isKeyJustPressed(256)) {
				done = true;
				Screen.resetKeys();
			} else if (Screen.isActionKeyPressed()) {
				done = true;
				Screen.resetKeys();
			}

			Screen.clearReleased();
			Game.canvas.requestRepaint();
			Screen.clearKeyQueue();
			Game.waitMillis(80L);
		}

	}

	/**
	 * Shows the item's name, its description, and up to two skill entries, with a scrollable text
	 * box.
	 */
	private void drawItemInfo(Graphics graphics, Hero item) {
		boolean done = false;
		int scroll = 0;
		int firstSkill = Game.sceneManager.getValueO(item.getTypeId());
		int secondSkill = item.getCountdown();
		String text;
		// Four branches cover which of the two skill ids are nonzero, so a zero id is never looked
		// up.
		if (secondSkill != 0 && firstSkill != 0) {
			text = Game.sceneManager.getString(item.getTypeId()) + "：|"
					+ Game.sceneManager.getStringAlt(item.getTypeId())
					+ "|" + Game.sceneManager.getSkillString(firstSkill) + "：|"
					+ Game.sceneManager.getSkillStringAlt(firstSkill) + "|"
					+ Game.sceneManager.getSkillString(secondSkill) + "：|"
					+ Game.sceneManager.getSkillStringAlt(secondSkill);
		} else if (secondSkill != 0) {
			text = Game.sceneManager.getString(item.getTypeId()) + "：|"
					+ Game.sceneManager.getStringAlt(item.getTypeId())
					+ "|" + Game.sceneManager.getSkillString(secondSkill) + "：|"
					+ Game.sceneManager.getSkillStringAlt(secondSkill);
		} else if (firstSkill != 0) {
			text = Game.sceneManager.getString(item.getTypeId()) + "：|"
					+ Game.sceneManager.getStringAlt(item.getTypeId())
					+ "|" + Game.sceneManager.getSkillString(firstSkill) + "：|"
					+ Game.sceneManager.getSkillStringAlt(firstSkill) + "|";
		} else {
			text = Game.sceneManager.getString(item.getTypeId()) + "：|"
					+ Game.sceneManager.getStringAlt(item.getTypeId())
					+ "|";
		}

		// The text does not change while the loop runs, so line counts are measured once here.
		int totalLines = TextBox.countLines(Game.graphics, text, originX + 2 + 2,
				originY + 55 + 2, 144);
		int visibleLines = TextBox.measureFittingLines(Game.graphics, originX + 2
				+ 2, originY + 55 + 2, 144, 130);

		while (!done) {
			Screen.advanceFrame();
			this.drawFrame(graphics, originX + 2, originY + 5, 172, 183,
					colorHighlight);
			this.drawBanner(graphics, originX + 20, originY + 16, 146, 27);
			graphics.setClip(originX + 20, originY + 16, 146, 27);
			graphics.setColor(16711680);
			Game.drawAlignedDefault(graphics, Game.sceneManager.getString(item.getTypeId()),
					Screen.screenWidth / 2, originY + 30, 3);
			this.drawFrame(graphics, originX + 2 + 5, originY + 55, 152, 133,
					colorHighlight);
			TextBox.textColor = 0;
			graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
			TextBox.wrapTextHeight(Game.graphics, text, scroll, originX
					+ 2 + 4 + 9, originY + 55 + 2, 144, 130);
			// When the last page is reached, the slider is given visibleLines - 1 instead of
			// scroll.
			this.drawSlider(
					graphics,
					originX + 2 + 172 - 10,
					originY + 55,
					130,
					scroll + visibleLines >= totalLines ? visibleLines - 1
							: scroll, visibleLines, 0);
			if (Screen.isSelectPressed() || Screen.isKeyJustPressed(256)) {
				done = true;
				Screen.resetKeys();
			} else if (Screen.isActionKeyPressed()) {
				done = true;
				Screen.resetKeys();
			} else if (Screen.isKeyJustPressed(1)) {
				--scroll;
				if (scroll < 0) {
					scroll = 0;
				}
			} else if (Screen.isKeyJustPressed(16)) {
				++scroll;
				// Scroll ranges from 0 to totalLines - visibleLines; for example, 12 lines with 8
				// visible gives 0..4. If all lines fit, the step is undone and scroll stays 0.
				if (visibleLines + scroll > totalLines) {
					--scroll;
				}
			}

			Screen.clearReleased();
			Game.canvas.requestRepaint();
			Screen.clearKeyQueue();
			Game.waitMillis(80L);
		}

	}

	/**
	 * Picks a count, applies count * unitValue through onStat, and consumes that many items. A
	 * second select then closes the screen.
	 */
	private void drawQuantityPicker(Graphics graphics, Hero item) {
		boolean done = false;
		int count = 1;
		int maxCount = 1;
		// Only kinds 6 and 7 allow more than one; their rank is the upper limit. Every other kind
		// is fixed at 1.
		if (this.isEquippable(item.getTypeId())) {
			maxCount = item.getRank();
		}

		boolean confirmed = false;

		while (!done) {
			Screen.advanceFrame();
			this.drawFrame(graphics, originX + 15, originY + 50, 146, 108,
					colorHighlight);
			this.drawBanner(graphics, originX + 68, originY + 59, 50, 10);
			graphics.setClip(originX + 38 + 50 - frameSizes[27][2] / 2,
					originY + 54 + 2, frameSizes[27][2],
					frameSizes[27][3]);
			// Shows frame 7 of the images[27] strip.
			graphics.drawImage(images[27], originX + 38 + 50, originY + 54 + 2
					- 7 * frameSizes[27][3], 17);
			if (!confirmed) {
				this.drawBanner(graphics, originX + 73, originY + 90, 42, 15);
				this.drawSmallNumber(graphics, originX + 38 + 50 - 10 - 3,
						originY + 78 + 15, count, 0);
				this.drawEdgeCaps(graphics, originX + 38 + 50 - 10 + 5,
						originY + 78 + 13);
				this.drawBanner(graphics, originX + 39, originY + 112, 43, 15);
				graphics.setClip(originX + 38 + 10 - 10, originY + 54 + 100 - 40,
						25, 13);
				graphics.setColor(16777215);
				Game.drawAlignedDefault(graphics, statNames[11],
						originX + 38 + 10 - 10, originY + 54 + 100 - 40, 20);
				this.drawBanner(graphics, originX + 96, originY + 112, 60, 15);
				// The unit value is truncated before multiplying, to match the amount applied
				// below. For example, slot 50 and level 2 give 50*3*14/100 = 21, so a count of 3
				// shows 63.
				this.drawLongNumber(
						graphics,
						originX + 38 + frameSizes[4][2] + 10 + 40,
						originY + 54 + 100 - 40 + 2,
						count * (item.getSlot() * (item.getLevel() + 1) * 14 / 100),
						1);
			} else {
				this.drawBanner(graphics, originX + 39, originY + 92, 43, 15);
				graphics.setClip(originX + 39, originY + 92, 25, 15);
				graphics.setColor(16777215);
				Game.drawAlignedDefault(graphics, statNames[11], originX + 39,
						originY + 92 + 2, 20);
				this.drawBanner(graphics, originX + 96, originY + 92, 60, 15);
				graphics.setClip(originX + 96, originY + 93, frameSizes[29][2],
						frameSizes[29][3]);
				graphics.drawImage(images[29], originX + 96, 149, 20);
				this.drawLongNumber(
						graphics,
						originX + 38 + frameSizes[4][2] + 10 + 36,
						originY + 54 + 100 - 40 + 2 - 20,
						count * (item.getSlot() * 14 / 100), 1);
			}

			this.drawTurnMarker(graphics, originX + 15, originY + 50, 146, 108);
			// Repeat firing lets a held key keep stepping the count, clamped to 1..maxCount.
			if (Screen.isRepeatFired(1)) {
				if (!confirmed) {
					++count;
					if (count >= maxCount) {
						count = maxCount;
					}
				}
			} else if (Screen.isRepeatFired(16)) {
				if (!confirmed) {
					--count;
					if (count < 1) {
						count = 1;
					}
				}
			} else if (Screen.isSelectPressed() || Screen.isKeyJustPressed(256)) {
				// The confirmed flag stops a second select from applying and consuming again.
				if (!confirmed) {
					int unitValue = item.getSlot() * (item.getLevel() + 1)
							* 14 / 100;
					Game.currentMap.currentSprite.onStat(count * unitValue);
					this.consumeItem(item, count);
					confirmed = true;
				} else {
					done = true;
				}
			} else if (Screen.isActionKeyPressed()) {
				// Before confirming, this closes without applying anything.
				done = true;
			}

			Screen.clearReleased();
			Game.canvas.requestRepaint();
			Screen.clearKeyQueue();
			Game.waitMillis(80L);
		}

	}

	/**
	 * The result is rolled and the item consumed on the first frame. The progress bar only delays
	 * showing it.
	 */
	private void drawCraftProgress(Graphics graphics, Hero item) {
		int level = item.getLevel();
		boolean rolled = false;
		boolean done = false;
		int progress = 0;
		// The roll happens before the loop, so redraws never reroll.
		int roll = Util.randomRange(0, 100);
		int resultId = -1;

		while (!done) {
			Screen.advanceFrame();
			this.drawFrame(graphics, originX + 15, originY + 50, 146, 108,
					colorHighlight);
			this.drawBanner(graphics, originX + 68, originY + 59, 50, 10);
			graphics.setClip(originX + 15 + 15 + 58 - frameSizes[27][2] / 2,
					originY + 50 + 5, frameSizes[27][2],
					frameSizes[27][3]);
			graphics.drawImage(images[27], originX + 15 + 15 + 58, originY
					+ 50 - 8 * frameSizes[27][3] + 5, 17);
			// Progress rises by 1 per frame, so at least 100 frames pass before the result shows.
			if (progress < 100) {
				++progress;
				graphics.setClip(originX + 15 + 15, originY + 50 + 50, 118, 12);
				graphics.setColor(0);
				graphics.drawRect(originX + 15 + 15, originY + 50 + 50, 116, 3);
				graphics.setColor(16711680);
				// The inner fill is 114 px wide; at progress 50 it is 57 px.
				graphics.fillRect(originX + 15 + 15 + 1, originY + 50 + 50 + 1, progress * 114 / 100, 2);
				this.drawBanner(graphics, originX + 53, originY + 109, 78, 26);
				graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
				graphics.setColor(16777215);
				Game.drawAlignedText(graphics, String.valueOf(String.valueOf((new StringBuffer())
								.append(progress).append("%"))), Screen.screenWidth / 2, originY + 50 + 50 + 4 + 10, 17);
			} else {
				this.drawBanner(graphics, originX + 55, originY + 109, 78, 18);
				graphics.setColor(16711680);
				graphics.setClip(originX + 15 + 15, originY + 50 + 50 + 4 + 10, 116, 12);
				Game.drawAlignedDefault(graphics, Game.sceneManager.getString(resultId),
						Screen.screenWidth / 2, originY + 50 + 50 + 4 + 10, 17);
				this.drawTurnMarker(graphics, originX + 15, originY + 50, 146, 108);
			}

			if (!rolled) {
				// Pick the result from the roll, starting at the item's level
				for (int step = level; step >= 0; --step) {
					// Each step down raises the threshold by 10. At level 3, roll < 80 picks step
					// 3, < 90 picks step 2, and < 100 picks step 1. Steps above 10 have a
					// threshold of 0 or less, so they never match. If level is negative, the loop
					// does not run and resultId stays -1.
					if (roll < (11 - step) * 10) {
						this.consumeItem(item, 1);
						resultId = this.getItemAt(step);
						this.addItems(resultId, 1, 0);
						rolled = true;
						break;
					}
				}
			}

			// Closing keys are ignored until the bar is full, but keys are still reset every
			// press.
			if (Screen.isSelectPressed() || Screen.isKeyJustPressed(256)) {
				if (progress >= 100) {
					done = true;
				}

				Screen.resetKeys();
			} else if (Screen.isActionKeyPressed()) {
				if (progress >= 100) {
					done = true;
				}

				Screen.resetKeys();
			}

			Screen.clearReleased();
			Game.canvas.requestRepaint();
			Screen.clearKeyQueue();
			Game.waitMillis(80L);
		}

	}

	private int getItemAt(int index) {
		return Game.sceneManager.findIndex(index);
	}

	/**
	 * Same kinds as isEquippable: 6 or 7.
	 */
	private boolean isWearable(int itemId) {
		int kind = Game.sceneManager.getValue(itemId);
		return kind == 7 || kind == 6;
	}

	public boolean isEquippable(int itemId) {
		int kind = Game.sceneManager.getValue(itemId);
		return kind == 7 || kind == 6;
	}

	public boolean isSpecialItem(int itemId) {
		return Game.sceneManager.getValue(itemId) == 8;
	}

	private boolean isCharm(int itemId) {
		return Game.sceneManager.getValue(itemId) == 7;
	}

	/**
	 * Kinds 1-4 and 6-8 qualify; 5 and anything else do not.
	 */
	private boolean isUpgradable(int itemId) {
		int kind = Game.sceneManager.getValue(itemId);
		return kind == 7 || kind == 6 || kind == 1 || kind == 2
				|| kind == 3 || kind == 4 || kind == 8;
	}

	public static boolean hasType(int itemId, int type) {
		return Game.sceneManager.getValue(itemId) == type;
	}

	private boolean isBasicType(int itemId) {
		int kind = Game.sceneManager.getValue(itemId);
		return kind == 1 || kind == 2 || kind == 3 || kind == 4;
	}

	private boolean isMinorType(int itemId) {
		int kind = Game.sceneManager.getValue(itemId);
		return kind == 1 || kind == 2 || kind == 3;
	}

	// Items page: stat strip for the selected item.
	private void drawItemStats(Graphics graphics, int itemId, int x, int y) {
		// Rows are stacked by rowHeight, and the second column is 80 px right of the first.
		int rowHeight = 8 + frameSizes[0][3];
		int cellWidth = frameSizes[0][2];
		int cellHeight = frameSizes[0][3];
		int labelWidth = 25;
		int clipHeight = 25;
		int bannerUnit = 25;
		int row = 0;
		int labelX = 15;
		int iconX = 8;
		int valueGap = 9;
		// Text and note kinds show only their description and skip the stat rows.
		if (Game.sceneManager.getValue(itemId) == Constants.KIND_TEXT || Game.sceneManager.getValue(itemId) == Constants.KIND_NOTE) {
			this.drawBanner(graphics, x + 15, y + 5 + 2, 152, 65);
			graphics.setClip(x + 15, y + 5, 152, 65);
			TextBox.textColor = colorHighlight;
			TextBox.drawWrappedTextRight(Game.graphics,
							Game.sceneManager.getStringAlt(itemId), 0, x + 15, y + 5 + 5, 144, 65, true);
			return;
		}

		// This row appears only when getValueO is nonzero, so every row below shifts down when it
		// is present.
		if (Game.sceneManager.getValueO(itemId) != 0) {
			this.drawBanner(graphics, x + 15, y + 5 + rowHeight * row, bannerUnit * 3, cellHeight);
			graphics.setClip(x + labelX, y + 5 + rowHeight * row, labelWidth, clipHeight);
			graphics.setColor(16777215);
			Game.drawAlignedDefault(graphics, statNames[9], x + labelX, y + 5 + rowHeight * row, 20);
			// For kind 5, getValueO indexes statNames rather than the skill table.
			if (hasType(itemId, 5)) {
				graphics.setClip(x + labelX, y + 5 + rowHeight * row, frameSizes[3][2], clipHeight);
				Game.drawAlignedDefault(graphics, statNames[Game.sceneManager.getValueO(itemId)],
								x + labelX + labelWidth + 9, y + 5 + rowHeight * row, 20);
			} else {
				graphics.setClip(x + labelX, y + 5 + rowHeight * row, frameSizes[3][2], clipHeight);
				Game.drawAlignedDefault(graphics, Game.sceneManager.getSkillString(Game.sceneManager.getValueO(itemId)),
								x + labelX + labelWidth + 9 - 2, y + 5 + rowHeight * row, 20);
			}

			this.drawBanner(graphics, x + 15 + 80, y + 5 + rowHeight * row, bannerUnit * 3, cellHeight);
			graphics.setClip(x + labelX + 80, y + 5 + rowHeight * row, labelWidth, clipHeight);
			graphics.setColor(16777215);
			Game.drawAlignedDefault(graphics, statNames[13], x + labelX + 80, y + 5 + rowHeight * row, 20);
			// A zero getValueP shows a fixed placeholder instead of a skill name.
			if (Game.sceneManager.getValueP(itemId) != 0) {
				graphics.setClip(x + labelX + 80 + 33, y + 5 + rowHeight * row, frameSizes[3][2], clipHeight);
				Game.drawAlignedDefault(graphics, Game.sceneManager.getSkillString(Game.sceneManager.getValueP(itemId)),
								x + labelX + 80 + 33, y + 5 + rowHeight * row, 20);
			} else {
				graphics.setClip(x + labelX + 80 + 33, y + 5 + rowHeight * row, frameSizes[3][2], clipHeight);
				Game.drawAlignedDefault(graphics, "空", x + labelX + 80 + 33,
								y + 5 + rowHeight * row, 20);
			}

			++row;
		}

		this.drawBanner(graphics, x + 15, y + 5 + rowHeight * row, bannerUnit * 3, cellHeight);
		graphics.setClip(x + labelX, y + 5 + rowHeight * row, labelWidth, clipHeight);
		graphics.setColor(16777215);
		Game.drawAlignedDefault(graphics, statNames[3], x + labelX, y + 5 + rowHeight * row, 20);
		// A zero value is drawn in style 0 with no icon. A nonzero value gets the images[1] icon
		// and style 4.
		if (Game.sceneManager.getValue4(itemId) == 0) {
			this.drawSmallNumber(graphics, x + labelX + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, Game.sceneManager.getValue4(itemId), 0);
		} else {
			this.drawSpriteCell(graphics, images[1], x + iconX + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, 11, 4);
			this.drawSmallNumber(graphics, x + labelX + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, Game.sceneManager.getValue4(itemId), 4);
		}

		this.drawBanner(graphics, x + 15 + 80, y + 5 + rowHeight * row, bannerUnit * 3, cellHeight);
		graphics.setClip(x + labelX + 80, y + 5 + rowHeight * row, labelWidth, clipHeight);
		graphics.setColor(16777215);
		Game.drawAlignedDefault(graphics, statNames[4], x + labelX + 80, y + 5 + rowHeight * row, 20);
		if (Game.sceneManager.getValue6(itemId) == 0) {
			this.drawSmallNumber(graphics, x + labelX + 80 + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, Game.sceneManager.getValue6(itemId), 0);
		} else {
			this.drawSpriteCell(graphics, images[1], x + iconX + 80 + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, 11, 4);
			this.drawSmallNumber(graphics, x + labelX + 80 + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, Game.sceneManager.getValue6(itemId), 4);
		}

		++row;
		this.drawBanner(graphics, x + 15, y + 5 + rowHeight * row, bannerUnit * 3, cellHeight);
		graphics.setClip(x + labelX, y + 5 + rowHeight * row, labelWidth, clipHeight);
		graphics.setColor(16777215);
		Game.drawAlignedDefault(graphics, statNames[5], x + labelX, y + 5 + rowHeight * row, 20);
		if (Game.sceneManager.getValue5(itemId) == 0) {
			this.drawSmallNumber(graphics, x + labelX + labelWidth + valueGap,
					y + 5 + 1 + rowHeight * row, Game.sceneManager.getValue5(itemId), 0);
		} else {
			this.drawSpriteCell(graphics, images[1], x + iconX + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, 11, 4);
			this.drawSmallNumber(graphics, x + labelX + labelWidth + valueGap,
					y + 5 + 1 + rowHeight * row, Game.sceneManager.getValue5(itemId), 4);
		}

		this.drawBanner(graphics, x + 15 + 80, y + 5 + rowHeight * row, bannerUnit * 3, cellHeight);
		graphics.setClip(x + labelX + 80, y + 5 + rowHeight * row, labelWidth, clipHeight);
		graphics.setColor(16777215);
		Game.drawAlignedDefault(graphics, statNames[6], x + labelX + 80, y + 5 + rowHeight * row, 20);
		if (Game.sceneManager.getValue7(itemId) == 0) {
			this.drawSmallNumber(graphics, x + labelX + 80 + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, Game.sceneManager.getValue7(itemId), 0);
		} else {
			this.drawSpriteCell(graphics, images[1], x + iconX + 80 + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, 11, 4);
			this.drawSmallNumber(graphics, x + labelX + 80 + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, Game.sceneManager.getValue7(itemId), 4);
		}

		++row;
		this.drawBanner(graphics, x + 15, y + 5 + rowHeight * row, bannerUnit * 3, cellHeight);
		graphics.setClip(x, y + 5 + rowHeight * row, 176, clipHeight);
		graphics.setColor(16777215);
		Game.drawAlignedDefault(graphics, statNames[19], x + labelX, y + 5 + rowHeight * row, 20);
		if (Game.sceneManager.getValue8(itemId) == 0) {
			this.drawSmallNumber(graphics, x + labelX + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, 0, 0);
		} else {
			this.drawSpriteCell(graphics, images[1], x + iconX + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, 11, 4);
			this.drawSmallNumber(graphics, x + labelX + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, Game.sceneManager.getValue8(itemId), 4);
		}

		this.drawBanner(graphics, x + 15 + 80, y + 5 + rowHeight * row, bannerUnit * 3, cellHeight);
		graphics.setClip(x, y + 5 + rowHeight * row, 176, clipHeight);
		graphics.setColor(16777215);
		Game.drawAlignedDefault(graphics, statNames[21], x + labelX + 80, y + 5 + rowHeight * row, 20);
		if (Game.sceneManager.getValue9(itemId) == 0) {
			this.drawSmallNumber(graphics, x + labelX + 80 + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, 0, 0);
		} else {
			this.drawSpriteCell(graphics, images[1], x + iconX + 80 + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, 11, 4);
			this.drawSmallNumber(graphics, x + labelX + 80 + labelWidth + valueGap,
					y + 5 + rowHeight * row + 1, Game.sceneManager.getValue9(itemId), 4);
		}

		++row;
		// Craft-material items get an extra red note on the next row.
		if (Game.sceneManager.getValue(itemId) == Constants.KIND_CRAFT) {
			this.drawBanner(graphics, x + 15 + 15 + bannerUnit - 5,
					y + 5 + rowHeight * row, bannerUnit * 4, cellHeight);
			graphics.setClip(x + labelX + 37, y + 5 + rowHeight * row,
					cellWidth * 5, clipHeight);
			graphics.setColor(16711680);
			Game.drawAlignedDefault(graphics, "锻造专用材料", x + labelX + 37,
					y + 5 + rowHeight * row, 20);
		}
	}

	/**
	 * Top-level stats screen. Select opens the item list, and the action key closes it.
	 */
	private void drawMainMenu(Graphics graphics) {
		boolean done = false;

		while (!done) {
			Screen.advanceFrame();
			this.drawPanel(graphics, false);
			this.drawStatsPanel(graphics);
			this.drawIndicator(graphics, 0);
			if (!Screen.isSelectPressed() && !Screen.isKeyJustPressed(256)) {
				if (Screen.isActionKeyPressed()) {
					done = true;
					Screen.clearReleased();
					Screen.resetKeys();
				}
			} else {
				// A null cellValues shows notice 10 instead of the list.
				if (cellValues != null) {
					this.runItemList(graphics);
				} else {
					this.showNotice(graphics, 10);
				}

				Screen.resetKeys();
			}

			Screen.clearReleased();
			Game.canvas.requestRepaint();
			Screen.clearKeyQueue();
			Game.waitMillis(80L);
		}

	}

}

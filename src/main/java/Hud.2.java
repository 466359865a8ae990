import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hud {
	public static Image[] images;
	public static int[][] imageSizes;
	public static int maxValue = 800;
	public static int frameColor = 4414049;
	public static int shadowColor = 1318179;
	public static int highlightColor = 1979965;
	public static int panelColor = 5072751;
	/**
	 * Centres a 176 by 208 layout on the screen. On a 240-wide screen offsetX is (240 - 176) / 2 =
	 * 32. A screen smaller than the layout gives a negative offset.
	 */
	public static final int offsetX = (GameCanvas.screenWidth - 176) / 2;
	public static final int offsetY = (GameCanvas.screenHeight - 208) / 2;
	public static Item currentItem;
	public static int[] valueTable;
	public static Item[] inventory = new Item[0];
	public static int itemCount;
	public static Item[] equippedPair = new Item[2];
	public int[] taskIds = new int[0];
	public static int lastTaskId = 0;
	public static int lastTaskTarget = 0;
	public static String[] heroNames = {
			"朱雀", "混沌", "白虎",
			"菲凤", "刑天", "青龙", "叶凌云" };
	/**
	 * Seventeen entries from 0 to 1600. Entry n equals n * 100.
	 */
	public static int[] thresholds = { 0, 100, 200, 300, 400, 500,
			600, 700, 800, 900, 1000, 1100, 1200, 1300,
			1400, 1500, 1600 };
	public int columnCount = 3;
	// Upgrade slots: the item being upgraded and its three materials
	public static Item targetItem = null;
	public static Item materialMiddle = null;
	public static Item materialTop = null;
	public static Item materialBottom = null;
	public static int cursorPad = 2;
	public int stage = 1;

	public void runCombineScreen(Graphics graphics) {
		int done = 0;
		int tick = 0;
		int scroll = 0;
		int cursor = 0;
		// Slots start empty each time the screen opens. The exit branch returns any placed items
		// first, so nothing is lost between visits.
		materialBottom = null;
		materialTop = null;
		materialMiddle = null;
		targetItem = null;
		boolean lastSucceeded = false;
		while (done == 0) {
			tick++;
			// tick % 1 is always 0, so scroll advances every frame and cycles from -105 through
			// 105.
			if (tick % 1 == 0) {
				tick = 0;
				if (++scroll > 105) {
					scroll = -105;
				}
			}
			GameCanvas.beginFrame();
			drawPanel(graphics, false);
			drawIndicator(graphics, offsetX + 88, offsetY + 2, 0);
			drawHeader(graphics, 1);
			drawFrame(graphics, offsetX + 2, offsetY + 94, 172, 90, panelColor);
			// The clip is centred on the centre of an images[2]-sized cell. images[28], drawn with
			// HCENTER|VCENTER, is therefore cut to that area.
			graphics.setClip(offsetX + 30 + imageSizes[2][0] / 2 - imageSizes[28][0] / 2,
					offsetY + 12 + imageSizes[0][3] + imageSizes[2][1] / 2 + (2 + imageSizes[2][1]) - imageSizes[28][1] / 2,
					imageSizes[28][0], imageSizes[28][1]);
			// Anchor 1|2 is HCENTER|VCENTER. Anchor 4|0x10 is LEFT|TOP.
			graphics.drawImage(images[28], offsetX + 30 + imageSizes[2][0] / 2,
					offsetY + 12 + imageSizes[0][3] + (2 + imageSizes[2][1]) + imageSizes[2][1] / 2, 1 | 2);
			graphics.drawImage(images[25], offsetX + 30 + imageSizes[2][0] / 2,
					offsetY + 12 + imageSizes[0][3] + (2 + imageSizes[2][1]) + imageSizes[2][1] / 2, 1 | 2);
			graphics.setClip(offsetX + 30 + (2 + imageSizes[2][0]) * 2, offsetY + 12 + imageSizes[0][3] + (2 + imageSizes[2][1]),
					imageSizes[2][0], imageSizes[2][1]);
			graphics.setColor(panelColor);
			graphics.fillRect(offsetX + 30 + (2 + imageSizes[2][0]) * 2, offsetY + 12 + imageSizes[0][3] + (2 + imageSizes[2][1]),
					imageSizes[2][0], imageSizes[2][1]);
			graphics.drawImage(images[2], offsetX + 30 + (2 + imageSizes[2][0]) * 2,
					offsetY + 12 + imageSizes[0][3] + (2 + imageSizes[2][1]), 4 | 0x10);
			// Reset the clip to the full screen. Otherwise the clip from the slot drawing would
			// cut off images[63].
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			GameCore.canvas.drawTransformedImage(images[63], 0, 0, imageSizes[63][0], imageSizes[63][3],
					GameCanvas.transformFlags(false, false), 100, offsetY + 29, 0);
			graphics.setClip(offsetX + 30 + (2 + imageSizes[2][0]) * 4, offsetY + 12 + imageSizes[0][3], imageSizes[2][0],
					imageSizes[2][1]);
			graphics.fillRect(offsetX + 30 + (2 + imageSizes[2][0]) * 4, offsetY + 12 + imageSizes[0][3], imageSizes[2][0],
					imageSizes[2][1]);
			graphics.drawImage(images[2], offsetX + 30 + (2 + imageSizes[2][0]) * 4, offsetY + 12 + imageSizes[0][3], 4 | 0x10);
			graphics.setClip(offsetX + 30 + (2 + imageSizes[2][0]) * 4, offsetY + 12 + imageSizes[0][3] + (2 + imageSizes[2][1]),
					imageSizes[2][0], imageSizes[2][1]);
			graphics.fillRect(offsetX + 30 + (2 + imageSizes[2][0]) * 4, offsetY + 12 + imageSizes[0][3] + (2 + imageSizes[2][1]),
					imageSizes[2][0], imageSizes[2][1]);
			graphics.drawImage(images[2], offsetX + 30 + (2 + imageSizes[2][0]) * 4,
					offsetY + 12 + imageSizes[0][3] + (2 + imageSizes[2][1]), 4 | 0x10);
			graphics.setClip(offsetX + 30 + (2 + imageSizes[2][0]) * 4,
					offsetY + 12 + imageSizes[0][3] + (2 + imageSizes[2][1]) * 2, imageSizes[2][0], imageSizes[2][1]);
			graphics.fillRect(offsetX + 30 + (2 + imageSizes[2][0]) * 4,
					offsetY + 12 + imageSizes[0][3] + (2 + imageSizes[2][1]) * 2, imageSizes[2][0], imageSizes[2][1]);
			graphics.drawImage(images[2], offsetX + 30 + (2 + imageSizes[2][0]) * 4,
					offsetY + 12 + imageSizes[0][3] + (2 + imageSizes[2][1]) * 2, 4 | 0x10);
			// Cursor frame: 0 = combine button, 1 = target slot, 2..4 = material slots
			if (cursor == 0) {
				drawCursor(graphics, offsetX + 30 - cursorPad - 7,
						offsetY + 12 + imageSizes[0][3] + (2 + imageSizes[2][1]) - cursorPad - 7,
						imageSizes[2][0] + cursorPad * 2 + 14, imageSizes[2][1] + cursorPad * 2 + 14);
			} else if (cursor == 1) {
				drawCursor(graphics, offsetX + 30 + (2 + imageSizes[2][0]) * 2 - cursorPad,
						offsetY + 12 + imageSizes[0][3] + (2 + imageSizes[2][1]) - cursorPad,
						imageSizes[2][0] + cursorPad * 2, imageSizes[2][1] + cursorPad * 2);
			} else if (cursor == 2) {
				drawCursor(graphics, offsetX + 30 + (2 + imageSizes[2][0]) * 4 - cursorPad,
						offsetY + 12 + imageSizes[0][3] + (2 + imageSizes[2][1]) - cursorPad,
						imageSizes[2][0] + cursorPad * 2, imageSizes[2][1] + cursorPad * 2);
			} else if (cursor == 3) {
				drawCursor(graphics, offsetX + 30 + (2 + imageSizes[2][0]) * 4 - cursorPad,
						offsetY + 12 + imageSizes[0][3] - cursorPad, imageSizes[2][0] + cursorPad * 2,
						imageSizes[2][1] + cursorPad * 2);
			} else if (cursor == 4) {
				drawCursor(graphics, offsetX + 30 + (2 + imageSizes[2][0]) * 4 - cursorPad,
						offsetY + 12 + imageSizes[0][3] + (2 + imageSizes[2][1]) * 2 - cursorPad,
						imageSizes[2][0] + cursorPad * 2, imageSizes[2][1] + cursorPad * 2);
			}
			if (targetItem != null) {
				graphics.setClip(offsetX + 30 + 2 + (2 + imageSizes[2][0]) * 2,
						offsetY + 12 + 2 + imageSizes[0][3] + (2 + imageSizes[2][1]), imageSizes[12][2], imageSizes[12][3]);
				// The icon sheet holds one icon per row. The clip above exposes a single cell, and
				// the sheet is shifted up by iconRow cell heights so that row lands in it. For
				// iconRow 3 and 16-pixel cells the sheet is drawn 48 pixels higher.
				graphics.drawImage(images[12], offsetX + 30 + 2 + (2 + imageSizes[2][0]) * 2,
						offsetY + 12 + 2 + imageSizes[0][3] + (2 + imageSizes[2][1]) - targetItem.iconRow() * imageSizes[12][3],
						4 | 0x10);
			}
			if (materialMiddle != null) {
				graphics.setClip(offsetX + 30 + 2 + (2 + imageSizes[2][0]) * 4,
						offsetY + 12 + 2 + imageSizes[0][3] + (2 + imageSizes[2][1]),
						imageSizes[12][2] + (2 + imageSizes[2][1]), imageSizes[12][3]);
				graphics.drawImage(images[12], offsetX + 30 + 2 + (2 + imageSizes[2][0]) * 4,
						offsetY + 12 + 2 + imageSizes[0][3] + (2 + imageSizes[2][1]) - materialMiddle.iconRow() * imageSizes[12][3],
						4 | 0x10);
			}
			if (materialTop != null) {
				graphics.setClip(offsetX + 30 + 2 + (2 + imageSizes[2][0]) * 4, offsetY + 12 + 2 + imageSizes[0][3],
						imageSizes[12][2], imageSizes[12][3]);
				graphics.drawImage(images[12], offsetX + 30 + 2 + (2 + imageSizes[2][0]) * 4,
						offsetY + 12 + 2 + imageSizes[0][3] - materialTop.iconRow() * imageSizes[12][3], 4 | 0x10);
			}
			if (materialBottom != null) {
				graphics.setClip(offsetX + 30 + 2 + (2 + imageSizes[2][0]) * 4,
						offsetY + 12 + 2 + imageSizes[0][3] + (2 + imageSizes[2][1]) * 2, imageSizes[12][2], imageSizes[12][3]);
				graphics.drawImage(images[12], offsetX + 30 + 2 + (2 + imageSizes[2][0]) * 4,
						offsetY + 12 + 2 + imageSizes[0][3] - materialBottom.iconRow() * imageSizes[12][3]
								+ (2 + imageSizes[2][1]) * 2, 4 | 0x10);
			}
			// Without a target the panel scrolls the hint text. Once a target is set, it shows the
			// recipe, marked with the result of the last attempt.
			if (targetItem == null) {
				graphics.setClip(offsetX + 2, offsetY + 94, 172, 90);
				UiRenderer.scrollMode = 0;
				UiRenderer.drawScrollText(GameCore.graphics, hintText, scroll, offsetX + 2 + 5, offsetY + 94, 162, 90);
			} else {
				targetItem.drawRecipe(graphics, offsetX + 2, offsetY + 101, materialBottom, materialTop, materialMiddle,
						lastSucceeded);
			}
			drawSoftKeys(graphics);
			// Key 64 steps the cursor down towards 0. From the top or bottom material slot it
			// jumps straight to the target slot. Key 4 steps up but never past 2, the middle slot.
			if (GameCanvas.isRepeatFired(64)) {
				if (cursor <= 2) {
					if (--cursor < 0) {
						cursor = 0;
					}
				} else if (cursor <= 3) {
					cursor = 1;
				} else if (cursor <= 4) {
					cursor = 1;
				}
			} else if (GameCanvas.isRepeatFired(4)) {
				if (cursor <= 2 && ++cursor >= 2) {
					cursor = 2;
				}
			} else if (GameCanvas.isRepeatFired(1)) {
				// As drawn, slot 3 sits above slot 2 and slot 4 below it. Key 1 and key 16 move
				// only within this material column.
				if (cursor == 2) {
					++cursor;
				} else if (cursor == 4) {
					cursor -= 2;
				}
			} else if (GameCanvas.isRepeatFired(16)) {
				if (cursor == 2) {
					cursor += 2;
				} else if (cursor == 3) {
					--cursor;
				}
			} else if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
				if (GameCanvas.isActionKeyPressed()) {
					// Leaving the screen returns every placed item to the inventory
					if (targetItem != null) {
						this.addItem(targetItem);
					}
					if (materialMiddle != null) {
						this.addItem(materialMiddle);
					}
					if (materialTop != null) {
						this.addItem(materialTop);
					}
					if (materialBottom != null) {
						this.addItem(materialBottom);
					}
					done = 1;
				}
			} else if (cursor == 0 && targetItem != null && materialBottom != null && materialTop != null
					&& materialMiddle != null) {
				// A level-10 target is refused with message 2 before the price screen appears.
				if (targetItem.getLevel() == 10) {
					showMessage(graphics, 2);
				} else if (this.runItemPicker(graphics, targetItem)) {
					if (GameCore.currentMap.sprite.canAfford(pricing.priceOf(targetItem))) {
						if (GameUtils.randomRange(0, 100) < GameCore.currentMap.sprite.calcHitChance(targetItem)) {
							if (runLoadingBar(graphics)) {
								applyUpgrade(targetItem, materialBottom, materialTop, materialMiddle);
								materialBottom = null;
								materialTop = null;
								materialMiddle = null;
								lastSucceeded = true;
								this.addItem(targetItem);
								drawItemPanel(graphics, targetItem, true);
								targetItem = null;
							}
						} else if (runLoadingBar(graphics)) {
							materialBottom = null;
							materialTop = null;
							materialMiddle = null;
							lastSucceeded = false;
							this.addItem(targetItem);
							drawItemPanel(graphics, targetItem, false);
							targetItem = null;
						}
					} else {
						GameCore.handleSmsPrompt(GameCore.graphics, 2);
						// After the purchase prompt the balance is checked again. If it is still
						// short, nothing changes and all four items stay in their slots.
						if (GameCore.currentMap.sprite.canAfford(pricing.priceOf(targetItem))) {
							if (GameUtils.randomRange(0, 100) < GameCore.currentMap.sprite.calcHitChance(targetItem)) {
								if (runLoadingBar(graphics)) {
									lastSucceeded = true;
									applyUpgrade(targetItem, materialBottom, materialTop, materialMiddle);
									drawItemPanel(graphics, targetItem, true);
									this.addItem(targetItem);
									materialBottom = null;
									materialTop = null;
									materialMiddle = null;
									targetItem = null;
								}
							} else {
								lastSucceeded = false;
								drawItemPanel(graphics, targetItem, false);
								this.addItem(targetItem);
								materialBottom = null;
								materialTop = null;
								materialMiddle = null;
								targetItem = null;
							}
						}
					}
				}
			} else if (cursor == 0 && targetItem != null
					&& (materialBottom == null || materialTop == null || materialMiddle == null)) {
				showMessage(graphics, 4);
			} else if (cursor == 0 && targetItem == null) {
				showMessage(graphics, 14);
			} else {
				// Each slot branch first returns the slot's current item to the inventory, then
				// lets the player choose a replacement.
				Item[] availableItems = this.filterItems(cursor);
				// Choosing any slot clears the last result, so the recipe panel no longer shows
				// the previous outcome.
				lastSucceeded = false;
				if (cursor == 1) {
					if (targetItem != null) {
						this.addItem(targetItem);
					}
					if (availableItems == null) {
						showMessage(graphics, 7);
					}
					// If nothing is chosen, the old item stays in the slot. The consumeItem below
					// takes it out again, balancing the addItem above, so the inventory ends where
					// it started.
					Item selectedItem = this.chooseItem(graphics, availableItems);
					if (selectedItem != null) {
						targetItem = selectedItem;
					}
					if (targetItem != null) {
						this.consumeItem(targetItem, 1);
					}
				} else if (cursor == 2) {
					if (materialMiddle != null) {
						this.addItem(materialMiddle);
					}
					if (availableItems == null) {
						showMessage(graphics, 3);
					}
					Item selectedItem2 = this.chooseItem(graphics, availableItems);
					if (selectedItem2 != null) {
						materialMiddle = selectedItem2;
					}
					if (materialMiddle != null) {
						this.consumeItem(materialMiddle, 1);
					}
				} else if (cursor == 3) {
					if (materialTop != null) {
						this.addItem(materialTop);
					}
					if (availableItems == null) {
						showMessage(graphics, 3);
					}
					Item selectedItem3 = this.chooseItem(graphics, availableItems);
					if (selectedItem3 != null) {
						materialTop = selectedItem3;
					}
					if (materialTop != null) {
						this.consumeItem(materialTop, 1);
					}
				} else if (cursor == 4) {
					if (materialBottom != null) {
						this.addItem(materialBottom);
					}
					if (availableItems == null) {
						showMessage(graphics, 3);
					}
					Item selectedItem4 = this.chooseItem(graphics, availableItems);
					if (selectedItem4 != null) {
						materialBottom = selectedItem4;
					}
					if (materialBottom != null) {
						this.consumeItem(materialBottom, 1);
					}
				}
			}
			// Each frame ends by presenting the buffer, clearing key state and pausing 80 ms, so
			// the loop runs at no more than about 12 frames a second.
			GameCanvas.endFrame();
			GameCore.canvas.flushGraphics();
			GameCanvas.resetKeys();
			GameCore.pause(80L);
		}
	}

	/**
	 * Progress rises by 2 per frame, so the bar fills in 50 frames, roughly 4 seconds with the 80
	 * ms pause. Keys pressed before it is full are discarded. It closes by itself the frame after
	 * reaching 100 and always returns true.
	 */
	private boolean runLoadingBar(final Graphics graphics) {
		int done = 0;
		int progress = 0;
		while (done == 0) {
			GameCanvas.beginFrame();
			drawFrame(graphics, offsetX + 15, offsetY + 50, 146, 108,
					panelColor);
			drawBanner(graphics, offsetX + 15 + 53, offsetY + 50 + 19,
					50, 10);
			graphics.setClip(offsetX + 15 + 15 + 58
					- imageSizes[4][2] / 2, offsetY + 50 + 15,
					imageSizes[27][2], imageSizes[27][3]);
			graphics.drawImage(images[27],
					offsetX + 15 + 15 + 58, offsetY + 50 + 10
							- 10 * imageSizes[27][3] + 5,
					1 | 16);
			if (progress < 100) {
				progress += 2;
				graphics.setClip(offsetX + 15 + 15, offsetY + 50 + 50,
						118, 12);
				graphics.setColor(0);
				graphics.drawRect(offsetX + 15 + 15,
						offsetY + 50 + 50, 116, 3);
				graphics.setColor(16711680);
				// Fill width scales progress 0..100 to 0..114 pixels. At 50 the bar is 57 pixels
				// wide.
				graphics.fillRect(offsetX + 15 + 15 + 1, offsetY + 50
						+ 50 + 1, progress * 114 / 100, 2);
				drawBanner(graphics, offsetX + 15 + 38,
						offsetY + 50 + 59, 78, 16);
				graphics.setClip(offsetX + 15 + 38,
						offsetY + 50 + 59, 78, 26);
				drawSpriteCell(graphics, images[41],
						offsetX + 88 + 11, offsetY + 50 + 63,
						11, 41);
				drawLongNumber(graphics, offsetX + 15 + 15,
						offsetY + 50 + 63, progress, 10);
			} else {
				done = 1;
			}
			if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
				if (GameCanvas.isActionKeyPressed()) {
					if (progress >= 100) {
						done = 1;
					}
					GameCanvas.clearKeys();
				}
			} else {
				if (progress >= 100) {
					done = 1;
				}
				GameCanvas.clearKeys();
			}
			GameCanvas.endFrame();
			GameCore.canvas.flushGraphics();
			GameCanvas.resetKeys();
			GameCore.pause(80L);
		}
		return true;
	}

	/**
	 * Blocks until select, key 256 or the action key is pressed. On success it shows a full-width
	 * panel with the item detail. Otherwise it shows a smaller panel with a different frame of
	 * images[19].
	 */
	private void drawItemPanel(final Graphics graphics, final Item item, final boolean success) {
		int done = 0;
		while (done == 0) {
			GameCanvas.beginFrame();
			if (success) {
				drawFrame(graphics, offsetX, offsetY + 50, 176, 158,
						panelColor);
				drawTurnMarker(graphics, offsetX, offsetY + 50,
						176, 158);
				graphics.setClip(offsetX + 15 + 15 - 5,
						offsetY + 50 + 5, imageSizes[19][2],
						imageSizes[19][3]);
				graphics.drawImage(images[19],
						offsetX + 15 + 15 - 5, offsetY + 50 + 5,
						4 | 16);
				graphics.setClip(offsetX + 15 + 15
						+ imageSizes[19][2] - 5, offsetY + 50 + 5,
						imageSizes[19][2], imageSizes[19][3]);
				graphics.drawImage(images[19], offsetX + 15 + 15
						+ imageSizes[19][2] - 3, offsetY + 50 + 5
						- imageSizes[19][3], 4 | 16);
				item.drawDetail(graphics, offsetX, offsetY + 50 + 45
						+ 15);
			} else {
				drawFrame(graphics, offsetX + 15, offsetY + 50, 146, 108,
						panelColor);
				drawTurnMarker(graphics, offsetX + 15, offsetY + 50, 146, 108);
				graphics.setClip(offsetX + 15 + 15 - 5,
						offsetY + 50 + 5, imageSizes[19][2],
						imageSizes[19][3]);
				graphics.drawImage(images[19],
						offsetX + 15 + 15 - 5, offsetY + 50 + 5,
						4 | 16);
				graphics.setClip(offsetX + 15 + 15
						+ imageSizes[19][2] - 5, offsetY + 50 + 5,
						imageSizes[19][2], imageSizes[19][3]);
				graphics.drawImage(images[19], offsetX + 15 + 15
						+ imageSizes[19][2] - 5, offsetY + 50 + 5
						- imageSizes[19][3] * 2, 4 | 16);
			}
			if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
				if (GameCanvas.isActionKeyPressed()) {
					done = 1;
				}
			} else {
				done = 1;
				GameCanvas.clearKeys();
			}
			GameCanvas.endFrame();
			GameCore.canvas.flushGraphics();
			GameCanvas.resetKeys();
			GameCore.pause(80L);
		}
	}

	/**
	 * Shows the item's price and waits. It returns true only for select or key 256. The action key
	 * closes it with false, and the combine is then skipped.
	 */
	private boolean runItemPicker(final Graphics graphics, final Item item) {
		int done = 0;
		boolean confirmed = false;
		while (done == 0) {
			GameCanvas.beginFrame();
			drawFrame(graphics, offsetX + 15, offsetY + 50, 146, 108, panelColor);
			drawBanner(graphics, offsetX + 15 + 18, offsetY + 50 + 14, 122, 20);
			drawBanner(graphics, offsetX + 15 + 18, offsetY + 50 + 50, 50, 20);
			graphics.setClip(offsetX + 15 + 18, offsetY + 50 + 14, 122, 25);
			GameCore.canvas.drawTransformedImage(images[4], 0, 0, imageSizes[4][2], imageSizes[4][3], GameCanvas.transformFlags(false, false), offsetX + 15 + 18, offsetY + 50 + 14, 4 | 16);
			GameCore.canvas.drawTransformedImage(images[4], 0, imageSizes[4][3], imageSizes[4][2], imageSizes[4][3], GameCanvas.transformFlags(false, false), offsetX + 15 + 18 + imageSizes[4][2], offsetY + 50 + 14, 4 | 16);
			GameCore.canvas.drawTransformedImage(images[4], 0, imageSizes[4][3] * 2, imageSizes[4][2], imageSizes[4][3], GameCanvas.transformFlags(false, false), offsetX + 15 + 18 + imageSizes[4][2] * 2, offsetY + 50 + 14, 4 | 16);
			GameCore.canvas.drawTransformedImage(images[4], 0, imageSizes[4][3] * 3, imageSizes[4][2], imageSizes[4][3], GameCanvas.transformFlags(false, false), offsetX + 15 + 18 + imageSizes[4][2] * 3, offsetY + 50 + 14, 4 | 16);
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			graphics.setColor(16777215);
			GameCore.drawAlignedDefault(graphics, labels[11], offsetX + 15 + 23 + 10 - 10, offsetY + 50 + 54, 4 | 16);
			drawBanner(graphics, offsetX + 15 + 73, offsetY + 50 + 50, 65, 20);
			GameCore.canvas.drawTransformedImage(images[29], 0, 0, imageSizes[29][2], imageSizes[29][3], GameCanvas.transformFlags(false, false), offsetX + 15 + 72, offsetY + 50 + 53, 4 | 16);
			drawLongNumber(graphics, offsetX + 15 + 95, offsetY + 50 + 56, pricing.priceOf(item), 1);
			drawTurnMarker(graphics, offsetX + 15, offsetY + 50, 146, 108);
			if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
				if (GameCanvas.isActionKeyPressed()) {
					done = 1;
				}
			} else {
				confirmed = true;
				done = 1;
				GameCanvas.clearKeys();
			}
			GameCanvas.endFrame();
			GameCore.canvas.flushGraphics();
			GameCanvas.resetKeys();
			GameCore.pause(80L);
		}
		return confirmed;
	}

	/**
	 * Lists tasks five rows at a time, with scrollOffset as the index of the first visible row.
	 * Returns true only when a task was completed during this call.
	 */
	public boolean runTaskList(final Graphics graphics) {
		int leave = 0;
		int cursor = 0;
		int scrollOffset = 0;
		boolean completed = false;

		while (leave == 0) {
			GameCanvas.beginFrame();
			drawPanel(graphics, false);
			drawIndicator(graphics, offsetX + 88, offsetY, 3);
			drawHeader(graphics, 1);
			for (int row = 0; row < 5; row++) {
				drawFrame(graphics, offsetX + 15, offsetY + 15 + imageSizes[0][3] + 29 * row, 146, 27, panelColor);
			}
			if (taskIds != null) {
				for (int index = 0; index < taskIds.length; index++) {
					if (index >= scrollOffset && index < 5 + scrollOffset) {
						if (cursor == index) {
							graphics.setColor(16711680);
						} else {
							graphics.setColor(0);
						}
						// Entries of -1 are left blank but still take a row and a cursor position.
						if (taskIds[index] != -1) {
							graphics.setClip(offsetX + 15, offsetY + 15 + imageSizes[0][3] + 29 * (index - scrollOffset), 146, 27);
							// A count of zero is shown as a placeholder instead of the number.
							String count = GameCore.sceneManager.countOf(taskIds[index]) == 0 ? "\uff1f\uff1f"
									: "" + GameCore.sceneManager.countOf(taskIds[index]);
							GameCore.drawAlignedDefault(graphics, GameCore.sceneManager.nameOf(taskIds[index]) + "　等级" + count,
									offsetX + 15 + 5, offsetY + 15 + imageSizes[0][3] + 29 * (index - scrollOffset) + 4, 16 | 4);
						}
					}
				}
			}
			// Checking both just-pressed and held lets the cursor keep moving while the key is
			// held.
			if (!GameCanvas.isKeyJustPressed(1) && !GameCanvas.isKeyHeld(1)) {
				if (!GameCanvas.isKeyJustPressed(16) && !GameCanvas.isKeyHeld(16)) {
					if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
						if (GameCanvas.isActionKeyPressed()) {
							leave = 1;
						}
					} else {
						// Any select press closes the list. The task is completed only if the
						// cursor is on a real entry and canUseItem allows it.
						if (taskIds != null && cursor < taskIds.length && canUseItem(taskIds[cursor])) {
							// These are stored before the reward is handed out, so they describe
							// the task just completed.
							lastTaskId = taskIds[cursor];
							lastTaskTarget = GameCore.sceneManager.targetOf(taskIds[cursor]);
							UiRenderer.showTitledTip(GameCore.graphics, GameCore.sceneManager.nameOf(taskIds[cursor]) + "完成任务|" + claimSpecialReward(taskIds[cursor]), 100);
							GameCore.hud.addReward(taskIds[cursor], 200);
							Item reward = new Item();
							reward.initFromId(GameCore.sceneManager.rewardIdOf(taskIds[cursor]));
							removeAmount(reward, GameCore.sceneManager.rewardAmountOf(taskIds[cursor]));
							removePendingId(taskIds[cursor]);
							completed = true;
						}
						leave = 1;
						--cursor;
						if (cursor < 0) {
							cursor = 0;
						}
						GameCanvas.clearKeys();
					}
				} else {
					++cursor;
					// With a null or empty list the cursor is pushed back to 0.
					if (taskIds != null && cursor >= taskIds.length) {
						--cursor;
					} else if (taskIds == null) {
						--cursor;
					}
					// Scroll one row once the cursor moves past the fifth visible row.
					if (cursor >= scrollOffset + 5) {
						++scrollOffset;
					}
				}
			} else {
				--cursor;
				if (cursor < 0) {
					++cursor;
				}
				// Moving above the first visible row scrolls the window back by one.
				if (cursor < scrollOffset) {
					--scrollOffset;
				}
			}
			GameCanvas.endFrame();
			GameCore.canvas.flushGraphics();
			GameCanvas.resetKeys();
			GameCore.pause(80L);
		}
		return completed;
	}

}

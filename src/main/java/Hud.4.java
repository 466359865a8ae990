import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hud {
    public static Image[] images;
    public static int[][] frameSizes;
    public static int colorDark = 4414049;
    public static int colorMid = 1318179;
    public static int colorShadow = 1979965;
    public static int colorHighlight = 5072751;
    public static int bufferSize = 77;
    /**
     * These offsets center the 176x208 layout; a 240 px wide screen gives originX 32, and narrower
     * screens give negative values.
     */
    public static final int originX = (GameCanvas.screenWidth - 176) / 2;
    public static final int originY = (GameCanvas.screenHeight - 208) / 2;
    public static int[] cellValues;
    /**
     * Starts as an empty array, though readers still check for null.
     */
    public static Hero[] items = new Hero[0];
    public static int pageIndex;
    public static int pageCount;
    /**
     * Only the length is read here, and it bounds action indices to 0..3.
     */
    public static final String[] actionLabels = new String[]{"\u4f7f\u7528", "\u5206\u89e3", "\u53d8\u5356", "\u8be6\u7ec6"};
    public int rowCount = 3;
    /**
     * Tab indices matched in runTabMenu: 0 main menu, 1 equipment slots, 2 inventory, 3 task list,
     * 4 detail screen, 5 game state.
     */
    public int frameIndex = 0;
    public int selectedRow = 1;
    private int stateTwo = 2;
    public int stateThree = 3;
    public int stateFour = 4;
    public int stateFive = 5;

    /**
     * Modal list of six tabs. Returns the index left selected, or -1 when the action key closes
     * it. Stage.inScript stays true for the whole loop.
     */
    private int runTabMenu(Graphics graphics) {
        int selected = 0;
        int confirmed = 0;
        Stage.inScript = true;
        int yp = 0;
        int laterDrawn = 0;
        while (confirmed == 0) {
            GameCanvas.advanceFrameByFps();
            // After the cursor moves, the overlay is repainted once on the next frame.
            if (laterDrawn != 0) {
                GameCore.currentMap.paintOverlay(graphics);
                laterDrawn = 0;
            }
            // yp, set by the select key, opens the highlighted tab. Each sub-screen runs between
            // hud initialize and update, and the overlay is repainted after it returns.
            if (yp != 0) {
                if (selected == this.frameIndex) {
                    GameCore.hud.initialize();
                    this.drawMainMenu(graphics);
                    GameCore.hud.update();
                } else if (selected == this.selectedRow) {
                    GameCore.hud.initialize();
                    this.runEquipSlots(graphics);
                    GameCore.hud.update();
                } else if (selected == this.stateTwo) {
                    GameCore.hud.initialize();
                    this.runInventoryGrid(graphics);
                    GameCore.hud.update();
                    // Leaving the inventory with isLoaded set also closes this menu.
                    if (GameCore.isLoaded) {
                        confirmed = 1;
                    }
                } else if (selected == this.stateThree) {
                    GameCore.hud.initialize();
                    this.runTaskList2(graphics);
                    GameCore.hud.update();
                } else if (selected == this.stateFour) {
                    GameCore.hud.initialize();
                    this.runDetailScreen(graphics);
                    GameCore.hud.update();
                } else if (selected == this.stateFive) {
                    GameCore.gameState.show(graphics);
                }
                yp = 0;
                GameCore.currentMap.paintOverlay(graphics);
            } else {
                for (int i = 0; i < 6; ++i) {
                    if (selected == i) {
                        // Rows sit 22 px apart, starting at originY + 34. The highlighted row's
                        // slider is 70 px wide instead of 60.
                        this.drawSlider(graphics, GameCanvas.screenWidth - 60, originY + 34 + 22 * i, 70, true);
                        this.drawLevelBadges(graphics, GameCanvas.screenWidth - 60, originY + 34 + 22 * i, i, true);
                        continue;
                    }
                    this.drawSlider(graphics, GameCanvas.screenWidth - 60, originY + 34 + 22 * i, 60, false);
                    this.drawLevelBadges(graphics, GameCanvas.screenWidth - 60, originY + 34 + 22 * i, i, false);
                }
            }
            if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
                if (GameCanvas.isActionKeyPressed()) {
                    selected = -1;
                    confirmed = 1;
                    GameCanvas.resetKeys();
                } else if (GameCanvas.isKeyJustPressed(1)) {
                    // The cursor wraps between 0 and 5.
                    --selected;
                    if (selected < 0) {
                        selected = 5;
                    }
                    laterDrawn = 1;
                } else if (GameCanvas.isKeyJustPressed(16)) {
                    ++selected;
                    if (selected > 5) {
                        selected = 0;
                    }
                    laterDrawn = 1;
                }
            } else {
                yp = 1;
                GameCanvas.resetKeys();
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            // Each pass waits 80 ms, which caps the loop at about 12 frames per second.
            GameCore.waitMillis(80L);
        }
        Stage.inScript = false;
        return selected;
    }

    /**
     * Draws a bar h px wide from sheet 57, whose frame entries are used as width [2] and height
     * [3]. A selected bar uses the top row of the sheet and a plain bar the row below.
     */
    public void drawSlider(Graphics g, int x, int y, int h, boolean with) {
        g.setClip(x, y, h, frameSizes[57][3]);
        if (with) {
            g.drawImage(images[57], x, y, 20);
            // The widest bars get two middle tiles, narrower ones one and the narrowest none. The
            // right cap is the left end mirrored.
            if (h - 13 >= (frameSizes[57][2] - 14) * 3) {
                GameCore.canvas.drawTransformedImage(images[57], 6, 0, frameSizes[57][2] - 8, frameSizes[57][3], GameCanvas.transformFlags(false, false), x + frameSizes[57][2] - 8, y, 0);
                GameCore.canvas.drawTransformedImage(images[57], 6, 0, frameSizes[57][2] - 8, frameSizes[57][3], GameCanvas.transformFlags(false, false), x + frameSizes[57][2] * 2 - 16 - 6, y, 0);
                GameCore.canvas.drawTransformedImage(images[57], 0, 0, frameSizes[57][2] - 8, frameSizes[57][3], GameCanvas.transformFlags(true, false), x + h - (frameSizes[57][2] - 8), y, 0);
            } else if (h - 13 >= (frameSizes[57][2] - 14) * 2) {
                GameCore.canvas.drawTransformedImage(images[57], 6, 0, frameSizes[57][2] - 8, frameSizes[57][3], GameCanvas.transformFlags(false, false), x + frameSizes[57][2] - 8, y, 0);
                GameCore.canvas.drawTransformedImage(images[57], 0, 0, frameSizes[57][2] - 8, frameSizes[57][3], GameCanvas.transformFlags(true, false), x + h - frameSizes[57][2] + 8, y, 0);
            } else {
                GameCore.canvas.drawTransformedImage(images[57], 0, 0, frameSizes[57][2] - 8, frameSizes[57][3], GameCanvas.transformFlags(true, false), x + h - frameSizes[57][2] + 8, y, 0);
            }
        } else {
            g.drawImage(images[57], x, y - frameSizes[57][3], 20);
            if (h >= (frameSizes[57][2] - 14) * 2) {
                GameCore.canvas.drawTransformedImage(images[57], 8, frameSizes[57][3], frameSizes[57][2] - 8, frameSizes[57][3], GameCanvas.transformFlags(false, false), x + h - frameSizes[57][2] + 8, y, 0);
            } else {
                // The clip starts 8 px right of where the cap is drawn, hiding the cap's first 8
                // px.
                g.setClip(x + h - frameSizes[57][2] + 16, y, frameSizes[57][2], frameSizes[57][3]);
                GameCore.canvas.drawTransformedImage(images[57], 8, frameSizes[57][3], frameSizes[57][2] - 8, frameSizes[57][3], GameCanvas.transformFlags(false, false), x + h - frameSizes[57][2] + 8, y, 0);
            }
        }
    }

    /**
     * Sheets 59 and 60 stack one cell per tab vertically. Shifting the image up by index cell
     * heights and clipping to one cell picks the tab's cell.
     */
    private void drawLevelBadges(Graphics g, int x, int y, int index, boolean selected) {
        if (selected) {
            g.setClip(x + 4, y, frameSizes[59][2], frameSizes[59][3]);
            g.drawImage(images[59], x + 4, y - index * frameSizes[59][3], 20);
            g.setClip(x + frameSizes[59][2] + 4, y, frameSizes[60][2], frameSizes[60][3]);
            g.drawImage(images[60], x + frameSizes[59][2] + 4, y - index * frameSizes[60][3], 20);
        } else {
            g.setClip(x + 4, y, frameSizes[59][2], frameSizes[59][3]);
            g.drawImage(images[59], x + 4, y - index * frameSizes[59][3], 20);
            g.setClip(x + frameSizes[59][2] + 4, y, frameSizes[60][2], frameSizes[60][3]);
            g.drawImage(images[60], x + frameSizes[59][2] + 4, y - index * frameSizes[60][3], 20);
        }
    }

    /**
     * Modal grid of 36 slots. It redraws only after a key sets yp, and it exits on the action key
     * or once isLoaded is set.
     */
    private void runInventoryGrid(Graphics graphics) {
        int gridStartX = originX + 20;
        // Cells are spaced by their size plus a 2 px gap.
        int gridSpacingX = 2 + frameSizes[2][0];
        int gridStartY = originY + 12;
        int gridSpacingY = 2 + frameSizes[2][1];
        int confirmed = 0;
        int selected = 0;
        int i = 0;
        int yp = 1;
        while (confirmed == 0) {
            GameCanvas.advanceFrameByFps();
            if (yp != 0) {
                this.drawPanel(graphics, false);
                this.drawFrame(graphics, originX + 2, originY + 5, 176 - 4, 209 - 26, colorHighlight);
                this.drawBanner(graphics, originX + 22 - 10, originY + 20 - 10, 176 - 16, 40 + 40 - 6);
                this.drawIndicator(graphics, 2 - 1);
                this.drawScrollBar(graphics, originX + 2 + 176 - 4 - 15, originY + 20 - 10, 74, selected / 6, 7 - 1, colorHighlight);
                // 36 slots in rows of 6; i is the first visible row, three rows are shown
                for (int j = 0; j < 36; ++j) {
                    if (j > (i + 3) * 6 || j < i * 6) continue;
                    if (j / 6 == 0 + i) {
                        if (selected == j) {
                            this.drawHighlightFrame(graphics, gridStartX + gridSpacingX * (j - 6 * i) - 5, gridStartY, frameSizes[2][0], frameSizes[2][1]);
                        }
                        graphics.setClip(gridStartX + gridSpacingX * (j - 6 * i) - 5, gridStartY, frameSizes[2][0], frameSizes[2][1]);
                        graphics.drawImage(images[2], gridStartX + gridSpacingX * (j - 6 * i) - 5, gridStartY, 20);
                    } else if (j / 6 == 1 + i) {
                        if (selected == j) {
                            this.drawHighlightFrame(graphics, gridStartX + gridSpacingX * (j - 6 * (i + 1)) - 5, gridStartY + gridSpacingY * 1, frameSizes[2][0], frameSizes[2][1]);
                        }
                        graphics.setClip(gridStartX + gridSpacingX * (j - 6 * (i + 1)) - 5, gridStartY + gridSpacingY * 1, frameSizes[2][0], frameSizes[2][1]);
                        graphics.drawImage(images[2], gridStartX + gridSpacingX * (j - 6 * (i + 1)) - 5, gridStartY + gridSpacingY * 1, 20);
                    } else if (j / 6 == 2 + i) {
                        if (selected == j) {
                            this.drawHighlightFrame(graphics, gridStartX + gridSpacingX * (j - 6 * (i + 2)) - 5, gridStartY + gridSpacingY * 2, frameSizes[2][0], frameSizes[2][1]);
                        }
                        graphics.setClip(gridStartX + gridSpacingX * (j - 6 * (i + 2)) - 5, gridStartY + gridSpacingY * 2, frameSizes[2][0], frameSizes[2][1]);
                        graphics.drawImage(images[2], gridStartX + gridSpacingX * (j - 6 * (i + 2)) - 5, gridStartY + gridSpacingY * 2, 20);
                    }
                    // Slots past the end of items keep only their empty frame.
                    if (items == null || j >= items.length) continue;
                    if (j < 6 * (i + 1)) {
                        graphics.setClip(gridStartX + 2 + gridSpacingX * (j - 6 * i) - 5, gridStartY + 2, frameSizes[12][2], frameSizes[12][3]);
                        // The icon strip is shifted up by grade rows, so the clip shows that
                        // grade's frame.
                        graphics.drawImage(images[12], gridStartX + 2 + gridSpacingX * (j - 6 * i) - 5, gridStartY + 2 - items[j].getGrade() * frameSizes[12][3], 20);
                        if (this.isEquippable(items[j].getTypeId())) {
                            this.drawSmallNumber(graphics, gridStartX + 2 + gridSpacingX * (j - 6 * i) - 5, gridStartY + 2, items[j].getRank(), 1);
                        }
                        continue;
                    }
                    if (j >= 6 * (i + 2)) {
                        if (j >= 6 * (i + 3)) continue;
                        graphics.setClip(gridStartX + 2 + gridSpacingX * (j - 6 * (i + 2)) - 5, gridStartY + 2 + gridSpacingY * 2, frameSizes[12][2], frameSizes[12][3]);
                        graphics.drawImage(images[12], gridStartX + 2 + gridSpacingX * (j - 6 * (i + 2)) - 5, gridStartY + 2 + gridSpacingY * 2 - items[j].getGrade() * frameSizes[12][3], 20);
                        if (!this.isEquippable(items[j].getTypeId())) continue;
                        this.drawSmallNumber(graphics, gridStartX + 2 + gridSpacingX * (j - 6 * (i + 2)) - 5, gridStartY + 2 + gridSpacingY * 2, items[j].getRank(), 1);
                        continue;
                    }
                    graphics.setClip(gridStartX + 2 + gridSpacingX * (j - 6 * (i + 1)) - 5, gridStartY + 2 + gridSpacingY * 1, frameSizes[12][2], frameSizes[12][3]);
                    graphics.drawImage(images[12], gridStartX + 2 + gridSpacingX * (j - 6 * (i + 1)) - 5, gridStartY + 2 + gridSpacingY * 1 - items[j].getGrade() * frameSizes[12][3], 20);
                    if (!this.isEquippable(items[j].getTypeId())) continue;
                    this.drawSmallNumber(graphics, gridStartX + 2 + gridSpacingX * (j - 6 * (i + 1)) - 5, gridStartY + 2 + gridSpacingY * 1, items[j].getRank(), 1);
                }
                // The card shows only when the selected slot holds an item.
                if (items != null && selected < items.length) {
                    items[selected].drawCard(graphics, originX + 2, originY + 5 + 105);
                }
                this.drawInfoBar(graphics);
            }
            if (GameCanvas.isRepeatFired(64)) {
                // Key codes 64 and 4 move by one slot and clamp at 0 and 35 rather than wrapping.
                if (--selected < 0) {
                    selected = 0;
                }
                if (selected < i * 6) {
                    --i;
                }
                yp = 1;
            } else if (GameCanvas.isRepeatFired(4)) {
                if (++selected >= 36) {
                    selected = 35;
                }
                // Moving forward scrolls only when the cursor lands on the first column of the row
                // below the view; with i at 0, moving from 17 to 18 makes i 1.
                if (selected >= (i + 3) * 6 && selected % 6 == 0) {
                    ++i;
                }
                yp = 1;
            } else if (GameCanvas.isRepeatFired(1)) {
                // A row move that would leave the grid is undone, so the cursor stays put.
                if ((selected -= 6) < 0) {
                    selected += 6;
                }
                if (selected < i * 6) {
                    --i;
                }
                yp = 1;
                GameCanvas.resetKeys();
            } else if (GameCanvas.isKeyJustPressed(16)) {
                if ((selected += 6) >= 36) {
                    selected -= 6;
                }
                if (selected >= (i + 3) * 6) {
                    ++i;
                }
                yp = 1;
            } else if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
                if (GameCanvas.isActionKeyPressed()) {
                    confirmed = 1;
                    GameCanvas.resetKeys();
                }
            } else {
                // Only types passing isUpgradable open the action menu. If that menu sets
                // isLoaded, the grid closes too.
                if (items != null && selected < items.length && this.isUpgradable(items[selected].getTypeId())) {
                    this.runItemActionMenu(graphics, items[selected]);
                }
                if (GameCore.isLoaded) {
                    confirmed = 1;
                }
                yp = 1;
                GameCanvas.resetKeys();
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
    }

    /**
     * Modal menu of up to four actions for one item. The item's type picks one mode, and the mode
     * decides which actions are listed, where the cursor starts and how it moves. Any confirmed
     * action closes the menu.
     */
    private void runItemActionMenu(Graphics graphics, Hero item) {
        int done = 0;
        int action = 0;
        int isRegistered = 0;
        int hasUnregisterAction = 0;
        int isSpecials = 0;
        // Basic types list actions 1 to 3 and start on 2. Type 55 lists only action 3 and starts
        // there.
        if (this.isBasicType(item.getTypeId())) {
            if (item.getTypeId() != 55) {
                isRegistered = 1;
                action = 2;
            } else {
                isRegistered = 1;
                action = 3;
            }
        } else if (this.hasType(item.getTypeId(), 6) || this.hasType(item.getTypeId(), 8)) {
            hasUnregisterAction = 1;
            action = 0;
        } else if (this.isEquippable(item.getTypeId())) {
            isSpecials = 1;
            action = 2;
        } else if (this.isSpecialItem(item.getTypeId())) {
            isSpecials = 1;
            action = 2;
        }
        int spacing = 43;
        int y = originY + 35 + 20;
        while (done == 0) {
            GameCanvas.advanceFrameByFps();
            this.drawFrame(graphics, originX + 30, originY + 35, 116, 138, colorHighlight);
            // Counts drawn rows only, so the listed actions sit 25 px apart with no gaps for
            // hidden ones.
            int offset = 0;
            for (int i = 0; i < actionLabels.length; ++i) {
                // These hide rules must stay in step with the cursor moves below, so the cursor
                // always rests on a listed action.
                if (isRegistered != 0 && i == 0 || item.getTypeId() == 55 && (i == 0 || i == 1 || i == 2) || hasUnregisterAction != 0 && (i == 1 || i == 3) || isSpecials != 0 && i != 2)
                    continue;
                this.drawBanner(graphics, originX + 30 + spacing - 10, y + 25 * offset, 60, 14);
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (i == action) {
                    graphics.setColor(0xFF0000);
                } else {
                    graphics.setColor(0xFFFFFF);
                }
                // The text for action i is read at index 29 + 2i; action 2 uses index 33.
                GameCore.drawAlignedDefault(graphics, statNames[28 + i * 2 + 1], originX + 30 + spacing, y + 25 * offset, 20);
                ++offset;
            }
            if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
                if (GameCanvas.isActionKeyPressed()) {
                    done = 1;
                    GameCanvas.resetKeys();
                } else if (GameCanvas.isKeyJustPressed(1) || GameCanvas.isKeyHeld(1)) {
                    // Back: basic types wrap from 1 to 3, and type 55 does not move. Types 6 and 8
                    // step by 2, wrapping from 0 to 2.
                    if (isRegistered != 0) {
                        if (item.getTypeId() != 55 && --action < 1) {
                            action = actionLabels.length - 1;
                        }
                    } else if (hasUnregisterAction != 0) {
                        if ((action -= 2) < 0) {
                            action = actionLabels.length - 2;
                        }
                    } else if (isSpecials != 0) {
                        action = 2;
                    }
                    GameCanvas.resetKeys();
                } else if (GameCanvas.isKeyJustPressed(16) || GameCanvas.isKeyHeld(16)) {
                    // Forward: basic types wrap from 3 to 1. For types 6 and 8 any step past 0
                    // clamps at 2, so 2 stays 2.
                    if (isRegistered != 0) {
                        if (item.getTypeId() != 55 && ++action >= actionLabels.length) {
                            action = 1;
                        }
                    } else if (hasUnregisterAction != 0) {
                        if ((action += 2) >= actionLabels.length - 2) {
                            action = actionLabels.length - 2;
                        }
                    } else if (isSpecials != 0) {
                        action = 2;
                    }
                    GameCanvas.resetKeys();
                }
            } else {
                if (isRegistered != 0) {
                    if (item.getTypeId() != 55) {
                        if (action == 1) {
                            // Action 1 proceeds only when the prompt returns true; the menu closes
                            // either way.
                            if (this.runTextChoiceWithOption(graphics, "\u662f\u5426\u786e\u8ba4\u5206\u89e3", false)) {
                                this.drawCraftProgress(graphics, item);
                            }
                            done = 1;
                        } else if (action == 2) {
                            this.drawQuantityPicker(graphics, item);
                            done = 1;
                        } else if (action == 3) {
                            this.drawItemInfo(graphics, item);
                            done = 1;
                        }
                    } else if (action == 3) {
                        this.drawItemInfo(graphics, item);
                        done = 1;
                    }
                } else if (hasUnregisterAction != 0) {
                    if (action == 0) {
                        // Type 54 runs the progress screen. Type 56 enters scene 291 and sets
                        // isLoaded, which also closes the inventory grid and the tab menu; one
                        // unit is spent.
                        if (item.typeId == 56 || item.typeId == 54) {
                            if (item.typeId == 54) {
                                this.runProgressAction(graphics, item);
                            } else {
                                GameCore.enterScene(291, -1, -1, -1);
                                GameCore.isLoaded = true;
                                this.consumeItem(item, 1);
                            }
                        } else if (item.typeId == 31 && GameCore.currentMap.currentSprite.getRange() == GameCore.currentMap.currentSprite.getRank() && GameCore.currentMap.currentSprite.getArmor() == GameCore.currentMap.currentSprite.getPower()) {
                            this.showNotice(graphics, 13);
                        } else if (item.typeId == 29 && GameCore.currentMap.currentSprite.getArmor() == GameCore.currentMap.currentSprite.getPower()) {
                            this.showNotice(graphics, 11);
                        } else if (item.typeId == 30 && GameCore.currentMap.currentSprite.getRange() == GameCore.currentMap.currentSprite.getRank()) {
                            this.showNotice(graphics, 12);
                        } else {
                            // Every other item of these types opens the upgrade menu and loses one
                            // unit afterwards.
                            this.drawUpgradeMenu(graphics, item);
                            this.consumeItem(item, 1);
                        }
                        done = 1;
                    } else if (action == 2) {
                        this.drawQuantityPicker(graphics, item);
                        done = 1;
                    }
                } else if (isSpecials != 0) {
                    this.drawQuantityPicker(graphics, item);
                    done = 1;
                }
                GameCanvas.resetKeys();
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
    }

    private void runProgressAction(Graphics graphics, Hero item) {
        int piercingThreshold = 0;
        int confirmed = 0;
        int progress = 0;
        int classId = 0;
        int classPool = 0;
        if (GameCore.difficulty < 3) {
            ++GameCore.difficulty;
            // While the counter is below 3 it is raised first, so the roll's upper bound shrinks
            // by 9 per use: 47, then 38, then 29. A roll of 28 or less forces the counter to 4,
            // which leaves this branch for good.
            classPool = GameUtils.randomRange(17, 56 - GameCore.difficulty * 9);
            if (classPool <= 28) {
                GameCore.difficulty = 4;
                // The class id is rolled only on a low roll and scales with intellect; intellect
                // 35 gives a range of 1 to 5. Every other roll keeps it 0.
                classId = GameUtils.randomRange(1, GameCore.currentMap.currentSprite.getIntellect() / 7);
            }
        } else {
            // Once the counter is 3 or more, every use rolls from the fixed range 17 to 54.
            classPool = GameUtils.randomRange(17, 54);
        }
        int tmpType = -1;
        Hero newItem = null;
        while (confirmed == 0) {
            GameCanvas.advanceFrameByFps();
            this.drawFrame(graphics, originX + 30 / 2, originY + 100 / 2, 176 - 30, 208 - 100, colorHighlight);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Progress climbs by 2 per frame, so the bar fills after 50 frames, which takes at
            // least 4 seconds given the 80 ms wait per frame.
            if (progress < 100) {
                // Progress moves in steps of 2, so this test flips every frame and the sprite bobs
                // by 2 px.
                if (progress % 4 == 0) {
                    GameCore.currentMap.trapSprite.animation.draw(GameCore.graphics, originX + 30 + 60, originY + 50 + 50 - 20, GameCore.currentMap.trapSprite.facingLeft, GameCore.currentMap.trapSprite.flipY, 116);
                } else {
                    GameCore.currentMap.trapSprite.animation.draw(GameCore.graphics, originX + 30 + 60, originY + 50 + 50 - 18, GameCore.currentMap.trapSprite.facingLeft, GameCore.currentMap.trapSprite.flipY, 116);
                }
                progress += 2;
                graphics.setClip(originX + 30 / 2 + 15, originY + 100 / 2 + 50, 118, 12);
                graphics.setColor(0);
                graphics.drawRect(originX + 30 / 2 + 15, originY + 100 / 2 + 50, 116, 3);
                graphics.setColor(0xFF0000);
                // The fill scales progress to 114 px inside the 116 px outline; at progress 50 it
                // is 57 px wide.
                graphics.fillRect(originX + 30 / 2 + 15 + 1, originY + 100 / 2 + 50 + 1, progress * 114 / 100, 3 - 1);
                this.drawBanner(graphics, originX + 30 + 13, originY + 110, 176 - 30 - 20 - 28, 15);
                graphics.setClip(originX, originY, 176, 208);
                graphics.setColor(0xFFFFFF);
                this.drawSpriteCell(graphics, images[41], originX + 88 + 11, originY + 113, 11, 41);
                this.drawLongNumber(graphics, originX + 30, originY + 113, progress, 10);
            } else {
                this.drawBanner(graphics, originX + 35 - 8, originY + 110, 130, 15);
                graphics.setColor(0xFF0000);
                graphics.setClip(originX + 30 / 2 + 15, originY + 100 / 2 + 50 + 4 + 10, 116, 12);
                graphics.setClip(originX + 80, originY + 50 + 50 - 20, frameSizes[12][2], frameSizes[12][3]);
                graphics.drawImage(images[12], originX + 80, originY + 50 + 50 - 20 - GameCore.sceneManager.iconFrameOf(newItem.getTypeId()) * frameSizes[12][3], 20);
                newItem.drawName(graphics, GameCanvas.screenWidth / 2, originY + 50 + 50 + 10);
                // Only these four kinds show a level badge next to the name.
                if (newItem.getKind() == ResourceTables.MODE_DEATH || newItem.getKind() == ResourceTables.LANDING_FRAME || newItem.getKind() == ResourceTables.MAX_SPEED_Y || newItem.getKind() == ResourceTables.RANKED_KIND) {
                    this.drawSpriteCell(graphics, images[1], GameCanvas.screenWidth / 2 + 48 - 10, originY + 50 + 50 + 12, 11, 1);
                    this.drawSmallNumber(graphics, GameCanvas.screenWidth / 2 + 48 - 10, originY + 50 + 50 + 12, newItem.level, 1);
                }
                this.drawTurnMarker(graphics, originX + 30 / 2, originY + 100 / 2, 176 - 30, 208 - 100);
            }
            // the item is used up and the reward granted once, on the first frame
            if (piercingThreshold == 0) {
                this.consumeItem(item, 1);
                // Rolls of 28 or less build the reward with the rolled class id. Higher rolls up
                // to 56, except 55, are built from the id alone and added with class 0.
                if (classPool <= 28) {
                    newItem = new Hero();
                    newItem.setupAt(classPool, classId);
                    this.addItems(classPool, 1, classId);
                } else if (classPool <= 56 && classPool != 55) {
                    newItem = new Hero();
                    newItem.initFromId(classPool);
                    this.addItems(classPool, 1, 0);
                }
                piercingThreshold = 1;
            }
            if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
                if (GameCanvas.isActionKeyPressed()) {
                    // Both keys are swallowed until the bar is full, so the result cannot be
                    // closed before the animation ends.
                    if (progress >= 100) {
                        confirmed = 1;
                    }
                    GameCanvas.resetKeys();
                }
            } else {
                if (progress >= 100) {
                    confirmed = 1;
                }
                GameCanvas.resetKeys();
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
    }

}

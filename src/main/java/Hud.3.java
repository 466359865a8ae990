import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hud {
    public static Image[] images;
    public static int[][] frameSizes;
    public static int defaultId = 0x320;
    public static int colorDark = 0x435A61;
    public static int colorMid = 0x141D23;
    public static int colorShadow = 0x1E363D;
    public static int colorHighlight = 0x4D676F;
    public static int accentColor = 0x80B16;
    public static int bufferSize = 0x4D;
    // 176x208 布局在屏幕中居中时的左上角
    public static final int DEF_POS_START_X = (GameCanvas.screenWidth - 176) / 2;
    /**
     * Computed once when Hud is first loaded, so GameCanvas.screenWidth and screenHeight must
     * already be set by then. A 240x320 screen gives a start of (32, 56).
     */
    public static final int DEF_POS_START_Y = (GameCanvas.screenHeight - 208) / 2;
    public static Hero currentEffect;
    public static int[] cellValues;
    public static Hero[] items = new Hero[0];
    public static int pageIndex;
    public static Hero[] slots = new Hero[2];
    public int[] activeTaskIds = null;
    public int[] counts = new int[0];
    public static String[] beastNames = {"朱雀", "混沌", "白虎", "菲凤", "刑天", "青龙", "叶凌云"};
    public int[] bonusValues = new int[0];
    /**
     * 列表每页显示的行数
     */
    public int rowCount = 3;
    /**
     * stageData entries equal to this value are ignored by canUseItem and canUseSlot.
     */
    public static int doneValue = -20;

    public boolean canUseItem(int entryId) {
        boolean flag = false;
        // Returns true only for a quest entry whose stageData is not doneValue, and only when some
        // held item matches its type with rank at least countOf. A null item list gives false.
        if (GameCore.sceneManager.kindOf(entryId) == ResourceTables.KIND_QUEST && GameCore.stageData[entryId] != doneValue) {
            if (Hud.items == null) {
                return flag;
            }

            int index;
            for (index = 0; index < Hud.items.length; ++index) {
                if (Hud.items[index].getTypeId() == GameCore.sceneManager.typeOf(entryId) && Hud.items[index].getRank() >= GameCore.sceneManager.countOf(entryId)) {
                    return true;
                }
            }

            return flag;
        }

        return flag;
    }

    /**
     * Applies the same test as canUseItem.
     */
    public boolean canUseSlot(int entryId) {
        boolean flag = false;
        if (GameCore.sceneManager.kindOf(entryId) == ResourceTables.KIND_QUEST && GameCore.stageData[entryId] != doneValue) {
            if (Hud.items == null) {
                return flag;
            }

            int index;
            for (index = 0; index < Hud.items.length; ++index) {
                if (Hud.items[index].getTypeId() == GameCore.sceneManager.typeOf(entryId) && Hud.items[index].getRank() >= GameCore.sceneManager.countOf(entryId)) {
                    return true;
                }
            }

            return flag;
        }

        return flag;
    }

    public void showItemList(Graphics g) {
        int done = 0;
        int selected = 0;
        int top = 0;
        while (done == 0) {
            GameCanvas.advanceFrame();
            this.drawPanel(g, false);
            this.drawTitle(g, Hud.DEF_POS_START_X + 88, Hud.DEF_POS_START_Y, 2);
            this.drawIndicator(g, 6);
            for (int i = 0; i < 5; ++i) {
                drawFrame(g, Hud.DEF_POS_START_X + 15, Hud.DEF_POS_START_Y + 15 + Hud.frameSizes[0][3] + 0x1D * i, 0x88, 27,
                        Hud.colorHighlight);
            }

            if (this.counts != null) {
                for (int index = 0; index < this.counts.length; ++index) {
                    // Five rows are visible starting at top. They sit 29 pixels apart with
                    // 27-pixel frames, leaving a 2-pixel gap. Entries equal to -1 are neither
                    // drawn nor openable.
                    if (index >= top && index < 5 + top && this.counts[index] != -1) {
                        g.setClip(Hud.DEF_POS_START_X + 15,
                                Hud.DEF_POS_START_Y + 15 + Hud.frameSizes[0][3] + 0x1D * (index - top),
                                146, 27);
                        if (selected == index) {
                            // Red marks the selected row and black the others.
                            g.setColor(16711680);
                        } else {
                            g.setColor(0);
                        }

                        String levelText = "";
                        // A quantity of 0 shows as "？？" instead of a level.
                        if (GameCore.sceneManager.quantityOf(this.counts[index]) == 0) {
                            levelText = "？？";
                        } else {
                            levelText = new StringBuffer().append(levelText).append(GameCore.sceneManager.quantityOf(this.counts[index])).toString();
                        }

                        GameCore.drawAlignedDefault(g,
                                new StringBuffer().append(GameCore.sceneManager
                                        .nameOf(this.counts[index])).append("　等级").append(levelText).toString(),
                                Hud.DEF_POS_START_X + 15 + 5,
                                Hud.DEF_POS_START_Y + 15 + Hud.frameSizes[0][3] + 0x1D * (index - top)
                                        + 4,
                                0x10 | 4);
                    }
                }
            }

            this.drawSlider(g, Hud.DEF_POS_START_X + 176 - 30 + 15,
                    Hud.DEF_POS_START_Y + 15 + 15, 135, selected,
                    this.counts == null ? 1 : this.counts.length, Hud.colorHighlight);
            if (GameCanvas.isRepeatFired(1)) {
                --selected;
                if (selected < 0) {
                    ++selected;
                }

                // Keeps top <= selected < top + 5. top moves one row per press, matching the
                // one-step move of selected.
                if (selected < top) {
                    --top;
                }
            } else if (GameCanvas.isRepeatFired(16)) {
                if (this.counts != null) {
                    ++selected;
                    if (selected >= this.counts.length) {
                        --selected;
                    }

                    if (selected >= top + 5) {
                        ++top;
                    }
                }
            } else if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
                if (GameCanvas.isActionKeyPressed()) {
                    done = 1;
                }
            } else {
                if (this.counts != null && selected < this.counts.length && this.counts[selected] != -1) {
                    this.runTaskDetail(g, selected, this.counts, true);
                }

                // After the detail view returns, the selection steps back one row, but never below
                // 0.
                --selected;
                if (selected < 0) {
                    selected = 0;
                }

                GameCanvas.resetKeys();
            }

            // Each pass ends by clearing key state, requesting a repaint and sleeping 80 ms, so
            // the menu polls about twelve times a second.
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80);
        }
    }

    /**
     * Categories map to tests as follows: 1 is basic, 2–4 charm, 5–6 minor, 7 type 4 and 8 type 5.
     * Any other value, or a null item list, yields null.
     */
    private Hero[] filterItems(int category) {
        if (Hud.items == null) {
            return null;
        }

        int count = 0;
        Hero[] result = null;
        if (category == 1) {
            int index;
            for (index = 0; index < Hud.items.length; ++index) {
                if (this.isBasicType(Hud.items[index].getTypeId())) {
                    ++count;
                }
            }

            if (count != 0) {
                result = new Hero[count];
            }

            count = 0;
            for (index = 0; index < Hud.items.length; ++index) {
                if (this.isBasicType(Hud.items[index].getTypeId())) {
                    // Both passes use the same predicate, so the copy fills exactly count entries.
                    // When nothing matches, result stays null and the copy pass writes nothing, so
                    // callers get null rather than an empty array.
                    result[count] = Hud.items[index];
                    ++count;
                }
            }
        } else if (category == 2 || category == 3 || category == 4) {
            for (int index = 0; index < Hud.items.length; ++index) {
                if (this.isCharm(Hud.items[index].getTypeId())) {
                    ++count;
                }
            }

            if (count != 0) {
                result = new Hero[count];
            }

            count = 0;
            for (int index = 0; index < Hud.items.length; ++index) {
                if (this.isCharm(Hud.items[index].getTypeId())) {
                    result[count] = Hud.items[index];
                    ++count;
                }
            }
        } else if (category == 5 || category == 6) {
            for (int index = 0; index < Hud.items.length; ++index) {
                if (this.isMinorType(Hud.items[index].getTypeId())) {
                    ++count;
                }
            }

            if (count != 0) {
                result = new Hero[count];
            }

            count = 0;
            for (int index = 0; index < Hud.items.length; ++index) {
                if (this.isMinorType(Hud.items[index].getTypeId())) {
                    result[count] = Hud.items[index];
                    ++count;
                }
            }
        } else if (category == 7) {
            for (int index = 0; index < Hud.items.length; ++index) {
                if (this.hasType(Hud.items[index].getTypeId(), 4)) {
                    ++count;
                }
            }

            if (count != 0) {
                result = new Hero[count];
            }

            count = 0;
            for (int index = 0; index < Hud.items.length; ++index) {
                if (this.hasType(Hud.items[index].getTypeId(), 4)) {
                    result[count] = Hud.items[index];
                    ++count;
                }
            }
        } else if (category == 8) {
            for (int index = 0; index < Hud.items.length; ++index) {
                if (this.hasType(Hud.items[index].getTypeId(), 5)) {
                    ++count;
                }
            }

            if (count != 0) {
                result = new Hero[count];
            }

            count = 0;
            for (int index = 0; index < Hud.items.length; ++index) {
                if (this.hasType(Hud.items[index].getTypeId(), 5)) {
                    result[count] = Hud.items[index];
                    ++count;
                }
            }
        }

        return result;
    }

    private Hero chooseItem(Graphics g, Hero[] list) {
        if (list == null) {
            return null;
        }

        int startX = Hud.DEF_POS_START_X + 20;
        // Each cell is the slot frame width plus a 2-pixel gap; for example, a 24-pixel frame
        // gives a 26-pixel step.
        int cellWidth = 2 + Hud.frameSizes[2][0];
        int startY = Hud.DEF_POS_START_Y + 12 + Hud.frameSizes[0][3] - 10;
        int cellHeight = 2 + Hud.frameSizes[2][1];
        @SuppressWarnings("unused") int listY = Hud.DEF_POS_START_Y
                + 12 + Hud.frameSizes[0][3] - 10;
        @SuppressWarnings("unused") int markerX = Hud.DEF_POS_START_X
                + 20 - 7;
        @SuppressWarnings("unused") int slotWidth = 2 + Hud.frameSizes[2][0];
        @SuppressWarnings("unused") int slotHeight = 2 + Hud.frameSizes[2][1];
        boolean flag = false;
        int selected = 0;
        int topRow = 0;
        this.drawPanel(g, false);
        while (!flag) {
            GameCanvas.advanceFrame();
            this.drawPanel(g, false);
            drawFrame(g, Hud.DEF_POS_START_X + 2, Hud.DEF_POS_START_Y + 5, 0xac, 0xb7,
                    Hud.colorHighlight);
            this.drawBanner(g, Hud.DEF_POS_START_X + 12, Hud.DEF_POS_START_Y + 10,
                    160, 74);
            this.drawIndicator(g, 1);
            this.drawSlider(g, Hud.DEF_POS_START_X + 2 + 176 - 4
                            - 15,
                    Hud.DEF_POS_START_Y + 10, 74, selected / 6, 6, Hud.colorHighlight);
            // 6 列的格子，一次显示 3 行
            for (int slot = 0; slot < 36; ++slot) {
                // Six columns by six rows make 36 slots, three of which are visible starting at
                // topRow. The upper bound also admits slot (topRow + 3) * 6, but no row branch
                // below matches it, so that slot draws nothing.
                if (slot <= (topRow + 3) * 6 && slot >= topRow * 6) {
                    if (slot / 6 == 0 + topRow) {
                        if (selected == slot) {
                            this.drawHighlightFrame(g, startX + cellWidth * (slot - 6 * topRow) - 5, startY, Hud.frameSizes[2][0],
                                    Hud.frameSizes[2][1]);
                        }

                        g.setClip(startX + cellWidth * (slot - 6 * topRow) - 5, startY, Hud.frameSizes[2][0], Hud.frameSizes[2][1]);
                        // Anchor 4 | 0x10 is LEFT | TOP in MIDP Graphics.
                        g.drawImage(Hud.images[2], startX + cellWidth * (slot - 6 * topRow) - 5, startY, 4 | 0x10);
                    } else if (slot / 6 == 1 + topRow) {
                        if (selected == slot) {
                            this.drawHighlightFrame(g, startX + cellWidth * (slot - 6 * (topRow + 1)) - 5,
                                    startY + cellHeight * 1, Hud.frameSizes[2][0], Hud.frameSizes[2][1]);
                        }

                        g.setClip(startX + cellWidth * (slot - 6 * (topRow + 1)) - 5, startY + cellHeight * 1, Hud.frameSizes[2][0],
                                Hud.frameSizes[2][1]);
                        g.drawImage(Hud.images[2], startX + cellWidth * (slot - 6 * (topRow + 1)) - 5, startY + cellHeight * 1,
                                4 | 0x10);
                    } else if (slot / 6 == 2 + topRow) {
                        if (selected == slot) {
                            this.drawHighlightFrame(g, startX + cellWidth * (slot - 6 * (topRow + 2)) - 5,
                                    startY + cellHeight * 2, Hud.frameSizes[2][0], Hud.frameSizes[2][1]);
                        }

                        g.setClip(startX + cellWidth * (slot - 6 * (topRow + 2)) - 5, startY + cellHeight * 2, Hud.frameSizes[2][0],
                                Hud.frameSizes[2][1]);
                        g.drawImage(Hud.images[2], startX + cellWidth * (slot - 6 * (topRow + 2)) - 5, startY + cellHeight * 2,
                                4 | 0x10);
                    }

                    if (Hud.items != null && slot < list.length) {
                        if (slot < 6 * (topRow + 1)) {
                            g.setClip(startX + 2 + cellWidth * (slot - 6 * topRow) - 5, startY + 2,
                                    Hud.frameSizes[12][2], Hud.frameSizes[12][3]);
                            g.drawImage(Hud.images[12], startX + 2 + cellWidth * (slot - 6 * topRow) - 5,
                                    startY + 2 - list[slot].getGrade() * Hud.frameSizes[12][3], 4 | 0x10);
                            // The rank number is drawn only on equippable types.
                            if (this.isEquippable(list[slot].getTypeId())) {
                                Hud.drawSmallNumber(g, startX + 2 + cellWidth * (slot - 6 * topRow) - 5, startY + 2,
                                        list[slot].getRank(), 1);
                            }
                        } else if (slot < 6 * (topRow + 2)) {
                            g.setClip(startX + 2 + cellWidth * (slot - 6 - 6 * topRow) - 5, startY + 2 + cellHeight * 1,
                                    Hud.frameSizes[12][2], Hud.frameSizes[12][3]);
                            g.drawImage(Hud.images[12], startX + 2 + cellWidth * (slot - 6 - 6 * topRow) - 5,
                                    startY + 2 + cellHeight * 1 - list[slot].getGrade() * Hud.frameSizes[12][3], 4 | 0x10);
                            if (this.isEquippable(list[slot].getTypeId())) {
                                Hud.drawSmallNumber(g, startX + 2 + cellWidth * (slot - 6 - 6 * topRow) - 5, startY + 2 + cellHeight * 1,
                                        list[slot].getRank(), 1);
                            }
                        } else if (slot < 6 * (topRow + 3)) {
                            g.setClip(startX + 2 + cellWidth * (slot - 12 - 6 * topRow) - 5, startY + 2 + cellHeight * 2,
                                    Hud.frameSizes[12][2], Hud.frameSizes[12][3]);
                            g.drawImage(Hud.images[12], startX + 2 + cellWidth * (slot - 12 - 6 * topRow) - 5,
                                    startY + 2 + cellHeight * 2 - list[slot].getGrade() * Hud.frameSizes[12][3], 4 | 0x10);
                            if (this.isEquippable(list[slot].getTypeId())) {
                                Hud.drawSmallNumber(g, startX + 2 + cellWidth * (slot - 12 - 6 * topRow) - 5, startY + 2 + cellHeight * 2,
                                        list[slot].getRank(), 1);
                            }
                        }
                    }
                }
            }

            // The card for the item under the cursor appears below the grid; empty slots show no
            // card.
            if (list != null && selected < list.length && list[selected] != null) {
                list[selected].drawCard(g, Hud.DEF_POS_START_X + 2,
                        Hud.DEF_POS_START_Y + 5 + 105);
            }

            this.drawInfoBar(g);
            if (GameCanvas.isRepeatFired(64)) {
                --selected;
                if (selected < 0) {
                    selected = 0;
                }

                if (selected < topRow * 6) {
                    --topRow;
                }
            } else if (GameCanvas.isRepeatFired(4)) {
                ++selected;
                if (selected >= 36) {
                    selected = 35;
                }

                // Scrolls only when a right move wraps into column 0 of the row below the visible
                // three. Since selected is capped at 35, topRow stays within 0..3.
                if (selected >= (topRow + 3) * 6 && selected % 6 == 0) {
                    ++topRow;
                }
            } else if (GameCanvas.isRepeatFired(1)) {
                // Up moves a whole row. A move above row 0 is undone rather than clamped to column
                // 0.
                selected -= 6;
                if (selected < 0) {
                    selected += 6;
                }

                if (selected < topRow * 6) {
                    --topRow;
                }

                GameCanvas.resetKeys();
            } else if (GameCanvas.isKeyJustPressed(16)) {
                selected += 6;
                if (selected >= 36) {
                    selected -= 6;
                }

                if (selected >= (topRow + 3) * 6) {
                    ++topRow;
                }
            } else if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
                if (GameCanvas.isActionKeyPressed()) {
                    flag = true;
                    GameCanvas.resetKeys();
                }
            } else if (selected < list.length) {
                GameCanvas.resetKeys();
                GameCanvas.resetKeys();
                return list[selected];
            }

            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80);
        }

        return null;
    }

    public void showSubItems(Graphics g) {
        boolean flag = false;
        int top = 0;
        int selected = 0;
        this.drawPanel(g, false);
        int panelX = Hud.DEF_POS_START_X + 2;
        int panelY = Hud.DEF_POS_START_Y + 20;
        while (!flag) {
            GameCanvas.advanceFrame();
            this.drawPanel(g, false);
            this.drawFrame(g, panelX, panelY, 152, 94, Hud.colorHighlight);
            this.drawSlider(g, panelX + 176 - 4 - 10, panelY, 90, selected, this.bonusValues.length,
                    Hud.colorHighlight);
            this.drawFrame(g, panelX, panelY + 90 + 5, 172, 80, Hud.colorHighlight);
            this.drawTitle(g, Hud.DEF_POS_START_X + 88,
                    Hud.DEF_POS_START_Y, 1);
            this.drawIndicator(g, 1);
            // This view needs bonusValues to hold at least one entry, because
            // bonusValues[selected] is read on every pass starting from index 0.
            this.drawItemStats(g, this.bonusValues[selected], panelX, panelY + 90 + 5);
            for (int row = 0; row < 3; ++row) {
                g.setClip(Hud.DEF_POS_START_X + 10 + 6 - 2,
                        Hud.DEF_POS_START_Y + 10 + 2
                                + Hud.frameSizes[2][3] + 0x1D * row - 6,
                        Hud.frameSizes[2][2], Hud.frameSizes[2][3]);
                g.drawImage(Hud.images[2],
                        Hud.DEF_POS_START_X + 10 + 6 - 2,
                        Hud.DEF_POS_START_Y + 10 + 2
                                + Hud.frameSizes[2][3] + 0x1D * row - 6,
                        4 | 0x10);
            }

            for (int index = 0; index < this.bonusValues.length; ++index) {
                if (index >= top && index < this.rowCount + top) {
                    this.drawBanner(g, panelX + 40, panelY + 5 + 0x1D * (index - top), 0x64, 25);
                    if (selected == index) {
                        this.drawHighlightFrame(g,
                                Hud.DEF_POS_START_X + 10 + 6 - 1,
                                Hud.DEF_POS_START_Y + 10 + 2
                                        + Hud.frameSizes[12][3] + 0x1D * (index - top) - 1,
                                Hud.frameSizes[12][2] + 2, Hud.frameSizes[12][3] + 2);
                    }

                    g.setColor(16711680);
                    g.setClip(panelX + 30,
                            Hud.DEF_POS_START_Y + 12 + Hud.frameSizes[0][3] + 0x1D * (index - top), 0x64,
                            0x1B);
                    this.drawRankLabel(g, this.bonusValues[index], panelX + 40,
                            panelY - 3 + 0x1D * (index - top) + 12);
                    if (index < this.bonusValues.length) {
                        if (index < this.rowCount * (top + 1)) {
                            g.setClip(
                                    Hud.DEF_POS_START_X + 10 + 6,
                                    Hud.DEF_POS_START_Y + 10 + 2
                                            + Hud.frameSizes[12][3] + 0x1D * (index - top),
                                    Hud.frameSizes[12][2], Hud.frameSizes[12][3]);
                            g.drawImage(Hud.images[12],
                                    Hud.DEF_POS_START_X + 10 + 6,
                                    Hud.DEF_POS_START_Y + 10 + 2
                                            + Hud.frameSizes[12][3] + 0x1D
                                            * (index - top) - GameCore.sceneManager.frameOf(this.bonusValues[index])
                                            * Hud.frameSizes[12][3],
                                    4 | 0x10);
                        }

                        this.drawInfoBar(g);
                    }
                }
            }

            if (GameCanvas.isRepeatFired(1)) {
                --selected;
                if (selected < 0) {
                    ++selected;
                }

                if (selected < top) {
                    --top;
                }
            } else if (GameCanvas.isRepeatFired(16)) {
                ++selected;
                if (selected >= this.bonusValues.length) {
                    --selected;
                }

                // Keeps top <= selected < top + rowCount.
                if (selected >= top + this.rowCount) {
                    ++top;
                }
            } else if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
                if (GameCanvas.isActionKeyPressed()) {
                    flag = true;
                }
            } else {
                // Select opens the purchase dialog for the selected entry, and the list stays open
                // afterwards.
                this.showBuyDialog(g, this.bonusValues[selected]);
            }

            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80);
        }
    }

    private void drawRankLabel(Graphics g, int itemId, int x, int y) {
        // The clip is reset to the whole screen first because callers leave a row-sized clip set,
        // which would cut the text.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Ids up to 28 get a tier word picked from levelOf + 1; for example, levelOf 5 gives 6 and
        // "优良的". The label follows 38 pixels to the right. Higher ids only colour the label by
        // fixed id range, and ids past 54 fall back to the cyan used for the second tier.
        if (itemId <= 28) {
            if (GameCore.sceneManager.levelOf(itemId) + 1 <= 3) {
                g.setColor(0xffffff);
                GameCore.drawAlignedDefault(g, "普通的", x, y, 0);
                GameCore.drawAlignedDefault(g, GameCore.sceneManager.labelOf(itemId),
                        x + 38, y, 0);
            } else if (GameCore.sceneManager.levelOf(itemId) + 1 <= 6) {
                g.setColor(0xf0ff);
                GameCore.drawAlignedDefault(g, "优良的", x, y, 0);
                GameCore.drawAlignedDefault(g, GameCore.sceneManager.labelOf(itemId),
                        x + 38, y, 0);
            } else if (GameCore.sceneManager.levelOf(itemId) + 1 <= 8) {
                g.setColor(0xf782f9);
                GameCore.drawAlignedDefault(g, "英雄的", x, y, 0);
                GameCore.drawAlignedDefault(g, GameCore.sceneManager.labelOf(itemId),
                        x + 38, y, 0);
            } else {
                g.setColor(0xfdbf3b);
                GameCore.drawAlignedDefault(g, "史诗的", x, y, 0);
                GameCore.drawAlignedDefault(g, GameCore.sceneManager.labelOf(itemId),
                        x + 38, y, 0);
            }
        } else if (itemId >= 29 && itemId <= 39) {
            g.setColor(0xffffff);
            GameCore.drawAlignedDefault(g, GameCore.sceneManager.labelOf(itemId), x, y, 0);
        } else if (itemId >= 40 && itemId <= 45) {
            g.setColor(0xf0ff);
            GameCore.drawAlignedDefault(g, GameCore.sceneManager.labelOf(itemId), x, y, 0);
        } else if (itemId >= 46 && itemId <= 49) {
            g.setColor(0xf782f9);
            GameCore.drawAlignedDefault(g, GameCore.sceneManager.labelOf(itemId), x, y, 0);
        } else if (itemId >= 50 && itemId <= 54) {
            g.setColor(0xfdbf3b);
            GameCore.drawAlignedDefault(g, GameCore.sceneManager.labelOf(itemId), x, y, 0);
        } else {
            g.setColor(0xf0ff);
            GameCore.drawAlignedDefault(g, GameCore.sceneManager.labelOf(itemId), x, y, 0);
        }
    }

    private void showBuyDialog(Graphics g, int itemId) {
        boolean flag = false;
        // quantity stays within 1..99.
        int quantity = 1;
        // 0: 选择数量, 1: 确认购买
        int stage = 0;
        while (!flag) {
            GameCanvas.advanceFrame();
            this.drawFrame(g, Hud.DEF_POS_START_X + 15,
                    Hud.DEF_POS_START_Y + 50, 0x92, 0x6c, Hud.colorHighlight);
            this.drawBanner(g, Hud.DEF_POS_START_X + 68,
                    Hud.DEF_POS_START_Y + 59,
                    50, 10);
            g.setClip(Hud.DEF_POS_START_X + 88 - 16,
                    Hud.DEF_POS_START_Y + 54 + 2,
                    Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
            // The image is anchored HCENTER | TOP at X + 88 while the clip starts 16 pixels to the
            // left, so the frame lines up when it is 32 pixels wide. It shows frame 6 of the
            // strip.
            g.drawImage(Hud.images[27], Hud.DEF_POS_START_X + 88,
                    Hud.DEF_POS_START_Y + 54 + 2 - 6 * Hud.frameSizes[27][3],
                    1 | 0x10);
            if (stage == 0) {
                this.drawBanner(g, Hud.DEF_POS_START_X + 73, Hud.DEF_POS_START_Y + 88, 42, 15);
                Hud.drawSmallNumber(g,
                        Hud.DEF_POS_START_X + 38 + 50 - 10 - 3,
                        Hud.DEF_POS_START_Y + 88 + 2,
                        quantity, 0);
                this.drawEdgeCaps(g,
                        Hud.DEF_POS_START_X + 38 + 50 - 10 + 5,
                        Hud.DEF_POS_START_Y + 88);
                this.drawBanner(g, Hud.DEF_POS_START_X + 39,
                        Hud.DEF_POS_START_Y + 112,
                        0x2b, 15);
                g.setClip(Hud.DEF_POS_START_X + 38 + 10 - 10,
                        Hud.DEF_POS_START_Y + 54 + 100 - 40,
                        25, 13);
                g.setColor(0xffffff);
                GameCore.drawAlignedDefault(g, Hud.statNames[11],
                        Hud.DEF_POS_START_X + 38 + 10 - 10,
                        Hud.DEF_POS_START_Y + 54 + 100 - 40,
                        0x10 | 4);
                this.drawBanner(g, Hud.DEF_POS_START_X + 96,
                        Hud.DEF_POS_START_Y + 112, 0x3c, 15);
                Hud.drawLongNumber(g,
                        Hud.DEF_POS_START_X + 68 + 40,
                        Hud.DEF_POS_START_Y + 54 + 100 - 40 + 2,
                        quantity * GameCore.sceneManager.costOf(itemId), 1);
            } else {
                this.drawBanner(g, Hud.DEF_POS_START_X + 39,
                        Hud.DEF_POS_START_Y + 92,
                        0x2b, 15);
                g.setClip(Hud.DEF_POS_START_X + 38 + 10 - 10,
                        Hud.DEF_POS_START_Y + 54 + 100 - 40 - 20,
                        25, 13);
                g.setColor(0xffffff);
                GameCore.drawAlignedDefault(g, Hud.statNames[11],
                        Hud.DEF_POS_START_X + 38 + 10 - 10,
                        Hud.DEF_POS_START_Y + 54 + 100 - 40 - 20,
                        0x10 | 4);
                this.drawBanner(g, Hud.DEF_POS_START_X + 96,
                        Hud.DEF_POS_START_Y + 92, 0x3c, 15);
                g.setClip(Hud.DEF_POS_START_X + 95,
                        Hud.DEF_POS_START_Y + 93,
                        Hud.frameSizes[29][2], Hud.frameSizes[29][3]);
                g.drawImage(Hud.images[29], Hud.DEF_POS_START_X + 95,
                        149,
                        0x10 | 4);
                Hud.drawLongNumber(g,
                        Hud.DEF_POS_START_X + 68 + 40,
                        Hud.DEF_POS_START_Y + 54 + 100 - 40 + 2 - 20,
                        quantity * GameCore.sceneManager.costOf(itemId), 1);
            }

            this.drawTurnMarker(g, Hud.DEF_POS_START_X + 15,
                    Hud.DEF_POS_START_Y + 50, 0x92, 0x6c);
            if (!GameCanvas.isKeyJustPressed(1) && !GameCanvas.isKeyHeld(1)) {
                if (!GameCanvas.isKeyJustPressed(16) && !GameCanvas.isKeyHeld(16)) {
                    if (!GameCanvas.isSelectPressed() && !GameCanvas.isKeyJustPressed(256)) {
                        // The action key leaves without buying in either stage.
                        if (GameCanvas.isActionKeyPressed()) {
                            flag = true;
                        }
                    } else if (stage == 0) {
                        stage = 1;
                    } else if (this.canAddItem(itemId, quantity) && GameCore.currentMap.currentSprite.getGold()
                            >= quantity * GameCore.sceneManager.costOf(itemId)) {
                        if (this.addItems(itemId, quantity, 0)) {
                            GameCore.currentMap.currentSprite.spendGold(
                                    quantity * GameCore.sceneManager.costOf(itemId));
                            this.showNotice(GameCore.graphics, 9);
                        }

                        flag = true;
                    } else if (!this.canAddItem(itemId, quantity)) {
                        this.showNotice(GameCore.graphics, 0);
                        flag = true;
                    } else if (GameCore.currentMap.currentSprite.getGold()
                            < quantity * GameCore.sceneManager.costOf(itemId)) {
                        GameCore.handleSmsPrompt(GameCore.graphics, 2);
                        flag = true;
                    }
                } else if (stage == 0) {
                    --quantity;
                    if (quantity <= 1) {
                        quantity = 1;
                    }
                }
            } else if (stage == 0) {
                // In stage 0, up raises quantity to at most 99 and down lowers it to at least 1.
                // Stage 1 ignores both keys.
                ++quantity;
                if (quantity >= 99) {
                    quantity = 99;
                }
            }

            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80);
        }
    }

    public void showResultLoop(Graphics g) {
        boolean flag = false;
        while (!flag) {
            GameCanvas.advanceFrame();
            // Repeats the tab menu until it returns -1 or GameCore.isLoaded is set.
            int result = this.runTabMenu(g);
            if (GameCore.isLoaded) {
                flag = true;
            }

            if (result == -1) {
                flag = true;
            }

            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80);
        }
    }

}

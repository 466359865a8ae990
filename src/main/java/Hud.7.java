import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds shared UI state and the screen loops. Each run method blocks, redrawing and polling keys
 * every 80 ms until the action key sets its exit flag.
 */
public class Hud {
    public static Image[] images;
    public static int[][] frameSizes;
    public static int defaultId = 800;
    public static int colorDark = 4414049;
    public static int colorMid = 1318179;
    public static int colorShadow = 1979965;
    public static int colorHighlight = 5072751;
    public static int bufferSize = 77;
    /**
     * This centres a 176-wide layout, so a 240-wide screen gives 32. It is computed once at class
     * load, so screenWidth must be set before Hud is first used.
     */
    public static final int originX = (GameCanvas.screenWidth - 176) / 2;
    /**
     * This centres a 208-high layout, so a 320-high screen gives 56.
     */
    public static final int originY = (GameCanvas.screenHeight - 208) / 2;
    public static int[] cellValues;
    /**
     * This starts as an empty array, so countRewards returns 0 until items are stored.
     */
    public static Hero[] items = new Hero[0];
    public static int pageIndex;
    public static final String[] actionLabels = new String[]{"使用", "分解", "变卖", "详细"};
    public static Hero[] slots = new Hero[2];
    public int[] activeTaskIds = null;
    public int[] counts = new int[0];
    public int[] counters = new int[] {0};
    public static String[] beastNames = new String[]{"朱雀", "混沌", "白虎", "菲凤", "刑天", "青龙", "叶凌云"};
    /**
     * runItemList2 reads these entries. With the values as set here, every entry is a multiple of
     * 100, so every row shows '？' and none opens a detail.
     */
    public static int[] thresholds = new int[]{0, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500, 1600};
    public int displayMode = 3;
    public static Hero centerItem = null;
    public static Hero hoverItem = null;
    public static int[] expTable = new int[]{0, 21, 53, 84, 124, 160, 201, 237, 275};

    private void runDetailScreen(Graphics graphics) {
        int cursor = 0;
        int repaint = 0;
        int done = 0;
        // The text is built once from counters, so it stays the same while this screen is open.
        String detail = this.getStatsText(this.counters);
        UiRenderer.drawImageBox(GameCore.graphics, originX + 52 + 30 + 5, originY + 5 + 35, 120, 128);
        UiRenderer.drawLabelText(GameCore.graphics, detail, originX + 52 + 30 + 5, originY + 5 + 35, 120);
        while (done == 0) {
            GameCanvas.advanceFrame();
            this.drawPanel(graphics, false);
            this.drawFrame(graphics, originX + 2, originY + 5, 172, 173, colorHighlight);
            this.drawBanner(graphics, originX + 52, originY + 35, 120, 128);
            this.drawIndicator(graphics, 1);

            // Draw the two option boxes and their labels
            for (int i = 0; i < 2; i++) {
                this.drawBanner(graphics, originX + 52 - 35, originY + 35 + 40 * i, 30, 30);
                // The highlighted option is drawn in red (0xFF0000) and the others in white.
                if (i == cursor)
                    graphics.setColor(0xFF0000);
                else
                    graphics.setColor(0xFFFFFF);
                // Row i reads labels 39+4i and 41+4i, so row 0 uses 39 and 41 and row 1 uses 43
                // and 45. statNames therefore needs at least 46 entries.
                GameCore.drawAlignedDefault(graphics, statNames[39 + 4 * (i - 0)], originX + 52 - 37, originY + 35 + 40 * i, 16 | 4);
                GameCore.drawAlignedDefault(graphics, statNames[41 + 4 * (i - 0)], originX + 52 - 37, originY + 15 + 35 + 40 * i, 16 | 4);
            }

            this.drawBanner(graphics, originX + 105 - 15, originY + 35 - 25, 40, 20);
            graphics.setColor(16777215);
            GameCore.drawAlignedDefault(graphics, statNames[45], originX + 105, originY - 15 + 35, 1 | 2);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            UiRenderer.textColor = colorHighlight;

            // Draw the preview text
            UiRenderer.drawLabelWrappedFlag(GameCore.graphics, detail, repaint, originX + 52, originY + 35, 115, 128, true);

            // Each option opens a sub-screen with its own loop. This loop resumes when the
            // sub-screen returns.
            if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) { // Select
                if (cursor == 0) {
                    this.runStatsScreen(graphics);
                } else if (cursor == 1) {
                    this.runItemList2(graphics);
                }
            } else if (GameCanvas.isActionKeyPressed()) {
                done = 1;
                GameCanvas.resetKeys();
            } else if (GameCanvas.isKeyJustPressed(1) || GameCanvas.isKeyJustPressed(64) || GameCanvas.isKeyHeld(1) || GameCanvas.isKeyHeld(64)) {
                --cursor;
                if (cursor < 0) {
                    // With two options, moving up from 0 wraps to 1, so up and down both toggle.
                    cursor = 1;
                }
                GameCanvas.resetKeys();
            } else if (GameCanvas.isKeyJustPressed(16) || GameCanvas.isKeyJustPressed(4) || GameCanvas.isKeyHeld(16) || GameCanvas.isKeyHeld(64)) {
                ++cursor;
                if (cursor >= 2) {
                    cursor = 0;
                }
                GameCanvas.resetKeys();
            }
            // Every screen loop ends its frame this way. The 80 ms wait caps it at about 12.5
            // frames per second (1000 / 80).
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
    }

    private void runItemList2(Graphics graphics) {
        int cursor = 0;
        int scroll = 0;
        int done = 0;
        while (done == 0) {
            GameCanvas.advanceFrame();
            this.drawPanel(graphics, false);
            this.drawIndicator(graphics, 1);
            if (thresholds != null) {
                for (int i = 0; i < thresholds.length; i++) {
                    // Only entries in [scroll, scroll + 5) are drawn. For example, scroll 3 shows
                    // entries 3 to 7 in rows 0 to 4.
                    if (i < scroll || i >= 5 + scroll) continue;
                    // Rows step 29 pixels for 27-pixel frames, which leaves a 2-pixel gap.
                    this.drawFrame(graphics, originX + 15, originY + 15 + frameSizes[0][3] + 29 * (i - scroll), 136, 27, colorHighlight);
                    if (cursor == i)
                        graphics.setColor(0xFF0000);
                    else
                        graphics.setColor(0x000000);
                    // An entry not equal to -1 and not a multiple of 100 shows the alternate
                    // achievement string at index value % 100, for example 230 shows entry 30. The
                    // Select guard below applies the same rule, so only these rows open a detail.
                    if (thresholds[i] != -1 && thresholds[i] % 100 != 0) {
                        graphics.setClip(originX + 15, originY + 23 - 11 + frameSizes[0][3] + 29 * (i - scroll), 146, 27);
                        GameCore.drawAlignedDefault(graphics, GameCore.tables.getAchievementStringAlt(thresholds[i] % 100), originX + 15 + 73, originY + 12 + frameSizes[0][3] + 29 * (i - scroll) + 13, 1 | 2);
                        continue;
                    }
                    // Java's % keeps the sign, so -1 % 10 is -1 and a -1 entry is skipped here.
                    // Only multiples of 100 (0 included) reach the '？' placeholder below.
                    if (thresholds[i] % 10 != 0) continue;
                    graphics.setClip(originX + 15, originY + 23 - 11 + frameSizes[0][3] + 29 * (i - scroll), 146, 27);
                    GameCore.drawAlignedDefault(graphics, "\uff1f", originX + 15 + 73, originY + 12 + frameSizes[0][3] + 29 * (i - scroll) + 13, 1 | 2);
                }
                this.drawSlider(graphics, originX + 15 + 176 - 30, originY + 15 + 15, 135, cursor + scroll, thresholds == null ? 1 : thresholds.length + scroll, colorHighlight);
            }
            // Up stops at entry 0 by undoing the decrement. scroll follows the cursor, so the
            // cursor always stays inside the five visible rows.
            if (GameCanvas.isRepeatFired(1)) {
                --cursor;
                if (cursor < 0) {
                    ++cursor;
                }
                if (cursor < scroll) {
                    --scroll;
                }
            } else if (GameCanvas.isRepeatFired(16)) {
                ++cursor;
                if (thresholds != null && cursor >= thresholds.length) {
                    cursor = thresholds.length - 1;
                }
                // Scrolling by one row when the cursor passes the fifth visible row keeps it on
                // screen.
                if (cursor >= scroll + 5) {
                    ++scroll;
                }
            } else if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
                if (!(thresholds == null || thresholds[cursor] == -1 || thresholds[cursor] % 100 == 0)) {
                    this.showItemDetail(graphics, cursor);
                }
                GameCanvas.resetKeys();
            } else if (GameCanvas.isActionKeyPressed()) {
                done = 1;
                GameCanvas.resetKeys();
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
    }

    /**
     * n and n2 come from the two measuring calls above. Scrolling down stops once n2 +
     * scrollOffset would exceed n. For example, n = 12 and n2 = 8 allow offsets 0 to 4.
     */
    private void showItemDetail(Graphics graphics, int index) {
        int done = 0;
        int scrollOffset = 0;
        int n = UiRenderer.drawLabelText(GameCore.graphics, GameCore.tables.getAchievementString(thresholds[index] % 100), originX + 2 + 2, originY + 12 + 27 + 5 + frameSizes[0][3] + 2, 158);
        int n2 = UiRenderer.drawImageBox(GameCore.graphics, originX + 2 + 2, originY + 12 + 27 + 5 + frameSizes[0][3] + 2, 158, 130);
        while (done == 0) {
            GameCanvas.advanceFrame();
            this.drawPanel(graphics, false);
            this.drawIndicator(graphics, 1);
            this.drawFrame(graphics, originX + 15, originY + 15 + frameSizes[0][3], 146, 27, colorHighlight);
            this.drawFrame(graphics, originX + 2, originY + 12 + 27 + 5 + frameSizes[0][3], 172, 130, colorHighlight);
            graphics.setClip(0, 0, 360, 360);
            graphics.setColor(colorHighlight);
            UiRenderer.drawLabelWrapped(GameCore.graphics, GameCore.tables.getAchievementString(thresholds[index] % 100), scrollOffset, originX + 2 + 7, originY + 12 + 27 + 5 + frameSizes[0][3] + 2, 158, 130);
            if (thresholds[index] != -1) {
                graphics.setColor(0xFF0000);
                graphics.setClip(originX + 15, originY + 12 + frameSizes[0][3], 146, 27);
                GameCore.drawAlignedDefault(graphics, GameCore.tables.getAchievementStringAlt(thresholds[index] % 100), originX + 15 + 73, originY + 12 + frameSizes[0][3] + 13, 1 | 2);
            }
            // Select and the action key both close this view.
            if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
                done = 1;
                GameCanvas.resetKeys();
            } else if (GameCanvas.isActionKeyPressed()) {
                done = 1;
                GameCanvas.resetKeys();
            } else if (GameCanvas.isKeyJustPressed(1)) {
                --scrollOffset;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
            } else if (GameCanvas.isKeyJustPressed(16)) {
                ++scrollOffset;
                if (n2 + scrollOffset > n) {
                    --scrollOffset;
                }
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
    }

    /**
     * selectedStat wraps over 0 to 21. Table lookups use selectedStat + 32, which covers entries
     * 32 to 53.
     */
    private void runStatsScreen(Graphics graphics) {
        int done = 0;
        int selectedStat = 0;
        while (done == 0) {
            GameCanvas.advanceFrame();
            this.drawPanel(graphics, false);
            this.drawFrame(graphics, originX + 2, originY + 5, 172, 173, colorHighlight);
            this.drawIndicator(graphics, 5);
            this.drawBanner(graphics, originX + 15, originY + 15, 60, 30);
            this.drawBanner(graphics, originX + 15 + 60 + 5, originY + 15, 85, 50);
            graphics.setClip(0, 0, 360, 360);
            // The source y picks frame 15 + selectedStat of the strip. For example, stat 2 reads
            // frame 17 at y = 17 * frame height.
            GameCore.canvas.drawTransformedImage(images[12], 0, frameSizes[12][3] * (15 + selectedStat), frameSizes[12][2], frameSizes[12][3], GameCanvas.transformFlags(false, false), originX + 15 + 17, originY + 15 + 7, 4 | 16);
            GameCore.canvas.drawTransformedImage(images[62], 0, 13, frameSizes[62][2], 15, GameCanvas.transformFlags(false, false), originX + 15 + 82, originY + 15 + 7, 4 | 16);
            // The table value plus one is the l value for drawStars.
            this.drawStars(graphics, GameCore.tables.getValueQ(selectedStat + 32) + 1, originX + 15 + 68, originY + 15 + 27);
            this.drawBanner(graphics, originX + 15 + 23, originY + 15 + 36, 20, 11);
            this.drawItemStats(graphics, originX + 15 + 13, originY + 15 + 37, selectedStat + 1, 0);
            this.drawEdgeCapsSpan(graphics, originX + 15 + 15, originY + 15 + 35, 25);
            this.drawBanner(graphics, originX + 15 + 72 - 35, originY + 15 + 50 + 10, 80, 18);
            this.drawRankLabel(graphics, selectedStat + 32, originX + 15 + 50, originY + 15 + 50 + 10 + 3);
            this.drawSmallNumber(graphics, selectedStat + 32, originX, originY + 15 + 50 + 10 + 25);
            if (GameCanvas.isActionKeyPressed()) {
                done = 1;
                GameCanvas.resetKeys();
            } else if (GameCanvas.isKeyJustPressed(1) || GameCanvas.isKeyJustPressed(64) || GameCanvas.isKeyHeld(1) || GameCanvas.isKeyHeld(64)) {
                --selectedStat;
                if (selectedStat < 0) {
                    selectedStat = 21;
                }
                GameCanvas.resetKeys();
            } else if (GameCanvas.isKeyJustPressed(16) || GameCanvas.isKeyJustPressed(4) || GameCanvas.isKeyHeld(16) || GameCanvas.isKeyHeld(64)) {
                ++selectedStat;
                if (selectedStat >= 22) {
                    selectedStat = 0;
                }
                GameCanvas.resetKeys();
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
    }

    // Draws five stars; each point of l fills half a star
    private void drawStars(Graphics graphics, int l, int n, int n2) {
        // Star i is drawn whole when l > 2i. When l == 2i it is built from source columns 0-5 and
        // 19-24. Otherwise it is left out. For example, l = 4 gives two whole stars and a built
        // third, and l = 5 gives three whole stars.
        for (int i = 0; i < 5; ++i) {
            if (l <= i * 2) {
                if (l / 2 > i) {
                    GameCore.canvas.drawTransformedImage(images[62], 0, 0, 13, frameSizes[62][3], GameCanvas.transformFlags(false, false), n + 15 * i, n2, 4 | 16);
                    continue;
                }
                if (l / 2 != i) continue;
                GameCore.canvas.drawTransformedImage(images[62], 0, 0, 6, frameSizes[62][3], GameCanvas.transformFlags(false, false), n + 15 * i, n2, 4 | 16);
                GameCore.canvas.drawTransformedImage(images[62], 19, 0, 6, frameSizes[62][3], GameCanvas.transformFlags(false, false), n + 15 * i + 6, n2, 4 | 16);
                continue;
            }
            GameCore.canvas.drawTransformedImage(images[62], 0, 0, 13, frameSizes[62][3], GameCanvas.transformFlags(false, false), n + 15 * i, n2, 4 | 16);
        }
    }

    private void runTaskList2(Graphics graphics) {
        int cursor = 0;
        int scroll = 0;
        int done = 0;
        while (done == 0) {
            GameCanvas.advanceFrame();
            this.drawPanel(graphics, false);
            // All five frames are drawn even when fewer tasks are listed.
            for (int i = 0; i < 5; ++i) {
                this.drawFrame(graphics, originX + 15, originY + 15 + frameSizes[0][3] + 29 * i, 136, 27, colorHighlight);
            }
            if (this.activeTaskIds != null) {
                for (int i = 0; i < this.activeTaskIds.length; i++) {
                    if (i < scroll || i >= 5 + scroll) continue;
                    if (this.activeTaskIds[i] != -1) {
                        graphics.setClip(originX + 15, originY + 15 + frameSizes[0][3] + 29 * (i - scroll), 146, 27);
                        if (cursor == i) {
                            graphics.setColor(0xFF0000);
                        } else {
                            graphics.setColor(0x000000);
                        }
                        // A level of 0 is shown as '？？' instead of a number.
                        GameCore.drawAlignedDefault(graphics, GameCore.tables.getQuestString(this.activeTaskIds[i]) + "　等级" + (GameCore.tables.getQuestValue2(this.activeTaskIds[i]) == 0 ? "？？" : "" + GameCore.tables.getQuestValue2(this.activeTaskIds[i])), originX + 15 + 5, originY + 15 + frameSizes[0][3] + 29 * (i - scroll) + 4, 16 | 4);
                    }
                    if (!this.isTaskReady(this.activeTaskIds[i])) continue;
                    graphics.setClip(originX + 15 + 5 + 30, originY + 15 + frameSizes[0][3] + 29 * (i - scroll) + 4, GameCanvas.stageIndex * 4, GameCanvas.sceneIndex);
                    graphics.setColor(16776960);
                    GameCore.drawAlignedText(graphics, "完成任务", originX + 15 + 5 + 30, originY + 15 + frameSizes[0][3] + 29 * (i - scroll) + 4, 16 | 4);
                }
            }
            this.drawIndicator(graphics, 6);
            // The slider total is the array length, or 1 when there is no array.
            this.drawSlider(graphics, originX + 15 + 176 - 30, originY + 15 + 15, 135, cursor, this.activeTaskIds == null ? 1 : this.activeTaskIds.length, colorHighlight);
            if (GameCanvas.isRepeatFired(1)) {
                if (this.activeTaskIds != null) {
                    --cursor;
                    if (cursor < 0) {
                        ++cursor;
                    }
                    if (cursor < scroll) {
                        --scroll;
                    }
                }
            } else if (GameCanvas.isRepeatFired(16)) {
                if (this.activeTaskIds != null) {
                    ++cursor;
                    // The cursor is clamped to the last entry. An empty array leaves it at 0,
                    // which the Select guard rejects.
                    if (cursor >= this.activeTaskIds.length) {
                        --cursor;
                    }
                    if (cursor >= scroll + 5) {
                        ++scroll;
                    }
                }
            } else if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
                // Entries equal to -1 are never opened, and isMainTask is false here, so nothing
                // is accepted from this list.
                if (!(this.activeTaskIds == null || cursor >= this.activeTaskIds.length || this.activeTaskIds[cursor] == -1)) {
                    this.runTaskDetail(graphics, cursor, this.activeTaskIds, false);
                }
                GameCanvas.resetKeys();
            } else if (GameCanvas.isActionKeyPressed()) {
                done = 1;
                GameCanvas.resetKeys();
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
    }

    private void runTaskDetail(Graphics g, int n, int[] values, boolean isMainTask) {
        int exit = 0;
        int scrollOffset = 0;
        String questText = describeTask(values[n]);
        int longestStringLength = UiRenderer.drawLabelText(GameCore.graphics, questText, originX + 2 + 2, originY + 12 + 27 + 5 + frameSizes[0][3] + 2, 158);
        int drawnText = UiRenderer.drawImageBox(GameCore.graphics, originX + 2 + 2, originY + 12 + 27 + 5 + frameSizes[0][3] + 2, 158, 130);
        while (exit == 0) {
            GameCanvas.advanceFrame();
            this.drawPanel(g, false);
            if (isMainTask)
                this.drawTitleMarker(g, originX + 88, originY, 2);
            this.drawIndicator(g, 1);
            this.drawFrame(g, originX + 15, originY + 15 + frameSizes[0][3], 146, 27, colorHighlight);
            this.drawFrame(g, originX + 2, originY + 12 + 27 + 5 + frameSizes[0][3], 172, 130, colorHighlight);

            g.setClip(originX + 2 + 2, originY + 12 + 27 + 5 + frameSizes[0][3] + 2, 158, 130);
            UiRenderer.drawLabelWrapped(GameCore.graphics, questText, scrollOffset, originX + 2 + 2, originY + 12 + 27 + 5 + frameSizes[0][3] + 2, 158, 130);

            // The progress number's source depends on the task kind. Pickup and shop read
            // stageData, and quest counts matching items. Nothing is drawn unless the id is in
            // activeTaskIds.
            if (GameCore.tables.getQuestValue4(values[n]) == ResourceTables.KIND_PICKUP && this.isTaskListed(values[n])) {
                if (scrollOffset <= 0)
                    this.drawNumber(g, originX + 2 + 2 + 176 - 8 - 10 - 45, originY + 12 + 27 + 5 + frameSizes[0][3] + 8, GameCore.stageData[values[n]], GameCore.tables.getQuestValue6(values[n]), 0);
            } else if (GameCore.tables.getQuestValue4(values[n]) == ResourceTables.KIND_SHOP && this.isTaskListed(values[n])) {
                // Ids 48 and above read their counter five slots further on, so 48 reads
                // stageData[53]. This is the same slot that accepting the task zeroes.
                if (values[n] >= 48) {
                    this.drawNumber(g, originX + 2 + 2 + 176 - 8 - 10 - 45, originY + 12 + 27 + 5 + frameSizes[0][3] + 8, GameCore.stageData[values[n] + 5], GameCore.tables.getQuestValue6(values[n]), 0);
                } else {
                    this.drawNumber(g, originX + 2 + 2 + 176 - 8 - 10 - 45, originY + 12 + 27 + 5 + frameSizes[0][3] + 8, GameCore.stageData[values[n]], GameCore.tables.getQuestValue6(values[n]), 0);
                }
            } else if (GameCore.tables.getQuestValue4(values[n]) == ResourceTables.KIND_QUEST && this.isTaskListed(values[n])) {
                this.drawNumber(g, originX + 2 + 2 + 176 - 8 - 10 - 45, originY + 12 + 27 + 5 + frameSizes[0][3] + 8, this.countRewards(GameCore.tables.getQuestValue5(values[n])), GameCore.tables.getQuestValue6(values[n]), 0);
            }

            if (values[n] != -1) {
                g.setColor(0xFF0000);
                g.setClip(originX + 15, originY + 15 + frameSizes[0][3], 146, 27);
                GameCore.drawAlignedDefault(g, GameCore.tables.getQuestString(values[n]) + "　等级" + (GameCore.tables.getQuestValue2(values[n]) == 0 ? "？？" : "" + GameCore.tables.getQuestValue2(values[n])), originX + 15 + 5, originY + 15 + frameSizes[0][3] + 4, 16 | 4);
            }

            if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
                if (isMainTask) {
                    this.addPendingId(values[n]);
                    // Accepting ids 48 to 50 resets stageData 53 to 55, so their shop counters
                    // restart from 0.
                    if (values[n] >= 48 && values[n] <= 50) {
                        GameCore.stageData[values[n] + 5] = 0;
                    }
                    // removeIndex returns null when it removes the last entry, so counts can
                    // become null after this.
                    this.counts = this.removeIndex(n, this.counts);
                }
                exit = 1;
                GameCanvas.resetKeys();
            } else if (GameCanvas.isActionKeyPressed()) {
                exit = 1;
                GameCanvas.resetKeys();
            } else if (GameCanvas.isKeyJustPressed(1)) {
                --scrollOffset;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
            } else if (GameCanvas.isKeyJustPressed(16)) {
                ++scrollOffset;
                // This is the same stop rule as the item detail: the offset never goes past
                // longestStringLength - drawnText.
                if (drawnText + scrollOffset > longestStringLength) {
                    --scrollOffset;
                }
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
    }

    /**
     * Sums the rank of every item whose type id matches. A null or empty items array gives 0.
     */
    private int countRewards(int questId) {
        int count = 0;
        if (items == null) {
            return count;
        }
        for (int i = 0; i < items.length; ++i) {
            if (items[i].getTypeId() != questId) continue;
            count += items[i].getRank();
        }
        return count;
    }

    /**
     * Linear search. A null list counts as not listed.
     */
    private boolean isTaskListed(int questId) {
        if (this.activeTaskIds == null) {
            return false;
        }
        for (int i = 0; i < this.activeTaskIds.length; ++i) {
            if (this.activeTaskIds[i] != questId) continue;
            return true;
        }
        return false;
    }

    private String describeTask(int questId) {
        StringBuffer sb = new StringBuffer("任务描述：|");
        sb.append(GameCore.tables.getQuestStringAlt(questId));
        sb.append("|");
        sb.append("任务奖励:|");
        // A reward id of 17 or less is shown as a title without a count. A larger id is shown as
        // "name x count". Zero fields are left out of the text.
        if (GameCore.tables.getQuestValueN(questId) != 0) {
            if (GameCore.tables.getQuestValueN(questId) <= 17) {
                sb.append("称号: ");
                sb.append(GameCore.tables.getString(GameCore.tables.getQuestValueN(questId)));
            } else {
                sb.append(GameCore.tables.getString(GameCore.tables.getQuestValueN(questId)));
                sb.append(" x ");
                sb.append(GameCore.tables.getQuestValueO(questId));
                sb.append("|");
            }
        }
        if (GameCore.tables.getQuestValueL(questId) != 0) {
            sb.append("金钱：");
            sb.append(GameCore.tables.getQuestValueL(questId));
            sb.append("|");
        }
        if (GameCore.tables.getQuestValueM(questId) != 0) {
            sb.append("经验：");
            sb.append(GameCore.tables.getQuestValueM(questId));
            sb.append("|");
        }
        return sb.toString();
    }

    /**
     * Rewards are granted as a side effect of building the text, so each call grants them again.
     * Task-kind rewards go to cellValues with progress 300 on the reward id. Other rewards add
     * items and record progress 200 on quest n.
     */
    private String claimItemReward(int n) {
        StringBuffer sb = new StringBuffer();
        sb.append("任务奖励:|");
        if (GameCore.tables.getQuestValueN(n) != 0) {
            sb.append(GameCore.tables.getString(GameCore.tables.getQuestValueN(n)));
            sb.append(GameCore.tables.getQuestValueO(n));
            if (GameCore.tables.getValue(GameCore.tables.getQuestValueN(n)) == ResourceTables.KIND_TASK) {
                Hud.cellValues = this.appendToArray(Hud.cellValues, GameCore.tables.getQuestValueN(n));
                this.addProgress(GameCore.tables.getQuestValueN(n), 300);
            } else {
                this.addItems(GameCore.tables.getQuestValueN(n), GameCore.tables.getQuestValueO(n), 0);
                this.addProgress(n, 200);
            }
        }
        if (GameCore.tables.getQuestValueL(n) != 0) {
            sb.append("金钱：");
            sb.append(GameCore.tables.getQuestValueL(n));
            GameCore.currentMap.currentSprite.onStat(GameCore.tables.getQuestValueL(n));
            sb.append("|");
        }
        if (GameCore.tables.getQuestValueM(n) != 0) {
            sb.append("经验：");
            sb.append(GameCore.tables.getQuestValueM(n));
            if (GameCore.unlockPistol == 2) {
                sb.append("|双倍经验已开启");
            }
            // Experience is scaled by 100 * unlockPistol. For example, 5 gives 500 at 1 and 1000
            // at 2. Only the value 2 adds the double-experience line.
            GameCore.currentMap.currentSprite.showExpGain(GameCore.tables.getQuestValueM(n) * 100 * GameCore.unlockPistol);
            sb.append("|");
        }
        return sb.toString();
    }

    /**
     * This is the same as claimItemReward, except that non-task item rewards are not added to the
     * inventory and only progress 200 on quest n is recorded.
     */
    private String claimSpecialReward(int n) {
        StringBuffer sb = new StringBuffer();
        sb.append("任务奖励:|");
        if (GameCore.tables.getQuestValueN(n) != 0) {
            sb.append(GameCore.tables.getString(GameCore.tables.getQuestValueN(n)));
            sb.append("x");
            sb.append(GameCore.tables.getQuestValueO(n));
            sb.append("|");
            if (GameCore.tables.getValue(GameCore.tables.getQuestValueN(n)) == ResourceTables.KIND_TASK) {
                Hud.cellValues = this.appendToArray(Hud.cellValues, GameCore.tables.getQuestValueN(n));
                this.addProgress(GameCore.tables.getQuestValueN(n), 300);
            } else {
                this.addProgress(n, 200);
            }
        }
        if (GameCore.tables.getQuestValueL(n) != 0) {
            sb.append("金钱：");
            sb.append(GameCore.tables.getQuestValueL(n));
            GameCore.currentMap.currentSprite.onStat(GameCore.tables.getQuestValueL(n));
            sb.append("|");
        }
        if (GameCore.tables.getQuestValueM(n) != 0) {
            sb.append("经验：");
            sb.append(GameCore.tables.getQuestValueM(n));
            if (GameCore.unlockPistol == 2) {
                sb.append("|双倍经验已开启");
            }
            GameCore.currentMap.currentSprite.showExpGain(GameCore.tables.getQuestValueM(n) * 100 * GameCore.unlockPistol);
            sb.append("|");
        }
        return sb.toString();
    }

    // Returns a copy of src without the element at index, or null if nothing would remain
    private int[] removeIndex(int index, int[] src) {
        if (src.length == 1) {
            return null;
        }
        int[] dst = new int[src.length - 1];
        for (int i = 0; i < src.length; ++i) {
            if (i < index) {
                dst[i] = src[i];
                continue;
            }
            if (i <= index || i + 1 > src.length) continue;
            dst[i - 1] = src[i];
        }
        return dst;
    }

}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static UI state and drawing helpers for menus, dialogs, the level intro banner and the loading
 * and curtain screens. The modal dialogs each run their own blocking loop of advanceFrame, draw,
 * input, clearReleased, requestRepaint and a fixed wait, so they return only once the player
 * closes them.
 */
public class Hud {
    public static Image[] images;
    public static int[][] frameSizes;
    public static int colorDark = 4414049,
                      colorMid = 1318179,
                      colorShadow = 1979965,
                      colorHighlight = 5072751,
                      accentColor = 527126,
                      bufferSize = 77;
    /**
     * Centres a 176x208 layout on the real screen. For example, 240x320 gives originX 32 and
     * originY 56, and any screen smaller than the layout gives negative origins.
     */
    public static final int originX = (GameCanvas.screenWidth - 176) / 2;
    public static final int originY = (GameCanvas.screenHeight - 208) / 2;
    public static int pageIndex = 0;
    public int[] bonusValues = new int[0];
    public int rowCount = 3;
    public int selectedRow = 1;
    /**
     * Stage entry scene ids in ascending order. getLevelRange treats 275, the last entry,
     * specially, and selectStage and showStageList assume there are nine entries.
     */
    public static int[] expTable = {0, 21, 53, 84, 124, 160, 201, 237, 275};
    public static boolean autoForge = false;
    public static int introFrames = 0;

    /**
     * Returns true when the menu should close, which happens only for option 0 or a confirmed
     * return to the main menu (option 6). Every other option returns false.
     */
    private boolean handleMenuAction(Graphics graphics, int option) {
        boolean result = false;
        switch (option) {
        case 0:
            result = true;
            break;
        case 1:
            // State 2 shows a tip instead of the purchase prompt.
            if (GameCore.unlockPistol == 2) {
                UiRenderer.textColor = 16777215;
                UiRenderer.showTip(graphics, "您已购买了该服务", 100);
            } else {
                GameCore.handleSmsPrompt(graphics, 0);
            }
            break;
        case 2:
            GameCore.handleSmsPrompt(graphics, 2);
            break;
        case 3:
            GameCore.hud.initialize();
            // bonusValues is set only for the duration of showSubItems. Afterwards it is null
            // rather than the empty array it starts as, so later readers must accept null.
            bonusValues = new int[] { 54, 29, 30, 31 };
            showSubItems(GameCore.graphics);
            bonusValues = null;
            GameCore.hud.update();
            break;
        case 4:
            UiRenderer.showScrollableText(graphics, GameUtils.getMessage((byte) 0), false);
            break;
        case 5:
            showOptionsMenu(graphics);
            break;
        case 6:
            if (runTextChoiceWithOption(graphics, "是否回到主菜单", false)) {
                result = true;
                GameCore.isLoaded = true;
                GameCore.currentMap.running = false;
                GameCore.needsRebuild = true;
            } else {
                // Declining the prompt repaints the map so that the prompt is cleared from the
                // screen.
                GameCore.currentMap.paint(GameCore.graphics);
                result = false;
            }
            break;
        }
        return result;
    }

    /**
     * Returns {start, end} for the stage whose entry id equals sceneId. For example, sceneId 53
     * gives {53, 84}. The last entry, 275, has no next entry, so its end is fixed at 291. Any
     * sceneId not in the table gives {0, 0}.
     */
    public int[] getLevelRange() {
        int[] range = new int[2];
        for (int index = 0; index < expTable.length; index++) {
            // The != 275 guard keeps index + 1 from running past the end of expTable.
            if (GameCore.sceneId == expTable[index] && GameCore.sceneId != 275) {
                range[0] = expTable[index];
                range[1] = expTable[index + 1];
                break;
            } else if (GameCore.sceneId == expTable[index] && GameCore.sceneId == 275) {
                range[0] = expTable[index];
                range[1] = 291;
            }
        }
        return range;
    }

    public boolean isStageId(int stageId) {
        for (int index = 0; index < expTable.length; index++) {
            if (stageId == expTable[index]) {
                return true;
            }
        }
        return false;
    }

    /**
     * choice picks the stage by its position in expTable. Values outside 0..8 change nothing.
     */
    private void selectStage(Graphics graphics, int choice) {
        switch (choice) {
        case 0:
            GameCore.enterScene(expTable[0], -1, -1, 0);
            break;
        case 1:
            GameCore.enterScene(expTable[1], -1, -1, 0);
            break;
        case 2:
            GameCore.enterScene(expTable[2], -1, -1, 0);
            break;
        case 3:
            GameCore.enterScene(expTable[3], -1, -1, 0);
            break;
        case 4:
            GameCore.enterScene(expTable[4], -1, -1, 0);
            break;
        case 5:
            GameCore.enterScene(expTable[5], -1, -1, 0);
            break;
        case 6:
            GameCore.enterScene(expTable[6], -1, -1, 0);
            break;
        case 7:
            GameCore.enterScene(expTable[7], -1, -1, 0);
            break;
        case 8:
            GameCore.enterScene(expTable[8], -1, -1, 0);
            break;
        }
    }

    /**
     * Row 0 shows and toggles GameCore.soundOn, and row 1 shows and toggles
     * GameUtils.musicEnabled. The select key flips the row under the cursor. The music change is
     * applied only when the menu is left with the action key.
     */
    private void showOptionsMenu(Graphics graphics) {
        int cursor = 0;
        int done = 0;
        String[][] options = {
            { "自动吃药　开", "自动吃药　关" },
            { "音乐　开", "音乐　关" }
        };
        while (done == 0) {
            GameCanvas.advanceFrame();
            drawFrame(graphics, originX + 2 + 40, originY + 5 + 40, 92, 95, colorHighlight);
            for (int row = 0; row < 2; row++) {
                if (cursor == row) {
                    drawSlider(graphics, originX + 2 + 45, originY + 5 + 65 + row * 22, 80, true);
                } else {
                    drawSlider(graphics, originX + 2 + 45, originY + 5 + 65 + row * 22, 80, false);
                }
                if (row == 0 && GameCore.soundOn) {
                    GameUtils.drawText(graphics, options[row][0], originX + 2 + 85, originY + 5 + 75 + row * 22, 0, 16777215, 1 | 2);
                } else if (row == 1 && GameUtils.musicEnabled) {
                    GameUtils.drawText(graphics, options[row][0], originX + 2 + 85, originY + 5 + 75 + row * 22, 0, 16777215, 1 | 2);
                } else {
                    GameUtils.drawText(graphics, options[row][1], originX + 2 + 85, originY + 5 + 75 + row * 22, 0, 16777215, 1 | 2);
                }
            }
            if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
                if (cursor == 0) {
                    if (GameCore.soundOn) {
                        GameCore.soundOn = false;
                    } else {
                        GameCore.soundOn = true;
                    }
                } else if (GameUtils.musicEnabled) {
                    GameUtils.musicEnabled = false;
                } else {
                    GameUtils.musicEnabled = true;
                }
            } else if (GameCanvas.isKeyJustPressed(1)) {
                // Key 1 moves the cursor back and key 16 moves it forward. Both wrap within the
                // two rows.
                if (--cursor < 0) {
                    cursor = 1;
                }
            } else if (GameCanvas.isKeyJustPressed(16)) {
                if (++cursor >= 2) {
                    cursor = 0;
                }
            } else if (GameCanvas.isActionKeyPressed()) {
                // playMusic and stopMusic run here, so toggling music has no audible effect until
                // the menu closes.
                if (GameUtils.musicEnabled) {
                    GameUtils.playMusic(0, true);
                } else {
                    GameUtils.stopMusic();
                }
                done = 1;
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCore.waitMillis(60L);
        }
    }

    /**
     * Plays once for each time autoForge is set. introFrames is never reset here, so it must be 0
     * when autoForge is set, otherwise the intro ends at once. The intro stops when introFrames
     * reaches 150.
     */
    public void drawLevelIntro(Graphics graphics) {
        if (!autoForge) {
            return;
        }
        
        int unusedFlag = 0;
        int textOffset = 30;
        introFrames++;
        
        if (introFrames < 150) {
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(16435712);
            
            // Calculate slide-in animation offset
            int slideOffset = frameSizes[50][2] + 13 - introFrames;
            
            // Stage name and level range, shown once the banner is fully drawn
            if (introFrames > frameSizes[50][2]) {
                GameCore.drawAlignedDefault(
                    graphics,
                    floorNames[DropTable.pickIndex()],
                    GameCanvas.screenWidth / 2 - textOffset,
                    introFrames > frameSizes[50][2] + 13 ? GameCanvas.screenHeight / 2 - 13 : GameCanvas.screenHeight / 2 - (13 - slideOffset),
                    0
                );
                // The range shown is the scene ids divided by 4. For example, sceneId 21 gives
                // range {21, 53}, which is shown as 5－14.
                GameCore.drawAlignedDefault(
                    graphics,
                    new StringBuffer()
                        .append(floorNames[9])
                        .append(getLevelRange()[0] / 4)
                        .append("－")
                        .append(getLevelRange()[1] / 4 + 1)
                        .append("级")
                        .toString(),
                    GameCanvas.screenWidth / 2 - textOffset,
                    introFrames > frameSizes[50][2] + 13 ? GameCanvas.screenHeight / 2 - frameSizes[50][3] + 1 + 13 : GameCanvas.screenHeight / 2 - frameSizes[50][3] + 1 + (13 - slideOffset),
                    0
                );
            } else {
                // Until the banner is fully revealed, introFrames advances 9 per call instead of
                // 1, so the reveal takes about one ninth as many calls as the banner is wide.
                introFrames += 8;
            }
            
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            GameCore.canvas.drawTransformedImage(
                images[50],
                0,
                0,
                introFrames < frameSizes[50][2] ? introFrames : frameSizes[50][2],
                frameSizes[50][3],
                GameCanvas.transformFlags(false, false),
                GameCanvas.screenWidth / 2 - 10 - textOffset,
                GameCanvas.screenHeight / 2,
                0
            );
        } else {
            autoForge = false;
        }
    }

    /**
     * Rows above DropTable.countEntries() are drawn as "？". The cursor wraps over
     * 0..countEntries(), so those rows cannot be selected.
     */
    public void showStageList(Graphics graphics) {
        int cursor = 0;
        int done = 0;
        while (done == 0) {
            GameCanvas.advanceFrame();
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            for (int row = 0; row < 9; row++) {
                // The row background uses the second frame of images[50], which starts at a source
                // y of one frame height.
                GameCore.canvas.drawTransformedImage(images[50], 0, frameSizes[50][3], frameSizes[50][2], frameSizes[50][3], GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 - 60, originY + 5 + 17 + row * 18, 0);
                if (row > DropTable.countEntries()) {
                    graphics.setColor(8341504);
                    GameUtils.drawText(graphics, "？", GameCanvas.screenWidth / 2, originY + 5 + 14 + row * 18, 5111808, 8341504, 1 | 2);
                } else if (cursor == row) {
                    GameUtils.drawText(graphics, floorNames[row], GameCanvas.screenWidth / 2, originY + 5 + 14 + row * 18, 9240576, 16702208, 1 | 2);
                } else {
                    GameUtils.drawText(graphics, floorNames[row], GameCanvas.screenWidth / 2, originY + 5 + 14 + row * 18, 5111808, 8341504, 1 | 2);
                }
            }
            if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
                // Selecting enters the stage and sets isLoaded. The action key leaves without
                // changing the scene.
                selectStage(graphics, cursor);
                GameCore.isLoaded = true;
                done = 1;
            } else if (GameCanvas.isKeyJustPressed(1)) {
                if (--cursor < 0) {
                    cursor = DropTable.countEntries();
                }
            } else if (GameCanvas.isKeyJustPressed(16)) {
                cursor++;
                if (cursor > DropTable.countEntries()) {
                    cursor = 0;
                }
            } else if (GameCanvas.isActionKeyPressed()) {
                done = 1;
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCore.waitMillis(60L);
        }
    }

    public void saveGame(Graphics graphics) {
        // Hero stats are copied only after some scene has been reached or while on the title
        // scene. The spawn point is always taken from the current sprite before saveGame(1).
        if (GameCore.maxSceneReached != 0 || GameCore.sceneId == GameCore.titleSceneId) {
            GameCore.copyHeroStats(GameCore.currentMap.currentSprite);
        }
        GameCore.spawnX = GameCore.currentMap.currentSprite.posX;
        GameCore.spawnY = GameCore.currentMap.currentSprite.posY;
        GameCore.saveGame(1);
        UiRenderer.showTip(graphics, "存档成功", 100);
    }

    public void drawLoading(Graphics graphics, int progress) {
        // Nothing is drawn while isTrapped is set, and the wait is skipped as well.
        if (GameCore.isTrapped) {
            return;
        }
        
        // Any sceneId other than 0 requires currentMap to be non-null, because this overlay call
        // comes before the null check further down.
        if (GameCore.sceneId != 0) {
            GameCore.currentMap.paintOverlay(graphics);
        }
        
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCore.canvas.drawTransformedImage(
            images[72],
            0,
            0,
            frameSizes[72][0],
            frameSizes[72][1],
            GameCanvas.transformFlags(false, false),
            GameCanvas.screenWidth / 2 - 25,
            GameCanvas.screenHeight / 2 - 60,
            0
        );
        
        // A 100-pixel bar whose fill is progress out of 100.
        drawColoredBar(
            GameCore.graphics,
            GameCanvas.screenWidth / 2 - 50,
            GameCanvas.screenHeight / 2 - 40,
            100,
            2,
            progress,
            100,
            16776960
        );
        
        if (GameCore.currentMap != null) {
            GameCore.drawAlignedText(graphics, GameCore.currentMap.name, 50, 50, 4 | 0x10);
        }
        
        GameCore.canvas.requestRepaint();
        GameCore.waitMillis(60L);
    }

    /**
     * slide grows by 10 per frame and is clamped to half the screen width. The loop ends after the
     * fully closed frame has been drawn. For example, a width of 176 draws offsets 0, 10, ..., 80
     * and then 88, which is 10 frames.
     */
    public void animateCurtain(Graphics graphics) {
        int done = 0;
        int slide = 0;
        while (done == 0) {
            drawCurtain(graphics, slide > GameCanvas.screenWidth / 2 ? GameCanvas.screenWidth / 2 : slide);
            GameCore.canvas.requestRepaint();
            GameCore.waitMillis(60L);
            if (slide > GameCanvas.screenWidth / 2) {
                done = 1;
            }
            slide += 10;
        }
    }

    /**
     * Black panels of width offset close in from both edges. Every bar segment is shifted outward
     * by centerX - offset, so at offset == centerX the segments sit exactly where
     * drawMenuBackground draws them.
     */
    public void drawCurtain(Graphics graphics, int offset) {
        int centerX = GameCanvas.screenWidth / 2;
        int barY = GameCanvas.screenHeight * 3 / 4;
        int spacing = 100;
        int segmentWidth = 10;
        int stepSize = 1;
        int segment = 0;
        
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, offset, GameCanvas.screenHeight);
        graphics.fillRect(GameCanvas.screenWidth - offset, 0, offset, GameCanvas.screenHeight);
        
        // Segment 0
        graphics.setColor(1579031);
        // The six segments on each side are contiguous and narrow by stepSize each time, with
        // widths 10, 9, 8, 7, 6 and 5. On the left they start at centerX - 100, -90, -81, -73, -66
        // and -60. The right side mirrors this, and the colours brighten toward the centre.
        graphics.fillRect(centerX - spacing - (centerX - offset), barY, segmentWidth, 2);
        graphics.fillRect(centerX + spacing - segmentWidth + (centerX - offset), barY, segmentWidth, 2);
        segment++;
        
        // Segment 1
        graphics.setColor(2565668);
        graphics.fillRect(centerX - spacing + segmentWidth - (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        graphics.fillRect(centerX + spacing - segmentWidth * 2 + stepSize * segment + (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        segment++;
        
        // Segment 2
        graphics.setColor(3420977);
        graphics.fillRect(centerX - spacing + segmentWidth * segment - stepSize * (segment - 1) - (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        graphics.fillRect(centerX + spacing - segmentWidth * (segment + 1) + stepSize * segment + stepSize * (segment - 1) + (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        segment++;
        
        // Segment 3
        graphics.setColor(3815735);
        graphics.fillRect(centerX - spacing + segmentWidth * segment - stepSize * (segment - 1) - stepSize * (segment - 2) - (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        graphics.fillRect(centerX + spacing - segmentWidth * (segment + 1) + stepSize * segment + stepSize * (segment - 1) + stepSize * (segment - 2) + (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        segment++;
        
        // Segment 4
        graphics.setColor(4802630);
        graphics.fillRect(centerX - spacing + segmentWidth * segment - stepSize * (segment - 1) - stepSize * (segment - 2) - stepSize * (segment - 3) - (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        graphics.fillRect(centerX + spacing - segmentWidth * (segment + 1) + stepSize * segment + stepSize * (segment - 1) + stepSize * (segment - 2) + stepSize * (segment - 3) + (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        segment++;
        
        // Segment 5
        graphics.setColor(7763315);
        graphics.fillRect(centerX - spacing + segmentWidth * segment - stepSize * (segment - 1) - stepSize * (segment - 2) - stepSize * (segment - 3) - stepSize * (segment - 4) - (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        graphics.fillRect(centerX + spacing - segmentWidth * (segment + 1) + stepSize * segment + stepSize * (segment - 1) + stepSize * (segment - 2) + stepSize * (segment - 3) + stepSize * (segment - 4) + (centerX - offset), barY, segmentWidth - stepSize * segment, 2);
        
        drawSplitBar(GameCore.graphics, GameCanvas.screenWidth - offset, barY - 3, 74, false);
        drawSplitBar(GameCore.graphics, offset - 38, barY - 3, 74, true);
    }

/**
 * Draws the static form of the curtain bar. value is the fill of the lower bar out of 100.
 */
public void drawMenuBackground(Graphics graphics, int value) {
    int centerX = GameCanvas.screenWidth / 2;
    int barY = GameCanvas.screenHeight * 3 / 4;
    int spacing = 100;
    int segmentWidth = 10;
    int stepSize = 1;
    int segment = 0;
    
    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    
    // Segment 0
    graphics.setColor(1579031);
    graphics.fillRect(centerX - spacing, barY, segmentWidth, 2);
    graphics.fillRect(centerX + spacing - segmentWidth, barY, segmentWidth, 2);
    segment++;
    
    // Segment 1
    graphics.setColor(2565668);
    graphics.fillRect(centerX - spacing + segmentWidth, barY, segmentWidth - stepSize * segment, 2);
    graphics.fillRect(centerX + spacing - segmentWidth * 2 + stepSize * segment, barY, segmentWidth - stepSize * segment, 2);
    segment++;
    
    // Segment 2
    graphics.setColor(3420977);
    graphics.fillRect(centerX - spacing + segmentWidth * segment - stepSize * (segment - 1), barY, segmentWidth - stepSize * segment, 2);
    graphics.fillRect(centerX + spacing - segmentWidth * (segment + 1) + stepSize * segment + stepSize * (segment - 1), barY, segmentWidth - stepSize * segment, 2);
    segment++;
    
    // Segment 3
    graphics.setColor(3815735);
    graphics.fillRect(centerX - spacing + segmentWidth * segment - stepSize * (segment - 1) - stepSize * (segment - 2), barY, segmentWidth - stepSize * segment, 2);
    graphics.fillRect(centerX + spacing - segmentWidth * (segment + 1) + stepSize * segment + stepSize * (segment - 1) + stepSize * (segment - 2), barY, segmentWidth - stepSize * segment, 2);
    segment++;
    
    // Segment 4
    graphics.setColor(4802630);
    graphics.fillRect(centerX - spacing + segmentWidth * segment - stepSize * (segment - 1) - stepSize * (segment - 2) - stepSize * (segment - 3), barY, segmentWidth - stepSize * segment, 2);
    graphics.fillRect(centerX + spacing - segmentWidth * (segment + 1) + stepSize * segment + stepSize * (segment - 1) + stepSize * (segment - 2) + stepSize * (segment - 3), barY, segmentWidth - stepSize * segment, 2);
    segment++;
    
    // Segment 5
    graphics.setColor(7763315);
    graphics.fillRect(centerX - spacing + segmentWidth * segment - stepSize * (segment - 1) - stepSize * (segment - 2) - stepSize * (segment - 3) - stepSize * (segment - 4), barY, segmentWidth - stepSize * segment, 2);
    graphics.fillRect(centerX + spacing - segmentWidth * (segment + 1) + stepSize * segment + stepSize * (segment - 1) + stepSize * (segment - 2) + stepSize * (segment - 3) + stepSize * (segment - 4), barY, segmentWidth - stepSize * segment, 2);
    
    // A menuIndex other than -1 shows that story text wrapped within the top three quarters of the
    // screen. Otherwise each tipsText entry named by currentTabs is centred on its own line, 14
    // pixels apart, starting at one third of the screen height.
    if (GameCore.menuIndex != -1) {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        UiRenderer.textColor = 16777215;
        UiRenderer.drawWrappedTextRightPlain(graphics,
            GameCore.storyText[GameCore.menuIndex],
            0,
            10,
            10,
            GameCanvas.screenWidth - 20,
            GameCanvas.screenHeight * 3 / 4 - 10
        );
    } else {
        for (int tab = 0; tab < GameCore.currentTabs.length; tab++) {
            graphics.setColor(16777215);
            GameCore.drawAlignedText(graphics,
                GameCore.tipsText[GameCore.currentTabs[tab]],
                GameCanvas.screenWidth / 2,
                GameCanvas.screenHeight / 3 + 14 * tab,
                1 | 2
            );
        }
    }
    
    drawDoubleValueBar(graphics, centerX - 40, barY, 80, 2, value, 100);
}

	/**
	 * The 22x15 horizontal arrow at the top of images[74] is mirrored for the right edge. The
	 * 15x22 vertical arrow at source y 15 is flipped on both axes for the top edge. The offset of
	 * 7 is half of 15 rounded down, which centres each arrow on its edge.
	 */
	public void drawArrowButtons(Graphics graphics, int x, int y, int width, int height) {
        GameCore.canvas.drawTransformedImage(images[74], 0, 0, 22, 15, GameCanvas.transformFlags(false, false), x, y + height / 2 - 7, 0);
        GameCore.canvas.drawTransformedImage(images[74], 0, 0, 22, 15, GameCanvas.transformFlags(true, false), x + width - 22, y + height / 2 - 7, 0);
        GameCore.canvas.drawTransformedImage(images[74], 0, 15, 15, 22, GameCanvas.transformFlags(true, true), x + width / 2 - 7, y, 0);
        GameCore.canvas.drawTransformedImage(images[74], 0, 15, 15, 22, GameCanvas.transformFlags(false, false), x + width / 2 - 7, y + height - 22, 0);
    }

    public void drawStatusDialog(Graphics graphics, int level) {
        int done = 0;
        
        while (done == 0) {
            GameCanvas.advanceFrame();
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            GameCore.canvas.drawTransformedImage(images[75], 0, 0, 97, 55, GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 - 80, GameCanvas.screenHeight / 3, 0);
            
            // Levels 0 to 4 pick an icon, and level 4 draws its icon twice, 13 pixels apart. Any
            // other level draws no icon.
            if (level == 4) {
                GameCore.canvas.drawTransformedImage(images[75], 117, 42, 12, 13, GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 + 30, GameCanvas.screenHeight / 3 + 80, 0);
                GameCore.canvas.drawTransformedImage(images[75], 117, 42, 12, 13, GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 + 30 + 13, GameCanvas.screenHeight / 3 + 80, 0);
            } else if (level == 3) {
                GameCore.canvas.drawTransformedImage(images[75], 117, 42, 12, 13, GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 + 30, GameCanvas.screenHeight / 3 + 80, 0);
            } else if (level == 2) {
                GameCore.canvas.drawTransformedImage(images[75], 102, 42, 12, 13, GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 + 30, GameCanvas.screenHeight / 3 + 80, 0);
            } else if (level == 1) {
                GameCore.canvas.drawTransformedImage(images[75], 118, 28, 12, 13, GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 + 30, GameCanvas.screenHeight / 3 + 80, 0);
            } else if (level == 0) {
                GameCore.canvas.drawTransformedImage(images[75], 102, 28, 12, 13, GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 + 30, GameCanvas.screenHeight / 3 + 80, 0);
            }
            
            GameCore.canvas.drawTransformedImage(images[75], 98, 0, 35, 27, GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 + 30 - 18, GameCanvas.screenHeight / 3 + 80 - 10, 0);
            
            if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
                done = 1;
            } else if (GameCanvas.isActionKeyPressed()) {
                done = 1;
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCore.waitMillis(60L);
        }
    }

    /**
     * Returns true only if the current scene's feature was already unlocked (flag 1) or its
     * purchase prompt succeeded. The || short-circuit means the prompt appears only when the
     * feature is still locked. Selecting in any scene not listed closes the dialog with false.
     */
    public boolean showItemDialog(Graphics graphics, int itemId) {
        int done = 0;
        boolean chosen = false;
        Hero item = new Hero();
        item.setupAt(itemId, 10);
        // pickupCount holds the item's countdown while the dialog is open and is reset to 0 if the
        // dialog is cancelled.
        GameCore.pickupCount = item.countdown;
        while (done == 0) {
            GameCanvas.advanceFrame();
            drawPanel(graphics, false);
            // The clip limits drawing to one frame of the images[12] strip. The strip is then
            // shifted up by (itemId - 17) frames, so item ids count from 17. For example, itemId
            // 19 shifts the strip up by 2 frame heights.
            graphics.setClip(originX + 76, originY + 12, frameSizes[12][2], frameSizes[12][3]);
            graphics.drawImage(images[12], originX + 76, originY + 12 - (itemId - 17) * frameSizes[12][3], 4 | 0x10);
            item.drawCard(graphics, originX + 2, originY + 5 + 65);
            if ((GameCore.sceneId == 158 && GameCore.unlockDigging == 1)
                || (GameCore.sceneId == 37 && GameCore.unlockFire == 1)
                || (GameCore.sceneId == 80 && GameCore.unlockPoison == 1)
                || (GameCore.sceneId == 117 && GameCore.unlockBomb == 1)
                || (GameCore.sceneId == 188 && GameCore.unlockPotion == 1)
                || (GameCore.sceneId == 233 && GameCore.unlockMaterial == 1)
                || (GameCore.sceneId == 272 && GameCore.unlockShop == 1)
                || (GameCore.sceneId == 18 && GameCore.unlockAuto == 1)
                || (GameCore.sceneId == 50 && GameCore.unlockBag == 1)
                || (GameCore.sceneId == 79 && GameCore.unlockShortcut == 1)) {
                // Indicator 8 marks a feature that is already unlocked in this scene, and
                // indicator 7 marks every other case.
                drawIndicator(graphics, 8);
            } else {
                drawIndicator(graphics, 7);
            }
            if (GameCanvas.isSelectPressed()) {
                if (GameCore.sceneId == 158 && (GameCore.unlockDigging == 1 || GameCore.handleSmsPrompt(graphics, 4))) {
                    chosen = true;
                } else if (GameCore.sceneId == 37 && (GameCore.unlockFire == 1 || GameCore.handleSmsPrompt(graphics, 7))) {
                    chosen = true;
                } else if (GameCore.sceneId == 80 && (GameCore.unlockPoison == 1 || GameCore.handleSmsPrompt(graphics, 8))) {
                    chosen = true;
                } else if (GameCore.sceneId == 117 && (GameCore.unlockBomb == 1 || GameCore.handleSmsPrompt(graphics, 9))) {
                    chosen = true;
                } else if (GameCore.sceneId == 188 && (GameCore.unlockPotion == 1 || GameCore.handleSmsPrompt(graphics, 10))) {
                    chosen = true;
                } else if (GameCore.sceneId == 233 && (GameCore.unlockMaterial == 1 || GameCore.handleSmsPrompt(graphics, 11))) {
                    chosen = true;
                } else if (GameCore.sceneId == 272 && (GameCore.unlockShop == 1 || GameCore.handleSmsPrompt(graphics, 12))) {
                    chosen = true;
                } else if (GameCore.sceneId == 18 && (GameCore.unlockAuto == 1 || GameCore.handleSmsPrompt(graphics, 13))) {
                    chosen = true;
                } else if (GameCore.sceneId == 50 && (GameCore.unlockBag == 1 || GameCore.handleSmsPrompt(graphics, 14))) {
                    chosen = true;
                } else if (GameCore.sceneId == 79 && (GameCore.unlockShortcut == 1 || GameCore.handleSmsPrompt(graphics, 15))) {
                    chosen = true;
                }
                done = 1;
                GameCanvas.resetKeys();
            } else if (GameCanvas.isActionKeyPressed()) {
                done = 1;
                GameCore.pickupCount = 0;
                GameCanvas.clearReleased();
                GameCanvas.resetKeys();
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            // The key queue is cleared every frame so that no keypress carries over into the
            // screen that opens next.
            GameCanvas.clearKeyQueue();
            GameCore.waitMillis(80L);
        }
        return chosen;
    }
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the HUD drawing code. The images and frameSizes tables share one index, so frameSizes[n]
 * describes images[n]. Columns 0 and 1 are used as whole-image extents, and columns 2 and 3 as the
 * size of one cell. The mode constants select branches in drawModalBar and drawDirectionalBar.
 */
public class Hud {
    public static Image[] images;
    public static int[][] frameSizes;
    public static int defaultId = 800;
    public static int colorDark = 4414049;
    public static int colorMid = 1318179;
    public static int colorShadow = 1979965;
    public static int barBorderColor = 1979965;
    public static int accentColor = 527126;
    public static int pageIndex;
    public static int pageCount;
    public int hudState = 3;
    public static int scrollOffset = -20;
    public static int scrollStep = 2;
    public int frameIndex = 0;
    public int blinkTimer;
    public static int firstStat = 1;
    public static int modeDown = 2;
    public static int modeThree = 3;
    public static int modeFive = 5;
    public static int modeSix = 6;

    private void drawTargetInfo(Graphics g) {
        if (Stage.inMessageMode) return;
        if (Game.currentMap.focusTarget != null && Game.currentMap.focusTarget.getCurrentHp() > 0 && Actor.counterA > 0) {
            // The 50 px bar starts 25 px left of the target's position, so it is centred
            // horizontally, and sits 80 px above it in screen space.
            drawValueBar(Game.graphics, Game.currentMap.focusTarget.posX - Game.currentMap.cameraX - 25, Game.currentMap.focusTarget.posY - 80 - Game.currentMap.cameraY, 50, 2, Actor.counterA, Actor.counterB);
        }
        // blinkTimer is post-incremented, so idleTicks is cleared on the third frame it is seen
        // non-zero. The focus and hover checks share one counter, so when both are set they
        // advance it together.
        if (Game.currentMap.focusTarget != null && Game.currentMap.focusTarget.idleTicks != 0 && this.blinkTimer++ == 2) {
            this.blinkTimer = 0;
            Game.currentMap.focusTarget.idleTicks = 0;
        }
        if (Game.currentMap.hoverSprite != null && Game.currentMap.hoverSprite.idleTicks != 0 && this.blinkTimer++ == 2) {
            this.blinkTimer = 0;
            Game.currentMap.hoverSprite.idleTicks = 0;
        }
        // The target panel stays up after the target's hp reaches 0, as long as blinkTimer is
        // still positive.
        if (Game.currentMap.focusTarget != null && (Game.currentMap.focusTarget.getCurrentHp() > 0 || this.blinkTimer > 0)) {
            // The portrait is chosen by the target's type. Types not listed draw no portrait but
            // still get the frame and bar.
            g.setClip(0, 0, frameSizes[40][0], frameSizes[40][1]);
            if (Game.currentMap.focusTarget.type == 33 || Game.currentMap.focusTarget.type == 42) {
                g.drawImage(images[68], 0, 0, 4 | 0x10);
            } else if (Game.currentMap.focusTarget.type == 34) {
                g.drawImage(images[69], 0, 0, 4 | 0x10);
            } else if (Game.currentMap.focusTarget.type == 35) {
                g.drawImage(images[76], 0, 0, 4 | 0x10);
            } else if (Game.currentMap.focusTarget.type == 36) {
                g.drawImage(images[67], 0, 0, 4 | 0x10);
            } else if (Game.currentMap.focusTarget.type == 37) {
                g.drawImage(images[70], 0, 0, 4 | 0x10);
            } else if (Game.currentMap.focusTarget.type == 38) {
                g.drawImage(images[66], 0, 0, 4 | 0x10);
            } else if (Game.currentMap.focusTarget.type == 39 || Game.currentMap.focusTarget.type == 43) {
                g.drawImage(images[71], 0, 0, 4 | 0x10);
            }
            // The clip and the draw use the same origin, so only the first cell of images[37]
            // shows, along the bottom edge of the portrait.
            g.setClip(-10, frameSizes[40][1] - frameSizes[37][3] + 10, frameSizes[37][2], frameSizes[37][1]);
            g.drawImage(images[37], -10, frameSizes[40][1] - frameSizes[37][3] + 10, 4 | 0x10);
            drawModalBar(Game.graphics, frameSizes[40][0], 10, 0, 0, Game.currentMap.focusTarget.getCurrentHp(), Game.currentMap.focusTarget.getHpCap(), modeFive);
        } else if (Game.currentMap.hoverSprite != null) {
            g.setClip(0, 0, frameSizes[40][0], frameSizes[40][1]);
            g.drawImage(images[40], 0, 0, 4 | 0x10);
            g.setClip(-10, frameSizes[40][1] - frameSizes[37][3] + 10, frameSizes[37][2], frameSizes[37][1]);
            g.drawImage(images[37], -10, frameSizes[40][1] - frameSizes[37][3] + 10, 4 | 0x10);
            drawModalBar(Game.graphics, frameSizes[40][0], 10, 0, 0, Game.currentMap.hoverSprite.getCurrentHp(), Game.currentMap.hoverSprite.getHpCap(), modeSix);
            g.setClip(5, frameSizes[40][1] - 5, 50, 20);
            g.setColor(16777215);
            // hoverNames is indexed by type - 15, so hover sprite types must be at least 15 and
            // within the table.
            Game.drawAlignedDefault(g, hoverNames[Game.currentMap.hoverSprite.type - 15], 5, frameSizes[40][1] - 3, 4 | 0x10);
        }
        if (Game.sceneId != Game.homeSceneId) {
            return;
        }
    }

    private void drawStatusPanel(Graphics g) {
        if (!(Stage.inNpcMode || Stage.inSpecialMode || Game.sceneId == Game.homeSceneId)) {
            g.drawImage(images[39], -30, Screen.screenHeight - frameSizes[39][1], 4 | 0x10);
            // A level under 10 is drawn 6 px further right than a two-digit level.
            drawNumber(g, Game.currentMap.currentSprite.getLevel() < 10 ? 145 : 139, 162, Game.currentMap.currentSprite.getLevel(), 0, 14);
            g.setClip(57, Screen.screenHeight - frameSizes[39][1] + 48, frameSizes[34][0], 30);
            g.drawImage(images[34], 57, Screen.screenHeight - frameSizes[39][1] + 48 - 47, 4 | 0x10);
            drawModalBar(Game.graphics, 58, Screen.screenHeight - frameSizes[39][1] + 48, 100, 2, Game.currentMap.currentSprite.getCurrentHp(), Game.currentMap.currentSprite.getMaxHp(), firstStat);
            drawModalBar(Game.graphics, 58, Screen.screenHeight - frameSizes[39][1] + 48 + 10, 100, 2, Game.currentMap.currentSprite.getMp(), Game.currentMap.currentSprite.getMaxMp(), modeDown);
            drawModalBar(Game.graphics, 58, Screen.screenHeight - frameSizes[39][1] + 48 + 19, 100, 2, Game.currentMap.currentSprite.getGold(), Game.currentMap.currentSprite.getExpNeeded(), modeThree);
            // These pips are drawn upward from y, so the clip is reset to the full screen first.
            drawAmmoPips(g, 51, Screen.screenHeight - frameSizes[39][1] + 48 - 12 + 42);
        } else if (!Stage.inNpcMode && Game.sceneId != Game.homeSceneId) {
            if (Stage.inSpecialMode) {
                g.setColor(1552);
                g.fillRect(0, Screen.screenHeight - frameSizes[35][1] + 42, Screen.screenWidth, 34);
                drawNumber(g, Game.currentMap.currentSprite.getLevel() < 10 ? 145 : 139, Screen.screenHeight - frameSizes[35][1] + 14, Game.currentMap.currentSprite.getLevel(), 0, 14);
            }
        } else {
            g.setColor(1552);
            g.fillRect(0, Screen.screenHeight - frameSizes[35][1] + 42, Screen.screenWidth, 34);
            if (Game.sceneId != Game.homeSceneId) {
                g.drawImage(images[39], -30, Screen.screenHeight - frameSizes[39][1], 4 | 0x10);
                drawNumber(g, Game.currentMap.currentSprite.getLevel() < 10 ? 145 : 139, Screen.screenHeight - frameSizes[35][1] + 14, Game.currentMap.currentSprite.getLevel(), 0, 14);
            }
        }
    }

    private void drawAmmoPips(Graphics g, int x, int y) {
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        // At most six pips are drawn, 6 px apart, and only up to pageCount. Pips up to pageIndex
        // take the 5x5 cell at source y 28; the rest take the cell at y 23.
        for (int i = 1; i <= 6; i++) {
            if (i <= pageCount) {
                if (i <= pageIndex) {
                    Game.canvas.drawTransformedImage(images[74], 26, 28, 5, 5, Screen.transformFlags(false, false), x, y - i * 6, 4 | 0x10);
                } else {
                    Game.canvas.drawTransformedImage(images[74], 26, 23, 5, 5, Screen.transformFlags(false, false), x, y - i * 6, 4 | 0x10);
                }
            }
        }
    }

    private void drawFooterPanel(Graphics g) {
        if (Game.sceneId == Game.homeSceneId) {
            g.setColor(0);
            g.fillRect(0, Screen.screenHeight - 35, Screen.screenWidth, Screen.screenHeight);
            // One slider is drawn 90 px above the current sprite and a wider one level with it,
            // each with a menuOptions label.
            drawSlider(g, Game.currentMap.currentSprite.posX - 35 - Game.currentMap.cameraX, Game.currentMap.currentSprite.posY - 90 - Game.currentMap.cameraY, 70, false);
            g.setColor(11927543);
            Game.drawAlignedDefault(g, menuOptions[6], Game.currentMap.currentSprite.posX - 20 - Game.currentMap.cameraX, Game.currentMap.currentSprite.posY - 85 - Game.currentMap.cameraY, 4 | 0x10);
            drawSlider(g, Game.currentMap.currentSprite.posX - 39 - Game.currentMap.cameraX, Game.currentMap.currentSprite.posY - Game.currentMap.cameraY, 78, true);
            g.setColor(11927543);
            Game.drawAlignedDefault(g, menuOptions[7], Game.currentMap.currentSprite.posX - 20 - Game.currentMap.cameraX, Game.currentMap.currentSprite.posY + 5 - Game.currentMap.cameraY, 4 | 0x10);
        } else if (!Stage.inMessageMode) {
            if (!(Stage.inMessageMode)) {
                g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                g.setColor(1552);
                g.fillRect(0, 0, Screen.screenWidth, 10);
                // The same cell is drawn twice with different transformFlags. The second copy
                // starts at frameSizes[35][2], so together they span twice the cell width below
                // the 10 px band.
                Game.canvas.drawTransformedImage(images[35], 0, 0, frameSizes[35][2], frameSizes[35][3], Screen.transformFlags(false, true), 0, 10, 4 | 0x10);
                Game.canvas.drawTransformedImage(images[35], 0, 0, frameSizes[35][2], frameSizes[35][3], Screen.transformFlags(true, true), frameSizes[35][2], 10, 4 | 0x10);
            }
        }
    }

    // 画空心框
    private void drawPlainBar(Graphics g, int x, int y, int w) {
        // The clip is widened by one cap width on each side so the end caps drawn outside x..x+w
        // stay visible.
        g.setClip(x - frameSizes[11][2], y, w + frameSizes[11][2] * 2, frameSizes[11][3] + 2);
        g.setColor(colorDark);
        g.fillRect(x, y, w, frameSizes[11][3]);
        g.setColor(barBorderColor);
        g.drawRect(x - 1, y, w + 1, frameSizes[11][3] - 1);
        g.setColor(accentColor);
        g.drawRect(x - 1, y + 1, w + 1, frameSizes[11][3] - 3);
        // The left cap is row 2 of images[11]. The right cap is the same cell drawn through
        // transformFlags(true, false) at x + w.
        g.drawImage(images[11], x - frameSizes[11][2], y - frameSizes[11][3] * 2, 4 | 0x10);
        Game.canvas.drawTransformedImage(images[11], 0, frameSizes[11][3] * 2, frameSizes[11][2], frameSizes[11][3], Screen.transformFlags(true, false), x + w, y, 0x10 | 4);
    }

    private void drawDarkBar(Graphics g, int x, int y, int w) {
        g.setClip(x - frameSizes[11][2], y, w + frameSizes[11][2] * 2, frameSizes[11][3] + 2);
        g.setColor(1050116);
        g.fillRect(x, y, w, frameSizes[11][3]);
        g.setColor(7763315);
        g.drawRect(x - 1, y, w + 1, frameSizes[11][3] - 1);
        g.setColor(3815735);
        g.drawRect(x - 1, y + 1, w + 1, frameSizes[11][3] - 3);
        // The dark bar uses row 3 of images[11] for its caps instead of row 2.
        g.drawImage(images[11], x - frameSizes[11][2], y - frameSizes[11][3] * 3, 4 | 0x10);
        Game.canvas.drawTransformedImage(images[11], 0, frameSizes[11][3] * 3, frameSizes[11][2], frameSizes[11][3], Screen.transformFlags(true, false), x + w, y, 0x10 | 4);
    }

    private void drawSplitBar(Graphics g, int x, int y, int w, boolean leftHalf) {
        // Each half is w / 2 wide. The left half carries only the left cap and the right half only
        // the right cap, so drawing both gives one bar.
        if (leftHalf) {
            g.setClip(x - frameSizes[11][2], y, (w / 2 + 1) + frameSizes[11][2], frameSizes[11][3] + 2);
            g.setColor(7763315);
            g.drawRect(x + 1, y, w / 2, frameSizes[11][3] - 1);
            g.setColor(3815735);
            g.drawRect(x + 1, y + 1, w / 2, frameSizes[11][3] - 3);
            g.setColor(1050116);
            g.fillRect(x + 1, y + 2, w / 2, frameSizes[11][3] - 4);
            g.drawImage(images[11], x - frameSizes[11][2] + 2, y - frameSizes[11][3] * 3, 4 | 0x10);
        } else {
            g.setClip(x - frameSizes[11][2] + 1, y, w / 2 + frameSizes[11][2] * 2 + 1, frameSizes[11][3] + 2);
            g.setColor(7763315);
            g.drawRect(x, y, w / 2, frameSizes[11][3] - 1);
            g.setColor(3815735);
            g.drawRect(x, y + 1, w / 2, frameSizes[11][3] - 3);
            g.setColor(1050116);
            g.fillRect(x, y + 2, w / 2, frameSizes[11][3] - 4);
            Game.canvas.drawTransformedImage(images[11], 0, frameSizes[11][3] * 3, frameSizes[11][2], frameSizes[11][3], Screen.transformFlags(true, false), x + w / 2 - 1, y, 0x10 | 4);
        }
    }

    private void drawValueBar(Graphics g, int x, int y, int w, int h, int cur, int max) {
        this.drawPlainBar(Game.graphics, x, y - 3, w);
        fillSplitRect(g, x, y, w, h, cur, max, 65280, 1706769);
    }

    // 血条血条+蓝条
    private void drawDoubleValueBar(Graphics g, int x, int y, int w, int h, int cur, int max) {
        this.drawDarkBar(Game.graphics, x + 4, y - 3, w - 8);
        // The two strips sit one pixel above and below y and share cur and max, so they always
        // show the same fill.
        fillSplitRect(g, x, y - 1, w, h, cur, max, 12221257, 1050116);
        fillSplitRect(g, x, y + 1, w, h, cur, max, 7943460, 1050116);
    }

    // 绘制彩色血条
    private void drawColoredBar(Graphics g, int x, int y, int w, int h, int cur, int max, int color) {
        this.drawPlainBar(Game.graphics, x, y - 3, w);
        fillSplitRect(g, x, y, w, h, cur, max, color, 1706769);
    }

    private void drawDirectionalBar(Graphics g, int x, int y, int cur, int max, int direction) {
        if (direction == firstStat) {
            g.setClip(x - 5, y, frameSizes[34][2], frameSizes[34][3]);
            Game.canvas.drawTransformedImage(images[34], 0, 47, 119, 9, Screen.transformFlags(false, false), x - 5, y, 0);
            // The whole track row is drawn first, then the fill cell is clipped to the scaled
            // value. max must be non-zero.
            g.setClip(x - 5, y, cur * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x - 5, y, 4 | 0x10);
            drawNumber(g, x + 26 - 5, y - 2, cur, max, 15);
        } else if (direction == modeDown) {
            g.setClip(x - 5, y, cur * frameSizes[35][2] / max, frameSizes[35][3]);
            Game.canvas.drawTransformedImage(images[34], 0, 57, 119, 8, Screen.transformFlags(false, false), x - 5, y, 0);
            g.setClip(x - 5, y, cur * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x - 5, y - frameSizes[34][3], 4 | 0x10);
            drawNumber(g, x + 26 - 5, y - 2, cur, max, 15);
        } else if (direction == modeThree) {
            g.setClip(x - 5, y, frameSizes[35][2], frameSizes[35][3]);
            Game.canvas.drawTransformedImage(images[34], 0, 67, 119, 7, Screen.transformFlags(false, false), x - 5, y, 0);
            g.setClip(x - 5, y - 1, cur * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x - 5, y - 1 - 2 * frameSizes[34][3], 4 | 0x10);
            drawNumber(g, x + 5, y - 2, cur, max, 15);
        }
    }

    // 血条蓝条金条怪物血条
    private void drawModalBar(Graphics g, int x, int y, int w, int h, int cur, int max, int direction) {
        if (direction == firstStat) {
            // The fill width is cur scaled to the sheet cell width with integer division, so max
            // must be non-zero. For example, cur 30, max 120 and a 100 px cell give a 25 px clip.
            // A cur above max widens the clip past the cell.
            g.setClip(x, y, cur * frameSizes[34][2] / max, frameSizes[34][3]);
            // The bar sheet stacks one row per colour, frameSizes[34][3] pixels apart. Drawing the
            // sheet k rows higher shows row k through the clip. Modes 1, 2 and 3 use rows 0, 1 and
            // 2.
            g.drawImage(images[34], x, y, 4 | 0x10);
            drawNumber(g, x + 26, y - 2, cur, max, 15);
        } else if (direction == modeDown) {
            g.setClip(x, y, cur * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x, y - frameSizes[34][3], 4 | 0x10);
            drawNumber(g, x + 26, y - 2, cur, max, 15);
        } else if (direction == modeThree) {
            g.setClip(x, y, cur * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x, y - frameSizes[34][3] * 2, 4 | 0x10);
            drawNumber(g, x + 26, y - 2, cur, max, 15);
        } else if (direction == modeSix) {
            // The order matters here. The full-width empty row (3) goes first, then the idleTicks
            // trail (row 4), then the current value (row 0) on top. The current value therefore
            // covers the part of the trail it shares.
            g.setClip(x, y, frameSizes[34][2], frameSizes[34][3]);
            g.drawImage(images[34], x, y - frameSizes[34][3] * 3, 4 | 0x10);

            g.setClip(x, y, Game.currentMap.hoverSprite.idleTicks * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x, y - frameSizes[34][3] * 4, 4 | 0x10);

            g.setClip(x, y, cur * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x, y, 4 | 0x10);
        } else if (direction == 4) {
            int filled = cur * w / max;
            g.setClip(x, y, w, h);
            g.setColor(65280);

            g.fillRect(x, y, filled, h);
        } else if (direction == modeFive) {
            // These are the same three layers as mode 6, but for focusTarget, plus a combo counter
            // when comboCount is positive.
            g.setClip(x, y, frameSizes[34][2], frameSizes[34][3]);
            g.drawImage(images[34], x, y - frameSizes[34][3] * 3, 4 | 0x10);

            g.setClip(x, y, Game.currentMap.focusTarget.idleTicks * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x, y - frameSizes[34][3] * 4, 4 | 0x10);

            g.setClip(x, y, cur * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x, y, 4 | 0x10);
            if (Game.currentMap.focusTarget.comboCount > 0) {
                drawScore(Game.graphics, frameSizes[40][0] + frameSizes[34][0] - 30, 20, Game.currentMap.focusTarget.comboCount, 15);
            }
        } else if (direction == 8) {
            g.setClip(x, y, frameSizes[34][2], frameSizes[34][3]);
            g.drawImage(images[34], x, y - frameSizes[34][3] * 3, 4 | 0x10);

            g.setClip(x, y, Game.currentMap.focusTarget.idleTicks * defaultId / max, frameSizes[34][3]);
            g.drawImage(images[34], x, y - frameSizes[34][3] * 4, 4 | 0x10);

            g.setClip(x, y, cur * frameSizes[34][2] / max, frameSizes[34][3]);
            g.drawImage(images[34], x, y, 4 | 0x10);
        } else {
            // Only the part beyond the filled width is painted, in white. The filled part keeps
            // whatever was drawn under it.
            int filled = cur * w / max;
            g.setClip(x + filled, y, w - filled, h);
            g.setColor(16777215);
            g.fillRect(x + filled, y, w - filled, h);
        }
    }

    // 填充分数条
    private void fillSplitRect(Graphics g, int x, int y, int w, int h, int cur, int max, int color1, int color2) {
        g.setClip(x, y, w, h);
        g.setColor(color1);
        g.fillRect(x, y, w, h);

        // For example, w 50, cur 3 and max 10 give 15 px of color1 followed by 35 px of color2. A
        // zero or negative result leaves the whole bar in color2.
        int filled = cur * w / max;
        if (filled > 0) {
            g.setClip(x + filled, y, w - filled, h);
            g.setColor(color2);
            g.fillRect(x + filled, y, w - filled, h);
        } else {
            g.setColor(color2);
            g.fillRect(x, y, w, h);
        }
    }

    public void drawHintText(Graphics g, int hintId) {
        // Hints are drawn only while Stage.shakeTimer is non-zero. Any hintId other than 0 draws
        // nothing.
        if (Stage.shakeTimer == 0) {
            return;
        }

        switch (hintId) {
            case 0 -> {
                g.setClip(50, 50, 100, 50);
                g.setColor(16776960);
                Game.drawAlignedText(g, "拾取5元", 50, 50, 4 | 0x10);
            }
            default -> {
            }
        }
    }

    // 画文本边框
    private void drawHighlightFrame(Graphics g, int x, int y, int w, int h) {
        // The clip is 2 px larger than the box on every side. The 1 px outline drawn around the
        // box must fit inside it.
        g.setClip(x - 2, y - 2, w + 4, h + 4);
        g.setColor(16776960);
        g.drawRect(x - 1, y - 1, w + 1, h + 1);
    }

    public void update() {
    }

}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile-based HUD drawing. The static images and frameSizes arrays are read by index and must be
 * filled before any draw method runs. The anchor 16|4 is Graphics.TOP|Graphics.LEFT.
 */
public class Hud {

    public static Image images[];
    public static int frameSizes[][];
    public static int colorDark = 0x435A61;
    public int hudRowCount = 3;

    public static void drawFrame(Graphics g, int x, int y, int width, int height, int color) {
        // The clip is left changed on return, as in every method here, so callers must set their
        // own clip before drawing more. The fill sits inside the border, inset by frameSizes[7][0]
        // on the left and right and by frameSizes[8][1] on the top and bottom.
        g.setClip(x, y, frameSizes[7][0] * 2 + width, height);
        g.setColor(color);
        g.fillRect(x + frameSizes[7][0], y + frameSizes[8][1], width - frameSizes[7][0] * 2, height - frameSizes[8][1] * 2);
        // A frame no taller than one corner tile gets all four corners cut from that tile by
        // clipping, so the top and bottom pieces don't overlap.
        if (height <= frameSizes[7][1]) {
            g.setClip(x, y, width, height - frameSizes[8][1]);
            g.drawImage(images[7], x, y, 16 | 4);
            g.setClip(x, y + height - frameSizes[8][1], width, frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], 20, GameCanvas.transformFlags(false, true), x, y + height - frameSizes[8][1] - 13, 0);
            g.setClip(x, y, width, height - frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], height - frameSizes[8][1], GameCanvas.transformFlags(true, false), x + width - frameSizes[7][0], y, 0);
            g.setClip(x + width - frameSizes[7][0], y + height - frameSizes[8][1], frameSizes[7][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], height - frameSizes[8][1], GameCanvas.transformFlags(true, true), x + width - frameSizes[7][0], y + frameSizes[8][1], 0);
        } else {
            // Taller frames stack corner tiles down both sides, with transformFlags(true, false)
            // mirroring the right column. The bottom tiles are drawn last and end at y + height,
            // so they overwrite any overlap with the tiles above. The clip set at the start still
            // applies here.
            if (height > frameSizes[7][1] * 3) {
                g.drawImage(images[7], x, y, 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(false, false), x, y + frameSizes[7][1], 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(false, false), x, y + frameSizes[7][1] * 2, 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(false, true), x, y + height - frameSizes[7][1], 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(true, false), x + width - frameSizes[7][0], y, 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(true, false), x + width - frameSizes[7][0], y + frameSizes[7][1], 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(true, false), x + width - frameSizes[7][0], y + frameSizes[7][1] * 2, 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(true, true), x + width - frameSizes[7][0], y + height - frameSizes[7][1], 16 | 4);
            } else if (height > frameSizes[7][1] * 2) {
                g.drawImage(images[7], x, y, 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(false, false), x, y + frameSizes[7][1], 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(false, false), x, y + height - frameSizes[7][1], 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(true, false), x + width - frameSizes[7][0], y, 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(true, false), x + width - frameSizes[7][0], y + frameSizes[7][1], 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(true, false), x + width - frameSizes[7][0], y + height - frameSizes[7][1], 16 | 4);
            } else {
                g.drawImage(images[7], x, y, 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(false, true), x, y + height - frameSizes[7][1], 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(true, false), x + width - frameSizes[7][0], y, 16 | 4);
                GameCore.canvas.drawTransformedImage(images[7], 0, 0, frameSizes[7][0], frameSizes[7][1], GameCanvas.transformFlags(true, true), x + width - frameSizes[7][0], y + height - frameSizes[7][1], 16 | 4);
            }
        }
        // The number of edge tiles along the top and bottom depends on how many fit between the
        // corners, width - 2*frameSizes[7][0]. Each tile is clipped to one tile width. The last
        // tile is placed so it ends where the right corner begins. Bottom tiles are mirrored
        // vertically.
        if (width - frameSizes[7][0] * 2 >= frameSizes[8][0] * 3) {
            g.setClip(x, y, frameSizes[8][0], frameSizes[8][1]);
            g.drawImage(images[8], x + frameSizes[7][0], y, 16 | 4);
            g.setClip(x + frameSizes[8][0], y, frameSizes[8][0], frameSizes[8][1]);
            g.drawImage(images[8], x + frameSizes[8][0], y, 16 | 4);
            g.setClip(x + frameSizes[8][0] * 2, y, frameSizes[8][0], frameSizes[8][1]);
            g.drawImage(images[8], x + frameSizes[8][0] * 2, y, 16 | 4);
            g.setClip(x, y + height - frameSizes[8][1], frameSizes[8][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, frameSizes[8][0], frameSizes[8][1], GameCanvas.transformFlags(false, true), x + frameSizes[7][0], y + height - frameSizes[8][1], 16 | 4);
            g.setClip(x + frameSizes[8][0], y + height - frameSizes[8][1], frameSizes[8][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, frameSizes[8][0], frameSizes[8][1], GameCanvas.transformFlags(false, true), x + frameSizes[8][0], y + height - frameSizes[8][1], 16 | 4);
            g.setClip(x + frameSizes[8][0] * 2, y + height - frameSizes[8][1], frameSizes[8][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, frameSizes[8][0], frameSizes[8][1], GameCanvas.transformFlags(false, true), x + frameSizes[8][0] * 2, y + height - frameSizes[8][1], 16 | 4);
            g.setClip(x + width - frameSizes[8][0] - frameSizes[7][0], y, frameSizes[8][0], frameSizes[8][1]);
            g.drawImage(images[8], x + width - frameSizes[8][0] - frameSizes[7][0], y, 16 | 4);
            g.setClip(x + width - frameSizes[8][0] - frameSizes[7][0], y + height - frameSizes[8][1], frameSizes[8][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, frameSizes[8][0], frameSizes[8][1], GameCanvas.transformFlags(true, true), x + width - frameSizes[8][0] - frameSizes[7][0], y + height - frameSizes[8][1], 16 | 4);
        } else if (width - frameSizes[7][0] * 2 >= frameSizes[8][0] * 2) {
            g.setClip(x, y, frameSizes[8][0], frameSizes[8][1]);
            g.drawImage(images[8], x + frameSizes[7][0], y, 16 | 4);
            g.setClip(x + frameSizes[8][0], y, frameSizes[8][0], frameSizes[8][1]);
            g.drawImage(images[8], x + frameSizes[8][0], y, 16 | 4);
            g.setClip(x, y + height - frameSizes[8][1], frameSizes[8][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, frameSizes[8][0], frameSizes[8][1], GameCanvas.transformFlags(false, true), x + frameSizes[7][0], y + height - frameSizes[8][1], 16 | 4);
            g.setClip(x + frameSizes[8][0], y + height - frameSizes[8][1], frameSizes[8][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, frameSizes[8][0], frameSizes[8][1], GameCanvas.transformFlags(false, true), x + frameSizes[8][0], y + height - frameSizes[8][1], 16 | 4);
            g.setClip(x + width - frameSizes[8][0] - frameSizes[7][0], y, frameSizes[8][0], frameSizes[8][1]);
            g.drawImage(images[8], x + width - frameSizes[8][0] - frameSizes[7][0], y, 16 | 4);
            g.setClip(x + width - frameSizes[8][0] - frameSizes[7][0], y + height - frameSizes[8][1], frameSizes[8][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, frameSizes[8][0], frameSizes[8][1], GameCanvas.transformFlags(true, true), x + width - frameSizes[8][0] - frameSizes[7][0], y + height - frameSizes[8][1], 16 | 4);
        } else if (width - frameSizes[7][0] * 2 >= frameSizes[8][0]) {
            g.setClip(x, y, frameSizes[8][0], frameSizes[8][1]);
            g.drawImage(images[8], x + frameSizes[7][0], y, 16 | 4);
            g.setClip(x, y + height - frameSizes[8][1], frameSizes[8][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, frameSizes[8][0], frameSizes[8][1], GameCanvas.transformFlags(false, true), x + frameSizes[7][0], y + height - frameSizes[8][1], 16 | 4);
            g.setClip(x + width - frameSizes[8][0] - frameSizes[7][0], y, frameSizes[8][0], frameSizes[8][1]);
            g.drawImage(images[8], x + width - frameSizes[8][0] - frameSizes[7][0], y, 16 | 4);
            g.setClip(x + width - frameSizes[8][0] - frameSizes[7][0], y + height - frameSizes[8][1], frameSizes[8][0], frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, frameSizes[8][0], frameSizes[8][1], GameCanvas.transformFlags(false, true), x + width - frameSizes[8][0] - frameSizes[7][0], y + height - frameSizes[8][1], 16 | 4);
        } else {
            // The span is narrower than one edge tile, so the clip is set to the span itself and a
            // single tile is cropped to fit.
            g.setClip(x + frameSizes[7][0], y, width - frameSizes[7][0] * 2, frameSizes[8][1]);
            g.drawImage(images[8], x + frameSizes[7][0], y, 16 | 4);
            g.setClip(x + frameSizes[7][0], y + height - frameSizes[8][1], width - frameSizes[7][0] * 2, frameSizes[8][1]);
            GameCore.canvas.drawTransformedImage(images[8], 0, 0, width - frameSizes[7][0] * 2, frameSizes[8][1], GameCanvas.transformFlags(false, true), x + frameSizes[7][0], y + height - frameSizes[8][1], 16 | 4);
        }
    }

    public void drawEdgeCaps(Graphics g, int x, int y) {
        g.setClip(x - frameSizes[14][0], y, frameSizes[14][0], frameSizes[14][3]);
        // Drawing one cap height above the clip shows the second band of image 14. The right cap
        // reads the same band from source y = frameSizes[14][3], mirrored both ways. The two caps
        // leave a frameSizes[14][0]-wide gap starting at x.
        g.drawImage(images[14], x - frameSizes[14][0], y - frameSizes[14][3], 16 | 4);
        g.setClip(x + frameSizes[14][0], y, frameSizes[14][0], frameSizes[14][3]);
        GameCore.canvas.drawTransformedImage(images[14], 0, frameSizes[14][3], frameSizes[14][0], frameSizes[14][3], GameCanvas.transformFlags(true, true), x + frameSizes[14][0], y, 16 | 4);
    }

    /**
     * The caps bracket the span from x to x+spanWidth using the first band of image 14. The right
     * cap is mirrored horizontally.
     */
    public void drawEdgeCapsSpan(Graphics g, int x, int y, int spanWidth) {
        g.setClip(x - frameSizes[14][0], y, frameSizes[14][0], frameSizes[14][3]);
        g.drawImage(images[14], x - frameSizes[14][0], y, 16 | 4);
        g.setClip(x + spanWidth, y, frameSizes[14][0], frameSizes[14][3]);
        GameCore.canvas.drawTransformedImage(images[14], 0, 0, frameSizes[14][0], frameSizes[14][3], GameCanvas.transformFlags(true, false), x + spanWidth, y, 16 | 4);
    }

    /**
     * Draws a vertical slider. The track is 3 pixels wide, from x-2 to x, and runs from y+2 to
     * y+h-2. The end caps come from the second band of image 14, with the bottom one mirrored
     * vertically. The thumb marks item cur of total.
     */
    public void drawSlider(Graphics g, int x, int y, int h, int cur, int total, int trackColor) {
        g.setColor(trackColor);
        g.setClip(x - 2, y + 2, 3, h - 4);
        g.fillRect(x - 2, y + 2, 3, h - 4);
        g.setClip(x - frameSizes[14][0] / 2, y, frameSizes[14][0], frameSizes[14][3]);
        GameCore.canvas.drawTransformedImage(images[14], 0, frameSizes[14][3], frameSizes[14][0], frameSizes[14][3], GameCanvas.transformFlags(false, false), x - frameSizes[14][0] / 2, y, 16 | 4);
        g.setClip(x - frameSizes[14][0] / 2, y + h - frameSizes[14][3], frameSizes[14][0], frameSizes[14][3]);
        GameCore.canvas.drawTransformedImage(images[14], 0, frameSizes[14][3], frameSizes[14][0], frameSizes[14][3], GameCanvas.transformFlags(false, true), x - frameSizes[14][0] / 2, y + h - frameSizes[14][3], 16 | 4);
        // The thumb top moves linearly between the two caps and is then raised 4 pixels. total
        // must be nonzero or the integer division throws ArithmeticException. Example: y=0, h=100,
        // cap height 10, cur=2, total=5 gives 0 + 2*80/5 + 10 - 4 = 38.
        int thumbY = ((y + (cur * (h - frameSizes[14][3] * 2)) / total) + frameSizes[14][3]) - 4;
        // This is tested before the last-item case because with total 2 both conditions match.
        // Here the thumb sits at y + h - 2*cap height with no +4, e.g. 80 with the numbers above.
        if (total == 2 && cur == 1) {
            thumbY = y + (h - frameSizes[14][3] * 2);
        } else if (cur == total - 1) {
            // The last item is pinned to the bottom, 4 pixels lower than in the two-item case,
            // e.g. 84 with y=0, h=100, cap height 10.
            thumbY = ((y + h) - frameSizes[14][3] * 2) + 4;
        }
        g.setClip(x - frameSizes[14][0] / 2, thumbY, frameSizes[14][0], frameSizes[14][3]);
        // The image is drawn two cap heights above thumbY and anchored TOP|HCENTER (16|1) at x.
        // The clip therefore exposes only its third cap-high band, centred on the track.
        g.drawImage(images[14], x, thumbY - frameSizes[14][3] * 2, 16 | 1);
    }

    /**
     * The banner reaches 5 pixels left of x and 1 pixel above and below y..y+height, and the clip
     * is widened to match.
     */
    public static void drawBanner(Graphics g, int x, int y, int width, int height) {
        g.setClip(x - 5, y - 1, width + 5, height + 2);
        g.setColor(0x080C15);
        g.fillRect((x - 5) + frameSizes[9][0], y - 1, width - frameSizes[9][0] * 2, height + 2);
        g.drawImage(images[9], x - 5, y - 1, 16 | 4);
        // If the banner is taller than one corner tile, the left tile is drawn unmirrored at the
        // top and bottom, and the right pair is mirrored horizontally. Otherwise a single
        // right-hand piece, height + 2 rows tall, covers the whole right side.
        if (height > frameSizes[9][1]) {
            g.drawImage(images[9], x - 5, (y + height) - frameSizes[9][1], 16 | 4);
            GameCore.canvas.drawTransformedImage(images[9], 0, 0, frameSizes[9][0], frameSizes[9][1], GameCanvas.transformFlags(true, false), ((x + width) - frameSizes[9][0]) - 5, y - 1, 16 | 4);
            GameCore.canvas.drawTransformedImage(images[9], 0, 0, frameSizes[9][0], frameSizes[9][1], GameCanvas.transformFlags(true, false), ((x + width) - frameSizes[9][0]) - 5, ((y + height) - frameSizes[9][1]) - 0, 16 | 4);
        } else {
            GameCore.canvas.drawTransformedImage(images[9], 0, 0, frameSizes[9][0], height + 2, GameCanvas.transformFlags(true, false), ((x - 5) + width) - frameSizes[9][0], y - 1, 16 | 4);
        }
    }

    // Draws num1 as sprite digits, then, if num2 is positive, a separator cell (10) and num2.
    public static void drawNumber(Graphics g, int x, int y, int num1, int num2, int type) {
        int w = 0;
        int h = 0;
        int img = 0;
        int row = 0;
        int padding = 0;
        int pos = 0;
        // An unlisted type leaves w at 0 and img at 0, so every cell lands on x. Types 2 and 3
        // also read images[0]. padding stays 0, so each cell advances by w.
        switch (type) {
            case 0:
                w = 5;
                h = 8;
                img = 1;
                row = 0;
                break;

            case 1:
                w = 5;
                h = 8;
                img = 1;
                row = 1;
                break;

            case 2:
                w = 23;
                h = 23;
                row = 2;
                break;

            case 3:
                w = 18;
                h = 21;
                row = 1;
                break;

            case 6:
                w = frameSizes[30][2];
                h = frameSizes[30][3];
                img = 30;
                row = 6;
                break;

            case 14:
                w = frameSizes[42][2];
                h = frameSizes[42][3];
                img = 42;
                row = 42;
                break;

            case 15:
                w = frameSizes[41][2] - 2;
                h = frameSizes[41][3];
                img = 41;
                row = 41;
                break;

            case 32:
                w = frameSizes[32][2];
                h = frameSizes[32][3];
                img = 32;
                row = 32;
                break;

            case 33:
                w = frameSizes[32][2];
                h = frameSizes[32][3];
                img = 33;
                row = 33;
                break;
        }
        // Digits are split by repeated subtraction for values up to 999999. For num1 of 1000000 or
        // more, digit5 is above 9, and that value is passed to drawSpriteCell as a cell index.
        int digit5 = num1 / 100000;
        int digit4 = (num1 - digit5 * 100000) / 10000;
        int digit3 = (num1 - digit5 * 100000 - digit4 * 10000) / 1000;
        int digit2 = (num1 - digit5 * 100000 - digit4 * 10000 - digit3 * 1000) / 100;
        int digit1 = (num1 - digit5 * 100000 - digit4 * 10000 - digit3 * 1000 - digit2 * 100) / 10;
        int digit0 = num1 - digit5 * 100000 - digit4 * 10000 - digit3 * 1000 - digit2 * 100 - digit1 * 10;
        // Leading zeros are dropped: each digit is drawn once any higher digit is nonzero.
        // Example: 4070 splits into 0,0,4,0,7,0 and draws 4,0,7,0 in cells 0 to 3. Zero or
        // negative num1 draws a single 0.
        if (num1 > 0) {
            if (digit5 != 0) {
                drawSpriteCell(g, images[img], x, y, digit5, row);
                pos++;
            }
            if (digit5 != 0 || digit4 != 0) {
                drawSpriteCell(g, images[img], x + (w + padding) * pos, y, digit4, row);
                pos++;
            }
            if (digit5 != 0 || digit4 != 0 || digit3 != 0) {
                drawSpriteCell(g, images[img], x + (w + padding) * pos, y, digit3, row);
                pos++;
            }
            if (digit5 != 0 || digit4 != 0 || digit3 != 0 || digit2 != 0) {
                drawSpriteCell(g, images[img], x + (w + padding) * pos, y, digit2, row);
                pos++;
            }
            if (digit5 != 0 || digit4 != 0 || digit3 != 0 || digit2 != 0 || digit1 != 0) {
                drawSpriteCell(g, images[img], x + (w + padding) * pos, y, digit1, row);
                pos++;
            }
            drawSpriteCell(g, images[img], x + (w + padding) * pos, y, digit0, row);
            pos++;
        } else {
            drawSpriteCell(g, images[img], x + (w + padding) * pos, y, 0, row);
            pos++;
        }
        // num2 from 1 to 999999 follows cell 10, the separator, with the same leading-zero rule.
        // Larger num2 is drawn without the separator.
        if (num2 > 0 && num2 <= 999999) {
            drawSpriteCell(g, images[img], x + (w + padding) * pos, y, 10, row);
            pos++;
            int digit25 = num2 / 100000;
            int digit24 = (num2 - digit25 * 100000) / 10000;
            int digit23 = (num2 - digit25 * 100000 - digit24 * 10000) / 1000;
            int digit22 = (num2 - digit25 * 100000 - digit24 * 10000 - digit23 * 1000) / 100;
            int digit21 = (num2 - digit25 * 100000 - digit24 * 10000 - digit23 * 1000 - digit22 * 100) / 10;
            int digit20 = num2 - digit25 * 100000 - digit24 * 10000 - digit23 * 1000 - digit22 * 100 - digit21 * 10;
            if (num2 > 0) {
                if (digit25 != 0) {
                    drawSpriteCell(g, images[img], x + (w + padding) * pos, y, digit25, row);
                    pos++;
                }
                if (digit25 != 0 || digit24 != 0) {
                    drawSpriteCell(g, images[img], x + (w + padding) * pos, y, digit24, row);
                    pos++;
                }
                if (digit25 != 0 || digit24 != 0 || digit23 != 0) {
                    drawSpriteCell(g, images[img], x + (w + padding) * pos, y, digit23, row);
                    pos++;
                }
                if (digit25 != 0 || digit24 != 0 || digit23 != 0 || digit22 != 0) {
                    drawSpriteCell(g, images[img], x + (w + padding) * pos, y, digit22, row);
                    pos++;
                }
                if (digit25 != 0 || digit24 != 0 || digit23 != 0 || digit22 != 0 || digit21 != 0) {
                    drawSpriteCell(g, images[img], x + (w + padding) * pos, y, digit21, row);
                    pos++;
                }
                drawSpriteCell(g, images[img], x + (w + padding) * pos, y, digit20, row);
                pos++;
            } else {
                drawSpriteCell(g, images[img], x + (w + padding) * pos, y, digit22, row);
                pos++;
            }
        } else if (num2 > 0) {
            int digit24 = num2 / 10000;
            int digit23 = (num2 - digit24 * 10000) / 1000;
            int digit22 = (num2 - digit24 * 10000 - digit23 * 1000) / 100;
            int digit21 = (num2 - digit24 * 10000 - digit23 * 1000 - digit22 * 100) / 10;
            int digit20 = num2 - digit24 * 10000 - digit23 * 1000 - digit22 * 100 - digit21 * 10;
            if (digit24 != 0) {
                drawSpriteCell(g, images[img], x + (w + padding) * pos, y, digit24, row);
                pos++;
            }
            if (digit24 != 0 || digit23 != 0) {
                drawSpriteCell(g, images[img], x + (w + padding) * pos, y, digit23, row);
                pos++;
            }
            if (digit24 != 0 || digit23 != 0 || digit22 != 0) {
                drawSpriteCell(g, images[img], x + (w + padding) * pos, y, digit22, row);
                pos++;
            }
            if (digit24 != 0 || digit23 != 0 || digit22 != 0 || digit21 != 0) {
                drawSpriteCell(g, images[img], x + (w + padding) * pos, y, digit21, row);
                pos++;
            }
            if (digit24 != 0 || digit23 != 0 || digit22 != 0 || digit21 != 0 || digit20 != 0) {
                drawSpriteCell(g, images[img], x + (w + padding) * pos, y, digit20, row);
                pos++;
            }
        }
    }
}

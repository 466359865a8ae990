import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws HUD overlays from the shared images and frameSizes tables. Both must be filled before any
 * draw call, since they are only declared here.
 */
public class Hud {
    public static Image[] images;
    public static int[][] frameSizes;
    public static int colorDark;
    public static int colorMid;
    public static int colorHighlight;
    /**
     * Left edge of the centred 176×208 area that drawSoftKeys positions against.
     */
    public static final int originX;
    /**
     * Top edge of the same area; soft keys are placed upward from originY+208.
     */
    public static final int originY;
    public int rowCount = 3;
    public static int doneValue;
    public static int borderGap;
    public int frameIndex = 0;
    /**
     * Step counter for the indicator blink; see drawIndicator for the 0, -1, 2, 3 sequence.
     */
    public int blinkPhase;

    // Shows the queued count values as digits; while blinking, the front value is consumed once per cycle.
    public void drawIndicator(final Graphics g, int x, int y) {
        int n = Actor.debugCountA;
        // Count A takes precedence, and count B is shown only while count A is 0.
        if (n != 0) {
            // images[44] is drawn first, 5 px above y and clipped to its frameSizes[44] size, so
            // the digits land on top of it.
            g.setClip(x, y - 5, frameSizes[44][0], frameSizes[44][1]);
            g.drawImage(images[44], x, y - 5, 4 | 0x10);
            n = (Actor.debugCountA);
            if (n != 0) {
                // On successive calls blinkPhase runs 0, -1, 2, 3 and back to 0. The calls at 0
                // and -1 only draw the front value; the calls at 2 and 3 each draw it and then
                // drop it. At phase 1 no digits are drawn.
                if (this.blinkPhase >= 2) {
                    this.blinkPhase++;
                    if (this.blinkPhase >= 4) {
                        this.blinkPhase = 0;
                    }
                    final int[] local = new int[10];
                    // Copies entries 1..n-1 aside so the front value can be drawn and then
                    // dropped. Actor.table must hold at least n entries and n may be at most 11,
                    // or this copy throws.
                    System.arraycopy(Actor.table, 1, local, 0, n - 1);
                    int n2 = Actor.table[0];
                    // Digits are right-aligned 18 px apart, ending at x-18. So 7 draws at x-18, 42
                    // draws 4 at x-36 and 2 at x-18, and 237 draws 2, 3, 7 at x-54, x-36, x-18.
                    // Only 0 to 999 gives cell indices 0 to 9; 1234 would pass 12 as the hundreds
                    // cell, and a negative value goes to the single-cell branch unchanged.
                    if (n2 >= 10 && n2 < 100) {
                        n2 = Actor.table[0] / 10;
                        final int n3 = Actor.table[0] - n2 * 10;
                        drawSpriteCell(g, images[43], x - 36, y, n2, 43);
                        drawSpriteCell(g, images[43], x - 18, y, n3, 43);
                    } else if (Actor.table[0] >= 100) {
                        n2 = Actor.table[0] / 100;
                        final int n4 = (Actor.table[0] - n2 * 100) / 10;
                        final int n5 = Actor.table[0] - n2 * 100 - n4 * 10;
                        drawSpriteCell(g, images[43], x - 54, y, n2, 43);
                        drawSpriteCell(g, images[43], x - 36, y, n4, 43);
                        drawSpriteCell(g, images[43], x - 18, y, n5, 43);
                    } else {
                        drawSpriteCell(g, images[43], x - 18, y, Actor.table[0], 43);
                    }
                    // Writing the saved tail back shifts the queue forward by one, e.g. [5, 12, 7]
                    // becomes [12, 7, 0]. Every slot from n-1 to 9 is set to 0, so Actor.table
                    // must hold at least 10 entries.
                    System.arraycopy(local, 0, Actor.table, 0, 10);
                    Actor.debugCountA--;
                } else if (Actor.debugCountA != 0 && this.blinkPhase <= 0) {
                    this.blinkPhase--;
                    if (this.blinkPhase <= -2) {
                        this.blinkPhase = 2;
                    }
                    final int n6 = Actor.table[0];
                    if (n6 >= 10 && n6 < 100) {
                        final int n7 = Actor.table[0] / 10;
                        n = Actor.table[0] - n7 * 10;
                        drawSpriteCell(g, images[43], x - 36, y, n7, 43);
                        drawSpriteCell(g, images[43], x - 18, y, n, 43);
                    } else if (Actor.table[0] >= 100) {
                        final int n8 = Actor.table[0] / 100;
                        final int n9 = (Actor.table[0] - n8 * 100) / 10;
                        final int n10 = Actor.table[0] - n8 * 100 - n9 * 10;
                        drawSpriteCell(g, images[43], x - 54, y, n8, 43);
                        drawSpriteCell(g, images[43], x - 36, y, n9, 43);
                        drawSpriteCell(g, images[43], x - 18, y, n10, 43);
                    } else {
                        drawSpriteCell(g, images[43], x - 18, y, Actor.table[0], 43);
                    }
                }
            }
        }
        else if (Actor.debugCountB != 0) {
            g.setClip(x, y - 5, frameSizes[44][0], frameSizes[44][1]);
            g.drawImage(images[44], x, y - 5, 4 | 0x10);
            // Shows count B itself with the same digit layout. Nothing is consumed here, so the
            // value stays until other code changes it.
            final int n11 = Actor.debugCountB;
            if (n11 >= 10 && n11 < 100) {
                final int n12 = Actor.debugCountB / 10;
                final int n13 = Actor.debugCountB - n12 * 10;
                drawSpriteCell(g, images[43], x - 36, y, n12, 43);
                drawSpriteCell(g, images[43], x - 18, y, n13, 43);
            } else if (Actor.debugCountB >= 100) {
                final int n14 = Actor.debugCountB / 100;
                final int n15 = (Actor.debugCountB - n14 * 100) / 10;
                final int n16 = Actor.debugCountB - n14 * 100 - n15 * 10;
                drawSpriteCell(g, images[43], x - 54, y, n14, 43);
                drawSpriteCell(g, images[43], x - 36, y, n15, 43);
                drawSpriteCell(g, images[43], x - 18, y, n16, 43);
            } else {
                drawSpriteCell(g, images[43], x - 18, y, Actor.debugCountB, 43);
            }
        }
    }

    // Draws the soft-key backgrounds and labels in the bottom corners for the given mode.
    public void drawSoftKeys(final Graphics g, final int n) {
        // Every label is cut from a sheet. The clip is one frameSizes[27] cell (width [2], height
        // [3]), and the whole images[27] is drawn shifted up by a multiple m of the cell height,
        // so row m-1 shows through. In mode 0 the first label's image top sits 4 cell heights
        // above the 208 line while the clip starts 1 cell height above it, so row 3 shows. Modes
        // outside 0..10 draw nothing.
        switch (n) {
            case 0:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                // Left labels are anchored LEFT|TOP at the clip's left edge, so they show the
                // sheet's first column. The second label in modes 0 and 3 sits one cell width
                // further right.
                g.setClip(Hud.originX + 2, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 4, 0x10 | 4);
                g.setClip(Hud.originX + 2 + Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2 + Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 5, 0x10 | 4);
                g.setClip(Hud.originX + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 176, Hud.originY + 208 - 0 - Hud.frameSizes[26][1] * 1, 8 | 0x10);
                // Right labels are anchored RIGHT|TOP at originX+166, which is also the clip's
                // right edge, so they show the sheet's last column.
                g.setClip(Hud.originX + 176 - Hud.frameSizes[27][2] - 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 176 - 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 2, 0x10 | 8);
                break;
            case 1:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(Hud.originX - 10 + 176 - Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 10 + 176, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 2, 0x10 | 8);
                break;
            case 2:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX + 2, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(Hud.originX - 10 + 176 - Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 10 + 176, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 8);
                break;
            case 3:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX + 2, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 4, 0x10 | 4);
                g.setClip(Hud.originX + 2 + Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2 + Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 6, 0x10 | 4);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[27][2] - 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 2 + 176 - 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 2, 0x10 | 8);
                break;
            case 4:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX + 2, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(Hud.originX - 10 + 176 - Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 10 + 176, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 8);
                break;
            // Only the right-hand background and label are drawn in this mode.
            case 5:
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(Hud.originX - 10 + 176 - Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 10 + 176, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 2, 0x10 | 8);
                break;
            case 6:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setClip(Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 3, 0x10 | 4);
                g.setClip(Hud.originX - 10 + 176 - Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 10 + 176, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 2, 0x10 | 8);
                break;
            case 7:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 7, 0x10 | 4);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(Hud.originX - 10 + 176 - Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 10 + 176, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 2, 0x10 | 8);
                break;
            case 8:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 13, 0x10 | 4);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(Hud.originX - 10 + 176 - Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 10 + 176, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 2, 0x10 | 8);
                break;
            case 9:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 14, 0x10 | 4);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(Hud.originX - 10 + 176 - Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 10 + 176, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 2, 0x10 | 8);
                break;
            case 10:
                g.setClip(Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX + 2 - 0, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX + 2 + 10, Hud.originY + 208 - 0 - Hud.frameSizes[27][3], 0x10 | 4);
                g.setClip(Hud.originX - 2 + 176 - Hud.frameSizes[26][0] + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], Hud.frameSizes[26][0], Hud.frameSizes[26][1]);
                g.drawImage(Hud.images[26], Hud.originX - 2 + 176 + 0, Hud.originY + 208 - 0 - Hud.frameSizes[26][1], 8 | 0x10);
                g.setClip(Hud.originX - 10 + 176 - Hud.frameSizes[27][2], Hud.originY + 208 - 0 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
                g.drawImage(Hud.images[27], Hud.originX - 10 + 176, Hud.originY + 208 - 0 - Hud.frameSizes[27][3] * 15, 0x10 | 8);
                break;
            default:
                break;
        }
    }

    /**
     * Draws corner markers inside the rectangle (x, y, w, h), 5 px above its bottom edge. In the
     * idle state the right cell shows row 11 of images[27] beside the images[26] corner. Otherwise
     * the left cell shows row 0 and the right cell row 1.
     */
    public void drawTurnMarker(final Graphics g, final int x, final int y, final int w, final int h) {
        if (GameCore.uiState == GameCore.stateIdle) {
            g.setClip(x + w - 2 - Hud.frameSizes[26][2], y + h - 5 - Hud.frameSizes[26][3], Hud.frameSizes[26][2], Hud.frameSizes[26][3]);
            g.drawImage(Hud.images[26], x + w - 2, y + h - 5 - Hud.frameSizes[26][3], 8 | 0x10);
            g.setClip(x - 2 + w - Hud.frameSizes[27][2] - 10, y + h - 5 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
            g.drawImage(Hud.images[27], x - 2 + w - 10, y + h - 5 - Hud.frameSizes[27][3] * 12, 8 | 0x10);
        }
        else {
            g.setClip(x + 2, y + h - 5 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
            g.drawImage(Hud.images[27], x + 2, y + h - 5 - Hud.frameSizes[27][3], 4 | 0x10);
            g.setClip(x - 2 + w - Hud.frameSizes[27][2], y + h - 5 - Hud.frameSizes[27][3], Hud.frameSizes[27][2], Hud.frameSizes[27][3]);
            g.drawImage(Hud.images[27], x - 2 + w, y + h - 5 - Hud.frameSizes[27][3] * 2, 8 | 0x10);
        }
    }

    public void drawPanel(final Graphics g, final int x, final int y) {
        // Resets the clip to the whole screen first, since earlier draws leave it narrowed to a
        // single sprite cell and the fill would otherwise be cut.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(1552);
        // Fills from 10 px left of x down to the bottom of the screen. The width is the full
        // screen width, so the fill extends past the right edge whenever x-10 is positive.
        g.fillRect(x - 10, y, GameCanvas.screenWidth, GameCanvas.screenHeight - y);
        // The same images[35] strip is drawn twice side by side, directly above y, with different
        // transformFlags arguments for the two halves.
        GameCore.renderer.drawTransformedImage(images[35], 0, 0, frameSizes[35][2], frameSizes[35][3], GameCanvas.transformFlags(true, false), x - 10, y - frameSizes[35][3], 4 | 0x10);
        GameCore.renderer.drawTransformedImage(images[35], 0, 0, frameSizes[35][2], frameSizes[35][3], GameCanvas.transformFlags(false, false), x - 10 + frameSizes[35][2], y - frameSizes[35][3], 4 | 0x10);
        if (GameCore.sceneId != GameCore.homeSceneId) {
            // Uses fixed coordinates 130, 145, not offset by originX or originY.
            GameCore.renderer.drawTransformedImage(images[77], 0, 0, frameSizes[77][2], frameSizes[77][3], GameCanvas.transformFlags(false, false), 130, 145, 4 | 0x10);
        }
        // The sub-panels are drawn after the fill so they appear on top of it.
        drawFooterPanel(g);
        drawStatusPanel(g);
        drawTargetInfo(g);
    }

    static {
		Hud.colorDark = 4414049;
		Hud.colorMid = 1318179;
		Hud.colorHighlight = 5072751;
        // Centres the 176×208 layout, e.g. a 240×320 screen gives originX 32 and originY 56, and a
        // screen smaller than the layout gives negative origins. These finals are set once when
        // Hud is initialised, so GameCanvas.screenWidth and screenHeight must already hold their
        // values by then.
        originX = (GameCanvas.screenWidth - 176) / 2;
        originY = (GameCanvas.screenHeight - 208) / 2;
        Hud.doneValue = -20;
        Hud.borderGap = 2;
    }
}

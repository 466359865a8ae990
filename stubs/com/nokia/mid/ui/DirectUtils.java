package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: hands out a
 * DirectGraphics that draws through MIDP 2's drawRegion and drawRGB on the given Graphics, so the
 * Graphics' clip applies.
 */
public class DirectUtils {
	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				boolean flipH = (manipulation & FLIP_HORIZONTAL) != 0, flipV = (manipulation & FLIP_VERTICAL) != 0;
				int transform;
				if ((manipulation & 0x0FFF) == ROTATE_180) {
					flipH = !flipH;
					flipV = !flipV;
				}
				if (flipH && flipV) {
					transform = Sprite.TRANS_ROT180;
				} else if (flipH) {
					transform = Sprite.TRANS_MIRROR;
				} else if (flipV) {
					transform = Sprite.TRANS_MIRROR_ROT180;
				} else {
					transform = Sprite.TRANS_NONE;
				}
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
						anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
			}

			public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength,
					int x, int y, int width, int height, int manipulation, int format) {
				// Manipulation and format are ignored here; the Nokia API applies the
				// manipulation.
				g.drawRGB(pixels, offset, scanlength, x, y, width, height, transparency);
			}
		};
	}
}

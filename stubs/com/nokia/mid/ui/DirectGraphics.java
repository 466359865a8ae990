package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the two drawing calls
 * the game makes, with the manipulation and pixel-format values it passes.
 */
public interface DirectGraphics {
	int FLIP_HORIZONTAL = 0x2000;
	int FLIP_VERTICAL = 0x4000;
	int ROTATE_180 = 180;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);

	void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
			int width, int height, int manipulation, int format);
}

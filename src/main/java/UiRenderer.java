/*
 * Renders the game's interface through an LCDUI Graphics. It measures and lays out text with
 * inline format tags, and draws labels, paged item grids, soft-key buttons and scroll arrows. It
 * also runs blocking dialogs, tips and typewriter text, plays the title menu over a
 * fire-and-sparks background, and rolls credits. All state is static: textColor, remainingWidth
 * and remainingHeight are shared by the text routines and by parseFormatTag, so measuring or
 * drawing one string changes the pen color and line budget the next one sees. Each modal routine
 * runs its own loop of advanceFrame, drawing, key polling, requestRepaint and a short sleep until
 * a key ends it. The fire buffers, palette and particles are allocated lazily by initBackground,
 * which runMainMenu calls before its loop reads them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiRenderer {
	/**
	 * Fill color drawn behind the current grid item when highlighting is requested; the black
	 * outline around it is fixed.
	 */
	public static int highlightColor = 0xEEDFC0;
	/**
	 * Text color of the current grid item, applied whether or not highlightCurrent is set.
	 */
	public static int selectedColor = 0xFF0000;
	/**
	 * Shared pen color. A '#RRGGBB' tag in any parsed string overwrites it, and several routines
	 * reset it on entry, so a value set earlier by a caller does not survive them.
	 */
	public static int textColor = 0;
	public static int foregroundColor = 0xFFFFFF;
	/**
	 * Pixel budget left on the current line and page, shared by the wrapping loops and by
	 * parseFormatTag. The wrapping routines reinitialize both before their loops, and the final
	 * values stay visible after they return.
	 */
	public static int remainingWidth = 0, remainingHeight = 0;
	/**
	 * Timeout handed to GameCore.waitForKeyUntil by the tip and typewriter routines, each of which
	 * recomputes it as duration * 80.
	 */
	public static int frameDelay = 10000;
	/**
	 * Loaded on first use and kept. Each image holds two frames side by side, split at half its
	 * width.
	 */
	private static Image buttonImage, arrowImage;
	private static String[] menuItems = { "\u65B0\u6E38\u620F", "\u56DB\u500D\u91D1\u94B1", "\u7EE7\u7EED\u6E38\u620F",
			"\u4FDD\u5B58\u8BB0\u5F55", "\u8BFB\u53D6\u8BB0\u5F55", "\u97F3\u4E50\u8BBE\u7F6E", "\u9000\u51FA\u6E38\u620F" };
	public static String homeUrl = "http://www.sina.com";
	/**
	 * Option ids in menu order, fixed by the static initializer. runMainMenu switches on the id of
	 * the selected entry and also uses the id as a row index into menu.png, 20 pixels per id.
	 */
	public static int[] menuOptions;
	/**
	 * Subtracted from each fire cell's four-cell sum before averaging, so a larger value makes
	 * heat fade faster as it rises. initBackground overwrites it.
	 */
	private static int heatCooling = 13;
	/**
	 * Fire width in cells, half the screen; runMainMenu blits the buffer twice side by side to
	 * span the screen.
	 */
	private static final int columnCount = GameCanvas.screenWidth / 2;
	/**
	 * Rows in the heat grid. Only the top 34 are copied to pixelBuffer, and the lower rows are
	 * hidden ones the random seed row feeds upward through.
	 */
	private static final int rowCount = 40;
	/**
	 * Screen y of the 34-pixel fire strip: screenHeight - 40 + 6 + 34 equals screenHeight, so the
	 * strip ends at the bottom edge. Particle y values are offsets from here.
	 */
	private static final int gridY = (GameCanvas.screenHeight - 40) + 6;
	/**
	 * Maps a heat value, used directly as the index, to the packed color written into pixelBuffer.
	 */
	private static int[] palette = null;
	/**
	 * Indexed [column][row]; row rowCount - 1 is re-seeded with random heat every menu frame.
	 */
	private static int[][] heatGrid = null;
	/**
	 * columnCount x 34 packed pixels in row-major order, rebuilt each frame from the top rows of
	 * heatGrid.
	 */
	private static int[] pixelBuffer = null;
	/**
	 * Per particle: x, y offset from gridY, sprite frame index, x step and y step. The y step is
	 * negative, so particles rise.
	 */
	private static int[][] particles = null;
	private static int particleCount = 40;
	/**
	 * Strip of 5 x 5 sprite frames drawn for each particle, loaded by initBackground.
	 */
	static Image starImage;

	static {
		// Channel-ID defaults to "1" when the property is absent. If it is present but not a
		// number, Integer.parseInt throws NumberFormatException, which fails class initialization.
		int channel = Integer.parseInt(GameMIDlet.instance.getAppProperty("Channel-ID") == null ? "1"
				: GameMIDlet.instance.getAppProperty("Channel-ID"));
		String isX6 = GameMIDlet.instance.getAppProperty("X6GAME");
		// Only the fifth entry depends on the channel. With X6GAME exactly "TRUE" it is id 6 for
		// other channels and id 7 for channels 130, 190 and 144; without it, every channel gets
		// the same five-entry list ending in id 5.
		if (channel != 130 && channel != 190 && channel != 144) {
			if (isX6 != null && isX6.equals("TRUE")) {
				menuOptions = new int[] { 0, 1, 2, 3, 6, 5 };
			} else {
				menuOptions = new int[] { 0, 1, 2, 3, 5 };
			}
		} else if (isX6 != null && isX6.equals("TRUE")) {
			menuOptions = new int[] { 0, 1, 2, 3, 7, 5 };
		} else {
			menuOptions = new int[] { 0, 1, 2, 3, 5 };
		}
	}

	/**
	 * Width in pixels of str on one line. Each visible character adds its GameCore.charAdvance
	 * plus letterSpacing, and format tags add nothing. Example: "ab" with advances of 12 and
	 * spacing 1 gives 26. g is not read, and because tags pass through parseFormatTag, measuring a
	 * string with a color tag also changes textColor.
	 */
	public static int textWidth(Graphics g, String str, int letterSpacing) {
		if (str == null) {
			return 0;
		}

		int width = 0;
		for (int i = 0; i < str.length(); i++) {
			int charWidth = GameCore.charAdvance(str.charAt(i));
			// A '#' must be followed by six hex digits, otherwise substring or parseInt throws.
			int consumed = parseFormatTag(str, 0, charWidth, 14, i);
			if (consumed != 0) {
				// Skips the rest of the tag. The loop's own increment covers the tag's first
				// character, so a color tag moves i forward by 7 in total.
				i += consumed - 1;
			} else {
				width += charWidth + letterSpacing;
			}
		}

		return width;
	}

	/**
	 * Width of the widest segment of str, where any tag, color tags included, ends a segment.
	 * Example with advance 10 and spacing 1: "ab|cde" has segments of 22 and 33, so the result is
	 * 33. The tip routines use it to size multi-line boxes.
	 */
	public static int maxLineWidth(Graphics g, String str, int letterSpacing) {
		if (str == null) {
			return 0;
		}

		int current = 0;
		int best = 0;
		for (int i = 0; i < str.length(); i++) {
			int charWidth = GameCore.charAdvance(str.charAt(i));
			int consumed = parseFormatTag(str, 0, charWidth, 14, i);
			if (consumed != 0) {
				if (best == 0) {
					best = current;
				} else if (current > best) {
					best = current;
				}

				current = 0;
				i += consumed - 1;
			} else {
				current += charWidth + letterSpacing;
				if (current > best) {
					best = current;
				}
			}
		}

		return best;
	}

	/**
	 * Recognizes one tag at index i and returns its length: 1 for '|', 7 for '#' plus six hex
	 * digits, 0 otherwise. In mode 0, '|' sets remainingWidth to width - 1, just under the passed
	 * advance, so the caller's wrap test breaks before the next glyph of that width or wider. In
	 * any other mode it sets remainingHeight to lineHeight - 1, which ends a vertical column the
	 * same way.
	 */
	private static int parseFormatTag(String str, int mode, int width, int lineHeight, int i) {
		int consumed = 0;
		char ch = str.charAt(i);
		if (ch == '|') {
			if (mode == 0) {
				remainingWidth = width - 1;
			} else {
				remainingHeight = lineHeight - 1;
			}

			consumed = 1;
		} else if (ch == '#') {
			textColor = Integer.parseInt(str.substring(i + 1, i + 7), 16);
			consumed = 7;
		}

		return consumed;
	}

	/**
	 * Draws the left half of button.png at the bottom-left of the box and the right half at the
	 * bottom-right. swapSoftKeys exchanges the two positions, not the halves. Example: an 80-pixel
	 * image and w 176 give halfW 40 and a right-side x of x + 136.
	 */
	public static void drawButtonPair(Graphics g, int x, int y, int w, int h, boolean hasLeftButton, boolean hasRightButton) {
		if (buttonImage == null) {
			buttonImage = GameCore.loadImage("/button.png");
		}

		int halfW = buttonImage.getWidth() / 2;
		int buttonH = buttonImage.getHeight();
		int leftDx = x + (GameCanvas.swapSoftKeys ? w - halfW : 0);
		int rightDx = x + (GameCanvas.swapSoftKeys ? 0 : w - halfW);
		if (hasLeftButton) {
			GameCore.canvas.drawTransformedImage(buttonImage, 0, 0, halfW, buttonH,
					GameCanvas.transformFlags(false, false), leftDx, (y + h) - buttonH, 0);
		}

		if (hasRightButton) {
			GameCore.canvas.drawTransformedImage(buttonImage, halfW, 0, halfW, buttonH,
					GameCanvas.transformFlags(false, false), rightDx, (y + h) - buttonH, 0);
		}
	}

	/**
	 * Centers the arrow strip horizontally. Its right half goes at the top edge when hasUpArrow is
	 * set, and its left half at the bottom edge when hasDownArrow is set.
	 */
	public static void drawArrowPair(Graphics g, int x, int y, int w, int h, boolean hasUpArrow, boolean hasDownArrow) {
		if (arrowImage == null) {
			arrowImage = GameCore.loadImage("/arrow.png");
		}

		int halfW = arrowImage.getWidth() / 2;
		int arrowH = arrowImage.getHeight();
		int startX = x + (w - halfW) / 2;
		if (hasUpArrow) {
			GameCore.canvas.drawTransformedImage(arrowImage, halfW, 0, halfW, arrowH,
					GameCanvas.transformFlags(false, false), startX, y, 0);
		}

		if (hasDownArrow) {
			GameCore.canvas.drawTransformedImage(arrowImage, 0, 0, halfW, arrowH,
					GameCanvas.transformFlags(false, false), startX, (y + h) - arrowH, 0);
		}

	}

	/**
	 * Draws a label bar with an optional icon and the text centered in the box. Centering
	 * estimates 12 pixels for every character of text.length(), tag characters included, and each
	 * drawn glyph advances 13. The clip is left set to the box.
	 */
	public static void drawLabelWithIcon(Graphics g, Image iconImage, String text, int x, int y, int w, int h,
			boolean centered) {
		g.setClip(x, y, w, h);
		GameCore.hud.drawLabelBar(g, x, y + 5, w, true);
		int iconWidth = 0;
		int iconHeight = 0;
		if (iconImage != null) {
			iconWidth = iconImage.getWidth() + 2;
			iconHeight = iconImage.getHeight();
		}

		int lineHeight = 14;
		int totalWidth = iconWidth + text.length() * 12;
		int textX = x + (w - totalWidth) / 2;
		int iconY = y + (h - iconHeight) / 2;
		int textY = y + (h - lineHeight) / 2 + 1;
		if (iconImage != null) {
			g.drawImage(iconImage, textX, iconY, 0);
			textX += 2;
		}

		if (text == null) {
			return;
		}

		for (int i = 0; i < text.length(); i++) {
			int charW = 12;
			int consumed = parseFormatTag(text, 0, charW, lineHeight, i);
			if (consumed != 0) {
				i += consumed - 1;
			} else {
				// Color is set per glyph because a '#' tag earlier in the loop may have changed
				// textColor.
				g.setColor(textColor);
				GameCore.drawBitmapChar(g, text.charAt(i), textX, textY + 2, Graphics.LEFT | Graphics.TOP, true);
				textX += charW + 1;
			}
		}

	}

	/**
	 * Same layout as drawLabelWithIcon, but centered on the width measured by textWidth with
	 * spacing 1, which matches the charAdvance + 1 step used while drawing. Glyphs are drawn with
	 * the last drawBitmapChar argument false.
	 */
	public static void drawLabelWithIconSized(Graphics g, Image iconImage, String text, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
		GameCore.hud.drawLabelBar(g, x, y + 5, w, true);
		int iconWidth = 0;
		int iconHeight = 0;
		if (iconImage != null) {
			iconWidth = iconImage.getWidth() + 2;
			iconHeight = iconImage.getHeight();
		}

		int lineHeight = 14;
		int totalWidth = iconWidth + textWidth(g, text, 1);
		int textX;
		textX = x + (w - totalWidth) / 2;
		int iconY = y + (h - iconHeight) / 2;
		int textY = y + (h - lineHeight) / 2 + 1;
		if (iconImage != null) {
			g.drawImage(iconImage, textX, iconY, 0);
			textX += 2;
		}

		if (text == null) {
			return;
		}

		for (int i = 0; i < text.length(); i++) {
			int charW = GameCore.charAdvance(text.charAt(i));
			int consumed = parseFormatTag(text, 0, charW, lineHeight, i);
			if (consumed != 0) {
				i += consumed - 1;
			} else {
				g.setColor(textColor);
				GameCore.drawBitmapChar(g, text.charAt(i), textX, textY + 2, Graphics.LEFT | Graphics.TOP, false);
				textX += charW + 1;
			}
		}

	}

	/**
	 * Draws image and/or string items on a panel as a paged grid, itemCols per row and as many
	 * rows as fit, with scroll arrows. offset is the first item index; -1 with current at 0 or
	 * above selects the page containing current. widthType 1 steps in fixed columns, 2 centers
	 * each row, and any other value packs items left-aligned 5 pixels apart. The clip is left set
	 * to the box.
	 */
	public static void drawItemGrid(Graphics g, Image[] imgItems, String[] strItems, int x, int y, int width, int height,
			int offset, int current, int itemCols, int widthType, boolean highlightCurrent) {
		if (imgItems == null && strItems == null) {
			return;
		}

		Hud.drawPanel(g, x, y, width, height, true);
		g.setClip(x, y, width, height);
		int totalItems = imgItems != null ? imgItems.length : strItems.length;
		if (itemCols > totalItems) {
			itemCols = totalItems;
		}

		// An item's width is its image width + 2 plus its text width. Image-only items subtract
		// the 2 again, so a 16-pixel image measures 16.
		int[] itemWidth = new int[totalItems];
		// Row height is 14 when there is text, raised to the tallest image.
		int itemHeight = strItems != null ? 14 : 0;

		for (int i = 0; i < totalItems; ++i) {
			itemWidth[i] += imgItems != null ? imgItems[i].getWidth() + 2 : 0;
			itemWidth[i] += strItems != null ? textWidth(g, strItems[i], 0) : -2;
			int imgHeight = imgItems != null ? imgItems[i].getHeight() : 0;
			if (imgHeight > itemHeight) {
				itemHeight = imgHeight;
			}
		}

		int baseX = x + 5 + 2;
		int baseY = y + 5 + 2;
		// Rows that fit inside the panel's 5-pixel border and 2-pixel padding on each side.
		// Example: height 100 with itemHeight 14 gives 86 / 14 = 6 rows.
		int fixedRows = (height - 10 - 4) / itemHeight;
		if (fixedRows <= 0) {
			System.out.println("Error: not enough HEIGHT to draw.");
			return;
		}

		boolean hasCurrent = current > -1;
		int topIndex = offset;
		if (topIndex < 0) {
			topIndex = 0;
		}

		// Start of the last page: the item count rounded down to a whole page. Example: 13 items
		// in 2 columns and 3 rows give pages of 6 and a limit of 12.
		int maxStartIndex = (totalItems / (itemCols * fixedRows)) * itemCols * fixedRows;
		if (topIndex > maxStartIndex) {
			topIndex = maxStartIndex;
		}

		if (offset == -1 && hasCurrent) {
			// Integer division rounds current down to the first index of its page: current 8 with
			// pages of 6 starts at 6.
			topIndex = current / (itemCols * fixedRows) * itemCols * fixedRows;
		}

		// Column width, used only by widthType 1, taken from the width inside the borders.
		int columnStep = (width - 10) / itemCols;
		int itemStep = 5;
		textColor = 0;
		int rowY = baseY;

		for (int row = 0; row < fixedRows && topIndex + row * itemCols < totalItems; ++row) {
			int rowWidth = 0;

			for (int col = topIndex + row * itemCols; col < topIndex + row * itemCols + itemCols
					&& col < totalItems; ++col) {
				rowWidth += itemWidth[col];
				if (col != topIndex + row * itemCols) {
					rowWidth += 5;
				}
			}

			int rowX;
			if (widthType == 1) {
				// Centers the row's first item in the first column; each later item then starts
				// columnStep after the previous item's start.
				rowX = baseX + (columnStep - itemWidth[topIndex + row * itemCols]) / 2;
				itemStep = columnStep;
			} else if (widthType == 2) {
				// rowWidth is the sum of item widths plus a 5-pixel gap between neighbours.
				// Example: widths 30 and 40 in a 176-wide box give 75 and a row x of x + 50.
				rowX = x + (width - rowWidth) / 2;
			} else {
				rowX = baseX;
			}

			boolean done = false;

			// This loop has no totalItems bound in its condition, so the check inside ends the row
			// and, through done, the whole grid at the last item.
			for (int col = topIndex + row * itemCols; col < topIndex + row * itemCols + itemCols; ++col) {
				if (col >= totalItems) {
					done = true;
					break;
				}

				// The highlight fills 1 pixel beyond the item inside a black rectangle drawn 2
				// pixels out.
				if (current == col && highlightCurrent) {
					g.setColor(0);
					g.drawRect(rowX - 2, rowY - 2, itemWidth[col] + 3, itemHeight + 3);
					g.setColor(highlightColor);
					g.fillRect(rowX - 1, rowY - 1, itemWidth[col] + 2, itemHeight + 2);
				}

				int rowStartX = rowX;
				if (imgItems != null) {
					g.drawImage(imgItems[col], rowX, rowY, 0);
					rowX += imgItems[col].getWidth() + 2;
				}

				if (strItems != null) {
					if (current == col) {
						g.setColor(selectedColor);
					} else {
						g.setColor(textColor);
					}

					GameCore.drawAlignedText(g, strItems[col], rowX, rowY, 0);
					rowX += textWidth(g, strItems[col], 0);
				} else {
					// Takes back the 2-pixel gap added after the image when no text follows it.
					rowX -= 2;
				}

				if (widthType == 1) {
					rowX = rowStartX + itemStep;
				} else {
					rowX += itemStep;
				}
			}

			rowY += itemHeight;
			if (done) {
				break;
			}
		}

		// Arrow flags use the raw offset, not the clamped topIndex, so an offset of -1 never shows
		// the up arrow.
		drawArrowPair(g, x, y, width, height, offset > 0, offset + itemCols * fixedRows < totalItems);
	}

	/**
	 * Same layout as drawItemGrid except that no panel is drawn behind the items; a change to the
	 * layout rules has to be made in both.
	 */
	public static void drawItemGridPlain(Graphics g, Image[] imgItems, String[] strItems, int x, int y, int width,
			int height, int offset, int current, int itemCols, int widthType, boolean highlightCurrent) {
		if (imgItems == null && strItems == null) {
			return;
		}

		g.setClip(x, y, width, height);
		int totalItems = imgItems != null ? imgItems.length : strItems.length;
		if (itemCols > totalItems) {
			itemCols = totalItems;
		}

		int[] itemWidth = new int[totalItems];
		int itemHeight = strItems != null ? 14 : 0;

		for (int i = 0; i < totalItems; ++i) {
			itemWidth[i] += imgItems != null ? imgItems[i].getWidth() + 2 : 0;
			itemWidth[i] += strItems != null ? textWidth(g, strItems[i], 0) : -2;
			int imgHeight = imgItems != null ? imgItems[i].getHeight() : 0;
			if (imgHeight > itemHeight) {
				itemHeight = imgHeight;
			}
		}

		int baseX = x + 5 + 2;
		int baseY = y + 5 + 2;
		int fixedRows = (height - 10 - 4) / itemHeight;
		if (fixedRows <= 0) {
			System.out.println("Error: not enough HEIGHT to draw.");
			return;
		}

		boolean hasCurrent = current > -1;
		int topIndex = offset;
		if (topIndex < 0) {
			topIndex = 0;
		}

		int maxStartIndex = (totalItems / (itemCols * fixedRows)) * itemCols * fixedRows;
		if (topIndex > maxStartIndex) {
			topIndex = maxStartIndex;
		}

		if (offset == -1 && hasCurrent) {
			topIndex = current / (itemCols * fixedRows) * itemCols * fixedRows;
		}

		int columnStep = (width - 10) / itemCols;
		int itemStep = 5;
		textColor = 0;
		int rowY = baseY;

		for (int row = 0; row < fixedRows && topIndex + row * itemCols < totalItems; ++row) {
			int rowWidth = 0;

			for (int col = topIndex + row * itemCols; col < topIndex + row * itemCols + itemCols
					&& col < totalItems; ++col) {
				rowWidth += itemWidth[col];
				if (col != topIndex + row * itemCols) {
					rowWidth += 5;
				}
			}

			int rowX;
			if (widthType == 1) {
				rowX = baseX + (columnStep - itemWidth[topIndex + row * itemCols]) / 2;
				itemStep = columnStep;
			} else if (widthType == 2) {
				rowX = x + (width - rowWidth) / 2;
			} else {
				rowX = baseX;
			}

			boolean done = false;

			for (int col = topIndex + row * itemCols; col < topIndex + row * itemCols + itemCols; ++col) {
				if (col >= totalItems) {
					done = true;
					break;
				}

				if (current == col && highlightCurrent) {
					g.setColor(0);
					g.drawRect(rowX - 2, rowY - 2, itemWidth[col] + 3, itemHeight + 3);
					g.setColor(highlightColor);
					g.fillRect(rowX - 1, rowY - 1, itemWidth[col] + 2, itemHeight + 2);
				}

				int rowStartX = rowX;
				if (imgItems != null) {
					g.drawImage(imgItems[col], rowX, rowY, 0);
					rowX += imgItems[col].getWidth() + 2;
				}

				if (strItems != null) {
					if (current == col) {
						g.setColor(selectedColor);
					} else {
						g.setColor(textColor);
					}

					GameCore.drawAlignedText(g, strItems[col], rowX, rowY, 0);
					rowX += textWidth(g, strItems[col], 0);
				} else {
					rowX -= 2;
				}

				if (widthType == 1) {
					rowX = rowStartX + itemStep;
				} else {
					rowX += itemStep;
				}
			}

			rowY += itemHeight;
			if (done) {
				break;
			}
		}

		drawArrowPair(g, x, y, width, height, offset > 0, offset + itemCols * fixedRows < totalItems);
	}

	/**
	 * Blocks until fire, which returns true, or the action key, which returns false. Every
	 * 60-millisecond frame it redraws a full-screen panel, the message wrapped at '|' and screen
	 * width - 12 in centered rows starting a quarter of the way down, and both soft-key buttons.
	 * Nothing in the loop changes scrollIndex, so the grid offset stays 0.
	 */
	public static boolean showChoiceDialog(Graphics g, String message) {
		if (buttonImage == null) {
			buttonImage = GameCore.loadImage("/button.png");
		}

		int startX = 0;
		int startY = 0;
		int backgroundWidth = GameCanvas.screenWidth;
		int backgroundHeight = GameCanvas.screenHeight;
		boolean exit = false;
		boolean result = false;
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		String[] lines = GameUtils.wrapText(message, '|', GameCanvas.screenWidth - 12);
		int visibleRows = (GameCanvas.screenHeight - 10 - 4) / 12;
		int scrollIndex = 0;

		while (!exit) {
			GameCanvas.advanceFrame();
			Hud.drawPanel(g, startX, startY, backgroundWidth, backgroundHeight, true);
			drawItemGridPlain(g, null, lines, 0, GameCanvas.screenHeight / 4, GameCanvas.screenWidth,
					GameCanvas.screenHeight, scrollIndex * visibleRows, -1, 1, 2, false);
			drawButtonPair(g, startX, startY, backgroundWidth, backgroundHeight, true, true);
			if (GameCanvas.isFireKeyPressed()) {
				result = true;
				exit = true;
			} else if (GameCanvas.isActionKeyPressed()) {
				result = false;
				exit = true;
			}

			GameCanvas.clearReleased();
			GameCore.canvas.requestRepaint();
			GameCore.waitMillis(60L);
		}

		return result;
	}

	/**
	 * Shows word plus the prompt stored for keyCode. Because of the short-circuiting &&,
	 * GameUtils.orderItem(keyCode) runs only after the user confirms, and the result is true only
	 * when both succeed.
	 */
	public static boolean checkKeyCode(String word, int keyCode) {
		boolean result = false;
		if (showChoiceDialog(GameCore.graphics, word + GameUtils.smsPrompts[keyCode]) && GameUtils.orderItem(keyCode)) {
			result = true;
		}

		return result;
	}

	public static void showTip(Graphics g, String message, int duration) {
		textColor = 0xFFFFFF;
		// frameDelay is expressed in the units waitForKeyUntil takes. For example, duration 10
		// gives 800.
		frameDelay = duration * 80;
		// The box width estimates 12 pixels per character plus a 30-pixel margin, clamped to
		// 50..screenWidth. Example: a 5-character message gives 90.
		int boxWidth = GameUtils.clamp(message.length() * 12 + 30, 50, GameCanvas.screenWidth);
		drawLabelWithIcon(g, null, message, (GameCanvas.screenWidth - boxWidth) / 2,
				(GameCanvas.screenHeight - 34) / 2, boxWidth, 34, false);
		GameCore.canvas.requestRepaint();
		// The repaint and a short pause come first; keys are reset just before the timed wait
		// starts.
		GameCore.waitMillis(50L);
		GameCanvas.resetKeys();
		GameCore.waitForKeyUntil(frameDelay);
	}

	/**
	 * Sized from the measured glyph widths, unlike showTip. The boolean argument is ignored.
	 */
	public static void showTipAuto(Graphics g, String text, int duration, boolean unused) {
		textColor = 0xffffff;
		frameDelay = duration * 80;

		// Measured with spacing 1, the same step drawLabelWithIconSized uses, then given the same
		// 30-pixel margin and 50..screenWidth clamp as showTip.
		int width = textWidth(g, text, 1) + 30;
		width = GameUtils.clamp(width, 50, GameCanvas.screenWidth);
		drawLabelWithIconSized(g, null, text, (GameCanvas.screenWidth - width) / 2,
				(GameCanvas.screenHeight - 34) / 2, width, 34);

		GameCore.canvas.requestRepaint();
		GameCore.waitMillis(50);
		GameCanvas.resetKeys();
		GameCore.waitForKeyUntil(frameDelay);
	}

	/**
	 * Sizes the box from the widest '|'-separated segment plus 30 and draws a 70-pixel panel whose
	 * top sits where a 34-pixel box would be centered. Text is laid out with wrapTextHeight on
	 * GameCore.graphics rather than g. Setting textColor to 0 makes wrapTextHeight's offset shadow
	 * black under foregroundColor glyphs.
	 */
	public static void showTitledTip(Graphics g, String message, int duration) {
		textColor = 0xFFFFFF;
		frameDelay = duration * 80;
		int width = maxLineWidth(g, message, 1) + 30;
		width = GameUtils.clamp(width, 50, GameCanvas.screenWidth);
		int startX = (GameCanvas.screenWidth - width) / 2;
		int startY = (GameCanvas.screenHeight - 34) / 2;
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		Hud.drawPanel(g, startX, startY, width, 70, false);
		textColor = 0;
		wrapTextHeight(GameCore.graphics, message, 0, startX + 10, startY + 2, width, 70);
		GameCore.canvas.requestRepaint();
		GameCore.waitMillis(50L);
		GameCanvas.resetKeys();
		GameCore.waitForKeyUntil(frameDelay);
	}

	/**
	 * Draws a 176-wide panel at y 120 with the clip limited to its top 20 pixels, then the message
	 * centered on the screen width by its summed advances. Unlike the tips, it waits without
	 * resetting keys first.
	 */
	public static void showCenterBanner(Graphics g, String message, int duration) {
		frameDelay = duration * 80;
		int rectWidth = 176;
		int width = 0;
		for (int i = 0; i < message.length(); i++) {
			width += GameCore.charAdvance(message.charAt(i));
		}

		int startX = 0;
		int startY = 120;
		g.setClip(startX, startY, rectWidth, 20);
		Hud.drawPanel(g, Hud.originX, startY, rectWidth, 30, true);
		wrapTextHeight(GameCore.graphics, message, 0, startX + (GameCanvas.screenWidth - width) / 2, startY + 5,
				rectWidth, 70);
		GameCore.canvas.requestRepaint();
		GameCore.waitForKeyUntil(frameDelay);
	}

	/**
	 * Typewriter text in a message panel. Each glyph is revealed through three growing clips
	 * followed by an 80-millisecond pause, until Select switches the rest of the page to instant
	 * drawing. A full page waits for a key or frameDelay, then the panel is redrawn and typing
	 * resumes at the top. Glyphs advance by their width plus 2 inside a 4-pixel inset; example: h
	 * 60 fits four lines, because the page breaks when the height left drops from 18 to 4.
	 */
	public static void typeTextInPanel(Graphics g, String text, int duration, int x, int y, int w, int h,
			int panelStyle) {
		g.setClip(x, y, w, h);
		if (text == null) {
			return;
		}

		if (h < 14) {
			System.out.println("Error: not enough HEIGHT to draw.");
			return;
		}

		// Only the first character is checked, so a box narrower than that glyph is rejected with
		// a console message.
		if (w < GameCore.charAdvance(text.charAt(0))) {
			System.out.println("Error: not enough WIDTH to draw.");
			return;
		}

		textColor = 0x46AEAA;
		frameDelay = duration * 80;
		Hud.drawMessagePanel(g, x, y, w, h, true, panelStyle);
		remainingWidth = w - 4;
		remainingHeight = h;
		int lineHeight = 14;
		int penX = x + 2 + 2;
		int penY = y + 4;
		boolean skipAnimation = false;

		for (int i = 0; i < text.length(); i++) {
			GameCanvas.advanceFrame();
			// Select is polled once per character, so pressing it mid-page makes the remaining
			// glyphs of that page appear without animation.
			if (GameCanvas.isSelectPressed()) {
				skipAnimation = true;
			}

			int charWidth = GameCore.charAdvance(text.charAt(i));
			int consumed = parseFormatTag(text, 0, charWidth, lineHeight, i);
			if (consumed != 0) {
				i += consumed - 1;
			} else {
				if (remainingWidth < charWidth) {
					remainingHeight -= lineHeight;
					remainingWidth = w - 4;
					penX = x + 2 + 2;
					penY += lineHeight;
				}

				// panel is full: wait, then start a fresh page
				if (remainingHeight <= lineHeight) {
					skipAnimation = false;
					GameCore.canvas.requestRepaint();
					GameCore.waitForKeyUntil(frameDelay);
					// The panel is repainted to wipe the finished page. The clip is reset because
					// drawMessagePanel may leave it changed.
					Hud.drawMessagePanel(g, x, y, w, h, true, panelStyle);
					g.setClip(x, y, w, h);
					remainingHeight = h;
					remainingWidth = w - 4;
					penX = x + 2 + 2;
					penY = y + 4;
				}

				if (!skipAnimation) {
					// Clip sizes shrink with step: with charWidth 12 and lineHeight 14 they are 4
					// x 10, 7 x 14 and 14 x 24, each followed by a repaint, which gives a wipe-in.
					for (int step = 3; step > 0; step--) {
						GameCanvas.pushClip(g, penX, penY, (charWidth + 2) / step, (lineHeight + 6) / step + 4);
						g.setColor(textColor);
						GameCore.drawCharAt(g, text.charAt(i), penX, penY);
						GameCanvas.popClip(g);
						GameCore.canvas.requestRepaint();
					}

					GameCore.waitMillis(80L);
				} else {
					GameCanvas.pushClip(g, penX, penY, charWidth + 2, lineHeight + 4);
					g.setColor(textColor);
					GameCore.drawCharAt(g, text.charAt(i), penX, penY);
					GameCanvas.popClip(g);
				}

				penX += charWidth + 2;
				remainingWidth -= charWidth + 2;
			}
		}

		// After the last glyph the result is shown, keys are reset, and the routine waits once
		// more for a key or frameDelay.
		GameCore.canvas.requestRepaint();
		GameCanvas.resetKeys();
		GameCore.waitMillis(50L);
		GameCore.waitForKeyUntil(frameDelay);
	}

	/**
	 * Draws text glyph by glyph with a 1-pixel shadow, either in rows left to right (direction 0)
	 * or in top-to-bottom columns moving right to left (direction 1). When the area is full it
	 * waits for a key with no timeout and repaints the stage to wipe the page. charWidth and
	 * charHeight are fixed cell sizes; glyph advances are not measured.
	 */
	public static void drawPagedText(Stage stage, Graphics g, String text, int unusedArg, int direction, int x, int y,
			int width, int height, int charWidth, int charHeight) {
		if (text == null) {
			return;
		}

		if (height < 12) {
			System.out.println("Error: not enough HEIGHT to draw.");
			return;
		}

		if (width < GameCore.charAdvance(text.charAt(0))) {
			System.out.println("Error: not enough WIDTH to draw.");
			return;
		}

		textColor = 0;
		remainingWidth = width;
		remainingHeight = height;
		int penX = x;
		int penY = y;
		if (direction == 1) {
			// Vertical text starts in the rightmost column. Example: width 48 and charWidth 16
			// give columns at x + 32, x + 16 and x before the page break.
			penX = x + width - charWidth;
		}

		boolean fastMode = false;

		for (int i = 0; i < text.length(); i++) {
			// The direction doubles as the tag mode, so '|' ends a row when horizontal and a
			// column when vertical.
			int consumed = parseFormatTag(text, direction, charWidth, charHeight, i);
			if (consumed != 0) {
				i += consumed - 1;
			} else {
				if (direction == 0) {
					if (remainingWidth < charWidth) {
						remainingHeight -= charHeight;
						remainingWidth = width;
						penX = x;
						penY += charHeight;
					}

					if (remainingHeight < charHeight) {
						fastMode = false;

						GameCore.canvas.requestRepaint();
						GameCore.waitForKey();
						// stage.paint(g) redraws the scene, clearing the finished page before the
						// next glyph is drawn.
						stage.paint(g);
						remainingHeight = height;
						remainingWidth = width;
						penX = x;
						penY = y;
					}
				} else {
					if (remainingHeight < charHeight) {
						remainingWidth -= charWidth;
						remainingHeight = height;
						penY = y;
						penX -= charWidth;
					}

					if (remainingWidth < charWidth) {
						fastMode = false;

						GameCore.canvas.requestRepaint();
						GameCore.waitForKey();
						stage.paint(g);
						remainingHeight = height;
						remainingWidth = width;
						penX = x + width - charWidth;
						penY = y;
					}
				}

				if (!fastMode) {
					// The same three-stage clip wipe as typeTextInPanel, here with a
					// 120-millisecond pause per glyph. The shadow is drawn in foregroundColor one
					// pixel down and right, then the face in textColor.
					for (int j = 3; j > 0; --j) {
						GameCanvas.pushClip(g, penX, penY, (charWidth + 2) / j, (charHeight + 2) / j);
						g.setColor(foregroundColor);
						GameCore.drawCharAt(g, text.charAt(i), penX + 1, penY + 1);
						g.setColor(textColor);
						GameCore.drawCharAt(g, text.charAt(i), penX, penY);
						GameCanvas.popClip(g);
						GameCore.canvas.requestRepaint();
					}

					GameCore.waitMillis(120L);
				} else {
					g.setColor(foregroundColor);
					GameCore.drawCharAt(g, text.charAt(i), penX + 1, penY + 1);
					g.setColor(textColor);
					GameCore.drawCharAt(g, text.charAt(i), penX, penY);
				}

				if (direction == 0) {
					penX += charWidth;
					remainingWidth -= charWidth;
				} else {
					penY += charHeight;
					remainingHeight -= charHeight;
				}
			}
		}

		GameCore.canvas.requestRepaint();
		GameCore.waitForKey();
	}

	/**
	 * Draws wrapped text scrolled down by startRow rows of 16 pixels each. Rows above y are laid
	 * out but not drawn. The result is -1 when the text would overflow the box, otherwise the
	 * height left over. Example: startRow 2 starts the pen 32 pixels above y and adds 32 to the
	 * budget.
	 */
	public static int wrapTextHeight(Graphics g, String text, int startRow, int x, int y, int w, int h) {
		if (text == null) {
			return -1;
		}

		// Rows are lineHeight + 2 = 16 pixels apart. The width budget reserves 6 pixels, and the
		// height budget gives back the 2-pixel top inset.
		int lineHeight = 14;
		remainingWidth = w - 6;
		remainingHeight = h + startRow * (lineHeight + 2) - 2;
		int penX = x + 2;
		int penY = y - startRow * (lineHeight + 2) + 2;

		for (int i = 0; i < text.length(); i++) {
			int charWidth = GameCore.charAdvance(text.charAt(i));
			int consumed = parseFormatTag(text, 0, charWidth, lineHeight, i);
			if (consumed != 0) {
				i += consumed - 1;
			} else {
				if (remainingWidth < charWidth) {
					remainingHeight -= lineHeight + 2;
					remainingWidth = w - 6;
					penX = x + 2;
					penY += lineHeight + 2;
				}

				// Returns -1 as soon as a row would not fit; glyphs already drawn stay on screen.
				if (remainingHeight <= lineHeight) {
					return -1;
				}

				// Rows scrolled above y are measured but not drawn. Here the shadow uses textColor
				// and the face uses foregroundColor.
				if (penY >= y) {

					g.setColor(textColor);
					GameCore.drawCharAt(g, text.charAt(i), penX + 1, penY + 1);
					g.setColor(foregroundColor);
					GameCore.drawCharAt(g, text.charAt(i), penX, penY);
				}

				penX += charWidth;
				remainingWidth -= charWidth;
			}
		}

		return remainingHeight;
	}

	/**
	 * Same wrapping as wrapTextHeight, but widths come from GameCanvas.font.charWidth + 4, glyphs
	 * are drawn with Graphics.drawChar, and rows are 17 pixels apart from a 15-pixel line height.
	 */
	public static int drawWrappedTextShadow(Graphics g, String text, int startRow, int x, int y, int w, int h,
			boolean useAlt) {
		if (text == null) {
			return -1;
		}

		int lineHeight = 15;
		remainingWidth = w - 6;
		remainingHeight = h + startRow * (lineHeight + 2) - 2;
		int penX = x + 2;
		int penY = y - startRow * (lineHeight + 2) + 2;

		for (int i = 0; i < text.length(); i++) {
			int charWidth = GameCanvas.font.charWidth(text.charAt(i)) + 4;
			int consumed = parseFormatTag(text, 0, charWidth, lineHeight, i);
			if (consumed != 0) {
				i += consumed - 1;
			} else {
				if (remainingWidth < charWidth) {
					remainingHeight -= lineHeight + 2;
					remainingWidth = w - 6;
					penX = x + 2;
					penY += lineHeight + 2;
				}

				if (remainingHeight <= lineHeight) {
					return -1;
				}

				if (penY >= y) {
					g.setColor(textColor);
					g.drawChar(text.charAt(i), penX + 1, penY + 1, Graphics.LEFT | Graphics.TOP);
					g.setColor(foregroundColor);
					g.drawChar(text.charAt(i), penX, penY, Graphics.LEFT | Graphics.TOP);
				}

				penX += charWidth;
				remainingWidth -= charWidth;
			}
		}

		return remainingHeight;
	}

	/**
	 * Draws text from pen y + 2 downward and skips rows that start above topY. No tags are parsed,
	 * so '|' and '#' are drawn as glyphs. Returns minus 16 per wrap, so two wraps give -32, and
	 * sets textColor to white.
	 */
	public static int drawWrappedTextPlain(Graphics g, String text, int y, int x, int topY, int w) {
		if (text == null) {
			return -1;
		}

		textColor = 0xFFFFFF;
		int lineHeight = 14;
		remainingWidth = w - 2;
		remainingHeight = 0;
		int penX = x + 2;
		int penY = y + 2;

		for (int i = 0; i < text.length(); i++) {
			int charWidth = GameCore.charAdvance(text.charAt(i));
			if (remainingWidth < charWidth) {
				remainingHeight -= lineHeight + 2;
				remainingWidth = w - 2;
				penX = x + 2;
				penY += lineHeight + 2;
			}

			if (penY >= topY) {
				g.setColor(textColor);
				GameCore.drawCharAt(g, text.charAt(i), penX, penY);
			}

			penX += charWidth;
			remainingWidth -= charWidth;
		}

		return remainingHeight;
	}

	/**
	 * Like wrapTextHeight, but scrollOffset is in pixels instead of rows. The first line has w - 4
	 * of width and later lines w - 2. Each wrap lowers the pen 14 pixels while charging 16 against
	 * the height budget, and glyphs are drawn with drawBitmapChar.
	 */
	public static int drawWrappedTextRight(Graphics g, String text, int scrollOffset, int x, int y, int w, int h,
			boolean unused) {
		if (text == null) {
			return -1;
		}

		int lineHeight = 14;
		remainingWidth = w - 4;
		remainingHeight = h + scrollOffset - 2;
		int penX = x + 2;
		int penY = y - scrollOffset + 2;

		for (int i = 0; i < text.length(); i++) {
			int charWidth = GameCore.charAdvance(text.charAt(i));
			int consumed = parseFormatTag(text, 0, charWidth, lineHeight, i);
			if (consumed != 0) {
				i += consumed - 1;
			} else {
				if (remainingWidth < charWidth) {
					remainingHeight -= lineHeight + 2;
					remainingWidth = w - 2;
					penX = x + 2;
					penY += lineHeight;
				}

				if (remainingHeight <= lineHeight) {
					return -1;
				}

				if (penY >= y) {
					g.setColor(textColor);
					GameCore.drawBitmapChar(g, text.charAt(i), penX, penY, 0, true);
				}

				penX += charWidth;
				remainingWidth -= charWidth;
			}
		}

		return remainingHeight;
	}

	/**
	 * Variant of drawWrappedTextRight that draws with drawCharAt, keeps rows 16 pixels apart and
	 * adds 2 pixels of spacing to each advance.
	 */
	public static int drawWrappedTextRightPlain(Graphics g, String text, int scrollOffset, int x, int y, int w, int h) {
		if (text == null) {
			return -1;
		}

		int lineHeight = 14;
		remainingWidth = w - 4;
		remainingHeight = h + scrollOffset - 2;
		int penX = x + 2;
		int penY = y - scrollOffset + 2;

		for (int i = 0; i < text.length(); i++) {
			int charWidth = GameCore.charAdvance(text.charAt(i));
			int consumed = parseFormatTag(text, 0, charWidth, lineHeight, i);
			if (consumed != 0) {
				i += consumed - 1;
			} else {
				if (remainingWidth < charWidth) {
					remainingHeight -= lineHeight + 2;
					remainingWidth = w - 2;
					penX = x + 2;
					penY += lineHeight + 2;
				}

				if (remainingHeight <= lineHeight) {
					return -1;
				}

				if (penY >= y) {
					g.setColor(textColor);
					GameCore.drawCharAt(g, text.charAt(i), penX, penY);
				}

				penX += charWidth + 2;
				remainingWidth -= charWidth + 2;
			}
		}

		return remainingHeight;
	}

	/**
	 * Counts the lines text wraps to at width w, reusing remainingHeight as the wrap counter and
	 * adding one for the last line, so an empty string counts 1. Example: w 50 and advance 12
	 * leave 48 per line; ten glyphs wrap before the 5th and 9th, giving 3. Tags are honoured, and
	 * textColor ends at 0 or the last tag color.
	 */
	public static int countLinesColored(Graphics g, String text, int x, int y, int w, boolean useAlt) {
		if (text == null) {
			return -1;
		}

		textColor = 0;
		remainingWidth = w - 2;
		remainingHeight = 0;
		int lineHeight = 14;
		int penX = x + 2;
		int penY = y + 2;

		for (int i = 0; i < text.length(); i++) {
			int charWidth = GameCore.charAdvance(text.charAt(i));
			int consumed = parseFormatTag(text, 0, charWidth, lineHeight, i);
			if (consumed != 0) {
				i += consumed - 1;
			} else {
				if (remainingWidth < charWidth) {
					remainingHeight++;
					remainingWidth = w - 2;
					penX = x + 2;
					penY += lineHeight + 2;
				}

				penX += charWidth;
				remainingWidth -= charWidth;
			}
		}

		return remainingHeight + 1;
	}

	/**
	 * Same count as countLinesColored without the extra flag; scrollCredits uses it to know when
	 * the roll has passed the top.
	 */
	public static int countLines(Graphics g, String text, int x, int y, int w) {
		if (text == null) {
			return -1;
		}

		textColor = 0;
		remainingWidth = w - 2;
		remainingHeight = 0;
		int lineHeight = 14;
		int penX = x + 2;
		int penY = y + 2;

		for (int i = 0; i < text.length(); i++) {
			int charWidth = GameCore.charAdvance(text.charAt(i));
			int consumed = parseFormatTag(text, 0, charWidth, lineHeight, i);
			if (consumed != 0) {
				i += consumed - 1;
			} else {
				if (remainingWidth < charWidth) {
					remainingHeight++;
					remainingWidth = w - 2;
					penX = x + 2;
					penY += lineHeight + 2;
				}

				penX += charWidth;
				remainingWidth -= charWidth;
			}
		}

		return remainingHeight + 1;
	}

	/**
	 * Fills the box with the advance of one fixed reference glyph and counts wraps until a row's
	 * bottom reaches y + h, returning that count minus one. Example: y 0 and h 60 place rows at 2,
	 * 18 and 34; the wrap to 50 fails the test, and the result is 2.
	 */
	public static int measureFittingLines(Graphics g, int x, int y, int w, int h) {
		textColor = 0;
		remainingWidth = w - 2;
		remainingHeight = 0;
		int lineHeight = 14;
		int penX = x + 2;
		int penY = y + 2;
		int charWidth = GameCore.charAdvance('\u597D');

		while (true) {
			if (remainingWidth < charWidth) {
				++remainingHeight;
				remainingWidth = w - 2;
				penX = x + 2;
				penY += lineHeight + 2;
			}

			if (penY + lineHeight >= y + h) {
				return --remainingHeight;
			}

			penX += charWidth;
			remainingWidth -= charWidth;
		}
	}

	/**
	 * Same measurement using GameCanvas.font: the advance is the font width + 2 and rows are 17
	 * pixels apart.
	 */
	public static int measureFittingLinesCjk(Graphics g, int x, int y, int w, int h, boolean flag) {
		textColor = 0;
		remainingWidth = w - 2;
		remainingHeight = 0;
		int lineHeight = 15;
		int penX = x + 2;
		int penY = y + 2;
		int charWidth = GameCanvas.font.charWidth('\u597D') + 2;

		while (true) {
			if (remainingWidth < charWidth) {
				++remainingHeight;
				remainingWidth = w - 2;
				penX = x + 2;
				penY += lineHeight + 2;
			}

			if (penY + lineHeight >= y + h) {
				return --remainingHeight;
			}

			penX += charWidth;
			remainingWidth -= charWidth;
		}
	}

	/**
	 * Full-screen pager for a message wrapped at '|' and screen width - 20, one left-aligned item
	 * per row. Repeat masks 1 and 16 move a page up or down, and the action key or Select closes
	 * it. Pages step by visibleRows, computed for 15-pixel rows, while drawItemGrid sizes its own
	 * page from 14-pixel rows. The last page index is (lines - 1) / visibleRows: 25 lines with 12
	 * rows give 2.
	 */
	public static void showScrollableText(Graphics g, String message, boolean unused) {
		int startX = 0;
		int startY = 0;
		boolean exit = false;
		String[] lines = GameUtils.wrapText(message, '|', GameCanvas.screenWidth - 20);
		int visibleRows = (GameCanvas.screenHeight - 10 - 4) / 15;
		int scrollIndex = 0;

		while (!exit) {
			GameCanvas.advanceFrame();
			drawItemGrid(g, null, lines, startX, startY, GameCanvas.screenWidth, GameCanvas.screenHeight,
					scrollIndex * visibleRows, -1, 1, unused ? 0 : 0, false);
			drawButtonPair(g, startX, startY, GameCanvas.screenWidth, GameCanvas.screenHeight, true, true);
			if (GameCanvas.isRepeatFired(1)) {
				--scrollIndex;
				scrollIndex = Math.max(scrollIndex, 0);
			} else if (GameCanvas.isRepeatFired(16)) {
				++scrollIndex;
				scrollIndex = Math.min(scrollIndex, (lines.length - 1) / visibleRows);
			} else if (GameCanvas.isActionKeyPressed()) {
				exit = true;
			} else if (GameCanvas.isSelectPressed()) {
				exit = true;
			}

			GameCanvas.clearReleased();
			GameCore.canvas.requestRepaint();
			GameCore.waitMillis(60L);
		}

	}

	public static void reset() {
	}

	/**
	 * Respawns a particle at a random x, 10 plus randomBelow(13) pixels below the strip's top,
	 * with frame 0, a sideways step from randomRange(-1, 1) and an upward step of 1 or 2 pixels
	 * per frame.
	 */
	private static void resetParticle(int index) {
		particles[index][0] = GameUtils.randomBelow(GameCanvas.screenWidth);
		particles[index][1] = GameUtils.randomBelow(13) + 10;
		particles[index][2] = 0;
		particles[index][3] = GameUtils.randomRange(-1, 1);
		particles[index][4] = GameUtils.randomBelow(2) == 0 ? -2 : -1;
	}

	/**
	 * Prepares the menu background. It loads the particle sprite, stores cooling, and allocates
	 * the heat grid when it is missing or when count differs from rowCount; the grid always gets
	 * rowCount rows. The pixel buffer, particles and palette are each created only once, so later
	 * calls mostly just refresh cooling.
	 */
	public static void initBackground(int count, int cooling) {
		if (UiRenderer.starImage == null) {
			UiRenderer.starImage = GameCore.loadImage("/u_xing.png");
		}

		heatCooling = cooling;
		if (heatGrid == null || rowCount != count) {
			heatGrid = new int[columnCount][rowCount];
		}

		if (pixelBuffer == null) {
			pixelBuffer = new int[columnCount * (34)];
		}

		if (particles == null) {
			particles = new int[particleCount][5];

			for (int i = 0; i < particles.length; ++i) {
				resetParticle(i);
			}
		}

		if (palette == null) {
			palette = new int[256];

			// palette is built in bands of ten entries
			int band = 0;
			// Bands 0 to 6 fill entries 0 to 69, each entry derived from its offset within the
			// band. Band 0 ramps the first packArgb argument by 25 per entry, and later bands pass
			// 255 first.
			for (int i = band * 10; i < (band + 1) * 10; ++i) {
				palette[i] = GameUtils.packArgb(i * 25, i + 204, i + 39, 0);
			}

			band++;
			for (int i = band * 10; i < (band + 1) * 10; ++i) {
				palette[i] = GameUtils.packArgb(255, (i - band * 10) * 2 + 212, (i - band * 10) * 6 + 52, i / 5 + 1);
			}

			band++;
			for (int i = band * 10; i < (band + 1) * 10; ++i) {
				palette[i] = GameUtils.packArgb(255, (i - band * 10) / 3 + 236, (i - band * 10) * 2 + 111, 3);
			}

			band++;
			for (int i = band * 10; i < (band + 1) * 10; ++i) {
				palette[i] = GameUtils.packArgb(255, (i - band * 10) / 2 + 240, (i - band * 10) * 3 + 134, 3);
			}

			band++;
			for (int i = band * 10; i < (band + 1) * 10; ++i) {
				palette[i] = GameUtils.packArgb(255, (i - band * 10) / 3 + 244, (i - band * 10) * 3 + 165, 3);
			}

			band++;
			for (int i = band * 10; i < (band + 1) * 10; ++i) {
				palette[i] = GameUtils.packArgb(255, (i - band * 10) / 3 + 248, (i - band * 10) * 3 + 196, 3);
			}

			band++;
			for (int i = band * 10; i < (band + 1) * 10; ++i) {
				palette[i] = GameUtils.packArgb(255, (i - band * 10) / 3 + 252, (i - band * 10) * 2 + 226,
						3 + (i - band * 10) / 3);
			}

			// Entries 70 to 105 are never assigned and keep the default 0; entries from 106 up get
			// packArgb(255, 255, 255, 255).
			for (int i = 106; i < 256; ++i) {
				palette[i] = GameUtils.packArgb(255, 255, 255, 255);
			}
		}

	}

	/**
	 * Ages a particle by how far it has risen above gridY. Past -10 it may switch to frame 0 or 1,
	 * past -30 to 1 or 2, past -60 it is fixed at 3, and past -80 it respawns. On one frame in
	 * eight the sideways step is multiplied by randomRange(0, 1), which can stop the drift. The
	 * particle then moves and draws the 5 x 5 cell at x = frame * 5.
	 */
	private static void updateParticle(int index, Image image) {
		if (particles[index][1] < -80) {
			resetParticle(index);
		} else if (particles[index][1] < -60) {
			particles[index][2] = 3;
		} else if (particles[index][1] < -30) {
			if (GameUtils.randomBelow(2) == 0) {
				particles[index][2] = GameUtils.randomBelow(2) + 1;
			}
		} else if (particles[index][1] < -10) {
			if (GameUtils.randomBelow(3) == 0) {
				particles[index][2] = GameUtils.randomBelow(2);
			}
		}

		if (GameUtils.randomBelow(8) == 0) {
			particles[index][3] *= GameUtils.randomRange(0, 1);
		}

		particles[index][0] += particles[index][3];
		particles[index][1] += particles[index][4];
		GameCore.canvas.drawTransformedImage(image, particles[index][2] * 5, 0, 5, 5, 0, 0 + particles[index][0],
				gridY + particles[index][1], 0);
	}

	/**
	 * Runs the title menu, drawing each 80-millisecond frame from scratch: cover, fire strip,
	 * particles, the selected label, pulsing side arrows and a bobbing logo. Select acts on the id
	 * under selectedIndex, and key masks 64 and 4 move the selection within the list via
	 * GameUtils.wrap. Returns true only when option 0 or 1 starts or loads a game; ids 4, 5, 6, 7
	 * and 14 exit with false after calling stopLoop. On exit, the cover, logo and arrow images are
	 * released.
	 */
	public static boolean runMainMenu(Graphics g) {
		boolean result = false;
		Image menuImage = GameUtils.loadCachedImage("/menu.png");
		Image coverImage = GameUtils.loadCachedImage("/fengmian.png");
		Image logoImage = GameUtils.loadCachedImage("/fengmianlogo .png");
		Image sideArrowImage = GameUtils.loadCachedImage("/u_78.png");
		int selectedIndex = 0;
		boolean exit = false;
		initBackground(40, heatCooling);

		int frame = 0;
		while (!exit) {
			++frame;
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			GameCanvas.advanceFrame();
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

			if (heatGrid == null) {
				heatGrid = new int[columnCount][rowCount];
			}

			int col;
			for (col = 0; col < columnCount; ++col) {
				// Seeds the bottom row with random heat every frame; this is the fire's only
				// source.
				heatGrid[col][rowCount - 1] = GameUtils.randomBelow(palette.length - 1);
			}

			// Rows are updated top to bottom from rows below that still hold last frame's values,
			// except that the modulo makes rows 37 and 38 read rows 0 and 1, already updated this
			// frame. While seeds stay below 255, an average of four also stays below 255, so it
			// indexes palette in range.
			for (int row = 0; row < rowCount - 1; ++row) {
				for (col = 0; col < columnCount; ++col) {
					// Each cell becomes the sum of four cells below it, minus the cooling value
					// heatCooling when the sum exceeds it, then divided by 4. Heat therefore
					// fades as it rises. Example: 100 + 80 + 60 + 40 = 280, and (280 - 13) >> 2 =
					// 66.
					int newHeat = heatGrid[(col - 1 + columnCount) % columnCount][(row + 1) % rowCount]
							+ heatGrid[col % columnCount][(row + 2) % rowCount]
							+ heatGrid[(col + 1) % columnCount][(row + 1) % rowCount]
							+ heatGrid[col % columnCount][(row + 3) % rowCount];
					newHeat = newHeat > heatCooling ? newHeat - heatCooling : newHeat;
					heatGrid[col][row] = newHeat >> 2;
					// Only the top 34 rows are shown; the lower six stay hidden.
					if (row < 34) {
						pixelBuffer[col + columnCount * row] = palette[heatGrid[col][row]];
					}
				}
			}

			for (int i = 0; i < 2; ++i) {
				// The buffer is columnCount wide, half the screen, so it is drawn at x 0 and again
				// at x columnCount.
				GameCore.canvas.drawPixelArray(pixelBuffer, 0 + i * columnCount, gridY, columnCount, 34, true);
			}

			for (int i = 0; i < particles.length; ++i) {
				updateParticle(i, UiRenderer.starImage);
			}

			// menu.png stacks labels 20 pixels apart. Drawing it 20 * id pixels higher inside a 95
			// x 20 clip at y 178 shows only the selected label; example: id 3 draws the image at y
			// 118.
			g.setClip((GameCanvas.screenWidth - 95) / 2, 178, 95, 20);
			g.drawImage(menuImage, (GameCanvas.screenWidth - 95) / 2, 178 - 20 * menuOptions[selectedIndex], Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

			// The arrows sit 5 pixels outside the 94-pixel label span, the right one drawn with
			// transformFlags(true, false). On three frames of every four they are one pixel
			// further out, so they pulse.
			if (frame % 4 == 0) {
				GameCore.canvas.drawTransformedImage(sideArrowImage, 0, 0, sideArrowImage.getWidth(), sideArrowImage.getHeight(),
						GameCanvas.transformFlags(false, false),
						GameCanvas.screenWidth / 2 - 47 - 5 - sideArrowImage.getWidth(), 183, Graphics.TOP | Graphics.LEFT);
				GameCore.canvas.drawTransformedImage(sideArrowImage, 0, 0, sideArrowImage.getWidth(), sideArrowImage.getHeight(),
						GameCanvas.transformFlags(true, false), GameCanvas.screenWidth / 2 + 47 + 5, 183, Graphics.TOP | Graphics.LEFT);
			} else {
				GameCore.canvas.drawTransformedImage(sideArrowImage, 0, 0, sideArrowImage.getWidth(), sideArrowImage.getHeight(),
						GameCanvas.transformFlags(false, false),
						GameCanvas.screenWidth / 2 - 47 - 5 - 1 - sideArrowImage.getWidth(), 183, Graphics.TOP | Graphics.LEFT);
				GameCore.canvas.drawTransformedImage(sideArrowImage, 0, 0, sideArrowImage.getWidth(), sideArrowImage.getHeight(),
						GameCanvas.transformFlags(true, false), GameCanvas.screenWidth / 2 + 47 + 5 + 1, 183, Graphics.TOP | Graphics.LEFT);
			}

			// Over each nine-frame cycle the logo's y runs 5, 5, 6, 6, 7, 7, 7, 6, 6.
			if (frame % 9 == 0) {
				GameCore.canvas.drawTransformedImage(logoImage, 0, 0, logoImage.getWidth(), logoImage.getHeight(),
						GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 - logoImage.getWidth() / 2,
						5, Graphics.TOP | Graphics.LEFT);
			} else if (frame % 9 == 1) {
				GameCore.canvas.drawTransformedImage(logoImage, 0, 0, logoImage.getWidth(), logoImage.getHeight(),
						GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 - logoImage.getWidth() / 2,
						5, Graphics.TOP | Graphics.LEFT);
			} else if (frame % 9 == 2) {
				GameCore.canvas.drawTransformedImage(logoImage, 0, 0, logoImage.getWidth(), logoImage.getHeight(),
						GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 - logoImage.getWidth() / 2,
						6, Graphics.TOP | Graphics.LEFT);
			} else if (frame % 9 == 3) {
				GameCore.canvas.drawTransformedImage(logoImage, 0, 0, logoImage.getWidth(), logoImage.getHeight(),
						GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 - logoImage.getWidth() / 2,
						6, Graphics.TOP | Graphics.LEFT);
			} else if (frame % 9 == 4) {
				GameCore.canvas.drawTransformedImage(logoImage, 0, 0, logoImage.getWidth(), logoImage.getHeight(),
						GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 - logoImage.getWidth() / 2,
						7, Graphics.TOP | Graphics.LEFT);
			} else if (frame % 9 == 5) {
				GameCore.canvas.drawTransformedImage(logoImage, 0, 0, logoImage.getWidth(), logoImage.getHeight(),
						GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 - logoImage.getWidth() / 2,
						7, Graphics.TOP | Graphics.LEFT);
			} else if (frame % 9 == 6) {
				GameCore.canvas.drawTransformedImage(logoImage, 0, 0, logoImage.getWidth(), logoImage.getHeight(),
						GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 - logoImage.getWidth() / 2,
						7, Graphics.TOP | Graphics.LEFT);
			} else if (frame % 9 == 7) {
				GameCore.canvas.drawTransformedImage(logoImage, 0, 0, logoImage.getWidth(), logoImage.getHeight(),
						GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 - logoImage.getWidth() / 2,
						6, Graphics.TOP | Graphics.LEFT);
			} else if (frame % 9 == 8) {
				GameCore.canvas.drawTransformedImage(logoImage, 0, 0, logoImage.getWidth(), logoImage.getHeight(),
						GameCanvas.transformFlags(false, false), GameCanvas.screenWidth / 2 - logoImage.getWidth() / 2,
						6, Graphics.TOP | Graphics.LEFT);
			}

			if (GameCanvas.isSelectPressed()) {
				switch (menuOptions[selectedIndex]) {
					// When saves exist, askConfirm both asks and resets the game. result is true
					// only when a game is started; if the user declines, the loop keeps running.
					case 0:
						if (GameCore.hasAnySave()) {
							if (askConfirm(GameCore.graphics, "\u662F\u5426\u6E05\u7A7A\u8BB0\u5F55\uFF1F")) {
								exit = true;
							}
						} else {
							// With no save present it starts without asking: loadGame,
							// reloadTable, then reenterScene.
							GameCore.loadGame();
							GameCore.reloadTable();
							GameCore.reenterScene();
							exit = true;
						}

						result = exit;
						break;
					case 1:
						// With a save it resets, loads, re-enters the scene and clears
						// placeHeroOnEnter. Without one it asks through askConfirm, whose
						// confirmation resets the game and re-enters the scene.
						if (GameCore.hasAnySave()) {
							GameCore.resetGame();
							GameCore.loadGame();
							GameCore.reenterScene();
							GameCore.placeHeroOnEnter = false;
							exit = true;
							result = true;
							break;
						}

						if (askConfirm(GameCore.graphics, "\u6CA1\u6709\u8BB0\u5F55\u662F\u5426\u65B0\u6E38\u620F\uFF1F")) {
							exit = true;
							result = true;
						}
						break;
					case 2:
						// Shows stored message 0 (message 1 in the next case) as scrollable text
						// and then returns to the menu loop.
						showScrollableText(g, GameUtils.getMessage((byte) 0), true);
						break;
					case 3:
						showScrollableText(g, GameUtils.getMessage((byte) 1), true);
						break;
					case 4:
						// Opens the link from message 20 and stops the game loop; result stays
						// false.
						GameMIDlet.openUrl(GameUtils.getMessage((byte) 20), false);
						exit = true;
						GameCore.stopLoop();
						break;
					case 5:
						// Prompts only when X6GAME is "TRUE" and picks the link by channel.
						// Whatever the answer, the menu exits and the game loop stops.
						String isX6 = GameMIDlet.instance.getAppProperty("X6GAME");
						if (isX6 != null && isX6.equals("TRUE")) {
							int channel = Integer.parseInt(
									GameMIDlet.instance.getAppProperty("Channel-ID") == null ? "1"
											: GameMIDlet.instance.getAppProperty("Channel-ID"));
							if (channel == 130) {
								if (GameCore.hud.runTextChoice(g, "\u662F\u5426\u8DF3\u8F6C\u201C\u66F4\u591A\u6E38\u620F\u201D")) {
									GameMIDlet.openUrl("http://games-portal.example/com.php?id=17", false);
								}
							} else if (channel == 190) {
								if (GameCore.hud.runTextChoice(g, "\u662F\u5426\u8DF3\u8F6C\u201C\u66F4\u591A\u6E38\u620F\u201D")) {
									GameMIDlet.openUrl("http://catalog.example/provider?id=studio&ch=studio", false);
								}
							} else if (channel == 144) {
								if (GameCore.hud.runTextChoice(g, "\u662F\u5426\u8DF3\u8F6C\u201C\u66F4\u591A\u6E38\u620F\u201D")) {
									GameMIDlet.openUrl("http://wap-games.example/vendor/studio.asp", false);
								}
							} else if (GameCore.hud.runTextChoice(g, "\u662F\u5426\u8DF3\u8F6C\u201CX6\u4FF1\u4E50\u90E8\u201D")) {
								GameMIDlet.openUrl(GameUtils.getMessage((byte) 21), false);
							}
						}

						exit = true;
						GameCore.stopLoop();
						break;
					case 6:
						GameMIDlet.openUrl(GameUtils.getMessage((byte) 21), false);
						exit = true;
						GameCore.stopLoop();
						break;
					case 7: {
						// Opens the channel's link without asking, then exits and stops the game
						// loop.
						int channel = Integer.parseInt(
								GameMIDlet.instance.getAppProperty("Channel-ID") == null ? "1"
										: GameMIDlet.instance.getAppProperty("Channel-ID"));
						if (channel == 130) {
							GameMIDlet.openUrl("http://games-portal.example/com.php?id=17", false);
						} else if (channel == 190) {
							GameMIDlet.openUrl("http://catalog.example/provider?id=studio&ch=studio", false);
						} else if (channel == 144) {
							GameMIDlet.openUrl("http://wap-games.example/vendor/studio.asp", false);
						} else {
							GameMIDlet.openUrl(GameUtils.getMessage((byte) 21), false);
						}

						exit = true;
						GameCore.stopLoop();
						break;
					}
					case 8:
					case 9:
						// Ids 8 and 9 only reset keys and stay in the menu, as does id 10 after
						// opening its link. With the lists built by the static initializer, ids 4
						// and 8 to 14 are never selected here.
						GameCanvas.resetKeys();
						break;
					case 10:
						GameMIDlet.openUrl(GameUtils.getMessage((byte) 29), false);
						break;
					case 11:
					case 12:
					case 13:
					default:
						break;
					case 14:
						GameMIDlet.openUrl(GameUtils.getMessage((byte) 28), false);
						exit = true;
						GameCore.stopLoop();
				}
			} else if (GameCanvas.isKeyJustPressed(64)) {
				--selectedIndex;
				selectedIndex = GameUtils.wrap(selectedIndex, 0, menuOptions.length - 1);
			} else if (GameCanvas.isKeyJustPressed(4)) {
				++selectedIndex;
				selectedIndex = GameUtils.wrap(selectedIndex, 0, menuOptions.length - 1);
			}

			GameCanvas.clearReleased();
			GameCore.canvas.requestRepaint();
			GameCanvas.clearKeyQueue();
			GameCore.waitMillis(80L);
		}

		GameCanvas.resetKeys();
		menuImage = null;
		coverImage = null;
		logoImage = null;
		sideArrowImage = null;
		GameCore.releaseImage("/fengmianlogo .png");
		GameCore.releaseImage("/fengmian.png");
		GameCore.releaseImage("/u_78.png");
		return result;
	}

	/**
	 * Blocks on a black screen with message centered in white and both soft-key buttons. Fire
	 * calls hasSave, resets the game, re-enters the scene, resets keys and returns true; the
	 * action key resets keys and returns false. The loop ends only through these two returns,
	 * checked once per 80-millisecond frame.
	 */
	public static boolean askConfirm(Graphics g, String message) {
		boolean exit = false;
		while (!exit) {
			GameCanvas.advanceFrame();
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(0xFFFFFF);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			GameCore.drawAlignedText(g, message, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			drawButtonPair(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true, true);
			if (GameCanvas.isFireKeyPressed()) {
				GameCore.hasSave();
				GameCore.resetGame();
				GameCore.reenterScene();
				GameCanvas.resetKeys();
				return true;
			}

			if (GameCanvas.isActionKeyPressed()) {
				GameCanvas.resetKeys();
				return false;
			}

			GameCanvas.clearReleased();
			GameCore.canvas.requestRepaint();
			GameCanvas.clearKeyQueue();
			GameCore.waitMillis(80L);
		}

		return false;
	}

	/**
	 * Scrolls credits up from the bottom edge by scrollSpeed pixels per 80-millisecond frame. It
	 * stops when textY passes -14 * totalLines or the user presses key mask 256 or Select.
	 * Example: 10 lines at speed 2 on a 208-pixel screen end when textY reaches -140, after 174
	 * frames.
	 */
	public static void scrollCredits(Graphics g, String creditsText, int scrollSpeed) {
		int lineHeight = 12;
		int totalLines = countLines(g, creditsText, 0, 0, GameCanvas.screenWidth);
		boolean isEnd = false;
		int textY = GameCanvas.screenHeight;

		while (!isEnd) {
			GameCanvas.advanceFrame();
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(0xFFFFFF);
			// textY is the pen start; drawWrappedTextPlain skips rows above y 0, and rows below
			// the screen fall outside the clip.
			drawWrappedTextPlain(g, creditsText, textY, 0, 0, GameCanvas.screenWidth);
			textY += -scrollSpeed;
			if (textY <= -(lineHeight + 2) * totalLines) {
				isEnd = true;
			}

			if (GameCanvas.isKeyJustPressed(256) || GameCanvas.isSelectPressed()) {
				isEnd = true;
			}

			GameCanvas.clearReleased();
			GameCore.canvas.requestRepaint();
			GameCanvas.clearKeyQueue();
			GameCore.waitMillis(80L);
		}
	}
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hud {
	public static Image[] images;
	public static int colorDark = 0x435A61;
	public static int colorHighlight = 0x4D676F;
	/**
	 * Centres a 176x208 layout on the screen. For example, a 240x320 screen gives originX 32 and
	 * originY 56.
	 */
	public static final int originX = (GameCanvas.screenWidth - 176) / 2;
	public static final int originY = (GameCanvas.screenHeight - 208) / 2;
	public int rowCount = 3;

	/**
	 * Modal loop that offers two SMS options for the given type. It returns true only when
	 * handleSmsSend reports a completed unlock, and false when the action key is pressed.
	 */
	public boolean runSmsSendMenu(Graphics graphics, int type) {
		boolean selectedSend = false;
		int selected = 0;
		StringBuffer message = new StringBuffer();
		message.append(GameUtils.descriptions[type]);
		if (selected == 0) {
			message.append(GameUtils.smsPrompts[type]);
		} else {
			message.append(GameUtils.smsPrompts[GameUtils.smsPrompts.length - 1]);
		}
		UiRenderer.textColor = 0x0;
		String rt = null;
		if (GameCore.smsCount == 0) {
			rt = message.toString();
		} else {
			rt = String.valueOf(message.toString())
					+ ("|#ff0000您已发送" + GameCore.smsCount + "条短信#000000");
		}

		// The panel is redrawn only when keyJustDown is set, so idle frames do no drawing.
		boolean exit = false;
		boolean keyHeld = false;
		boolean keyJustDown = true;
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		while (!exit) {
			GameCanvas.advanceFrame();

			if (keyJustDown) {
				drawPanel(graphics, false);

				drawFrame(graphics, originX + 2, originY + 2 + 3, 172,
						180 - 7, colorHighlight);

				graphics.setClip(0, 0, GameCanvas.screenWidth,
						GameCanvas.screenHeight);

				UiRenderer.drawWrappedTextShadow(GameCore.graphics, rt,
						0, originX + 2 + 5, originY + 2 + 3,
						172, 180, true);

				if (selected == 0) {
					GameCore.canvas.drawTransformedImage(
							images[74], 0,
							0,
							22, 15,
							GameCanvas.transformFlags(true,
									false),
							originX + 2 + 5, originY + 2 + 3 + 16, 0);
				} else {
					GameCore.canvas.drawTransformedImage(
							images[74], 0,
							0,
							22, 15,
							GameCanvas.transformFlags(true,
									false),
							originX + 2 + 5, originY + 2 + 3 + 20 + 14, 0);
				}
				drawIndicator(graphics, 7);
				keyJustDown = false;
			}

			if (GameCanvas.isFireKeyPressed()) {
				int level;
				// Option 0 is charged at the type's own level. Option 1 uses the last smsPrompts
				// index, and that index is also used to look up smsCounts and messages.
				if (selected == 0) {
					level = type;
				} else {
					level = GameUtils.smsPrompts.length - 1;
				}
				if (handleSmsSend(graphics, message, level, type, selected)) {
					return true;
				}
				// Rebuild the text so that the sent-count line matches smsCount after the attempt.
				if (GameCore.smsCount == 0) {
					rt = message.toString();
				} else {
					rt = String.valueOf(message.toString())
							+ ("|#ff0000您已发送" + GameCore.smsCount
									+ "条短信#000000");
				}
				// Clear keys so the same fire press does not trigger another send on the next
				// frame.
				GameCanvas.resetKeys();
				keyJustDown = true;
			} else if (GameCanvas.isActionKeyPressed()) {
				return false;
			} else if (!keyHeld && GameCanvas.isKeyJustPressed(1)) {
				// Up and down wrap the selection between 0 and 1, and the prompt text is rebuilt
				// for the new option.
				selected--;
				if (selected < 0) {
					selected = 1;
				}
				message = new StringBuffer();
				message.append(GameUtils.descriptions[type]);
				if (selected == 0) {
					message.append(GameUtils.smsPrompts[type]);
				} else {
					message.append(GameUtils.smsPrompts[GameUtils.smsPrompts.length - 1]);
				}
				UiRenderer.textColor = 0x0;
				if (GameCore.smsCount == 0) {
					rt = message.toString();
				} else {
					rt = String.valueOf(message.toString())
							+ ("|#ff0000您已发送" + GameCore.smsCount
									+ "条短信#000000");
				}

				keyJustDown = true;
			} else if (!keyHeld && GameCanvas.isKeyJustPressed(16)) {
				selected++;
				if (selected >= 2) {
					selected = 0;
				}
				message = new StringBuffer();
				message.append(GameUtils.descriptions[type]);
				if (selected == 0) {
					message.append(GameUtils.smsPrompts[type]);
				} else {
					message.append(GameUtils.smsPrompts[GameUtils.smsPrompts.length - 1]);
				}
				UiRenderer.textColor = 0x0;
				if (GameCore.smsCount == 0) {
					rt = message.toString();
				} else {
					rt = String.valueOf(message.toString())
							+ ("|#ff0000您已发送" + GameCore.smsCount
									+ "条短信#000000");
				}

				keyJustDown = true;
			}
			GameCanvas.clearReleased();

			GameCore.canvas.requestRepaint();
			// Each frame is paced with a 60 ms wait.
			GameCore.waitMillis(60L);
		}
		GameCanvas.resetKeys();
		return selectedSend;
	}

	/**
	 * smsCount is progress toward smsCounts[level]. Each successful order adds 1, and reaching the
	 * threshold applies the unlock, resets the count and saves. For example, with a threshold of 3
	 * and a count of 2, one more success unlocks and sets the count back to 0.
	 */
	private boolean handleSmsSend(Graphics graphics, StringBuffer message,
			int level, int id, int ps) {
		boolean success = false;
		// several item ids share the same order id
		int orderId = id;
		if (id == 4 || id == 7 || id == 8 || id == 9 || id == 10 || id == 11
				|| id == 12 || id == 13 || id == 14 || id == 15) {
			orderId = 6;
		}
		if (GameCore.smsCount == 0) {
			message.toString();
		} else {
			new StringBuffer().append(message.toString())
					.append("|#ff0000您已发送").append(GameCore.smsCount)
					.append("条短信#000000").toString();
		}
		if (GameCore.smsCount < GameUtils.smsCounts[level]) {
			boolean sendSuccess = GameUtils.orderItem(orderId);
			if (sendSuccess) {
				GameCore.smsCount++;
				// The unlock and save happen only when the threshold is reached. Below it, only
				// the progress is saved.
				if (GameCore.smsCount >= GameUtils.smsCounts[level]) {
					GameCore.smsCount = 0;
					GameCore.applyUnlock(id, ps);
					UiRenderer.showCenterBanner(graphics,
							GameUtils.messages[level == 15 ? GameUtils.messages.length - 1
									: level], 100);
					UiRenderer.showCenterBanner(graphics, "请及时存档", 100);
					success = true;
					GameCore.saveGame(0x2);
				} else {
					UiRenderer.showCenterBanner(graphics, "第" + GameCore.smsCount
							+ "条短信发送成功", 100);
					GameCore.saveGame(0x2);
				}
			} else {
				// A failed order leaves smsCount unchanged.
				UiRenderer.showCenterBanner(graphics, "短信发送失败", 10);
			}
		} else {
			// The count already covers the threshold, so the unlock is granted by deducting from
			// it without sending another order.
			GameCore.smsCount -= GameUtils.smsCounts[level];
			GameCore.applyUnlock(id, ps);
			UiRenderer.showCenterBanner(graphics, GameUtils.messages[level],
					100);
			UiRenderer.showCenterBanner(graphics, "请及时存档",
					100);
			success = true;
			GameCore.saveGame(0x2);
		}
		return success;
	}

	/**
	 * Scrollable text box. Fire returns true and the action key returns false.
	 */
	public boolean runTextChoice(Graphics graphics, String text) {
		boolean confirmed = false;
		boolean shown = false;
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		String displayText = text;

		// totalLines is the wrapped length of the text, and log2 is how many lines fit in the
		// 130-pixel area.
		int totalLines = UiRenderer.countLinesColored(GameCore.graphics, displayText,
				originX + 2, originY + 2 + 3, 157, true);
		int log2 = UiRenderer.measureFittingLinesCjk(GameCore.graphics, originX + 2,
				originY + 2 + 3, 157, 130, true);

		int scrollOffset = 0;
		boolean keyJustDown = true;
		while (!shown) {
			GameCanvas.advanceFrame();

			if (keyJustDown) {
				keyJustDown = false;
				drawPanel(graphics, false);

				drawFrame(graphics, originX + 2, originY + 2 + 3, 172,
						180 - 7, colorHighlight);

				graphics.setClip(0, 0, GameCanvas.screenWidth,
						GameCanvas.screenHeight);
				UiRenderer.wrapTextHeight(GameCore.graphics, displayText,
						scrollOffset, originX + 2 + 5, originY + 2 + 3 + 20,
						157, 130);
				// When the whole text fits, log2 is passed as both position and range.
				drawSlider(graphics, originX + 176 - 30 + 15,
						originY + 15 + 15, 135,
						(totalLines == log2 ? log2 : scrollOffset),
						(totalLines == log2 ? log2 : totalLines - log2), 0);
			}
			// The indicator is drawn every frame, even when the panel is not redrawn.
			drawIndicator(graphics, 10);

			if (GameCanvas.isFireKeyPressed()) {
				confirmed = true;
				shown = true;
				GameCanvas.resetKeys();
			} else if (GameCanvas.isActionKeyPressed()) {
				confirmed = false;
				shown = true;
				GameCanvas.resetKeys();
			} else if (GameCanvas.isKeyJustPressed(1)) {
				scrollOffset--;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				keyJustDown = true;
			} else if (GameCanvas.isKeyJustPressed(16)) {
				scrollOffset++;
				// Keeps scrollOffset + log2 <= totalLines. For example, 12 lines with 8 visible
				// allows offsets 0 to 4.
				if (scrollOffset + log2 > totalLines) {
					scrollOffset--;
				}
				keyJustDown = true;
			}

			GameCanvas.clearReleased();

			GameCore.canvas.requestRepaint();
			GameCore.waitMillis(60L);
		}
		GameCanvas.resetKeys();
		return confirmed;
	}

	/**
	 * Same as runTextChoice, except smsIndicator chooses indicator 7 instead of 1.
	 */
	public boolean runTextChoiceWithOption(Graphics graphics, String text, boolean smsIndicator) {
		boolean confirmed = false;
		boolean shown = false;
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		String displayText = text;

		int totalLines = UiRenderer.countLinesColored(GameCore.graphics, displayText,
				originX + 2, originY + 2 + 3, 157, true);
		int log2 = UiRenderer.measureFittingLinesCjk(GameCore.graphics, originX + 2,
				originY + 2 + 3, 157, 130, true);

		int scrollOffset = 0;
		boolean keyJustDown = true;
		while (!shown) {
			GameCanvas.advanceFrame();

			if (keyJustDown) {
				keyJustDown = false;
				drawPanel(graphics, false);

				drawFrame(graphics, originX + 2, originY + 2 + 3, 172,
						180 - 7, colorHighlight);

				graphics.setClip(0, 0, GameCanvas.screenWidth,
						GameCanvas.screenHeight);
				UiRenderer.wrapTextHeight(GameCore.graphics, displayText,
						scrollOffset, originX + 2 + 5, originY + 2 + 3 + 20,
						157, 130);
				drawSlider(graphics, originX + 176 - 30 + 15,
						originY + 15 + 15, 135,
						(totalLines == log2 ? log2 : scrollOffset),
						(totalLines == log2 ? log2 : totalLines - log2), 0);
			}
			if (smsIndicator) {
				drawIndicator(graphics, 7);
			} else {
				drawIndicator(graphics, 1);
			}

			if (GameCanvas.isFireKeyPressed()) {
				confirmed = true;
				shown = true;
				GameCanvas.resetKeys();
			} else if (GameCanvas.isActionKeyPressed()) {
				confirmed = false;
				shown = true;
				GameCanvas.resetKeys();
			} else if (GameCanvas.isKeyJustPressed(1)) {
				scrollOffset--;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				keyJustDown = true;
			} else if (GameCanvas.isKeyJustPressed(16)) {
				scrollOffset++;
				if (scrollOffset + log2 > totalLines) {
					scrollOffset--;
				}
				keyJustDown = true;
			}

			GameCanvas.clearReleased();

			GameCore.canvas.requestRepaint();
			GameCore.waitMillis(60L);
		}
		GameCanvas.resetKeys();
		return confirmed;
	}
}

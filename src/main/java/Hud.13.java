import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static fields hold the shared HUD state, but save, load and reset also write instance fields, so
 * the instance passed around as GameCore.hud is the one they act on.
 */
public class Hud
{
	public static Image[]			images;
	public static int[][] frameSizes;
	
	public static int defaultId = 800;
	public static int colorMid  = 0x141D23;	//	绘制颜色
	public static int colorShadow = 0x1E363D;
	public static int colorHighlight = 0x4D676F;
	/**
	 * Centres a fixed 176x208 layout on the screen. For example, a 240x320 screen gives originX 32
	 * and originY 56. A smaller screen gives a negative origin.
	 */
	public static final int originX = (GameCanvas.screenWidth - 176) / 2;
	public static final int originY = (GameCanvas.screenHeight - 208) / 2;
	
	public static Hero currentEffect;
	
	public static int[] cellValues;
	
	public static Hero[] items = new Hero[0];
	public static int pageIndex;
	public static int pageCount;
	
	public static Hero[] slots = new Hero[2];
	public int[] activeTaskIds = null;			//  正在进行的任务的任务标识符
	public int[] counts = new int[0];
	
	public int[] counters = { 0 };
	
	public static String[] beastNames = { "朱雀", "混沌", "白虎", "菲凤", "刑天", "青龙", "叶凌云" };
	/**
	 * Seventeen steps of 100 each. load() restores this same list when the saved count is 0.
	 */
	public static int[] thresholds = { 0, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500, 1600 };
	public int rowCount = 3;
	
	public static Hero centerItem = null;
	public static int completedTasks = 7;
	/**
	 * Stored in GameCore.stageData to mark a task as finished.
	 */
	public static int doneValue		= -20;	//  已完成的值
	
	public static int borderGap		= 2;
	public int	   frameIndex		= 0;
	public int	   selectedRow		= 1;
	
	public int		stateFour	  	= 4;
	
	public static int TIER_MID			= 2;
	//  菜单选项代码
	public static int levelTwo			= 2;
	public static int levelThree		= 3;
	public static int levelFour			= 4;
	public static int levelZero			= 0;
	public static int levelOne			= 1;
	public static int menuWhisper		= 8;
	public static int maxSlots			= 10;
	public static int menuDescend		= 11;
	
	public static int introFrames			= 0;
	
	/**
	 * The record order here must match load() exactly. Each array is written as its length
	 * followed by its values, and a null array is written as length 0.
	 */
	public void save(DataOutputStream out) {
		boolean chunked = true;
		try {
			if (items != null) {
				out.writeInt(items.length);
				for (int entry = 0; entry < items.length; entry++) {
					if (chunked) {
						// Progress marks fall at one third, one half and the last entry. For a
						// length of 6 that is entries 2, 3 and 5. When these indexes coincide, as
						// with a length of 1 or 2, only the first matching mark is drawn.
						if (entry == items.length / 3) {
							drawLoading(GameCore.graphics, '7');
						} else if (entry == items.length / 2) {
							drawLoading(GameCore.graphics, '<');
						} else if (entry == items.length - 1) {
							drawLoading(GameCore.graphics, '?');
						}
					}
					items[entry].save(out);
				}
			} else {
				out.writeInt(0);
			}
			if (slots != null) {
				out.writeInt(slots.length);
				for (int entry = 0; entry < slots.length; entry++) {
					if (slots[entry] != null) {
						if (chunked) {
							if (entry == slots.length / 3) {
								drawLoading(GameCore.graphics, 'D');
							} else if (entry == slots.length / 2) {
								drawLoading(GameCore.graphics, 'F');
							} else if (entry == slots.length - 1) {
								drawLoading(GameCore.graphics, 'I');
							}
						}
						// Each slot starts with a marker: 0 means a saved Hero follows, and -1
						// means the slot is empty. load() reads the marker before deciding whether
						// to read a Hero.
						out.writeInt(0);
						slots[entry].save(out);
					} else {
						out.writeInt(-1);
					}
				}
			} else {
				out.writeInt(0);
			}
			if (activeTaskIds != null) {
				out.writeInt(activeTaskIds.length);
				for (int entry = 0; entry < activeTaskIds.length; entry++) {
					if (chunked) {
						if (entry == activeTaskIds.length / 3) {
							drawLoading(GameCore.graphics, 'N');
						} else if (entry == activeTaskIds.length / 2) {
							drawLoading(GameCore.graphics, 'R');
						} else if (entry == activeTaskIds.length - 1) {
							drawLoading(GameCore.graphics, 'U');
						}
					}
					out.writeInt(activeTaskIds[entry]);
				}
			} else {
				out.writeInt(0);
			}
			// A 1 or 0 flag says whether a Hero record follows.
			if (currentEffect != null) {
				out.writeInt(1);
				currentEffect.save(out);
			} else {
				out.writeInt(0);
			}
			if (chunked) {
				drawLoading(GameCore.graphics, 'X');
			}
			if (cellValues != null) {
				out.writeInt(cellValues.length);
				for (int entry = 0; entry < cellValues.length; entry++) {
					out.writeInt(cellValues[entry]);
				}
			} else {
				out.writeInt(0);
			}
			if (thresholds != null) {
				out.writeInt(thresholds.length);
				for (int entry = 0; entry < thresholds.length; entry++) {
					out.writeInt(thresholds[entry]);
				}
			} else {
				out.writeInt(0);
			}
			if (counters != null) {
				out.writeInt(counters.length);
				for (int entry = 0; entry < counters.length; entry++) {
					out.writeInt(counters[entry]);
				}
			} else {
				out.writeInt(0);
			}
			out.writeInt(pageCount);
			out.writeInt(pageIndex);
			if (chunked) {
				drawLoading(GameCore.graphics, 'Z');
			}
		} catch (IOException ex) {
			// A write failure ends the save early, so whatever was written so far is left in the
			// stream.
			GameCore.showFatalMessage(ex.toString());
		}
	}
	
	public void load(DataInputStream in) {
		try {
			// A count of 0 turns items into null, not into an empty array.
			int count = in.readInt();
			if (count != 0) {
				items = new Hero[count];
				for (int entry = 0; entry < items.length; entry++) {
					items[entry] = new Hero();
					items[entry].load(in);
				}
			} else {
				items = null;
			}
			count = in.readInt();
			// A slot count of 0 leaves the existing slots array unchanged.
			if (count != 0) {
				slots = new Hero[count];
				for (int entry = 0; entry < slots.length; entry++) {
					if (in.readInt() == -1) {
						slots[entry] = null;
					} else {
						slots[entry] = new Hero();
						slots[entry].load(in);
					}
				}
			}
			count = in.readInt();
			if (count != 0) {
				activeTaskIds = new int[count];
				for (int entry = 0; entry < activeTaskIds.length; entry++) {
					activeTaskIds[entry] = in.readInt();
				}
			} else {
				activeTaskIds = null;
			}
			// A flag of 0 leaves any existing currentEffect in place.
			if (in.readInt() != 0) {
				currentEffect = new Hero();
				currentEffect.load(in);
			}
			count = in.readInt();
			if (count != 0) {
				cellValues = new int[count];
				for (int entry = 0; entry < cellValues.length; entry++) {
					cellValues[entry] = in.readInt();
				}
			} else {
				cellValues = null;
			}
			count = in.readInt();
			if (count != 0) {
				thresholds = new int[count];
				for (int entry = 0; entry < thresholds.length; entry++) {
					thresholds[entry] = in.readInt();
				}
			} else {
				thresholds = new int[] { 0, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500, 1600 };
			}
			count = in.readInt();
			if (count != 0) {
				counters = new int[count];
				for (int entry = 0; entry < counters.length; entry++) {
					counters[entry] = in.readInt();
				}
			} else {
				// An empty counters list is restored as a single zero, matching reset().
				counters = new int[1];
				counters[0] = 0;
			}
			pageCount = in.readInt();
			pageIndex = in.readInt();
		} catch (IOException ex) {
			GameCore.showFatalMessage(ex.toString());
		}
	}
	
	public void reset() { //  对HUD属性复位
		items = null;
		slots = new Hero[2];
		activeTaskIds = null;
		counts = null;
		thresholds = new int[] { 0, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500 };
		counters = new int[1];
		counters[0] = 0;
		slots[1] = new Hero();
		// Slot 1 always starts with the Hero built from id 26, and slot 0 starts empty.
		slots[1].initFromId(26);
	}
	
	/**
	 * Always returns true. It completes every active flag task whose scene and npc index match and
	 * that is not already marked done.
	 */
	public boolean checkCompletion(Actor npc) {
		
		if (activeTaskIds == null) {
			return true;
		}
		for (int entry = 0; entry < activeTaskIds.length; entry++) {
			if (
				GameCore.sceneManager.getQuestValue4(activeTaskIds[entry]) == ResourceTables.KIND_FLAG && 
				GameCore.sceneManager.getQuestValue5(activeTaskIds[entry]) == GameCore.sceneId && 
				GameCore.sceneManager.getQuestValue6(activeTaskIds[entry]) == npc.index && 
				GameCore.stageData[activeTaskIds[entry]] != doneValue
			) {
				UiRenderer.textColor = 0;
				UiRenderer.showTitledTip(GameCore.graphics, new StringBuffer().append(GameCore.sceneManager.getQuestString(activeTaskIds[entry])).append("完成任务|").append(claimItemReward(activeTaskIds[entry])).toString(), 100);
				GameCore.hud.addReward(activeTaskIds[entry], 200);
				GameCore.stageData[activeTaskIds[entry]] = doneValue;
				GameCore.skillPoints++;
				// Equality is used so the bonus fires only once, at the moment the count reaches
				// exactly 100.
				if (GameCore.skillPoints == 100) {
					GameCore.hud.addAchievementProgress(15, this.TIER_MID);
					GameCore.hud.addReward(15, 600);
				}
				removePendingId(activeTaskIds[entry]);
				// The list is checked again after removal. If it is now null, the method returns
				// here instead of reading length from a null array.
				if (activeTaskIds == null) {
					return true;
				}
			}
		}
		return true;
	}
	
	/**
	 * Advances counter tasks and tiered tasks whose target matches targetId by one step, then
	 * completes any task that reaches its goal in getQuestValue6.
	 */
	public void advanceProgress(int targetId) {
		int offset = 0;
		if (activeTaskIds == null) {
			return;
		}
		for (int entry = 0; entry < activeTaskIds.length; entry++) {
			if (GameCore.sceneManager.getQuestValue4(activeTaskIds[entry]) == ResourceTables.KIND_COUNTER) {
				
				// The progress value lives in stageData under the task id. It is capped at the
				// goal so it cannot go past it.
				if (
					GameCore.sceneManager.getQuestValue5(activeTaskIds[entry]) == targetId && 
					GameCore.stageData[activeTaskIds[entry]] < GameCore.sceneManager.getQuestValue6(activeTaskIds[entry])
				) {
					GameCore.stageData[activeTaskIds[entry]] += 1;
					if (GameCore.stageData[activeTaskIds[entry]] == GameCore.sceneManager.getQuestValue6(activeTaskIds[entry])) {
						UiRenderer.textColor = 0;
						UiRenderer.showTitledTip(GameCore.graphics, new StringBuffer().append(GameCore.sceneManager.getQuestString(activeTaskIds[entry])).append("完成任务|").append(claimItemReward(activeTaskIds[entry])).toString(), 100);
						GameCore.hud.addReward(activeTaskIds[entry], 200);
						removePendingId(activeTaskIds[entry]);
						GameCore.skillPoints++;
						if (GameCore.skillPoints == 100) {
							GameCore.hud.addAchievementProgress(15, this.TIER_MID);
							GameCore.hud.addReward(15, 600);
						}
						if (activeTaskIds == null) {
							return;
						}
					}
				}
			} else if (
				GameCore.sceneManager.getQuestValue4(activeTaskIds[entry]) == 
				ResourceTables.KIND_TIERED && 
				GameCore.sceneManager.getQuestValue5(activeTaskIds[entry]) == 
				targetId && 
				(
					GameCore.sceneManager.getQuestValue7(activeTaskIds[entry]) == 0
					|| GameCore.sceneManager.getQuestValue7(activeTaskIds[entry]) == 1 && slots[0].getKind() == ResourceTables.TIER_ONE
					|| GameCore.sceneManager.getQuestValue7(activeTaskIds[entry]) == 2 && slots[0].getKind() == ResourceTables.TIER_TWO
					|| GameCore.sceneManager.getQuestValue7(activeTaskIds[entry]) == 3 && slots[0].getKind() == ResourceTables.TIER_THREE
				)
			) {
				//  编号48起的任务，进度存放在后移5位的位置
				if (activeTaskIds[entry] >= 48) {
					// For example, task 48 keeps its progress in stageData[53]. offset is never
					// set back to 0 inside the loop.
					offset = 5;
				}
				if (GameCore.stageData[activeTaskIds[entry] + offset] < GameCore.sceneManager.getQuestValue6(activeTaskIds[entry])) {
					GameCore.stageData[activeTaskIds[entry] + offset] += 1;
					if (GameCore.stageData[activeTaskIds[entry] + offset] == GameCore.sceneManager.getQuestValue6(activeTaskIds[entry])) {
						UiRenderer.textColor = 0;
						// Tiered tasks overwrite their progress with doneValue once they finish,
						// which counter tasks in the branch above do not.
						GameCore.stageData[activeTaskIds[entry] + offset] = doneValue;
						UiRenderer.showTitledTip(GameCore.graphics, new StringBuffer().append(GameCore.sceneManager.getQuestString(activeTaskIds[entry])).append("完成任务|").append(claimItemReward(activeTaskIds[entry])).toString(), 100);
						GameCore.hud.addReward(activeTaskIds[entry], 200);
						GameCore.skillPoints++;
						if (GameCore.skillPoints == 100) {
							GameCore.hud.addAchievementProgress(15, this.TIER_MID);
							GameCore.hud.addReward(15, 600);
						}
						removePendingId(activeTaskIds[entry]);
						if (activeTaskIds == null) {
							return;
						}
					}
				}
			}
		}
	}
	

	
	public void markFlags(int scene, int itemId) {
		if (activeTaskIds == null) {
			return;
		}
		for (int entry = 0; entry < activeTaskIds.length; entry++) {
			if (
				GameCore.sceneManager.getQuestValue4(activeTaskIds[entry]) == ResourceTables.KIND_PENDING && 
				GameCore.sceneManager.getQuestValue5(activeTaskIds[entry]) == scene
			) {
				
			}
		}
	}
	
	/**
	 * Counter tasks are ready when progress equals the goal, and tasks 48 to 50 read their
	 * progress 5 slots later. Flag tasks are ready at 2, and pending tasks at -2 or -3.
	 */
	public boolean isTaskReady(int taskId) {
		if (GameCore.sceneManager.getQuestValue4(taskId) == ResourceTables.KIND_COUNTER) {
			if (taskId != 48 && taskId != 49 && taskId != 50) {
				if (GameCore.stageData[taskId] == GameCore.sceneManager.getQuestValue6(taskId)) {
					return true;
				}
			} else if (GameCore.stageData[taskId + 5] == GameCore.sceneManager.getQuestValue6(taskId)) {
				return true;
			}
		} else if (GameCore.sceneManager.getQuestValue4(taskId) == ResourceTables.KIND_FLAG) {
			if (GameCore.stageData[taskId] == 2) {
				return true;
			}
		} else if (GameCore.sceneManager.getQuestValue4(taskId) == ResourceTables.KIND_PENDING && (GameCore.stageData[taskId] == -3 || GameCore.stageData[taskId] == -2)) {
			return true;
		}
		return false;
	}

	
	/**
	 * x is used as the vertical offset and y is not used. The icon is placed so that its right and
	 * bottom edges sit at (originX, x + originY).
	 */
	public static void drawButtonIcon(Graphics graphics, int y, int x, int originX, int originY, int type) {
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		
		//  识别type
		if (type == 36) {
			graphics.drawImage(images[53], originX - frameSizes[53][0], x + originY - frameSizes[53][1], 4 | 16);
		} else if (type == 38) {
			graphics.drawImage(images[54], originX - frameSizes[54][0], x + originY - frameSizes[54][1], 4 | 16);
		} else if (type == 35) {
			graphics.drawImage(images[45], originX - frameSizes[45][0], x + originY - frameSizes[45][1], 4 | 16);
		} else if (type == 39) {
			graphics.drawImage(images[55], originX - frameSizes[55][0], x + originY - frameSizes[55][1], 4 | 16);
		} else if (type == 33) {
			graphics.drawImage(images[52], originX - frameSizes[52][0], x + originY - frameSizes[52][1], 4 | 16);	
		} else if (type == 34) {
			graphics.drawImage(images[51], originX - frameSizes[51][0], x + originY - frameSizes[51][1], 4 | 16);
		} else if (type == 37) {
			graphics.drawImage(images[56], originX - frameSizes[56][0], x + originY - frameSizes[56][1], 4 | 16);
		} else if (type == 60) {
			graphics.drawImage(images[55], originX - frameSizes[55][0], x + originY - frameSizes[55][1], 4 | 16);	
		}
		
		// The clip is reset to the full screen first, then narrowed to image 48, which is drawn 12
		// pixels lower. The clip is left narrowed when the method returns.
		graphics.setClip(originX - frameSizes[48][0], x + 12 + originY - frameSizes[48][1], frameSizes[48][0], frameSizes[48][1]);
		graphics.drawImage(images[48], originX - frameSizes[48][0], x + 12 + originY - frameSizes[48][1], 4 | 16);
	}

	public static void drawLabel(Graphics graphics, int x, int y, String text) {
		// The label box sits 20 pixels below y minus the heights of images 46 and 47. The text is
		// drawn 10 pixels in and 4 pixels down from it.
		graphics.setClip(x, y - frameSizes[46][3] - frameSizes[47][3] + 20, frameSizes[47][0], frameSizes[47][1]);
		graphics.drawImage(images[47], x, y - frameSizes[46][3] - frameSizes[47][3] + 20, 4 | 16);
		graphics.setColor(4632234);
		GameCore.drawAlignedDefault(GameCore.graphics, text, x + 10, y - frameSizes[46][3] - frameSizes[47][3] + 20 + 1 + 3, 4 | 16);
	}
	
	/**
	 * Nothing is drawn when hasFill is false. A fillLevel of -1 draws the bar and its edges
	 * without an icon. Any value other than 1 or -1 also draws the icon, using fillLevel as the
	 * drawButtonIcon type.
	 */
	public static void drawProgressBar(Graphics graphics, int x, int y, int width, int height, boolean hasFill, int fillLevel) {
		if (!hasFill) {
			return;
		}
		if (fillLevel != -1 && fillLevel != 1) {
			
			graphics.setClip(x, y, width + 96, height);
			graphics.setColor(1552);
			graphics.fillRect(x, y, width + 96, height);
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			
			GameCore.canvas.drawTransformedImage(images[35], 0, 0, frameSizes[35][2], frameSizes[35][3], GameCanvas.transformFlags(false, false), x, y - frameSizes[35][3] + 10, 4 | 16);
			// The right half is the same image mirrored and placed one image width to the right.
			GameCore.canvas.drawTransformedImage(images[35], 0, 0, frameSizes[35][2], frameSizes[35][3], GameCanvas.transformFlags(true, false), x + frameSizes[35][2], y - frameSizes[35][3] + 10, 4 | 16);
			
			GameCore.canvas.drawTransformedImage(images[36], 0, 0, frameSizes[36][2], frameSizes[36][3], GameCanvas.transformFlags(false, false), x, y + height, 4 | 16);
			GameCore.canvas.drawTransformedImage(images[36], 0, 0, frameSizes[36][2], frameSizes[36][3], GameCanvas.transformFlags(true, false), x + frameSizes[35][2], y + height, 4 | 16);
			
			
			// The arguments land in drawButtonIcon as (y, x, originX, originY). The icon's right
			// edge therefore sits at width + 96, whatever x is, and its bottom edge sits at y +
			// height.
			drawButtonIcon(GameCore.graphics, x, y, width + 96, height, fillLevel);	
			
			
		} else if (fillLevel == 1) {
			
			graphics.setClip(x, y + height - height + 4, width, height);
			graphics.setColor(1552);
			graphics.fillRect(x, y + height - height + 4, width, height - height + y);
			
		} else if (fillLevel == -1) {
			graphics.setClip(x, y, width + 96, height);
			graphics.setColor(1552);
			graphics.fillRect(x, y, width + 96, height);
			
			GameCore.canvas.drawTransformedImage(images[35], 0, 0, frameSizes[35][2], frameSizes[35][3], GameCanvas.transformFlags(false, false), x, y - frameSizes[35][3] + 10, 4 | 16);
			GameCore.canvas.drawTransformedImage(images[35], 0, 0, frameSizes[35][2], frameSizes[35][3], GameCanvas.transformFlags(true, false), x + frameSizes[35][2], y - frameSizes[35][3] + 10, 4 | 16);
			
			GameCore.canvas.drawTransformedImage(images[36], 0, 0, frameSizes[36][2], frameSizes[36][3], GameCanvas.transformFlags(false, false), x, y + height, 4 | 16);
			GameCore.canvas.drawTransformedImage(images[36], 0, 0, frameSizes[36][2], frameSizes[36][3], GameCanvas.transformFlags(true, false), x + frameSizes[35][2], y + height, 4 | 16);
		}
	}
	
	/**
	 * The parameters are used as x, y, width and height in that order, whatever their names say.
	 */
	public static void drawPanel(Graphics graphics, int originX, int x, int originY, int y, boolean hasFrame) {
		if (!hasFrame) {
			graphics.setColor(0);
			graphics.fillRect(originX, x, originY, y);
			graphics.setColor(colorHighlight);
			graphics.fillRect(originX + 1, x + 1, originY - 2, y - 2);
			graphics.setColor(colorHighlight);
			graphics.fillRect(originX + 4, x + 4, originY - 8, y - 8);
			return;
		} 
		drawFrame(graphics, originX, x, originY, y, colorHighlight);
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}
	
	/**
	 * Each recognised label gets its code at its own index, and the last slot always holds
	 * levelFour. For example, {"交易", "锻造"} gives {0, 1, 4}.
	 */
	public static int[] buildMenuCodes(String[] labels) {
		int count = 0;
		int[] result = null;
		for (int entry = 0; entry < labels.length; entry++) {
			if (labels[entry].equals("领任务")) {
				count++;
			} else if (labels[entry].equals("交任务")) {
				count++;
			} else if (labels[entry].equals("交易")) {
				count++;
			} else if (labels[entry].equals("锻造")) {
				count++;
			} else if (labels[entry].equals("秘语")) {
				count++;
			} else if (labels[entry].equals("返回营地")) {
				count++;
			} else if (labels[entry].equals("去下一层")) {
				count++;
			}
		}
		count++;
		if (count == 1) {
			result = null;
		} else {
			result = new int[count];
		}
		for (int entry = 0; entry < labels.length; entry++) {
			if (labels[entry].equals("领任务")) {
				result[entry] = levelTwo;
			} else if (labels[entry].equals("交任务")) {
				result[entry] = levelThree;
			} else if (labels[entry].equals("交易")) {
				result[entry] = levelZero;
			} else if (labels[entry].equals("锻造")) {
				result[entry] = levelOne;
			} else if (labels[entry].equals("秘语")) {
				result[entry] = menuWhisper;
			} else if (labels[entry].equals("返回营地")) {
				result[entry] = maxSlots;
			} else if (labels[entry].equals("去下一层")) {
				result[entry] = menuDescend;
			}
		}
		result[count - 1] = levelFour;
		return result;
	}
	
	/**
	 * Blocks until the choice is confirmed, redrawing every 60 ms. Returns an index into indices,
	 * or -1 when the action key cancels. Up and down wrap around.
	 */
	public int selectMenu(Graphics graphics, int[] indices, int originX, int originY) {
		int stateInit = 0;	// 0 选择选项
		int choice = 0;
		while (stateInit == 0) {
			GameCanvas.advanceFrame();
			graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			graphics.setColor(16760832);
			
			for (int entry = 0; entry < indices.length; entry++) {
				if (choice == entry) {
					// Image 57 holds two stacked frames: the top one marks the selected row and
					// the lower one the others.
					GameCore.canvas.drawTransformedImage(images[57], 0, 0, frameSizes[57][2], frameSizes[57][3], GameCanvas.transformFlags(false, false), originX - 24, originY + entry * 22, 4 | 16);	//  画选中了的
				} else {
					GameCore.canvas.drawTransformedImage(images[57], 0, frameSizes[57][3], frameSizes[57][2], frameSizes[57][3], GameCanvas.transformFlags(false, false), originX - 24, originY + entry * 22, 4 | 16);
				}
				GameUtils.drawText(graphics, menuOptions[indices[entry]], originX, originY + entry * 22 + 5, 0, 16760832, 1 | 16);
			}
			
			
			
			
			if (GameCanvas.isKeyJustPressed(1)) {	//  上
				choice -= 1;
				if (choice < 0) {
					choice = indices.length - 1;
				}
			} else if (GameCanvas.isKeyJustPressed(16)) {	//  下
				choice += 1;
				if (choice > indices.length - 1) {
					choice = 0;
				}
			} else if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
				stateInit = 1;
			} else if (GameCanvas.isActionKeyPressed()) {
				choice = -1;
				stateInit = 1;
			}
			
			
			
			GameCanvas.clearReleased();
			GameCanvas.clearKeyQueue();
			GameCore.canvas.requestRepaint();
			GameCore.waitMillis(60L);
		}
		return choice;
	}
	
	/**
	 * Shows seven fixed rows, one per frame of image 65. If handleMenuAction returns true the list
	 * closes. Otherwise the map overlay is repainted and the list stays open.
	 */
	public void showTaskList(Graphics graphics) {
		int choice = 0;
		int running = 0;	// 0 选择选项
		
		while (running == 0) {
			GameCanvas.advanceFrame();
			//  画选择框
			int labelOrder = 0;
			for (int entry = 0; entry <= 6; entry++) {
				if (choice != entry) {
					drawSlider(graphics, originX + 2 + 46, originY + 5 + 20 + entry * 22, 78, false);
					
					GameCore.canvas.drawTransformedImage(images[65], 0, frameSizes[65][3] * entry, frameSizes[65][2], frameSizes[65][3], GameCanvas.transformFlags(false, false), originX + 2 + 50, originY + 5 + 22 + labelOrder * 22, 0);
				} else {
					drawSlider(graphics, originX + 2 + 46, originY + 5 + 20 + labelOrder * 22, 78, true);
					
					GameCore.canvas.drawTransformedImage(images[65], 0, frameSizes[65][3] * entry, frameSizes[65][2], frameSizes[65][3], GameCanvas.transformFlags(false, false), originX + 2 + 50, originY + 5 + 22 + labelOrder * 22, 0);	//  画选中了的
				}
				labelOrder++;
			}
			if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(256)) {
				if (handleMenuAction(graphics, choice)) {
					running = 1;
				} else {
					GameCore.currentMap.paintOverlay(graphics);
				}
				// Keys are cleared so the same press is not read again on the next frame.
				GameCanvas.resetKeys();
			}  else if (GameCanvas.isKeyJustPressed(1)) {	//  上
				choice -= 1;
				if (choice < 0) {
					choice = 6;
				}
			} else if (GameCanvas.isKeyJustPressed(16)) {	//  下
				choice += 1;
				if (choice >= 7) {
					choice = 0;
				}
			} else if (GameCanvas.isActionKeyPressed()) {
				running = 1;
			}
			GameCanvas.resetKeys();
			GameCanvas.clearReleased();
			GameCore.canvas.requestRepaint();
			GameCore.waitMillis(60L);
		}
	}
}

/*
 * Drives the camp scene through the emulator the way a player would, then reads the game's state
 * back by reflection to check the outcome. Each test first calls camp(), which builds a new game,
 * enters scene 291 and stores emu and hud; the other helpers assume both are set, and stop() shuts
 * the emulator after every test. The helpers walk the hero by holding 4 or 6, talk to an NPC with
 * 5, move through menus with 8 and 2, and leave screens with the right soft key. The rule tests
 * also call Hud methods directly (addItems, removeAmount, advanceProgress) to set up bags and task
 * counts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/**
 * The camp (scene 291) and its NPCs: the NPC menu, the shop, forging, tasks, the floor list and the
 * save. The camp is reached as the bag's item 56 (回营符) reaches it: GameCore.enterScene(291, -1, -1,
 * -1). NPCs are talked to as a player does: walk next to one and press 5.
 */
public class CampTest {
	/**
	 * Raw key codes passed to emu.key beside the digit characters: LEFT_SOFT confirms the save
	 * dialog, and RIGHT_SOFT backs out of menus and refusal screens.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
	/** The NPCs' places in tools/levels/291.txt. */
	static final int MERCHANT = 120, TASKS = 200, TELEPORT = 280, SAVE = 360, REWARD = 170;
	/**
	 * Set only by camp(), so every test must call camp() before anything else, stop() included.
	 */
	Emulator emu;
	/**
	 * GameCore's hud object, read once the camp is up; addItems, advanceProgress and the task id
	 * fields are reached through it, while items, achievements and titleIds are read as statics of
	 * Hud.
	 */
	Object hud;

	@After
	public void stop() throws Exception {
		emu.stop();
	}

	/** New game, the sword, the first level, then the camp. */
	void camp() throws Exception {
		emu = HeroTest.firstLevel(0);
		emu.call(emu.cls("GameCore"), "enterScene", 291, -1, -1, -1);
		assertTrue("camp", emu.waitForScene(291, 10000));
		hud = emu.get("GameCore", "hud");
	}

	int gold() throws Exception {
		return ((Integer) emu.get("Player2", "gold")).intValue();
	}

	void setGold(int gold) throws Exception {
		emu.set("Player2", "gold", gold);
	}

	/** Holds 4 or 6 until the hero stands within 10 px of x. */
	void walkTo(final int x) throws Exception {
		// The direction is chosen once, from where the hero stands: for the hero at 40 and x = 120
		// it holds 6 until posX lies in 110..130. A hero that overshoots past the window keeps
		// walking the same way until the 8000 ms run out.
		assertTrue("walks to " + x, emu.holdUntil(emu.heroInt("posX") < x ? '6' : '4', new Emulator.Check() {
			public boolean ok() throws Exception {
				return Math.abs(emu.heroInt("posX") - x) <= 10;
			}
		}, 8000));
		emu.waitBetweenFrames();
	}

	/** Presses 5 (dismissing the NPC's caption) until the game thread runs the given screen. */
	void pressUntil(String frame) throws Exception {
		// Checks the frame before each 100 ms sleep and fails after 15 s.
		for (long end = System.currentTimeMillis() + 15000; !emu.showing(frame); Thread.sleep(100)) {
			assertTrue("reaches " + frame, System.currentTimeMillis() < end);
			// 5 is pressed only while the game waits on a key, so it never lands on the screen
			// being waited for.
			if (emu.showing("GameCore.waitForKeyUntil")) {
				emu.key('5');
			}
		}
	}

	/** Walks to the NPC at x, presses 5 and waits for its screen. */
	void talk(int x, String frame) throws Exception {
		walkTo(x);
		emu.key('5');
		pressUntil(frame);
	}

	/** In the NPC menu (Hud.selectMenu), moves down to the row and picks it. */
	void choose(int row, String frame) throws Exception {
		// Row 0 picks the first entry without moving the cursor.
		for (int i = 0; i < row; i++) {
			emu.key('8');
		}
		emu.key('5');
		assertTrue(frame, emu.waitFor(frame, 5000));
	}

	/** Leaves screens with the right soft key until the scene runs on its own again. */
	void back() throws Exception {
		// At most five right soft presses, each followed by idle(), which itself waits up to 1.5
		// s.
		for (int i = 0; i < 5 && !idle(); i++) {
			emu.key(RIGHT_SOFT);
		}
		assertTrue("back in the camp", idle());
	}

	boolean idle() throws Exception {
		return Emulator.until(new Emulator.Check() {
			public boolean ok() throws Exception {
				// Idle means neither the stage's script runner nor the tab menu is on the game
				// thread.
				return !emu.showing("Stage.runOpcode") && !emu.showing("Hud.runTabMenu");
			}
		}, 1500);
	}

	/** The bag: type id -> count, as "id:count" pairs in bag order. */
	String bag() throws Exception {
		Object[] items = (Object[]) emu.get("Hud", "items");
		StringBuilder s = new StringBuilder();
		// An empty bag gives "", which the forge test relies on while every item sits in the forge
		// slots.
		if (items != null) {
			for (Object item : items) {
				s.append(emu.call(item, "getTypeId")).append(':').append(emu.call(item, "getCount")).append(' ');
			}
		}
		// trim drops the trailing space after the last pair.
		return s.toString().trim();
	}

	Object bagItem(int typeId) throws Exception {
		// Returns the first slot of that type: with stacks 29:99 and 29:7 it returns the 99 stack.
		for (Object item : (Object[]) emu.get("Hud", "items")) {
			if (((Integer) emu.call(item, "getTypeId")).intValue() == typeId) {
				return item;
			}
		}
		return null;
	}

	/** Shop list open: picks the row's goods and buys the quantity (raised with 2), then "购买成功". */
	void buy(int row, int quantity) throws Exception {
		for (int i = 0; i < row; i++) {
			emu.key('8');
		}
		emu.key('5');
		assertTrue("buy dialog", emu.waitFor("Hud.showBuyDialog", 3000));
		// The quantity starts at 1, and each 2 adds one: a quantity of 10 takes nine presses.
		for (int i = 1; i < quantity; i++) {
			emu.key('2');
		}
		emu.key('5');
		emu.key('5');
	}

	/** Shop list open: buys the first goods and waits for the notice the code shows. */
	void buyFirstExpecting(String frame) throws Exception {
		buy(0, 1);
		assertTrue(frame, emu.waitFor(frame, 3000));
	}

	/** The clip of the game's drawing, as "x,y,width,height". */
	String clip() throws Exception {
		Object g = emu.get("GameCore", "graphics");
		return emu.call(g, "getClipX") + "," + emu.call(g, "getClipY") + "," + emu.call(g, "getClipWidth") + "," + emu.call(g, "getClipHeight");
	}

	// ---- one test per job ----

	@Test
	public void npcMenuOffersTheNpcsServicesAndCancels() throws Exception {
		camp();
		talk(MERCHANT, "Hud.selectMenu");
		// Called directly on Hud: two services give three codes, because 取消 is always appended.
		int[] codes = (int[]) emu.call(emu.cls("Hud"), "buildMenuCodes", (Object) new String[] { "交易", "锻造" });
		assertEquals("交易, 锻造, 取消", 3, codes.length);
		assertEquals("an NPC offering no service still gets 取消", "[4]",
				java.util.Arrays.toString((int[]) emu.call(emu.cls("Hud"), "buildMenuCodes", (Object) new String[] { "再会" })));
		// Row 2 is 取消, which hands control back to the stage's own loop.
		choose(2, "Stage.runLoop");
		assertTrue("取消 opens nothing", idle());
		walkTo(TASKS);
		emu.key('5');
		assertTrue(emu.waitFor("UiRenderer.typeTextInPanel", 3000));
		// The clip is read while a glyph is being typed and again after 5 skips the typing; the
		// two must match.
		emu.waitBetweenFrames();
		String typing = clip();
		emu.key('5');
		assertTrue(emu.waitFor("GameCore.waitForKeyUntil", 3000));
		assertEquals("5 skips the typing; each glyph's clip is popped", typing, clip());
		pressUntil("Hud.selectMenu");
		emu.key(RIGHT_SOFT);
		assertTrue("back closes the menu", idle());
		talk(MERCHANT, "Hud.selectMenu");
		choose(1, "Hud.runCombineScreen");
		back();
	}

	@Test
	public void shopSellsGoodsForGoldIntoTheBag() throws Exception {
		camp();
		setGold(1000);
		talk(MERCHANT, "Hud.selectMenu");
		choose(0, "Hud.showShop");
		buy(0, 2);
		assertTrue("购买成功", emu.waitFor("Hud.showNotice", 3000));
		emu.key('5');
		buy(1, 1);
		assertTrue(emu.waitFor("Hud.showNotice", 3000));
		emu.key('5');
		assertEquals("two 生命药 (50 each) and one 怒气药 (50)", "29:2 30:1", bag());
		// Two 生命药 and one 怒气药 at 50 each cost 150.
		assertEquals(1000 - 150, gold());
		back();

		// Opens the inventory grid; 5 on the first slot opens its action menu, and 8 moves to its
		// second action, 变卖.
		emu.characterMenu(2, "Hud.runInventoryGrid");
		emu.key('5');
		assertTrue(emu.waitFor("Hud.runItemActionMenu", 3000));
		emu.key('8');
		emu.key('5');
		assertTrue("变卖", emu.waitFor("Hud.drawQuantityPicker", 3000));
		emu.key('5');
		emu.key('5');
		back();
		assertEquals("one 生命药 sold", "29:1 30:1", bag());
		// The sale price traced: 50 * (0 + 1) * 14 / 100 = 700 / 100 = 7 gold back.
		assertEquals("for 50 * (level 0 + 1) * 14 / 100", 1000 - 150 + 7, gold());

		talk(MERCHANT, "Hud.selectMenu");
		choose(0, "Hud.showShop");

		// 40 gold is below the 50 price, so the shop shows the purchase menu instead of a notice,
		// and the bag and gold stay unchanged.
		setGold(40);
		buyFirstExpecting("Hud.runSmsSendMenu");
		emu.key(RIGHT_SOFT);
		assertEquals("too little gold buys nothing", "29:1 30:1", bag());
		assertEquals(40, gold());
		back();
	}

	@Test
	public void forgeRaisesTheTargetWithThreeMaterialsForItsPriceUpToLevelTen() throws Exception {
		camp();
		emu.set(emu.hero(), "luck", 400);
		emu.call(hud, "addItems", 17, 1, 0);
		// The sword starts at level 9, one below the cap, so a single forge reaches level 10.
		emu.set(bagItem(17), "level", 9);
		emu.call(hud, "addItems", 32, 2, 0);
		emu.call(hud, "addItems", 34, 1, 0);
		// One short of the price (9 + 1) * 500 = 5000.
		setGold(4999);
		talk(MERCHANT, "Hud.selectMenu");
		choose(1, "Hud.runCombineScreen");
		// Pressing the button with the forge empty gives only a notice.
		emu.key('5');
		assertTrue("未放入锻造装备", emu.waitFor("Hud.showNotice", 3000));
		emu.key('5');
		fillForge();
		// The two 4 presses move the cursor back onto the button after fillForge leaves it on the
		// bottom slot.
		emu.key('4');
		emu.key('4');
		emu.key('5');
		assertTrue("the price", emu.waitFor("Hud.runForgePriceDialog", 3000));
		emu.key('5');
		assertTrue("莫邪剑 at level 9 costs (9 + 1) * 500: too little gold", emu.waitFor("Hud.runSmsSendMenu", 3000));
		emu.key(RIGHT_SOFT);
		assertTrue(emu.waitLeft("Hud.runSmsSendMenu", 3000));
		assertEquals(4999, gold());
		// The refusal leaves the sword and the three materials in the forge, not the bag.
		assertEquals("the items stay in the forge", "", bag());

		// 5100 - 5000 leaves the 100 checked afterwards.
		setGold(5100);
		emu.key('5');
		assertTrue(emu.waitFor("Hud.runForgePriceDialog", 3000));
		emu.key('5');
		assertTrue("the progress bar", emu.waitFor("Hud.runLoadingBar", 3000));
		assertTrue("level 10 reached: 锻造等级已满", emu.waitFor("Hud.showNotice", 8000));
		emu.key('5');
		assertTrue("the result", emu.waitFor("Hud.drawItemPanel", 3000));
		emu.key('5');
		assertEquals(100, gold());
		Object sword = bagItem(17);
		assertEquals(10, emu.call(sword, "getLevel"));
		assertEquals("it gains the materials' table values: 铁砂 2 + 铁砂 2 + 铁矿 4", 38, ((Integer) emu.get(sword, "attack")).intValue());
		// Beside its materials after a success (outside), its panel shows the sums, crit and mp too
		// (a material's 100 adds digits: the placeholder digits look alike).
		Object material = emu.cls("Hero").newInstance();
		emu.call(material, "initFromId", 32);
		// For each stat three panels are drawn: with the material's 100, with the material's 0,
		// and with the material's 0 but the sword's own value raised by 100. The first must match
		// the third, so the panel draws the sum, and must differ from the second, so the stat is
		// drawn at all.
		for (String stat : new String[] { "crit", "mp" }) {
			int own = (Integer) emu.get(sword, stat);
			emu.set(material, stat, 100);
			int[] sum = forgePanel(sword, material);
			emu.set(material, stat, 0);
			int[] alone = forgePanel(sword, material);
			emu.set(sword, stat, own + 100);
			assertTrue(stat + ": the sum", java.util.Arrays.equals(sum, forgePanel(sword, material)));
			emu.set(sword, stat, own);
			assertFalse(stat + ": drawn", java.util.Arrays.equals(sum, alone));
		}
		// A pending pickup count set as an item reaches level 4 stays its passive through the next level-up.
		Object item = emu.cls("Hero").newInstance();
		emu.call(item, "initFromId", 17);
		// The pickup count is set before setLevel(4), and levelUp must keep it as the passive.
		emu.set("GameCore", "pickupCount", 20);
		emu.call(item, "setLevel", 4);
		emu.call(item, "levelUp");
		assertEquals(20, emu.call(item, "getPassive"));

		// Three more 铁砂 refill the slots, so the refusal below comes only from the target now
		// being level 10.
		emu.call(hud, "addItems", 32, 3, 0);
		fillForge();
		emu.key('4');
		emu.key('4');
		emu.key('5');
		assertTrue("a level-10 target is refused before the price", emu.waitFor("Hud.showNotice", 3000));
		assertFalse(emu.showing("Hud.runForgePriceDialog"));
		emu.key('5');
		back();
		// The three 铁砂 come back as one stack.
		assertEquals("leaving returns the items", "17:1 32:3", bag());
		assertEquals(100, gold());
	}

	/** The forge's stat panel of the target beside one material, after a success (outside: the sums). */
	int[] forgePanel(Object target, Object material) throws Exception {
		javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 120);
		emu.call(target, "drawStatsWithEquipment", image.getGraphics(), 0, 0, material, null, null, true);
		int[] rgb = new int[240 * 120];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 120);
		return rgb;
	}

	/** In the forge, on the button: target (6, 5), then the middle (6), top (2) and bottom (8 8) slots. */
	void fillForge() throws Exception {
		emu.key('6');
		pickFirst();
		emu.key('6');
		pickFirst();
		emu.key('2');
		pickFirst();
		emu.key('8');
		emu.key('8');
		pickFirst();
	}

	void pickFirst() throws Exception {
		emu.key('5');
		assertTrue("the bag's items", emu.waitFor("Hud.chooseItem", 3000));
		emu.key('5');
		assertTrue(emu.waitLeft("Hud.chooseItem", 3000));
	}

	@Test
	public void tasksAreAcceptedProgressedAndHandedInForTheirReward() throws Exception {
		camp();
		talk(TASKS, "Hud.selectMenu");
		choose(0, "Hud.showTaskOffers");
		// The offer list as shown: task ids 0 to 4, then 44.
		assertEquals("[0, 1, 2, 3, 4, 44]", java.util.Arrays.toString((int[]) emu.get(hud, "listedTaskIds")));
		emu.frame();
		int[] list = emu.screen();
		// At y = 53, 82, 111, 140 and 169 (29 px apart, on a 176 px wide screen), the pixel at x
		// 15 must equal the one at x 21.
		for (int y = 53; y < 170; y += 29) {
			assertEquals("the corner of the row frame above y " + y + " stays in its clip", list[y * 176 + 21], list[y * 176 + 15]);
		}
		// Down five rows (the list scrolls one), up four to the top visible row, open it and go back.
		for (int i = 0; i < 9; i++) {
			// Five rows down, then four back up.
			emu.key(i < 5 ? '8' : '2');
		}
		emu.key('5');
		assertTrue("the task in the scrolled list's top row", emu.waitFor("Hud.runTaskDetail", 3000));
		emu.key(RIGHT_SOFT);
		assertTrue(emu.waitLeft("Hud.runTaskDetail", 3000));
		assertTrue("the cursor steps back a row and the list scrolls to keep it in sight", selectedRowShown());
		// accept(2) and then accept(1) leave ids 2 and 3 active, because each accepted task leaves
		// the list and the cursor steps back a row.
		accept(2);
		accept(1);
		back();
		assertEquals("收集铁矿 and 收集铜矿", "[2, 3]", java.util.Arrays.toString((int[]) emu.get(hud, "activeTaskIds")));

		talk(TASKS, "Hud.selectMenu");
		choose(1, "Hud.runTaskList");
		// With no qualifying task the list is null, and 5 simply closes the screen.
		assertNull("no task can be handed in without its items", emu.get(hud, "listedTaskIds"));
		emu.key('5');
		assertTrue(idle());
		assertEquals("[2, 3]", java.util.Arrays.toString((int[]) emu.get(hud, "activeTaskIds")));
		assertEquals(0, gold());

		// Six 铁矿 for task 2, which takes five, so one stays in the bag.
		emu.call(hud, "addItems", 34, 6, 0);
		talk(TASKS, "Hud.selectMenu");
		choose(1, "Hud.runTaskList");
		assertEquals("only the task with 5 铁矿 in the bag", "[2]", java.util.Arrays.toString((int[]) emu.get(hud, "listedTaskIds")));
		emu.key('5');
		assertTrue("完成任务", emu.waitFor("UiRenderer.showTitledTip", 3000));
		emu.key('5');
		assertTrue(idle());
		assertEquals("[3]", java.util.Arrays.toString((int[]) emu.get(hud, "activeTaskIds")));
		assertEquals("5 铁矿 handed in", "34:1", bag());
		assertEquals("the task's gold", 150, gold());
		// The reward lies at REWARD and is picked up by walking over it.
		walkTo(REWARD);
		assertTrue("the reward 铁砂 is picked up", Emulator.until(new Emulator.Check() {
			public boolean ok() throws Exception {
				return bag().equals("34:1 32:1");
			}
		}, 3000));
	}

	/** Whether one of the task list's five rows is drawn in the selected row's red (Hud.showTaskOffers). */
	boolean selectedRowShown() throws Exception {
		emu.frame();
		int[] rgb = emu.screen();
		// The list starts below the top border: 15 plus the height entry of the first frame size.
		int top = 15 + ((int[][]) emu.get("Hud", "frameSizes"))[0][3];
		for (int y = top; y < top + 29 * 5; y++) {
			for (int x = 15; x < 15 + 146; x++) {
				// Alpha is masked off, so only the colour itself has to be pure red.
				if ((rgb[y * 176 + x] & 0xFFFFFF) == 0xFF0000) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Accept list open: moves down the given rows, opens the task and accepts it. The task leaves
	 * the list and the cursor steps back a row (Hud.showTaskOffers).
	 */
	void accept(int down) throws Exception {
		for (int i = 0; i < down; i++) {
			emu.key('8');
		}
		emu.key('5');
		assertTrue("the task's text", emu.waitFor("Hud.runTaskDetail", 3000));
		emu.key('5');
		assertTrue(emu.waitLeft("Hud.runTaskDetail", 3000));
	}

	@Test
	public void floorListEntersAReachedFloorWithItsStory() throws Exception {
		camp();
		// Scene 22 as the highest reached makes highestFloor return 1: floors 0 and 1.
		emu.set("GameCore", "maxSceneReached", 22);
		assertEquals("floors 0 and 1 reached", 1, emu.call(emu.cls("DropTable"), "highestFloor"));
		talk(TELEPORT, "Hud.showStageList");
		// From floor 0 the first 8 selects floor 1 and the second wraps back to 0.
		emu.key('8');
		emu.key('8');
		emu.key('5');
		assertTrue("8 wraps from floor 1 back to floor 0", emu.waitForScene(0, 10000));
		assertEquals("the loading screen's story text of floor 0", 0, emu.get("GameCore", "menuIndex"));
	}

	@Test
	public void saveKeeperWritesRecordOne() throws Exception {
		camp();
		talk(SAVE, "UiRenderer.showChoiceDialog");
		emu.key(LEFT_SOFT);
		assertTrue("存档成功", emu.waitFor("UiRenderer.showTip", 5000));
		RecordStore rs = RecordStore.openRecordStore("470gamesave", false);
		byte[] record;
		try {
			record = rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
		int stageData = ((int[]) emu.get("GameCore", "stageData")).length;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		// Skips 4 bytes for each stageData entry and then 471 more; the next int must be the camp
		// scene.
		in.skipBytes(4 * stageData + 180 + 291);
		assertEquals("the saved scene", 291, in.readInt());
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void bagStacksTo99AndHoldsAtMost36Slots() throws Exception {
		camp();
		setGold(10000);
		// 95 生命药 plus the 10 bought below gives 105, which splits into 99 and 6.
		emu.call(hud, "addItems", 29, 95, 0);
		talk(MERCHANT, "Hud.selectMenu");
		choose(0, "Hud.showShop");
		buy(0, 10);
		assertTrue(emu.waitFor("Hud.showNotice", 3000));
		emu.key('5');
		assertEquals("a stack holds 99, the rest opens a new one", "29:99 29:6", bag());
		assertEquals("10 * 50", 10000 - 500, gold());

		// Two 生命药 slots plus 34 swords (each its own slot) fill 36 slots.
		emu.call(hud, "addItems", 17, 34, 0);
		assertEquals(36, ((Object[]) emu.get("Hud", "items")).length);
		// 怒气药 (row 1) would need a new slot, so it is refused and no gold is taken.
		buy(1, 1);
		assertTrue("背包已满", emu.waitFor("Hud.showNotice", 3000));
		emu.key('5');
		assertEquals("a 37th slot is refused", 36, ((Object[]) emu.get("Hud", "items")).length);
		assertEquals(10000 - 500, gold());
		// 2 moves the cursor from row 1 back up to row 0, whose 生命药 can still join the stack of 6.
		emu.key('2');
		buy(0, 1);
		assertTrue("购买成功", emu.waitFor("Hud.showNotice", 3000));
		emu.key('5');
		assertTrue("a stack with room still takes more", bag().startsWith("29:99 29:7 "));
		assertEquals(10000 - 550, gold());
		back();
		// 106 is both stacks' total; the call is given the first stack.
		emu.call(hud, "removeAmount", bagItem(29), 99 + 7);
		assertFalse("no emptied slot stays", java.util.Arrays.asList((Object[]) emu.get("Hud", "items")).contains(null));
		assertEquals("spending both 生命药 stacks leaves the 34 swords", String.join(" ", java.util.Collections.nCopies(34, "17:1")), bag());
	}

	/** A kill of the monster type that completes a task: its tip shows, 5 closes it. */
	void lastKill(final int type, String message) throws Exception {
		// advanceProgress runs on its own thread because it does not return until the tip is
		// closed; this thread waits for the tip, presses 5, then joins for up to 10 s.
		Thread kill = new Thread() {
			public void run() {
				try {
					emu.call(hud, "advanceProgress", type);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		kill.start();
		assertTrue(message, emu.waitFor("UiRenderer.showTitledTip", 3000));
		emu.key('5');
		kill.join(10000);
	}

	@Test
	public void killAndTalkTasksCompleteByPlayAndTheHundredthEarnsAnAchievement() throws Exception {
		camp();
		talk(TASKS, "Hud.selectMenu");
		choose(0, "Hud.showTaskOffers");
		// Row 0 and then four rows down accept tasks 0 and 44.
		accept(0);
		accept(4);
		back();
		assertEquals("讨伐天邪鬼 and the hermit's commission", "[0, 44]",
				java.util.Arrays.toString((int[]) emu.get(hud, "activeTaskIds")));

		// Nineteen kills of type 15 leave the task's count in stageData[0] one short of 20.
		for (int i = 0; i < 19; i++) {
			emu.call(hud, "advanceProgress", 15);
		}
		final int[] stageData = (int[]) emu.get("GameCore", "stageData");
		assertEquals("19 of 20 天邪鬼", 19, stageData[0]);
		assertEquals(0, gold());
		walkTo(40);
		lastKill(15, "the 20th completes it");
		assertEquals("[44]", java.util.Arrays.toString((int[]) emu.get(hud, "activeTaskIds")));
		assertEquals("its gold", 100, gold());
		assertEquals("its reward, 生命药 x 3", "29:3", bag());

		// 99 tasks already done make the talk task the hundredth, which earns 任务达人.
		emu.set("GameCore", "tasksDone", 99);
		// Walking right while holding 6 reaches the hermit; release runs in finally, so a failed
		// wait does not leave the key held.
		emu.press('6');
		try {
			assertTrue("touching the hermit completes the talk task", emu.waitFor("UiRenderer.showTitledTip", 8000));
		} finally {
			emu.release('6');
		}
		emu.key('5');
		assertTrue(Emulator.until(new Emulator.Check() {
			public boolean ok() throws Exception {
				return emu.get(hud, "activeTaskIds") == null;
			}
		}, 3000));
		// A finished task's counter is stored as -20.
		assertEquals("done", -20, stageData[44]);
		assertEquals("task 500, achievement 任务达人 5000", 100 + 500 + 5000, gold());
		// Slot 15 of the achievements holds 1502 once 任务达人 is earned at the middle tier.
		assertEquals("任务达人 earned at TIER_MID", 1502, ((int[]) emu.get("Hud", "achievements"))[15]);
		assertTrue("获得成就:", java.util.Arrays.asList((Object[]) emu.get(emu.stage(), "messageLines")).contains("获得成就:"));
		assertTrue("titles 降妖师 (task) and 任务达人 (achievement)",
				java.util.Arrays.toString((int[]) emu.get("Hud", "titleIds")).endsWith(", 9, 15]"));

		// The active tasks are set directly, and stageData[21] = 19 puts 讨伐焚火怪 one kill short, so
		// a single type-24 kill completes it and also counts for task 48.
		emu.set(hud, "activeTaskIds", new int[] { 21, 48 });
		stageData[21] = 19;
		lastKill(24, "the 20th 焚火怪 completes 讨伐焚火怪");
		assertEquals("and counts for 剑之试炼 (task 48, in stageData[53]) too", 1, stageData[53]);
	}
}

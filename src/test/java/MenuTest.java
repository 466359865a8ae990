/*
 * Checks the in-game menus by pressing keys in an Emulator started in the first level and reading
 * the game's fields by reflection: 5 confirms, 2, 8, 4 and 6 move, the right soft key backs out,
 * and the left soft key opens the system menu or answers yes. Most tests first seed some state,
 * either through addItems, addPendingId or addAchievementProgress or by setting a field directly.
 * They then open one tab or row, wait for the screen method they expect and assert on the bag,
 * gold, slots or HP. The table test instead loads ResourceTables twice in separate class loaders
 * and compares the fields read from whole and from capped streams.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Objects;

import org.junit.After;
import org.junit.Test;

/**
 * The in-game menus: the character menu (right soft: six tabs) and the system menu (left soft:
 * seven rows), each driven through the keys in the first level.
 */
public class MenuTest {
	/**
	 * The key codes the emulator reports for the two soft keys.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
	Emulator emu;
	/**
	 * The game's Hud, fetched by start; the bag, slots, titles and tasks are read and changed
	 * through it.
	 */
	Object hud;

	@After
	public void stop() throws Exception {
		if (emu != null) {
			emu.stop();
		}
	}

	/** New game with the sword, in the first level. */
	void start() throws Exception {
		emu = HeroTest.firstLevel(0);
		hud = emu.get("GameCore", "hud");
	}

	/** Waits until the screen (a method "Class.method") is left. */
	void left(String screen) throws Exception {
		assertTrue("left " + screen, emu.waitLeft(screen, 3000));
	}

	/**
	 * The bag as the Hud's items array; the tests read cell 0 as the first item added.
	 */
	Object[] items() throws Exception {
		return (Object[]) emu.get(hud, "items");
	}

	int type(Object item) throws Exception {
		return ((Integer) emu.get(item, "typeId")).intValue();
	}

	/**
	 * An item's rank is its count field, the stack size that the use and sell tests watch fall.
	 */
	int rank(Object item) throws Exception {
		return ((Integer) emu.get(item, "count")).intValue();
	}

	int gold() throws Exception {
		return ((Integer) emu.call(emu.hero(), "getGold")).intValue();
	}

	/**
	 * ResourceTables (the titles, skills, tasks and achievements the menus show) from the game's
	 * classes in a plain class loader whose resource streams give at most max bytes a read (0: all
	 * asked for), as a device's streams may.
	 */
	static Object tables(final int max) throws Exception {
		// Finds the directory holding the game's classes through ResourceTables.class; the null
		// parent keeps the loader below off the test class path.
		URL classes = MenuTest.class.getClassLoader().getResource("ResourceTables.class");
		ClassLoader loader = new URLClassLoader(new URL[] { new URL(classes, ".") }, null) {
			// javax classes are delegated to the test's loader, and every other class, the game's
			// included, is defined anew by this loader.
			protected Class<?> findClass(String name) throws ClassNotFoundException {
				return name.startsWith("javax.") ? MenuTest.class.getClassLoader().loadClass(name) : super.findClass(name);
			}

			public InputStream getResourceAsStream(String name) {
				// With max above 0, each read is capped: a 10-byte request returns at most 3 bytes
				// when max is 3. FilterInputStream's read(byte[]) goes through this override as
				// well, while single-byte reads are not capped.
				return max == 0 ? super.getResourceAsStream(name) : new FilterInputStream(super.getResourceAsStream(name)) {
					public int read(byte[] b, int off, int len) throws IOException {
						return super.read(b, off, Math.min(len, max));
					}
				};
			}
		};
		// forName with initialize set to true runs ResourceTables' static setup under this loader
		// before newInstance builds the tables.
		return Class.forName("ResourceTables", true, loader).newInstance();
	}

	@Test(timeout = 20000)
	public void theTablesReadTheSameFromAStreamThatGivesFewerBytesPerRead() throws Exception {
		// One instance is read with uncapped streams, the other three bytes at a time.
		Object whole = tables(0), parts = tables(3);
		for (Field f : whole.getClass().getDeclaredFields()) {
			// Only instance fields are compared. Each must be non-null in the whole read and
			// deep-equal to the same field of the other instance, so arrays are compared element
			// by element.
			if (!Modifier.isStatic(f.getModifiers())) {
				Field g = parts.getClass().getDeclaredField(f.getName());
				f.setAccessible(true);
				g.setAccessible(true);
				assertTrue(f.getName(), f.get(whole) != null && Objects.deepEquals(f.get(whole), g.get(parts)));
			}
		}
	}

	// ---- character menu, one test per tab ----

	@Test
	public void statsTabShowsTheTitlesAndEquipsOne() throws Exception {
		start();
		// Tab 0, the stats tab, whose screen is Hud.drawMainMenu.
		emu.characterMenu(0, "Hud.drawMainMenu");
		emu.key('5');
		assertTrue("titles", emu.waitFor("Hud.chooseTitle", 3000));
		// 8 moves to the second title before confirming; the two asserts below check that type 6
		// is worn and that the ids [3, 0] are left in the list.
		emu.key('8');
		emu.key('5');
		assertTrue("title detail", emu.waitFor("Hud.showItemDetail", 3000));
		emu.key('5');
		left("Hud.showItemDetail");
		assertEquals("the second title, 符士, is worn", 6, type(emu.get(hud, "currentTitle")));
		assertEquals("剑士 goes back to the list", "[3, 0]", java.util.Arrays.toString((int[]) emu.get(hud, "titleIds")));
		// Three right-soft presses back out one screen each: the title list, the stats tab, then
		// the tab menu.
		emu.key(RIGHT_SOFT);
		left("Hud.chooseTitle");
		emu.key(RIGHT_SOFT);
		left("Hud.drawMainMenu");
		emu.key(RIGHT_SOFT);
		left("Hud.runTabMenu");
	}

	@Test
	public void equipmentTabEquipsAWeaponAndArmourAndOffersOnlyWhatFitsTheSlot() throws Exception {
		start();
		// Adds type 27 (the armour the slot takes later) and type 21 (the spear). The third
		// argument is 0 here and 2 for the level-2 item in the sell-price test.
		emu.call(hud, "addItems", 27, 1, 0);
		emu.call(hud, "addItems", 21, 1, 0);
		emu.characterMenu(1, "Hud.showEquipment");
		emu.key('5');
		assertTrue("weapon picker", emu.waitFor("Hud.pickItem", 3000));
		// 6 moves to the armour's cell. Confirming there leaves the picker open and the weapon at
		// 17, the sword.
		emu.key('6');
		emu.key('5');
		assertTrue("the armour is not offered for the weapon: the empty cell does nothing", emu.showing("Hud.pickItem"));
		assertEquals(17, type(((Object[]) emu.get(hud, "slots"))[0]));
		emu.key('4');
		emu.key('5');
		left("Hud.pickItem");
		assertEquals("the spear is equipped", 21, type(((Object[]) emu.get(hud, "slots"))[0]));
		// Equipping the spear here sets coins to 6, the value the home scene gives the spear in
		// HeroTest.
		assertEquals("the spear's weapon", 6, emu.get("GameCore", "coins"));
		emu.key('8');
		emu.key('5');
		assertTrue("armour picker", emu.waitFor("Hud.pickItem", 3000));
		emu.key('5');
		left("Hud.pickItem");
		assertEquals(27, type(((Object[]) emu.get(hud, "slots"))[1]));
		Object[] bag = items();
		assertEquals("the sword and the old armour back in the bag", 2, bag.length);
		assertEquals(17, type(bag[0]));
		assertEquals(26, type(bag[1]));
		// The hero's attack and maximum HP count what the spear, the armour and the title add.
		Object hero = emu.hero();
		// Each row holds the base field, its getter and the stat id passed to getStatValue: 4 for
		// attack, 8 for max HP.
		for (String[] stat : new String[][] { { "attack", "getAttack", "4" }, { "maxHp", "getMaxHp", "8" } }) {
			int with = (Integer) emu.get(hero, stat[0]);
			// Adds what the weapon slot, the armour slot and the worn title each give. The getter
			// must equal the base plus all three, and the sum must be above the base.
			for (Object gear : new Object[] { ((Object[]) emu.get(hud, "slots"))[0], ((Object[]) emu.get(hud, "slots"))[1], emu.get(hud, "currentTitle") }) {
				with += (Integer) emu.call(gear, "getStatValue", Integer.valueOf(stat[2]), gear);
			}
			assertTrue(stat[0] + " grows with the gear", with > (Integer) emu.get(hero, stat[0]));
			assertEquals(with, emu.call(hero, stat[1]));
		}
		emu.key(RIGHT_SOFT);
		left("Hud.showEquipment");
	}

	@Test
	public void bagTabUsesAPotionButNotAtFullHp() throws Exception {
		start();
		// Two potions of type 29. At full HP the first confirm shows the notice, and the stack
		// stays at 2.
		emu.call(hud, "addItems", 29, 2, 0);
		emu.characterMenu(2, "Hud.runInventoryGrid");
		emu.key('5');
		assertTrue("item actions", emu.waitFor("Hud.runItemActionMenu", 3000));
		emu.key('5');
		assertTrue("生命已满", emu.waitFor("Hud.showNotice", 3000));
		emu.key('5');
		left("Hud.showNotice");
		assertEquals("nothing used", 2, rank(items()[0]));
		// With hp lowered to 10 the potion can be used, so the same keys now reach runUseItem.
		emu.set(emu.hero(), "hp", 10);
		emu.key('5');
		assertTrue(emu.waitFor("Hud.runItemActionMenu", 3000));
		emu.key('5');
		assertTrue("potion used", emu.waitFor("Hud.runUseItem", 3000));
		assertTrue("healed", emu.heroInt("hp") > 10);
		emu.key('5');
		left("Hud.runUseItem");
		assertEquals("one used", 1, rank(items()[0]));
		emu.key(RIGHT_SOFT);
		left("Hud.runInventoryGrid");
	}

	@Test
	public void bagTabSellsAStackButOffersOnlyTheDetailForWhatCannotBeSold() throws Exception {
		start();
		// Type 55 offers only its detail. Type 34 is a stack of 3.
		emu.call(hud, "addItems", 55, 1, 0);
		emu.call(hud, "addItems", 34, 3, 0);
		int gold = gold();
		emu.characterMenu(2, "Hud.runInventoryGrid");
		emu.key('5');
		assertTrue(emu.waitFor("Hud.runItemActionMenu", 3000));
		emu.key('8');
		emu.key('5');
		assertTrue("凌云剑: only its detail", emu.waitFor("Hud.drawItemInfo", 3000));
		emu.key('5');
		left("Hud.drawItemInfo");
		assertEquals(2, items().length);
		emu.key('6');
		emu.key('5');
		assertTrue(emu.waitFor("Hud.runItemActionMenu", 3000));
		emu.key('5');
		assertTrue("sell", emu.waitFor("Hud.drawQuantityPicker", 3000));
		// One press of 2 makes it two items. 60 * 14 / 100 is 8 with integer division, so two sell
		// for 16.
		emu.key('2');
		emu.key('5');
		assertEquals("two 铁矿 sold at 60 * 14 / 100 each", gold + 16, gold());
		assertEquals(1, rank(items()[1]));
		emu.key('5');
		left("Hud.drawQuantityPicker");
	}

	@Test
	public void bagTabDecomposesAWeaponIntoAMaterial() throws Exception {
		start();
		emu.call(hud, "addItems", 18, 1, 0);
		emu.characterMenu(2, "Hud.runInventoryGrid");
		emu.key('5');
		assertTrue(emu.waitFor("Hud.runItemActionMenu", 3000));
		// 2 then 5 picks decompose, and the left soft key answers yes to 是否确认分解.
		emu.key('2');
		emu.key('5');
		assertTrue("是否确认分解", emu.waitFor("Hud.runTextChoiceWithOption", 3000));
		emu.key(LEFT_SOFT);
		assertTrue(emu.waitFor("Hud.drawCraftProgress", 3000));
		Object[] bag = items();
		assertEquals(1, bag.length);
		// The expected material type is whatever the tables' findIndex returns for rank 0, not a
		// fixed id.
		assertEquals("a level-0 weapon gives the rank-0 material", emu.call(emu.get("GameCore", "tables"), "findIndex", 0), type(bag[0]));
	}

	@Test
	public void bagTabOpensTheLuckyJar() throws Exception {
		start();
		// Type 54 is the jar. Only the range of the result is asserted, since any item from 17 to
		// 54 is accepted.
		emu.call(hud, "addItems", 54, 1, 0);
		emu.characterMenu(2, "Hud.runInventoryGrid");
		emu.key('5');
		assertTrue(emu.waitFor("Hud.runItemActionMenu", 3000));
		emu.key('5');
		assertTrue("the jar opens", emu.waitFor("Hud.runProgressAction", 3000));
		Object[] bag = items();
		assertEquals(1, bag.length);
		int got = type(bag[0]);
		assertTrue("an item from 17 to 54: " + got, got >= 17 && got <= 54);
	}

	@Test
	public void bagTabCampTokenGoesToTheCamp() throws Exception {
		start();
		// Of two camp tokens one is used and one is left, and the tab menu is gone once scene 291
		// loads.
		emu.call(hud, "addItems", 56, 2, 0);
		emu.characterMenu(2, "Hud.runInventoryGrid");
		emu.key('5');
		assertTrue(emu.waitFor("Hud.runItemActionMenu", 3000));
		emu.key('5');
		assertTrue("camp", emu.waitForScene(291, 10000));
		assertEquals(1, rank(items()[0]));
		assertFalse(emu.showing("Hud.runTabMenu"));
	}

	@Test
	public void tasksTabListsTheTaskAndShowsIt() throws Exception {
		start();
		// Tasks 2 and 3 give the list a second row for 8 to reach.
		emu.call(hud, "addPendingId", 2);
		emu.call(hud, "addPendingId", 3);
		emu.characterMenu(3, "Hud.runActiveTaskList");
		emu.key('8');
		emu.key('5');
		assertTrue("task detail", emu.waitFor("Hud.runTaskDetail", 3000));
		emu.key(RIGHT_SOFT);
		left("Hud.runTaskDetail");
		emu.key(RIGHT_SOFT);
		left("Hud.runActiveTaskList");
	}

	@Test
	public void recordsTabShowsTheMaterialsAndTheAchievements() throws Exception {
		start();
		// Progress 1 on achievement 2 makes it the earned row that two presses of 8 reach below;
		// the first row, not earned, opens nothing.
		emu.call(hud, "addAchievementProgress", 2, 1);
		emu.characterMenu(4, "Hud.runDetailScreen");
		emu.key('5');
		assertTrue("materials catalogue", emu.waitFor("Hud.runMaterialCatalog", 3000));
		emu.key('8');
		emu.key(RIGHT_SOFT);
		left("Hud.runMaterialCatalog");
		emu.key('8');
		emu.key('5');
		assertTrue("achievements", emu.waitFor("Hud.runAchievementList", 3000));
		emu.key('5');
		assertFalse("an achievement not earned opens nothing", emu.showing("Hud.showAchievementDetail"));
		emu.key('8');
		emu.key('8');
		emu.key('5');
		assertTrue("an earned one shows its text", emu.waitFor("Hud.showAchievementDetail", 3000));
		emu.key('5');
		left("Hud.showAchievementDetail");
		int gold = gold();
		// Two calls, each with progress 2, on achievement 0: the reward is paid once, so gold
		// rises by exactly 5000. Two presses of 2 then walk back to row 0 to show that it counts
		// as earned.
		emu.call(hud, "addAchievementProgress", 0, 2);
		emu.call(hud, "addAchievementProgress", 0, 2);
		assertEquals("称号收藏家 (achievement 0) pays its 5000 once", gold + 5000, gold());
		emu.key('2');
		emu.key('2');
		emu.key('5');
		assertTrue("and counts as earned", emu.waitFor("Hud.showAchievementDetail", 3000));
		emu.key('5');
		left("Hud.showAchievementDetail");
		emu.key(RIGHT_SOFT);
		left("Hud.runAchievementList");
		emu.key(RIGHT_SOFT);
		left("Hud.runDetailScreen");
	}

	@Test
	public void gameStateTabShowsTheFloorsReached() throws Exception {
		start();
		emu.characterMenu(5, "DropTable.show");
		emu.frame();
		int[] first = emu.screen();
		emu.key(RIGHT_SOFT);
		left("DropTable.show");
		assertTrue(emu.showing("Hud.runTabMenu"));
		// Raising maxSceneReached to 54 changes what DropTable.show draws, so a pixel difference
		// from the first frame stands for the added floor names.
		emu.set("GameCore", "maxSceneReached", 54);
		emu.key('5');
		assertTrue(emu.waitFor("DropTable.show", 3000));
		emu.frame();
		assertFalse("two more floors named", java.util.Arrays.equals(first, emu.screen()));
		emu.key('5');
		left("DropTable.show");
		emu.key(RIGHT_SOFT);
		left("Hud.runTabMenu");
	}

	// ---- system menu, one test per row ----

	@Test
	public void systemMenuBackReturnsToTheGame() throws Exception {
		start();
		emu.systemMenu(0);
		left("Hud.showSystemMenu");
	}

	@Test
	public void systemMenuDoubleExpShowsTheOfferAndRefusalReturns() throws Exception {
		start();
		// unlockPistol holds the double EXP state, and refusing the offer must leave it as it was.
		Object before = emu.get("GameCore", "unlockPistol");
		emu.systemMenu(1);
		assertTrue("double EXP offer", emu.waitFor("Hud.runTextChoiceWithOption", 3000));
		emu.key(RIGHT_SOFT);
		left("Hud.runTextChoiceWithOption");
		assertTrue(emu.showing("Hud.showSystemMenu"));
		assertEquals("not bought", before, emu.get("GameCore", "unlockPistol"));
	}

	@Test
	public void systemMenuGoldShowsTheOfferAndRefusalReturns() throws Exception {
		start();
		int gold = gold();
		emu.systemMenu(2);
		assertTrue("gold offer", emu.waitFor("Hud.runSmsSendMenu", 3000));
		emu.key(RIGHT_SOFT);
		left("Hud.runSmsSendMenu");
		assertTrue(emu.showing("Hud.showSystemMenu"));
		assertEquals(gold, gold());
	}

	@Test
	public void systemMenuPotionShopSellsPotions() throws Exception {
		start();
		// Sets gold to exactly 60, whatever the new game gave: enough for one 50-gold potion but
		// not a second.
		emu.call(emu.hero(), "addGold", 60 - gold());
		emu.systemMenu(3);
		assertTrue("potion shop", emu.waitFor("Hud.showShop", 3000));
		emu.key('8');
		emu.key('5');
		assertTrue(emu.waitFor("Hud.showBuyDialog", 3000));
		emu.key('5');
		// With 10 gold left, the next attempt to buy opens the gold offer instead of the notice.
		emu.key('5');
		assertTrue("购买成功", emu.waitFor("Hud.showNotice", 3000));
		emu.key('5');
		assertEquals("one 生命药 for 50", 10, gold());
		assertEquals(29, type(items()[0]));
		assertEquals(1, rank(items()[0]));
		emu.key('5');
		assertTrue(emu.waitFor("Hud.showBuyDialog", 3000));
		emu.key('5');
		emu.key('5');
		assertTrue("too little gold: the gold offer", emu.waitFor("Hud.runSmsSendMenu", 3000));
		emu.key(RIGHT_SOFT);
		left("Hud.showBuyDialog");
		assertEquals(1, rank(items()[0]));
		emu.key(RIGHT_SOFT);
		left("Hud.showShop");
		assertTrue(emu.showing("Hud.showSystemMenu"));
	}

	@Test
	public void systemMenuHelpShowsTheText() throws Exception {
		start();
		emu.systemMenu(4);
		assertTrue("help", emu.waitFor("UiRenderer.showScrollableText", 3000));
		emu.key(RIGHT_SOFT);
		left("UiRenderer.showScrollableText");
		assertTrue(emu.showing("Hud.showSystemMenu"));
	}

	@Test
	public void systemMenuOptionsSwitchAutoPotionAndTheMusic() throws Exception {
		start();
		// The music prompt was answered with the right soft key, so no Player exists yet.
		assertNull("music off at the prompt", emu.get("GameUtils", "player"));
		emu.systemMenu(5);
		assertTrue("options", emu.waitFor("Hud.showOptionsMenu", 3000));
		emu.key('5');
		// The first row toggles the field soundOn, which these tests treat as the auto-potion
		// switch: on in a new game, off after one press.
		assertEquals("auto potion off", false, emu.get("GameCore", "soundOn"));
		emu.key('8');
		emu.key('5');
		assertEquals(true, emu.get("GameUtils", "musicEnabled"));
		emu.key(RIGHT_SOFT);
		left("Hud.showOptionsMenu");
		Object player = emu.get("GameUtils", "player");
		assertEquals("the track plays", javax.microedition.media.Player.STARTED, emu.call(player, "getState"));
		// Asking for -1 and then track 1 must close the old Player and start a new one; the two
		// state checks below compare them.
		emu.call(emu.cls("GameUtils"), "playMusic", -1, true);
		emu.call(emu.cls("GameUtils"), "playMusic", 1, true);
		assertEquals("a script's -1, then track 1: the old track's player is closed", javax.microedition.media.Player.CLOSED,
				emu.call(player, "getState"));
		assertEquals("track 1 plays", javax.microedition.media.Player.STARTED, emu.call(emu.get("GameUtils", "player"), "getState"));
		emu.key('5');
		assertTrue(emu.waitFor("Hud.showOptionsMenu", 3000));
		// 8 then 5 turns the music off again, and leaving the options sets the Player back to
		// null.
		emu.key('8');
		emu.key('5');
		emu.key(RIGHT_SOFT);
		left("Hud.showOptionsMenu");
		assertNull("the track stops", emu.get("GameUtils", "player"));
	}

	/** 自动吃药 on (as a new game has it): below a quarter of his HP the hero drinks a 生命药; off, he does not. */
	@Test
	public void autoPotionDrinksALifePotionWhenHpRunsLowOnlyWhileOn() throws Exception {
		start();
		emu.call(hud, "addItems", 29, 2, 0);
		// The amount that type 29 restores, read from the tables so that the expected HP follows
		// the data.
		int potion = (Integer) emu.call(emu.get("GameCore", "tables"), "getItemHp", 29);
		// One below a quarter of max HP: a max of 400 gives 99.
		final int low = (Integer) emu.call(emu.hero(), "getMaxHp") / 4 - 1;
		emu.set(emu.hero(), "hp", low);
		assertTrue("on: he drinks one", Emulator.until(new Emulator.Check() {
			public boolean ok() throws Exception {
				return emu.heroInt("hp") != low;
			}
		}, 2000));
		emu.frame();
		assertEquals(low + potion, emu.heroInt("hp"));
		assertEquals("the stack loses one", 1, rank(items()[0]));
		emu.systemMenu(5);
		assertTrue("options", emu.waitFor("Hud.showOptionsMenu", 3000));
		// One press of 5 on the first options row turns auto potion off before hp is lowered
		// again.
		emu.key('5');
		emu.key(RIGHT_SOFT);
		left("Hud.showOptionsMenu");
		emu.set(emu.hero(), "hp", low);
		// Five frames give the auto potion a chance to fire; hp and the stack must stay as they
		// were.
		for (int i = 0; i < 5; i++) {
			emu.frame();
		}
		assertEquals("off: no drink", low, emu.heroInt("hp"));
		assertEquals(1, rank(items()[0]));
	}

	@Test
	public void systemMenuBackToTitleAsksThenGoesThroughTheLoadingBar() throws Exception {
		start();
		emu.systemMenu(6);
		assertTrue("是否回到主菜单", emu.waitFor("Hud.runTextChoiceWithOption", 3000));
		emu.key(RIGHT_SOFT);
		left("Hud.runTextChoiceWithOption");
		assertTrue("no: the menu stays", emu.showing("Hud.showSystemMenu"));
		emu.key('5');
		assertTrue(emu.waitFor("Hud.runTextChoiceWithOption", 3000));
		// The key is held with down rather than tapped, and released only once
		// GameCore.drawLoading is showing.
		emu.down(LEFT_SOFT);
		assertTrue("loading bar", emu.waitFor("GameCore.drawLoading", 5000));
		emu.release(LEFT_SOFT);
		assertTrue("main menu", emu.waitFor("UiRenderer.runMainMenu", 10000));
	}

	// ---- the rules the screens rest on ----

	@Test
	public void bothMenusWrapFromTheFirstEntryToTheLast() throws Exception {
		start();
		emu.key(RIGHT_SOFT);
		assertTrue(emu.waitFor("Hud.runTabMenu", 3000));
		// 2 on the first entry of each menu wraps to its last entry: the game state tab, and the
		// back-to-title row.
		emu.key('2');
		emu.key('5');
		assertTrue("up from the stats tab: the game state tab", emu.waitFor("DropTable.show", 3000));
		emu.key(RIGHT_SOFT);
		emu.key(RIGHT_SOFT);
		left("Hud.runTabMenu");
		emu.key(LEFT_SOFT);
		assertTrue(emu.waitFor("Hud.showSystemMenu", 3000));
		emu.key('2');
		emu.key('5');
		assertTrue("up from back: back to the title", emu.waitFor("Hud.runTextChoiceWithOption", 3000));
		emu.key(RIGHT_SOFT);
		left("Hud.runTextChoiceWithOption");
	}

	@Test
	public void potionsRefuseOnlyWhenWhatTheyRestoreIsFull() throws Exception {
		start();
		// Type 30 (one) and type 31 (two) are refused at full HP and MP. 6 steps to the next cell
		// each time, and the final 4 returns to type 31.
		emu.call(hud, "addItems", 30, 1, 0);
		emu.call(hud, "addItems", 31, 2, 0);
		emu.characterMenu(2, "Hud.runInventoryGrid");
		for (int cell = 0; cell < 2; cell++) {
			emu.key('5');
			assertTrue(emu.waitFor("Hud.runItemActionMenu", 3000));
			emu.key('5');
			assertTrue("怒气已满 / 生命怒气已满", emu.waitFor("Hud.showNotice", 3000));
			emu.key('5');
			left("Hud.showNotice");
			emu.key('6');
		}
		emu.key('4');
		assertEquals("nothing used", 2, items().length);
		assertEquals(2, rank(items()[1]));
		// With hp at 10 the type-31 potion is accepted even though MP is full. The expected HP is
		// 10 + 300, capped at getMaxHp.
		emu.set(emu.hero(), "hp", 10);
		emu.key('5');
		assertTrue(emu.waitFor("Hud.runItemActionMenu", 3000));
		emu.key('5');
		assertTrue("血怒丹 with HP low, MP full", emu.waitFor("Hud.runUseItem", 3000));
		emu.key('5');
		left("Hud.runUseItem");
		assertEquals(1, rank(items()[1]));
		assertEquals("HP + 300, up to the most", Math.min(310, (Integer) emu.call(emu.hero(), "getMaxHp")), emu.heroInt("hp"));
	}

	@Test
	public void sellPriceGrowsWithTheLevelAndTheCountStopsAtTheStack() throws Exception {
		start();
		// A type-18 item at level 2 and two of type 34. The level-2 item sells for 2000 * 3 * 14 /
		// 100 = 840.
		emu.call(hud, "addItems", 18, 1, 2);
		emu.call(hud, "addItems", 34, 2, 0);
		int gold = gold();
		emu.characterMenu(2, "Hud.runInventoryGrid");
		emu.key('5');
		assertTrue(emu.waitFor("Hud.runItemActionMenu", 3000));
		emu.key('5');
		assertTrue(emu.waitFor("Hud.drawQuantityPicker", 3000));
		emu.key('2');
		emu.key('5');
		assertEquals("one level-2 轩辕剑: 2000 * 3 * 14 / 100", gold + 840, gold());
		emu.key('5');
		left("Hud.drawQuantityPicker");
		emu.key('5');
		assertTrue(emu.waitFor("Hud.runItemActionMenu", 3000));
		emu.key('5');
		assertTrue(emu.waitFor("Hud.drawQuantityPicker", 3000));
		// Three presses of 2 ask for more than the two in the stack. The count stops at 2, so gold
		// rises by 16 and the bag empties.
		emu.key('2');
		emu.key('2');
		emu.key('2');
		emu.key('5');
		assertEquals("both 铁矿, not more", gold + 840 + 16, gold());
		assertEquals("the bag is empty", 0, items().length);
	}

	@Test
	public void shopRefusesWhenTheBagIsFull() throws Throwable {
		start();
		// 36 single items fill the bag. A purchase then shows 背包已满 and changes neither the gold
		// nor the bag.
		for (int i = 0; i < 36; i++) {
			emu.call(hud, "addItems", 26, 1, 0);
		}
		assertEquals(36, items().length);
		emu.call(emu.hero(), "addGold", 5000);
		int gold = gold();
		emu.systemMenu(3);
		assertTrue(emu.waitFor("Hud.showShop", 3000));
		emu.key('5');
		assertTrue(emu.waitFor("Hud.showBuyDialog", 3000));
		emu.key('5');
		emu.key('5');
		assertTrue("背包已满", emu.waitFor("Hud.showNotice", 3000));
		emu.key('5');
		left("Hud.showBuyDialog");
		assertEquals(gold, gold());
		assertEquals(36, items().length);
	}

	@Test
	public void doubleExpOnceBoughtShowsATipInsteadOfTheOffer() throws Exception {
		start();
		// 2 marks double EXP as bought, so the row shows a tip instead of the offer.
		emu.set("GameCore", "unlockPistol", 2);
		emu.systemMenu(1);
		assertTrue("您已购买了该服务", emu.waitFor("UiRenderer.showTip", 3000));
		assertFalse(emu.showing("Hud.runTextChoiceWithOption"));
	}

	/** The top rows of the screen, where the first task of the list is drawn. */
	int[] firstRow() throws Exception {
		return java.util.Arrays.copyOf(emu.screen(), 176 * 40);
	}

	@Test
	public void aTaskWhoseCountIsReachedIsMarkedDone() throws Exception {
		start();
		emu.call(hud, "addPendingId", 0);
		emu.characterMenu(3, "Hud.runActiveTaskList");
		emu.frame();
		int[] open = firstRow();
		emu.key(RIGHT_SOFT);
		left("Hud.runActiveTaskList");
		((int[]) emu.get("GameCore", "stageData"))[0] = 20;
		emu.key('5');
		assertTrue(emu.waitFor("Hud.runActiveTaskList", 3000));
		emu.frame();
		assertFalse("讨伐天邪鬼: 20 of 20, 完成任务", java.util.Arrays.equals(open, firstRow()));
	}
}

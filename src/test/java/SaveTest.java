import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Test;

/**
 * Save and continue. MicroEmulator runs with its file record store ("--rms file", the default of
 * the README's org.microemu.app.Main), so the store "470gamesave" outlives a stop of the
 * emulator, and a second start reads it from disk as a new run of the game would.
 */
public class SaveTest {
	/**
	 * Key codes the emulator passes for the left and right soft keys.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static final String STORE = "470gamesave";
	Emulator emu;

	@After
	public void stop() throws Exception {
		org.microemu.cldc.sms.Connection.accept(false);
		if (emu != null) {
			emu.stop();
		}
	}

	/** Starts the game with the file record store, optionally emptied, up to the main menu. */
	void start(boolean emptyStore) throws Exception {
		emu = new Emulator("--rms", "file");
		assertTrue(emu.waitFor("GameCore.showMusicPrompt", 8000));
		// The store is emptied before the menu is entered, so the menu's new-game and continue
		// choices find no save.
		if (emptyStore) {
			try {
				RecordStore.deleteRecordStore(STORE);
			} catch (RecordStoreNotFoundException e) {
				// nothing saved yet
			}
		}
		// Answers the music prompt with no.
		emu.key(RIGHT_SOFT);
		assertTrue(emu.waitFor("UiRenderer.runMainMenu", 5000));
	}

	/** Stops the game ("exit") and starts it again with the store as it was left. */
	void restart() throws Exception {
		emu.stop();
		// Cleared first, so that if the restart fails, the @After method does not stop this
		// emulator a second time.
		emu = null;
		start(false);
	}

	/** Main menu "new game" with no save: the home scene; 6 chooses the spear, 5 the first level. */
	void newGameToFirstLevel() throws Exception {
		emu.key('5');
		assertTrue("home scene", emu.waitForScene(292, 10000));
		emu.key('6');
		emu.key('5');
		assertTrue("first level", emu.waitForScene(0, 10000));
	}

	/** The camp's save: the hero's stats and place, then GameCore.saveGame(1), as Hud.saveGame does. */
	void saveAtCamp() throws Exception {
		emu.call(emu.cls("GameCore"), "enterScene", 291, -1, -1, -1);
		assertTrue("camp", emu.waitForScene(291, 10000));
		// A pause after the scene switch, before the hero's place is copied.
		Thread.sleep(500);
		// Set only around the save, as Hud.saveGame does, and set back so play goes on as before.
		emu.set("GameCore", "isTrapped", true);
		emu.call(emu.cls("GameCore"), "copyHeroStats", emu.hero());
		emu.set("GameCore", "spawnX", emu.heroInt("posX"));
		emu.set("GameCore", "spawnY", emu.heroInt("posY"));
		emu.call(emu.cls("GameCore"), "saveGame", 1);
		emu.set("GameCore", "isTrapped", false);
	}

	/** System menu row 6, "是否回到主菜单", yes: the main menu. */
	void backToMainMenu() throws Exception {
		emu.systemMenu(6);
		assertTrue(emu.waitFor("Hud.runTextChoiceWithOption", 3000));
		emu.key(LEFT_SOFT);
		assertTrue("main menu", emu.waitFor("UiRenderer.runMainMenu", 10000));
	}

	byte[][] records() throws Exception {
		// With true, a missing store is created, so reading after a delete gives an empty array,
		// not an exception.
		RecordStore rs = RecordStore.openRecordStore(STORE, true);
		try {
			byte[][] r = new byte[rs.getNumRecords()][];
			for (int i = 0; i < r.length; i++) {
				// Record ids start at 1. This assumes ids 1 to n with none deleted between.
				r[i] = rs.getRecord(i + 1);
			}
			return r;
		} finally {
			rs.closeRecordStore();
		}
	}

	/** Everything record 1 and 2 hold, read from the running game, as text. */
	String state() throws Exception {
		StringBuilder s = new StringBuilder();
		// The text covers only the fields named here; a field the save holds but this list lacks
		// is never compared.
		for (String f : new String[] { "stageData", "saveFlags", "mapFlags", "sceneId", "maxSceneReached", "difficulty",
				"coins", "equipLevel", "itemCount", "chapterIndex", "totalKills", "tasksDone", "lastSpecialScene",
				"spirit", "hasKey", "hasMap", "hasWings", "killCount", "deathCount", "soundOn", "unlockTutorial",
				"unlockPistol", "unlockEscape", "unlockDigging", "unlockFire", "unlockPoison", "unlockPotion",
				"unlockMaterial", "unlockShop", "unlockAuto", "smsSentCount", "unlockBag", "unlockShortcut",
				"unlockSpecial" }) {
			s.append(f).append('=').append(text(emu.get("GameCore", f))).append('\n');
		}
		Object hud = emu.get("GameCore", "hud");
		for (String f : new String[] { "items", "slots", "activeTaskIds", "currentTitle", "titleIds", "achievements",
				"counters", "pageCount", "pageIndex" }) {
			s.append("hud.").append(f).append('=').append(text(emu.get(hud, f))).append('\n');
		}
		for (String f : new String[] { "hp", "attack", "mp", "defense", "speed", "luck", "agility", "dodge", "level",
				"exp", "maxHp", "maxMp", "posX", "posY" }) {
			s.append("hero.").append(f).append('=').append(emu.heroInt(f)).append('\n');
		}
		// Gold is read through getGold, not through a field.
		s.append("hero.gold=").append(emu.call(emu.hero(), "getGold")).append('\n');
		return s.toString();
	}

	/** Arrays element by element, the game's Hero objects field by field. */
	static String text(Object o) throws Exception {
		if (o == null) {
			return "null";
		}
		if (o instanceof int[]) {
			return Arrays.toString((int[]) o);
		}
		if (o instanceof byte[]) {
			return Arrays.toString((byte[]) o);
		}
		if (o instanceof Object[]) {
			StringBuilder s = new StringBuilder("[");
			for (Object e : (Object[]) o) {
				s.append(text(e)).append(' ');
			}
			return s.append(']').toString();
		}
		if (o.getClass().getName().equals("Hero")) {
			StringBuilder s = new StringBuilder("{");
			for (Field f : o.getClass().getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
					f.setAccessible(true);
					s.append(f.getName()).append(':').append(f.get(o)).append(' ');
				}
			}
			return s.append('}').toString();
		}
		// Anything else becomes its toString text. An object that prints its identity hash would
		// differ after a restart and fail the comparison.
		return String.valueOf(o);
	}

	/** Play a little: gold, a level, items, a task, an achievement (with its title), hurt. */
	void play() throws Exception {
		Object hud = emu.get("GameCore", "hud");
		Object hero = emu.hero();
		// The first test expects 2234 gold, which is this 1234 on top of the gold the hero has by
		// then.
		emu.call(hero, "addGold", 1234);
		emu.call(hero, "addExp", 3000);
		emu.call(hud, "addItems", 34, 3, 0);
		emu.call(hud, "addPendingId", 2);
		emu.call(hud, "addAchievementProgress", 2, 1);
		emu.set(hero, "hp", 300);
		emu.set("GameCore", "maxSceneReached", 54);
		emu.set("GameCore", "killCount", 12);
		emu.set("GameCore", "tasksDone", 3);
		// 3000 exp must take the hero from level 1 to exactly 2; changing the amount changes this
		// level.
		assertEquals(2, emu.heroInt("level"));
	}

	@Test
	public void continueAfterARestartBringsBackTheGameSavedAtTheCamp() throws Exception {
		start(true);
		newGameToFirstLevel();
		play();
		emu.systemMenu(5);
		assertTrue("options", emu.waitFor("Hud.showOptionsMenu", 3000));
		emu.key('5');
		// The option that key 5 toggles lands in soundOn, which the save holds.
		assertEquals("auto potion off", false, emu.get("GameCore", "soundOn"));
		emu.key(RIGHT_SOFT);
		emu.key(RIGHT_SOFT);
		saveAtCamp();
		String saved = state();
		assertTrue(saved, saved.contains("hero.gold=2234\n") && saved.contains("hero.hp=300\n"));

		backToMainMenu();
		// From the first option, 4 wraps left to exit, and 5 chooses it.
		emu.key('4');
		emu.key('5');
		assertTrue("exit", emu.waitForExit(5000));
		restart();
		// 6 moves to continue, and 5 chooses it.
		emu.key('6');
		emu.key('5');
		assertTrue("the camp again", emu.waitForScene(291, 10000));
		Thread.sleep(300);
		// The whole text must match, so any listed field that reloads differently fails here.
		assertEquals(saved, state());
	}

	/** The main menu's question: no stays in the menu; asked again, yes starts in the home scene. */
	void noStaysYesStarts(String question) throws Exception {
		assertTrue(question, emu.waitFor("UiRenderer.askConfirm", 3000));
		emu.key(RIGHT_SOFT);
		assertTrue(emu.waitLeft("UiRenderer.askConfirm", 3000));
		assertTrue("no: still the menu", emu.showing("UiRenderer.runMainMenu"));
		emu.key('5');
		assertTrue(emu.waitFor("UiRenderer.askConfirm", 3000));
		emu.key(LEFT_SOFT);
		assertTrue("yes: the home scene", emu.waitForScene(292, 10000));
	}

	@Test
	public void newGameOverASaveAsksToClearItNoStaysInTheMenuYesStartsAfresh() throws Exception {
		start(true);
		newGameToFirstLevel();
		play();
		saveAtCamp();
		byte[] saved = records()[0];
		backToMainMenu();
		emu.key('5');
		noStaysYesStarts("是否清空记录？");
		String fresh = state();
		for (String v : new String[] { "hero.level=1", "hero.exp=0", "hero.gold=0", "maxSceneReached=0", "killCount=0",
				"tasksDone=0", "hud.items=null", "hud.activeTaskIds=null", "coins=0" }) {
			assertTrue(v + " in\n" + fresh, fresh.contains(v + "\n"));
		}
		// Yes resets the running game only; record 1 stays as it was until the next save.
		assertTrue("the record is kept", Arrays.equals(saved, records()[0]));
	}

	@Test
	public void continueWithNoSaveAsksForANewGame() throws Exception {
		start(true);
		emu.key('6');
		emu.key('5');
		noStaysYesStarts("没有记录是否新游戏？");
		assertEquals(0, records().length);
	}

	@Test
	public void aPurchaseBeforeAnySaveWritesAPlaceholderThatContinuesAsANewGame() throws Exception {
		// Set before the start, so the purchase's message goes through; @After turns it off again.
		org.microemu.cldc.sms.Connection.accept(true);
		start(true);
		newGameToFirstLevel();
		emu.systemMenu(1);
		assertTrue("double EXP offer", emu.waitFor("Hud.runTextChoiceWithOption", 3000));
		emu.key(LEFT_SOFT);
		assertTrue("bought and saved", Emulator.until(new Emulator.Check() {
			public boolean ok() throws Exception {
				// Right soft is pressed on each poll to get past the screens shown during the
				// purchase, for up to 30 s, until both records exist.
				emu.key(RIGHT_SOFT);
				return records().length == 2;
			}
		}, 30000));
		byte[][] r = records();
		assertEquals("placeholder record 1", 1, r[0].length);
		// Record 2 is 14 ints of 4 bytes each, 56 bytes.
		assertEquals(14 * 4, r[1].length);

		restart();
		assertEquals(1, emu.get("GameCore", "unlockPistol"));
		emu.key('6');
		emu.key('5');
		assertTrue("a new game at home", emu.waitForScene(292, 10000));
		assertEquals(0, emu.get("GameCore", "savedHp"));
		assertEquals("the purchase is kept", 2, emu.get("GameCore", "unlockPistol"));

		emu.key('5');
		assertTrue(emu.waitForScene(0, 10000));
		saveAtCamp();
		byte[][] after = records();
		assertEquals(2, after.length);
		assertTrue("record 1 holds the game now", after[0].length > 1);
		// The camp save rewrites record 1 only.
		assertTrue("record 2 untouched", Arrays.equals(r[1], after[1]));
	}
}

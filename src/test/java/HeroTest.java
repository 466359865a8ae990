/*
 * Drives a new game through key presses in an Emulator. newGame gets past the music prompt with
 * the right soft key and picks new game from the main menu. firstLevel then steps through the home
 * scene's weapon choice with 6 and confirms it with 5. The tests check the weapon hint and the
 * coin count, then take the hero through walking, platforms, attacks, MP costs and the exit
 * portal, polling his fields with the Emulator's checks. Each test keeps its Emulator in emu so
 * that stop shuts it down afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** New game: the home scene's weapon choice, then the hero in the first level. */
public class HeroTest {
	/**
	 * The key code the emulator uses for the right soft key; MenuTest and PurchaseTest use the
	 * same value.
	 */
	static final int RIGHT_SOFT = -7;
	Emulator emu;

	@After
	public void stop() throws Exception {
		emu.stop();
	}

	/** Main menu, music off, "new game": the home scene 292. */
	static Emulator newGame() throws Exception {
		Emulator emu = new Emulator();
		assertTrue(emu.waitFor("GameCore.showMusicPrompt", 8000));
		emu.key(RIGHT_SOFT);
		assertTrue(emu.waitFor("UiRenderer.runMainMenu", 5000));
		emu.key('5');
		assertTrue("home scene", emu.waitForScene(292, 10000));
		return emu;
	}

	/** The first level, entered with the weapon chosen by the given number of presses of 6. */
	static Emulator firstLevel(int presses) throws Exception {
		Emulator emu = newGame();
		for (int i = 0; i < presses; i++) {
			emu.key('6');
		}
		emu.key('5');
		assertTrue("first level", emu.waitForScene(0, 10000));
		return emu;
	}

	@Test
	public void homeSceneChoosesTheWeaponThenEntersTheFirstLevel() throws Exception {
		emu = newGame();
		assertEquals(0, emu.get("GameCore", "coins"));
		emu.frame();
		int[] swordHint = emu.screen();
		emu.key('6');
		emu.key('6');
		// Two presses of 6 bring coins to 12, and one press of 4 brings them back to 6, the
		// spear's value.
		assertEquals(12, emu.get("GameCore", "coins"));
		emu.key('4');
		assertEquals(6, emu.get("GameCore", "coins"));
		assertFalse("the hint shows the spear's text", Arrays.equals(swordHint, emu.screen()));
		emu.key('5');
		assertTrue(emu.waitForScene(0, 10000));
		Object weapon = ((Object[]) emu.get("Hud", "slots"))[0];
		assertEquals("the spear is equipped", 20, emu.call(weapon, "getTypeId"));
	}

	/**
	 * Returns a Check that holds once the named int field of the hero equals value; until and
	 * holdUntil poll it.
	 */
	Emulator.Check heroAt(final String field, final int value) {
		return new Emulator.Check() {
			public boolean ok() throws Exception {
				return emu.heroInt(field) == value;
			}
		};
	}

	@Test
	public void heroWalksJumpsCrouchesDropsFightsAndLeavesThroughThePortal() throws Exception {
		emu = firstLevel(0);
		// A map layer circling the other way (MapLayer, a negative step) turns through negative angles.
		assertEquals(-256, emu.call(emu.cls("GameUtils"), "sin", -18));
		assertEquals(-256, emu.call(emu.cls("GameUtils"), "cos", -36));
		// The hero's starting height, which he reaches again only after dropping through the
		// platform.
		final int floor = emu.heroInt("posY");
		assertTrue("walks to below the first platform", emu.holdUntil('6', new Emulator.Check() {
			public boolean ok() throws Exception {
				return emu.heroInt("posX") >= 160;
			}
		}, 5000));
		assertTrue("crouches", emu.holdUntil('8', heroAt("animState", 5), 2000));
		assertTrue("stands up", Emulator.until(heroAt("animState", 0), 2000));
		emu.key('2');
		assertTrue("jumps onto the platform", Emulator.until(new Emulator.Check() {
			public boolean ok() throws Exception {
				return emu.heroInt("posY") == 112 && Boolean.TRUE.equals(emu.get(emu.hero(), "grounded"));
			}
		}, 3000));
		assertTrue("drops through it", emu.holdUntil('8', heroAt("posY", floor), 3000));
		assertTrue(Emulator.until(heroAt("animState", 0), 2000));
		assertTrue("attacks with the sword", emu.holdUntil('5', heroAt("animState", 7), 2000));
		assertTrue(Emulator.until(heroAt("animState", 0), 2000));
		int mp = emu.heroInt("mp");
		emu.key('7');
		// The skill and the ultimate are both measured from the same mp, so the ultimate is
		// expected to take 30 more after the skill's 10.
		assertTrue("the weapon skill costs MP", Emulator.until(heroAt("mp", mp - 10), 2000));
		assertTrue(Emulator.until(heroAt("animState", 0), 2000));
		emu.key('9');
		assertTrue("the ultimate costs MP", Emulator.until(heroAt("mp", mp - 40), 2000));
		assertTrue("leaves through the exit portal", emu.holdUntil('6', new Emulator.Check() {
			public boolean ok() throws Exception {
				return ((Integer) emu.get("GameCore", "sceneId")).intValue() == 1;
			}
		}, 20000));
		assertTrue(emu.waitForScene(1, 10000));
	}
}

/*
 * Drives the game inside an Emulator from launch through the splash and music prompt to the main
 * menu, then checks the menu with simulated key presses: 4 moves left, 6 moves right, 5 selects,
 * and the soft keys answer prompts. Each test builds its own emulator through toMenu, which the
 * @After stop then shuts down. The X6 tests start with a temporary JAD and compare the MIDlet's
 * url field with message 21 of GameUtils.getMessage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Splash, music prompt, main menu, help, about and exit, as GameMIDlet runs them. */
public class StartupTest {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY_4 = '4', KEY_5 = '5', KEY_6 = '6', KEY_8 = '8';
	Emulator emu;

	@After
	public void stop() throws Exception {
		emu.stop();
	}

	/** Starts the game and answers the music prompt that follows the splash. */
	void toMenu(int answer, String... args) throws Exception {
		emu = new Emulator(args);
		assertTrue("splash", emu.waitFor("GameCore.showSplash", 5000));
		assertTrue("music prompt", emu.waitFor("GameCore.showMusicPrompt", 5000));
		// answer is a raw key code; the tests show LEFT_SOFT turning music on and RIGHT_SOFT
		// leaving it off.
		emu.key(answer);
		assertTrue("main menu", emu.waitFor("UiRenderer.runMainMenu", 5000));
	}

	@Test
	public void musicPromptYesTurnsMusicOn() throws Exception {
		toMenu(LEFT_SOFT);
		assertEquals(Boolean.TRUE, emu.get("GameUtils", "musicEnabled"));
	}

	@Test
	public void musicPromptNoLeavesMusicOff() throws Exception {
		toMenu(RIGHT_SOFT);
		assertEquals(Boolean.FALSE, emu.get("GameUtils", "musicEnabled"));
	}

	@Test
	public void leftFromTheFirstOptionWrapsToExitWhichEndsTheMidlet() throws Exception {
		toMenu(RIGHT_SOFT);
		emu.key(KEY_4);
		emu.key(KEY_5);
		assertTrue(emu.waitForExit(5000));
	}

	@Test
	public void helpAndAboutShowTheirTextPageAndCloseBackToTheMenu() throws Exception {
		toMenu(RIGHT_SOFT);
		emu.key(KEY_6);
		emu.key(KEY_6);
		emu.key(KEY_5);
		assertTrue("help", emu.waitFor("UiRenderer.showScrollableText", 3000));
		int[] help = emu.screen();
		assertEquals("a character the font lacks", -1, ((String) emu.get("GameCore", "fontChars")).indexOf('\u2603'));
		// 144 zero ints are a blank 12 x 12 glyph, one int per pixel, which is what a character
		// missing from fontChars must give.
		assertTrue("draws blank", Arrays.equals(new int[144], (int[]) emu.call(emu.cls("GameCore"), "buildGlyphBits", '\u2603', 0xFFFFFFFF)));
		emu.key(KEY_8);
		// The help page is captured before pressing 8, so any changed pixel shows the text
		// scrolled.
		assertFalse("down pages the help text", Arrays.equals(help, emu.screen()));
		emu.key(RIGHT_SOFT);
		assertTrue("closed", emu.waitLeft("UiRenderer.showScrollableText", 3000));
		emu.key(KEY_6);
		emu.key(LEFT_SOFT);
		assertTrue("about", emu.waitFor("UiRenderer.showScrollableText", 3000));
		// Compared with the help capture, so the about page must differ from help's first page.
		assertFalse("about shows another text", Arrays.equals(help, emu.screen()));
		emu.key(KEY_5);
		assertTrue(emu.waitLeft("UiRenderer.showScrollableText", 3000));
		assertTrue(emu.showing("UiRenderer.runMainMenu"));
	}

	/** A JAD that sets X6GAME, as the README shows. */
	static String x6Jad() throws Exception {
		File jad = File.createTempFile("x6game", ".jad");
		FileWriter w = new FileWriter(jad);
		// A single property line is enough to switch the game to its X6 behaviour.
		w.write("X6GAME: TRUE\n");
		w.close();
		return jad.getPath();
	}

	@Test
	public void x6BuildOpensItsAddressesThenEnds() throws Exception {
		toMenu(RIGHT_SOFT, "--propertiesjad", x6Jad());
		emu.key(KEY_4);
		emu.key(KEY_4);
		emu.key(KEY_5);
		assertTrue(emu.waitForExit(5000));
		assertEquals(emu.call(emu.cls("GameUtils"), "getMessage", (byte) 21), emu.get(emu.midlet, "url"));
	}

	@Test
	public void x6ExitPromptOpensTheClubAddressThenEnds() throws Exception {
		toMenu(RIGHT_SOFT, "--propertiesjad", x6Jad());
		// Unlike the plain build, where left then select exits at once, the X6 build first shows a
		// prompt here.
		emu.key(KEY_4);
		emu.key(KEY_5);
		assertTrue("exit prompt", emu.waitFor("Hud.runTextChoice", 3000));
		emu.key(LEFT_SOFT);
		assertTrue(emu.waitForExit(5000));
		assertEquals(emu.call(emu.cls("GameUtils"), "getMessage", (byte) 21), emu.get(emu.midlet, "url"));
	}
}

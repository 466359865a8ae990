import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.cldc.sms.Connection;

/**
 * The boss stages (tools/levels/19.txt and the eight like it): the boss (BossEntity, the stage's
 * focusTarget, actor 5) fights, dies to the hero's hits, leaves its reward (stageData[49]), and the
 * stage's portals open. The boss job's test walks into scene 19 from the first level, through scene 1;
 * the rule tests enter their stages as the camp test enters the camp: GameCore.enterScene from the first
 * level. The hero's HP is raised so that the monsters' and bosses' blows do not end the game, and a
 * boss's HP is set low where a test only needs its end.
 */
public class BossTest {
	/**
	 * The right soft key's code as hold passes it to the display. At the purchase question it
	 * refuses.
	 */
	static final int RIGHT_SOFT = -7;
	/** The boss stages, in the order of the bosses (Hud.mapKeyToType), and the boss type each holds. */
	static final int[][] BOSSES = { { 19, 33 }, { 51, 34 }, { 82, 35 }, { 122, 36 }, { 158, 37 }, { 199, 42 },
			{ 235, 38 }, { 273, 39 }, { 288, 43 } };
	Emulator emu;
	Object boss;

	@After
	public void stop() throws Exception {
		// Runs before emu.stop(), so the SMS connection is left set to false for the next test.
		Connection.accept(false);
		emu.stop();
	}

	/** From the first level (new game, the sword) into the boss stage; the boss is focusTarget. */
	void enter(int scene) throws Throwable {
		// Only the first call starts a game. Later calls reuse the same emulator, so each stage in
		// eachFallsToTheHerosHits is entered from the one before it.
		if (emu == null) {
			emu = HeroTest.firstLevel(0);
		}
		// The stage after a boss stage clears the reward (GameCore.enterSubScene); here each stage is
		// entered from the one before, so it is cleared as that would.
		stageData()[49] = 0;
		emu.call(emu.cls("GameCore"), "enterScene", scene, -1, -1, -1);
		assertTrue("boss stage " + scene, emu.waitForScene(scene, 10000));
		met();
	}

	/** New game, the sword: the hero walks right (6) through scene 0's and scene 1's exit portals into scene 19. */
	void walkIn() throws Throwable {
		emu = HeroTest.firstLevel(0);
		for (final int scene : new int[] { 1, 19 }) {
			assertTrue("walks on into scene " + scene, emu.holdUntil('6', new Emulator.Check() {
				public boolean ok() throws Exception {
					// Between scenes the stage or hero can be null. Outside those moments the
					// hero's HP is refilled on every check, so monsters on the walk cannot end the
					// game.
					if (emu.stage() != null && emu.hero() != null) {
						emu.set(emu.hero(), "hp", 99999);
					}
					return ((Integer) emu.get("GameCore", "sceneId")).intValue() == scene;
				}
			}, 30000));
			// The next walk and met() read the new stage, so waiting for sceneId alone is not
			// enough.
			assertTrue(emu.waitForScene(scene, 10000));
		}
		met();
	}

	/** The boss stage built: its boss is focusTarget, actor 5; the hero's HP is raised. */
	void met() throws Exception {
		boss = emu.get(emu.stage(), "focusTarget");
		// The tests find the boss both ways: as focusTarget and as sprite slot 5. They must be the
		// same object.
		assertEquals(boss, ((Object[]) emu.get(emu.stage(), "sprites"))[5]);
		emu.set(emu.hero(), "hp", 99999);
	}

	int[] stageData() throws Exception {
		return (int[]) emu.get("GameCore", "stageData");
	}

	int bossInt(String field) throws Exception {
		return ((Integer) emu.get(boss, field)).intValue();
	}

	/** Presses a key through the display (as the device does) for the given time. */
	void hold(int key, long millis) throws Exception {
		org.microemu.DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(key);
		Thread.sleep(millis);
		display.keyReleased(key);
	}

	/** The hero (kept alive) walks up to the boss and strikes (5) until the check holds; false on time-out. */
	boolean fight(Emulator.Check check, long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			if (check.ok()) {
				return true;
			}
			emu.set(emu.hero(), "hp", 99999);
			// Beyond 40 px in x the hero first closes in for 300 ms. Within 40 px it only strikes.
			int dx = bossInt("posX") - emu.heroInt("posX");
			if (Math.abs(dx) > 40) {
				hold(dx > 0 ? '6' : '4', 300);
			}
			// posY grows downward, so this means the boss is more than 60 px above the hero.
			if (bossInt("posY") < emu.heroInt("posY") - 60) {
				// out of the sword's reach above (the circler's high points): the ultimate (9) hits
				// every enemy on the screen
				emu.set(emu.hero(), "mp", 999);
				hold('9', 100);
			} else {
				hold('5', 100);
			}
			// Leaves the game frames to resolve the blow before the next check.
			Thread.sleep(150);
		}
		// One last check after the time runs out, so a blow that landed late still counts.
		return check.ok();
	}

	Emulator.Check bossDefeated() {
		return new Emulator.Check() {
			public boolean ok() throws Exception {
				// Anything but Boolean.TRUE counts as defeated, null included.
				return !Boolean.TRUE.equals(emu.get(boss, "alive"));
			}
		};
	}

	/** Holds a key until the check holds (or the time runs out). */
	boolean holdUntil(int key, Emulator.Check check, long millis) throws Exception {
		org.microemu.DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(key);
		try {
			// The key is released even if the check throws, so it never stays held into the next
			// step.
			return Emulator.until(check, millis);
		} finally {
			display.keyReleased(key);
		}
	}

	Emulator.Check showing(final String frame) {
		return new Emulator.Check() {
			public boolean ok() throws Exception {
				return emu.showing(frame);
			}
		};
	}

	/** The boss panel (portrait, health bar, shields) in the screen's top left corner. */
	int[] bossPanel() throws Exception {
		int[] screen = emu.screen();
		int width = (Integer) emu.get("GameCanvas", "screenWidth");
		// The panel is 60 x 30 px, copied row by row: panel row y starts at y * width on the
		// screen and at y * 60 in the panel. With a width of 176, row 2 is screen[352..411].
		int[] panel = new int[60 * 30];
		for (int y = 0; y < 30; y++) {
			System.arraycopy(screen, y * width, panel, y * 60, 60);
		}
		return panel;
	}

	@Test
	public void aBossFightsIsHurtThroughItsBarsIsDefeatedAndItsStagePortalLetsTheHeroOut() throws Throwable {
		walkIn();
		assertEquals(33, ((Short) emu.get(boss, "type")).intValue());
		assertEquals("raw health 14 x 120: one bar of 800 on screen", 800, bossInt("hp"));
		assertEquals("and 1680 / 800 - 1 = 1 shield", 1, bossInt("shieldCount"));
		assertTrue("it comes at the hero and attacks, its cast bar counting down", Emulator.until(new Emulator.Check() {
			public boolean ok() throws Exception {
				// stateTimer is read from the Actor class, not from the boss object.
				return (Integer) emu.get("Actor", "stateTimer") > 0;
			}
		}, 8000));
		assertTrue("it hurts the hero", Emulator.until(new Emulator.Check() {
			public boolean ok() throws Exception {
				return emu.heroInt("hp") < 99999;
			}
		}, 8000));
		// Captured while the boss lives, then compared after its death to show the panel was
		// erased.
		int[] panel = bossPanel();
		assertTrue("the hero's hits take its bar down", fight(new Emulator.Check() {
			public boolean ok() throws Exception {
				return bossInt("hp") < 800;
			}
		}, 8000));
		// At 1 HP the next hit runs past the bar. The shield then breaks and the bar refills,
		// which is why HP is above 700 afterwards.
		emu.set(boss, "hp", 1);
		assertTrue("a blow past the bar breaks the shield, a full bar again", fight(new Emulator.Check() {
			public boolean ok() throws Exception {
				return bossInt("shieldCount") == 0;
			}
		}, 8000));
		assertTrue(bossInt("hp") > 700);
		emu.set(boss, "hp", 1);
		// EXP is weighed together with the level, so a level-up during the kill still reads as a
		// gain.
		int exp = emu.heroInt("exp") + 100 * emu.heroInt("level");
		assertTrue("defeated", fight(bossDefeated(), 10000));
		assertEquals("the reward", 1, stageData()[49]);
		assertTrue("EXP", emu.heroInt("exp") + 100 * emu.heroInt("level") > exp);
		int coins = 0, items = 0;
		for (Object a : (Object[]) emu.get(emu.stage(), "sprites")) {
			if (a != null) {
				short type = (Short) emu.get(a, "type");
				coins += type == 4 ? 1 : 0;
				items += type == 62 ? 1 : 0;
			}
		}
		assertEquals("it throws ten coins", 10, coins);
		assertEquals("and drops its item (type 33, drop flag 0: always)", 1, items);
		// Gives the screen time to redraw without the panel.
		Thread.sleep(300);
		assertFalse("the boss panel is gone", Arrays.equals(panel, bossPanel()));

		assertTrue("facing right into the right portal: the clear rating first", holdUntil('6', showing("Hud.drawStatusDialog"), 8000));
		hold('5', 100);
		assertTrue("then the camp", emu.waitForScene(291, 10000));
		assertEquals("no purchase asked", 0, emu.get("GameCore", "unlockTutorial"));
	}

	@Test
	public void thePortalWaitsForTheRewardAndFacingLeftItAsksForPurchaseOneWhichStaysUnpaid() throws Throwable {
		enter(19);
		// The check must stay false for the whole 2.5 s: while stageData[49] is 0, walking into
		// the portal opens neither dialog.
		assertFalse("no reward yet: the left portal stays shut", holdUntil('4', new Emulator.Check() {
			public boolean ok() throws Exception {
				return emu.showing("Hud.drawStatusDialog") || emu.showing("Hud.runTextChoiceWithOption");
			}
		}, 2500));
		assertTrue("at the left edge", emu.heroInt("posX") < 30);
		// The reward is set directly instead of being fought for.
		stageData()[49] = 1;
		assertTrue("with it, the clear rating", holdUntil('4', showing("Hud.drawStatusDialog"), 3000));
		hold('5', 100);
		assertTrue("then purchase 1", emu.waitFor("Hud.runTextChoiceWithOption", 3000));
		hold(RIGHT_SOFT, 100);
		// Leaves time for a scene change, so that "still 19" shows a real refusal.
		Thread.sleep(500);
		assertEquals("refused: still the boss stage", 19, emu.get("GameCore", "sceneId"));
		assertEquals(0, emu.get("GameCore", "unlockTutorial"));
		assertTrue("the clear rating shows once", (Boolean) emu.get("GameCore", "hasKey"));
		assertTrue(Connection.sent.isEmpty());
	}

	/**
	 * The guard (kind34 = kindGuard) after its lightning: below 40 % of its bar it goes on into the ring
	 * of shots, above it goes back to idle (BossEntity.afterLightning).
	 */
	@Test
	public void belowFortyPercentOfItsBarTheGuardFollowsItsLightningWithTheRing() throws Throwable {
		enter(51);
		assertEquals("kind34 = kindGuard", emu.get("BossEntity", "kindGuard"), emu.get(boss, "kind"));
		assertEquals("raw health 21 x 120: 2 shields", 2, bossInt("shieldCount"));
		// With an 800 bar, 40 % is 320: 400 lies above it and 300 below it.
		lightningEnds(400);
		assertEquals("above 40 %: idle", 0, bossInt("state"));
		lightningEnds(300);
		assertEquals("below 40 %: the ring", 13, bossInt("state"));
		int ring = 0;
		for (Object a : (Object[]) emu.get(emu.stage(), "sprites")) {
			// Only live type-7 actors are counted, so spent shots from earlier do not count.
			if (a != null && (Short) emu.get(a, "type") == 7 && Boolean.TRUE.equals(emu.get(a, "alive"))) {
				ring++;
			}
		}
		assertTrue("eight shots fly out", ring >= 8);
	}

	/** Puts the guard at the end of its lightning (state 20, timer out) with the given HP. */
	void lightningEnds(final int hp) throws Exception {
		// Waits for idle (state 0) first, so setState(20) does not cut into another attack.
		assertTrue(Emulator.until(new Emulator.Check() {
			public boolean ok() throws Exception {
				return bossInt("state") == 0;
			}
		}, 10000));
		emu.set(boss, "hp", hp);
		// The boss's bonus and the static phaseLocked are cleared before each run, so the first
		// run leaves nothing behind for the second.
		emu.set(boss, "bonus", 0);
		emu.set("BossEntity", "phaseLocked", false);
		emu.call(boss, "setState", 20);
		assertTrue(Emulator.until(new Emulator.Check() {
			public boolean ok() throws Exception {
				return bossInt("state") != 20;
			}
		}, 3000));
	}

	/** Each kind, met in its stage, falls to the hero's hits once its HP is spent, and leaves its reward. */
	void eachFallsToTheHerosHits(int from, int to) throws Throwable {
		for (int i = from; i < to; i++) {
			enter(BOSSES[i][0]);
			assertEquals(BOSSES[i][1], ((Short) emu.get(boss, "type")).intValue());
			// With 1 HP and no shields left, the next hit kills the boss.
			emu.set(boss, "hp", 1);
			emu.set(boss, "shieldCount", 0);
			assertTrue("boss " + BOSSES[i][1] + " defeated", fight(bossDefeated(), 15000));
			assertEquals(1, stageData()[49]);
		}
	}

	@Test
	public void theGuardAndTheMeteorCasterFallToTheHerosHits() throws Throwable {
		eachFallsToTheHerosHits(1, 3);
	}

	@Test
	public void theSpearStrikerAndTheChargerFallToTheHerosHits() throws Throwable {
		eachFallsToTheHerosHits(3, 4);
		// The charger's chase (state 32) stops on an axis once the gap left is less than its step,
		// on either side of the hero.
		enter(158);
		emu.set("GameCore", "isLoaded", true);
		Object hero = emu.hero();
		emu.set(hero, "speedX", 0);
		// The gap is 5 px and the step is 8 px toward the hero. Since the gap is less than the
		// step, one stepChargeAi must set speedX to 0.
		emu.set(boss, "posX", emu.heroInt("posX") + 5);
		emu.set(boss, "speedX", -8);
		emu.set(boss, "bonus", 10);
		// The static stateTimer is zeroed so state 32 runs its chase step right away.
		emu.set("Actor", "stateTimer", 0);
		emu.call(boss, "setState", 32);
		emu.call(boss, "stepChargeAi");
		assertEquals(0, bossInt("speedX"));
		emu.set("GameCore", "isLoaded", false);
		eachFallsToTheHerosHits(4, 5);
	}

	@Test
	public void theSwooperAndTheCirclerFallToTheHerosHits() throws Throwable {
		eachFallsToTheHerosHits(5, 7);
	}

	@Test
	public void theTwoElitesFallToTheHerosHits() throws Throwable {
		eachFallsToTheHerosHits(7, 9);
	}
}

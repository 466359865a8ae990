import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Combat in scene 1 (tools/levels/1.txt): its enemies (actors 4 to 8: 天邪鬼 and 夜叉鬼 strike, a
 * walker shoots, a flyer dives, a flying shooter aims), their drops, the placed pickups (actor 9,
 * a 生命药 on saveFlags[1]), the hero's shots and his death. Scene 1 is entered as scene 0's exit
 * portal enters it: GameCore.enterSubScene(3, 0, 1, 0). The 生命药 lies past the 天邪鬼, so the
 * 天邪鬼's drops are new actors (Stage.createSprite), not the picked-up 生命药 reused.
 */
public class CombatTest {
	/**
	 * Key code of the right soft key, the same value as Emulator.RIGHT_SOFT; here it refuses the
	 * revive offer.
	 */
	static final int RIGHT_SOFT = -7;
	/**
	 * Indices into the stage's sprites array for scene 1's placed actors, as the class comment
	 * lists them.
	 */
	static final int TIANXIEGUI = 4, YAOCHA = 5, SHOOTER = 6, FLYER = 7, FLYING_SHOOTER = 8, POTION = 9;
	Emulator emu;
	Object hero;
	Object[] sprites;

	@After
	public void stop() throws Exception {
		emu.stop();
	}

	/** New game with the weapon chosen by the given presses of 6, the first level, then scene 1. */
	void sceneOne(int presses) throws Exception {
		emu = HeroTest.firstLevel(presses);
		emu.call(emu.cls("GameCore"), "enterSubScene", 3, 0, 1, 0);
		assertTrue("scene 1", emu.waitForScene(1, 10000));
		hero = emu.hero();
		sprites = (Object[]) emu.get(emu.stage(), "sprites");
	}

	/**
	 * Fields may be byte, short or int, so the value is read through Number rather than cast to
	 * Integer.
	 */
	int num(Object target, String field) throws Exception {
		return ((Number) emu.get(target, field)).intValue();
	}

	Emulator.Check heroPast(final int x) {
		return new Emulator.Check() {
			public boolean ok() throws Exception {
				return num(hero, "posX") >= x;
			}
		};
	}

	/** The hero stands and takes keys (Player2.STATE_NORMAL). */
	Emulator.Check heroStands() {
		return new Emulator.Check() {
			public boolean ok() throws Exception {
				return num(hero, "state") == 0;
			}
		};
	}

	/** Whether the bag holds the item. */
	boolean inBag(int itemId) throws Exception {
		for (Object item : (Object[]) emu.get("Hud", "items")) {
			if (((Integer) emu.call(item, "getTypeId")).intValue() == itemId) {
				return true;
			}
		}
		return false;
	}

	/** A live spawned pickup (Minion, after the placed actors 0 to 11) of the given type, or null. */
	Object pickup(int type) throws Exception {
		Object[] all = (Object[]) emu.get(emu.stage(), "sprites");
		// Spawned actors come after the twelve placed ones. spriteCount is read again on each
		// pass, so actors added meanwhile are seen.
		for (int i = 12; i < num(emu.stage(), "spriteCount"); i++) {
			if (num(all[i], "type") == type && Boolean.TRUE.equals(emu.get(all[i], "alive"))) {
				return all[i];
			}
		}
		return null;
	}

	// JOBS

	@Test
	public void enemyHurtsTheHeroIsHurtWithDamageDigitsDiesGivesExpALevelAndDrops() throws Exception {
		sceneOne(0);
		final Object enemy = sprites[TIANXIEGUI];
		final int heroMaxHp = (Integer) emu.call(hero, "getMaxHp");
		assertTrue("walks up to the 天邪鬼", emu.holdUntil('6', heroPast(160), 3000));
		assertTrue("the 天邪鬼 strikes the hero", Emulator.until(new Emulator.Check() {
			public boolean ok() throws Exception {
				return num(hero, "hp") < heroMaxHp;
			}
		}, 5000));
		// One kill of this level-1 enemy gives 100 (EXP is kept in hundredths): 50 short of level 2.
		emu.set(hero, "exp", ((Integer) emu.call(hero, "getExpNeeded")).intValue() * 100 - 50);
		// Forces the drop's item id, so the pickup check and the bag check below both look for
		// item 30.
		emu.set(enemy, "dropType", 30);
		final int enemyHp = num(enemy, "hp");
		Emulator.Check hurt = new Emulator.Check() {
			public boolean ok() throws Exception {
				return num(enemy, "hp") < enemyHp;
			}
		};
		// Struck, the hero is knocked back and takes no keys until he has recovered.
		for (int i = 0; i < 10 && !hurt.ok(); i++) {
			Emulator.until(heroStands(), 2000);
			emu.holdUntil('5', hurt, 600);
		}
		assertTrue("the sword hurts it", hurt.ok());
		assertTrue("its damage digits show", num(emu.stage(), "effectCount") > 0);
		// At most 30 blows. Each waits for the hero to stand again, so a blow is never lost to
		// knock-back.
		for (int i = 0; i < 30 && Boolean.TRUE.equals(emu.get(enemy, "alive")); i++) {
			Emulator.until(heroStands(), 2000);
			emu.key('5');
		}
		assertFalse("it dies", (Boolean) emu.get(enemy, "alive"));
		assertEquals("its EXP levels the hero up", 2, num(hero, "level"));
		assertEquals(50, num(hero, "exp"));
		assertTrue("the new level's HP", (Integer) emu.call(hero, "getMaxHp") > heroMaxHp);
		assertEquals("MP refilled", emu.call(hero, "getMaxMp"), num(hero, "mp"));
		// Type 41 is a dropped item that carries itemId; type 4 is a coin.
		final Object item = pickup(41);
		assertEquals("it drops its item", 30, emu.get(item, "itemId"));
		assertTrue("and coins", pickup(4) != null);
		assertTrue("walking over them puts the coins in the purse and the item in the bag", emu.holdUntil('6', new Emulator.Check() {
			public boolean ok() throws Exception {
				return ((Integer) emu.get("Player2", "gold")).intValue() > 0 && inBag(30);
			}
		}, 4000));
		assertTrue("play goes on", emu.showing("Stage.runLoop"));
	}

	@Test
	public void aPlacedPickupGoesIntoTheBagAndStaysGoneAfterReentering() throws Exception {
		sceneOne(0);
		// His dodge always avoids the 天邪鬼 on the way, so no hit stops his walk.
		emu.set(hero, "dodge", 100);
		assertTrue("walking over the 生命药 picks it up", emu.holdUntil('6', new Emulator.Check() {
			public boolean ok() throws Exception {
				return inBag(29);
			}
		}, 3000));
		// saveFlags[1] set to 1 is what keeps the 生命药 away on the next entry.
		assertEquals(1, ((byte[]) emu.get("GameCore", "saveFlags"))[1]);
		assertFalse((Boolean) emu.get(sprites[POTION], "alive"));
		emu.call(emu.cls("GameCore"), "enterSubScene", 3, 0, 1, 0);
		assertTrue(emu.waitForScene(1, 10000));
		// Re-entering builds a new stage, so the old sprites array would show the previous actors.
		sprites = (Object[]) emu.get(emu.stage(), "sprites");
		assertFalse("it stays gone", (Boolean) emu.get(sprites[POTION], "alive"));
		assertTrue("the enemies are back", (Boolean) emu.get(sprites[TIANXIEGUI], "alive"));
	}

	@Test
	public void theSkillShotAndTheUltimateHurtEnemies() throws Exception {
		sceneOne(1);
		// Enemies do not hurt him here (his dodge always avoids them), so no hit stops his keys.
		emu.set(hero, "dodge", 100);
		final Object enemy = sprites[TIANXIEGUI];
		final int hp = num(enemy, "hp");
		assertTrue(emu.holdUntil('6', heroPast(100), 3000));
		// Key 7 fires the weapon skill of the weapon chosen by sceneOne(1).
		emu.key('7');
		assertTrue("the weapon skill's shot flies to the 天邪鬼 and hurts it", Emulator.until(new Emulator.Check() {
			public boolean ok() throws Exception {
				return num(enemy, "hp") < hp;
			}
		}, 3000));
		assertTrue(emu.holdUntil('6', heroPast(380), 4000));
		// Lets the camera settle after the walk before the view bounds are read.
		Thread.sleep(500);
		final Object stage = emu.stage();
		// A 20-pixel margin on each side leaves out actors at the screen edge, which the ultimate
		// may or may not reach.
		final int left = num(stage, "cameraX"), right = left + num(stage, "screenWidth");
		final int[] before = new int[sprites.length];
		int inView = 0;
		for (int i = TIANXIEGUI; i <= FLYING_SHOOTER; i++) {
			before[i] = num(sprites[i], "hp");
			int x = num(sprites[i], "posX");
			inView += x >= left + 20 && x <= right - 20 && Boolean.TRUE.equals(emu.get(sprites[i], "alive")) ? 1 : 0;
		}
		assertTrue(inView >= 1);
		emu.key('9');
		assertTrue("the ultimate blasts every enemy on the screen", Emulator.until(new Emulator.Check() {
			public boolean ok() throws Exception {
				for (int i = TIANXIEGUI; i <= FLYING_SHOOTER; i++) {
					int x = num(sprites[i], "posX");
					if (x >= left + 20 && x <= right - 20 && Boolean.TRUE.equals(emu.get(sprites[i], "alive"))
							&& num(sprites[i], "hp") != before[i] - (num(sprites[i], "maxHp") / 5 + 2)) {
						return false;
					}
				}
				return true;
			}
		}, 3000));
	}

	@Test
	public void theHeroDiesRefusesTheReviveAndPlayGoesOn() throws Exception {
		sceneOne(0);
		emu.set(hero, "hp", 1);
		// MP starts at 0, so the later equality with getMaxMp proves a refill.
		emu.set(hero, "mp", 0);
		// The key is held (not tapped) so the hero walks into the 天邪鬼. It is let go only once the
		// offer shows.
		emu.press('6');
		assertTrue("the revive offer (purchase item 3)", emu.waitFor("Hud.runTextChoiceWithOption", 8000));
		emu.release('6');
		assertEquals(0, num(hero, "hp"));
		emu.key(RIGHT_SOFT);
		// Scene 291 is the camp that a refused revive leads to.
		assertTrue("refused, the hero goes on in the camp", emu.waitForScene(291, 10000));
		Object camp = emu.hero();
		assertEquals("HP refilled", emu.call(camp, "getMaxHp"), num(camp, "hp"));
		assertEquals("MP refilled", emu.call(camp, "getMaxMp"), num(camp, "mp"));
		assertEquals(1, emu.get("GameCore", "deathCount"));
		assertEquals("the purchase stays unpaid: no two levels", 1, num(camp, "level"));
		assertEquals(0, emu.get("GameCore", "smsSentCount"));
	}

	// RULES (on a frozen world: GameCore.isLoaded stops the actors' updates)

	/** A shot of the hero's (type 44) of the given kind, outside the stage's lists. */
	Object shot(int kind) throws Exception {
		// A fresh EnemySprite of the given kind is built on the current stage. Type 44 marks it as
		// the hero's shot.
		Object s = emu.cls("EnemySprite").getConstructor(emu.cls("Stage"), int.class).newInstance(emu.stage(), kind);
		emu.set(s, "type", (short) 44);
		// The shot carries the hero's attack field, not getAttackBase, so gear bonuses are left
		// out.
		emu.set(s, "attack", num(hero, "attack"));
		return s;
	}

	/** Hits the enemy, set to the given HP and state, and returns the damage it took (-1: refused). */
	int hit(Object enemy, Object attacker, int hp, int state) throws Exception {
		emu.set(enemy, "hp", hp);
		emu.set(enemy, "state", state);
		boolean took = (Boolean) emu.call(enemy, "takeHit", attacker);
		// takeHit returning false means the hit was refused; the HP difference is only meaningful
		// when it returned true.
		return took ? hp - num(enemy, "hp") : -1;
	}

	@Test
	public void damageCriticalHitDodgeAndDropRules() throws Exception {
		sceneOne(0);
		// Freezes actor updates, so each hit's effect is read before anything moves or recovers.
		emu.set("GameCore", "isLoaded", true);
		Object enemy = sprites[TIANXIEGUI];
		int attack = (Integer) emu.call(hero, "getAttackBase");
		// A sum far below zero keeps critical hits out of the plain damage checks.
		emu.set(enemy, "agility", -1000);
		// The hero's blade: the weapon (GameCore.coins 0, 6, 12) keeps 100, 85 or 70 %.
		assertEquals(attack, hit(enemy, hero, 1000, 0));
		assertEquals("a hit starts the hit recovery", 2, num(enemy, "state"));
		emu.set("GameCore", "coins", 6);
		// With attack 20, this is 20 * 85 / 100 = 17. Integer division rounds down.
		assertEquals(attack * 85 / 100, hit(enemy, hero, 1000, 0));
		emu.set("GameCore", "coins", 12);
		assertEquals("the blade also hits in recovery", attack * 70 / 100, hit(enemy, hero, 1000, 2));
		emu.set("GameCore", "coins", 0);
		// The weapon skill's shot adds the weapon's skill value; it does not hit in recovery.
		Object skill = shot(3);
		Object weapon = ((Object[]) emu.get("Hud", "slots"))[0];
		// The shot carries the hero's own attack (Actor.spawnShot), without the gear's bonus.
		int skillDamage = num(hero, "attack") + (Integer) emu.call(emu.get("GameCore", "tables"), "getSkillValue", emu.call(weapon, "getSkill"))
				* ((Integer) emu.call(weapon, "getGrade") + 2);
		assertEquals(skillDamage, hit(enemy, skill, 1000, 0));
		assertEquals(-1, hit(enemy, skill, 1000, 2));
		// Critical hit: the enemy's agility plus the weapon's speed and luck, 100 or more always doubles.
		emu.set(enemy, "agility", 100);
		assertEquals(attack * 2, hit(enemy, hero, 1000, 0));
		assertEquals("the ultimate's blast is a fifth of the maximum HP plus 2, never doubled",
				num(enemy, "maxHp") / 5 + 2, hit(enemy, shot(1), 1000, 0));
		// Death: HP at 0 starts the three-frame death countdown; a dying enemy takes no shot.
		assertEquals(attack * 2, hit(enemy, hero, attack * 2, 0));
		assertEquals(10, num(enemy, "state"));
		// bonus holds the death countdown in frames.
		assertEquals(3, num(enemy, "bonus"));
		assertEquals(-1, hit(enemy, skill, 1000, 10));
		assertEquals("nor a blow: it does not die twice", -1, hit(enemy, hero, 0, 10));
		// Flyers (types 18 to 23) have no hit recovery.
		assertEquals(21, num(sprites[FLYER], "type"));
		emu.set(sprites[FLYER], "agility", -1000);
		// The flyer's agility is lowered first so a critical hit cannot kill it. Only its state is
		// under test.
		hit(sprites[FLYER], hero, 1000, 0);
		assertEquals(0, num(sprites[FLYER], "state"));

		// The hero: the enemy's attack less his defence, at least 1; his dodge chance avoids it.
		Object shooter = sprites[SHOOTER];
		// Dodge 0 makes the strike always land.
		emu.set(hero, "dodge", 0);
		int hp = num(hero, "hp");
		assertTrue((Boolean) emu.call(hero, "takeHit", shooter));
		// This assumes the shooter's attack exceeds the hero's defence; otherwise the minimum of 1
		// applies.
		assertEquals(num(shooter, "attack") - (Integer) emu.call(hero, "getDefenseValue"), hp - num(hero, "hp"));
		// Clears the hero's hit recovery, without which the next takeHit is refused.
		emu.set(hero, "hurtTimer", 0);
		// An attack of 1 cannot exceed the defence, so the minimum damage of 1 applies.
		emu.set(shooter, "attack", 1);
		hp = num(hero, "hp");
		emu.call(hero, "takeHit", shooter);
		assertEquals(1, hp - num(hero, "hp"));
		assertFalse("no second hit while he recovers", (Boolean) emu.call(hero, "takeHit", shooter));
		emu.set(hero, "hurtTimer", 0);
		emu.set(hero, "dodge", 100);
		assertFalse((Boolean) emu.call(hero, "takeHit", shooter));

		// Drops, as the world goes on: the 天邪鬼 (a walker) scattered its coin where it fell; the
		// shooter's coin flies into the hero's purse by itself; an enemy told onPlayerTurn(false)
		// (as a boss tells its summons) drops none.
		hit(shooter, hero, 1, 0);
		emu.call(sprites[FLYER], "onPlayerTurn", false);
		hit(sprites[FLYER], hero, 1, 0);
		// Unfreezes the world so the coins can scatter and fly once the actors update.
		emu.set("GameCore", "isLoaded", false);
		assertTrue(Emulator.until(new Emulator.Check() {
			public boolean ok() throws Exception {
				// The purse reaching exactly 5 is the shooter's coin arriving.
				return ((Integer) emu.get("Player2", "gold")).intValue() == 5;
			}
		}, 3000));
		int coins = 0;
		Object[] all = (Object[]) emu.get(emu.stage(), "sprites");
		// Counts coins among every actor, placed or spawned, starting from index 0.
		for (int i = 0; i < num(emu.stage(), "spriteCount"); i++) {
			coins += num(all[i], "type") == 4 ? 1 : 0;
		}
		assertEquals(2, coins);
		assertTrue(pickup(4) != null);
	}

	/** Runs one script opcode of the stage on the given operands (literals). */
	void runOpcode(int opcode, int... operands) throws Exception {
		// Each operand takes two shorts: a 0 first, then the value at the odd index.
		short[] code = new short[operands.length * 2];
		for (int i = 0; i < operands.length; i++) {
			code[i * 2 + 1] = (short) operands[i];
		}
		emu.set(emu.stage(), "scriptCode", code);
		emu.set(emu.stage(), "scriptPc", 0);
		emu.call(emu.stage(), "runOpcode", opcode);
	}

	@Test
	public void scriptMovesAndSpawnsWalkersTurnAtLedgesDyingFlyersFinishOutOfViewAndABadActorRecordStopsTheLoad()
			throws Exception {
		sceneOne(0);
		emu.set("GameCore", "isLoaded", true);
		final Object stage = emu.stage();
		// Opcode 16 (move) sets the target-snap flag 0x400; reaching the target clears it, and only it.
		Object yaocha = sprites[YAOCHA];
		int flags = num(yaocha, "flags");
		// Moves the 夜叉鬼 to x 320 at its own y, with speed 4.
		runOpcode(16, YAOCHA, 320, num(yaocha, "posY"), 4);
		assertEquals(flags | 0x400, num(yaocha, "flags"));
		// Places it 10 pixels short of the target, so snapToTarget has to move it.
		emu.set(yaocha, "posX", 310);
		emu.call(yaocha, "snapToTarget");
		assertEquals(320, num(yaocha, "posX"));
		assertEquals(flags, num(yaocha, "flags"));
		// Opcode 20 spawns an actor of the type id it names: a coin (type 4).
		runOpcode(20, 4, 0, 300, 150);
		Object spawned = ((Object[]) emu.get(stage, "sprites"))[num(stage, "spriteCount") - 1];
		assertEquals(4, num(spawned, "type"));
		assertEquals(300, num(spawned, "posX"));
		// A walker on the platform (cells 20 to 25 of row 6) stops one pixel short of the gap in cell 26.
		Object walker = sprites[TIANXIEGUI];
		short[] box = (short[]) emu.get(walker, "hitBox");
		// Puts the bottom of the hit box at y 100 and its right edge at x 410.
		emu.set(walker, "posY", 100 - box[3]);
		emu.set(walker, "posX", 410 - box[2]);
		emu.set(walker, "speedX", 1);
		emu.set(walker, "velX", 10);
		emu.call(walker, "checkTileCollision");
		// The gap begins at 26 * 16 = 416. A step of 10 from 410 would cross it, so velX is cut to
		// 416 - 410 - 1 = 5.
		assertEquals(26 * 16 - 410 - 1, num(walker, "velX"));
		assertTrue("and turns", num(walker, "speedX") < 0);
		// The flyer (MODE_ATTACK) killed and knocked up out of view goes on with its death countdown.
		Object flyer = sprites[FLYER];
		emu.set(flyer, "state", 10);
		emu.set(flyer, "bonus", 3);
		// 200 pixels above the camera, well out of view.
		emu.set(flyer, "posY", num(stage, "cameraY") - 200);
		emu.call(flyer, "updateAttackMode");
		// The countdown went from 3 to 2, so it keeps running out of view.
		assertEquals(2, num(flyer, "bonus"));
		// A type 50 actor record outside the stages that keep such actors ends the level's reading.
		final int slot = ((Object[]) emu.get(stage, "sprites")).length - 1;
		// length 28 (no parameters), type 50, then the 27 bytes of Actor.load
		byte[] bytes = new byte[30];
		bytes[1] = 28;
		bytes[2] = 50;
		final java.io.DataInputStream record = new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes));
		final Object[] thrown = new Object[1];
		// Read on its own thread, because a loading failure may show its message and wait. join
		// then gives up after 3 s.
		Thread reader = new Thread() {
			public void run() {
				try {
					emu.call(stage, "readSprite", record, slot);
				} catch (Throwable e) {
					thrown[0] = e;
				}
			}
		};
		reader.start();
		reader.join(3000);
		// If the reader hangs, thrown[0] stays null and this fails.
		assertTrue("its failure reaches loadLevel", thrown[0] instanceof java.io.IOException);
	}

	@Test
	public void expAndLevelUpRules() throws Exception {
		// Only the first level is loaded; these rules need no enemies.
		emu = HeroTest.firstLevel(0);
		emu.set("GameCore", "isLoaded", true);
		hero = emu.hero();
		// An enemy's EXP (hundredths) is its level times 100, less 10 % per 7 levels between it and
		// the hero.
		assertEquals(100, emu.call(hero, "scoreFor", 1));
		// Level 8 is 7 levels above the hero's level 1, so 10 % is taken off: 800 less 80 is 720.
		assertEquals(8 * 90, emu.call(hero, "scoreFor", 8));
		// Level 1 needs 24 EXP: one hundredth short stays at level 1, then the level rises with
		// the stats and a full refill, and what is left over is kept.
		assertEquals(24, emu.call(hero, "getExpNeeded"));
		emu.set(hero, "hp", 1);
		// One hundredth short of the 2400 that level 1 needs.
		emu.call(hero, "addExp", 2399);
		assertEquals(1, num(hero, "level"));
		int attack = num(hero, "attack"), defense = num(hero, "defense");
		// 2399 + 51 = 2450, which is level 2 with 50 left over.
		emu.call(hero, "addExp", 51);
		assertEquals(2, num(hero, "level"));
		assertEquals(50, num(hero, "exp"));
		assertEquals(emu.call(hero, "maxHpForLevel", 2), num(hero, "maxHp"));
		assertEquals(emu.call(hero, "getMaxHp"), num(hero, "hp"));
		assertTrue(num(hero, "attack") > attack && num(hero, "defense") > defense);
		// One gain may pass several levels: level 2 needs 54, level 3 needs 90.
		emu.call(hero, "addExp", 5400 - 50 + 9000);
		assertEquals(4, num(hero, "level"));
		assertEquals(0, num(hero, "exp"));
		// Level 70 is the cap until the level cap purchase (GameCore.unlockEscape 2).
		emu.set(hero, "level", 70);
		// Even a huge gain leaves the level at the cap.
		emu.call(hero, "addExp", 10000000);
		assertEquals(70, num(hero, "level"));
	}
}

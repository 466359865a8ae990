import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Per-item stat record for a game unit: rolled stats, level, a countdown with its state flag, and
 * a type id that indexes GameCore.tables. Fields are stored under names that do not
 * match every getter, so read the accessors before renaming anything.
 */
public class Hero {
	int speed;
	int health;
	int attack;
	int armor;
	int level;
	int counter;
	int typeId;
	int rank;
	int countdown;
	int power;
	int intellect;
	public int state = 0;

	public int getKind() {
		return GameCore.tables.getValue(typeId);
	}

	/**
	 * Flat bonus by kind: the leader-linked kind gives 18 only while the first hero slot holds
	 * type 55, otherwise nothing; the minor and major kinds give 6 and 12.
	 */
	public int getTypeBonus() {
		if (GameCore.tables.getValue(typeId) == ResourceTables.KIND_STRONG) {
			return (Hud.slots[0].getTypeId() == 55) ? 18 : 0;
		}
		if (GameCore.tables.getValue(typeId) == ResourceTables.KIND_MEDIUM) {
			return 6;
		}
		if (GameCore.tables.getValue(typeId) == ResourceTables.KIND_WEAK) {
			return 12;
		}
		return 0;
	}

	public int getCost() {
		return GameCore.tables.getItemHp(typeId);
	}

	public int getRange() {
		return GameCore.tables.getItemMp(typeId);
	}

	public int getRank() {
		return rank;
	}

	public void addRank(int add) {
		rank += add;
	}

	public int getGrade() {
		return GameCore.tables.getItemIconFrame(typeId);
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Every level from 4 up calls startCountdown, which only has an effect the first time. The
	 * notice fires on reaching exactly level 10, once per item, and only for the three bonus
	 * kinds.
	 */
	public void levelUp() {
		level++;
		if (level >= 4) {
			startCountdown();
		}
		if (level == 10) {
			if (GameCore.tables.getValue(typeId) == ResourceTables.KIND_MEDIUM) {
				GameCore.hud.showNotice(GameCore.graphics, 2);
			} else if (GameCore.tables.getValue(typeId) == ResourceTables.KIND_STRONG) {
				GameCore.hud.showNotice(GameCore.graphics, 2);
			} else if (GameCore.tables.getValue(typeId) == ResourceTables.KIND_WEAK) {
				GameCore.hud.showNotice(GameCore.graphics, 2);
			}
		}
	}

	/**
	 * Adds the per-level growth on top of the current stats rather than resetting them, so calling
	 * this twice stacks the bonus. Example: level 3 adds 105 health, 45 attack, 6 speed and 3
	 * armor.
	 */
	public void setLevel(int lvl) {
		level = lvl;
		health += 35 * level;
		attack += 15 * level;
		speed += 2 * level;
		armor += (1 * level);
		if (level >= 4) {
			// A pending pickup count, when non-zero, replaces the random countdown and is consumed
			// here so it applies to only one item; the state flag keeps it from later level-ups.
			if (GameCore.pickupCount != 0) {
				countdown = GameCore.pickupCount;
				state = 1;
				GameCore.pickupCount = 0;
			} else {
				startCountdown();
			}
		}
	}

	/**
	 * getHealth returns the power field, not health; getPower below returns health. Callers depend
	 * on this crossing, so swapping the bodies changes every stat screen that uses them.
	 */
	public int getHealth() {
		return power;
	}

	public int getIntellect() {
		return intellect;
	}

	public int getPower() {
		return this.health;
	}

	public int getAttack() {
		return this.attack;
	}

	public int getSpeed() {
		return this.speed;
	}

	public int getArmor() {
		return this.armor;
	}

	public int getSpeedRaw() {
		return this.speed;
	}

	public int getPowerRaw() {
		return this.power;
	}

	public int getIntellectRaw() {
		return this.intellect;
	}

	public int getSlot() {
		return GameCore.tables.getItemPrice(typeId);
	}

	public int getTypeId() {
		return this.typeId;
	}

	public int getCountdown() {
		return countdown;
	}

	public int getItem() {
		return GameCore.tables.getValueSkill(typeId);
	}

	/**
	 * Below level 4 there is no countdown, reported as -1. Otherwise the offset of 10 added in
	 * startCountdown is removed, so a countdown of 13 reports 3.
	 */
	public int getRemaining() {
		return (level >= 4) ? (countdown-10) : (-1);
	}

	/**
	 * The state flag makes this idempotent: once state is 1, later calls (for example from each
	 * levelUp at level 4 and above) keep the existing countdown instead of rolling a new one. The
	 * new value is 10 plus randomRange(0, 5).
	 */
	public void startCountdown() {
		if (state != 1) {
			state = 1;
			countdown = 10 + GameUtils.randomRange(0, 5);
		}
	}

	/**
	 * Adds the other item's base table values, not its current leveled stats, so the other item's
	 * level and rolls do not carry over.
	 */
	public void addStatsFrom(Hero other) {
		health += GameCore.tables.getItemAttack(other.getTypeId());
		attack += GameCore.tables.getItemDefense(other.getTypeId());
		armor += GameCore.tables.getItemLuck(other.getTypeId());
		speed += GameCore.tables.getItemCrit(other.getTypeId());
		power += GameCore.tables.getItemHp(other.getTypeId());
		intellect += GameCore.tables.getItemMp(other.getTypeId());
	}

	/**
	 * Resets from the base tables with no level growth applied; rank starts at 1 and counter at 0.
	 * Countdown and state are left as they were.
	 */
	public void initFromId(int id) {
		health = GameCore.tables.getItemAttack(id);
		attack = GameCore.tables.getItemDefense(id);
		armor = GameCore.tables.getItemLuck(id);
		level = GameCore.tables.getValueLevel(id);
		counter = 0;
		speed = GameCore.tables.getItemCrit(id);
		rank = 1;
		power = GameCore.tables.getItemHp(id);
		intellect = GameCore.tables.getItemMp(id);
		typeId = id;
	}

	/**
	 * Builds stats from the base tables plus level growth in one step, the same amounts setLevel
	 * adds. Example: level 5 gives base health + 175, base attack + 75, base armor + 5, base speed
	 * + 10. Rank is not touched here, unlike initFromId, so any earlier rank value is kept.
	 */
	public void setupAt(int id, int lvl) {
		health = GameCore.tables.getItemAttack(id) + 35 * lvl;
		attack = GameCore.tables.getItemDefense(id) + 15 * lvl;
		armor = GameCore.tables.getItemLuck(id) + (1 * lvl);
		level = lvl;
		if (level >= 4) {
			startCountdown();
		}
		counter = 0;
		speed = GameCore.tables.getItemCrit(id) + 2 * lvl;
		power = GameCore.tables.getItemHp(id);
		intellect = GameCore.tables.getItemMp(id);
		int initialRank = 1;
		typeId = id;
	}

	/**
	 * Description kinds skip the stat grid entirely and draw wrapped text instead. n counts grid
	 * rows, each 17 pixels apart; the item row appears only when the item is non-zero and then
	 * pushes the stat rows down by one.
	 */
	public void drawInfo(Graphics g, int x, int y) {
		Hud.drawBanner(g, 15 + x + 30 - 28, y - 28 + 10, 150, 16);
		if (GameCore.tables.getValue(typeId) != ResourceTables.KIND_DESCRIPTION && GameCore.tables.getValue(typeId) != ResourceTables.KIND_DESCRIPTION_ALT) {
			int n = 0;
			int n2 = 5;
			int n3 = 25;
			int n4 = 35;
			int n5 = 12;
			int n6 = 8;
			int n7 = 14;
			int n8 = 17;
			drawName(g, GameCanvas.screenWidth / 2, y - n7 - 3);

			if (GameCore.tables.getValue(typeId) == ResourceTables.KIND_STRONG || GameCore.tables.getValue(typeId) == ResourceTables.KIND_MEDIUM || GameCore.tables.getValue(typeId) == ResourceTables.KIND_WEAK || GameCore.tables.getValue(typeId) == ResourceTables.KIND_LEVELED) {
				Hud.putNumber(g, Hud.images[1], x + 15 + 30 - 4 + 176 - 90 + 12, y - n7, 11, 1);
				Hud.putSmallNumber(g, x + 15 + 30 - 4 + 176 - 90 + 12, y - n7, level, 1);
			}
			if (GameCore.tables.getValueSkill(typeId) != 0) {
				Hud.drawBanner(g, x + 15, n2 + y + n8 * n, n3 * 3, n5);
				g.setClip(15 + x, n2 + y + n8 * n, n4, n7);
				g.setColor(16777215);
				GameCore.drawAlignedDefault(g, Hud.statLabels[9], 15 + x, n2 + y + n8 * n, 16 | 4);
				g.setClip(15 + x, n2 + y + n8 * n, Hud.frameSizes[3][2], n7);
				g.setColor(16777215);
				GameCore.drawAlignedDefault(g, GameCore.tables.getSkillString(GameCore.tables.getValueSkill(typeId)), 15 + x + n3 + 11 - 5, n2 + y + n8 * n, 16 | 4);
				Hud.drawBanner(g, 15 + x + 80, n2 + y + n8 * n, n3 * 3, n5);
				g.setClip(15 + x + 80, n2 + y + n8 * n, n4, n7);
				g.setColor(16777215);
				GameCore.drawAlignedDefault(g, Hud.statLabels[13], 15 + x + 80, n2 + y + n8 * n, 16 | 4);
				g.setClip(15 + x + 80, n2 + y + n8 * n, Hud.frameSizes[3][2], n7);
				g.setColor(16777215);
				if (getCountdown() != 0) {
					GameCore.drawAlignedDefault(g, GameCore.tables.getSkillString(getCountdown()), 15 + x + 80 + n3 + 11 - 5, n2 + y + n8 * n, 16 | 4);
				} else {
					GameCore.drawAlignedDefault(g, GameCore.tables.getSkillString(0), 15 + x + 80 + n3 + 11 - 5, n2 + y + n8 * n, 16 | 4);
				}

				++n;
			}
			Hud.drawBanner(g, x + 15, n2 + y + n8 * n, n3 * 3, n5);
			g.setClip(15 + x, n2 + y + n8 * n, n4, n7);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[3], 15 + x, n2 + y + n8 * n, 16 | 4);
			// A zero value is drawn plainly in style 0 without the plus glyph; non-zero values get
			// glyph 11 and style 4.
			if (this.health == 0) {
				Hud.putSmallNumber(g, x + n6 + 15 + n3 + 11, n2 + y + n8 * n + 1, this.health, 0);
			} else {
				Hud.putNumber(g, Hud.images[1], 15 + x + n3 + 11, n2 + y + n8 * n + 1, 11, 4);
				Hud.putSmallNumber(g, x + n6 + 15 + n3 + 11, n2 + y + n8 * n + 1, this.health, 4);
			}
			Hud.drawBanner(g, 15 + x + 80, n2 + y + n8 * n, n3 * 3, n5);
			g.setClip(15 + x + 80, n2 + y + n8 * n, n4, n7);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[4], 15 + x + 80, n2 + y + n8 * n, 16 | 4);
			if (speed == 0) {
				Hud.putSmallNumber(g, x + n6 + 15 + 80 + n3 + 11, n2 + y + n8 * n + 1, speed, 0);
			} else {
				Hud.putNumber(g, Hud.images[1], 15 + x + 80 + n3 + 11, n2 + y + n8 * n + 1, 11, 4);
				Hud.putSmallNumber(g, x + n6 + 15 + 80 + n3 + 11, n2 + y + n8 * n + 1, speed, 4);
			}
			++n;
			Hud.drawBanner(g, x + 15, n2 + y + n8 * n, n3 * 3, n5);
			g.setClip(15 + x, n2 + y + n8 * n, n4, n7);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[5], 15 + x, n2 + y + n8 * n, 16 | 4);
			if (attack == 0) {
				Hud.putSmallNumber(g, x + n6 + 15 + n3 + 11, n2 + y + n8 * n + 1, attack, 0);
			} else {
				Hud.putNumber(g, Hud.images[1], 15 + x + n3 + 11, n2 + y + n8 * n + 1, 11, 4);
				Hud.putSmallNumber(g, x + n6 + 15 + n3 + 11, n2 + y + n8 * n + 1, attack, 4);
			}
			Hud.drawBanner(g, 15 + x + 80, n2 + y + n8 * n, n3 * 3, n5);
			g.setClip(15 + x + 80, n2 + y + n8 * n, n4, n7);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[6], 15 + x + 80, n2 + y + n8 * n, 16 | 4);
			if (armor == 0) {
				Hud.putSmallNumber(g, x + n6 + 15 + 80 + n3 + 11, n2 + y + n8 * n + 1, armor, 0);
			} else {
				Hud.putNumber(g, Hud.images[1], 15 + x + 80 + n3 + 11, n2 + y + n8 * n + 1, 11, 4);
				Hud.putSmallNumber(g, x + n6 + 15 + 80 + n3 + 11, n2 + y + n8 * n + 1, armor, 4);
			}
			++n;
			Hud.drawBanner(g, x + 15, n2 + y + n8 * n, n3 * 3, n5);
			g.setClip(15 + x, n2 + y + n8 * n, n4, n7);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[19], 15 + x, n2 + y + n8 * n, 16 | 4);
			if (power == 0) {
				Hud.putSmallNumber(g, x + n6 + 15 + n3 + 11, n2 + y + n8 * n + 1, 0, 0);
			} else {
				Hud.putNumber(g, Hud.images[1], 15 + x + n3 + 11, n2 + y + n8 * n + 1, 11, 4);
				Hud.putSmallNumber(g, x + n6 + 15 + n3 + 11, n2 + y + n8 * n + 1, power, 4);
			}
			Hud.drawBanner(g, 15 + x + 80, n2 + y + n8 * n, n3 * 3, n5);
			g.setClip(15 + x + 80, n2 + y + n8 * n, n4, n7);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[21], 15 + x + 80, n2 + y + n8 * n, 16 | 4);
			if (intellect == 0) {
				Hud.putSmallNumber(g, x + n6 + 15 + 80 + n3 + 11, n2 + y + n8 * n + 1, 0, 0);
			} else {
				Hud.putNumber(g, Hud.images[1], 15 + x + 80 + n3 + 11, n2 + y + n8 * n + 1, 11, 4);
				Hud.putSmallNumber(g, x + n6 + 15 + 80 + n3 + 11, n2 + y + n8 * n + 1, intellect, 4);
			}
			++n;
			if (GameCore.tables.getValue(typeId) == ResourceTables.KIND_FORGE_MATERIAL) {
				Hud.drawBanner(g, 15 + x + n3 + 5, n2 + y + n8 * n, n3 * 4, n5);
				g.setClip(15 + x + 33, n2 + y + n8 * n, n4 * 3, 13);
				g.setColor(16711680);
				GameCore.drawAlignedDefault(g, "锻造专用材料", 15 + x + 33, n2 + y + n8 * n, 16 | 4);
			}
			return;
		}
		g.setClip(15 + x + 30, -28 + y + 5, 86, 25);
		drawName(g, GameCanvas.screenWidth / 2, y - 14 - 3);

		Hud.drawBanner(g, 15 + x, y + 5 + 2, 152, 65);
		g.setClip(15 + x, 5 + y, 152, 65);
		UiRenderer.textColor = Hud.colorHighlight;
		UiRenderer.drawWrappedTextRight(GameCore.graphics, GameCore.tables.getStringAlt(typeId), 0, 15 + x, 5 + y + 5, 144, 65, true);
	}

	/**
	 * With outside set, the first column shows this item plus the three others, with nulls
	 * counting as 0. Otherwise it shows this item's own value followed by a plus glyph and the
	 * others' sum.
	 */
	public void drawStatsWithEquipment(Graphics g, int x, int y, Hero hero2, Hero hero3, Hero hero4, boolean outside) {
		int n = 0;
		int n2 = 5;
		int n3 = 25;
		int n4 = 69 / 3;
		int n5 = 11;
		int n7 = 19;
		int n8 = 0;
		if (GameCore.tables.getValue(typeId) != ResourceTables.KIND_DESCRIPTION && GameCore.tables.getValue(typeId) != ResourceTables.KIND_DESCRIPTION_ALT) {
			Hud.drawBanner(g, 15 + x, n2 + y + n7 * n, n3 * 3, n5);
			g.setClip(15 + x + n8, n2 + y + n7 * n, n4 + 2, n5 + 4);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[9], 15 + x + n8, n2 + y + n7 * n, 16 | 4);
			if (GameCore.tables.getValueSkill(this.typeId) != 0) {
				g.setClip(15 + x + 5 + n8 + 23, n2 + y + n7 * n, Hud.frameSizes[3][2], 11 + 2);
				GameCore.drawAlignedDefault(g, GameCore.tables.getSkillString(GameCore.tables.getValueSkill(this.typeId)), 15 + x + 5 + n8 + 23, n2 + y + n7 * n, 16 | 4);
			} else {
				g.setClip(15 + x + 5 + n8 + 23, n2 + y + n7 * n, Hud.frameSizes[3][2], 11 + 2);
				GameCore.drawAlignedDefault(g, GameCore.tables.getSkillString(GameCore.tables.getValueSkill(this.typeId)), 15 + x + 5 + n8 + 23, n2 + y + n7 * n, 16 | 4);
			}
			Hud.drawBanner(g, 15 + x + 80, n2 + y + n7 * n, n3 * 3, n5);
			g.setClip(15 + x + 80 + n8, n2 + y + n7 * n, n4 + 2, n5 + 4);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[13], 15 + x + 80 + n8, n2 + y + n7 * n, 16 | 4);
			if (getCountdown() != 0) {
				g.setClip(15 + x + 80 + n8 + 33, n2 + y + n7 * n, Hud.frameSizes[3][2], 11 + 2);
				GameCore.drawAlignedDefault(g, GameCore.tables.getSkillString(this.countdown), 15 + x + 80 + n8 + 33, n2 + y + n7 * n, 16 | 4);
			} else {
				g.setClip(15 + x + 80 + n8 + 33, n2 + y + n7 * n, Hud.frameSizes[3][2], 11 + 2);
				GameCore.drawAlignedDefault(g, GameCore.tables.getSkillString(0), 15 + x + 80 + n8 + 33, n2 + y + n7 * n, 16 | 4);
			}
			++n;

			// The extra label row only appears for this kind and shifts every later row down by
			// one.
			if (GameCore.tables.getValue(typeId) == ResourceTables.KIND_EXTRA_LABEL) {
				Hud.drawBanner(g, 15 + x, n2 + y + n7 * n, n3 * 3, n5);
				g.setClip(15 + x + n8, n2 + y + n7 * n, n4 + 2, n5 + 2);
				g.setColor(16777215);
				GameCore.drawAlignedDefault(g, Hud.statLabels[10], 15 + x + n8, n2 + y + n7 * n, 16 | 4);
				++n;
			}

			Hud.drawBanner(g, 15 + x, n2 + y + n7 * n, n3 * 3, n5);
			g.setClip(15 + x + n8, n2 + y + n7 * n, n4 + 2, n5 + 2);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[3], 15 + x + n8, n2 + y + n7 * n, 16 | 4);
			int n9 = 0;
			int n10 = -11;
			if (outside) {
				Hud.putSmallNumber(g, 15 + x + n3 + 11 + n8 + n10, n2 + y + n7 * n + 1, this.health + ((hero2 != null) ? hero2.health : 0) + ((hero3 != null) ? hero3.health : 0) + ((hero4 != null) ? hero4.health : 0), 0);
			} else {
				n9 = ((hero2 != null) ? hero2.health : 0) + ((hero3 != null) ? hero3.health : 0) + ((hero4 != null) ? hero4.health : 0);
				Hud.putSmallNumber(g, 15 + x + n3 + 11 + n8 + n10, n2 + y + n7 * n + 1, this.health, 0);
				Hud.putNumber(g, Hud.images[1], 15 + x + n3 + 11 + 23 + n8 + n10, n2 + y + n7 * n + 1, 11, 4);
				Hud.putSmallNumber(g, 15 + x + n3 + 11 + 23 + n8 + n10, n2 + y + n7 * n + 1, n9, 4);
			}

			Hud.drawBanner(g, 15 + x + 80, n2 + y + n7 * n, n3 * 3, n5);
			g.setClip(15 + x + 80 + n8, n2 + y + n7 * n, n4 + 2, n5 + 2);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[4], 15 + x + 80 + n8, n2 + y + n7 * n, 16 | 4);
			if (outside) {
				n9 = this.speed + ((hero2 != null) ? hero2.speed : 0) + ((hero3 != null) ? hero3.speed : 0) + ((hero4 != null) ? hero4.speed : 0);
				Hud.putSmallNumber(g, 15 + x + 80 + n3 + 11 + n8 + n10, n2 + y + n7 * n + 1, n9, 0);
			} else {
				n9 = ((hero2 != null) ? hero2.speed : 0) + ((hero3 != null) ? hero3.speed : 0) + ((hero4 != null) ? hero4.speed : 0);
				Hud.putSmallNumber(g, 15 + x + 80 + n3 + 11 + n8 + n10, n2 + y + n7 * n + 1, this.speed, 0);
				Hud.putNumber(g, Hud.images[1], -2 + 15 + x + 80 + n3 + 11 + 23 + n8 + n10, n2 + y + n7 * n + 1, 11, 4);
				Hud.putSmallNumber(g, 15 + x + 80 + n3 + 11 + 23 + n8 + n10, n2 + y + n7 * n + 1, n9, 4);
			}
			++n;
			Hud.drawBanner(g, 15 + x, n2 + y + n7 * n, n3 * 3, n5);
			g.setClip(15 + x + n8, n2 + y + n7 * n, n4 + 2, n5 + 2);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[5], 15 + x + n8, n2 + y + n7 * n, 16 | 4);
			if (outside) {
				Hud.putSmallNumber(g, 15 + x + n3 + 11 + n8 + n10, n2 + y + n7 * n + 1, this.attack + ((hero2 != null) ? hero2.attack : 0) + ((hero3 != null) ? hero3.attack : 0) + ((hero4 != null) ? hero4.attack : 0), 0);
			} else {
				n9 = ((hero2 != null) ? hero2.attack : 0) + ((hero3 != null) ? hero3.attack : 0) + ((hero4 != null) ? hero4.attack : 0);
				Hud.putSmallNumber(g, 15 + x + n3 + 11 + n8 + n10, n2 + y + n7 * n + 1, this.attack, 0);
				Hud.putNumber(g, Hud.images[1], -2 + 15 + x + n3 + 11 + 23 + n8 + n10, n2 + y + n7 * n + 1, 11, 4);
				Hud.putSmallNumber(g, 15 + x + n3 + 11 + 23 + n8 + n10, n2 + y + n7 * n + 1, n9, 4);
			}

			Hud.drawBanner(g, 15 + x + 80, n2 + y + n7 * n, n3 * 3, n5);
			g.setClip(15 + x + 80 + n8, n2 + y + n7 * n, n4 + 2, n5 + 2);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[6], 15 + x + 80 + n8, n2 + y + n7 * n, 16 | 4);
			if (outside) {
				Hud.putSmallNumber(g, 15 + x + 80 + n3 + 11 + n8 + n10, n2 + y + n7 * n + 1, this.armor + ((hero2 != null) ? hero2.armor : 0) + ((hero3 != null) ? hero3.armor : 0) + ((hero4 != null) ? hero4.armor : 0), 0);
			} else {
				n9 = ((hero2 != null) ? hero2.armor : 0) + ((hero3 != null) ? hero3.armor : 0) + ((hero4 != null) ? hero4.armor : 0);
				Hud.putSmallNumber(g, 15 + x + 80 + n3 + 11 + n8 + n10, n2 + y + n7 * n + 1, this.armor, 0);
				Hud.putNumber(g, Hud.images[1], -2 + 15 + x + 80 + n3 + 11 + 23 + n8 + n10, n2 + y + n7 * n + 1, 11, 4);
				Hud.putSmallNumber(g, 15 + x + 80 + n3 + 11 + 23 + n8 + n10, n2 + y + n7 * n + 1, n9, 4);
			}

			++n;
			Hud.drawBanner(g, 15 + x, n2 + y + n7 * n, n3 * 3, n5);
			g.setClip(15 + x, n2 + y + n7 * n, n4 + 2, n5 + 2);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[19], 15 + x + n8, n2 + y + n7 * n, 16 | 4);
			if (outside) {
				Hud.putSmallNumber(g, 15 + x + n3 + 11 + n8 + n10, n2 + y + n7 * n + 1, this.power + ((hero2 != null) ? hero2.power : 0) + ((hero3 != null) ? hero3.power : 0) + ((hero4 != null) ? hero4.power : 0), 0);
			} else {
				n9 = ((hero2 != null) ? hero2.power : 0) + ((hero3 != null) ? hero3.power : 0) + ((hero4 != null) ? hero4.power : 0);
				Hud.putSmallNumber(g, 15 + x + n3 + 11 + n8 + n10, n2 + y + n7 * n + 1, this.power, 0);
				Hud.putNumber(g, Hud.images[1], -2 + x + n8 + 15 + n3 + 11 + n10 + 23, n2 + y + n7 * n + 1, 11, 4);
				Hud.putSmallNumber(g, 15 + x + n3 + 11 + n8 + n10 + 23, n2 + y + n7 * n + 1, n9, 4);
			}

			Hud.drawBanner(g, 15 + x + 80, n2 + y + n7 * n, n3 * 3, n5);
			g.setClip(15 + x + 80, n2 + y + n7 * n, n4 + 2, n5 + 2);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[21], 15 + x + 80, n2 + y + n7 * n, 16 | 4);
			if (outside) {
				n9 = this.intellect + ((hero2 != null) ? hero2.intellect : 0) + ((hero3 != null) ? hero3.intellect : 0) + ((hero4 != null) ? hero4.intellect : 0);
				Hud.putSmallNumber(g, 15 + x + 80 + n3 + 11 + n8 + n10, n2 + y + n7 * n + 1, n9, 0);
			} else {
				n9 = ((hero2 != null) ? hero2.intellect : 0) + ((hero3 != null) ? hero3.intellect : 0) + ((hero4 != null) ? hero4.intellect : 0);
				Hud.putSmallNumber(g, 15 + x + 80 + n3 + 11 + n8 + n10, n2 + y + n7 * n + 1, this.intellect, 0);
				Hud.putNumber(g, Hud.images[1], -2 + 15 + x + 80 + n3 + 11 + n8 + n10 + 23, n2 + y + n7 * n + 1, 11, 4);
				Hud.putSmallNumber(g, 15 + x + 80 + n3 + 11 + n8 + n10 + 23, n2 + y + n7 * n + 1, n9, 4);
			}
			++n;
			if (GameCore.tables.getValue(typeId) == ResourceTables.KIND_FORGE_MATERIAL) {
				Hud.drawBanner(g, 15 + x + n4 + 5, n2 + y + n7 * n, n4 * 4, n5);
				g.setClip(15 + x + 33, n2 + y + n7 * n, n4 * 3, 11 + 2);
				g.setColor(16777215);
				GameCore.drawAlignedDefault(g, "锻造专用材料", 15 + x + 33, n2 + y + n7 * n, 16 | 4);
			}
			return;
		}
		Hud.drawBanner(g, 15 + x, y + 5 + 2, 152, 65);
		g.setClip(15 + x, y + 5, 152, 65);
		UiRenderer.textColor = Hud.colorHighlight;
		UiRenderer.drawWrappedTextRightPlain(GameCore.graphics, GameCore.tables.getStringAlt(typeId), 0, 15 + x, 5 + y + 5, 144, 65);
		return;
	}

	/**
	 * Writes twelve ints in a fixed order; load reads them back in exactly the same order, so
	 * adding, removing or reordering a field here must be mirrored there or every later value
	 * shifts.
	 */
	public void save(DataOutputStream dos) {
		try {
			dos.writeInt(speed);
			dos.writeInt(health);
			dos.writeInt(attack);
			dos.writeInt(armor);
			dos.writeInt(level);
			dos.writeInt(counter);
			dos.writeInt(typeId);
			dos.writeInt(rank);
			dos.writeInt(countdown);
			dos.writeInt(power);
			dos.writeInt(intellect);
			dos.writeInt(state);
		} catch (IOException e) {
			GameCore.showFatalMessage(e.toString());
		}
	}

	/**
	 * Must mirror save field for field. On an IOException the fields read so far keep their new
	 * values and the rest keep their old ones, so the object may be half loaded after the fatal
	 * message.
	 */
	public void load(DataInputStream dis) {
		try {
			speed = dis.readInt();
			health = dis.readInt();
			attack = dis.readInt();
			armor = dis.readInt();
			level = dis.readInt();
			counter = dis.readInt();
			typeId = dis.readInt();
			rank = dis.readInt();
			countdown = dis.readInt();
			power = dis.readInt();
			intellect = dis.readInt();
			state = dis.readInt();
		} catch (IOException e) {
			GameCore.showFatalMessage(e.toString());
		}
	}

	/**
	 * Panel height grows 7 pixels per level from 49; level 3 gives 70.
	 */
	public int getHeight() {
		return 7 * level + 49;
	}

	/**
	 * Stat codes 4 to 11 match the label rows drawn by drawSkills. With a compared hero set, the
	 * result is a signed difference from it, otherwise the raw base value; unknown codes give 0,
	 * which the caller treats as nothing to show.
	 */
	public int getBonusByStat(int stat, int id) {
		switch (stat) {
		case 4:
			if (Hud.currentTitle != null) {
				return GameCore.tables.getItemAttack(id) - Hud.currentTitle.getPower();
			}
			return GameCore.tables.getItemAttack(id);
		case 5:
			if (Hud.currentTitle != null) {
				return GameCore.tables.getItemDefense(id) - Hud.currentTitle.getAttack();
			}
			return GameCore.tables.getItemDefense(id);
		case 6:
			if (Hud.currentTitle != null) {
				return GameCore.tables.getItemCrit(id) - Hud.currentTitle.getSpeed();
			}
			return GameCore.tables.getItemCrit(id);
		case 7:
			if (Hud.currentTitle != null) {
				return GameCore.tables.getItemLuck(id) - Hud.currentTitle.getArmor();
			}
			return GameCore.tables.getItemLuck(id);
		case 8:
			if (Hud.currentTitle != null) {
				return GameCore.tables.getItemHp(id) - Hud.currentTitle.getCost();
			}
			return GameCore.tables.getItemHp(id);
		case 9:
			if (Hud.currentTitle != null) {
				return GameCore.tables.getItemMp(id) - Hud.currentTitle.getRange();
			}
			return GameCore.tables.getItemMp(id);
		case 10:
			if (Hud.currentTitle != null) {
				return GameCore.tables.getValue10(id) - Hud.currentTitle.getPowerRaw();
			}
			return GameCore.tables.getValue10(id);
		case 11:
			if (Hud.currentTitle != null) {
				return GameCore.tables.getValue11(id) - Hud.currentTitle.getIntellectRaw();
			}
			return GameCore.tables.getValue11(id);
		}
		return 0;
	}

	/**
	 * Uses the same codes 4 to 9 as getBonusByStat; any other code yields 0.
	 */
	public int getStatValue(int n, Hero hero1) {
		switch (n) {
		case 4:
			return hero1.getPower();
		case 5:
			return hero1.getAttack();
		case 6:
			return hero1.getSpeed();
		case 7:
			return hero1.getArmor();
		case 8:
			return hero1.getPowerRaw();
		case 9:
			return hero1.getIntellectRaw();
		}
		return 0;
	}

	/**
	 * Type ids up to 8 draw two 23-pixel strips from image 22: a group strip chosen by id range,
	 * then a row picked by id % 3 starting at row 3. Higher ids use a single row at 6 + (id - 9),
	 * so id 10 uses row 7.
	 */
	public void drawSkills(Graphics g, int x, int y) {
		int n = 100;
		int n2 = 13;
		int n3 = 2;
		int n4 = 0;
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		if (getTypeId() <= 8) {
			if (getTypeId() < 3) {
				GameCore.canvas.drawTransformedImage(Hud.images[22], 0, 0, Hud.frameSizes[22][2], 23, GameCanvas.transformFlags(false, false), 15 + x + 30, y - 5, 16 | 4);
			} else if (getTypeId() <= 5) {
				GameCore.canvas.drawTransformedImage(Hud.images[22], 0, 23, Hud.frameSizes[22][2], 23, GameCanvas.transformFlags(false, false), 15 + x + 30, y - 5, 16 | 4);
			} else if (getTypeId() <= 8) {
				GameCore.canvas.drawTransformedImage(Hud.images[22], 0, 46, Hud.frameSizes[22][2], 23, GameCanvas.transformFlags(false, false), 15 + x + 30, y - 5, 16 | 4);
			}
			GameCore.canvas.drawTransformedImage(Hud.images[22], 0, 23 * (3 + getTypeId() % 3), Hud.frameSizes[22][2], 23, GameCanvas.transformFlags(false, false), 15 + x + 30 + Hud.frameSizes[22][2], y - 5, 16 | 4);
		} else {
			GameCore.canvas.drawTransformedImage(Hud.images[22], 0, 23 * (6 + getTypeId() - 9), Hud.frameSizes[22][2], 23, GameCanvas.transformFlags(false, false), 15 + x + 30 + 10, y - 5, 16 | 4);
		}

		// Zero bonuses are skipped and n3 only advances for drawn rows, so the visible rows close
		// up with no gaps.
		for (int i = 4; i < 10; i++) {
			int bonus = getBonusByStat(i, getTypeId());

			if (bonus == 0) continue;

			Hud.drawBanner(g, 15 + x + n4 + 6, y + 5 + (n2 + 1) * n3 - 5, n, n2);
			g.setClip(15 + x + n4, y + 5 + (n2 + 1) * n3 - 5, n, n2);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[i - 3 + 14], 15 + x + n4 + 10, y + 5 + (n2 + 1) * n3 - 5, 16 | 4);

			// Positive values use glyph 11 with style 4, negative ones glyph 12 with style 5 and
			// the absolute value, so the sign comes from the glyph, not from the number.
			if (bonus > 0) {
				Hud.putNumber(g, Hud.images[1], x + n - 20 + n4 + 11, y + 5 + (n2 + 1) * n3 + 1 - 5, 11, 4);
				Hud.putSmallNumber(g, x + n - 20 + n4 + 11, y + 5 + (n2 + 1) * n3 + 1 - 5, bonus, 4);
			} else {
				Hud.putNumber(g, Hud.images[1], x + n - 20 + n4 + 11, y + 5 + (n2 + 1) * n3 + 1 - 5, 12, 5);
				Hud.putSmallNumber(g, x + n - 20 + n4 + 11, y + 5 + (n2 + 1) * n3 + 1 - 5, Math.abs(bonus), 5);
			}
			n3++;
		}
		return;
	}

	/**
	 * Shows this item's stats minus the other item's, stat by stat, using the same sign glyphs as
	 * drawSkills; equal values print as 0 with style 0.
	 */
	public void drawComparison(Graphics g, Hero heroine, int x, int y) {
		int n = 0;
		int n2 = 5;
		int n4 = 36;
		int n5 = 11;
		int n8 = 0;
		int n10 = 80;
		int n12 = 6;

		Hud.drawBanner(g, 15 + x + 30 - 28, y - 28 + 10, 150, 16);

		drawName(g, GameCanvas.screenWidth / 2, y - 14 - 3);
		if (getKind() == ResourceTables.KIND_STRONG || getKind() == ResourceTables.KIND_MEDIUM || getKind() == ResourceTables.KIND_WEAK || getKind() == ResourceTables.KIND_LEVELED) {
			Hud.putNumber(g, Hud.images[1], x + 15 + 30 - 4 + 176 - 90 + 12, y - 14, 11, 1);
			Hud.putSmallNumber(g, x + 15 + 30 - 4 + 176 - 90 + 12, y - 14, level, 1);
		}

		g.setClip(15 + x + 20, y, Hud.frameSizes[22][2], Hud.frameSizes[22][3]);
		// Image 22 is a vertical strip of equal frames; shifting it up by frame height times
		// typeId under the clip shows that type's frame.
		g.drawImage(Hud.images[22], 15 + x + 20, y - Hud.frameSizes[22][3] * getTypeId(), 16 | 4);

		for (int i = 4; i < 10; i++) {
			int value1 = getStatValue(i, this);
			int value2 = getStatValue(i, heroine);

			// two columns of three rows
			if (i == 6) {
				n8 = 1;
				n = 0;
			} else if (i == 7) {
				n8 = 1;
				n = 1;
			} else if (i == 8) {
				n8 = 0;
				n = 2;
			} else if (i == 9) {
				n8 = 1;
				n = 2;
			}
			Hud.drawBanner(g, 15 + x + n10 * n8, n2 + y + (n5 + n12) * n, n4 * 2 + 2, n5 + 1);
			g.setClip(15 + x + n10 * n8, n2 + y + (n5 + n12) * n, n4 + 2, n5 * 2 + 2);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[i - 3 + 14], 15 + x + n10 * n8, n2 + y + (n5 + n12) * n, 16 | 4);
			if (value1 - value2 > 0) {
				Hud.putNumber(g, Hud.images[1], 15 + x + n4 + n5 - 10 + n10 * n8, n2 + y + (n5 + n12) * n + 1, 11, 4);
				Hud.putSmallNumber(g, 15 + x + n4 + n5 - 4 + n10 * n8, n2 + y + (n5 + n12) * n + 1, value1 - value2, 4);
			} else if (value1 - value2 == 0) {
				Hud.putSmallNumber(g, 15 + x + n4 + n5 - 4 + n10 * n8, n2 + y + (n5 + n12) * n + 1, value2 - value1, 0);
			} else {
				Hud.putNumber(g, Hud.images[1], 15 + x + n4 + n5 - 10 + n10 * n8, n2 + y + (n5 + n12) * n + 1, 12, 5);
				Hud.putSmallNumber(g, 15 + x + n4 + n5 - 4 + n10 * n8, n2 + y + (n5 + n12) * n + 1, Math.abs(value1 - value2), 5);
			}
			n++;
		}
	}

	/**
	 * Ids up to 28 and id 55 are drawn 15 pixels to the left. For ids up to 28 the prefix and
	 * color follow level bands: up to 3, 4 to 6, 7 to 8, then 9 and above. Other ids take their
	 * color from fixed id ranges, with ids outside every range falling back to the same color as
	 * 40 to 45.
	 */
	public void drawName(Graphics g, int x, int y) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		String str;
		int n = 0;
		if (typeId <= 28 || typeId == 55) {
			x = x - 15;
		}
		if (typeId <= 28) {
			if (level <= 3) {
				g.setColor(16777215);
				str = "普通的" + GameCore.tables.getString(typeId);
				GameCore.drawAlignedDefault(g, str, x, y, 1 | 16);
			} else if (level <= 6) {
				g.setColor(61695);
				str = "优良的" + GameCore.tables.getString(typeId);
				GameCore.drawAlignedDefault(g, str, x, y, 1 | 16);
			} else if (level <= 8) {
				g.setColor(16220921);
				str = "英雄的" + GameCore.tables.getString(typeId);
				GameCore.drawAlignedDefault(g, str, x, y, 1 | 16);
			} else {
				g.setColor(16629563);
				str = "史诗的" + GameCore.tables.getString(typeId);
				GameCore.drawAlignedDefault(g, str, x, y, 1 | 16);
			}
		} else if (typeId == 55) {
			g.setColor(16629563);
			str = "史诗的" + GameCore.tables.getString(typeId);
			GameCore.drawAlignedDefault(g, str, x, y, 1 | 16);
		} else if (typeId >= 29 && typeId <= 39) {
			g.setColor(16777215);
			str = GameCore.tables.getString(typeId);
			GameCore.drawAlignedDefault(g, str, x, y, 1 | 16);
		} else if (typeId >= 40 && typeId <= 45) {
			g.setColor(61695);
			str = GameCore.tables.getString(typeId);
			GameCore.drawAlignedDefault(g, str, x, y, 1 | 16);
		} else if (typeId >= 46 && typeId <= 49) {
			g.setColor(16220921);
			str = GameCore.tables.getString(typeId);
			GameCore.drawAlignedDefault(g, str, x, y, 1 | 16);
		} else if (typeId >= 50 && typeId <= 54) {
			g.setColor(16629563);
			str = GameCore.tables.getString(typeId);
			GameCore.drawAlignedDefault(g, str, x, y, 1 | 16);
		} else {
			g.setColor(61695);
			str = GameCore.tables.getString(typeId);
			GameCore.drawAlignedDefault(g, str, x, y, 1 | 16);
		}
	}

}

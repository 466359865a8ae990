/*
 * Holds one item's stats and skills, and saves and draws them. initFromId loads the plain table
 * values for a type id, and setupAt loads them with level growth added. setLevel, levelUp and
 * rollPassive then change the level and the passive skill, and passiveSet keeps that skill from
 * being rolled again. Every draw method reads these fields together with GameCore.tables lookups
 * and Hud images, with Hud.currentTitle for bonuses and another Hero for comparisons. save and
 * load move the same twelve int fields in one fixed order, so the two must change together.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Per-item stat record for a game unit: rolled stats, level, stack count, a passive skill with
 * its passiveSet flag, and a type id that indexes GameCore.tables. The stats are what
 * the item adds to the hero's: attack, defense, crit, luck, hp and mp (its panel's 攻击, 防御,
 * 暴击, 运气, 命增, 怒增).
 */
public class Hero {
	/**
	 * The six stat fields hold the item's own values: the table base, plus level growth when
	 * setLevel or setupAt is used, plus whatever addStatsFrom adds.
	 */
	int crit;
	int attack;
	int defense;
	int luck;
	int level;
	int counter;
	/**
	 * Index used for every GameCore.tables lookup here; drawName and drawSkills also branch
	 * directly on its numeric ranges.
	 */
	int typeId;
	/**
	 * Stack size; initFromId sets it to 1, setupAt leaves it alone, and addCount changes it with
	 * no bounds.
	 */
	int count;
	/**
	 * Passive skill id. It is 0 until rolled or taken from GameCore.pickupCount, and the draw
	 * methods then show skill string 0.
	 */
	int passive;
	int hp;
	int mp;
	/**
	 * Becomes 1 once a passive is fixed; initFromId does not clear it, so a reused record keeps
	 * blocking new rolls.
	 */
	public int passiveSet = 0;

	/**
	 * Returns the kind code from the tables; the ResourceTables.KIND_* constants tested across
	 * this class are values of it.
	 */
	public int getKind() {
		return GameCore.tables.getValue(typeId);
	}

	/**
	 * The weapon code (GameCore.coins) by kind: the leader-linked kind gives 18 only while the
	 * first hero slot holds type 55, otherwise 0; the minor and major kinds give 6 and 12.
	 */
	public int getWeaponCode() {
		if (GameCore.tables.getValue(typeId) == ResourceTables.KIND_STRONG) {
			// Reads Hud.slots[0] directly, so that slot must be filled whenever a strong-kind item
			// is asked for its code.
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

	/**
	 * Table base for the type, independent of this record's hp field, which getHp and getHpRaw
	 * return instead.
	 */
	public int getBaseHp() {
		return GameCore.tables.getItemHp(typeId);
	}

	public int getBaseMp() {
		return GameCore.tables.getItemMp(typeId);
	}

	public int getCount() {
		return count;
	}

	/**
	 * No bounds check, so a negative amount can take count to zero or below.
	 */
	public void addCount(int add) {
		count += add;
	}

	/**
	 * Grade and icon frame are the same table value, so changing one in the tables changes the
	 * other.
	 */
	public int getGrade() {
		return GameCore.tables.getItemIconFrame(typeId);
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Every level from 4 up calls rollPassive, which only has an effect the first time. The
	 * notice fires on reaching exactly level 10, once per item, and only for the three bonus
	 * kinds.
	 */
	public void levelUp() {
		// Only the level and the passive change here; no stat growth is added, unlike setLevel and
		// setupAt.
		level++;
		if (level >= 4) {
			rollPassive();
		}
		// The equality test means the notice appears once, on the step from 9 to 10; setLevel or
		// setupAt jumping past 10 never shows it.
		if (level == 10) {
			// All three branches show the same notice 2, so the effect is one notice whenever the
			// kind is any of these three.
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
	 * this twice stacks the bonus. Example: level 3 adds 105 attack, 45 defense, 6 crit and 3
	 * luck.
	 */
	public void setLevel(int lvl) {
		level = lvl;
		// Growth per level is 35 attack, 15 defense, 2 crit and 1 luck; hp and mp get none.
		attack += 35 * level;
		defense += 15 * level;
		crit += 2 * level;
		luck += (1 * level);
		if (level >= 4) {
			// A pending passive (GameCore.pickupCount), when non-zero, replaces the random one and is
			// consumed here so it applies to only one item; passiveSet keeps it from later level-ups.
			if (GameCore.pickupCount != 0) {
				// Unlike rollPassive, this path overwrites the passive even when passiveSet is
				// already 1.
				passive = GameCore.pickupCount;
				passiveSet = 1;
				GameCore.pickupCount = 0;
			} else {
				// With nothing pending, this falls back to the random roll, which is skipped if a
				// passive is already set.
				rollPassive();
			}
		}
	}

	/**
	 * The stats as Player2.gearBonus and the panels read them (getStatValue codes 4 to 9).
	 */
	public int getHp() {
		return hp;
	}

	public int getMp() {
		return mp;
	}

	public int getAttack() {
		return this.attack;
	}

	public int getDefense() {
		return this.defense;
	}

	public int getCrit() {
		return this.crit;
	}

	public int getLuck() {
		return this.luck;
	}

	/**
	 * Same field as getCrit. The Raw hp and mp getters are the ones getStatValue uses for a
	 * record's own values, unlike getBaseHp and getBaseMp, which read the table.
	 */
	public int getCritRaw() {
		return this.crit;
	}

	public int getHpRaw() {
		return this.hp;
	}

	public int getMpRaw() {
		return this.mp;
	}

	public int getPrice() {
		return GameCore.tables.getItemPrice(typeId);
	}

	public int getTypeId() {
		return this.typeId;
	}

	public int getPassive() {
		return passive;
	}

	/**
	 * The type's fixed skill from the tables; the per-record passive is kept separately in
	 * passive.
	 */
	public int getSkill() {
		return GameCore.tables.getValueSkill(typeId);
	}

	/**
	 * Below level 4 there is no passive, reported as -1. Otherwise the offset of 10 added in
	 * rollPassive is removed, so passive skill 13 reports 3.
	 */
	public int getPassiveIndex() {
		return (level >= 4) ? (passive-10) : (-1);
	}

	/**
	 * The passiveSet flag makes this idempotent: once it is 1, later calls (for example from each
	 * levelUp at level 4 and above) keep the existing passive instead of rolling a new one. The
	 * new value is 10 plus randomRange(0, 5).
	 */
	public void rollPassive() {
		if (passiveSet != 1) {
			passiveSet = 1;
			passive = 10 + GameUtils.randomRange(0, 5);
		}
	}

	/**
	 * Adds the other item's table base values by its type id, not its record fields, so the
	 * other's level growth is not carried over. Example: another item of table attack 20 held at
	 * level 3 (record attack 125) adds only 20. Level, passive and count are untouched.
	 */
	public void addStatsFrom(Hero other) {
		attack += GameCore.tables.getItemAttack(other.getTypeId());
		defense += GameCore.tables.getItemDefense(other.getTypeId());
		luck += GameCore.tables.getItemLuck(other.getTypeId());
		crit += GameCore.tables.getItemCrit(other.getTypeId());
		hp += GameCore.tables.getItemHp(other.getTypeId());
		mp += GameCore.tables.getItemMp(other.getTypeId());
	}

	/**
	 * Resets from the base tables with no level growth applied; count starts at 1 and counter at 0.
	 * The passive and passiveSet are left as they were.
	 */
	public void initFromId(int id) {
		attack = GameCore.tables.getItemAttack(id);
		defense = GameCore.tables.getItemDefense(id);
		luck = GameCore.tables.getItemLuck(id);
		// The level comes from the type's table, not zero, and no growth is applied for it.
		level = GameCore.tables.getValueLevel(id);
		counter = 0;
		crit = GameCore.tables.getItemCrit(id);
		count = 1;
		hp = GameCore.tables.getItemHp(id);
		mp = GameCore.tables.getItemMp(id);
		typeId = id;
	}

	/**
	 * Builds stats from the base tables plus level growth in one step, the same amounts setLevel
	 * adds. Example: level 5 gives base attack + 175, base defense + 75, base luck + 5, base crit
	 * + 10. The count is not touched here, unlike initFromId, so any earlier count is kept.
	 */
	public void setupAt(int id, int lvl) {
		attack = GameCore.tables.getItemAttack(id) + 35 * lvl;
		defense = GameCore.tables.getItemDefense(id) + 15 * lvl;
		luck = GameCore.tables.getItemLuck(id) + (1 * lvl);
		level = lvl;
		// Unlike setLevel, a pending GameCore.pickupCount is not consumed here; only the random
		// roll is used.
		if (level >= 4) {
			rollPassive();
		}
		counter = 0;
		crit = GameCore.tables.getItemCrit(id) + 2 * lvl;
		// hp and mp take no level growth, matching what setLevel adds.
		hp = GameCore.tables.getItemHp(id);
		mp = GameCore.tables.getItemMp(id);
		typeId = id;
	}

	/**
	 * Description kinds skip the stat grid entirely and draw wrapped text instead. row counts grid
	 * rows, each 17 pixels apart; the item row appears only when the item is non-zero and then
	 * pushes the stat rows down by one.
	 */
	public void drawInfo(Graphics g, int x, int y) {
		// Title strip above the panel: with x = 0 and y = 100 it sits at (17, 82), 150 by 16
		// pixels.
		Hud.drawBanner(g, 15 + x + 30 - 28, y - 28 + 10, 150, 16);
		if (GameCore.tables.getValue(typeId) != ResourceTables.KIND_DESCRIPTION && GameCore.tables.getValue(typeId) != ResourceTables.KIND_DESCRIPTION_ALT) {
			// Layout constants: rows start top pixels below y and are rowHeight apart; the
			// right-hand column is 80 pixels right of the left one.
			int row = 0;
			int top = 5;
			int cellWidth = 25;
			int labelWidth = 35;
			int bannerHeight = 12;
			int signWidth = 8;
			int lineHeight = 14;
			int rowHeight = 17;
			// drawName centres on half the screen width and resets the clip to the whole screen,
			// so it runs before the per-cell clips below.
			drawName(g, GameCanvas.screenWidth / 2, y - lineHeight - 3);

			// Only the four levelled kinds show a level, at x + 139 and y - 14, with putNumber
			// code 11 drawn first and the level drawn over the same spot.
			if (GameCore.tables.getValue(typeId) == ResourceTables.KIND_STRONG || GameCore.tables.getValue(typeId) == ResourceTables.KIND_MEDIUM || GameCore.tables.getValue(typeId) == ResourceTables.KIND_WEAK || GameCore.tables.getValue(typeId) == ResourceTables.KIND_LEVELED) {
				Hud.putNumber(g, Hud.images[1], x + 15 + 30 - 4 + 176 - 90 + 12, y - lineHeight, 11, 1);
				Hud.putSmallNumber(g, x + 15 + 30 - 4 + 176 - 90 + 12, y - lineHeight, level, 1);
			}
			// When the type has a skill it takes row 0, showing the fixed skill on the left and
			// the passive on the right, and every stat row moves down 17 pixels.
			if (GameCore.tables.getValueSkill(typeId) != 0) {
				Hud.drawBanner(g, x + 15, top + y + rowHeight * row, cellWidth * 3, bannerHeight);
				// Each cell draws a banner, clips to labelWidth so a long label is cut off, draws
				// the label, then widens the clip to the frame width for the value text.
				g.setClip(15 + x, top + y + rowHeight * row, labelWidth, lineHeight);
				// 16777215 is 0xFFFFFF, white; 16 | 4 is the MIDP TOP | LEFT anchor.
				g.setColor(16777215);
				GameCore.drawAlignedDefault(g, Hud.statLabels[9], 15 + x, top + y + rowHeight * row, 16 | 4);
				g.setClip(15 + x, top + y + rowHeight * row, Hud.frameSizes[3][2], lineHeight);
				g.setColor(16777215);
				GameCore.drawAlignedDefault(g, GameCore.tables.getSkillString(GameCore.tables.getValueSkill(typeId)), 15 + x + cellWidth + 11 - 5, top + y + rowHeight * row, 16 | 4);
				Hud.drawBanner(g, 15 + x + 80, top + y + rowHeight * row, cellWidth * 3, bannerHeight);
				g.setClip(15 + x + 80, top + y + rowHeight * row, labelWidth, lineHeight);
				g.setColor(16777215);
				GameCore.drawAlignedDefault(g, Hud.statLabels[13], 15 + x + 80, top + y + rowHeight * row, 16 | 4);
				g.setClip(15 + x + 80, top + y + rowHeight * row, Hud.frameSizes[3][2], lineHeight);
				g.setColor(16777215);
				// With no passive, skill string 0 from the table is shown, so the cell is not left
				// empty.
				if (getPassive() != 0) {
					GameCore.drawAlignedDefault(g, GameCore.tables.getSkillString(getPassive()), 15 + x + 80 + cellWidth + 11 - 5, top + y + rowHeight * row, 16 | 4);
				} else {
					GameCore.drawAlignedDefault(g, GameCore.tables.getSkillString(0), 15 + x + 80 + cellWidth + 11 - 5, top + y + rowHeight * row, 16 | 4);
				}

				++row;
			}
			// Attack and crit row. In every value cell a zero is drawn alone, signWidth to the
			// right with last argument 0. A non-zero value first gets code 11 at the cell start
			// and is then drawn signWidth further right with argument 4.
			Hud.drawBanner(g, x + 15, top + y + rowHeight * row, cellWidth * 3, bannerHeight);
			g.setClip(15 + x, top + y + rowHeight * row, labelWidth, lineHeight);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[3], 15 + x, top + y + rowHeight * row, 16 | 4);
			if (this.attack == 0) {
				Hud.putSmallNumber(g, x + signWidth + 15 + cellWidth + 11, top + y + rowHeight * row + 1, this.attack, 0);
			} else {
				Hud.putNumber(g, Hud.images[1], 15 + x + cellWidth + 11, top + y + rowHeight * row + 1, 11, 4);
				Hud.putSmallNumber(g, x + signWidth + 15 + cellWidth + 11, top + y + rowHeight * row + 1, this.attack, 4);
			}
			Hud.drawBanner(g, 15 + x + 80, top + y + rowHeight * row, cellWidth * 3, bannerHeight);
			g.setClip(15 + x + 80, top + y + rowHeight * row, labelWidth, lineHeight);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[4], 15 + x + 80, top + y + rowHeight * row, 16 | 4);
			if (crit == 0) {
				Hud.putSmallNumber(g, x + signWidth + 15 + 80 + cellWidth + 11, top + y + rowHeight * row + 1, crit, 0);
			} else {
				Hud.putNumber(g, Hud.images[1], 15 + x + 80 + cellWidth + 11, top + y + rowHeight * row + 1, 11, 4);
				Hud.putSmallNumber(g, x + signWidth + 15 + 80 + cellWidth + 11, top + y + rowHeight * row + 1, crit, 4);
			}
			++row;
			// Defense and luck row, labels 5 and 6, laid out the same way as the row above.
			Hud.drawBanner(g, x + 15, top + y + rowHeight * row, cellWidth * 3, bannerHeight);
			g.setClip(15 + x, top + y + rowHeight * row, labelWidth, lineHeight);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[5], 15 + x, top + y + rowHeight * row, 16 | 4);
			if (defense == 0) {
				Hud.putSmallNumber(g, x + signWidth + 15 + cellWidth + 11, top + y + rowHeight * row + 1, defense, 0);
			} else {
				Hud.putNumber(g, Hud.images[1], 15 + x + cellWidth + 11, top + y + rowHeight * row + 1, 11, 4);
				Hud.putSmallNumber(g, x + signWidth + 15 + cellWidth + 11, top + y + rowHeight * row + 1, defense, 4);
			}
			Hud.drawBanner(g, 15 + x + 80, top + y + rowHeight * row, cellWidth * 3, bannerHeight);
			g.setClip(15 + x + 80, top + y + rowHeight * row, labelWidth, lineHeight);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[6], 15 + x + 80, top + y + rowHeight * row, 16 | 4);
			if (luck == 0) {
				Hud.putSmallNumber(g, x + signWidth + 15 + 80 + cellWidth + 11, top + y + rowHeight * row + 1, luck, 0);
			} else {
				Hud.putNumber(g, Hud.images[1], 15 + x + 80 + cellWidth + 11, top + y + rowHeight * row + 1, 11, 4);
				Hud.putSmallNumber(g, x + signWidth + 15 + 80 + cellWidth + 11, top + y + rowHeight * row + 1, luck, 4);
			}
			++row;
			// Hp and mp row, labels 19 and 21; in the zero branch a literal 0 is passed, which is
			// the same value as the field.
			Hud.drawBanner(g, x + 15, top + y + rowHeight * row, cellWidth * 3, bannerHeight);
			g.setClip(15 + x, top + y + rowHeight * row, labelWidth, lineHeight);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[19], 15 + x, top + y + rowHeight * row, 16 | 4);
			if (hp == 0) {
				Hud.putSmallNumber(g, x + signWidth + 15 + cellWidth + 11, top + y + rowHeight * row + 1, 0, 0);
			} else {
				Hud.putNumber(g, Hud.images[1], 15 + x + cellWidth + 11, top + y + rowHeight * row + 1, 11, 4);
				Hud.putSmallNumber(g, x + signWidth + 15 + cellWidth + 11, top + y + rowHeight * row + 1, hp, 4);
			}
			Hud.drawBanner(g, 15 + x + 80, top + y + rowHeight * row, cellWidth * 3, bannerHeight);
			g.setClip(15 + x + 80, top + y + rowHeight * row, labelWidth, lineHeight);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[21], 15 + x + 80, top + y + rowHeight * row, 16 | 4);
			if (mp == 0) {
				Hud.putSmallNumber(g, x + signWidth + 15 + 80 + cellWidth + 11, top + y + rowHeight * row + 1, 0, 0);
			} else {
				Hud.putNumber(g, Hud.images[1], 15 + x + 80 + cellWidth + 11, top + y + rowHeight * row + 1, 11, 4);
				Hud.putSmallNumber(g, x + signWidth + 15 + 80 + cellWidth + 11, top + y + rowHeight * row + 1, mp, 4);
			}
			++row;
			// The forge-material kind adds a footer row with the fixed text in red (16711680 is
			// 0xFF0000), clipped to three label widths.
			if (GameCore.tables.getValue(typeId) == ResourceTables.KIND_FORGE_MATERIAL) {
				Hud.drawBanner(g, 15 + x + cellWidth + 5, top + y + rowHeight * row, cellWidth * 4, bannerHeight);
				g.setClip(15 + x + 33, top + y + rowHeight * row, labelWidth * 3, 13);
				g.setColor(16711680);
				GameCore.drawAlignedDefault(g, "锻造专用材料", 15 + x + 33, top + y + rowHeight * row, 16 | 4);
			}
			// Returning here keeps the grid path from also drawing the description text below.
			return;
		}
		// Description kinds draw no stats: the name, then a 152 by 65 banner holding the type's
		// alternate string wrapped to 144 pixels.
		g.setClip(15 + x + 30, -28 + y + 5, 86, 25);
		drawName(g, GameCanvas.screenWidth / 2, y - 14 - 3);

		Hud.drawBanner(g, 15 + x, y + 5 + 2, 152, 65);
		g.setClip(15 + x, 5 + y, 152, 65);
		// UiRenderer.textColor is static, so it stays set to the highlight colour after this call.
		UiRenderer.textColor = Hud.colorHighlight;
		UiRenderer.drawWrappedTextRight(GameCore.graphics, GameCore.tables.getStringAlt(typeId), 0, 15 + x, 5 + y + 5, 144, 65, true);
	}

	/**
	 * Draws the item's grid with each stat combined with the same stat of up to three other Hero
	 * records, a null one counting as 0. With outside true each cell shows one total. With it
	 * false it shows this item's value, then code 11 and the sum of the others 23 pixels further
	 * right. Example: attack 120 with others 30, null and 15 shows 165 when outside, else 120 and
	 * 45. Description kinds draw only the wrapped alternate string.
	 */
	public void drawStatsWithEquipment(Graphics g, int x, int y, Hero materialBottom, Hero materialTop, Hero materialMiddle, boolean outside) {
		int row = 0;
		int top = 5;
		int cellWidth = 25;
		// 69 / 3 is 23, the label clip width; the others' sum is also placed 23 pixels to the
		// right of the item's own value.
		int labelWidth = 69 / 3;
		int bannerHeight = 11;
		// Rows here are 19 pixels apart, not 17 as in drawInfo, and the banners are 11 tall.
		int rowHeight = 19;
		int indent = 0;
		if (GameCore.tables.getValue(typeId) != ResourceTables.KIND_DESCRIPTION && GameCore.tables.getValue(typeId) != ResourceTables.KIND_DESCRIPTION_ALT) {
			Hud.drawBanner(g, 15 + x, top + y + rowHeight * row, cellWidth * 3, bannerHeight);
			g.setClip(15 + x + indent, top + y + rowHeight * row, labelWidth + 2, bannerHeight + 4);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[9], 15 + x + indent, top + y + rowHeight * row, 16 | 4);
			// Unlike drawInfo, the skill row is always drawn here, so the stat rows always start
			// at row 1 or lower.
			if (GameCore.tables.getValueSkill(this.typeId) != 0) {
				g.setClip(15 + x + 5 + indent + 23, top + y + rowHeight * row, Hud.frameSizes[3][2], 11 + 2);
				GameCore.drawAlignedDefault(g, GameCore.tables.getSkillString(GameCore.tables.getValueSkill(this.typeId)), 15 + x + 5 + indent + 23, top + y + rowHeight * row, 16 | 4);
			} else {
				g.setClip(15 + x + 5 + indent + 23, top + y + rowHeight * row, Hud.frameSizes[3][2], 11 + 2);
				GameCore.drawAlignedDefault(g, GameCore.tables.getSkillString(GameCore.tables.getValueSkill(this.typeId)), 15 + x + 5 + indent + 23, top + y + rowHeight * row, 16 | 4);
			}
			Hud.drawBanner(g, 15 + x + 80, top + y + rowHeight * row, cellWidth * 3, bannerHeight);
			g.setClip(15 + x + 80 + indent, top + y + rowHeight * row, labelWidth + 2, bannerHeight + 4);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[13], 15 + x + 80 + indent, top + y + rowHeight * row, 16 | 4);
			if (getPassive() != 0) {
				g.setClip(15 + x + 80 + indent + 33, top + y + rowHeight * row, Hud.frameSizes[3][2], 11 + 2);
				GameCore.drawAlignedDefault(g, GameCore.tables.getSkillString(this.passive), 15 + x + 80 + indent + 33, top + y + rowHeight * row, 16 | 4);
			} else {
				g.setClip(15 + x + 80 + indent + 33, top + y + rowHeight * row, Hud.frameSizes[3][2], 11 + 2);
				GameCore.drawAlignedDefault(g, GameCore.tables.getSkillString(0), 15 + x + 80 + indent + 33, top + y + rowHeight * row, 16 | 4);
			}
			++row;

			// This kind inserts a row holding only label 10, with no value, and pushes the stats
			// down one more row.
			if (GameCore.tables.getValue(typeId) == ResourceTables.KIND_EXTRA_LABEL) {
				Hud.drawBanner(g, 15 + x, top + y + rowHeight * row, cellWidth * 3, bannerHeight);
				g.setClip(15 + x + indent, top + y + rowHeight * row, labelWidth + 2, bannerHeight + 2);
				g.setColor(16777215);
				GameCore.drawAlignedDefault(g, Hud.statLabels[10], 15 + x + indent, top + y + rowHeight * row, 16 | 4);
				++row;
			}

			Hud.drawBanner(g, 15 + x, top + y + rowHeight * row, cellWidth * 3, bannerHeight);
			g.setClip(15 + x + indent, top + y + rowHeight * row, labelWidth + 2, bannerHeight + 2);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[3], 15 + x + indent, top + y + rowHeight * row, 16 | 4);
			int othersSum = 0;
			// valueShift places each value 11 pixels left of where drawInfo puts it.
			int valueShift = -11;
			// Outside: one total of this item plus the three others. Inside: this item's value
			// and, separately, the others' sum.
			if (outside) {
				Hud.putSmallNumber(g, 15 + x + cellWidth + 11 + indent + valueShift, top + y + rowHeight * row + 1, this.attack + ((materialBottom != null) ? materialBottom.attack : 0) + ((materialTop != null) ? materialTop.attack : 0) + ((materialMiddle != null) ? materialMiddle.attack : 0), 0);
			} else {
				othersSum = ((materialBottom != null) ? materialBottom.attack : 0) + ((materialTop != null) ? materialTop.attack : 0) + ((materialMiddle != null) ? materialMiddle.attack : 0);
				Hud.putSmallNumber(g, 15 + x + cellWidth + 11 + indent + valueShift, top + y + rowHeight * row + 1, this.attack, 0);
				Hud.putNumber(g, Hud.images[1], 15 + x + cellWidth + 11 + 23 + indent + valueShift, top + y + rowHeight * row + 1, 11, 4);
				Hud.putSmallNumber(g, 15 + x + cellWidth + 11 + 23 + indent + valueShift, top + y + rowHeight * row + 1, othersSum, 4);
			}

			Hud.drawBanner(g, 15 + x + 80, top + y + rowHeight * row, cellWidth * 3, bannerHeight);
			g.setClip(15 + x + 80 + indent, top + y + rowHeight * row, labelWidth + 2, bannerHeight + 2);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[4], 15 + x + 80 + indent, top + y + rowHeight * row, 16 | 4);
			if (outside) {
				// othersSum is reused from cell to cell; in the outside crit and mp cells it holds
				// the full total including this item, not just the others.
				othersSum = this.crit + ((materialBottom != null) ? materialBottom.crit : 0) + ((materialTop != null) ? materialTop.crit : 0) + ((materialMiddle != null) ? materialMiddle.crit : 0);
				Hud.putSmallNumber(g, 15 + x + 80 + cellWidth + 11 + indent + valueShift, top + y + rowHeight * row + 1, othersSum, 0);
			} else {
				othersSum = ((materialBottom != null) ? materialBottom.crit : 0) + ((materialTop != null) ? materialTop.crit : 0) + ((materialMiddle != null) ? materialMiddle.crit : 0);
				Hud.putSmallNumber(g, 15 + x + 80 + cellWidth + 11 + indent + valueShift, top + y + rowHeight * row + 1, this.crit, 0);
				Hud.putNumber(g, Hud.images[1], -2 + 15 + x + 80 + cellWidth + 11 + 23 + indent + valueShift, top + y + rowHeight * row + 1, 11, 4);
				Hud.putSmallNumber(g, 15 + x + 80 + cellWidth + 11 + 23 + indent + valueShift, top + y + rowHeight * row + 1, othersSum, 4);
			}
			++row;
			Hud.drawBanner(g, 15 + x, top + y + rowHeight * row, cellWidth * 3, bannerHeight);
			g.setClip(15 + x + indent, top + y + rowHeight * row, labelWidth + 2, bannerHeight + 2);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[5], 15 + x + indent, top + y + rowHeight * row, 16 | 4);
			if (outside) {
				Hud.putSmallNumber(g, 15 + x + cellWidth + 11 + indent + valueShift, top + y + rowHeight * row + 1, this.defense + ((materialBottom != null) ? materialBottom.defense : 0) + ((materialTop != null) ? materialTop.defense : 0) + ((materialMiddle != null) ? materialMiddle.defense : 0), 0);
			} else {
				othersSum = ((materialBottom != null) ? materialBottom.defense : 0) + ((materialTop != null) ? materialTop.defense : 0) + ((materialMiddle != null) ? materialMiddle.defense : 0);
				Hud.putSmallNumber(g, 15 + x + cellWidth + 11 + indent + valueShift, top + y + rowHeight * row + 1, this.defense, 0);
				Hud.putNumber(g, Hud.images[1], -2 + 15 + x + cellWidth + 11 + 23 + indent + valueShift, top + y + rowHeight * row + 1, 11, 4);
				Hud.putSmallNumber(g, 15 + x + cellWidth + 11 + 23 + indent + valueShift, top + y + rowHeight * row + 1, othersSum, 4);
			}

			Hud.drawBanner(g, 15 + x + 80, top + y + rowHeight * row, cellWidth * 3, bannerHeight);
			g.setClip(15 + x + 80 + indent, top + y + rowHeight * row, labelWidth + 2, bannerHeight + 2);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[6], 15 + x + 80 + indent, top + y + rowHeight * row, 16 | 4);
			if (outside) {
				Hud.putSmallNumber(g, 15 + x + 80 + cellWidth + 11 + indent + valueShift, top + y + rowHeight * row + 1, this.luck + ((materialBottom != null) ? materialBottom.luck : 0) + ((materialTop != null) ? materialTop.luck : 0) + ((materialMiddle != null) ? materialMiddle.luck : 0), 0);
			} else {
				othersSum = ((materialBottom != null) ? materialBottom.luck : 0) + ((materialTop != null) ? materialTop.luck : 0) + ((materialMiddle != null) ? materialMiddle.luck : 0);
				Hud.putSmallNumber(g, 15 + x + 80 + cellWidth + 11 + indent + valueShift, top + y + rowHeight * row + 1, this.luck, 0);
				Hud.putNumber(g, Hud.images[1], -2 + 15 + x + 80 + cellWidth + 11 + 23 + indent + valueShift, top + y + rowHeight * row + 1, 11, 4);
				Hud.putSmallNumber(g, 15 + x + 80 + cellWidth + 11 + 23 + indent + valueShift, top + y + rowHeight * row + 1, othersSum, 4);
			}

			++row;
			Hud.drawBanner(g, 15 + x, top + y + rowHeight * row, cellWidth * 3, bannerHeight);
			g.setClip(15 + x, top + y + rowHeight * row, labelWidth + 2, bannerHeight + 2);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[19], 15 + x + indent, top + y + rowHeight * row, 16 | 4);
			if (outside) {
				Hud.putSmallNumber(g, 15 + x + cellWidth + 11 + indent + valueShift, top + y + rowHeight * row + 1, this.hp + ((materialBottom != null) ? materialBottom.hp : 0) + ((materialTop != null) ? materialTop.hp : 0) + ((materialMiddle != null) ? materialMiddle.hp : 0), 0);
			} else {
				othersSum = ((materialBottom != null) ? materialBottom.hp : 0) + ((materialTop != null) ? materialTop.hp : 0) + ((materialMiddle != null) ? materialMiddle.hp : 0);
				Hud.putSmallNumber(g, 15 + x + cellWidth + 11 + indent + valueShift, top + y + rowHeight * row + 1, this.hp, 0);
				Hud.putNumber(g, Hud.images[1], -2 + x + indent + 15 + cellWidth + 11 + valueShift + 23, top + y + rowHeight * row + 1, 11, 4);
				Hud.putSmallNumber(g, 15 + x + cellWidth + 11 + indent + valueShift + 23, top + y + rowHeight * row + 1, othersSum, 4);
			}

			Hud.drawBanner(g, 15 + x + 80, top + y + rowHeight * row, cellWidth * 3, bannerHeight);
			g.setClip(15 + x + 80, top + y + rowHeight * row, labelWidth + 2, bannerHeight + 2);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[21], 15 + x + 80, top + y + rowHeight * row, 16 | 4);
			if (outside) {
				othersSum = this.mp + ((materialBottom != null) ? materialBottom.mp : 0) + ((materialTop != null) ? materialTop.mp : 0) + ((materialMiddle != null) ? materialMiddle.mp : 0);
				Hud.putSmallNumber(g, 15 + x + 80 + cellWidth + 11 + indent + valueShift, top + y + rowHeight * row + 1, othersSum, 0);
			} else {
				othersSum = ((materialBottom != null) ? materialBottom.mp : 0) + ((materialTop != null) ? materialTop.mp : 0) + ((materialMiddle != null) ? materialMiddle.mp : 0);
				Hud.putSmallNumber(g, 15 + x + 80 + cellWidth + 11 + indent + valueShift, top + y + rowHeight * row + 1, this.mp, 0);
				Hud.putNumber(g, Hud.images[1], -2 + 15 + x + 80 + cellWidth + 11 + indent + valueShift + 23, top + y + rowHeight * row + 1, 11, 4);
				Hud.putSmallNumber(g, 15 + x + 80 + cellWidth + 11 + indent + valueShift + 23, top + y + rowHeight * row + 1, othersSum, 4);
			}
			++row;
			if (GameCore.tables.getValue(typeId) == ResourceTables.KIND_FORGE_MATERIAL) {
				// This footer uses labelWidth for its size and is drawn in white, unlike the red
				// one in drawInfo.
				Hud.drawBanner(g, 15 + x + labelWidth + 5, top + y + rowHeight * row, labelWidth * 4, bannerHeight);
				g.setClip(15 + x + 33, top + y + rowHeight * row, labelWidth * 3, 11 + 2);
				g.setColor(16777215);
				GameCore.drawAlignedDefault(g, "锻造专用材料", 15 + x + 33, top + y + rowHeight * row, 16 | 4);
			}
			return;
		}
		Hud.drawBanner(g, 15 + x, y + 5 + 2, 152, 65);
		g.setClip(15 + x, y + 5, 152, 65);
		UiRenderer.textColor = Hud.colorHighlight;
		// Uses the plain wrap call, without the extra flag drawInfo passes.
		UiRenderer.drawWrappedTextRightPlain(GameCore.graphics, GameCore.tables.getStringAlt(typeId), 0, 15 + x, 5 + y + 5, 144, 65);
		return;
	}

	/**
	 * Field order is the storage format. load reads the same twelve ints in the same order, so any
	 * change here needs the same change there, and data saved in the old order would be read into
	 * the wrong fields.
	 */
	public void save(DataOutputStream dos) {
		try {
			dos.writeInt(crit);
			dos.writeInt(attack);
			dos.writeInt(defense);
			dos.writeInt(luck);
			dos.writeInt(level);
			dos.writeInt(counter);
			dos.writeInt(typeId);
			dos.writeInt(count);
			dos.writeInt(passive);
			dos.writeInt(hp);
			dos.writeInt(mp);
			dos.writeInt(passiveSet);
		} catch (IOException e) {
			// A failed write is reported through GameCore.showFatalMessage rather than thrown, and
			// whatever was already written stays in the stream.
			GameCore.showFatalMessage(e.toString());
		}
	}

	/**
	 * Reads back in save's order. If an IOException occurs partway, the fields read so far are
	 * already overwritten and the rest keep their previous values.
	 */
	public void load(DataInputStream dis) {
		try {
			crit = dis.readInt();
			attack = dis.readInt();
			defense = dis.readInt();
			luck = dis.readInt();
			level = dis.readInt();
			counter = dis.readInt();
			typeId = dis.readInt();
			count = dis.readInt();
			passive = dis.readInt();
			hp = dis.readInt();
			mp = dis.readInt();
			passiveSet = dis.readInt();
		} catch (IOException e) {
			GameCore.showFatalMessage(e.toString());
		}
	}

	public int getHeight() {
		// Grows linearly with level: level 1 gives 56 and level 10 gives 119.
		return 7 * level + 49;
	}

	/**
	 * Returns the table value of a stat for type id, minus the same stat of Hud.currentTitle when
	 * a title is set. Codes 4 to 9 are attack, defense, crit, luck, hp and mp. Any code outside 4
	 * to 11 gives 0. For attack to luck the title's record values are subtracted, but for hp and
	 * mp its table base. Example: table attack 80 against a title with record attack 50 gives 30.
	 * This record's own fields are not read.
	 */
	public int getBonusByStat(int stat, int id) {
		switch (stat) {
		case 4:
			if (Hud.currentTitle != null) {
				return GameCore.tables.getItemAttack(id) - Hud.currentTitle.getAttack();
			}
			return GameCore.tables.getItemAttack(id);
		case 5:
			if (Hud.currentTitle != null) {
				return GameCore.tables.getItemDefense(id) - Hud.currentTitle.getDefense();
			}
			return GameCore.tables.getItemDefense(id);
		case 6:
			if (Hud.currentTitle != null) {
				return GameCore.tables.getItemCrit(id) - Hud.currentTitle.getCrit();
			}
			return GameCore.tables.getItemCrit(id);
		case 7:
			if (Hud.currentTitle != null) {
				return GameCore.tables.getItemLuck(id) - Hud.currentTitle.getLuck();
			}
			return GameCore.tables.getItemLuck(id);
		case 8:
			if (Hud.currentTitle != null) {
				return GameCore.tables.getItemHp(id) - Hud.currentTitle.getBaseHp();
			}
			return GameCore.tables.getItemHp(id);
		case 9:
			if (Hud.currentTitle != null) {
				return GameCore.tables.getItemMp(id) - Hud.currentTitle.getBaseMp();
			}
			return GameCore.tables.getItemMp(id);
		case 10:
			if (Hud.currentTitle != null) {
				return GameCore.tables.getValue10(id) - Hud.currentTitle.getHpRaw();
			}
			return GameCore.tables.getValue10(id);
		case 11:
			if (Hud.currentTitle != null) {
				return GameCore.tables.getValue11(id) - Hud.currentTitle.getMpRaw();
			}
			return GameCore.tables.getValue11(id);
		}
		return 0;
	}

	/**
	 * Reads the passed item's record values, never this one's; hp and mp use the Raw getters, and
	 * any code other than 4 to 9 gives 0.
	 */
	public int getStatValue(int stat, Hero item) {
		switch (stat) {
		case 4:
			return item.getAttack();
		case 5:
			return item.getDefense();
		case 6:
			return item.getCrit();
		case 7:
			return item.getLuck();
		case 8:
			return item.getHpRaw();
		case 9:
			return item.getMpRaw();
		}
		return 0;
	}

	public void drawSkills(Graphics g, int x, int y) {
		int bannerWidth = 100;
		int lineHeight = 13;
		int row = 2;
		int indent = 0;
		// Resets the clip to the whole screen so the portrait frames are not cut by a clip left
		// from an earlier cell.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		// Frames in Hud.images[22] are 23 pixels tall. Types 0 to 8 draw a group frame (0 for
		// types 0 to 2, 1 for 3 to 5, 2 for 6 to 8) and frame 3 + type % 3 beside it, so type 7
		// uses frames 2 and 4. Types from 9 up draw only frame 6 + type - 9.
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

		// Zero bonuses are skipped and row only advances for drawn rows, so the visible rows close
		// up with no gaps.
		for (int i = 4; i < 10; i++) {
			// Bonus for codes 4 to 9 against the current title, as computed by getBonusByStat for
			// this record's type.
			int bonus = getBonusByStat(i, getTypeId());

			if (bonus == 0) continue;

			// row starts at 2, so the first bonus line sits at y + 5 + 14 * 2 - 5, which is y +
			// 28, and each later one is 14 pixels lower.
			Hud.drawBanner(g, 15 + x + indent + 6, y + 5 + (lineHeight + 1) * row - 5, bannerWidth, lineHeight);
			g.setClip(15 + x + indent, y + 5 + (lineHeight + 1) * row - 5, bannerWidth, lineHeight);
			g.setColor(16777215);
			// i - 3 + 14 maps codes 4 to 9 onto statLabels 15 to 20.
			GameCore.drawAlignedDefault(g, Hud.statLabels[i - 3 + 14], 15 + x + indent + 10, y + 5 + (lineHeight + 1) * row - 5, 16 | 4);

			// A positive bonus is drawn after code 11 with argument 4; a negative one is drawn
			// after code 12 as its absolute value with argument 5, so -25 shows as 12 then 25.
			if (bonus > 0) {
				Hud.putNumber(g, Hud.images[1], x + bannerWidth - 20 + indent + 11, y + 5 + (lineHeight + 1) * row + 1 - 5, 11, 4);
				Hud.putSmallNumber(g, x + bannerWidth - 20 + indent + 11, y + 5 + (lineHeight + 1) * row + 1 - 5, bonus, 4);
			} else {
				Hud.putNumber(g, Hud.images[1], x + bannerWidth - 20 + indent + 11, y + 5 + (lineHeight + 1) * row + 1 - 5, 12, 5);
				Hud.putSmallNumber(g, x + bannerWidth - 20 + indent + 11, y + 5 + (lineHeight + 1) * row + 1 - 5, Math.abs(bonus), 5);
			}
			row++;
		}
		return;
	}

	/**
	 * Draws this item's header and portrait, then for codes 4 to 9 the difference of this record's
	 * value minus other's. Example: own defense 60 against other 75 gives -15, drawn as code 12
	 * and 15, while equal values draw a plain 0. other must not be null, as its getters are called
	 * directly.
	 */
	public void drawComparison(Graphics g, Hero other, int x, int y) {
		int row = 0;
		int top = 5;
		int labelWidth = 36;
		int lineHeight = 11;
		int column = 0;
		int columnWidth = 80;
		int rowGap = 6;

		Hud.drawBanner(g, 15 + x + 30 - 28, y - 28 + 10, 150, 16);

		drawName(g, GameCanvas.screenWidth / 2, y - 14 - 3);
		// Same level badge as in drawInfo, at x + 139 and y - 14, and only for the four levelled
		// kinds.
		if (getKind() == ResourceTables.KIND_STRONG || getKind() == ResourceTables.KIND_MEDIUM || getKind() == ResourceTables.KIND_WEAK || getKind() == ResourceTables.KIND_LEVELED) {
			Hud.putNumber(g, Hud.images[1], x + 15 + 30 - 4 + 176 - 90 + 12, y - 14, 11, 1);
			Hud.putSmallNumber(g, x + 15 + 30 - 4 + 176 - 90 + 12, y - 14, level, 1);
		}

		g.setClip(15 + x + 20, y, Hud.frameSizes[22][2], Hud.frameSizes[22][3]);
		// The clip is one frame tall and the image is shifted up by frame height times type id, so
		// only that type's frame shows through.
		g.drawImage(Hud.images[22], 15 + x + 20, y - Hud.frameSizes[22][3] * getTypeId(), 16 | 4);

		for (int i = 4; i < 10; i++) {
			int ownValue = getStatValue(i, this);
			int otherValue = getStatValue(i, other);

			// two columns of three rows
			if (i == 6) {
				// Codes 4 and 5 fill column 0, rows 0 and 1, through the row++ at the end of the
				// loop. From 6 on the position is set here, so 8 falls under 5 in column 0 and 9
				// under 7 in column 1.
				column = 1;
				row = 0;
			} else if (i == 7) {
				column = 1;
				row = 1;
			} else if (i == 8) {
				column = 0;
				row = 2;
			} else if (i == 9) {
				column = 1;
				row = 2;
			}
			// Rows are lineHeight + rowGap, 17 pixels, apart and columns are 80 pixels apart.
			Hud.drawBanner(g, 15 + x + columnWidth * column, top + y + (lineHeight + rowGap) * row, labelWidth * 2 + 2, lineHeight + 1);
			g.setClip(15 + x + columnWidth * column, top + y + (lineHeight + rowGap) * row, labelWidth + 2, lineHeight * 2 + 2);
			g.setColor(16777215);
			GameCore.drawAlignedDefault(g, Hud.statLabels[i - 3 + 14], 15 + x + columnWidth * column, top + y + (lineHeight + rowGap) * row, 16 | 4);
			if (ownValue - otherValue > 0) {
				Hud.putNumber(g, Hud.images[1], 15 + x + labelWidth + lineHeight - 10 + columnWidth * column, top + y + (lineHeight + rowGap) * row + 1, 11, 4);
				Hud.putSmallNumber(g, 15 + x + labelWidth + lineHeight - 4 + columnWidth * column, top + y + (lineHeight + rowGap) * row + 1, ownValue - otherValue, 4);
			} else if (ownValue - otherValue == 0) {
				// The values are equal here, so this draws 0 with no sign code.
				Hud.putSmallNumber(g, 15 + x + labelWidth + lineHeight - 4 + columnWidth * column, top + y + (lineHeight + rowGap) * row + 1, otherValue - ownValue, 0);
			} else {
				Hud.putNumber(g, Hud.images[1], 15 + x + labelWidth + lineHeight - 10 + columnWidth * column, top + y + (lineHeight + rowGap) * row + 1, 12, 5);
				Hud.putSmallNumber(g, 15 + x + labelWidth + lineHeight - 4 + columnWidth * column, top + y + (lineHeight + rowGap) * row + 1, Math.abs(ownValue - otherValue), 5);
			}
			row++;
		}
	}

	/**
	 * Draws the type's name centred at x with the HCENTER | TOP anchor (1 | 16) and resets the
	 * clip to the whole screen. Types up to 28 get a quality prefix by level: up to 3, 4 to 6, 7
	 * and 8, then 9 and up. Example: level 5 gets 优良的 in colour 61695. Type 55 always gets the top
	 * prefix and colour. Types 29 to 54 are coloured by range with no prefix, and any other type
	 * uses 61695.
	 */
	public void drawName(Graphics g, int x, int y) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		String str;
		// Names with a prefix, and type 55, are moved 15 pixels left of the given centre.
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

/**
 * Player2 - the hero, actor type 1.
 *
 * Stage makes the type 1 actor its currentSprite and camera focus, and runs update() (Actor's
 * physics) and then interact() (keys, state) on it every frame. Money and experience come in
 * through the Actor hooks: addGold adds gold, getGold returns it (Actor.canAfford tests it), and
 * addExp adds experience, which is kept in hundredths (Actor.getExpPoints shows exp / 100 and
 * the HUD bar compares it with getExpNeeded).
 *
 * Keys (GameCore.tipsText, GameUtils.getMessage(0)): 4/6 move, 1/2/3 jump (1 and 3 diagonally),
 * 8 crouch and drop through a platform, 5 attack, 7 weapon skill, 9 full-screen ultimate. On the
 * home scene 4/6 choose the weapon (GameCore.coins 0, 6, 12) and 5 confirms it.
 *
 * The state is kept in Actor.state (Stage resets the hero with setState(0) and setAnim(0)).
 */
public class Player2 extends Actor {

    // CONSTANTS

    // States (state)
    public static final int STATE_NORMAL = 0;
    public static final int STATE_CROUCH = 1;
    public static final int STATE_ACTION = 3;
    public static final int STATE_HURT = 4;
    public static final int STATE_DEAD = 5;

    // Animation states of the hero sprite. Actor.setAnim halves the hit box top for 5 and
    // restores it on 0, so 5 is the crouch and 0 the stance.
    public static final int ANIM_IDLE = 0;
    public static final int ANIM_WALK = 1;
    public static final int ANIM_JUMP = 2;
    public static final int ANIM_FALL = 3;
    public static final int ANIM_HURT = 4;
    public static final int ANIM_CROUCH = 5;
    public static final int ANIM_DIE = 6;
    /** First weapon animation; each weapon (GameCore.coins 0, 6, 12) has WEAPON_ANIMS of them. */
    public static final int ANIM_WEAPON = 7;
    public static final int WEAPON_ANIMS = 5;
    // Offsets inside a weapon block
    public static final int ACT_ATTACK = 0;
    public static final int ACT_AIR_ATTACK = 1;
    public static final int ACT_CROUCH_ATTACK = 2;
    public static final int ACT_SKILL = 3;
    public static final int ACT_ULTIMATE = 4;

    // frameMarks values (GameCore.dialogTable, one row per animation, one entry per frame)
    public static final int MARK_HIT = 1;
    public static final int MARK_SHOT = 2;

    // Key bits (GameCanvas.mapKeyCode)
    public static final int KEY_UP = 0x1;
    public static final int KEY_JUMP_RIGHT = 0x2;
    public static final int KEY_RIGHT = 0x4;
    public static final int KEY_ULTIMATE = 0x8;
    public static final int KEY_DOWN = 0x10;
    public static final int KEY_SKILL = 0x20;
    public static final int KEY_LEFT = 0x40;
    public static final int KEY_JUMP_LEFT = 0x80;
    public static final int KEY_FIRE = 0x100;

    /** Gravity; with Actor.jumpHeight 30 a jump rises 30 + 22 + 14 + 6 = 72 px. */
    public static final int GRAVITY = 8;
    /** Frames the hero ignores platforms (collision value 1) after dropping through one. */
    public static final int DROP_FRAMES = 4;
    /** Frames of hit recovery, during which the hero cannot be hit. */
    public static final int HURT_FRAMES = 12;
    /**
     * Knockback speed on a hit, directed away from the attacker.
     */
    public static final int KNOCK_SPEED = 6;
    /** MP spent by the weapon skill (7) and the ultimate (9). */
    public static final int SKILL_MP = 10;
    public static final int ULTIMATE_MP = 30;
    /** Level cap, lifted by the level cap purchase (item 6, "冲破等级大关"). */
    public static final int LEVEL_CAP = 70;

    // FIELDS

    /** Gold carried. The hero is rebuilt with each scene, so the amount is kept here. */
    public static int gold;

    /** Walking speed. Saved with the hero stats (GameCore.writeState, copyHeroStats). */
    public int speed;

    /** Chance in percent to avoid a hit. Saved with the hero stats. */
    public int dodge;

    /** Frames left in a drop through a platform. Reset when the hero is placed at a portal. */
    public int fallCounter;

    /** Cleared for one frame when a script condition has already used the key press. */
    public boolean inputEnabled = true;

    /** Set once an action whose animation has no marks has acted. */
    private boolean acted;

    /** Constructor: Player2(Stage) - Creates the hero
     * @param mapRef Reference to the game map
     */
    public Player2(Stage mapRef) {
        super.world = mapRef;
    }

    /**
     * initType() - gravity, then the stats: the saved ones (GameCore.savedHp != 0, the reverse of
     * GameCore.copyHeroStats) or those of a new hero.
     */
    public void initType() {
        accelY = GRAVITY;
        // ultimateActive freezes the world, so a new scene must never start with it set.
        GameCore.ultimateActive = false;
        // A new hero starts with its full hit box, so a crouch left over from the last scene is
        // forgotten before initMap sets the first animation.
        halvedY = false;
        // savedHp 0 is taken to mean there are no saved stats.
        if (GameCore.savedHp != 0) {
            hp = GameCore.savedHp;
            attack = GameCore.savedAttack;
            mp = GameCore.savedMp;
            defense = GameCore.savedDefense;
            speed = GameCore.savedSpeed;
            luck = GameCore.savedLuck;
            agility = GameCore.savedAgility;
            dodge = GameCore.savedDodge;
            level = GameCore.savedLevel;
            exp = GameCore.savedExp;
            gold = GameCore.savedGold;
        } else {
            level = 1;
            exp = 0;
            // The same formulas addExp uses on a level-up, so a new hero matches one levelled up
            // to the same level.
            attack = hpForLevel(level) / 3;
            defense = attackForLevel(level) / 2;
            agility = 5;
            luck = 10;
            dodge = 5;
            speed = minSpeed;
            gold = 0;
        }
        // The maxima come from the level, never from the save.
        maxHp = maxHpForLevel(level);
        maxMp = mpForLevel(level);
        // A new hero starts full, with what his gear adds.
        if (GameCore.savedHp == 0) {
            hp = getMaxHp();
            mp = getMaxMp();
        }
        // Saved HP and MP are capped to the current maxima including gear.
        if (hp > getMaxHp()) {
            hp = getMaxHp();
        }
        if (mp > getMaxMp()) {
            mp = getMaxMp();
        }
    }

    /** Maximum MP for a level. */
    private int mpForLevel(int lv) {
        // Level 1 gives 50; level 70 gives 740.
        return 40 + 10 * lv;
    }

    // INPUT AND STATE

    /**
     * interact() - runs after the physics each frame: reads the keys and moves the state on.
     * speedX is set from the held keys here, so after the physics has stopped the hero at a world
     * edge it points into the edge again when the portals test atWorldEdgeX().
     */
    public void interact() {
        // inputEnabled is cleared for one frame only, and reset here before anything reads it.
        boolean acceptsKeys = inputEnabled;
        inputEnabled = true;
        // 5 also confirms: an item the hero touches this frame is picked up ("5键拾取", Minion).
        confirmed = acceptsKeys && GameCanvas.isKeyJustPressed(KEY_FIRE);
        // hurtTimer counts down every frame in every state; canBeHit needs it at 0.
        if (hurtTimer > 0) {
            hurtTimer--;
        }

        if (GameCore.sceneId == GameCore.homeSceneId) {
            if (acceptsKeys) {
                chooseWeapon();
            }
            return;
        }
        // 自动吃药 (the options menu's first row): below a quarter of his HP he drinks a 生命药.
        if (GameCore.soundOn && hp > 0 && hp < getMaxHp() / 4) {
            drinkPotion();
        }

        switch (state) {
            case STATE_DEAD:
                if (animEnded) {
                    onDeath();
                }
                return;
            case STATE_HURT:
                // Control returns after half of HURT_FRAMES, once on the ground. He stays
                // unhittable until hurtTimer reaches 0, 6 frames later.
                if (hurtTimer <= HURT_FRAMES / 2 && grounded) {
                    setState(STATE_NORMAL);
                    speedX = 0;
                    looping = true;
                    setAnim(ANIM_IDLE, true);
                }
                return;
            case STATE_ACTION:
                updateAction();
                return;
            case STATE_CROUCH:
                if (acceptsKeys && GameCanvas.isKeyJustPressed(KEY_FIRE)) {
                    startAction(ACT_CROUCH_ATTACK);
                } else if (!GameCanvas.isKeyHeld(KEY_DOWN) || !grounded) {
                    standUp();
                }
                return;
            default:
                break;
        }

        // Without input the air speed is kept, so a jump keeps its arc.
        if (!acceptsKeys) {
            if (grounded) {
                speedX = 0;
            }
            pickMoveAnim();
            return;
        }

        // Priority: attack, then skill, then ultimate, then movement; each one ends the frame's
        // input.
        if (GameCanvas.isKeyJustPressed(KEY_FIRE)) {
            startAction(grounded ? ACT_ATTACK : ACT_AIR_ATTACK);
            return;
        }
        // MP is checked first and then spent, so the skill never takes MP below 0.
        if (GameCanvas.isKeyJustPressed(KEY_SKILL) && mp >= SKILL_MP) {
            addMp(-SKILL_MP);
            startAction(ACT_SKILL);
            return;
        }
        if (GameCanvas.isKeyJustPressed(KEY_ULTIMATE) && mp >= ULTIMATE_MP) {
            addMp(-ULTIMATE_MP);
            startAction(ACT_ULTIMATE);
            // The world stops while the ultimate plays: Stage then updates only the hero and the
            // shots, and draws them on black without the HUD.
            GameCore.ultimateActive = true;
            return;
        }

        if (GameCanvas.isKeyHeld(KEY_LEFT)) {
            facingLeft = true;
            speedX = -speed;
        } else if (GameCanvas.isKeyHeld(KEY_RIGHT)) {
            facingLeft = false;
            speedX = speed;
        } else if (grounded) {
            speedX = 0;
        }

        if (grounded) {
            // The mask tests 1, 2 and 3 together; 1 jumps straight up and keeps the current
            // speedX.
            if (GameCanvas.isKeyJustPressed(KEY_UP | KEY_JUMP_LEFT | KEY_JUMP_RIGHT)) {
                if (GameCanvas.isKeyJustPressed(KEY_JUMP_LEFT)) {
                    facingLeft = true;
                    speedX = -speed;
                } else if (GameCanvas.isKeyJustPressed(KEY_JUMP_RIGHT)) {
                    facingLeft = false;
                    speedX = speed;
                }
                speedY = -jumpHeight;
                grounded = false;
            } else if (GameCanvas.isKeyJustPressed(KEY_DOWN) && onPlatform()) {
                // Drop through the platform under the feet.
                fallCounter = DROP_FRAMES;
                // A small downward start; fallCounter lets collideVertical skip platforms for the
                // next 4 frames.
                speedY = GRAVITY;
                grounded = false;
            } else if (GameCanvas.isKeyHeld(KEY_DOWN)) {
                speedX = 0;
                setState(STATE_CROUCH);
                setAnim(ANIM_CROUCH, false);
                return;
            }
        }
        pickMoveAnim();
    }

    /** Stance, walk, rise or fall, from the motion. */
    private void pickMoveAnim() {
        looping = true;
        if (!grounded) {
            // Negative speedY is rising.
            setAnim(speedY < 0 ? ANIM_JUMP : ANIM_FALL, false);
        } else if (speedX != 0) {
            setAnim(ANIM_WALK, false);
        } else {
            setAnim(ANIM_IDLE, false);
        }
    }

    /** Leaves the crouch through the stance, which gives back the full hit box. */
    private void standUp() {
        setState(STATE_NORMAL);
        looping = true;
        setAnim(ANIM_IDLE, true);
    }

    /** Uses one 生命药 (item 29) from the bag, as the bag's own use does; none in the bag, nothing. */
    private void drinkPotion() {
        // The first stack of item 29 in the bag is used; the null check covers an empty bag.
        for (int i = 0; Hud.items != null && i < Hud.items.length; i++) {
            if (Hud.items[i].getTypeId() == 29) {
                addHp(GameCore.tables.getItemHp(29));
                GameCore.hud.consumeItem(Hud.items[i], 1);
                return;
            }
        }
    }

    /** Home scene: 4/6 choose the weapon, 5 equips it and starts the first floor. */
    private void chooseWeapon() {
        if (GameCanvas.isKeyJustPressed(KEY_LEFT)) {
            // +12 mod 18 steps back (0, 12, 6) and +6 steps forward (0, 6, 12); coins stays one of
            // 0, 6, 12.
            GameCore.coins = (GameCore.coins + 12) % 18;
        } else if (GameCanvas.isKeyJustPressed(KEY_RIGHT)) {
            GameCore.coins = (GameCore.coins + 6) % 18;
        } else if (GameCanvas.isKeyJustPressed(KEY_FIRE)) {
            GameCore.hud.setStage(GameCore.coins);
            GameCore.enterScene(Hud.floorScenes[0], -1, -1, 0);
        }
    }

    /** Animation of an action of the chosen weapon. */
    private int weaponAnim(int act) {
        // coins / 6 is the weapon index 0-2: coins 12 with ACT_SKILL gives 7 + 10 + 3 = 20.
        return ANIM_WEAPON + GameCore.coins / 6 * WEAPON_ANIMS + act;
    }

    /** Starts an attack, the weapon skill or the ultimate; it plays once. */
    private void startAction(int act) {
        // A ground action stops the hero; an air attack keeps its momentum.
        if (grounded) {
            speedX = 0;
        }
        setState(STATE_ACTION);
        looping = false;
        acted = false;
        setAnim(weaponAnim(act), true);
        // Run at once so a mark on the first frame is not missed.
        updateAction();
    }

    /**
     * Runs the current action: on a frame marked in frameMarks the melee hit lands
     * (resolveOverlaps) or the shot is fired, then the mark is cleared so it acts once. An
     * animation with no marks acts on its first frame.
     */
    private void updateAction() {
        // The inverse of weaponAnim: the action offset within the current weapon block.
        int act = animState - ANIM_WEAPON - GameCore.coins / 6 * WEAPON_ANIMS;
        short[] marks = animState < frameMarks.length ? frameMarks[animState] : null;
        int mark = 0;
        // A row with no marks acts once on the first call: skill and ultimate fire, attacks hit.
        if (animState >= GameCore.dialogTable.length || !hasMarks(GameCore.dialogTable[animState])) {
            if (!acted) {
                acted = true;
                mark = act >= ACT_SKILL ? MARK_SHOT : MARK_HIT;
            }
        } else if (marks != null && frameIndex < marks.length) {
            mark = marks[frameIndex];
            marks[frameIndex] = 0;
        }
        if (mark == MARK_HIT) {
            resolveOverlaps();
        } else if (mark == MARK_SHOT) {
            if (act == ACT_ULTIMATE) {
                fireUltimate();
            } else {
                spawnShot(EnemySprite.KIND_BURST_B);
            }
        }

        if (animEnded) {
            GameCore.ultimateActive = false;
            looping = true;
            // A crouch attack with down still held returns to the crouch instead of standing.
            if (act == ACT_CROUCH_ATTACK && grounded && GameCanvas.isKeyHeld(KEY_DOWN)) {
                setState(STATE_CROUCH);
                setAnim(ANIM_CROUCH, true);
            } else {
                setState(STATE_NORMAL);
                setAnim(ANIM_IDLE, true);
            }
        }
    }

    private boolean hasMarks(short[] marks) {
        // dialogTable rows are the unchanged originals of frameMarks.
        if (marks != null) {
            for (int i = 0; i < marks.length; i++) {
                if (marks[i] != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The full-screen ultimate: a blast on every enemy on the screen. */
    private void fireUltimate() {
        // A one-element array through which getSprites returns how many entries are valid.
        int[] count = new int[1];
        Actor[] others = world.getSprites(count);
        for (int i = 0; i < count[0]; i++) {
            Actor other = others[i];
            // The screen area, with 40 px more below its bottom edge.
            if (other != null && other != this && other.alive && other.collidable && other.canBeHit()
                    && other.posX >= world.cameraX && other.posX <= world.cameraX + world.screenWidth
                    && other.posY >= world.cameraY && other.posY <= world.cameraY + world.screenHeight + 40) {
                spawnShotAt(EnemySprite.KIND_BLAST, other.posX, other.posY, 0);
            }
        }
    }

    /**
     * After the death animation: the revive offer (item 3). Bought, the hero gets up where he
     * fell; declined (which still refills HP and MP), he goes back to the camp.
     */
    private void onDeath() {
        GameCore.deathCount++;
        GameCore.ultimateActive = false;
        // A boss's death beam (BossEntity state 35) that kills him leaves its marker on; the next
        // scene may have no boss to draw it by (Stage.drawDeathBeam).
        Stage.showDeathBeam = false;
        looping = true;
        setState(STATE_NORMAL);
        setAnim(ANIM_IDLE, true);
        // The revived hero cannot be hit for HURT_FRAMES frames.
        hurtTimer = HURT_FRAMES;
        // handleSmsPrompt(…, 3) false is the declined case: refilled, then sent to the
        // titleSceneId scene.
        if (!GameCore.handleSmsPrompt(GameCore.graphics, 3)) {
            hp = getMaxHp();
            mp = getMaxMp();
            GameCore.enterScene(GameCore.titleSceneId, -1, -1, -1);
        }
    }

    /**
     * setInputEnabled(enabled) - called with false when a script condition has tested a key, so
     * the hero does not act on the same press.
     */
    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    /**
     * applySpawnOption(option, value) - the state given to GameCore.enterScene, applied once the
     * scene is built (as Stage.placeSprite sets a state with setAnim).
     */
    public void applySpawnOption(int option, boolean value) {
        setState(STATE_NORMAL);
        looping = true;
        setAnim(option, value);
    }

    /**
     * useBomb() - called when the hero enters a scene through a portal with GameCore.equipLevel 1.
     * Nothing in the code sets equipLevel to 1 or tells what this does.
     */
    public void useBomb() {
    }

    // HITS

    /** Enemies hit the hero only while he is not recovering, dead or in his ultimate. */
    public boolean canBeHit() {
        return state != STATE_DEAD && hurtTimer == 0 && !GameCore.ultimateActive;
    }

    /**
     * takeHit(attacker) - an enemy (hitWithBox / hitWithBody) or a shot hits the hero. The
     * attack minus the defence comes off HP, unless the dodge roll avoids it. Items and NPCs
     * (Minion) touch him through hitWithBody too: they get their own contact handling, which
     * reports the NPC itself (Hud.checkCompletion reads its index), and do no harm.
     */
    public boolean takeHit(Actor attacker) {
        if (!canBeHit()) {
            return false;
        }
        // canBeHit is tested first, so while recovering or in the ultimate the hero does not touch
        // NPCs either.
        if (attacker instanceof Minion) {
            return attacker.takeHit(attacker);
        }
        // dodge 5 avoids about 5 hits in 100.
        if (GameCore.rollPercent(dodge)) {
            return false;
        }
        int damage = attacker.getAttackBase() - getDefenseValue();
        // At least 1 damage: attack 20 against defence 30 still takes 1.
        if (damage < 1) {
            damage = 1;
        }
        showDamageNumber(damage);
        hp -= damage;
        hurtTimer = HURT_FRAMES;
        looping = false;
        // A crouching hero gets his full hit box back through ANIM_IDLE before the hurt animation.
        if (halvedY) {
            setAnim(ANIM_IDLE, true);
        }
        if (hp <= 0) {
            hp = 0;
            speedX = 0;
            setState(STATE_DEAD);
            setAnim(ANIM_DIE, true);
        } else {
            // He turns to face the attacker and is pushed the other way: an attacker on his left
            // sends him right at KNOCK_SPEED.
            facingLeft = attacker.posX < posX;
            speedX = facingLeft ? KNOCK_SPEED : -KNOCK_SPEED;
            setState(STATE_HURT);
            setAnim(ANIM_HURT, true);
        }
        return true;
    }

    // STATS WITH THE GEAR

    /**
     * The bonus that the weapon and armour worn (Hud.slots) and the title (Hud.currentTitle) give
     * to a stat, numbered as Hero.getStatValue numbers them (4 attack, 5 defence, 7 luck, 8 HP, 9 MP).
     */
    private int gearBonus(int stat) {
        // The title and every filled slot add to the stat.
        int bonus = Hud.currentTitle == null ? 0 : Hud.currentTitle.getStatValue(stat, Hud.currentTitle);
        for (int i = 0; i < Hud.slots.length; i++) {
            if (Hud.slots[i] != null) {
                bonus += Hud.slots[i].getStatValue(stat, Hud.slots[i]);
            }
        }
        return bonus;
    }

    public int getAttack() {
        return attack + gearBonus(4);
    }

    public int getAttackBase() {
        return getAttack();
    }

    public int getDefenseValue() {
        return defense + gearBonus(5);
    }

    public int getLuck() {
        return luck + gearBonus(7);
    }

    public int getMaxHp() {
        return maxHp + gearBonus(8);
    }

    public int getMaxMp() {
        return maxMp + gearBonus(9);
    }

    // MONEY AND EXPERIENCE

    /**
     * addGold(value) - adds gold; a negative value spends it.
     */
    public void addGold(int value) {
        gold += value;
    }

    /**
     * getGold() - the gold carried.
     */
    public int getGold() {
        return gold;
    }

    /**
     * addExp(value) - adds experience (in hundredths) and levels up while the bar is full:
     * stats grow with the enemies' formulas (hpForLevel, attackForLevel), HP and MP refill.
     */
    public void addExp(int value) {
        exp += value;
        // exp is in hundredths: getExpNeeded 50 needs exp 5000, and the rest carries over. Several
        // levels can come from one gain. Past LEVEL_CAP only with unlockEscape 2.
        while (exp / 100 >= getExpNeeded() && (level < LEVEL_CAP || GameCore.unlockEscape == 2)) {
            exp -= getExpNeeded() * 100;
            level++;
            // Adds only the formula's step, so attack and defence gained elsewhere are kept.
            attack += hpForLevel(level) / 3 - hpForLevel(level - 1) / 3;
            defense += attackForLevel(level) / 2 - attackForLevel(level - 1) / 2;
            agility++;
            luck++;
            maxHp = maxHpForLevel(level);
            maxMp = mpForLevel(level);
            hp = getMaxHp();
            mp = getMaxMp();
        }
    }

    // TILE COLLISION

    /** Side walls for the hero: 0, 2 and 3 block; 1 is a platform he passes sideways and from below. */
    private boolean isWall(byte tile) {
        return tile == 0 || tile == 2 || tile == 3;
    }

    private byte tileAt(int row, int col) {
        return world.tileMap.collisionLayer.tileIndices[row * world.tileMap.columns + col];
    }

    private int colOf(int x) {
        return GameUtils.clamp(x / world.tileMap.cellWidth, 0, world.tileMap.columns - 1);
    }

    private int rowOf(int y) {
        return GameUtils.clamp(y / world.tileMap.cellHeight, 0, world.tileMap.rows - 1);
    }

    /** Actor.collideLeft with the hero's walls. */
    public void collideLeft() {
        // Skipped only when moving right; at speedX 0 both side tests run.
        if (speedX > 0) {
            return;
        }
        // The -1 keeps a box whose edge sits exactly on a tile line out of the next row, so the
        // floor under the feet is not a wall.
        int top = rowOf(posY + hitBox[1] - 1);
        int bottom = rowOf(posY + hitBox[3] - 1);
        int left = colOf(posX + velX + hitBox[0]);
        int right = colOf(posX + velX + hitBox[2]);
        for (int row = top; row <= bottom; row++) {
            // Scanning right to left finds the nearest wall first when moving left.
            for (int col = right; col >= left; col--) {
                if (isWall(tileAt(row, col))) {
                    speedX = 0;
                    // Puts the box's left edge 1 px past the wall: wall column 4 with 16 px cells
                    // gives x 81.
                    velX = (col + 1) * world.tileMap.cellWidth - (posX + hitBox[0]) + 1;
                    onWallLeft();
                    return;
                }
            }
        }
    }

    /** Actor.collideRight with the hero's walls. */
    public void collideRight() {
        if (speedX < 0) {
            return;
        }
        int top = rowOf(posY + hitBox[1] - 1);
        int bottom = rowOf(posY + hitBox[3] - 1);
        int left = colOf(posX + velX + hitBox[0]);
        int right = colOf(posX + velX + hitBox[2]);
        for (int row = top; row <= bottom; row++) {
            for (int col = left; col <= right; col++) {
                if (isWall(tileAt(row, col))) {
                    speedX = 0;
                    // Puts the box's right edge 1 px before the wall: wall column 5 with 16 px
                    // cells gives x 79.
                    velX = col * world.tileMap.cellWidth - (posX + hitBox[2]) - 1;
                    onWallRight();
                    return;
                }
            }
        }
    }

    /**
     * Actor.collideVertical for the hero: 0 is always a floor, 1 (platform) is one except while
     * dropping through it. grounded is cleared first, so walking off a ledge starts a fall.
     */
    public void collideVertical() {
        // Counts down one per physics frame, so a drop ignores platforms for DROP_FRAMES frames.
        if (fallCounter > 0) {
            fallCounter--;
        }
        grounded = false;
        // Rising passes every tile: nothing stops the hero from below.
        if (velY < 0) {
            return;
        }
        int top = rowOf(posY + hitBox[3]);
        // Every row the feet cross this frame is tested, so a fast fall cannot skip a floor.
        int bottom = rowOf(posY + velY + hitBox[3]);
        int left = colOf(posX + velX + hitBox[0]);
        int right = colOf(posX + velX + hitBox[2]);
        for (int row = top; row <= bottom; row++) {
            for (int col = left; col <= right; col++) {
                byte tile = tileAt(row, col);
                // && binds tighter: solid ground always holds; a platform holds unless dropping.
                if (tile == 0 || tile == 1 && fallCounter == 0) {
                    // The move is shortened so the feet rest exactly on the row's top edge.
                    velY = row * world.tileMap.cellHeight - (posY + hitBox[3]);
                    grounded = true;
                    onLanded();
                    return;
                }
            }
        }
    }

    /** True when the hero stands on a platform (1) and on no solid ground (0). */
    private boolean onPlatform() {
        int row = rowOf(posY + hitBox[3]);
        int left = colOf(posX + hitBox[0]);
        int right = colOf(posX + hitBox[2]);
        boolean platform = false;
        for (int col = left; col <= right; col++) {
            byte tile = tileAt(row, col);
            // Any solid tile under the feet forbids the drop, even when part of the box is on a
            // platform.
            if (tile == 0) {
                return false;
            }
            if (tile == 1) {
                platform = true;
            }
        }
        return platform;
    }

    /** Landing stops the fall speed that gravity has built up. */
    public void onLanded() {
        speedY = 0;
    }
}

/**
 * EnemySprite - shots, effects and the hero's companion (actor types 2, 5-10 and 44-53).
 *
 * Stage builds one per type id with that type's KIND_ constant; the spawners in Actor,
 * ItemSprite and BossEntity reuse them from the pool and then set kind to one of the shot and
 * effect kinds below. Only the three equalities KIND_BLAST == STATE_HURT,
 * KIND_BURST_A == STATE_LUNGE and KIND_BURST_B == STATE_JUMP are fixed by the callers; every
 * other kind only needs its own value.
 *
 * drawOrder is the draw priority (Stage.isBefore). A shot or effect lives as
 * long as its kind says (interact): the one-shot effects (type 2) for their animation; the
 * hero's shots (type 44: the weapon skill KIND_BURST_B, the ultimate's KIND_BLAST on each enemy)
 * until they hit an enemy or leave the screen; enemy bullets (type 5) and the boss shots until
 * they hit the hero or leave the screen, the radial shots and debris for bonus frames, the
 * delayed strikes (wave, lightning, meteors) from the end of their bonus delay. Done, a sprite
 * sets alive and collidable false, which is what the pools look for.
 */
public class EnemySprite extends Actor {

    // CONSTANTS

    // Kinds the spawners set (kind field)
    public static final int STATE_IDLE = 0;
    public static final int STATE_HURT = 1;
    public static final int STATE_LUNGE = 2;
    public static final int STATE_JUMP = 3;
    public static final int STATE_FOLLOW = 4;
    public static final int KIND_SPARK = 5;
    /** Hero shot kinds as BossEntity tests them: the same values as STATE_HURT, LUNGE and JUMP. */
    public static final int KIND_BLAST = STATE_HURT;
    public static final int KIND_BURST_A = STATE_LUNGE;
    public static final int KIND_BURST_B = STATE_JUMP;
    public static final int KIND_EFFECT = 6;
    public static final int KIND_DEATH_FX = 7;
    public static final int KIND_RADIAL = 8;
    public static final int KIND_WAVE = 9;
    public static final int KIND_QUAKE = 10;
    public static final int KIND_METEOR = 11;
    public static final int KIND_PROJECTILE = 12;
    public static final int KIND_SLASH = 13;
    public static final int KIND_PULSE = 14;
    public static final int KIND_HOMING = 15;
    public static final int KIND_SPEAR = 16;
    public static final int KIND_DEBRIS = 17;
    public static final int KIND_SWORD = 18;

    // Kinds Stage passes to the constructor, one per type id (the first and second type 6 differ)
    public static final int KIND_2 = 20;
    public static final int KIND_5 = 21;
    public static final int KIND_6 = 22;
    public static final int KIND_6B = 23;
    public static final int KIND_7 = 24;
    public static final int KIND_8 = 25;
    public static final int KIND_9 = 26;
    public static final int KIND_10 = 27;
    public static final int KIND_44 = 28;
    public static final int KIND_45 = 29;
    public static final int KIND_46 = 30;
    public static final int KIND_47 = 31;
    public static final int KIND_48 = 32;
    public static final int KIND_49 = 33;
    public static final int KIND_50 = 34;
    public static final int KIND_51 = 35;
    public static final int KIND_52 = 36;
    public static final int KIND_53 = 37;

    // Phases (state): the spawners set 0; spawnFallingRock sets 30
    public static final int PHASE_START = 0;
    public static final int PHASE_ACTIVE = 1;
    public static final int PHASE_HOMING = 2;
    public static final int PHASE_ROCK = 30;

    /** Fall speed of the meteors and the lightning. */
    public static final int FALL_SPEED = 16;
    /** The homing shot steers at the hero for this many frames, at 1/HOMING_DIVISOR of the gap. */
    public static final int HOMING_LIFE = 30;
    public static final int HOMING_DIVISOR = 4;
    /** Height above the hero's feet that the homing shot aims at. */
    public static final int HOMING_AIM_Y = 20;
    /** Distance at which the life drain has reached the boss. */
    public static final int ARRIVAL = 15;
    /** Shots are spent this far outside the screen. */
    public static final int VIEW_MARGIN = 20;

    /** Height of the companion (type 6) above the hero when the hero enters through a portal. */
    public static int gapY = 30;

    /**
     * EnemySprite(MapRef, kind)
     */
    public EnemySprite(Stage mapRef, int kind) {
        super.world = mapRef;
        this.kind = kind;
    }

    /**
     * update() - the companion (type 6, KIND_6 and KIND_6B) flies after the hero, gapY above his
     * feet and behind him (the second one further back), without tile collision. Shots and
     * effects move by their speed without tile collision; the kinds Stage gives the types that
     * only levels place keep Actor's physics.
     */
    public void update() {
        if (kind == KIND_6 || kind == KIND_6B) {
            Actor hero = world.currentSprite;
            // No hero bound, as between scenes: the companion stays where it is.
            if (hero == null) {
                return;
            }
            // The second companion trails twice as far, 40 px against 20.
            int behind = kind == KIND_6 ? 20 : 40;
            targetX = hero.facingLeft ? hero.posX + behind : hero.posX - behind;
            targetY = hero.posY - gapY;
            prevX = posX;
            prevY = posY;
            // A third of the distance each frame: it catches up quickly and settles smoothly.
            velX = (targetX - posX) / 3;
            velY = (targetY - posY) / 3;
            posX += velX;
            posY += velY;
            facingLeft = hero.facingLeft;
            updateOnScreen();
            return;
        }
        // Kinds 21-37 are the constructor kinds other than KIND_2; the two companion kinds have
        // already returned above.
        if (kind > KIND_2) {
            super.update();
            return;
        }
        prevX = posX;
        prevY = posY;
        // Shots copy speed into vel with no tile test, so walls never stop them.
        velX = speedX;
        velY = speedY;
        posX += velX;
        posY += velY;
        updateOnScreen();
    }

    /**
     * interact() - the shots and effects. A delayed kind waits out bonus (hidden), then starts;
     * each kind then hurts what it hits once (selected) and frees itself (alive and collidable
     * false, so the spawners' pools reuse it) when it is done.
     */
    public void interact() {
        // Only the shot and effect kinds 0-20 are handled here.
        if (kind == KIND_6 || kind == KIND_6B || kind > KIND_2) {
            return;
        }
        if (state == PHASE_START) {
            // bonus is the life of the radial shots and the debris, and the straight flight of the
            // homing shot; for every other kind it is the delay before the start.
            if (kind != KIND_RADIAL && kind != KIND_DEBRIS && kind != KIND_HOMING && --bonus >= 0) {
                visible = false;
                return;
            }
            // start() moves state off PHASE_START, so it runs once. A rock set to PHASE_ROCK never
            // passes through it.
            start();
        }
        switch (kind) {
            case STATE_IDLE:
            case KIND_2:
            case KIND_DEATH_FX:
            case KIND_PROJECTILE:
                // One-shot effects; the boss's own attack code hurts the hero during its projectile.
                if (animEnded) {
                    free();
                }
                break;
            case KIND_EFFECT:
                // The boss aura stays on the boss until releaseChildren frees it.
                if (world.focusTarget == null || !world.focusTarget.alive) {
                    free();
                } else {
                    posX = world.focusTarget.posX;
                    posY = world.focusTarget.posY;
                    facingLeft = world.focusTarget.facingLeft;
                }
                break;
            case STATE_HURT:
            case STATE_LUNGE:
            case STATE_JUMP:
                // The hero's shots hurt enemies through their takeHit (resolveOverlaps).
                resolveOverlaps();
                endShot();
                break;
            case KIND_SPARK:
                // The spark left by a vanished enemy drifts slowly after the hero.
                alignToPlayer();
                // The sign of relX picks the drift direction; relX 0 drifts at +SLOW_SPEED.
                speedX = relX > 0 ? -ItemSprite.SLOW_SPEED : ItemSprite.SLOW_SPEED;
                hurtHero();
                if (animEnded) {
                    free();
                }
                break;
            case KIND_WAVE:
                // A strike in place: it hurts while its animation plays.
                hurtHero();
                if (animEnded) {
                    free();
                }
                break;
            case KIND_QUAKE:
                // Lightning falls from the top of the screen to the ground.
                hurtHero();
                // Freed on the first frame its bottom is in ground or a platform, or once it
                // leaves the screen.
                if (onGround() || !inView()) {
                    free();
                }
                break;
            case KIND_METEOR:
                // PHASE_ROCK is only reached through spawnFallingRock; a dropped meteor is in
                // PHASE_ACTIVE here.
                if (state == PHASE_ROCK) {
                    // A rock on the ground (spawnFallingRock): it hurts until its animation ends.
                    hurtHero();
                    if (animEnded) {
                        free();
                    }
                } else {
                    hurtHero();
                    if (selected || onGround() || !inView()) {
                        free();
                    }
                }
                break;
            case KIND_PULSE:
                // The life drain flies from the hero back to the boss (targetX, targetY).
                if (Math.abs(posX - targetX) < ARRIVAL && Math.abs(posY - targetY) < ARRIVAL || !inView()) {
                    free();
                }
                break;
            case KIND_HOMING:
                if (state == PHASE_HOMING) {
                    // After its straight flight it steers at the hero's body.
                    alignToPlayer();
                    // A quarter of the gap each frame: relX 40 gives speedX -10, so the shot slows
                    // as it closes in.
                    speedX = -relX / HOMING_DIVISOR;
                    // relY -20 gives speedY 0, aiming HOMING_AIM_Y above the feet.
                    speedY = -(relY + HOMING_AIM_Y) / HOMING_DIVISOR;
                } else if (--bonus < 0) {
                    setState(PHASE_HOMING);
                    bonus = HOMING_LIFE;
                }
                hurtHero();
                if (selected || state == PHASE_HOMING && --bonus < 0) {
                    free();
                }
                break;
            default:
                // Bullets and boss shots (STATE_FOLLOW, KIND_SWORD, KIND_RADIAL, KIND_DEBRIS,
                // KIND_SLASH, KIND_SPEAR): they hurt the hero once and are spent.
                hurtHero();
                // Only radial and debris count bonus down as a life. The other kinds end only by a
                // hit or by leaving the screen.
                if (selected || !inView() || (kind == KIND_RADIAL || kind == KIND_DEBRIS) && --bonus < 0) {
                    free();
                }
                break;
        }
    }

    /** Starts a shot or effect once its delay has run out: shown, moving, animation from its start. */
    private void start() {
        visible = true;
        selected = false;
        setState(PHASE_ACTIVE);
        // Only the boss aura loops; every other kind plays its animation once.
        looping = kind == KIND_EFFECT;
        setAnim(animState, true);
        if (kind == STATE_HURT || kind == STATE_LUNGE || kind == STATE_JUMP || kind == KIND_SWORD
                || kind == KIND_RADIAL || kind == KIND_HOMING || kind == KIND_DEBRIS || kind == KIND_SLASH
                || kind == KIND_SPEAR || kind == KIND_METEOR) {
            // knockX and knockY carry the launch velocity the spawner set; spawnProjectile sets
            // them for meteors.
            speedX = knockX;
            speedY = knockY;
        } else if (kind == KIND_QUAKE) {
            speedX = 0;
            speedY = FALL_SPEED;
        } else if (kind != STATE_FOLLOW && kind != KIND_PULSE) {
            speedX = 0;
            speedY = 0;
        }
    }

    /** A hero shot is spent once it has hit; one that stands still ends with its animation. */
    private void endShot() {
        // && binds tighter: only a shot standing still ends with its animation; a moving one ends
        // by a hit or by leaving the screen.
        if (selected || !inView() || animEnded && speedX == 0 && speedY == 0) {
            free();
        }
    }

    /** Hurts the hero once (Player2.takeHit), with this shot's currentBox. */
    private void hurtHero() {
        // selected stays set after the first hit, so the shot hurts at most once.
        if (!selected) {
            hitWithBox(world.currentSprite);
        }
    }

    /** Done: the pools (Stage.spawnSprite, BossEntity, ItemSprite) reuse it from here. */
    private void free() {
        alive = false;
        collidable = false;
        speedX = 0;
        speedY = 0;
    }

    /** Within the screen, with a small margin. */
    private boolean inView() {
        // 20 px beyond each edge: with cameraX 100 and screenWidth 240, x from 80 to 360 is in
        // view.
        return posX >= world.cameraX - VIEW_MARGIN && posX <= world.cameraX + world.screenWidth + VIEW_MARGIN
                && posY >= world.cameraY - VIEW_MARGIN && posY <= world.cameraY + world.screenHeight + VIEW_MARGIN;
    }

    /** The bottom of the box is in ground or a platform (collision 0 or 1). */
    private boolean onGround() {
        // Clamping makes a point off the map read the nearest edge tile instead of going out of
        // bounds.
        int col = GameUtils.clamp(posX / world.tileMap.cellWidth, 0, world.tileMap.columns - 1);
        int row = GameUtils.clamp((posY + currentBox[3]) / world.tileMap.cellHeight, 0, world.tileMap.rows - 1);
        // The collision layer is row-major, columns cells per row.
        byte tile = world.tileMap.collisionLayer.tileIndices[row * world.tileMap.columns + col];
        return tile == 0 || tile == 1;
    }

    /**
     * onHitLanded(other) - called when what this shot touched took the hit (the hero in
     * Player2.takeHit, an enemy in its own takeHit): the shot has hit.
     */
    public boolean onHitLanded(Actor other) {
        // Setting selected is what makes hurtHero, endShot and the free tests treat the shot as
        // spent.
        selected = true;
        return true;
    }

    /**
     * isIgnored(other) - Actor's filter for resolveOverlaps: the hero's shots also pass over
     * pickups, NPCs (Minion) and other shots and effects.
     */
    public boolean isIgnored(Actor other) {
        return super.isIgnored(other) || other instanceof Minion || other instanceof EnemySprite;
    }

    /**
     * getAttackBase() - the damage a shot does: its attack, or for the kinds that carry only the
     * shooter's level (enemy bullets, the boss's slash) the attack of an enemy of that level
     * (ItemSprite.initType).
     */
    public int getAttackBase() {
        // These kinds carry the shooter's level rather than an attack value.
        if (kind == STATE_FOLLOW || kind == KIND_SLASH) {
            return attackForLevel(level);
        }
        return attack;
    }

    /**
     * spawnProjectile() - called by BossEntity on each meteor it drops: it falls at FALL_SPEED
     * once its delay has run out.
     */
    public void spawnProjectile() {
        // Must be called before the meteor's delay runs out: start() copies knockX and knockY into
        // its speed.
        knockX = 0;
        knockY = FALL_SPEED;
    }
}

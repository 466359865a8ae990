/**
 * EnemySprite - shots, effects and the hero's companion (actor types 2, 5-10 and 44-53).
 *
 * Stage builds one per type id with that type's KIND_ constant; the spawners in Actor,
 * ItemSprite and BossEntity reuse them from the pool and then set kind to one of the shot and
 * effect kinds below. Only the three equalities KIND_BLAST == STATE_HURT,
 * KIND_BURST_A == STATE_LUNGE and KIND_BURST_B == STATE_JUMP are fixed by the callers; every
 * other kind only needs its own value.
 */
public class EnemySprite extends Actor {

    // CONSTANTS

    // Kinds the spawners set (kind field)
    public static final int STATE_IDLE = 0;
    public static final int STATE_HURT = 1;
    public static final int STATE_LUNGE = 2;
    public static final int STATE_JUMP = 3;
    public static final int STATE_FOLLOW = 4;
    public static final int SLOW_SPEED_KIND = 5;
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

    /** Height of the companion (type 6) above the hero when the hero enters through a portal. */
    public static int gapY = 30;

    /**
     * EnemySprite(MapRef, initParam)
     */
    public EnemySprite(Stage mapRef, int initParam) {
        super.world = mapRef;
        this.kind = initParam;
    }

    /**
     * update() - the companion (type 6, KIND_6 and KIND_6B) flies after the hero, gapY above his
     * feet and behind him (the second one further back), without tile collision.
     */
    public void update() {
        if (kind == KIND_6 || kind == KIND_6B) {
            Actor hero = world.currentSprite;
            if (hero == null) {
                return;
            }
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
        super.update();
    }

    /**
     * spawnProjectile() - called by BossEntity on each meteor it drops.
     */
    public void spawnProjectile() {
    }
}

/**
 * Player2 - the hero, actor type 1.
 *
 * Stage makes the type 1 actor its currentSprite and camera focus. Money and experience come in
 * through the Actor hooks: onStat adds gold, getDefense returns it (Actor.canAfford tests it), and
 * onLevelChange adds experience, which is kept in hundredths (Actor.getGold shows exp / 100).
 */
public class Player2 extends Actor {

    // FIELDS

    /** Gold carried. */
    public int gold;

    /** Saved with the hero stats (GameCore.writeState, copyHeroStats). */
    public int speed;

    /** Saved with the hero stats (GameCore.writeState, copyHeroStats). */
    public int dodge;

    /** Reset to 0 when the hero is placed at a portal on entering a scene. */
    public int fallCounter;

    /** Constructor: Player2(Stage) - Creates the hero
     * @param mapRef Reference to the game map
     */
    public Player2(Stage mapRef) {
        super.world = mapRef;
    }

    /**
     * onStat(value) - adds gold; a negative value spends it.
     */
    public void onStat(int value) {
        gold += value;
    }

    /**
     * getDefense() - the gold carried.
     */
    public int getDefense() {
        return gold;
    }

    /**
     * onLevelChange(value) - adds experience (in hundredths).
     */
    public void onLevelChange(int value) {
        exp += value;
    }

    /**
     * applySpawnOption(option, value) - applies the spawn option given to GameCore.enterScene once
     * the scene is built.
     */
    public void applySpawnOption(int option, boolean value) {
    }

    /**
     * useBomb() - called when the hero enters a scene through a portal with GameCore.equipLevel 1.
     */
    public void useBomb() {
    }

    /**
     * setInputEnabled(enabled) - called with false when a script condition has tested a key.
     */
    public void setInputEnabled(boolean enabled) {
    }
}

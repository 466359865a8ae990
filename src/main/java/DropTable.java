import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * DropTable - stage/drop state table (GameCore.gameState).
 *
 * Floors are the entries of Hud.floorScenes: floor i starts at scene floorScenes[i].
 */
public class DropTable {

    // CONSTANTS

    /**
     * The scene after each floor's boss stage: GameCore.isBossStage counts scene bossExitScenes[i] - 1
     * as a boss stage (19, 51, 82, 122, 158, 199, 235, 273).
     */
    public static int[] bossExitScenes = { 20, 52, 83, 123, 159, 200, 236, 274 };

    // FIELDS

    /** The hero of the scene being played (bindHero); null while the scene changes. */
    public Player2 hero;

    /** Constructor: DropTable() - built in the GameCore constructor, before ResourceTables and Hud. */
    public DropTable() {
    }

    /**
     * floorStartingAt(scene) - the position of scene in Hud.floorScenes, or -1.
     */
    public static int floorStartingAt(int scene) {
        // Returns the first floor whose start equals scene; a scene that starts no floor gives -1.
        for (int i = 0; i < Hud.floorScenes.length; i++) {
            if (Hud.floorScenes[i] == scene) {
                return i;
            }
        }
        return -1;
    }

    /**
     * currentFloor() - the floor of the current scene: the last floor starting at or before it.
     */
    public static int currentFloor() {
        // A scene before every floor start still counts as floor 0. The last match wins, so with
        // starts 1, 21, 53 and sceneId 30 this returns 1.
        int index = 0;
        for (int i = 0; i < Hud.floorScenes.length; i++) {
            if (Hud.floorScenes[i] <= GameCore.sceneId) {
                index = i;
            }
        }
        return index;
    }

    /**
     * highestFloor() - the highest floor reached, the last row the floor list lets the player
     * select. maxSceneReached is one past the highest scene entered.
     */
    public static int highestFloor() {
        // Strict < because maxSceneReached is one past the highest scene entered. With a floor
        // starting at 21, maxSceneReached 22 counts that floor and 21 does not. It stays 0 when
        // nothing is reached.
        int count = 0;
        for (int i = 0; i < Hud.floorScenes.length; i++) {
            if (Hud.floorScenes[i] < GameCore.maxSceneReached) {
                count = i;
            }
        }
        return count;
    }

    /**
     * unbindHero() - called on every scene change (GameCore.enterScene before sceneId changes,
     * enterSubScene after): the scene's hero goes with its stage.
     */
    public void unbindHero() {
        hero = null;
    }

    /**
     * bindHero(hero) - called with the hero (which may be null) once each scene is built.
     */
    public void bindHero(Player2 hero) {
        this.hero = hero;
    }

    /**
     * writeTable(os) - part of save record 1 (between the weapon and equipLevel); readTable reads
     * back what this writes. The table keeps nothing of its own to save: the floors reached
     * (highestFloor) and the current floor (currentFloor) follow from GameCore.maxSceneReached and
     * sceneId, which the record holds already, and the hero is bound again when the saved scene
     * is built. So its part of the record is empty.
     */
    public void writeTable(DataOutputStream os) throws IOException {
    }

    /**
     * readTable(is) - mirror of writeTable: reads nothing.
     */
    public void readTable(DataInputStream is) throws IOException {
    }

    /**
     * show(graphics) - the game state tab (tab 5) of the character menu; returns when closed. The
     * floors as the floor list (Hud.showStageList) draws them: those not reached yet as "？", the
     * current one (currentFloor) highlighted; nothing to select, select or the action key closes it.
     */
    public void show(Graphics graphics) {
        boolean done = false;
        while (!done) {
            // Each pass is one frame of the tab; the loop returns only through the close keys
            // below.
            GameCanvas.advanceFrame();
            GameCore.hud.drawHud(graphics, false);
            Hud.drawFrame(graphics, Hud.originX + 2, Hud.originY + 5, 172, 183, Hud.colorHighlight);
            // The rows draw with the whole screen as clip, whatever clip the HUD and frame drawing
            // left.
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            for (int row = 0; row < Hud.floorScenes.length; row++) {
                // currentFloor() is read again for each row, so the highlight follows sceneId.
                Hud.drawFloorRow(graphics, row, row == currentFloor());
            }
            // Any one of the three inputs closes the tab.
            if (GameCanvas.isSelectPressed() || GameCanvas.isKeyJustPressed(Player2.KEY_FIRE) || GameCanvas.isActionKeyPressed()) {
                done = true;
                // Clears the closing press before the tab returns.
                GameCanvas.resetKeys();
            }
            GameCanvas.clearReleased();
            GameCore.canvas.requestRepaint();
            GameCanvas.clearKeyQueue();
            // 80 ms a pass, about 12 frames a second.
            GameCore.waitMillis(80L);
        }
    }
}

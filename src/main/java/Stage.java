/*
 * Loads one level from a packed resource and runs it: the tile map, the actor list, cutscene
 * tracks and a small interpreter for event scripts. loadLevel reads the level record through
 * readLevel and readSprite, then initMap builds the map and gives each actor its sprite sheet, and
 * runLoop repeats update and, unless loading, paint at 80 ms per frame until running is cleared.
 * Scripts start from triggerEvent on fixed event ids (0 on load, 1 on start, 2 on exit, 3 each
 * tick, 8 on any key) and read operands through scriptPc, so each opcode handler must consume
 * exactly its own operands. Blocking script steps such as cutscenes, dialogs, waits and
 * transitions run their own paint loops on the calling thread. Floating numbers, particles, bursts
 * and message lines live in static tables that paint draws over the scene.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * One instance per loaded level, but many fields are static, so effect tables, message lines and
 * mode flags carry over from one Stage to the next unless something resets them.
 */
public class Stage {
    public String name;
    /**
     * Bit masks read from the level file; initMap passes them to Sprite.loadSprites to pick which
     * sprite sheets get loaded.
     */
    public long[] spriteMask;
    /**
     * Each entry is the last map layer drawn before the actor layer of the same index; drawLayers
     * and initMap both depend on it.
     */
    public byte[] layerEnds;
    public String[] strings;
    /**
     * Indexed by actor type id and filled only in initMap, so createSprite, which reads it
     * directly, works only after initMap has run.
     */
    public Sprite[] spriteSheets;
    public int levelId;
    /**
     * Map size in pixels, set by initMap from the tile map's columns and rows; both stay at
     * Integer.MAX_VALUE when levelId is negative and no map is loaded.
     */
    public int maxWidth = Integer.MAX_VALUE;
    public int maxHeight = Integer.MAX_VALUE;

    public TileMap tileMap;

    /**
     * Number of used slots in sprites; the arrays below are allocated with ten spare slots so
     * runtime spawns can append before they need to grow.
     */
    public int spriteCount;
    public Actor[] sprites;
    /**
     * Rebuilt every frame by buildDrawList: activeSprites holds the alive, collidable, on-screen
     * actors and visibleCount is how many of its slots are filled.
     */
    public int visibleCount;
    public Actor[] activeSprites;
    /**
     * Actors to draw this frame, ordered by drawOrder and then by posY; drawLayer walks the first
     * drawCount entries.
     */
    public int drawCount;
    public Actor[] drawList;

    public boolean showCollision = false;

    /**
     * The type 3 actor from the level file; drawDigits paints every floating number with its
     * sheet, so a level that adds effects needs one.
     */
    Actor digitSprite;
    /**
     * Set from the first two type 6 records in readSprite; both get drawOrder 9 so they sort after
     * actors with lower draw orders.
     */
    Actor firstCompanion;
    Actor secondCompanion;
    /**
     * Set by readSprite for boss types; drawDeathBeam positions the beam from its position and
     * facing.
     */
    Actor focusTarget;

    /**
     * Dropped by paint once hoverFrames counts below zero.
     */
    Actor hoverSprite;
    Actor dropSprite;

    /**
     * Decremented once per paint call and held at -1 after running out.
     */
    public static int hoverFrames;

    /**
     * Allocated with three slots by prepareSpecials only for levels 51 and 278; readSprite appends
     * each type 50 actor here, so those records rely on that allocation.
     */
    Actor[] specialSprites;
    int specialCount;

    public static byte[] variables = null;
    /**
     * Frame counter advanced at the end of each runLoop pass; scripts read it as variable slot 0.
     */
    public int tick = 0;

    public boolean running = true;

    /**
     * Cleared at the start of every runLoop frame.
     */
    public static boolean paused = false;

    /**
     * Zero when idle; paint counts a nonzero value up and resets it to zero once it reaches
     * shakeDuration.
     */
    public static int shakeTimer = 0;

    public static int shakeDuration = 10;

    public static boolean showDeathBeam = false;

    /**
     * Raised while scripts or the system menu hold a blocking HUD screen open, and lowered right
     * after it returns.
     */
    public static boolean inScript = false;

    /**
     * Shrinks every death beam row toward its middle: each row is boxHeight - 2 * popupTimer
     * pixels tall.
     */
    public static int popupTimer = 0;

    /**
     * Vertical offset of the bottom help line in drawHomeHint, wrapping from above 28 back to -35.
     */
    int helpScroll = 0;

    /**
     * descLineCount bounds how far descScroll runs before drawHomeHint wraps it to a negative
     * start.
     */
    public int descLineCount;
    public int descScroll;

    /**
     * Height in pixels of each black bar; fadeIn and fadeOut move it between 0 and screenHeight /
     * 6, and drawLetterbox draws nothing at 0.
     */
    private int letterboxHeight = 0;

    /**
     * Frames left for the top message banner; drawMessage counts it down while showMessage is set
     * and restores it to 5 when the banner closes.
     */
    public int messageTimer = 5;
    public boolean showMessage = false;
    public String messageText;

    /**
     * overlayOn gates drawOverlay; overlayMask bit 0 blacks out the screen, and other bits only
     * keep overlayOn set through setOverlayBit.
     */
    private boolean overlayOn = false;

    private int overlayMask = 0;

    /**
     * Flips each frame while GameCore.paused is set, so updateCamera alternates between the normal
     * scroll and one raised 2 pixels.
     */
    public boolean viewRaised;
    public int cameraX;
    public int cameraY;
    public int screenWidth;
    public int screenHeight;
    /**
     * Where updateCamera moves the camera toward; it follows focusSprite whenever one is set.
     */
    public int targetCamX;
    public int targetCamY;

    /**
     * Pixels per frame the camera moves on each axis when cameraSmooth is on.
     */
    public int cameraSpeed = 8;
    /**
     * Camera bounds used by setCamera; initMap sets maxCamX and maxCamY from the map size.
     */
    public int minCamX = 0;
    public int maxCamX = Integer.MAX_VALUE;
    public int minCamY = 0;
    public int maxCamY = Integer.MAX_VALUE;

    /**
     * While cameraInit is true, or cameraSmooth is false, updateCamera jumps straight to the
     * target instead of stepping; cameraInit is cleared after the first jump.
     */
    public boolean cameraInit = true;
    public boolean cameraSmooth = false;

    /**
     * The actor the camera follows; setFocus saves the old one in previousFocus so playCutscene
     * can restore it.
     */
    public Actor focusSprite;
    public Actor previousFocus;

    /**
     * Indexed as [cutscene][actor track][shorts]; playCutscene selects one cutscene as
     * currentTrack.
     */
    public short[][][] trackData;
    public short[][] currentTrack;
    /**
     * One script per cutscene, run in step with the tracks through scriptCode while the cutscene
     * plays.
     */
    public short[][] trackScripts;

    /**
     * Current cutscene time in frames; playCutscene starts it at 0 and advances it once per frame
     * until trackDone is set.
     */
    public int trackIndex = -1;
    public boolean trackDone = true;

    /**
     * Row i lists the event ids that start eventScripts[i]; triggerEvent runs the script once for
     * each matching id.
     */
    public byte[][] eventTriggers;
    public short[][] eventScripts;
    /**
     * The script being run and the read position in it; every operand read goes through
     * nextScriptInt, which advances scriptPc.
     */
    public short[] scriptCode;
    public int scriptPc;
    /**
     * Set by opcode 36 to end the current block; triggerEvent clears it before each script it
     * starts.
     */
    public boolean scriptStop = true;

    /**
     * Eight saved script/position pairs; each pushScript needs a matching popScript, and nesting
     * is limited to eight levels.
     */
    public short[][] scriptStack = new short[8][];
    public int[] scriptPcStack = new int[8];
    public byte stackDepth = 0;

    /**
     * Script variables read by getVariable as slots 1 to 9, in field order; varSlot6, varSlot7 and
     * varSlot8 answer slots 7, 8 and 9.
     */
    public int eventActorType = -1;
    public int eventActorIndex = -1;
    public int eventActorState = -1;
    public int otherActorType = -1;
    public int otherActorIndex = -1;
    public int otherActorState = -1;
    public int varSlot6 = -1;
    public int varSlot7 = -1;
    public int varSlot8 = -1;

    /**
     * Raised by opcode 26 for the length of one caption: inMessageMode for an actor other than
     * type 1, inNpcMode for type 1.
     */
    public static boolean inMessageMode = false;

    public static boolean inNpcMode = false;

    public static boolean inSpecialMode = false;

    /**
     * Checked after a caption: if it names a type 69 actor, that actor gets state 1; runLoop sets
     * it to -1 on exit.
     */
    public static int activeSpriteIndex;

    public static int hudX = 55;
    public static int hudY = 35;
    /**
     * Computed once when the class initializes, from GameCanvas.screenHeight at that moment;
     * showCaption places type 1 captions here.
     */
    public static int hudBaseY = GameCanvas.screenHeight - hudY;

    /**
     * The controlled actor, set by a type 1 record or opcode 6; update runs it before the other
     * actors.
     */
    public Player2 currentSprite;

    /**
     * Up to 40 floating numbers, each row indexed by the column constants below; entries are
     * stored in screen coordinates.
     */
    public static int[][] effectList = new int[40][5];

    /**
     * Column indices shared by effectList rows: flag, x, y, animation phase and displayed value.
     */
    public static int fxFlag = 0;
    public static int fxX = 1;
    public static int fxY = 2;
    public static int fxPhase = 3;
    public static int fxValue = 4;

    /**
     * Number of live rows at the start of effectList; drawEffects removes rows by shifting the
     * rest down.
     */
    public int effectCount;

    /**
     * digitSpacing is the horizontal step between digits, digitBaseY the upward offset at which
     * digits are painted.
     */
    public static int digitSpacing = 10;
    public static int digitBaseY = 19;
    /**
     * An effect is removed once its phase reaches this value, so with 6 it is drawn for phases 0
     * to 5, six frames.
     */
    public static int effectLifetime = 6;
    public static int effectOffsetY = 5;
    /**
     * Running horizontal offset added to effects that land near the previous one; reset to 0
     * whenever an effect is placed unspread.
     */
    public static int effectJitter = 0;

    /**
     * Per-phase vertical step for unflagged effects; phases 0 to 5 move it by -1, -15, -5, -3, -2
     * and 0, a total rise of 26 pixels.
     */
    public static int[] effectDeltas = {-1, -15, -5, -3, -2, 0, 0};

    /**
     * Up to 20 rising number icons in world coordinates, each row using the part column constants.
     */
    public static int[][] particleList = new int[20][5];

    public static int partX = 1;
    public static int partY = 2;
    public static int partPhase = 3;
    public static int partValue = 4;

    public int particleCount;

    /**
     * A particle is removed when its phase equals this value, after ten drawn frames.
     */
    public static int particleLife = 10;
    public static int[] particleDeltas = {-1, -2, -3, -5, -7, 0, 0};

    /**
     * Up to 25 bursts in world coordinates, laid out like particleList.
     */
    public static int[][] burstList = new int[25][5];

    public static int burstX = 1;
    public static int burstY = 2;
    public static int burstPhase = 3;
    public static int burstValue = 4;

    public int burstCount;

    public static int burstLife = 10;
    public static int[] burstDeltas = {-1, -2, -3, -5, -7, 0, 0};

    /**
     * Three message slots filled in rotation by pushMessage; drawMessages clears a slot after
     * messageLifetime frames.
     */
    public static int[] messageTimers = new int[3];
    public static String[] messageLines = new String[3];
    public static int messageIndex = 0;
    public static int messageLifetime = 20;
    /**
     * Next slot pushMessage writes, cycling 0, 1, 2.
     */
    public int messageWrite;

    /**
     * The first Stage creates the shared Hud; later stages register with the existing one instead
     * of replacing it.
     */
    public Stage() {
        if (GameCore.hud == null) {
            GameCore.hud = new Hud(this);
        } else {
            GameCore.hud.attachListener(this);
        }
    }

    /**
     * Reads the level record from the pack file and builds the map and actors; on any failure the
     * error is shown and a partly filled Stage is still returned.
     */
    public static Stage loadLevel(int levelId, int screenWidth, int screenHeight) {
        GameCore.drawLoading(33);
        Stage stage = new Stage();

        try {
            // Levels are packed ten per resource: level 51 comes from "/s5" and level 278 from
            // "/s27".
            String path = "/s";
            int fileIndex = levelId / 10;
            DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(new StringBuffer().append(path).append(fileIndex).toString()));
            // the pack starts with one offset per level stored in it
            int count = stream.readUnsignedShort();
            // Stays 0 when no entry matches, which happens for a level id ending in 0, so reading
            // starts right after the table.
            int skip = 0;

            // Every offset is read even after the match, so the stream ends up just past the table
            // before skipBytes.
            for (int i = 0; i < count; i++) {
                int offset = stream.readInt();
                // Entry i holds level fileIndex * 10 + i + 1; for level 51, levelId % 10 - 1 = 0
                // selects the first offset.
                if (i == levelId % 10 - 1) {
                    skip = offset;
                }
            }

            // The offset is counted from the end of the offset table, where the stream now stands.
            stream.skipBytes(skip);
            GameCore.drawLoading(36);
            // Must run before readLevel, because readSprite stores type 50 actors into
            // specialSprites.
            stage.prepareSpecials(levelId);
            stage.readLevel(stream);
            // Screen size is needed by initMap for the camera limits, so it is set before that
            // call.
            stage.screenWidth = screenWidth;
            stage.screenHeight = screenHeight;
            stream.close();
            stage.initMap();
        } catch (Exception e) {
            GameCore.showError("", e);
            e.printStackTrace();
        }

        return stage;
    }

    /**
     * Only levels 51 and 278 get a specialSprites array; for any other level it stays null.
     */
    private void prepareSpecials(int levelId) {
        if (levelId == 51) {
            specialSprites = new Actor[3];
        } else if (levelId == 278) {
            specialSprites = new Actor[3];
        }
    }

    /**
     * Fields are read in a fixed order: name, id, sprite mask, layer ends, strings, sprites,
     * tracks, track scripts, then event triggers. Changing the order here breaks every
     * level file.
     */
    public void readLevel(DataInputStream stream) throws IOException {
        name = stream.readUTF();
        levelId = stream.readShort();
        byte maskCount = stream.readByte();
        spriteMask = new long[maskCount];

        for (int i = 0; i < maskCount; i++) {
            spriteMask[i] = stream.readLong();
        }

        GameCore.drawLoading(38);
        // A count of 0 is valid; drawLayers then paints the whole map first and all actors in
        // layer 0.
        byte layerEndCount = stream.readByte();
        layerEnds = new byte[layerEndCount];

        for (int i = 0; i < layerEndCount; i++) {
            layerEnds[i] = stream.readByte();
        }

        GameCore.drawLoading(45);
        short stringCount = stream.readShort();
        strings = new String[stringCount];

        for (int i = 0; i < stringCount; i++) {
            strings[i] = stream.readUTF();
        }

        GameCore.drawLoading(47);
        // The ten spare slots in all three arrays leave room for spawnSprite and spawnUnique
        // before they must grow.
        short spriteTotal = stream.readShort();
        spriteCount = spriteTotal;
        sprites = new Actor[spriteTotal + 10];
        activeSprites = new Actor[spriteTotal + 10];
        drawList = new Actor[spriteTotal + 10];

        for (int i = 0; i < spriteTotal; i++) {
            // Records are read in file order, so an actor's slot in sprites equals its position in
            // the file; scripts address actors by that index.
            readSprite(stream, i);
            if (i == spriteTotal / 2) {
                GameCore.drawLoading(50);
            }
        }

        GameCore.drawLoading(55);
        short trackCount = stream.readShort();
        trackData = new short[trackCount][][];

        for (int i = 0; i < trackCount; i++) {
            // Each cutscene holds segmentCount actor tracks; runTrack reads their layout.
            byte segmentCount = stream.readByte();
            trackData[i] = new short[segmentCount][];

            for (int j = 0; j < segmentCount; j++) {
                // The stored length is in bytes, so it is halved to count shorts: 20 bytes give 10
                // shorts.
                int length = stream.readShort() >> 1;
                trackData[i][j] = new short[length];

                for (int k = 0; k < length; k++) {
                    trackData[i][j][k] = stream.readShort();
                }
            }
        }

        GameCore.drawLoading(58);
        // Exactly one script per cutscene, in the same order as trackData.
        trackScripts = new short[trackCount][];

        for (int i = 0; i < trackCount; i++) {
            int length = stream.readShort() >> 1;
            trackScripts[i] = new short[length];

            for (int j = 0; j < length; j++) {
                trackScripts[i][j] = stream.readShort();
            }
        }

        GameCore.drawLoading(60);
        // Each trigger is a list of event ids followed by its script, whose byte length is again
        // halved into a count of shorts.
        short triggerCount = stream.readShort();
        eventTriggers = new byte[triggerCount][];
        eventScripts = new short[triggerCount][];

        for (int i = 0; i < triggerCount; i++) {
            byte conditionCount = stream.readByte();
            eventTriggers[i] = new byte[conditionCount];

            for (int j = 0; j < conditionCount; j++) {
                eventTriggers[i][j] = stream.readByte();
            }

            int length = stream.readShort() >> 1;
            eventScripts[i] = new short[length];

            for (int j = 0; j < length; j++) {
                eventScripts[i][j] = stream.readShort();
            }
        }

        GameCore.drawLoading(65);
    }

    /**
     * Builds a runtime actor with the same type-to-class mapping as readSprite, without
     * readSprite's side effects on focus, companions, bosses or specials; sprite 20 of type 2, for
     * instance, becomes an EnemySprite of KIND_2 with empty params.
     */
    private Actor createSprite(int typeId) {
        Actor actor;
        switch (typeId) {
            case 1:
                actor = new Player2(this);
                break;
            case 2:
                actor = new EnemySprite(this, EnemySprite.KIND_2);
                break;
            case 3:
                actor = new Actor(this);
                break;
            case 4:
                actor = new Minion(this, Minion.STATE_IDLE);
                break;
            case 5:
                actor = new EnemySprite(this, EnemySprite.KIND_5);
                break;
            case 6:
                actor = new EnemySprite(this, EnemySprite.KIND_6);
                break;
            case 7:
                actor = new EnemySprite(this, EnemySprite.KIND_7);
                break;
            case 8:
                actor = new EnemySprite(this, EnemySprite.KIND_8);
                break;
            case 9:
                actor = new EnemySprite(this, EnemySprite.KIND_9);
                break;
            case 10:
                actor = new EnemySprite(this, EnemySprite.KIND_10);
                break;
            case 11:
                actor = new ItemSprite(this, 7);
                break;
            case 12:
                actor = new ItemSprite(this, 8);
                break;
            case 13:
                actor = new ItemSprite(this, 9);
                break;
            case 14:
            case 54:
            case 55:
            case 56:
            case 61:
            case 63:
                actor = new Minion(this, Minion.STATE_PICKUP);
                break;
            case 15:
            case 16:
            case 17:
                actor = new ItemSprite(this, ItemSprite.MODE_IDLE);
                break;
            case 18:
            case 19:
            case 20:
                actor = new ItemSprite(this, ItemSprite.MODE_HOVER);
                break;
            case 21:
            case 22:
            case 23:
                actor = new ItemSprite(this, ItemSprite.MODE_ATTACK);
                break;
            case 24:
            case 25:
            case 26:
                actor = new ItemSprite(this, ItemSprite.MODE_PURSUE);
                break;
            case 27:
            case 28:
            case 29:
                actor = new ItemSprite(this, ItemSprite.MODE_IDLE);
                break;
            case 30:
            case 31:
            case 32:
            case 68:
                actor = new ItemSprite(this, ItemSprite.MODE_STUN);
                break;
            case 33:
                actor = new BossEntity(this, BossEntity.kindDasher);
                break;
            case 34:
                actor = new BossEntity(this, BossEntity.kindGuard);
                break;
            case 35:
                actor = new BossEntity(this, BossEntity.kindRanged);
                break;
            case 36:
                actor = new BossEntity(this, BossEntity.kindStriker);
                break;
            case 37:
                actor = new BossEntity(this, BossEntity.kindCharger);
                break;
            case 38:
                actor = new BossEntity(this, BossEntity.kindCircler);
                break;
            case 39:
                actor = new BossEntity(this, BossEntity.kindEliteA);
                break;
            case 41:
                actor = new Minion(this, Minion.STATE_SHOP);
                break;
            case 42:
                actor = new BossEntity(this, BossEntity.kindSwooper);
                break;
            case 43:
                actor = new BossEntity(this, BossEntity.kindEliteB);
                break;
            case 44:
                actor = new EnemySprite(this, EnemySprite.KIND_44);
                break;
            case 45:
                actor = new EnemySprite(this, EnemySprite.KIND_45);
                break;
            case 46:
                actor = new EnemySprite(this, EnemySprite.KIND_46);
                break;
            case 47:
                actor = new EnemySprite(this, EnemySprite.KIND_47);
                break;
            case 48:
                actor = new EnemySprite(this, EnemySprite.KIND_48);
                break;
            case 49:
                actor = new EnemySprite(this, EnemySprite.KIND_49);
                break;
            case 50:
                actor = new EnemySprite(this, EnemySprite.KIND_50);
                break;
            case 51:
                actor = new EnemySprite(this, EnemySprite.KIND_51);
                break;
            case 52:
                actor = new EnemySprite(this, EnemySprite.KIND_52);
                break;
            case 53:
                actor = new EnemySprite(this, EnemySprite.KIND_53);
                break;
            case 57:
            case 59:
            case 65:
                actor = new Minion(this, Minion.STATE_WAIT);
                break;
            case 62:
                actor = new Minion(this, Minion.STATE_ITEM);
                break;
            case 64:
            case 67:
                actor = new ItemSprite(this, 10);
                break;
            case 69:
                actor = new Minion(this, Minion.STATE_ATTACK);
                break;
            case 70:
                actor = new Minion(this, Minion.STATE_DEAD);
                break;
            default:
                actor = new Actor(this);
        }
        // typeId indexes both spriteSheets and GameCore.scriptTable, so it must be within both
        // tables.
        actor.animation = spriteSheets[typeId];
        actor.attackBox = new short[4];
        actor.hitBox = new short[4];
        // Picked up, a spawned drop writes saveFlags[params[1]] as a placed pickup does: flag 0.
        actor.params = new short[2];
        actor.type = (short) typeId;
        actor.frameRects = GameCore.scriptTable[typeId];
        // initType runs only after the sheet, type and frame table are in place, as in initMap.
        actor.initType();
        return actor;
    }

    /**
     * Reads one actor record. Any failure ends the level's reading (loadLevel shows it), as the
     * stream may stand inside the record.
     */
    private void readSprite(DataInputStream stream, int index) throws IOException {
        try {
            // record length minus the fixed header gives the number of parameter shorts
            int argCount = (stream.readShort() - 28) / 2;
            // A record length of 36 gives (36 - 28) / 2 = 4 parameter shorts; the type id is one
            // unsigned byte, 0 to 255.
            short typeId = (short) stream.readUnsignedByte();
            switch (typeId) {
                case 1:
                    sprites[index] = new Player2(this);
                    currentSprite = (Player2) sprites[index];
                    // The camera starts on the player, and previousFocus keeps whatever was
                    // focused before.
                    setFocus(currentSprite);
                    break;
                case 2:
                    sprites[index] = new EnemySprite(this, EnemySprite.KIND_2);
                    break;
                case 3:
                    sprites[index] = new Actor(this);
                    // The type 3 record doubles as the digit sheet for floating numbers.
                    digitSprite = sprites[index];
                    break;
                case 4:
                    sprites[index] = new Minion(this, Minion.STATE_IDLE);
                    break;
                case 5:
                    sprites[index] = new EnemySprite(this, EnemySprite.KIND_5);
                    break;
                case 6:
                    // Only the first two type 6 records get an actor; the second uses KIND_6B.
                    if (firstCompanion == null) {
                        sprites[index] = new EnemySprite(this, EnemySprite.KIND_6);
                        firstCompanion = sprites[index];
                        firstCompanion.drawOrder = 9;
                    } else if (secondCompanion == null) {
                        sprites[index] = new EnemySprite(this, EnemySprite.KIND_6B);
                        secondCompanion = sprites[index];
                        secondCompanion.drawOrder = 9;
                    }
                    break;
                case 7:
                    sprites[index] = new EnemySprite(this, EnemySprite.KIND_7);
                    break;
                case 8:
                    sprites[index] = new EnemySprite(this, EnemySprite.KIND_8);
                    break;
                case 9:
                    sprites[index] = new EnemySprite(this, EnemySprite.KIND_9);
                    break;
                case 10:
                    sprites[index] = new EnemySprite(this, EnemySprite.KIND_10);
                    break;
                case 11:
                    sprites[index] = new ItemSprite(this, 7);
                    break;
                case 12:
                    sprites[index] = new ItemSprite(this, 8);
                    break;
                case 13:
                    sprites[index] = new ItemSprite(this, 9);
                    break;
                case 14:
                case 54:
                case 55:
                case 56:
                case 61:
                case 63:
                    sprites[index] = new Minion(this, Minion.STATE_PICKUP);
                    break;
                case 15:
                case 16:
                case 17:
                    sprites[index] = new ItemSprite(this, ItemSprite.MODE_IDLE);
                    break;
                case 18:
                case 19:
                case 20:
                    sprites[index] = new ItemSprite(this, ItemSprite.MODE_HOVER);
                    break;
                case 21:
                case 22:
                case 23:
                    sprites[index] = new ItemSprite(this, ItemSprite.MODE_ATTACK);
                    break;
                case 24:
                case 25:
                case 26:
                    sprites[index] = new ItemSprite(this, ItemSprite.MODE_PURSUE);
                    break;
                case 27:
                case 28:
                case 29:
                    sprites[index] = new ItemSprite(this, ItemSprite.MODE_IDLE);
                    break;
                case 30:
                case 31:
                case 32:
                case 68:
                    sprites[index] = new ItemSprite(this, ItemSprite.MODE_STUN);
                    break;
                case 33:
                    sprites[index] = new BossEntity(this, BossEntity.kindDasher);
                    // A boss becomes focusTarget, the sprite drawDeathBeam draws the beam from.
                    focusTarget = sprites[index];
                    break;
                case 34:
                    sprites[index] = new BossEntity(this, BossEntity.kindGuard);
                    focusTarget = sprites[index];
                    break;
                case 35:
                    sprites[index] = new BossEntity(this, BossEntity.kindRanged);
                    focusTarget = sprites[index];
                    break;
                case 36:
                    sprites[index] = new BossEntity(this, BossEntity.kindStriker);
                    focusTarget = sprites[index];
                    break;
                case 37:
                    sprites[index] = new BossEntity(this, BossEntity.kindCharger);
                    focusTarget = sprites[index];
                    break;
                case 38:
                    sprites[index] = new BossEntity(this, BossEntity.kindCircler);
                    // In scenes 8, 273 and 288 a type 38 boss does not become focusTarget, so an
                    // earlier boss, if any, keeps that role.
                    if (GameCore.sceneId != 8 && GameCore.sceneId != 273 && GameCore.sceneId != 288) {
                        focusTarget = sprites[index];
                    }
                    break;
                case 39:
                    sprites[index] = new BossEntity(this, BossEntity.kindEliteA);
                    focusTarget = sprites[index];
                    break;
                case 41:
                    sprites[index] = new Minion(this, Minion.STATE_SHOP);
                    // Types 41 and 62 finish their setup here and return early. setItemAmount needs
                    // the parameters that load has just filled. An actor whose removal flag is set
                    // starts out inactive.
                    sprites[index].type = typeId;
                    sprites[index].load(stream, argCount);
                    sprites[index].index = (short) index;
                    sprites[index].setItemAmount(sprites[index].params[0]);
                    if (GameCore.saveFlags[sprites[index].params[1]] == 1) {
                        sprites[index].alive = false;
                    }
                    // dropSprite ends up as the last type 41 actor in the file.
                    dropSprite = sprites[index];
                    return;
                case 42:
                    sprites[index] = new BossEntity(this, BossEntity.kindSwooper);
                    focusTarget = sprites[index];
                    break;
                case 43:
                    sprites[index] = new BossEntity(this, BossEntity.kindEliteB);
                    focusTarget = sprites[index];
                    break;
                case 44:
                    sprites[index] = new EnemySprite(this, EnemySprite.KIND_44);
                    break;
                case 45:
                    sprites[index] = new EnemySprite(this, EnemySprite.KIND_45);
                    break;
                case 46:
                    sprites[index] = new EnemySprite(this, EnemySprite.KIND_46);
                    break;
                case 47:
                    sprites[index] = new EnemySprite(this, EnemySprite.KIND_47);
                    break;
                case 48:
                    sprites[index] = new EnemySprite(this, EnemySprite.KIND_48);
                    break;
                case 49:
                    sprites[index] = new EnemySprite(this, EnemySprite.KIND_49);
                    break;
                case 50:
                    sprites[index] = new EnemySprite(this, EnemySprite.KIND_50);
                    // Appends to the array from prepareSpecials; with three slots, at most three
                    // type 50 actors fit.
                    specialSprites[specialCount] = sprites[index];
                    specialCount++;
                    break;
                case 51:
                    sprites[index] = new EnemySprite(this, EnemySprite.KIND_51);
                    break;
                case 52:
                    sprites[index] = new EnemySprite(this, EnemySprite.KIND_52);
                    break;
                case 53:
                    sprites[index] = new EnemySprite(this, EnemySprite.KIND_53);
                    break;
                case 57:
                case 59:
                case 65:
                    sprites[index] = new Minion(this, Minion.STATE_WAIT);
                    break;
                case 62:
                    sprites[index] = new Minion(this, Minion.STATE_ITEM);
                    sprites[index].type = typeId;
                    sprites[index].load(stream, argCount);
                    sprites[index].index = (short) index;
                    sprites[index].setItemAmount(sprites[index].params[0]);
                    if (GameCore.saveFlags[sprites[index].params[1]] == 1) {
                        sprites[index].alive = false;
                    }
                    return;
                case 64:
                case 67:
                    sprites[index] = new ItemSprite(this, 10);
                    break;
                case 69:
                    sprites[index] = new Minion(this, Minion.STATE_ATTACK);
                    break;
                case 70:
                    sprites[index] = new Minion(this, Minion.STATE_DEAD);
                    break;
                default:
                    sprites[index] = new Actor(this);
            }
            // Every other type reaches here: type is assigned before load reads the parameters,
            // and index ties the actor to its slot, which scripts and findSprite report back.
            sprites[index].type = typeId;
            sprites[index].load(stream, argCount);
            sprites[index].index = (short) index;
        } catch (IOException e) {
            // IOExceptions pass through unchanged; any other failure in the record, such as a cast
            // or index error, is wrapped so the method keeps its declared exception type.
            throw e;

        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Loads the tile map when levelId is not negative, sets the camera limits, then loads sprite
     * sheets and prepares every actor read from the file.
     */
    public void initMap() throws IOException {
        int i;
        if (levelId >= 0) {
            tileMap = TileMap.load(levelId, screenWidth, screenHeight, this);
            maxWidth = tileMap.columns * tileMap.cellWidth;
            maxHeight = tileMap.rows * tileMap.cellHeight;
            // A 40-column map of 16-pixel cells on a 240-pixel screen gives maxWidth 640 and
            // maxCamX 400; a map narrower than the screen gives 0, pinning the camera.
            maxCamX = Math.max(0, maxWidth - screenWidth);
            maxCamY = Math.max(0, maxHeight - screenHeight);
            boolean allTiled = true;
            int lastLayer;
            // The first layer end marks the last map layer drawn before actor layer 0.
            // Without entries, every map layer counts.
            if (layerEnds.length > 0) {
                lastLayer = layerEnds[0];
            } else {
                lastLayer = tileMap.layerCount - 1;
            }
            GameCore.drawLoading(75);
            // The map counts as tiled only if every layer up to lastLayer has type 2 or 3; one
            // other type turns tiled off.
            for (i = 0; i <= lastLayer; i++) {
                if (tileMap.layers[i].type != 2 && tileMap.layers[i].type != 3) {
                    allTiled = false;
                    break;
                }
            }
            tileMap.tiled = allTiled;
            GameCore.drawLoading(80);
        }
        // Sheets are loaded here, after all actors exist, so the loop below can attach each
        // actor's sheet by its type.
        spriteSheets = Sprite.loadSprites(spriteMask);
        for (i = 0; i < spriteCount; i++) {
            sprites[i].animation = spriteSheets[sprites[i].type];
            sprites[i].initType();
            // setAnim restarts each actor in the animation state that load left it in, now that a
            // sheet is attached.
            sprites[i].setAnim(sprites[i].animState, true);
            // Progress steps at one third, one half and two thirds of the actor list; with few
            // actors these can coincide and fewer steps show.
            if (i == spriteCount / 3) {
                GameCore.drawLoading(92);
            } else if (i == spriteCount / 2) {
                GameCore.drawLoading(95);
            } else if (i == spriteCount * 2 / 3) {
                GameCore.drawLoading(98);
            }
        }
        GameCore.drawLoading(100);
    }

    /**
     * Prepares the map and loads images for every sheet that initMap created, skipping types the
     * sprite mask left out.
     */
    public void loadImages() {
        if (tileMap != null) {
            tileMap.prepare();
        }
        for (int i = 0; i < spriteSheets.length; i++) {
            if (spriteSheets[i] != null) {
                spriteSheets[i].loadImage();
            }
        }
        UiRenderer.reset();
    }

    /**
     * Runs the level until running is cleared: fires the load and start events, then steps one
     * frame every 80 ms, and finally fires the exit event and hands hero stats back to GameCore.
     */
    public void runLoop() {
        onLoad();
        onStart();

        GameCanvas canvas = GameCore.canvas;
        Graphics graphics = canvas.getBufferGraphics();

        while (running) {
            paused = false;
            // The frame end is fixed before the work, so a frame lasts 80 ms unless update and
            // paint take longer.
            long frameEnd = System.currentTimeMillis() + 80L;

            GameCanvas.advanceFrame();
            update();
            // While GameCore.isLoaded is set, the frame still updates but nothing is painted or
            // repainted.
            if (!GameCore.isLoaded) {
                paint(graphics);
                // Key releases are cleared only after a painted frame.
                GameCanvas.clearReleased();
                if (running) {
                    canvas.requestRepaint();
                }
            }

            // Spins with yields until the frame's 80 ms are up rather than sleeping.
            while (frameEnd > System.currentTimeMillis()) {
                Thread.yield();
            }

            // Play and idle time are counted in frames, and only while stageData[49] is 0.
            if (GameCore.stageData[49] == 0) {
                GameCore.playTime += 1L;
                GameCore.idleTime += 1L;
            }

            tick++;
        }

        // After the loop ends, activeSpriteIndex is reset and event 2 runs before the hero's stats
        // are copied out.
        activeSpriteIndex = -1;
        onExit();
        if (GameCore.maxSceneReached != 0) {
            GameCore.copyHeroStats(currentSprite);
        }

        GameCore.isLoaded = false;
        GameCore.needsRedraw = false;
    }

    /**
     * Draws one full frame; order matters, since each later step draws over the earlier ones, and
     * effects, messages and the HUD end up on top of the scene.
     */
    public void paint(Graphics graphics) {
        // With shakeTimer at 1, it counts 1 to 10 over ten frames and resets to 0 when it reaches
        // shakeDuration.
        if (shakeTimer != 0 && shakeTimer++ >= shakeDuration) {
            shakeTimer = 0;
        }

        // hoverSprite is cleared once hoverFrames runs out, and the counter is then held at -1.
        if (--hoverFrames < 0) {
            hoverSprite = null;
            hoverFrames = -1;
        }

        // The camera moves before the draw list is built, so actors and map use the same camera
        // position.
        updateCamera();
        buildDrawList();
        drawLayers(graphics);
        drawOverlay(graphics);
        drawLetterbox(graphics);
        drawMessage(graphics);
        drawDeathBeam(graphics);
        drawEffects(graphics);
        drawParticles(graphics);
        drawBursts(graphics);
        drawMessages(graphics);

        // The HUD and the home hint are skipped while GameCore.ultimateActive is set.
        if (!GameCore.ultimateActive) {
            if (GameCore.hud != null) {
                GameCore.hud.drawIndicator(GameCore.graphics, GameCanvas.screenWidth - 28, Hud.frameSizes[38][3] - 20);
                GameCore.hud.drawPanel(GameCore.graphics, 10, GameCanvas.screenHeight - 23);
                GameCore.hud.drawHintText(GameCore.graphics, 0);
                GameCore.hud.drawLevelIntro(graphics);
            }
            if (GameCore.sceneId == GameCore.homeSceneId) {
                drawHomeHint(graphics);
            }
        }
    }

    /**
     * The hint text scrolls by descScroll and wraps back to a negative start, so each pass scrolls
     * in from outside the box.
     */
    private void drawHomeHint(Graphics graphics) {
        // Draws the weapon description box at the top and the help line at the bottom, both
        // scrolling by one pixel each frame.
        int top = 15;
        int lineHeight = 14;
        int bottomHeight = 35;
        descScroll++;
        // With descLineCount 3 the limit is 4 * 14 = 56; past it descScroll restarts at -38, so
        // the text enters again from outside the box.
        if (descScroll > (descLineCount + 1) * lineHeight) {
            descScroll = -(10 + lineHeight * 2);
        }

        Hud.drawMessagePanel(graphics, 0, top, screenWidth - 96, 10 + lineHeight * 2, true, 39);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Only coin counts of 0, 6 and 12 pick a weapon description; any other count leaves the
        // box empty.
        if (GameCore.coins == 12) {
            UiRenderer.textColor = 16777184;
            UiRenderer.drawWrappedTextRightPlain(GameCore.graphics, GameCore.weaponDescriptions[2], descScroll, 4, top, GameCanvas.screenWidth - 96, 10 + lineHeight * 2);
        } else if (GameCore.coins == 6) {
            UiRenderer.textColor = 16777184;
            UiRenderer.drawWrappedTextRightPlain(GameCore.graphics, GameCore.weaponDescriptions[1], descScroll, 4, top, GameCanvas.screenWidth - 96, 10 + lineHeight * 2);
        } else if (GameCore.coins == 0) {
            UiRenderer.textColor = 16777184;
            UiRenderer.drawWrappedTextRightPlain(GameCore.graphics, GameCore.weaponDescriptions[0], descScroll, 4, top, GameCanvas.screenWidth - 96, 10 + lineHeight * 2);
        }

        UiRenderer.textColor = 16777184;
        helpScroll++;
        // Past 28 the help line restarts at -35.
        if (helpScroll > 2 * lineHeight) {
            helpScroll = -35;
        }

        // The help string carries inline color codes that drawWrappedTextRightPlain switches on as
        // it draws.
        UiRenderer.drawWrappedTextRightPlain(GameCore.graphics,
                "\u8bf4\u660e\uff1a\u6309#ff00004#ffffe0\u952e\u6216#ff00006#ffffe0\u952e\u9009\u62e9\u6b66\u5668,#ff00005#ffffe0\u952e\u786e\u5b9a",
                helpScroll, 4, GameCanvas.screenHeight - 35, GameCanvas.screenWidth - 10, bottomHeight);
    }

    /**
     * Draws the scene with the existing draw list and camera, without updateCamera or
     * buildDrawList, followed by effects, messages and HUD.
     */
    public void paintScene(Graphics graphics) {
        drawLayers(graphics);
        drawEffects(graphics);
        drawParticles(graphics);
        drawBursts(graphics);
        drawMessages(graphics);
        if (GameCore.hud != null) {
            GameCore.hud.drawIndicator(GameCore.graphics, GameCanvas.screenWidth - 28, Hud.frameSizes[38][3] - 4);
            GameCore.hud.drawPanel(GameCore.graphics, 10, GameCanvas.screenHeight - 23);
            GameCore.hud.drawHintText(GameCore.graphics, 0);
        }
    }

    /**
     * The death beam (BossEntity state 35): three stacked rows next to focusTarget. Each color pass
     * is inset by one more pixel, so the nested fills make a stepped border. popupTimer shrinks
     * every row toward its middle. This needs focusTarget to be non-null whenever showDeathBeam is
     * set.
     */
    private void drawDeathBeam(Graphics graphics) {
        // Facing left, the beam runs from the screen's left edge up to 29 pixels before
        // focusTarget's x; facing right, from 6 pixels past its x to the right screen edge.
        if (showDeathBeam) {
            int boxHeight = 20;
            int rowGap1 = 28;
            int rowGap2 = 55;
            int x;
            int y;
            int width;
            int widthExtra;
            int xShift;
            if (focusTarget.facingLeft) {
                x = 0;
                y = focusTarget.posY - 86 - cameraY + GameCanvas.overlayOffsetY;
                width = focusTarget.posX - 25 - 4 - cameraX;
                widthExtra = 22;
                xShift = 0;
            } else {
                x = focusTarget.posX - cameraX + 6;
                y = focusTarget.posY - 86 - cameraY + GameCanvas.overlayOffsetY;
                width = screenWidth - x;
                widthExtra = 0;
                xShift = 22;
            }

            // The clip height of 75 covers rows at 0, 28 and 55, the last ending at 55 + 20.
            graphics.setClip(x, y, width + widthExtra, 75);
            graphics.setColor(11534478);
            // With popupTimer 4 every outer row is 20 - 8 = 12 pixels tall and starts 4 pixels
            // lower; at 10 the rows vanish.
            graphics.fillRect(x, y + popupTimer, width + widthExtra, boxHeight - popupTimer * 2);
            // The middle row is shifted by xShift and drawn without widthExtra, so it is set off
            // from the outer two at the end nearer focusTarget.
            graphics.fillRect(x + xShift, y + rowGap1 + popupTimer, width, boxHeight - popupTimer * 2);
            graphics.fillRect(x, y + rowGap2 + popupTimer, width + widthExtra, boxHeight - popupTimer * 2);
            graphics.setColor(13908166);
            graphics.fillRect(x, y + 1 + popupTimer, width + widthExtra, boxHeight - 2 - popupTimer * 2);
            graphics.fillRect(x + xShift, y + 1 + rowGap1 + popupTimer, width, boxHeight - 2 - popupTimer * 2);
            graphics.fillRect(x, y + 1 + rowGap2 + popupTimer, width + widthExtra, boxHeight - 2 - popupTimer * 2);
            graphics.setColor(15823096);
            graphics.fillRect(x, y + 2 + popupTimer, width + widthExtra, boxHeight - 4 - popupTimer * 2);
            graphics.fillRect(x + xShift, y + 2 + rowGap1 + popupTimer, width, boxHeight - 4 - popupTimer * 2);
            graphics.fillRect(x, y + 2 + rowGap2 + popupTimer, width + widthExtra, boxHeight - 4 - popupTimer * 2);
            graphics.setColor(16304375);
            graphics.fillRect(x, y + 3 + popupTimer, width, boxHeight - 6 - popupTimer * 2);
            graphics.fillRect(x + xShift, y + 3 + rowGap1 + popupTimer, width, boxHeight - 6 - popupTimer * 2);
            graphics.fillRect(x, y + 3 + rowGap2 + popupTimer, width, boxHeight - 6 - popupTimer * 2);
            graphics.setColor(15790320);
            graphics.fillRect(x, y + 4 + popupTimer, width + widthExtra, boxHeight - 8 - popupTimer * 2);
            graphics.fillRect(x + xShift, y + 4 + rowGap1 + popupTimer, width, boxHeight - 8 - popupTimer * 2);
            graphics.fillRect(x, y + 4 + rowGap2 + popupTimer, width + widthExtra, boxHeight - 8 - popupTimer * 2);
        }

    }

    /**
     * Map layers and actor layers are interleaved. With layerEnds {1, 3}, the order is map layers
     * 0 to 1, actor layer 0, map layers 2 to 3, actor layer 1, then the remaining map layers.
     */
    public void drawLayers(Graphics graphics) {
        // Start of the next map segment; it advances to one past each layer end after that
        // segment's actors are drawn.
        int segmentStart = 0;
        // With no layer ends, the whole map is drawn first and all actors go in layer 0 on top.
        if (layerEnds.length == 0) {
            if (tileMap != null && !GameCore.ultimateActive) {
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.setColor(tileMap.backgroundColor);
                // The background fill clears the previous frame, since nothing else covers the
                // whole screen first.
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (tileMap.tiled) {
                    tileMap.paintRange(graphics, 0, tileMap.layerCount - 1);
                } else {
                    tileMap.paintLayers(graphics, 0, tileMap.layerCount - 1);
                }
            }

            // paintCollision is called on tileMap without a null check, so showCollision must only be set
            // when a map exists.
            if (showCollision) {
                tileMap.paintCollision(graphics);
            }

            if (!GameCore.ultimateActive) {
                // With ultimateActive, the screen is cleared to black first, hiding the map, and
                // only the actors that drawLayer allows are drawn.
                drawLayer(graphics, 0);
            } else {
                graphics.setColor(0);
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                drawLayer(graphics, 0);
            }
        } else {
            for (int i = 0; i < layerEnds.length; ++i) {
                byte layerEnd = layerEnds[i];
                // A layer end below segmentStart skips its map segment, but that actor layer is
                // still drawn.
                if (tileMap != null && layerEnd >= segmentStart) {
                    if (i == 0) {
                        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        graphics.setColor(tileMap.backgroundColor);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                    }

                    // The background fill and the tiled paintRange path apply only to the first
                    // segment; later segments always use paintLayers.
                    if (tileMap.tiled && i == 0) {
                        tileMap.paintRange(graphics, segmentStart, layerEnd);
                    } else {
                        tileMap.paintLayers(graphics, segmentStart, layerEnd);
                    }
                }

                if (!GameCore.ultimateActive) {
                    this.drawLayer(graphics, i);
                    segmentStart = layerEnd + 1;
                } else {
                    // In ultimate mode each actor layer is preceded by a black fill, covering
                    // every map layer drawn so far.
                    graphics.setColor(0);
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    this.drawLayer(graphics, i);
                    segmentStart = layerEnd + 1;
                }
            }

            // Map layers after the last layer end are drawn last, over all actors.
            if (tileMap != null && !GameCore.ultimateActive) {
                tileMap.paintLayers(graphics, segmentStart, tileMap.layerCount - 1);
            }
        }

    }

    /**
     * Renders drawList entries whose subType matches this layer, in drawList order, so within a
     * layer they keep the drawOrder and posY order.
     */
    public void drawLayer(Graphics graphics, int layer) {
        for (int i = 0; i < drawCount; i++) {
            Actor actor = drawList[i];
            if (actor != null && actor.subType == layer) {
                if (!GameCore.ultimateActive) {
                    actor.render(graphics, cameraX, cameraY);
                } else if (actor.type <= 54 && actor.type != 4 && actor.type != 70 && actor.type != 11 && actor.type != 12 && actor.type != 13 && actor.type != 41 && actor.type != 50 && actor.type != 50 && actor.type != 69) {
                    actor.render(graphics, cameraX, cameraY);
                }
            }
        }

    }

    /**
     * Draws equal black bars at top and bottom, letterboxHeight pixels tall each.
     */
    public void drawLetterbox(Graphics graphics) {
        if (letterboxHeight <= 0) {
            return;
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, letterboxHeight);
        graphics.fillRect(0, screenHeight - letterboxHeight, screenWidth, letterboxHeight);
    }

    /**
     * The banner shows for six paints: messageTimer goes 5 down to -1, then showMessage is cleared
     * and the timer reset to 5.
     */
    public void drawMessage(Graphics graphics) {
        if (showMessage) {
            UiRenderer.drawLabelWithIcon(graphics, null, messageText, 0, 0, GameCanvas.screenWidth, 34, false);
            messageTimer--;
            if (messageTimer < 0) {
                showMessage = false;
                messageTimer = 5;
            }
        }

    }

    /**
     * Only bit 0 of overlayMask draws anything here: a black fill over the whole screen.
     */
    public void drawOverlay(Graphics graphics) {
        if (!overlayOn) {
            return;
        }
        if ((overlayMask & 1) != 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Aims at focusSprite centered horizontally and three quarters down the screen, steps toward
     * it or jumps there, then clamps and scrolls the map.
     */
    public void updateCamera() {
        if (focusSprite != null) {
            // On a 240 by 320 screen, a focus at (500, 400) gives a target of (500 - 120, 400 -
            // 240) = (380, 160).
            targetCamX = focusSprite.posX - (screenWidth >> 1);
            targetCamY = focusSprite.posY - screenHeight * 3 / 4;
        }

        // Each axis moves by cameraSpeed and is capped at the target, so it lands exactly on it
        // instead of overshooting.
        if (cameraX < targetCamX) {
            cameraX += cameraSpeed;
            if (cameraX > targetCamX) {
                cameraX = targetCamX;
            }
        }

        if (cameraX > targetCamX) {
            cameraX -= cameraSpeed;
            if (cameraX < targetCamX) {
                cameraX = targetCamX;
            }
        }

        if (cameraY < targetCamY) {
            cameraY += cameraSpeed;
            if (cameraY > targetCamY) {
                cameraY = targetCamY;
            }
        }

        if (cameraY > targetCamY) {
            cameraY -= cameraSpeed;
            if (cameraY < targetCamY) {
                cameraY = targetCamY;
            }
        }

        // The jump runs after the stepping, so with smoothing off the steps above are overridden.
        if (cameraInit || !cameraSmooth) {
            cameraX = targetCamX;
            cameraY = targetCamY;
            cameraInit = false;
        }

        if (GameCore.paused) {
            // While paused, frames alternate between a normal setCamera and a clamp that scrolls
            // the map 2 pixels higher.
            if (viewRaised) {
                setCamera(cameraX, cameraY);
                viewRaised = false;
            } else {
                viewRaised = true;
                cameraX = GameUtils.clamp(cameraX, minCamX, maxCamX);
                cameraY = GameUtils.clamp(cameraY, minCamY, maxCamY);
                if (tileMap != null) {
                    cameraX = GameUtils.clamp(cameraX, minCamX, maxCamX);
                    tileMap.setScroll(cameraX, cameraY - 2);
                }
            }
        } else {
            setCamera(cameraX, cameraY);
        }

    }

    /**
     * Advances the map, handles menu keys and the tick event, then updates the player and every
     * other active actor.
     */
    public void update() {
        if (tileMap != null) {
            tileMap.advance();
        }

        handleInput();
        onTick();
        if (!GameCore.isLoaded && !GameCore.isLoaded) {
            // The player updates and interacts before any other actor in the same frame.
            if (currentSprite != null) {
                currentSprite.update();
                currentSprite.interact();
            }

            // Actors are processed from the highest index down, so actors spawned at runtime go
            // first.
            for (int i = spriteCount - 1; i >= 0; --i) {
                // Stops at once when a redraw is requested mid-frame, skipping the rest of the
                // actors.
                if (GameCore.needsRedraw) {
                    return;
                }

                Actor actor = sprites[i];
                if (actor != null && actor.alive && actor.collidable && actor != currentSprite) {
                    // With the flag set, only the listed enemy kinds update fully. Item types 15
                    // to 17 and 24 to 29 only get checkTriggers, and everything else only runs interact.
                    if (!GameCore.ultimateActive) {
                        actor.update();
                    } else if (actor.type != 44 && actor.type != 45 && actor.type != 7 && actor.type != 8 && actor.type != 9 && actor.type != 10 && actor.type != 2 && actor.type != 5 && actor.type != 46 && actor.type != 47 && actor.type != 48 && actor.type != 49 && actor.type != 51 && actor.type != 52 && actor.type != 53 && actor.type != 53) {
                        if (actor.type == 15 || actor.type == 16 || actor.type == 17 || actor.type == 24 || actor.type == 25 || actor.type == 26 || actor.type == 27 || actor.type == 28 || actor.type == 29) {
                            actor.checkTriggers();
                        }
                    } else {
                        actor.update();
                    }

                    actor.interact();
                }
            }
        }

    }

    /**
     * Advances the map and ticks animations only, without behavior updates; the blocking waits use
     * it to keep the scene moving.
     */
    public void animateSprites() {
        if (tileMap != null) {
            tileMap.advance();
        }

        for (int i = spriteCount - 1; i >= 0; i--) {
            Actor actor = sprites[i];
            // No null check here, so every slot below spriteCount must hold an actor.
            if (actor.alive) {
                actor.tickAnim();
            }
        }

    }

    /**
     * Collects the live, collidable, on-screen actors, inserts the visible ones by posY, then
     * reorders the list by drawOrder with posY breaking ties.
     */
    public void buildDrawList() {
        visibleCount = 0;

        for (int i = 0; i < spriteCount; i++) {
            Actor actor = sprites[i];
            if (actor != null && actor.collidable && actor.onScreen && actor.alive) {
                activeSprites[visibleCount++] = actor;
            }
        }

        // Starts at the previous frame's drawCount and nulls every slot after it.
        for (int j = drawCount; j < drawList.length; j++) {
            drawList[j] = null;
        }

        drawCount = 0;

        for (int i = 0; i < visibleCount; i++) {
            Actor actor = activeSprites[i];
            if (actor.onScreen && actor.visible) {
                int insertAt = 0;
                // Insertion keeps the list sorted by ascending posY; an actor whose posY equals an
                // earlier one goes in front of it.
                while (insertAt < drawCount && drawList[insertAt].posY < actor.posY) {
                    insertAt++;
                }

                for (int j = drawCount; j > insertAt; j--) {
                    drawList[j] = drawList[j - 1];
                }

                drawList[insertAt] = actor;
                drawCount++;
            }
        }

        // Sorting by drawOrder afterwards leaves ascending posY within each draw order: orders 0,
        // 9, 0 at y 50, 30, 10 end up as 10, 50, then the order 9 actor.
        sortByLayer(drawList, drawCount);
    }

    /**
     * Selection sort over the first count entries using isBefore.
     */
    private final void sortByLayer(Actor[] actors, int count) {
        for (int i = 0; i < count - 1; i++) {
            int minIndex = i;

            for (int j = i + 1; j < count; j++) {
                if (isBefore(actors[j], actors[minIndex])) {
                    minIndex = j;
                }
            }

            if (i != minIndex) {
                Actor actor = actors[i];
                actors[i] = actors[minIndex];
                actors[minIndex] = actor;
            }
        }
    }

    /**
     * Earlier means lower drawOrder or, for equal orders, lower posY; a null on either side never
     * counts as earlier.
     */
    private boolean isBefore(Actor a, Actor b) {
        if (a == null || b == null) {
            return false;
        }
        if (a.drawOrder < b.drawOrder) {
            return true;
        }
        if (a.drawOrder > b.drawOrder) {
            return false;
        }
        if (a.drawOrder == b.drawOrder) {
            if (a.posY < b.posY) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * previousFocus holds only the last target, so two calls in a row lose the older one.
     */
    public void setFocus(Actor target) {
        previousFocus = focusSprite;
        focusSprite = target;
    }

    /**
     * Clamps both axes to the camera limits, then scrolls the map to match.
     */
    public void setCamera(int x, int y) {
        cameraX = GameUtils.clamp(x, minCamX, maxCamX);
        cameraY = GameUtils.clamp(y, minCamY, maxCamY);
        if (tileMap != null) {
            tileMap.setScroll(cameraX, cameraY);
        }
    }

    /**
     * Scans from the highest index down and returns the first actor of that type, dead if
     * inactiveOnly is set, that is not in drawList; null if none.
     */
    public Actor findSprite(int typeId, boolean inactiveOnly) {
        Actor found = null;
        for (int i = spriteCount - 1; i >= 0; i--) {
            if (sprites[i] != null && sprites[i].type == typeId && (!inactiveOnly || !sprites[i].alive) && isNotInList(sprites[i])) {
                found = sprites[i];
                break;
            }
        }
        return found;
    }

    /**
     * Checks every slot of drawList, including slots past drawCount.
     */
    private boolean isNotInList(Actor actor) {
        for (int i = 0; i < drawList.length; i++) {
            if (drawList[i] != null && drawList[i] == actor) {
                return false;
            }
        }

        return true;
    }

    /**
     * Revives an actor at a new position with its animation restarted and all timers, speeds,
     * shake values and state cleared; the old position goes into prevX and prevY.
     */
    public void placeSprite(Actor actor, int state, int x, int y) {
        if (actor == null) {
            return;
        }

        actor.alive = true;
        actor.visible = true;
        actor.collidable = true;
        actor.onScreen = true;
        actor.selected = false;
        actor.setAnim(state, true);
        actor.prevX = actor.posX;
        actor.prevY = actor.posY;
        actor.posX = x;
        actor.posY = y;
        actor.actionTimer = 0;
        actor.attackTimer = 0;
        actor.hurtTimer = 0;
        actor.stunTimer = 0;
        actor.shieldCount = 0;
        actor.chargeTimer = 0;
        actor.dashTimer = 0;
        actor.jumpTimer = 0;
        actor.cooldown = 0;
        actor.flashTimer = 0;
        actor.hitCount = 0;
        actor.idleTimer = 0;
        actor.bonus = 0;
        actor.state = 0;
        actor.aiTimer = 0;
        actor.speedX = 0;
        actor.speedY = 0;
        actor.accelX = 0;
        actor.accelY = 0;
        actor.shakeX = 0;
        actor.shakeY = 0;
        actor.shakeTimer = 0;
    }

    /**
     * Like placeSprite, but keeps selected, timers, speeds and state, only reviving, restarting
     * the animation and moving the actor.
     */
    public void setSpriteStart(Actor actor, int state, int x, int y) {
        if (actor == null) {
            return;
        }

        actor.alive = true;
        actor.visible = true;
        actor.collidable = true;
        actor.onScreen = true;
        actor.setAnim(state, true);
        actor.prevX = actor.posX;
        actor.prevY = actor.posY;
        actor.posX = x;
        actor.posY = y;
    }

    /**
     * Reuses a dead actor of the template's type when one exists, otherwise appends a copy of the
     * template; either way the actor is then placed fresh.
     */
    public Actor spawnUnique(Actor actor, int state, int x, int y) {
        Actor existing = findSprite(actor.type, true);
        if (existing == null) {
            existing = actor.copy();
            // Full arrays are rebuilt ten slots larger; a sprites array of 30 used slots becomes
            // 40.
            if (sprites.length == spriteCount) {
                Actor[] grown = new Actor[spriteCount + 10];
                System.arraycopy(sprites, 0, grown, 0, sprites.length);
                sprites = null;
                sprites = grown;
                // The draw lists grow with it (buildDrawList refills them every frame).
                activeSprites = new Actor[spriteCount + 10];
                drawList = new Actor[spriteCount + 10];
            }

            existing.index = (short) spriteCount;
            sprites[spriteCount] = existing;
            spriteCount++;
        }

        placeSprite(existing, state, x, y);
        return existing;
    }

    /**
     * Same reuse-or-append logic as spawnUnique, but a new actor comes from createSprite by type
     * id.
     */
    public Actor spawnSprite(int typeId, int state, int x, int y) {
        Actor actor = findSprite(typeId, true);
        if (actor == null) {
            actor = createSprite(typeId);
            if (sprites.length == spriteCount) {
                Actor[] grown = new Actor[spriteCount + 10];
                System.arraycopy(sprites, 0, grown, 0, sprites.length);
                sprites = null;
                sprites = grown;
                // The draw lists grow with it (buildDrawList refills them every frame).
                activeSprites = new Actor[spriteCount + 10];
                drawList = new Actor[spriteCount + 10];
            }

            actor.index = (short) spriteCount;
            sprites[spriteCount] = actor;
            spriteCount++;
        }

        placeSprite(actor, state, x, y);
        return actor;
    }

    /**
     * Runs a cutscene to completion on this thread. Script state is pushed first, because keyframe
     * script markers read from trackScripts through scriptCode. scriptPc starts at 1, skipping
     * the first short.
     */
    public void playCutscene(boolean letterbox, int trackId) {
        // Runs cutscene trackId to completion, one 80 ms frame at a time, with optional letterbox
        // bars; focus and script state are restored afterwards.
        GameCanvas canvas = GameCore.canvas;
        Graphics graphics = canvas.getBufferGraphics();
        currentTrack = trackData[trackId];
        trackIndex = 0;
        trackDone = false;
        // updateTracks points the camera at the first track's actor before the script state is
        // switched.
        updateTracks(currentTrack);
        pushScript();
        scriptCode = trackScripts[trackId];
        scriptPc = 1;
        if (letterbox) {
            fadeIn(graphics);
        }

        while (!trackDone) {
            long frameEnd = System.currentTimeMillis() + 80L;
            // Only the tracks drive actors here; update is not called, so actor logic is paused
            // while the cutscene plays.
            runTracks(currentTrack, trackIndex++);
            paint(graphics);
            canvas.requestRepaint();
            while (frameEnd > System.currentTimeMillis()) {
                Thread.yield();
            }
        }

        if (letterbox) {
            fadeOut(graphics);
        }

        popScript();
        setFocus(previousFocus);
        GameCanvas.clearReleased();
    }

    /**
     * For each track, clears the top bit of its actor index and writes the actor's current
     * position into the first keyframe, so motion starts from where the actor stands; the first
     * track's actor gets focus.
     */
    public void updateTracks(short[][] tracks) {
        for (int i = 0; i < tracks.length; i++) {
            tracks[i][0] &= ~0x8000;
            Actor actor = sprites[tracks[i][0]];
            if (i == 0) {
                setFocus(actor);
            }

            tracks[i][2] = (short) actor.posX;
            tracks[i][3] = (short) actor.posY;
        }
    }

    /**
     * Grows the letterbox 2 pixels every 60 ms up to screenHeight / 6; on a 320-pixel screen that
     * is 26 steps to 52 and a 27th capped at 53.
     */
    public void fadeIn(Graphics graphics) {
        letterboxHeight = 0;
        while (letterboxHeight < screenHeight / 6) {
            letterboxHeight += 2;
            if (letterboxHeight > screenHeight / 6) {
                letterboxHeight = screenHeight / 6;
            }
            paint(graphics);
            GameCore.canvas.requestRepaint();
            GameCore.waitMillis(60L);
        }

    }

    /**
     * Shrinks the letterbox 2 pixels every 60 ms down to 0.
     */
    public void fadeOut(Graphics graphics) {
        while (letterboxHeight > 0) {
            letterboxHeight -= 2;
            if (letterboxHeight < 0) {
                letterboxHeight = 0;
            }

            paint(graphics);
            GameCore.canvas.requestRepaint();
            GameCore.waitMillis(60L);
        }

    }

    /**
     * Advances the map, then steps every track to the given time; only the first track decides
     * when the cutscene ends.
     */
    public void runTracks(short[][] tracks, int time) {
        if (tileMap != null) {
            tileMap.advance();
        }

        for (int i = 0; i < tracks.length; i++) {
            boolean first;
            if (i == 0) {
                first = true;
            } else {
                first = false;
            }
            runTrack(tracks[i], time, first);
        }
    }

    // a track is a sprite index followed by keyframes of five shorts: time, x, y, flags and state, script marker
    public void runTrack(short[] track, int time, boolean first) {
        // A track whose actor index has its top bit set is skipped.
        if ((track[0] & 0x8000) != 0) {
            return;
        }
        Actor actor = sprites[track[0]];
        int prevIndex = -1;
        int nextIndex = -1;
        // Finds the last keyframe at or before time (prevIndex) and the first after it
        // (nextIndex); the first keyframe needs time 0 or less at the first call, so prevIndex is
        // set.
        for (int i = 1; i < track.length; i += 5) {
            if (time < track[i + 0]) {
                nextIndex = i;
                break;
            }
            prevIndex = i;
        }
        // Flag bits: 0x4000 kills the actor, 0x8000 hides it, 0x2000 faces it left, 0x1000 flips
        // it vertically; the low byte is the animation state.
        short flags = track[prevIndex + 3];
        if ((flags & 0x4000) != 0) {
            actor.alive = false;
        }
        if ((flags & 0x8000) != 0) {
            actor.visible = false;
        } else {
            actor.visible = true;
            actor.onScreen = true;
        }
        if ((flags & 0x2000) != 0) {
            actor.facingLeft = true;
        } else {
            actor.facingLeft = false;
        }
        if ((flags & 0x1000) != 0) {
            actor.flipY = true;
        } else {
            actor.flipY = false;
        }
        int x = actor.posX;
        int y = actor.posY;
        if (nextIndex > 0) {
            // Moves the remaining distance divided by the frames left: from x 100 toward 160 with
            // six frames left it steps 10, then (160 - 110) / 5 = 10 again, with integer division.
            x += (track[nextIndex + 1] - x) / (track[nextIndex + 0] - time);
            y += (track[nextIndex + 2] - y) / (track[nextIndex + 0] - time);
        }
        // The animation is positioned by the frames elapsed since the current keyframe began.
        actor.playAnim(track[prevIndex + 3] & 0xff, time - track[prevIndex + 0]);
        actor.posX = x;
        actor.posY = y;
        // On the exact frame of a keyframe with a script marker, one instruction is run from
        // scriptCode: a size short is skipped, then the opcode executes.
        if (track[prevIndex + 4] > -1 && time == track[prevIndex + 0]) {
            nextScriptInt();
            runOpcode(scriptCode[scriptPc++]);
        }
        // The cutscene ends when the first track has no later keyframe; keyframes one frame apart
        // or fewer mark the map dirty.
        if (first) {
            if (nextIndex < 0) {
                trackDone = true;
            } else if (track[nextIndex + 0] - track[prevIndex + 0] <= 1) {
                tileMap.dirty = true;
            }
        }
    }

    /**
     * Runs every script whose trigger list contains eventId, each with its own saved and restored
     * script state; an id listed twice in one trigger runs that script twice.
     */
    public void triggerEvent(int eventId) {
        if (eventTriggers == null) {
            return;
        }
        for (int i = 0; i < eventTriggers.length; i++) {
            for (int j = 0; j < eventTriggers[i].length; j++) {
                if (eventId != eventTriggers[i][j]) {
                    continue;
                }
                pushScript();
                scriptCode = eventScripts[i];
                // Event scripts start at position 0, unlike cutscene scripts, which skip their
                // first short.
                scriptPc = 0;
                scriptStop = false;
                runScriptBlock();
                popScript();
            }
        }
    }

    /**
     * Saves the current script and position before another script takes over.
     */
    public void pushScript() {
        scriptStack[stackDepth] = scriptCode;
        scriptPcStack[stackDepth] = scriptPc;
        stackDepth++;
    }

    public void popScript() {
        stackDepth--;
        scriptCode = scriptStack[stackDepth];
        scriptPc = scriptPcStack[stackDepth];
    }

    /**
     * Evaluates the block's condition; if it holds, runs count instructions, each a size short
     * followed by an opcode, stopping early once scriptStop is set.
     */
    public void runScriptBlock() {
        if (!evalCondition()) {
            return;
        }
        short count = scriptCode[scriptPc++];
        for (int i = 0; i < count; i++) {
            if (scriptStop) {
                break;
            }
            nextScriptInt();
            runOpcode(scriptCode[scriptPc++]);
        }
    }

    // kind 0 compares two values, kind 1 is a logical and of sub-conditions, anything else a logical or
    public boolean evalCondition() {
        // Reads a condition tree: kind, then for kind 0 a left value, an operator 0 to 5 (==, !=,
        // <, >, <=, >=) and a right value; unknown operators yield false.
        int kind = nextScriptInt();
        boolean result;
        if (kind == 0) {
            int left = readValue();
            int op = nextScriptInt();
            int right = readValue();
            switch (op) {
                case 0:
                    if (left == right) {
                        result = true;
                        break;
                    }
                    result = false;
                    break;
                case 1:
                    if (left != right) {
                        result = true;
                        break;
                    }
                    result = false;
                    break;
                case 2:
                    if (left < right) {
                        result = true;
                        break;
                    }
                    result = false;
                    break;
                case 3:
                    if (left > right) {
                        result = true;
                        break;
                    }
                    result = false;
                    break;
                case 4:
                    if (left <= right) {
                        result = true;
                        break;
                    }
                    result = false;
                    break;
                case 5:
                    if (left >= right) {
                        result = true;
                        break;
                    }
                    result = false;
                    break;
                default:
                    result = false;
                    break;
            }
        } else if (kind == 1) {
            result = true;
            int count = nextScriptInt();
            // All sub-conditions are evaluated without short-circuit, since each one must be read
            // through to leave scriptPc past the whole tree.
            for (int i = 0; i < count; i++) {
                if (!evalCondition()) {
                    result = false;
                }
            }
        } else {
            result = false;
            int count = nextScriptInt();
            for (int i = 0; i < count; i++) {
                if (evalCondition()) {
                    result = true;
                }
            }
        }
        return result;
    }

    public int nextScriptInt() {
        return scriptCode[scriptPc++];
    }

    /**
     * Kind 1 reads a variable slot, kind 2 an entry of GameCore.stageData, and any other kind
     * returns index itself: (0, 42) gives 42, (2, 5) gives stageData[5].
     */
    public int resolveValue(int kind, int index) {
        switch (kind) {
            case 1:
                return getVariable(index);
            case 2:
                return GameCore.stageData[index];
        }
        return index;
    }

    /**
     * Every operand takes two shorts, kind then index, which is why skipped operands count two
     * shorts each.
     */
    public int readValue() {
        return resolveValue(nextScriptInt(), nextScriptInt());
    }

    /**
     * Maps slot numbers to runtime values; a slot with no case returns its own number.
     */
    public int getVariable(int slot) {
        switch (slot) {
            case 0:
                return tick;
            case 1:
                return eventActorType;
            case 2:
                return eventActorIndex;
            case 3:
                return eventActorState;
            case 4:
                return otherActorType;
            case 5:
                return otherActorIndex;
            case 6:
                return otherActorState;
            case 7:
                return varSlot6;
            case 8:
                return varSlot7;
            case 9:
                return varSlot8;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                // slots 10 to 23 test the key bits 0 to 13
                if (GameCanvas.isKeyJustPressed(1 << (slot - 10))) {
                    currentSprite.setInputEnabled(false);
                    return 1;
                }
                return 0;
            case 24:
                return GameCanvas.screenWidth;
            case 25:
                return GameCanvas.screenHeight;
            case 26:
            case 27:
            case 28:
            case 29:
                return 0;
        }
        return slot;
    }

    /**
     * Moves scriptPc forward by count shorts without reading them.
     */
    public void skipScript(int count) {
        scriptPc = scriptPc + count;
    }

    /**
     * Skips an instruction list: one short, a count, then each instruction by its size short,
     * which holds the instruction's byte length and is halved to shorts.
     */
    public void skipArray() {
        nextScriptInt();
        int count = nextScriptInt();
        for (int i = 0; i < count; i++) {
            skipScript(nextScriptInt() >> 1);
        }
    }

    /**
     * Executes one opcode, reading its operands from scriptCode; Java evaluates arguments left to
     * right, so calls such as setSpriteStart(sprites[index], readValue(), readValue(),
     * readValue()) read state, x and y in that order.
     */
    public void runOpcode(int opcode) {
        switch (opcode) {
            case 0: {
                int amount = readValue();
                // A wait of 0 returns at once.
                if (amount == 0) {
                    return;
                }
                GameCore.waitMillis(amount);
                break;
            }
            case 1: {
                int mode = nextScriptInt();
                int target = nextScriptInt();
                // Only mode 2, a stageData target, is written; any other mode skips the value's
                // two shorts so the next instruction still lines up.
                if (mode == 2) {
                    GameCore.stageData[target] = readValue();
                    break;
                }
                skipScript(2);
                break;
            }
            case 2: {
                int mode = nextScriptInt();
                int target = nextScriptInt();
                if (mode == 2) {
                    GameCore.stageData[target] = GameUtils.randomRange(readValue(), readValue());
                    break;
                }
                // Random assignment: the two bounds take four shorts, skipped when the target mode
                // is not 2.
                skipScript(4);
                break;
            }
            case 3: {
                int mode = nextScriptInt();
                int target = nextScriptInt();
                if (mode == 2) {
                    // Arithmetic assignment: left, operator and right are three values, six
                    // shorts, all skipped when the mode is not 2.
                    GameCore.stageData[target] = calcOp(readValue(), readValue(), readValue());
                    break;
                }
                skipScript(6);
                break;
            }
            case 4: {
                // If/else: the condition is followed by the true list and then the false list, and
                // the branch not taken is passed over with skipArray.
                nextScriptInt();
                boolean condition = evalCondition();
                if (condition) {
                    nextScriptInt();
                    int countTrue = nextScriptInt();
                    for (int i = 0; i < countTrue; ++i) {
                        nextScriptInt();
                        runOpcode(nextScriptInt());
                    }

                    skipArray();
                    break;
                }
                skipArray();
                nextScriptInt();
                int countFalse = nextScriptInt();
                for (int i = 0; i < countFalse; ++i) {
                    nextScriptInt();
                    runOpcode(nextScriptInt());
                }
                break;
            }
            case 5:
                setFocus(sprites[readValue()]);
                break;
            case 6:
                currentSprite = (Player2) sprites[readValue()];
                setFocus(currentSprite);
                break;
            case 7: {
                int index = readValue();
                // Index first, then state, x and y, following the argument order.
                setSpriteStart(sprites[index], readValue(), readValue(), readValue());
                break;
            }
            case 8: {
                int index = readValue();
                sprites[index].alive = true;
                sprites[index].visible = true;
                // setAnim gets false here, while opcode 18 passes true.
                sprites[index].setAnim(readValue(), false);
                break;
            }
            case 9: {
                nextScriptInt();
                int target = nextScriptInt();
                GameCore.stageData[target] = sprites[readValue()].animState;
                break;
            }
            case 10: {
                int index = readValue();
                sprites[index].prevX = sprites[index].posX;
                sprites[index].prevY = sprites[index].posY;
                sprites[index].posX = readValue();
                sprites[index].posY = readValue();
                break;
            }
            case 11: {
                // Only the target index is used; the mode short before it is read and discarded.
                nextScriptInt();
                int targetX = nextScriptInt();
                nextScriptInt();
                int targetY = nextScriptInt();
                int index = readValue();
                GameCore.stageData[targetX] = sprites[index].posX;
                GameCore.stageData[targetY] = sprites[index].posY;
                break;
            }
            case 12: {
                int index = readValue();
                sprites[index].setFlag(readValue(), readValue() != 0);
                break;
            }
            case 13: {
                nextScriptInt();
                int target = nextScriptInt();
                GameCore.stageData[target] = sprites[readValue()].getFlag(readValue()) ? 1 : 0;
                break;
            }
            case 14:
                sprites[readValue()].setParam(readValue(), readValue());
                break;
            case 15: {
                nextScriptInt();
                int target = nextScriptInt();
                GameCore.stageData[target] = sprites[readValue()].getParam(readValue());
                break;
            }
            case 16: {
                int index = readValue();
                // Flag 1024 marks the actor as moving; waitForMove below keeps going while it is
                // set.
                sprites[index].setFlag(1024, true);
                sprites[index].targetX = readValue();
                sprites[index].targetY = readValue();
                // Actor.minSpeed is static, so the speed given here applies to every actor that
                // reads it.
                Actor.minSpeed = readValue();
                // Speed is |minSpeed| toward the target on each axis: an actor at x 50 with
                // targetX 120 gets a positive speedX.
                if (sprites[index].posX < sprites[index].targetX) {
                    sprites[index].speedX = Math.abs(Actor.minSpeed);
                } else {
                    sprites[index].speedX = -Math.abs(Actor.minSpeed);
                }
                if (sprites[index].posY < sprites[index].targetY) {
                    sprites[index].speedY = Math.abs(Actor.minSpeed);
                    break;
                }
                sprites[index].speedY = -Math.abs(Actor.minSpeed);
                break;
            }
            case 17: {
                int index = readValue();
                sprites[index].setFlag(1024, true);
                sprites[index].targetX = readValue();
                sprites[index].targetY = readValue();
                Actor.minSpeed = readValue();
                if (sprites[index].posX < sprites[index].targetX) {
                    sprites[index].speedX = Math.abs(Actor.minSpeed);
                } else {
                    sprites[index].speedX = -Math.abs(Actor.minSpeed);
                }
                if (sprites[index].posY < sprites[index].targetY) {
                    sprites[index].speedY = Math.abs(Actor.minSpeed);
                } else {
                    sprites[index].speedY = -Math.abs(Actor.minSpeed);
                }
                // Like opcode 16, but blocks until the actor clears flag 1024.
                waitForMove(sprites[index]);
                break;
            }
            case 18: {
                int index = readValue();
                sprites[index].alive = true;
                sprites[index].visible = true;
                sprites[index].setAnim(readValue(), true);
                // Blocks until the restarted animation reports animEnded.
                waitUntilDone(sprites[index]);
                break;
            }
            case 19:
                spawnUnique(sprites[readValue()], readValue(), readValue(), readValue());
                break;
            case 20:
                spawnSprite(readValue(), readValue(), readValue(), readValue());
                break;
            case 21:
                sprites[readValue()].onPlayerTurn(false);
                break;
            case 22: {
                nextScriptInt();
                int target = nextScriptInt();
                Actor found = findSprite(sprites[readValue()].type, true);
                // Stores the index of a dead actor of the given actor's type, or -1 when none can
                // be reused.
                GameCore.stageData[target] = found == null ? -1 : found.index;
                break;
            }
            case 23: {
                nextScriptInt();
                int target = nextScriptInt();
                Actor found = findSprite(readValue(), true);
                GameCore.stageData[target] = found == null ? -1 : found.index;
                break;
            }
            case 24:
                // The first value selects letterbox bars when it equals 1, the second is the
                // cutscene id.
                playCutscene(readValue() == 1, readValue());
                break;
            case 25:
                GameCore.enterScene(readValue(), readValue(), readValue(), readValue());
                break;
            case 26: {
                int who = readValue();
                if (who >= 0) {
                    // A non-negative speaker is an actor index and is replaced by that actor's
                    // type; -1 stays as the narrator.
                    who = sprites[who].type;
                }

                if (who != -1 && who != 1) {
                    inMessageMode = true;
                } else if (who == 1) {
                    inNpcMode = true;
                }

                // Painting first leaves the current scene behind the caption.
                paint(GameCore.graphics);
                showCaption(who, strings[readValue()]);
                inMessageMode = false;
                inNpcMode = false;
                inSpecialMode = false;
                if (activeSpriteIndex > 0 && activeSpriteIndex < sprites.length && sprites[activeSpriteIndex] != null && sprites[activeSpriteIndex].type == 69) {
                    sprites[activeSpriteIndex].setState(1);
                }
                break;
            }
            case 27: {
                paint(GameCore.graphics);
                int icon = readValue();
                UiRenderer.showTipAuto(GameCore.graphics, strings[readValue()], icon, false);
                break;
            }
            case 28: {
                paint(GameCore.graphics);
                int icon = readValue();
                int size = Math.min(140, GameCanvas.screenWidth);
                // Shows paged text in a square of at most 140 pixels, centered on the stage
                // screen.
                UiRenderer.drawPagedText(this, GameCore.graphics, strings[readValue()], 100, icon, (screenWidth - size) / 2, (screenHeight - size) / 2, size, size, 18, 18);
                break;
            }
            case 29:
                showSpriteIntro(readValue());
                break;
            case 30:
                runSpriteAnim(readValue(), readValue());
                break;
            case 31:
            case 32:
                // Opcode 31 passes closing = true and opcode 32 false.
                transition(opcode == 31, readValue());
                break;
            case 33:
                GameCanvas.shakeFrames = readValue();
                // Vibrates for 500 ms alongside the shake.
                Display.getDisplay(GameMIDlet.instance).vibrate(500);
                break;
            case 34:
            case 35:
                // Opcode 34 sets the overlay bit, 35 clears it.
                setOverlayBit(readValue(), opcode == 34);
                break;
            case 36:
                readValue();
                // The operand is read but ignored, so scriptPc stays aligned; scriptStop ends
                // runScriptBlock's loop.
                scriptStop = true;
                break;
            case 37: {
                int mode = nextScriptInt();
                int target = nextScriptInt();
                inScript = true;
                if (mode == 2) {
                    GameCore.stageData[target] = showDialog(readValue(), strings[readValue()], strings[readValue()]);
                } else {
                    // Skips speaker, title and options, three values of two shorts each.
                    skipScript(6);
                }
                inScript = false;
                break;
            }
            case 38: {
                int mode = nextScriptInt();
                int target = nextScriptInt();
                if (mode == 2) {
                    GameCore.stageData[target] = UiRenderer.showChoiceDialog(GameCore.graphics, strings[readValue()]) ? 1 : 0;
                    break;
                }
                skipScript(2);
                break;
            }
            case 39:
                GameCore.showMusicPrompt();
                if (GameUtils.musicEnabled) {
                    GameUtils.playMusic(GameUtils.currentMusic, GameUtils.loop);
                    break;
                }
                GameUtils.stopMusic();
                break;
            case 40:
                // The track loops when the second value is 0.
                GameUtils.playMusic(readValue(), readValue() == 0);
                break;
            case 41: {
                String text = strings[readValue()];
                break;
            }
            case 42: {
                nextScriptInt();
                int target = nextScriptInt();
                GameCore.stageData[target] = UiRenderer.checkKeyCode(strings[readValue()], readValue()) ? 1 : 0;
                break;
            }
            case 43:
                try {
                    // platformRequest returning true means the request is served only after the
                    // MIDlet exits, so the game loop is stopped.
                    if (GameMIDlet.instance.platformRequest(strings[readValue()])) {
                        GameCore.stopLoop();
                    }
                    break;
                } catch (Exception e) {
                    GameCore.showFatalMessage(e.toString());
                    break;
                }
            case 46:
            case 47:
                UiRenderer.showScrollableText(GameCore.graphics, strings[readValue()], opcode == 47);
                break;
            case 48:
                GameCore.stopLoop();
                break;
            case 51: {
                GameCore.hud.initialize();
                int mode = readValue();
                // Mode 0 opens the shop with the comma-separated item ids, mode 1 the task offers
                // filtered by filterAvailable, mode 2 the combine screen; modes 0 and 2 also halt
                // the player.
                if (mode == 0) {
                    String[] values = GameUtils.wrapText(strings[readValue()], ',', 400);
                    for (int i = 0; i < values.length; i++) {
                        GameCore.hud.addExtraId(Integer.parseInt(values[i]));
                    }
                    GameCore.hud.showShop(GameCore.graphics);
                    GameCore.hud.shopItemIds = null;
                    currentSprite.speedX = 0;
                    currentSprite.setState(0);
                    currentSprite.setAnim(0, false);
                } else if (mode == 1) {
                    filterAvailable(GameUtils.wrapText(strings[readValue()], ',', 400));
                    GameCore.hud.showTaskOffers(GameCore.graphics);
                } else if (mode == 2) {
                    readValue();
                    GameCore.hud.runCombineScreen(GameCore.graphics);
                    currentSprite.speedX = 0;
                    currentSprite.setState(0);
                    currentSprite.setAnim(0, false);
                }
                GameCore.hud.update();
                break;
            }
            case 52: {
                String[] values = GameUtils.wrapText(strings[readValue()], ',', 400);
                for (int i = 0; i < values.length; i++) {
                    GameCore.hud.addExtraId(Integer.parseInt(values[i]));
                }
                break;
            }
            case 57: {
                int index = readValue();
                int itemId = readValue();
                // Spawns a type 41 actor 50 pixels to the right of the given actor, then sets it
                // up as a shop drop carrying the quest reward for itemId.
                Minion minion = (Minion) spawnSprite(41, 0, sprites[index].posX + 50, sprites[index].posY);
                minion.reset();
                minion.kind = Minion.STATE_SHOP;
                minion.itemId = GameCore.tables.getQuestRewardItem(itemId);
                minion.drawOrder = 10;
                minion.setState(0);
                minion.alignAbovePlayer();
                // The random draw is not stored.
                GameUtils.randomRange(0, 100);
                minion.readyToPick = true;
                break;
            }
            case 58: {
                String text = strings[readValue()];
                int duration = readValue();
                UiRenderer.showTip(GameCore.graphics, text, duration);
                break;
            }
            case 59: {
                String list = strings[readValue()];
                int x = readValue();
                int y = readValue();
                // filterUnlocked stores the usable task ids in the HUD list that runTaskList
                // shows.
                filterUnlocked(GameUtils.wrapText(list, ',', 400));
                Hud.lastTaskId = -1;
                if (GameCore.hud.runTaskList(GameCore.graphics)) {
                    // On a chosen task, a reward drop is spawned at (x, y) with animation state
                    // equal to the reward item id minus 26, and a type 2 actor is spawned beside
                    // it.
                    Minion minion = (Minion) spawnSprite(41, GameCore.tables.getQuestRewardItem(Hud.lastTaskId) - 26, x, y);
                    minion.reset();
                    minion.kind = Minion.STATE_SHOP;
                    minion.itemId = GameCore.tables.getQuestRewardItem(Hud.lastTaskId);
                    minion.itemAmount = Hud.lastTaskTarget;
                    minion.drawOrder = 10;
                    minion.setState(0);
                    minion.alignAbovePlayer();
                    minion.readyToPick = true;
                    Actor enemy = spawnSprite(2, 0, x, y);
                    enemy.drawOrder = 15;
                    enemy.kind = EnemySprite.KIND_2;
                }
                break;
            }
            case 60:
                if (!GameCore.ultimateActive) {
                    GameCore.hud.initialize();
                    inScript = true;
                    GameCore.hud.showStageList(GameCore.graphics);
                    inScript = false;
                    GameCore.hud.update();
                }
                break;
            case 61:
                inScript = true;
                GameCore.hud.saveGame(GameCore.graphics);
                inScript = false;
                break;
            case 62:
                // Both page counters go up by one and are capped at 6.
                Hud.pageIndex++;
                Hud.pageCount++;
                if (Hud.pageCount > 6) {
                    Hud.pageCount = 6;
                }
                if (Hud.pageIndex > 6) {
                    Hud.pageIndex = 6;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Parses the comma list and keeps, in order, ids that are active quests the HUD can use; the
     * result goes to hud.listedTaskIds, or null when none qualify. "44,12,50" with 12 failing
     * gives {44, 50}.
     */
    private int[] filterUnlocked(String[] values) {
        int count = 0;
        int[] ids = new int[values.length];

        int i;
        for (i = 0; i < ids.length; ++i) {
            ids[i] = -1;
        }

        for (i = 0; i < values.length; ++i) {
            if (isUnlocked(Integer.parseInt(values[i])) && GameCore.hud.canUseItem(Integer.parseInt(values[i]))) {
                ++count;
                ids[i] = Integer.parseInt(values[i]);
            }
        }

        if (count == 0) {
            GameCore.hud.listedTaskIds = null;
            return GameCore.hud.listedTaskIds;
        } else {
            int[] result = new int[count];
            count = 0;

            for (i = 0; i < ids.length; ++i) {
                if (ids[i] != -1) {
                    result[count] = ids[i];
                    ++count;
                }
            }

            GameCore.hud.listedTaskIds = result;
            return result;
        }
    }

    /**
     * Same filtering as filterUnlocked, but keeping ids that isAvailable accepts.
     */
    private int[] filterAvailable(String[] values) {
        int count = 0;
        int[] ids = new int[values.length];

        int i;
        for (i = 0; i < ids.length; ++i) {
            ids[i] = -1;
        }

        for (i = 0; i < values.length; ++i) {
            if (isAvailable(Integer.parseInt(values[i]))) {
                ++count;
                ids[i] = Integer.parseInt(values[i]);
            }
        }

        if (count == 0) {
            GameCore.hud.listedTaskIds = null;
            return GameCore.hud.listedTaskIds;
        } else {
            int[] result = new int[count];
            count = 0;

            for (i = 0; i < ids.length; ++i) {
                if (ids[i] != -1) {
                    result[count] = ids[i];
                    ++count;
                }
            }

            GameCore.hud.listedTaskIds = result;
            return result;
        }
    }

    /**
     * An id is offered only if the player's level meets the quest level; ids 44 to 50 then check
     * their stageData progress, others must not already be active.
     */
    private boolean isAvailable(int itemId) {
        if (currentSprite.getLevel() < GameCore.tables.getQuestLevel(itemId)) {
            return false;
        } else if (itemId >= 44 && itemId <= 47) {
            return GameCore.stageData[itemId] != Hud.doneValue && GameCore.stageData[itemId] != 0;
        } else if (itemId >= 48 && itemId <= 50) {
            // Ids 48 to 50 read their progress five entries later: id 48 reads stageData[53].
            return GameCore.stageData[itemId + 5] != Hud.doneValue && GameCore.stageData[itemId + 5] != 0;
        } else {
            if (GameCore.hud.activeTaskIds == null) {
                return true;
            } else {
                for (int i = 0; i < GameCore.hud.activeTaskIds.length; ++i) {
                    if (GameCore.hud.activeTaskIds[i] == itemId) {
                        return false;
                    }
                }

                // A quest-kind id is rejected once its stageData entry equals Hud.doneValue; other
                // kinds are always offered here.
                return GameCore.tables.getQuestKind(itemId) != ResourceTables.KIND_QUEST || GameCore.stageData[itemId] != Hud.doneValue;
            }
        }
    }

    /**
     * True only when the id is in the active list and that entry is of quest kind; a null active
     * list gives false.
     */
    private boolean isUnlocked(int itemId) {
        if (GameCore.hud.activeTaskIds == null) {
            return false;
        } else {
            for (int i = 0; i < GameCore.hud.activeTaskIds.length; ++i) {
                if (GameCore.hud.activeTaskIds[i] == itemId && GameCore.tables.getQuestKind(GameCore.hud.activeTaskIds[i]) == ResourceTables.KIND_QUEST) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Operators 0 to 3 are add, subtract, multiply and integer divide; any other operator adds.
     */
    public int calcOp(int left, int op, int right) {
        switch (op) {
            case 0:
                return left + right;
            case 1:
                return left - right;
            case 2:
                return left * right;
            case 3:
                return left / right;
        }
        return left + right;
    }

    /**
     * Steps only this actor's behavior while all others just animate, painting every 60 ms until
     * the actor clears flag 1024.
     */
    public void waitForMove(Actor actor) {
        while (actor.getFlag(1024)) {
            actor.update();
            animateSprites();
            paint(GameCore.graphics);
            GameCore.canvas.requestRepaint();
            GameCore.waitMillis(60L);
        }

    }

    /**
     * Paints every 60 ms, animating all actors, until the given actor's animation ends.
     */
    public void waitUntilDone(Actor actor) {
        while (!actor.animEnded) {
            animateSprites();
            paint(GameCore.graphics);
            GameCore.canvas.requestRepaint();
            GameCore.waitMillis(60L);
        }

    }

    /**
     * Speaker -1 gets a full-width box, speaker 1 a box at the HUD corner, and speakers 33 to 39
     * get their icon drawn before the text; with a 12-pixel font the box is 10 + 14 * 2 = 38
     * pixels tall.
     */
    public void showCaption(int speaker, String text) {
        int boxHeight = 10 + (GameCanvas.font.getHeight() + 2) * 2;
        if (speaker != -1) {
            if (speaker != 1) {
                if (speaker == 36) {
                    Hud.drawButtonIcon(GameCore.graphics, 0, 40, screenWidth, boxHeight, 36);
                } else if (speaker == 38) {
                    Hud.drawButtonIcon(GameCore.graphics, 0, 40, screenWidth, boxHeight, 38);
                } else if (speaker == 35) {
                    Hud.drawButtonIcon(GameCore.graphics, 0, 40, screenWidth, boxHeight, 35);
                } else if (speaker == 39) {
                    Hud.drawButtonIcon(GameCore.graphics, 0, 40, screenWidth, boxHeight, 39);
                } else if (speaker == 33) {
                    Hud.drawButtonIcon(GameCore.graphics, 0, 40, screenWidth, boxHeight, 33);
                } else if (speaker == 34) {
                    Hud.drawButtonIcon(GameCore.graphics, 0, 40, screenWidth, boxHeight, 34);
                } else if (speaker == 37) {
                    Hud.drawButtonIcon(GameCore.graphics, 0, 40, screenWidth, boxHeight, 37);
                }

                UiRenderer.typeTextInPanel(GameCore.graphics, text, 100, 0, 40, screenWidth - 96, boxHeight, speaker);
            } else {
                UiRenderer.typeTextInPanel(GameCore.graphics, text, 100, hudX, hudBaseY, screenWidth - hudX, 35, speaker);
            }
        } else {
            UiRenderer.typeTextInPanel(GameCore.graphics, text, 100, 0, 40, screenWidth, 38, speaker);
        }

    }

    /**
     * Slides the actor's current frame in across a red striped band in the middle of the screen,
     * wobbles it, then holds for 800 ms.
     */
    public void showSpriteIntro(int index) {
        Graphics graphics = GameCore.graphics;
        boolean facingLeft = sprites[index].facingLeft;
        // An actor facing left starts near the right edge and moves left; otherwise it starts at
        // the left and moves right, each offset by the attackBox extents.
        int x = facingLeft ? screenWidth - sprites[index].attackBox[0] : 0 - sprites[index].attackBox[2];
        int y = screenHeight / 2 + (sprites[index].attackBox[3] - sprites[index].attackBox[1]) / 2;
        int targetX = screenWidth / 2 + (facingLeft ? 1 : -1) * (sprites[index].attackBox[2] - sprites[index].attackBox[0]) / 2;
        int bandHeight = 40;
        int step = 16;

        // The step grows by 8 after each frame and is capped at 32 in the loop update, giving
        // steps of 16, 24, 32, 32 and on until the target is reached.
        for (boolean done = false; !done; step = Math.min(step, 32)) {
            drawScreenWipe(bandHeight, graphics);
            x += (facingLeft ? -1 : 1) * step;
            step += 8;
            if (x >= targetX && !facingLeft || x <= targetX && facingLeft) {
                x = targetX;
                done = true;
            }

            // The view band limits drawing to the stripe while the frame is painted, then is
            // restored to the full screen.
            GameCanvas.viewTop = (screenHeight - bandHeight) / 2;
            GameCanvas.viewBottom = GameCanvas.viewTop + bandHeight;
            sprites[index].animation.paintFrame(GameCore.graphics, x, y, sprites[index].facingLeft, sprites[index].flipY, sprites[index].frameId);
            sprites[index].tickAnim();
            GameCanvas.viewTop = 0;
            GameCanvas.viewBottom = GameCanvas.screenHeight;
            GameCore.canvas.requestRepaint();
            GameCore.waitMillis(60L);
        }

        // Three wobble frames shift x by 2, -2 and 2 pixels in the facing direction.
        for (int bounce = 0; bounce < 3; bounce++) {
            drawScreenWipe(bandHeight, graphics);
            x += (facingLeft ? -1 : 1) * 2 * ((bounce & 1) == 0 ? 1 : -1);
            GameCanvas.viewTop = (screenHeight - bandHeight) / 2;
            GameCanvas.viewBottom = GameCanvas.viewTop + bandHeight;
            sprites[index].animation.paintFrame(GameCore.graphics, x, y, sprites[index].facingLeft, sprites[index].flipY, sprites[index].frameId);
            sprites[index].tickAnim();
            GameCanvas.viewTop = 0;
            GameCanvas.viewBottom = GameCanvas.screenHeight;
            GameCore.canvas.requestRepaint();
            GameCore.waitMillis(60L);
        }

        GameCore.waitMillis(800L);
    }

    /**
     * Fills the band with stripes 1 to 5 pixels tall, each a random red level from 100 to 255; the
     * last stripe is trimmed to end at the band's bottom.
     */
    private void drawScreenWipe(int bandHeight, Graphics graphics) {
        int stripeY = (screenHeight - bandHeight) / 2;
        int green = 0;
        int blue = 0;

        int stripeHeight;
        for (int remaining = bandHeight; remaining > 0; remaining -= stripeHeight) {
            graphics.setColor(GameUtils.randomRange(100, 255), green, blue);
            stripeHeight = GameUtils.randomRange(1, 5);
            if (stripeY + stripeHeight > (screenHeight - bandHeight) / 2 + bandHeight) {
                stripeHeight = (screenHeight - bandHeight) / 2 + bandHeight - stripeY;
            }

            graphics.fillRect(0, stripeY, screenWidth, stripeHeight);
            stripeY += stripeHeight;
        }

    }

    /**
     * Plays the actor's animation from its start at the screen center on a black background until
     * it ends, then flashes the screen.
     */
    public void runSpriteAnim(int index, int colorIndex) {
        Graphics graphics = GameCore.canvas.getBufferGraphics();
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        sprites[index].setAnim(sprites[index].animState, true);

        while (!sprites[index].animEnded) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            sprites[index].animation.paintFrame(GameCore.graphics, centerX, centerY, sprites[index].facingLeft, sprites[index].flipY, sprites[index].frameId);
            sprites[index].tickAnim();
            GameCore.canvas.requestRepaint();
            GameCore.waitMillis(60L);
        }

        wipeScreen(graphics, 7, colorIndex);
    }

    /**
     * Even frames are black and odd frames use colorForIndex, so 7 frames give 4 black and 3
     * colored, 60 ms apart.
     */
    public void wipeScreen(Graphics graphics, int frames, int colorIndex) {
        for (int i = 0; i < frames; i++) {
            graphics.setColor((i & 1) == 0 ? 0 : colorForIndex(colorIndex));
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            drawLetterbox(graphics);
            GameCore.canvas.requestRepaint();
            GameCore.waitMillis(60L);
        }

    }

    /**
     * Sweeps a black edge with two trailing stripes across the scene, 13 pixels every 60 ms; only
     * style 0 draws anything.
     */
    public void transition(boolean closing, int style) {
        Graphics graphics = GameCore.graphics;
        int edge = 0;
        int minEdge = -13;
        if (style == 0) {
            int maxEdge = screenWidth + 13;
            // With closing set, bit 0 is cleared first so the scene shows as the black area
            // shrinks from the right: on a 240-pixel screen the edge starts at 253 and the sweep
            // takes 21 frames.
            if (closing) {
                overlayMask &= ~1;
                edge = maxEdge;
            }

            // The opening sweep starts at 0 and grows to 247 in 20 frames before the edge passes
            // 253.
            while (edge >= minEdge && edge <= maxEdge) {
                paint(graphics);
                graphics.setColor(0);
                graphics.fillRect(0, 0, edge, GameCanvas.screenHeight);
                graphics.fillRect(edge + 3, 0, 9, GameCanvas.screenHeight);
                graphics.fillRect(edge + 3 + 9 + 7, 0, 4, GameCanvas.screenHeight);
                if (closing) {
                    edge -= 13;
                } else {
                    edge += 13;
                }

                drawLetterbox(graphics);
                GameCore.canvas.requestRepaint();
                GameCore.waitMillis(60L);
            }

            // After the opening sweep, overlay bit 0 keeps the screen black in later frames.
            if (!closing) {
                overlayOn = true;
                overlayMask |= 1;
            }
        }

    }

    /**
     * Setting a bit paints one frame and waits 50 ms; clearing turns the overlay off only when no
     * bit remains.
     */
    public void setOverlayBit(int bit, boolean on) {
        if (on) {
            overlayMask |= 1 << bit;
            overlayOn = true;
            paint(GameCore.graphics);
            GameCore.canvas.requestRepaint();
            GameCore.waitMillis(50L);
        } else {
            overlayMask &= ~(1 << bit);
            if (overlayMask == 0) {
                overlayOn = false;
            }
        }

    }

    /**
     * Splits options at '|' into menu lines and returns the HUD menu's selection, placing the box
     * two thirds of the way down the free space.
     */
    public int showDialog(int speaker, String title, String options) {
        int boxHeight = 14 + (GameCanvas.font.getHeight() + 2) * (GameUtils.countLines(options, '|', GameCanvas.screenWidth / 2) + 2);
        String[] lines = GameUtils.wrapText(options, '|', GameCanvas.screenWidth / 2);
        int[] values = Hud.buildMenuCodes(lines);
        return GameCore.hud.selectMenu(GameCore.graphics, values, GameCanvas.screenWidth / 2, (screenHeight - boxHeight) * 2 / 3);
    }

    /**
     * Indexes 0 and 1 map to their own colors; any other index gives 0.
     */
    public int colorForIndex(int index) {
        if (index == 0) {
            return 16777215;
        } else if (index == 1) {
            return 16711680;
        } else if (index == 2) {
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Images are loaded before event 0 so scripts run on load can already draw.
     */
    public void onLoad() {
        loadImages();
        triggerEvent(0);
    }

    /**
     * Paints one frame, picks the music track by scene, then fires event 1.
     */
    public void onStart() {
        GameCanvas canvas = GameCore.canvas;
        paint(canvas.getBufferGraphics());
        canvas.requestRepaint();
        // Scenes 275 to 287 with odd ids play track 2, the title scene track 1, all others track
        // 0.
        if (GameCore.sceneId == 275 || GameCore.sceneId == 277 || GameCore.sceneId == 279 || GameCore.sceneId == 281 || GameCore.sceneId == 283 || GameCore.sceneId == 285 || GameCore.sceneId == 287) {
            GameUtils.playMusic(2, true);
        } else if (GameCore.sceneId == GameCore.titleSceneId) {
            GameUtils.playMusic(1, true);
        } else {
            GameUtils.playMusic(0, true);
        }

        triggerEvent(1);
    }

    public void onExit() {
        triggerEvent(2);
    }

    /**
     * Outside the home scene and ultimate mode, key bit 4096 opens the system menu and bit 8192
     * the character menu; any key press then fires event 8.
     */
    public void handleInput() {
        if (GameCore.sceneId != GameCore.homeSceneId && !GameCore.ultimateActive) {
            if (GameCanvas.isKeyJustPressed(4096)) {
                inScript = true;
                GameCore.hud.showSystemMenu(GameCore.graphics);
                inScript = false;
            } else if (GameCanvas.isKeyJustPressed(8192)) {
                GameCore.hud.showCharacterMenu(GameCore.graphics);
            }
        }

        if (GameCanvas.anyKeyPressed()) {
            triggerEvent(8);
        }

    }

    /**
     * Event 3 runs each frame unless ultimate mode is active.
     */
    public void onTick() {
        if (!GameCore.ultimateActive) {
            triggerEvent(3);
        }

    }

    /**
     * The array can hold spare or null slots, so the live count is passed back through count[0]
     * and callers should use it instead of the array length.
     */
    public Actor[] getSprites(int[] count) {
        count[0] = spriteCount;
        return sprites;
    }

    /**
     * Moves each effect up by its phase's delta, draws its digits and advances the phase, then
     * removes effects whose phase has reached effectLifetime.
     */
    private void drawEffects(Graphics graphics) {
        for (int i = 0; i < effectCount; ++i) {
            switch (effectList[i][fxPhase]) {
                case 0:
                    // Flag 1 effects stay at a fixed height and use the alternate digit frames.
                    if (effectList[i][fxFlag] != 1) {
                        effectList[i][fxY] += effectDeltas[0];
                    }

                    drawDigits(graphics, effectList, i);
                    ++effectList[i][fxPhase];
                    break;
                case 1:
                    if (effectList[i][fxFlag] != 1) {
                        effectList[i][fxY] += effectDeltas[1];
                    }

                    drawDigits(graphics, effectList, i);
                    ++effectList[i][fxPhase];
                    break;
                case 2:
                    if (effectList[i][fxFlag] != 1) {
                        effectList[i][fxY] += effectDeltas[2];
                    }

                    drawDigits(graphics, effectList, i);
                    ++effectList[i][fxPhase];
                    break;
                case 3:
                    if (effectList[i][fxFlag] != 1) {
                        effectList[i][fxY] += effectDeltas[3];
                    }

                    drawDigits(graphics, effectList, i);
                    ++effectList[i][fxPhase];
                    break;
                case 4:
                    if (effectList[i][fxFlag] != 1) {
                        effectList[i][fxY] += effectDeltas[4];
                    }

                    drawDigits(graphics, effectList, i);
                    ++effectList[i][fxPhase];
                    break;
                case 5:
                    if (effectList[i][fxFlag] != 1) {
                        effectList[i][fxY] += effectDeltas[5];
                    }

                    drawDigits(graphics, effectList, i);
                    ++effectList[i][fxPhase];
                    break;
                case 6:
                    if (effectList[i][fxFlag] != 1) {
                        effectList[i][fxY] += effectDeltas[6];
                    }

                    drawDigits(graphics, effectList, i);
                    ++effectList[i][fxPhase];
                    break;
                default:
                    break;
            }
        }

        // Removal shifts every later row down one place and puts a new zeroed row at the end, so
        // the list stays packed from index 0.
        for (int i = 0; i < effectCount; ++i) {
            if (effectList[i][fxPhase] >= effectLifetime) {
                for (int j = i; j < effectList.length - 1; ++j) {
                    int[] next = effectList[j + 1];
                    effectList[j + 1] = new int[5];
                    effectList[j] = next;
                }

                --effectCount;
            }
        }

    }

    /**
     * Particles rise by -1, -2, -3 and -5 pixels during phases 0 to 3, then hold; each is drawn as
     * an icon with its value in small digits at world position minus camera.
     */
    private void drawParticles(Graphics graphics) {
        for (int i = 0; i < particleCount; ++i) {
            switch (particleList[i][partPhase]) {
                case 0:
                    particleList[i][partY] += particleDeltas[0];
                    break;
                case 1:
                    particleList[i][partY] += particleDeltas[1];
                    break;
                case 2:
                    particleList[i][partY] += particleDeltas[2];
                    break;
                case 3:
                    particleList[i][partY] += particleDeltas[3];
                    break;
                default:
                    break;
            }

            // The clip limits drawing to the icon's frame size at the particle's screen position.
            graphics.setClip(particleList[i][partX] - cameraX, particleList[i][partY] - cameraY, Hud.frameSizes[31][2], Hud.frameSizes[31][3]);
            graphics.drawImage(Hud.images[31], particleList[i][partX] - cameraX, particleList[i][partY] - cameraY, Graphics.TOP | Graphics.LEFT);
            Hud.putSmallNumber(graphics, particleList[i][partX] - cameraX + Hud.frameSizes[31][0] - 2 * Hud.frameSizes[32][2], particleList[i][partY] - cameraY, particleList[i][partValue], 32);
            ++particleList[i][partPhase];

            // After each draw, any particle whose phase equals particleLife is removed by shifting
            // later rows down.
            for (int j = 0; j < particleCount; ++j) {
                if (particleList[j][partPhase] == particleLife) {
                    for (int k = j; k < particleList.length - 1; ++k) {
                        int[] next = particleList[k + 1];
                        particleList[k + 1] = new int[5];
                        particleList[k] = next;
                    }

                    --particleCount;
                }
            }
        }

    }

    /**
     * Bursts move like particles but draw the icon one frame height above their y and use number
     * style 33.
     */
    private void drawBursts(Graphics graphics) {
        for (int i = 0; i < burstCount; ++i) {
            switch (burstList[i][burstPhase]) {
                case 0:
                    burstList[i][burstY] += burstDeltas[0];
                    break;
                case 1:
                    burstList[i][burstY] += burstDeltas[1];
                    break;
                case 2:
                    burstList[i][burstY] += burstDeltas[2];
                    break;
                case 3:
                    burstList[i][burstY] += burstDeltas[3];
                    break;
                default:
                    break;
            }

            graphics.setClip(burstList[i][burstX] - cameraX, burstList[i][burstY] - cameraY, Hud.frameSizes[31][2], Hud.frameSizes[31][3]);
            graphics.drawImage(Hud.images[31], burstList[i][burstX] - cameraX, burstList[i][burstY] - cameraY - Hud.frameSizes[31][3], Graphics.TOP | Graphics.LEFT);
            Hud.putSmallNumber(graphics, burstList[i][burstX] - cameraX + Hud.frameSizes[31][0] - 2 * Hud.frameSizes[32][2], burstList[i][burstY] - cameraY, burstList[i][burstValue], 33);
            ++burstList[i][burstPhase];

            for (int j = 0; j < burstCount; ++j) {
                // A burst is removed when its phase equals particleLife, 10, after ten drawn
                // frames.
                if (burstList[j][burstPhase] == particleLife) {
                    for (int k = j; k < burstList.length - 1; ++k) {
                        int[] next = burstList[k + 1];
                        burstList[k + 1] = new int[5];
                        burstList[k] = next;
                    }

                    --burstCount;
                }
            }
        }

    }

    /**
     * Draws the filled message slots top to bottom in slot order at 15-pixel spacing, counting
     * each slot's frames and clearing it after messageLifetime.
     */
    private void drawMessages(Graphics graphics) {
        graphics.setColor(16776960);
        int row = 0;
        int lineHeight = 15;
        int charWidth = GameCanvas.font.charWidth('\u597d') + 1;

        for (int i = 0; i < messageLines.length; ++i) {
            if (messageLines[i] != null) {
                // Clip width is the text length plus two, times the width of a wide glyph plus one
                // pixel.
                graphics.setClip(10, GameCanvas.overlayOffsetY + 53 + row * lineHeight, (messageLines[i].length() + 2) * charWidth, lineHeight);
                GameCore.drawAlignedText(graphics, messageLines[i], 10, GameCanvas.overlayOffsetY + 53 + row * lineHeight, Graphics.TOP | Graphics.LEFT);
                ++row;
                ++messageTimers[i];
                if (messageTimers[i] >= messageLifetime) {
                    messageTimers[i] = 0;
                    messageLines[i] = null;
                }
            }
        }

    }

    // draws a number of up to four digits; flagged entries use the alternate digit frames 10 to 19
    private void drawDigits(Graphics graphics, int[][] list, int index) {
        // Splits the value into digits: 1234 gives 1, 2, 3, 4; 57 gives tens 5 and ones 7, drawn
        // as two digits 10 pixels apart with no leading zeros.
        int thousands = list[index][fxValue] / 1000;
        int hundreds = (list[index][fxValue] - thousands * 1000) / 100;
        int tens = (list[index][fxValue] - thousands * 1000 - hundreds * 100) / 10;
        int ones = list[index][fxValue] - thousands * 1000 - hundreds * 100 - tens * 10;
        if (thousands == 0) {
            if (hundreds == 0) {
                if (tens == 0) {
                    if (ones == 0) {
                        if (list[index][fxFlag] == 1) {
                            digitSprite.animation.paintRegion(graphics, list[index][fxX], list[index][fxY] - digitBaseY, 11);
                        } else {
                            digitSprite.animation.paintRegion(graphics, list[index][fxX], list[index][fxY] - digitBaseY, 1);
                        }
                    } else if (list[index][fxFlag] == 1) {
                        digitSprite.animation.paintRegion(graphics, list[index][fxX], list[index][fxY] - digitBaseY, ones + 10);
                    } else {
                        digitSprite.animation.paintRegion(graphics, list[index][fxX], list[index][fxY] - digitBaseY, ones);
                    }
                } else if (list[index][fxFlag] == 1) {
                    digitSprite.animation.paintRegion(graphics, list[index][fxX], list[index][fxY] - digitBaseY, tens + 10);
                    digitSprite.animation.paintRegion(graphics, list[index][fxX] + digitSpacing, list[index][fxY] - digitBaseY, ones + 10);
                } else {
                    digitSprite.animation.paintRegion(graphics, list[index][fxX], list[index][fxY] - digitBaseY, tens);
                    digitSprite.animation.paintRegion(graphics, list[index][fxX] + digitSpacing, list[index][fxY] - digitBaseY, ones);
                }
            } else if (list[index][fxFlag] == 1) {
                digitSprite.animation.paintRegion(graphics, list[index][fxX], list[index][fxY] - digitBaseY, hundreds + 10);
                digitSprite.animation.paintRegion(graphics, list[index][fxX] + digitSpacing, list[index][fxY] - digitBaseY, tens + 10);
                digitSprite.animation.paintRegion(graphics, list[index][fxX] + digitSpacing * 2, list[index][fxY] - digitBaseY, ones + 10);
            } else {
                digitSprite.animation.paintRegion(graphics, list[index][fxX], list[index][fxY] - digitBaseY, hundreds);
                digitSprite.animation.paintRegion(graphics, list[index][fxX] + digitSpacing, list[index][fxY] - digitBaseY, tens);
                digitSprite.animation.paintRegion(graphics, list[index][fxX] + digitSpacing * 2, list[index][fxY] - digitBaseY, ones);
            }
        } else if (list[index][fxFlag] == 1) {
            digitSprite.animation.paintRegion(graphics, list[index][fxX], list[index][fxY] - digitBaseY, thousands + 10);
            digitSprite.animation.paintRegion(graphics, list[index][fxX] + digitSpacing, list[index][fxY] - digitBaseY, hundreds + 10);
            digitSprite.animation.paintRegion(graphics, list[index][fxX] + digitSpacing * 2, list[index][fxY] - digitBaseY, tens + 10);
            digitSprite.animation.paintRegion(graphics, list[index][fxX] + digitSpacing * 3, list[index][fxY] - digitBaseY, ones + 10);
        } else {
            digitSprite.animation.paintRegion(graphics, list[index][fxX], list[index][fxY] - digitBaseY, thousands);
            digitSprite.animation.paintRegion(graphics, list[index][fxX] + digitSpacing, list[index][fxY] - digitBaseY, hundreds);
            digitSprite.animation.paintRegion(graphics, list[index][fxX] + digitSpacing * 2, list[index][fxY] - digitBaseY, tens);
            digitSprite.animation.paintRegion(graphics, list[index][fxX] + digitSpacing * 3, list[index][fxY] - digitBaseY, ones);
        }

    }

    /**
     * Records a floating number in screen coordinates, taken relative to the camera at the time of
     * the call; it then stays fixed on screen while the camera moves.
     */
    public void addEffect(int x, int y, int value, int flag, boolean mirror) {
        int[] effect = new int[fxValue + 1];
        effect[fxFlag] = flag;
        // spread out numbers that would overlap the previous one
        if (effectCount - 1 >= 0 && effectList[effectCount - 1][fxValue] != 0 && Math.abs(effectList[effectCount - 1][fxX] - (x - cameraX)) < 40) {
            // Jitter accumulates: three close hits could shift by +12, +30 and +45 in turn,
            // negative when mirror is set, and each spread one is also lifted up to 40 pixels.
            effectJitter += mirror ? -GameUtils.randomRange(0, 40) : GameUtils.randomRange(0, 40);
            effect[fxX] = x - cameraX + effectJitter;
            effect[fxY] = y - cameraY - GameUtils.randomRange(0, 40);
        } else {
            effectJitter = 0;
            effect[fxX] = x - cameraX;
            effect[fxY] = y - cameraY;
        }
        effect[fxPhase] = 0;
        effect[fxValue] = value;
        effectList[effectCount] = effect;
        ++effectCount;
    }

    /**
     * Stores the position in world coordinates; drawParticles subtracts the camera each frame.
     */
    public void addParticle(int x, int y, int value) {
        int[] particle = new int[partValue + 1];
        particle[partX] = x;
        particle[partY] = y;
        particle[partPhase] = 0;
        particle[partValue] = value;
        particleList[particleCount] = particle;
        ++particleCount;
    }

    /**
     * Stores a burst in world coordinates, like addParticle.
     */
    public void addBurst(int x, int y, int value) {
        int[] burst = new int[burstValue + 1];
        burst[burstX] = x;
        burst[burstY] = y;
        burst[burstPhase] = 0;
        burst[burstValue] = value;
        burstList[burstCount] = burst;
        ++burstCount;
    }

    /**
     * Writes into the next of three slots in rotation, replacing whatever was there and restarting
     * its timer.
     */
    public void pushMessage(String text) {
        messageTimers[messageWrite] = 0;
        messageLines[messageWrite] = text;
        ++messageWrite;
        if (messageWrite == 3) {
            messageWrite = 0;
        }

    }
}

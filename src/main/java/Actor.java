import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Base sprite class. Provides common rendering, animation,
 * collision detection, and tile-based physics.
 */
public class Actor {

    // ── Identity ──────────────────────────────────────────────────────────

    /** Reference to the owning scene/stage. */
    public Stage world;

    /** Index within the active sprites array. */
    public short index;

    /** Entity type identifier (index into the script table). */
    public short type;

    // ── Rendering / Animation ─────────────────────────────────────────────

    /** Spritesheet used for rendering. */
    public Sprite animation;

    /** Current animation action (row in the spritesheet). */
    public int animState;

    /** Previous animation action. */
    public int prevAnimState;

    /** Current frame index within the animation sequence. */
    public int frameIndex;

    /** Tile id of the current frame. */
    public int frameId;

    /** Frame timer counter. */
    public int frameTimer;

    /** Whether the animation loops. */
    public boolean looping = true;

    /** Set true when the animation reaches its last frame. */
    public boolean animEnded;

    // ── State / Type ──────────────────────────────────────────────────────

    /** Sub-type within the entity type. */
    public int subType;

    /** Collision group compared by overlaps() and attackHits(). */
    public int group;

    // ── Flags ─────────────────────────────────────────────────────────────

    /** Bit flags for entity behavior. */
    public int flags;

    /** Facing direction. */
    public boolean facingLeft;

    /** Vertical flip flag. */
    public boolean flipY;

    /** Visible flag. */
    public boolean visible = true;

    /** Whether the entity is alive. */
    public boolean alive;

    /** When set, the entity is defeated once its animation has ended. */
    public boolean defeatAtAnimEnd;

    /** Whether this entity is currently on screen. */
    public boolean onScreen = true;

    /** If true, position is screen-relative. */
    public boolean screenSpace = false;

    // ── Bounding boxes ────────────────────────────────────────────────────

    /** Hit/hurt bounding box: [dxLeft, dyTop, dxRight, dyBottom]. */
    public short[] hitBox = new short[0];

    /** Attack bounding box: [dxLeft2, dyTop2, dxRight2, dyBottom2]. */
    public short[] attackBox = new short[0];

    /** Parameters read with the entity's data. */
    public short[] params = new short[0];

    /** Frame rect data [left, right, top, bottom] per action, taken from the script table. */
    public short[] frameRects = new short[0];

    /** Current collision box offsets (direction-adjusted): [left, right, top, bottom]. */
    public short[] currentBox = new short[4];

    /** Copy of GameCore.dialogTable for type 1. */
    public short[][] frameMarks = new short[0][];

    // ── Physics ───────────────────────────────────────────────────────────

    /** Whether other entities collide with this one. */
    public boolean collidable = true;

    /** Draw priority: Stage.isBefore draws lower values first. */
    public int drawOrder;

    /** Set while the type 1 hit box top is halved (action 5). Shared by all actors. */
    public static boolean halvedY;

    public static int stateTimer = 0;
    public static int stateTimerLength = 0;

    /** Horizontal speed given to shots spawned by spawnShot(). */
    public static int kickSpeed = 10;

    /** X offset at which shots spawn. */
    public static int spawnOffset = 35;

    /** Drop modes for ItemSprite's minion drop: at the feet, or scattered with a random speed. */
    public static int DROP_AT_FEET = 0;
    public static int DROP_SCATTER = 1;

    /** Per-actor timers and offsets that Stage.placeSprite clears when it revives an actor. */
    public int actionTimer, attackTimer, hurtTimer, stunTimer, chargeTimer, dashTimer, jumpTimer;
    public int cooldown, flashTimer, idleTimer, aiTimer, shakeX, shakeY, shakeTimer;

    /** State (behaviour phase) set by setState(). */
    public int state;

    public int hitCount;

    public int pendingHits;

    /** Previous state value. */
    public int prevState;

    /** Displacement applied this tick (X). */
    public int velX;

    /** Displacement applied this tick (Y). */
    public int velY;

    /** Acceleration X. */
    public int accelX;

    /** Acceleration Y. */
    public int accelY;

    /** True if entity is on solid ground. */
    public boolean grounded;

    public int delayTicks;

    public static int shortRange = 8;

    public static int longRange = 15;

    public int scale = 1;

    public boolean hasGravity = true;

    // ── Position ──────────────────────────────────────────────────────────

    /** World X position (pixels). */
    public int posX;

    /** World Y position (pixels). */
    public int posY;

    /** X before the last update. */
    public int prevX;

    /** Y before the last update. */
    public int prevY;

    /** Target X used by snapToTarget(). */
    public int targetX;

    /** Target Y used by snapToTarget(). */
    public int targetY;

    /** Speed X. */
    public int speedX;

    /** Speed Y. */
    public int speedY;

    /** Horizontal speed set by the shot spawners. */
    public int knockX;

    /** Vertical speed that goes with knockX. */
    public int knockY;

    /** Culling margin: entity is culled if beyond screen + margin. */
    public static int cullMargin = 160;

    // ── Relative position ─────────────────────────────────────────────────

    /** Relative offset from hero (X). */
    public int relX;

    public int lockTimer;

    /** Relative offset from hero (Y). */
    public int relY;

    // ── Stats / Combat ────────────────────────────────────────────────────

    public static int jumpHeight = 30;

    public static int minSpeed = 10;

    public int shieldCount;

    /** Current HP. */
    public int hp;

    public int hpBeforeHit;

    /** Maximum HP. */
    public int maxHp;

    /** Current MP. */
    public int mp;

    /** Maximum MP. */
    public int maxMp;

    /** Attack stat. */
    public int attack;

    /** Character level. */
    public int level;

    /** Defense stat. */
    public int defense;

    /** Agility stat. */
    public int agility;

    /** Luck stat. */
    public int luck;

    /** Experience points. */
    public int exp;

    public int expGain;

    /** State value set by the spawn helpers. */
    public int kind;

    public int bonus;

    public int spawnTicks;

    /** Selected flag. */
    public boolean selected;

    public static boolean confirmed;

    // ── Shared state ──────────────────────────────────────────────────────

    public static int sceneId = 0;
    public static int stage = 1;

    public static final int[] indicatorValues = new int[10];

    public static int indicatorCount, indicatorValue, debugCountC, debugCountD;

    // ── Constructor ───────────────────────────────────────────────────────

    public Actor() {
    }

    public Actor(Stage world) {
        this.world = world;
    }

    // ── Lifecycle methods ─────────────────────────────────────────────────

    /**
     * Reads the entity's data from the stream.
     */
    public void load(DataInputStream stream, int paramCount) throws IOException {
        // Record layout, read in this order: action (u8), sub-type (s8), flags (int), one skipped
        // byte, x and y (shorts), hit box and attack box (four shorts each), then paramCount
        // shorts. That is 27 + 2 × paramCount bytes.
        animState = stream.readUnsignedByte();

        subType = stream.readByte();
        flags = stream.readInt();

        // flags keeps every bit, so bits such as 0x100 (end event and actor contact) and 0x400
        // (target snap) stay readable through it.
        facingLeft = (flags & 0x0001) != 0;
        flipY = (flags & 0x0002) != 0;
        alive = (flags & 0x0004) != 0;
        visible = (flags & 0x0008) != 0;
        defeatAtAnimEnd = (flags & 0x0040) != 0;
        screenSpace = (flags & 0x0080) != 0;

        stream.skipBytes(1);

        // Read position
        posX = stream.readShort();
        posY = stream.readShort();

        // Read hit box (left, top, width, height -> left, top, right, bottom)
        hitBox = new short[4];
        // The stream stores a width and height; the right and bottom edges are derived from them.
        // For example, left -10 with width 20 gives right 10. Sums past the short range wrap.
        hitBox[0] = stream.readShort();
        hitBox[1] = stream.readShort();
        hitBox[2] = stream.readShort();
        hitBox[2] = (short) (hitBox[0] + hitBox[2]); // right
        hitBox[3] = stream.readShort();
        hitBox[3] = (short) (hitBox[1] + hitBox[3]); // bottom

        // Read attack box
        attackBox = new short[4];
        attackBox[0] = stream.readShort();
        attackBox[1] = stream.readShort();
        attackBox[2] = stream.readShort();
        attackBox[2] = (short) (attackBox[0] + attackBox[2]);
        attackBox[3] = stream.readShort();
        attackBox[3] = (short) (attackBox[1] + attackBox[3]);

        // Read parameters
        if (paramCount != 0) {
            // With paramCount 0, params keeps its earlier array.
            params = new short[paramCount];
            for (int i = 0; i < paramCount; i++) {
                params[i] = stream.readShort();
            }
        }

        // Load entity-specific data from GameCore
        if (type < GameCore.scriptTable.length) {
            frameRects = GameCore.scriptTable[type];
        }
        if (type == 1) {
            frameMarks = new short[GameCore.dialogTable.length][];
            for (int ai = 0; ai < GameCore.dialogTable.length; ai++) {
                frameMarks[ai] = new short[GameCore.dialogTable[ai].length];
                for (int ti = 0; ti < GameCore.dialogTable[ai].length; ti++) {
                    frameMarks[ai][ti] = GameCore.dialogTable[ai][ti];
                }
            }
        }
    }

    /**
     * Creates a copy of this entity.
     */
    public Actor copy() {
        return copyOf(this);
    }

    public Actor copyOf(Actor src) {
        // The copy is always a plain Actor. index, frameRects, frameMarks, currentBox, stats and
        // velocities keep their defaults. The box and param arrays are duplicated; world and
        // animation are shared.
        Actor dst = new Actor();

        dst.world = src.world;
        dst.type = src.type;

        dst.animation = src.animation;
        dst.animState = src.animState;
        dst.prevAnimState = src.prevAnimState;
        dst.frameIndex = src.frameIndex;
        dst.frameId = src.frameId;
        dst.frameTimer = src.frameTimer;
        dst.looping = src.looping;
        dst.animEnded = src.animEnded;

        dst.subType = src.subType;

        dst.group = src.group;

        dst.flags = src.flags;
        dst.facingLeft = src.facingLeft;
        dst.flipY = src.flipY;
        dst.visible = src.visible;
        dst.alive = src.alive;
        dst.onScreen = src.onScreen;
        dst.defeatAtAnimEnd = src.defeatAtAnimEnd;
        dst.screenSpace = src.screenSpace;

        dst.posX = src.posX;
        dst.posY = src.posY;
        dst.speedX = src.speedX;
        dst.speedY = src.speedY;

        dst.hitBox = new short[src.hitBox.length];
        System.arraycopy(src.hitBox, 0, dst.hitBox, 0, src.hitBox.length);

        dst.attackBox = new short[src.attackBox.length];
        System.arraycopy(src.attackBox, 0, dst.attackBox, 0, src.attackBox.length);

        dst.params = new short[src.params.length];
        System.arraycopy(src.params, 0, dst.params, 0, src.params.length);

        return dst;
    }

    /**
     * Set a boolean property by key.
     */
    public void setFlag(int key, boolean value) {
        // Keys 2 and 4 both set alive. Key 5 does not touch flags; it sets drawOrder to 30 or 20.
        if (key == 0) {
            this.facingLeft = value;
        } else if (key == 1) {
            this.flipY = value;
        } else if (key == 2 || key == 4) {
            // These are the same types that applyItem() rewards. Changing their alive state also
            // drops the world's focus target.
            if (type == 33 || type == 42 || type == 34 || type == 35
                    || type == 36 || type == 37 || type == 38 || type == 39 || type == 43) {
                world.focusTarget = null;
            }
            setAlive(value);
        } else if (key == 5) {
            if (value) {
                drawOrder = 30;
            } else {
                drawOrder = 20;
            }
        } else if (key == 3) {
            setVisible(value);
        } else if (key == 6) {
            defeatAtAnimEnd = value;
        } else if (key == 7) {
            screenSpace = value;
        } else {
            // Any other key is a bit mask, as getFlag reads it: setFlag(0x400, ...) writes bit 0x400.
            if (value) {
                flags |= key;
            } else {
                flags &= ~key;
            }
        }
    }

    /**
     * Get a boolean property by key.
     */
    public boolean getFlag(int key) {
        if (key == 0) return this.facingLeft;
        if (key == 1) return this.flipY;
        if (key == 2) return this.alive;
        if (key == 3) return this.visible;
        if (key == 6) return this.defeatAtAnimEnd;
        if (key == 7) return this.screenSpace;
        // Here key is a bit mask, as in setFlag's fallback. Keys 4 and 5 have no special case here
        // and test mask bits 0x4 and 0x5.
        return (flags & key) != 0;
    }

    /**
     * Set visible property. When hidden, fires trigger event 10.
     */
    public void setVisible(boolean value) {
        this.visible = value;
        if (!value) {
            // Object disappearing: notify trigger system
            world.eventActorType = type;
            world.eventActorIndex = index;
            world.eventActorState = animState;
            world.triggerEvent(10);
        }
    }

    /**
     * Set alive property directly.
     */
    public void setAlive(boolean value) {
        this.alive = value;
    }

    /**
     * Set defeated property. Gives an item reward if the sprite type
     * maps to an item, and notifies the script system.
     */
    public void setDefeated(boolean value) {
        // Update game stats based on entity type
        GameCore.hud.advanceProgress(type);

        // Check for item reward
        if (applyItem(type)) {
            // stageData[49] = 1 records that a reward was collected. interact() checks it before
            // the portal on a boss stage will open.
            GameCore.stageData[49] = 1;
            world.triggerEvent(3);
        }

        this.alive = value;
        collidable = false;
        onScreen = false;
        if (!value) {
            // Object disappearing: notify trigger system
            world.eventActorType = type;
            world.eventActorIndex = index;
            world.eventActorState = animState;
            world.triggerEvent(11);
        }
    }

    /**
     * Apply item reward based on entity type.
     * Returns true if this entity type corresponds to a collectible item.
     */
    private boolean applyItem(int type) {
        if (type == 33 || type == 42 || type == 34 || type == 35
                || type == 36 || type == 37 || type == 38 || type == 39 || type == 43) {
            // Types 42 and 43 reach addCounter with slot -1, because itemSlot has no case for them.
            int equipSlot = itemSlot(type);
            GameCore.hud.addCounter(equipSlot, 100);

            if (GameCore.isTimeLow()) {
                GameCore.hud.addAchievementProgress(GameCore.hud.mapKeyToType(type), Hud.TIER_HIGH);
            }

            if (type == 43) {
                GameCore.hud.addCounter(1, 0);
            }
            return true;
        }
        return false;
    }

    /**
     * 根据类型映射奖励品
     */
    private int itemSlot(int type) {
        // Types 33 to 39 map to slots 0 to 6; every other type gives -1.
        switch (type) {
            case 33: return 4;
            case 34: return 5;
            case 35: return 2;
            case 36: return 0;
            case 37: return 6;
            case 38: return 1;
            case 39: return 3;
            default: return -1;
        }
    }

    /**
     * Set a parameter.
     */
    public void setParam(int paramIndex, int value) {
        // Only the upper bound is checked; a negative index throws.
        if (paramIndex >= this.params.length) {
            return;
        }
        this.params[paramIndex] = (short) value;
    }

    /**
     * Get a parameter.
     */
    public short getParam(int paramIndex) {
        // -1 stands for an index past the end, but it cannot be told apart from a stored -1.
        if (paramIndex >= this.params.length) {
            return -1;
        }
        return this.params[paramIndex];
    }

    /**
     * Set animation action. Skips if already playing the same action
     * (unless forced). Validates index against frame data length.
     * Recalculates current collision box offsets for the new action.
     */
    public void setAnim(int action, boolean force) {
        if (!force && this.animState == action) {
            return;
        }
        // An action without a frame rect leaves currentBox unchanged, but animState still switches
        // below.
        if (action * 4 < frameRects.length) {
            boolean isHero = this.type == 1;
            if (isHero) {
                // Type 1 halves its hit box top for action 5 and restores it for action 0
                if (action == 5 && !halvedY) {
                    // Integer division truncates, so an odd top does not survive the round trip.
                    // For example, -25 halves to -12 and doubles back to -24.
                    this.hitBox[1] = (short) (this.hitBox[1] / 2);
                    halvedY = true;
                } else if (action == 0 && halvedY) {
                    this.hitBox[1] = (short) (this.hitBox[1] * 2);
                    halvedY = false;
                }

                if (!facingLeft) {
                    // frameRects holds [left, right, top, bottom] as distances, four shorts per
                    // action. Rect {10, 12, 30, 0} facing right gives currentBox {-10, 12, -30,
                    // 0}; facing left it gives {-12, 10, -30, 0}.
                    this.currentBox[0] = (short) -frameRects[action * 4];
                    this.currentBox[1] = frameRects[action * 4 + 1];
                    this.currentBox[2] = (short) -frameRects[action * 4 + 2];
                    this.currentBox[3] = frameRects[action * 4 + 3];
                } else {
                    // Facing the other way: swap left/right
                    this.currentBox[0] = (short) -frameRects[action * 4 + 1];
                    this.currentBox[1] = frameRects[action * 4];
                    this.currentBox[2] = (short) -frameRects[action * 4 + 2];
                    this.currentBox[3] = frameRects[action * 4 + 3];
                }
            } else if (facingLeft) {
                // Facing left
                this.currentBox[1] = frameRects[action * 4];
                this.currentBox[0] = (short) -frameRects[action * 4 + 1];
                this.currentBox[2] = (short) -frameRects[action * 4 + 2];
                this.currentBox[3] = frameRects[action * 4 + 3];
            } else {
                // Facing right
                this.currentBox[1] = frameRects[action * 4 + 1];
                this.currentBox[0] = (short) -frameRects[action * 4];
                this.currentBox[2] = (short) -frameRects[action * 4 + 2];
                this.currentBox[3] = frameRects[action * 4 + 3];
            }
        }
        if (this.type == 1) {
            // Type 1 gets fresh copies of the dialog table on every setAnim call, even when the
            // action is unchanged but forced.
            this.frameMarks = new short[GameCore.dialogTable.length][];
            for (int ai = 0; ai < GameCore.dialogTable.length; ai++) {
                this.frameMarks[ai] = new short[GameCore.dialogTable[ai].length];
                for (int ti = 0; ti < GameCore.dialogTable[ai].length; ti++) {
                    this.frameMarks[ai][ti] = GameCore.dialogTable[ai][ti];
                }
            }
        }
        // prevAnimState records the action being replaced, so a forced restart of the same action
        // makes both values equal.
        this.prevAnimState = this.animState;
        this.animState = action;
        this.frameIndex = 0;
        // Lower 10 bits hold the tile id
        this.frameId = animation.tileIndices[this.animState][0] & 0x3ff;
        this.frameTimer = 0;
        this.animEnded = false;
    }

    /**
     * Jump to specific frame within current animation. Wraps around
     * if frame >= total frames in current animation.
     */
    public void setFrame(int frame) {
        // The frame wraps by modulo, so frame 7 of a 5-frame animation becomes 2. A negative
        // frame gives a negative index and throws.
        int newFrame = frame % animation.tileIndices[animState].length;
        this.frameIndex = newFrame;
        this.frameId = animation.tileIndices[animState][newFrame] & 0x3ff;
        this.frameTimer = 0;
    }

    /**
     * Set animation action + frame in one call.
     */
    public void playAnim(int action, int frameIndex) {
        // force is true so the animation restarts even when the action is already playing.
        setAnim(action, true);
        setFrame(frameIndex);
    }

    /**
     * Advance animation by one tick. When frame timer expires,
     * move to next frame. At end of animation: fires event 9 if flag 0x100
     * is set; then returns to frame 0 if looping, else stays on the last frame.
     */
    public void tickAnim() {
        this.frameTimer = this.frameTimer + 1;
        if (animation != null) {
            int cellInfo = animation.tileIndices[animState][frameIndex] & 0xffff;
            // A duration of 0 still needs one tick, because frameTimer is at least 1 by the time
            // it is compared here.
            int duration = cellInfo >> 10;

            if (frameTimer >= duration) {
                frameIndex = frameIndex + 1;

                if (frameIndex >= animation.tileIndices[animState].length) {
                    animEnded = true;

                    // On a non-looping animation the index drops back to the last frame and the
                    // timer restarts, so the end is reached again every duration ticks. animEnded
                    // stays true and event 9 fires again each time.
                    if ((flags & 0x0100) != 0) {
                        // Fire trigger event 9
                        world.eventActorType = type;
                        world.eventActorIndex = index;
                        world.eventActorState = animState;
                        world.triggerEvent(9);
                    }

                    if (looping) {
                        frameIndex = 0;
                    } else {
                        frameIndex = frameIndex - 1;
                    }
                }

                frameId = animation.tileIndices[animState][frameIndex] & 0x3ff;
                frameTimer = 0;
            }
        }
    }

    /**
     * Render the entity at its position relative to camera.
     * Draws sprite frame + optional debug hit box overlay.
     */
    public void render(Graphics g, int cameraX, int cameraY) {
        int screenX = this.posX;
        int screenY = this.posY;
        if (!screenSpace) {
            screenX = this.posX - cameraX;
            screenY = this.posY - cameraY;
        }

        animation.paintFrame(g, screenX, screenY, facingLeft, flipY, frameId);

        // Advance animation unless paused; type 1 keeps animating while GameCore.ultimateActive is set
        boolean worldStopped = GameCore.ultimateActive;
        if (!Stage.inScript && !worldStopped || worldStopped && (type == 1)) {
            tickAnim();
        }

        // Debug overlay of the boxes
        if (world.showCollision) {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            // Draw hit box (green)
            g.setColor(0x00FF00);
            // hitBox is laid out [left, top, right, bottom].
            g.drawRect(screenX + hitBox[0],
                    screenY + hitBox[1] + GameCanvas.overlayOffsetY,
                    hitBox[2] - hitBox[0],
                    hitBox[3] - hitBox[1]);

            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            // Draw collision box (red)
            g.setColor(0xFF0000);
            // currentBox is laid out [left, right, top, bottom], unlike hitBox, so the index pairs
            // differ.
            g.drawRect(screenX + currentBox[0],
                    screenY + currentBox[2] + GameCanvas.overlayOffsetY,
                    currentBox[1] - currentBox[0],
                    currentBox[3] - currentBox[2]);
        }
    }

    // ── Physics update (called per tick) ──────────────────────────────────

    /**
     * Standard physics update: applies acceleration, clamps speed,
     * handles collision resolution, moves position, and checks
     * screen bounds for culling.
     */
    public void update() {
        // Type 0 actors never move or get culled.
        if (type == 0) {
            return;
        }

        this.prevX = posX;
        this.prevY = posY;

        // velX and velY take the speed from before applyAccel(), so this tick moves by the old
        // speed and the new acceleration first shows up in the next tick's step.
        this.velX = speedX;
        this.velY = speedY;

        applyAccel();

        // PRE-COLLISION: subclass hook before tile collision
        beforeMove();

        // Tile collision resolution
        collideLeft();
        collideRight();

        // World bounds clamping
        clampToBounds();

        // Vertical collision resolution
        collideVertical();

        // POST-COLLISION: subclass hook after tile collision
        afterMove();

        // Snap entities that are close to their target
        snapToTarget();

        // Apply velocity to position
        this.posX = posX + velX;
        this.posY = posY + velY;

        // Update on-screen status for culling
        updateOnScreen();
    }

    /**
     * Update onScreen flag based on entity AABB vs viewport + cullMargin.
     */
    public void updateOnScreen() {
        if (this.screenSpace) {
            // Screen-space actors are tested against 0..screen size. Others are tested against the
            // camera rectangle, widened by cullMargin on each side.
            this.onScreen = (this.posX + this.hitBox[2] >= -cullMargin) &&
                    (this.posX + this.hitBox[0] <= world.screenWidth + cullMargin) &&
                    (this.posY + this.hitBox[3] >= -cullMargin) &&
                    (this.posY + this.hitBox[1] <= world.screenHeight + cullMargin);
        } else {
            this.onScreen = (this.posX + this.hitBox[2] >= world.cameraX - cullMargin) &&
                    (this.posX + this.hitBox[0] <= world.cameraX + world.screenWidth + cullMargin) &&
                    (this.posY + this.hitBox[3] >= world.cameraY - cullMargin) &&
                    (this.posY + this.hitBox[1] <= world.cameraY + world.screenHeight + cullMargin);
        }
    }

    /**
     * Apply acceleration to speed components with caps.
     */
    public void applyAccel() {
        this.speedX = speedX + accelX;
        // Speed is capped only in the direction of the acceleration. A speed already past the cap
        // while accelerating the other way is left as is. For example, speedY 17 with accelY 10
        // becomes 19.
        if (accelX > 0 && speedX > 20) {
            this.speedX = 20;
        } else if (accelX < 0 && speedX < -20) {
            this.speedX = -20;
        }

        this.speedY = speedY + accelY;
        if (accelY > 0 && speedY > 19) {
            speedY = 19;
        } else if (accelY < 0 && speedY < -19) {
            speedY = -19;
        }
    }

    /**
     * Snap entities that are approaching their movement target
     * but would overshoot on the next step.
     */
    public void snapToTarget() {
        if (getFlag(0x0400)) {
            // The snap happens within the larger of |speed| and 20 pixels. For example, at speed 5
            // a target 18 pixels away snaps at once.
            if (Math.abs(posX - targetX) <= Math.abs(speedX) ||
                    Math.abs(posX - targetX) <= 20) {
                posX = targetX;
                velX = 0;
            }
            if (Math.abs(posY - targetY) <= Math.abs(speedY) ||
                    Math.abs(posY - targetY) <= 20) {
                posY = targetY;
                velY = 0;
            }
            if (posX == targetX && posY == targetY) {
                velX = 0;
                velY = 0;
                speedX = 0;
                speedY = 0;
                setFlag(0x0400, false);
            }
        }
    }

    /**
     * Clamp the entity to world bounds. Stops movement at edges.
     */
    public void clampToBounds() {
        // The left and top edges stop movement with velocity 0 and do not push the actor back in.
        if (posX + hitBox[0] + velX <= 0) {
            speedX = 0;
            velX = 0;
        } else if (posX + hitBox[2] + velX >= world.maxWidth) {
            speedX = 0;
            // This stops the right edge one pixel short of maxWidth. For example, posX 100, hitBox
            // right 10, velX 15 and maxWidth 120 give velX 9, leaving the edge at 119.
            velX = world.maxWidth - (posX + hitBox[2]) - 1;
        }
        if (posY + hitBox[1] + velY <= 0) {
            speedY = 0;
            velY = 0;
        } else if (posY + hitBox[3] + velY >= world.maxHeight) {
            speedY = 0;
            velY = world.maxHeight - (posY + hitBox[3]) - 1;
        }
    }

    /**
     * Check if the next step reaches a world edge in X.
     */
    public boolean atWorldEdgeX() {
        // The check uses speedX rather than velX, so it reports whether the next full step would
        // reach a world edge. interact() uses it to detect the hero walking off the edge.
        if (posX + hitBox[0] + speedX <= 0) {
            return true;
        }
        if (posX + hitBox[2] + speedX >= world.maxWidth) {
            return true;
        }
        return false;
    }

    // ── Hook overrides (override in subclasses) ───────────────────────────

    /** Called when entity touches the ground. */
    public void onLanded() {
    }

    /** Called when entity hits a wall on the left (horizontal collision). */
    public void onWallLeft() {
    }

    /** Called when entity hits a wall on the right (horizontal collision). */
    public void onWallRight() {
    }

    /** Empty hook for subclasses. */
    public void onRemove() {
    }

    // ── Collision detection ───────────────────────────────────────────────

    /**
     * Check if this entity overlaps another entity.
     *
     * @param other         other entity
     * @param ignoreGroup if true, the groups are not compared
     * @return true if bounding boxes intersect and groups match
     */
    public boolean overlaps(Actor other, boolean ignoreGroup) {
        if (other == null) {
            return false;
        }
        boolean collision = GameUtils.rectsOverlap(
                posX + hitBox[0], posY + hitBox[1],
                posX + hitBox[2], posY + hitBox[3],
                other.posX + other.hitBox[0], other.posY + other.hitBox[1],
                other.posX + other.hitBox[2], other.posY + other.hitBox[3]);

        if (ignoreGroup) {
            return collision;
        }
        return (this.group == other.group) && collision;
    }

    /**
     * Check if this entity's attack box overlaps another entity's hit box.
     */
    public boolean attackHits(Actor other, boolean ignoreGroup) {
        if (other == null) {
            return false;
        }
        boolean hit = GameUtils.rectsOverlap(
                posX + attackBox[0], posY + attackBox[1],
                posX + attackBox[2], posY + attackBox[3],
                other.posX + other.hitBox[0], other.posY + other.hitBox[1],
                other.posX + other.hitBox[2], other.posY + other.hitBox[3]);

        if (ignoreGroup) {
            return hit;
        }
        return (this.group == other.group) && hit;
    }

    // ── Config init ───────────────────────────────────────────────────────

    /**
     * Type-specific initialization based on flags.
     */
    public void initType() {
        // The flag tests have no effect; only the type switch sets anything.
        if ((flags & 0x0020) != 0) {
        }

        if ((flags & 0x0800) != 0 || (flags & 0x1000) != 0 || (flags & 0x4000) != 0) {
        }

        switch (type) {
            case 0x04:
            case 0x29:
                // accelY 10 reaches the 19 speed cap in applyAccel after two ticks from rest.
                this.accelY = Minion.gravity;
                break;
            default:
                break;
        }
    }

    // ── Combat / interaction ──────────────────────────────────────────────

    /**
     * Entity-specific interaction on hero contact.
     */
    public void interact() {
        switch (this.type) {
            case 0x00: // Portal / level transition

                if (GameCore.isBossStage()) {
                    // The portal needs the reward collected, the hero overlapping it, the hero
                    // pressing against a world X edge, and the hero grounded. params[0..3] must
                    // exist.
                    if (GameCore.stageData[49] == 1 && overlaps(world.currentSprite, true) && world.currentSprite.atWorldEdgeX() && world.currentSprite.grounded) {
                        // hasKey makes the status dialog show only once in these scenes.
                        if ((GameCore.sceneId == 0x13 || GameCore.sceneId == 0x33 || GameCore.sceneId == 0x52 || GameCore.sceneId == 0x7A || GameCore.sceneId == 0x9E || GameCore.sceneId == 0xC7 || GameCore.sceneId == 0xEB || GameCore.sceneId == 0x111 || GameCore.sceneId == 0x120) && !GameCore.hasKey) {
                            GameCore.hud.drawStatusDialog(GameCore.graphics, GameCore.countBonuses());
                            GameCore.hasKey = true;
                        }
                        // Facing left needs handleSmsPrompt to return true before entering; facing
                        // right enters at once.
                        if (world.currentSprite.facingLeft) {
                            if (GameCore.handleSmsPrompt(GameCore.graphics, 1)) {
                                GameCore.enterSubScene(params[0], params[1], params[2], params[3]);
                            }
                        } else if (!world.currentSprite.facingLeft) {
                            GameCore.enterSubScene(params[0], params[1], params[2], params[3]);
                        }
                    }
                } else if (overlaps(world.currentSprite, true) && world.currentSprite.atWorldEdgeX() && world.currentSprite.grounded) {
                    GameCore.enterSubScene(params[0], params[1], params[2], params[3]);
                } else if (GameCore.sceneId == 9 && GameCore.stageData[56] == 0) {
                    // The tip shows only while the hero is at the edge and moving, that is, with
                    // speedX nonzero.
                    if ((world.currentSprite.atWorldEdgeX() && world.currentSprite.speedX > 0) || (world.currentSprite.atWorldEdgeX() && world.currentSprite.speedX < 0)) {
                        if (world.currentSprite.grounded) {
                            UiRenderer.textColor = 0xFFFFFF;
                            UiRenderer.showTip(GameCore.graphics, "\u8bf7\u5148\u5bf9\u8bdd", 100);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Check standard collision triggers: hero contact, attack, generic collision.
     */
    public void checkTriggers() {
        // 直接碰撞
        if (overlaps(world.currentSprite, true)) {
            world.eventActorType = type;
            world.eventActorIndex = index;
            world.eventActorState = animState;
            // entryIndex is set only on hero contact, not on attack hits.
            GameCore.entryIndex = index;
            world.triggerEvent(4);
        }

        // 攻击触发
        if (attackHits(world.currentSprite, true)) {
            world.eventActorType = type;
            world.eventActorIndex = index;
            world.eventActorState = animState;
            world.triggerEvent(5);
        }

        // Contact with other alive entities that also have flag 0x100
        if ((flags & 0x0100) != 0) {
            // Only the first visibleCount slots are scanned. Each pair of flagged actors reports
            // from both sides, since each runs its own checkTriggers.
            for (int i = 0; i < world.visibleCount; i++) {
                if (world.activeSprites[i] == null) {
                    continue;
                }
                if (world.activeSprites[i].alive && (world.activeSprites[i].flags & 0x0100) != 0) {
                    // 触碰
                    if (overlaps(world.activeSprites[i], true)) {
                        world.eventActorType = type;
                        world.eventActorIndex = index;
                        world.eventActorState = animState;
                        world.otherActorType = world.activeSprites[i].type;
                        world.otherActorIndex = world.activeSprites[i].index;
                        world.otherActorState = world.activeSprites[i].animState;
                        world.triggerEvent(6);
                    }
                    // 攻击
                    if (attackHits(world.activeSprites[i], true)) {
                        world.eventActorType = type;
                        world.eventActorIndex = index;
                        world.eventActorState = animState;
                        world.otherActorType = world.activeSprites[i].type;
                        world.otherActorIndex = world.activeSprites[i].index;
                        world.otherActorState = world.activeSprites[i].animState;
                        world.triggerEvent(7);
                    }
                }
            }
        }

        // With defeatAtAnimEnd set, the end of the animation defeats this actor.
        if (defeatAtAnimEnd && animEnded) {
            setDefeated(false);
        }
    }

    // ── Post-move hook ────────────────────────────────────────────────────

    /**
     * Override this hook to implement post-movement logic.
     * Called after the tile collision checks and before position update.
     */
    public void afterMove() {
    }

    // ── Pre-move hook ──────────────────────────────────────────────────────

    /**
     * Override this hook to implement pre-movement logic.
     * Called before collideLeft/Right/Bottom in the update() flow.
     */
    public void beforeMove() {
    }

    // ── State ─────────────────────────────────────────────────────────────

    /**
     * Set the entity's state. Stores old state before updating.
     */
    public void setState(int newState) {
        this.prevState = state;
        this.state = newState;
    }

    // ── Hit hooks ─────────────────────────────────────────────────────────

    /**
     * Override this hook to take a hit from another entity and return whether it was taken;
     * the base returns false.
     */
    public boolean takeHit(Actor attacker) {
        return false;
    }

    /**
     * Checks the current box against the other entities and calls
     * onHitLanded() when an entity takes the hit.
     */
    public void resolveOverlaps() {
        int[] count = new int[1];
        // getSprites returns its entry count through the one-element count array.
        Actor[] others = world.getSprites(count);
        for (int i = 0; i < count[0]; i++) {
            Actor other = others[i];
            if (isIgnored(other)) continue;
            if (other != null && overlaps(other, 0)) {
                if (other.takeHit(this)) {
                    onHitLanded(this);
                }
            }
        }
    }

    // ── Hit helpers ───────────────────────────────────────────────────────

    /**
     * Returns true if the other entity is skipped by resolveOverlaps().
     */
    public boolean isIgnored(Actor other) {
        // A true result means the entity is left out: null, dead, non-collidable, this actor, the
        // hero, types 7 to 12, or state 2 unless this actor is type 0x2C.
        if (other == null || !other.alive || !other.collidable || other == this || other == world.currentSprite || other.type == 0x07 || other.type == 0x08 || other.type == 0x09 || other.type == 0x0A || other.type == 0x0B || other.type == 0x0C || (other.state == 0x02 && this.type != 0x2C)) {
            return true;
        }
        return false;
    }

    /**
     * Current box check against an entity that can be hit.
     */
    public boolean hitWithBox(Actor other) {
        if (other != null && other.canBeHit()) {
            if (overlaps(other, 0)) {
                if (other.takeHit(this)) {
                    return onHitLanded(this);
                }
            }
        }
        return false;
    }

    /**
     * Hit box check against an entity that can be hit.
     */
    public boolean hitWithBody(Actor other) {
        if (other != null && other.canBeHit()) {
            if (overlaps(other, 1)) {
                if (other.takeHit(this)) {
                    return onHitLanded(this);
                }
            }
        }
        return false;
    }

    /**
     * Override this hook to specify whether hitWithBox and hitWithBody
     * reach this entity.
     */
    public boolean canBeHit() {
        return false;
    }

    /**
     * Pushes the other entity horizontally out of this entity's current box.
     */
    public void pushAside(Actor other) {
        int minDx = currentBox[0];
        int maxDx = currentBox[1];
        int minDy = currentBox[2];
        int maxDy = currentBox[3];

        int aLeft = minDx + posX;
        int aRight = maxDx + posX;
        int aTop = minDy + posY;
        int aBottom = maxDy + posY;

        int bDxLeft = other.hitBox[0];
        int bDxRight = other.hitBox[2];
        int bDyTop = other.hitBox[1];
        int bDyBottom = other.hitBox[3];
        int bLeft = bDxLeft + other.posX;
        int bRight = bDxRight + other.posX;
        int bTop = bDyTop + other.posY;
        int bBottom = bDyBottom + other.posY;

        // Overlap check
        if (bRight >= aLeft && bLeft <= aRight && bBottom >= aTop && bTop <= aBottom) {
            // Push other entity to prevent penetration
            if (bRight >= aLeft && bLeft < aLeft) {
                // Only X is corrected. For example, aLeft 100, bLeft 90 and bRight 104 move the
                // other actor left by 4.
                other.posX -= (bRight - aLeft);
            } else if (bLeft <= aRight && bRight > aRight) {
                other.posX += (aRight - bLeft);
            }
        }
    }

    /**
     * Override this hook to handle collision with another entity.
     */
    public boolean onHitLanded(Actor other) {
        return false;
    }

    // ── AABB overlap ──────────────────────────────────────────────────────

    /**
     * Generic collision check between this entity and another.
     * The collision mode determines which boxes are compared:
     * 0 = current bounding box vs other's hit box
     * 1 = hit box vs other's hit box
     */
    public boolean overlaps(Actor other, int mode) {
        short dxLeft = 0, dxRight = 0, dyTop = 0, dyBottom = 0;
        int thisLeft = 0, thisRight = 0, thisTop = 0, thisBottom = 0;
        int otherLeft, otherRight, otherTop, otherBottom;

        if (mode == 1) {
            dxLeft = hitBox[0];
            dxRight = hitBox[2];
            dyTop = hitBox[1];
            dyBottom = hitBox[3];
        } else if (mode == 0) {
            dxLeft = currentBox[0];
            dxRight = currentBox[1];
            dyTop = currentBox[2];
            dyBottom = currentBox[3];
        }

        thisLeft = dxLeft + posX;
        thisRight = dxRight + posX;
        thisTop = dyTop + posY;
        thisBottom = dyBottom + posY;

        short dxLeft2 = other.hitBox[0];
        short dxRight2 = other.hitBox[2];
        short dyTop2 = other.hitBox[1];
        short dyBottom2 = other.hitBox[3];

        // Zero-width or zero-height boxes never overlap. Any mode other than 0 or 1 leaves this
        // box empty, so the result is always false.
        if ((dxLeft2 == dxRight2) || (dyTop2 == dyBottom2) ||
                (thisLeft == thisRight) || (thisTop == thisBottom)) {
            return false;
        }

        otherLeft = dxLeft2 + other.posX;
        otherRight = dxRight2 + other.posX;
        otherTop = dyTop2 + other.posY;
        otherBottom = dyBottom2 + other.posY;

        // Edges are inclusive, so boxes that only touch count as overlapping.
        return (otherRight >= thisLeft) && (otherLeft <= thisRight) &&
                (otherBottom >= thisTop) && (otherTop <= thisBottom);
    }

    // ── Tile-based physics ────────────────────────────────────────────────

    /**
     * Check horizontal collision with tiles on the left side.
     */
    public void collideLeft() {
        // With speedX exactly 0, both collideLeft and collideRight run.
        if (speedX > 0) {
            return;
        }

        int checkLeft = posX + velX + hitBox[0];
        int checkRight = posX + velX + hitBox[2];
        int midY = posY + hitBox[1] - 1;
        int bottomY = posY + hitBox[3] - 1;

        int tileLeft = checkLeft / world.tileMap.cellWidth;
        int tileTop = midY / world.tileMap.cellHeight;
        int tileRight = checkRight / world.tileMap.cellWidth;
        int tileBottom = bottomY / world.tileMap.cellHeight;

        // Clamping keeps the lookup inside the collision layer, so positions off the map test the
        // border tiles instead of indexing out of range.
        tileLeft = GameUtils.clamp(tileLeft, 0, world.tileMap.columns - 1);
        tileRight = GameUtils.clamp(tileRight, 0, world.tileMap.columns - 1);
        tileTop = GameUtils.clamp(tileTop, 0, world.tileMap.rows - 1);
        tileBottom = GameUtils.clamp(tileBottom, 0, world.tileMap.rows - 1);

        // Rows span from one pixel above the hit box top to one pixel above its bottom, at the
        // current posY. Vertical movement this tick is not taken into account.
        for (int row = tileTop; row <= tileBottom; row++) {
            for (int col = tileRight; col >= tileLeft; col--) {
                byte tile = world.tileMap.collisionLayer.tileIndices[row * world.tileMap.columns + col];
                // Tile values 0 to 3 block horizontal movement; any other value is passable.
                if (tile != 0 && tile != 1 && tile != 2 && tile != 3) {
                    continue;
                }
                speedX = 0;
                // This puts the left edge one pixel past the blocking tile. For example, col 3,
                // cellWidth 16 and left edge 70 give velX -5, leaving the left edge at 65.
                velX = (col + 1) * world.tileMap.cellWidth - (posX + hitBox[0]) + 1;
                onWallLeft();
                return;
            }
        }
    }

    /**
     * Check horizontal collision with tiles on the right side.
     */
    public void collideRight() {
        if (speedX < 0) {
            return;
        }

        int checkLeft = posX + velX + hitBox[0];
        int checkRight = posX + velX + hitBox[2];
        int midY = posY + hitBox[1] - 1;
        int bottomY = posY + hitBox[3] - 1;

        int tileLeft = checkLeft / world.tileMap.cellWidth;
        int tileTop = midY / world.tileMap.cellHeight;
        int tileRight = checkRight / world.tileMap.cellWidth;
        int tileBottom = bottomY / world.tileMap.cellHeight;

        tileLeft = GameUtils.clamp(tileLeft, 0, world.tileMap.columns - 1);
        tileRight = GameUtils.clamp(tileRight, 0, world.tileMap.columns - 1);
        tileTop = GameUtils.clamp(tileTop, 0, world.tileMap.rows - 1);
        tileBottom = GameUtils.clamp(tileBottom, 0, world.tileMap.rows - 1);

        for (int row = tileTop; row <= tileBottom; row++) {
            for (int col = tileLeft; col <= tileRight; col++) {
                byte tile = world.tileMap.collisionLayer.tileIndices[row * world.tileMap.columns + col];
                if (tile != 0 && tile != 1 && tile != 2 && tile != 3) {
                    continue;
                }
                speedX = 0;
                // This stops the right edge one pixel before the tile. For example, col 5,
                // cellWidth 16 and right edge 70 give velX 9, leaving the right edge at 79.
                velX = col * world.tileMap.cellWidth - (posX + hitBox[2]) - 1;
                onWallRight();
                return;
            }
        }
    }

    /**
     * Check downward collision with tiles.
     */
    public void collideVertical() {
        // grounded is cleared only when moving up. A fall with no blocking tile below leaves
        // grounded at whatever value it had before.
        if (velY < 0) {
            grounded = false;
            return;
        }

        int checkLeft = posX + velX + hitBox[0];
        int checkRight = posX + velX + hitBox[2];
        int topY = posY + hitBox[3];
        // The scan runs from the row under the current bottom edge to the row under the bottom
        // edge after this tick's velY. That covers every tile the feet would pass through in one
        // step.
        int bottomY = posY + velY + hitBox[3];

        int tileLeft = checkLeft / world.tileMap.cellWidth;
        int tileTop = topY / world.tileMap.cellHeight;
        int tileRight = checkRight / world.tileMap.cellWidth;
        int tileBottom = bottomY / world.tileMap.cellHeight;

        tileLeft = GameUtils.clamp(tileLeft, 0, world.tileMap.columns - 1);
        tileRight = GameUtils.clamp(tileRight, 0, world.tileMap.columns - 1);
        tileTop = GameUtils.clamp(tileTop, 0, world.tileMap.rows - 1);
        tileBottom = GameUtils.clamp(tileBottom, 0, world.tileMap.rows - 1);

        if (speedX > 0) {
            // Moving right: check from right to left
            for (int row = tileTop; row <= tileBottom; row++) {
                for (int col = tileRight; col >= tileLeft; col--) {
                    byte tile = world.tileMap.collisionLayer.tileIndices[row * world.tileMap.columns + col];
                    // Only tile values 0 and 1 stop a fall. Values 2 and 3 block sideways movement
                    // in collideLeft/collideRight but can be passed from above.
                    if (tile != 0 && tile != 1) {
                        continue;
                    }
                    // velY depends only on the row found, so the column order does not change the
                    // result. For example, row 6 with cellHeight 16 and bottom edge 90 gives velY
                    // 6, which puts the bottom edge on pixel 96.
                    velY = row * world.tileMap.cellHeight - (posY + hitBox[3]);
                    grounded = true;
                    onLanded();
                    return;
                }
            }
        } else {
            // Moving left/neutral
            for (int row = tileTop; row <= tileBottom; row++) {
                for (int col = tileLeft; col <= tileRight; col++) {
                    byte tile = world.tileMap.collisionLayer.tileIndices[row * world.tileMap.columns + col];
                    if (tile != 0 && tile != 1) {
                        continue;
                    }
                    velY = row * world.tileMap.cellHeight - (posY + hitBox[3]);
                    grounded = true;
                    onLanded();
                    return;
                }
            }
        }
    }

    // ── Event handlers (override in subclasses) ───────────────────────────

    /** Show damage number with color based on comparison to hero's attack. */
    public void showDamageNumber(int value) {
        int absValue = value;
        if (absValue < 0) {
            absValue = -absValue;
        }
        absValue = absValue % 10000;
        int thousands = absValue / 1000;
        int hundreds = (absValue - thousands * 1000) / 100;
        int tens = (absValue - thousands * 1000 - hundreds * 100) / 10;

        // Values above the hero's attack use effect style 1, others style 0.
        if (value > world.currentSprite.getAttack()) {
            // The number is centred using up to three digit widths. For example, 45 uses 2 widths,
            // while 1005 and 7 use 1, because thousands are not counted.
            world.addEffect(
                    (posX - (Stage.digitSpacing * (hundreds == 0 ? (tens == 0 ? 1 : 2) : 3) / 2)),
                    posY - Stage.effectOffsetY, absValue, 1, facingLeft);
        } else {
            world.addEffect(
                    (posX - (Stage.digitSpacing * (hundreds == 0 ? (tens == 0 ? 1 : 2) : 3) / 2)),
                    posY - Stage.effectOffsetY, absValue, 0, facingLeft);
        }
    }

    public void showGoldGain(int value) {
        // The hero's addGold receives the signed value; only the display uses the absolute value
        // mod 1000.
        world.currentSprite.addGold(value);

        int absValue = value;
        if (absValue < 0) {
            absValue = -absValue;
        }
        absValue = absValue % 1000;

        world.addParticle(posX, posY - 30, absValue); // 恢复值显示
    }

    public void showExpGain(int value) {
        // The burst count is the number of 100-exp boundaries crossed, with a minimum of 1. For
        // example, exp 250 plus 180 gives 2, and exp 250 plus 30 gives 1. It is computed before
        // addExp can change exp.
        world.addBurst(world.currentSprite.facingLeft ? world.currentSprite.posX + 30 : world.currentSprite.posX - 30, world.currentSprite.posY - 20, ((world.currentSprite.exp + value) / 100 - world.currentSprite.exp / 100) > 0 ? ((world.currentSprite.exp + value) / 100 - world.currentSprite.exp / 100) : 1);
        world.currentSprite.addExp(value);
    }

    /** Stores the offset from a point 30 pixels above the hero. */
    public void alignAbovePlayer() {
        // The offset is taken against the hero's position after its next step. spawnEquipment and
        // spawnDrop use the sign of relX to pick a horizontal direction.
        relX = posX - (world.currentSprite.posX + world.currentSprite.speedX);
        relY = posY - (world.currentSprite.posY - 30 + world.currentSprite.speedY);
    }

    /** Stores the offset from the hero. */
    public void alignToPlayer() {
        relX = posX - (world.currentSprite.posX + world.currentSprite.speedX);
        relY = posY - world.currentSprite.posY;
    }

    /** Stores the offset from the hero. */
    public void alignToPlayerY() {
        relX = posX - (world.currentSprite.posX + world.currentSprite.speedX);
        relY = posY - world.currentSprite.posY;
    }

    /** Hook for subclasses that own child sprites: frees them; the base has none. */
    public void releaseChildren() {
    }

    public int getGold() {
        return 0;
    }

    public void addGold(int value) {
    }

    public boolean canAfford(int price) {
        if (world.currentSprite.getGold() >= price) {
            return true;
        }
        return false;
    }

    public int forgeChance(Hero item) {
        // For example, luck 20 and level 5 give 30 + 5 + 30 = 65. Levels above 11 lower the
        // result.
        return 30 + world.currentSprite.getLuck() / 4 + 5 * (11 - item.getLevel());
    }

    public static int forgePrice(Hero item) {
        // For example, level 4 and price 3 give 15.
        return (1 + item.getLevel()) * item.getPrice();
    }

    public int attackForLevel(int level) {
        // For example, level 10 gives 90 + 100 + 20 = 210.
        return 90 + 10 * level + (level * level) / 5;
    }

    public int hpForLevel(int level) {
        // For example, level 5 gives 40 + 100 + 40 = 180; maxHpForLevel is 7 times that, 1260.
        return 40 + 20 * level + level * level * 16 / 10;
    }

    public int maxHpForLevel(int level) {
        return (40 + 20 * level + level * level * 16 / 10) * 7;
    }

    public int scoreFor(int level) {
        // For example, level 10 against a hero at level 3 gives 10 × (100 - 10) = 900. A gap above
        // 70 levels makes the score negative.
        return level * (100 - Math.abs(level - world.currentSprite.level) * 10 / 7);
    }

    public void addExp(int value) {
    }

    public int getAttack() {
        return this.attack;
    }

    public int getAttackBase() {
        return this.attack;
    }

    public int getMp() {
        return this.mp;
    }

    public int getMaxMp() {
        return this.maxMp;
    }

    public int getExpPoints() {
        return exp / 100;
    }

    public int getExpNeeded() {
        if (level < 70) {
            // For example, level 10 gives 150 × 34 × 10 / 100 = 510. 16170 is the formula's value
            // at level 70, so the curve stays flat from there.
            return 150 * (14 + 2 * level) * level / 100;
        }
        return 16170;
    }

    public int getMaxHp() {
        return this.maxHp;
    }

    public int getLevel() {
        return this.level;
    }

    public int getDefenseValue() {
        return this.defense;
    }

    public int getAgility() {
        return this.agility;
    }

    public int getLuck() {
        return this.luck;
    }

    public void addHp(int amount) {
        this.hp += amount;
        // Only the upper bound is enforced; negative amounts can take hp below zero.
        if (this.hp > this.getMaxHp())
            this.hp = this.getMaxHp();
    }

    public void addMp(int amount) {
        // Only the upper bound is enforced; negative amounts can take mp below zero.
        this.mp += amount;
        if (this.mp > this.getMaxMp())
            this.mp = this.getMaxMp();
    }

    public boolean rollPassiveChance() {
        return (GameCore.rollPercent(GameCore.tables.findIndex(Hud.slots[0].getPassive()) + 1 * Hud.slots[0].getLevel()));
    }

    public void onPlayerTurn(boolean value) {
    }

    public void spawnHitEffect(int anim, int x, int y) {
        EnemySprite child = (EnemySprite) world.spawnSprite(2, anim, x, y);
        child.drawOrder = 15;
        child.kind = EnemySprite.STATE_IDLE;
        child = null;
    }

    public void spawnDamageEffect() {
        EnemySprite child = (EnemySprite) world.spawnSprite(2, 4, posX, posY - 30);
        child.drawOrder = 15;
        child.kind = EnemySprite.STATE_IDLE;
        child = null;
    }

    public void spawnItem(int itemId, int amount) {
        Minion child = (Minion) world.spawnSprite(41, itemId - 26, posX, posY);
        child.reset();
        child.kind = Minion.STATE_SHOP;
        child.itemId = itemId;
        child.drawOrder = 10;
        child.itemAmount = 0;
        child.onTick = true;
        child.itemAmount = amount;
        child.setState(0);
        child.alignAbovePlayer();
        child.speedY = -(GameUtils.randomRange(0, 100) % Minion.tossSpeedY);
        child.speedX = 0;
        child.readyToPick = true;
        child = null;
    }

    public void spawnEquipment(int itemId, int amount) {
        Minion child = null;
        // Item ids up to 19 use spawn sub-type 0, 20 to 22 use 3, 23 to 25 use 6, 55 uses 9 and 26
        // uses 1.
        if (itemId <= 19) {
            child = (Minion) world.spawnSprite(62, 0, posX, posY);
        } else if (itemId <= 22) {
            child = (Minion) world.spawnSprite(62, 3, posX, posY);
        } else if (itemId <= 25) {
            child = (Minion) world.spawnSprite(62, 6, posX, posY);
        } else if (itemId == 55) {
            child = (Minion) world.spawnSprite(62, 9, posX, posY);
        } else if (itemId == 26) {
            child = (Minion) world.spawnSprite(62, 1, posX, posY);
        }
        child.reset();
        child.kind = Minion.STATE_ITEM;
        child.itemId = itemId;
        child.onTick = true;
        child.drawOrder = 10;
        child.itemAmount = 0;
        child.itemAmount = amount;
        child.setState(0);
        child.alignAbovePlayer();
        int roll = GameUtils.randomRange(0, 100);
        // The speed moves the item in the direction given by the sign of relX, with a magnitude
        // below Minion.tossSpeedX. The upward speed is below Minion.tossSpeedY.
        child.speedX = child.relX > 0 ? (roll % Minion.tossSpeedX) : (-(roll % Minion.tossSpeedX));
        child.speedY = -(roll % Minion.tossSpeedY);
        child.readyToPick = true;
        child = null;
    }

    // 掉落道具
    public void spawnDrop(int spriteType, int itemId, int anim) {
        Minion child = (Minion) world.spawnSprite(spriteType, anim, posX, posY);
        child.reset();
        child.kind = Minion.STATE_ITEM;
        child.itemId = itemId;
        child.drawOrder = 10;
        child.itemAmount = 0;
        child.itemAmount = 0;
        child.setState(0);
        child.alignAbovePlayer();
        int roll = GameUtils.randomRange(0, 100);
        child.speedX = child.relX > 0 ? (roll % Minion.tossSpeedX) : (-(roll % Minion.tossSpeedX));
        child.speedY = -(roll % Minion.tossSpeedY);
        child.readyToPick = true;
        child = null;
    }

    /**
     * Spawns a shot in front of this entity.
     * @param kind
     */
    public void spawnShot(int kind) {
        // The shot starts spawnOffset pixels ahead of the facing side and carries this actor's
        // attack and level.
        EnemySprite child = (EnemySprite) world.spawnSprite(44, 6, (facingLeft ? this.posX - spawnOffset : this.posX + spawnOffset), posY);
        child.kind = kind;
        child.drawOrder = 9;
        child.facingLeft = facingLeft;
        child.knockX = facingLeft ? -kickSpeed : kickSpeed;
        child.knockY = 0;
        child.setState(0);
        child.bonus = 0;
        child.attack = attack;
        child.level = level;
        child = null;
    }

    /**
     * Spawns a shot at the given position that moves towards it.
     * @param kind
     */
    public void spawnShotAt(int kind, int x, int y, int speed) {
        // The shot spawns at the target point and targets the same point. Its knockX takes its
        // sign from this actor's facing.
        EnemySprite child = (EnemySprite) world.spawnSprite(44, 6, x, y);
        child.targetX = x;
        child.targetY = y;
        child.kind = kind;
        child.drawOrder = 9;
        child.facingLeft = facingLeft;
        child.speedX = 0;
        child.knockX = facingLeft ? -speed : speed;
        child.bonus = speed;
        child.spawnTicks = 0;
        child.knockY = 0;
        child.setState(0);
        child.level = level;
        child = null;
    }

    public void onReset() {
    }

    public void setItemAmount(int amount) {
    }

    public int getCurrentHp() {
        return hp;
    }

    public int getHpCap() {
        return maxHp;
    }

}

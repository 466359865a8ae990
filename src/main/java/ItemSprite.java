/**
 * ItemSprite - enemy sprite driven by a per-kind state machine.
 *
 * Each kind runs its own switch over the current state. The sprite
 * spawns projectiles, effects and minions, and drops items on defeat.
 */
public class ItemSprite extends Actor {

    // FIELDS

    /** Child sprite references, released in releaseChildren(). */
    EnemySprite heldSprite;

    /**
     * Only dropped by releaseChildren; unlike the held, shadow and aux sprites it is not marked
     * dead or non-collidable there.
     */
    EnemySprite targetSprite;

    /**
     * releaseChildren marks this sprite dead and non-collidable before dropping the reference.
     */
    EnemySprite shadow;

    /** Minion spawned on death. */
    Minion minion;

    /**
     * releaseChildren treats it like heldSprite and shadow: it is marked dead and non-collidable,
     * then the reference is dropped.
     */
    EnemySprite auxSprite;

    /** Guard sprites taken from the spawn parameters (kind 7). */
    ItemSprite[] guards;

    // CONSTANTS

    /** Horizontal knockback speed on death. */
    public static int DEATH_KNOCK_X = 10;
    /** Upward knockback speed on death. */
    public static int DEATH_KNOCK_Y = 20;
    /** Horizontal attack range. */
    public static int CLOSE_RANGE = 30;
    /** Vertical attack range. */
    public static int NEAR_RANGE = 5;
    /** Distance margin added to CLOSE_RANGE for aggro trigger. */
    public static int CLOSE_MARGIN = 10;
    /**
     * Loaded into bonus when a kind 4 sprite leaves state 8, so updateReturn gives up its flight
     * after at most 101 frames (bonus 100 counted down to -1).
     */
    public static int RETURN_FRAMES = 100;
    /** Divisor turning a distance into a speed. */
    public static int SPEED_DIVISOR = 8;
    /** Patrol movement speed in pixels per frame. */
    public static int PATROL_SPEED = 2;
    /** Slow movement speed. */
    public static int SLOW_SPEED = 1;
    /**
     * Kind 6 uses half of this (6 / 2 = 3 in integer division) as the point in its pre-charge
     * countdown where motion freezes.
     */
    public static int ANIM_STEPS = 6;
    /** Frames the HUD shows a hit enemy's health bar. */
    public static int HOVER_FRAMES = 40;
    /** Horizontal projectile speed. */
    public static int DIVE_SPEED = 10;
    /**
     * Loaded into bonus by checkAggro; updateRush counts it down while animation 1 plays and then
     * starts the drop.
     */
    public static int ALERT_FRAMES = 10;
    /** Cooldown in frames after firing. */
    public static int CYCLE_FRAMES = 30;
    // Behavior modes (kind field)
    public static int MODE_IDLE = 0;
    /**
     * Kinds 0 to 6 get level-based attack and hp in initType and have their own update method;
     * kinds 7 to 10 are matched by number only.
     */
    public static int MODE_WANDER = 1;
    public static int MODE_PURSUE = 2;
    public static int MODE_HOVER = 3;
    public static int MODE_ATTACK = 4;
    public static int MODE_STUN = 5;
    public static int MODE_CHARGE = 6;
    /** Horizontal detection range. */
    public static int DETECT_RANGE_X = 70;
    /** Vertical detection range. */
    public static int DETECT_RANGE_Y = 100;
    /** Frame after which the respawn animation hits the hero. */
    public static int RESPAWN_HIT_FRAME = 7;
    /** Frame index for projectile launch. */
    public static int FIRE_FRAME = 5;

    /** Whether a non-idle sprite drops a coin (a type 4 Minion) when it dies. */
    private boolean dropsCoin = true;

    /** Drop id from spawn parameters; 0 uses the random drop table. */
    private int dropType;

    /** Current guard spawn index. */
    int guardIndex = 0;

    int hitCount = 0;

    /** Constructor: ItemSprite(Stage) - Creates new ItemSprite
     * @param mapRef Reference to the game map
     */
    public ItemSprite(Stage mapRef) {
        // Only the stage is bound here. initType does the per-kind setup and needs params and kind
        // to be set first.
        super.world = mapRef;
    }

    /**
     * ItemSprite(MapRef, kind)
     */
    public ItemSprite(Stage mapRef, int kind) {
        super.world = mapRef;
        // kind picks the branch interact runs every frame and the setup initType does.
        this.kind = kind;
    }

    /**
     * initType() - Initialize ItemSprite properties
     */
    public void initType() {
        // Level comes from one of three sources. Kind 10 is fixed at 1. A params array with at
        // least two entries and a nonzero first entry gives level and dropType. Otherwise the
        // level is sceneId / 4 + 1, so scene 13 gives 3 + 1 = 4. params must be non-null here. For
        // kind 7 the same params[0] and params[1] also feed level and dropType.
        if (kind == 10) {
            level = 1;
        } else if (params.length > 1 && params[0] != 0) {
            level = params[0];
            dropType = params[1];
        } else {
            level = GameCore.sceneId / 4;
            level++;
        }

        // Mode-specific initialization
        if (kind == 7) {
            // Guard setup
            if (params[0] != 0) {
                // params[1] to params[4] are indices into world.sprites, and each sprite found
                // there must be an ItemSprite or the cast fails. Kind 7 therefore needs at least
                // five params entries.
                guards = new ItemSprite[4];
                guards[0] = (ItemSprite) super.world.sprites[params[1]];
                guards[1] = (ItemSprite) super.world.sprites[params[2]];
                guards[2] = (ItemSprite) super.world.sprites[params[3]];
                guards[3] = (ItemSprite) super.world.sprites[params[4]];
                // looping is cleared on each guard; updateGuardSpawn later waits on each guard's
                // animEnded before releasing the next one.
                guards[0].looping = false;
                guards[1].looping = false;
                guards[2].looping = false;
                guards[3].looping = false;
            }
        } else if (kind == MODE_IDLE || kind == MODE_WANDER || kind == MODE_PURSUE) {
            // Only kinds 0 to 2 get this vertical acceleration, which update passes on through
            // applyAccel every frame.
            accelY = 10;
        } else if (kind == 8) {
            // The spawn position is stored as the home spot that updateReturnWait teleports the
            // sprite back to after each drop.
            targetX = posX;
            targetY = posY;
        } else if (kind == 9) {
            // With looping off, state 0 of kind 9 can see animEnded on animation 2 and switch to
            // the looping animation 0.
            looping = false;
        }

        // Stats setup for combat modes
        if (kind == MODE_IDLE || kind == MODE_WANDER || kind == MODE_PURSUE
            || kind == MODE_HOVER || kind == MODE_ATTACK || kind == MODE_STUN
            || kind == MODE_CHARGE) {
            // maxHp is captured once here. takeHit reads it for hurt-state attackers (maxHp / 5 +
            // 2).
            attack = attackForLevel(level);
            hp = hpForLevel(level);
            maxHp = hp;
        } else if (kind == 10) {
            // Its hp is never reduced, because takeHit moves a kind 10 sprite to state 10 and
            // returns before any damage is applied.
            hp = 1;
        }

        // Grid alignment
        if (kind != 10 && posY % 10 != 0) {
            // posY is rounded up to the next multiple of 10, so 37 becomes 40 and 40 stays put.
            // Kinds 5, 6 and 10 keep their exact position.
            if (kind != MODE_STUN && kind != MODE_CHARGE) {
                posY += (10 - posY % 10);
            }
        }
    }

    // UPDATE

    /**
     * interact() - Main AI/interaction loop, dispatching on kind.
     */
    public void interact() {
        // Body contact with the current player sprite is checked every frame for every kind and
        // state, before the per-kind logic runs.
        hitWithBody(super.world.currentSprite);

        if (kind == MODE_IDLE) {
            updateIdleMode();
        } else if (kind == MODE_WANDER) {
            updateWanderMode();
        } else if (kind == MODE_PURSUE) {
            updatePursueMode();
        } else if (kind == MODE_HOVER) {
            updateHoverMode();
        } else if (kind == MODE_ATTACK) {
            updateAttackMode();
        } else if (kind == MODE_STUN) {
            updateStunMode();
        } else if (kind == MODE_CHARGE) {
            // bonus is decremented every frame. While it is still >= 0 (and the sprite is not
            // dying) the normal charge AI is skipped, and in the second half of the countdown
            // (bonus <= ANIM_STEPS / 2) motion is frozen. State 10 always falls through so the
            // death sequence can run.
            if (--bonus >= 0 && state != 10) {
                // For bonus 5, the values 4 to 0 all pass the outer test, and the three frames
                // reading 3, 2 and 1 to 0 zero the speed.
                if (bonus <= (ANIM_STEPS / 2)) {
                    speedY = 0;
                    speedX = 0;
                }
            } else {
                updateChargeMode();
            }
        } else if (kind == 7) {
            updateGuardMode();
        } else if (kind == 8) {
            updateReturnMode();
        } else if (kind == 9) {
            alignToPlayer();
            switch (state) {
                case 0:
                    // pushAside runs on every frame except the one where the non-looping animation
                    // 2 has just finished.
                    if (super.animEnded == true && animState == 2) {
                        setAnim(0, true);
                    } else {
                        pushAside(super.world.currentSprite);
                    }
                    break;
                default:
                    break;
            }
        } else if (kind == 10) {
            // Death effect sequence
            switch (state) {
                case 1:
                    if (super.animEnded == true) {
                        // The rare drop (roll below 2 of 100) can happen only once while
                        // GameCore.rareDropTaken stays false; every other kill of a kind 10 sprite
                        // gives a minion and one spirit point.
                        if (GameCore.rareDropTaken == false &&
                            GameUtils.randomRange(0, 100) < 2) {
                            // spawnDrop rolls the scene-based drop table, which may give nothing
                            // at all.
                            spawnDrop();
                            GameCore.rareDropTaken = true;
                        } else {
                            // Spawn minion drop
                            Minion spawned;
                            // The kind 10 drop is a type 4 sprite worth 1 gold with zero speed, so
                            // it stays where this sprite died and can be picked up at once.
                            spawned = (Minion) super.world.spawnSprite(4, 1,
                                posX, posY);
                            spawned.reset();
                            spawned.goldValue = 1;
                            spawned.kind = Minion.STATE_IDLE;
                            spawned.drawOrder = 10;
                            spawned.setState(0);
                            spawned.alignAbovePlayer();
                            spawned.readyToPick = true;
                            spawned.speedY = 0;
                            spawned.speedX = 0;
                            spawned = null;
                            // Every 50th minion-giving kill spawns item 54 and restarts the count,
                            // so a count of 49 becomes 50, item 54 appears, and the count is back
                            // at 0.
                            GameCore.spirit++;
                            if (GameCore.spirit == 50) {
                                spawnItem(54, 0);
                                GameCore.spirit = 0;
                            }
                        }
                        // Children are released before the sprite is marked defeated, so guards
                        // and helper sprites do not outlive it.
                        releaseChildren();
                        setDefeated(false);
                    }
                    break;
                // State 10 is set by takeHit when a kind 10 sprite is hit; this only starts
                // its animation, and state 1 finishes the sequence when the animation ends.
                case 10:
                    setAnim(1, false);
                    setState(1);
                    break;
                default:
                    break;
            }
        }
    }

    // AI / STATE METHODS

    private void updateReturnMode() {
        // Kind 8 cycle: state 0 waits for the player to come into range, state 1 alerts and then
        // drops, and state 4 hides until it can reset at its home spot.
        alignToPlayer();
        switch (state) {
            case 0:
                checkAggro();
                break;
            case 1:
                updateRush();
                break;
            case 4:
                updateReturnWait();
                break;
            default:
                break;
        }
    }

    /**
     * The timer counts only on grounded frames. From the 50 set by updateRush, the sprite stays
     * hidden for 50 grounded frames and reappears at targetX/targetY on the 51st, back at state 0.
     */
    private void updateReturnWait() {
        if (super.grounded == true) {
            bonus--;
            if (bonus < 0) {
                posX = targetX;
                posY = targetY;
                setAnim(0, true);
                setState(0);
                super.onScreen = true;
            } else {
                super.onScreen = false;
            }
        }
    }

    /**
     * State 0 runs once per cycle and needs guards to be non-null, which initType ensures only
     * when params[0] is nonzero.
     */
    private void updateGuardMode() {
        alignToPlayer();
        switch (state) {
            case 0:
                // Revives every guard and parks it at state 3 before spawning begins at state 1.
                for (int idx = 0; idx < guards.length; idx++) {
                    // Each guard is made alive, collidable, visible and on screen again, so this
                    // also brings back guards that an earlier cycle left inactive.
                    guards[idx].alive = true;
                    guards[idx].collidable = true;
                    guards[idx].visible = true;
                    guards[idx].onScreen = true;
                    guards[idx].setState(3);
                }
                setState(1);
                break;
            case 1:
                updateGuardSpawn();
                break;
            case 4:
                updateSpin();
                break;
            default:
                break;
        }
    }

    /**
     * Kind 6: state 0 patrols, state 1 lunges at the player, state 2 is hit recovery, state 4
     * vanishes and leaves a spark, and state 12 is a hidden wait that ends in a lunge.
     */
    private void updateChargeMode() {
        alignToPlayer();
        switch (state) {
            case 0:
                updateSlide();
                break;
            case 1:
                updateLunge();
                break;
            case 2:
                if (super.animEnded) {
                    setAnim(prevAnimState, false);
                    // prevAnimState and prevState are restored as they stand, so recovery resumes
                    // whatever the sprite was doing before the hit.
                    setState(this.prevState);
                }
                break;
            case 4:
                updateVanish();
                break;
            case 10:
                updateDying();
                break;
            case 12:
                // With bonus b the sprite stays hidden for b frames and shows again on frame b +
                // 1, the frame that also switches it to the lunge.
                bonus--;
                if (bonus < 0) {
                    setState(1);
                    super.onScreen = true;
                } else {
                    super.onScreen = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Kind 5: state 0 patrols until the player is near, state 1 counts down to a leap, state 4
     * leaps and fires, and state 2 (hit recovery) returns straight to state 1.
     */
    private void updateStunMode() {
        alignToPlayer();
        switch (state) {
            case 0:
                updateRoam();
                break;
            case 1:
                updateBurst();
                break;
            case 2:
                if (super.animEnded) {
                    setAnim(1, false);
                    setState(1);
                }
                break;
            case 4:
                updateLeap();
                break;
            case 10:
                updateDying();
                break;
            default:
                break;
        }
    }

    private void updateAttackMode() {
        // Skip AI when off-camera
        if (state != 10 && (posX + hitBox[2] < super.world.cameraX - 40
                || posX + hitBox[0] > super.world.cameraX + super.world.screenWidth + 40
            || posY + hitBox[3] < super.world.cameraY - 40
            || posY + hitBox[1] > super.world.cameraY + super.world.screenHeight + 40)) {
            // The culling box is the camera rectangle grown by 40 px on each side. Dying sprites
            // (state 10) bypass it so their death sequence finishes off camera. alignToPlayer is
            // skipped as well, so relX and relY keep their last values while culled.
            return;
        }

        alignToPlayer();
        switch (state) {
            case 0:
                if (Math.abs(this.relX) < DETECT_RANGE_X && Math.abs(this.relY) < DETECT_RANGE_Y) {
                    // Entering state 1 does not reload bonus, so the first charge waits for
                    // whatever bonus already holds.
                    setState(1);
                }
                break;
            case 1:
                bonus--;
                if (bonus < 0) {
                    // Kind 4 loop: state 1 waits, startCharge winds up at state 8, state 4 flies
                    // toward the target recorded here, and updateReturn sends it back to state 1
                    // with bonus 10.
                    startCharge();
                    targetX = super.world.currentSprite.posX;
                    targetY = super.world.currentSprite.posY;
                }
                break;
            case 2:
                updateWait();
                break;
            case 4:
                updateReturn();
                break;
            case 8:
                // After the 11 wind-up frames set by startCharge (10 down to -1), the stored
                // knockX/knockY become the flight velocity.
                bonus--;
                if (bonus < 0) {
                    setAnim(2, false);
                    setState(4);
                    speedX = this.knockX;
                    speedY = this.knockY;
                    bonus = RETURN_FRAMES;
                }
                break;
            case 10:
                updateDying();
                break;
            default:
                break;
        }
    }

    /**
     * Kind 3: state 0 stays hidden until the player comes near, state 1 keeps moving while the
     * player is in horizontal range, state 4 attacks, and state 2 recovers from a hit.
     */
    private void updateHoverMode() {
        alignToPlayer();
        switch (state) {
            case 0:
                updateLurk();
                break;
            case 1:
                updateEvade();
                break;
            case 2:
                updateWait();
                break;
            case 4:
                updateDash();
                break;
            case 10:
                updateDying();
                break;
            default:
                break;
        }
    }

    /**
     * Kind 2 never calls alignToPlayer here; updateShoot realigns only on the frame it fires.
     */
    private void updatePursueMode() {
        switch (state) {
            case 0:
            case 1:
                updateBurst();
                break;
            case 2:
                // takeHit sets spawnTicks to 3, so updateWait is first consulted on the fourth
                // recovery frame (3, 2, 1, 0, then -1). After that it returns to state 0 once the
                // hit animation ends.
                spawnTicks--;
                if (spawnTicks < 0) {
                    updateWait();
                }
                break;
            case 4:
                updateShoot();
                break;
            case 10:
                updateDying();
                break;
            default:
                break;
        }
    }

    /**
     * Kind 1 aims itself only in state 0, so it turns toward the player again only after a hit has
     * sent it through recovery.
     */
    private void updateWanderMode() {
        switch (state) {
            case 0:
                turnAround();
                break;
            case 1:
                updateStare();
                break;
            case 2:
                spawnTicks--;
                if (spawnTicks < 0) {
                    updateWait();
                }
                break;
            case 10:
                updateDying();
                break;
            default:
                break;
        }
    }

    /**
     * Kind 0 reaches state 4 only through tryPounce, whether from the aiming frame in state 0 or
     * from the per-frame check in state 1.
     */
    private void updateIdleMode() {
        switch (state) {
            case 0:
                startTurn();
                // startTurn has already moved the sprite to state 1, but tryPounce may override
                // that in the same frame if the player is already in range.
                tryPounce();
                break;
            case 1:
                updateSetup();
                break;
            case 2:
                spawnTicks--;
                if (spawnTicks < 0) {
                    updateWait();
                }
                break;
            case 4:
                updateRespawn();
                break;
            case 10:
                updateDying();
                break;
            default:
                break;
        }
    }

    /**
     * Kind 0 attack: once the animation ends the sprite goes back to state 0, which re-aims it at
     * the player.
     */
    private void updateRespawn() {
        if (super.animEnded) {
            setAnim(0, false);
            setState(0);
        } else {
            // The sprite hits the hero only after frame 7 of the respawn animation.
            if (super.frameIndex > RESPAWN_HIT_FRAME) {
                hitWithBox(super.world.currentSprite);
            }
        }
    }

    private void updateRush() {
        // Alert: counting down to charge
        if (animState == 1 && --bonus < 0) {
            // bonus counts down only while animation 1 plays, because && stops the decrement
            // otherwise. speedY 8 moves it toward maxHeight until onLanded switches it to
            // animation 3.
            setAnim(2, true);
            speedY = SPEED_DIVISOR;
            hitWithBox(super.world.currentSprite);
        } else if (animState == 3) {
            // When the landing animation ends the sprite hides and waits at state 4, where
            // updateReturnWait counts 50 grounded frames.
            if (super.animEnded) {
                super.onScreen = false;
                setState(4);
                bonus = 50;
            }
        } else {
            hitWithBox(super.world.currentSprite);
        }
    }

    /**
     * Check if the player is in range to trigger aggro and switch to state 1.
     */
    private void checkAggro() {
        // The test reduces to |relX| < 40 and a signed relY < 5. relX -35 with relY -100 triggers,
        // while relY 5 or more never does. The non-short-circuit & evaluates both sides every
        // time.
        if (Math.abs(this.relX) - CLOSE_RANGE < CLOSE_MARGIN
            & this.relY - NEAR_RANGE < 0) {
            setAnim(1, false);
            bonus = ALERT_FRAMES;
            setState(1);
        }
    }

    private void updateSpin() {
        if (super.animEnded) {
            super.collidable = false;
        }

        // The sprite hits the hero only during the first two frames; once the animation ends it
        // stops colliding.
        if (frameIndex <= 1) {
            hitWithBox(super.world.currentSprite);
        }
    }

    private void updateGuardSpawn() {
        // At most one guard is released per call, and only on even animation frames. A guard whose
        // animation has not ended holds back all the ones after it.
        if (frameIndex % 2 == 0 && guards != null) {
            if (guardIndex < guards.length) {
                if (guards[guardIndex].animEnded == true) {
                    guards[guardIndex].setAnim(2, true);
                    guards[guardIndex].collidable = true;
                    guards[guardIndex].setState(4);
                    guardIndex++;
                }
            } else {
                // After the last guard the index wraps to 0 on a later even frame, so guards whose
                // animations end again get set to state 4 again.
                guardIndex = 0;
            }
        }
    }

    private void updateReturn() {
        hitWithBox(super.world.currentSprite);

        // Arrival box is 20 by 50 or 50 by 20 around the target. Beyond 200 px on either axis it
        // gives up at once; otherwise it gives up when bonus (RETURN_FRAMES from state 8) runs out.
        if ((Math.abs(posX - targetX) < 20
            && Math.abs(posY - targetY) < 50)
            || (Math.abs(posX - targetX) < 50
            && Math.abs(posY - targetY) < 20)) {
            // Both exits end the same way: the sprite stops, loops animation 1 and goes back to
            // state 1 with bonus 10. updateAttackMode then waits 11 frames before the next charge.
            speedX = 0;
            speedY = 0;
            setAnim(1, true);
            setState(1);
            bonus = 10;
        } else if (Math.abs(posX - targetX) > 200
            || Math.abs(posY - targetY) > 200
            || --bonus < 0) {
            speedX = 0;
            speedY = 0;
            setAnim(1, true);
            setState(1);
            bonus = 10;
        }
    }

    private void updateVanish() {
        if (super.animEnded) {
            // Once the vanish animation ends the sprite stops living, colliding and showing, and
            // leaves a spark carrying its level and attack.
            super.collidable = false;
            this.alive = false;
            super.collidable = false;
            super.onScreen = false;
            spawnSpark();
        }
    }

    private void updateLunge() {
        this.facingLeft = (this.relX > 0) ? true : false;
        if (this.facingLeft == false) {
            // Speed is one eighth of the offset, so relX 160 and relY -40 give speedX -20 and
            // speedY 5. The speed shrinks as the gap closes, and integer division truncates toward
            // zero.
            speedX = -this.relX / SPEED_DIVISOR;
            speedY = -this.relY / SPEED_DIVISOR;
        } else {
            speedX = -this.relX / SPEED_DIVISOR;
            speedY = -this.relY / SPEED_DIVISOR;
        }
        // The lunge ends once the player is within 60 px (CLOSE_RANGE * 2) on both axes. selected
        // is cleared here and set again by onHitLanded.
        if (Math.abs(this.relX) <= CLOSE_RANGE * 2 & Math.abs(this.relY) <= CLOSE_RANGE * 2) {
            setAnim(2, false);
            speedY = 0;
            speedX = 0;
            super.selected = false;
            setState(4);
        }
    }

    /**
     * Marks the sprite as selected whenever one of its hits lands; returning false is all the
     * shown code needs here.
     */
    public boolean onHitLanded(Actor other) {
        super.selected = true;
        return false;
    }

    private void updateSlide() {
        // This detection box is wider than the patrol-only kinds' box: |relX| < 90 and |relY| <
        // 120. The patrol step below still runs on the same frame.
        if (Math.abs(this.relX) < DETECT_RANGE_X + 20 && Math.abs(this.relY) < DETECT_RANGE_Y + 20) {
            setState(1);
        }

        spawnTicks--;
        if (spawnTicks < 0) {
            if (speedX >= 0) {
                speedX = -2;
                this.facingLeft = true;
            } else {
                speedX = 2;
                this.facingLeft = false;
            }

            // Reloading 23 makes each patrol leg 24 frames long (22 down to -1) before the
            // direction flips.
            spawnTicks = 23;
        }
    }

    private void updateLeap() {
        // Fires on animation frame 6 and sets a 30-frame cooldown for updateBurst at state 1.
        if (frameIndex == 6) {
            alignToPlayer();
            fireProjectile();
            bonus = CYCLE_FRAMES;
        } else {
            // After the leap the sprite resumes patrol speed in its facing direction, and the
            // cooldown is reloaded so the next leap comes 31 frames after the animation ends.
            if (super.animEnded) {
                if (this.facingLeft) {
                    speedX = -PATROL_SPEED;
                } else {
                    speedX = PATROL_SPEED;
                }
                setAnim(1, true);
                setState(1);
                bonus = CYCLE_FRAMES;
            }
        }
    }

    private void updateRoam() {
        // state 1's updateBurst decrements the same bonus without reloading it, so the delay
        // before the first leap is whatever is left of this patrol timer.
        if (Math.abs(this.relX) < DETECT_RANGE_X & Math.abs(this.relY) < DETECT_RANGE_Y) {
            setState(1);
        }

        bonus--;
        if (bonus < 0) {
            if (speedX >= 0) {
                speedX = -2;
                this.facingLeft = true;
            } else {
                speedX = 2;
                this.facingLeft = false;
            }

            // Each patrol leg lasts 21 frames (19 down to -1) before the direction flips.
            bonus = 20;
        }
    }

    private void startCharge() {
        this.facingLeft = (this.relX > 0) ? true : false;
        setAnim(1, false);
        setState(8);
        bonus = 10;
        // The velocity is stored in knockX/knockY and applied only after 10 frames at state 8.
        // relX 80, relY -16 gives knockX -10, knockY 2.
        if (this.relX > 0) {
            this.facingLeft = true;
            knockX = -this.relX / SPEED_DIVISOR;
            knockY = -this.relY / SPEED_DIVISOR;
        } else {
            this.facingLeft = false;
            knockX = -this.relX / SPEED_DIVISOR;
            knockY = -this.relY / SPEED_DIVISOR;
        }
    }

    private void updateLurk() {
        // The vertical test is inclusive here (<= 100), unlike the strict < 100 that kinds 4 and 5
        // use.
        if (Math.abs(this.relX) < DETECT_RANGE_X & Math.abs(this.relY) <= DETECT_RANGE_Y) {
            visible = true;
            setState(1);
        }
    }

    private void updateEvade() {
        // While the player is within 70 px horizontally, each end of animation 1 restarts it,
        // reapplies patrol speed and checks the hit box on that frame only.
        if (Math.abs(this.relX) < DETECT_RANGE_X) {
            if (super.animEnded) {
                if (this.facingLeft) {
                    speedX = -PATROL_SPEED;
                } else {
                    speedX = PATROL_SPEED;
                }
                setAnim(1, false);
                hitWithBox(super.world.currentSprite);
            }
        } else {
            // Nothing in this method turns collision back on. The sprite stays in state 1 with
            // collision off.
            super.collidable = false;
        }
    }

    private void updateShoot() {
        // Fires on FIRE_FRAME (5) and sets a 30-frame cooldown for updateBurst at state 1.
        if (frameIndex == FIRE_FRAME) {
            alignToPlayer();
            fireProjectile();
            bonus = CYCLE_FRAMES;
        } else {
            if (super.animEnded) {
                if (this.facingLeft) {
                    speedX = -PATROL_SPEED;
                } else {
                    speedX = PATROL_SPEED;
                }
                setAnim(1, true);
                setState(1);
            }
        }
    }

    private void updateDash() {
        if (super.animEnded) {
            alignToPlayer();
            // An attack repeats only when the player is within 30 px horizontally and 5 px
            // vertically. Otherwise the sprite moves on with the speed saved in knockX and faces
            // along its sign (zero counts as left).
            if (Math.abs(this.relX) < CLOSE_RANGE & Math.abs(this.relY) <= NEAR_RANGE) {
                this.facingLeft = (this.relX >= 0) ? true : false;
                setAnim(2, true);
                setState(4);
            } else {
                speedX = this.knockX;
                this.facingLeft = (speedX <= 0) ? true : false;
                setAnim(1, false);
                setState(1);
            }
        } else {
            hitWithBox(super.world.currentSprite);
        }
    }

    private void updateDying() {
        // Death countdown started at bonus = 3 by takeHit: 3→2 on the first frame, 2→1 on the
        // second (EXP shown, bonus forced to 0, knockback zeroed), 0→-1 on the third (drops,
        // effect, removal). Bonus therefore never reads 0 on entry.
        if (--bonus < 0) {
            // One-time drop for type 26 in scene 13
            if (this.type == 26 && GameCore.sceneId == 13 && index == 100 && GameCore.itemCount == 0) {
                // Setting itemCount to 1 stops this drop from happening again, even when slot 0's
                // kind matches none of the three branches and nothing drops.
                GameCore.itemCount = 1;
                if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_MEDIUM) {
                    spawnDrop(62, 23, 6);
                } else if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_WEAK) {
                    spawnDrop(62, 17, 0);
                } else if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_STRONG) {
                    spawnDrop(62, 20, 3);
                }
            } else if (this.kind != MODE_CHARGE && this.kind != 10) {
                // Kinds 6 and 10 get no item here. A nonzero dropType from the spawn parameters
                // names the exact item; otherwise spawnDrop rolls the scene table.
                if (dropType != 0) {
                    spawnItem(dropType, 0);
                } else {
                    spawnDrop();
                }
            }

            spawnEffect();
            releaseChildren();
            setDefeated(false);
        } else if (bonus == 1) {
            // The EXP shown is scoreFor(level) multiplied by GameCore.unlockPistol.
            showExpGain(scoreFor(level) * GameCore.unlockPistol);
            bonus--;
            // Zeroing knockX/knockY stops the death knockback, because afterMove copies them
            // into velX/velY every frame while state is 10.
            knockX = 0;
            knockY = 0;
        }
    }

    // ITEM DROPS

    private void spawnDrop() {
        // Item pair chosen by scene range
        int spawnRoll = 0;
        // Each kill makes two independent rolls. Each succeeds when the roll is below a base
        // chance plus luck / 500. The base falls by one per scene band, from 12 (scenes up to 19)
        // to 5 (up to 273), and later scenes drop nothing. For scene 30 with luck 1000 the
        // threshold is 11 + 2 = 13; luck under 500 adds nothing. An even roll picks the lower item
        // id, so roll 8 in that band gives item 36.
        if (GameCore.sceneId <= 19) {
            spawnRoll = GameUtils.randomRange(0, 100);
            if (spawnRoll < 12 + super.world.currentSprite.getLuck() / 500) {
                spawnItem(spawnRoll % 2 == 0 ? 34 : 35, 0);
            }
        } else if (GameCore.sceneId <= 51) {
            spawnRoll = GameUtils.randomRange(0, 100);
            if (spawnRoll < 11 + super.world.currentSprite.getLuck() / 500) {
                spawnItem(spawnRoll % 2 == 0 ? 36 : 37, 0);
            }
        } else if (GameCore.sceneId <= 82) {
            spawnRoll = GameUtils.randomRange(0, 100);
            if (spawnRoll < 10 + super.world.currentSprite.getLuck() / 500) {
                spawnItem(spawnRoll % 2 == 0 ? 38 : 39, 0);
            }
        } else if (GameCore.sceneId <= 122) {
            spawnRoll = GameUtils.randomRange(0, 100);
            if (spawnRoll < 9 + super.world.currentSprite.getLuck() / 500) {
                spawnItem(spawnRoll % 2 == 0 ? 40 : 41, 0);
            }
        } else if (GameCore.sceneId <= 158) {
            spawnRoll = GameUtils.randomRange(0, 100);
            if (spawnRoll < 8 + super.world.currentSprite.getLuck() / 500) {
                spawnItem(spawnRoll % 2 == 0 ? 42 : 43, 0);
            }
        } else if (GameCore.sceneId <= 199) {
            spawnRoll = GameUtils.randomRange(0, 100);
            if (spawnRoll < 7 + super.world.currentSprite.getLuck() / 500) {
                spawnItem(spawnRoll % 2 == 0 ? 44 : 45, 0);
            }
        } else if (GameCore.sceneId <= 235) {
            spawnRoll = GameUtils.randomRange(0, 100);
            if (spawnRoll < 6 + super.world.currentSprite.getLuck() / 500) {
                spawnItem(spawnRoll % 2 == 0 ? 46 : 47, 0);
            }
        } else if (GameCore.sceneId <= 273) {
            spawnRoll = GameUtils.randomRange(0, 100);
            if (spawnRoll < 5 + super.world.currentSprite.getLuck() / 500) {
                spawnItem(spawnRoll % 2 == 0 ? 48 : 49, 0);
            }
        }

        // Second roll for items 29/30
        if (GameCore.sceneId <= 19) {
            // The second roll uses the same bands and chances but always gives item 29 (even roll)
            // or 30 (odd roll).
            spawnRoll = GameUtils.randomRange(0, 100);
            if (spawnRoll < 12 + super.world.currentSprite.getLuck() / 500) {
                spawnItem(spawnRoll % 2 == 0 ? 29 : 30, 0);
            }
        } else if (GameCore.sceneId <= 51) {
            spawnRoll = GameUtils.randomRange(0, 100);
            if (spawnRoll < 11 + super.world.currentSprite.getLuck() / 500) {
                spawnItem(spawnRoll % 2 == 0 ? 29 : 30, 0);
            }
        } else if (GameCore.sceneId <= 82) {
            spawnRoll = GameUtils.randomRange(0, 100);
            if (spawnRoll < 10 + super.world.currentSprite.getLuck() / 500) {
                spawnItem(spawnRoll % 2 == 0 ? 29 : 30, 0);
            }
        } else if (GameCore.sceneId <= 122) {
            spawnRoll = GameUtils.randomRange(0, 100);
            if (spawnRoll < 9 + super.world.currentSprite.getLuck() / 500) {
                spawnItem(spawnRoll % 2 == 0 ? 29 : 30, 0);
            }
        } else if (GameCore.sceneId <= 158) {
            spawnRoll = GameUtils.randomRange(0, 100);
            if (spawnRoll < 8 + super.world.currentSprite.getLuck() / 500) {
                spawnItem(spawnRoll % 2 == 0 ? 29 : 30, 0);
            }
        } else if (GameCore.sceneId <= 199) {
            spawnRoll = GameUtils.randomRange(0, 100);
            if (spawnRoll < 7 + super.world.currentSprite.getLuck() / 500) {
                spawnItem(spawnRoll % 2 == 0 ? 29 : 30, 0);
            }
        } else if (GameCore.sceneId <= 235) {
            spawnRoll = GameUtils.randomRange(0, 100);
            if (spawnRoll < 6 + super.world.currentSprite.getLuck() / 500) {
                spawnItem(spawnRoll % 2 == 0 ? 29 : 30, 0);
            }
        } else if (GameCore.sceneId <= 273) {
            spawnRoll = GameUtils.randomRange(0, 100);
            if (spawnRoll < 5 + super.world.currentSprite.getLuck() / 500) {
                spawnItem(spawnRoll % 2 == 0 ? 29 : 30, 0);
            }
        }
    }

    /**
     * Releases all child sprite references.
     */
    public void releaseChildren() {
        // Held, shadow and aux sprites and all guards are marked dead and non-collidable before
        // their references are dropped. targetSprite and minion are only dropped. Each guards
        // entry must be non-null.
        if (heldSprite != null) {
            heldSprite.alive = false;
            heldSprite.collidable = false;
            heldSprite = null;
        }
        if (targetSprite != null) {
            targetSprite = null;
        }
        if (shadow != null) {
            shadow.alive = false;
            shadow.collidable = false;
            shadow = null;
        }
        if (minion != null) {
            minion = null;
        }
        if (auxSprite != null) {
            auxSprite.alive = false;
            auxSprite.collidable = false;
            auxSprite = null;
        }
        if (guards != null) {
            for (int idx = 0; idx < guards.length; idx++) {
                guards[idx].alive = false;
                guards[idx].collidable = false;
                guards[idx] = null;
            }
            guards = null;
        }
    }

    /**
     * This is the shared exit from hit recovery: the sprite waits for the current animation to
     * end, then restarts at state 0 with animation 0.
     */
    private void updateWait() {
        if (super.animEnded) {
            setAnim(0, false);
            setState(0);
        }
    }

    private void updateSetup() {
        // Only the vertical offset is realigned here before the pounce range is checked.
        alignToPlayerY();
        tryPounce();
    }

    public void tryPounce() {
        // The pounce range is |relX| < 30 and |relY| <= 5. The current speedX is saved in knockX
        // before the sprite stops, and the sprite faces left when relX is 0 or more.
        if (Math.abs(this.relX) < CLOSE_RANGE && Math.abs(this.relY) <= NEAR_RANGE) {
            this.knockX = speedX;
            speedX = 0;
            this.facingLeft = (this.relX >= 0) ? true : false;
            setAnim(2, false);
            setState(4);
        }
    }

    private void updateStare() {
        // Kind 1 in state 1 keeps whatever speed turnAround gave it and only checks the hit box
        // each frame.
        hitWithBox(super.world.currentSprite);
    }

    private void updateBurst() {
        // This countdown is shared by kinds 2 and 5. Bonus 30 gives 31 frames before the attack
        // animation (2) and state 4.
        bonus--;
        if (bonus < 0) {
            setAnim(2, false);
            setState(4);
        }
    }

    private void turnAround() {
        alignToPlayer();
        // The sprite moves against the sign of relX, the same convention the lunge uses. relX 0
        // gives speed -2 and faces left.
        speedX = (this.relX < 0) ? PATROL_SPEED : -PATROL_SPEED;
        this.facingLeft = (this.relX >= 0) ? true : false;
        setAnim(1, false);
        setState(1);
    }

    private void startTurn() {
        alignToPlayer();
        // This is turnAround at speed 1; kind 0 then looks for a pounce in state 1.
        speedX = (this.relX < 0) ? SLOW_SPEED : -SLOW_SPEED;
        this.facingLeft = (this.relX >= 0) ? true : false;
        setAnim(1, false);
        setState(1);
    }

    // HIT / DAMAGE

    public boolean takeHit(Actor attacker) {
        int rawDamage = 0;

        // Determine raw damage based on attacker type
        switch (attacker.type) {
            // Type 1 scales base attack by GameCore.coins: 0 gives full damage, 6 gives 85%, 12
            // gives 70%, and any other count gives full damage. Base 40 with 6 coins gives 40 * 85
            // / 100 = 34. Recovery (state 2) takes the same damage as other live states.
            case 1:
                if (this.state == 10 || this.state == 2) {
                    // Type 1 deals nothing during death (state 10), like the other attacker types.
                    if (this.state != 2) {
                        return false;
                    }
                    if (GameCore.coins == 0) {
                        rawDamage = attacker.getAttackBase();
                    } else if (GameCore.coins == 6) {
                        rawDamage = attacker.getAttackBase() * 85 / 100;
                    } else if (GameCore.coins == 12) {
                        rawDamage = attacker.getAttackBase() * 70 / 100;
                    } else {
                        rawDamage = attacker.getAttackBase();
                    }
                    break;
                }
                if (GameCore.coins == 0) {
                    rawDamage = attacker.getAttackBase();
                } else if (GameCore.coins == 6) {
                    rawDamage = attacker.getAttackBase() * 85 / 100;
                } else if (GameCore.coins == 12) {
                    rawDamage = attacker.getAttackBase() * 70 / 100;
                } else {
                    rawDamage = attacker.getAttackBase();
                }
                break;

            case 44:
                if (this.state == 10 || this.state == 2) {
                    if (this.state != 2) {
                        return false;
                    }
                    // Damage depends on the attacker's kind. Hurt-state attackers deal maxHp / 5 +
                    // 2, so maxHp 50 gives 12. Scaled lunges use the skill formula; a lunge with
                    // scale 1 deals 70% of base. Jump attacks deal nothing during recovery and
                    // return false. Any other attacker kind leaves rawDamage at 0 and still
                    // returns true.
                    if (attacker.kind == EnemySprite.STATE_HURT) {
                        rawDamage = this.maxHp / 5 + 2;
                    } else if (attacker.kind == EnemySprite.STATE_LUNGE) {
                        if (attacker.scale != 1) {
                            rawDamage = attacker.getAttackBase()
                                + GameCore.tables.getSkillValue(GameCore.hud.slots[0].getSkill())
                                * (GameCore.hud.slots[0].getGrade() + 2);
                            if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_STRONG) {
                            } else if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_MEDIUM) {
                                rawDamage = rawDamage * 85 / 100;
                            } else if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_WEAK) {
                                rawDamage = rawDamage * 70 / 100;
                            }
                        } else {
                            rawDamage = attacker.getAttackBase() * 70 / 100;
                        }
                    } else if (attacker.kind == EnemySprite.STATE_JUMP) {
                        return false;
                    }
                    break;
                }
                if (this.state != 10) {
                    if (attacker.kind == EnemySprite.STATE_HURT) {
                        rawDamage = this.maxHp / 5 + 2;
                    } else if (attacker.kind == EnemySprite.STATE_LUNGE) {
                        if (attacker.scale != 1) {
                            // The skill formula is base + skill value * (grade + 2), then 85% for
                            // KIND_MEDIUM, 70% for KIND_WEAK and 100% for KIND_STRONG. Base 20,
                            // skill value 5 and grade 1 give 35, and medium turns that into 2975 /
                            // 100 = 29.
                            rawDamage = attacker.getAttackBase()
                                + GameCore.tables.getSkillValue(GameCore.hud.slots[0].getSkill())
                                * (GameCore.hud.slots[0].getGrade() + 2);
                            if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_STRONG) {
                            } else if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_MEDIUM) {
                                rawDamage = rawDamage * 85 / 100;
                            } else if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_WEAK) {
                                rawDamage = rawDamage * 70 / 100;
                            }
                        } else {
                            rawDamage = attacker.getAttackBase() * 70 / 100;
                        }
                    } else if (attacker.kind == EnemySprite.STATE_JUMP) {
                        rawDamage = attacker.getAttackBase()
                            + GameCore.tables.getSkillValue(GameCore.hud.slots[0].getSkill())
                            * (GameCore.hud.slots[0].getGrade() + 2);
                        if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_STRONG) {
                        } else if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_MEDIUM) {
                            rawDamage = rawDamage * 85 / 100;
                        } else if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_WEAK) {
                            rawDamage = rawDamage * 70 / 100;
                        }
                    }
                    break;
                }
                return false;

            case 45:
                if (this.state == 10 || this.state == 2) {
                    if (this.state != 2) {
                        return false;
                    }
                    // Type 45 uses the skill formula in every live state, including recovery.
                    rawDamage = attacker.getAttackBase()
                        + GameCore.tables.getSkillValue(GameCore.hud.slots[0].getSkill())
                        * (GameCore.hud.slots[0].getGrade() + 2);
                    if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_STRONG) {
                    } else if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_MEDIUM) {
                        rawDamage = rawDamage * 85 / 100;
                    } else if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_WEAK) {
                        rawDamage = rawDamage * 70 / 100;
                    }
                    break;
                }
                if (this.state == 10) {
                    return false;
                }
                rawDamage = attacker.getAttackBase()
                    + GameCore.tables.getSkillValue(GameCore.hud.slots[0].getSkill())
                    * (GameCore.hud.slots[0].getGrade() + 2);
                if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_STRONG) {
                } else if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_MEDIUM) {
                    rawDamage = rawDamage * 85 / 100;
                } else if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_WEAK) {
                    rawDamage = rawDamage * 70 / 100;
                }
                break;

            case 47:
            case 48:
                if (this.state == 10 || this.state == 2) {
                    if (this.state == 2) {
                        // Types 47/48 deal nothing during hit recovery (state 2) but still return
                        // true; during death they return false.
                        break;
                    }
                    if (this.state == 10) {
                        return false;
                    }
                }
                // Outside recovery and death, types 47 and 48 use the skill formula.
                rawDamage = attacker.getAttackBase()
                    + GameCore.tables.getSkillValue(GameCore.hud.slots[0].getSkill())
                    * (GameCore.hud.slots[0].getGrade() + 2);
                if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_STRONG) {
                } else if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_MEDIUM) {
                    rawDamage = rawDamage * 85 / 100;
                } else if (GameCore.hud.slots[0].getKind() == ResourceTables.KIND_WEAK) {
                    rawDamage = rawDamage * 70 / 100;
                }
                break;

            case 49:
                if (this.state == 10 || this.state == 2) {
                    // Type 49 deals nothing during recovery or death and returns false for both.
                    // In other states it uses the coin scaling.
                    return false;
                }
                if (GameCore.coins == 0) {
                    rawDamage = attacker.getAttackBase();
                } else if (GameCore.coins == 6) {
                    rawDamage = attacker.getAttackBase() * 85 / 100;
                } else if (GameCore.coins == 12) {
                    rawDamage = attacker.getAttackBase() * 70 / 100;
                } else {
                    rawDamage = attacker.getAttackBase();
                }
                break;

            default:
                // Other attacker types deal their plain base attack, and nothing during recovery
                // or death.
                if (this.state == 10 || this.state == 2) {
                    return false;
                }
                rawDamage = attacker.getAttackBase();
                break;
        }

        // A kind 10 sprite that gets past the attacker checks always enters state 10 and returns
        // false. Its hp is never touched, and interact's state 10 case starts its end sequence.
        if (this.kind == 10) {
            setState(10);
            return false;
        }

        // Critical hit roll (not for hurt-state attackers)
        if (attacker.kind != EnemySprite.STATE_HURT) {
            // Hurt-state attackers never crit. The chance adds this sprite's agility, the crit of
            // HUD slot 0's weapon (when present) and the current title's raw crit. Agility 10 with
            // 15 and 5 gives 30, so rolls below 30 double the damage. At 100 or more the damage is
            // always doubled.
            int weaponCrit = 0;

            if (GameCore.hud.slots[0] != null) {
                weaponCrit = GameCore.hud.slots[0].getCrit();
            }

            int critChance = this.agility + weaponCrit + GameCore.hud.currentTitle.getCritRaw();
            if (critChance >= 100) {
                rawDamage = rawDamage * 2;
            } else {
                if (GameUtils.randomRange(0, 100) < critChance) {
                    rawDamage = rawDamage * 2;
                }
            }
        }

        // Apply damage if any
        if (rawDamage != 0) {
            // Zero damage skips the number, the effect, the health bar and the hp change.
            // hpBeforeHit keeps the value from just before this hit.
            showDamageNumber(rawDamage);
            spawnDamageEffect();
            showHealthBar();
            hpBeforeHit = hp;
            hp = hp - rawDamage;
        }

        // Check for death
        if (hp <= 0) {
            // The death check runs even when this hit dealt nothing, so a sprite whose hp is
            // already 0 or less enters the death sequence again.
            GameCore.totalKills++;

            // Kill-count milestones
            if (GameCore.totalKills == 1000) {
                // The milestones match exact kill counts, so each one fires only on the kill that
                // reaches it.
                GameCore.hud.addAchievementProgress(10, Hud.TIER_LOW);
                GameCore.hud.addCounter(10, 600);
            } else if (GameCore.totalKills == 10000) {
                GameCore.hud.addAchievementProgress(11, Hud.TIER_LOW);
                GameCore.hud.addCounter(11, 600);
            }

            // bonus 3 drives the death countdown that afterMove and updateDying share. The
            // knockback pushes along the sign of relX with a fixed upward push: relX 15 gives
            // knockX 10 and knockY -20.
            bonus = 3;
            setAnim(5, false);
            setState(10);
            alignAbovePlayer();
            knockX = (this.relX > 0) ? DEATH_KNOCK_X : -DEATH_KNOCK_X;
            knockY = -DEATH_KNOCK_Y;

            return true;
        } else {
            // A survivor stops moving horizontally and faces by the sign of relX. Types 18 to 23
            // keep their current state and animation and get no recovery.
            speedX = 0;
            this.facingLeft = (this.relX > 0) ? true : false;

            // Hit recovery, except for types 18-23
            if (this.type != 18 && this.type != 19 && this.type != 20
                && this.type != 21 && this.type != 22 && this.type != 23) {
                // After the hit, kinds 0 to 2 count spawnTicks down before waiting for the
                // animation to end, kinds 3 and 4 wait for the animation only, kind 5 returns to
                // state 1 and kind 6 to its previous state.
                spawnTicks = 3;
                setAnim(5, false);
                setState(2);
            }
        }

        return true;
    }

    // PROJECTILE / SPAWN

    public void spawnSpark() {
        Actor spawned = null;
        // The spark copies this sprite's level and attack, so whatever uses them on the spark sees
        // the values of the sprite that vanished.
        spawned = (EnemySprite) super.world.spawnSprite(2, 5, posX, posY);
        spawned.drawOrder = 20;
        spawned.setState(0);
        spawned.kind = EnemySprite.KIND_SPARK;
        spawned.level = this.level;
        spawned.attack = this.attack;
        spawned = null;
    }

    public void spawnEffect() {
        int effectId;

        // The effect id comes from randomRange(0, 4), so which death effect shows varies from kill
        // to kill.
        effectId = GameUtils.randomRange(0, 4);

        Actor spawned = null;
        spawned = (EnemySprite) super.world.spawnSprite(2, effectId, posX, posY);
        spawned.setState(0);
        spawned.kind = EnemySprite.STATE_IDLE;
        spawned.collidable = true;
        spawned.drawOrder = 20;
        spawned = null;
    }

    /** On each hit: the HUD shows this enemy's name and health bar (Stage.hoverSprite) for a while. */
    public void showHealthBar() {
        // Hud.monsterNames names the types 15 to 32.
        if (type >= 15 && type - 15 < Hud.monsterNames.length) {
            // The reference is shared on the stage, so the most recently hit sprite replaces any
            // earlier one for the next 40 frames.
            world.hoverSprite = this;
            Stage.hoverFrames = HOVER_FRAMES;
        }
    }

    public void fireProjectile() {
        Actor spawned = null;
        // The projectile starts 30 px ahead of the sprite on its facing side and 30 px toward the
        // top of the map.
        spawned = (EnemySprite) super.world.spawnSprite(5, 0,
            (this.facingLeft ? (posX - 30) : (posX + 30)),
            (posY - 30));

        spawned.drawOrder = 10;

        if (this.type == 30 || this.type == 31 || this.type == 32) {
            if (this.relX > 0) {
                // Types 30 to 32 aim at the player from a point 30 px closer in. relX 110 and relY
                // -40 give speedX -(80) / 8 = -10 and speedY 5, and neither of the adjustments
                // below applies.
                spawned.speedX = -(this.relX - 30) / SPEED_DIVISOR;
                spawned.speedY = -this.relY / SPEED_DIVISOR;
            } else {
                spawned.speedX = -(this.relX + 30) / SPEED_DIVISOR;
                spawned.speedY = -this.relY / SPEED_DIVISOR;
            }

            // If either component is under 4 in magnitude, both are doubled and a zero becomes 8.
            // relX 50 and relY 8 give -2 and -1, which become -4 and -2.
            if (Math.abs(spawned.speedX) < 4 || Math.abs(spawned.speedY) < 4) {
                spawned.speedX = (spawned.speedX != 0) ? spawned.speedX * 2 : 8;
                spawned.speedY = (spawned.speedY != 0) ? spawned.speedY * 2 : 8;
            }

            // These checks use signed values, so only components of 15 or more going right or down
            // are halved; a zero becomes 4.
            if (spawned.speedX >= 15 || spawned.speedY >= 15) {
                spawned.speedX = (spawned.speedX != 0) ? spawned.speedX / 2 : 4;
                spawned.speedY = (spawned.speedY != 0) ? spawned.speedY / 2 : 4;
            }
        } else if (this.type == 24 || this.type == 25 || this.type == 26) {
            if (this.facingLeft == true) {
                this.facingLeft = true;
                // Types 24 to 26 shoot horizontally at 10 px per frame in their facing direction.
                // Other types get no speed from this method.
                spawned.speedX = -DIVE_SPEED;
            } else {
                this.facingLeft = false;
                spawned.speedX = DIVE_SPEED;
            }
        }

        spawned.level = this.level;
        // The projectile takes this sprite's level before it is handed off; the local reference is
        // cleared right after.
        spawned.kind = EnemySprite.STATE_FOLLOW;
        spawned = null;
    }

    /**
     * Spawns (or respawns) the minion released on death.
     * DROP_SCATTER tosses it with a random speed; otherwise it starts falling.
     */
    private void dropCoin(int dropMode) {
        // A fresh drop is worth 5 gold. DROP_SCATTER gives it a random sideways speed and no
        // vertical speed and makes it pickable at once; DROP_AT_FEET hands it to launch. Kind 64
        // starts it on animation 1.
        if (minion == null) {
            if (dropMode == Actor.DROP_AT_FEET) {
                minion = (Minion) super.world.spawnSprite(4, 0, posX, posY);
                minion.reset();
                minion.kind = Minion.STATE_IDLE;
            } else {
                minion = (Minion) super.world.spawnSprite(4, 0, posX, posY);
                minion.reset();
                minion.kind = Minion.STATE_IDLE;
            }
            minion.goldValue = 5;
            minion.drawOrder = 10;
            minion.setState(0);
            minion.alignAbovePlayer();
            // Scatter speed is roll % tossSpeedX, negated when minion.relX is not positive;
            // Java's % keeps the sign of -roll.
            if (dropMode == Actor.DROP_SCATTER) {
                int roll = GameUtils.randomRange(0, 100);
                minion.speedX = minion.relX > 0 ? roll % Minion.tossSpeedX : -roll % Minion.tossSpeedX;
                minion.speedY = 0;
                minion.readyToPick = true;
            } else {
                minion.launch();
            }
            if (kind == 64) {
                minion.setAnim(1, false);
            }
        } else if (!minion.collidable) {
            // If an existing minion is still referenced but not collidable, it is reused: it is
            // moved to within 0 to 2 px of this sprite (at its feet, or 30 px higher for other
            // modes) and tossed again. Its vertical scatter speed, -roll % tossSpeedY, is zero or
            // negative.
            minion.collidable = true;
            minion.setAnim(0, true);
            minion.setState(0);
            minion.posX = posX + GameUtils.randomRange(0, 3) % 3;
            if (dropMode == Actor.DROP_AT_FEET) {
                minion.posY = posY + GameUtils.randomRange(0, 3) % 3;
            } else {
                minion.posY = posY - 30 + GameUtils.randomRange(0, 3) % 3;
            }
            minion.goldValue = 5;
            minion.drawOrder = 10;
            minion.reset();
            minion.alignAbovePlayer();
            if (dropMode == Actor.DROP_SCATTER) {
                int roll = GameUtils.randomRange(0, 100);
                minion.speedX = minion.relX > 0 ? roll % Minion.tossSpeedX : -roll % Minion.tossSpeedX;
                minion.speedY = -roll % Minion.tossSpeedY;
                minion.readyToPick = true;
            } else {
                minion.launch();
            }
        }
        // The reference is cleared after every call, so this sprite never keeps hold of the drop
        // it spawned.
        minion = null;
    }

    public void onCreate() {
    }

    // UPDATE

    public void update() {
        // Each frame the sprite saves its position, copies the persistent speed into the per-frame
        // velocity, runs the collision passes that trim the velocity, and only then moves by it.
        prevX = posX;
        prevY = posY;

        velX = speedX;
        velY = speedY;

        applyAccel();

        // Collision passes, skipped for the listed types
        if (this.type != 30 && this.type != 31 && this.type != 32
            && this.type != 20 && this.type != 19 && this.type != 18
            && this.type != 21 && this.type != 22 && this.type != 23
            && this.type != 11 && this.type != 13 && this.type != 64
            && this.type != 67) {

            // Types 11, 13, 18 to 23, 30 to 32, 64 and 67 skip the collision passes.
            beforeMove();
            collideVertical();
            collideLeft();
            collideRight();
            bounceWorld();
        }

        // Handle by mode
        if (this.kind == MODE_STUN) {
            // Kind 5 always gets the wall and world-edge bounce, so a kind 5 sprite of a
            // non-exempt type runs these three passes twice.
            collideLeft();
            collideRight();
            bounceWorld();
        } else if (this.type != 18 && this.type != 20
            && this.type != 19 && this.type != 64 && this.type != 67) {
            // Types 18, 19, 20, 64 and 67 may leave the world bounds, since they skip both the
            // collision passes and this clamp.
            clampToWorld();
        }

        // afterMove runs after the collision and clamp passes, so during death (state 10) the
        // knockback velocity it installs is applied without wall or world-edge checks for that
        // frame.
        afterMove();
        // snapToTarget runs after afterMove, so it sees the knockback velocity during death.
        snapToTarget();

        // Only velX/velY move the sprite; speedX/speedY carry over to the next frame, where any
        // reversal made by the passes takes effect.
        posX = posX + velX;
        posY = posY + velY;

        updateOnScreen();
    }

    public void afterMove() {
        if (state == 10) {
            // bonus is still 3 only on the first death frame, so the minion drop happens once.
            // Kind 0 scatters it, kind 10 never drops one, other kinds drop at their feet unless
            // onPlayerTurn(false) was called.
            if (bonus == 3) {
                // While dying, the knockback pair replaces whatever applyAccel and the collision
                // passes left in velX/velY.
                if (kind == MODE_IDLE) {
                    dropCoin(Actor.DROP_SCATTER);
                } else if (kind != 10 && dropsCoin) {
                    dropCoin(Actor.DROP_AT_FEET);
                }
            }
            velX = knockX;
            velY = knockY;
        } else if ((kind != MODE_ATTACK)
            & (kind != MODE_STUN)
            & (kind != MODE_CHARGE)
            & (kind != 7)
            & (kind != 8)
            & (kind != 9)) {
            // Kinds 4 to 9 never run the tile probe, and no kind runs it during hit recovery
            // (state 2).
            if (state != 2) checkTileCollision();
        }
    }

    public void bounceWorld() {
        // The test uses the next-frame position of the hit box. The direction of the reversal
        // follows the sign of speedX, not which edge was hit, and types 15 to 17 reverse at the
        // slow speed.
        if (posX + hitBox[0] + velX <= 0
            || posX + hitBox[2] + velX >= super.world.maxWidth) {
            if (speedX > 0) {
                velX = 0;
                switch (type) {
                    case 15: case 16: case 17:
                        speedX = -SLOW_SPEED;
                        this.facingLeft = true;
                        break;
                    default:
                        speedX = -PATROL_SPEED;
                        this.facingLeft = true;
                        break;
                }
            } else {
                velX = 0;
                switch (type) {
                    case 15: case 16: case 17:
                        speedX = SLOW_SPEED;
                        this.facingLeft = false;
                        break;
                    default:
                        speedX = PATROL_SPEED;
                        this.facingLeft = false;
                        break;
                }
            }
        }

        if (posY + hitBox[1] + velY <= 0) {
            speedY = 0;
            velY = 0;
        } else if (posY + hitBox[3] + velY >= super.world.maxHeight) {
            speedY = 0;
            // The sprite lands one pixel short of the bottom: maxHeight 480, a bottom edge at 470
            // and velY 15 give velY = 480 - 470 - 1 = 9, ending at 479.
            velY = super.world.maxHeight - (posY + hitBox[3]) - 1;
        }
    }

    public void clampToWorld() {
        // Unlike bounceWorld, reaching a side edge stops horizontal motion instead of reversing
        // it.
        if (posX + hitBox[0] + velX <= 0
            || posX + hitBox[2] + velX >= super.world.maxWidth) {
            speedX = 0;
            velX = 0;
        }

        if (posY + hitBox[1] + velY <= 0) {
            speedY = 0;
            velY = 0;
        } else if (posY + hitBox[3] + velY >= super.world.maxHeight) {
            speedY = 0;
            velY = super.world.maxHeight - (posY + hitBox[3]) - 1;
        }
    }

    private void checkTileCollision() {
        int stopX = 0;

        // With no horizontal speed there is nothing to probe, and velX is left as the other passes
        // set it.
        if (speedX == 0) return;

        int checkLeftEdge, checkRightEdge;
        // The swept span runs from the leading edge's current position to where it would be after
        // this frame's velX.
        if (speedX > 0) {
            checkLeftEdge = posX + hitBox[2];
            checkRightEdge = posX + velX + hitBox[2];
        } else {
            checkLeftEdge = posX + velX + hitBox[0];
            checkRightEdge = posX + hitBox[0];
        }

        int checkTopEdge = posY + hitBox[1] + 1;
        // Both row values are taken one pixel below their edge. The probe reads only endRow, the
        // row holding the pixel just below the box's bottom edge.
        int checkBottomEdge = posY + hitBox[3] + 1;
        int topTileRow = checkTopEdge / super.world.tileMap.cellHeight;
        int bottomTileRow = checkBottomEdge / super.world.tileMap.cellHeight;

        int leftTileCol = checkLeftEdge / super.world.tileMap.cellWidth;
        int rightTileCol = checkRightEdge / super.world.tileMap.cellWidth;

        // Clamping keeps the probed cells inside the grid, so a span that runs past the map edge
        // probes the border cells.
        int startCol = GameUtils.clamp(leftTileCol, 0, super.world.tileMap.columns - 1);
        int endCol = GameUtils.clamp(rightTileCol, 0, super.world.tileMap.columns - 1);
        int startRow = GameUtils.clamp(topTileRow, 0, super.world.tileMap.rows - 1);
        int endRow = GameUtils.clamp(bottomTileRow, 0, super.world.tileMap.rows - 1);

        // The scan runs from the lowest column, so for leftward motion the first hit is the
        // leftmost blocking column in the span.
        for (int tileCol = startCol; tileCol <= endCol; tileCol++) {
            // Each pass probes its own column, the one the stop position below is taken from.
            byte tileType = super.world.tileMap.collisionLayer
                .tileIndices[endRow * super.world.tileMap.columns + tileCol];

            // Tile value -1 blocks. velX is set so the leading edge stops one pixel short:
            // cellWidth 16, tileCol 5 gives stopX 80; a right edge at 75 gets velX = 80 - 75 - 1
            // = 4 and ends at 79.
            if (tileType == -1) {
                if (speedX > 0) {
                    stopX = tileCol * super.world.tileMap.cellWidth;
                    velX = stopX - (posX + hitBox[2]) - 1;
                    switch (type) {
                        case 15: case 16: case 17:
                            speedX = -SLOW_SPEED;
                            this.facingLeft = true;
                            break;
                        default:
                            speedX = -PATROL_SPEED;
                            this.facingLeft = true;
                            break;
                    }
                } else {
                    stopX = (tileCol + 1) * super.world.tileMap.cellWidth;
                    // When moving left the stop is the blocking tile's right edge plus one pixel.
                    // cellWidth 16 and tileCol 4 give stopX 80, and a left edge at 90 gets velX =
                    // 80 - 90 + 1 = -9, ending at 81.
                    velX = stopX - (posX + hitBox[0]) + 1;
                    switch (type) {
                        case 15: case 16: case 17:
                            speedX = SLOW_SPEED;
                            this.facingLeft = false;
                            break;
                        default:
                            speedX = PATROL_SPEED;
                            this.facingLeft = false;
                            break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Turns the sprite to move right at its type's patrol speed.
     */
    public void onWallLeft() {
        switch (type) {
            case 15: case 16: case 17:
                speedX = SLOW_SPEED;
                this.facingLeft = false;
                break;
            default:
                speedX = PATROL_SPEED;
                this.facingLeft = false;
                break;
        }
    }

    public void onLanded() {
        speedY = 0;
        // Kind 8 switches to animation 3 once on landing. updateRush waits for that animation to
        // end before hiding.
        if (this.kind == 8 && animState != 3) {
            setAnim(3, true);
        }
    }

    /**
     * Turns the sprite to move left at its type's patrol speed.
     */
    public void onWallRight() {
        switch (type) {
            case 15: case 16: case 17:
                speedX = -SLOW_SPEED;
                this.facingLeft = true;
                break;
            default:
                speedX = -PATROL_SPEED;
                this.facingLeft = true;
                break;
        }
    }

    // GETTERS / SETTERS

    public void onPlayerTurn(boolean drops) {
        // afterMove reads this flag on the first death frame for kinds other than 0 and 10.
        // Passing false stops their at-feet coin drop.
        dropsCoin = drops;
    }

    /**
     * Every state reports true here, dying included; takeHit itself refuses hits during state 10.
     */
    public boolean canBeHit() {
        return true;
    }
}

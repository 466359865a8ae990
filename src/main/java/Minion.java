/**
 * Runs several kinds of small world actors, chosen by the kind field: gold drops that swing around
 * the current sprite until collected, floor items added to the inventory, items 57 to 60 that
 * raise the current sprite's stats, a point that refills HP and MP for 200 gold, and one that
 * reports contact to the HUD. interact runs each kind's state logic, where states 0 and 1 wait for
 * the player and state 10 performs the collection. update moves kinds 0, 2 and 4 under gravity,
 * and its tile collisions trim velX and velY before they are added. takeHit reacts to contact and,
 * for items, writes GameCore.saveFlags[params[1]] before entering state 10. For type 62, initType
 * reads that flag back: value 1 ends the actor through setDefeated and value 2 resumes collection,
 * while launch seeds the swing that arcUp or arcDown then follows.
 */
public class Minion extends Actor {

    public static int tossSpeedX = 15;
    public static int tossSpeedY = 10;
    /**
     * Set by the first call to jump, so the landing bounce happens once; reset clears it so the
     * next landing bounces again.
     */
    public boolean jumping;
    /**
     * While true, update skips every tile-collision step; launch and updateIdle set it, and
     * updateIdle clears it when the delayed knockback is applied.
     */
    public boolean airborne;
    public static int jumpSpeed = 5;
    /**
     * When true, states 0 and 1 of updateIdle run checkAttackRange instead of the swing arc.
     */
    public boolean readyToPick;
    public static int angleRight = 0x5a;
    public static int angleUp = 0x5a;
    public static int angleHigh = 0x82;
    public static int angleLow = 60;
    public static int angleStart = 45;
    public static int angleLeft = 135;
    public static int angleFallStart = 270;
    public static int angleRiseEnd = 200;
    public static int angleLandEnd = 230;
    public static int angleFallEnd = 270;
    /**
     * Vertical lift above the current sprite's posY, used for the swing centre and for the launch
     * distance.
     */
    public static int heightOffset = 30;
    /** Fall acceleration of items and coins (accelY), as Actor.initType gives types 4 and 41. */
    public static int gravity = 10;
    /**
     * Set only through onPlayerTurn; while true, updateIdle does not take its early return and
     * applies knockX and knockY on countdown values instead.
     */
    public boolean pendingFlag = false;
    /**
     * Raised by updateIdle when the countdown expires without pendingFlag; consumed once bonus is
     * negative and pendingFlag is set.
     */
    public boolean pendingJump = false;
    /**
     * Gold shown by showGoldGain when a swing finishes or state 10 is reached.
     */
    public int goldValue;
    /**
     * Item type added to the HUD; 0x37 (55) also mirrors its position into GameCore.wingsX and
     * wingsY and sets hasWings on pickup.
     */
    public int itemId;
    /**
     * Units to add; canPickUp lowers it after topping up an existing stack to 99.
     */
    public int itemCount = 1;
    /**
     * Capped at 10 by initType; at 10 or more, takeHit asks through showItemDialog first and a
     * successful updateItem pickup calls saveGame(2).
     */
    public int itemAmount;
    /**
     * Marks that the current prompt or notice has already been pushed, so pushMessage fires once
     * per contact or approach; cleared when contact or range is lost.
     */
    public boolean bagFull;
    /**
     * These constants are compared with kind, not with state, to pick the behaviour in interact,
     * update and takeHit.
     */
    public static int STATE_IDLE = 0;
    public static int STATE_PICKUP = 1;
    public static int STATE_SHOP = 2;
    public static int STATE_WAIT = 3;
    public static int STATE_ITEM = 4;
    public static int STATE_ATTACK = 5;
    public static int STATE_DEAD = 6;
    /**
     * Swing phases: with neither flag set the radii grow by 10 per tick, swingFalling shrinks them
     * by 30 and swingSettling shrinks them by bounceX and bounceY.
     */
    public boolean swingFalling;
    public boolean swingSettling;
    /**
     * Chooses arcUp, with the angle decreasing, over arcDown, with it increasing; set by launch.
     */
    public boolean swingUp;
    public boolean active;
    /**
     * Angle in degrees on the swing ellipse, kept within 0 to 360 by the wrap steps in arcUp and
     * arcDown.
     */
    public int swingAngle;
    /**
     * Degrees moved per tick; launch starts it at 10 and each arc tick adds 3, so the swing speeds
     * up.
     */
    public byte swingStep;
    /**
     * Horizontal and vertical radii of the swing, seeded by launch from the gap to the point
     * heightOffset above the current sprite.
     */
    public int swingX;
    public int swingY;
    /**
     * Per-tick shrink while settling, one sixth of each radius at the tick settling starts.
     */
    public int bounceX;
    public int bounceY;
    /**
     * Gates the map counter increments in updateItem and updateShop; initType sets it false for
     * restored scene pickups.
     */
    public boolean onTick = false;

    public Minion(Stage stage)
    {
        super.world = stage;
    }

    public Minion(Stage stage, int kind)
    {
        super.world = stage;
        this.kind = kind;
    }

    /**
     * Kinds 3 and 6 do nothing here and in update.
     */
    public void interact()
    {
        if(kind == STATE_IDLE)
            updateIdle();
        else
        if(kind == STATE_PICKUP)
            updatePickup();
        else
        if(kind == STATE_SHOP)
            updateShop();
        else
        if(kind == STATE_ITEM)
        {
            updateItem();
            // Item 55 records its live position on each call, which initType uses to respawn it in
            // scene 158.
            if(itemId == 0x37)
            {
                GameCore.wingsX = posX;
                GameCore.wingsY = posY;
            }
        } else
        {
            if(kind == STATE_WAIT)
                return;
            if(kind == STATE_DEAD)
                return;
            if(kind == STATE_ATTACK)
                switch(state)
                {
                    // State 0 keeps the restore point aligned with the player and checks body
                    // contact.
                    case 0:
                        alignToPlayer();
                        if(hitWithBody(world.currentSprite));
                        break;

                    // The 200 gold check runs only when the prompt returns true, and setState(0)
                    // follows whatever it returns.
                    case 1:
                        UiRenderer.textColor = 0;
                        if(GameCore.hud.runTextChoiceWithOption(GameCore.graphics, "\u662F\u5426\u6D88\u8017200\u91D1\uFF0C\u7ACB\u523B\u56DE\u6EE1\u751F\u547D\u4E0E\u6012\u6C14\uFF1F", true))
                            if(world.currentSprite.getGold() >= 200)
                            {
                                UiRenderer.showTip(GameCore.graphics, "\u6062\u590D\u5B8C\u6BD5", 100);
                                world.currentSprite.addGold(-200);
                                // HP and MP are set to their maximums, not raised by a fixed
                                // amount.
                                world.currentSprite.hp = world.currentSprite.getMaxHp();
                                world.currentSprite.mp = world.currentSprite.getMaxMp();
                            } else
                            {
                                // With under 200 gold nothing is deducted and handleSmsPrompt is
                                // called with 2 instead.
                                GameCore.handleSmsPrompt(GameCore.graphics, 2);
                            }
                        setState(0);
                        return;
                }
        }
    }

    /**
     * Item cycle: states 0 and 1 only track contact, takeHit moves the actor to state 10, and
     * state 10 retries the pickup on each call until canPickUp succeeds.
     */
    private void updateItem()
    {
        switch(state)
        {
        default:
            break;

        case 0:
        case 1:
            // When contact ends, bagFull is cleared so the next touch shows the takeHit prompt
            // again.
            if(!hitWithBody(world.currentSprite))
                bagFull = false;
            break;

        case 10:
            // canPickUp already adds equippable items itself, which is why the add below runs only
            // for the others.
            if(canPickUp(itemId, itemCount))
            {
                // The map counter counts only pickups made outside the restore path.
                // initType clears onTick for restored actors.
                if(!onTick)
                {
                    GameCore.mapFlags[GameCore.sceneId]++;
                }
                world.pushMessage(new StringBuffer().append("\u62FE\u53D6\u7269\u54C1").append(GameCore.tables.getString(itemId)).toString());
                if(!GameCore.hud.isEquippable(itemId))
                {
                    GameCore.hud.addItems(itemId, itemCount, itemAmount);
                }
                // Value 1 replaces the value 2 that takeHit wrote, so a reload ends the actor
                // instead of replaying the pickup.
                GameCore.saveFlags[params[1]] = 1;
                setDefeated(false);
                if(itemId == 0x37)
                    GameCore.hasWings = true;
                // Items with an amount of 10 or more trigger saveGame(2) right after pickup.
                if(itemAmount >= 10)
                {
                    GameCore.saveGame(2);
                }
                break;
            }
            // canPickUp failed for lack of room; the notice depends on whether the player is still
            // in the zone checkAttackRange uses.
            computeDistance();
            int dx = Math.abs(relX);
            int dy = Math.abs(relY);
            // Standing in range with a full bag shows the notice once, tracked by bagFull. It
            // shows again on each fresh press of key 5 (Player2.KEY_FIRE).
            if(grounded && dx < 10 && dy < 10 || dx < 10 && dy < 20 || dx < 20 && dy < 10)
            {
                if(!bagFull)
                {
                    bagFull = true;
                    world.pushMessage("\u80CC\u5305\u5DF2\u6EE1");
                }
                if(GameCanvas.isKeyJustPressed(Player2.KEY_FIRE))
                    world.pushMessage("\u80CC\u5305\u5DF2\u6EE1");
                break;
            }
            // Out of range the notice is re-armed, but the actor stays in state 10 and tries the
            // pickup again on later calls.
            bagFull = false;
            break;
        }
    }

    /**
     * States 0 and 1 wait for the player to enter the zone; state 10 then applies a stat upgrade
     * or performs a normal item pickup.
     */
    private void updateShop()
    {
        switch(state)
        {
        default:
            break;

        case 0:
        case 1:
            checkAttackRange();
            break;

        case 10:
            // Ids 57 to 60 change the current sprite directly and are not added to the inventory;
            // for example id 59 adds 10 to attack.
            if(itemId >= 57 && itemId < 61)
            {
                if(itemId == 57)
                {
                    world.currentSprite.maxHp += 20;
                    // isTrapped is held true only while the tip is shown.
                    GameCore.isTrapped = true;
                    UiRenderer.showTip(GameCore.graphics, "\u6700\u5927\u751F\u547D\uFF0B20", 100);
                    GameCore.isTrapped = false;
                } else
                if(itemId == 58)
                {
                    world.currentSprite.maxMp += 10;
                    GameCore.isTrapped = true;
                    UiRenderer.showTip(GameCore.graphics, "\u6700\u5927\u6012\u6C14\uFF0B10", 100);
                    GameCore.isTrapped = false;
                } else
                if(itemId == 59)
                {
                    world.currentSprite.attack += 10;
                    GameCore.isTrapped = true;
                    UiRenderer.showTip(GameCore.graphics, "\u6700\u5927\u653B\u51FB\uFF0B10", 100);
                    GameCore.isTrapped = false;
                } else
                if(itemId == 60)
                {
                    world.currentSprite.defense += 10;
                    GameCore.isTrapped = true;
                    UiRenderer.showTip(GameCore.graphics, "\u6700\u5927\u9632\u5FA1\uFF0B10", 100);
                    GameCore.isTrapped = false;
                }
                // Flag value 1 marks this pickup as taken. initType reads it back to
                // remove the actor on reload.
                GameCore.saveFlags[params[1]] = 1;
                // Unlike the pickup path below, this increment does not check onTick.
                GameCore.mapFlags[GameCore.sceneId]++;
                setDefeated(false);
                return;
            }
            // Same pickup as updateItem, but without the wings or saveGame handling.
            if(canPickUp(itemId, itemCount))
            {
                if(!onTick)
                {
                    GameCore.mapFlags[GameCore.sceneId]++;
                }
                world.pushMessage(new StringBuffer().append("\u62FE\u53D6\u7269\u54C1").append(GameCore.tables.getString(itemId)).toString());
                if(!GameCore.hud.isEquippable(itemId))
                {
                    GameCore.hud.addItems(itemId, itemCount, itemAmount);
                }
                GameCore.saveFlags[params[1]] = 1;
                setDefeated(false);
                break;
            }
            computeDistance();
            int dx = Math.abs(relX);
            int dy = Math.abs(relY);
            if(grounded && dx < 10 && dy < 10 || dx < 10 && dy < 20 || dx < 20 && dy < 10)
            {
                if(!bagFull)
                {
                    bagFull = true;
                    world.pushMessage("\u80CC\u5305\u5DF2\u6EE1");
                }
            } else
            {
                // Leaving the zone without room returns the actor to state 0, so checkAttackRange
                // must see the player again before another try.
                bagFull = false;
                setState(0);
            }
            break;
        }
    }

    /**
     * Room is 36 inventory entries and a stack holds at most 99. For equippable ids this method
     * also performs the add, using the fields, which callers pass in as the arguments.
     */
    public boolean canPickUp(int itemId, int itemCount)
    {
        // Non-equippable items only get a room check here, counting itemCount new entries: 34
        // entries plus 3 units exceeds 36 and fails.
        if(!GameCore.hud.isEquippable(itemId))
        {
            if(Hud.items != null)
            {
                if(Hud.items.length + itemCount > 36)
                    return false;
            }
            return true;
        }
        // When a matching stack can absorb all units, addItems is called and true returned;
        // otherwise the stack is topped up and the search goes on.
        if(Hud.items != null)
        {
            for(int j = 0; j < Hud.items.length; j++)
            {
                if(Hud.items[j].getTypeId() == itemId)
                {
                    if(Hud.items[j].getCount() + itemCount <= 99)
                    {
                        GameCore.hud.addItems(this.itemId, this.itemCount, itemAmount);
                        return true;
                    }
                    if(Hud.items.length >= 36)
                        return false;
                    // fill the existing stack up to 99 and keep the rest for a new slot
                    // Partial fill. With a stack at 90 and itemCount 15, itemCount drops to 15 - 9
                    // = 6 and the stack is raised to 99. The 6 then need a new slot below.
                    this.itemCount = this.itemCount - (99 - Hud.items[j].getCount());
                    Hud.items[j].addCount(99 - Hud.items[j].getCount());
                }
            }

            // Any remainder, or an id with no matching stack, needs one free entry.
            if(Hud.items != null)
            {
                if(Hud.items.length + 1 > 36)
                    return false;
            }
            GameCore.hud.addItems(this.itemId, this.itemCount, itemAmount);
            return true;
        }
        // With no inventory array yet, the item is added without any check.
        GameCore.hud.addItems(this.itemId, this.itemCount, itemAmount);
        return true;
    }

    /**
     * Kind 1 aligns with the player only while the game is not paused, and checks body contact on
     * each call.
     */
    private void updatePickup()
    {
        if(!GameCore.paused)
            alignToPlayer();
        if(hitWithBody(world.currentSprite));
    }

    /**
     * bonus is a countdown seeded by launch. Without pendingFlag, a decrement that leaves it
     * positive zeroes it, arms pendingJump and returns early. Once it is negative with pendingFlag
     * and pendingJump, the knock speeds are applied and airborne is cleared so tile collisions
     * resume. Example: bonus 2 drops to 1, so it becomes 0 and the call returns.
     */
    private void updateIdle()
    {
        if(--bonus > 0 && !pendingFlag)
        {
            bonus = 0;
            pendingJump = true;
            airborne = true;
            return;
        }
        // With pendingFlag, the knock components are applied at fixed countdown values: speedY at
        // 6 and speedX at 2.
        if(pendingFlag)
        {
            if(bonus == 6)
                speedY = knockY;
            else
            if(bonus == 2)
                speedX = knockX;
        }
        if(bonus < 0 && pendingFlag && pendingJump)
        {
            airborne = false;
            speedX = knockX;
            speedY = knockY;
            pendingJump = false;
        }
        switch(state)
        {
        default:
            break;

        case 0:
        case 1:
            // readyToPick actors wait in place for the player; the others follow the swing
            // direction chosen in launch.
            if(readyToPick)
            {
                checkAttackRange();
                break;
            }
            if(swingUp)
                arcUp();
            else
                arcDown();
            break;

        // State 10 is reached through checkAttackRange; the gold is shown once and setDefeated
        // ends the actor.
        case 10:
            showGoldGain(goldValue);
            setDefeated(false);
            break;
        }
    }

    /**
     * Always returns true. Kinds 1 and 5 record their index in Stage.activeSpriteIndex, and kind 4
     * runs the pickup prompt.
     */
    public boolean takeHit(Actor actor)
    {
        if(kind == STATE_SHOP)
            return true;
        if(kind == STATE_PICKUP)
        {
            Stage.activeSpriteIndex = index;
            GameCore.hud.checkCompletion(actor);
            return true;
        }
        if(kind == STATE_ATTACK)
        {
            Stage.activeSpriteIndex = index;
            return true;
        }
        if(kind == STATE_ITEM)
        {
            if(!bagFull)
            {
                bagFull = true;
                world.pushMessage("5\u952E\u62FE\u53D6");
            }
            // Actor.confirmed is consumed here; amounts of 10 or more first need room per
            // canAddItem and a true result from showItemDialog.
            if(Actor.confirmed)
                if(itemAmount >= 10)
                {
                    if(GameCore.hud.canAddItem(itemId, 1))
                    {
                        if(GameCore.hud.showItemDialog(GameCore.graphics, itemId))
                        {
                            // Value 2 records a pending collection, which initType replays
                            // by re-entering state 10.
                            GameCore.saveFlags[params[1]] = 2;
                            setState(10);
                            Actor.confirmed = false;
                        } else
                        {
                            Actor.confirmed = false;
                        }
                    } else
                    {
                        world.pushMessage("\u80CC\u5305\u5DF2\u6ee1");
                    }
                } else
                {
                    // Smaller amounts start collection at once; flag 2 lets initType resume it
                    // after a reload.
                    GameCore.saveFlags[params[1]] = 2;
                    setState(10);
                    Actor.confirmed = false;
                }
            return true;
        } else
        {
            return true;
        }
    }

    /**
     * Clears the swing, bounce and jump state so the next launch or landing starts clean;
     * goldValue is zeroed and must be set again afterwards.
     */
    public void reset()
    {
        airborne = false;
        jumping = false;
        swingSettling = false;
        swingFalling = false;
        swingUp = false;
        active = false;
        swingAngle = 0;
        swingStep = 0;
        swingX = 0;
        swingY = 0;
        bounceX = 0;
        bounceY = 0;
        speedX = 0;
        speedY = 0;
        jumping = false;
        airborne = false;
        readyToPick = false;
        goldValue = 0;
        // A spawned pickup falls (Stage.placeSprite has cleared accelY).
        accelY = gravity;
    }

    /**
     * For type 62, each listed scene applies only when its GameCore counter equals 1, and the
     * saved flag then ends the actor (1) or resumes collection (2).
     */
    public void initType()
    {
        // Items and coins fall onto the ground (only they run the physics in update).
        accelY = gravity;
        switch(type)
        {
        case 69:
            setState(0);
            break;

        case 59:
            spawnTicks = 0;
            break;

        case 70:
            spawnTicks = 40;
            break;

        case 57:
            spawnTicks = 30;
            break;

        case 41:
            // Case 41 also sets drawOrder, because it falls through into case 4.
            itemId = animState + 26;
            // fall through
        case 4:
            drawOrder = 10;
            break;

        case 62:
            if(GameCore.sceneId == 37 && GameCore.unlockFire == 1)
            {
                onTick = false;
                if(GameCore.saveFlags[params[1]] == 1)
                    setDefeated(false);
                else
                if(GameCore.saveFlags[params[1]] == 2)
                    setState(10);
            } else
            if(GameCore.sceneId == 80 && GameCore.unlockPoison == 1)
            {
                onTick = false;
                if(GameCore.saveFlags[params[1]] == 1)
                    setDefeated(false);
                else
                if(GameCore.saveFlags[params[1]] == 2)
                    setState(10);
            } else
            if(GameCore.sceneId == 117 && GameCore.unlockPotion == 1)
            {
                onTick = false;
                if(GameCore.saveFlags[params[1]] == 1)
                    setDefeated(false);
                else
                if(GameCore.saveFlags[params[1]] == 2)
                    setState(10);
            } else
            if(GameCore.sceneId == 188 && GameCore.unlockMaterial == 1)
            {
                onTick = false;
                if(GameCore.saveFlags[params[1]] == 1)
                    setDefeated(false);
                else
                if(GameCore.saveFlags[params[1]] == 2)
                    setState(10);
            } else
            if(GameCore.sceneId == 233 && GameCore.unlockShop == 1)
            {
                onTick = false;
                if(GameCore.saveFlags[params[1]] == 1)
                    setDefeated(false);
                else
                if(GameCore.saveFlags[params[1]] == 2)
                    setState(10);
            } else
            if(GameCore.sceneId == 272 && GameCore.unlockAuto == 1)
            {
                onTick = false;
                if(GameCore.saveFlags[params[1]] == 1)
                    setDefeated(false);
                else
                if(GameCore.saveFlags[params[1]] == 2)
                    setState(10);
            } else
            if(GameCore.sceneId == 18 && GameCore.unlockBag == 1)
            {
                onTick = false;
                if(GameCore.saveFlags[params[1]] == 1)
                    setDefeated(false);
                else
                if(GameCore.saveFlags[params[1]] == 2)
                    setState(10);
            } else
            if(GameCore.sceneId == 50 && GameCore.unlockShortcut == 1)
            {
                onTick = false;
                if(GameCore.saveFlags[params[1]] == 1)
                    setDefeated(false);
                else
                if(GameCore.saveFlags[params[1]] == 2)
                    setState(10);
            } else
            if(GameCore.sceneId == 79 && GameCore.killCount == 1)
            {
                onTick = false;
                if(GameCore.saveFlags[params[1]] == 1)
                    setDefeated(false);
                else
                if(GameCore.saveFlags[params[1]] == 2)
                    setState(10);
            }
            // Checked after the scene chain, not as part of it. In scene 158 with deathCount 1, no
            // wings and isMenuOpen clear, the actor is revived as item 55 at the last recorded
            // wings position; setting isMenuOpen stops this from repeating.
            if(GameCore.sceneId == 158 && GameCore.deathCount == 1 && !GameCore.hasWings && !GameCore.isMenuOpen)
            {
                GameCore.isMenuOpen = true;
                alive = true;
                visible = true;
                collidable = true;
                onScreen = true;
                posX = GameCore.wingsX;
                posY = GameCore.wingsY;
                itemId = 55;
                itemAmount = 10;
                spawnTicks = 10;
                readyToPick = true;
                setState(0);
                setAnim(9, false);
            } else
            {
                // Sprite 9 keeps id 9; other sprites map to animState + 17.
                itemId = animState != 9 ? animState + 17 : 9;
                if(params[0] >= 10)
                    itemAmount = 10;
                else
                    itemAmount = params[0];
            }
            drawOrder = 10;
            break;

        default:
            break;
        }
    }

    /**
     * Starts a gold drop's swing: the radii are the current gaps, the step starts at 10 and bonus
     * is reduced modulo 3 for the countdown in updateIdle.
     */
    public void launch()
    {
        swingSettling = false;
        swingFalling = false;
        airborne = true;
        spawnTicks = 10;
        swingStep = 10;
        // Example: current sprite at y 200 and this actor at y 150 give swingY = |170 - 150| = 20.
        swingY = Math.abs((world.currentSprite.posY - heightOffset) - posY);
        swingX = Math.abs(world.currentSprite.posX - posX);
        bonus = GameUtils.randomRange(0, 3) % 3;
        // If the sprite is to the right, the swing starts at angleLeft with arcDown. Otherwise it
        // starts at angleStart with arcUp, chosen by swingUp in updateIdle.
        if(world.currentSprite.posX - posX > 0)
        {
            swingUp = false;
            swingAngle = angleLeft;
        } else
        {
            swingUp = true;
            swingAngle = angleStart;
        }
    }

    /**
     * Moves to state 10 once the player enters the zone; nothing here ever leaves state 10.
     */
    private void checkAttackRange()
    {
        computeDistance();
        int dx = Math.abs(relX);
        int dy = Math.abs(relY);
        // The pickup zone is a cross shape. It is within 10 by 10 while on the ground, or within
        // 10 by 20, or within 20 by 10 in any state. For example, relX 15 and relY 5 qualifies, but relX
        // 15 and relY 15 does not.
        if(grounded && dx < 10 && dy < 10 || dx < 10 && dy < 20 || dx < 20 && dy < 10)
            setState(10);
    }

    /**
     * relX is positive when this actor is to the right of the current sprite.
     */
    public void computeDistance()
    {
        // Both positions include their pending speedX, so the gap is measured where the two will be
        // after this step's horizontal move. Vertical uses only this actor's speedY.
        relX = (posX + speedX) - (world.currentSprite.posX + world.currentSprite.speedX);
        relY = (posY + speedY) - world.currentSprite.posY;
    }

    /**
     * Physics runs only for kinds 0, 2 and 4; kinds 1 and 5 pass through without moving.
     */
    public void update()
    {
        if(kind == STATE_WAIT)
            return;
        if(kind == STATE_DEAD)
            return;
        if(kind == STATE_ITEM || kind == STATE_IDLE || kind == STATE_SHOP)
        {
            // The position is saved and speed copied into vel before the collision steps, which
            // trim velX and velY so the final add stops at tile edges.
            prevX = posX;
            prevY = posY;
            velX = speedX;
            velY = speedY;
            applyAccel();
            // Airborne actors, such as a launched gold drop, skip all tile checks.
            if(!airborne)
            {
                beforeMove();
                collideLeft();
                collideRight();
                clampToBounds();
                collideVertical();
            }
            snapToTarget();
            posX += velX;
            posY += velY;
            updateOnScreen();
        }
    }

    public void afterMove()
    {
    }

    /**
     * Ceiling check for upward motion, scanning from the row at the current top edge up to the row
     * velY would reach.
     */
    public void beforeMove()
    {
        if(velY >= 0)
            return;
        int left = posX + hitBox[0];
        int right = posX + hitBox[2];
        int top = posY + hitBox[1] + velY;
        int bottom = posY + hitBox[1];
        int leftCol = left / world.tileMap.cellWidth;
        int topRow = top / world.tileMap.cellHeight;
        int rightCol = right / world.tileMap.cellWidth;
        int bottomRow = bottom / world.tileMap.cellHeight;
        int minCol = GameUtils.clamp(leftCol, 0, world.tileMap.columns - 1);
        int maxCol = GameUtils.clamp(rightCol, 0, world.tileMap.columns - 1);
        int minRow = GameUtils.clamp(topRow, 0, world.tileMap.rows - 1);
        int maxRow = GameUtils.clamp(bottomRow, 0, world.tileMap.rows - 1);
        // moving up: only tile type 0 stops the motion
        if(speedX < 0)
        {
            for(int row = maxRow; row >= minRow; row--)
            {
                for(int col = minCol; col <= maxCol; col++)
                {
                    byte tile = world.tileMap.collisionLayer.tileIndices[(row * world.tileMap.columns) + col];
                    if(tile == 0)
                    {
                        // Puts the top edge one pixel below the blocking row; with cellHeight 16,
                        // row 3 and top at 70, velY = 64 - 70 + 1 = -5 and the top ends at 65.
                        velY = ((row + 1) * world.tileMap.cellHeight - (posY + hitBox[1])) + 1;
                        onLanded();
                        return;
                    }
                }

            }

        } else
        {
            for(int row = maxRow; row >= minRow; row--)
            {
                for(int col = maxCol; col >= minCol; col--)
                {
                    byte tile = world.tileMap.collisionLayer.tileIndices[(row * world.tileMap.columns) + col];
                    if(tile == 0)
                    {
                        velY = ((row + 1) * world.tileMap.cellHeight - (posY + hitBox[1])) + 1;
                        onLanded();
                        return;
                    }
                }

            }

        }
    }

    /**
     * Wall check for leftward or zero velX over the swept box; columns are scanned from the right,
     * nearest first.
     */
    public void collideLeft()
    {
        if(velX > 0)
        {
            return;
        } else
        {
            int left = posX + velX + hitBox[0];
            int right = posX + velX + hitBox[2];
            int top = posY + hitBox[1];
            int bottom = (posY + hitBox[3]) - 1;
            int leftCol = left / world.tileMap.cellWidth;
            int topRow = top / world.tileMap.cellHeight;
            int rightCol = right / world.tileMap.cellWidth;
            int bottomRow = bottom / world.tileMap.cellHeight;
            int minCol = GameUtils.clamp(leftCol, 0, world.tileMap.columns - 1);
            int maxCol = GameUtils.clamp(rightCol, 0, world.tileMap.columns - 1);
            int minRow = GameUtils.clamp(topRow, 0, world.tileMap.rows - 1);
            int maxRow = GameUtils.clamp(bottomRow, 0, world.tileMap.rows - 1);
            for(int col = maxCol; col >= minCol; col--)
            {
                for(int row = minRow; row <= maxRow; row++)
                {
                    byte tile = world.tileMap.collisionLayer.tileIndices[(row * world.tileMap.columns) + col];
                    // tile types 0 to 3 block sideways movement
                    if(tile != 0)
                    {
                        if(tile != 1)
                        {
                            if(tile != 2)
                            {
                                if(tile != 3)
                                    continue;
                            }
                        }
                    }
                    speedX = 0;
                    // Puts the left edge one pixel right of the blocking column; with cellWidth
                    // 16, column 2 and left edge 50, velX = 48 - 50 + 1 = -1.
                    velX = ((col + 1) * world.tileMap.cellWidth - (posX + hitBox[0])) + 1;
                    onWallLeft();
                    return;
                }

            }

            return;
        }
    }

    /**
     * Mirror of collideLeft for rightward or zero velX, scanning columns from the left.
     */
    public void collideRight()
    {
        if(velX < 0)
        {
            return;
        } else
        {
            int left = posX + velX + hitBox[0];
            int right = posX + velX + hitBox[2];
            int top = (posY + hitBox[1]) - 1;
            int bottom = (posY + hitBox[3]) - 1;
            int leftCol = left / world.tileMap.cellWidth;
            int topRow = top / world.tileMap.cellHeight;
            int rightCol = right / world.tileMap.cellWidth;
            int bottomRow = bottom / world.tileMap.cellHeight;
            int minCol = GameUtils.clamp(leftCol, 0, world.tileMap.columns - 1);
            int maxCol = GameUtils.clamp(rightCol, 0, world.tileMap.columns - 1);
            int minRow = GameUtils.clamp(topRow, 0, world.tileMap.rows - 1);
            int maxRow = GameUtils.clamp(bottomRow, 0, world.tileMap.rows - 1);
            for(int col = minCol; col <= maxCol; col++)
            {
                for(int row = minRow; row <= maxRow; row++)
                {
                    byte tile = world.tileMap.collisionLayer.tileIndices[(row * world.tileMap.columns) + col];
                    // tile types 0 to 3 block sideways movement
                    if(tile != 0)
                    {
                        if(tile != 1)
                        {
                            if(tile != 2)
                            {
                                if(tile != 3)
                                    continue;
                            }
                        }
                    }
                    speedX = 0;
                    // Puts the right edge one pixel left of the blocking column; with cellWidth
                    // 16, column 5 and right edge 75, velX = 80 - 75 - 1 = 4.
                    velX = (col * world.tileMap.cellWidth - (posX + hitBox[2])) - 1;
                    onWallRight();
                    return;
                }

            }

            return;
        }
    }

    /**
     * Floor check for falling or resting motion; any upward velY just clears grounded.
     */
    public void collideVertical()
    {
        if(velY < 0)
        {
            grounded = false;
            return;
        }
        int left = posX + velX + hitBox[0];
        int right = posX + velX + hitBox[2];
        // The scan starts at the row holding the feet, so an actor resting exactly on a tile top
        // gets velY 0 and stays grounded.
        int top = posY + hitBox[3];
        int bottom = posY + velY + hitBox[3];
        int leftCol = left / world.tileMap.cellWidth;
        int topRow = top / world.tileMap.cellHeight;
        int rightCol = right / world.tileMap.cellWidth;
        int bottomRow = bottom / world.tileMap.cellHeight;
        int minCol = GameUtils.clamp(leftCol, 0, world.tileMap.columns - 1);
        int maxCol = GameUtils.clamp(rightCol, 0, world.tileMap.columns - 1);
        int minRow = GameUtils.clamp(topRow, 0, world.tileMap.rows - 1);
        int maxRow = GameUtils.clamp(bottomRow, 0, world.tileMap.rows - 1);
        if(speedX > 0)
        {
            for(int col = maxCol; col >= minCol; col--)
            {
                for(int row = minRow; row <= maxRow; row++)
                {
                    byte tile = world.tileMap.collisionLayer.tileIndices[(row * world.tileMap.columns) + col];
                    // tile types 0 to 3 can be stood on
                    if(tile != 0)
                    {
                        if(tile != 1)
                        {
                            if(tile != 2)
                            {
                                if(tile != 3)
                                    continue;
                            }
                        }
                    }
                    speedY = 0;
                    // Feet land exactly on the row's top edge; with cellHeight 16, row 10, feet at
                    // 155 and velY 8, velY = 160 - 155 = 5.
                    velY = row * world.tileMap.cellHeight - (posY + hitBox[3]);
                    grounded = true;
                    // jump runs last, so on the first landing its upward speed replaces the speedY
                    // of 0 set above.
                    jump();
                    return;
                }

            }

            return;
        }
        for(int col = minCol; col <= maxCol; col++)
        {
            for(int row = minRow; row <= maxRow; row++)
            {
                byte tile = world.tileMap.collisionLayer.tileIndices[(row * world.tileMap.columns) + col];
                if(tile != 0)
                {
                    if(tile != 1)
                    {
                        if(tile != 2)
                        {
                            if(tile != 3)
                                continue;
                        }
                    }
                }
                speedY = 0;
                velY = row * world.tileMap.cellHeight - (posY + hitBox[3]);
                grounded = true;
                jump();
                return;
            }

        }

    }

    /**
     * At the world edges horizontal speed is reversed and this step's move cancelled, so the actor
     * turns back.
     */
    public void clampToBounds()
    {
        if(posX + hitBox[0] + velX <= 0)
        {
            speedX = -speedX;
            velX = 0;
        } else
        if(posX + hitBox[2] + velX >= world.maxWidth)
        {
            speedX = -speedX;
            velX = 0;
        }
    }

    /**
     * Hitting a wall in state 0 stops the actor and moves it to state 1, which the per-kind
     * updates treat like state 0.
     */
    public void onWallRight()
    {
        switch(state)
        {
        default:
            break;

        case 0:
            speedY = 0;
            speedX = 0;
            setState(1);
            break;
        }
    }

    public void onWallLeft()
    {
        switch(state)
        {
        default:
            break;

        case 0:
            speedY = 0;
            speedX = 0;
            setState(1);
            break;
        }
    }

    /**
     * The first call gives speedY -jumpSpeed (-5 by default); later calls only zero speedX and set
     * grounded, until reset clears jumping.
     */
    public void jump()
    {
        grounded = true;
        speedX = 0;
        if(!jumping)
        {
            jumping = true;
            speedY = -jumpSpeed;
        }
    }

    /**
     * Follows an ellipse around the point heightOffset above the current sprite, adjusted by its
     * velY. Each tick places the actor, collects once both radii are 10 or less, changes the radii
     * by phase, updates the phase and then steps the angle. The >> 10 divides each product by
     * 1024.
     */
    public void arcUp()
    {
        if(swingAngle <= 360)
        {
            int centerX = world.currentSprite.posX;
            int centerY = world.currentSprite.posY - world.currentSprite.velY - heightOffset;
            int offsetX = swingX * GameUtils.cosDeg(swingAngle) >> 10;
            int offsetY = swingY * GameUtils.sinDeg(swingAngle) >> 10;
            posX = centerX + offsetX;
            posY = centerY - offsetY;
            if(swingX <= 10 && swingY <= 10)
            {
                showGoldGain(goldValue);
                setDefeated(false);
                swingFalling = false;
            }
            if(!swingFalling && !swingSettling)
            {
                swingY += 10;
                swingX += 10;
            } else
            if(swingFalling && !swingSettling)
            {
                swingY -= 30;
                swingX -= 30;
            } else
            if(swingSettling && !swingFalling)
            {
                swingY -= bounceY;
                swingX -= bounceX;
            }
            // With the default angles, angleLandEnd (230) is below angleFallStart (270), so
            // settling starts on the same tick as falling.
            if(swingAngle >= angleFallStart && !swingFalling && !swingSettling)
                swingFalling = true;
            if(swingAngle >= angleLandEnd && swingFalling && !swingSettling)
            {
                swingSettling = true;
                swingFalling = false;
                bounceX = swingX / 6;
                bounceY = swingY / 6;
            }
            // Example from angleStart 45: 45, 35, 22, 6, then -13 wraps to 360, which passes 270
            // and starts settling.
            swingAngle -= swingStep;
            swingStep += 3;
            if(swingAngle >= 360)
                swingAngle -= 360;
            else
            if(swingAngle < 0)
                swingAngle = 360;
        }
    }

    /**
     * Same swing with the angle increasing, used when the current sprite was to the right at
     * launch.
     */
    public void arcDown()
    {
        if(swingAngle >= 0)
        {
            int centerX = world.currentSprite.posX;
            int centerY = world.currentSprite.posY - world.currentSprite.velY - heightOffset;
            int offsetX = swingX * GameUtils.cosDeg(swingAngle) >> 10;
            int offsetY = swingY * GameUtils.sinDeg(swingAngle) >> 10;
            posX = centerX + offsetX;
            posY = centerY - offsetY;
            if(swingX <= 10 && swingY <= 10)
            {
                showGoldGain(goldValue);
                setDefeated(false);
                swingFalling = false;
            }
            if(!swingFalling && !swingSettling)
            {
                swingY += 10;
                swingX += 10;
            } else
            if(swingFalling && !swingSettling)
            {
                swingY -= 30;
                swingX -= 30;
            } else
            if(swingSettling && !swingFalling)
            {
                swingY -= bounceY;
                swingX -= bounceX;
            }
            // From 135 the angle runs 145, 158, 174, 193, 215; falling starts at 215 and settling
            // at 299, after three shrinks of 30.
            if(swingAngle >= angleRiseEnd && !swingFalling && !swingSettling)
                swingFalling = true;
            if(swingAngle >= angleFallEnd && swingFalling && !swingSettling)
            {
                swingSettling = true;
                swingFalling = false;
                bounceX = swingX / 6;
                bounceY = swingY / 6;
            }
            swingAngle += swingStep;
            swingStep += 3;
            if(swingAngle <= 0)
                swingAngle += 360;
            else
            if(swingAngle >= 360)
                swingAngle = 0;
        }
    }

    /**
     * Feeds the countdown logic in updateIdle.
     */
    public void onPlayerTurn(boolean pending)
    {
        pendingFlag = pending;
    }

    public void setItemAmount(int amount)
    {
        itemAmount = amount;
    }
}

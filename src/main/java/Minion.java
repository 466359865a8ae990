public class Minion extends Actor {

    public static int jumpDelay = 15;
    public static int walkDelay = 10;
    public boolean jumping;
    public boolean airborne;
    public static int jumpSpeed = 5;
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
    public static int heightOffset = 30;
    public boolean pendingFlag = false;
    public boolean pendingJump = false;
    public int jump;
    public int itemId;
    public int itemCount = 1;
    public int itemAmount;
    public boolean bagFull;
    public static int STATE_IDLE = 0;
    public static int STATE_PICKUP = 1;
    public static int STATE_SHOP = 2;
    public static int STATE_WAIT = 3;
    public static int STATE_ITEM = 4;
    public static int STATE_ATTACK = 5;
    public static int STATE_DEAD = 6;
    public boolean collideBelow;
    public boolean collideRight;
    public boolean facingLeft;
    public boolean active;
    public int swingAngle;
    public byte swingStep;
    public int swingX;
    public int swingY;
    public int bounceX;
    public int bounceY;
    public boolean onTick = false;

    public Minion(Stage stage)
    {
        super.stage = stage;
    }

    public Minion(Stage stage, int state)
    {
        super.stage = stage;
        this.state = state;
    }

    public void update()
    {
        if(state == STATE_IDLE)
            updateIdle();
        else
        if(state == STATE_PICKUP)
            updatePickup();
        else
        if(state == STATE_SHOP)
            updateShop();
        else
        if(state == STATE_ITEM)
        {
            updateItem();
            // While carrying item 0x37, its position is copied each frame into the wings
            // coordinates, which are later used to respawn it.
            if(itemId == 0x37)
            {
                GameCore.wingsX = x;
                GameCore.wingsY = y;
            }
        } else
        {
            if(state == STATE_WAIT)
                return;
            if(state == STATE_DEAD)
                return;
            if(state == STATE_ATTACK)
                switch(subState)
                {
                    case 0: // '\0'
                        faceTarget();
                        if(inRange(stage.currentSprite));
                        break;

                    case 1: // '\001'
                        int choices[] = {
                            9
                        };
                        UiRenderer.textColor = 0;
                        // The actor returns to state 0 whatever the answer, whether the player
                        // confirms, declines or lacks gold.
                        if(GameCore.hud.askConfirm(GameCore.graphics, "\u662F\u5426\u6D88\u8017200\u91D1\uFF0C\u7ACB\u523B\u56DE\u6EE1\u751F\u547D\u4E0E\u6012\u6C14\uFF1F", true))
                            if(stage.currentSprite.getGold() >= 200)
                            {
                                UiRenderer.showTip(GameCore.graphics, "\u6062\u590D\u5B8C\u6BD5", 100);
                                stage.currentSprite.addGold(-200);
                                stage.currentSprite.hp = stage.currentSprite.getMaxHp();
                                stage.currentSprite.mp = stage.currentSprite.getMaxMp();
                            } else
                            {
                                GameCore.handleSmsPrompt(GameCore.graphics, 2);
                            }
                        changeState(0);
                        return;
                }
        }
    }

    private void updateItem()
    {
        switch(subState)
        {
        default:
            break;

        case 0: // '\0'
        case 1: // '\001'
            if(!inRange(stage.currentSprite))
                bagFull = false;
            break;

        case 10: // '\n'
            if(canPickUp(itemId, itemCount))
            {
                // The map counter counts only pickups made outside the restore path.
                // onAnimationEvent clears onTick for restored actors.
                if(!onTick)
                {
                    GameCore.mapFlags[GameCore.mapIndex]++;
                }
                stage.pushMessage(new StringBuffer().append("\u62FE\u53D6\u7269\u54C1").append(GameCore.sceneManager.getItemName(itemId)).toString());
                if(!GameCore.hud.hasItem(itemId))
                {
                    GameCore.hud.addItem(itemId, itemCount, itemAmount);
                }
                GameCore.saveFlags[pickCounts[1]] = 1;
                setCarried(false);
                if(itemId == 0x37)
                    GameCore.hasWings = true;
                // Picking up an item with an amount of 10 or more triggers a save.
                if(itemAmount >= 10)
                {
                    GameCore.saveGame(2);
                }
                break;
            }
            computeDistance();
            int i = Math.abs(dx);
            int j = Math.abs(dy);
            // Standing in range with a full bag shows the notice once, tracked by bagFull. It
            // shows again on each fresh press of key 256.
            if(onGround && i < 10 && j < 10 || i < 10 && j < 20 || i < 20 && j < 10)
            {
                if(!bagFull)
                {
                    bagFull = true;
                    stage.pushMessage("\u80CC\u5305\u5DF2\u6EE1");
                }
                if(GameCanvas.isKeyJustPressed(256))
                    stage.pushMessage("\u80CC\u5305\u5DF2\u6EE1");
                break;
            }
            bagFull = false;
            break;
        }
    }

    private void updateShop()
    {
        switch(subState)
        {
        default:
            break;

        case 0: // '\0'
        case 1: // '\001'
            checkAttackRange();
            break;

        case 10: // '\n'
            // Items 57 to 60 are permanent stat raises rather than bag items. They bypass the
            // bag-capacity check and are always consumed.
            if(itemId >= 57 && itemId < 61)
            {
                if(itemId == 57)
                {
                    stage.currentSprite.maxHp += 20;
                    // isTrapped is raised only for the duration of the tip display.
                    Stage.isTrapped = true;
                    UiRenderer.showTip(GameCore.graphics, "\u6700\u5927\u751F\u547D\uFF0B20", 100);
                    Stage.isTrapped = false;
                } else
                if(itemId == 58)
                {
                    stage.currentSprite.maxMp += 10;
                    Stage.isTrapped = true;
                    UiRenderer.showTip(GameCore.graphics, "\u6700\u5927\u6012\u6C14\uFF0B10", 100);
                    Stage.isTrapped = false;
                } else
                if(itemId == 59)
                {
                    stage.currentSprite.maxAttack += 10;
                    Stage.isTrapped = true;
                    UiRenderer.showTip(GameCore.graphics, "\u6700\u5927\u653B\u51FB\uFF0B10", 100);
                    Stage.isTrapped = false;
                } else
                if(itemId == 60)
                {
                    stage.currentSprite.maxDefense += 10;
                    Stage.isTrapped = true;
                    UiRenderer.showTip(GameCore.graphics, "\u6700\u5927\u9632\u5FA1\uFF0B10", 100);
                    Stage.isTrapped = false;
                }
                // Flag value 1 marks this pickup as taken. onAnimationEvent reads it back to
                // remove the actor on reload.
                GameCore.saveFlags[pickCounts[1]] = 1;
                GameCore.mapFlags[GameCore.mapIndex]++;
                setCarried(false);
                return;
            }
            if(canPickUp(itemId, itemCount))
            {
                if(!onTick)
                {
                    GameCore.mapFlags[GameCore.mapIndex]++;
                }
                stage.pushMessage(new StringBuffer().append("\u62FE\u53D6\u7269\u54C1").append(GameCore.sceneManager.getItemName(itemId)).toString());
                if(!GameCore.hud.hasItem(itemId))
                {
                    GameCore.hud.addItem(itemId, itemCount, itemAmount);
                }
                GameCore.saveFlags[pickCounts[1]] = 1;
                setCarried(false);
                break;
            }
            computeDistance();
            int i = Math.abs(dx);
            int j = Math.abs(dy);
            if(onGround && i < 10 && j < 10 || i < 10 && j < 20 || i < 20 && j < 10)
            {
                if(!bagFull)
                {
                    bagFull = true;
                    stage.pushMessage("\u80CC\u5305\u5DF2\u6EE1");
                }
            } else
            {
                bagFull = false;
                // In the shop state, leaving the pickup zone returns the actor to state 0.
                changeState(0);
            }
            break;
        }
    }

    /**
     * Bag rule: at most 36 slots, and a stack holds at most 99. If the item is not held yet, this
     * only checks for room and adds nothing, so the caller must add it. If it is held, this method
     * adds it itself before returning true.
     */
    public boolean canPickUp(int itemId, int itemCount)
    {
        if(!GameCore.hud.hasItem(itemId))
        {
            if(Hud.items != null)
            {
                if(Hud.items.length + itemCount > 36)
                    return false;
            }
            return true;
        }
        if(Hud.items != null)
        {
            for(int j = 0; j < Hud.items.length; j++)
            {
                if(Hud.items[j].getTypeId() == itemId)
                {
                    // The whole count fits in the existing stack, so it is added there.
                    if(Hud.items[j].getRank() + itemCount <= 99)
                    {
                        GameCore.hud.addItem(this.itemId, this.itemCount, itemAmount);
                        return true;
                    }
                    if(Hud.items.length >= 36)
                        return false;
                    // fill the existing stack up to 99 and keep the rest for a new slot
                    int remaining = this.itemCount;
                    // Partial fill. With a stack at 90 and itemCount 15, itemCount drops to 15 - 9
                    // = 6 and the stack is raised to 99. The 6 then need a new slot below.
                    this.itemCount = remaining - (99 - Hud.items[j].getRank());
                    Hero stack = Hud.items[j];
                    stack.addRank(99 - Hud.items[j].getRank());
                }
            }

            if(Hud.items != null)
            {
                // A new slot is needed for the remainder, so one more entry must still fit under
                // 36.
                if(Hud.items.length + 1 > 36)
                    return false;
            }
            GameCore.hud.addItem(this.itemId, this.itemCount, itemAmount);
            return true;
        }
        GameCore.hud.addItem(this.itemId, this.itemCount, itemAmount);
        return true;
    }

    private void updatePickup()
    {
        if(!GameCore.paused)
            faceTarget();
        if(inRange(stage.currentSprite));
    }

    private void updateIdle()
    {
        // Whenever the decremented timer is still positive and nothing is pending, the timer is
        // zeroed and the actor is marked airborne with a jump pending.
        if(--waitTimer > 0 && !pendingFlag)
        {
            waitTimer = 0;
            pendingJump = true;
            airborne = true;
            return;
        }
        if(pendingFlag)
        {
            // When pending, the base direction is restored in two stages: vertical at timer 6,
            // then horizontal at timer 2.
            if(waitTimer == 6)
                dirY = baseDirY;
            else
            if(waitTimer == 2)
                dirX = baseDirX;
        }
        // The timer has run out, so the saved base motion is restored and the actor leaves the
        // airborne state.
        if(waitTimer < 0 && pendingFlag && pendingJump)
        {
            airborne = false;
            dirX = baseDirX;
            dirY = baseDirY;
            pendingJump = false;
        }
        switch(subState)
        {
        default:
            break;

        case 0: // '\0'
        case 1: // '\001'
            // Once readyToPick is set, the actor stops swinging and waits for the sprite to come
            // within pickup range.
            if(readyToPick)
            {
                checkAttackRange();
                break;
            }
            if(facingLeft)
                arcUp();
            else
                arcDown();
            break;

        case 10: // '\n'
            // Sub-state 10 is the collected state: the item is dropped once, then the actor is
            // released.
            dropItem(jump);
            setCarried(false);
            break;
        }
    }

    public boolean onInteract(Actor actor)
    {
        if(state == STATE_SHOP)
            return true;
        if(state == STATE_PICKUP)
        {
            Stage.activeSpriteIndex = spriteIndex;
            GameCore.hud.pushActor(actor);
            return true;
        }
        if(state == STATE_ATTACK)
        {
            Stage.activeSpriteIndex = spriteIndex;
            return true;
        }
        if(state == STATE_ITEM)
        {
            if(!bagFull)
            {
                bagFull = true;
                stage.pushMessage("5\u952E\u62FE\u53D6");
            }
            if(Actor.pickRequested)
                if(itemAmount >= 10)
                {
                    if(GameCore.hud.canStack(itemId, 1))
                    {
                        if(GameCore.hud.consumeItem(GameCore.graphics, itemId))
                        {
                            // Value 2 records a pending collection, which onAnimationEvent replays
                            // by re-entering state 10.
                            GameCore.saveFlags[pickCounts[1]] = 2;
                            changeState(10);
                            Actor.pickRequested = false;
                        } else
                        {
                            Actor.pickRequested = false;
                        }
                    } else
                    {
                        stage.pushMessage("\u80CC\u5305\u5DF2\u6ee1");
                    }
                } else
                {
                    GameCore.saveFlags[pickCounts[1]] = 2;
                    changeState(10);
                    Actor.pickRequested = false;
                }
            return true;
        } else
        {
            return true;
        }
    }

    /**
     * This clears the swing and jump state, so a reused actor starts a fresh arc and jump() can
     * kick again.
     */
    public void reset()
    {
        airborne = false;
        jumping = false;
        collideRight = false;
        collideBelow = false;
        facingLeft = false;
        active = false;
        swingAngle = 0;
        swingStep = 0;
        swingX = 0;
        swingY = 0;
        bounceX = 0;
        bounceY = 0;
        dirX = 0;
        dirY = 0;
        jumping = false;
        airborne = false;
        readyToPick = false;
        jump = 0;
    }

    public void onAnimationEvent()
    {
        switch(eventType)
        {
        case 69: // 'E'
            changeState(0);
            break;

        case 59: // ';'
            stateTimer = 0;
            break;

        case 70: // 'F'
            stateTimer = 40;
            break;

        case 57: // '9'
            stateTimer = 30;
            break;

        case 41: // ')'
            // Case 41 also sets animTimer, because it falls through into case 4.
            itemId = spriteId + 26;
            // fall through
        case 4: // '\004'
            animTimer = 10;
            break;

        case 62: // '>'
            // In each listed map, once its unlock flag is 1, the saved pickup flag decides the
            // outcome: 1 removes the actor, and 2 replays the collection.
            if(GameCore.mapIndex == 37 && GameCore.unlockFire == 1)
            {
                onTick = false;
                if(GameCore.saveFlags[pickCounts[1]] == 1)
                    setCarried(false);
                else
                if(GameCore.saveFlags[pickCounts[1]] == 2)
                    changeState(10);
            } else
            if(GameCore.mapIndex == 80 && GameCore.unlockPoison == 1)
            {
                onTick = false;
                if(GameCore.saveFlags[pickCounts[1]] == 1)
                    setCarried(false);
                else
                if(GameCore.saveFlags[pickCounts[1]] == 2)
                    changeState(10);
            } else
            if(GameCore.mapIndex == 117 && GameCore.unlockPotion == 1)
            {
                onTick = false;
                if(GameCore.saveFlags[pickCounts[1]] == 1)
                    setCarried(false);
                else
                if(GameCore.saveFlags[pickCounts[1]] == 2)
                    changeState(10);
            } else
            if(GameCore.mapIndex == 188 && GameCore.unlockMaterial == 1)
            {
                onTick = false;
                if(GameCore.saveFlags[pickCounts[1]] == 1)
                    setCarried(false);
                else
                if(GameCore.saveFlags[pickCounts[1]] == 2)
                    changeState(10);
            } else
            if(GameCore.mapIndex == 233 && GameCore.unlockShop == 1)
            {
                onTick = false;
                if(GameCore.saveFlags[pickCounts[1]] == 1)
                    setCarried(false);
                else
                if(GameCore.saveFlags[pickCounts[1]] == 2)
                    changeState(10);
            } else
            if(GameCore.mapIndex == 272 && GameCore.unlockAuto == 1)
            {
                onTick = false;
                if(GameCore.saveFlags[pickCounts[1]] == 1)
                    setCarried(false);
                else
                if(GameCore.saveFlags[pickCounts[1]] == 2)
                    changeState(10);
            } else
            if(GameCore.mapIndex == 18 && GameCore.unlockBag == 1)
            {
                onTick = false;
                if(GameCore.saveFlags[pickCounts[1]] == 1)
                    setCarried(false);
                else
                if(GameCore.saveFlags[pickCounts[1]] == 2)
                    changeState(10);
            } else
            if(GameCore.mapIndex == 50 && GameCore.unlockShortcut == 1)
            {
                onTick = false;
                if(GameCore.saveFlags[pickCounts[1]] == 1)
                    setCarried(false);
                else
                if(GameCore.saveFlags[pickCounts[1]] == 2)
                    changeState(10);
            } else
            if(GameCore.mapIndex == 79 && GameCore.killCount == 1)
            {
                onTick = false;
                if(GameCore.saveFlags[pickCounts[1]] == 1)
                    setCarried(false);
                else
                if(GameCore.saveFlags[pickCounts[1]] == 2)
                    changeState(10);
            }
            // This is a one-time wings respawn. It runs only on map 158 after the first death,
            // without wings and with no menu open, and places item 55 at the recorded wings spot.
            if(GameCore.mapIndex == 158 && GameCore.deathCount == 1 && !GameCore.hasWings && !GameCore.isMenuOpen)
            {
                GameCore.isMenuOpen = true;
                inMenu = true;
                frozen = true;
                locked = true;
                hideHud = true;
                x = GameCore.wingsX;
                y = GameCore.wingsY;
                itemId = 55;
                itemAmount = 10;
                stateTimer = 10;
                readyToPick = true;
                changeState(0);
                enterSubScene(9, false);
            } else
            {
                // Sprite 9 keeps id 9; other sprites map to spriteId + 17.
                itemId = spriteId != 9 ? spriteId + 17 : 9;
                // The amount is capped at 10.
                if(pickCounts[0] >= 10)
                    itemAmount = 10;
                else
                    itemAmount = pickCounts[0];
            }
            animTimer = 10;
            break;

        default:
            break;
        }
    }

    public void launch()
    {
        collideRight = false;
        collideBelow = false;
        airborne = true;
        stateTimer = 10;
        // Initial angular step. arcUp and arcDown add 3 after each call.
        swingStep = 10;
        prevHeight = prevHeight;
        // The starting radii are the absolute offsets to the sprite's raised centre, so the arc
        // begins at the actor's current place.
        swingY = Math.abs((stage.currentSprite.y - heightOffset) - y);
        swingX = Math.abs(stage.currentSprite.x - x);
        // The result is 0, 1 or 2 whatever the random range returns, because of the modulo 3.
        waitTimer = GameUtils.randomRange(0, 3) % 3;
        // If the sprite is to the right, the swing starts at angleLeft with arcDown. Otherwise it
        // starts at angleStart with arcUp, chosen by facingLeft in updateIdle.
        if(stage.currentSprite.x - x > 0)
        {
            facingLeft = false;
            swingAngle = angleLeft;
        } else
        {
            facingLeft = true;
            swingAngle = angleStart;
        }
    }

    private void checkAttackRange()
    {
        computeDistance();
        int i = Math.abs(dx);
        int j = Math.abs(dy);
        // The pickup zone is a cross shape. It is within 10 by 10 while on the ground, or within
        // 10 by 20, or within 20 by 10 in any state. For example, dx 15 and dy 5 qualifies, but dx
        // 15 and dy 15 does not.
        if(onGround && i < 10 && j < 10 || i < 10 && j < 20 || i < 20 && j < 10)
            changeState(10);
    }

    public void computeDistance()
    {
        // Both positions include their pending dirX, so the gap is measured where the two will be
        // after this step's horizontal move. Vertical uses only this actor's dirY.
        dx = (x + dirX) - (stage.currentSprite.x + stage.currentSprite.dirX);
        dy = (y + dirY) - stage.currentSprite.y;
    }

    public void tick()
    {
        if(state == STATE_WAIT)
            return;
        if(state == STATE_DEAD)
            return;
        if(state == STATE_ITEM || state == STATE_IDLE || state == STATE_SHOP)
        {
            // The previous position and the velocity from direction are taken before any collision
            // step. Each check then trims velX or velY before the single move below.
            prevX = x;
            prevY = y;
            velX = dirX;
            velY = dirY;
            applyMotion();
            // Tile collisions run only while not airborne. During an arc, x and y are set directly
            // by the swing code instead.
            if(!airborne)
            {
                // The order matters. The vertical-up, left, right and edge checks each clamp
                // velocity before the floor check reads velX and velY.
                collideFloor();
                collideWall();
                collideLeft();
                bounceWall();
                resolveFloor();
            }
            applyVelocity();
            x += velX;
            y += velY;
            clampSpeed();
        }
    }

    public void onTick()
    {
    }

    public void collideFloor()
    {
        // Only upward motion (negative velY) is tested here, against the rows the head would pass
        // through this step.
        if(velY >= 0)
            return;
        int left = x + hitbox[0];
        int right = x + hitbox[2];
        int top = y + hitbox[1] + velY;
        int bottom = y + hitbox[1];
        int leftCol = left / stage.tileMap.cellWidth;
        int topRow = top / stage.tileMap.cellHeight;
        int rightCol = right / stage.tileMap.cellWidth;
        int bottomRow = bottom / stage.tileMap.cellHeight;
        int minCol = GameUtils.clamp(leftCol, 0, stage.tileMap.columns - 1);
        int maxCol = GameUtils.clamp(rightCol, 0, stage.tileMap.columns - 1);
        int minRow = GameUtils.clamp(topRow, 0, stage.tileMap.rows - 1);
        int maxRow = GameUtils.clamp(bottomRow, 0, stage.tileMap.rows - 1);
        // moving up: only tile type 0 stops the motion
        if(dirX < 0)
        {
            for(int row = maxRow; row >= minRow; row--)
            {
                for(int col = minCol; col <= maxCol; col++)
                {
                    byte tile = stage.tileMap.collisionLayer.tileIndices[(row * stage.tileMap.columns) + col];
                    if(tile == 0)
                    {
                        // The velocity is snapped so the hitbox top ends one pixel below the
                        // blocking row. For example, with cellHeight 16, row 3 and a top at 70,
                        // velY = 64 - 70 + 1 = -5.
                        velY = ((row + 1) * stage.tileMap.cellHeight - (y + hitbox[1])) + 1;
                        landOnGround();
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
                    byte tile = stage.tileMap.collisionLayer.tileIndices[(row * stage.tileMap.columns) + col];
                    if(tile == 0)
                    {
                        velY = ((row + 1) * stage.tileMap.cellHeight - (y + hitbox[1])) + 1;
                        landOnGround();
                        return;
                    }
                }

            }

        }
    }

    public void collideWall()
    {
        // This handles velX of zero or less, meaning leftward or still, and scans from the
        // right-most column so the nearest tile is found first.
        if(velX > 0)
        {
            return;
        } else
        {
            int left = x + velX + hitbox[0];
            int right = x + velX + hitbox[2];
            int top = y + hitbox[1];
            int bottom = (y + hitbox[3]) - 1;
            int leftCol = left / stage.tileMap.cellWidth;
            int topRow = top / stage.tileMap.cellHeight;
            int rightCol = right / stage.tileMap.cellWidth;
            int bottomRow = bottom / stage.tileMap.cellHeight;
            int minCol = GameUtils.clamp(leftCol, 0, stage.tileMap.columns - 1);
            int maxCol = GameUtils.clamp(rightCol, 0, stage.tileMap.columns - 1);
            int minRow = GameUtils.clamp(topRow, 0, stage.tileMap.rows - 1);
            int maxRow = GameUtils.clamp(bottomRow, 0, stage.tileMap.rows - 1);
            for(int col = maxCol; col >= minCol; col--)
            {
                for(int row = minRow; row <= maxRow; row++)
                {
                    byte tile = stage.tileMap.collisionLayer.tileIndices[(row * stage.tileMap.columns) + col];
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
                    dirX = 0;
                    // The left edge is placed one pixel right of the blocking column. For example,
                    // col 2, width 16 and left at 30 gives velX = 48 - 30 + 1 = 19.
                    velX = ((col + 1) * stage.tileMap.cellWidth - (x + hitbox[0])) + 1;
                    onHitCeiling();
                    return;
                }

            }

            return;
        }
    }

    public void collideLeft()
    {
        // This handles velX of zero or more and scans from the left-most column.
        if(velX < 0)
        {
            return;
        } else
        {
            int left = x + velX + hitbox[0];
            int right = x + velX + hitbox[2];
            int top = (y + hitbox[1]) - 1;
            int bottom = (y + hitbox[3]) - 1;
            int leftCol = left / stage.tileMap.cellWidth;
            int topRow = top / stage.tileMap.cellHeight;
            int rightCol = right / stage.tileMap.cellWidth;
            int bottomRow = bottom / stage.tileMap.cellHeight;
            int minCol = GameUtils.clamp(leftCol, 0, stage.tileMap.columns - 1);
            int maxCol = GameUtils.clamp(rightCol, 0, stage.tileMap.columns - 1);
            int minRow = GameUtils.clamp(topRow, 0, stage.tileMap.rows - 1);
            int maxRow = GameUtils.clamp(bottomRow, 0, stage.tileMap.rows - 1);
            for(int col = minCol; col <= maxCol; col++)
            {
                for(int row = minRow; row <= maxRow; row++)
                {
                    byte tile = stage.tileMap.collisionLayer.tileIndices[(row * stage.tileMap.columns) + col];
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
                    dirX = 0;
                    // The right edge is placed one pixel left of the blocking column's start. For
                    // example, col 4, width 16 and right at 66 gives 64 - 66 - 1 = -3.
                    velX = (col * stage.tileMap.cellWidth - (x + hitbox[2])) - 1;
                    onHitWall();
                    return;
                }

            }

            return;
        }
    }

    public void resolveFloor()
    {
        // Rising means not grounded, so the floor test is skipped for this step.
        if(velY < 0)
        {
            onGround = false;
            return;
        }
        int left = x + velX + hitbox[0];
        int right = x + velX + hitbox[2];
        int top = y + hitbox[3];
        // The probe spans from the current feet down to where the feet would be after velY.
        int bottom = y + velY + hitbox[3];
        int leftCol = left / stage.tileMap.cellWidth;
        int topRow = top / stage.tileMap.cellHeight;
        int rightCol = right / stage.tileMap.cellWidth;
        int bottomRow = bottom / stage.tileMap.cellHeight;
        int minCol = GameUtils.clamp(leftCol, 0, stage.tileMap.columns - 1);
        int maxCol = GameUtils.clamp(rightCol, 0, stage.tileMap.columns - 1);
        int minRow = GameUtils.clamp(topRow, 0, stage.tileMap.rows - 1);
        int maxRow = GameUtils.clamp(bottomRow, 0, stage.tileMap.rows - 1);
        // When moving right, columns are scanned right to left, otherwise left to right. The
        // leading side is then tested first.
        if(dirX > 0)
        {
            for(int col = maxCol; col >= minCol; col--)
            {
                for(int row = minRow; row <= maxRow; row++)
                {
                    byte tile = stage.tileMap.collisionLayer.tileIndices[(row * stage.tileMap.columns) + col];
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
                    dirY = 0;
                    // Feet land exactly on the top of the found row, with no one-pixel gap as the
                    // side checks use.
                    velY = row * stage.tileMap.cellHeight - (y + hitbox[3]);
                    onGround = true;
                    // jump() runs on every landing but only kicks upward once, while jumping is
                    // false. reset() is what re-arms it.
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
                byte tile = stage.tileMap.collisionLayer.tileIndices[(row * stage.tileMap.columns) + col];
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
                dirY = 0;
                velY = row * stage.tileMap.cellHeight - (y + hitbox[3]);
                onGround = true;
                jump();
                return;
            }

        }

    }

    public void bounceWall()
    {
        // This reverses direction at the stage bounds, 0 and maxWidth, and cancels this step's
        // horizontal move.
        if(x + hitbox[0] + velX <= 0)
        {
            dirX = -dirX;
            velX = 0;
        } else
        if(x + hitbox[2] + velX >= stage.maxWidth)
        {
            dirX = -dirX;
            velX = 0;
        }
    }

    public void onHitWall()
    {
        switch(subState)
        {
        default:
            break;

        case 0: // '\0'
            dirY = 0;
            dirX = 0;
            changeState(1);
            break;
        }
    }

    public void onHitCeiling()
    {
        switch(subState)
        {
        default:
            break;

        case 0: // '\0'
            dirY = 0;
            dirX = 0;
            changeState(1);
            break;
        }
    }

    public void jump()
    {
        onGround = true;
        dirX = 0;
        if(!jumping)
        {
            jumping = true;
            dirY = -jumpSpeed;
        }
    }

    public void arcUp()
    {
        if(swingAngle <= 360)
        {
            int i = stage.currentSprite.x;
            // The orbit centre sits heightOffset above the current sprite and is corrected by its
            // velY, so it tracks the sprite's motion this tick.
            int j = stage.currentSprite.y - stage.currentSprite.velY - heightOffset;
            // The shift divides by 1024, so the trig helpers return values scaled by 1024. For
            // example, swingX 100 with cos 512 gives an offset of 50.
            int k = swingX * GameUtils.cosDeg(swingAngle) >> 10;
            int l = swingY * GameUtils.sinDeg(swingAngle) >> 10;
            x = i + k;
            y = j - l;
            // Once the radius shrinks to 10 or less on both axes, the item is dropped and the
            // swing ends.
            if(swingX <= 10 && swingY <= 10)
            {
                dropItem(jump);
                setCarried(false);
                collideBelow = false;
            }
            // Phases: the radius grows by 10 per step, then shrinks by 30 per step after the fall
            // angle, then shrinks by one sixth of its radius at the switch, per step.
            if(!collideBelow && !collideRight)
            {
                swingY += 10;
                swingX += 10;
            } else
            if(collideBelow && !collideRight)
            {
                swingY -= 30;
                swingX -= 30;
            } else
            if(collideRight && !collideBelow)
            {
                swingY -= bounceY;
                swingX -= bounceX;
            }
            if(swingAngle >= angleFallStart && !collideBelow && !collideRight)
                collideBelow = true;
            if(swingAngle >= angleLandEnd && collideBelow && !collideRight)
            {
                collideRight = true;
                collideBelow = false;
                bounceX = swingX / 6;
                bounceY = swingY / 6;
            }
            // The angle decreases with a step that grows by 3 each call, so the swing speeds up:
            // 10, 13, 16 and so on. It wraps into 0 to 360.
            swingAngle -= swingStep;
            swingStep += 3;
            if(swingAngle >= 360)
                swingAngle -= 360;
            else
            if(swingAngle < 0)
                swingAngle = 360;
        }
    }

    public void arcDown()
    {
        if(swingAngle >= 0)
        {
            int i = stage.currentSprite.x;
            int j = stage.currentSprite.y - stage.currentSprite.velY - heightOffset;
            int k = swingX * GameUtils.cosDeg(swingAngle) >> 10;
            int l = swingY * GameUtils.sinDeg(swingAngle) >> 10;
            x = i + k;
            y = j - l;
            if(swingX <= 10 && swingY <= 10)
            {
                dropItem(jump);
                setCarried(false);
                collideBelow = false;
            }
            if(!collideBelow && !collideRight)
            {
                swingY += 10;
                swingX += 10;
            } else
            if(collideBelow && !collideRight)
            {
                swingY -= 30;
                swingX -= 30;
            } else
            if(collideRight && !collideBelow)
            {
                swingY -= bounceY;
                swingX -= bounceX;
            }
            // The phase switch angles differ from arcUp's: angleRiseEnd and angleFallEnd.
            if(swingAngle >= angleRiseEnd && !collideBelow && !collideRight)
                collideBelow = true;
            if(swingAngle >= angleFallEnd && collideBelow && !collideRight)
            {
                collideRight = true;
                collideBelow = false;
                bounceX = swingX / 6;
                bounceY = swingY / 6;
            }
            // This mirrors arcUp. The angle increases with the same growing step and wraps back
            // into 0 to 360.
            swingAngle += swingStep;
            swingStep += 3;
            if(swingAngle <= 0)
                swingAngle += 360;
            else
            if(swingAngle >= 360)
                swingAngle = 0;
        }
    }

    public void setPending(boolean pending)
    {
        pendingFlag = pending;
    }

    public void setAmount(int amount)
    {
        itemAmount = amount;
    }
}

public class BossEntity extends Actor {
   EnemySprite guardEntity;
   EnemySprite shieldEntity;
   Minion[] minions;
   EnemySprite beamEntity;
   EnemySprite[] radialShots;
   EnemySprite[] waveShots;
   EnemySprite[] sideBlades;
   ItemSprite[] summonedMobs;
   EnemySprite markerEntity;
   EnemySprite[] cornerShots;
   EnemySprite effectEntity;
   // attack weights read from the spawn parameters
   public static int weightA = 0;
   public static int weightB = 0;
   public static int weightC = 0;
   public static int weightD = 0;
   public static int weightE = 0;
   public static int weightF = 0;
   public static int weightG = 0;
   public static int weightH = 0;
   public static int weightI = 0;
   public static int weightJ = 0;
   public static int weightK = 0;
   public static int weightL = 0;
   public static int weightM = 0;
   public static int weightN = 0;
   public static int weightO = 0;
   public static int weightP = 0;
   public static int weightQ = 0;
   public static int weightR = 0;
   public static int weightS = 0;
   public static int weightT = 0;
   public static int weightU = 0;
   public static int weightV = 0;
   public static int weightW = 0;
   // boss kinds
   public static int kindNone = 0;
   public static int kindRanged = 1;
   public static int kindStriker = 2;
   public static int kindDasher = 3;
   public static int kindCharger = 4;
   public static int kindCircler = 5;
   public static int kindSwooper = 6;
   public static int kindEliteA = 7;
   public static int kindEliteB = 8;
   public static int meleeRangeX = 60;
   public static int meleeRangeY = 30;
   public static int castRangeX = 160;
   public static int castRangeY = 250;
   public static int patrolRange = 100;
   public static int sightRange = 250;
   public static int closeSpeedX = 80;
   public static int closeSpeedY = 70;
   public static int stillTolY = 30;
   public static int sweepLimit = 125;
   public static int fallSpeedMark = 59;
   public static int comboCount;
   public static int dashRangeX = 80;
   public static int dashRangeY = 50;
   public static int jumpRange = 100;
   public static int landRange = 80;
   public static int chainHits;
   public static int speedStep = 2;
   public static int speedDivisor = 20;
   public static int chaseDivisor = 20;
   public static int walkSpeed = 8;
   public static int retreatRange = 80;
   public static int longCooldown = 200;
   public static int cooldownMid = 100;
   public static int lightningWait = 60;
   public static int summonWait = 36;
   public static int idleTicks = 10;
   public static int healCooldown = 100;
   public static int castCooldown = 100;
   public static int summonCooldown = 50;
   public static int burstCount = 5;
   public static int chaseTicks = 20;
   public static int shortRecover = 15;
   public static int recoverTicks = 25;
   public static int attackRecover = 50;
   public static int hitWindowLow = 7;
   public static int hitWindowHigh = 9;
   public static int projAttackBase = 7;
   public static int waveAttackBase = 7;
   public static int rowAttackBase = 7;
   public static int quakeFrameLow = 7;
   public static int quakeFrameHigh = 11;
   public static int slideSpeed = 4;
   public static int hoverSpeed = 10;
   public static int hoverRange = 30;
   public static int riseSpeed = 10;
   public static int fallSpeed = 10;
   public static int bobSpeed = 5;
   public static int bobRange = 7;
   public static boolean hoverUp;
   public static boolean phaseLocked;
   public static int hitStun;
   public static int[][] arenaPoints = {{130, 150}, {230, 110}, {340, 150}, {340, 200}, {230, 260}, {130, 200}};
   public static int radialSpeedX = 10;
   public static int radialSpeedY = 10;
   public static int radialOffsetX = 30;
   public static int radialSpacing = 30;
   public static int radialOffsetY = 30;
   public static int radialLife = 20;
   public static int waveDelay = 10;
   public static int waveSpacing = 60;
   public static int waveRange = 100;
   public static int summonLife = 20;
   public static int bladeCount = 3;
   public static int bladeSpeed = 15;
   public static int rockSpeedX = 8;
   public static int rockSpeedY = 8;
   public static int shotSpeed = 20;
   public static int shotDelay = 5;
   public static int homingOffsetX = 54;
   public static int homingOffsetY = 37;
   public static int cornerMargin = 20;
   public static int debrisLife = 10;
   public boolean bumped;

   public BossEntity() {
   }

   public BossEntity(Stage stage, int kind) {
      super.stage = stage;
      this.kind = kind;
   }

   public void setupKind() {
      this.setAction(36);
      hitStun = 0;
      this.timer = 10;
      // Each scene id is tied to a chapter threshold; once the chapter is past that scene, the
      // boss is switched off and stage flag 49 records it.
      if(GameCore.chapterIndex > 1 && GameCore.sceneId == 276 || GameCore.chapterIndex > 2 && GameCore.sceneId == 278 || GameCore.chapterIndex > 3 && GameCore.sceneId == 280 || GameCore.chapterIndex > 4 && GameCore.sceneId == 282 || GameCore.chapterIndex > 5 && GameCore.sceneId == 283 || GameCore.chapterIndex > 6 && GameCore.sceneId == 286 || GameCore.chapterIndex > 7 && GameCore.sceneId == 288) {
         this.inUse = this.inUse;
         this.active = false;
         GameCore.stageData[49] = 1;
      } else if(GameCore.stageData[49] == 1) {
         this.inUse = this.inUse;
         this.active = false;
      } else {
         this.minions = new Minion[10];
         this.idleAnim = 11;
         this.size = 10;
         this.arenaSide = GameCore.sceneId / 2;
         this.tier = this.spawnParams[0];
         // Raw health is the second spawn parameter scaled by 120, for example 5 * 120 = 600,
         // before it is split into bars.
         this.health = this.spawnParams[1] * 120;
         // Full bars beyond the one on screen become shields; with a bar of 200, health 600 gives
         // 600 / 200 - 1 = 2 shields.
         this.shields = this.health / Hud.healthPerBlock - 1;
         // Health below one bar would give -1 shields, so the count is floored at zero.
         if(this.shields < 0) {
            this.shields = 0;
         }

         // Live health then restarts at one full bar, so the shields plus this bar hold the total;
         // health and maxHealth are both set to the bar size.
         this.maxHealth = this.health = Hud.healthPerBlock;
         // The combo counter is static and shared by every boss, so it is cleared here before the
         // kind branch that may seed it.
         comboCount = 0;
         if(this.kind == kindNone) {
            this.radialShots = new EnemySprite[8];
            this.waveShots = new EnemySprite[6];
         } else if(this.kind == kindRanged) {
            this.summonedMobs = new ItemSprite[4];
            weightA = this.spawnParams[2];
            weightC = this.spawnParams[3];
         } else if(this.kind == kindStriker) {
            this.radialShots = new EnemySprite[8];
            this.summonedMobs = new ItemSprite[4];
            weightA = this.spawnParams[2];
            weightC = this.spawnParams[3];
            weightD = this.spawnParams[4];
            weightE = 0;
            weightB = 0;
            this.spawnDelay = 10;
         } else if(this.kind == kindDasher) {
            weightA = this.spawnParams[2];
            weightB = this.spawnParams[3];
            weightD = this.spawnParams[4];
            weightE = this.spawnParams[5];
            this.spawnDelay = 10;
         } else if(this.kind == kindSwooper) {
            this.cornerShots = new EnemySprite[4];
            weightA = this.spawnParams[2];
            weightB = this.spawnParams[3];
            weightD = this.spawnParams[4];
            weightE = this.spawnParams[5];
            weightL = this.spawnParams[6];
            this.spawnDelay = 10;
         } else if(this.kind == kindCharger) {
            this.sideBlades = new EnemySprite[4];
            this.summonedMobs = new ItemSprite[6];
            weightA = this.spawnParams[2];
            weightB = this.spawnParams[3];
            weightD = this.spawnParams[4];
            weightF = this.spawnParams[5];
            weightG = this.spawnParams[6];
         } else if(this.kind == kindCircler && this == this.stage.focusTarget) {
            this.radialShots = new EnemySprite[8];
            this.waveShots = new EnemySprite[4];
            this.summonedMobs = new ItemSprite[6];
            weightC = this.spawnParams[2];
            weightH = this.spawnParams[3];
            weightI = this.spawnParams[4];
            weightJ = this.spawnParams[5];
            // The circler starts its arena tour at point 1 of arenaPoints rather than point 0.
            comboCount = 1;
         } else if(this.kind == kindEliteA || this.kind == kindEliteB) {
            this.radialShots = new EnemySprite[8];
            this.waveShots = new EnemySprite[4];
            this.summonedMobs = new ItemSprite[6];
            weightA = this.spawnParams[2];
            weightC = this.spawnParams[3];
            weightH = this.spawnParams[4];
            weightI = this.spawnParams[5];
            weightJ = this.spawnParams[6];
            weightM = this.spawnParams[7];
            weightO = this.spawnParams[8];
            weightT = this.spawnParams[9];
            weightU = this.spawnParams[10];
            weightV = this.spawnParams[11];
            weightW = this.spawnParams[12];
         }

      }
   }

   public void tick() {
      // The previous position is saved before any movement, so collision and drawing code can
      // compare this frame with the last.
      this.prevX = this.posX;
      this.prevY = this.posY;
      this.moveX = this.speedX;
      this.moveY = this.speedY;
      this.tickMovement();
      // Kinds that fly or hover skip the tile collision passes and move freely through the map.
      if(this.kind != MODE_STILL && this.kind != kindCharger && this.kind != kindEliteA && this.kind != kindEliteB && this.kind != kindCircler) {
         this.collideVertical();
         this.collideHorizontal();
         this.collideSideways();
         this.resolveFloorFall();
         this.resolveFloor();
      }

      this.onTick();
      this.updateSpritePhysics();
      // Position changes only after every collision pass has clipped moveX and moveY.
      this.posX += this.moveX;
      this.posY += this.moveY;
   }

   public void onTick() {
   }

   public void resolveFloor() {
      // Moving up can never land, so the ground flag is cleared and no tiles are tested.
      if(this.moveY < 0) {
         super.onGround = false;
      } else {
         int left = this.posX + this.bounds[0];
         int right = this.posX + this.bounds[2];
         int top = this.posY + this.bounds[1];
         // Only the bottom edge is moved ahead by moveY, so the test covers the rows the feet will
         // pass through this frame.
         int bottom = this.posY + this.moveY + this.bounds[3];
         int tileLeft = left / this.stage.tileMap.cellWidth;
         int tileTop = top / this.stage.tileMap.cellHeight;
         int tileRight = right / this.stage.tileMap.cellWidth;
         int tileBottom = bottom / this.stage.tileMap.cellHeight;
         // Tile indices are clamped to the map, so a body partly off the map tests the edge cells
         // and never reads outside the array.
         int colStart = GameUtils.clamp(tileLeft, 0, this.stage.tileMap.columns - 1);
         int colEnd = GameUtils.clamp(tileRight, 0, this.stage.tileMap.columns - 1);
         int rowStart = GameUtils.clamp(tileTop, 0, this.stage.tileMap.rows - 1);
         int rowEnd = GameUtils.clamp(tileBottom, 0, this.stage.tileMap.rows - 1);

         for(int col = colStart; col <= colEnd; ++col) {
            for(int row = rowStart; row <= rowEnd; ++row) {
               byte tile = this.stage.tileMap.collisionLayer.tileIndices[row * this.stage.tileMap.columns + col];
               // Tile index 0 marks a solid cell in the collision layer.
               if(tile == 0) {
                  this.speedY = 0;
                  // moveY is cut so the bottom bound rests on the top of the solid row; with cells
                  // 16 high, row 10, posY 150 and bottom bound 8, moveY = 160 - 158 = 2.
                  this.moveY = row * this.stage.tileMap.cellHeight - (this.posY + this.bounds[3]);
                  super.onGround = true;
                  this.onLand();
                  return;
               }
            }
         }

      }
   }

   public void collideHorizontal() {
      if(this.speedX <= 0) {
         int right = this.posX + this.moveX + this.bounds[0];
         int left = this.posX + this.bounds[0];
         // The vertical range is shifted up by 1 so a body resting on a floor row does not count
         // as touching a wall.
         int top = this.posY + this.bounds[1] - 1;
         int bottom = this.posY + this.bounds[3] - 1;
         int tileRight = right / this.stage.tileMap.cellWidth;
         int tileTop = top / this.stage.tileMap.cellHeight;
         int tileLeft = left / this.stage.tileMap.cellWidth;
         int tileBottom = bottom / this.stage.tileMap.cellHeight;
         int colStart = GameUtils.clamp(tileRight, 0, this.stage.tileMap.columns - 1);
         int colEnd = GameUtils.clamp(tileLeft, 0, this.stage.tileMap.columns - 1);
         int rowStart = GameUtils.clamp(tileTop, 0, this.stage.tileMap.rows - 1);
         int rowEnd = GameUtils.clamp(tileBottom, 0, this.stage.tileMap.rows - 1);

         for(int col = colStart; col <= colEnd; ++col) {
            for(int row = rowStart; row <= rowEnd; ++row) {
               byte tile = this.stage.tileMap.collisionLayer.tileIndices[row * this.stage.tileMap.columns + col];
               if(tile == 0) {
                  this.speedX = 0;
                  // The body is placed one pixel right of the solid column's right edge, so the
                  // same wall is not hit again next frame.
                  this.moveX = (col + 1) * this.stage.tileMap.cellWidth - (this.posX + this.bounds[0]) + 1;
                  this.onHitWall();
                  return;
               }
            }
         }

      }
   }

   public void collideSideways() {
      if(this.speedX >= 0) {
         int left = this.posX + this.bounds[2];
         int right = this.posX + this.moveX + this.bounds[2];
         int top = this.posY + this.bounds[1] - 1;
         int bottom = this.posY + this.bounds[3] - 1;
         int tileLeft = left / this.stage.tileMap.cellWidth;
         int tileTop = top / this.stage.tileMap.cellHeight;
         int tileRight = right / this.stage.tileMap.cellWidth;
         int tileBottom = bottom / this.stage.tileMap.cellHeight;
         int colStart = GameUtils.clamp(tileLeft, 0, this.stage.tileMap.columns - 1);
         int colEnd = GameUtils.clamp(tileRight, 0, this.stage.tileMap.columns - 1);
         int rowStart = GameUtils.clamp(tileTop, 0, this.stage.tileMap.rows - 1);
         int rowEnd = GameUtils.clamp(tileBottom, 0, this.stage.tileMap.rows - 1);

         for(int col = colStart; col <= colEnd; ++col) {
            for(int row = rowStart; row <= rowEnd; ++row) {
               byte tile = this.stage.tileMap.collisionLayer.tileIndices[row * this.stage.tileMap.columns + col];
               if(tile == 0) {
                  this.speedX = 0;
                  // The body is placed one pixel left of the solid column, the mirror of the
                  // left-hand wall case.
                  this.moveX = col * this.stage.tileMap.cellWidth - (this.posX + this.bounds[2]) - 1;
                  // This right-hand wall hit reports through onHitCeiling, not onHitWall.
                  this.onHitCeiling();
                  return;
               }
            }
         }

      }
   }

   public boolean onBumped(Actor hitter) {
      // While hitStun is positive, every hitter type ends in a return false below, so no damage is
      // taken during the stun.
      if(hitStun > 0) {
         if(hitter.type != 44 && hitter.type != 47 && hitter.type != 48 && hitter.type != 45 && hitter.type != 44) {
            return false;
         }

         if(hitter.type == 44 && hitter.subtype == 1) {
            return false;
         }

         if(hitter.type == 44 && hitter.subtype != 3 && hitter.subtype != 6) {
            return false;
         }

         if(hitter.type == 47) {
            return false;
         }

         if(hitter.type == 45) {
            return false;
         }

         if(hitter.type == 48) {
            return false;
         }

         if(hitter.type == 44) {
            return false;
         }
      }

      // Damage stays 0 for any state the case does not handle, so such a hit can still run the
      // code after the switch with no damage.
      int damage = 0;
      switch(hitter.type) {
      case 1:
         // States 10 and 11 are the death sequence, so hits there deal nothing; state 2 is handled
         // in its own branch below.
         if(this.state != 2 && this.state != 10 && this.state != 11) {
            // No coins together with item 6 on the first hero cuts melee damage to 85%; for
            // example 40 * 85 / 100 = 34.
            if(GameCore.coins == 0 && Hud.heroes[0].getItem() == 6) {
               damage = hitter.getDamage() * 85 / 100;
               break;
            }

            damage = hitter.getDamage();
            break;
         }

         if(this.state == 2) {
            if(GameCore.coins == 0 && Hud.heroes[0].getItem() == 6) {
               damage = hitter.getDamage() * 85 / 100;
               break;
            }

            damage = hitter.getDamage();
         }
         break;
      case 44:
         if(this.state != 2 && this.state != 10 && this.state != 11) {
            if(hitter.kind == EnemySprite.KIND_BLAST) {
               // A blast deals a fixed 6% of the raw health, unaffected by the hitter; spawn
               // parameter 5 gives 5 * 100 * 6 / 100 = 30.
               damage = this.spawnParams[1] * 100 * 6 / 100;
               break;
            }

            if(hitter.kind == EnemySprite.KIND_BURST_A) {
               if(hitter.subtype == 1) {
                  damage = hitter.getDamage() * 70 / 100;
                  break;
               }

               // Skill damage adds the skill value for the hero's item times (level + 2); base 20,
               // skill 3 and level 4 give 20 + 3 * 6 = 38.
               damage = hitter.getDamage() + GameCore.sceneManager.getSkillValue(Hud.heroes[0].getItem()) * (Hud.heroes[0].getLevel() + 2);
               // Element A takes the full amount, B takes 85% and C takes 70%; 38 becomes 32 or 26
               // by integer division.
               if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_A) {
                  break;
               }

               if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_B) {
                  damage = damage * 85 / 100;
                  break;
               }

               if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_C) {
                  damage = damage * 70 / 100;
               }
               break;
            }

            if(hitter.kind == EnemySprite.KIND_BURST_B) {
               damage = hitter.getDamage() + GameCore.sceneManager.getSkillValue(Hud.heroes[0].getItem()) * (Hud.heroes[0].getLevel() + 2);
               if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_A) {
                  break;
               }

               if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_B) {
                  damage = damage * 85 / 100;
                  break;
               }

               if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_C) {
                  damage = damage * 70 / 100;
               }
            }
            break;
         }

         if(this.state == 2) {
            if(hitter.kind == EnemySprite.KIND_BLAST) {
               damage = this.spawnParams[1] * 100 * 6 / 100;
               break;
            }

            if(hitter.kind == EnemySprite.KIND_BURST_A) {
               // This branch checks the boss's own subtype, while the matching branch above checks
               // the hitter's subtype.
               if(this.subtype == 1) {
                  damage = hitter.getDamage() * 70 / 100;
                  break;
               }

               damage = hitter.getDamage() + GameCore.sceneManager.getSkillValue(Hud.heroes[0].getItem()) * (Hud.heroes[0].getLevel() + 2);
               if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_A) {
                  break;
               }

               if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_B) {
                  damage = damage * 85 / 100;
                  break;
               }

               if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_C) {
                  damage = damage * 70 / 100;
               }
               break;
            }

            if(hitter.kind == EnemySprite.KIND_BURST_B) {
               damage = hitter.getDamage() + GameCore.sceneManager.getSkillValue(Hud.heroes[0].getItem()) * (Hud.heroes[0].getLevel() + 2);
               if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_A) {
                  break;
               }

               if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_B) {
                  damage = damage * 85 / 100;
                  break;
               }

               if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_C) {
                  damage = damage * 70 / 100;
               }
            }
         }
         break;
      case 45:
         if(this.state != 2 && this.state != 10 && this.state != 11) {
            damage = hitter.getDamage() + GameCore.sceneManager.getSkillValue(Hud.heroes[0].getItem()) * (Hud.heroes[0].getLevel() + 2);
            if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_A) {
               break;
            }

            if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_B) {
               damage = damage * 85 / 100;
               break;
            }

            if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_C) {
               damage = damage * 70 / 100;
            }
            break;
         }

         if(this.state == 2) {
            damage = hitter.getDamage() + GameCore.sceneManager.getSkillValue(Hud.heroes[0].getItem()) * (Hud.heroes[0].getLevel() + 2);
            if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_A) {
               break;
            }

            if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_B) {
               damage = damage * 85 / 100;
               break;
            }

            if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_C) {
               damage = damage * 70 / 100;
            }
         }
         break;
      case 47:
      case 48:
         if(this.state != 2 && this.state != 10 && this.state != 11) {
            damage = hitter.getDamage() + GameCore.sceneManager.getSkillValue(Hud.heroes[0].getItem()) * (Hud.heroes[0].getLevel() + 2);
            if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_A) {
               break;
            }

            if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_B) {
               damage = damage * 85 / 100;
               break;
            }

            if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_C) {
               damage = damage * 70 / 100;
            }
            break;
         }

         if(this.state == 2) {
            damage = hitter.getDamage() + GameCore.sceneManager.getSkillValue(Hud.heroes[0].getItem()) * (Hud.heroes[0].getLevel() + 2);
            if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_A) {
               break;
            }

            if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_B) {
               damage = damage * 85 / 100;
               break;
            }

            if(Hud.heroes[0].getKind() == ResourceTables.ELEMENT_C) {
               damage = damage * 70 / 100;
            }
         }
         break;
      case 49:
         // Coin counts 0, 6 and 12 pick 100%, 85% and 70% of the hitter's damage; any other count
         // deals full damage.
         if(this.state != 10 && this.state != 2) {
            if(GameCore.coins == 0) {
               damage = hitter.getDamage();
               break;
            }

            if(GameCore.coins == 6) {
               damage = hitter.getDamage() * 85 / 100;
               break;
            }

            if(GameCore.coins == 12) {
               damage = hitter.getDamage() * 70 / 100;
               break;
            }

            damage = hitter.getDamage();
            break;
         }

         // A hit of type 49 on a dying boss, or on one in state 2, returns at once without the
         // crit or stun code.
         return false;
      default:
         // In state 24 the charger turns the hit back on the player sprite instead of taking
         // damage.
         if(this.kind == kindCharger && this.state == 24) {
            this.stage.currentSprite.onBumped(this.stage.currentSprite);
            break;
         }

         if(this.state != 2 && this.state != 10 && this.state != 11) {
            damage = hitter.getDamage();
            break;
         }

         if(this.state == 10 && this.state == 2 && this.state != 11) {
            return false;
         }
      }

      if(this.state != 10 && this.state != 11) {
         int accuracy = this.accuracy;
         int heroSpeed = Hud.heroes[0] != null ? Hud.heroes[0].getSpeed() : 0;
         // Crit chance adds the boss accuracy, the first hero's speed and luck; 100 or more always
         // doubles damage.
         int critChance = accuracy + heroSpeed + Hud.stats.getLuckValue();
         // Blast damage is fixed and never doubled.
         if(hitter.kind != EnemySprite.KIND_BLAST) {
            if(critChance >= 100) {
               damage *= 2;
            } else if(GameUtils.randomRange(0, 100) < critChance) {
               damage *= 2;
            }
         }

         this.lastHealth = this.health;
         this.health -= damage;

         // Overkill spends shields one at a time, each adding a full bar, until health is above 0
         // or the shields run out.
         while(this.shields > 0 && this.health <= 0) {
            --this.shields;
            this.health += Hud.healthPerBlock;
            // lastHealth is set to one bar so the health display starts from a full bar after a
            // shield breaks.
            this.lastHealth = Hud.healthPerBlock;
         }

         // Only health below 0 starts the death sequence; exactly 0 after shields leaves the boss
         // alive and stunned.
         if(this.health < 0) {
            this.showDamage(damage);
            this.onHurt();
            // The timer is set to 1 so the drop countdown in finishDeath starts with the next
            // tick.
            this.timer = 1;
            if(this.state != 11) {
               this.playAnim(6, false);
               this.setAction(10);
            }
         } else {
            // Blasts and types 44, 45, 47 and 48 stun for 6 ticks; every other hitter stuns for 3.
            if(hitter.type == 44 && hitter.kind == EnemySprite.KIND_BLAST) {
               hitStun = 6;
            } else if(hitter.type != 48 && hitter.type != 47) {
               if(hitter.type == 44) {
                  hitStun = 6;
               } else if(hitter.type == 45) {
                  hitStun = 6;
               } else {
                  hitStun = 3;
               }
            } else {
               hitStun = 6;
            }

            this.showDamage(damage);
            this.onHurt();
         }

         return true;
      } else {
         return false;
      }
   }

   public void showDamage(int damage) {
      int value = damage;
      if(value < 0) {
         value = -value;
      }

      // Only the last four digits are shown, so 12345 is shown as 2345.
      int shown = value % 10000;
      int thousands = shown / 1000;
      int hundreds = (shown - thousands * 1000) / 100;
      int tens = (shown - thousands * 1000 - hundreds * 100) / 10;
      if(thousands == 0 && (hundreds != 0 || hundreds == 0 && tens != 0)) {
         // The number is shifted left by half its width; with 2 digits the offset is digitSpacing
         // * 2 / 2.
         this.stage.addEffect(this.posX - Stage.digitSpacing * (hundreds == 0 ? (tens == 0 ? 1 : 2) : 3) / 2, this.posY - Stage.effectFrames, shown, 0, this.facingRight);
      } else {
         this.stage.addEffect(this.posX - Stage.digitSpacing * (hundreds == 0 ? (tens == 0 ? 1 : 2) : 3) / 2, this.posY - Stage.effectFrames, shown, 0, this.facingRight);
      }

   }

   public void runAi() {
      // The stun counter counts down every AI tick and stops at -1, so it cannot keep falling.
      if(--hitStun < 0) {
         hitStun = -1;
      }

      if(this.kind == kindNone) {
         // The effect sprite is made once and kept, and releaseChildren frees it.
         if(this.effectEntity == null) {
            this.effectEntity = (EnemySprite)this.stage.spawnSprite(2, 9, this.posX, this.posY);
            this.effectEntity.kind = EnemySprite.KIND_EFFECT;
            this.effectEntity.size = 20;
         }

         this.stepGuardAi();
      } else if(this.kind == kindRanged) {
         this.stepRangedAi();
      } else if(this.kind == kindStriker) {
         this.stepStrikerAi();
      } else if(this.kind == kindDasher) {
         if(this.effectEntity == null) {
            this.effectEntity = (EnemySprite)this.stage.spawnSprite(2, 8, this.posX, this.posY);
            this.effectEntity.kind = EnemySprite.KIND_EFFECT;
            this.effectEntity.size = 20;
         }

         this.stepDashAi();
      } else if(this.kind == kindCharger) {
         this.stepChargeAi();
      } else if(this.kind == kindCircler) {
         this.stepCircleAi();
      } else if(this.kind == kindSwooper) {
         if(this.effectEntity == null) {
            this.effectEntity = (EnemySprite)this.stage.spawnSprite(2, 8, this.posX, this.posY);
            this.effectEntity.kind = EnemySprite.KIND_EFFECT;
            this.effectEntity.size = 20;
         }

         this.stepSwoopAi();
      } else if(this.kind == kindEliteA) {
         this.stepEliteAi();
      } else if(this.kind == kindEliteB) {
         this.stepEliteAi();
      }

   }

   private void stepEliteAi() {
      this.trackPlayer();
      switch(this.state) {
      case 0:
         this.steerToward(this.stage.currentSprite);
         if(--this.timer < 0) {
            this.facingRight = this.relX > 0;
            int roll = GameUtils.randomRange(0, 100);
            if(this.getCurrentHp() < this.getMaxHp() * 40 / 100) {
               // Each weight is tested against what is left of the roll after the earlier weights;
               // with O=20 and T=30, a roll of 35 gives 35 - 20 = 15 < 30, so state 35 is chosen.
               if(roll < weightO) {
                  // Summoning is chosen only when retreatSummons finds no live summons; otherwise
                  // the pending attack left from last time is used.
                  if(this.retreatSummons()) {
                     this.pendingState = 13;
                     this.pendingArg = 0;
                  }
               } else if(roll - weightO < weightT) {
                  this.pendingState = 35;
                  this.pendingArg = 8;
               } else if(roll - weightO - weightT < weightU) {
                  this.pendingState = 33;
                  this.pendingArg = 0;
               } else if(roll - weightO - weightT - weightU < weightM) {
                  this.pendingState = 4;
                  this.pendingArg = 2;
               } else if(roll - weightO - weightT - weightU - weightM >= weightV) {
                  this.pendingState = 25;
                  this.pendingArg = 3;
               }
            } else if(roll < weightC) {
               if(this.retreatSummons()) {
                  this.pendingState = 13;
                  this.pendingArg = 0;
               }
            } else if(roll - weightC < weightH) {
               this.pendingState = 35;
               this.pendingArg = 8;
            } else if(roll - weightC - weightH < weightI) {
               this.pendingState = 33;
               this.pendingArg = 0;
            } else if(roll - weightC - weightH - weightI < weightA) {
               this.pendingState = 4;
               this.pendingArg = 3;
            } else {
               this.pendingState = 25;
               this.pendingArg = 3;
            }

            this.setAction(1);
         }
         break;
      case 1:
         this.steerToward(this.stage.currentSprite);
         this.facingRight = this.relX > 0;
         if(!this.facingRight) {
            // Both facing branches set the same speed: it closes 1/speedDivisor of the gap each
            // tick, so a relX of 200 moves 10 per tick.
            this.speedX = -this.relX / speedDivisor;
            this.speedY = -this.relY / speedDivisor;
         } else {
            this.speedX = -this.relX / speedDivisor;
            this.speedY = -this.relY / speedDivisor;
         }

         // A single & tests both distances with no short circuit; the boss stops and attacks only
         // when it is close on both axes.
         if((Math.abs(this.relX) <= closeSpeedX) & (Math.abs(this.relY) <= stillTolY)) {
            this.speedY = 0;
            this.speedX = 0;
            this.beginAttack(false);
         }
         break;
      case 4:
         --animTimer;
         // animTimer counts down the lead-in; the attack fires at 0 and the animation plays out
         // while it is below 0.
         if(animTimer < 0) {
            if(super.animDone) {
               this.setAction(0);
               this.playAnim(0, false);
               this.timer = recoverTicks;
            }
         } else if(animTimer == 0) {
            this.spawnSlashWave();
         }
         break;
      case 10:
         this.speedY = 0;
         this.speedX = 0;
         this.spawnEffect();
         Stage.showSelection = false;
         this.setAction(11);
         break;
      case 11:
         this.locked = true;
         if(super.animDone) {
            this.finishDeath();
         } else if(this.frame == 5) {
            this.spawnMinions(MODE_THROW);
         }
         break;
      case 13:
         this.steerToward(this.stage.currentSprite);
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.setAction(0);
               this.playAnim(0, false);
               this.timer = recoverTicks;
            }
         } else if(animTimer == 0) {
            this.spawnMobs(68);
         }
         break;
      case 14:
         --animTimer;
         if(animTimer < 0) {
            this.setAction(0);
            this.playAnim(0, false);
            this.timer = recoverTicks;
         } else if(animTimer < 7 && this.steerToward(this.stage.currentSprite)) {
            // Regeneration can go above one bar; each extra bar is turned back into a shield.
            this.health += this.regenRate(this.arenaSide) * 10 / 100;
            while(this.health > Hud.healthPerBlock) {
               ++this.shields;
               this.health -= Hud.healthPerBlock;
            }
         }
         break;
      case 25:
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.locked = false;
               this.timer = 10;
               this.setAction(26);
            } else if(this.frame == 6) {
               this.spawnEffectAt(10, this.posX, this.posY);
            }
         } else if(animTimer == 0) {
            this.playAnim(this.pendingArg, false);
         }
         break;
      case 26:
         --this.timer;
         if(this.timer < 0) {
            this.locked = true;
            this.setAction(31);
            this.playAnim(7, false);
         } else if(this.timer == 4) {
            // On tick 4 of the teleport the boss moves onto the player's position.
            this.posX = this.stage.currentSprite.posX;
            this.posY = this.stage.currentSprite.posY;
            this.spawnEffectAt(11, this.posX, this.posY);
         }
         break;
      case 31:
         if(super.animDone) {
            this.setAction(4);
            this.playAnim(0, false);
            this.stage.pushMessage("\u653b\u51fb");
            this.setStateTimer(5);
         }
         break;
      case 33:
         this.steerToward(this.stage.currentSprite);
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.setAction(0);
               this.playAnim(0, false);
               this.timer = recoverTicks;
            }
         } else if(animTimer == 0) {
            this.spawnRadialShots();
         }
         break;
      case 34:
         this.setAction(12);
         ((Actor)this.stage.currentSprite).visible = false;
         this.stage.currentSprite.speedX = 0;
         this.stage.currentSprite.speedY = 0;
         this.stage.currentSprite.playAnim(0, false);
         this.stage.pushMessage("\u5438\u8840");
         this.setStateTimer(10);
         this.spawnPulse();
         break;
      case 35:
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.setAction(0);
               this.playAnim(0, false);
               this.timer = recoverTicks;
               Stage.showSelection = false;
            } else if(this.frame == 4) {
               Stage.showSelection = true;
            } else if(this.frame >= 4 && this.stage.currentSprite.isSolid() && this.overlapsPlayer()) {
               this.stage.currentSprite.onBumped(this);
            }
         } else if(animTimer == 0) {
            this.playAnim(this.pendingArg, false);
            this.spawnProjectile();
         }

         this.steerToward(this.stage.currentSprite);
         break;
      case 36:
         if(--this.timer < 0) {
            this.setAction(0);
         }
      }

   }

   // whether the player stands inside the beam in front of the focus target
   private boolean overlapsPlayer() {
      int left;
      int top;
      int right;
      int bottom;
      if(this.stage.focusTarget.facingRight) {
         left = this.stage.cameraX;
         // The beam spans 86 pixels up from the focus target's feet to the screen edge on the side
         // it faces.
         top = this.stage.focusTarget.posY - 86;
         right = this.stage.focusTarget.posX - 25 - 4;
         bottom = this.stage.focusTarget.posY;
      } else {
         left = this.stage.focusTarget.posX + 6;
         top = this.stage.focusTarget.posY - 86;
         right = this.stage.cameraX + this.stage.screenWidth;
         bottom = this.stage.focusTarget.posY;
      }

      short boundLeft = this.stage.currentSprite.bounds[0];
      short boundRight = this.stage.currentSprite.bounds[2];
      short boundTop = this.stage.currentSprite.bounds[1];
      short boundBottom = this.stage.currentSprite.bounds[3];
      int playerLeft = boundLeft + this.stage.currentSprite.posX;
      int playerRight = boundRight + this.stage.currentSprite.posX;
      int playerTop = boundTop + this.stage.currentSprite.posY;
      int playerBottom = boundBottom + this.stage.currentSprite.posY;
      // Inclusive edges, so touching boxes count as overlapping.
      if(playerRight >= left && playerLeft <= right && playerBottom >= top && playerTop <= bottom) {
         return true;
      }
      return false;
   }

   private void stepCircleAi() {
      this.trackPlayer();
      switch(this.state) {
      case 0:
         this.steerToward(this.stage.currentSprite);
         if(--this.timer < 0) {
            this.facingRight = this.relX > 0;
            int roll = GameUtils.randomRange(0, 100);
            if(roll < weightC) {
               if(this.retreatSummons()) {
                  this.pendingState = 13;
                  this.pendingArg = 0;
               }
            } else if(roll - weightC < weightH) {
               this.pendingState = 20;
               this.pendingArg = 0;
            } else if(roll - weightC - weightH < weightI) {
               this.pendingState = 33;
               this.pendingArg = 0;
            } else {
               this.pendingState = 25;
               this.pendingArg = 3;
            }

            // comboCount picks the arena point to fly to next; speed is 1/speedDivisor of the
            // distance.
            int dx = this.posX - arenaPoints[comboCount][0];
            int dy = this.posY - arenaPoints[comboCount][1];
            this.homeX = arenaPoints[comboCount][0];
            this.homeY = arenaPoints[comboCount][1];
            this.facingRight = dx > 0;
            this.speedX = -dx / speedDivisor;
            this.speedY = -dy / speedDivisor;
            // If either axis speed rounds to 0, both are doubled so a short move still makes
            // headway; a dx of 15 gives 0, then 15 / 10 = 1.
            if(this.speedX == 0 || this.speedY == 0) {
               this.speedX = -dx / (speedDivisor / 2);
               this.speedY = -dy / (speedDivisor / 2);
            }

            this.setAction(1);
         }
         break;
      case 1:
         this.steerToward(this.stage.currentSprite);
         // Arrival within 15 pixels on both axes moves the tour to the next point and wraps after
         // the last.
         if(Math.abs(this.posX - this.homeX) <= 15 && Math.abs(this.posY - this.homeY) <= 15) {
            ++comboCount;
            if(comboCount >= arenaPoints.length) {
               comboCount = 0;
            }

            this.speedY = 0;
            this.speedX = 0;
            this.beginAttack(false);
         }
         break;
      case 10:
         this.speedY = 0;
         this.speedX = 0;
         this.spawnEffect();
         this.setAction(11);
         break;
      case 11:
         this.locked = true;
         if(super.animDone) {
            this.finishDeath();
         } else if(this.frame == 5) {
            this.spawnMinions(MODE_THROW);
         }
         break;
      case 13:
         this.steerToward(this.stage.currentSprite);
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.setAction(0);
               this.playAnim(0, false);
               this.timer = attackRecover;
            }
         } else if(animTimer == 0) {
            this.spawnMobs(21);
         }
         break;
      case 20:
         this.steerToward(this.stage.currentSprite);
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.setAction(0);
               this.playAnim(0, false);
               this.timer = attackRecover;
            }
         } else if(animTimer == 0) {
            this.spawnBlade();
         }
         break;
      case 25:
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.locked = false;
               this.timer = 10;
               // The teleport target is a random arena point; randomRange must stay inside 0 to
               // arenaPoints.length - 1, or the index will be out of range.
               comboCount = GameUtils.randomRange(0, arenaPoints.length - 1);
               this.setAction(26);
            } else if(this.frame == 6) {
               this.spawnEffectAt(10, this.posX, this.posY);
            }
         } else if(animTimer == 0) {
            this.playAnim(this.pendingArg, false);
         }
         break;
      case 26:
         --this.timer;
         if(this.timer < 0) {
            this.locked = true;
            this.setAction(31);
            this.playAnim(7, false);
         } else if(this.timer == 4) {
            this.posX = arenaPoints[comboCount][0];
            this.posY = arenaPoints[comboCount][1];
            this.spawnEffectAt(11, this.posX, this.posY);
         }
         break;
      case 31:
         if(super.animDone) {
            this.setAction(0);
            this.playAnim(0, false);
            this.timer = attackRecover;
         }
         break;
      case 33:
         this.steerToward(this.stage.currentSprite);
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.setAction(0);
               this.playAnim(0, false);
               this.timer = attackRecover;
            }
         } else if(animTimer == 0) {
            this.spawnRadialShots();
         }
         break;
      case 36:
         if(--this.timer < 0) {
            this.setAction(0);
         }
      }

   }

   private void stepChargeAi() {
      this.trackPlayer();
      switch(this.state) {
      case 0:
         this.steerToward(this.stage.currentSprite);
         if(--this.timer < 0) {
            this.facingRight = this.relX > 0;
            int roll = GameUtils.randomRange(0, 100);
            // Every decision adds to the shared combo count, so five picks in a row force a chase.
            ++comboCount;
            if(roll < weightA) {
               this.pendingState = 4;
               this.pendingArg = 2;
            } else if(roll - weightA < weightF) {
               this.pendingState = 28;
               this.pendingArg = 7;
            } else if(roll - weightA - weightF < weightB) {
               this.pendingState = 17;
               this.pendingArg = 8;
            } else if(roll - weightA - weightF - weightB < weightG) {
               this.pendingState = 32;
               this.pendingArg = 1;
            } else {
               this.pendingState = 25;
               this.pendingArg = 9;
            }

            // force a chase after several other attacks
            if(comboCount >= 5 && this.pendingState != 32) {
               comboCount = 0;
               this.pendingState = 32;
               this.pendingArg = 1;
            }

            // If the boss is already close, it attacks at once and skips the approach state.
            if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) < stillTolY) {
               this.speedY = 0;
               this.speedX = 0;
               this.beginAttack(false);
               break;
            }

            this.playAnim(1, false);
            this.setAction(1);
            this.shotCooldown = chaseTicks;
         }
         break;
      case 1:
         this.steerToward(this.stage.currentSprite);
         this.facingRight = this.relX > 0;
         if(!this.facingRight) {
            this.speedX = -this.relX / speedDivisor;
            this.speedY = -this.relY / speedDivisor;
         } else {
            this.speedX = -this.relX / speedDivisor;
            this.speedY = -this.relY / speedDivisor;
         }

         if((Math.abs(this.relX) <= closeSpeedX) & (Math.abs(this.relY) <= stillTolY)) {
            this.speedY = 0;
            this.speedX = 0;
            this.beginAttack(false);
         }
         break;
      case 4:
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.setShootingSide(false);
               this.setAction(0);
               this.playAnim(0, false);
               this.steerToward(this.stage.currentSprite);
               this.timer = recoverTicks;
               break;
            }

            // Frames 9 and 10 are the strike; frame 9 sets the pause flag and the boss keeps
            // steering toward the player.
            if(this.frame > 8 && this.frame < 11) {
               if(this.frame == 9) {
                  this.setShootingSide(true);
               }

               this.steerToward(this.stage.currentSprite);
            }
         } else if(animTimer == 0) {
            this.playAnim(this.pendingArg, false);
         }
         break;
      case 10:
         this.speedY = 0;
         this.speedX = 0;
         this.spawnEffect();
         this.setShootingSide(true);
         this.setAction(11);
         break;
      case 11:
         this.locked = true;
         if(super.animDone) {
            this.setShootingSide(false);
            this.finishDeath();
         } else if(this.frame == 5) {
            this.spawnMinions(MODE_THROW);
         }
         break;
      case 17:
         this.steerToward(this.stage.currentSprite);
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.setAction(0);
               this.playAnim(0, false);
               this.steerToward(this.stage.currentSprite);
               this.timer = recoverTicks;
            }
         } else if(animTimer == 0) {
            this.playAnim(this.pendingArg, false);
         }
         break;
      case 25:
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.locked = false;
               this.timer = 10;
               this.setAction(26);
            } else if(this.frame == 4) {
               this.spawnEffectAt(10, this.posX, this.posY);
            }
         } else if(animTimer == 0) {
            this.playAnim(this.pendingArg, false);
         }
         break;
      case 26:
         --this.timer;
         if(this.timer < 0) {
            this.locked = true;
            this.setAction(31);
            this.playAnim(9, false);
         } else if(this.timer == 4) {
            this.posX = this.stage.currentSprite.posX;
            this.posY = this.stage.currentSprite.posY;
            this.spawnEffectAt(11, this.posX, this.posY);
         }
         break;
      case 28:
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.setAction(0);
               this.playAnim(0, false);
               this.timer = recoverTicks;
            } else if(this.frame == 7) {
               this.castSkill(EnemySprite.KIND_SWORD);
            }
         } else if(animTimer == 0) {
            this.playAnim(this.pendingArg, false);
         }
         break;
      case 31:
         if(super.animDone) {
            this.setAction(17);
            this.stage.pushMessage("\u8fde\u7eed\u653b\u51fb");
            this.pendingArg = 8;
            this.setStateTimer(5);
            chainHits = 0;
         }
         break;
      case 32:
         --animTimer;
         if(animTimer < 0) {
            this.steerToward(this.stage.currentSprite);
            if(--this.timer < 0) {
               this.speedY = 0;
               this.speedX = 0;
               this.setAction(0);
               this.playAnim(0, false);
               break;
            }

            // A speed component is cleared once the distance left is less than the step, so the
            // chase does not pass the target.
            if(Math.abs(this.relX) < this.speedX) {
               this.speedX = 0;
            }

            if(Math.abs(this.relY) < this.speedY) {
               this.speedY = 0;
            }
         } else if(animTimer == 0) {
            // The chase lasts 50 ticks at 1/10 of the gap per tick; gaps under 10 give no motion
            // on that axis.
            this.timer = 50;
            this.facingRight = this.relX > 0;
            if(!this.facingRight) {
               this.speedX = -this.relX / 10;
               this.speedY = -this.relY / 10;
            } else {
               this.speedX = -this.relX / 10;
               this.speedY = -this.relY / 10;
            }

            if(Math.abs(this.relX) < 10) {
               this.speedX = 0;
            }

            if(Math.abs(this.relY) < 10) {
               this.speedY = 0;
            }
         }
         break;
      case 36:
         if(--this.timer < 0) {
            this.setAction(0);
         }
      }

   }

   private void stepSwoopAi() {
      this.trackTarget();
      switch(this.state) {
      case 0:
         if(--this.timer < 0) {
            this.facingRight = this.relX > 0;
            int roll = GameUtils.randomRange(0, 100);
            if(roll < weightA) {
               this.pendingState = 4;
               this.pendingArg = 2;
            } else if(roll - weightA < weightB) {
               this.pendingState = 17;
               this.pendingArg = 7;
            } else if(roll - weightA - weightB < weightE) {
               this.pendingState = 16;
               this.pendingArg = 8;
            } else if(roll - weightA - weightB - weightE < weightL) {
               this.pendingState = 18;
               this.pendingArg = 9;
            } else {
               this.pendingState = 27;
               this.pendingArg = 0;
            }

            // The same horizontal distance as last time, or a vertical gap of exactly
            // fallSpeedMark, counts as stuck and builds the combo count.
            if(Math.abs(this.relX) == this.lastRelX) {
               ++comboCount;
               this.setAction(30);
            } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) == fallSpeedMark) {
               ++comboCount;
               this.lastRelX = this.relX;
               this.setAction(30);
            } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) < closeSpeedY) {
               comboCount = 0;
               this.speedX = 0;
               this.lastRelX = this.relX;
               this.beginAttack(false);
            } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) > closeSpeedY) {
               this.speedX = 0;
               comboCount = 0;
               this.lastRelX = this.relX;
               this.stage.pushMessage("\u9707\u5730");
               this.setStateTimer(10);
               this.pendingArg = 8;
               this.setAction(16);
            } else {
               this.lastRelX = this.relX;
               this.speedX = 0;
               comboCount = 0;
               this.playAnim(0, false);
               this.setAction(19);
               this.shotCooldown = chaseTicks;
            }
         } else {
            this.steerToward(this.stage.currentSprite);
         }
         break;
      case 1:
         this.steerToward(this.stage.currentSprite);
         if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) < closeSpeedY) {
            this.speedY = 0;
            this.speedX = 0;
            this.beginAttack(false);
         } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) > closeSpeedY) {
            this.speedY = 0;
            this.speedX = 0;
            this.stage.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.pendingArg = 8;
            this.setAction(16);
         } else if(--this.shotCooldown < 0) {
            this.speedY = 0;
            this.speedX = 0;
            this.playAnim(0, false);
            this.setAction(19);
            this.shotCooldown = chaseTicks;
         }
         break;
      case 2:
         this.waitForAnim();
         break;
      case 4:
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.resetIdle();
            } else if(this.frame >= rowAttackBase) {
               this.steerToward(this.stage.currentSprite);
            }
         } else if(animTimer == 0) {
            this.playAnim(this.pendingArg, true);
         }
         break;
      case 10:
         this.speedY = 0;
         this.speedX = 0;
         this.spawnEffect();
         this.setShootingSide(true);
         this.setAction(11);
         break;
      case 11:
         if(super.animDone) {
            this.setShootingSide(false);
            this.finishDeath();
         } else if(this.frame == 5) {
            this.spawnMinions(MODE_THROW);
         }
         break;
      case 12:
         this.steerToward(this.stage.currentSprite);
         this.speedX = !this.facingRight?-8:8;
         // In the sweep the boss moves 8 per tick in its facing direction until one of the range
         // tests switches state.
         if(Math.abs(this.relX) > sweepLimit && Math.abs(this.relY) == fallSpeedMark) {
            this.speedX = 0;
            this.stage.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.pendingArg = 8;
            this.setAction(16);
         } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) != fallSpeedMark && Math.abs(this.relY) < closeSpeedY) {
            this.speedX = 0;
            comboCount = 0;
            this.beginAttack(false);
         } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) != fallSpeedMark && Math.abs(this.relY) > closeSpeedY) {
            this.speedX = 0;
            comboCount = 0;
            this.stage.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.pendingArg = 8;
            this.setAction(16);
         } else if(Math.abs(this.relY) != fallSpeedMark) {
            this.speedX = 0;
            comboCount = 0;
            this.playAnim(0, false);
            this.setAction(19);
            this.shotCooldown = chaseTicks;
         }
         break;
      case 16:
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.setShootingSide(false);
               this.spawnWave();
               this.resetIdle();
            } else if(this.frame == hitWindowLow) {
               this.setShootingSide(true);
               this.spawnQuakeEffect();
            }

            // The ground pound hits only a grounded, solid player during frames hitWindowLow to
            // hitWindowHigh.
            if(this.frame >= hitWindowLow && this.frame <= hitWindowHigh && ((Actor)this.stage.currentSprite).onGround && this.stage.currentSprite.isSolid()) {
               this.stage.currentSprite.onBumped(this);
            }
         } else if(animTimer == 0) {
            this.playAnim(this.pendingArg, true);
         }
         break;
      case 17:
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.resetIdle();
            } else if(this.frame >= waveAttackBase && this.frame <= waveAttackBase + 3) {
               this.steerToward(this.stage.currentSprite);
            } else if(this.frame >= waveAttackBase + 5 && this.frame <= waveAttackBase + 3 + 5) {
               this.steerToward(this.stage.currentSprite);
            } else if(this.frame >= waveAttackBase + 10 && this.frame <= waveAttackBase + 3 + 10) {
               this.steerToward(this.stage.currentSprite);
            }
         } else if(animTimer == 0) {
            this.playAnim(this.pendingArg, true);
         }
         break;
      case 18:
         --animTimer;
         if(animTimer < 0) {
            if(this.frame == projAttackBase) {
               this.steerToward(this.stage.currentSprite);
            } else if(super.animDone) {
               this.resetIdle();
            } else if(this.frame >= projAttackBase) {
               this.steerToward(this.stage.currentSprite);
            } else if(this.frame == 4) {
               this.spawnHomingShot();
            }
         } else if(animTimer == 0) {
            this.playAnim(this.pendingArg, true);
         }
         break;
      case 19:
         this.steerToward(this.stage.currentSprite);
         this.speedX = this.facingRight?-8:8;
         this.setAction(1);
         break;
      case 27:
         this.steerToward(this.stage.currentSprite);
         --animTimer;
         if(animTimer < 0) {
            this.resetIdle();
         } else if(animTimer == 0) {
            this.spawnDebris();
         }
         break;
      case 30:
         if(comboCount != 0 && Math.abs(this.relX) == this.lastRelX) {
            ++comboCount;
         } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) == fallSpeedMark) {
            ++comboCount;
         } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) < closeSpeedY) {
            this.speedX = 0;
            comboCount = 0;
            this.lastRelX = this.relX;
            this.beginAttack(false);
         } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) > closeSpeedY) {
            this.speedX = 0;
            comboCount = 0;
            this.lastRelX = this.relX;
            this.stage.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.pendingArg = 8;
            this.setAction(16);
         } else {
            this.speedX = 0;
            comboCount = 0;
            this.lastRelX = this.relX;
            this.playAnim(0, false);
            this.setAction(19);
            this.shotCooldown = chaseTicks;
         }

         // Ten stuck ticks in a row switch to the sweep so the boss stops waiting in place.
         if(comboCount == 10) {
            comboCount = 0;
            this.setAction(12);
         }
         break;
      case 36:
         if(--this.timer < 0) {
            this.setAction(0);
         }
      }

   }

   private void stepDashAi() {
      this.trackTarget();
      switch(this.state) {
      case 0:
         if(--this.timer < 0) {
            this.facingRight = this.relX > 0;
            int roll = GameUtils.randomRange(0, 100);
            if(roll < weightA) {
               this.pendingState = 4;
               this.pendingArg = 2;
            } else if(roll - weightA < weightB) {
               this.pendingState = 17;
               this.pendingArg = 7;
            } else if(roll - weightA - weightB < weightE) {
               this.pendingState = 16;
               this.pendingArg = 8;
            } else {
               this.pendingState = 18;
               this.pendingArg = 9;
            }

            if(Math.abs(this.relX) == this.lastRelX) {
               ++comboCount;
               this.setAction(30);
            } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) == fallSpeedMark) {
               ++comboCount;
               this.lastRelX = this.relX;
               this.setAction(30);
            } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) < closeSpeedY) {
               comboCount = 0;
               this.speedX = 0;
               this.lastRelX = this.relX;
               this.beginAttack(false);
            } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) > closeSpeedY) {
               this.speedX = 0;
               comboCount = 0;
               this.lastRelX = this.relX;
               this.stage.pushMessage("\u9707\u5730");
               this.setStateTimer(10);
               this.pendingArg = 8;
               this.setAction(16);
            } else {
               this.lastRelX = this.relX;
               this.speedX = 0;
               comboCount = 0;
               this.playAnim(0, false);
               this.setAction(19);
               this.shotCooldown = chaseTicks;
            }
         } else {
            this.steerToward(this.stage.currentSprite);
         }
         break;
      case 1:
         this.steerToward(this.stage.currentSprite);
         if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) < closeSpeedY) {
            this.speedY = 0;
            this.speedX = 0;
            this.beginAttack(false);
         } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) > closeSpeedY) {
            this.speedY = 0;
            this.speedX = 0;
            this.stage.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.pendingArg = 8;
            this.setAction(16);
         } else if(--this.shotCooldown < 0) {
            this.speedY = 0;
            this.speedX = 0;
            this.playAnim(0, false);
            this.setAction(19);
            this.shotCooldown = chaseTicks;
         }
         break;
      case 2:
         this.waitForAnim();
         break;
      case 4:
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.resetIdle();
            } else if(this.frame >= rowAttackBase) {
               this.steerToward(this.stage.currentSprite);
            }
         } else if(animTimer == 1) {
            this.playAnim(this.pendingArg, true);
         }
         break;
      case 10:
         this.speedY = 0;
         this.speedX = 0;
         this.spawnEffect();
         this.setShootingSide(true);
         this.setAction(11);
         break;
      case 11:
         if(super.animDone) {
            this.setShootingSide(false);
            this.finishDeath();
         } else if(this.frame == 5) {
            this.spawnMinions(MODE_THROW);
         }
         break;
      case 12:
         this.steerToward(this.stage.currentSprite);
         this.speedX = !this.facingRight?-8:8;
         if(Math.abs(this.relX) > sweepLimit && Math.abs(this.relY) == fallSpeedMark) {
            this.speedX = 0;
            this.stage.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.pendingArg = 8;
            this.setAction(16);
         } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) != fallSpeedMark && Math.abs(this.relY) < closeSpeedY) {
            this.speedX = 0;
            comboCount = 0;
            this.beginAttack(false);
         } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) != fallSpeedMark && Math.abs(this.relY) > closeSpeedY) {
            this.speedX = 0;
            comboCount = 0;
            this.stage.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.pendingArg = 8;
            this.setAction(16);
         } else if(Math.abs(this.relY) != fallSpeedMark) {
            this.speedX = 0;
            comboCount = 0;
            this.playAnim(0, false);
            this.setAction(19);
            this.shotCooldown = chaseTicks;
         }
         break;
      case 16:
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.setShootingSide(false);
               this.spawnWave();
               this.resetIdle();
            } else if(this.frame == hitWindowLow) {
               this.setShootingSide(true);
               this.spawnQuakeEffect();
            }

            if(this.frame >= hitWindowLow && this.frame <= hitWindowHigh && ((Actor)this.stage.currentSprite).onGround && this.stage.currentSprite.isSolid()) {
               this.stage.currentSprite.onBumped(this);
            }
         } else if(animTimer == 1) {
            this.playAnim(this.pendingArg, true);
         }
         break;
      case 17:
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.resetIdle();
            } else if(this.frame >= waveAttackBase && this.frame <= waveAttackBase + 3) {
               this.steerToward(this.stage.currentSprite);
            } else if(this.frame >= waveAttackBase + 5 && this.frame <= waveAttackBase + 3 + 5) {
               this.steerToward(this.stage.currentSprite);
            } else if(this.frame >= waveAttackBase + 10 && this.frame <= waveAttackBase + 3 + 10) {
               this.steerToward(this.stage.currentSprite);
            }
         } else if(animTimer == 1) {
            this.playAnim(this.pendingArg, true);
         }
         break;
      case 18:
         --animTimer;
         if(animTimer < 0) {
            if(this.frame == projAttackBase) {
               this.steerToward(this.stage.currentSprite);
            } else if(super.animDone) {
               this.resetIdle();
            } else if(this.frame >= projAttackBase) {
               this.steerToward(this.stage.currentSprite);
            } else if(this.frame == 4) {
               this.spawnHomingShot();
            }
         } else if(animTimer == 1) {
            this.playAnim(this.pendingArg, true);
         }
         break;
      case 19:
         this.steerToward(this.stage.currentSprite);
         this.speedX = this.facingRight?-8:8;
         this.setAction(1);
         break;
      case 30:
         if(comboCount != 0 && Math.abs(this.relX) == this.lastRelX) {
            ++comboCount;
         } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) == fallSpeedMark) {
            ++comboCount;
         } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) < closeSpeedY) {
            this.speedX = 0;
            comboCount = 0;
            this.lastRelX = this.relX;
            this.beginAttack(false);
         } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) > closeSpeedY) {
            this.speedX = 0;
            comboCount = 0;
            this.lastRelX = this.relX;
            this.stage.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.pendingArg = 8;
            this.setAction(16);
         } else {
            this.speedX = 0;
            comboCount = 0;
            this.lastRelX = this.relX;
            this.playAnim(0, false);
            this.setAction(19);
            this.shotCooldown = chaseTicks;
         }

         if(comboCount == 10) {
            comboCount = 0;
            this.setAction(12);
         }
         break;
      case 36:
         if(--this.timer < 0) {
            this.setAction(0);
         }
      }

   }

   private void beginAttack(boolean playPending) {
      this.speedY = 0;
      this.speedX = 0;
      if(playPending) {
         this.playAnim(this.pendingArg, false);
      }

      this.setAction(this.pendingState);
      if(this.pendingState == 4) {
         this.stage.pushMessage("\u653b\u51fb");
         this.setStateTimer(10);
      } else if(this.pendingState == 16) {
         this.stage.pushMessage("\u9707\u5730");
         this.setStateTimer(10);
      } else if(this.pendingState == 17) {
         this.stage.pushMessage("\u8fde\u7eed\u653b\u51fb");
         this.setStateTimer(10);
         chainHits = 0;
      } else if(this.pendingState == 18) {
         this.stage.pushMessage("\u98de\u65a7");
         this.setStateTimer(10);
      } else if(this.pendingState == 13) {
         this.stage.pushMessage("\u53ec\u5524");
         this.setStateTimer(10);
      } else if(this.pendingState == 28) {
         this.stage.pushMessage("\u5fa1\u5251\u672f");
         this.setStateTimer(10);
      } else if(this.pendingState == 25) {
         this.stage.pushMessage("\u77ac\u79fb");
         this.setStateTimer(10);
      } else if(this.pendingState == 32) {
         this.stage.pushMessage("\u8ffd\u51fb");
         this.setStateTimer(10);
      } else if(this.pendingState == 20) {
         this.stage.pushMessage("\u96f7\u7535");
         this.setStateTimer(10);
      } else if(this.pendingState == 33) {
         this.stage.pushMessage("\u706b\u7130\u55b7\u5c04");
         this.setStateTimer(10);
      } else if(this.pendingState == 34) {
         this.stage.pushMessage("\u6355\u83b7");
         this.setStateTimer(10);
      } else if(this.pendingState == 35) {
         this.stage.pushMessage("\u6b7b\u4ea1\u5149\u675f");
         this.setStateTimer(10);
      } else if(this.pendingState == 27) {
         this.stage.pushMessage("\u65e0\u9650\u6b66\u5668");
         this.setStateTimer(10);
      }

   }

   private void resetIdle() {
      this.playAnim(0, false);
      this.setAction(0);
      this.timer = recoverTicks;
   }

   private void stepStrikerAi() {
      this.trackTarget();
      switch(this.state) {
      case 0:
         this.steerToward(this.stage.currentSprite);
         this.facingRight = this.relX > 0;
         if(--this.timer < 0) {
            int roll = GameUtils.randomRange(0, 100);
            if(roll < weightA) {
               this.pendingState = 4;
               this.pendingArg = 2;
            } else if(roll - weightA < weightC) {
               if(this.retreatSummons()) {
                  this.pendingState = 13;
                  this.pendingArg = 0;
                  // The timer is set only when the summon is picked; if summons are still alive,
                  // the pending state from before is used.
                  this.timer = 100;
               }
            } else if(roll - weightA - weightC < weightD) {
               this.pendingState = 16;
               this.pendingArg = 8;
            }

            if(Math.abs(this.relX) == this.lastRelX) {
               ++comboCount;
               this.setAction(30);
            } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) == fallSpeedMark) {
               ++comboCount;
               this.lastRelX = this.relX;
               this.setAction(30);
            } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) < closeSpeedY) {
               comboCount = 0;
               this.speedX = 0;
               this.lastRelX = this.relX;
               this.beginAttack(false);
            } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) > closeSpeedY) {
               this.speedX = 0;
               comboCount = 0;
               this.lastRelX = this.relX;
               this.stage.pushMessage("\u9707\u5730");
               this.setStateTimer(10);
               this.pendingArg = 8;
               this.setAction(16);
            } else {
               this.lastRelX = this.relX;
               this.speedX = 0;
               comboCount = 0;
               this.facingRight = this.relX > 0;
               this.speedX = this.facingRight?-8:8;
               this.playAnim(1, false);
               this.setAction(1);
               this.shotCooldown = chaseTicks;
            }
         }
         break;
      case 1:
         this.steerToward(this.stage.currentSprite);
         if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) < closeSpeedY) {
            this.speedY = 0;
            this.speedX = 0;
            this.beginAttack(false);
         } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) > closeSpeedY) {
            this.speedY = 0;
            this.speedX = 0;
            this.stage.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.pendingArg = 8;
            this.setAction(16);
         } else if(--this.shotCooldown < 0) {
            this.speedY = 0;
            this.speedX = 0;
            this.playAnim(0, false);
            this.setAction(0);
         }
         break;
      case 2:
         this.waitForAnim();
         break;
      case 4:
         this.steerToward(this.stage.currentSprite);
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.playAnim(0, false);
               this.setAction(0);
               this.timer = recoverTicks;
            } else if(this.frame == 6) {
               this.spawnSpear();
            }
         } else if(animTimer == 1) {
            this.playAnim(this.pendingArg, true);
         }
         break;
      case 10:
         this.speedY = 0;
         this.speedX = 0;
         this.spawnEffect();
         this.setShootingSide(true);
         this.setAction(11);
         break;
      case 11:
         if(super.animDone) {
            this.setShootingSide(false);
            this.finishDeath();
         } else if(this.frame == 5) {
            this.spawnMinions(MODE_THROW);
         }
         break;
      case 12:
         this.steerToward(this.stage.currentSprite);
         this.speedX = !this.facingRight?-8:8;
         if(Math.abs(this.relX) > sweepLimit && Math.abs(this.relY) == fallSpeedMark) {
            this.speedX = 0;
            this.stage.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.pendingArg = 8;
            this.setAction(16);
         } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) != fallSpeedMark && Math.abs(this.relY) < closeSpeedY) {
            this.speedX = 0;
            comboCount = 0;
            this.beginAttack(false);
         } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) != fallSpeedMark && Math.abs(this.relY) > closeSpeedY) {
            this.speedX = 0;
            comboCount = 0;
            this.stage.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.pendingArg = 8;
            this.setAction(16);
         } else if(Math.abs(this.relY) != fallSpeedMark) {
            this.speedX = 0;
            comboCount = 0;
            this.playAnim(0, false);
            this.setAction(0);
            this.shotCooldown = chaseTicks;
         }
         break;
      case 13:
         this.facingRight = this.relX > 0;
         this.steerToward(this.stage.currentSprite);
         --animTimer;
         if(animTimer < 0) {
            if(--this.timer < 0) {
               this.setAction(0);
            }
         } else if(animTimer == 1) {
            this.spawnRowShots();
            this.timer = recoverTicks;
            this.playAnim(this.pendingArg, true);
         }
         break;
      case 16:
         this.steerToward(this.stage.currentSprite);
         --animTimer;
         if(animTimer < 0) {
            if(super.animDone) {
               this.setShootingSide(false);
               this.spawnSideBlades();
               this.resetIdle();
            } else if(this.frame == quakeFrameLow) {
               this.setShootingSide(true);
               this.spawnQuakeEffect();
            }

            // The quake hit window here runs from quakeFrameLow to quakeFrameHigh, wider than the
            // swooper's.
            if(this.frame >= quakeFrameLow && this.frame <= quakeFrameHigh && ((Actor)this.stage.currentSprite).onGround && this.stage.currentSprite.isSolid()) {
               this.stage.currentSprite.onBumped(this);
            }
         } else if(animTimer == 1) {
            this.playAnim(this.pendingArg, true);
         }
         break;
      case 30:
         this.steerToward(this.stage.currentSprite);
         if(comboCount != 0 && Math.abs(this.relX) == this.lastRelX) {
            ++comboCount;
         } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) == fallSpeedMark) {
            ++comboCount;
         } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) < closeSpeedY) {
            this.speedX = 0;
            comboCount = 0;
            this.lastRelX = this.relX;
            this.beginAttack(false);
         } else if(Math.abs(this.relX) < closeSpeedX && Math.abs(this.relY) > closeSpeedY) {
            this.speedX = 0;
            comboCount = 0;
            this.lastRelX = this.relX;
            this.stage.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.pendingArg = 8;
            this.setAction(16);
         } else {
            this.speedX = 0;
            comboCount = 0;
            this.facingRight = this.relX > 0;
            this.speedX = this.facingRight?-8:8;
            this.playAnim(1, false);
            this.setAction(1);
            this.shotCooldown = chaseTicks;
         }

         if(comboCount == 10) {
            comboCount = 0;
            this.setAction(12);
         }
         break;
      case 36:
         if(--this.timer < 0) {
            this.setAction(0);
         }
      }

   }

   private void setStateTimer(int length) {
      animLength = length;
      animTimer = animLength;
   }

   private void stepGuardAi() {
      this.trackTarget();
      // Hover phases alternate: 400 ticks down, then 200 up; phaseLocked holds the change until
      // the move in state 30 ends.
      if(hoverUp) {
         if(!phaseLocked && this.shotCooldown++ > 200) {
            this.shotCooldown = 0;
            hoverUp = false;
            phaseLocked = true;
         }
      } else if(!phaseLocked && this.shotCooldown++ > 400) {
         this.shotCooldown = 0;
         hoverUp = true;
         phaseLocked = true;
      }

      switch(this.state) {
      case 0:
         if(phaseLocked) {
            this.setAction(30);
         } else {
            this.steerToward(this.stage.currentSprite);
            this.idleDecide();
         }
         break;
      case 1:
         this.steerToward(this.stage.currentSprite);
         this.chooseAttack();
         break;
      case 2:
         this.finishAnim();
         break;
      case 4:
         if(--animTimer < 0) {
            this.patrolStep();
         }
         break;
      case 10:
         this.speedY = 0;
         this.speedX = 0;
         this.spawnEffect();
         this.setAction(11);
         break;
      case 11:
         this.locked = true;
         if(super.animDone) {
            this.finishDeath();
         } else if(this.frame == 5) {
            this.spawnMinions(MODE_THROW);
         }
         break;
      case 13:
         this.steerToward(this.stage.currentSprite);
         --animTimer;
         if(animTimer < 0) {
            this.tickStrike();
         } else if(animTimer == 0) {
            this.spawnRadialShots();
         }
         break;
      case 20:
         this.steerToward(this.stage.currentSprite);
         --animTimer;
         if(animTimer < 0) {
            this.spawnMinionsStep();
         } else if(animTimer == 0) {
            this.spawnBlade();
         }
         break;
      case 30:
         this.speedX = 0;
         if(hoverUp) {
            this.speedY = -slideSpeed;
         } else {
            this.speedY = slideSpeed;
         }

         // Rise stops at y 105 and the fall stops at y 205; those ends release the lock and set
         // all scene actors.
         if(hoverUp && this.posY <= 105) {
            phaseLocked = false;
            this.speedY = 0;
            this.setAction(0);
            this.setAllState(true);
         } else if(!hoverUp && this.posY >= 205) {
            phaseLocked = false;
            this.speedY = 0;
            this.setAllState(false);
            this.setAction(0);
         }
         break;
      case 36:
         if(--this.timer < 0) {
            this.setAction(0);
         }
      }

   }

   private void tickStrike() {
      if(--this.timer < 0) {
         this.timer = idleTicks;
         this.setAction(0);
      }

   }

   private void spawnMinionsStep() {
      if(--this.timer < 0) {
         // This compares health to 40% of getCurrentHp, not of max HP.
         if(this.health < this.getCurrentHp() * 40 / 100) {
            this.spawnRadialShots();
            this.timer = summonWait;
            this.setAction(13);
         } else {
            this.timer = idleTicks;
            this.setAction(0);
         }
      }

   }

   private void idleDecide() {
      if(--this.timer < 0) {
         this.setAction(1);
      } else if(Math.abs(this.relX) >= 10) {
         this.facingRight = this.relX > 0;
         this.speedX = this.facingRight?-slideSpeed:slideSpeed;
      }

   }

   private void patrolStep() {
      this.steerToward(this.stage.currentSprite);
      if(super.animDone) {
         if(this.health < this.getCurrentHp() * 40 / 100) {
            this.spawnWaveShots();
            this.timer = cooldownMid;
            this.setAction(20);
         } else {
            this.setAction(0);
            this.speedY = 0;
            this.speedX = 0;
            this.timer = idleTicks;
            this.facingRight = this.relX > 0;
            this.playAnim(0, false);
         }
      }

   }

   private void stepRangedAi() {
      if(hoverUp) {
         // The ranged boss stays grounded for 300 ticks and hovers for 400.
         if(this.shotCooldown++ > 400) {
            this.shotCooldown = 0;
            hoverUp = false;
         }
      } else if(this.shotCooldown++ > 300) {
         this.shotCooldown = 0;
         hoverUp = true;
      }

      this.trackTarget();
      switch(this.state) {
      case 0:
         this.steerToward(this.stage.currentSprite);
         this.facingRight = this.relX > 0;
         this.playAnim(0, false);
         if(!hoverUp) {
            if(--this.timer < 0) {
               if(GameUtils.randomRange(0, 100) < weightA) {
                  this.setAction(4);
                  this.pendingArg = 1;
                  this.stage.pushMessage("\u5927\u9668\u77f3");
                  this.setStateTimer(10);
                  this.timer = 80;
               } else {
                  this.setAction(13);
                  this.pendingArg = 1;
                  this.stage.pushMessage("\u5c0f\u9668\u77f3");
                  this.setStateTimer(10);
                  this.timer = 80;
               }
            }
         } else if(this.shotCooldown > 10) {
            this.setAction(21);
            this.playAnim(10, false);
         } else if(this.shotCooldown == 1) {
            this.spawnFallingRock(1, this.posX);
         }
         break;
      case 4:
         --animTimer;
         if(animTimer < 0) {
            this.setAction(0);
         } else if(animTimer == 0) {
            this.spawnMeteor(0, this.stage.currentSprite.posX);
         }
         break;
      case 10:
         this.speedY = 0;
         this.speedX = 0;
         this.spawnEffect();
         this.setShootingSide(true);
         this.setAction(11);
         break;
      case 11:
         if(super.animDone) {
            this.setShootingSide(false);
            this.finishDeath();
         } else if(this.frame == 5) {
            this.spawnMinions(MODE_THROW);
         }
         break;
      case 13:
         --animTimer;
         if(animTimer < 0) {
            this.setAction(0);
         } else if(animTimer == 0) {
            this.spawnMeteorShower(2, 100);
         }
         break;
      case 21:
         // The timer counts down the 80-tick wait before the summon barrage.
         if(--this.timer < 0) {
            this.setAction(30);
            this.stage.pushMessage("\u53ec\u5524\u5927\u62db");
            this.setStateTimer(10);
            this.timer = 50;
         }
         break;
      case 30:
         if(hoverUp) {
            --animTimer;
            if(animTimer < 0) {
               if(--this.timer < 0) {
                  this.summonBlast();
                  // One fallen summon is revived every 16 ticks while the barrage lasts.
                  this.timer = 15;
               }
            } else if(animTimer == 0) {
               this.spawnMobs(68);
            }
         } else if(this.shotCooldown > 10) {
            this.setAction(0);
            this.playAnim(0, false);
         } else if(this.shotCooldown == 1) {
            this.spawnFallingRock(1, this.posX);
         }
         break;
      case 36:
         if(--this.timer < 0) {
            this.setAction(0);
         }
      }

   }

   private void chooseAttack() {
      if(--this.timer < 0) {
         this.speedX = 0;
         // Melee range is tested first, then cast range; outside both the boss only turns and
         // walks.
         if(Math.abs(this.relX) < meleeRangeX && Math.abs(this.relY) < meleeRangeY) {
            this.setStateTimer(5);
            this.stage.pushMessage("\u653b\u51fb");
            this.setAction(4);
            this.playAnim(2, false);
         } else if(Math.abs(this.relX) < castRangeX && Math.abs(this.relY) < castRangeY) {
            // Lightning and fire are picked with equal odds.
            if(GameCore.chance(50)) {
               this.setStateTimer(5);
               this.stage.pushMessage("\u96f7\u7535\u53ec\u5524");
               this.timer = lightningWait;
               this.setAction(20);
            } else {
               this.setStateTimer(5);
               this.stage.pushMessage("\u706b\u7130\u55b7\u5c04");
               this.timer = 36;
               this.setAction(13);
            }
         } else {
            this.facingRight = this.relX > 0;
            this.playAnim(1, true);
         }
      }

   }

   private void waitForAnim() {
      if(super.animDone) {
         this.playAnim(0, false);
         this.setAction(0);
         this.timer = 0;
      }

   }

   public void finishAnim() {
      if(super.animDone) {
         this.playAnim(this.pendingAnim, false);
         this.setAction(this.idleAnim);
         this.timer = 0;
      }

   }

   // drops loot and experience once the death timer runs out
   private void finishDeath() {
      if(--this.timer < 0) {
         int roll = GameUtils.randomRange(0, 100);
         // Sprite types 33 to 43 each drop their own item at 70%; for 33 and 37 a zero drop flag
         // makes the drop certain.
         if(this.type == 33) {
            if(GameCore.dropFlagA == 0) {
               this.dropItem(18, Progress.getRound() + 1);
            } else if(roll < 70) {
               this.dropItem(18, Progress.getRound() + 1);
            }
         } else if(this.type == 34) {
            if(roll < 70) {
               this.dropItem(21, Progress.getRound() + 1);
            }
         } else if(this.type == 35) {
            if(roll < 70) {
               this.dropItem(24, Progress.getRound() + 1);
            }
         } else if(this.type == 36) {
            if(roll < 70) {
               this.dropEquipment(27, Progress.getRound() + 1);
            }
         } else if(this.type == 37) {
            if(GameCore.dropFlagB == 0) {
               this.dropItem(55, 10);
            } else if(roll < 70) {
               this.dropItem(19, Progress.getRound() + 1);
            }
         } else if(this.type == 42) {
            if(roll < 70) {
               this.dropItem(22, Progress.getRound() + 1);
            }
         } else if(this.type == 38) {
            if(roll < 70) {
               this.dropItem(25, Progress.getRound() + 1);
            }
         } else if(this.type == 39) {
            if(roll < 70) {
               this.dropEquipment(28, Progress.getRound() + 1);
            }
         } else if(this.type == 43 && roll < 70) {
            this.dropEquipment(28, Progress.getRound() + 1);
         }

         // Experience is the reward times the global rate times 100, granted once when the death
         // timer runs out.
         this.gainExp(this.expReward(this.arenaSide) * GameCore.expRate * 100);
         // Children are released before the boss is marked dead, so no pooled sprite stays linked
         // to a dead owner.
         this.releaseChildren();
         this.locked = true;
         this.setAlive(false);
      } else if(this.timer == 1) {
         --this.timer;
         this.velX = 0;
         this.velY = 0;
      }

   }

   public void releaseChildren() {
      if(this.shieldEntity != null) {
         this.shieldEntity.inUse = this.inUse;
         ((Actor)this.shieldEntity).active = false;
         this.shieldEntity = null;
      }

      if(this.guardEntity != null) {
         this.guardEntity.inUse = this.inUse;
         ((Actor)this.guardEntity).active = false;
         this.guardEntity = null;
      }

      if(this.minions != null) {
         for(int i = 0; i < this.minions.length; ++i) {
            if(this.minions[i] != null) {
               this.minions[i] = null;
            }
         }

         this.minions = null;
      }

      if(this.radialShots != null) {
         for(int i = 0; i < this.radialShots.length; ++i) {
            if(this.radialShots[i] != null) {
               this.radialShots[i].inUse = this.inUse;
               ((Actor)this.radialShots[i]).active = false;
               this.radialShots[i] = null;
            }
         }

         this.radialShots = null;
      }

      if(this.waveShots != null) {
         for(int i = 0; i < this.waveShots.length; ++i) {
            if(this.waveShots[i] != null) {
               this.waveShots[i].inUse = this.inUse;
               ((Actor)this.waveShots[i]).active = false;
               this.waveShots[i] = null;
            }
         }

         this.waveShots = null;
      }

      if(this.sideBlades != null) {
         for(int i = 0; i < this.sideBlades.length; ++i) {
            if(this.sideBlades[i] != null) {
               this.sideBlades[i].inUse = this.inUse;
               ((Actor)this.sideBlades[i]).active = false;
               this.sideBlades[i] = null;
            }
         }

         this.sideBlades = null;
      }

      if(this.summonedMobs != null) {
         for(int i = 0; i < this.summonedMobs.length; ++i) {
            if(this.summonedMobs[i] != null) {
               this.summonedMobs[i].inUse = this.inUse;
               ((Actor)this.summonedMobs[i]).active = false;
               this.summonedMobs[i] = null;
            }
         }

         this.summonedMobs = null;
      }

      if(this.markerEntity != null) {
         this.markerEntity.inUse = this.inUse;
         ((Actor)this.markerEntity).active = false;
         this.markerEntity = null;
      }

      if(this.beamEntity != null) {
         this.beamEntity.inUse = this.inUse;
         ((Actor)this.beamEntity).active = false;
         this.beamEntity = null;
      }

      if(this.cornerShots != null) {
         for(int i = 0; i < this.cornerShots.length; ++i) {
            if(this.cornerShots[i] != null) {
               this.cornerShots[i].inUse = this.inUse;
               ((Actor)this.cornerShots[i]).active = false;
               this.cornerShots[i] = null;
            }
         }

         this.cornerShots = null;
      }

      if(this.effectEntity != null) {
         this.effectEntity.inUse = this.inUse;
         ((Actor)this.effectEntity).active = false;
         this.effectEntity = null;
      }

   }

   public void onLand() {
      if(this.kind == kindStriker) {
         if(this.state == 4) {
         }
      } else if((this.kind == kindDasher || this.kind == kindSwooper) && this.state == 1 && this.landSpeed != 0) {
         this.speedY = 0;
         this.speedX = 0;
         this.timer = 5;
         this.playAnim(10, true);
         this.setAction(15);
      }

   }

   public void spawnEffect() {
      Actor effect = (EnemySprite)this.stage.spawnSprite(2, 20, this.posX, this.posY);
      effect.active = true;
      effect.size = 15;
      effect.kind = EnemySprite.KIND_DEATH_FX;
   }

   private void spawnQuakeEffect() {
      Actor effect = (EnemySprite)this.stage.spawnSprite(2, 7, this.facingRight ? this.posX - 50 : this.posX + 50, this.posY);
      effect.facingRight = this.facingRight;
      effect.active = true;
      effect.size = 15;
      effect.kind = EnemySprite.KIND_DEATH_FX;
   }

   private void spawnMinions(int mode) {
      // Empty slots get a new minion; inactive ones are reused from the pool; active ones are left
      // alone.
      for(int i = 0; i < this.minions.length; ++i) {
         if(this.minions[i] == null) {
            if(mode == MODE_STILL) {
               this.minions[i] = (Minion)this.stage.spawnSprite(4, 0, this.posX, this.posY);
               this.minions[i].reset();
               this.minions[i].kind = Minion.KIND_THROWN;
            } else {
               this.minions[i] = (Minion)this.stage.spawnSprite(4, 0, this.posX, this.posY - 30);
               this.minions[i].reset();
               this.minions[i].kind = Minion.KIND_THROWN;
            }

            this.minions[i].lifeTicks = 20;
            this.minions[i].size = 40;
            this.minions[i].setAction(0);
            this.minions[i].resetAnim();
            this.minions[i].setEnabled(true);
            if(mode == MODE_THROW) {
               this.minions[i].timer = i + 6;
               int spread = GameUtils.randomRange(0, 10);
               // A thrown minion goes left or right at random with extra spread, then upward by
               // THROW_SPEED_Y plus 15 to 25.
               this.minions[i].velX = GameUtils.randomRange(0, 3) % 2 == 0 ? spread + Minion.THROW_SPEED_X : -spread - Minion.THROW_SPEED_X;
               this.minions[i].velY = -Minion.THROW_SPEED_Y - GameUtils.randomRange(15, 25);
               this.minions[i].spawnDelay = 10;
               this.minions[i].thrown = true;
            } else {
               this.minions[i].spawnEffect();
            }
         } else if(!((Actor)this.minions[i]).active) {
            this.minions[i].timer = i + 1;
            this.minions[i].speedX = this.minions[i].speedY = 0;
            this.minions[i].setEnabled(true);
            ((Actor)this.minions[i]).active = true;
            this.minions[i].playAnim(0, true);
            this.minions[i].setAction(0);
            this.minions[i].posX = this.posX;
            this.minions[i].lifeTicks = 20;
            if(mode == MODE_STILL) {
               this.minions[i].posY = this.posY;
            } else {
               this.minions[i].posY = this.posY - 30;
            }

            this.minions[i].size = 10;
            this.minions[i].reset();
            this.minions[i].resetAnim();
            if(mode == MODE_THROW) {
               int spread = GameUtils.randomRange(0, 100);
               this.minions[i].velX = GameUtils.randomRange(0, 3) % 2 == 0 ? spread % Minion.THROW_SPEED_X : -spread % Minion.THROW_SPEED_X;
               this.minions[i].velY = -Minion.THROW_SPEED_Y;
               this.minions[i].spawnDelay = 10;
               this.minions[i].thrown = true;
            } else {
               this.minions[i].spawnEffect();
            }
         }
      }

   }

   public void spawnRadialShots() {
      // When slot 0 is empty the whole ring is new; otherwise every slot must already hold a
      // sprite to reuse.
      if(this.radialShots[0] == null) {
         for(int i = 0; i < this.radialShots.length; ++i) {
            if(i == 0) {
               this.radialShots[i] = (EnemySprite)this.stage.spawnSprite(7, 0, this.posX - radialOffsetX, this.posY - radialOffsetY);
               this.radialShots[i].velX = -radialSpeedX;
               this.radialShots[i].velY = -radialSpeedY;
            } else if(i == 1) {
               // Top row starts at offset -30, then each slot moves along radialSpacing; with
               // spacing 30 they sit at -30, 0 and +30.
               this.radialShots[i] = (EnemySprite)this.stage.spawnSprite(7, 0, this.posX - radialOffsetX + (i - 0) * radialSpacing, this.posY - radialOffsetY);
               this.radialShots[i].velY = -radialSpeedY;
            } else if(i == 2) {
               this.radialShots[i] = (EnemySprite)this.stage.spawnSprite(7, 0, this.posX - radialOffsetX + (i - 0) * radialSpacing, this.posY - radialOffsetY);
               this.radialShots[i].velX = radialSpeedX;
               this.radialShots[i].velY = -radialSpeedY;
            } else if(i == 3) {
               this.radialShots[i] = (EnemySprite)this.stage.spawnSprite(7, 0, this.posX - radialOffsetX + (i - 3) * radialSpacing, this.posY);
               this.radialShots[i].velX = -radialSpeedX;
            } else if(i == 4) {
               this.radialShots[i] = (EnemySprite)this.stage.spawnSprite(7, 0, this.posX - radialOffsetX + (i - 2) * radialSpacing, this.posY);
               this.radialShots[i].velX = radialSpeedX;
            } else if(i == 5) {
               this.radialShots[i] = (EnemySprite)this.stage.spawnSprite(7, 0, this.posX - radialOffsetX + (i - 5) * radialSpacing, this.posY + radialOffsetY);
               this.radialShots[i].velX = -radialSpeedX;
               this.radialShots[i].velY = radialSpeedY;
            } else if(i == 6) {
               this.radialShots[i] = (EnemySprite)this.stage.spawnSprite(7, 0, this.posX - radialOffsetX + (i - 5) * radialSpacing, this.posY + radialOffsetY);
               this.radialShots[i].velY = radialSpeedY;
            } else if(i == 7) {
               this.radialShots[i] = (EnemySprite)this.stage.spawnSprite(7, 0, this.posX - radialOffsetX + (i - 5) * radialSpacing, this.posY + radialOffsetY);
               this.radialShots[i].velX = radialSpeedX;
               this.radialShots[i].velY = radialSpeedY;
            }

            this.radialShots[i].timer = radialLife;
            this.radialShots[i].kind = EnemySprite.KIND_RADIAL;
            this.radialShots[i].size = 30;
            this.radialShots[i].setAction(0);
            this.radialShots[i].tier = this.tier;
            this.radialShots[i].arenaSide = this.arenaSide;
            // The slot is cleared right after setup, so the next call spawns new sprites again.
            this.radialShots[i] = null;
         }
      } else {
         for(int i = 0; i < this.radialShots.length; ++i) {
            ((Actor)this.radialShots[i]).active = true;
            this.radialShots[i].timer = radialLife;
            this.radialShots[i].speedX = this.radialShots[i].speedY = 0;
            ((Actor)this.radialShots[i]).expired = false;
            if(i == 0) {
               this.radialShots[i].posX = this.posX - radialOffsetX;
               this.radialShots[i].posY = this.posY - radialOffsetY;
               this.radialShots[i].velX = -radialSpeedX;
               this.radialShots[i].velY = -radialSpeedY;
            } else if(i == 1) {
               this.radialShots[i].posX = this.posX - radialOffsetX + (i - 0) * radialSpacing;
               this.radialShots[i].posY = this.posY - radialOffsetY;
               this.radialShots[i].velY = -radialSpeedY;
            } else if(i == 2) {
               this.radialShots[i].posX = this.posX - radialOffsetX + (i - 0) * radialSpacing;
               this.radialShots[i].posY = this.posY - radialOffsetY;
               this.radialShots[i].velX = radialSpeedX;
               this.radialShots[i].velY = -radialSpeedY;
            } else if(i == 3) {
               this.radialShots[i].posX = this.posX - radialOffsetX + (i - 3) * radialSpacing;
               this.radialShots[i].posY = this.posY;
               this.radialShots[i].velX = -radialSpeedX;
            } else if(i == 4) {
               this.radialShots[i].posX = this.posX - radialOffsetX + (i - 2) * radialSpacing;
               this.radialShots[i].posY = this.posY;
               this.radialShots[i].velX = radialSpeedX;
            } else if(i == 5) {
               this.radialShots[i].posX = this.posX - radialOffsetX + (i - 5) * radialSpacing;
               this.radialShots[i].posY = this.posY + radialOffsetY;
               this.radialShots[i].velX = -radialSpeedX;
               this.radialShots[i].velY = radialSpeedY;
            } else if(i == 6) {
               this.radialShots[i].posX = this.posX - radialOffsetX + (i - 5) * radialSpacing;
               this.radialShots[i].posY = this.posY + radialOffsetY;
               this.radialShots[i].velY = radialSpeedY;
            } else if(i == 7) {
               this.radialShots[i].posX = this.posX - radialOffsetX + (i - 5) * radialSpacing;
               this.radialShots[i].posY = this.posY + radialOffsetY;
               this.radialShots[i].velX = radialSpeedX;
               this.radialShots[i].velY = radialSpeedY;
            }

            this.radialShots[i].tier = this.tier;
            this.radialShots[i].arenaSide = this.arenaSide;
            this.radialShots[i] = null;
         }
      }

   }

   public void spawnBlade() {
      if(this.waveShots[0] == null) {
         for(int i = 0; i < this.waveShots.length; ++i) {
            // The first half of the shots goes right of the boss and the second half left; each
            // further shot waits waveDelay longer.
            if(i < this.waveShots.length / 2) {
               this.waveShots[i] = (EnemySprite)this.stage.spawnSprite(8, 0, this.posX + waveSpacing * i, this.posY);
               this.waveShots[i].timer = waveDelay + i * waveDelay;
            } else {
               this.waveShots[i] = (EnemySprite)this.stage.spawnSprite(8, 0, this.posX - waveSpacing * (i - this.waveShots.length / 2), this.posY);
               this.waveShots[i].timer = waveDelay + (i - this.waveShots.length / 2) * waveDelay;
            }

            this.waveShots[i].kind = EnemySprite.KIND_WAVE;
            this.waveShots[i].playAnim(0, true);
            this.waveShots[i].setAction(0);
            this.waveShots[i].tier = this.tier;
            this.waveShots[i].arenaSide = this.arenaSide;
            this.waveShots[i] = null;
         }
      } else {
         for(int i = 0; i < this.waveShots.length; ++i) {
            if(i < this.waveShots.length / 2) {
               this.waveShots[i].posX = this.posX + waveSpacing * i;
               this.waveShots[i].timer = waveDelay + i * waveDelay;
            } else {
               this.waveShots[i].posX = this.posX - waveSpacing * (i - this.waveShots.length / 2);
               this.waveShots[i].timer = waveDelay + (i - this.waveShots.length / 2) * waveDelay;
            }

            this.waveShots[i].kind = EnemySprite.KIND_WAVE;
            this.waveShots[i].posY = this.stage.currentSprite.posY;
            ((Actor)this.waveShots[i]).active = true;
            // On reuse every shot's timer is reset to the plain waveDelay, which undoes the
            // staggered delay set above.
            this.waveShots[i].timer = waveDelay;
            ((Actor)this.waveShots[i]).expired = false;
            this.waveShots[i].playAnim(0, true);
            this.waveShots[i].setAction(0);
            this.waveShots[i].tier = this.tier;
            this.waveShots[i].arenaSide = this.arenaSide;
            this.waveShots[i] = null;
         }
      }

   }

   public void spawnProjectile() {
      Actor projectile = (EnemySprite)this.stage.spawnSprite(53, 2, this.posX, this.posY);
      projectile.facingRight = this.facingRight;
      projectile.timer = 0;
      projectile.kind = EnemySprite.KIND_PROJECTILE;
      projectile.setAction(0);
   }

   public void spawnSlashWave() {
      Actor slash = (EnemySprite)this.stage.spawnSprite(53, 5, this.posX, this.posY);
      slash.facingRight = this.facingRight;
      slash.timer = 3;
      slash.velX = this.facingRight ? -8 : 8;
      slash.kind = EnemySprite.KIND_SLASH;
      slash.setAction(0);
      slash.arenaSide = this.arenaSide;
   }

   public void spawnPulse() {
      Actor pulse = (EnemySprite)this.stage.spawnSprite(53, 4, this.stage.currentSprite.posX, this.stage.currentSprite.posY);
      pulse.facingRight = this.facingRight;
      pulse.timer = 0;
      pulse.kind = EnemySprite.KIND_PULSE;
      pulse.relX = this.posX - this.stage.currentSprite.posX;
      pulse.relY = this.posY - this.stage.currentSprite.posY;
      pulse.facingRight = pulse.relX > 0;
      pulse.speedX = pulse.relX / speedDivisor;
      pulse.speedY = pulse.relY / speedDivisor;
      // As in the arena move, a 0 component doubles the speed, so the pulse still moves along both
      // axes.
      if(pulse.speedX == 0 || pulse.speedY == 0) {
         pulse.speedX = pulse.relX / (speedDivisor / 2);
         pulse.speedY = pulse.relY / (speedDivisor / 2);
      }

      pulse.homeX = this.posX;
      pulse.homeY = this.posY;
   }

   public void spawnWaveShots() {
      if(this.waveShots[0] == null) {
         for(int i = 0; i < this.waveShots.length; ++i) {
            // The row spreads away from the player's side, waveSpacing apart, at the player's
            // height.
            if(this.relX < 0) {
               this.waveShots[i] = (EnemySprite)this.stage.spawnSprite(8, 0, this.posX + waveSpacing * i, this.stage.currentSprite.posY);
            } else {
               this.waveShots[i] = (EnemySprite)this.stage.spawnSprite(8, 0, this.posX - waveSpacing * i, this.stage.currentSprite.posY);
            }

            this.waveShots[i].timer = waveDelay + i * waveDelay;
            this.waveShots[i].kind = EnemySprite.KIND_WAVE;
         }
      } else {
         for(int i = 0; i < this.waveShots.length; ++i) {
            if(this.relX < 0) {
               this.waveShots[i].posX = this.posX + waveSpacing * i;
            } else {
               this.waveShots[i].posX = this.posX - waveSpacing * i;
            }

            this.waveShots[i].posY = this.stage.currentSprite.posY;
            ((Actor)this.waveShots[i]).active = true;
            this.waveShots[i].inUse = true;
            this.waveShots[i].timer = waveDelay + i * waveDelay;
            ((Actor)this.waveShots[i]).expired = false;
            this.waveShots[i].playAnim(0, true);
            this.waveShots[i].setAction(0);
         }
      }

   }

   public void spawnWave() {
      Actor wave = (EnemySprite)this.stage.spawnSprite(9, 0, this.stage.currentSprite.posX, this.stage.cameraY + Layout.marginTop * 2);
      wave.timer = waveDelay;
      wave.kind = EnemySprite.KIND_QUAKE;
      wave.size = 10;
      wave.arenaSide = this.arenaSide;
      wave.tier = this.tier;
      wave.setAction(0);
      wave.playAnim(0, true);
      wave.spawnDelay = 0;
      wave.speedX = 0;
      wave.speedY = 0;
   }

   public void spawnSideBlades() {
      Actor center = (EnemySprite)this.stage.spawnSprite(9, 0, this.stage.currentSprite.posX, this.stage.cameraY + Layout.marginTop * 2);
      // The centre fires 5 ticks early and the far pair 5 ticks late, so the quake spreads
      // outward.
      center.timer = waveDelay - 5;
      center.kind = EnemySprite.KIND_QUAKE;
      center.size = 10;
      center.setAction(0);
      center.playAnim(0, true);
      center.spawnDelay = 0;
      center.speedX = 0;
      center.speedY = 0;
      center.tier = this.tier;
      center.arenaSide = this.arenaSide;
      Actor nearLeft = (EnemySprite)this.stage.spawnSprite(9, 0, this.stage.currentSprite.posX - 35, this.stage.cameraY + Layout.marginTop * 2);
      nearLeft.timer = waveDelay;
      nearLeft.kind = EnemySprite.KIND_QUAKE;
      nearLeft.size = 10;
      nearLeft.setAction(0);
      nearLeft.playAnim(0, true);
      nearLeft.spawnDelay = 0;
      nearLeft.speedX = 0;
      nearLeft.speedY = 0;
      nearLeft.tier = this.tier;
      nearLeft.arenaSide = this.arenaSide;
      Actor nearRight = (EnemySprite)this.stage.spawnSprite(9, 0, this.stage.currentSprite.posX + 35, this.stage.cameraY + Layout.marginTop * 2);
      nearRight.timer = waveDelay;
      nearRight.kind = EnemySprite.KIND_QUAKE;
      nearRight.size = 10;
      nearRight.setAction(0);
      nearRight.playAnim(0, true);
      nearRight.spawnDelay = 0;
      nearRight.speedX = 0;
      nearRight.speedY = 0;
      nearRight.tier = this.tier;
      nearRight.arenaSide = this.arenaSide;
      Actor farLeft = (EnemySprite)this.stage.spawnSprite(9, 0, this.stage.currentSprite.posX - 70, this.stage.cameraY + Layout.marginTop * 2);
      farLeft.timer = waveDelay + 5;
      farLeft.kind = EnemySprite.KIND_QUAKE;
      farLeft.size = 10;
      farLeft.setAction(0);
      farLeft.playAnim(0, true);
      farLeft.spawnDelay = 0;
      farLeft.speedX = 0;
      farLeft.speedY = 0;
      farLeft.tier = this.tier;
      farLeft.arenaSide = this.arenaSide;
      Actor farRight = (EnemySprite)this.stage.spawnSprite(9, 0, this.stage.currentSprite.posX + 70, this.stage.cameraY + Layout.marginTop * 2);
      farRight.timer = waveDelay + 5;
      farRight.kind = EnemySprite.KIND_QUAKE;
      farRight.size = 10;
      farRight.setAction(0);
      farRight.playAnim(0, true);
      farRight.spawnDelay = 0;
      farRight.speedX = 0;
      farRight.speedY = 0;
      farRight.tier = this.tier;
      farRight.arenaSide = this.arenaSide;
   }

   public void spawnFallingRock(int variant, int x) {
      Actor rock = (EnemySprite)this.stage.spawnSprite(52, variant, x, 259);
      rock.size = 15;
      rock.kind = EnemySprite.KIND_METEOR;
      rock.setAction(30);
      rock.spawnDelay = 0;
      rock.speedX = 0;
      rock.speedY = 0;
      rock.tier = this.tier;
      rock.arenaSide = this.arenaSide;
   }

   public void spawnMeteor(int variant, int x) {
      EnemySprite meteor = (EnemySprite)this.stage.spawnSprite(52, variant, x, this.stage.cameraY + Layout.marginTop);
      meteor.size = 15;
      meteor.kind = EnemySprite.KIND_METEOR;
      meteor.setAction(0);
      meteor.spawnDelay = 0;
      meteor.speedX = 0;
      meteor.speedY = 0;
      meteor.tier = this.tier;
      meteor.arenaSide = this.arenaSide;
      meteor.spawnProjectile();
   }

   public void spawnMeteorShower(int variant, int unused) {
      EnemySprite center = (EnemySprite)this.stage.spawnSprite(52, variant, this.stage.currentSprite.posX, this.stage.cameraY + Layout.marginTop);
      center.timer = waveDelay - 5;
      center.kind = EnemySprite.KIND_METEOR;
      center.size = 15;
      center.spawnProjectile();
      center.setAction(0);
      center.spawnDelay = 0;
      center.speedX = 0;
      center.speedY = 0;
      center.tier = this.tier;
      center.arenaSide = this.arenaSide;
      EnemySprite nearLeft = (EnemySprite)this.stage.spawnSprite(52, variant, this.stage.currentSprite.posX - 30, this.stage.cameraY + Layout.marginTop);
      nearLeft.timer = waveDelay;
      nearLeft.kind = EnemySprite.KIND_METEOR;
      nearLeft.size = 15;
      nearLeft.spawnProjectile();
      nearLeft.setAction(0);
      nearLeft.spawnDelay = 0;
      nearLeft.speedX = 0;
      nearLeft.speedY = 0;
      nearLeft.tier = this.tier;
      nearLeft.arenaSide = this.arenaSide;
      EnemySprite nearRight = (EnemySprite)this.stage.spawnSprite(52, variant, this.stage.currentSprite.posX + 30, this.stage.cameraY + Layout.marginTop);
      nearRight.timer = waveDelay;
      nearRight.kind = EnemySprite.KIND_METEOR;
      nearRight.size = 15;
      nearRight.spawnProjectile();
      nearRight.setAction(0);
      nearRight.spawnDelay = 0;
      nearRight.speedX = 0;
      nearRight.speedY = 0;
      nearRight.tier = this.tier;
      nearRight.arenaSide = this.arenaSide;
      EnemySprite farRight = (EnemySprite)this.stage.spawnSprite(52, variant, this.stage.currentSprite.posX + 60, this.stage.cameraY + Layout.marginTop);
      farRight.timer = waveDelay + 5;
      farRight.kind = EnemySprite.KIND_METEOR;
      farRight.size = 15;
      farRight.spawnProjectile();
      farRight.setAction(0);
      farRight.spawnDelay = 0;
      farRight.speedX = 0;
      farRight.speedY = 0;
      farRight.tier = this.tier;
      farRight.arenaSide = this.arenaSide;
      EnemySprite farLeft = (EnemySprite)this.stage.spawnSprite(52, variant, this.stage.currentSprite.posX - 60, this.stage.cameraY + Layout.marginTop);
      farLeft.timer = waveDelay + 5;
      farLeft.kind = EnemySprite.KIND_METEOR;
      farLeft.size = 15;
      farLeft.spawnProjectile();
      farLeft.setAction(0);
      farLeft.spawnDelay = 0;
      farLeft.speedX = 0;
      farLeft.speedY = 0;
      farLeft.tier = this.tier;
      farLeft.arenaSide = this.arenaSide;
   }

   // sends live summons away; true when none were active
   private boolean retreatSummons() {
      boolean noneActive = true;
      // Every live summon is sent off (action 4), and any live one makes this return false.
      for(int i = 0; i < this.summonedMobs.length; ++i) {
         if(this.summonedMobs[i] != null && ((Actor)this.summonedMobs[i]).active && this.summonedMobs[i].inUse) {
            this.summonedMobs[i].setAction(4);
            noneActive = false;
         }
      }

      return noneActive;
   }

   public void spawnMobs(int spriteType) {
      if(this.summonedMobs[0] == null) {
         for(int i = 0; i < this.summonedMobs.length; ++i) {
            // Summons appear anywhere inside the playfield below fieldTop and above marginBottom.
            this.summonedMobs[i] = (ItemSprite)this.stage.spawnSprite(spriteType, 0, this.stage.cameraX + GameUtils.randomRange(0, this.stage.screenWidth), this.stage.cameraY + Layout.fieldTop + GameUtils.randomRange(0, this.stage.screenHeight - Layout.fieldTop - Layout.marginBottom));
            this.spawnEffectAt(10, this.summonedMobs[i].posX, this.summonedMobs[i].posY);
            this.summonedMobs[i].timer = summonLife;
            this.summonedMobs[i].setEnabled(false);
            this.summonedMobs[i].locked = false;
            this.summonedMobs[i].kind = ItemSprite.KIND_SUMMON;
            this.summonedMobs[i].setAction(12);
            this.summonedMobs[i].size = 20;
            this.summonedMobs[i].tier = this.tier;
            this.summonedMobs[i].arenaSide = this.arenaSide;
         }
      } else {
         for(int i = 0; i < this.summonedMobs.length; ++i) {
            this.summonedMobs[i].timer = summonLife;
            this.summonedMobs[i].posX = this.stage.cameraX + GameUtils.randomRange(0, this.stage.screenWidth);
            this.summonedMobs[i].posY = this.stage.cameraY + Layout.fieldTop + GameUtils.randomRange(0, this.stage.screenHeight - Layout.fieldTop - Layout.marginBottom);
            this.spawnEffectAt(10, this.summonedMobs[i].posX, this.summonedMobs[i].posY);
            ((Actor)this.summonedMobs[i]).active = true;
            this.summonedMobs[i].inUse = true;
            this.summonedMobs[i].locked = false;
            this.summonedMobs[i].setAction(12);
            this.summonedMobs[i].playAnim(0, true);
            this.summonedMobs[i].setEnabled(false);
            this.summonedMobs[i].tier = this.tier;
            this.summonedMobs[i].arenaSide = this.arenaSide;
         }
      }

   }

   public void spawnRowShots() {
      if(this.summonedMobs[0] == null) {
         for(int i = 0; i < this.summonedMobs.length; ++i) {
            this.summonedMobs[i] = (ItemSprite)this.stage.spawnSprite(21, 0, this.stage.cameraX + GameUtils.randomRange(0, this.stage.screenWidth), this.stage.cameraY + Layout.marginTop + GameUtils.randomRange(0, this.stage.screenHeight - Layout.marginTop - Layout.marginBottom));
            this.spawnEffectAt(10, this.summonedMobs[i].posX, this.summonedMobs[i].posY);
            this.summonedMobs[i].timer = summonLife;
            this.summonedMobs[i].setEnabled(false);
            this.summonedMobs[i].locked = false;
            this.summonedMobs[i].setAction(12);
            this.summonedMobs[i].size = 20;
            this.summonedMobs[i].speedX = this.summonedMobs[i].speedY = 0;
            this.summonedMobs[i].tier = this.tier;
            this.summonedMobs[i].arenaSide = this.arenaSide;
         }
      } else {
         for(int i = 0; i < this.summonedMobs.length; ++i) {
            this.summonedMobs[i].timer = summonLife;
            this.summonedMobs[i].posX = this.stage.cameraX + GameUtils.randomRange(0, this.stage.screenWidth);
            this.summonedMobs[i].posY = this.stage.cameraY + Layout.marginTop + GameUtils.randomRange(0, this.stage.screenHeight - Layout.marginTop - Layout.marginBottom);
            this.spawnEffectAt(10, this.summonedMobs[i].posX, this.summonedMobs[i].posY);
            ((Actor)this.summonedMobs[i]).active = true;
            this.summonedMobs[i].inUse = true;
            this.summonedMobs[i].locked = false;
            this.summonedMobs[i].setAction(12);
            this.summonedMobs[i].playAnim(0, true);
            this.summonedMobs[i].setEnabled(false);
            this.summonedMobs[i].speedX = this.summonedMobs[i].speedY = 0;
            this.summonedMobs[i].tier = this.tier;
            this.summonedMobs[i].arenaSide = this.arenaSide;
         }
      }

   }

   // revives the first summon that is no longer active
   public void summonBlast() {
      int i = 0;
      // Only the first inactive summon is reused, and the loop stops after it.
      while(i < this.summonedMobs.length) {
         if(this.summonedMobs[i].inUse && ((Actor)this.summonedMobs[i]).active) {
            ++i;
            continue;
         }

         this.summonedMobs[i].timer = summonLife;
         this.summonedMobs[i].posX = this.stage.cameraX + GameUtils.randomRange(0, this.stage.screenWidth);
         this.summonedMobs[i].posY = this.stage.cameraY + Layout.marginTop + GameUtils.randomRange(0, this.stage.screenHeight - Layout.marginTop - Layout.marginBottom);
         this.spawnEffectAt(10, this.summonedMobs[i].posX, this.summonedMobs[i].posY);
         ((Actor)this.summonedMobs[i]).active = true;
         this.summonedMobs[i].inUse = true;
         this.summonedMobs[i].locked = false;
         this.summonedMobs[i].kind = ItemSprite.KIND_SUMMON;
         this.summonedMobs[i].setAction(12);
         this.summonedMobs[i].playAnim(0, true);
         this.summonedMobs[i].setEnabled(false);
         // A revived summon's tier is the boss's damage, not its tier.
         this.summonedMobs[i].tier = this.getDamage();
         this.summonedMobs[i].arenaSide = this.arenaSide;
         break;
      }

   }

   private void spawnHomingShot() {
      this.facingRight = this.relX > 0;
      Actor shot = (EnemySprite)this.stage.spawnSprite(10, 2, this.facingRight ? this.posX - homingOffsetX : this.posX + homingOffsetX, this.posY - homingOffsetY);
      shot.size = 10;
      shot.velX = this.facingRight ? -shotSpeed : shotSpeed;
      shot.timer = 5;
      shot.speedX = 0;
      shot.tier = this.tier;
      shot.arenaSide = this.arenaSide;
      shot.kind = EnemySprite.KIND_HOMING;
   }

   private void spawnSpear() {
      Actor spear = (EnemySprite)this.stage.spawnSprite(51, 0, this.facingRight ? this.posX - SPEAR_OFFSET : this.posX + SPEAR_OFFSET, this.posY);
      spear.kind = EnemySprite.KIND_SPEAR;
      spear.size = 9;
      spear.facingRight = this.facingRight;
      spear.velX = this.facingRight ? -SPEAR_SPEED : SPEAR_SPEED;
      spear.velY = 0;
      spear.setAction(0);
      spear.timer = 0;
      spear.arenaSide = this.arenaSide;
      spear.tier = this.getDamage();
   }

   private void spawnDebris() {
      if(this.cornerShots[0] == null) {
         for(int i = 0; i < this.cornerShots.length; ++i) {
            this.cornerShots[i] = (EnemySprite)this.stage.spawnSprite(10, 0, this.posX, this.posY);
            this.cornerShots[i].size = 10;
            this.cornerShots[i].timer = debrisLife;
            this.cornerShots[i].setAction(0);
            this.cornerShots[i].tier = this.tier;
            // The debris arenaSide is set to the tier, not to the boss's arenaSide.
            this.cornerShots[i].arenaSide = this.tier;
            this.placeCornerShot(i);
            this.cornerShots[i].kind = EnemySprite.KIND_DEBRIS;
         }
      } else {
         for(int i = 0; i < this.cornerShots.length; ++i) {
            this.cornerShots[i].speedX = this.cornerShots[i].speedY = 0;
            this.placeCornerShot(i);
            this.cornerShots[i].timer = debrisLife;
            ((Actor)this.cornerShots[i]).active = true;
            this.cornerShots[i].tier = this.tier;
            this.cornerShots[i].arenaSide = this.tier;
            this.cornerShots[i].setAction(0);
            this.cornerShots[i].playAnim(0, true);
         }
      }

   }

   private void placeCornerShot(int corner) {
      switch(corner) {
      case 0:
         // The four shots start in the screen corners and fly diagonally toward the middle at
         // shotSpeed.
         this.cornerShots[0].posX = this.stage.cameraX + cornerMargin;
         this.cornerShots[0].posY = this.stage.cameraY + Layout.fieldTop + 70;
         this.cornerShots[0].velX = shotSpeed;
         this.cornerShots[0].velY = shotSpeed;
         break;
      case 1:
         this.cornerShots[1].posX = this.stage.cameraX + this.stage.screenWidth - cornerMargin;
         this.cornerShots[1].posY = this.stage.cameraY + Layout.fieldTop + 70;
         this.cornerShots[1].velX = -shotSpeed;
         this.cornerShots[1].velY = shotSpeed;
         break;
      case 2:
         this.cornerShots[2].posX = this.stage.cameraX + cornerMargin;
         this.cornerShots[2].posY = this.stage.cameraY + this.stage.screenHeight - 30;
         this.cornerShots[2].velX = shotSpeed;
         this.cornerShots[2].velY = -shotSpeed;
         break;
      case 3:
         this.cornerShots[3].posX = this.stage.cameraX + this.stage.screenWidth - cornerMargin;
         this.cornerShots[3].posY = this.stage.cameraY + this.stage.screenHeight - 30;
         this.cornerShots[3].velX = -shotSpeed;
         this.cornerShots[3].velY = -shotSpeed;
         break;
      default:
         break;
      }

   }

   private void setAllState(boolean raised) {
      for(int i = 0; i < this.stage.sceneActors.length; ++i) {
         if(raised) {
            this.stage.sceneActors[i].setAction(1);
         } else {
            this.stage.sceneActors[i].setAction(10);
         }
      }

   }

   private void setShootingSide(boolean paused) {
      // The shooting-side flag writes the global pause flag.
      GameCore.paused = paused;
   }

   public boolean onBumpedAgain(Actor target) {
      this.bumped = true;
      return true;
   }

   public boolean collidesWith(Actor other) {
      // Returns false only for a live sprite that is not this boss, not the player, not types 7 to
      // 12 and not in state 2; everything else counts as colliding.
      if(other != null && other.inUse && other.active && other != this && other != this.stage.currentSprite && other.type != 7 && other.type != 8 && other.type != 9 && other.type != 10 && other.type != 11 && other.type != 12 && other.state != 2) {
         return false;
      }
      return true;
   }

   public boolean isSolid() {
      return true;
   }

   public int getBossRange(int idx) {
      return this.tier;
   }
}

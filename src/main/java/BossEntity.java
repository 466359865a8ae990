/**
 * Drives a boss enemy: update moves it each tick and, for the ranged, striker, dasher and swooper
 * kinds, clips the step against the tile collision layer, while interact runs the AI state machine
 * chosen by kind. Most AI kinds idle in state 0, roll a weighted percentage to choose a
 * pendingState and attackAnim, approach or wait, then call beginAttack, whose lead-in timer lets
 * the attack state spawn projectiles, summons or hit windows through the spawn helpers, some of
 * which reuse the child sprite arrays allocated by initType. takeHit turns incoming hits into
 * damage, critical doubles, shield bars and the death path through states 10 and 11 to
 * finishDeath, which drops loot and releases the children. The weights, patternCount, hitStun,
 * hoverUp and phaseLocked are static, so every BossEntity shares them, and initType must run
 * before interact because it allocates the arrays the AI indexes.
 */
public class BossEntity extends Actor {
   /**
    * The child sprites held in these fields belong to this boss: releaseChildren marks each
    * non-null one dead and non-collidable and clears the reference once the death drop has run.
    */
   EnemySprite guardEntity;
   EnemySprite shieldEntity;
   /**
    * Allocated with ten slots by initType for every boss that is not disabled; spawnMinions fills
    * empty slots or re-arms non-collidable ones during the death animation.
    */
   Minion[] minions;
   EnemySprite beamEntity;
   /**
    * Eight slots for the guard, striker, elite and focus-target circler kinds; spawnRadialShots
    * lays out indices 0 to 7 as a fixed ring, so the length has to stay eight.
    */
   EnemySprite[] radialShots;
   /**
    * Six slots for the guard, four for the circler and elite kinds; spawnBlade puts the first half
    * of the slots on one side of the boss and the second half on the other, so an odd length would
    * leave the sides unequal.
    */
   EnemySprite[] waveShots;
   /**
    * Four slots, allocated only for the charger kind.
    */
   EnemySprite[] sideBlades;
   /**
    * Four slots for the ranged and striker kinds, six for the charger, circler and elite kinds;
    * spawnMobs, spawnRowShots, retreatSummons and reviveSummon each walk the whole array.
    */
   ItemSprite[] summonedMobs;
   EnemySprite markerEntity;
   /**
    * Four slots for the swooper kind, one per playfield corner as placed by placeCornerShot.
    */
   EnemySprite[] cornerShots;
   /**
    * Created lazily by interact for the guard, dasher and swooper kinds on their first tick, and
    * kept until releaseChildren.
    */
   EnemySprite effectEntity;
   // attack weights read from the spawn parameters
   public static int attackWeight = 0;
   /**
    * Each weight is a percentage slice of a roll from GameUtils.randomRange(0, 100); the AI
    * methods subtract the earlier slices from the roll before testing a later one. Because they
    * are static, the values written by the last initType call apply to every boss.
    */
   public static int comboWeight = 0;
   public static int summonWeight = 0;
   public static int weightD = 0;
   public static int quakeWeight = 0;
   public static int swordWeight = 0;
   public static int pursueWeight = 0;
   public static int weightH = 0;
   public static int flameWeight = 0;
   public static int weightJ = 0;
   public static int weightK = 0;
   public static int axeWeight = 0;
   /**
    * The lowHp weights replace the normal ones in stepEliteAi once health drops below 40 percent
    * of getMaxHp().
    */
   public static int lowHpAttackWeight = 0;
   public static int weightN = 0;
   public static int lowHpSummonWeight = 0;
   public static int weightP = 0;
   public static int weightQ = 0;
   public static int weightR = 0;
   public static int weightS = 0;
   public static int lowHpBeamWeight = 0;
   public static int lowHpFlameWeight = 0;
   public static int weightV = 0;
   public static int weightW = 0;
   // boss kinds
   public static int kindGuard = 0;
   public static int kindRanged = 1;
   public static int kindStriker = 2;
   public static int kindDasher = 3;
   public static int kindCharger = 4;
   public static int kindCircler = 5;
   public static int kindSwooper = 6;
   public static int kindEliteA = 7;
   public static int kindEliteB = 8;
   /**
    * Guard melee reach: chooseAttack strikes only when the player is nearer than 60 horizontally
    * and 30 vertically; castRangeX and castRangeY bound the spell choice the same way at 160 and
    * 250.
    */
   public static int meleeRangeX = 60;
   public static int meleeRangeY = 30;
   public static int castRangeX = 160;
   public static int castRangeY = 250;
   public static int patrolRange = 100;
   public static int sightRange = 250;
   /**
    * The dasher, swooper and striker attack when |relX| is under 80 and |relY| under 70; a close
    * relX with |relY| above 70 triggers a quake instead, and a gap of exactly 70 matches neither
    * test.
    */
   public static int closeRangeX = 80;
   public static int closeRangeY = 70;
   /**
    * The elite and charger approaches stop only once |relY| is within 30, in addition to |relX|
    * within closeRangeX.
    */
   public static int stillTolY = 30;
   /**
    * In the sweep state 12 a horizontal gap beyond 125 combined with a vertical gap of exactly
    * stuckGapY starts a quake.
    */
   public static int sweepLimit = 125;
   /**
    * A vertical gap of exactly 59 is treated as a spot the ground kinds cannot reach; meeting it
    * repeatedly builds patternCount toward the sweep.
    */
   public static int stuckGapY = 59;
   /**
    * Shared counter whose meaning depends on the kind: the circler's index into arenaPoints, the
    * charger's count of decisions since its last forced chase, and the dasher, swooper and striker
    * count of stuck checks that starts the sweep at 10.
    */
   public static int patternCount;
   public static int dashRangeX = 80;
   public static int dashRangeY = 50;
   public static int jumpRange = 100;
   public static int landRange = 80;
   /**
    * Reset to 0 whenever the combo state 17 starts, whether from beginAttack or from the charger's
    * reappearance.
    */
   public static int chainHits;
   public static int speedStep = 2;
   /**
    * Approach speed is the gap divided by 20 with integer division, so a gap of 200 gives 10 per
    * tick and any gap under 20 gives 0.
    */
   public static int speedDivisor = 20;
   public static int chaseDivisor = 20;
   public static int walkSpeed = 8;
   public static int retreatRange = 80;
   public static int longCooldown = 200;
   public static int cooldownMid = 100;
   public static int lightningWait = 60;
   public static int summonWait = 36;
   public static int idleWait = 10;
   public static int healCooldown = 100;
   public static int castCooldown = 100;
   public static int summonCooldown = 50;
   public static int burstCount = 5;
   /**
    * Loaded into shotCooldown when a walk starts; the chase states give up once it drops below 0,
    * which takes 21 decrements.
    */
   public static int chaseTicks = 20;
   public static int shortRecover = 15;
   /**
    * Idle delay stored in bonus after most attacks; state 0 decides again once bonus falls below
    * 0, on the 26th tick.
    */
   public static int recoverTicks = 25;
   /**
    * The circler's longer idle delay after each of its attacks.
    */
   public static int attackRecover = 50;
   /**
    * The dasher and swooper quake hurts a grounded player on frames 7 to 9 inclusive; the striker
    * uses quakeFrameLow and quakeFrameHigh, frames 7 to 11, instead.
    */
   public static int hitWindowLow = 7;
   public static int hitWindowHigh = 9;
   /**
    * First animation frames on which the melee states 18, 17 and 4 check their hit box; the combo
    * state 17 adds 5 and 10 to waveAttackBase for its second and third windows.
    */
   public static int projAttackBase = 7;
   public static int waveAttackBase = 7;
   public static int rowAttackBase = 7;
   public static int quakeFrameLow = 7;
   public static int quakeFrameHigh = 11;
   /**
    * The guard slides by 4 per tick, horizontally toward the player while idle and vertically
    * while changing phase.
    */
   public static int slideSpeed = 4;
   public static int hoverSpeed = 10;
   public static int hoverRange = 30;
   public static int riseSpeed = 10;
   public static int fallSpeed = 10;
   public static int bobSpeed = 5;
   public static int bobRange = 7;
   /**
    * Shared phase flags: the guard and ranged kinds flip hoverUp on a timer kept in shotCooldown,
    * and the guard also sets phaseLocked while it slides to the new height.
    */
   public static boolean hoverUp;
   public static boolean phaseLocked;
   /**
    * Ticks of immunity after a hit: takeHit sets 3 or 6, interact lowers it once per tick and
    * floors it at -1, and takeHit refuses hits while it is positive. Being static, one boss's stun
    * covers every boss.
    */
   public static int hitStun;
   /**
    * Six waypoints the circler visits in order and from which it picks one at random when it
    * teleports; patternCount is the index into this table.
    */
   public static int[][] arenaPoints = {{130, 150}, {230, 110}, {340, 150}, {340, 200}, {230, 260}, {130, 200}};
   /**
    * spawnRadialShots places its ring radialSpacing apart around the boss, pushes each shot
    * outward by 10 per axis and loads radialLife into each shot's bonus.
    */
   public static int radialSpeedX = 10;
   public static int radialSpeedY = 10;
   public static int radialOffsetX = 30;
   public static int radialSpacing = 30;
   public static int radialOffsetY = 30;
   public static int radialLife = 20;
   /**
    * Base counter loaded into each wave or quake sprite's bonus; later sprites in a row get
    * multiples of it or plus 5 so their counters are staggered.
    */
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
   /**
    * spawnHomingShot starts its shot 54 ahead of and 37 above the boss.
    */
   public static int homingOffsetX = 54;
   public static int homingOffsetY = 37;
   /**
    * Horizontal inset of the corner shots from the left and right screen edges.
    */
   public static int cornerMargin = 20;
   public static int debrisLife = 10;
   /**
    * Set to true by onHitLanded.
    */
   public boolean bumped;
   // attack chosen by the AI and started by beginAttack: the next state and its animation
   public int pendingState;
   public int attackAnim;
   // animation and state finishAnim switches to
   public int pendingAnim;
   public int finishState;
   /**
    * Reused counter: the chase timer for the walking kinds and the phase timer for the guard and
    * ranged kinds.
    */
   public int shotCooldown;
   /**
    * relX at the last decision; an unchanged |relX| at the next decision counts as stuck.
    */
   public int lastRelX;
   // spawnMinions modes
   public static int MODE_STILL = 0;
   /**
    * MODE_STILL spawns minions at the boss and launches them; MODE_THROW spawns them 30 higher and
    * tosses them with random knockback. Every call in this class passes MODE_THROW.
    */
   public static int MODE_THROW = 1;

   /**
    * Leaves world and kind unset until they are assigned.
    */
   public BossEntity() {
   }

   /**
    * Binds the boss to its stage and kind; initType must still run to set health, weights and
    * arrays.
    */
   public BossEntity(Stage stage, int kind) {
      super.world = stage;
      this.kind = kind;
   }

   public void initType() {
      // State 36 is the entry delay: each AI decrements bonus there and goes to state 0 once it
      // falls below 0, so bonus 10 holds the boss for 11 ticks.
      this.setState(36);
      hitStun = 0;
      this.bonus = 10;
      // When chapterIndex is past the chapter paired with this scene id, for example chapterIndex
      // 2 in scene 276, the boss starts dead and non-collidable and stageData[49] is set to 1; the
      // next branch then disables it whenever that flag is already 1.
      if(GameCore.chapterIndex > 1 && GameCore.sceneId == 276 || GameCore.chapterIndex > 2 && GameCore.sceneId == 278 || GameCore.chapterIndex > 3 && GameCore.sceneId == 280 || GameCore.chapterIndex > 4 && GameCore.sceneId == 282 || GameCore.chapterIndex > 5 && GameCore.sceneId == 283 || GameCore.chapterIndex > 6 && GameCore.sceneId == 286 || GameCore.chapterIndex > 7 && GameCore.sceneId == 288) {
         this.alive = false;
         this.collidable = false;
         GameCore.stageData[49] = 1;
      } else if(GameCore.stageData[49] == 1) {
         this.alive = false;
         this.collidable = false;
      } else {
         // Only a boss that is not disabled gets its arrays; the two branches above leave every
         // array null.
         this.minions = new Minion[10];
         this.finishState = 11;
         this.drawOrder = 10;
         // Integer division pairs scene ids, so scenes 276 and 277 both give level 138.
         this.level = GameCore.sceneId / 2;
         this.attack = this.params[0];
         // Total health is params[1] times 120, split into bars of Hud.bossBarHp; params[1] 50
         // with a bar of 1000 gives 6000, so 6 bars and shieldCount 6 - 1 = 5. Health under one
         // bar gives a negative count, which is clamped to 0.
         this.hp = this.params[1] * 120;
         this.shieldCount = this.hp / Hud.bossBarHp - 1;
         if(this.shieldCount < 0) {
            this.shieldCount = 0;
         }

         // Live health then restarts at one full bar, so the shields plus this bar hold the total;
         // hp and maxHp are both set to the bar size.
         this.maxHp = this.hp = Hud.bossBarHp;
         patternCount = 0;
         // Each kind gets only the child arrays its spawn helpers index and copies its own slice
         // of params into the static weights; the order of params differs per kind.
         if(this.kind == kindGuard) {
            this.radialShots = new EnemySprite[8];
            this.waveShots = new EnemySprite[6];
         } else if(this.kind == kindRanged) {
            this.summonedMobs = new ItemSprite[4];
            attackWeight = this.params[2];
            summonWeight = this.params[3];
         } else if(this.kind == kindStriker) {
            this.radialShots = new EnemySprite[8];
            this.summonedMobs = new ItemSprite[4];
            attackWeight = this.params[2];
            summonWeight = this.params[3];
            weightD = this.params[4];
            // Zeroed because the statics may still hold the values another boss wrote.
            quakeWeight = 0;
            comboWeight = 0;
            this.spawnTicks = 10;
         } else if(this.kind == kindDasher) {
            attackWeight = this.params[2];
            comboWeight = this.params[3];
            weightD = this.params[4];
            quakeWeight = this.params[5];
            this.spawnTicks = 10;
         } else if(this.kind == kindSwooper) {
            this.cornerShots = new EnemySprite[4];
            attackWeight = this.params[2];
            comboWeight = this.params[3];
            weightD = this.params[4];
            quakeWeight = this.params[5];
            axeWeight = this.params[6];
            this.spawnTicks = 10;
         } else if(this.kind == kindCharger) {
            this.sideBlades = new EnemySprite[4];
            this.summonedMobs = new ItemSprite[6];
            attackWeight = this.params[2];
            comboWeight = this.params[3];
            weightD = this.params[4];
            swordWeight = this.params[5];
            pursueWeight = this.params[6];
         } else if(this.kind == kindCircler && this == this.world.focusTarget) {
            this.radialShots = new EnemySprite[8];
            this.waveShots = new EnemySprite[4];
            this.summonedMobs = new ItemSprite[6];
            summonWeight = this.params[2];
            weightH = this.params[3];
            flameWeight = this.params[4];
            weightJ = this.params[5];
            // Starting at 1 sends the circler's first flight to arenaPoints[1].
            patternCount = 1;
         } else if(this.kind == kindEliteA || this.kind == kindEliteB) {
            this.radialShots = new EnemySprite[8];
            this.waveShots = new EnemySprite[4];
            this.summonedMobs = new ItemSprite[6];
            attackWeight = this.params[2];
            summonWeight = this.params[3];
            weightH = this.params[4];
            flameWeight = this.params[5];
            weightJ = this.params[6];
            lowHpAttackWeight = this.params[7];
            lowHpSummonWeight = this.params[8];
            lowHpBeamWeight = this.params[9];
            lowHpFlameWeight = this.params[10];
            weightV = this.params[11];
            weightW = this.params[12];
         }

      }
   }

   public void update() {
      // prevX and prevY keep the position from before the move, and velX and velY start as this
      // tick's speed so the collision passes can shorten the step.
      this.prevX = this.posX;
      this.prevY = this.posY;
      this.velX = this.speedX;
      this.velY = this.speedY;
      this.applyAccel();
      // The guard, charger, elite and circler kinds skip tile collision and bounds clamping; the
      // other kinds test left, right, bounds and then vertical, each pass seeing the velX already
      // clipped by the one before.
      if(this.kind != kindGuard && this.kind != kindCharger && this.kind != kindEliteA && this.kind != kindEliteB && this.kind != kindCircler) {
         this.beforeMove();
         this.collideLeft();
         this.collideRight();
         this.clampToBounds();
         this.collideVertical();
      }

      this.afterMove();
      this.snapToTarget();
      // Position changes only after every collision pass has clipped velX and velY.
      this.posX += this.velX;
      this.posY += this.velY;
   }

   public void afterMove() {
   }

   public void collideVertical() {
      // Moving up clears grounded and skips the test, so no ceiling check happens here.
      if(this.velY < 0) {
         super.grounded = false;
      } else {
         // hitBox holds the left, top, right and bottom offsets from posX and posY in that order.
         int left = this.posX + this.hitBox[0];
         int right = this.posX + this.hitBox[2];
         int top = this.posY + this.hitBox[1];
         // Only the bottom edge is moved ahead by velY, so the test covers the rows the feet will
         // pass through this frame.
         int bottom = this.posY + this.velY + this.hitBox[3];
         int tileLeft = left / this.world.tileMap.cellWidth;
         int tileTop = top / this.world.tileMap.cellHeight;
         int tileRight = right / this.world.tileMap.cellWidth;
         int tileBottom = bottom / this.world.tileMap.cellHeight;
         // Clamping keeps the scan inside the map, so a box past an edge tests the edge cells
         // instead of indexing out of range.
         int colStart = GameUtils.clamp(tileLeft, 0, this.world.tileMap.columns - 1);
         int colEnd = GameUtils.clamp(tileRight, 0, this.world.tileMap.columns - 1);
         int rowStart = GameUtils.clamp(tileTop, 0, this.world.tileMap.rows - 1);
         int rowEnd = GameUtils.clamp(tileBottom, 0, this.world.tileMap.rows - 1);

         // Columns are scanned left to right and rows top to bottom; the first cell with collision
         // index 0 stops the fall and the method returns without testing the rest.
         for(int col = colStart; col <= colEnd; ++col) {
            for(int row = rowStart; row <= rowEnd; ++row) {
               // The collision layer is stored row by row, so the cell at column col and row row
               // sits at row * columns + col.
               byte tile = this.world.tileMap.collisionLayer.tileIndices[row * this.world.tileMap.columns + col];
               if(tile == 0) {
                  this.speedY = 0;
                  // velY is cut so the bottom bound rests on the top of the solid row; with cells
                  // 16 high, row 10, posY 150 and bottom bound 8, velY = 160 - 158 = 2.
                  this.velY = row * this.world.tileMap.cellHeight - (this.posY + this.hitBox[3]);
                  super.grounded = true;
                  // onLanded runs after velY has been clipped and grounded set, so a state change
                  // there already sees the boss resting on the row.
                  this.onLanded();
                  return;
               }
            }
         }

      }
   }

   public void collideLeft() {
      // Runs when standing still or moving left; the span covers the columns from where the left
      // edge will be to where it is now.
      if(this.speedX <= 0) {
         int right = this.posX + this.velX + this.hitBox[0];
         int left = this.posX + this.hitBox[0];
         // Both row bounds are taken one pixel higher, so a floor row the feet exactly touch does
         // not count as a wall; with cells 16 high, a bottom at 160 becomes 159 and stays in row
         // 9.
         int top = this.posY + this.hitBox[1] - 1;
         int bottom = this.posY + this.hitBox[3] - 1;
         int tileRight = right / this.world.tileMap.cellWidth;
         int tileTop = top / this.world.tileMap.cellHeight;
         int tileLeft = left / this.world.tileMap.cellWidth;
         int tileBottom = bottom / this.world.tileMap.cellHeight;
         int colStart = GameUtils.clamp(tileRight, 0, this.world.tileMap.columns - 1);
         int colEnd = GameUtils.clamp(tileLeft, 0, this.world.tileMap.columns - 1);
         int rowStart = GameUtils.clamp(tileTop, 0, this.world.tileMap.rows - 1);
         int rowEnd = GameUtils.clamp(tileBottom, 0, this.world.tileMap.rows - 1);

         for(int col = colStart; col <= colEnd; ++col) {
            for(int row = rowStart; row <= rowEnd; ++row) {
               byte tile = this.world.tileMap.collisionLayer.tileIndices[row * this.world.tileMap.columns + col];
               if(tile == 0) {
                  this.speedX = 0;
                  // velX becomes the step that puts the left edge one pixel past the blocking
                  // cell's right side; with cells 16 wide, col 4 and a left edge at 85, velX is 80
                  // - 85 + 1 = -4, leaving the edge at 81.
                  this.velX = (col + 1) * this.world.tileMap.cellWidth - (this.posX + this.hitBox[0]) + 1;
                  this.onWallLeft();
                  return;
               }
            }
         }

      }
   }

   public void collideRight() {
      // Runs when standing still or moving right, scanning from the current right edge's column to
      // the column it will reach.
      if(this.speedX >= 0) {
         int left = this.posX + this.hitBox[2];
         int right = this.posX + this.velX + this.hitBox[2];
         int top = this.posY + this.hitBox[1] - 1;
         int bottom = this.posY + this.hitBox[3] - 1;
         int tileLeft = left / this.world.tileMap.cellWidth;
         int tileTop = top / this.world.tileMap.cellHeight;
         int tileRight = right / this.world.tileMap.cellWidth;
         int tileBottom = bottom / this.world.tileMap.cellHeight;
         int colStart = GameUtils.clamp(tileLeft, 0, this.world.tileMap.columns - 1);
         int colEnd = GameUtils.clamp(tileRight, 0, this.world.tileMap.columns - 1);
         int rowStart = GameUtils.clamp(tileTop, 0, this.world.tileMap.rows - 1);
         int rowEnd = GameUtils.clamp(tileBottom, 0, this.world.tileMap.rows - 1);

         for(int col = colStart; col <= colEnd; ++col) {
            for(int row = rowStart; row <= rowEnd; ++row) {
               byte tile = this.world.tileMap.collisionLayer.tileIndices[row * this.world.tileMap.columns + col];
               if(tile == 0) {
                  this.speedX = 0;
                  // velX stops the right edge one pixel short of the blocking cell; with cells 16
                  // wide, col 10 and a right edge at 150, velX is 160 - 150 - 1 = 9, leaving the
                  // edge at 159.
                  this.velX = col * this.world.tileMap.cellWidth - (this.posX + this.hitBox[2]) - 1;
                  // This right-hand wall hit reports through onWallRight, not onWallLeft.
                  this.onWallRight();
                  return;
               }
            }
         }

      }
   }

   public boolean takeHit(Actor hitter) {
      // While hitStun is positive every path through this block returns false: types 44, 45, 47
      // and 48 each reach a return, and any other type returns at the first test, so no hit lands
      // during the stun.
      if(hitStun > 0) {
         if(hitter.type != 44 && hitter.type != 47 && hitter.type != 48 && hitter.type != 45 && hitter.type != 44) {
            return false;
         }

         if(hitter.type == 44 && hitter.scale == 1) {
            return false;
         }

         if(hitter.type == 44 && hitter.scale != 3 && hitter.scale != 6) {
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

      // damage starts at 0 and each case sets it only outside the states it refuses; hits in
      // states 10 and 11 are refused by the state check after the switch.
      int damage = 0;
      switch(hitter.type) {
      case 1:
         // The state 2 branch below computes the same value, so a plain hit deals the same in
         // state 2 as in any other state except 10 and 11.
         if(this.state != 2 && this.state != 10 && this.state != 11) {
            // With no coins and skill 6 in the first slot the hit is cut to 85 percent; an attack
            // base of 40 gives 40 * 85 / 100 = 34.
            if(GameCore.coins == 0 && Hud.slots[0].getSkill() == 6) {
               damage = hitter.getAttackBase() * 85 / 100;
               break;
            }

            damage = hitter.getAttackBase();
            break;
         }

         if(this.state == 2) {
            if(GameCore.coins == 0 && Hud.slots[0].getSkill() == 6) {
               damage = hitter.getAttackBase() * 85 / 100;
               break;
            }

            damage = hitter.getAttackBase();
         }
         break;
      case 44:
         if(this.state != 2 && this.state != 10 && this.state != 11) {
            // This kind ignores the hitter's attack and deals 6 percent of params[1] * 100;
            // params[1] 50 gives 5000 * 6 / 100 = 300.
            if(hitter.kind == EnemySprite.KIND_BLAST) {
               damage = this.params[1] * 100 * 6 / 100;
               break;
            }

            if(hitter.kind == EnemySprite.KIND_BURST_A) {
               // A scale of 1 deals 70 percent of the hitter's attack base with no skill bonus.
               if(hitter.scale == 1) {
                  damage = hitter.getAttackBase() * 70 / 100;
                  break;
               }

               // The skill bonus is the first slot's skill value times its level plus 2, then
               // scaled by the slot's kind: strong keeps it, medium takes 85 percent, weak 70
               // percent, and any other kind keeps it. Base 30, skill value 5 and level 1 give 30
               // + 5 * 3 = 45, and medium gives 45 * 85 / 100 = 38.
               damage = hitter.getAttackBase() + GameCore.tables.getSkillValue(Hud.slots[0].getSkill()) * (Hud.slots[0].getLevel() + 2);
               if(Hud.slots[0].getKind() == ResourceTables.KIND_STRONG) {
                  break;
               }

               if(Hud.slots[0].getKind() == ResourceTables.KIND_MEDIUM) {
                  damage = damage * 85 / 100;
                  break;
               }

               if(Hud.slots[0].getKind() == ResourceTables.KIND_WEAK) {
                  damage = damage * 70 / 100;
               }
               break;
            }

            // KIND_BURST_B gets the same skill formula without the scale check; any other kind of
            // this type leaves damage at 0.
            if(hitter.kind == EnemySprite.KIND_BURST_B) {
               damage = hitter.getAttackBase() + GameCore.tables.getSkillValue(Hud.slots[0].getSkill()) * (Hud.slots[0].getLevel() + 2);
               if(Hud.slots[0].getKind() == ResourceTables.KIND_STRONG) {
                  break;
               }

               if(Hud.slots[0].getKind() == ResourceTables.KIND_MEDIUM) {
                  damage = damage * 85 / 100;
                  break;
               }

               if(Hud.slots[0].getKind() == ResourceTables.KIND_WEAK) {
                  damage = damage * 70 / 100;
               }
            }
            break;
         }

         // In state 2 this type gets the same formulas as in the branch above.
         if(this.state == 2) {
            if(hitter.kind == EnemySprite.KIND_BLAST) {
               damage = this.params[1] * 100 * 6 / 100;
               break;
            }

            if(hitter.kind == EnemySprite.KIND_BURST_A) {
               if(hitter.scale == 1) {
                  damage = hitter.getAttackBase() * 70 / 100;
                  break;
               }

               damage = hitter.getAttackBase() + GameCore.tables.getSkillValue(Hud.slots[0].getSkill()) * (Hud.slots[0].getLevel() + 2);
               if(Hud.slots[0].getKind() == ResourceTables.KIND_STRONG) {
                  break;
               }

               if(Hud.slots[0].getKind() == ResourceTables.KIND_MEDIUM) {
                  damage = damage * 85 / 100;
                  break;
               }

               if(Hud.slots[0].getKind() == ResourceTables.KIND_WEAK) {
                  damage = damage * 70 / 100;
               }
               break;
            }

            if(hitter.kind == EnemySprite.KIND_BURST_B) {
               damage = hitter.getAttackBase() + GameCore.tables.getSkillValue(Hud.slots[0].getSkill()) * (Hud.slots[0].getLevel() + 2);
               if(Hud.slots[0].getKind() == ResourceTables.KIND_STRONG) {
                  break;
               }

               if(Hud.slots[0].getKind() == ResourceTables.KIND_MEDIUM) {
                  damage = damage * 85 / 100;
                  break;
               }

               if(Hud.slots[0].getKind() == ResourceTables.KIND_WEAK) {
                  damage = damage * 70 / 100;
               }
            }
         }
         break;
      case 45:
         if(this.state != 2 && this.state != 10 && this.state != 11) {
            // This type always uses the skill formula scaled by the slot's kind.
            damage = hitter.getAttackBase() + GameCore.tables.getSkillValue(Hud.slots[0].getSkill()) * (Hud.slots[0].getLevel() + 2);
            if(Hud.slots[0].getKind() == ResourceTables.KIND_STRONG) {
               break;
            }

            if(Hud.slots[0].getKind() == ResourceTables.KIND_MEDIUM) {
               damage = damage * 85 / 100;
               break;
            }

            if(Hud.slots[0].getKind() == ResourceTables.KIND_WEAK) {
               damage = damage * 70 / 100;
            }
            break;
         }

         if(this.state == 2) {
            damage = hitter.getAttackBase() + GameCore.tables.getSkillValue(Hud.slots[0].getSkill()) * (Hud.slots[0].getLevel() + 2);
            if(Hud.slots[0].getKind() == ResourceTables.KIND_STRONG) {
               break;
            }

            if(Hud.slots[0].getKind() == ResourceTables.KIND_MEDIUM) {
               damage = damage * 85 / 100;
               break;
            }

            if(Hud.slots[0].getKind() == ResourceTables.KIND_WEAK) {
               damage = damage * 70 / 100;
            }
         }
         break;
      case 47:
      case 48:
         if(this.state != 2 && this.state != 10 && this.state != 11) {
            // Types 47 and 48 share this case and the skill formula.
            damage = hitter.getAttackBase() + GameCore.tables.getSkillValue(Hud.slots[0].getSkill()) * (Hud.slots[0].getLevel() + 2);
            if(Hud.slots[0].getKind() == ResourceTables.KIND_STRONG) {
               break;
            }

            if(Hud.slots[0].getKind() == ResourceTables.KIND_MEDIUM) {
               damage = damage * 85 / 100;
               break;
            }

            if(Hud.slots[0].getKind() == ResourceTables.KIND_WEAK) {
               damage = damage * 70 / 100;
            }
            break;
         }

         if(this.state == 2) {
            damage = hitter.getAttackBase() + GameCore.tables.getSkillValue(Hud.slots[0].getSkill()) * (Hud.slots[0].getLevel() + 2);
            if(Hud.slots[0].getKind() == ResourceTables.KIND_STRONG) {
               break;
            }

            if(Hud.slots[0].getKind() == ResourceTables.KIND_MEDIUM) {
               damage = damage * 85 / 100;
               break;
            }

            if(Hud.slots[0].getKind() == ResourceTables.KIND_WEAK) {
               damage = damage * 70 / 100;
            }
         }
         break;
      case 49:
         // This type scales by coin count alone: 0 coins keep the attack base, 6 give 85 percent,
         // 12 give 70 percent, and any other count keeps it. States 10 and 2 refuse the hit at
         // once.
         if(this.state != 10 && this.state != 2) {
            if(GameCore.coins == 0) {
               damage = hitter.getAttackBase();
               break;
            }

            if(GameCore.coins == 6) {
               damage = hitter.getAttackBase() * 85 / 100;
               break;
            }

            if(GameCore.coins == 12) {
               damage = hitter.getAttackBase() * 70 / 100;
               break;
            }

            damage = hitter.getAttackBase();
            break;
         }

         return false;
      default:
         // For the charger in state 24 the call goes to the player's takeHit with the player as
         // hitter, and damage here stays 0.
         if(this.kind == kindCharger && this.state == 24) {
            this.world.currentSprite.takeHit(this.world.currentSprite);
            break;
         }

         // Any other type deals the hitter's attack base outside states 2, 10 and 11.
         if(this.state != 2 && this.state != 10 && this.state != 11) {
            damage = hitter.getAttackBase();
            break;
         }

         // This refuses states 10 and 2; state 11 falls through to the check below, which refuses
         // it too.
         if(this.state == 10 || this.state == 2 && this.state != 11) {
            return false;
         }
      }

      // Critical chance is the boss's agility plus the first slot's crit and the title's raw crit;
      // 100 or more always doubles, otherwise a roll of randomRange(0, 100) below it does, so 20 +
      // 15 + 5 = 40 doubles on rolls under 40. Blast hits never double.
      if(this.state != 10 && this.state != 11) {
         int accuracy = this.agility;
         // An empty first slot counts as 0 crit.
         int heroSpeed = Hud.slots[0] != null ? Hud.slots[0].getCrit() : 0;
         int critChance = accuracy + heroSpeed + Hud.currentTitle.getCritRaw();
         if(hitter.kind != EnemySprite.KIND_BLAST) {
            if(critChance >= 100) {
               damage *= 2;
            } else if(GameUtils.randomRange(0, 100) < critChance) {
               damage *= 2;
            }
         }

         // hpBeforeHit keeps the value from before the hit for the health display.
         this.hpBeforeHit = this.hp;
         this.hp -= damage;

         // Each pass spends one shield and adds a bar back; with a bar of 1000, hp 200 and damage
         // 1500, hp goes to -1300, then -300, then 700 with two shields used. Only once no shields
         // remain can hp stay at or below 0.
         while(this.shieldCount > 0 && this.hp <= 0) {
            --this.shieldCount;
            this.hp += Hud.bossBarHp;
            // hpBeforeHit is set to one bar so the health display starts from a full bar after a
            // shield breaks.
            this.hpBeforeHit = Hud.bossBarHp;
         }

         // Only hp below 0 kills; hp of exactly 0 survives and is stunned. bonus 1 is the short
         // count finishDeath runs down after the death animation.
         if(this.hp < 0) {
            this.showDamageNumber(damage);
            this.spawnDamageEffect();
            this.bonus = 1;
            if(this.state != 11) {
               this.setAnim(6, false);
               this.setState(10);
            }
         } else {
            // Types 44, 45, 47 and 48 stun for 6 ticks, every other type for 3.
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

            this.showDamageNumber(damage);
            this.spawnDamageEffect();
         }

         // A refused state never gets here, but an accepted hit returns true even when damage came
         // out 0.
         return true;
      } else {
         return false;
      }
   }

   public void showDamageNumber(int damage) {
      // Negative damage is shown as its absolute value.
      int value = damage;
      if(value < 0) {
         value = -value;
      }

      // Only the last four digits are kept, so 12345 is shown as 2345.
      int shown = value % 10000;
      int thousands = shown / 1000;
      int hundreds = (shown - thousands * 1000) / 100;
      int tens = (shown - thousands * 1000 - hundreds * 100) / 10;
      // Both branches pass the same arguments; the x offset centres the number over 1, 2 or 3
      // digits of width, so 345 gives posX - digitSpacing * 3 / 2, and the thousands digit does
      // not widen it.
      if(thousands == 0 && (hundreds != 0 || hundreds == 0 && tens != 0)) {
         this.world.addEffect(this.posX - Stage.digitSpacing * (hundreds == 0 ? (tens == 0 ? 1 : 2) : 3) / 2, this.posY - Stage.effectOffsetY, shown, 0, this.facingLeft);
      } else {
         this.world.addEffect(this.posX - Stage.digitSpacing * (hundreds == 0 ? (tens == 0 ? 1 : 2) : 3) / 2, this.posY - Stage.effectOffsetY, shown, 0, this.facingLeft);
      }

   }

   public void interact() {
      // hitStun counts down here once per tick and rests at -1, so the stun set by takeHit runs
      // out after 3 or 6 ticks.
      if(--hitStun < 0) {
         hitStun = -1;
      }

      if(this.kind == kindGuard) {
         // The effect sprite is spawned once and reused on later ticks; releaseChildren drops it
         // at death.
         if(this.effectEntity == null) {
            this.effectEntity = (EnemySprite)this.world.spawnSprite(2, 9, this.posX, this.posY);
            this.effectEntity.kind = EnemySprite.KIND_EFFECT;
            this.effectEntity.drawOrder = 20;
         }

         this.stepGuardAi();
      } else if(this.kind == kindRanged) {
         this.stepRangedAi();
      } else if(this.kind == kindStriker) {
         this.stepStrikerAi();
      } else if(this.kind == kindDasher) {
         if(this.effectEntity == null) {
            this.effectEntity = (EnemySprite)this.world.spawnSprite(2, 8, this.posX, this.posY);
            this.effectEntity.kind = EnemySprite.KIND_EFFECT;
            this.effectEntity.drawOrder = 20;
         }

         this.stepDashAi();
      } else if(this.kind == kindCharger) {
         this.stepChargeAi();
      } else if(this.kind == kindCircler) {
         this.stepCircleAi();
      } else if(this.kind == kindSwooper) {
         if(this.effectEntity == null) {
            this.effectEntity = (EnemySprite)this.world.spawnSprite(2, 8, this.posX, this.posY);
            this.effectEntity.kind = EnemySprite.KIND_EFFECT;
            this.effectEntity.drawOrder = 20;
         }

         this.stepSwoopAi();
      } else if(this.kind == kindEliteA) {
         // Both elite kinds share one state machine and differ only in the params initType copied
         // for them.
         this.stepEliteAi();
      } else if(this.kind == kindEliteB) {
         this.stepEliteAi();
      }

   }

   private void stepEliteAi() {
      this.alignAbovePlayer();
      switch(this.state) {
      case 0:
         this.hitWithBox(this.world.currentSprite);
         // bonus is the idle countdown; the decision runs once it falls below 0.
         if(--this.bonus < 0) {
            this.facingLeft = this.relX > 0;
            int roll = GameUtils.randomRange(0, 100);
            // Below 40 percent of getMaxHp() the low-health weights are used; with a maximum of
            // 1000 that means below 400.
            if(this.getCurrentHp() < this.getMaxHp() * 40 / 100) {
               // Each weight is tested against what is left of the roll after the earlier weights;
               // with lowHpSummonWeight 20 and lowHpBeamWeight 30, a roll of 35 gives 35 - 20 = 15 < 30,
               // so state 35 is chosen.
               if(roll < lowHpSummonWeight) {
                  // The summon is chosen only when retreatSummons finds no summon active;
                  // otherwise the active ones are sent to state 4 and pendingState keeps its
                  // previous value.
                  if(this.retreatSummons()) {
                     this.pendingState = 13;
                     this.attackAnim = 0;
                  }
               } else if(roll - lowHpSummonWeight < lowHpBeamWeight) {
                  this.pendingState = 35;
                  this.attackAnim = 8;
               } else if(roll - lowHpSummonWeight - lowHpBeamWeight < lowHpFlameWeight) {
                  this.pendingState = 33;
                  this.attackAnim = 0;
               } else if(roll - lowHpSummonWeight - lowHpBeamWeight - lowHpFlameWeight < lowHpAttackWeight) {
                  this.pendingState = 4;
                  this.attackAnim = 2;
               } else if(roll - lowHpSummonWeight - lowHpBeamWeight - lowHpFlameWeight - lowHpAttackWeight >= weightV) {
                  this.pendingState = 25;
                  this.attackAnim = 3;
               }
            } else if(roll < summonWeight) {
               if(this.retreatSummons()) {
                  this.pendingState = 13;
                  this.attackAnim = 0;
               }
            } else if(roll - summonWeight < weightH) {
               this.pendingState = 35;
               this.attackAnim = 8;
            } else if(roll - summonWeight - weightH < flameWeight) {
               this.pendingState = 33;
               this.attackAnim = 0;
            } else if(roll - summonWeight - weightH - flameWeight < attackWeight) {
               this.pendingState = 4;
               // The high-health melee uses animation 3, the low-health one animation 2.
               this.attackAnim = 3;
            } else {
               this.pendingState = 25;
               this.attackAnim = 3;
            }

            // State 1 flies toward the player before beginAttack enters the chosen state.
            this.setState(1);
         }
         break;
      case 1:
         this.hitWithBox(this.world.currentSprite);
         this.facingLeft = this.relX > 0;
         if(!this.facingLeft) {
            // Both branches set the same speeds, the negated gap over speedDivisor, so relX 200
            // gives speedX -10, matching facingLeft. Gaps under 20 give 0, but the stop test below
            // accepts 80 and 30, so the approach ends before it stalls.
            this.speedX = -this.relX / speedDivisor;
            this.speedY = -this.relY / speedDivisor;
         } else {
            this.speedX = -this.relX / speedDivisor;
            this.speedY = -this.relY / speedDivisor;
         }

         // The non-short-circuit & evaluates both comparisons; neither has side effects, so the
         // result matches &&.
         if((Math.abs(this.relX) <= closeRangeX) & (Math.abs(this.relY) <= stillTolY)) {
            this.speedY = 0;
            this.speedX = 0;
            this.beginAttack(false);
         }
         break;
      case 4:
         --stateTimer;
         // stateTimer counts down the lead-in; the attack fires at 0 and the animation plays out
         // while it is below 0.
         if(stateTimer < 0) {
            // After the attack fires, the state waits for the animation to end and then idles for
            // recoverTicks.
            if(super.animEnded) {
               this.setState(0);
               this.setAnim(0, false);
               this.bonus = recoverTicks;
            }
         } else if(stateTimer == 0) {
            this.spawnSlashWave();
         }
         break;
      // Death start: stop, spawn the death effect and clear Stage.showDeathBeam, which state 35
      // may have set.
      case 10:
         this.speedY = 0;
         this.speedX = 0;
         this.spawnEffect();
         Stage.showDeathBeam = false;
         this.setState(11);
         break;
      case 11:
         this.onScreen = true;
         if(super.animEnded) {
            this.finishDeath();
         } else if(this.frameIndex == 5) {
            this.spawnMinions(MODE_THROW);
         }
         break;
      case 13:
         this.hitWithBox(this.world.currentSprite);
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.setState(0);
               this.setAnim(0, false);
               this.bonus = recoverTicks;
            }
         } else if(stateTimer == 0) {
            this.spawnMobs(68);
         }
         break;
      // While the timer is below 7, each tick the boss's hit box touches the player heals 10
      // percent of hpForLevel(level); excess over one bar becomes shields, so with a bar of 1000,
      // hp 950 and a heal of 200, hp becomes 150 with one more shield.
      case 14:
         --stateTimer;
         if(stateTimer < 0) {
            this.setState(0);
            this.setAnim(0, false);
            this.bonus = recoverTicks;
         } else if(stateTimer < 7 && this.hitWithBox(this.world.currentSprite)) {
            this.hp += this.hpForLevel(this.level) * 10 / 100;
            while(this.hp > Hud.bossBarHp) {
               ++this.shieldCount;
               this.hp -= Hud.bossBarHp;
            }
         }
         break;
      // Teleport out: the animation starts when the timer reaches 0, frame 6 drops a hit effect,
      // and at its end the boss is hidden with bonus 10 for state 26.
      case 25:
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.onScreen = false;
               this.bonus = 10;
               this.setState(26);
            } else if(this.frameIndex == 6) {
               this.spawnHitEffect(10, this.posX, this.posY);
            }
         } else if(stateTimer == 0) {
            this.setAnim(this.attackAnim, false);
         }
         break;
      // bonus runs from 9 down to -1 over 11 ticks; on the tick it reads 4 the boss jumps to the
      // player's position, and after -1 it reappears with animation 7.
      case 26:
         --this.bonus;
         if(this.bonus < 0) {
            this.onScreen = true;
            this.setState(31);
            this.setAnim(7, false);
         } else if(this.bonus == 4) {
            this.posX = this.world.currentSprite.posX;
            this.posY = this.world.currentSprite.posY;
            this.spawnHitEffect(11, this.posX, this.posY);
         }
         break;
      // After reappearing the elite goes straight into the melee state 4 with a 5-tick lead-in.
      case 31:
         if(super.animEnded) {
            this.setState(4);
            this.setAnim(0, false);
            this.world.pushMessage("\u653b\u51fb");
            this.setStateTimer(5);
         }
         break;
      case 33:
         this.hitWithBox(this.world.currentSprite);
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.setState(0);
               this.setAnim(0, false);
               this.bonus = recoverTicks;
            }
         } else if(stateTimer == 0) {
            this.spawnRadialShots();
         }
         break;
      // Hides and stops the player, shows a message, moves to state 12 with a 10-tick timer and
      // sends a pulse from the player toward the boss.
      case 34:
         this.setState(12);
         this.world.currentSprite.visible = false;
         this.world.currentSprite.speedX = 0;
         this.world.currentSprite.speedY = 0;
         this.world.currentSprite.setAnim(0, false);
         this.world.pushMessage("\u5438\u8840");
         this.setStateTimer(10);
         this.spawnPulse();
         break;
      // The timer's end starts the animation and a projectile; frame 4 turns Stage.showDeathBeam
      // on, and each later frame until the animation ends hurts the player whenever overlapsPlayer
      // finds them in the beam and they can be hit. The flag is cleared when the animation ends.
      case 35:
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.setState(0);
               this.setAnim(0, false);
               this.bonus = recoverTicks;
               Stage.showDeathBeam = false;
            } else if(this.frameIndex == 4) {
               Stage.showDeathBeam = true;
            } else if(this.frameIndex >= 4 && this.world.currentSprite.canBeHit() && this.overlapsPlayer()) {
               this.world.currentSprite.takeHit(this);
            }
         } else if(stateTimer == 0) {
            this.setAnim(this.attackAnim, false);
            this.spawnProjectile();
         }

         // The body's own hit box stays live on every tick of this state, before and during the
         // beam.
         this.hitWithBox(this.world.currentSprite);
         break;
      // Entry delay set up by initType.
      case 36:
         if(--this.bonus < 0) {
            this.setState(0);
         }
      }

   }

   // whether the player stands inside the beam in front of the focus target
   private boolean overlapsPlayer() {
      int left;
      int top;
      int right;
      int bottom;
      // The box is measured from focusTarget rather than this boss: facing left it spans from the
      // camera's left edge to 29 left of the target, facing right from 6 right of it to the
      // screen's right edge, and in both cases from 86 above the target's posY down to posY.
      if(this.world.focusTarget.facingLeft) {
         left = this.world.cameraX;
         top = this.world.focusTarget.posY - 86;
         right = this.world.focusTarget.posX - 25 - 4;
         bottom = this.world.focusTarget.posY;
      } else {
         left = this.world.focusTarget.posX + 6;
         top = this.world.focusTarget.posY - 86;
         right = this.world.cameraX + this.world.screenWidth;
         bottom = this.world.focusTarget.posY;
      }

      int playerLeft = this.world.currentSprite.hitBox[0] + this.world.currentSprite.posX;
      int playerRight = this.world.currentSprite.hitBox[2] + this.world.currentSprite.posX;
      int playerTop = this.world.currentSprite.hitBox[1] + this.world.currentSprite.posY;
      int playerBottom = this.world.currentSprite.hitBox[3] + this.world.currentSprite.posY;
      // Touching edges count as overlap, since every comparison is inclusive.
      if(playerRight >= left && playerLeft <= right && playerBottom >= top && playerTop <= bottom) {
         return true;
      }
      return false;
   }

   private void stepCircleAi() {
      this.alignAbovePlayer();
      switch(this.state) {
      case 0:
         this.hitWithBox(this.world.currentSprite);
         if(--this.bonus < 0) {
            this.facingLeft = this.relX > 0;
            int roll = GameUtils.randomRange(0, 100);
            // The circler has no melee slice: summon, blade, flame and teleport take the roll in
            // that order, and anything left over teleports.
            if(roll < summonWeight) {
               if(this.retreatSummons()) {
                  this.pendingState = 13;
                  this.attackAnim = 0;
               }
            } else if(roll - summonWeight < weightH) {
               this.pendingState = 20;
               this.attackAnim = 0;
            } else if(roll - summonWeight - weightH < flameWeight) {
               this.pendingState = 33;
               this.attackAnim = 0;
            } else {
               this.pendingState = 25;
               this.attackAnim = 3;
            }

            // patternCount picks the arena point to fly to next; speed is 1/speedDivisor of the
            // distance.
            int dx = this.posX - arenaPoints[patternCount][0];
            int dy = this.posY - arenaPoints[patternCount][1];
            this.targetX = arenaPoints[patternCount][0];
            this.targetY = arenaPoints[patternCount][1];
            this.facingLeft = dx > 0;
            this.speedX = -dx / speedDivisor;
            this.speedY = -dy / speedDivisor;
            // If either axis rounds to 0 both are recomputed with half the divisor; dx -100 and dy
            // 15 give speeds 5 and 0 at 20, then 10 and -1 at 10, so the short axis still closes.
            if(this.speedX == 0 || this.speedY == 0) {
               this.speedX = -dx / (speedDivisor / 2);
               this.speedY = -dy / (speedDivisor / 2);
            }

            this.setState(1);
         }
         break;
      case 1:
         this.hitWithBox(this.world.currentSprite);
         // Arrival means within 15 on both axes; the waypoint index wraps to 0 after the sixth
         // point.
         if(Math.abs(this.posX - this.targetX) <= 15 && Math.abs(this.posY - this.targetY) <= 15) {
            ++patternCount;
            if(patternCount >= arenaPoints.length) {
               patternCount = 0;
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
         this.setState(11);
         break;
      case 11:
         this.onScreen = true;
         if(super.animEnded) {
            this.finishDeath();
         } else if(this.frameIndex == 5) {
            this.spawnMinions(MODE_THROW);
         }
         break;
      case 13:
         this.hitWithBox(this.world.currentSprite);
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.setState(0);
               this.setAnim(0, false);
               this.bonus = attackRecover;
            }
         } else if(stateTimer == 0) {
            // Summons sprite type 21 here, while the elites summon type 68.
            this.spawnMobs(21);
         }
         break;
      case 20:
         this.hitWithBox(this.world.currentSprite);
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.setState(0);
               this.setAnim(0, false);
               this.bonus = attackRecover;
            }
         } else if(stateTimer == 0) {
            this.spawnBlade();
         }
         break;
      case 25:
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.onScreen = false;
               this.bonus = 10;
               // The teleport destination is a random waypoint, and patternCount keeps that index,
               // so the next flight targets the point the boss is already at, arrives at once and
               // advances the index.
               patternCount = GameUtils.randomRange(0, arenaPoints.length - 1);
               this.setState(26);
            } else if(this.frameIndex == 6) {
               this.spawnHitEffect(10, this.posX, this.posY);
            }
         } else if(stateTimer == 0) {
            this.setAnim(this.attackAnim, false);
         }
         break;
      case 26:
         --this.bonus;
         if(this.bonus < 0) {
            this.onScreen = true;
            this.setState(31);
            this.setAnim(7, false);
         } else if(this.bonus == 4) {
            this.posX = arenaPoints[patternCount][0];
            this.posY = arenaPoints[patternCount][1];
            this.spawnHitEffect(11, this.posX, this.posY);
         }
         break;
      // Unlike the elite and charger, the circler returns to idle after reappearing.
      case 31:
         if(super.animEnded) {
            this.setState(0);
            this.setAnim(0, false);
            this.bonus = attackRecover;
         }
         break;
      case 33:
         this.hitWithBox(this.world.currentSprite);
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.setState(0);
               this.setAnim(0, false);
               this.bonus = attackRecover;
            }
         } else if(stateTimer == 0) {
            this.spawnRadialShots();
         }
         break;
      case 36:
         if(--this.bonus < 0) {
            this.setState(0);
         }
      }

   }

   private void stepChargeAi() {
      this.alignAbovePlayer();
      switch(this.state) {
      case 0:
         this.hitWithBox(this.world.currentSprite);
         if(--this.bonus < 0) {
            this.facingLeft = this.relX > 0;
            int roll = GameUtils.randomRange(0, 100);
            // patternCount counts decisions; once it reaches 5, a decision that did not already
            // roll the chase is turned into one and the count restarts at 0.
            ++patternCount;
            if(roll < attackWeight) {
               this.pendingState = 4;
               this.attackAnim = 2;
            } else if(roll - attackWeight < swordWeight) {
               this.pendingState = 28;
               this.attackAnim = 7;
            } else if(roll - attackWeight - swordWeight < comboWeight) {
               this.pendingState = 17;
               this.attackAnim = 8;
            } else if(roll - attackWeight - swordWeight - comboWeight < pursueWeight) {
               this.pendingState = 32;
               this.attackAnim = 1;
            } else {
               this.pendingState = 25;
               this.attackAnim = 9;
            }

            // force a chase after several other attacks
            if(patternCount >= 5 && this.pendingState != 32) {
               patternCount = 0;
               this.pendingState = 32;
               this.attackAnim = 1;
            }

            // Already in range, the charger attacks at once; otherwise it flies in state 1 with
            // the walk animation.
            if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) < stillTolY) {
               this.speedY = 0;
               this.speedX = 0;
               this.beginAttack(false);
               break;
            }

            this.setAnim(1, false);
            this.setState(1);
            this.shotCooldown = chaseTicks;
         }
         break;
      case 1:
         this.hitWithBox(this.world.currentSprite);
         this.facingLeft = this.relX > 0;
         if(!this.facingLeft) {
            this.speedX = -this.relX / speedDivisor;
            this.speedY = -this.relY / speedDivisor;
         } else {
            this.speedX = -this.relX / speedDivisor;
            this.speedY = -this.relY / speedDivisor;
         }

         if((Math.abs(this.relX) <= closeRangeX) & (Math.abs(this.relY) <= stillTolY)) {
            this.speedY = 0;
            this.speedX = 0;
            this.beginAttack(false);
         }
         break;
      // The hit box is live on frames 9 and 10 only; frame 9 also sets the global pause flag,
      // which is cleared when the animation ends.
      case 4:
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.setPaused(false);
               this.setState(0);
               this.setAnim(0, false);
               this.hitWithBox(this.world.currentSprite);
               this.bonus = recoverTicks;
               break;
            }

            if(this.frameIndex > 8 && this.frameIndex < 11) {
               if(this.frameIndex == 9) {
                  this.setPaused(true);
               }

               this.hitWithBox(this.world.currentSprite);
            }
         } else if(stateTimer == 0) {
            this.setAnim(this.attackAnim, false);
         }
         break;
      // The global pause flag set here stays on through the death animation and is cleared by
      // state 11 just before finishDeath.
      case 10:
         this.speedY = 0;
         this.speedX = 0;
         this.spawnEffect();
         this.setPaused(true);
         this.setState(11);
         break;
      case 11:
         this.onScreen = true;
         if(super.animEnded) {
            this.setPaused(false);
            this.finishDeath();
         } else if(this.frameIndex == 5) {
            this.spawnMinions(MODE_THROW);
         }
         break;
      case 17:
         this.hitWithBox(this.world.currentSprite);
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.setState(0);
               this.setAnim(0, false);
               this.hitWithBox(this.world.currentSprite);
               this.bonus = recoverTicks;
            }
         } else if(stateTimer == 0) {
            this.setAnim(this.attackAnim, false);
         }
         break;
      case 25:
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.onScreen = false;
               this.bonus = 10;
               this.setState(26);
            } else if(this.frameIndex == 4) {
               this.spawnHitEffect(10, this.posX, this.posY);
            }
         } else if(stateTimer == 0) {
            this.setAnim(this.attackAnim, false);
         }
         break;
      case 26:
         --this.bonus;
         if(this.bonus < 0) {
            this.onScreen = true;
            this.setState(31);
            this.setAnim(9, false);
         } else if(this.bonus == 4) {
            this.posX = this.world.currentSprite.posX;
            this.posY = this.world.currentSprite.posY;
            this.spawnHitEffect(11, this.posX, this.posY);
         }
         break;
      // Frame 7 launches the sword shot.
      case 28:
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.setState(0);
               this.setAnim(0, false);
               this.bonus = recoverTicks;
            } else if(this.frameIndex == 7) {
               this.spawnShot(EnemySprite.KIND_SWORD);
            }
         } else if(stateTimer == 0) {
            this.setAnim(this.attackAnim, false);
         }
         break;
      // After reappearing the charger chains into the combo state 17 with animation 8 and a 5-tick
      // lead-in.
      case 31:
         if(super.animEnded) {
            this.setState(17);
            this.world.pushMessage("\u8fde\u7eed\u653b\u51fb");
            this.attackAnim = 8;
            this.setStateTimer(5);
            chainHits = 0;
         }
         break;
      // The timer's end locks a velocity of the gap over 10 and zeroes any axis closer than 10, so
      // relX 200 gives speedX -20; bonus 50 then counts the chase down, and the boss idles once it
      // falls below 0.
      case 32:
         --stateTimer;
         if(stateTimer < 0) {
            this.hitWithBox(this.world.currentSprite);
            if(--this.bonus < 0) {
               this.speedY = 0;
               this.speedX = 0;
               this.setState(0);
               this.setAnim(0, false);
               break;
            }

            // An axis stops once its remaining gap is smaller than one step, instead of carrying
            // the boss past the player on that axis.
            if(Math.abs(this.relX) < Math.abs(this.speedX)) {
               this.speedX = 0;
            }

            if(Math.abs(this.relY) < Math.abs(this.speedY)) {
               this.speedY = 0;
            }
         } else if(stateTimer == 0) {
            this.bonus = 50;
            this.facingLeft = this.relX > 0;
            if(!this.facingLeft) {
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
         if(--this.bonus < 0) {
            this.setState(0);
         }
      }

   }

   private void stepSwoopAi() {
      this.alignToPlayer();
      switch(this.state) {
      case 0:
         // The hit box is only checked on ticks that do not decide; the decision tick uses the
         // roll for the attack and the player's position for what to do next.
         if(--this.bonus < 0) {
            this.facingLeft = this.relX > 0;
            int roll = GameUtils.randomRange(0, 100);
            if(roll < attackWeight) {
               this.pendingState = 4;
               this.attackAnim = 2;
            } else if(roll - attackWeight < comboWeight) {
               this.pendingState = 17;
               this.attackAnim = 7;
            } else if(roll - attackWeight - comboWeight < quakeWeight) {
               this.pendingState = 16;
               this.attackAnim = 8;
            } else if(roll - attackWeight - comboWeight - quakeWeight < axeWeight) {
               this.pendingState = 18;
               this.attackAnim = 9;
            } else {
               this.pendingState = 27;
               this.attackAnim = 0;
            }

            // The same horizontal distance as last time, or a vertical gap of exactly
            // stuckGapY, counts as stuck and builds the combo count.
            if(Math.abs(this.relX) == Math.abs(this.lastRelX)) {
               ++patternCount;
               this.setState(30);
            } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) == stuckGapY) {
               ++patternCount;
               this.lastRelX = this.relX;
               this.setState(30);
            } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) < closeRangeY) {
               patternCount = 0;
               this.speedX = 0;
               this.lastRelX = this.relX;
               this.beginAttack(false);
            } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) > closeRangeY) {
               this.speedX = 0;
               patternCount = 0;
               this.lastRelX = this.relX;
               this.world.pushMessage("\u9707\u5730");
               this.setStateTimer(10);
               this.attackAnim = 8;
               this.setState(16);
            } else {
               this.lastRelX = this.relX;
               this.speedX = 0;
               patternCount = 0;
               this.setAnim(0, false);
               this.setState(19);
               this.shotCooldown = chaseTicks;
            }
         } else {
            this.hitWithBox(this.world.currentSprite);
         }
         break;
      // While walking, range is rechecked each tick; after 21 ticks without reaching it the boss
      // passes through state 19 again, which resets the walking speed and the timer and returns
      // here.
      case 1:
         this.hitWithBox(this.world.currentSprite);
         if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) < closeRangeY) {
            this.speedY = 0;
            this.speedX = 0;
            this.beginAttack(false);
         } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) > closeRangeY) {
            this.speedY = 0;
            this.speedX = 0;
            this.world.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.attackAnim = 8;
            this.setState(16);
         } else if(--this.shotCooldown < 0) {
            this.speedY = 0;
            this.speedX = 0;
            this.setAnim(0, false);
            this.setState(19);
            this.shotCooldown = chaseTicks;
         }
         break;
      case 2:
         this.waitForAnim();
         break;
      // The timer's end starts the animation, and frames from rowAttackBase on check the hit box
      // until it ends.
      case 4:
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.resetIdle();
            } else if(this.frameIndex >= rowAttackBase) {
               this.hitWithBox(this.world.currentSprite);
            }
         } else if(stateTimer == 0) {
            this.setAnim(this.attackAnim, true);
         }
         break;
      case 10:
         this.speedY = 0;
         this.speedX = 0;
         this.spawnEffect();
         this.setPaused(true);
         this.setState(11);
         break;
      case 11:
         if(super.animEnded) {
            this.setPaused(false);
            this.finishDeath();
         } else if(this.frameIndex == 5) {
            this.spawnMinions(MODE_THROW);
         }
         break;
      // Sweep, entered after 10 stuck counts.
      case 12:
         this.hitWithBox(this.world.currentSprite);
         this.speedX = !this.facingLeft?-8:8;
         // In the sweep the boss moves 8 per tick against its facing direction until one of the range
         // tests switches state.
         if(Math.abs(this.relX) > sweepLimit && Math.abs(this.relY) == stuckGapY) {
            this.speedX = 0;
            this.world.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.attackAnim = 8;
            this.setState(16);
         } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) != stuckGapY && Math.abs(this.relY) < closeRangeY) {
            this.speedX = 0;
            patternCount = 0;
            this.beginAttack(false);
         } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) != stuckGapY && Math.abs(this.relY) > closeRangeY) {
            this.speedX = 0;
            patternCount = 0;
            this.world.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.attackAnim = 8;
            this.setState(16);
         } else if(Math.abs(this.relY) != stuckGapY) {
            this.speedX = 0;
            patternCount = 0;
            this.setAnim(0, false);
            this.setState(19);
            this.shotCooldown = chaseTicks;
         }
         break;
      // Frame hitWindowLow sets the global pause and spawns the effect, frames 7 to 9 hurt the
      // player only while grounded and hittable, and the animation's end clears the pause, spawns
      // the ground wave and idles.
      case 16:
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.setPaused(false);
               this.spawnWave();
               this.resetIdle();
            } else if(this.frameIndex == hitWindowLow) {
               this.setPaused(true);
               this.spawnQuakeEffect();
            }

            if(this.frameIndex >= hitWindowLow && this.frameIndex <= hitWindowHigh && this.world.currentSprite.grounded && this.world.currentSprite.canBeHit()) {
               this.world.currentSprite.takeHit(this);
            }
         } else if(stateTimer == 0) {
            this.setAnim(this.attackAnim, true);
         }
         break;
      // Three hit windows, on frames 7 to 10, 12 to 15 and 17 to 20, make up the combo.
      case 17:
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.resetIdle();
            } else if(this.frameIndex >= waveAttackBase && this.frameIndex <= waveAttackBase + 3) {
               this.hitWithBox(this.world.currentSprite);
            } else if(this.frameIndex >= waveAttackBase + 5 && this.frameIndex <= waveAttackBase + 3 + 5) {
               this.hitWithBox(this.world.currentSprite);
            } else if(this.frameIndex >= waveAttackBase + 10 && this.frameIndex <= waveAttackBase + 3 + 10) {
               this.hitWithBox(this.world.currentSprite);
            }
         } else if(stateTimer == 0) {
            this.setAnim(this.attackAnim, true);
         }
         break;
      // Frame 4 fires the homing shot and frames from projAttackBase on check the hit box; the
      // frame test comes before the animEnded test.
      case 18:
         --stateTimer;
         if(stateTimer < 0) {
            if(this.frameIndex == projAttackBase) {
               this.hitWithBox(this.world.currentSprite);
            } else if(super.animEnded) {
               this.resetIdle();
            } else if(this.frameIndex >= projAttackBase) {
               this.hitWithBox(this.world.currentSprite);
            } else if(this.frameIndex == 4) {
               this.spawnHomingShot();
            }
         } else if(stateTimer == 0) {
            this.setAnim(this.attackAnim, true);
         }
         break;
      // One-tick step that sets the walking speed of 8 in the facing direction and hands over to
      // state 1.
      case 19:
         this.hitWithBox(this.world.currentSprite);
         this.speedX = this.facingLeft?-8:8;
         this.setState(1);
         break;
      // Debris fires when the timer reaches 0 and the boss idles on the very next tick, without
      // waiting for an animation.
      case 27:
         this.hitWithBox(this.world.currentSprite);
         --stateTimer;
         if(stateTimer < 0) {
            this.resetIdle();
         } else if(stateTimer == 0) {
            this.spawnDebris();
         }
         break;
      // An unchanged |relX| only counts while patternCount is nonzero; the two stuck branches
      // change neither lastRelX nor the state, so the same test repeats each tick and each stuck
      // tick adds one.
      case 30:
         if(patternCount != 0 && Math.abs(this.relX) == Math.abs(this.lastRelX)) {
            ++patternCount;
         } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) == stuckGapY) {
            ++patternCount;
         } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) < closeRangeY) {
            this.speedX = 0;
            patternCount = 0;
            this.lastRelX = this.relX;
            this.beginAttack(false);
         } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) > closeRangeY) {
            this.speedX = 0;
            patternCount = 0;
            this.lastRelX = this.relX;
            this.world.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.attackAnim = 8;
            this.setState(16);
         } else {
            this.speedX = 0;
            patternCount = 0;
            this.lastRelX = this.relX;
            this.setAnim(0, false);
            this.setState(19);
            this.shotCooldown = chaseTicks;
         }

         // Ten stuck counts switch to the sweep state 12.
         if(patternCount == 10) {
            patternCount = 0;
            this.setState(12);
         }
         break;
      case 36:
         if(--this.bonus < 0) {
            this.setState(0);
         }
      }

   }

   /**
    * Runs the same decision and states as stepSwoopAi without the axe and debris attacks: whatever
    * the roll leaves after attack, combo and quake becomes the homing throw in state 18, and the
    * lead-in states start their animation at stateTimer 1 rather than 0.
    */
   private void stepDashAi() {
      this.alignToPlayer();
      switch(this.state) {
      case 0:
         if(--this.bonus < 0) {
            this.facingLeft = this.relX > 0;
            int roll = GameUtils.randomRange(0, 100);
            if(roll < attackWeight) {
               this.pendingState = 4;
               this.attackAnim = 2;
            } else if(roll - attackWeight < comboWeight) {
               this.pendingState = 17;
               this.attackAnim = 7;
            } else if(roll - attackWeight - comboWeight < quakeWeight) {
               this.pendingState = 16;
               this.attackAnim = 8;
            } else {
               this.pendingState = 18;
               this.attackAnim = 9;
            }

            if(Math.abs(this.relX) == Math.abs(this.lastRelX)) {
               ++patternCount;
               this.setState(30);
            } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) == stuckGapY) {
               ++patternCount;
               this.lastRelX = this.relX;
               this.setState(30);
            } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) < closeRangeY) {
               patternCount = 0;
               this.speedX = 0;
               this.lastRelX = this.relX;
               this.beginAttack(false);
            } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) > closeRangeY) {
               this.speedX = 0;
               patternCount = 0;
               this.lastRelX = this.relX;
               this.world.pushMessage("\u9707\u5730");
               this.setStateTimer(10);
               this.attackAnim = 8;
               this.setState(16);
            } else {
               this.lastRelX = this.relX;
               this.speedX = 0;
               patternCount = 0;
               this.setAnim(0, false);
               this.setState(19);
               this.shotCooldown = chaseTicks;
            }
         } else {
            this.hitWithBox(this.world.currentSprite);
         }
         break;
      case 1:
         this.hitWithBox(this.world.currentSprite);
         if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) < closeRangeY) {
            this.speedY = 0;
            this.speedX = 0;
            this.beginAttack(false);
         } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) > closeRangeY) {
            this.speedY = 0;
            this.speedX = 0;
            this.world.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.attackAnim = 8;
            this.setState(16);
         } else if(--this.shotCooldown < 0) {
            this.speedY = 0;
            this.speedX = 0;
            this.setAnim(0, false);
            this.setState(19);
            this.shotCooldown = chaseTicks;
         }
         break;
      case 2:
         this.waitForAnim();
         break;
      case 4:
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.resetIdle();
            } else if(this.frameIndex >= rowAttackBase) {
               this.hitWithBox(this.world.currentSprite);
            }
         } else if(stateTimer == 1) {
            this.setAnim(this.attackAnim, true);
         }
         break;
      case 10:
         this.speedY = 0;
         this.speedX = 0;
         this.spawnEffect();
         this.setPaused(true);
         this.setState(11);
         break;
      case 11:
         if(super.animEnded) {
            this.setPaused(false);
            this.finishDeath();
         } else if(this.frameIndex == 5) {
            this.spawnMinions(MODE_THROW);
         }
         break;
      case 12:
         this.hitWithBox(this.world.currentSprite);
         this.speedX = !this.facingLeft?-8:8;
         if(Math.abs(this.relX) > sweepLimit && Math.abs(this.relY) == stuckGapY) {
            this.speedX = 0;
            this.world.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.attackAnim = 8;
            this.setState(16);
         } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) != stuckGapY && Math.abs(this.relY) < closeRangeY) {
            this.speedX = 0;
            patternCount = 0;
            this.beginAttack(false);
         } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) != stuckGapY && Math.abs(this.relY) > closeRangeY) {
            this.speedX = 0;
            patternCount = 0;
            this.world.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.attackAnim = 8;
            this.setState(16);
         } else if(Math.abs(this.relY) != stuckGapY) {
            this.speedX = 0;
            patternCount = 0;
            this.setAnim(0, false);
            this.setState(19);
            this.shotCooldown = chaseTicks;
         }
         break;
      case 16:
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.setPaused(false);
               this.spawnWave();
               this.resetIdle();
            } else if(this.frameIndex == hitWindowLow) {
               this.setPaused(true);
               this.spawnQuakeEffect();
            }

            if(this.frameIndex >= hitWindowLow && this.frameIndex <= hitWindowHigh && this.world.currentSprite.grounded && this.world.currentSprite.canBeHit()) {
               this.world.currentSprite.takeHit(this);
            }
         } else if(stateTimer == 1) {
            this.setAnim(this.attackAnim, true);
         }
         break;
      case 17:
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.resetIdle();
            } else if(this.frameIndex >= waveAttackBase && this.frameIndex <= waveAttackBase + 3) {
               this.hitWithBox(this.world.currentSprite);
            } else if(this.frameIndex >= waveAttackBase + 5 && this.frameIndex <= waveAttackBase + 3 + 5) {
               this.hitWithBox(this.world.currentSprite);
            } else if(this.frameIndex >= waveAttackBase + 10 && this.frameIndex <= waveAttackBase + 3 + 10) {
               this.hitWithBox(this.world.currentSprite);
            }
         } else if(stateTimer == 1) {
            this.setAnim(this.attackAnim, true);
         }
         break;
      case 18:
         --stateTimer;
         if(stateTimer < 0) {
            if(this.frameIndex == projAttackBase) {
               this.hitWithBox(this.world.currentSprite);
            } else if(super.animEnded) {
               this.resetIdle();
            } else if(this.frameIndex >= projAttackBase) {
               this.hitWithBox(this.world.currentSprite);
            } else if(this.frameIndex == 4) {
               this.spawnHomingShot();
            }
         } else if(stateTimer == 1) {
            this.setAnim(this.attackAnim, true);
         }
         break;
      case 19:
         this.hitWithBox(this.world.currentSprite);
         this.speedX = this.facingLeft?-8:8;
         this.setState(1);
         break;
      case 30:
         if(patternCount != 0 && Math.abs(this.relX) == Math.abs(this.lastRelX)) {
            ++patternCount;
         } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) == stuckGapY) {
            ++patternCount;
         } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) < closeRangeY) {
            this.speedX = 0;
            patternCount = 0;
            this.lastRelX = this.relX;
            this.beginAttack(false);
         } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) > closeRangeY) {
            this.speedX = 0;
            patternCount = 0;
            this.lastRelX = this.relX;
            this.world.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.attackAnim = 8;
            this.setState(16);
         } else {
            this.speedX = 0;
            patternCount = 0;
            this.lastRelX = this.relX;
            this.setAnim(0, false);
            this.setState(19);
            this.shotCooldown = chaseTicks;
         }

         if(patternCount == 10) {
            patternCount = 0;
            this.setState(12);
         }
         break;
      case 36:
         if(--this.bonus < 0) {
            this.setState(0);
         }
      }

   }

   /**
    * Every call in this class passes false, so the attack animation is left to the target state's
    * lead-in.
    */
   private void beginAttack(boolean playPending) {
      this.speedY = 0;
      this.speedX = 0;
      if(playPending) {
         this.setAnim(this.attackAnim, false);
      }

      // The chosen state is entered first; the matching message and a 10-tick lead-in follow, and
      // a pending state not in this list gets neither and keeps the old stateTimer.
      this.setState(this.pendingState);
      if(this.pendingState == 4) {
         this.world.pushMessage("\u653b\u51fb");
         this.setStateTimer(10);
      } else if(this.pendingState == 16) {
         this.world.pushMessage("\u9707\u5730");
         this.setStateTimer(10);
      } else if(this.pendingState == 17) {
         this.world.pushMessage("\u8fde\u7eed\u653b\u51fb");
         this.setStateTimer(10);
         chainHits = 0;
      } else if(this.pendingState == 18) {
         this.world.pushMessage("\u98de\u65a7");
         this.setStateTimer(10);
      } else if(this.pendingState == 13) {
         this.world.pushMessage("\u53ec\u5524");
         this.setStateTimer(10);
      } else if(this.pendingState == 28) {
         this.world.pushMessage("\u5fa1\u5251\u672f");
         this.setStateTimer(10);
      } else if(this.pendingState == 25) {
         this.world.pushMessage("\u77ac\u79fb");
         this.setStateTimer(10);
      } else if(this.pendingState == 32) {
         this.world.pushMessage("\u8ffd\u51fb");
         this.setStateTimer(10);
      } else if(this.pendingState == 20) {
         this.world.pushMessage("\u96f7\u7535");
         this.setStateTimer(10);
      } else if(this.pendingState == 33) {
         this.world.pushMessage("\u706b\u7130\u55b7\u5c04");
         this.setStateTimer(10);
      } else if(this.pendingState == 34) {
         this.world.pushMessage("\u6355\u83b7");
         this.setStateTimer(10);
      } else if(this.pendingState == 35) {
         this.world.pushMessage("\u6b7b\u4ea1\u5149\u675f");
         this.setStateTimer(10);
      } else if(this.pendingState == 27) {
         this.world.pushMessage("\u65e0\u9650\u6b66\u5668");
         this.setStateTimer(10);
      }

   }

   /**
    * Common ending of the dasher and swooper attacks: idle animation, state 0 and recoverTicks
    * before the next decision.
    */
   private void resetIdle() {
      this.setAnim(0, false);
      this.setState(0);
      this.bonus = recoverTicks;
   }

   private void stepStrikerAi() {
      this.alignToPlayer();
      switch(this.state) {
      case 0:
         this.hitWithBox(this.world.currentSprite);
         // The striker turns to face the player on every idle tick, not only on the decision tick.
         this.facingLeft = this.relX > 0;
         if(--this.bonus < 0) {
            int roll = GameUtils.randomRange(0, 100);
            // A roll beyond attackWeight + summonWeight + weightD leaves the previous
            // pendingState, and so does a summon blocked by retreatSummons.
            if(roll < attackWeight) {
               this.pendingState = 4;
               this.attackAnim = 2;
            } else if(roll - attackWeight < summonWeight) {
               if(this.retreatSummons()) {
                  this.pendingState = 13;
                  this.attackAnim = 0;
                  // If the striker walks instead and gives up the chase, this 100 becomes its idle
                  // wait; states 13 and 16 overwrite it.
                  this.bonus = 100;
               }
            } else if(roll - attackWeight - summonWeight < weightD) {
               this.pendingState = 16;
               this.attackAnim = 8;
            }

            if(Math.abs(this.relX) == Math.abs(this.lastRelX)) {
               ++patternCount;
               this.setState(30);
            } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) == stuckGapY) {
               ++patternCount;
               this.lastRelX = this.relX;
               this.setState(30);
            } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) < closeRangeY) {
               patternCount = 0;
               this.speedX = 0;
               this.lastRelX = this.relX;
               this.beginAttack(false);
            } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) > closeRangeY) {
               this.speedX = 0;
               patternCount = 0;
               this.lastRelX = this.relX;
               this.world.pushMessage("\u9707\u5730");
               this.setStateTimer(10);
               this.attackAnim = 8;
               this.setState(16);
            } else {
               this.lastRelX = this.relX;
               this.speedX = 0;
               patternCount = 0;
               this.facingLeft = this.relX > 0;
               this.speedX = this.facingLeft?-8:8;
               this.setAnim(1, false);
               this.setState(1);
               this.shotCooldown = chaseTicks;
            }
         }
         break;
      case 1:
         this.hitWithBox(this.world.currentSprite);
         if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) < closeRangeY) {
            this.speedY = 0;
            this.speedX = 0;
            this.beginAttack(false);
         } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) > closeRangeY) {
            this.speedY = 0;
            this.speedX = 0;
            this.world.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.attackAnim = 8;
            this.setState(16);
         } else if(--this.shotCooldown < 0) {
            this.speedY = 0;
            this.speedX = 0;
            this.setAnim(0, false);
            this.setState(0);
         }
         break;
      case 2:
         this.waitForAnim();
         break;
      // The hit box stays live through the whole attack, and frame 6 throws the spear.
      case 4:
         this.hitWithBox(this.world.currentSprite);
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.setAnim(0, false);
               this.setState(0);
               this.bonus = recoverTicks;
            } else if(this.frameIndex == 6) {
               this.spawnSpear();
            }
         } else if(stateTimer == 1) {
            this.setAnim(this.attackAnim, true);
         }
         break;
      case 10:
         this.speedY = 0;
         this.speedX = 0;
         this.spawnEffect();
         this.setPaused(true);
         this.setState(11);
         break;
      case 11:
         if(super.animEnded) {
            this.setPaused(false);
            this.finishDeath();
         } else if(this.frameIndex == 5) {
            this.spawnMinions(MODE_THROW);
         }
         break;
      case 12:
         this.hitWithBox(this.world.currentSprite);
         this.speedX = !this.facingLeft?-8:8;
         if(Math.abs(this.relX) > sweepLimit && Math.abs(this.relY) == stuckGapY) {
            this.speedX = 0;
            this.world.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.attackAnim = 8;
            this.setState(16);
         } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) != stuckGapY && Math.abs(this.relY) < closeRangeY) {
            this.speedX = 0;
            patternCount = 0;
            this.beginAttack(false);
         } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) != stuckGapY && Math.abs(this.relY) > closeRangeY) {
            this.speedX = 0;
            patternCount = 0;
            this.world.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.attackAnim = 8;
            this.setState(16);
         } else if(Math.abs(this.relY) != stuckGapY) {
            this.speedX = 0;
            patternCount = 0;
            this.setAnim(0, false);
            this.setState(0);
            this.shotCooldown = chaseTicks;
         }
         break;
      // At timer 1 the summons appear and the animation starts; once the timer is past 0 the boss
      // waits out bonus, set to recoverTicks, and idles without resetting the animation.
      case 13:
         this.facingLeft = this.relX > 0;
         this.hitWithBox(this.world.currentSprite);
         --stateTimer;
         if(stateTimer < 0) {
            if(--this.bonus < 0) {
               this.setState(0);
            }
         } else if(stateTimer == 1) {
            this.spawnRowShots();
            this.bonus = recoverTicks;
            this.setAnim(this.attackAnim, true);
         }
         break;
      // The striker's quake hurts a grounded player on frames 7 to 11 and ends with the
      // five-sprite quake row instead of a single wave.
      case 16:
         this.hitWithBox(this.world.currentSprite);
         --stateTimer;
         if(stateTimer < 0) {
            if(super.animEnded) {
               this.setPaused(false);
               this.spawnQuakeRow();
               this.resetIdle();
            } else if(this.frameIndex == quakeFrameLow) {
               this.setPaused(true);
               this.spawnQuakeEffect();
            }

            if(this.frameIndex >= quakeFrameLow && this.frameIndex <= quakeFrameHigh && this.world.currentSprite.grounded && this.world.currentSprite.canBeHit()) {
               this.world.currentSprite.takeHit(this);
            }
         } else if(stateTimer == 1) {
            this.setAnim(this.attackAnim, true);
         }
         break;
      // Same stuck check as the dasher's, but an unstuck walk restarts directly in state 1 with
      // animation 1.
      case 30:
         this.hitWithBox(this.world.currentSprite);
         if(patternCount != 0 && Math.abs(this.relX) == Math.abs(this.lastRelX)) {
            ++patternCount;
         } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) == stuckGapY) {
            ++patternCount;
         } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) < closeRangeY) {
            this.speedX = 0;
            patternCount = 0;
            this.lastRelX = this.relX;
            this.beginAttack(false);
         } else if(Math.abs(this.relX) < closeRangeX && Math.abs(this.relY) > closeRangeY) {
            this.speedX = 0;
            patternCount = 0;
            this.lastRelX = this.relX;
            this.world.pushMessage("\u9707\u5730");
            this.setStateTimer(10);
            this.attackAnim = 8;
            this.setState(16);
         } else {
            this.speedX = 0;
            patternCount = 0;
            this.facingLeft = this.relX > 0;
            this.speedX = this.facingLeft?-8:8;
            this.setAnim(1, false);
            this.setState(1);
            this.shotCooldown = chaseTicks;
         }

         if(patternCount == 10) {
            patternCount = 0;
            this.setState(12);
         }
         break;
      case 36:
         if(--this.bonus < 0) {
            this.setState(0);
         }
      }

   }

   /**
    * States decrement before testing, so a length of 10 reaches 0 on the tenth tick after this
    * call and goes negative on the eleventh.
    */
   private void setStateTimer(int length) {
      stateTimerLength = length;
      stateTimer = stateTimerLength;
   }

   private void stepGuardAi() {
      this.alignToPlayer();
      // shotCooldown counts ticks, and once its value before the increment passes 200 while raised
      // or 400 while lowered, hoverUp flips and phaseLocked stops further counting until the slide
      // ends.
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
         // A locked phase turns the idle state into the vertical slide of state 30.
         if(phaseLocked) {
            this.setState(30);
         } else {
            this.hitWithBox(this.world.currentSprite);
            this.idleDecide();
         }
         break;
      case 1:
         this.hitWithBox(this.world.currentSprite);
         this.chooseAttack();
         break;
      case 2:
         this.finishAnim();
         break;
      // After the 5-tick lead-in afterMelee runs each tick until the animation ends.
      case 4:
         if(--stateTimer < 0) {
            this.afterMelee();
         }
         break;
      case 10:
         this.speedY = 0;
         this.speedX = 0;
         this.spawnEffect();
         this.setState(11);
         break;
      case 11:
         this.onScreen = true;
         if(super.animEnded) {
            this.finishDeath();
         } else if(this.frameIndex == 5) {
            this.spawnMinions(MODE_THROW);
         }
         break;
      // Radial shots fire when the timer hits 0, then afterRingShots waits out bonus.
      case 13:
         this.hitWithBox(this.world.currentSprite);
         --stateTimer;
         if(stateTimer < 0) {
            this.afterRingShots();
         } else if(stateTimer == 0) {
            this.spawnRadialShots();
         }
         break;
      // The blade row fires when the timer hits 0, then afterLightning waits out bonus.
      case 20:
         this.hitWithBox(this.world.currentSprite);
         --stateTimer;
         if(stateTimer < 0) {
            this.afterLightning();
         } else if(stateTimer == 0) {
            this.spawnBlade();
         }
         break;
      // The slide moves 4 per tick, up when raised and down when lowered, ending at posY 105 or
      // above and 205 or below; the special sprites are then set to state 1 for the raised phase
      // or 10 for the lowered one.
      case 30:
         this.speedX = 0;
         if(hoverUp) {
            this.speedY = -slideSpeed;
         } else {
            this.speedY = slideSpeed;
         }

         if(hoverUp && this.posY <= 105) {
            phaseLocked = false;
            this.speedY = 0;
            this.setState(0);
            this.setAllState(true);
         } else if(!hoverUp && this.posY >= 205) {
            phaseLocked = false;
            this.speedY = 0;
            this.setAllState(false);
            this.setState(0);
         }
         break;
      case 36:
         if(--this.bonus < 0) {
            this.setState(0);
         }
      }

   }

   /**
    * bonus comes from chooseAttack or afterLightning; when it runs out the guard idles for
    * idleWait.
    */
   private void afterRingShots() {
      if(--this.bonus < 0) {
         this.bonus = idleWait;
         this.setState(0);
      }

   }

   /**
    * At low health the lightning chains into radial shots and state 13 with bonus 36; stateTimer
    * is already below 0, so state 13 goes straight to waiting instead of firing a second ring.
    */
   private void afterLightning() {
      if(--this.bonus < 0) {
         // This reads hp directly, so it compares the current bar's health against 40 percent of
         // getMaxHp().
         if(this.hp < this.getMaxHp() * 40 / 100) {
            this.spawnRadialShots();
            this.bonus = summonWait;
            this.setState(13);
         } else {
            this.bonus = idleWait;
            this.setState(0);
         }
      }

   }

   /**
    * While bonus counts down the guard slides toward the player; within 10 horizontally its speed
    * is left as it was.
    */
   private void idleDecide() {
      if(--this.bonus < 0) {
         this.setState(1);
      } else if(Math.abs(this.relX) >= 10) {
         this.facingLeft = this.relX > 0;
         this.speedX = this.facingLeft?-slideSpeed:slideSpeed;
      }

   }

   /**
    * Below 40 percent health a finished melee chains into wave shots and state 20 with bonus 100,
    * where afterLightning waits before possibly firing radial shots; otherwise the guard idles for
    * idleWait.
    */
   private void afterMelee() {
      this.hitWithBox(this.world.currentSprite);
      if(super.animEnded) {
         if(this.hp < this.getMaxHp() * 40 / 100) {
            this.spawnWaveShots();
            this.bonus = cooldownMid;
            this.setState(20);
         } else {
            this.setState(0);
            this.speedY = 0;
            this.speedX = 0;
            this.bonus = idleWait;
            this.facingLeft = this.relX > 0;
            this.setAnim(0, false);
         }
      }

   }

   private void stepRangedAi() {
      // Unlike the guard, this kind has no lock: it spends about 300 ticks grounded and 400
      // hovering, flipping hoverUp and restarting shotCooldown each time.
      if(hoverUp) {
         if(this.shotCooldown++ > 400) {
            this.shotCooldown = 0;
            hoverUp = false;
         }
      } else if(this.shotCooldown++ > 300) {
         this.shotCooldown = 0;
         hoverUp = true;
      }

      this.alignToPlayer();
      switch(this.state) {
      case 0:
         this.hitWithBox(this.world.currentSprite);
         this.facingLeft = this.relX > 0;
         this.setAnim(0, false);
         // Grounded, a roll under attackWeight drops one meteor on the player and any other roll a
         // five-meteor shower; both wait 10 ticks and set bonus 80.
         if(!hoverUp) {
            if(--this.bonus < 0) {
               if(GameUtils.randomRange(0, 100) < attackWeight) {
                  this.setState(4);
                  this.attackAnim = 1;
                  this.world.pushMessage("\u5927\u9668\u77f3");
                  this.setStateTimer(10);
                  this.bonus = 80;
               } else {
                  this.setState(13);
                  this.attackAnim = 1;
                  this.world.pushMessage("\u5c0f\u9668\u77f3");
                  this.setStateTimer(10);
                  this.bonus = 80;
               }
            }
         } else if(this.shotCooldown > 10) {
            this.setState(21);
            this.setAnim(10, false);
         } else if(this.shotCooldown == 1) {
            this.spawnFallingRock(1, this.posX);
         }
         break;
      case 4:
         --stateTimer;
         if(stateTimer < 0) {
            this.setState(0);
         } else if(stateTimer == 0) {
            this.spawnMeteor(0, this.world.currentSprite.posX);
         }
         break;
      case 10:
         this.speedY = 0;
         this.speedX = 0;
         this.spawnEffect();
         this.setPaused(true);
         this.setState(11);
         break;
      case 11:
         if(super.animEnded) {
            this.setPaused(false);
            this.finishDeath();
         } else if(this.frameIndex == 5) {
            this.spawnMinions(MODE_THROW);
         }
         break;
      case 13:
         --stateTimer;
         if(stateTimer < 0) {
            this.setState(0);
         } else if(stateTimer == 0) {
            this.spawnMeteorShower(2, 100);
         }
         break;
      // Waits out bonus, then starts the summon phase with a 10-tick lead-in and bonus 50.
      case 21:
         if(--this.bonus < 0) {
            this.setState(30);
            this.world.pushMessage("\u53ec\u5524\u5927\u62db");
            this.setStateTimer(10);
            this.bonus = 50;
         }
         break;
      // While hovering, the lead-in spawns the summons and bonus then revives one inactive summon
      // every 16 ticks; once hovering ends the boss drops a rock on the tick shotCooldown reads 1
      // and returns to idle once it passes 10.
      case 30:
         if(hoverUp) {
            --stateTimer;
            if(stateTimer < 0) {
               if(--this.bonus < 0) {
                  this.reviveSummon();
                  this.bonus = 15;
               }
            } else if(stateTimer == 0) {
               this.spawnMobs(68);
            }
         } else if(this.shotCooldown > 10) {
            this.setState(0);
            this.setAnim(0, false);
         } else if(this.shotCooldown == 1) {
            this.spawnFallingRock(1, this.posX);
         }
         break;
      case 36:
         if(--this.bonus < 0) {
            this.setState(0);
         }
      }

   }

   private void chooseAttack() {
      if(--this.bonus < 0) {
         this.speedX = 0;
         // Within 60 by 30 the guard strikes in melee; within 160 by 250 it picks lightning or
         // flame with equal odds; farther away it faces the player with the walk animation and,
         // since bonus stays below 0, chooses again on the next tick.
         if(Math.abs(this.relX) < meleeRangeX && Math.abs(this.relY) < meleeRangeY) {
            this.setStateTimer(5);
            this.world.pushMessage("\u653b\u51fb");
            this.setState(4);
            this.setAnim(2, false);
         } else if(Math.abs(this.relX) < castRangeX && Math.abs(this.relY) < castRangeY) {
            if(GameCore.rollPercent(50)) {
               this.setStateTimer(5);
               this.world.pushMessage("\u96f7\u7535\u53ec\u5524");
               // lightningWait and 36 become the bonus that the post-attack handlers count down.
               this.bonus = lightningWait;
               this.setState(20);
            } else {
               this.setStateTimer(5);
               this.world.pushMessage("\u706b\u7130\u55b7\u5c04");
               this.bonus = 36;
               this.setState(13);
            }
         } else {
            this.facingLeft = this.relX > 0;
            this.setAnim(1, true);
         }
      }

   }

   /**
    * bonus 0 makes the next idle tick decide at once, since state 0 decrements before testing.
    */
   private void waitForAnim() {
      if(super.animEnded) {
         this.setAnim(0, false);
         this.setState(0);
         this.bonus = 0;
      }

   }

   /**
    * Runs in the guard's state 2 and switches to pendingAnim and finishState, which initType sets
    * to 11.
    */
   public void finishAnim() {
      if(super.animEnded) {
         this.setAnim(this.pendingAnim, false);
         this.setState(this.finishState);
         this.bonus = 0;
      }

   }

   // drops loot and experience once the death timer runs out
   private void finishDeath() {
      // Counts bonus down once per call; with bonus 1 from the killing hit, the first call leaves
      // it at 0 and the second runs the drop.
      if(--this.bonus < 0) {
         int roll = GameUtils.randomRange(0, 100);
         // Sprite types 33 to 43 each drop their own item at 70%; for 33 a zero drop flag makes
         // the drop certain, and 37 drops the wings (item 55) until the hero has them.
         if(this.type == 33) {
            if(GameCore.dropFlagA == 0) {
               // Equipment and item level is chapterIndex + 1 for every drop except the wings.
               this.spawnEquipment(18, GameCore.chapterIndex + 1);
            } else if(roll < 70) {
               this.spawnEquipment(18, GameCore.chapterIndex + 1);
            }
         } else if(this.type == 34) {
            if(roll < 70) {
               this.spawnEquipment(21, GameCore.chapterIndex + 1);
            }
         } else if(this.type == 35) {
            if(roll < 70) {
               this.spawnEquipment(24, GameCore.chapterIndex + 1);
            }
         } else if(this.type == 36) {
            if(roll < 70) {
               this.spawnItem(27, GameCore.chapterIndex + 1);
            }
         } else if(this.type == 37) {
            if(!GameCore.hasWings) {
               this.spawnEquipment(55, 10);
            } else if(roll < 70) {
               this.spawnEquipment(19, GameCore.chapterIndex + 1);
            }
         } else if(this.type == 42) {
            if(roll < 70) {
               this.spawnEquipment(22, GameCore.chapterIndex + 1);
            }
         } else if(this.type == 38) {
            if(roll < 70) {
               this.spawnEquipment(25, GameCore.chapterIndex + 1);
            }
         } else if(this.type == 39) {
            if(roll < 70) {
               this.spawnItem(28, GameCore.chapterIndex + 1);
            }
         } else if(this.type == 43 && roll < 70) {
            this.spawnItem(28, GameCore.chapterIndex + 1);
         }

         // Experience, child release and setDefeated run whether or not a drop roll succeeded.
         this.showExpGain(this.scoreFor(this.level) * GameCore.unlockPistol * 100);
         this.releaseChildren();
         this.onScreen = true;
         this.setDefeated(false);
      } else if(this.bonus == 1) {
         --this.bonus;
         this.knockX = 0;
         this.knockY = 0;
      }

   }

   public void releaseChildren() {
      if(this.shieldEntity != null) {
         this.shieldEntity.alive = false;
         this.shieldEntity.collidable = false;
         this.shieldEntity = null;
      }

      if(this.guardEntity != null) {
         this.guardEntity.alive = false;
         this.guardEntity.collidable = false;
         this.guardEntity = null;
      }

      // Minions are only removed from the array, not marked dead, so the ones tossed at death stay
      // in the world.
      if(this.minions != null) {
         for(int i = 0; i < this.minions.length; ++i) {
            if(this.minions[i] != null) {
               this.minions[i] = null;
            }
         }

         this.minions = null;
      }

      // Each array is set to null after its sprites are killed, so a second call finds nothing to
      // release.
      if(this.radialShots != null) {
         for(int i = 0; i < this.radialShots.length; ++i) {
            if(this.radialShots[i] != null) {
               this.radialShots[i].alive = false;
               this.radialShots[i].collidable = false;
               this.radialShots[i] = null;
            }
         }

         this.radialShots = null;
      }

      if(this.waveShots != null) {
         for(int i = 0; i < this.waveShots.length; ++i) {
            if(this.waveShots[i] != null) {
               this.waveShots[i].alive = false;
               this.waveShots[i].collidable = false;
               this.waveShots[i] = null;
            }
         }

         this.waveShots = null;
      }

      if(this.sideBlades != null) {
         for(int i = 0; i < this.sideBlades.length; ++i) {
            if(this.sideBlades[i] != null) {
               this.sideBlades[i].alive = false;
               this.sideBlades[i].collidable = false;
               this.sideBlades[i] = null;
            }
         }

         this.sideBlades = null;
      }

      if(this.summonedMobs != null) {
         for(int i = 0; i < this.summonedMobs.length; ++i) {
            if(this.summonedMobs[i] != null) {
               this.summonedMobs[i].alive = false;
               this.summonedMobs[i].collidable = false;
               this.summonedMobs[i] = null;
            }
         }

         this.summonedMobs = null;
      }

      if(this.markerEntity != null) {
         this.markerEntity.alive = false;
         this.markerEntity.collidable = false;
         this.markerEntity = null;
      }

      if(this.beamEntity != null) {
         this.beamEntity.alive = false;
         this.beamEntity.collidable = false;
         this.beamEntity = null;
      }

      if(this.cornerShots != null) {
         for(int i = 0; i < this.cornerShots.length; ++i) {
            if(this.cornerShots[i] != null) {
               this.cornerShots[i].alive = false;
               this.cornerShots[i].collidable = false;
               this.cornerShots[i] = null;
            }
         }

         this.cornerShots = null;
      }

      if(this.effectEntity != null) {
         this.effectEntity.alive = false;
         this.effectEntity.collidable = false;
         this.effectEntity = null;
      }

   }

   public void onLanded() {
      if(this.kind == kindStriker) {
         if(this.state == 4) {
         }
      } else if((this.kind == kindDasher || this.kind == kindSwooper) && this.state == 1 && this.accelY != 0) {
         this.speedY = 0;
         this.speedX = 0;
         this.bonus = 5;
         this.setAnim(10, true);
         this.setState(15);
      }

   }

   /**
    * The death effect sprite is placed at the boss's position and marked collidable.
    */
   public void spawnEffect() {
      Actor effect = this.world.spawnSprite(2, 20, this.posX, this.posY);
      effect.collidable = true;
      effect.drawOrder = 15;
      effect.kind = EnemySprite.KIND_DEATH_FX;
   }

   private void spawnQuakeEffect() {
      // Placed 50 in front of the boss, facing the same way.
      Actor effect = this.world.spawnSprite(2, 7, this.facingLeft ? this.posX - 50 : this.posX + 50, this.posY);
      effect.facingLeft = this.facingLeft;
      effect.collidable = true;
      effect.drawOrder = 15;
      effect.kind = EnemySprite.KIND_DEATH_FX;
   }

   private void spawnMinions(int mode) {
      for(int i = 0; i < this.minions.length; ++i) {
         // Empty slots get a new minion: MODE_STILL at the boss's position, MODE_THROW 30 above
         // it.
         if(this.minions[i] == null) {
            if(mode == MODE_STILL) {
               this.minions[i] = (Minion)this.world.spawnSprite(4, 0, this.posX, this.posY);
               this.minions[i].reset();
               this.minions[i].kind = Minion.STATE_IDLE;
            } else {
               this.minions[i] = (Minion)this.world.spawnSprite(4, 0, this.posX, this.posY - 30);
               this.minions[i].reset();
               this.minions[i].kind = Minion.STATE_IDLE;
            }

            this.minions[i].goldValue = 20;
            this.minions[i].drawOrder = 40;
            this.minions[i].setState(0);
            this.minions[i].alignAbovePlayer();
            this.minions[i].onPlayerTurn(true);
            if(mode == MODE_THROW) {
               // Thrown minions get staggered bonus i + 6 and a horizontal push of tossSpeedX plus
               // 0 to 10, left or right at random.
               this.minions[i].bonus = i + 6;
               int spread = GameUtils.randomRange(0, 10);
               // A thrown minion goes left or right at random with extra spread, then upward by
               // Minion.tossSpeedY plus 15 to 25.
               this.minions[i].knockX = GameUtils.randomRange(0, 3) % 2 == 0 ? spread + Minion.tossSpeedX : -spread - Minion.tossSpeedX;
               this.minions[i].knockY = -Minion.tossSpeedY - GameUtils.randomRange(15, 25);
               this.minions[i].spawnTicks = 10;
               this.minions[i].readyToPick = true;
            } else {
               this.minions[i].launch();
            }
         } else if(!this.minions[i].collidable) {
            this.minions[i].bonus = i + 1;
            this.minions[i].speedX = this.minions[i].speedY = 0;
            this.minions[i].onPlayerTurn(true);
            this.minions[i].collidable = true;
            this.minions[i].setAnim(0, true);
            this.minions[i].setState(0);
            this.minions[i].posX = this.posX;
            this.minions[i].goldValue = 20;
            if(mode == MODE_STILL) {
               this.minions[i].posY = this.posY;
            } else {
               this.minions[i].posY = this.posY - 30;
            }

            this.minions[i].drawOrder = 10;
            this.minions[i].reset();
            this.minions[i].alignAbovePlayer();
            if(mode == MODE_THROW) {
               int spread = GameUtils.randomRange(0, 100);
               // Here the push is spread % tossSpeedX, so it stays below tossSpeedX; with
               // tossSpeedX 6 a spread of 47 gives 5, and the upward push has no random part.
               this.minions[i].knockX = GameUtils.randomRange(0, 3) % 2 == 0 ? spread % Minion.tossSpeedX : -spread % Minion.tossSpeedX;
               this.minions[i].knockY = -Minion.tossSpeedY;
               this.minions[i].spawnTicks = 10;
               this.minions[i].readyToPick = true;
            } else {
               this.minions[i].launch();
            }
         }
      }

   }

   /**
    * The eight shots form a 3 by 3 ring around the boss without its centre: with offsets of 30,
    * indices 0 to 2 sit 30 above at x - 30, x and x + 30, 3 and 4 at x - 30 and x + 30 on the
    * boss's row, and 5 to 7 30 below, each pushed outward by 10 per axis.
    */
   public void spawnRadialShots() {
      if(this.radialShots[0] == null) {
         for(int i = 0; i < this.radialShots.length; ++i) {
            if(i == 0) {
               this.radialShots[i] = (EnemySprite)this.world.spawnSprite(7, 0, this.posX - radialOffsetX, this.posY - radialOffsetY);
               this.radialShots[i].knockX = -radialSpeedX;
               this.radialShots[i].knockY = -radialSpeedY;
            } else if(i == 1) {
               this.radialShots[i] = (EnemySprite)this.world.spawnSprite(7, 0, this.posX - radialOffsetX + (i - 0) * radialSpacing, this.posY - radialOffsetY);
               this.radialShots[i].knockY = -radialSpeedY;
            } else if(i == 2) {
               this.radialShots[i] = (EnemySprite)this.world.spawnSprite(7, 0, this.posX - radialOffsetX + (i - 0) * radialSpacing, this.posY - radialOffsetY);
               this.radialShots[i].knockX = radialSpeedX;
               this.radialShots[i].knockY = -radialSpeedY;
            } else if(i == 3) {
               this.radialShots[i] = (EnemySprite)this.world.spawnSprite(7, 0, this.posX - radialOffsetX + (i - 3) * radialSpacing, this.posY);
               this.radialShots[i].knockX = -radialSpeedX;
            } else if(i == 4) {
               this.radialShots[i] = (EnemySprite)this.world.spawnSprite(7, 0, this.posX - radialOffsetX + (i - 2) * radialSpacing, this.posY);
               this.radialShots[i].knockX = radialSpeedX;
            } else if(i == 5) {
               this.radialShots[i] = (EnemySprite)this.world.spawnSprite(7, 0, this.posX - radialOffsetX + (i - 5) * radialSpacing, this.posY + radialOffsetY);
               this.radialShots[i].knockX = -radialSpeedX;
               this.radialShots[i].knockY = radialSpeedY;
            } else if(i == 6) {
               this.radialShots[i] = (EnemySprite)this.world.spawnSprite(7, 0, this.posX - radialOffsetX + (i - 5) * radialSpacing, this.posY + radialOffsetY);
               this.radialShots[i].knockY = radialSpeedY;
            } else if(i == 7) {
               this.radialShots[i] = (EnemySprite)this.world.spawnSprite(7, 0, this.posX - radialOffsetX + (i - 5) * radialSpacing, this.posY + radialOffsetY);
               this.radialShots[i].knockX = radialSpeedX;
               this.radialShots[i].knockY = radialSpeedY;
            }

            // Each shot copies the boss's attack and level.
            this.radialShots[i].bonus = radialLife;
            this.radialShots[i].kind = EnemySprite.KIND_RADIAL;
            this.radialShots[i].drawOrder = 30;
            this.radialShots[i].setState(0);
            this.radialShots[i].attack = this.attack;
            this.radialShots[i].level = this.level;
            this.radialShots[i] = null;
         }
      } else {
         for(int i = 0; i < this.radialShots.length; ++i) {
            this.radialShots[i].collidable = true;
            this.radialShots[i].bonus = radialLife;
            this.radialShots[i].speedX = this.radialShots[i].speedY = 0;
            this.radialShots[i].selected = false;
            if(i == 0) {
               this.radialShots[i].posX = this.posX - radialOffsetX;
               this.radialShots[i].posY = this.posY - radialOffsetY;
               this.radialShots[i].knockX = -radialSpeedX;
               this.radialShots[i].knockY = -radialSpeedY;
            } else if(i == 1) {
               this.radialShots[i].posX = this.posX - radialOffsetX + (i - 0) * radialSpacing;
               this.radialShots[i].posY = this.posY - radialOffsetY;
               this.radialShots[i].knockY = -radialSpeedY;
            } else if(i == 2) {
               this.radialShots[i].posX = this.posX - radialOffsetX + (i - 0) * radialSpacing;
               this.radialShots[i].posY = this.posY - radialOffsetY;
               this.radialShots[i].knockX = radialSpeedX;
               this.radialShots[i].knockY = -radialSpeedY;
            } else if(i == 3) {
               this.radialShots[i].posX = this.posX - radialOffsetX + (i - 3) * radialSpacing;
               this.radialShots[i].posY = this.posY;
               this.radialShots[i].knockX = -radialSpeedX;
            } else if(i == 4) {
               this.radialShots[i].posX = this.posX - radialOffsetX + (i - 2) * radialSpacing;
               this.radialShots[i].posY = this.posY;
               this.radialShots[i].knockX = radialSpeedX;
            } else if(i == 5) {
               this.radialShots[i].posX = this.posX - radialOffsetX + (i - 5) * radialSpacing;
               this.radialShots[i].posY = this.posY + radialOffsetY;
               this.radialShots[i].knockX = -radialSpeedX;
               this.radialShots[i].knockY = radialSpeedY;
            } else if(i == 6) {
               this.radialShots[i].posX = this.posX - radialOffsetX + (i - 5) * radialSpacing;
               this.radialShots[i].posY = this.posY + radialOffsetY;
               this.radialShots[i].knockY = radialSpeedY;
            } else if(i == 7) {
               this.radialShots[i].posX = this.posX - radialOffsetX + (i - 5) * radialSpacing;
               this.radialShots[i].posY = this.posY + radialOffsetY;
               this.radialShots[i].knockX = radialSpeedX;
               this.radialShots[i].knockY = radialSpeedY;
            }

            this.radialShots[i].attack = this.attack;
            this.radialShots[i].level = this.level;
            this.radialShots[i] = null;
         }
      }

   }

   /**
    * With six slots, 0 to 2 sit at x, x + 60 and x + 120 with counters 10, 20 and 30, and 3 to 5
    * at x, x - 60 and x - 120 with the same counters, so the counters grow with distance from the
    * boss.
    */
   public void spawnBlade() {
      if(this.waveShots[0] == null) {
         for(int i = 0; i < this.waveShots.length; ++i) {
            if(i < this.waveShots.length / 2) {
               this.waveShots[i] = (EnemySprite)this.world.spawnSprite(8, 0, this.posX + waveSpacing * i, this.posY);
               this.waveShots[i].bonus = waveDelay + i * waveDelay;
            } else {
               this.waveShots[i] = (EnemySprite)this.world.spawnSprite(8, 0, this.posX - waveSpacing * (i - this.waveShots.length / 2), this.posY);
               this.waveShots[i].bonus = waveDelay + (i - this.waveShots.length / 2) * waveDelay;
            }

            this.waveShots[i].kind = EnemySprite.KIND_WAVE;
            this.waveShots[i].setAnim(0, true);
            this.waveShots[i].setState(0);
            this.waveShots[i].attack = this.attack;
            this.waveShots[i].level = this.level;
            this.waveShots[i] = null;
         }
      } else {
         for(int i = 0; i < this.waveShots.length; ++i) {
            if(i < this.waveShots.length / 2) {
               this.waveShots[i].posX = this.posX + waveSpacing * i;
               this.waveShots[i].bonus = waveDelay + i * waveDelay;
            } else {
               this.waveShots[i].posX = this.posX - waveSpacing * (i - this.waveShots.length / 2);
               this.waveShots[i].bonus = waveDelay + (i - this.waveShots.length / 2) * waveDelay;
            }

            this.waveShots[i].kind = EnemySprite.KIND_WAVE;
            this.waveShots[i].posY = this.world.currentSprite.posY;
            this.waveShots[i].collidable = true;
            this.waveShots[i].bonus = waveDelay;
            this.waveShots[i].selected = false;
            this.waveShots[i].setAnim(0, true);
            this.waveShots[i].setState(0);
            this.waveShots[i].attack = this.attack;
            this.waveShots[i].level = this.level;
            this.waveShots[i] = null;
         }
      }

   }

   public void spawnProjectile() {
      Actor projectile = this.world.spawnSprite(53, 2, this.posX, this.posY);
      projectile.facingLeft = this.facingLeft;
      projectile.bonus = 0;
      projectile.kind = EnemySprite.KIND_PROJECTILE;
      projectile.setState(0);
   }

   /**
    * The slash gets knockX of 8 in the facing direction and copies the boss's level.
    */
   public void spawnSlashWave() {
      Actor slash = this.world.spawnSprite(53, 5, this.posX, this.posY);
      slash.facingLeft = this.facingLeft;
      slash.bonus = 3;
      slash.knockX = this.facingLeft ? -8 : 8;
      slash.kind = EnemySprite.KIND_SLASH;
      slash.setState(0);
      slash.level = this.level;
   }

   /**
    * The pulse starts on the player and aims at the boss: its speed is the boss-minus-player gap
    * over speedDivisor, or over half of it when an axis rounds to 0, and targetX and targetY hold
    * the boss's position.
    */
   public void spawnPulse() {
      Actor pulse = this.world.spawnSprite(53, 4, this.world.currentSprite.posX, this.world.currentSprite.posY);
      pulse.facingLeft = this.facingLeft;
      pulse.bonus = 0;
      pulse.kind = EnemySprite.KIND_PULSE;
      pulse.relX = this.posX - this.world.currentSprite.posX;
      pulse.relY = this.posY - this.world.currentSprite.posY;
      pulse.facingLeft = pulse.relX > 0;
      pulse.speedX = pulse.relX / speedDivisor;
      pulse.speedY = pulse.relY / speedDivisor;
      if(pulse.speedX == 0 || pulse.speedY == 0) {
         pulse.speedX = pulse.relX / (speedDivisor / 2);
         pulse.speedY = pulse.relY / (speedDivisor / 2);
      }

      pulse.targetX = this.posX;
      pulse.targetY = this.posY;
   }

   /**
    * The row runs toward +x when relX is negative and toward -x otherwise, one shot every 60 at
    * the player's height with counters 10, 20, 30 and so on; later calls reposition and revive the
    * same sprites.
    */
   public void spawnWaveShots() {
      if(this.waveShots[0] == null) {
         for(int i = 0; i < this.waveShots.length; ++i) {
            if(this.relX < 0) {
               this.waveShots[i] = (EnemySprite)this.world.spawnSprite(8, 0, this.posX + waveSpacing * i, this.world.currentSprite.posY);
            } else {
               this.waveShots[i] = (EnemySprite)this.world.spawnSprite(8, 0, this.posX - waveSpacing * i, this.world.currentSprite.posY);
            }

            this.waveShots[i].bonus = waveDelay + i * waveDelay;
            this.waveShots[i].kind = EnemySprite.KIND_WAVE;
         }
      } else {
         for(int i = 0; i < this.waveShots.length; ++i) {
            if(this.relX < 0) {
               this.waveShots[i].posX = this.posX + waveSpacing * i;
            } else {
               this.waveShots[i].posX = this.posX - waveSpacing * i;
            }

            this.waveShots[i].posY = this.world.currentSprite.posY;
            this.waveShots[i].collidable = true;
            this.waveShots[i].alive = true;
            this.waveShots[i].bonus = waveDelay + i * waveDelay;
            this.waveShots[i].selected = false;
            this.waveShots[i].setAnim(0, true);
            this.waveShots[i].setState(0);
         }
      }

   }

   /**
    * One quake sprite under the player's x, placed two top-bar heights below the camera's top,
    * with counter waveDelay.
    */
   public void spawnWave() {
      Actor wave = this.world.spawnSprite(9, 0, this.world.currentSprite.posX, this.world.cameraY + GameCanvas.topBarHeight * 2);
      wave.bonus = waveDelay;
      wave.kind = EnemySprite.KIND_QUAKE;
      wave.drawOrder = 10;
      wave.level = this.level;
      wave.attack = this.attack;
      wave.setState(0);
      wave.setAnim(0, true);
      wave.spawnTicks = 0;
      wave.speedX = 0;
      wave.speedY = 0;
   }

   /**
    * Five quake sprites at the player's x and 35 and 70 to each side, with counters 5 at the
    * centre, 10 for the inner pair and 15 for the outer pair, so they are staggered outward.
    */
   public void spawnQuakeRow() {
      Actor center = this.world.spawnSprite(9, 0, this.world.currentSprite.posX, this.world.cameraY + GameCanvas.topBarHeight * 2);
      center.bonus = waveDelay - 5;
      center.kind = EnemySprite.KIND_QUAKE;
      center.drawOrder = 10;
      center.setState(0);
      center.setAnim(0, true);
      center.spawnTicks = 0;
      center.speedX = 0;
      center.speedY = 0;
      center.attack = this.attack;
      center.level = this.level;
      Actor nearLeft = this.world.spawnSprite(9, 0, this.world.currentSprite.posX - 35, this.world.cameraY + GameCanvas.topBarHeight * 2);
      nearLeft.bonus = waveDelay;
      nearLeft.kind = EnemySprite.KIND_QUAKE;
      nearLeft.drawOrder = 10;
      nearLeft.setState(0);
      nearLeft.setAnim(0, true);
      nearLeft.spawnTicks = 0;
      nearLeft.speedX = 0;
      nearLeft.speedY = 0;
      nearLeft.attack = this.attack;
      nearLeft.level = this.level;
      Actor nearRight = this.world.spawnSprite(9, 0, this.world.currentSprite.posX + 35, this.world.cameraY + GameCanvas.topBarHeight * 2);
      nearRight.bonus = waveDelay;
      nearRight.kind = EnemySprite.KIND_QUAKE;
      nearRight.drawOrder = 10;
      nearRight.setState(0);
      nearRight.setAnim(0, true);
      nearRight.spawnTicks = 0;
      nearRight.speedX = 0;
      nearRight.speedY = 0;
      nearRight.attack = this.attack;
      nearRight.level = this.level;
      Actor farLeft = this.world.spawnSprite(9, 0, this.world.currentSprite.posX - 70, this.world.cameraY + GameCanvas.topBarHeight * 2);
      farLeft.bonus = waveDelay + 5;
      farLeft.kind = EnemySprite.KIND_QUAKE;
      farLeft.drawOrder = 10;
      farLeft.setState(0);
      farLeft.setAnim(0, true);
      farLeft.spawnTicks = 0;
      farLeft.speedX = 0;
      farLeft.speedY = 0;
      farLeft.attack = this.attack;
      farLeft.level = this.level;
      Actor farRight = this.world.spawnSprite(9, 0, this.world.currentSprite.posX + 70, this.world.cameraY + GameCanvas.topBarHeight * 2);
      farRight.bonus = waveDelay + 5;
      farRight.kind = EnemySprite.KIND_QUAKE;
      farRight.drawOrder = 10;
      farRight.setState(0);
      farRight.setAnim(0, true);
      farRight.spawnTicks = 0;
      farRight.speedX = 0;
      farRight.speedY = 0;
      farRight.attack = this.attack;
      farRight.level = this.level;
   }

   /**
    * Spawns at the fixed world y 259 in state 30, unlike the meteors, which start at the top of
    * the playfield.
    */
   public void spawnFallingRock(int variant, int x) {
      Actor rock = this.world.spawnSprite(52, variant, x, 259);
      rock.drawOrder = 15;
      rock.kind = EnemySprite.KIND_METEOR;
      rock.setState(30);
      rock.spawnTicks = 0;
      rock.speedX = 0;
      rock.speedY = 0;
      rock.attack = this.attack;
      rock.level = this.level;
   }

   /**
    * Starts just below the top bar above x and spawns its own projectile straight away.
    */
   public void spawnMeteor(int variant, int x) {
      EnemySprite meteor = (EnemySprite)this.world.spawnSprite(52, variant, x, this.world.cameraY + GameCanvas.topBarHeight);
      meteor.drawOrder = 15;
      meteor.kind = EnemySprite.KIND_METEOR;
      meteor.setState(0);
      meteor.spawnTicks = 0;
      meteor.speedX = 0;
      meteor.speedY = 0;
      meteor.attack = this.attack;
      meteor.level = this.level;
      meteor.spawnProjectile();
   }

   /**
    * Five meteors above the player's x and 30 and 60 to each side, with counters 5 in the centre,
    * 10 for the inner pair and 15 for the outer pair.
    */
   public void spawnMeteorShower(int variant, int unused) {
      EnemySprite center = (EnemySprite)this.world.spawnSprite(52, variant, this.world.currentSprite.posX, this.world.cameraY + GameCanvas.topBarHeight);
      center.bonus = waveDelay - 5;
      center.kind = EnemySprite.KIND_METEOR;
      center.drawOrder = 15;
      center.spawnProjectile();
      center.setState(0);
      center.spawnTicks = 0;
      center.speedX = 0;
      center.speedY = 0;
      center.attack = this.attack;
      center.level = this.level;
      EnemySprite nearLeft = (EnemySprite)this.world.spawnSprite(52, variant, this.world.currentSprite.posX - 30, this.world.cameraY + GameCanvas.topBarHeight);
      nearLeft.bonus = waveDelay;
      nearLeft.kind = EnemySprite.KIND_METEOR;
      nearLeft.drawOrder = 15;
      nearLeft.spawnProjectile();
      nearLeft.setState(0);
      nearLeft.spawnTicks = 0;
      nearLeft.speedX = 0;
      nearLeft.speedY = 0;
      nearLeft.attack = this.attack;
      nearLeft.level = this.level;
      EnemySprite nearRight = (EnemySprite)this.world.spawnSprite(52, variant, this.world.currentSprite.posX + 30, this.world.cameraY + GameCanvas.topBarHeight);
      nearRight.bonus = waveDelay;
      nearRight.kind = EnemySprite.KIND_METEOR;
      nearRight.drawOrder = 15;
      nearRight.spawnProjectile();
      nearRight.setState(0);
      nearRight.spawnTicks = 0;
      nearRight.speedX = 0;
      nearRight.speedY = 0;
      nearRight.attack = this.attack;
      nearRight.level = this.level;
      EnemySprite farRight = (EnemySprite)this.world.spawnSprite(52, variant, this.world.currentSprite.posX + 60, this.world.cameraY + GameCanvas.topBarHeight);
      farRight.bonus = waveDelay + 5;
      farRight.kind = EnemySprite.KIND_METEOR;
      farRight.drawOrder = 15;
      farRight.spawnProjectile();
      farRight.setState(0);
      farRight.spawnTicks = 0;
      farRight.speedX = 0;
      farRight.speedY = 0;
      farRight.attack = this.attack;
      farRight.level = this.level;
      EnemySprite farLeft = (EnemySprite)this.world.spawnSprite(52, variant, this.world.currentSprite.posX - 60, this.world.cameraY + GameCanvas.topBarHeight);
      farLeft.bonus = waveDelay + 5;
      farLeft.kind = EnemySprite.KIND_METEOR;
      farLeft.drawOrder = 15;
      farLeft.spawnProjectile();
      farLeft.setState(0);
      farLeft.spawnTicks = 0;
      farLeft.speedX = 0;
      farLeft.speedY = 0;
      farLeft.attack = this.attack;
      farLeft.level = this.level;
   }

   // sends live summons away; true when none were active
   private boolean retreatSummons() {
      boolean noneActive = true;
      for(int i = 0; i < this.summonedMobs.length; ++i) {
         // A summon counts as active when it is present, collidable and alive; each active one is
         // put into state 4.
         if(this.summonedMobs[i] != null && this.summonedMobs[i].collidable && this.summonedMobs[i].alive) {
            this.summonedMobs[i].setState(4);
            noneActive = false;
         }
      }

      return noneActive;
   }

   /**
    * The first call creates every slot; later calls reuse all slots, moving each to a new random
    * spot whether or not it is still active.
    */
   public void spawnMobs(int spriteType) {
      if(this.summonedMobs[0] == null) {
         for(int i = 0; i < this.summonedMobs.length; ++i) {
            // Summons appear anywhere inside the playfield, below the top bar and above the bottom bar.
            this.summonedMobs[i] = (ItemSprite)this.world.spawnSprite(spriteType, 0, this.world.cameraX + GameUtils.randomRange(0, this.world.screenWidth), this.world.cameraY + GameCanvas.topBarHeight + GameUtils.randomRange(0, this.world.screenHeight - GameCanvas.topBarHeight - GameCanvas.bottomBarHeight));
            this.spawnHitEffect(10, this.summonedMobs[i].posX, this.summonedMobs[i].posY);
            this.summonedMobs[i].bonus = summonLife;
            this.summonedMobs[i].onPlayerTurn(false);
            this.summonedMobs[i].onScreen = false;
            this.summonedMobs[i].kind = ItemSprite.MODE_CHARGE;
            this.summonedMobs[i].setState(12);
            this.summonedMobs[i].drawOrder = 20;
            this.summonedMobs[i].attack = this.attack;
            this.summonedMobs[i].level = this.level;
         }
      } else {
         for(int i = 0; i < this.summonedMobs.length; ++i) {
            this.summonedMobs[i].bonus = summonLife;
            this.summonedMobs[i].posX = this.world.cameraX + GameUtils.randomRange(0, this.world.screenWidth);
            this.summonedMobs[i].posY = this.world.cameraY + GameCanvas.topBarHeight + GameUtils.randomRange(0, this.world.screenHeight - GameCanvas.topBarHeight - GameCanvas.bottomBarHeight);
            this.spawnHitEffect(10, this.summonedMobs[i].posX, this.summonedMobs[i].posY);
            this.summonedMobs[i].collidable = true;
            this.summonedMobs[i].alive = true;
            this.summonedMobs[i].onScreen = false;
            this.summonedMobs[i].setState(12);
            this.summonedMobs[i].setAnim(0, true);
            this.summonedMobs[i].onPlayerTurn(false);
            this.summonedMobs[i].attack = this.attack;
            this.summonedMobs[i].level = this.level;
         }
      }

   }

   /**
    * Same placement and reuse as spawnMobs, but always sprite type 21 with zeroed speed, sharing
    * the summonedMobs slots.
    */
   public void spawnRowShots() {
      if(this.summonedMobs[0] == null) {
         for(int i = 0; i < this.summonedMobs.length; ++i) {
            this.summonedMobs[i] = (ItemSprite)this.world.spawnSprite(21, 0, this.world.cameraX + GameUtils.randomRange(0, this.world.screenWidth), this.world.cameraY + GameCanvas.topBarHeight + GameUtils.randomRange(0, this.world.screenHeight - GameCanvas.topBarHeight - GameCanvas.bottomBarHeight));
            this.spawnHitEffect(10, this.summonedMobs[i].posX, this.summonedMobs[i].posY);
            this.summonedMobs[i].bonus = summonLife;
            this.summonedMobs[i].onPlayerTurn(false);
            this.summonedMobs[i].onScreen = false;
            this.summonedMobs[i].setState(12);
            this.summonedMobs[i].drawOrder = 20;
            this.summonedMobs[i].speedX = this.summonedMobs[i].speedY = 0;
            this.summonedMobs[i].attack = this.attack;
            this.summonedMobs[i].level = this.level;
         }
      } else {
         for(int i = 0; i < this.summonedMobs.length; ++i) {
            this.summonedMobs[i].bonus = summonLife;
            this.summonedMobs[i].posX = this.world.cameraX + GameUtils.randomRange(0, this.world.screenWidth);
            this.summonedMobs[i].posY = this.world.cameraY + GameCanvas.topBarHeight + GameUtils.randomRange(0, this.world.screenHeight - GameCanvas.topBarHeight - GameCanvas.bottomBarHeight);
            this.spawnHitEffect(10, this.summonedMobs[i].posX, this.summonedMobs[i].posY);
            this.summonedMobs[i].collidable = true;
            this.summonedMobs[i].alive = true;
            this.summonedMobs[i].onScreen = false;
            this.summonedMobs[i].setState(12);
            this.summonedMobs[i].setAnim(0, true);
            this.summonedMobs[i].onPlayerTurn(false);
            this.summonedMobs[i].speedX = this.summonedMobs[i].speedY = 0;
            this.summonedMobs[i].attack = this.attack;
            this.summonedMobs[i].level = this.level;
         }
      }

   }

   // revives the first summon that is no longer active
   public void reviveSummon() {
      int i = 0;
      while(i < this.summonedMobs.length) {
         // Active slots are skipped; the first inactive one is re-armed and the loop stops, so at
         // most one revives per call and nothing happens when all are active.
         if(this.summonedMobs[i].alive && this.summonedMobs[i].collidable) {
            ++i;
            continue;
         }

         this.summonedMobs[i].bonus = summonLife;
         this.summonedMobs[i].posX = this.world.cameraX + GameUtils.randomRange(0, this.world.screenWidth);
         this.summonedMobs[i].posY = this.world.cameraY + GameCanvas.topBarHeight + GameUtils.randomRange(0, this.world.screenHeight - GameCanvas.topBarHeight - GameCanvas.bottomBarHeight);
         this.spawnHitEffect(10, this.summonedMobs[i].posX, this.summonedMobs[i].posY);
         this.summonedMobs[i].collidable = true;
         this.summonedMobs[i].alive = true;
         this.summonedMobs[i].onScreen = false;
         this.summonedMobs[i].kind = ItemSprite.MODE_CHARGE;
         this.summonedMobs[i].setState(12);
         this.summonedMobs[i].setAnim(0, true);
         this.summonedMobs[i].onPlayerTurn(false);
         // The revived summon takes getAttackBase() where spawnMobs copies attack.
         this.summonedMobs[i].attack = this.getAttackBase();
         this.summonedMobs[i].level = this.level;
         break;
      }

   }

   /**
    * Re-faces the player first, so the shot starts 54 ahead and 37 above on the player's side with
    * knockX of 20 toward the player.
    */
   private void spawnHomingShot() {
      this.facingLeft = this.relX > 0;
      Actor shot = this.world.spawnSprite(10, 2, this.facingLeft ? this.posX - homingOffsetX : this.posX + homingOffsetX, this.posY - homingOffsetY);
      shot.drawOrder = 10;
      shot.knockX = this.facingLeft ? -shotSpeed : shotSpeed;
      shot.bonus = 5;
      shot.speedX = 0;
      shot.attack = this.attack;
      shot.level = this.level;
      shot.kind = EnemySprite.KIND_HOMING;
   }

   /**
    * The spear starts spawnOffset ahead with knockX of kickSpeed in the facing direction and takes
    * getAttackBase() as its attack.
    */
   private void spawnSpear() {
      Actor spear = this.world.spawnSprite(51, 0, this.facingLeft ? this.posX - spawnOffset : this.posX + spawnOffset, this.posY);
      spear.kind = EnemySprite.KIND_SPEAR;
      spear.drawOrder = 9;
      spear.facingLeft = this.facingLeft;
      spear.knockX = this.facingLeft ? -kickSpeed : kickSpeed;
      spear.knockY = 0;
      spear.setState(0);
      spear.bonus = 0;
      spear.level = this.level;
      spear.attack = this.getAttackBase();
   }

   /**
    * Four debris shots, one per playfield corner, each with counter debrisLife.
    */
   private void spawnDebris() {
      if(this.cornerShots[0] == null) {
         for(int i = 0; i < this.cornerShots.length; ++i) {
            this.cornerShots[i] = (EnemySprite)this.world.spawnSprite(10, 0, this.posX, this.posY);
            this.cornerShots[i].drawOrder = 10;
            this.cornerShots[i].bonus = debrisLife;
            this.cornerShots[i].setState(0);
            this.cornerShots[i].attack = this.attack;
            // The debris level is set to the attack, not to the boss's level.
            this.cornerShots[i].level = this.attack;
            this.placeCornerShot(i);
            this.cornerShots[i].kind = EnemySprite.KIND_DEBRIS;
         }
      } else {
         for(int i = 0; i < this.cornerShots.length; ++i) {
            this.cornerShots[i].speedX = this.cornerShots[i].speedY = 0;
            this.placeCornerShot(i);
            this.cornerShots[i].bonus = debrisLife;
            this.cornerShots[i].collidable = true;
            this.cornerShots[i].attack = this.attack;
            this.cornerShots[i].level = this.attack;
            this.cornerShots[i].setState(0);
            this.cornerShots[i].setAnim(0, true);
         }
      }

   }

   /**
    * Corners 0 and 1 sit 70 below the top bar and corners 2 and 3 at 30 above the screen bottom,
    * 20 in from the left or right edge; each gets knockX and knockY of 20 pointing diagonally
    * inward. Indices outside 0 to 3 are ignored.
    */
   private void placeCornerShot(int corner) {
      switch(corner) {
      case 0:
         this.cornerShots[0].posX = this.world.cameraX + cornerMargin;
         this.cornerShots[0].posY = this.world.cameraY + GameCanvas.topBarHeight + 70;
         this.cornerShots[0].knockX = shotSpeed;
         this.cornerShots[0].knockY = shotSpeed;
         break;
      case 1:
         this.cornerShots[1].posX = this.world.cameraX + this.world.screenWidth - cornerMargin;
         this.cornerShots[1].posY = this.world.cameraY + GameCanvas.topBarHeight + 70;
         this.cornerShots[1].knockX = -shotSpeed;
         this.cornerShots[1].knockY = shotSpeed;
         break;
      case 2:
         this.cornerShots[2].posX = this.world.cameraX + cornerMargin;
         this.cornerShots[2].posY = this.world.cameraY + this.world.screenHeight - 30;
         this.cornerShots[2].knockX = shotSpeed;
         this.cornerShots[2].knockY = -shotSpeed;
         break;
      case 3:
         this.cornerShots[3].posX = this.world.cameraX + this.world.screenWidth - cornerMargin;
         this.cornerShots[3].posY = this.world.cameraY + this.world.screenHeight - 30;
         this.cornerShots[3].knockX = -shotSpeed;
         this.cornerShots[3].knockY = -shotSpeed;
         break;
      default:
         break;
      }

   }

   /**
    * Every special sprite in the stage goes to state 1 when raised or 10 when lowered; the guard
    * calls this when a phase slide ends.
    */
   private void setAllState(boolean raised) {
      for(int i = 0; i < this.world.specialSprites.length; ++i) {
         if(raised) {
            this.world.specialSprites[i].setState(1);
         } else {
            this.world.specialSprites[i].setState(10);
         }
      }

   }

   private void setPaused(boolean paused) {
      // This writes the global pause flag.
      GameCore.paused = paused;
   }

   /**
    * Records contact in bumped and always reports the hit as landed.
    */
   public boolean onHitLanded(Actor target) {
      this.bumped = true;
      return true;
   }

   /**
    * Another actor counts only when it is non-null, alive, collidable, neither this boss nor the
    * player, not of types 7 to 12 and not in state 2; anything else is ignored.
    */
   public boolean isIgnored(Actor other) {
      if(other != null && other.alive && other.collidable && other != this && other != this.world.currentSprite && other.type != 7 && other.type != 8 && other.type != 9 && other.type != 10 && other.type != 11 && other.type != 12 && other.state != 2) {
         return false;
      }
      return true;
   }

   /**
    * The boss always reports itself hittable; refusals are decided inside takeHit.
    */
   public boolean canBeHit() {
      return true;
   }

   /**
    * Returns the boss's attack for any idx.
    */
   public int getBossRange(int idx) {
      return this.attack;
   }
}

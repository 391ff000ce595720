/*
 * Summoned companion tied to a Hero2 owner and registered as GameState.companion; enter reuses a
 * registered companion instead of creating a second. Its hp and defence fields are copied from the
 * owner at creation, while level, stats, hit rolls, getDefense and attack power are read from the
 * owner on every call. update counts timeLeft down once per call, pulls the unit back beside its
 * owner when it strays or goes off screen, and starts dying when time runs out. die removes it
 * from the world and from GameState.
 */
package unnamed;

import java.util.Vector;
import rpg.Assets;
import rpg.Layout;

// Summoned companion that follows its owner and fights nearby monsters for a limited number of turns
public final class Outpost extends Monster {
   private short timeLeft = -1;
   private Hero2 owner = null;

   private Outpost(Hero2 hero, short duration) {
      super(hero.posX, hero.posY);
      this.owner = hero;
      super.level = this.owner.getLevel();
      this.hp = super.maxHp = this.owner.getMaxStat((byte)0);
      super.defense = this.skillDefense = (short)this.owner.defense;
      super.rangedDefense = (short)this.owner.getStat((byte)1);
      super.typeCode = -1;
      super.reach = 1;
      this.timeLeft = duration;
      super.onScreen = true;
      super.target = null;
      super.animSet = Assets.companionSprite;
      super.attackDelay = 3;
      super.restDelay = 2;
      // Only a successful placement puts the unit in the world and registers it; on failure it is
      // left in state 7. Creation searches directions 1 to 4, regrouping in update searches 1 to
      // 8.
      if(this.placeNear((byte)1, (byte)4)) {
         GameState.worldView.add(this);
         GameState.companion = this;
      }

   }

   /**
    * A registered companion is revived in place: target dropped, healed to full, replayed through
    * state 8 and given the new duration; the hero argument goes unused, so it keeps its first
    * owner.
    */
   public static final void enter(Hero2 hero, short duration) {
      if(GameState.companion != null) {
         Outpost existing = GameState.companion;
         existing.target = null;
         existing.heal(existing.maxHp);
         existing.setState((byte)8);
         existing.timeLeft = duration;
      } else {
         new Outpost(hero, duration);
      }

   }

   protected final boolean placeNear(byte firstDir, byte lastDir) {
      super.moveDelay = 0;
      if(super.tryMoveRandom(this.owner.tileX, this.owner.tileY, firstDir, lastDir)) {
         this.setState((byte)8);
         return true;
      } else {
         this.setState((byte)7);
         return false;
      }
   }

   public final void draw(int x, int y) {
      x = x + super.posX + super.offsetX;
      y = y + super.posY + super.offsetY + 1;
      // The stun shake counts down per draw and offsets only on even counts: stunTurns 3 becomes 2
      // and shifts by twice the stun direction, then 1 draws in place.
      if(super.stunTurns > 0) {
         --super.stunTurns;
         if(super.stunTurns % 2 == 0) {
            x += rpg.dirs.dx[super.stunDirection] << 1;
            y += rpg.dirs.dy[super.stunDirection] << 1;
         }
      }

      // Leaving this box marks the unit off screen, which makes the next update move it back to
      // its owner.
      if(x >= -16 && y >= 0 && x <= GameScreen2.fieldWidth + 16 && y <= GameScreen2.fieldHeight + 32) {
         super.onScreen = true;
         super.drawShadow(x, y, false);
         super.animSet.drawFrame(super.animIndex, (byte)(super.animIndex == 4?1:super.facing), super.animFrame, x, y);
         super.updateOrders(x, y, true);
         super.applyEffects(x, y);
      } else {
         super.onScreen = false;
      }

   }

   protected final void setState(byte newState) {
      // Requests for state 4 are dropped, so the companion never enters it.
      if(newState != 4) {
         super.setState(newState);
      }

   }

   protected final void updateAnimFrame() {
      switch(super.state) {
      case 2:
         super.animIndex = 2;
         break;
      case 3:
         super.animIndex = 6;
         break;
      case 6:
         super.animIndex = 4;
         break;
      case 8:
         super.animIndex = 16;
         break;
      default:
         super.animIndex = 0;
      }

      super.animLength = super.animSet.getCount(super.animIndex);
   }

   public final void update() {
      --this.timeLeft;
      // The timeout is checked first and starts dying only once. Straying means both axis gaps
      // above 6. If regrouping fails, timeLeft 0 makes the next update reach -1 and start dying.
      if(this.timeLeft < 0 && super.state != 6 && super.state != 7) {
         this.setState((byte)6);
      } else if(super.onScreen && (super.minHorizontalGap(this.owner) <= 6 || super.verticalGap(this.owner) <= 6)) {
         super.update();
      } else {
         // too far from the owner: drop the target and jump back next to it
         super.target = null;
         super.vacateCells();
         if(!this.placeNear((byte)1, (byte)8)) {
            this.timeLeft = 0;
         }
      }

   }

   protected final void updateAppearing() {
      // Once the appearing delay is over, setDelay(0) moves it into state 1.
      if(super.isDelayOver()) {
         super.setDelay(0);
      }

   }

   protected final void strike() {
      // Hits only when the target is the neighbour in the facing direction.
      if(super.target == super.findNeighbor(super.facing, super.target)) {
         super.meleeAttack(super.target, this.getAttack(), super.facing);
      }

   }

   protected final void endAttack() {
      super.setDelay(super.attackDelay);
   }

   protected final void findTarget() {
      Unit found = null;
      Vector candidates = super.findNearbyUnits((byte)4);

      // pick a random monster among the nearby units
      while(candidates.size() > 0) {
         // Non-monsters and other companions are removed from the list, so the loop ends after at
         // most as many draws as candidates; if none qualifies or isNearTarget fails, the current
         // target is kept.
         int index = (Unit.random.nextInt() & 255) % candidates.size();
         Entity2 candidate;
         if((candidate = (Entity2)candidates.elementAt(index)) instanceof Monster && !(candidate instanceof Outpost)) {
            found = (Unit)candidate;
            break;
         }

         candidates.removeElementAt(index);
      }

      if(found != null && super.isNearTarget(found)) {
         super.target = found;
      }

   }

   public final byte getLevel() {
      return this.owner.getLevel();
   }

   public final int getBaseValue() {
      return this.owner.getBaseValue();
   }

   public final int getStat(byte index) {
      return this.owner.getStat(index);
   }

   public final boolean rollHit(Unit other) {
      return this.owner.rollHit(other);
   }

   /**
    * getAttack treats frame 4 as the one that calls getAttackPower(true).
    */
   protected final boolean isAtAttackFrame(int frame) {
      return frame == 1 || frame == 4;
   }

   public final void die() {
      this.owner = null;
      this.timeLeft = -1;
      this.setState((byte)7);
      GameState.companion = null;
      GameState.worldView.remove(this);
   }

   protected final void onBlocked() {
      // With no adjacent target it scans four directions from the facing one, turning by
      // Layout.nextDir, and attacks the first Monster found by entering state 3; otherwise the
      // superclass handles the block.
      if(super.target == null || super.manhattanDistance(super.target) > 1) {
         byte direction = super.facing;

         Entity2 neighbor;
         for(byte attempt = 0; attempt < 4; ++attempt) {
            if((neighbor = super.findNeighbor(direction, null)) != null && neighbor instanceof Monster) {
               super.target = (Unit)neighbor;
               super.setDirection(direction);
               this.setState((byte)3);
               return;
            }

            direction = Layout.nextDir[direction];
         }
      }

      super.onBlocked();
   }

   protected final boolean isTargetInRange(Entity2 candidate) {
      if(candidate == null) {
         super.target = null;
         return false;
      } else if(candidate instanceof Unit && ((Unit)candidate).state == 7) {
         super.target = null;
         return false;
      } else {
         if(candidate instanceof Monster) {
            // An adjacent monster in any of the four directions counts as in range and turns the
            // companion toward it.
            for(byte direction = 1; direction <= 4; ++direction) {
               if(super.findNeighbor(direction, candidate) == candidate) {
                  super.setDirection(direction);
                  return true;
               }
            }
         }

         return super.isTargetInRange(candidate);
      }
   }

   public final int getDefense() {
      return this.owner.getDefense();
   }

   public final short getAttack() {
      int damage = super.animFrame == 4?this.owner.getAttackPower(true):this.owner.getAttackPower(false);
      // Weakened while its owner is not, the companion deals four fifths: 50 becomes 40.
      return !this.owner.weakened && super.isWeakened?(short)((damage << 2) / 5):(short)damage;
   }
}

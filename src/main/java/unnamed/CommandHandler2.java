/*
 * Drives a hero's action animations frame by frame. Each action's effect is applied to its targets
 * when the frame equals its hitFrames entry, and some actions also script sounds, quakes, flashes
 * and messages on set frames.
 */
package unnamed;

final class CommandHandler2 extends ActionHandler {
   private final byte[] hitFrames = new byte[]{2, 2, -1, -1, 0, 10, 1, 0, 0, 1, 0, 3};
   private final byte[] patterns = new byte[]{0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 2, 0};


   CommandHandler2(Hero2 hero) {
      super(hero);
   }

   /**
    * Action 10 counts as a hit on each of frames 0 to 3. Actions 4 and 5 return before the hit
    * check. At frame 0, action 4 costs a tenth of stat 0 in health (250 costs 25) and starts
    * haste. Action 5 quakes on frames 3, 5, 7 and 9 and restores mana at frame 10.
    */
   public final boolean performFrame(byte action, int frame) {
      boolean matches = frame == this.hitFrames[action];
      switch(action) {
      case 4: {
         if(frame == 0) {
            Audio.playSound();
            int penalty = owner.getStat((byte)0) / 10;
            owner.changeHealth(-penalty);
            int base = computeBase(action);
            owner.startHaste(base);
         }

         return true;
      }
      case 5: {
         switch(frame) {
         case 3:
            Audio.playSound();
         case 5:
         case 7:
         case 9:
            GameState.worldView.quake(2, 2);
            break;
         case 10:
            int base = computeBase(action);
            owner.changeMana(base);
            break;
         default:
            break;
         }

         return true;
      }
      case 9:
         if(frame == 1) {
            GameState.worldView.quake(3, 1);
         } else if(frame == 3) {
            GameState.worldView.quake(1, 2);
         }
         break;
      case 10:
         switch(frame) {
         case 0:
         case 1:
         case 2:
         case 3:
            matches = true;
            break;
         default:
            break;
         }
         break;
      case 11:
         switch(frame) {
         case 2:
            Audio.playSound();
            Board.flash(1);
            break;
         case 3:
         case 4:
         case 5:
            GameState.worldView.add(new Message(super.owner, (byte)2, (byte)11, -1));
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

      if(matches) {
         if(!this.applyToAll(this.patterns[action], action, -1, false, false, false)) {
            return false;
         }

         this.playHitSound(action);
      }

      return true;
   }

   protected final byte getHitEffect() {
      return 2;
   }

   /**
    * Actions 4 and 5 work without a weapon, and turnsToTarget likewise leaves the hero facing its
    * current way for them.
    */
   public final boolean isEquippedFor(byte action) {
      switch(action) {
      case 4:
      case 5:
         return true;
      default:
         return this.hasWeapon();
      }
   }

   public final byte getQueueLength() {
      // Active haste raises the queue length from 2 to 6.
      return (byte)(super.owner.hasteTimer > 0?6:2);
   }

   protected final void playActionSound(byte action) {
      Audio.playSound();
   }

   public final boolean turnsToTarget(byte action) {
      switch(action) {
      case 4:
      case 5:
         return false;
      default:
         return true;
      }
   }
}

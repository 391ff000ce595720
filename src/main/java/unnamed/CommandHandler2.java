package unnamed;

final class CommandHandler2 extends ActionHandler {
   private final byte[] targetValues = new byte[]{(byte)2, (byte)2, (byte)-1, (byte)-1, (byte)0, (byte)10, (byte)1, (byte)0, (byte)0, (byte)1, (byte)0, (byte)3};
   private final byte[] actionFlags = new byte[]{(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)1, (byte)2, (byte)0, (byte)2, (byte)0};


   CommandHandler2(Hero2 hero) {
      super(hero);
   }

   public final boolean performFrame(byte skill, int value) {
      boolean matches = value == this.targetValues[skill];
      switch(skill) {
      case 4: {
         byte skillId = skill;
         CommandHandler2 handler = this;
         if(value == 0) {
            Audio.playSound();
            int penalty = handler.owner.getStat((byte)0) / 10;
            handler.owner.changeHealth(-penalty);
            int base = handler.computeBase(skillId);
            handler.owner.startHaste(base);
         }

         return true;
      }
      case 5: {
         byte skillId = skill;
         CommandHandler2 handler = this;
         switch(value) {
         case 3:
            Audio.playSound();
         case 5:
         case 7:
         case 9:
            GameState.worldView.quake(2, 2);
            break;
         case 10:
            int base = handler.computeBase(skillId);
            handler.owner.changeMana(base);
            break;
         default:
            break;
         }

         return true;
      }
      case 9:
         if(value == 1) {
            GameState.worldView.quake(3, 1);
         } else if(value == 3) {
            GameState.worldView.quake(1, 2);
         }
         break;
      case 10:
         switch(value) {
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
         switch(value) {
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
         if(!this.applyToAll(this.actionFlags[skill], skill, -1, false, false, false)) {
            return false;
         }

         this.playHitSound(skill);
      }

      return true;
   }

   protected final byte getHitEffect() {
      return 2;
   }

   public final boolean isEquippedFor(byte skill) {
      switch(skill) {
      case 4:
      case 5:
         return true;
      default:
         return this.hasWeapon();
      }
   }

   public final byte getQueueLength() {
      return (byte)(super.owner.hasteTimer > 0?6:2);
   }

   protected final void playActionSound(byte skill) {
      Audio.playSound();
   }

   public final boolean turnsToTarget(byte skill) {
      switch(skill) {
      case 4:
      case 5:
         return false;
      default:
         return true;
      }
   }
}

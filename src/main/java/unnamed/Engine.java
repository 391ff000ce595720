/*
 * Title menu kept as one lazily built instance, with eight entries whose label is drawn under the
 * logo. Keys go first to any open child screen, then to navigation, which steps past entry 1 when
 * no save slot is loaded and entry 6 when extras are off, then to confirm, which opens the
 * matching sub-screen as child. The exit prompt reports back through onChoice. paint draws the
 * label only while drawn is false, and tick clears drawn once fadeStep passes 8.
 */
package unnamed;

import rpg.Assets;
import rpg.Flags;
import rpg.Layout;
import rpg.RPGHeroEx;

public final class Engine extends Draw implements Layout {
   private static Engine instance = null;

   public static Engine getInstance() {
      if(instance == null) {
         instance = new Engine();
      }

      return instance;
   }

   /**
    * Drops the instance and the loaded slot data so the next getInstance rebuilds the menu from
    * current state.
    */
   public static void resetInstance() {
      if(instance != null) {
         instance = null;
      }

      GameState.slotData = null;
      System.gc();
      Runtime.getRuntime().gc();
   }

   public Engine() {
      super(null, (byte)8);
      super.selectedIndex = ((byte)(GameState.slotsLoaded > 0?1:0));
      super.refresh();
   }

   final boolean handleKey(int action, int keyCode) {
      if(super.handleChild(action, keyCode)) {
         return true;
      } else if(super.navigate(action, keyCode)) {
         // skip entries that are not available
         while(super.selectedIndex == 1 && GameState.slotsLoaded <= 0 || super.selectedIndex == 6 && ExtrasScreen.status.equals("off")) {
            if(action != 5 && keyCode != 54) {
               --super.selectedIndex;
            } else {
               ++super.selectedIndex;
            }
         }

         super.refresh();
         return true;
      } else if(Draw.isConfirmKey(action, keyCode)) {
         byte index = super.selectedIndex;
         switch(index) {
         case 0:
         case 1:
            super.child = new SlotMenu(this, index);
            break;
         case 2:
            super.child = new SlotMenu(this, index);
            break;
         case 3:
            super.child = new SettingsScreen(this, false);
            break;
         case 4:
            super.child = new SkillPanel(this, false);
            break;
         case 5:
            super.child = new AboutScreen(this);
            break;
         case 6:
            super.child = new ExtrasScreen(this);
            break;
         case 7:
            super.child = new OptionPicker(this, Layout.exitPromptText, (byte)3, false, true);
            break;
         default:
            break;
         }

         return true;
      } else {
         return false;
      }
   }

   final void onChoice(byte command, byte choice) {
      super.closeChild();
      // Only a choice of 0 on the exit prompt (command 3) while entry 7 is selected ends the
      // application.
      if(command == 3 && choice == 0) {
         switch(super.selectedIndex) {
         case 7:
            RPGHeroEx.instance.destroyApp(true);
            break;
         default:
            break;
         }
      }
   }

   protected final void paint(Canvas2 canvas) {
      GameScreen2.getInstance();
      Flags.drawLogo(canvas);
      if(!super.drawn) {
         this.paintMenu(canvas);
      }

   }

   protected final void paintMenu(Canvas2 canvas) {
      if(super.fadeStep < 8) {
         // Grey rises 30 per step, from black at step 0 to 210 at step 7, then white from step 8.
         int level = 30 * super.fadeStep;
         canvas.setColor(level, level, level);
      } else {
         canvas.setColor(16777215);
      }

      int y = Flags.centerY + (Flags.centerY >> 1) - 3;
      canvas.drawImage(Assets.titleImage, Flags.centerX, y, 17);
      TextRenderer.drawTextAligned(canvas, Flags.centerX, y + 3, Assets.menuText.getFrame(super.selectedIndex), 0, 1);
   }

   // the label fades in frame by frame: it is the per-frame overlay
   protected final void paintCursor(Canvas2 canvas) {
      this.paintMenu(canvas);
   }

   protected final void tick() {
      if(super.fadeStep > 8) {
         super.drawn = false;
      }

   }
}

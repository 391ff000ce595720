package unnamed;

import rpg.Assets;
import rpg.Display;
import rpg.Flags;
import rpg.Layout;
import rpg.RPGHeroEx;

public final class Engine extends Draw implements Display {
   private static Engine instance = null;

   public static Engine getInstance() {
      if(instance == null) {
         instance = new Engine();
      }

      return instance;
   }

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
      super.selected = ((byte)(GameState.slotsLoaded > 0?1:0));
      super.rebuildMenu();
   }

   final boolean handleKey(int action, int keyCode) {
      if(super.handleSoftKey(action, keyCode)) {
         return true;
      } else if(super.handleNavKey(action, keyCode)) {
         // skip entries that are not available
         while(super.selected == 1 && GameState.slotsLoaded <= 0 || super.selected == 6 && ExtrasScreen.status.equals("off")) {
            if(action != 5 && keyCode != 54) {
               --super.selected;
            } else {
               ++super.selected;
            }
         }

         super.rebuildMenu();
         return true;
      } else if(Draw.isMenuKey(action, keyCode)) {
         byte index = super.selected;
         switch(index) {
         case 0:
         case 1:
            super.subScreen = new GameStartScreen(this, index);
            break;
         case 2:
            super.subScreen = new GameStartScreen(this, index);
            break;
         case 3:
            super.subScreen = new SettingsScreen(this, false);
            break;
         case 4:
            super.subScreen = new HelpScreen(this, false);
            break;
         case 5:
            super.subScreen = new AboutScreen(this);
            break;
         case 6:
            super.subScreen = new ExtrasScreen(this);
            break;
         case 7:
            super.subScreen = new ConfirmScreen(this, Layout.exitPromptText, (byte)3, false, true);
            break;
         default:
            break;
         }

         return true;
      } else {
         return false;
      }
   }

   final void handleCommand(byte command, byte choice) {
      super.closeMenu();
      if(command == 3 && choice == 0) {
         switch(super.selected) {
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
         int level = 30 * super.fadeStep;
         canvas.setColor(level, level, level);
      } else {
         canvas.setColor(16777215);
      }

      int y = Flags.centerY + (Flags.centerY >> 1) - 3;
      canvas.drawImage(Assets.titleImage, Flags.centerX, y, 17);
      TextRenderer.drawTextAligned(canvas, Flags.centerX, y + 3, Assets.menuText.get(super.selected), 0, 1);
   }

   protected final void tick() {
      if(super.fadeStep > 8) {
         super.drawn = false;
      }

   }
}

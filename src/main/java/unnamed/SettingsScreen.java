/*
 * Shows and edits seven game settings: music, effects and vibration toggles, a four-step frame
 * rate, a four-step camera mode, a two-way star key action and a tips toggle. handleKey offers
 * input to a child first. Then the previous and next keys step the selected row's value, and
 * activateOption applies it. Values live in static GameEngine fields, which paint only reads back
 * while highlighting the selected row. Action -7 saves the settings and returns focus to the
 * parent list.
 */
package unnamed;

import rpg.Assets;
import rpg.Layout;
import rpg.Flags;
import rpg.GameEngine;

final class SettingsScreen extends CharacterScreen {
   /**
    * Chooses the layout below the in-game list instead of the full-screen one, and which parent
    * row regains focus on exit.
    */
   private boolean inGame;
   private boolean modal;

   SettingsScreen(Draw draw, boolean inGame) {
      super(draw, (byte)7);
      this.inGame = inGame;
      this.modal = true;
   }

   final boolean handleKey(int action, int raw) {
      // A child screen gets the key first and consumes it if handled.
      if (this.handleChild(action, raw)) {
         return true;
      } else if (Draw.isCancelKey(action, raw) || Draw.isConfirmKey(action, raw)) {
         // Only action -7 leaves the screen; other cancel or confirm keys are consumed with no
         // effect. A failed save is ignored, so leaving still works.
         if (action == -7) {
            try {
               GameEngine.getInstance().saveSettings();
            } catch (Exception e) {
            }

            Draw.needsRedraw = false;
            // Returns focus to the parent's settings row: Strings.ROW_SETTINGS in game and row 3
            // otherwise.
            this.parent.selectedIndex = (byte) (this.inGame ? Strings.ROW_SETTINGS : 3);
            this.parent.closeChild();
         }

         return true;
      } else if (Draw.isPrev(action, raw)) {
         // Rows 0, 1, 4 and 6 are not stepped here; activateOption flips them, so either direction
         // toggles a boolean.
         switch(this.selectedIndex) {
         case -100:
            GameEngine.volume = cycleIndex(GameEngine.volume, (byte)10);
            break;
         case 2:
            GameEngine.frameRateIndex = cycleIndex(GameEngine.frameRateIndex, (byte)4);
            break;
         case 3:
            GameEngine.cameraMode = cycleIndex(GameEngine.cameraMode, (byte)4);
            break;
         case 5:
            GameEngine.starKeyAction = cycleIndex(GameEngine.starKeyAction, (byte)2);
            break;
         }

         // Rows 2, 3 and 5 were already stepped, so activateOption only applies the new frame rate
         // or refreshes.
         this.activateOption(this.selectedIndex);
         return true;
      } else if (Draw.isNext(action, raw)) {
         switch(this.selectedIndex) {
         case -100: {
            // Wraps forward, so volume 9 becomes 0; activateOption then applies it again.
            Audio.setVolume(GameEngine.volume = (byte)((GameEngine.volume + 1) % 10));
            break;
         }
         case 2: {
            GameEngine.frameRateIndex = (byte)((GameEngine.frameRateIndex + 1) % 4);
            break;
         }
         case 3: {
            GameEngine.cameraMode = (byte)((GameEngine.cameraMode + 1) % 4);
            break;
         }
         case 5: {
            GameEngine.starKeyAction = (byte)((GameEngine.starKeyAction + 1) % 2);
         }
         }

         this.activateOption(this.selectedIndex);
         return true;
      } else {
         return this.navigate(action, raw);
      }
   }

   // Steps one value back, wrapping around at zero.
   private static byte cycleIndex(byte value, byte count) {
      // Adding count first keeps the sum non-negative: value 0 with count 4 gives 3, and value 2
      // gives 1.
      return (byte)((value + count - 1) % count);
   }

   private void activateOption(byte option) {
      this.refresh();
      switch(option) {
      // Volume 0 stops audio; otherwise music restarts if enabled, or sound 0 plays with
      // Audio.expiresAt set 3000 ms ahead.
      case -100:
         Audio.setVolume(GameEngine.volume);
         if (GameEngine.volume == 0) {
            Audio.stop();
         } else if (GameEngine.musicEnabled) {
            Audio.expiresAt = 0L;
            Audio.playMusic();
         } else {
            Audio.play((byte)0, false);
            Audio.expiresAt = System.currentTimeMillis() + 3000L;
         }
         break;
      case 0:
         // Flips the flag and stops audio only when music has just been turned off.
         if(!(GameEngine.musicEnabled = !GameEngine.musicEnabled)) {
            Audio.stop();
         }
         break;
      case 1:
         // Flips the flag and plays a sound only when effects have just been turned on.
         if(GameEngine.effectsEnabled = !GameEngine.effectsEnabled) {
            Audio.playSound();
         }
         break;
      case 2:
         // Applies the index already stepped in handleKey; rows 3 and 5 need nothing beyond the
         // refresh.
         GameEngine.setFrameRateIndex(GameEngine.frameRateIndex);
         break;
      case 4:
         GameEngine.vibrationEnabled = !GameEngine.vibrationEnabled;
         GameEngine.vibrate();
         break;
      case 6:
         GameEngine.tipsEnabled = !GameEngine.tipsEnabled;
         break;
      default:
         break;
      }
      return;
   }

   protected final void paint(Canvas2 g) {
      int top = Flags.centerY;
      // In game, rows start where drawList ends below the compact panel. Otherwise they start 60
      // pixels above centre on screens at most 208 high, and 32 above on larger ones.
      if(this.inGame) {
         this.drawCompact(g, false, false, true, false);
         top = this.drawList(g, -1, Layout.listWidth - 2, false);
      } else {
         Flags.drawBackground(g, true);
         if(Flags.screenHeight <= 208) {
            top -= 60;
         } else {
            top -= 32;
         }
      }

      g.setColor(14597755);
      TextRenderer.drawTextAligned(g, Flags.centerX, Layout.footerY, Assets.texts.getFrame(7), 0, 1);
      int x = Flags.centerX - 75;
      g.setColor(16777215);
      int i = 0;

      // Labels sit 15 pixels apart from top, using text frames 16 to 22.
      for(int y = top; i < 7; y += 15) {
         TextRenderer.drawText(g, x, y, Assets.texts.getFrame(i + 16), 0);
         ++i;
      }

      // Values are centred 57 pixels right of centre; the selected value draws white (16777215)
      // and the rest in 12630160.
      int valueX = Flags.centerX + 24 + 25 + 8;
      drawOption(g, valueX, top, GameEngine.musicEnabled, (byte)0);
      drawOption(g, valueX, top + 14 + 1, GameEngine.effectsEnabled, (byte)1);
      g.setColor(this.selectedIndex == 2?16777215:12630160);
      // Frame rate indexes 0 to 3 select frames 23 to 26.
      TextRenderer.drawTextAligned(g, valueX, top + 1 + 28 + 2, Assets.texts.getFrame(23 + GameEngine.frameRateIndex), 0, 1);
      int saveY = top + 1 + 42 + 2;
      // Camera mode 0 shows frame 38, the same frame as an off toggle, left-aligned; modes 1 to 3
      // show their number centred.
      if(GameEngine.cameraMode == 0) {
         g.setColor(this.selectedIndex == 3?16777215:12630160);
         TextRenderer.drawText(g, Flags.centerX + 24 + 25, saveY + 1, Assets.texts.getFrame(38), 0);
      } else {
         g.setColor(this.selectedIndex == 3?16777215:12630160);
         TextRenderer.drawTextAligned(g, valueX, saveY, (new StringBuffer()).append("").append(GameEngine.cameraMode).toString().getBytes(), 0, 1);
      }

      drawOption(g, valueX, top + 56 + 4, GameEngine.vibrationEnabled, (byte)4);
      g.setColor(this.selectedIndex == 5?16777215:12630160);
      // Star key values 0 and 1 select frames 35 and 36, while tips use the on/off frames 37 and
      // 38 as drawOption does.
      TextRenderer.drawTextAligned(g, valueX, top + 70 + 6, Assets.texts.getFrame(35 + GameEngine.starKeyAction), 0, 1);
      g.setColor(this.selectedIndex == 6?16777215:12630160);
      TextRenderer.drawTextAligned(g, valueX, top + 84 + 6, Assets.texts.getFrame(GameEngine.tipsEnabled?37:38), 0, 1);
      Draw.drawSoftKeys(g, 2);
   }

   protected final void paintCursor(Canvas2 g) {
      // Spaces rows 15 pixels apart. Out of game on a screen taller than 208, row 0 gives centerY
      // + 4 - 45 + 14 + 3 = centerY - 24.
      int y = Flags.centerY + 4 + 15 * (this.selectedIndex - 3) + (this.inGame? -24 : 14);
      if(Flags.screenHeight <= 208 && !this.inGame) {
         y -= 28;
      }

      if(this.inGame) {
         y += 17;
      } else {
         y += 3;
      }

      Draw.drawArrows(g, Flags.centerX + 21, y, 69, 16777215, false);
   }

   /**
    * Shows frame 37 when on and 38 when off, white when its row is selected.
    */
   private void drawOption(Canvas2 g, int x, int y, boolean on, byte index) {
      g.setColor(this.selectedIndex == index?16777215:12630160);
      TextRenderer.drawTextAligned(g, x, y + 1, Assets.texts.getFrame(on?37:38), 0, 1);
   }
}

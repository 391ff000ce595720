/*
 * Runs the equipment screen, where a cursor over slots 0 to 6 (slot 6 alone below the others)
 * picks a slot to fill or clear. Whenever needsReload is set, paint rebuilds the static slotMap
 * and fittingItems caches. handleKey and onChoice then read fittingItems to decide between opening
 * a SlotScreen, offering a picker or showing a message. The first paint only shows a hint and arms
 * justOpened, so the next key press just dismisses it. canEquip applies the same class rules that
 * paint uses to choose bank ids.
 */
package unnamed;

final class CellCheck extends GameScreen4 {
   private boolean justOpened = false;


   public CellCheck(Draw parent) {
      super(parent, (byte)7, (byte)3, (byte)3);
      needsReload = true;
   }

   /**
    * Drops the four static caches. paint only rebuilds them while needsReload is set, and
    * handleKey reads fittingItems, so a reload has to happen before the screen is used again.
    */
   public static void clearCaches() {
      if(slotMap != null) {
         slotMap = null;
      }

      if(fittingItems != null) {
         fittingItems = null;
      }

      if(savedValues != null) {
         savedValues = null;
      }

      if(colorTable != null) {
         colorTable = null;
      }

   }

   /**
    * An open child gets the key first. Directions accept either a keypad digit (key code 52 is
    * '4', 54 '6', 50 '2', 56 '8') or the matching action value, and unmatched keys are still
    * reported as handled.
    */
   final boolean handleKey(int action, int keyCode) {
      if(this.handleChild(action, keyCode)) {
         return true;
      } else if(this.justOpened) {
         this.justOpened = false;
         return true;
      } else if(Draw.isCancelKey(action, keyCode)) {
         if(this.parent instanceof Strings) {
            this.parent.selectedIndex = 2;
         }

         this.parent.closeChild();
         return true;
      } else if(Draw.isConfirmKey(action, keyCode)) {
         byte slot = this.cursor;
         if(GameState.player.getEquipped(slot) == null) {
            // Slot 5 can only be filled by a class that isSpecialClass accepts. Except for hero
            // class 2, it also needs an item in slot 3, and each refusal shows its own message.
            if(this.cursor == 5) {
               if(!GameState.isSpecialClass()) {
                  this.showMessage(Strings.textTable.getFrame(38));
                  return true;
               }

               if(GameState.heroClass != 2 && GameState.player.getEquipped((byte)3) == null) {
                  this.showMessage(Strings.textTable.getFrame(59));
                  return true;
               }
            }

            // A null entry means no bank applies to this slot for the class, or the bank lookup
            // found nothing.
            if(fittingItems[this.cursor] != null) {
               this.child = new SlotScreen(this, this.cursor);
            } else {
               this.showMessage(Strings.textTable.getFrame(60));
            }
         } else {
            // An occupied slot offers a two-entry picker when replacements exist. Otherwise it
            // offers only a confirmation built with 3, the tag that onChoice treats as unequip.
            if(fittingItems[this.cursor] != null) {
               this.child = new OptionPicker(this, Strings.textTable.getFrames(65, 66), 1);
            } else {
               this.child = new OptionPicker(this, Strings.textTable.getFrame(67), (byte)3, true);
            }
         }

         return true;
      } else {
         if(keyCode == 52 || action == 2) {
            return this.stepCursorHorizontal((byte)3);
         } else if(keyCode == 54 || action == 5) {
            return this.stepCursorHorizontal((byte)4);
         } else if(keyCode == 50 || action == 1) {
            return this.stepCursorGrid((byte)3);
         } else if(keyCode == 56 || action == 6) {
            return this.stepCursorGrid((byte)4);
         }

         return true;
      }
   }

   final void onChoice(byte tag, byte option) {
      this.closeChild();
      if(tag == 6) {
         if(option == 0) {
            if(fittingItems[this.cursor] != null) {
               this.child = new SlotScreen(this, this.cursor);
            }

            return;
         }

         if(option == 1) {
            this.child = new OptionPicker(this, Strings.textTable.getFrame(67), (byte)3, true, true);
            return;
         }
      } else if(tag == 3 && option == 0) {
         // After unequipping, the hero sprite part is reloaded if spriteParts maps the slot to a
         // non-negative entry. needsReload makes the next paint refetch the slots and fitting
         // items.
         byte slot = this.cursor;
         Hero2 hero;
         (hero = GameState.player).unequipSlot(slot);
         hero.recalculateStats();
         byte tableSlot;
         if((tableSlot = spriteParts[slot]) >= 0) {
            rpg.Assets.loadHeroPart(rpg.Assets.partSheets, tableSlot);
         }

         needsReload = true;
         this.showMessage(Strings.textTable.getFrame(68));
      }

   }

   /**
    * Moves left (3) or right (4) within a row of three, wrapping at the row ends: right from 2
    * gives 0, and left from 3 gives 5. From slot 6, left lands on 3, and right falls through to
    * the decrement, giving 5.
    */
   private boolean stepCursorHorizontal(byte direction) {
      if(direction == 4) {
         if(this.cursor != 6) {
            if(this.cursor % 3 == 2) {
               this.cursor = (byte)(this.cursor - 2);
               return true;
            }

            ++this.cursor;
            return true;
         }
      } else {
         if(this.cursor == 6) {
            this.cursor = 3;
            return true;
         }

         if(this.cursor % 3 == 0) {
            this.cursor = (byte)(this.cursor + 2);
            return true;
         }
      }

      --this.cursor;
      return true;
   }

   /**
    * Moves by columns and keeps the cursor in 0 to 6. With three columns, down from 5 gives 8,
    * which clamps to 6, and down from 6 gives 9, which wraps to 1. Up from 6 goes to 4, up from 1
    * gives -2, which wraps to 6, and up from 0 or 2 lands on 1.
    */
   private boolean stepCursorGrid(byte direction) {
      if(direction == 4) {
         this.cursor = (byte)(this.cursor + columns);
         if(this.cursor > 8) {
            this.cursor = 1;
         }

         if(this.cursor > 6) {
            this.cursor = 6;
         }
      } else {
         if(this.cursor == 6) {
            this.cursor = 4;
         } else {
            this.cursor = (byte)(this.cursor - columns);
         }

         if(this.cursor == -2) {
            this.cursor = 6;
         } else if(this.cursor < 0) {
            this.cursor = 1;
         }
      }

      return true;
   }

   protected final void paint(Canvas2 graphics) {
      // On the first paint, the hint is marked as seen and settings are saved before the hint
      // panel is drawn in place of the equipment view.
      if(!GameState.equipHintShown) {
         GameState.equipHintShown = true;
         rpg.GameEngine.getInstance().saveSettings();
         this.justOpened = true;
         GameState.hintMessage = rpg.Assets.labels.getFrame(13);
         BorderedPanel.drawFrame(graphics, originX, originY, rpg.Layout.panelWidth, 174);
         graphics.setColor(15723216);
         graphics.drawRect(originX, originY, rpg.Layout.panelWidth - 1, 173);
         graphics.setColor(3550755);
         if(GameState.hintMessage != null) {
            TextRenderer.drawTextScaled(graphics, originX + 10, originY + 10, rpg.Layout.panelWidth - 10, 1, GameState.hintMessage);
         }
      } else {
         if(needsReload) {
            slotMap = new byte[7];

            for(int i = 0; i < 7; ++i) {
               slotMap[i] = (byte)-1;
            }

            slotMap = GameState.getMainBank().getEquippedSlots();
            fittingItems = new byte[7][];

            // Bank ids follow canEquip: slots 0, 4 and 6 use slot+8, or one higher for an even
            // class, so slot 4 gives 12 or 13. Slots 1 and 2 use 10 and 11, slot 3 depends on the
            // class, and slot 5 has banks only for classes 1, 2 and 3.
            for(byte slot = 0; slot < 7; ++slot) {
               byte bankId = -1;
               byte variant = -1;
               byte[] data;
               // slots without a bank for the current mode skip loading
               load: {
                  switch(slot) {
                  case 0:
                  case 4:
                  case 6:
                     bankId = (byte)(slot + 8);
                     if(GameState.isEvenClass()) {
                        ++bankId;
                     }
                     break;
                  case 1:
                     bankId = 10;
                     break;
                  case 2:
                     bankId = 11;
                     break;
                  case 3:
                     switch(GameState.heroClass) {
                     case 0:
                        bankId = 0;
                        variant = 1;
                        break;
                     case 1:
                     case 5:
                        bankId = 4;
                        break;
                     case 2:
                        bankId = 2;
                        variant = 3;
                        break;
                     case 3:
                        bankId = 5;
                        break;
                     case 4:
                        bankId = 6;
                        break;
                     default:
                        break;
                     }
                     break;
                  case 5:
                     switch(GameState.heroClass) {
                     case 1:
                        bankId = 4;
                        break;
                     case 2:
                        bankId = 7;
                        break;
                     case 3:
                        bankId = 5;
                        break;
                     default:
                        data = null;
                        break load;
                     }
                     break;
                  default:
                     break;
                  }

                  data = GameState.getMainBank().findSlots(bankId, variant, true, GameState.player.getLevel());
               }

               if(data != null) {
                  fittingItems[slot] = new byte[data.length];
                  fittingItems[slot] = data;
               }
            }

            saveValues();
            needsReload = false;
         }

         byte selected;
         Item item = itemFor(selected = this.cursor);
         drawEquipment(graphics, selected, item, false, this.cursor == 5);
      }

   }

   /**
    * Cells are 15 pixels apart inside a centred 122-pixel block, and the middle column sits 7
    * pixels higher. Slot 6 is drawn under the middle column, so cursor 4 lands 15 right and 32
    * down from the block origin, and cursor 6 at 15 and 47.
    */
   protected final void paintCursor(Canvas2 graphics) {
      int row = this.cursor / columns;
      int column = this.cursor % columns;
      int x = originX + (rpg.Layout.panelWidth - 122 >> 1) + column * 15;
      int y = originY + 24 + row * 15 + (column == 1?-7:0);
      if(row == 2) {
         x = originX + (rpg.Layout.panelWidth - 122 >> 1) + 15;
         y = originY + 24 + 30 - 7;
      }

      if(!this.justOpened) {
         drawSelection(graphics, x, y, 13, 13);
      }

   }

   /**
    * Kinds 8, 12 and 14 suit only classes that isEvenClass rejects, and 9, 13 and 15 only those it
    * accepts. Kinds 10 and 11 suit every class, and other kinds depend on heroClass; class 2, for
    * example, takes kinds 2, 3 and 7.
    */
   public static boolean canEquip(Item item) {
      switch(item.kind) {
      case 8:
      case 12:
      case 14:
         if(!GameState.isEvenClass()) {
            return true;
         }

         return false;
      case 9:
      case 13:
      case 15:
         return GameState.isEvenClass();
      case 10:
      case 11:
         return true;
      default:
         switch(GameState.heroClass) {
         case 0:
            if(item.kind == 0 || item.kind == 1) {
               return true;
            }
            break;
         case 1:
         case 5:
            if(item.kind == 4) {
               return true;
            }
            break;
         case 2:
            if(item.kind == 2 || item.kind == 3 || item.kind == 7) {
               return true;
            }
            break;
         case 3:
            if(item.kind == 5) {
               return true;
            }
            break;
         case 4:
            if(item.kind == 6) {
               return true;
            }
         }

         return false;
      }
   }
}

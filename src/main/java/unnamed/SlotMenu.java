/*
 * Lists three save slots. The mode given at construction decides what confirming a slot does. Mode
 * 0 asks before overwriting an occupied slot and then opens SlotConfirmScreen. Mode 1 copies the
 * slot's header bytes into GameState and queues the game start. Mode 2 loads the slot and opens
 * OptionsMenu. onChoice receives the answer to the tag-3 OptionPicker. drawSlotInfo decodes the
 * selected slot's bytes for the info panel and also writes several of them into GameState.
 */
package unnamed;

final class SlotMenu extends Draw {

  /**
   * Updated with the selected slot's rank every time the info panel is painted.
   */
  public static int lastRank = 0;
  private byte mode = 0;
  private byte title[];

  public SlotMenu(Draw draw, byte mode) {
    super(draw, (byte) 3);
    this.mode = mode;

    switch (this.mode) {
    case 0:
      title = rpg.Assets.saveText.getFrame(0);
      break;
    case 1:
      title = rpg.Assets.menuText.getFrame(1);

      // Slot 0 is the default; only a positive activeSlot replaces it.
      if (GameState.activeSlot > 0) {
        this.selectedIndex = GameState.activeSlot;
      }

      // If the chosen slot is empty, the first occupied slot among 0–2 is selected, or slot 0 if
      // none is occupied.
      if (GameState.slotData[this.selectedIndex] == null) {
        byte slot = 0;
        this.selectedIndex = 0;

        while (slot < 3) {
          if (GameState.slotData[slot] != null) {
            this.selectedIndex = slot;
            break;
          }
          slot++;
        }
      }
      break;
    case 2:
      // The notice shows once. The flag is cleared and the settings saved so that it stays
      // shown-once after a restart.
      if (GameState.autoSaveNoticeDue) {
        child = new MessageScreen(this, rpg.Layout.autoSaveNotice, '\0');
        GameState.autoSaveNoticeDue = false;
        rpg.GameEngine.getInstance().saveSettings();
      }

      title = rpg.Assets.optionText.getFrame(12);
      break;
    }
  }

  final boolean handleKey(int action, int raw) {
    if (handleChild(action, raw)) {
      return true;
    }

    if (Draw.isCancelKey(action, raw)) {
      // Telling the parent which mode this was lets its selection return to the matching row.
      parent.selectedIndex = mode;
      parent.closeChild();
      return true;
    }

    if (Draw.isConfirmKey(action, raw)) {
      if (mode == 1) {
        if (GameState.slotData[selectedIndex] == null) {
          child = new MessageScreen(this, rpg.Assets.saveText.getFrame(5),
              '\0');
        } else {
          GameState.activeSlot = selectedIndex;
          // Bytes 13, 16 and 17 of the slot record set the hero class, the newGamePlus count and
          // the pending flags for the game start.
          GameState.heroClass = GameState.slotData[GameState.activeSlot][13];
          GameState.newGamePlus = GameState.slotData[GameState.activeSlot][16];
          GameState.pendingFlags = GameState.slotData[GameState.activeSlot][17];
          GameState.queueGameStart(1);
        }
      } else if (mode == 0) {
        if (GameState.slotData[selectedIndex] != null) {
          child = new OptionPicker(this, rpg.Assets.saveText.getFrame(8),
              (byte) 3, false, true);
          // The picker opens on its second option, so a stray confirm does not accept the
          // overwrite.
          child.selectedIndex = 1;
        } else {
          confirmSlot();
        }
      } else if (mode == 2) {
        if (GameState.slotData[selectedIndex] != null) {
          GameState.activeSlot = selectedIndex;
          GameState.createBanks();
          GameState.initSlots();
          GameState.loadGame(false);
          child = new OptionsMenu(this);
        }
      }

      return true;
    }

    return navigate(action, raw);
  }

  final void onChoice(byte tag, byte value) {
    closeChild();

    // Only value 0 (the picker's first option) acts. Mode 0 resets money and then confirms the
    // slot. Mode 2 loads the game and swaps the parent's screen for a MainMenu.
    if (tag == 3 && value == 0) {
      if (mode == 0) {
        GameState.money = 0;
        confirmSlot();
      } else if (mode == 2) {
        closeChild();
        child = new MessageScreen(this, rpg.Assets.optionText.getFrame(14));
        GameState.createBanks();
        GameState.loadGame(true);
        Audio.reset();
        parent.closeChild();
        parent.child = new MainMenu(parent);
      }
    }
  }

  private void confirmSlot() {
    GameState.activeSlot = selectedIndex;
    child = new SlotConfirmScreen(this);
  }

  protected final void paint(Canvas2 gc) {
    rpg.Flags.drawBackground(gc, true);
    gc.setColor(14597755);
    TextRenderer.drawTextAligned(gc, rpg.Flags.centerX,
        rpg.Layout.titleY, title, 0, 1);

    int width = rpg.Layout.slotListWidth;

    for (byte i = 0; i < 3; i++) {
      int y = originY + 16 + i * 15;

      // Subtraction binds tighter than >>, so this centres the list: a screen 240 wide with a list
      // 200 wide gives x = 20.
      Draw.drawBox(gc, rpg.Flags.screenWidth - width >> 1, y,
          width, 14, selectedIndex == i ? 6684672 : 3550755,
              selectedIndex == i ? 12386304 : 7027456);
      gc.setColor(selectedIndex == i ? 16777215 :
          GameState.slotData[i] == null ? 8355711 : 12630160);
      TextRenderer.drawTextAligned(gc, rpg.Flags.centerX, y - 1,
          rpg.Rand.concat(rpg.Assets.menuText.getFrame(27), (" " + (i + 1)).getBytes()), 0, 1);
    }

    int x = rpg.Flags.screenWidth - width >> 1;
    int y = originY + 68;
    int height = 70;

    Draw.drawBox(gc, x, y, width, height, 3550755, 7027456);
    drawSlotInfo(gc, x, y);

    if (child == null) {
      Draw.drawSoftKeys(gc, 3);
    }
  }

  private void drawSlotInfo(Canvas2 gc, int x, int y) {
    // The slot record holds the class at byte 13, level at 14, rank at 15, the life count at 16
    // and flags at 17. Play time is a long from byte 18, and the name length is at 26 with the
    // name from 27 on.
    byte slotVal[] = GameState.slotData[selectedIndex];

    if (slotVal == null) {
      gc.setColor(12630160);
      TextRenderer.drawText(gc, x + 4, y + 4, rpg.Assets.menuText.getFrame(28), 0);
      return;
    }

    byte gameMode = GameState.heroClass = slotVal[13];

    int boxX = x + 3;
    int boxY = y + 3;

    gc.setColor(Draw.classColors[gameMode]);
    Draw.fillRect(gc, boxX, boxY, 22, 14);
    gc.drawImage(rpg.Assets.modeIcons[GameState.heroClass], boxX + 6, boxY + 1, 20);
    gc.setColor(16777215);
    TextRenderer.drawText(gc, boxX + 26, boxY + 1, rpg.Assets.gameText.getFrame(gameMode + 1), 0);

    byte level = slotVal[14];

    gc.setColor(14597755);
    TextRenderer.drawText(gc, boxX + 165, boxY + 1, rpg.Assets.gameText.getFrame(10), 0);
    Draw.drawNumber(gc, level, boxX + 197, boxY + 5, 4, 0);

    byte rank;

    lastRank = rank = slotVal[15];
    Draw.drawRank(gc, rank, boxX + 210, boxY + 5);

    GameState.playTime = rpg.Rand.readLong(slotVal, 18);

    // The seconds value is split without zero padding, so 3725 shows as 1:2:5.
    int seconds = (int) (GameState.playTime % 60);
    int minutes = (int) ((GameState.playTime / 60) % 60);
    int hours = (int) (GameState.playTime / 3600);

    int timeY = y + 30 + 5;

    gc.setColor(16777215);
    TextRenderer.drawText(gc, boxX + 4, timeY, rpg.Assets.saveText.getFrame(6), 0);
    TextRenderer.drawText(gc, boxX + 174, timeY, ("" + hours
        + ":" + minutes + ":" + seconds).getBytes(),
        0);

    byte heroNameBin[] = new byte[slotVal[26]];

    System.arraycopy(slotVal, 27, heroNameBin, 0,
        heroNameBin.length);

    TextRenderer.drawTextAligned(gc, rpg.Flags.centerX, y + 15 + 5, heroNameBin,
        0, 1);

    int lives = GameState.newGamePlus = slotVal[16];

    // One icon is drawn per life plus one, so a stored 0 shows a single icon.
    lives++;

    int iconWidth = rpg.Assets.lifeIcon.getWidth();
    int lifeWidth = lives * iconWidth;

    // This adds (lives - 1) * 2 for 2-pixel gaps, so three icons 10 wide span 34 pixels before
    // centring.
    lifeWidth += lives - 1 << 1;
    int lifeX = rpg.Flags.screenWidth - lifeWidth >> 1;
    int lifeY = y + 45 + 3;
    for (int i = 0; i < lives; i++) {
      gc.drawImage(rpg.Assets.lifeIcon, lifeX + i
          * (iconWidth + 2), lifeY, 20);
    }

    GameState.pendingFlags = slotVal[17];
  }
}

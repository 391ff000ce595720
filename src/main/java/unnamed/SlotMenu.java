package unnamed;

final class SlotMenu extends Scene {

  public static int lastValue = 0;
  private byte mode = 0;
  private byte icon[];

  public SlotMenu(Draw draw, byte mode) {
    super(draw, (byte) 3);
    this.mode = mode;

    switch (this.mode) {
    case 0:
      icon = rpg.Resources.saveText.get(0);
      break;
    case 1:
      icon = rpg.Resources.menuText.get(6);

      if (GameState.activeSlot > 0) {
        this.selection = GameState.activeSlot;
      }

      if (GameState.slotData[this.selection] == null) {
        byte t = 0;
        this.selection = 0;

        while (t < 3) {
          if (GameState.slotData[t] != null) {
            this.selection = t;
            break;
          }
          t++;
        }
      }
      break;
    case 2:
      if (GameState.autoSaveEnabled) {
        overlay = new MessageScreen(this, rpg.Layout.autoSaveNotice, '\0');
        GameState.autoSaveEnabled = false;
        rpg.Settings.save();
      }

      icon = rpg.Resources.optionText.get(12);
      break;
    }
  }

  final boolean onClick(int x, int y) {
    if (handleOverlay(x, y)) {
      return true;
    }

    if (Draw.hitBack(x, y)) {
      parent.selection = mode;
      parent.closeOverlay();
      return true;
    }

    if (Draw.hitSelect(x, y)) {
      if (mode == 1) {
        if (GameState.slotData[selection] == null) {
          overlay = new MessageScreen(this, rpg.Resources.saveText.get(5),
              '\0');
        } else {
          GameState.activeSlot = selection;
          GameState.gameMode = GameState.slotData[GameState.activeSlot][13];
          GameState.retries = GameState.slotData[GameState.activeSlot][16];
          GameState.pendingFlags = GameState.slotData[GameState.activeSlot][17];
          GameState.queueSlotAction(1);
        }
      } else if (mode == 0) {
        if (GameState.slotData[selection] != null) {
          overlay = new OptionPicker(this, rpg.Resources.saveText.get(8),
              (byte) 3, false, true);
          overlay.selection = 1;
        } else {
          confirmSlot();
        }
      } else if (mode == 2) {
        if (GameState.slotData[selection] != null) {
          GameState.activeSlot = selection;
          GameState.createBanks();
          GameState.initSlots();
          GameState.loadGame(false);
          overlay = new OptionsMenu(this);
        }
      }

      return true;
    }

    return handleNavigation(x, y);
  }

  final void onEvent(byte type, byte param) {
    closeOverlay();

    if (type == 3 && param == 0) {
      if (mode == 0) {
        GameState.score = 0;
        confirmSlot();
      } else if (mode == 2) {
        closeOverlay();
        overlay = new MessageScreen(this, rpg.Resources.optionText.get(14));
        GameState.createBanks();
        GameState.loadGame(true);
        Audio.reset();
        parent.closeOverlay();
        parent.overlay = new MainMenu(parent);
      }
    }
  }

  private void confirmSlot() {
    GameState.activeSlot = selection;
    overlay = new SlotConfirmScreen(this);
  }

  protected final void paint(Canvas2 gc) {
    rpg.Screen.drawBackground(gc, true);
    gc.setColor(14597755);
    TextRenderer.drawAligned(gc, rpg.Screen.centerX,
        rpg.Metrics.titleY, icon, 0, 1);

    int width = rpg.Metrics.panelWidth;

    for (byte i = 0; i < 3; i++) {
      int y = top + 16 + i * 15;

      Draw.drawBox(gc, rpg.Screen.width - width >> 1, y,
          width, 14, selection == i ? 6684672 : 3550755,
              selection == i ? 12386304 : 7027456);
      gc.setColor(selection == i ? 16777215 :
          GameState.slotData[i] == null ? 8355711 : 12630160);
      TextRenderer.drawAligned(gc, rpg.Screen.centerX, y - 1,
          rpg.ByteUtil.concat(rpg.Resources.menuText.get(27), (" " + (i + 1)).getBytes()), 0, 1);
    }

    int x = rpg.Screen.width - width >> 1;
    int y = top + 68;
    int height = 70;

    Draw.drawBox(gc, x, y, width, height, 3550755, 7027456);
    drawSlotInfo(gc, x, y);

    if (overlay == null) {
      Draw.drawSoftKeys(gc, 3);
    }
  }

  private void drawSlotInfo(Canvas2 gc, int x, int y) {
    byte slotVal[] = GameState.slotData[selection];

    if (slotVal == null) {
      gc.setColor(12630160);
      TextRenderer.drawText(gc, x + 4, y + 4, rpg.Resources.menuText.get(28), 0);
      return;
    }

    byte gameMode = GameState.gameMode = slotVal[13];

    int boxX = x + 3;
    int boxY = y + 3;

    gc.setColor(Draw.modeColors[gameMode]);
    Draw.fillPanel(gc, boxX, boxY, 22, 14);
    gc.drawImage(rpg.Resources.modeIcons[GameState.gameMode], boxX + 6, boxY + 1, 20);
    gc.setColor(16777215);
    TextRenderer.drawText(gc, boxX + 26, boxY + 1, rpg.Resources.gameText.get(gameMode + 1), 0);

    byte hp = slotVal[14];

    gc.setColor(14597755);
    TextRenderer.drawText(gc, boxX + 165, boxY + 1, rpg.Resources.gameText.get(10), 0);
    Draw.drawNumber(gc, hp, boxX + 197, boxY + 5, 4, 0);

    byte rank;

    lastValue = rank = slotVal[15];
    Draw.drawRank(gc, rank, boxX + 210, boxY + 5);

    GameState.playTime = rpg.ByteUtil.readLong(slotVal, 18);

    int seconds = (int) (GameState.playTime % 60);
    int minutes = (int) ((GameState.playTime / 60) % 60);
    int hours = (int) (GameState.playTime / 3600);

    int timeY = y + 30 + 5;

    gc.setColor(16777215);
    TextRenderer.drawText(gc, boxX + 4, timeY, rpg.Resources.saveText.get(6), 0);
    TextRenderer.drawText(gc, boxX + 174, timeY, ("" + hours
        + ":" + minutes + ":" + seconds).getBytes(),
        0);

    byte heroNameBin[] = new byte[slotVal[26]];

    System.arraycopy(slotVal, 27, heroNameBin, 0,
        heroNameBin.length);

    TextRenderer.drawAligned(gc, rpg.Screen.centerX, y + 15 + 5, heroNameBin,
        0, 1);

    int plus = GameState.retries = slotVal[16];

    plus++;

    int iconWidth = rpg.Resources.lifeIcon.width();
    int lifeWidth = plus * iconWidth;

    lifeWidth += plus - 1 << 1;
    int lifeX = rpg.Screen.width - lifeWidth >> 1;
    int lifeY = y + 45 + 3;
    for (int i = 0; i < plus; i++) {
      gc.drawImage(rpg.Resources.lifeIcon, lifeX + i
          * (iconWidth + 2), lifeY, 20);
    }

    GameState.pendingFlags = slotVal[17];
  }
}

package unnamed;

final class OptionsMenu extends SaveDataScreen {

  public OptionsMenu(Draw draw) {
    super(draw, (byte) 2);
    selection = 0;
    refresh();
    SaveDataScreen.loadSlots();
    GameState.initSlotData();
  }

  final boolean onClick(int x, int y) {
    if (handleOverlay(x, y)) {
      return true;
    }

    if (Draw.hitBack(x, y)) {
      parent.closeOverlay();
      return true;
    }

    if (Draw.hitSelect(x, y)) {
      switch (selection) {
        case 0:
          overlay = new OptionsConfirmScreen(this);
          break;
        case 1:
          overlay = new PopupScreen(this,
              (byte) 0);
        break;
      }

      return true;
    }

    return handleNavigation(x, y);
  }

  protected final void paint(Canvas2 gc) {
    rpg.Screen.drawBackground(gc, true);

    int width = rpg.Metrics.panelWidth;

    gc.setColor(14597755);
    TextRenderer.drawAligned(gc, rpg.Screen.centerX,
        rpg.Screen.centerY - 64, rpg.Resources.menuText.get(9), 0, 1);

    for (byte i = 0; i < 2; i++) {
      int y = top + 25 + i * 17;

      Draw.drawBox(gc, left, y, width, 15,
          selection == i ? 6684672 : 3550755,
              selection == i ? 12386304 : 7027456);
      gc.setColor(selection == i ? 16777215 : 12630160);
      TextRenderer.drawAligned(gc, rpg.Screen.centerX, y, rpg.Resources.optionText.get(i + 18),
          0, 1);
    }

    Draw.drawSoftKeys(gc, 3);
  }
}

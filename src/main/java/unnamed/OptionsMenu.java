/*
 * Shows a two-row options screen. Building it loads the save-slot data. Confirm on row 0 opens
 * OptionsConfirmScreen and on row 1 a PopupScreen. Cancel closes this screen, and when the parent
 * is a SlotMenu, it shows that menu's tag-3 OptionPicker in its place.
 */
package unnamed;

final class OptionsMenu extends SaveDataScreen {

  public OptionsMenu(Draw draw) {
    super(draw, (byte) 2);
    selectedIndex = 0;
    // the rows start under the title (drawn at centerY - 64)
    originY = rpg.Flags.centerY - 64;
    refresh();
    SaveDataScreen.loadSlots();
    GameState.initSlotData();
  }

  final boolean handleKey(int action, int raw) {
    if (handleChild(action, raw)) {
      return true;
    }

    if (Draw.isCancelKey(action, raw)) {
      // The screen closes itself before the parent's child is replaced, so the picker becomes the
      // parent's only child.
      parent.closeChild();
      // from the title's slot list: asked whether to go on to the online menu (SlotMenu.onChoice 3)
      if (parent instanceof SlotMenu) parent.child = new OptionPicker(parent, rpg.Assets.optionText.getFrame(13), (byte) 3, false, true);
      return true;
    }

    if (Draw.isConfirmKey(action, raw)) {
      switch (selectedIndex) {
        case 0:
          child = new OptionsConfirmScreen(this);
          break;
        case 1:
          child = new PopupScreen(this,
              (byte) 0);
        break;
      }

      return true;
    }

    return navigate(action, raw);
  }

  protected final void paint(Canvas2 gc) {
    rpg.Flags.drawBackground(gc, true);

    int width = rpg.Layout.panelWidth;

    gc.setColor(14597755);
    TextRenderer.drawTextAligned(gc, rpg.Flags.centerX,
        rpg.Flags.centerY - 64, rpg.Assets.menuText.getFrame(9), 0, 1);

    for (byte i = 0; i < 2; i++) {
      // Rows sit 17 pixels apart starting 25 below originY, which places the first row 25 pixels
      // under the title.
      int y = originY + 25 + i * 17;

      Draw.drawBox(gc, originX, y, width, 15,
          selectedIndex == i ? 6684672 : 3550755,
              selectedIndex == i ? 12386304 : 7027456);
      gc.setColor(selectedIndex == i ? 16777215 : 12630160);
      // Row labels come from optionText frames 18 and 19.
      TextRenderer.drawTextAligned(gc, rpg.Flags.centerX, y, rpg.Assets.optionText.getFrame(i + 18),
          0, 1);
    }

    Draw.drawSoftKeys(gc, 3);
  }
}

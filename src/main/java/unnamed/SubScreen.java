package unnamed;

/**
 * Shows the shared storage (the online menu's row 2, the in-game storage menu's row 0):
 * FIRE shows the chosen item's card.
 */
// no text names this row's job; viewing the storage is the plainest reading
final class SubScreen extends SaveDataScreen {

  SubScreen(Draw parent) {
    super(parent, (byte) 28, (byte) 4, (byte) 7);
    if (slots == null) {
      loadSlots();
    }
    banks = slots;
  }

  final boolean handleKey(int action, int raw) {
    if (handleChild(action, raw)) {
      return true;
    }
    if (Draw.isCancelKey(action, raw)) {
      parent.closeChild();
      return true;
    }
    if (browse(action, raw)) {
      setItemListener(banks[bank].getSlot(selectedIndex));
    }
    return true;
  }

  protected final void paint(Canvas2 g) {
    paintBanks(g);
  }
}

package unnamed;

/**
 * The shared storage's items. Mode 0: FIRE takes the item back into the hero's bag of its
 * kind and writes both. Mode 1 (send form): FIRE picks the item to send.
 */
final class PopupScreen extends SaveDataScreen {
  private final byte mode;

  PopupScreen(Draw parent, byte mode) {
    super(parent, (byte) 28, (byte) 4, (byte) 7);
    this.mode = mode;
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
      Item item = banks[bank].getSlot(selectedIndex);
      if (mode == 1) {
        ((NameEditScreen) parent).linkedFriend = item;
        parent.closeChild();
      } else if (moveItem(banks[bank], selectedIndex, GameState.getBank(item.kind))) {
        saveSlots();
        recordTimestamp();
      }
    }
    return true;
  }

  protected final void paint(Canvas2 g) {
    paintBanks(g);
  }
}

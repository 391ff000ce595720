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
    // Loads the storage only if it has not been loaded yet.
    if (slots == null) {
      loadSlots();
    }
    banks = slots;
  }

  void pick(Item item) {
    if (mode == 1) {
      ((NameEditScreen) parent).attachedItem = item;
      parent.closeChild();
    } else if (moveItem(banks[bank], selectedIndex, GameState.getBank(item.kind))) {
      saveSlots();
      recordTimestamp();
    }
  }
}

package unnamed;

/**
 * Shows the shared storage (the online menu's row 2, the in-game storage menu's row 0):
 * FIRE shows the chosen item's card.
 */
final class SubScreen extends SaveDataScreen {

  SubScreen(Draw parent) {
    super(parent, (byte) 28, (byte) 4, (byte) 7);
    // Loads the storage only if it has not been loaded yet.
    if (slots == null) {
      loadSlots();
    }
    banks = slots;
  }

  void pick(Item item) {
    // Nothing is moved or written; the item's card is only shown.
    setItemListener(item);
  }
}

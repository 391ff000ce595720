package unnamed;

/**
 * Puts items from the hero's bags into the shared storage: FIRE on an item moves it
 * (an equipped item stays), then both the storage and the hero's bags are written.
 */
final class OptionsConfirmScreen extends SaveDataScreen {

  OptionsConfirmScreen(Draw parent) {
    super(parent, (byte) 28, (byte) 4, (byte) 7);
    banks = new Inventory[] { GameState.getMainBank(), GameState.getBankB(), GameState.getBankC() };
  }

  void pick(Item item) {
    // An equipped item stays in the hero's bags and nothing is written.
    if (item.isEquipped()) {
      return;
    }
    // Each storage slot is tried in order. The first one that takes the item is saved once; if
    // none takes it, nothing is written.
    for (int i = 0; i < slots.length; i++) {
      if (moveItem(banks[bank], selectedIndex, slots[i])) {
        saveSlots();
        recordTimestamp();
        break;
      }
    }
  }
}

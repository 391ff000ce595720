package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * base class for screens that keep the stored item lists and write them to storage
 */
public abstract class SaveDataScreen extends ItemPanel implements Runnable {
  /**
   * Static state shared by every storage screen: input text, store stamp and the loaded bags.
   */
  public static String pendingInput = null;
  protected static boolean loadedFlag = false;
  protected static int storeStamp = 0;
  protected static Inventory[] slots = null;
  protected boolean isFresh = true;

  protected static byte[] pendingBytes = null;
  protected static byte[] cachedBytes = null;

  // the bags a storage screen shows (storage or hero), the one shown, and whether the cursor is on their tabs
  protected Inventory[] banks;
  protected byte bank = 0;
  protected boolean onTabs = true;

  public SaveDataScreen(Draw parent, byte count) {
    super(parent, count);
  }

  protected final void recordTimestamp() {
    // The same instant becomes the slot time and both the save and load stamps before the bags are
    // written.
    long now = GameState.slotTimes[GameState.activeSlot] = System.currentTimeMillis();
    GameState.lastSaveStamp = now;
    GameState.lastLoadStamp = now;
    GameState.writeBanks();
  }

  public SaveDataScreen(Draw parent, byte count, byte rows, byte columns) {
    super(parent, count, rows, columns);
  }

  public final void run() {
    loadSlots();
    GameState.initSlotData();
  }

  protected final void showMessage(byte[] data, boolean needsDialog, boolean allowSkip) {
    if (needsDialog) {
      closeChild();
      child = new MessageScreen(this, rpg.Assets.strings.getFrame(4));
    }
    // Message2 is off: the request (type at byte 4) is not sent, and its screen gets the failed reply
    if (!Message2.isEnabled()) {
      onChoice(data[4], (byte) -1);
    }
  }

  public final void requestLoad() {
    showMessage(Message2.create((byte) 30, null), true, false);
  }

  /**
   * Store layout: int stamp, capacity byte, item count byte, then per item a length byte and its
   * bytes. An empty store is created with capacity 84 and no items.
   */
  protected static void loadSlots() {
    byte[] buf;

    if ((buf = rpg.SaveStore.readShared()) == null) {
      buf = new byte[6];
      storeStamp = 0;
      rpg.Rand.writeInt(storeStamp, buf, 0);

      // total slot capacity
      buf[4] = 84;
      // stored item count
      buf[5] = 0;

      rpg.SaveStore.writeShared(buf);
    }

    int offset = 0;
    storeStamp = rpg.Rand.readInt(buf, offset);
    offset += 4;

    // skip the capacity byte, it is read directly below
    offset++;

    byte capacity;
    // Bags hold up to 28 items: capacity 84 gives three bags of 28, and 30 gives 28 and 2.
    byte bankCount = (byte) (((capacity = buf[4]) - 1) / 28 + 1);
    if (bankCount <= 0) bankCount = 1;

    slots = new Inventory[bankCount];
    int made;

    int i = capacity;
    for (made = 0; i > 0; ) {
      int count;
      i -= (count = Math.min(28, i));

      slots[made++] = new Inventory((byte) count);
    }

    // Skips the item count byte; items start at offset 6.
    offset++;

    int itemCount;
    int bankIdx = 0;

    for (i = 0, itemCount = buf[5]; i < itemCount; i++) {
      // The length byte is signed, so only lengths 0..127 read back as written.
      byte[] itemBuf = new byte[buf[offset++]];
      System.arraycopy(buf, offset, itemBuf, 0, itemBuf.length);
      offset += itemBuf.length;

      Item item;
      // An item that fails to decode is dropped, but its bytes are still skipped.
      if ((item = Item.fromBytes(itemBuf)) != null) {
        slots[bankIdx].addItem(item, item.quantity);

        // Filling moves to the next bag once the current one is full.
        if (slots[bankIdx].getCount() >= slots[bankIdx].capacity) bankIdx++;
      }
    }
  }

  protected static void saveSlots() {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      dos.writeInt(storeStamp);

      // total slot capacity
      dos.writeByte(84);

      int total = 0;
      for (int i = 0; i < 3; i++) total += slots[i].getCount();

      dos.writeByte(total);

      for (int i = 0; i < 3; i++) {
        int count = slots[i].getCount();

        for (int slot = 0; slot < count; slot++) {
          Item item;
          if ((item = slots[i].getSlot(slot)) != null) {
            byte[] itemBytes = Item.toBytes(item);
            dos.writeByte(itemBytes.length);
            dos.write(itemBytes);
          }
        }
      }
      rpg.SaveStore.writeShared(bos.toByteArray());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static final void shutdown() {
    if (Message2.isEnabled()) Message2.setEnabled(false);
    GameState.clearBanks();
    slots = null;
    Audio.stop();
  }

  protected void drawBackground(Canvas2 g) {
  }

  /**
   * Keys of a storage screen (SubScreen, PopupScreen, OptionsConfirmScreen): back closes it; on the tabs UP/DOWN pick
   * the bag and RIGHT/FIRE enter its grid; in the grid LEFT at the first column goes back to the tabs, FIRE on an item
   * hands it to pick.
   */
  boolean handleKey(int action, int raw) {
    if (handleChild(action, raw)) {
      return true;
    }
    if (Draw.isCancelKey(action, raw)) {
      parent.closeChild();
      return true;
    }
    if (onTabs) {
      // Raw codes 50, 56, 54 and 52 are the characters '2', '8', '6' and '4'.
      if (raw == 50 || action == 1) {
        // Adding length - 1 before the modulo keeps the index non-negative; with 3 bags, 0 wraps
        // to 2.
        bank = (byte) ((bank + banks.length - 1) % banks.length);
      } else if (raw == 56 || action == 6) {
        bank = (byte) ((bank + 1) % banks.length);
      } else if (raw == 54 || action == 5 || Draw.isConfirmKey(action, raw)) {
        selectedIndex = 0;
        onTabs = false;
      }
      refresh();
    } else if (Draw.isConfirmKey(action, raw)) {
      refresh();
      Item item = banks[bank].getSlot(selectedIndex);
      if (item != null) {
        pick(item);
      }
    } else if ((raw == 52 || action == 2) && selectedIndex % 7 == 0) {
      onTabs = true;
      refresh();
    } else {
      navigate(action, raw);
    }
    return true;
  }

  /** What a storage screen does with the item FIRE chose (the one at banks[bank], selectedIndex). */
  void pick(Item item) {
  }

  protected void paint(Canvas2 g) {
    drawPanel(g, false, true, true, false);
    drawBagTabs(g, bank, onTabs, 3, true);
    drawInventoryGrid(g, banks[bank], bank, onTabs, (byte) 7, (byte) 4, GameState.money);
  }

  /** Moves the item (all of its stack that fits) from one bag to another; true if any of it moved. */
  protected static boolean moveItem(Inventory from, int index, Inventory to) {
    // The slot must hold an item, since its quantity is read directly.
    Item item = from.getSlot(index);
    int amount = item.quantity;
    int added = to.addItem(item, amount);
    // The source slot is emptied when the whole stack fitted or the item now sits in the target.
    // Otherwise only the added amount is taken off.
    if (added == amount || to.indexOfItem(item) >= 0) {
      from.removeSlot(index);
    } else {
      from.reduceSlot(index, added);
    }
    return added > 0;
  }
}

/*
 * Builds item records by kind and variant. create picks a subclass from the kind, then fills the
 * item from a binary asset. Items are stored as the kind and variant bytes followed by the fields
 * each subclass writes. toBytes stamps a checksum before writing, and fromBytes rebuilds the item
 * through create, reads the rest, and rejects any record whose checksum does not match.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Item {

  public static final synchronized Item create(byte kind, byte variant) {
    Item item;

    // Kinds 0–15 become ItemData, 18 ExtendedRecord, 17 SaveRecord, and everything else a plain
    // Item.
    if (kind >= 0 && kind <= 15) {
      item = new ItemData(kind, variant);
    } else if (kind == 18) {
      item = new ExtendedRecord(kind, variant);
    } else if (kind == 17) {
      item = new SaveRecord(kind, variant);
    } else {
      item = new Item(kind, variant);
    }

    byte binData[];
    // The asset name pads kinds below 10 with a zero, so kind 7 reads "/itm/07". An invalid asset
    // or a parse exception returns null.
    if (rpg.Assets.isValid(binData = rpg.Assets.load("/itm/" + (kind < 10 ? "0": "") + kind, variant))) {
      try {
        int pos = item.parse(binData, 0);

        if (kind == 19) {
          // Kind 19 has one extra byte after the parsed fields, and any non-zero value enables the
          // item.
          item.enabled = binData[pos] != 0;
        }
      } catch (Exception e) {
        item = null;
      }
    } else {
      item = null;
    }

    return item;
  }

  public static final Item fromBytes(byte data[]) {
    Item item = null;
    ByteArrayInputStream bais = null;
    DataInputStream dis = null;

    try {
      bais = new ByteArrayInputStream(data);
      dis = new DataInputStream(bais);

      // The first two bytes choose the subclass; read then consumes the fields that write produced
      // after them.
      item = create(dis.readByte(), dis.readByte());

      if (item != null) {
        item.read(dis);
      }
    } catch (Exception e) {
      item = null;
    } finally {
      try {
        dis.close();
      } catch (Exception ignored) {
      }
      try {
        bais.close();
      } catch (Exception ignored) {
      }
    }

    // The stored checksum has to match one recomputed from the fields just read, otherwise the
    // data is rejected.
    if (item != null && item.computeChecksum() != item.checksum) {
      item = null;
    }

    return item;
  }

  public static final byte[] toBytes(Item item) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);

    // The checksum is computed before writing so that the stored byte matches the fields written
    // with it.
    item.checksum = item.computeChecksum();
    
    try {
      dos = item.write(dos);
      dos.close();
      baos.close();
    } catch (Exception e) {
      return null;
    }

    return baos.toByteArray();
  }

  private byte checksum;
  public long timestamp;
  public byte kind;
  public byte variant;
  public byte quantity;
  public int price;
  public byte name[] = null;
  public byte description[] = null;
  private boolean enabled;

  protected Item(byte kind, byte variant) {
    quantity = 1;
    enabled = true;
    this.kind = kind;
    this.variant = variant;
    this.quantity = 1;
  }

  // Digit sum over the timestamp plus the weighted level, kind and variant, kept to two digits.
  protected byte computeChecksum() {
    int sum = 0;

    sum += digit(timestamp, 10);
    sum += digit(timestamp, 100);
    sum += digit(timestamp, 100000);
    // Quantity and variant are weighted by 8 and kind by 64. Because Java's % keeps the sign,
    // negative byte fields can give a negative result.
    sum += quantity << 3;
    sum += kind << 6;
    sum += variant << 3;

    return (byte) (sum % 100);
  }

  /**
   * Returns the decimal digit selected by the divisor: digit(123456, 100) is 1234 % 10, which is
   * 4.
   */
  private static int digit(long value, int divisor) {
    if (value == 0) {
      return 0;
    }

    return (int) ((value / divisor) % 10);
  }

  protected DataOutputStream write(DataOutputStream dos)
      throws IOException {
    dos.writeByte(kind);
    dos.writeByte(variant);
    dos.writeByte(quantity);
    dos.writeLong(timestamp);
    dos.writeByte(checksum);
    return dos;
  }

  protected void read(DataInputStream dis)
      throws IOException {
    quantity = dis.readByte();
    timestamp = dis.readLong();
    checksum = dis.readByte();
  }

  protected int parse(byte source[], int pos) {
    // The layout is a length byte and name, a 4-byte price, then a length byte and description.
    // The timestamp is reset to the current time on each parse.
    byte size = source[pos++];

    name = new byte[size];
    System.arraycopy(source, pos, name, 0, size);

    pos += size;

    price = rpg.Rand.readInt(source, pos);
    pos += 4;
    timestamp = System.currentTimeMillis();
    size = source[pos++];

    description = new byte[size];
    System.arraycopy(source, pos, description, 0, size);

    pos += size;

    return pos;
  }

  public final void addQuantity(int amount) {
    // Quantity is a byte, so the sum wraps past 127.
    quantity += amount;
  }

  public final void drawIcon(Canvas2 gc, int x, int y) {
    drawIconFramed(gc, x, y, false, true);
  }
  
  public final void drawIconFramed(Canvas2 gc, int x, int y, boolean compact, boolean showBackground) {
    if (compact) {
      // Compact mode clips to a 12×12 area inset by one pixel instead of the full 14×14.
      gc.setClip(x + 1, y + 1, 12, 12);
    } else {
      gc.setClip(x, y, 14, 14);
    }
    if (showBackground) {
      gc.drawImage(rpg.Assets.itemIcons[29], x, y, 20);
    }

    int icon;

    if (kind == 20) {
      // Kind 20 picks its icon by variant, so variant 3 uses icon 23. Icon 29 is the background
      // frame.
      icon = kind + variant;
    } else {
      icon = kind;
    }

    gc.drawImage(rpg.Assets.itemIcons[icon], x + 7, y + 7, 3);
    rpg.Flags.resetClip(gc);
  }

  public final boolean isPremium() {
    if (kind == 20 && variant >= 2) {
      return true;
    }

    return false;
  }

  public final boolean isEquipment() {
    if (this instanceof ItemData) {
      return true;
    }

    return false;
  }

  public final boolean isEquipped() {
    if (this instanceof ItemData && ((ItemData) this).equipSlot >= 0) {
      return true;
    }

    return false;
  }

  public final boolean isEnabled() {
    return enabled;
  }

  public Item() {
  }

  public static void vibrate(byte intensity) {
    GameDisplay.display.vibrate(80);
  }
}

/*
 * Equipment item that adds a level requirement, category, combat stats and six gem sockets to the
 * base item. parse fills every field from a packed byte table after the base fields and rolls any
 * random gems. write and read stream only damage, defence, accuracy, gems and equip slot after the
 * base data, in matching order. computeChecksum and getBonus both fold in the sockets.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ItemData
  extends Item
{
  public byte requiredLevel;
  public byte category;
  public byte tier;
  public byte flags;
  public short power;
  public short minDamage;
  public short maxDamage;
  public short defence;
  public byte accuracy;
  private static byte[] GEM_BONUSES = {
    5, 5, 5, 5, 50, 1, 8, 5, 1, 100, 8, 8, 8, 8, 1, 3 };
  /**
   * -3 marks an empty socket; socketCount stops at the first one.
   */
  public byte[] gems = { -3, -3, -3, -3, -3, -3 };
  public byte equipSlot;
  
  public ItemData(byte kind, byte id)
  {
    super(kind, id);
    category = ((byte)(id < 16 ? 0 : 1));
    equipSlot = -1;
  }
  
  protected final byte computeChecksum()
  {
    int sum = super.computeChecksum();
    for (int i = 0; i < gems.length; i++) {
      // Even sockets count four times and odd ones eight times, e.g. gem 2 in socket 1 adds 16.
      sum += (gems[i] << ((i & 0x1) == 0 ? 2 : 3));
    }
    return (byte)(sum % 100);
  }
  
  protected final DataOutputStream write(DataOutputStream out)
    throws IOException
  {
    DataOutputStream out1 = super.write(out);
    out1.writeShort(minDamage);
    out1.writeShort(maxDamage);
    out1.writeShort(defence);
    out1.writeByte(accuracy);
    out1.write(gems);
    // write(int) emits only the low byte, so an equip slot of -1 round-trips through readByte.
    out1.write(equipSlot);
    return out1;
  }
  
  protected final void read(DataInputStream in)
    throws IOException
  {
    super.read(in);
    
    minDamage = in.readShort();
    maxDamage = in.readShort();
    defence = in.readShort();
    accuracy = in.readByte();
    in.read(gems);
    equipSlot = in.readByte();
  }
  
  protected final int parse(byte[] data, int offset)
  {
    int i = super.parse(data, offset);
    
    requiredLevel = data[(i++)];
    category = data[(i++)];
    tier = data[(i++)];
    flags = data[(i++)];
    power = rpg.Rand.readShort(data, i);i += 2;
    minDamage = rpg.Rand.readShort(data, i);i += 2;
    maxDamage = rpg.Rand.readShort(data, i);i += 2;
    defence = rpg.Rand.readShort(data, i);i += 2;
    accuracy = data[(i++)];
    System.arraycopy(data, i, gems, 0, gems.length);i += gems.length;
    // a gem value of 100 stands for a random gem
    for (int j = 0; j < gems.length; j++) {
      if (gems[j] == 100) {
        gems[j] = ((byte)rpg.Rand.between(0, 15));
      }
    }
    return i;
  }
  
  public final int getBonus(int type)
  {
    int bonus = 0;
    for (int i = 0; i < gems.length; i++) {
      if (gems[i] == type) {
        // Each matching socket adds the full table value, so two sockets holding gem 4 give 100.
        bonus += GEM_BONUSES[type];
      }
    }
    return bonus;
  }
  
  public final int socketCount()
  {
    int i = 0;
    for (; (i < gems.length) && (gems[i] != -3); i++) {}
    return i;
  }
}

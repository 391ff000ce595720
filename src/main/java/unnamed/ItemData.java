package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ItemData
  extends Item
{
  public byte slot;
  public byte category;
  public byte tier;
  public byte flags;
  public short power;
  public short durability;
  public short weight;
  public short value;
  public byte level2;
  private static byte[] SLOT_COSTS = {
    5, 5, 5, 5, 50, 1, 8, 5, 1, 100, 8, 8, 8, 8, 1, 3 };
  public byte[] gems = { -3, -3, -3, -3, -3, -3 };
  public byte socket;
  
  public ItemData(byte kind, byte id)
  {
    super(kind, id);
    category = ((byte)(id < 16 ? 0 : 1));
    socket = -1;
  }
  
  protected final byte computeChecksum()
  {
    int sum = super.computeChecksum();
    for (int i = 0; i < gems.length; i++) {
      sum += (gems[i] << ((i & 0x1) == 0 ? 2 : 3));
    }
    return (byte)(sum % 100);
  }
  
  protected final DataOutputStream write(DataOutputStream out)
    throws IOException
  {
    DataOutputStream out1 = super.write(out);
    out1.writeShort(durability);
    out1.writeShort(weight);
    out1.writeShort(value);
    out1.writeByte(level2);
    out1.write(gems);
    out1.write(socket);
    return out1;
  }
  
  protected final void read(DataInputStream in)
    throws IOException
  {
    super.read(in);
    
    durability = in.readShort();
    weight = in.readShort();
    value = in.readShort();
    level2 = in.readByte();
    in.read(gems);
    socket = in.readByte();
  }
  
  protected final int parse(byte[] data, int offset)
  {
    int i = super.parse(data, offset);
    
    slot = data[(i++)];
    category = data[(i++)];
    tier = data[(i++)];
    flags = data[(i++)];
    power = rpg.Rand.readShort(data, i);i += 2;
    durability = rpg.Rand.readShort(data, i);i += 2;
    weight = rpg.Rand.readShort(data, i);i += 2;
    value = rpg.Rand.readShort(data, i);i += 2;
    level2 = data[(i++)];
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
    int count = 0;
    for (int i = 0; i < gems.length; i++) {
      if (gems[i] == type) {
        count += SLOT_COSTS[type];
      }
    }
    return count;
  }
  
  public final int firstEmptyGem()
  {
    int i = 0;
    for (; (i < gems.length) && (gems[i] != -3); i++) {}
    return i;
  }
}

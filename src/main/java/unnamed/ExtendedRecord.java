/*
 * Item record that also holds six ingredient bytes and then two result bytes, read right after the
 * base fields; entries stay -1 until parsed.
 */
package unnamed;

public final class ExtendedRecord extends Item {
   public byte[] result = new byte[]{(byte)-1, (byte)-1};
   public byte[] ingredients = new byte[]{(byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1};


   public ExtendedRecord(byte kind, byte id) {
      super(kind, id);
   }

   protected final int parse(byte[] data, int offset) {
      int pos = super.parse(data, offset);
      System.arraycopy(data, pos, this.ingredients, 0, 6);
      pos += 6;
      System.arraycopy(data, pos, this.result, 0, 2);
      return pos + 2;
   }
}

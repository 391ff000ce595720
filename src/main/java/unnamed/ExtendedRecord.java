package unnamed;

public final class ExtendedRecord extends Item {
   public byte[] extraBytesA = new byte[]{(byte)-1, (byte)-1};
   public byte[] extraBytesB = new byte[]{(byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1};


   public ExtendedRecord(byte kind, byte id) {
      super(kind, id);
   }

   protected final int parse(byte[] data, int offset) {
      int pos = super.parse(data, offset);
      System.arraycopy(data, pos, this.extraBytesB, 0, 6);
      pos += 6;
      System.arraycopy(data, pos, this.extraBytesA, 0, 2);
      return pos + 2;
   }
}

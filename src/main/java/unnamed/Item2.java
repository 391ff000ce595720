/*
 * Cursor-based reader over a byte array that decodes little-endian shorts; pos advances with every
 * read, and limit is consulted only by isAtEnd, not by the reads. With no array, reads yield 0 or
 * copy nothing and pos stays put.
 */
package unnamed;

final class Item2 {

    private byte[] data = null;
    private int pos = 0;
    private int limit = 0;

    public static Item2 copyOf(Item2 source) {
        Item2 copy = new Item2();
        // The copy shares the same array; only its cursor is independent.
        copy.data = source.data;
        copy.pos = source.pos;
        copy.limit = source.limit;
        return copy;
    }

    public static Item2 wrap(byte[] bytes) {
        Item2 reader = new Item2();
        reader.data = bytes;
        // A null array gives limit 0, so isAtEnd is true at once.
        reader.setRange(0, reader.data != null?reader.data.length:0);
        return reader;
    }

    private Item2() {
    }

    public final void setPosition(int position) {
        this.pos = position;
    }

    public final void setRange(int position, int end) {
        this.pos = position;
        this.limit = end;
    }

    public final int getPosition() {
        return this.pos;
    }

    public final void read(byte[] target, int length) {
        if(this.data != null) {
            System.arraycopy(this.data, this.pos, target, 0, length);
            this.pos += length;
        }

    }

    public final byte readByte() {
        return this.data != null?this.data[this.pos++]:0;
    }

    public final short readShort() {
        if(this.data == null) {
            return 0;
        } else {
            short low;
            if((low = this.data[this.pos++]) < 0) {
                low += 256;
            }

            // The low byte is taken unsigned and the high byte signed: bytes FF 7F give 32767 and
            // FF FF give -1.
            return (short)(low + (this.data[this.pos++] << 8));
        }
    }

    // reads two bytes as an unsigned little-endian value
    public final int readUnsignedShort() {
        if(this.data == null) {
            return 0;
        } else {
            int low = this.data[this.pos++];
            int high = this.data[this.pos++];
            if(low < 0) {
                low += 256;
            }

            if(high < 0) {
                high += 256;
            }

            // Bytes FF FF give 65535 here.
            return low + (high << 8);
        }
    }

    public final boolean isAtEnd() {
        return this.pos >= this.limit;
    }
}

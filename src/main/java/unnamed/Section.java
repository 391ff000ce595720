/*
 * Parses one section of a packed byte array. The section is read as an unsigned entry count, a
 * size table and the entry data, which is copied into its own buffer and wrapped as an Item2
 * stream. offsets holds running totals, so entry i spans offsets[i] up to offsets[i+1] in the
 * buffer.
 */
package unnamed;

final class Section
{
    private byte[] buffer;
    public short[] offsets;
    public short count;
    public Item2 stream;
    
    Section(final PackedArchive archive) {
        this.buffer = null;
        this.offsets = null;
        this.count = 0;
        this.stream = null;
    }
    
    // Reads an entry count, a table of entry sizes (one or two bytes each) and the packed entry data
    public final int parse(final byte[] data, int pos, final int sizeBytes) {
        // The count byte is read unsigned, so it ranges from 0 to 255.
        this.count = data[pos++];
        if (this.count < 0) {
            this.count += 256;
        }
        // The extra slot holds the end of the last entry, which equals the total data size.
        this.offsets = new short[this.count + 1];
        short total = 0;
        this.offsets[0] = 0;
        for (int entry = 0; entry < this.count; ++entry) {
            short size;
            if (data[pos] < 0) {
                size = (short)(256 + data[pos]);
            }
            else {
                size = data[pos];
            }
            if (sizeBytes > 1) {
                ++pos;
                short high;
                if (data[pos] < 0) {
                    high = (short)(256 + data[pos]);
                }
                else {
                    high = data[pos];
                }
                // Two-byte sizes are low byte first. For example, bytes 0x10 and 0x02 give 16 +
                // 512 = 528.
                size += (short)(high << 8);
            }
            this.offsets[entry + 1] = (total += size);
            ++pos;
        }
        this.buffer = null;
        // A zero total leaves the buffer null, and the stream is wrapped around null.
        if (total > 0) {
            this.buffer = new byte[total];
            System.arraycopy(data, pos, this.buffer, 0, total);
            pos += total;
        }
        this.stream = Item2.wrap(this.buffer);
        // Returns the index just past this section's data, where the caller continues parsing.
        return pos;
    }
}

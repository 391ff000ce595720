/*
 * Static helpers for a shared random source, wall-clock time in milliseconds or seconds, and
 * big-endian reading and writing of 16-, 32- and 64-bit values at a byte offset, plus joining two
 * byte arrays. Each write matches the read of the same width, and the 64-bit forms go through two
 * 32-bit halves, high half first.
 */
package rpg;

import java.util.Random;

/**
 * Random numbers and the big-endian byte packing of the records.
 */
public final class Rand
{
    private static final Random random = new Random();

    private Rand() { }

    /** A random number from lo to hi, both included. */
    public static int between(int lo, int hi) {
        // An empty or reversed range gives lo, so between(5, 3) is 5.
        if (hi <= lo) {
            return lo;
        }
        // Masking clears the sign bit so the remainder is never negative; between(2, 4) reduces
        // mod 3, giving 2, 3 or 4.
        return lo + (random.nextInt() & 0x7FFFFFFF) % (hi - lo + 1);
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** Seconds, the unit of the play time. */
    public static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    public static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF);
    }

    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16
            | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
    }

    public static long readLong(byte[] data, int offset) {
        // The mask stops the low half's sign from filling the upper 32 bits.
        return (long) readInt(data, offset) << 32 | readInt(data, offset + 4) & 0xFFFFFFFFL;
    }

    public static void writeShort(short value, byte[] data, int offset) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    public static void writeInt(int value, byte[] data, int offset) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    public static void writeLong(long value, byte[] data, int offset) {
        writeInt((int) (value >> 32), data, offset);
        writeInt((int) value, data, offset + 4);
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] joined = new byte[a.length + b.length];
        System.arraycopy(a, 0, joined, 0, a.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }
}

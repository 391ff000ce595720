/*
 * Builds framed packets from a type byte and an optional payload. The static flag and stream
 * fields are only initialised here.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class Message2
{
    private static boolean enabled;
    private static InputStream input;
    private static DataInputStream reader;
    private static OutputStream output;
    
    static {
        Message2.enabled = false;
        Message2.input = null;
        Message2.reader = null;
        Message2.output = null;
    }
    
    public static final boolean isEnabled() {
        return false;
    }
    
    public static final void setEnabled(final boolean value) {
    }
    
    // Packet layout: 4-byte big-endian total length, 1-byte type, then the payload
    public static final byte[] create(final byte type, final byte[] payload) {
        // The 5 header bytes count toward the length, and a null payload gives a header-only
        // packet. For example, a 3-byte payload gives length 8, encoded as bytes 0, 0, 0, 8, then
        // the type.
        int length = 5;
        if (payload != null) {
            length += payload.length;
        }
        final byte[] packet = new byte[length];
        packet[0] = (byte)(length >>> 24);
        packet[1] = (byte)(length >> 16);
        packet[2] = (byte)(length >> 8);
        packet[3] = (byte)length;
        packet[4] = type;
        if (payload != null) {
            System.arraycopy(payload, 0, packet, 5, payload.length);
        }
        return packet;
    }
}

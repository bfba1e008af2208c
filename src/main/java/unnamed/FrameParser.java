package unnamed;

import java.util.Arrays;

/**
 * Cuts frames out of the bytes appended to it. A frame is a command byte, a two-byte big-endian
 * data length and the data: 02 00 02 AA BB is command 2 with data AA BB.
 */
public class FrameParser {
    /** One frame: its command byte (unsigned) and its data. */
    public static class Frame {
        public int cmd;
        public byte[] data;
    }

    private final ParserConfig config;
    private ProtocolListener listener;
    private Boolean flag;
    private byte[] buffer = new byte[0];

    public FrameParser(ParserConfig config) {
        this.config = config;
    }

    public void setListener(ProtocolListener listener) {
        this.listener = listener;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    /** Adds the first length bytes of data; a length below 1 (nothing read) adds nothing. */
    public synchronized void append(byte[] data, int length) {
        if (length <= 0) {
            return;
        }
        int old = buffer.length;
        buffer = Arrays.copyOf(buffer, old + length);
        System.arraycopy(data, 0, buffer, old, length);
    }

    /** The oldest complete frame, taken out of the buffer, or null while none is complete. */
    public synchronized Frame nextFrame() {
        if (buffer.length < 3) {
            return null;
        }
        int length = ByteUtils.combineBytes(buffer[1], buffer[2]);
        if (buffer.length < 3 + length) {
            return null;
        }
        Frame frame = new Frame();
        frame.cmd = buffer[0] & 0xFF;
        frame.data = Arrays.copyOfRange(buffer, 3, 3 + length);
        buffer = Arrays.copyOfRange(buffer, 3 + length, buffer.length);
        return frame;
    }
}

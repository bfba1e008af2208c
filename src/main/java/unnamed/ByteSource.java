package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** The bytes that a PacketReader reads, from an input stream. */
public class ByteSource {
    private final InputStream in;

    public ByteSource(InputStream in) {
        this.in = in;
    }

    public int available() throws IOException {
        return in.available();
    }

    /** The bytes that can be read now without blocking, or null at the end of the stream. */
    public byte[] readBytes() throws IOException {
        byte[] buffer = new byte[Math.max(in.available(), 1)];
        int n = in.read(buffer);
        return n < 0 ? null : Arrays.copyOf(buffer, n);
    }

    public int read(byte[] buffer) throws IOException {
        return in.read(buffer);
    }
}

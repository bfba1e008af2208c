package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/** The channel that a PacketReader answers on, over an output stream; status is the reader's to set. */
public class SerialChannel {
    public int status;
    private final OutputStream out;

    public SerialChannel(OutputStream out) {
        this.out = out;
    }

    public void setReady(boolean ready) {
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        out.write(buffer, offset, length);
        out.flush();
    }
}

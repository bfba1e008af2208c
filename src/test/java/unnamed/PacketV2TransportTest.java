/*
 * Checks PacketV2Transport's framing over Link, an in-memory PosConnection. write must wrap the
 * request in 02, a two-byte seed, the total length, a 10-byte head, the body length, the body, 03
 * and an XOR of every earlier byte. read must skip an answer whose seed differs from the request's
 * and return the body of the one that matches. It must throw DeviceIOException when the XOR byte
 * is wrong. answer builds such frames for a given seed and body.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zallalin.device.io.DeviceIOException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The WP30 frame: 02, seed, lengths, head TLV, body, 03, XOR. */
@RunWith(RobolectricTestRunner.class)
public class PacketV2TransportTest {

    /** A link that keeps what the app writes and hands out the frames queued for it. */
    static class Link implements PosConnection {
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        final Queue<byte[]> toRead = new ArrayDeque<byte[]>();

        public void write(byte[] buffer) {
            written.write(buffer, 0, buffer.length);
        }

        public byte[] read(int maxSize) {
            // maxSize is ignored, and remove throws NoSuchElementException on an empty queue, so
            // each test queues every frame that read will ask for.
            return toRead.remove();
        }

        public void open() {
        }

        public void close() {
        }
    }

    /** The answer frame with the given seed and body: head holds version "1" (FF00) and no encryption (FF01). */
    private static byte[] answer(byte s1, byte s2, int... body) {
        // Total length is 14 + body: 2 length bytes, the 10 head bytes at indexes 7 to 16, and 2
        // body-length bytes; the body length sits at 17 and 18, so the body starts at index 19.
        byte[] f = { 0x02, s1, s2, 0x00, (byte) (14 + body.length), 0x00, 0x0A,
                (byte) 0xFF, 0x00, 0x00, 0x01, '1', (byte) 0xFF, 0x01, 0x00, 0x01, 0x00,
                0x00, (byte) body.length };
        // Two more bytes for 03 and the checksum; copyOf fills them with zeros, so the XOR starts
        // from 0.
        f = Arrays.copyOf(f, f.length + body.length + 2);
        for (int i = 0; i < body.length; i++) {
            f[19 + i] = (byte) body[i];
        }
        f[f.length - 2] = 0x03;
        // Every byte before the last, 02 and 03 included, is XORed into the last byte in place.
        for (int i = 0; i < f.length - 1; i++) {
            f[f.length - 1] ^= f[i];
        }
        return f;
    }

    @Test
    public void framesTheRequestWithItsLengthsAndReturnsTheBodyOfTheAnswer() throws Exception {
        Link link = new Link();
        PacketV2Transport transport = new PacketV2Transport(link);
        transport.write(new byte[] { 0x01, (byte) 0xFF });

        byte[] f = link.written.toByteArray();
        // 02, seed, length 4 + 10 + 2, head length 10, head, body length 2, body, 03, XOR
        assertEquals(23, f.length);
        // 0x10 = 4 + 10 + 2 and head length 0x0A; the seed bytes are not fixed, so f[1] and f[2]
        // are copied from the frame itself.
        assertArrayEquals(new byte[] { 0x02, f[1], f[2], 0x00, 0x10, 0x00, 0x0A }, Arrays.copyOf(f, 7));
        // Head, body length 0002, body 01 FF and 03: 15 bytes at indexes 7 to 21, leaving index 22
        // for the checksum (23 bytes in all).
        assertArrayEquals(new byte[] { (byte) 0xFF, 0x00, 0x00, 0x01, '1', (byte) 0xFF, 0x01, 0x00, 0x01, 0x00,
                0x00, 0x02, 0x01, (byte) 0xFF, 0x03 }, Arrays.copyOfRange(f, 7, 22));
        byte xor = 0;
        for (int i = 0; i < 22; i++) {
            xor ^= f[i];
        }
        assertEquals(xor, f[22]);

        // an answer to an older request (other seed) is skipped
        link.toRead.add(answer((byte) (f[1] + 1), f[2], 0x09, 0x00));
        // The matching answer's body comes back whole, all 8 bytes, without the frame around it.
        link.toRead.add(answer(f[1], f[2], 0x01, 0x00, 0x00, 0x0B, 0x00, 0x02, 'W', 'P'));
        assertArrayEquals(new byte[] { 0x01, 0x00, 0x00, 0x0B, 0x00, 0x02, 'W', 'P' }, transport.read(1000));
    }

    @Test
    public void refusesAnAnswerWithABadChecksum() throws Exception {
        Link link = new Link();
        PacketV2Transport transport = new PacketV2Transport(link);
        transport.write(new byte[] { 0x01, (byte) 0xFF });
        byte[] f = link.written.toByteArray();
        byte[] bad = answer(f[1], f[2], 0x01, 0x00);
        // The frame now differs from a good one only in its XOR byte.
        bad[bad.length - 1] ^= 0x55;
        link.toRead.add(bad);
        try {
            // Only this frame is queued: if read skipped it, Link.read would throw
            // NoSuchElementException instead, and the test would fail on that.
            transport.read(1000);
            fail("a frame with a bad checksum was taken");
        } catch (DeviceIOException expected) {
        }
    }
}

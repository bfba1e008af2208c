/*
 * Feeds frames into PacketReader through a pipe, runs its readLoop on a thread of its own, and
 * checks what it writes to a SerialChannel backed by a byte array. The frame 02 00 04 AA 11 22 BB
 * must be answered with only its inner bytes 11 22. The empty frame 03 00 00 must be answered with
 * 00 00. channel.status, polled by waitForStatus, must reach 1 after the first answer and 2 after
 * the second.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Frames in: command byte, two-byte length, data. */
@RunWith(RobolectricTestRunner.class)
public class PacketReaderTest {

    @Test
    public void answersACommandFrameWithItsInnerDataAndANakWithTwoZeros() throws Exception {
        PipedOutputStream device = new PipedOutputStream();
        ByteSource source = new ByteSource(new PipedInputStream(device));
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        SerialChannel channel = new SerialChannel(sent);
        final PacketReader reader = new PacketReader(new ProtocolListener() {
        }, source, channel, Boolean.TRUE, new ParserConfig());
        // readLoop blocks reading the pipe, so it runs apart from the test thread; the finally
        // block stops it and waits at most one second for it to end.
        Thread loop = new Thread(reader::readLoop);
        loop.start();
        try {
            device.write(new byte[] { 0x02, 0x00, 0x04, (byte) 0xAA, 0x11, 0x22, (byte) 0xBB });
            device.flush();
            waitForStatus(channel, 1);
            assertArrayEquals(new byte[] { 0x11, 0x22 }, sent.toByteArray());

            // Cleared so the next assert sees only the second answer.
            sent.reset();
            device.write(new byte[] { 0x03, 0x00, 0x00 });
            device.flush();
            waitForStatus(channel, 2);
            assertArrayEquals(new byte[] { 0x00, 0x00 }, sent.toByteArray());
        } finally {
            reader.stop();
            loop.join(1000);
        }
    }

    private static void waitForStatus(SerialChannel channel, int status) throws InterruptedException {
        // Polls every 10 ms, up to 300 times (about 3 s); the assert below fails if the status
        // never arrives.
        for (int i = 0; i < 300 && channel.status != status; i++) {
            Thread.sleep(10);
        }
        assertEquals(status, channel.status);
    }
}

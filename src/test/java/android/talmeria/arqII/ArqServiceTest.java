/*
 * Checks the arqII frame code against canned reader answers. Each test gives ArqService a
 * DataTransmit that answers or records frames, calls one ArqMisc, ArqSecurity or ArqPinLib method,
 * then calls OnFinishService. The answers are written byte by byte in the frame layout named
 * below, so a change in framing, CRC or length coding shows up as a failed read.
 */
package android.talmeria.arqII;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The arqII frame (02, 81 01, sequence, type, code, BCD length, data, CRC-16 low first, 03) and its CRC. */
@RunWith(RobolectricTestRunner.class)
public class ArqServiceTest {

    /** A reader that answers every frame with the same bytes. */
    static class Reader implements DataTransmit {
        /**
         * One fixed answer, reused for every frame sent.
         */
        final byte[] answer;
        /**
         * Each send queues one answer and each receive takes one, so replies pair with requests
         * one to one. An empty queue makes receive return null.
         */
        final ConcurrentLinkedQueue<byte[]> pending = new ConcurrentLinkedQueue<byte[]>();

        /**
         * Takes ints so that bytes above 0x7F, such as 0x81, can be written without casts; each is
         * narrowed to a byte.
         */
        Reader(int... answer) {
            this.answer = new byte[answer.length];
            for (int i = 0; i < answer.length; i++) {
                this.answer[i] = (byte) answer[i];
            }
        }

        public int _arq_send_frame(byte[] frame) {
            pending.add(answer);
            return 0;
        }

        public byte[] _arq_receive_frame() {
            return pending.poll();
        }
    }

    @Test
    public void crcIsTheCrc16OfTheReflectedPolynomialA001() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        // 0xBB3D is the standard CRC-16/ARC check value of "123456789" (init 0, reflected
        // polynomial 0xA001). The mask drops the short's sign.
        assertEquals(0xBB3D, CRC16.crc16((short) 0, check, 0, check.length) & 0xFFFF);
    }

    @Test
    public void readsTheDataOfAnAnswer() {
        // 0B 08 (system item), length 0009: response 0000, item length 6, "DF1234"; CRC 0x1510
        ArqService service = new ArqService(new Reader(0x02, 0x81, 0x01, 0x01, 0x0B, 0x08, 0x00, 0x09, 0x00, 0x00,
                0x06, 'D', 'F', '1', '2', '3', '4', 0x10, 0x15, 0x03));
        byte[] item = new byte[64];
        // The length field 00 09 counts 2 response bytes, 1 item-length byte and 6 characters. The
        // returned length is the item's own, 6.
        int length = new ArqMisc(RuntimeEnvironment.getApplication(), service).getSystemInfo(2, item);
        service.OnFinishService();

        assertEquals("DF1234", new String(item, 0, length, StandardCharsets.US_ASCII));
    }

    @Test
    public void dropsAnAnswerWithABadCrc() {
        // the echo answer 00 01, length 0002, response 0000: CRC 0x5A21; with 0x5A22 it is not taken
        int[] echo = { 0x02, 0x81, 0x01, 0x01, 0x00, 0x01, 0x00, 0x02, 0x00, 0x00, 0x21, 0x5A, 0x03 };
        ArqService good = new ArqService(new Reader(echo));
        assertEquals(0, new ArqMisc(RuntimeEnvironment.getApplication(), good).echoWithOutPermission(300));
        good.OnFinishService();

        // Index 10 is the CRC low byte, so the check becomes 0x5A22 and the otherwise identical
        // answer is refused with -1.
        echo[10] = 0x22;
        ArqService bad = new ArqService(new Reader(echo));
        assertEquals(-1, new ArqMisc(RuntimeEnvironment.getApplication(), bad).echoWithOutPermission(300));
        bad.OnFinishService();
    }

    /**
     * The length 00 10 is BCD for ten: two response bytes plus the eight status characters.
     */
    @Test
    public void securityStatusIsTheEightCharactersAnswered() {
        // 07 01 (security status), length 0010: response 0000, "A1B2C3D4"; CRC low byte first
        int[] frame = { 0x02, 0x81, 0x01, 0x01, 0x07, 0x01, 0x00, 0x10, 0x00, 0x00, 'A', '1', 'B', '2', 'C', '3', 'D',
                '4', 0, 0, 0x03 };
        // The CRC covers the 17 bytes from 0x81 through the last data character. It leaves out the
        // leading 02, the CRC itself and the closing 03.
        byte[] covered = new byte[17];
        for (int i = 0; i < covered.length; i++) {
            covered[i] = (byte) frame[i + 1];
        }
        int crc = CRC16.crc16((short) 0, covered, 0, covered.length) & 0xFFFF;
        // Stored low byte first at indices 18 and 19, as the frame layout expects.
        frame[18] = crc & 0xFF;
        frame[19] = crc >> 8;
        ArqService service = new ArqService(new Reader(frame));
        String[] status = new String[1];
        assertEquals(0, new ArqSecurity(RuntimeEnvironment.getApplication(), service).getStatus(status));
        service.OnFinishService();

        assertEquals("A1B2C3D4", status[0]);
    }

    @Test
    public void emvPinNoticeSendsTheTypeItIsGiven() {
        final List<byte[]> sent = new ArrayList<byte[]>();
        ArqService service = new ArqService(new DataTransmit() {
            public int _arq_send_frame(byte[] frame) {
                sent.add(frame);
                return 0;
            }

            // No answer is ever returned, so the test looks only at the frame that was sent.
            public byte[] _arq_receive_frame() {
                return null;
            }
        });
        new ArqPinLib(RuntimeEnvironment.getApplication(), service).emvPinProcessExe(0x85, 4, 6, null);
        // Runs anything queued on the main looper before the sent frame is checked.
        shadowOf(Looper.getMainLooper()).idle();
        service.OnFinishService();

        // 02 81 01, sequence, type, code, length, response 0000, then the PIN type
        assertEquals((byte) 0x85, sent.get(0)[10]);
    }
}

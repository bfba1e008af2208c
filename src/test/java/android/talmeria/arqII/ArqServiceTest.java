package android.talmeria.arqII;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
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
        final byte[] answer;
        final ConcurrentLinkedQueue<byte[]> pending = new ConcurrentLinkedQueue<byte[]>();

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
        assertEquals(0xBB3D, CRC16.crc16((short) 0, check, 0, check.length) & 0xFFFF);
    }

    @Test
    public void readsTheDataOfAnAnswer() {
        // 0B 08 (system item), length 0009: response 0000, item length 6, "DF1234"; CRC 0x1510
        ArqService service = new ArqService(new Reader(0x02, 0x81, 0x01, 0x01, 0x0B, 0x08, 0x00, 0x09, 0x00, 0x00,
                0x06, 'D', 'F', '1', '2', '3', '4', 0x10, 0x15, 0x03));
        byte[] item = new byte[64];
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

        echo[10] = 0x22;
        ArqService bad = new ArqService(new Reader(echo));
        assertEquals(-1, new ArqMisc(RuntimeEnvironment.getApplication(), bad).echoWithOutPermission(300));
        bad.OnFinishService();
    }
}

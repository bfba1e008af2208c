package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.calmeto.mpos.money.AppRun;
import com.calmeto.mpos.support.ReaderLink;

import java.io.DataInputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Frames out: 4D, length, payload, XOR; frames in: 6D, length, payload, XOR. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderLink.class)
public class BluetoothCommTest {

    @Test
    public void sendAndReceiveFramesTheRequestAndReturnsThePayloadOfTheAnswer() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        final AtomicReference<byte[]> request = new AtomicReference<byte[]>();
        ReaderLink.reader = (address, in, out) -> {
            byte[] frame = new byte[6];
            new DataInputStream(in).readFully(frame);
            request.set(frame);
            // The reply frame is 6D, length 00 02, payload 90 00 and checksum FF, since 6D ^ 02 ^
            // 90 = FF.
            out.write(new byte[] { 0x6D, 0x00, 0x02, (byte) 0x90, 0x00, (byte) 0xFF });
            out.flush();
            // Keeps reading until the app closes the link, so the socket stays open until
            // disconnect.
            while (in.read() >= 0) {
            }
        };
        // Its handler runs on the main looper; connect and sendAndReceive wait for it, so they run
        // on another thread while the test turns the looper.
        final BluetoothComm comm = BluetoothComm.getInstance(RuntimeEnvironment.getApplication(), new ResponseListener() {
            public void onDataReceived(byte[] data) {
            }

            public void onStatus(int code, String msg) {
            }

            public void onTimeout() {
            }
        });
        comm.setReadEnabled(true);
        final AtomicReference<byte[]> answer = new AtomicReference<byte[]>();
        new Thread(() -> {
            if (comm.connect("00:11:22:33:44:55")) {
                answer.set(comm.sendAndReceive(new byte[] { 0x01, 0x02 }, 3000));
            }
        }).start();

        // The test passes the wait only once the background thread has connected and stored an
        // answer.
        assertTrue(AppRun.waitFor(() -> answer.get() != null));
        // The checksum covers the start byte and length too: 4D ^ 00 ^ 02 ^ 01 ^ 02 = 4C.
        assertArrayEquals(new byte[] { 0x4D, 0x00, 0x02, 0x01, 0x02, 0x4C }, request.get());
        // Only the payload comes back, without start byte, length or checksum.
        assertArrayEquals(new byte[] { (byte) 0x90, 0x00 }, answer.get());
        comm.disconnect();
    }
}

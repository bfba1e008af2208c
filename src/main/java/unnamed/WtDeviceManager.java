/*
 * Wraps one BluetoothChatService link. connect and close act on it directly, and getDataTransmit
 * exposes it to the arqII layer as frame send and receive calls.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.talmeria.arqII.DataTransmit;

import com.talmeria.bluetooth.WtBtDeviceListener;

/**
 * 刷卡器(arqII)的蓝牙连接管理：通过 BluetoothChatService 连接设备，并把这条链路作为 DataTransmit 交给 arqII 层。
 * 须在有 Looper 的线程(主线程)上构造，连接状态经 listener 回调。
 */
public class WtDeviceManager {
    private final WtBtDeviceListener link;

    public WtDeviceManager(Context context, WtBtDeviceListener.StateChangeListener listener) {
        link = new BluetoothChatService(context, listener);
    }

    public void connect(BluetoothDevice device) {
        link.connect(device, true);
    }

    public DataTransmit getDataTransmit() {
        // Each call returns a new adapter, but every adapter shares the one link.
        return new DataTransmit() {
            @Override
            public int _arq_send_frame(byte[] frame) {
                // A send while disconnected returns -1 without writing. Otherwise it returns 0
                // after the write, because write gives no result to pass on.
                if (!link.isConnected()) {
                    return -1;
                }
                link.write(frame);
                return 0;
            }

            @Override
            public byte[] _arq_receive_frame() {
                return link.read();
            }
        };
    }

    public void close() {
        link.close();
    }
}

/*
 * Runs once per connection attempt: it stops discovery, opens an RFCOMM socket for the serial port
 * profile, and blocks in connect. It then hands the socket to the listener or reports failure.
 * Another thread may call cancel to close the socket and abort a pending connect.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * 与蓝牙设备建立 RFCOMM(串口)连接的线程：连接成功交出 socket，失败回调 onConnectionFailed。
 */
public class ConnectThread extends Thread {
    private static final String TAG = "ConnectThread";
    /**
     * Well-known UUID of the Bluetooth Serial Port Profile.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** 连接建立、失败与丢失的回调 */
    public interface Listener {
        void onConnectionFailed();

        void onConnectionLost();

        void onConnected(BluetoothSocket socket);
    }

    private final BluetoothDevice device;
    private final boolean insecure;
    private final Listener listener;
    /**
     * Volatile, so that cancel on another thread sees the socket that run created.
     */
    private volatile BluetoothSocket socket;

    public ConnectThread(BluetoothDevice device, boolean insecure, Listener listener) {
        this.device = device;
        this.insecure = insecure;
        this.listener = listener;
    }

    @Override
    public void run() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // Discovery is stopped first, because an active scan slows down or disrupts connect.
            adapter.cancelDiscovery();
        }
        try {
            // insecure asks for a link whose key does not need to be authenticated.
            socket = insecure ? device.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT)
                    : device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
        } catch (IOException e) {
            Log.e(TAG, "connect failed: " + e.getMessage());
            // Closes the half-opened socket before reporting, so a failed attempt leaves no socket
            // open.
            cancel();
            listener.onConnectionFailed();
            return;
        }
        // Kept outside the try, so an exception from the listener is not mistaken for a failed
        // connect.
        listener.onConnected(socket);
    }

    public void cancel() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close failed: " + e.getMessage());
        }
    }
}

/*
 * Buffers data between the socket reader and callers that poll. run appends each chunk while
 * holding the buffer's lock, and read drains the whole buffer under the same lock. As a result, no
 * bytes are lost or handed out twice.
 */
package unnamed;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 已建立的蓝牙连接：线程在后台不断读入数据，read() 取走上次之后收到的字节（没有时为 null），
 * write() 直接写出。连接断开（不是 cancel 造成的）时回调 onConnectionLost。线程随构造启动。
 */
public class ConnectedThread extends Thread {
    private static final String TAG = "ConnectedThread";

    private final BluetoothSocket socket;
    private final ConnectThread.Listener listener;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /**
     * Set before cancel closes the socket, so the read error that follows is not reported as a
     * lost connection.
     */
    private volatile boolean cancelled;

    public ConnectedThread(BluetoothSocket socket, ConnectThread.Listener listener) {
        this.socket = socket;
        this.listener = listener;
        // Daemon, so an open link does not keep the JVM alive.
        setDaemon(true);
        // run may begin before the constructor returns; the fields are already assigned by this
        // point.
        start();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        try {
            InputStream in = socket.getInputStream();
            // read returns -1 at end of stream, which ends the loop and falls through to the loss
            // report.
            for (int n; (n = in.read(buffer)) >= 0;) {
                synchronized (received) {
                    received.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            Log.i(TAG, "read ended: " + e.getMessage());
        }
        if (!cancelled) {
            listener.onConnectionLost();
        }
    }

    public byte[] read() {
        synchronized (received) {
            if (received.size() == 0) {
                return null;
            }
            // Copies the buffer and then resets it; for example, chunks of 5, 3 and 2 bytes come
            // out as one 10-byte array.
            byte[] data = received.toByteArray();
            received.reset();
            return data;
        }
    }

    public void write(byte[] data) {
        try {
            // Write errors are only logged, and the caller gets no signal.
            socket.getOutputStream().write(data);
        } catch (IOException e) {
            Log.e(TAG, "write failed: " + e.getMessage());
        }
    }

    public void cancel() {
        cancelled = true;
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed: " + e.getMessage());
        }
    }
}

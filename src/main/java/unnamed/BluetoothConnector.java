package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * The RFCOMM link under BluetoothComm, over ConnectThread and ConnectedThread. It tells the handler
 * what happens: 4 with the device, 2001 and 6 (bundle "REQUEST_COMMAND_STATE" true) once connected,
 * 6 with false when the connection fails, 7 when it is lost (after the read-failure broadcast), and,
 * while reading is enabled, 2 with the bytes received as hex text (arg1 their count).
 */
public class BluetoothConnector implements ConnectThread.Listener {
    private final Context context;
    private final Handler handler;
    private volatile boolean readEnabled;
    private BluetoothDevice device;
    private ConnectThread connectThread;
    private volatile ConnectedThread connectedThread;

    public BluetoothConnector(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** Starts the thread that hands received bytes on to the handler. */
    public void init() {
        Thread reader = new Thread("BluetoothConnector") {
            @Override
            public void run() {
                while (true) {
                    ConnectedThread link = connectedThread;
                    byte[] data = readEnabled && link != null ? link.read() : null;
                    if (data != null) {
                        handler.obtainMessage(2, data.length, 0, HexUtil2.bytesToHex(data)).sendToTarget();
                        continue;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    public void setReadEnabled(boolean readEnabled) {
        this.readEnabled = readEnabled;
    }

    public synchronized void connect(BluetoothDevice device) {
        close();
        this.device = device;
        connectThread = new ConnectThread(device, true, this);
        connectThread.start();
    }

    /** Closes the link; there is one at a time, so the address only names it. */
    public synchronized void disconnect(String address) {
        close();
    }

    public void write(byte[] data) {
        ConnectedThread link = connectedThread;
        if (link != null) {
            link.write(data);
        }
    }

    private void close() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    private void sendState(boolean connected) {
        Message msg = handler.obtainMessage(6);
        Bundle data = new Bundle();
        data.putBoolean("REQUEST_COMMAND_STATE", connected);
        msg.setData(data);
        msg.sendToTarget();
    }

    @Override
    public synchronized void onConnected(BluetoothSocket socket) {
        connectThread = null;
        if (connectedThread != null) {
            connectedThread.cancel();
        }
        connectedThread = new ConnectedThread(socket, this);
        handler.obtainMessage(4, device).sendToTarget();
        handler.sendEmptyMessage(2001);
        sendState(true);
    }

    @Override
    public void onConnectionFailed() {
        sendState(false);
    }

    @Override
    public void onConnectionLost() {
        context.sendBroadcast(new Intent("com.itron.android.aishua.BT_READ_EXCEPTION"));
        handler.sendEmptyMessage(7);
    }
}

/*
 * Keeps one Bluetooth connection to a single device and reports state changes to a
 * StateChangeListener. connect starts a ConnectThread, and the thread's callbacks only post
 * messages to the handler. The handler then runs connected, reconnect or listen on its own thread,
 * one message at a time. All fields that hold threads and state are read and written under this
 * object's monitor. The disconnect receiver is registered in connected and unregistered in connect
 * and listen. Both places check that state is STATE_CONNECTED first, so registration and
 * unregistration stay paired.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talmeria.bluetooth.WtBtDeviceListener;

/**
 * 采用ConnectThread管理和设备连接，没有和UI activity绑定<br>
 * 1 MSG_DEVICE_DISCONNECTED监听连接设备断开广播<br>
 * 2 设备连接成功后调用到connected，此时重连计数器reConnectCount=0<br>
 * 3 connected通过广播接收设备断开消息<br>
 */
public class BluetoothChatService implements WtBtDeviceListener {
    /**
     * Set by connect while an attempt is pending. It is cleared by onConnected, connected, connect
     * and listen.
     */
    private ConnectThread connectThread = null;
    private ConnectedThread connectedThread = null;
    /**
     * Target of the latest connect call. The disconnect receiver matches broadcasts against it,
     * and reconnect retries it.
     */
    private BluetoothDevice device;
    // Member fields
    private Context context = null;
    private static final String TAG = "Blue3toothChatService";
    /**
     * Retries made since the last successful connection. connected resets it, and so does
     * reconnect once it gives up.
     */
    private int reconnectCount = 0;

    /**
     * Guarded by this object's monitor. STATE_CONNECTED also means disconnectReceiver is currently
     * registered.
     */
    private BT_STATE state;
    private final StateChangeListener callback;

    private static final int MSG_DEVICE_DISCONNECTED = 0;
    private static final int MSG_DEVICE_CONTECT_FAIL = 1;
    private static final int MSG_DEVICE_CONTECT_LOST = 2;
    private static final int MSG_DEVICE_CONTECT_SUCCESS = 3;

    public BluetoothChatService(Context context,
                                StateChangeListener listener) {
        this.context = context;
        this.state = BT_STATE.STATE_NONE;
        callback = listener;
    }

    /**
     * The listener is called on the caller's thread while this object's lock is still held.
     */
    private synchronized void setState(BT_STATE state) {
        this.state = state;
        callback.onStateChanged(state);
    }

    @Override
    public synchronized boolean isConnected() {
        return state == BT_STATE.STATE_CONNECTED;
    }

    // 连接失败、连接丢失与连接成功都会回调到这里，转交handler处理
    ConnectThread.Listener connectionListener = new ConnectThread.Listener() {

        // None of the three callbacks touches state directly. Each posts a message, so state
        // changes happen in order on the handler's thread.
        @Override
        public void onConnectionFailed() {
            Log.i(TAG, "onConnectionFailed............ ");
            handler.sendEmptyMessage(MSG_DEVICE_CONTECT_FAIL);
        }

        @Override
        public void onConnectionLost() {
            Log.i(TAG, "onConnectionLost............ ");
            handler.sendEmptyMessage(MSG_DEVICE_CONTECT_LOST);
        }

        @Override
        public void onConnected(BluetoothSocket socket) {
            Log.i(TAG, "onConnected............");
            // Clearing the field before posting means connected() finds no connect thread and does
            // not cancel the one that produced this socket.
            synchronized (BluetoothChatService.this) {
                connectThread = null;
            }
            Message msg = new Message();
            msg.what = MSG_DEVICE_CONTECT_SUCCESS;
            msg.obj = socket;
            handler.sendMessage(msg);
        }
    };

    /**
     * 设备断开连接广播接收
     */
    private final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only an ACL disconnect of the connected device is handled.
            BluetoothDevice remote = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A broadcast that carries no device extra is treated as coming from the connected
            // device.
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
                    && (remote == null || remote.equals(device))) {
                handler.sendEmptyMessage(MSG_DEVICE_DISCONNECTED);
            }
        }
    };

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * service. Message codes other than the four below are logged and ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage...." + msg.what);
            switch (msg.what) {
                case MSG_DEVICE_DISCONNECTED:
                    Log.i(TAG, "MSG_DEVICE_DISCONNECTED....");
                    listen();
                    break;
                case MSG_DEVICE_CONTECT_FAIL:
                    Log.i(TAG, "MSG_DEVICE_CONTECT_FAIL....");
                    onConnectionFailed();
                    break;
                case MSG_DEVICE_CONTECT_LOST:
                    Log.i(TAG, "MSG_DEVICE_CONTECT_LOST....");
                    onConnectionLost();
                    break;
                case MSG_DEVICE_CONTECT_SUCCESS:
                    Log.i(TAG, "MSG_DEVICE_CONTECT_SUCCESS....");
                    connected((BluetoothSocket) msg.obj);
                    break;
            }
        }
    };

    /**
     * Tears down any pending attempt and any live connection, then starts a new attempt. The
     * listener sees STATE_NONE and then STATE_CONNECTING. The return value is always 1.
     */
    @Override
    public synchronized int connect(BluetoothDevice device,
                                    boolean insecureConnection) {

        Log.d(TAG, "connect to: " + device);

        // Cancel any thread attempting to make a connection
        if (state == BT_STATE.STATE_CONNECTING) {
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
        }
        // Cancel any thread currently running a connection
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        // The receiver is registered only in connected(). Unregistering a receiver that is not
        // registered throws IllegalArgumentException, hence this check.
        if (state == BT_STATE.STATE_CONNECTED) {
            context.unregisterReceiver(disconnectReceiver);
        }
        setState(BT_STATE.STATE_NONE);
        // Start the thread to connect with the given device
        this.device = device;
        connectThread = new ConnectThread(device, insecureConnection,
                connectionListener);
        connectThread.start();

        setState(BT_STATE.STATE_CONNECTING);
        return 1;
    }

    /**
     * Create the ConnectedThread to manage a Bluetooth connection
     *
     * @param socket The BluetoothSocket on which the connection was made
     */
    public synchronized void connected(BluetoothSocket socket) {

        // Reached from the success message on the handler's thread.
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        // Given the same listener, so its callbacks are also routed through the handler.
        connectedThread = new ConnectedThread(socket, connectionListener);
        // 修改已连接状态，重连计数器清零
        reconnectCount = 0;
        setState(BT_STATE.STATE_CONNECTED);
        // Registered only after state becomes CONNECTED, which keeps the check in connect and
        // listen accurate.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(disconnectReceiver, filter);
    }

    /**
     * Stop all threads
     */
    @Override
    public synchronized void listen() {
        // Stops both threads and leaves state at STATE_DISCONNECTED, which differs from the
        // STATE_NONE set inside connect. It runs on a disconnect broadcast, on connection loss,
        // when retries run out, and on close.
        Log.d(TAG, "close");

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (state == BT_STATE.STATE_CONNECTED) {
            context.unregisterReceiver(disconnectReceiver);
        }
        setState(BT_STATE.STATE_DISCONNECTED);
    }

    /**
     * Write to the ConnectedThread in an unsynchronized manner
     *
     * @param out The bytes to write
     * @see ConnectedThread#write(byte[])
     */
    @Override
    public void write(byte[] out) {
        // Create temporary object
        ConnectedThread r;
        // Synchronize a copy of the ConnectedThread
        synchronized (this) {
            // Data written while not connected is silently dropped.
            if (state != BT_STATE.STATE_CONNECTED)
                return;
            r = connectedThread;
        }
        // Perform the write unsynchronized
        if (r != null) {
            // Runs outside the lock, so a blocking write cannot stall connect or listen.
            r.write(out);
        }
    }

    /**
     * 从链路层读取
     */
    @Override
    public byte[] read() {
        // Create temporary object
        ConnectedThread r;
        // Synchronize a copy of the ConnectedThread
        synchronized (this) {
            // Returns null when not connected or when no connected thread exists. Otherwise it
            // returns whatever ConnectedThread.read gives.
            if (state != BT_STATE.STATE_CONNECTED)
                return null;
            r = connectedThread;
        }
        // Perform the read unsynchronized
        if (r != null) {
            return r.read();
        }
        return null;
    }

    /**
     * Allows one retry. On the first failure the count is 0, so it reconnects and the count
     * becomes 1. If that retry also fails, the count is reset to 0 and listen() ends in
     * STATE_DISCONNECTED.
     */
    private void reconnect() {
        Log.e(TAG, "Unable to connect device reConnectCount = " + reconnectCount);
        if (reconnectCount < 1) {
            // The retry always passes true for insecureConnection, whatever the first attempt
            // used.
            connect(device, true);
            reconnectCount++;
        } else {
            reconnectCount = 0;
            listen();
        }
    }

    /**
     * Indicate that the connection attempt failed and try to reconnect.
     */
    private void onConnectionFailed() {
        reconnect();
    }

    /**
     * Indicate that the connection was lost and stop all threads.
     */
    private void onConnectionLost() {
        // Unlike a failed connect, a lost connection is not retried.
        Log.e(TAG, "Device connection was lost");
        listen();
    }

    @Override
    public void close() {
        listen();
    }

}

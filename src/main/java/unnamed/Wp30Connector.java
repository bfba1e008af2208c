/*
 * Manages the single Bluetooth connection to a card terminal and exposes it as blocking send and
 * receive calls. create closes any previous instance and builds a new one. The constructor wires a
 * BluetoothLink into a BluetoothConnection, wraps that in a PacketV2Transport and hands it to the
 * shared PosHandler; connect then opens it. Link events reach the caller's MposDeviceEventListener
 * through the callback from createCallback. When send or receive fails, the connection is marked
 * down and the listener is told it closed.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.zallalin.device.io.DeviceIOException;
import com.calmeto.mpos.support.MposDeviceEventListener;
import com.calmeto.mpos.support.wp30.WP30Device;

import java.text.MessageFormat;

public class Wp30Connector {

    private MposDeviceEventListener listener; // 回调监听器
    private String address; // 蓝牙地址
    private String name; // 蓝牙名称
    /**
     * Milliseconds, fixed at 60000 by create. The value is given to the connection through setMode
     * and passed to every read.
     */
    private int timeout; // 数据发送通道超时时间
    private BluetoothLink link;
    private Context context; // Android 系统上下文对象
    /**
     * Shared handler from ServiceLocator, set to null by disconnect. After that, connect reports
     * fail, send and receive report closed, and isConnected throws NullPointerException.
     */
    private PosHandler service;
    // 保存连接状态，用于 handleClosed
    private BluetoothConnection connection;
    /**
     * Inside the anonymous callback, this refers to the callback, so this field is used to hand
     * the connector itself to the device object.
     */
    private Wp30Connector selfRef;
    /**
     * Only one connector is kept, and create replaces it.
     */
    private static Wp30Connector instance;

    private Wp30Connector (Context context, String macAddress, String bluetoothName, MposDeviceEventListener listener, int timeout) {
        this.context = context;
        this.address = macAddress;
        this.name = bluetoothName;
        this.timeout = timeout;
        this.service = ServiceLocator.getInstance().getService(PosHandler.class);
        this.listener = listener;
        // Wiring happens in the constructor, so the transport is already installed on the handler
        // before any connect call.
        this.registerTask();
        selfRef = this;
    }

    public static Wp30Connector create(Context context, String macAddress, String bluetoothName, MposDeviceEventListener listener) {
        if (instance != null) {
            // Closing the old instance closes the shared handler it holds. The new instance then
            // fetches the handler again from ServiceLocator.
            instance.disconnect();
        }

        instance = new Wp30Connector(context, macAddress, bluetoothName, listener, 60000);

        return instance;
    }

    private BluetoothConnection openConnection() {
        // 创建连接回调函数
        ConnectCallback callback = createCallback();

        // 创建蓝牙连接通道
        connection = new BluetoothConnection(callback, context);
        // 创建蓝牙链路，并设置连接参数
        link = new BluetoothLink(callback);
        link.setAdapter(BluetoothAdapter.getDefaultAdapter());
        link.setContext(context);
        Log.i(getClass().getSimpleName(), MessageFormat.format("连接的蓝牙:{0},[{1}]", name, address));
        // A non-empty address takes precedence; otherwise the link looks the device up by name.
        if (address != null && !"".equals(address)) {
            link.setDeviceAddress(address);
            link.setUseAddress(true);
        } else {
            link.setDeviceName(name);
            link.setUseAddress(false);
        }
        // 将连接通道、链路绑定，并设置超时时间
        connection.setConnector(link);
        connection.setMode(timeout);

        // 连接通道在 connect() 中经 PosHandler 打开

        return connection;
    }

    private ConnectCallback createCallback() {
        return new ConnectCallback() {
            @Override
            public void onConnected() {
                try {
                    // Waits one second after the link reports connected before handing the device
                    // to the listener. If the thread is interrupted, the listener is never told of
                    // success.
                    Thread.sleep(1000);
                    Log.i(getClass().getSimpleName(), "回调，蓝牙连接成功");
                    // 蓝牙连接成功
                    WP30Device device = new WP30Device(selfRef);
                    listener.success(device);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClosed() {
                // 连接被关闭
                listener.closed();
            }
        };
    }

    public boolean isConnected() {
        // Asks the handler for its connection and casts it to BluetoothConnection.
        return ((BluetoothConnection) service.getConnection()).isConnected();
    }

    private void registerTask() {
        BluetoothConnection connection = openConnection();
        PacketV2Transport transport = new PacketV2Transport(connection);
        // From here on, the handler reads and writes through this transport over the Bluetooth
        // connection.
        service.setHandler(transport);

    }

    public void connect() {
        try {
            // Any failure, checked or not, is reported through listener.fail with the exception
            // message, which may be null.
            service.open();
        } catch (DeviceIOException e) {
            e.printStackTrace();
            // 使用监听器提示连接失败
            listener.fail(e.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            // 使用监听器提示连接失败
            listener.fail(ex.getMessage());
        }
    }

    public void disconnect() {
        try {
            if (service != null) {
                service.close();
                // Setting the handler to null makes a second disconnect a no-op. If close throws,
                // service stays set.
                service = null;
            }

        } catch (DeviceIOException e) {
            e.printStackTrace();
        }
    }

    public byte[] receive() {
        byte[] returnBytes = null;
        try {
            // Passes timeout to the handler's read. After any failure this returns null, and the
            // failure is also reported as closed.
            returnBytes = service.read(timeout);
        } catch (Exception e) {
            connection.setConnected(false);
            e.printStackTrace();

            listener.closed();
        }

        return returnBytes;
    }

    public void send(byte[] data) {
        try {
            service.write(data);
        } catch (DeviceIOException e) {
            // Both branches do the same thing: mark the connection down and report closed. Callers
            // learn of a failed write only through the listener.
            connection.setConnected(false);
            e.printStackTrace();

            listener.closed();
        } catch (Exception e) {
            connection.setConnected(false);
            e.printStackTrace();

            listener.closed();
        }
    }


    /**
     * Lets other code report a closed link in the same way a failed send or receive does.
     */
    public void handleClosed() {
        connection.setConnected(false);
        listener.closed();
    }
}

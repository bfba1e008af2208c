/*
 * Sends length-prefixed, XOR-checked frames to a Bluetooth device through a BluetoothConnector,
 * then blocks the calling thread until a reply frame arrives or a timeout passes. MessageHandler
 * gets connector messages on its Handler thread. It rebuilds reply frames from hex chunks, checks
 * them, and stores the payload in receivedData. The waiting thread and the handler share volatile
 * flags. connectDevice spins until a state-change message sets connectDone. receiveData and
 * sendAndReceive spin until waitingResponse is cleared by a complete frame, a frame error, a
 * disconnect, a read-exception broadcast or setTimeout. Outgoing frames start with 0x4D, and
 * incoming ones must start with 0x6D.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothComm {
    Logger log = Logger.getLogger(BluetoothComm.class);
    private static BluetoothComm instance = null;
    private static MessageHandler messageHandler = null; //通信消息
    private boolean connected = false;//连接状态
    /**
     * Payload of the last complete reply frame. MessageHandler writes it and the thread waiting in
     * receiveData or sendAndReceive reads it, so null means no frame completed.
     */
    private volatile byte[] receivedData;    //读到的数据
    private int pollDelay = 10;
    private int state = 0;
    private Context context;

    public BluetoothSocket socket = null;
    public Thread readThread = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;

    BluetoothDevice device = null;
    private BluetoothConnector connector = null;
    private BluetoothDevice connectedDevice = null;
    private Byte lock = new Byte((byte) 0);
    private byte[] sendBuffer = null;
    String pin = "1234";

    String uuid = "00001101-0000-1000-8000-00805F9B34FB";

    /**
     * Bytes of the reply frame collected so far; while receiving is true, the next data message is
     * appended here instead of starting a new frame.
     */
    private byte[] frameBuffer;
    private boolean receiving = false;
    /**
     * Cleared by connectDevice before it waits and set by the handler on the connection-state
     * message, whether the connection succeeded or failed.
     */
    private volatile boolean connectDone = false; //连接完成

    /**
     * True while a caller waits for a reply; every path that ends the wait clears it, and the
     * waiting loops check it every 10 ms.
     */
    private volatile boolean waitingResponse = false;
    private boolean readEnabled = false;

    long timeoutOffset = 0;
    long timeout = 3000;

    private ReadExceptionReceiver exceptionReceiver;
    String address;
    ResponseListener listener;

    private BluetoothComm(Context context, ResponseListener listener) {
        this.context = context;
        this.listener = listener;
        // connector is always null here because the field starts null, so each construction
        // creates the handler and the connector and calls init. new Handler() binds to the Looper
        // of the constructing thread, so the first getInstance call needs a thread with a Looper.
        if (connector == null) {
            messageHandler = new MessageHandler();
            connector = new BluetoothConnector(context, messageHandler);
            connector.init();
        }
    }

    /**
     * Creates the instance on the first call; later calls return it and ignore their context and
     * listener.
     */
    public static BluetoothComm getInstance(Context pos, ResponseListener listener) {
        if (instance == null) {
            instance = new BluetoothComm(pos, listener);
        }
        return instance;
    }

    public boolean getConnected() {
        return connected;
    }

    public synchronized void setConnected(boolean isConnected) {
        this.connected = isConnected;
    }

    public boolean connect(String address) {
        return connectDevice(address);
    }

    public void setReadEnabled(boolean readEnabled) {
        this.readEnabled = readEnabled;
    }

    /**
     * 连接蓝牙
     *
     * @param address 蓝牙物理地址
     */
    public boolean connectDevice(String address) {
        log.info("kestrel beginConnectBth");
        // If already connected, returns true at once without touching the connector.
        if (getConnected() == false) {//蓝牙未连接
            log.info("kestrel 开始连接蓝牙设备");
            this.address = address;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(address);
            connector.setReadEnabled(readEnabled);
            connector.connect(bluetoothDevice);//调用连接函数
            // The receiver is registered once and stays until disconnect unregisters it, so
            // repeated connects do not register it twice.
            if(exceptionReceiver == null){
                exceptionReceiver = new ReadExceptionReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.itron.android.aishua.BT_READ_EXCEPTION");
                context.registerReceiver(exceptionReceiver, filter);
            }
            // Reset just before waiting; the handler's what-6 message sets it. This loop has no
            // time limit, so the call blocks until that message arrives.
            connectDone = false; //等待连接完成
            while (!connectDone) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Result is the state the handler stored from that same message.
            return getConnected();
        }
        return getConnected();
    }

    /**
     * 断开蓝牙
     */
    public void disconnect() {
        log.debug("先停止sdk读取");
        // stopReading only changes timeoutOffset; clearing waitingResponse next releases any
        // thread blocked in a receive loop.
        stopReading();
        waitingResponse = false;
        // The pause lets a released receive loop return before the link is closed.
        try {
            Thread.sleep(100);
        }catch (InterruptedException e){
            e.printStackTrace();
        }

        // Only a connected link is closed through the connector; the receiver is unregistered
        // either way.
        if (getConnected()) {         //如果已连接，断开
            connected = false;
            connector.disconnect(address);
        }
        if(exceptionReceiver != null){
            context.unregisterReceiver(exceptionReceiver);
            exceptionReceiver = null;
        }
    }
    public void close() {
        disconnect();
    }

    /**
     * Besides storing the value, clearing waitingResponse ends any wait in progress at once; the
     * receive methods take their own timeout argument.
     */
    public void setTimeout(long timeout){
        this.timeout = timeout;
        log.debug("停止柱塞");
        waitingResponse  = false;
    }

    public void stopReading(){
        timeoutOffset = -2000;
    }

    /**
     * XOR of length bytes from start. Callers cast the result to byte, so only the low 8 bits
     * count. Example: 4D 00 02 01 02 gives 0x4C.
     */
    private int checksum(byte[] buffer, int start, int length) {
        int result = 0;
        for (int i = start; i < start + length; i++)
            result ^= buffer[i];
        return result;
    }

    /**
     * Waits for the next reply without sending. It first resets reply and reassembly state, so a
     * partial frame from earlier is dropped. It locks the instance, so sendData waits while this
     * blocks.
     */
    public synchronized byte[] receiveData(int timeout) {
        byte[] result = null;
        if (getConnected()) {
            receivedData = null;
            waitingResponse = true;
            frameBuffer = null;
            receiving = false;
            while(waitingResponse) {
                // timeout is in milliseconds, split into 10 ms sleeps. 3000 gives 300 checks; a
                // value below 10 gives none and times out at once.
                for (int i = 0; i < timeout / 10; i++) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(!waitingResponse){
                        log.debug("接受到數據");
                        break;
                    }
                }
                // Still waiting after all checks: report onTimeout and clear state. The outer loop
                // then ends because waitingResponse is false.
                if(waitingResponse) {
                    log.debug("蓝牙接收数据超时");
                    listener.onTimeout();
                    waitingResponse= false;
                    frameBuffer = null;
                    receivedData = null;
                    receiving = false;
                }
            }
            if(receivedData != null){
                log.debug("bluetooth read data:"+HexUtil.bytesToHexRange(receivedData,0,receivedData.length));
            }
            // Null after a timeout or frame error; otherwise the payload without header, length
            // and checksum.
            return receivedData;
        }else {
            log.debug("蓝牙设备未连接");
        }
        // Not connected: returns null without waiting.
        return result;
    }

    /**
     * Frame layout is 0x4D, length high byte, length low byte, payload, then the XOR of all
     * earlier bytes. Example: payload 01 02 gives 4D 00 02 01 02 4C, six bytes.
     */
    public synchronized void sendData(byte[] data) {
        if (getConnected()) {
            byte[] buffer = new byte[data.length + 4];
            buffer[0] = (byte) 0x4D;
            // A length above 65535 does not fit in two bytes; the cast keeps only the low 8 bits
            // of data.length / 256.
            buffer[1] = (byte) (data.length / 256);
            buffer[2] = (byte) (data.length % 256);
            System.arraycopy(data, 0, buffer, 3, data.length);
            buffer[buffer.length - 1] = (byte) checksum(buffer, 0, buffer.length - 1);
            log.debug("bluetooth senddata:" + HexUtil.bytesToHexRange(buffer, 0, buffer.length));
            connector.write(buffer);
        }else {
            log.debug("蓝牙未连接");
        }

    }

    /**
     * Builds the same frame as sendData, then waits like receiveData. It is not synchronized and,
     * unlike receiveData, leaves frameBuffer and receiving as they are.
     */
    public byte[] sendAndReceive(byte[] data, int timeout){
        byte[] result = null;
        if (getConnected()) {
            receivedData = null;
            byte[] buffer = new byte[data.length + 4];
            buffer[0] = (byte) 0x4D;
            buffer[1] = (byte) (data.length / 256);
            buffer[2] = (byte) (data.length % 256);
            System.arraycopy(data, 0, buffer, 3, data.length);
            buffer[buffer.length - 1] = (byte) checksum(buffer, 0, buffer.length - 1);
            log.debug("bluetooth senddata:" + HexUtil.bytesToHexRange(buffer, 0, buffer.length));
            // Set before the write so that a reply handled quickly by MessageHandler, which clears
            // the flag, is not followed by setting it again and waiting out the full timeout.
            waitingResponse = true;
            connector.write(buffer);
            while(waitingResponse) {
                for (int i = 0; i < timeout / 10; i++) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(!waitingResponse){
                        log.debug("接受到數據");
                        break;
                    }
                }
                // On timeout, reports onTimeout; the method then returns whatever receivedData
                // holds, which is null if no frame completed.
                if(waitingResponse) {
                    log.debug("蓝牙接收数据超时");
                    listener.onTimeout();
                    waitingResponse= false;
                }
            }
            if(receivedData != null){
                log.debug("返回數據:"+HexUtil.bytesToHexRange(receivedData,0,receivedData.length));
            }
            return receivedData;
        }else {
            log.debug("蓝牙设备未连接");
        }
        return result;
    }



    /**
     * 消息处理器
     */
    class MessageHandler extends Handler {
        public String deviceName = null;

        private MessageHandler() {
        }

        /**
         * Dispatches on msg.what: 4 device, 2 hex data chunk, 6 connection state, 7 link lost,
         * 2001 connected. Status codes sent to the listener are 0 connected, -1 frame error and -2
         * disconnect.
         */
        @Override
        public void handleMessage(Message msg) {
            log.debug("收到消息通知 handleMessage " + msg.what);
            switch (msg.what) {
                case 4://设备名称
                    connectedDevice = (BluetoothDevice) msg.obj;
                    deviceName = connectedDevice.getName();
                    break;

                case 2://收到数据
                    if (msg.obj != null) {
                        String strReadData = (String) msg.obj;
                        log.debug("长度" + msg.arg1 + " 数据:" + strReadData);
                        // msg.obj holds the chunk as a hex string, which is decoded to bytes
                        // before framing.
                        byte[] data = HexUtil.hexToBytes(strReadData);
                        // Continuation: the new chunk is appended to frameBuffer, and the header
                        // and length are checked again over the whole buffer.
                        if(receiving){ //已经接受过包头
                            byte[] tempBuffer = new byte[data.length + frameBuffer.length];
                            System.arraycopy(frameBuffer,0,tempBuffer,0,frameBuffer.length);
                            System.arraycopy(data,0,tempBuffer,frameBuffer.length,data.length);
                            frameBuffer = new byte[tempBuffer.length];
                            System.arraycopy(tempBuffer,0,frameBuffer,0,tempBuffer.length);

                            int dataLength = 0;
                            if(frameBuffer[0] == (byte)0x6D){
                                // With fewer than 3 bytes, dataLength stays 0, so a 1- or 2-byte
                                // buffer falls into the keep-receiving branch below.
                                if(frameBuffer.length >= 3) {
                                    dataLength = ByteUtils.combineBytes(frameBuffer[1], frameBuffer[2]);
                                }
                                log.debug("重新计算长度 "+ dataLength);
                                log.debug("kestrel，acceptData.length = " + frameBuffer.length);
                                log.debug("kestrel，acceptDataSumLen + 4 = " + (dataLength + 4));
                            }
                            else {
                                // A buffer not starting with 0x6D is dropped and the waiting
                                // caller is released with no data.
                                log.debug("kestrel，连续接收数据过程中");
                                log.debug("kestrel，包头出错，丢弃数据");
                                listener.onStatus(-1, "包头出错，丢弃数据");
                                frameBuffer = null;
                                receiving = false;
                                waitingResponse= false;
                            }

                            // A frame is complete at dataLength + 4 bytes: header, two length
                            // bytes, payload and checksum. Example: dataLength 2 needs 6 bytes.
                            if (dataLength + 4 == frameBuffer.length) {
                                byte checksumDataLength;
                                checksumDataLength = (byte) checksum(frameBuffer, 0, frameBuffer.length - 1);
                                // The last byte must equal the XOR of every earlier byte, header
                                // included; on a match, bytes 3 to length-2 are the payload.
                                if (checksumDataLength == frameBuffer[frameBuffer.length - 1]) {
                                    byte[] acceptData = new byte[frameBuffer.length - 4];
                                    System.arraycopy(frameBuffer, 3, acceptData, 0, acceptData.length);
                                    // The listener gets the payload before receivedData is set and
                                    // waitingResponse cleared, so the waiting caller returns only
                                    // after this callback.
                                    listener.onDataReceived(acceptData);
                                    receivedData = new byte[acceptData.length];
                                    System.arraycopy(acceptData,0,receivedData,0,acceptData.length);
                                    frameBuffer = null;
                                    waitingResponse= false;
                                    receiving = false;
                                } else {
                                    log.debug("数据校验出错");
                                    listener.onStatus(-1, "数据校验失败");
                                    receiving = false;
                                    frameBuffer = null;
                                    waitingResponse= false;
                                }
                            } else if (dataLength + 4 > frameBuffer.length) {
                                log.debug("继续接收");
                                receiving = true;
                            } else { // dataLength+4 < frameBuffer.length
                                // Longer than declared: the whole buffer is dropped, including any
                                // bytes of a following frame.
                                log.debug("kestrel，连续接收数据过程中");
                                log.debug("kestrel，数据长度错误");
                                log.debug("kestrel，数据长度错误acceptData.length = " + frameBuffer.length);
                                log.debug("kestrel，数据长度错误acceptDataSumLen + 4 = " + (dataLength + 4));
                                listener.onStatus(-1, "数据长度错误");
                                frameBuffer = null;
                                receiving = false;
                                waitingResponse= false;
                            }
                        }else {     //第一包数据接收
                            // First chunk: copied into a new frameBuffer and checked the same way
                            // as a continuation.
                            frameBuffer = new byte[data.length];
                            System.arraycopy(data,0,frameBuffer,0,data.length);

                            if (frameBuffer[0] == (byte)0x6D) {     //正确的包头
                                if(frameBuffer.length >= 3) {
                                    int dataLength = ByteUtils.combineBytes(frameBuffer[1], frameBuffer[2]);
                                    log.debug("收到数据长度" + frameBuffer.length);
                                    log.debug("数据总长度" + dataLength);
                                    if (frameBuffer.length == dataLength + 4) {
                                        byte checksumDataLength;
                                        checksumDataLength = (byte) checksum(frameBuffer, 0, frameBuffer.length - 1);
                                        if (checksumDataLength == frameBuffer[frameBuffer.length - 1]) {
                                            byte[] acceptData = new byte[frameBuffer.length - 4];
                                            System.arraycopy(frameBuffer, 3, acceptData, 0, acceptData.length);
                                            listener.onDataReceived(acceptData);
                                            receivedData = new byte[acceptData.length];
                                            System.arraycopy(acceptData, 0, receivedData, 0, acceptData.length);
                                            frameBuffer = null;
                                            waitingResponse = false;
                                            receiving = false;
                                        } else {
                                            log.debug("数据校验出错");
                                            listener.onStatus(-1, "数据校验失败");
                                            receiving = false;
                                            frameBuffer = null;
                                            waitingResponse = false;
                                        }
                                    } else if (frameBuffer.length < dataLength + 4) {
                                        log.debug("数据长度不够,继续等待");
                                        receiving = true;
                                    } else {
                                        log.debug("kestrel，数据长度错误");
                                        log.debug("kestrel，数据长度错误acceptData.length = " + frameBuffer.length);
                                        log.debug("kestrel，数据长度错误acceptDataSumLen + 4 = " + (dataLength + 4));
                                        listener.onStatus(-1, "数据长度错误");
                                        frameBuffer = null;
                                        receiving = false;
                                        waitingResponse = false;
                                    }
                                }else{
                                    // Fewer than 3 bytes, so the length is not known yet: wait for
                                    // more.
                                    log.debug("数据长度不够,继续等待");
                                    receiving = true;
                                }
                            } else {
                                log.debug("kestrel，包头出错，丢弃数据");
                                listener.onStatus(-1, "包头出错，丢弃数据");
                                frameBuffer = null;
                                receiving = false;
                                waitingResponse= false;
                            }
                        }
                        deviceName = null;
                    }
                    break;

                case 6://连接状态变化
                    // The state comes from the Bundle key REQUEST_COMMAND_STATE. connectDone is
                    // set whatever the value, which releases connectDevice.
                    setConnected(msg.getData().getBoolean("REQUEST_COMMAND_STATE"));
                    log.debug("连接状态:"+msg.getData().getBoolean("REQUEST_COMMAND_STATE"));
                    if(!msg.getData().getBoolean("REQUEST_COMMAND_STATE")){
                        listener.onStatus(-2, "蓝牙断开连接");
                    }
                    connectDone = true; //连接完成
                    break;

                case 7://连接断开
                    log.debug("蓝牙连接断开 kestrel2");
                    listener.onStatus(-2, "蓝牙连接断开");
                    // Link lost: releases any waiting caller and marks the link disconnected
                    // without asking the connector to close it.
                    waitingResponse = false;
                    connected = false;
                    break;

                case 2001://连接成功
                    listener.onStatus(0, "蓝牙连接成功");
                    log.debug("kestrel,蓝牙连接成功");

                    // Clears reassembly state so a partial frame from an earlier link is not
                    // joined to new data.
                    frameBuffer = null;
                    receiving = false;
                    break;
            }
        }

    }

    /**
     * Registered by connectDevice for the read-exception broadcast. On that broadcast it releases
     * any waiting caller, marks the link disconnected and drops partial frame data, with no
     * listener callback.
     */
    class ReadExceptionReceiver extends BroadcastReceiver{
        private ReadExceptionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.itron.android.aishua.BT_READ_EXCEPTION".equals(intent.getAction())){
                log.debug("kestrel蓝牙读取数据异常");
                    waitingResponse = false;
                    connected = false;
                    log.debug("kestrel,蓝牙读取数据异常");

                    frameBuffer = null;
                    receiving = false;
            }
        }
    }
}

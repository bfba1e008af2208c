/*
 * Passes open, close, write and read through to the PackageHandler given by setHandler, so
 * setHandler must be called before any other method. open and close rethrow connection errors with
 * the same exception type and a "POS" prefix on the message. write and read are synchronized on
 * this object, so two reads, two writes, or a read and a write never overlap on one instance; a
 * write followed by its read is still two separate locked calls.
 */
package unnamed;

import com.zallalin.device.io.DeviceIOException;
import com.zallalin.service.finance.UserCanceledException;

import java.util.concurrent.TimeoutException;

/**
 * 描述：外设通行协议：上层协议级的封装处理基类，用来和外围设备交换数据。
 */
public class PosHandler {

    /**
     * 用来和外设交换数据的连接通道
     * */
    private PackageHandler handler;

    /**
     * 打开与POS外设的通信连接。
     */
    public void open() throws DeviceIOException {
        try {
        	handler.open();
        } catch (DeviceIOException e) {
            // Keeps the original exception type and chains the cause, adding only a "POS" prefix
            // to the message.
            throw new DeviceIOException(e.getDeviceIOExceptionType(), "POS" + e.getDeviceIOExceptionType(), e);
        }
    }
    
    /**
     * 关闭与POS外设的通信连接。
     */
    public void close() throws DeviceIOException {
        try {
        	handler.close();
        } catch (DeviceIOException e) {
            throw new DeviceIOException(e.getDeviceIOExceptionType(), "POS" + e.getDeviceIOExceptionType(), e);
        }
    }

    /**
     * 获得PAD和POS的连接信息
     *
     * @return PAD和POS的连接信息
     */
    public PosConnection getConnection() {
        return handler.getConnection();
    }

	public void setHandler(PackageHandler handler) {
		this.handler = handler;
	}
	
	synchronized
	public void write(byte[] data) throws DeviceIOException {
		// The package handler adds any framing, so callers pass bare payload bytes.
		handler.write(data);
	}
	
	synchronized
	public byte[] read(int unsignedTimeOut) throws UserCanceledException,DeviceIOException, TimeoutException {
		// Returns only the payload extracted by the package handler, not the raw frame.
		return handler.read(unsignedTimeOut);
	}
	
}

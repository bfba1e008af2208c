package unnamed;

import com.zallalin.device.io.DeviceIOException;
import com.zallalin.service.finance.UserCanceledException;

import java.util.concurrent.TimeoutException;

/**
 * 操作串口线程的抽象类，为PAD和POS通信提供链路支持。
 */
abstract class AbstractPackageHandler implements PackageHandler {
	private int version = 1;
	private PosConnection connection;

	/**
	 * 构造器
	 * @param connection 连接信息
	 */
	AbstractPackageHandler(PosConnection connection) {
		this.connection = connection;
	}

	/** 
	 * 发送数据
	 * @param data 写入串口中的数据
	 * @throws DeviceIOException
	 */
	protected void write2(byte[] data) throws DeviceIOException {
	    connection.write(data);
	}	
	
	/** 
	 * 接收数据
	 * @param timeOut 等待时长
	 * @return byte[] 串口传出的数据
	 * @throws TimeoutException
	 * @throws DeviceIOException
	 * @throws UserCanceledException 
	 */
	protected byte[] read2(int timeOut) throws TimeoutException, UserCanceledException, DeviceIOException{
	    return connection.read(timeOut);
	}
	
	/**
	 * 获得传输通道版本
	 * @return version 传输通道版本
	 */
	public int getVersion() {
		return version;
	}	

	/**
	 * 打开连接
	 * @throws DeviceIOException 
	 */
	@Override
	public void open() throws DeviceIOException {
		try {
			connection.open();
		} catch (DeviceIOException e) {
            throw new DeviceIOException(e.getDeviceIOExceptionType(), "PackageHandler" + e.getDeviceIOExceptionType(), e);
		}
	}
	
	/**
	 * 关闭连接
	 * @throws DeviceIOException 
	 */
	@Override
	public void close() throws DeviceIOException {
		try {
			connection.close();
		} catch (DeviceIOException e) {
            throw new DeviceIOException(e.getDeviceIOExceptionType(), "PackageHandler" + e.getDeviceIOExceptionType(), e);
		}
	}	

	/**
	 * 获取传输线程连接信息
	 * @return connection 传输线程连接信息
	 */
	@Override
	public PosConnection getConnection() {
		return connection;
	}	
	
}

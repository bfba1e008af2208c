package unnamed;

import com.zallalin.device.io.DeviceIOException;
import com.zallalin.service.finance.UserCanceledException;

import java.util.concurrent.TimeoutException;

/**
 * 数据连接类
 * 
 * 
 */
public interface PosConnection
{
	/**
	 * 将数据写入连接
	 * 
	 * @param buffer
	 *            待写入数据缓冲区
	 * @throws DeviceIOException
	 *             数据读写异常
	 */
	void write(byte[] buffer) throws DeviceIOException;

	/**
	 * 从连接中读取数据
	 * 
	 * @param maxSize
	 *            读取数据的最大尺寸
	 * @return 读取数据缓冲区
	 * @throws TimeoutException
	 *             读取超时
	 * @throws UserCanceledException
	 */
	byte[] read(int maxSize) throws TimeoutException, UserCanceledException;

	/**
	 * 开启连接
	 * 
	 * @throws DeviceIOException
	 *             连接连接时发生异常
	 */
	void open() throws DeviceIOException;

	/**
	 * 关闭连接
	 * 
	 * @throws DeviceIOException
	 *             关闭连接时发生异常
	 */
	void close() throws DeviceIOException;
}

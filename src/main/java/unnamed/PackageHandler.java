package unnamed;

import com.zallalin.device.io.DeviceIOException;
import com.zallalin.service.finance.UserCanceledException;

import java.util.concurrent.TimeoutException;

/**
 * 描述：封装对串口的读写操作，限定了所有的子类必须实现打开关闭方法、读写方法，获得链接对象。
 */
public interface PackageHandler {

	/**
	 * 打开端口
	 * @throws DeviceIOException
	 */
	public void open() throws DeviceIOException;
	/**
	 * 向串口写入数据
	 * @param data 向串口写入的数据
	 * @throws DeviceIOException
	 */
	public void write(byte[] data) throws DeviceIOException;
	/**
	 * 从串口读取数据
	 * @param millis 用户输入终端等待时间
	 * @return 读到的数据，以byte数组的方式返还
	 * @throws DeviceIOException 
	 * @throws TimeoutException 
	 * @throws UserCanceledException 
	 * */
	public byte[] read(int millis) throws DeviceIOException, TimeoutException, UserCanceledException;
	/**
	 * 关闭端口
	 * @throws DeviceIOException
	 */
	public void close() throws DeviceIOException; 
	/**
	 * 得到串口的连接信息类
	 * @return 串口的连接信息
	 */
	public PosConnection getConnection();
	
}

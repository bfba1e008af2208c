/*
 * Prepares a remote Bluetooth device for BluetoothConnection: connect() validates that a name or
 * address is given for the chosen mode, enables the adapter, then bondDevice() resolves
 * remoteDevice, either from the address or by name among bonded devices, cancels discovery and
 * records whether it is already bonded. BluetoothConnection then reads the result through
 * getRemoteDevice() and getDeviceAddress(). setPin answers pairing through reflection. The lock
 * and enabledCondition bound the wait for the adapter to come up.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.zallalin.device.io.DeviceIOException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;

public class BluetoothLink {

	private Context context;

	private String deviceName;
	private String deviceAddress;
	private BluetoothDevice remoteDevice;
	private BluetoothAdapter adapter;
	/**
	 * Only ever set to true, when the resolved device is already bonded.
	 */
	private boolean bonded = false;
	/**
	 * true selects the device by deviceAddress, false by deviceName; it decides which field
	 * connect() requires.
	 */
	private boolean useAddress;
	private boolean firstConnection = true;
	// 同步锁
	private Lock lock;
	private Condition enabledCondition;
	private Condition bondedCondition;
	private Condition connectCondition;
	private ConnectCallback listener;

	public BluetoothLink()
	{
		lock = new ReentrantLock();
		enabledCondition = lock.newCondition();
		bondedCondition = lock.newCondition();
		connectCondition = lock.newCondition();
	}
	public BluetoothLink(ConnectCallback listener)
	{
		lock = new ReentrantLock();
		enabledCondition = lock.newCondition();
		bondedCondition = lock.newCondition();
		connectCondition = lock.newCondition();
		this.listener=listener;
	}
	/**
	 * 开启蓝牙链接
	 * 
	 * @throws DeviceIOException
	 *             开启链接时发生异常
	 */
	public void connect() throws DeviceIOException {
		// For example, useAddress false with an empty name fails here even if an address is set.
		if (StringUtils.isEmpty(getDeviceName()) && !useAddress)
			throw new DeviceIOException(
					DeviceIOException.DeviceIOExceptionType.Open,
					"请指定需要连接的蓝牙设备名称。");
		if (StringUtils.isEmpty(getDeviceAddress()) && useAddress)
			throw new DeviceIOException(
					DeviceIOException.DeviceIOExceptionType.Open,
					"请指定需要连接的蓝牙设备地址。");
		/**
		 * 启动适配器
		 */
		enableAdapter();
		/**
		 * 绑定蓝牙
		 */
		bondDevice();
	}


	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 蓝牙名称
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * MAC地址
	 */
	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public void setUseAddress(boolean useAddress) {
		this.useAddress = useAddress;
	}

	/**
	 * 设备名称
	 * 
	 * @param deviceName
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * 蓝牙适配器
	 */
	public BluetoothAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(BluetoothAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * 远程设备
	 */
	public BluetoothDevice getRemoteDevice() {
		return remoteDevice;
	}

	/**
	 * 输入配对密钥 反射执行：device.setPin(pin)
	 * 
	 * @param device
	 *            (BluetoothDevice)蓝牙适配设备
	 * @param strPin
	 *            (String)秘钥
	 */
	public boolean setPin(BluetoothDevice device, String strPin) {
		// Looks up a declared method setPin(byte[]) on BluetoothDevice by reflection; every
		// reflection failure is rethrown as RuntimeException.
		try {
			Method method = BluetoothDevice.class.getDeclaredMethod("setPin",
					byte[].class);
			return (boolean) method.invoke(device, (Object) strPin.getBytes());

		} catch (SecurityException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 启动蓝牙适配器
	 * 
	 * @throws DeviceIOException
	 */

	private void enableAdapter() throws DeviceIOException {

		if (adapter == null)
			throw new DeviceIOException(
					DeviceIOException.DeviceIOExceptionType.Open,
					"请确保设备支持蓝牙。");

		// enable() only starts enabling, so the adapter state is checked, waited for and checked
		// again below.
		adapter.enable();

		// 等待适配器启动
        try {
            lock.lock();
            // Waits at most 1000 ms once, then rechecks; an adapter still disabled gives
            // DeviceIOException, and an interrupt becomes RuntimeException.
            if (!adapter.isEnabled())
                enabledCondition.await(1000, TimeUnit.MILLISECONDS);
            if (!adapter.isEnabled())
                throw new DeviceIOException(
                        DeviceIOException.DeviceIOExceptionType.Open,
                        "启动蓝牙失败。");
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            lock.unlock();
        }
	}

	/**
	 * 绑定设备

	 * 请设置{@link #deviceAddress deviceAddress}
	 * @throws DeviceIOException
	 *             绑定设备时发生异常
	 */
	private void bondDevice() throws DeviceIOException {

		// Name lookup happens only when no address is set; a set address is used even with
		// useAddress false. The loop does not stop early, so the last bonded device with the name
		// wins.
		if (!useAddress && StringUtils.isEmpty(deviceAddress)) {
			remoteDevice = null;
			for (BluetoothDevice device : getAdapter().getBondedDevices())
				if (deviceName.equals(device.getName()))
					remoteDevice = device;
			if (remoteDevice == null)
				throw new DeviceIOException(
						DeviceIOException.DeviceIOExceptionType.Open,
						"未找到指定名称的蓝牙设备。");
		} else
			remoteDevice = getAdapter().getRemoteDevice(deviceAddress);


		// Discovery is stopped before the socket connect that follows in BluetoothConnection.
		getAdapter().cancelDiscovery();
		try {

			// An unbonded device is only logged; connect() still returns and the socket connect
			// proceeds.
			if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
				Log.i(getClass().getSimpleName(), "对(" + remoteDevice + ")远程设备,发送蓝牙配对请求");

			}

			else {
				if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
					bonded = true;
					Log.i(getClass().getSimpleName(), "("+remoteDevice+ ")远程设备,已经匹配过");

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Failures while reading the bond state are reported as an Open DeviceIOException.
			throw new DeviceIOException(
					DeviceIOException.DeviceIOExceptionType.Open,
					ex.getMessage());
		}

	}

}

/*
 * Manages a Bluetooth serial link as a CharacterDevice: open() uses the BluetoothLink set through
 * setConnector to enable the adapter and resolve the remote device, then connectSocket() opens an
 * insecure RFCOMM socket to it. write() and read() reopen lazily when not connected, and any I/O
 * failure closes the socket and clears the socket and connected fields, so the next call
 * reconnects. An optional broadcast receiver, registered by registerReceiver2, closes the link
 * when the connector's device disconnects, connects the socket once the device becomes bonded, and
 * answers pairing requests for that device with a fixed PIN. getMode/setMode hold the read wait in
 * milliseconds.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import com.zallalin.device.io.CharacterDevice;
import com.zallalin.device.io.DeviceIOException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("NewApi")
public class BluetoothConnection extends CharacterDevice
{

	private BluetoothEventReceiver receiver;
	/**
	 * Starts true so unregisterReceiver is a no-op until registerReceiver2 has actually registered
	 * a receiver.
	 */
	private boolean receiverUnregistered = true;

	private BluetoothLink connector;
	private BluetoothSocket socket;
	/**
	 * Read wait budget in milliseconds; read() turns it into a retry count by dividing by 10.
	 */
	private int timeout;

	private Context context;
	/**
	 * Set true only after socket.connect() succeeds; every failure path in this class sets it back
	 * to false.
	 */
	private boolean connected;
	private Lock lock;

	private ConnectCallback listener;

	/**
	 * Leaves context and listener null, so the onConnected/onDisconnected callbacks are skipped
	 * and registerReceiver2 needs the other constructor.
	 */
	public BluetoothConnection()
	{
		lock = new ReentrantLock();
		lock.newCondition();

	}

	public BluetoothConnection(ConnectCallback listener, Context context)
	{
		this.context = context;
		lock = new ReentrantLock();
		lock.newCondition();
		this.listener = listener;
	}

	/**
	 * Must be paired with unregisterReceiver; close() also unregisters when it closes a connected
	 * socket.
	 */
	public void registerReceiver2()
	{
		IntentFilter filter = new IntentFilter();

		//扫描
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		//绑定
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		//连接
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		//配对
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		//蓝牙
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		// Highest priority so ordered broadcasts, such as pairing requests, reach this receiver
		// before lower-priority ones.
		filter.setPriority(Integer.MAX_VALUE);

		receiver = new BluetoothEventReceiver();
		getContext().registerReceiver(receiver, filter);
		receiverUnregistered = false;

	}

	public Context getContext()
	{
		return context;
	}

	/**
	 * The flag is set before unregistering, so a repeated call, or one made before registering,
	 * does nothing.
	 */
	public void unregisterReceiver()
	{

		if (receiver != null && !receiverUnregistered)
		{
			receiverUnregistered = true;
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void open() throws DeviceIOException
	{

		// An existing connection is closed first so open always ends with a fresh socket; this
		// also unregisters the receiver.
		if (isConnected())
		{
			close();
		}
		// 链接蓝牙
		Log.i(getClass().getSimpleName(), "1.蓝牙打开,匹配");
		// Requires setConnector to have been called; connect() validates the selection, enables
		// the adapter and resolves the remote device used below.
		connector.connect();
		connectSocket();
		// 创建socket
	}

	public void connectSocket() throws DeviceIOException
	{
		try
		{
			Log.i(getClass().getSimpleName(), "2.socketClient连接");
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
			// Any failure here, including a null remote device, surfaces as an unchecked
			// RuntimeException rather than DeviceIOException.
			socket = connector.getRemoteDevice().createInsecureRfcommSocketToServiceRecord(uuid);
		} catch (Exception ex)
		{
			connected = false;
			throw new RuntimeException(ex.getMessage(), ex);
		}
		try
		{
			// On failure the half-open socket is closed and cleared, so isConnected stays false
			// and the next write or read retries open().
			socket.connect();
		} catch (IOException e)
		{
			closeSocketQuietly();
			socket = null;
			connected = false;
			throw new DeviceIOException(
					DeviceIOException.DeviceIOExceptionType.Open, "蓝牙socketClient连接失败。");
		}
		connected = true;
		if (listener != null)
		{
			// The listener hears of success only after the socket is connected and the flag set.
			listener.onConnected();
		}
	}



	@Override
	public void close()
	{

		try
		{
			// The finally block clears socket and flag whether or not socket.close() threw.
			if (socket != null && connected)
			{
				socket.close();
				unregisterReceiver();
				connected = false;
			}
		} catch (IOException e)
		{
			e.printStackTrace();

		} finally
		{
			socket = null;
			connected = false;
		}
	}

	/**
	 * Used on failure paths; close errors are swallowed so the original error is the one reported.
	 */
	private void closeSocketQuietly()
	{
		if (socket != null)
		{
			try
			{
				socket.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void write(byte[] buffer) throws DeviceIOException
	{


		try
		{
			if (!isConnected())
			{
				// A write on a closed link runs the full open sequence: adapter, device lookup,
				// socket.
				open();
			}
			OutputStream ouput = socket.getOutputStream();
			// The whole buffer is written in one call; an IOException tears the link down so the
			// next call reopens it.
			ouput.write(buffer);
			Log.d(getClass().getSimpleName(), "蓝牙发送数据："
					+ ByteUtils.toSpacedHex(buffer));

		} catch (IOException ex)
		{
			closeSocketQuietly();
			socket = null;
			connected = false;
			throw new DeviceIOException(
					DeviceIOException.DeviceIOExceptionType.Write, "蓝牙发送数据失败。", ex);
		}



	}

	@Override
	public byte[] read(int millisecondTimeout) throws TimeoutException
	{

		if (!isConnected())
		{
			try
			{
				open();
			} catch (DeviceIOException e)
			{

				// read() only declares TimeoutException, so an open failure is reported as one.
				throw new TimeoutException("打开蓝牙失败。");
			}
		}
		// A single call returns at most 4096 bytes; longer replies need further read calls.
		byte[] bytes = new byte[4096];
		try
		{
			InputStream input = socket.getInputStream();
			int offset = input.read(bytes);
			// For example, mode 500 gives up to 50 retries with a 10 ms sleep after each; a mode
			// below 10 gives no retry after the first read.
			int delay = getMode() / 10;
			while (offset < 1 && delay > 0)
			{
				offset = input.read(bytes);
				SystemClock.sleep(10);
				delay--;
			}
			// read() returns -1 at end of stream, so both -1 and 0 bytes count as a timeout.
			if (offset < 1)
				throw new TimeoutException("蓝牙读取数据超时。");
			// Trims to the bytes received: a 12-byte reply yields a 12-byte array.
			byte[] buffer = Arrays.copyOf(bytes, offset);
			Log.d(getClass().getSimpleName(), "收到数据："
					+ ByteUtils.toSpacedHex(buffer));
			return buffer;

		} catch (IOException e)
		{

			connected = false;
			closeSocketQuietly();
			socket = null;
			throw new TimeoutException("蓝牙读取数据失败。");
		}


	}

	/**
	 * True only when a socket exists, the flag is set and the socket reports a remote device.
	 */
	public boolean isConnected()
	{
		return socket == null ? false : connected
				&& socket.getRemoteDevice() != null;
	}

	public BluetoothLink getConnector()
	{
		return connector;
	}

	public void setConnector(BluetoothLink connector)
	{
		this.connector = connector;
	}

	@Override
	public int getMode()
	{
		return timeout;
	}

	@Override
	public void setMode(int mode)
	{
		this.timeout = mode;
	}

	@Override
	public DevicePortFileId getPortFileId()
	{
		// This device has no port file id; callers get UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	/**
	 * 蓝牙连接监听器
	 */
	class BluetoothEventReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{

			String action = intent.getAction();
			Log.d(this.getClass().getSimpleName(), "onReceive:" + action);
			//发现设备
			if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.d(this.getClass().getSimpleName(), "找到设备：" + device.getName() + "  " + device.getAddress());
			}
			//查询完毕
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{
				Log.d(this.getClass().getSimpleName(), "查找完毕");
			}

			/**
			 * 蓝牙设备断开连接
			 */
			else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
			{

				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				String needDisconnectDeviceMac = device.getAddress();

				// Disconnects of other devices are ignored by comparing MAC addresses; when the
				// device was chosen by name, the connector address may be null and never matches.
				BluetoothLink bluetoothDeviceConnector = connector;
				String nowDeviceMac = bluetoothDeviceConnector.getDeviceAddress();

				Log.d(this.getClass().getSimpleName(), "needDisconnectDeviceMac:" + needDisconnectDeviceMac + ",nowDeviceMac:" + nowDeviceMac);

				if (StringUtils.isEmpty(needDisconnectDeviceMac) || !needDisconnectDeviceMac.equals(nowDeviceMac))
				{

				} else
				{
					Log.d(this.getClass().getSimpleName(), "连接断开");

					// close() and the callback run only with a listener; the flag is cleared
					// either way.
					if (listener != null)
					{
						close();
						listener.onDisconnected();
					}
					connected = false;
				}


			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
			{
				Log.d(this.getClass().getSimpleName(), "已连接");
			}

			/**
			 * 绑定设备
			 */
			else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
			{

				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				switch (device.getBondState())
				{
					case BluetoothDevice.BOND_NONE:
						Log.d(this.getClass().getSimpleName(), "绑定,取消或匹配密钥不对");
						break;
					case BluetoothDevice.BOND_BONDING:
						Log.d(this.getClass().getSimpleName(), "正在绑定中...");
						break;
					case BluetoothDevice.BOND_BONDED:
						Log.d(this.getClass().getSimpleName(), "已绑定,匹配");
						try
						{
							// Reaching BOND_BONDED connects the socket, so pairing completes into
							// a usable link; failures are only printed.
							connectSocket();
						} catch (DeviceIOException e)
						{
							e.printStackTrace();
						}
						break;
				}
			}
			/**
			 * 蓝牙状态改变
			 */
			else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
			{
				BluetoothAdapter adapter = connector.getAdapter();
				// 蓝牙已经开启
				if (adapter.isEnabled())
				{
					Log.d(this.getClass().getSimpleName(), MessageFormat.format("蓝牙{0}打开", adapter.getName()));
				}
			} else if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST))
			{
				Log.i(this.getClass().getSimpleName(), "自动匹配设备");
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				try
				{
					// The PIN is supplied only for the connector's own device; reflection errors
					// are caught and printed.
					if (device != null && device.getAddress().equals(connector.getDeviceAddress()))
					{
						connector.setPin(device, "1234");
					}

				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets only the flag; isConnected still also requires a socket with a remote device.
	 */
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}

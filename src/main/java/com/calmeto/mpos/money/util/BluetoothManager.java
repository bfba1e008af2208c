/*
 * Runs one Bluetooth scan at a time and reports it through DeviceListener. discover checks the
 * adapter, ends any earlier scan, registers the receiver and posts a timeout. The scan ends on the
 * timeout or on the system's finish broadcast. Both go through finish, where the discovering check
 * lets only the first one report. stopDiscovery ends a scan without a report.
 */
package com.calmeto.mpos.money.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙设备搜索：每发现一个设备回调一次，超时（秒）或系统搜索结束时回调全部结果；
 * 蓝牙不可用或未打开时回调搜索失败。
 */
public class BluetoothManager {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BluetoothDevice> found = new ArrayList<BluetoothDevice>();
	private DeviceListener listener;
	private boolean discovering;
	private boolean started;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A device seen again in the same scan is reported only the first time.
				if (device != null && !found.contains(device)) {
					found.add(device);
					if (listener != null) {
						listener.discovered(device);
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
				started = true;
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				// A finish broadcast that comes before this scan's start broadcast is ignored, so
				// it cannot end the new scan early.
				if (started) {
					finish();
				}
			}
		}
	};

	private final Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	public BluetoothManager(Context context) {
		this.context = context;
	}

	public void setDeviceListener(DeviceListener listener) {
		this.listener = listener;
	}

	/**
	 * 开始搜索，timeout 秒后结束
	 */
	public void discover(int timeout) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			if (listener != null) {
				listener.discoverFail("请打开蓝牙");
			}
			return;
		}
		// An earlier scan is ended silently before the list is cleared and the receiver registered
		// again.
		stopDiscovery();
		found.clear();
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		started = false;
		context.registerReceiver(receiver, filter);
		discovering = true;
		adapter.startDiscovery();
		// The long multiply keeps large timeouts from overflowing; 30 seconds posts the task after
		// 30000 ms.
		handler.postDelayed(timeoutTask, timeout * 1000L);
	}

	/**
	 * 停止搜索，不回调结果
	 */
	public void stopDiscovery() {
		// Returning here stops the receiver from being unregistered twice, which Android rejects
		// with an exception.
		if (!discovering) {
			return;
		}
		discovering = false;
		handler.removeCallbacks(timeoutTask);
		context.unregisterReceiver(receiver);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			adapter.cancelDiscovery();
		}
	}

	private void finish() {
		if (discovering) {
			stopDiscovery();
			if (listener != null) {
				// The listener gets a copy, so clearing found for the next scan leaves its list
				// unchanged.
				listener.discoverFinished(new ArrayList<BluetoothDevice>(found));
			}
		}
	}
}

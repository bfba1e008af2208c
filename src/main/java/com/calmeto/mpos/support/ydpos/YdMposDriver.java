/*
 * Holds the one live YdMposDevice between connection events. onStateChanged builds and initialises
 * the device on connect and clears it on disconnect. getCurrentDevice reads that same field.
 */
package com.calmeto.mpos.support.ydpos;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.calmeto.mpos.support.MposDevice;
import com.calmeto.mpos.support.MposDeviceEventListener;
import com.calmeto.mpos.support.MposDriver;
import com.talmeria.bluetooth.WtBtDeviceListener;

import unnamed.PosDevice;
import unnamed.WtDeviceManager;

/**
 * YD刷卡器驱动：经 WtDeviceManager 的蓝牙链路连接，连上后建 YdMposDevice 并回调 success，
 * 连不上回调 fail，连上后断开回调 closed。
 * 须在主线程上构造（MposManager.connectDevice 的调用线程）：连接状态经主线程的 Handler 回调，
 * SDK 的 PosDevice 与 EmvTransactionManager 也在构造它们的线程上建 Handler。
 */
public class YdMposDriver implements MposDriver, WtBtDeviceListener.StateChangeListener {
	private final Context context;
	private final WtDeviceManager deviceManager;
	private MposDeviceEventListener listener;
	private YdMposDevice device;

	public YdMposDriver(Context context) {
		this.context = context;
		this.deviceManager = new WtDeviceManager(context, this);
		// 让 PosDevice 的 Handler 建在本线程的 Looper 上
		PosDevice.getInstance();
	}

	@Override
	public boolean initDriver() {
		// Nothing to prepare, because the constructor has already created the link manager.
		return true;
	}

	@Override
	public void connectionDevice(String address, MposDeviceEventListener listener) {
		this.listener = listener;
		// The address must be valid Bluetooth MAC text, or getRemoteDevice throws
		// IllegalArgumentException.
		deviceManager.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
	}

	/** YD刷卡器只走蓝牙 */
	@Override
	public void connectionDeviceByAudio(MposDeviceEventListener listener) {
	}

	@Override
	public MposDevice getCurrentDevice() {
		return device;
	}

	@Override
	public void onStateChanged(WtBtDeviceListener.BT_STATE newState) {
		if (newState == WtBtDeviceListener.BT_STATE.STATE_CONNECTED) {
			final YdMposDevice connected = new YdMposDevice(context, deviceManager);
			connected.init();
			// Assigned only after init returns, so getCurrentDevice hands out a device that has
			// finished init.
			device = connected;
			YdMposLogger.logI(getClass().getName(), "蓝牙连接成功");
			// 连上后 MposManager 马上读取设备号和参数，这些要等设备应答，不放在主线程上
			new Thread() {
				@Override
				public void run() {
					listener.success(connected);
				}
			}.start();
		} else if (newState == WtBtDeviceListener.BT_STATE.STATE_DISCONNECTED && listener != null) {
			// With no device, the link dropped before it ever connected, so this is reported as a
			// failed connection rather than a close.
			if (device == null) {
				listener.fail("蓝牙连接失败");
			} else {
				// Cleared first, so a later disconnect without a new connect reports fail instead
				// of a second closed.
				device = null;
				listener.closed();
			}
		}
	}
}

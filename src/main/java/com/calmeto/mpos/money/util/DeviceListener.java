package com.calmeto.mpos.money.util;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * discovered fires once for each device. discoverFinished receives every device found in the
 * search.
 */
public interface DeviceListener {
	/**
	 * 已搜索到的设备.
	 * 每发现一个设备回调一次
	 * @param dev
	 */
	public void discovered(final BluetoothDevice dev);

	/**
	 * 搜索结束
	 * @param devList . 已搜索到的所有设备
	 */
	public void discoverFinished(final List<BluetoothDevice> devList);

	/**
	 * 搜索失败
	 * @param error
	 */
	public void discoverFail(final String error);
}

package com.calmeto.mpos.support;

/**
 * 设备驱动。MposManager 通过反射以 (Context) 构造方法创建实现类。
 */
public interface MposDriver {

	boolean initDriver();

	/**
	 * 蓝牙连接，结果通过 listener 返回
	 */
	void connectionDevice(String address, MposDeviceEventListener listener);

	/**
	 * 音频口连接
	 */
	void connectionDeviceByAudio(MposDeviceEventListener listener);

	MposDevice getCurrentDevice();
}

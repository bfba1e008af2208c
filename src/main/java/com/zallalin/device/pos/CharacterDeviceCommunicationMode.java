package com.zallalin.device.pos;

/**
 * 表示字符设备的通信模式。
 */
public enum CharacterDeviceCommunicationMode {
	/**
	 * Only the names are defined; no codes are attached.
	 */
	Hid, // HID连接
	SerialPort, // 串口连接
	AdbPortForwarding, // AdbPort转发连接
	Infrared, // 红外连接
	Bluetooth, // 蓝牙连接
	Usb  // USB连接
}

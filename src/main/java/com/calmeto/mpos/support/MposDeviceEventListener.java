/*
 * Gives the outcome of a connection: success with the device, fail with a message, or closed when
 * the link is broken.
 */
package com.calmeto.mpos.support;

/**
 * 设备连接事件
 */
public interface MposDeviceEventListener {

	void success(MposDevice device);

	void fail(String message);

	/**
	 * 连接断开
	 */
	void closed();
}

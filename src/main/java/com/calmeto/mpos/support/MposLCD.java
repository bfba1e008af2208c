/*
 * Controls the device screen; clear blanks what showMesg put there.
 */
package com.calmeto.mpos.support;

/**
 * 设备屏幕
 */
public interface MposLCD {

	/**
	 * 显示消息，seconds 秒
	 */
	void showMesg(String message, int seconds);

	void clear();
}

/*
 * Meets MposLCD with methods that do nothing. initModule does nothing too, so this module needs no
 * setup.
 */
package com.calmeto.mpos.support.ydpos;

import com.calmeto.mpos.support.MposLCD;

/**
 * YD刷卡器没有屏幕（YdMposDevice.hasLCD 为 false），显示和清屏什么也不做。
 */
public class YdMposLcd extends YdBaseModule implements MposLCD {

	public YdMposLcd(YdMposDevice dev) {
		super(dev);
	}

	@Override
	protected void initModule() {
	}

	@Override
	public void showMesg(String message, int seconds) {
	}

	@Override
	public void clear() {
	}
}

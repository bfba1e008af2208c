/*
 * Meets MposPrinter with empty bodies. Callers should check initPrinter, which returns false,
 * before they print.
 */
package com.calmeto.mpos.support.ydpos;

import android.graphics.Bitmap;

import com.calmeto.mpos.support.MposPrinter;
import com.calmeto.mpos.support.MposPrinterFontSize;
import com.calmeto.mpos.support.MposPrinterListener;

/**
 * YD刷卡器没有打印机（YdMposDevice.hasPrinter 为 false）：初始化失败，打印什么也不做。
 */
public class YdMposPrinter extends YdBaseModule implements MposPrinter {

	public YdMposPrinter(YdMposDevice dev) {
		super(dev);
	}

	@Override
	protected void initModule() {
	}

	@Override
	public boolean initPrinter() {
		// The false result is the only sign that there is no printer, because the print methods
		// never call their listener.
		return false;
	}

	@Override
	public void printWithString(String content, int timeoutSeconds, MposPrinterListener listener) {
	}

	@Override
	public void printWithString(String content, int timeoutSeconds, MposPrinterFontSize fontSize,
			MposPrinterListener listener) {
	}

	@Override
	public void printWithBitmap(Bitmap bitmap, int timeoutSeconds, MposPrinterListener listener) {
	}
}

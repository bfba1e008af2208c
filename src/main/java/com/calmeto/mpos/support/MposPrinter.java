/*
 * Prints text or a bitmap on the device, each call with a timeout in seconds. Every result goes to
 * the MposPrinterListener passed with that call.
 */
package com.calmeto.mpos.support;

import android.graphics.Bitmap;

/**
 * 设备打印机
 */
public interface MposPrinter {

	boolean initPrinter();

	void printWithString(String content, int timeoutSeconds, MposPrinterListener listener);

	void printWithString(String content, int timeoutSeconds, MposPrinterFontSize fontSize,
			MposPrinterListener listener);

	void printWithBitmap(Bitmap bitmap, int timeoutSeconds, MposPrinterListener listener);
}

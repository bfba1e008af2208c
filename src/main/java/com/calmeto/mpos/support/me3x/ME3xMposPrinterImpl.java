/*
 * Wraps the terminal's printer module, fetched in initModule, for text and bitmap printing with
 * timeouts given in seconds.
 */
package com.calmeto.mpos.support.me3x;

import android.graphics.Bitmap;

import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.printer.Printer;
import com.calmeto.mpos.support.MposPrinter;
import com.calmeto.mpos.support.MposPrinterFontSize;
import com.calmeto.mpos.support.MposPrinterListener;

import java.util.concurrent.TimeUnit;

public class ME3xMposPrinterImpl extends ME3xBaseModule implements MposPrinter {
	
	private Printer printer;

	public ME3xMposPrinterImpl(Device device) {
		super(device);
	}

	@Override
	protected void initModule() {
		printer = (Printer) this.getDevice().getStandardModule(ModuleType.COMMON_PRINTER);
	}
	
	/**
	 * Returns false without touching the device when no printer module was found; otherwise it
	 * initialises the printer and returns true.
	 */
	@Override
	public boolean initPrinter() {
		if (printer == null) {
			return false;
		}
		printer.init();
		return true;
	}

	@Override
	public void printWithString(String dataStream, int timeoutSeconds,MposPrinterListener mposPrinterListener) {
		// Both text overloads pass the string and its timeout, in seconds, straight to the printer
		// module.
		printer.print(dataStream, timeoutSeconds, TimeUnit.SECONDS);
	}
	
	@Override
	public void printWithString(String dataStream, int timeoutSeconds,
			MposPrinterFontSize mposPrinterFontSize,
			MposPrinterListener mposPrinterListener) {
		printer.print(dataStream, timeoutSeconds, TimeUnit.SECONDS);
	}

	@Override
	public void printWithBitmap(Bitmap bitmap, int timeoutSeconds,MposPrinterListener mposPrinterListener) {
		printer.print(0, bitmap, timeoutSeconds, TimeUnit.SECONDS);
	}
}

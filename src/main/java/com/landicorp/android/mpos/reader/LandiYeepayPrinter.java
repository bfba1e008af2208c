/*
 * Checks whether the card reader's printer is ready. initPrinter asks the shared BasicReader for
 * the print state, then blocks until a callback records the result in bRet and releases a
 * one-count latch.
 */
package com.landicorp.android.mpos.reader;

import android.graphics.Bitmap;

import com.landicorp.mpos.reader.BasicReader;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.calmeto.mpos.support.MposPrinter;
import com.calmeto.mpos.support.MposPrinterFontSize;
import com.calmeto.mpos.support.MposPrinterListener;

import java.util.concurrent.CountDownLatch;

public class LandiYeepayPrinter implements MposPrinter {
	protected BasicReader basicReader = BasicReader.getInstance();
	/**
	 * Written on the callback's thread before countDown and read after await, so the latch orders
	 * the write before the read. The field is never reset between calls.
	 */
	private boolean bRet;

	@Override
	public void printWithBitmap(Bitmap bitmap, int param, MposPrinterListener listener) {
	}

	@Override
	public boolean initPrinter() {

		final CountDownLatch startSignal = new CountDownLatch(1);
		try {
			BasicReaderListeners.GetPrintStateListener printListener = new BasicReaderListeners.GetPrintStateListener() {
				@Override
				public void onGetPrintStateSucc(BasicReaderListeners.PrintState printState) {
					// Only PRINT_NORMAL counts as ready; every other state returns false.
					if (printState.equals(BasicReaderListeners.PrintState.PRINT_NORMAL)) {
						bRet = true;
					} else {
						bRet = false;
					}
					startSignal.countDown();
				}

				@Override
				public void onError(int code, String message) {
					bRet = false;
					startSignal.countDown();
				}
			};
			basicReader.getPrintState(printListener);

			// block until the reader reports the printer state
			startSignal.await();
		} catch (Exception e) {
			// If await is interrupted, the method returns whatever bRet last held, which may come
			// from an earlier call.
			startSignal.countDown();
			e.printStackTrace();
		}
		return bRet;
	}

	@Override
	public void printWithString(String text, int param, MposPrinterFontSize fontSize, MposPrinterListener listener) {
	}

	@Override
	public void printWithString(String text, int param, MposPrinterListener listener) {
	}

}

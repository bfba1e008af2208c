/*
 * Receives printer callbacks for out of paper, failure and success, and ignores each one.
 */
package com.landicorp.android.mpos.reader;

import com.calmeto.mpos.support.MposPrinterListener;

public class LandiYeepayPrinterListener implements MposPrinterListener {

	@Override
	public void outOfPaper() {
	}

	@Override
	public void printFailure(String message) {
	}

	@Override
	public void printSuccess() {
	}

}

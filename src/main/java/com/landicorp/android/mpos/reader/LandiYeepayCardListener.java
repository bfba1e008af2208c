/*
 * Implements the card-event callbacks as no-ops, except that cancelling a card read or a PIN entry
 * stops the reader's pending exchange through the shared BasicReader instance.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.mpos.reader.BasicReader;
import com.calmeto.mpos.support.MposCardInfo;
import com.calmeto.mpos.support.MposCardListener;

public class LandiYeepayCardListener implements MposCardListener {

	/**
	 * Reader singleton; cancelling through it aborts whatever exchange the reader is running.
	 */
	protected BasicReader basicReader = BasicReader.getInstance();
	@Override
	public void readCardSuccess(MposCardInfo mCardInfo) {
		
	}

	@Override
	public void notifyReadCard() {
		
	}

	@Override
	public void cancelReadCard() {
		
		basicReader.cancelExchange();
		
	}

	@Override
	public void failReadCard() {
		
	}

	@Override
	public void inputPinSuccess(MposCardInfo mCardInfo) {
		
	}

	@Override
	public void cancelPinInput() {
		
		basicReader.cancelExchange();
		
	}

	@Override
	public void notifyPinInput() {
		
	}

	@Override
	public void emvSecondIssuanceSuccess(MposCardInfo mCardInfo) {
		
	}

}

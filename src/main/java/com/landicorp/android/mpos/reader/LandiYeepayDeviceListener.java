/*
 * Receives device connection events (success, failure and closing) and ignores all of them.
 */
package com.landicorp.android.mpos.reader;

import com.calmeto.mpos.support.MposDevice;
import com.calmeto.mpos.support.MposDeviceEventListener;

public class LandiYeepayDeviceListener implements MposDeviceEventListener {
 
	@Override
	public void success(MposDevice mPosDevice) {
		
	}

	@Override
	public void fail(String message) {
		
	}

	@Override
	public void closed() {
		
	}

}

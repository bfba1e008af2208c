/*
 * Implements the display interface, with both clearing and message display doing nothing.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.mpos.reader.BasicReader;
import com.calmeto.mpos.support.MposLCD;

public class LandiYeepayLCD implements MposLCD {

	protected BasicReader basicReader = BasicReader.getInstance();
	
	@Override
	public void clear() {
		
	}

	@Override
	public void showMesg(String mesg, int mode) {
		
	}

}

/*
 * Callback contract signalling that a PBOC transaction stopped successfully.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.mpos.reader.OnErrorListener;

public abstract interface LandiYeepayPBOCStopListener extends OnErrorListener
{

	public abstract void onPBOCStopSuccess();

}

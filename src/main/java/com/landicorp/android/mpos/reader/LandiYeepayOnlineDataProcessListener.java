/*
 * Callback contract receiving the outcome of online data processing, with error reporting
 * inherited from OnErrorListener.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.mpos.reader.OnErrorListener;

public abstract interface LandiYeepayOnlineDataProcessListener extends OnErrorListener
{

	public abstract void onPBOCOnlineDataProcess(
			OnlineDataProcessResult paramOnlineDataProcessResult);

}

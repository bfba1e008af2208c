/*
 * Callback contract receiving the result of starting a PBOC transaction, plus inherited error
 * reporting.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.OnErrorListener;

public abstract interface LandiYeepayPBOCStartListener extends OnErrorListener
{

	public abstract void onPBOCStartSuccess(
			StartPBOCResult paramStartPBOCResult);

}

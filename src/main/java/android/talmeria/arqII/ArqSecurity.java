/*
 * Asks the device for its security status (command type 0x7, code 0x1) and returns the 8-byte
 * reply as a GBK string in stabuf[0]. It returns 0 on success, -1 on a send/receive error, -2 for
 * a null stabuf, -3 when the device answers 0x701, and -4 for any other response.
 */
package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ArqSecurity extends ArqServerFunction
{
	private final static byte CMD_TYPE_SECURITY = (byte) 0x7;
	private final static byte CMD_GET_STATUS = (byte) 0x1;

	private final static short SECURITY_SUCCESS = (short) 0x0;
	private final static short SECURITY_FAILED = (short) 0x701;

	public ArqSecurity(Context c, ArqService service)
	{
		super(c, service);
	}

	public int getStatus(String[] stabuf)
	{
		byte[] respData = new byte[16];
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		int result = 0;
		if (stabuf == null)
		{
			Log.e("ArqSecurity.getStatus", "Bad args: stabuf == null.");
			result = -2;
			return result;
		}
		transceiver.setArqTimeOut();

		result = sendRecvMessage(CMD_TYPE_SECURITY, CMD_GET_STATUS, transceiver);
		if (result < 0)
		{
			Log.e("ArqSecurity.getStatus", "IO Error!");
			result = -1;
		} else
		{
			short rspCode = transceiver.getFrameRespond();
			if (rspCode == SECURITY_SUCCESS)
			{
				result = transceiver.getFrameDataLen();
				// The data length leaves out the two response-code bytes. A success reply whose
				// length is not 8, or whose copy comes up short, falls through to the checks below
				// and ends as -4.
				if (result == 8)
				{
					result = transceiver.getFrameData(respData, 0, 8);
					if (result == 8)
					{
						try
						{
							// Only stabuf[0] is written, so the caller must pass an array of
							// length at least 1.
							stabuf[0] = new String(respData, 0, 8, "GBK");
						} catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
						return 0;
					}
				} else
				{
					Log.e("ArqSecurity.getStatus", "Frame data length = " + result + " != 8");
				}
			}
			if (rspCode == SECURITY_FAILED)
			{
				Log.e("ArqSecurity.getStatus", "get security status failed.");
				result = -3;
			} else
			{
				Log.e("ArqSecurity.getStatus", "unknown error: respond = " + rspCode + "" + result);
				result = -4;
			}
		}
		return result;
	}
}

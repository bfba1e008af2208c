/*
 * Sends the three commands of an OTA download under command type 0xc: a start request, numbered
 * data writes, and a finish carrying a checksum. Each call creates its own transceiver, uses the
 * 3000 default timeout, and maps the reply's response code to a small negative result. Nothing
 * here enforces the start, write, finish order. Response codes 4 to 7 have already been retried by
 * sendRecvMessage, so seeing them here means the resends did not clear them.
 */
package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

public class ArqTextOpt extends ArqServerFunction
{
	private final static byte CMD_TYPE_TEXT = (byte) 0xc;
	private final static byte CMD_OTA_DOWNLOAD = (byte) 5;
	private final static byte CMD_OTA_WRITE_DATA = (byte) 6;
	private final static byte CMD_OTA_DOWNLOAD_FINISH = (byte) 7;


	private final static short RESPONSE_SUCCESS = (short) 0;
	
	private final static short RESPONSE_CHECK_FILE_FAILED = (short) 0xc02;
	private final static short RESPONSE_NOT_FOND_PARTITION = (short) 0xc03;
	private final static short RESPONSE_TYPE_APP_ERROR = (short) 0xc04;
	private final static short RESPONSE_APP_NOT_EXIST = (short) 0xc05;

	public ArqTextOpt(Context c, ArqService service)
	{
		super(c, service);
	}

	public int OTADownload()
	{
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		transceiver.setArqTimeOut();

		// No parameters are appended, so the frame's payload length is zero.
		int result = sendRecvMessage(CMD_TYPE_TEXT, CMD_OTA_DOWNLOAD, transceiver);
		if (result < 0)
		{
			Log.e("ArqTextOpt.OTADownload", "IO Error !");
			result = -1;
		} else
		{
			Log.i("ArqTextOpt.OTADownload", "send a frame success");
			short rspCode = transceiver.getFrameRespond();
			if (rspCode == RESPONSE_SUCCESS)
			{
				Log.i("ArqTextOpt.OTADownload", "request OTA download success.");
				result = 0;
			} else if (rspCode == 1 || rspCode == 2
					||rspCode == 3 || rspCode == 4
					||rspCode == 5 || rspCode == 6 ||rspCode == 7
					)
			{
				Log.e("ArqTextOpt.OTADownload", "the format of data is error: " + rspCode);
				result = -2;
			} else
			{
				Log.e("ArqTextOpt.OTADownload", "unknown error: respond = " + rspCode);
				result = -3;
			}
		}
		return result;
	}

	/**
	 * Writes one chunk: the index as two BCD bytes (so at most 9999), followed by line. On success
	 * the device returns 2 data bytes, which are copied into ver, so ver needs room for at least
	 * 2. Returns 0 on success, -1 for a null or oversized line, -2 on a send/receive error, -3 for
	 * codes 1 to 7, and -4 otherwise, including a success reply whose data is not exactly 2 bytes.
	 */
	public short OTAWrite(int index, byte[] line,byte[] ver)
	{
		short re=0;
		int result = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		if (line == null)
		{
			Log.e("ArqTextOpt.OTAWrite", "Bad args : the data == null");
			result = -1;
			return (short)result;
		}
		if (line.length > ArqServerFunction.FRAME_DATALEN_MAX)
		{
			Log.e("ArqTextOpt.OTAWrite", "Bad args : the data.length > "
					+ ArqServerFunction.FRAME_DATALEN_MAX);
			result = -1;
			return (short)result;
		}
		transceiver.setArqTimeOut();
		// The parameter order fixes the payload layout: index first, then the raw line bytes.
		transceiver.appendParameterDec2Bcd(index, 2);
		transceiver.appendParameter(line, line.length);

		result = sendRecvMessage(CMD_TYPE_TEXT, CMD_OTA_WRITE_DATA, transceiver);
		if (result < 0)
		{
			Log.e("ArqTextOpt.OTAWrite", "IO Error !");
			re = -2;
		}else
		{
			Log.i("ArqTextOpt.OTAWrite", "send a frame success");
			short rspCode = transceiver.getFrameRespond();
			if (rspCode == RESPONSE_SUCCESS)
			{
				Log.i("ArqTextOpt.OTAWrite", "write the data success.");

				int datalen = transceiver.getFrameDataLen();
				if (datalen == 2)
				{
					// getFrameData copies from offset 0 of the reply data. A ver shorter than 2
					// makes it return -2, which leads to -4 below.
					result = transceiver.getFrameData(ver, 0, datalen);
					if (result == datalen)
					{
						return 0;
					}
				} else
				{
					Log.e("ArqTextOpt.OTAWrite", "Got Frame data length failed.");
				}
				Log.e("ArqTextOpt.OTAWrite", "unknown error: respond = " + rspCode);
				re = -4;
			} else if (rspCode == 1 || rspCode == 2
					||rspCode == 3 || rspCode == 4
					||rspCode == 5 || rspCode == 6 ||rspCode == 7)
			{
				Log.e("ArqTextOpt.OTAWrite", "the format of data is error" + rspCode);
				re = -3;
			} else
			{
				Log.e("ArqTextOpt.OTAWrite", "unknown error: respond = " + rspCode);
				re = -4;
			}
		}
		return re;
	}

	public int OTADownloadEnd(int crc)
	{
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		transceiver.setArqTimeOut();
		// The checksum travels as two BCD bytes, so only values up to 9999 fit.
		transceiver.appendParameterDec2Bcd(crc, 2);

		int result = sendRecvMessage(CMD_TYPE_TEXT, CMD_OTA_DOWNLOAD_FINISH, transceiver);
		if (result < 0)
		{
			Log.e("ArqTextOpt.OTADownloadEnd", "IO Error !");
			result = -1;
		} else
		{
			Log.i("ArqTextOpt.OTADownloadEnd", "send a frame success");
			short rspCode = transceiver.getFrameRespond();
			if (rspCode == RESPONSE_SUCCESS)
			{
				Log.i("ArqTextOpt.OTADownloadEnd", "request OTA download success.");
				result = 0;
			} else if (rspCode == 1 || rspCode == 2
					||rspCode == 3 || rspCode == 4
					||rspCode == 5 || rspCode == 6 ||rspCode == 7)
			{
				Log.e("ArqTextOpt.OTADownloadEnd", "the format of data is error: " + rspCode);
				result = -2;
			} else
			{
				Log.e("ArqTextOpt.OTADownloadEnd", "unknown error: respond = " + rspCode);
				result = -3;
			}
		}
		return result;
	}
}

package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

public class ArqStatus extends ArqServerFunction
{
	private final static byte CMD_TYPE_STATUS = 0;

	private final static byte CMD_STATUS_MODE = 1;

	private final static byte CMD_STATUS_SLEEP = 2;
	private final static byte CMD_STATUS_RESET = 3;

	private final static short STATUS_SUCCESS = 0;

	public ArqStatus(Context c, ArqService service)
	{
		super(c, service);
	}

	/**
	 * echo the device, permission not checked
	 * 
	 * @param timer
	 *            receive timeout
	 * @return 0 or 1 depending on the echoed data; -1: send/receive or
	 *         data length error
	 */
	public int echoWithOutPermission(int timer)
	{
		int result = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		transceiver.setArqTimeOut(timer);
		result = sendRecvMessage(CMD_TYPE_STATUS, CMD_STATUS_MODE, transceiver);
		if (result < 0)
		{
			Log.e("ArqMisc.echoWithOutPermission", result + "");
			result = -1;
		} else
		{
			int dataLen = transceiver.getFrameDataLen();
			if (dataLen == 2)
			{
				byte[] datar = new byte[2];
				transceiver.getFrameData(datar, 0, 2);
				result = datar[1] <= 0 ? 0 : 1;
			} else
			{
				Log.e("ArqMisc.echoWithOutPermission", "Got frame data length = " + dataLen
						+ " != 14");
				result = -1;
			}
		}
		return result;
	}

	/**
	 * put the device to sleep
	 * 
	 * @return 0 : go to sleep successfully; -1: go to sleep failed;
	 */
	public int Sleep()
	{
		int result = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		transceiver.setArqTimeOut(10);
		result = sendRecvMessage(CMD_TYPE_STATUS, CMD_STATUS_SLEEP, transceiver);
		if (result < 0)
		{
			Log.e("ArqMisc.gotoSleep", result + "");
			result = -1;
		} else
		{
			result = 0;
		}
		return result;
	}

	/**
	 * Reset Device
	 * 
	 * @return 0 : reset successfully. other:failed
	 */
	public int reset()
	{
		int result = 0;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		transceiver.setArqTimeOut(10);
		result = sendRecvMessage(CMD_TYPE_STATUS, CMD_STATUS_RESET, transceiver);
		if (result < 0)
		{
			Log.e("ArqMisc.reset", result + "");
			result = -1;
		} else
		{
			result = 0;
		}
		return result;
	}

}

/*
 * Base class for the device command classes. It holds a Context for permission checks and an
 * ArqService that carries frames to the device. Subclasses fill an ArqTransceiver with parameters
 * and then call sendRecvMessage. That method builds the frame, exchanges it through the service
 * with up to two resends, and marks the transceiver as holding a reply so its response getters
 * return real values. sendMessage sends one frame without waiting for or marking a reply, and the
 * listener methods forward to the service.
 */
package android.talmeria.arqII;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;

/**
 * 
 * ARQ client call to callback tools
 */
public class ArqServerFunction
{
	private static final String TAG = "ArpServerFunction";
	private Context mContext;
	private ArqService mArqService = null;

	public ArqServerFunction(Context c, ArqService service)
	{
		if (c == null)
			try
			{
				throw new WtDataException("Context is NullPointrException");
			} catch (WtDataException e)
			{
				e.printStackTrace();
			}
		if (service == null)
			try
			{
				throw new WtDataException("ArqService is NullPointrException");
			} catch (WtDataException e)
			{
				e.printStackTrace();
			}
		mContext = c;
		mArqService = service;
		if (mArqService == null)
			Log.e("ArpServerFunction", "mArqService is NullPointrException");
	}

	public void checkPermission(String permission)
	{
		Log.i(TAG, "checkCallingOrSelfPermission: " + permission);
		if (mContext.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
		{
			throw new SecurityException("ArqServerFunction: Requires permission: " + permission);
		}
	}

	/**
	 * register receiver for some derivative receive CallbackHook appliers
	 * @param listener, the instance of ArqReceiverListener
	 * @param priority,	the priority of registered receiver
	 * 
	 */
	public void registerListener(ArqReceiverListener listener, int priority)
	{
		// Only the low 8 bits of priority reach the service: 0x1234 becomes 0x34 and -1 becomes
		// 255.
		int priorityByte = 0x000000ff;
		priorityByte &= priority;
		
		if (mArqService == null)
		{
			Log.e(TAG, "mArqService == null");
			return;
		}
		try
		{
			mArqService.registerListener(listener, priorityByte);
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * unregister the receiver which has registered before
	 * @param listener, the instance of ArqReceiverListener
	 * 	
	 */
	public void unregisterListener(ArqReceiverListener listener)
	{
		if (mArqService == null)
		{
			Log.e(TAG, "mArqService == null");
			return;
		}
		try
		{
			mArqService.unregisterListener(listener);
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	public int sendRecvMessage(byte msgtype, byte payload, ArqTransceiver respbuf)
	{
		if (mArqService == null)
		{
			Log.e(TAG, "mArqService is NullPointrException2");
			return -1000;
		}
		byte[] arqbuf;

		int statusCode = 0;
		arqbuf = respbuf.buildSendPackage(msgtype, payload);
		if (arqbuf == null)
		{
			Log.e(TAG, "sendRecvMessage arqbuf == null.");
			return -2;
		}
		// A copy of the built frame is kept so each resend can restore the original bytes into
		// arqbuf before sending again.
		byte[] arqbak = new byte[arqbuf.length];
		System.arraycopy(arqbuf, 0, arqbak, 0, arqbak.length);

		int timeout = respbuf.getArqTimeOut();
		// The flag is cleared first so getFrameRespond returns -1 until an exchange succeeds.
		respbuf.setReceiveFlag(false);
		statusCode = mArqService.arqSendReceive(arqbuf, arqbuf.length, timeout);

		// There are at most two resends, so at most three exchanges in all. When the status is
		// nonzero the flag stays cleared and getFrameRespond returns -1, so in that case only
		// status -3 can trigger a resend.
		for (int i = 0; i < 2; i++)
		{
			if (statusCode != 0)
			{
				Log.e(TAG, "Send or receive frame error, Code: " + statusCode);
			} else
			{
				Log.i(TAG, "send and receive a frame success.");
				respbuf.setReceiveFlag(true);
			}
			short rcode = respbuf.getFrameRespond();
			if ((rcode >= 4 && rcode <= 7) || statusCode == -3)
			// resend the saved frame on respond codes 4..7 or status -3
			{
				respbuf.setReceiveFlag(false);
				System.arraycopy(arqbak, 0, arqbuf, 0, arqbak.length);
				ArqConverts.ProgramSleep(5);
				Log.e(TAG, "repeat sendRecvMessage arqbuf");
				statusCode = mArqService.arqSendReceive(arqbuf, arqbuf.length, timeout);
			} else
			{
				break;
			}
		}
		// This re-checks the last exchange, which matters when the result of the second resend was
		// never examined inside the loop.
		if (statusCode != 0)
		{
			Log.e(TAG, "Send or receive frame error, Code: " + statusCode);
		} else
		{
			Log.i(TAG, "send and receive a frame success.");
			respbuf.setReceiveFlag(true);
		}
		return statusCode;
	}

	public int sendMessage(byte msgtype, byte payload, ArqTransceiver respbuf)
	{
		if (mArqService == null)
		{
			Log.e(TAG, "mArqService == null");
			return -1000;
		}
		byte[] arqbuf;

		int statusCode = 0;
		arqbuf = respbuf.buildSendPackage(msgtype, payload);
		if (arqbuf == null)
		{
			Log.e(TAG, "sendMessage with bad argument.");
			return -2;
		}

		statusCode = mArqService.arqSendFrame(arqbuf);

		if (statusCode != 0)
		{
			Log.e(TAG, "Send a frame error, Code: " + statusCode);
		} else
		{
			Log.i(TAG, "send a frame success.");
		}
		return statusCode;
	}

	/**
	 * Four decimal digits, the largest value two BCD bytes can hold.
	 */
	public final static int BCD_2BYTES_MAX = 9999;
	/**
	 * The largest payload a frame may carry. With the 4-byte header it fills the 1028-byte
	 * transceiver buffer exactly.
	 */
	public final static int FRAME_DATALEN_MAX = 1024;

}

/*
 * Builds an outgoing frame in the transceiver's own buffer: command type, command code, the
 * payload length as two BCD bytes, then the bytes appended so far through appendParameter. A
 * payload over 1024 bytes yields null instead of a frame.
 */
package android.talmeria.arqII;

import android.util.Log;

public class ArqSimpleTransceiver extends ArqTransceiver
{
	private final static String TAG = "ArqSimpleTransceiver";

	@Override
	public byte[] buildSendPackage(byte cmdtype, byte cmdcode)
	{
		byte[] sendbuf = null;
		byte[] msg = null;
		byte[] lenbuf = new byte[2];
		int msglen = 0;
		int i = 0;
		sendbuf = getTransceiverBuffer();
		sendbuf[0] = cmdtype;
		sendbuf[1] = cmdcode;
		msg = this.toByteArray();
		msglen = msg == null ? 0 : msg.length;
		if (msglen > ArqServerFunction.FRAME_DATALEN_MAX)
		{
			sendbuf = null;
			Log.e(TAG, "Send Package Data Length must <= "
					+ ArqServerFunction.FRAME_DATALEN_MAX + "; len = " + msglen);
		} else
		{
			ArqConverts.dec2Bcd(msglen, lenbuf, 2);
			sendbuf[2] = lenbuf[0];
			sendbuf[3] = lenbuf[1];
			for (i = 0; i < msglen; i++)
			{
				sendbuf[i + 4] = msg[i];
			}
		}
		return sendbuf;
	}
}

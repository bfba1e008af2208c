/*
 * Wraps the device's miscellaneous commands as blocking calls: buzzer, LEDs, clock, random bytes,
 * non-volatile memory, system items, command mode, version, reset and echo. Each method checks its
 * arguments and builds its own ArqSimpleTransceiver. It then sets that transceiver's timeout and
 * appends parameters in the order the device expects. Next it calls the inherited sendRecvMessage
 * with a type byte and a command byte, reads the frame's respond code, and maps it to 0 or a small
 * negative int. No transceiver is shared between calls, and ResetApp sends without reading any
 * reply.
 */
package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ArqMisc extends ArqServerFunction {
	/**
	 * Command ids passed as the second argument to sendRecvMessage under type CMD_TYPE_MISC; they
	 * are declared out of numeric order, so check values rather than position when adding one.
	 */
	private static final byte CMD_MISC_BUZZER = 0x01;
	private static final byte CMD_MISC_LED = 0x02;
	private static final byte CMD_GET_RNG = 0x05;
	private static final byte CMD_SET_DATE = 0x03;
	private static final byte CMD_GET_DATE = 0x04;
	private static final byte CMD_READ_NVSRAM = 0x06;
	private static final byte CMD_WRITE_NVSRAM = 0x07;
	private static final byte CMD_GET_SYSTEM_MSG = 0x08;
	private static final byte CMD_SET_SYSTEM_MSG = 0x09;
	private static final byte CMD_ENTER_SYS_CMD = 0x0A;
	private static final byte CMD_GET_RDP_VER = 0x0B;
	private static final byte CMD_RESET_APP = 0x0C;


	/**
	 * Echo uses its own type and id, declared as int and cast to byte at the call in
	 * echoWithOutPermission.
	 */
	private static final int CMD_ID_ECHO = 0x01;
	private static final int CMD_TYPE_ECHO = 0x00;
	private static final byte CMD_TYPE_MISC = 0x0B;

	/**
	 * Codes compared against getFrameRespond; every failure code here has high byte 0x0B, the same
	 * value as CMD_TYPE_MISC.
	 */
	private static final short MISC_SUCCESS = 0x0000;
	private static final short MISC_TIME_FORMAT_ERROR = 0x0B01;
	private static final short MISC_NVSRAM_READ_FAILED = 0x0B02;
	private static final short MISC_NVSRAM_WRITE_FAILED = 0x0B03;
	private static final short MISC_SYSPARA_TYPE_ERROR = 0x0B04;

	
	/**
	 * Passes context and service straight to the base class, which supplies sendRecvMessage and
	 * sendMessage.
	 */
	public ArqMisc(Context context, ArqService service) {
		super(context, service);
	}
	
	
	/**
	 * 
	 * @param numrepeat     how many times to turn on
	 * @param ontimeDec     how much time to keep on, in milisecond.
	 * @param offtimeDec    how much time to keep off, in milisecond.
	 * @return                0  success; 
	 * 						  -1  IO Error; 
	 * 						  -2  Bad args; 
	 * 						  -3  unknown error.
	 */
	public int buzzerCtl(int numrepeat, int ontimeDec, int offtimeDec){
		int ret = 0;
		ArqSimpleTransceiver atrans = new ArqSimpleTransceiver();
		
		// Zero on-time or off-time is accepted, but at least one repeat is required; only the low
		// 8 bits of numrepeat are sent.
		if(ontimeDec < 0 || offtimeDec < 0 || numrepeat < 1){
			Log.e("ArqMisc.buzzerCtl", "Bad args: ontime/offtime < 0 or repeat < 1");
			return -2;
		}
		
		// The timeout covers the whole pattern plus margin: 3 repeats of 200 ms on and 100 ms off
		// give 900, below 1000, so 1500 is used; 5 repeats of 300 plus 200 give 2500, so 3000 is
		// used.
		int arqTimeOut = (ontimeDec + offtimeDec )*numrepeat;
		if(arqTimeOut < 1000){
			arqTimeOut = 1500;
		}else {
			arqTimeOut = arqTimeOut + 500;
		}
		atrans.setArqTimeOut(arqTimeOut);
		
		// Payload order is repeat count byte, then on-time, then off-time, each time BCD-encoded
		// with length argument 4.
		atrans.appendParameter((byte)numrepeat);
		atrans.appendParameterDec2Bcd(ontimeDec, 4);
		atrans.appendParameterDec2Bcd(offtimeDec, 4);
		
		int ioRet = sendRecvMessage(CMD_TYPE_MISC, CMD_MISC_BUZZER, atrans);
		
		if(ioRet < 0){
			Log.e("ArqMisc.buzzerCtl", "IO Error!");
			return -1;
		}
		// Only MISC_SUCCESS maps to 0; every other respond code becomes -3.
		short respond = atrans.getFrameRespond();
		if(respond == MISC_SUCCESS){
			ret = 0;
		}else{
			Log.e("ArqMisc.buzzerCtl", "unknown error: respond = " + respond);
			ret = -3;
		}
		
		return ret;
	}
	
	/**
	 * 
	 * @param ledid from 1 to 4
	 * @param state the state to set
	 * @return  0: success; 
	 *         -1: IO Error; 
	 *         -2: bad args; 
	 *         -3: unknown error.
	 */
	public int led(int ledid, int state){
		int ret = 0;
		ArqSimpleTransceiver atrans = new ArqSimpleTransceiver();
		
		// Only the id is range-checked; state is sent unchecked as a single byte.
		if(ledid < 1 || ledid > 4){
			Log.e("ArqMisc.led", "Bad args: id = " + ledid);
			return -2;
		}
		
		// The no-argument overload leaves the timeout to the transceiver's default.
		atrans.setArqTimeOut();
		
		atrans.appendParameter((byte)ledid);
		atrans.appendParameter((byte)state);
		
		int ioRet = sendRecvMessage(CMD_TYPE_MISC, CMD_MISC_LED, atrans);
		
		if(ioRet < 0){
			Log.e("ArqMisc.led", "IO Error!");
			return -1;
		}
		short respond = atrans.getFrameRespond();
		if(respond == MISC_SUCCESS){
			Log.i("ArqMisc.led", "led control success.");
			ret = 0;
		}else{
			Log.e("ArqMisc.led", "unknown error: respond = " + respond + "; ret = " + ioRet);
			ret = -3;
		}
		
		return ret;
	}
	
	/**
	 * 
	 * @param date format: yyyyMMddhhmmss
	 * @return:
	 *       0: success;
	 *      -1：IO error;
	 *      -2：bad args;
	 *      -3：date format error;
	 *      -4：unknown error.
	 */
	public int setDate(String date){
		int ret = 0;
		ArqSimpleTransceiver atrans = new ArqSimpleTransceiver();
		
		// Only the length is checked; a null date throws here, and digit or field errors are left
		// to the device, which answers MISC_TIME_FORMAT_ERROR (mapped to -3).
		if(date.length() != 14){
			Log.e("ArqMisc.setDate", "Bad Args: date = " + date);
			return -2;
		}
		
		atrans.setArqTimeOut();
		
		 byte[] byteparams = null;
		try {
			// US-ASCII is a charset every Java platform must support, so the catch path returning
			// -2 is not expected to run in practice.
			byteparams = date.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			Log.e("ArqMisc.setDate", "Unsupported character set, bad args");
			return -2;
		}
		// The 14 ASCII bytes are the whole payload, sent unconverted.
		atrans.appendParameter(byteparams, byteparams.length);
		
		int ioRet = sendRecvMessage(CMD_TYPE_MISC, CMD_SET_DATE, atrans);
		
		if(ioRet < 0){
			Log.e("ArqMisc.setDate", "IO Error!");
			return -1;
		}
		short respond = atrans.getFrameRespond();
		if(respond == MISC_SUCCESS){
			ret = 0;
		}else if(respond == MISC_TIME_FORMAT_ERROR){
			Log.e("ArqMisc.setDate", "Wrong date format.");
			ret = -3;
		}else{
			Log.e("ArqMisc.setDate", "unknown error: respond = " + respond);
			ret = -4;
		}
		
		return ret;
	}
	
	/**
	 * 
	 * @param date format: yyyyMMddhhmmss
	 * @return:
	 *       0: success;
	 *      -1：IO error;
	 *      -2：bad args;
	 *      -3：date format error;
	 *      -4：unknown error.
	 */
	public int setDateWithOutPermission(String date) {
		// Sends the same CMD_SET_DATE command with the same payload and result mapping as setDate;
		// here the two differ only in their log tags.
		int ret = 0;
		ArqSimpleTransceiver atrans = new ArqSimpleTransceiver();
		
		if(date.length() != 14){
			Log.e("ArqMisc.setDateWithOutPermission", "Bad Args: date = " + date);
			return -2;
		}
		
		atrans.setArqTimeOut();
		
		 byte[] byteparams = null;
		try {
			byteparams = date.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			Log.e("ArqMisc.setDateWithOutPermission", "Unsupported character set, bad args");
			return -2;
		}
		atrans.appendParameter(byteparams, byteparams.length);
		
		int ioRet = sendRecvMessage(CMD_TYPE_MISC, CMD_SET_DATE, atrans);
		
		if(ioRet < 0){
			Log.e("ArqMisc.setDateWithOutPermission", "IO Error!");
			return -1;
		}
		short respond = atrans.getFrameRespond();
		if(respond == MISC_SUCCESS){
			ret = 0;
		}else if(respond == MISC_TIME_FORMAT_ERROR){
			Log.e("ArqMisc.setDateWithOutPermission", "Wrong date format.");
			ret = -3;
		}else{
			Log.e("ArqMisc.setDateWithOutPermission", "unknown error: respond = " + respond);
			ret = -4;
		}
		
		return ret;
	}
	
	/**
	 * 
	 * @return null if failed, date with format: yyyyMMddhhmmss
	 */
	public String getDate(){
		String ret = null;
		// Receives exactly 14 ASCII characters copied from the reply before conversion.
		byte[] date = new byte[14];
		ArqSimpleTransceiver atrans = new ArqSimpleTransceiver();
		
		atrans.setArqTimeOut();
		
		int ioRet = sendRecvMessage(CMD_TYPE_MISC, CMD_GET_DATE, atrans);
		
		if(ioRet < 0){
			Log.e("ArqMisc.getDate", "IO Error!");
			return ret;
		}
		short respond = atrans.getFrameRespond();
		if(respond == MISC_SUCCESS){
			// A success respond still returns null unless the reply has exactly 14 data bytes and
			// all 14 are copied; each such miss reaches the final log and returns null.
			int len = atrans.getFrameDataLen();
			if(len != 14){
				Log.e("ArqMisc.getDate", "Got frame data length = " + len + " != 14");
			}else{
				ioRet = atrans.getFrameData(date, 0, 14);
				if(ioRet == 14){
					return ArqConverts.asciiBytesToString(date);
				}
			}
		}
		Log.e("ArqMisc.getDate", "unknown error: respond = " + respond);
		
		return ret;
	}
	
	/**
	 * 
	 * @param rng[out]       receive random numbers
	 * @param rnglen	     the length of random number generator needed
	 * @return                0 if success; 
	 * 						  -1 IO Error; 
	 * 						  -2 Bad args; 
	 * 						  -3 unknown error.
	 */
	public int getRng(byte[] rng, int rnglen){
		int ioRet = 0;
		int ret = 0;
		
		// rnglen is compared only against the buffer length; it is sent as one byte, so values
		// above 255 lose their high bits.
		if(rng == null || rng.length < rnglen){
			if(rng == null){
				Log.e("ArqMisc.getRng", "Bad args: rng == null.");
			}else {
				Log.e("ArqMisc.getRng", "Bad args: rng.length = " + rng.length + "; len = " + rnglen);
			}
			return -2;
		}
		
		ArqSimpleTransceiver atrans = new ArqSimpleTransceiver();
		atrans.setArqTimeOut();
		
		atrans.appendParameter((byte)rnglen);
		 
		ioRet = sendRecvMessage(CMD_TYPE_MISC, CMD_GET_RNG, atrans);
		
		if(ioRet < 0){
			Log.e("ArqMisc.getRng", "IO Error!");
			ret = -1;
		}else{
			short respond = atrans.getFrameRespond();
			if(respond == MISC_SUCCESS){
				int len = atrans.getFrameDataLen();
				// The device must return exactly rnglen bytes; a shorter or longer reply, or a
				// short copy, falls through to -3.
				if(len != rnglen){
					Log.e("ArqMisc.getRng", "Got frame data length = " + len + " != " + rnglen);
				}else{
					ioRet = atrans.getFrameData(rng, 0, rnglen);
					if(ioRet == rnglen){
						return 0;
					}
				}
			}
			Log.e("ArqMisc.getRng", "unknown error: respond = " + respond + "; ret = " + ioRet);
			ret =-3;
		}
		return ret;
	}
	
	/**
	 * 
	 * @param addr	nvsram address starting at 0
	 * @param len	the length to read.
	 * @param rbuf[out] where to store the data
	 * @return		the actually read bytes, otherwise < 0
	 */
	public int readNvSram(int addr, int len, byte[] rbuf){
		int ret = 0;
		// Holds the two-byte BCD count that prefixes a successful read reply.
		byte[] ACTLEN = new byte[2];
		
		if(rbuf == null || rbuf.length < len){
			if(rbuf == null){
				Log.e("ArqMisc.readNvSram", "Bad args: rbuf == null.");
			}else {
				Log.e("ArqMisc.readNvSram", "Bad args: rbuf.length = " + rbuf.length + " < " + len);
			}
			return -2;
		}
		
		ArqSimpleTransceiver atrans = new ArqSimpleTransceiver();
		atrans.setArqTimeOut();
		
		// Address goes first, then length, both BCD-encoded with length arguments 4 and 2.
		atrans.appendParameterDec2Bcd(addr, 4);
		atrans.appendParameterDec2Bcd(len, 2);
		
		int ioRet = sendRecvMessage(CMD_TYPE_MISC, CMD_READ_NVSRAM, atrans);

		if(ioRet < 0){
			Log.e("ArqMisc.readNvSram", "IO Error!");
			return -1;
		}
		short respond = atrans.getFrameRespond();
		if(respond == MISC_SUCCESS){
			// Reply layout is a 2-byte BCD count followed by the data, read with offset 2. If the
			// count decodes to 16, 16 bytes are copied and 16 returned; a short copy falls
			// through.
			ioRet = atrans.getFrameData(ACTLEN, 0, 2);
			if(ioRet == 2){
				ret = (int)ArqConverts.bcd2Dec(ACTLEN, 2);
				ioRet = atrans.getFrameData(rbuf, 2, ret);
				if(ioRet == ret){
					return ret; 
				}
			}
		}

		// -3 is returned only for MISC_NVSRAM_READ_FAILED; a success respond with an unreadable
		// count or short data gives -4.
		if(respond == MISC_NVSRAM_READ_FAILED){
			Log.e("ArqMisc.readNvSram", "Read nvsram failed.");
			ret = -3;
		}else{
			Log.e("ArqMisc.readNvSram", "unknown error: respond = " + respond + "; ret = " + ioRet);
			ret = -4;
		}
		
		return ret;
	}
	
	/**
	 * 
	 * @param addr	nvsram address starting at 0
	 * @param len	the length to write.
	 * @param wbuf[in] which buffer to read from
	 * @return		if success, the actually written length
	 *              otherwise, <0
	 */
	public int writeNvSram(int addr, int len, byte[] wbuf){
		int ret = 0;
		byte[] ACTLEN = new byte[2];
		
		if(wbuf == null || wbuf.length < len){
			if(wbuf == null){
				Log.e("ArqMisc.writeNvSram", "Bad args: wbuf == null.");
			}else {
				Log.e("ArqMisc.writeNvSram", "Bad args: wbuf.length = " + wbuf.length + " < " + len);
			}
			return -2;
		}
		
		ArqSimpleTransceiver atrans = new ArqSimpleTransceiver();
		atrans.setArqTimeOut();
		
		atrans.appendParameterDec2Bcd(addr, 4);
		atrans.appendParameterDec2Bcd(len, 2);
		// After address and length, the first len bytes of wbuf are appended as the data to write.
		atrans.appendParameter(wbuf, len);
		
		int ioRet = sendRecvMessage(CMD_TYPE_MISC, CMD_WRITE_NVSRAM, atrans);

		if(ioRet < 0){
			Log.e("ArqMisc.writeNvSram", "IO Error!");
			return -1;
		}
		short respond = atrans.getFrameRespond();
		if(respond == MISC_SUCCESS){
			// A success reply carries only the BCD count the device wrote; it is returned as-is,
			// without comparing it to len.
			ioRet = atrans.getFrameData(ACTLEN, 0, 2);
			if(ioRet == 2){
				ret = (int)ArqConverts.bcd2Dec(ACTLEN, 2);
				return ret;
			}
		}

		if(respond == MISC_NVSRAM_WRITE_FAILED){
			Log.e("ArqMisc.writeNvSram", "Write nvsram failed.");
			ret = -3;
		}else{
			Log.e("ArqMisc.writeNvSram", "unknown error: respond = " + respond + "; ret = " + ioRet);
			ret = -4;
		}
		
		return ret;
	}
	

	/**
	 * 
	 * @param sysitem		system item index (starting at 1)
	 * @param itemvalue		[out]system item value
	 * @return		  the length of the item value, or < 0 if failed
	 */
	public int getSystemInfo(int sysitem, byte[] itemvalue){
		int blen = 0;
		// Receives the one-byte length that prefixes the item value in the reply.
		byte ACTLEN[] = new byte[1];
		
		if(itemvalue == null || sysitem < 1){
			Log.e("ArqMisc.getSystemMsg", "Bad args: rbuf == null or index = " + sysitem);
			return -2;
		}
		
		ArqSimpleTransceiver atrans = new ArqSimpleTransceiver();
		atrans.setArqTimeOut();
		
		atrans.appendParameter((byte)sysitem);

		int ret = sendRecvMessage(CMD_TYPE_MISC, CMD_GET_SYSTEM_MSG, atrans);
		
		if(ret < 0){
			Log.e("ArqMisc.getSystemMsg", "IO Error!");
			blen = -1;
		}else{
			short respond = atrans.getFrameRespond();
			if(respond == MISC_SUCCESS){
				ret = atrans.getFrameData(ACTLEN, 0, 1);
				if(ret == 1){
					// The mask makes the length unsigned, so a byte of 0xC8 gives 200 rather than
					// -56.
					blen = ACTLEN[0] & 0xFF;
					// Value bytes follow the length byte, hence offset 1; itemvalue must hold blen
					// bytes, and the copy count must equal blen to succeed.
					ret = atrans.getFrameData(itemvalue, 1, blen);
					if(ret == blen){
						return blen;
					}
				}
			}

			// -3 is returned only for MISC_SYSPARA_TYPE_ERROR; a success respond with a short
			// reply gives -4.
			if(respond == MISC_SYSPARA_TYPE_ERROR){
				Log.e("ArqMisc.getSystemMsg", "parameter type error.");
				blen = -3;
			}else{
				Log.e("ArqMisc.getSystemMsg", "unknown error: respond = " + respond + "; ret = " + ret);
				blen = -4;
			}
		}
		return blen;
	}
	
	/**
	 * 
	 * @param sysitem  		system item index (starting at 1)
	 * @param itemvalue  	set the corresponding item value
	 * @return                if failed, < 0
	 */
	public int setSystemInfo(int sysitem, int itemvalue){
		int ret = 0;

		
		if(sysitem < 1){
			Log.e("ArqMisc.setSystemMsg", "Bad args: key = " + sysitem);
			return -2;
		}
		
		ArqSimpleTransceiver atrans = new ArqSimpleTransceiver();
		atrans.setArqTimeOut();
		
		atrans.appendParameter((byte)sysitem);
		// Both item index and value go out as single bytes, so an itemvalue of 300 is sent as 44.
		atrans.appendParameter((byte)itemvalue);
		
		int ioRet = sendRecvMessage(CMD_TYPE_MISC, CMD_SET_SYSTEM_MSG, atrans);

		if(ioRet < 0){
			Log.e("ArqMisc.setSystemMsg", "IO Error!");
			return -1;
		}
		short respond = atrans.getFrameRespond();
		if(respond == MISC_SUCCESS){
			ret = 0;
		}else if(respond == MISC_SYSPARA_TYPE_ERROR){
			Log.e("ArqMisc.setSystemMsg", "parameter type error.");
			ret = -3;
		}else{
			Log.e("ArqMisc.setSystemMsg", "unknown error: respond = " + respond);
			ret = -4;
		}
		
		return ret;
	}
	
	
	public int enterCmdMode(){
		int ret = 0;
		
		ArqSimpleTransceiver atrans = new ArqSimpleTransceiver();
		// Waits up to 600000 ms, ten minutes, for the device to answer the command-mode request.
		atrans.setArqTimeOut(10*60*1000);
		
		int ioRet = sendRecvMessage(CMD_TYPE_MISC, CMD_ENTER_SYS_CMD, atrans);

		if(ioRet < 0){
			Log.e("ArqMisc.setSystemMsg", "IO Error!");
			return -1;
		}
		short respond = atrans.getFrameRespond();
		// Unlike the other methods, every non-success respond here maps to -2, not -3 or -4.
		if(respond == MISC_SUCCESS){
			ret = 0;
		}else{
			Log.e("ArqMisc.setSystemMsg", "unknown error: respond = " + respond);
			ret = -2;
		}
		
		return ret;
	}
	
	/**
	 * 
	 * @param rdpVer
	 * @return 版本字符串的长度
	 */
	public int getRdpVer(byte[] rdpVer){
		// rdpVer must be non-null and large enough for the device-reported length; it is not
		// checked before the copy.
		int ret = 0;
		
		ArqSimpleTransceiver atrans = new ArqSimpleTransceiver();
		atrans.setArqTimeOut();
		int ioRet = sendRecvMessage(CMD_TYPE_MISC, CMD_GET_RDP_VER, atrans);

		if(ioRet < 0){
			Log.e("ArqMisc.setSystemMsg", "IO Error!");
			return -1;
		}
		short respond = atrans.getFrameRespond();
		if(respond == MISC_SUCCESS){
			// Preset so that a success respond whose length byte or version bytes cannot be fully
			// copied still returns -2.
			ret = -2;
			byte[] exact_len = new byte[1];
			
		
		    if(atrans.getFrameData(exact_len, 0, 1) == 1){
			
			// The count is the device-reported length byte, masked to 0 to 255. The method returns
			// that count only when all of it was copied.
			if(atrans.getFrameData(rdpVer, 1, exact_len[0] & 0xFF) == (exact_len[0] & 0xFF)){
			
			ret = exact_len[0] & 0xFF;
			}
			}
		}else{
			Log.e("ArqMisc.setSystemMsg", "unknown error: respond = " + respond);
			ret = -2;
		}
		
		return ret;
	}
	

	public int ResetApp(){
		int ret = 0;
		
		ArqSimpleTransceiver atrans = new ArqSimpleTransceiver();
		atrans.setArqTimeOut();
		// sendMessage does not read a reply, so only a send failure is reported; 0 means the
		// request was sent.
		int ioRet = sendMessage(CMD_TYPE_MISC, CMD_RESET_APP, atrans);

		if(ioRet < 0){
			Log.e("ArqMisc.ResetApp", "IO Error! ret = " + ioRet);
			ret = -1;
		}
		
		
		return ret;
	}
	

	/**
	 * Uses the echo type and id rather than CMD_TYPE_MISC, with a caller-chosen timeout; the
	 * respond code is not inspected, so any reply without an IO error returns 0.
	 */
	public int echoWithOutPermission(int timeout) {
		int ret = 0;
		ArqSimpleTransceiver atrans = new ArqSimpleTransceiver();
		atrans.setArqTimeOut(timeout);
		int ioRet = sendRecvMessage((byte) CMD_TYPE_ECHO, (byte) CMD_ID_ECHO, atrans);
		
		if(ioRet < 0){
			Log.e("ArqMisc.echoWithOutPermission", "IO Error! ret = " + ioRet);
			return -1;
		}
		
		return ret;
	}
}

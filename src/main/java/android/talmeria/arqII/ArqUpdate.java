package android.talmeria.arqII;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Wraps the update commands (type 0x0C) sent to the terminal. The flow is: sendTag, then sendData
 * until nothing remains, then startUpdate. The final status arrives through the progress listener
 * and is decoded by getUpdateResult.
 */
public class ArqUpdate extends ArqServerFunction {
	private final static byte CMD_TYPE_UPDATE = (byte)0x0C;
	private final static byte CMD_SEND_TAG = (byte)0x01;
	private final static byte CMD_SEND_DATA = (byte)0x02;
	private final static byte CMD_START_UPDATE = (byte)0x03;
	private final static byte CMD_GET_PROGRESS = (byte)0x04;

	private final static short ERR_DONE_SUCCESS = (short)0;
	private final static short ERR_PARTITION_NOT_FOUND = (short)0x0B03;
	private final static short ERR_WRONG_APP_TYPE = (short)0x0B04;
	private final static short ERR_APP_NOT_EXIST = (short)0x0B05;
	private final static short ERR_VERIFY_FAILURE = (short)0x0C02;

	public static final int FILE_TYPE_SYSTEM = 1;
	public static final int FILE_TYPE_APPLICATION = 2;
	public static final int FILE_TYPE_NORMAL = 3;

	public static final int START_UPDATE_SYSTEM = 0;
	public static final int START_UPDATE_APPLICATION = 1;
	public static final int START_UPDATE_NORMAL = 2;

	public static final int MAX_FRAME_DATA_LEN = 1000;

	public static final int RESULT_PARTITION_NOT_FOUND = -2;
	public static final int RESULT_WRONG_APPLICATION_TYPE = -3;
	public static final int RESULT_APPLICATION_NOT_EXIST = -4;
	
	private ArqReceiverListener mProgressListener = null;
	private int updateFdLock = -1;

	public ArqUpdate(Context context, ArqService service) {
		super(context, service);
	}

	public void registerProgressListener(ArqReceiverListener listener) {
		// Kept so unregisterProgressListener can remove the same object. It stays null if nothing
		// was registered.
		mProgressListener = listener;
		// Only frames of the update command type reach this listener.
		super.registerListener(listener, CMD_TYPE_UPDATE);
	}

	public void unregisterProgressListener() {
		super.unregisterListener(mProgressListener);
	}

	/**
	 * file tag send to terminal, the result will be got from listener
	 * @param type file type
	 * @param name file name
	 * @param sha256 file sha256
	 * @return <ul>
	 *         <li>0: success</li>
	 *         <li>-1: IO error</li>
	 *         <li>-2: invalid parameter</li>
	 *         <li>-3: other error</li>
	 *         </ul>
	 */
	public int sendTag(int type, String name, byte[] sha256) {
		int retValue = -2;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		// Accepts only the FILE_TYPE_* values, 1 to 3.
		if (type <= 0 || type > FILE_TYPE_NORMAL) {
			Log.e("ArqUpdate.sendTag", "Bad args: type must be: 1 <= type <= 3");
			retValue = -2;
			return retValue;
		}
		if (name == null) {
			Log.e("ArqUpdate.sendTag", "Bad args: file name is needed.");
			retValue = -2;
			return retValue;
		}
		// Only the first 32 bytes are sent, so a longer array is accepted and its tail ignored.
		if (sha256.length < 32) {
			Log.e("ArqUpdate.sendTag", "Bad args: file sha256 must have 32 bytes.");
			retValue = -2;
			return retValue;
		}

		transceiver.setArqTimeOut();
		byte[] nameByte;
		try {
			// US-ASCII is a charset every Java runtime must support, so the catch below is not
			// expected to run. Characters outside ASCII are replaced rather than rejected.
			nameByte = name.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			Log.e("ArqUpdate.sendTag", "Unsupported character set, bad args");
			retValue = -2;
			return retValue;
		}
		int nameByteLen = nameByte.length;
		// Frame layout: type (1 byte), name length (1 byte), name bytes, digest (32 bytes).
		transceiver.appendParameter((byte)type);
		transceiver.appendParameter((byte)nameByteLen);
		transceiver.appendParameter(nameByte, nameByteLen);
		transceiver.appendParameter(sha256, 32);
		
		int ret = sendRecvMessage(CMD_TYPE_UPDATE, CMD_SEND_TAG, transceiver);
		if (ret < 0) {
			Log.e("ArqUpdate.sendTag", "IO Error!");
			retValue = -1;
		} else {
			short respond = transceiver.getFrameRespond();
			if (respond == ERR_DONE_SUCCESS) {
				retValue = 0;
			} else {
				Log.e("ArqUpdate.sendTag", "unknown error: respond = " + respond);
				retValue = -3;
			}
		}

		return retValue;
	}

	/**
	 * send update file data to terminal
	 * @param seq the data seq number
	 * @param input update file data buffer
	 * @param len input data valid length, len <= {@value #MAX_FRAME_DATA_LEN}
	 * @return <p>If seq != 65535, return the remaining data length:</p>
	 *         <ul>
	 *         <li>return >  0: remaining data length not received</li>
	 *         <li>return == 0: all data received</li>
	 *         </ul>
	 *         <p>If seq == 65535, the bytes of an unsigned short data are seqNumSend and
	 *         seqNumNeed. The return value is: (seqNumNeed << 8) | seqNumSend.</p>
	 *         <p>Otherwise, error. The return value is less than 0:</p>
	 *         <ul>
	 *         <li>return -1: IO error</li>
	 *         <li>return -2: invalid parameter</li>
	 *         <li>return -4: download file verify failed</li>
	 *         <li>return -5: other error</li>
	 *         </ul>
	 */
	public int sendData(int seq, byte[] input, int len) {
		// Returns the remaining length, or the packed sequence pair when seq is 65535. It returns
		// a negative code on failure.
		int retValue = -2;
		byte[] tempBuf = new byte[2];
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		if (input == null || input.length < len) {
			Log.e("ArqUpdate.sendData", "Bad args: invalid data buffer pass in.");
			retValue = -2;
			return retValue;
		}
		// The length is sent as 2 BCD bytes, which hold at most 9999. 1000 stays well inside that
		// range.
		if (len > MAX_FRAME_DATA_LEN) {
			Log.e("ArqUpdate.sendData", "Bad args: data length must be <= " + MAX_FRAME_DATA_LEN);
			retValue = -2;
			return retValue;
		}

		// This uses an explicit 8000 rather than the default timeout the other update commands
		// use, since each frame carries up to 1000 bytes of data.
		transceiver.setArqTimeOut(8000);
		// 65535 cannot be written as 2 BCD bytes, so it is sent as a raw FF FF marker. It asks the
		// terminal for its sequence numbers instead of carrying a numbered chunk.
		if (seq == 65535) {
			byte[] bytes = new byte[]{(byte)0xff, (byte)0xff};
			transceiver.appendParameter(bytes, 2);
		} else {
			transceiver.appendParameterDec2Bcd(seq, 2);
		}
		transceiver.appendParameterDec2Bcd(len, 2);
		transceiver.appendParameter(input, len);
		
		int ret = sendRecvMessage(CMD_TYPE_UPDATE, CMD_SEND_DATA, transceiver);
		if (ret < 0) {
			Log.e("ArqUpdate.sendData", "IO Error!");
			retValue = -1;
		} else {
			short respond = transceiver.getFrameRespond();
			if (respond == ERR_DONE_SUCCESS) {
				// len is reused here for the reply length. Any reply that is not exactly 2 bytes
				// is treated as a failure.
				len = transceiver.getFrameDataLen();
				if (len == 2) {
					ret = transceiver.getFrameData(tempBuf, 0, 2);
					if (ret == 2) {
						if (seq == 65535) {
							// Reply byte 0 is seqNumSend and byte 1 is seqNumNeed. For example,
							// {0x05, 0x03} gives 0x0305 = 773.
							return (tempBuf[1] & 0xff) << 8 | (tempBuf[0] & 0xff);
						} else {
							// The reply is the remaining length as 2 BCD bytes.
							return (int)ArqConverts.bcd2Dec(tempBuf, 2);
						}
					} else {
						Log.e("ArqUpdate.sendData", "get frame data failed. ret = " + ret);
					}
				} else {
					Log.e("ArqUpdate.sendData", "Got frame data length = " + len + " != 2");
				}
			}
			// A success response with an unusable payload also reaches this point and ends as -5,
			// because its code is 0.
			if (respond == ERR_VERIFY_FAILURE) {
				Log.e("ArqUpdate.sendData", "Download file verify failed.");
				// RESULT_APPLICATION_NOT_EXIST is -4, the value documented for a verify failure.
				retValue = RESULT_APPLICATION_NOT_EXIST;
			} else {
				Log.e("ArqUpdate.sendData", "unknown error: respond = " + respond + "; ret = " + ret);
				retValue = -5;
			}
		}

		return retValue;
	}

	/**
	 * When all data sent complete, start update at the 0, 1 position index
	 * @param id start update flag, includes:
	 *           <ul>
	 *           <li>{@link #START_UPDATE_SYSTEM START_UPDATE_SYSTEM}</li>
	 *           <li>{@link #START_UPDATE_APPLICATION START_UPDATE_APPLICATION}</li>
	 *           </ul>
	 * @return <ul>
	 *         <li>0: success</li>
	 *         <li>-1: IO error</li>
	 *         <li>-2: invalid parameter</li>
	 *         <li>-3: other error</li>
	 *         </ul>
	 */
	public int startUpdate(int id) {
		int retValue;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();

		// Only START_UPDATE_SYSTEM (0) and START_UPDATE_APPLICATION (1) pass. START_UPDATE_NORMAL
		// (2) is rejected with -2.
		if (id < 0 || id > 1) {
			Log.e("ArqUpdate.startUpdate", "Bad args: 0 <= id <= 1; id = " + id);
			retValue = -2;
			return retValue;
		}

		transceiver.setArqTimeOut();
		transceiver.appendParameter((byte)id);
		int ret = sendRecvMessage(CMD_TYPE_UPDATE, CMD_START_UPDATE, transceiver);
		if (ret < 0) {
			Log.e("ArqUpdate.startUpdate", "IO Error!");
			retValue = -1;
		} else {
			short respond = transceiver.getFrameRespond();
			if (respond == ERR_DONE_SUCCESS) {
				retValue = 0;
			} else {
				Log.e("ArqUpdate.startUpdate", "unknown error: respond = " + respond);
				retValue = -3;
			}
		}

		return retValue;
	}

	/**
	 * when application listener received the update progress complete status,
	 * get the update result and process
	 * @param updateReturn update result return from listener callback
	 * @return <p>on success, the update result byte (0 to 255)</p>
	 *         <ul>
	 *         <li>{@link #RESULT_PARTITION_NOT_FOUND RESULT_PARTITION_NOT_FOUND}</li>
	 *         <li>{@link #RESULT_WRONG_APPLICATION_TYPE RESULT_WRONG_APPLICATION_TYPE}</li>
	 *         <li>{@link #RESULT_APPLICATION_NOT_EXIST RESULT_APPLICATION_NOT_EXIST}</li>
	 *         </ul>
	 *         <p>other error</p>
	 *         <ul>
	 *         <li>-1: invalid parameter</li>
	 *         <li>-5: other error</li>
	 *         </ul>
	 */
	public int getUpdateResult(byte[] updateReturn) {
		int retValue;

		// Layout: status as 2 big-endian bytes, then one result byte. Anything shorter returns -1.
		if (updateReturn.length < 3) {
			Log.e("ArqUpdate.getUpdateResult", "Bad args: updateReturn length = " + updateReturn.length + " != 3");
			retValue = -1;
		} else {
			// For example, {0x0B, 0x03, x} gives 0x0B03, which maps to RESULT_PARTITION_NOT_FOUND
			// (-2).
			short respond = (short)((updateReturn[0] & 0xff) << 8);
			respond |= (short)(updateReturn[1] & 0xff);
			if (respond == ERR_DONE_SUCCESS) {
				// The byte is masked to 0..255, so success values never overlap the negative error
				// codes.
				retValue = updateReturn[2] & 0xff;
			} else if (respond == ERR_PARTITION_NOT_FOUND) {
				retValue = RESULT_PARTITION_NOT_FOUND;
				Log.e("ArqUpdate.getUpdateResult", "partition not found.");
			} else if (respond == ERR_WRONG_APP_TYPE) {
				retValue = RESULT_WRONG_APPLICATION_TYPE;
				Log.e("ArqUpdate.getUpdateResult", "wrong application type.");
			} else if (respond == ERR_APP_NOT_EXIST) {
				retValue = RESULT_APPLICATION_NOT_EXIST;
				Log.e("ArqUpdate.getUpdateResult", "application not exist.");
			} else {
				Log.e("ArqUpdate.getUpdateResult", "unknown error: respond = " + respond);
				retValue = -5;
			}
		}

		return retValue;
	}

	public void getUpdateLock() {
	}

	public void releaseUpdateLock() {
	}
	
	private static native int _get_rdp_update_lock();
	private static native int _release_rdp_update_lock(int fd);
}

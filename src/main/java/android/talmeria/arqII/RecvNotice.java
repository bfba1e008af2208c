/*
 * Buffers one device response to a management command. putArrayBytes stores a private copy of the
 * data, and readArrayBytes copies it into the caller's array. The command type and index are kept
 * as unsigned values, and a ready flag marks whether the response frame is complete.
 */
package android.talmeria.arqII;

import android.util.Log;

/**
 * 说明：
 * 保存接收到的管理消息的响应数据
 */
public class RecvNotice {
	private final static String TAG = "RecvNotice";
	private int cmdType = 0;        // 命令类型
	private int cmdId = 0;          // 命令索引
	private boolean retFrameReady;   // 用来标识接收的响应数据是否完整
	private byte[] tmpBuf = null;   // 缓存数组，保存响应数据
	private int dataLen;            // 返回数据长度
	
	public RecvNotice() {
		retFrameReady = false;
		Log.e(TAG, "new RecvNotice");
	}
	/*
	 保存设备返回的数据
	 */
	public int putArrayBytes(byte[] data) {
		// Each call replaces the earlier buffer with a fresh copy, so later changes to data do not
		// affect it.
		dataLen = data.length;
		tmpBuf = new byte[dataLen];
		for (int i = 0; i < dataLen; i++) {
			tmpBuf[i] = data[i];
		}
		return 0;
	}
	/*
	 读取缓存的设备返回数据
	 */
	public int readArrayBytes(byte[] mBuf) {
		int result = 0;
		// Returns -2 when nothing has been stored yet.
		if (tmpBuf == null) {
			Log.e(TAG, "Bad args: outBuf == null.");
			return -2;
		}
		// mBuf must hold at least dataLen bytes; the return value is 0, not the byte count.
		for (int i = 0; i < dataLen; i++) {
			mBuf[i] = tmpBuf[i];
		}
		return result;
	}
	/*
	*
	* type 	命令类型
	* id    命令索引
	*/
	public void setTypeAndId(byte type, byte id) {
		// Masking gives 0 to 255, so byte -1 becomes 255.
		cmdType = (type&0xff);
		cmdId = (id&0xff);
	}
	
	public int getType() {
		return cmdType;
	}
	
	public int getId() {
		return cmdId;
	}
	
	public void setRecvFlag(boolean ready) {
		retFrameReady = ready;
		Log.e(TAG, "setRecvFlag -----> " + ready);
	}
	
	public boolean getRecvFlag() {
		return retFrameReady;
	}
}

/*
 * Gathers PIN entry settings (screen position, PIN type, timeout, maximum length and card number)
 * and packs them into a byte buffer with outParam.
 */
package android.talmeria.arqII;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class PinInput_II implements Serializable {

	private final static String TAG = "PinInput_II";

	private int mX = 0;     // X 坐标
	private int mY = 0;		// Y 坐标
	private int mType = 0;		// 0: 脱机密码码;  1：联机密码
	private int mTimeout = 60;	// 超时60秒
	private byte mLimitLen = 12;		// 允许输入的最大长度
 	private byte[] mPan;			// 加密PIN所用的卡号
	private byte mPanLen = 0;		// 卡号的长度
	
	public PinInput_II() {

	}
	public void setX(int x) {
		mX = x;
	}
	public void setY(int y) {
		mY = y;
	}
	public void	setType(int type) {
		mType = type;
	}
	
	public void setTimeOutS(int timeout) {
		mTimeout = timeout;
	}
	public int getTimeOutS() {
		return mTimeout;
	}

	/**
	 * Only 4 to 12 is accepted; anything else returns -1 and keeps the previous limit.
	 */
	public int setLimitLen(byte limitLen) {
		if (limitLen >= 4 && limitLen <= 12) {
			mLimitLen = limitLen;
			return 0;
		}
		else {
			return -1;
		}
	}
	
	/**
	 * A null pan is ignored and the earlier card number is kept; otherwise the GBK bytes and their
	 * length replace it.
	 */
	public void setPan(String pan) {
		if (null != pan) {
			try {
				mPan = pan.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mPanLen = (byte)(mPan.length&0xFF);
		}
	}

	// 将参数写入 out，超时超过255秒按255写入，返回写入的字节数
	protected int outParam(byte[] out, int offset) {
		// Layout is x, y, type, timeout, limit and pan length, one byte each with only the low 8
		// bits kept, followed by the pan bytes. A 16-byte pan writes 22 bytes, so out needs that
		// much room from offset.
		int newOffset = offset;
		out[newOffset++] =  (byte)(mX&0xFF);
		out[newOffset++] =  (byte)(mY&0xFF);
		out[newOffset++] =	(byte)(mType&0xFF);
		if (mTimeout > 0xFF) {
			out[newOffset++] =	(byte)0xFF;
		}
		else {
			out[newOffset++] =	(byte)(mTimeout&0xFF);
		}
		out[newOffset++] = 	(byte)(mLimitLen&0xFF);
		out[newOffset++] = 	(byte)(mPanLen&0xFF);
		if (mPanLen > 0) {
			System.arraycopy(mPan, 0, out, newOffset, mPanLen);
			newOffset += mPanLen;
		}
	
		return (newOffset - offset);
	}
}

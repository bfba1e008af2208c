/*
 * Holds the timeout and length limit for amount entry and writes them as two bytes.
 */
package android.talmeria.arqII;

import java.io.Serializable;

/**
 * 金额输入要素类型
 *
 */
public class AmtInput implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private byte mTimeout = 96;		///< 输入超时时间
	private byte mLimitLen = 10;		///< 输入长度限制

	private static final String TAG = "AmtInput";
	
	public void setTimeOutS(byte mTimeout) {
		this.mTimeout = mTimeout;
	}

	public byte getTimeOutS() {
		return this.mTimeout;
	}

	/**
	 * Returns -1 and keeps the old limit when the new one is above 10, otherwise stores it and
	 * returns 0.
	 */
	public int setLimitLen(byte mLimitLen) {
		int ret = 0;
		if (mLimitLen > 10)
			ret = -1;
		else
			this.mLimitLen = mLimitLen;
		return ret;
	}

	public byte getLimitLen() {
		return this.mLimitLen;
	}

	
	/**
	 * 输出参数
	 * @param outParams 输出参数流
	 * @param offset 开始位置
	 * @return 写入的字节数
	 */
	protected int outParam(byte[] outParams, int offset) {
		// Writes timeout then limit, so always returns 2.
		int i = offset;
		outParams[i++] = mTimeout;
		outParams[i++] = mLimitLen;
		return i - offset;
	}
}

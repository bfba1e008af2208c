package android.talmeria.arqII;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 定义密码输入模式
 */
 
public class PinInput implements Serializable {

	private	final static String TAG = "PinInput";

	private int	   mType     = 0;		// 0: 脱机密码码;  1：联机密码
	private byte   mTimeout  = 0x60;	// 键盘按键超时时间
	private byte   mLimitLen = 12;		// 允许输入的最大长度
	private byte   mPsamNo   = 0;		
	private byte[] mPan;			// 加密PIN所用的卡号
	private byte   mPanLen   = 0;		// 卡号的长度
	
	public PinInput() {
	}
	
	/*
	1.  输入密码  0：脱机密码码；1：联机密码
	函数          void setType(int type)
	参数：      type 
	说明：  	输入密码  0：脱机密码码；1：联机密码 </LI>
	<LI>    <b>示例代码：</b> 
		mPinInput.setType( 1 );
	*/
	public void	setType(int type) {
		mType = type;
	}
	public int getType() {
		return mType;
	}
	
	/*
	2	设置键盘按键超时时间
	函数          void setTimeOutS(byte timeout)
	参数：      Timeout  : 键盘按键超时时间，单位为秒
	<LI>    <b>示例代码：</b> 
		mPinInput.setTimeOutS( 60 );
	*/
	public void setTimeOutS(byte timeout) {
		mTimeout = timeout;
	}
	public byte getTimeOutS() {
		return mTimeout;
	}
	
	/*
	函数          void setLimitLen(byte limitLen)
	参数：      limitLen : 输入密码最大长度 ，范围4~12
	说明：  	输入密码最大长度
	<LI>    <b>示例代码：</b> 
		mPinInput.setLimitLen( 12 );
	*/ 
	public int setLimitLen(byte limitLen) {
		// Accepts 4 to 12. Any other value keeps the previous limit and returns -1.
		if (limitLen >= 4 && limitLen <= 12) {
			mLimitLen = limitLen;
			return 0;
		}
		else {
			return -1;
		}
	}
	public byte getLimitLen() {
		return mLimitLen;
	}
	
	// 范围0--1，默认0为PINPAD，1为SAM卡      
	public void setPsamNo(int psamNo) {
		// Only the low byte of psamNo is kept.
		mPsamNo = (byte) (psamNo&0xFF);
	}
	
	// 请在输入pin的同时，调用此函数传入卡号
	public void setPan(String pan) {
		// A null PAN leaves the previously set PAN unchanged.
		if (null != pan) {
			try {
				mPan = pan.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mPanLen = (byte)(mPan.length&0xFF);
		}
	}
	
	
	// 将参数写入 out，返回写入的字节数
	protected int outParam(byte[] out, int offset) {
		// The layout is type, timeout, limit length, PSAM number, PAN length, then the PAN bytes,
		// for 5 + mPanLen bytes in all. out must have room for all of them.
		int newOffset = offset;
		
		// The cast keeps only the low 8 bits of mType.
		out[newOffset++] =  (byte) mType;
		out[newOffset++] =	mTimeout;
		out[newOffset++] = 	mLimitLen;
		out[newOffset++] = 	mPsamNo;
		out[newOffset++] = 	mPanLen;	
		if (mPanLen > 0) {
			System.arraycopy(mPan, 0, out, newOffset, mPanLen);
			newOffset += mPanLen;
		}
	
		return (newOffset - offset);
	}
}

/*
 * Holds a timeout, a certificate type label and a certificate number, parsed from a raw buffer by
 * setCertConfirmContent or restored from a Parcel. The buffer holds a timeout byte, then a type
 * code byte that getCertType maps to a fixed label, then a length byte followed by that many GBK
 * bytes for the number. writeToParcel and the Parcel constructor keep the order timeout, type,
 * number.
 */
package android.talmeria.arqII;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

public class CertConfirmContent implements Parcelable {

	/* 日志打印 */
	private String TAG = "CertBlkList";
	private boolean D = true;

	/* 证件确认信息 */
	private int mTimeOuts = 0;
	private String mCertType = null;
	private String mCertNo = null;

	/* constructor */
	public CertConfirmContent() {
	}

	/* constructor */
	public CertConfirmContent(Parcel in) {

		mTimeOuts = in.readInt();
		mCertType = in.readString();
		mCertNo = in.readString();
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(mTimeOuts);
		dest.writeString(mCertType);
		dest.writeString(mCertNo);
	}

	/**
	 * 设置证件确认消息信息
	 * 
	 * @param buffer
	 * @param offset
	 */
	protected void setCertConfirmContent(byte[] buffer, int offset) {

		int pos = offset, len;

		// 定位超时时间
		mTimeOuts = buffer[pos++] & 0xff;

		// 定位证件类型
		len = buffer[pos++] & 0xff;
		// The byte read into len here is a type code, not a length, and the number's length byte
		// comes right after it.
		mCertType = getCertType(len);

		// 定位证件号码
		len = buffer[pos++] & 0xff;
		// If GBK decoding is unavailable, the stack trace is printed and mCertNo keeps its
		// previous value, which is null on a fresh object.
		try {
			mCertNo = new String(buffer, pos, len, "GBK");

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		pos += len;

	}

	/**
	 * 获取证件类型字符串
	 * 
	 * @param type
	 * @return 证件类型字符串
	 */
	private String getCertType(int type) {

		String ret;

		// Codes 0 to 4 give distinct labels, while 5 and every other value (up to 255) give the
		// same "其他" label.
		switch (type) {
		case 0:
			ret = "身份证";
			break;

		case 1:
			ret = "军官证";
			break;

		case 2:
			ret = "护照";
			break;

		case 3:
			ret = "入境证";
			break;

		case 4:
			ret = "临时身份证";
			break;

		case 5:
			ret = "其他";
			break;

		default:
			ret = "其他";
			break;
		}

		return ret;
	}

	/**
	 * 获取超时时间
	 * 
	 * @return 超时时间
	 */
	public int getTimeOut() {

		// The raw timeout byte, in the range 0..255.
		return this.mTimeOuts;
	}

	/**
	 * 获取证件类型
	 * 
	 * @return 证件类型
	 */
	public String getCertType() {

		return this.mCertType;
	}

	/**
	 * 获取证件号码
	 * 
	 * @return 证件号码
	 */
	public String getCertNo() {

		return this.mCertNo;
	}

	public static final Parcelable.Creator<CertConfirmContent> CREATOR = new Creator<CertConfirmContent>() {

		@Override
		public CertConfirmContent[] newArray(int size) {

			return new CertConfirmContent[size];
		}

		@Override
		public CertConfirmContent createFromParcel(Parcel source) {

			return new CertConfirmContent(source);
		}
	};
}

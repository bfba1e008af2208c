/*
 * Holds a dialog title, message and timeout, parsed from a raw buffer by setDialogContent or
 * restored from a Parcel. The buffer holds a timeout byte, then a length byte and GBK bytes for
 * the title, then a length byte and GBK bytes for the message. The Parcel order is title, message,
 * timeout, unlike the buffer order, so the constructor must follow writeToParcel.
 */
package android.talmeria.arqII;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

public class DialogContent implements Parcelable {

	/* 日志打印 */
	private String TAG = "CertBlkList";
	private boolean D = true;

	/* 对话信息 */
	private String mTiTle = null;
	private String mMsg = null;
	private int mTimeOuts = 0;

	/* constructor */
	public DialogContent() {
	}

	/* constructor */
	public DialogContent(Parcel in) {

		mTiTle = in.readString();
		mMsg = in.readString();
		mTimeOuts = in.readInt();

	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(mTiTle);
		dest.writeString(mMsg);
		dest.writeInt(mTimeOuts);
	}

	/**
	 * 设置对话框消息
	 * 
	 * @param buffer
	 * @param offset
	 */
	protected void setDialogContent(byte[] buffer, int offset) {

		int pos = offset, len;

		// 定位超时时间
		mTimeOuts = buffer[pos++] & 0xff;

		// 获取标题
		len = buffer[pos++] & 0xff;

		// Both strings are decoded inside one try, so if GBK is unavailable neither is set. Title
		// and message lengths of 4 and 6 consume 1 + (1+4) + (1+6) = 13 bytes.
		try {
			mTiTle = new String(buffer, pos, len, "GBK");
			pos += len;

			// The message length byte sits right after the title bytes, so pos must be advanced
			// first.
			len = buffer[pos++] & 0xff;
			mMsg = new String(buffer, pos, len, "GBK");
			pos += len;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取对话标题
	 * 
	 * @return 对话标题
	 */
	public String getDialogTitle() {

		return this.mTiTle;
	}

	/**
	 * 获取对话消息
	 * 
	 * @return 对话消息
	 */
	public String getDialogMsg() {

		return this.mMsg;
	}

	/**
	 * 获取对话框超时时间
	 * 
	 * @return 对话框超时时间
	 */
	public int getTimeouts() {

		// The raw timeout byte, in the range 0..255.
		return this.mTimeOuts;
	}

	public static final Parcelable.Creator<DialogContent> CREATOR = new Creator<DialogContent>() {

		@Override
		public DialogContent createFromParcel(Parcel source) {

			return new DialogContent(source);
		}

		@Override
		public DialogContent[] newArray(int size) {

			return new DialogContent[size];
		}
	};
}

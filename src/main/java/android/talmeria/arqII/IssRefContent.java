/*
 * Holds a PAN and a timeout decoded from a reply frame by setIssRefContent, and passes them
 * between processes as a Parcelable. The PAN is written and read before the timeout, in the same
 * order on both sides.
 */
package android.talmeria.arqII;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

public class IssRefContent implements Parcelable {

	private boolean	D	= true;

	private String	mPan		= null;

	private int		mTimeOuts	= 0;

	/**
	 * For creating and parcel in
	 * 
	 */
	public IssRefContent() {
	}

	/**
	 * For parcel out
	 * 
	 */
	public IssRefContent(Parcel source) {

		mPan = source.readString();
		mTimeOuts = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPan);
		dest.writeInt(mTimeOuts);
	}

	protected void setIssRefContent(byte[] inBuf, int offset) {
		int index = offset;

		// The layout at offset is one unsigned timeout byte (0 to 255), one unsigned PAN length
		// byte, then that many PAN bytes. For example, 1E 10 followed by 16 bytes gives a timeout
		// of 30 and a 16-byte PAN.
		mTimeOuts = inBuf[index++] & 0xFF;

		int lenPan = inBuf[index++] & 0xFF;
		try {
			// The PAN is decoded as GBK. If that charset is unsupported, the stack trace is
			// printed and mPan keeps its previous value.
			mPan = new String(inBuf, index, lenPan, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * returns the Pan value
	 * 
	 * @return Pan value
	 */
	public String getPan() {
		return mPan;
	}

	/**
	 * returns the TimeOuts value
	 * 
	 * @return TimeOuts value
	 */
	public int getTimeouts() {
		return mTimeOuts;
	}

	public static final Parcelable.Creator<IssRefContent>	CREATOR	= new Parcelable.Creator<IssRefContent>() {

																			@Override
																			public IssRefContent createFromParcel(Parcel source) {
																				return new IssRefContent(source);
																			}

																			@Override
																			public IssRefContent[] newArray(int size) {
																				return new IssRefContent[size];
																			}
																		};
}

/*
 * Holds a PIN prompt's timeout and PIN type. setDialogContent fills them from two raw bytes, and
 * Parcel writing and reading pass them between components in a fixed order. getTypeString maps
 * codes 1 to 4 to display labels.
 */
package android.talmeria.arqII;

import android.os.Parcel;
import android.os.Parcelable;

public class PinInputContent implements Parcelable
{
	private int mTimeOuts = 0;
	private int mType  = 0;
	
	
	public PinInputContent() {
		mTimeOuts = 0;
		mType  = 0;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mTimeOuts);
		dest.writeInt(mType);
	}
	
	public static final Parcelable.Creator<PinInputContent> CREATOR = new Parcelable.Creator<PinInputContent>() {
		public PinInputContent createFromParcel(Parcel in) {
			return new PinInputContent(in);
		}

		public PinInputContent[] newArray(int size) {
			return new PinInputContent[size];
		}
	};
	
	public PinInputContent(Parcel in) {
		mTimeOuts = in.readInt();
		mType = in.readInt();
	}

	/**
	 * Reads two unsigned bytes starting at offset, so offset + 1 must be inside the array. For
	 * example, bytes 0x3C 0x03 give a timeout of 60 and type 3.
	 */
	protected void setDialogContent(byte[] in, int offset) {
		int pos = offset;
		mTimeOuts = in[pos++] & 0xFF;
		mType = in[pos++] & 0xFF;
	}

	public int getType() {
		return mType;
	}
	
	public int getTimeouts() {
		return mTimeOuts;
	}

	public String getTypeString(int type) {
		switch(type) {
		case 1:
			return "脱机密码";
		case 2:
			return "最后一次脱机密码";
		case 3:
			return "联机密码";
		case 4:
			return "转账密码";
		// Any other code, including 0, returns null, so callers must handle a missing label.
		default:
			return null;
		}
	}
}

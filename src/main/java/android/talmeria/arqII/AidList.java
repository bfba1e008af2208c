/*
 * Holds a count and list of AIDs as hex strings, filled either from a length-prefixed byte buffer
 * or from a Parcel, and written back to a Parcel as an int followed by a string array.
 */
package android.talmeria.arqII;

import android.os.Parcel;
import android.os.Parcelable;

public class AidList implements Parcelable {
	private String[] aidList = null;
	private int mAidNum = 0;
	
	public static final Creator<AidList> CREATOR = new Creator<AidList>(){
		@Override
		public AidList createFromParcel(Parcel source) {
			return new AidList(source);
		}

		@Override
		public AidList[] newArray(int size) {
			return new AidList[size];
		}		
	};
	
	public AidList() {}
	
	public AidList(Parcel s) {
		mAidNum = s.readInt();
		aidList = s.createStringArray();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mAidNum);
		dest.writeStringArray(aidList);
	}

	/**
	 * Buffer layout: one unsigned count byte, then per entry a length byte and that many bytes;
	 * e.g. 01 02 A0 00 gives count 1 and entry A000.
	 */
	protected void setAidList(byte parms[], int offset) {
		int i = offset;
		mAidNum = parms[i++] & 0xFF;
		aidList = new String[mAidNum];		
		for (int idx = 0; idx < mAidNum; idx++) {
			int len = parms[i++] & 0xFF;
			String name = ArqConverts.bytesToHexString(parms, i, len);
			aidList[idx] = name;
			i += len;
		}
	}
	
	public int getAidNum() {
		return mAidNum;
	}
	
	public String getAid(int index) {
		if (index >= mAidNum) {
			return null;
		}
		
		return aidList[index];
	}
	
	public String[] getAidList() {
		return aidList;
	}
}

/*
 * Holds a terminal-supplied list of candidate names with two counters, filled from a raw response
 * buffer by setCandidateListList and carried between processes as a Parcelable. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them: timeout, times,
 * count, then the string array.
 */
package android.talmeria.arqII;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

public class CandidateList implements Parcelable {
	private String TAG = "CandidateList";
	private boolean D = true;
	private int mTimeOut = 0;
	private int mTimes = 0;
	private int mNum = 0;
	private String[] mCandidateList = null;

	public static final Parcelable.Creator<CandidateList> CREATOR = new Parcelable.Creator<CandidateList>() {

		@Override
		public CandidateList createFromParcel(Parcel source) {
			return new CandidateList(source);
		}

		@Override
		public CandidateList[] newArray(int size) {
			return new CandidateList[size];
		}

	};
	
	public CandidateList() {
	}
	
	public CandidateList(Parcel in) {
		mTimeOut = in.readInt();
		mTimes = in.readInt();
		mNum = in.readInt();
		mCandidateList = in.createStringArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mTimeOut);
		dest.writeInt(mTimes);
		dest.writeInt(mNum);
		dest.writeStringArray(mCandidateList);
	}

	/**
	 * Reads one byte each for timeout, times and count, then count entries of a length byte
	 * followed by that many GBK bytes; from offset, 30 3 2 2 'A' 'B' 1 'C' gives timeout 30, times
	 * 3 and names AB and C. An entry whose decoding throws stays null.
	 */
	protected void setCandidateListList(byte[] candidates, int offset) {
		int indexByte = offset;
		int countByte = 0;

		mTimeOut = candidates[indexByte++] & 0xFF;
		mTimes = candidates[indexByte++] & 0xFF;
		mNum = candidates[indexByte++] & 0xFF;
		mCandidateList = new String[mNum];
		for (int i = 0; i < mNum; i++) {
			countByte = candidates[indexByte++] & 0xFF;
			try {
				mCandidateList[i] = new String(candidates, indexByte, countByte, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			indexByte += countByte;
		}
	}

	public int getTimeOuts() {
		return mTimeOut;
	}

	public int getOperTimes() {
		return mTimes;
	}

	public int getCandidateNum() {
		return mNum;
	}

	public String[] getCandidateList() {
		return mCandidateList;
	}

	public String getCandidateName(int index) {
		if (mNum <= index) {
			return null;
		}
		return mCandidateList[index];
	}
}

/*
 * Holds the outcome of an EMV step and carries it between processes as a Parcelable. inEmvReturn
 * fills the fields from a raw byte buffer starting at a given offset and reports how many bytes it
 * consumed. writeToParcel and the Parcel constructor copy the same fields in one fixed order, so
 * the two must change together. The getters hand out the internal PIN and issuer arrays themselves
 * rather than copies.
 */
package android.talmeria.arqII;

import android.os.Parcel;
import android.os.Parcelable;

public class EmvReturn implements Parcelable {

	private String		TAG						= "EmvReturn";
	private boolean		D						= true;
	private int			mTransRet				= 0;		// 4
	private int			mResult					= -1;		// 4
	private boolean		mAdviceReq				= false;	// 1
	private boolean		mForceAccept			= false;	// 1
	private boolean		mSignatureReq			= false;	// 1
	private boolean		mPinExist				= false;	// 1
	private byte[]		mPin					= new byte[8];
	private int		mIssSresLen				= 0;		// 2
	private byte[]		mIssSresRes				= new byte[512];

	/**
	 * For creating and parcel in
	 * 
	 */
	public EmvReturn() {
	}
	
	/**
	 * For parcel out
	 * 
	 */
	public EmvReturn(Parcel source){
		// The four flags travel as one boolean array, in the order writeToParcel builds it:
		// advice, force accept, signature, PIN present.
		boolean[] flags = new boolean[4];
		
		mTransRet = source.readInt();
		mResult = source.readInt();
		source.readBooleanArray(flags);
		mAdviceReq = flags[0];
		mForceAccept = flags[1];
		mSignatureReq = flags[2];
		mPinExist = flags[3];
		// Reads into the existing 8-byte and 512-byte arrays, so the sender must have written
		// arrays of exactly those lengths.
		source.readByteArray(mPin);
		mIssSresLen = source.readInt();
		source.readByteArray(mIssSresRes);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mTransRet);
		dest.writeInt(mResult);
		dest.writeBooleanArray(new boolean[] {mAdviceReq, mForceAccept, mSignatureReq, mPinExist});
		dest.writeByteArray(mPin);
		dest.writeInt(mIssSresLen);
		dest.writeByteArray(mIssSresRes);
	}

	public static final Parcelable.Creator<EmvReturn> CREATOR = new Parcelable.Creator<EmvReturn>() {  
  
        @Override  
        public EmvReturn createFromParcel(Parcel source) {  
            return new EmvReturn(source);  
        }  
  
        @Override  
        public EmvReturn[] newArray(int size) {  
            return new EmvReturn[size];  
        }  
    }; 
	
	public int getTransRet() {
		return mTransRet;
	}

	public int getResult() {
		return mResult;
	}

	public boolean isAdviceReq() {
		return mAdviceReq;
	}

	public boolean isForceAccept() {
		return mForceAccept;
	}

	public boolean isSignatureReq() {
		return mSignatureReq;
	}

	public boolean isPinExist() {
		return mPinExist;
	}

	public byte[] getPin() {
		return mPin;
	}

	public int getIssSresLen() {
		return mIssSresLen;
	}

	public byte[] getIssSresRes() {
		return mIssSresRes;
	}

	private boolean setBoolean(byte data) {
		return data > 0 ? true : false;
	}

	/**
	 * Returns the bytes consumed from offset. It returns 0 and sets mTransRet to -1 when the two
	 * status bytes are not zero or the issuer length does not fit. Without a PIN the fixed part is
	 * 2+4+4+1+1+1+1+2 = 16 bytes plus issuer data; with a PIN it is 24 plus issuer data.
	 */
	protected int inEmvReturn(byte[] inBuf, int offset) {
		int index = offset;
		final int TRANS_RET_LEN = 4;
		final int RESULT_LEN = 4;
		final int ADVICEREQ_LEN = 1;
		final int FORCEACCEPT_LEN = 1;
		final int SIGNATUREREQ_LEN = 1;
		final int PINEXIST_LEN = 1;
		final int PIN_LEN = 8;
		final int ISSSRESLEN_LEN = 2;

		// The data must start with two zero status bytes, which are skipped.
		if((inBuf[index] != 0 || inBuf[index + 1] != 0)) {
			mTransRet = -1;
			return 0;
		} else {
			index = offset + 2;
		}

		mTransRet = (int) ArqConverts.bcd2Dec(inBuf, index, TRANS_RET_LEN);
		// Both codes are decoded and then shifted down by 10000, so a decoded 10005 gives 5 and a
		// decoded 9999 gives -1.
		mTransRet = mTransRet - 10000;
		index += TRANS_RET_LEN;
		mResult = (int) ArqConverts.bcd2Dec(inBuf, index, RESULT_LEN);
		mResult = mResult - 10000;
		index += RESULT_LEN;
		mAdviceReq = setBoolean(inBuf[index]);
		index += ADVICEREQ_LEN;
		mForceAccept = setBoolean(inBuf[index]);
		index += FORCEACCEPT_LEN;
		mSignatureReq = setBoolean(inBuf[index]);
		index += SIGNATUREREQ_LEN;
		mPinExist = setBoolean(inBuf[index]);
		index += PINEXIST_LEN;
		// The 8 PIN bytes are present only when the flag is set. Otherwise nothing is skipped, and
		// mPin keeps whatever it held before.
		if (mPinExist == true) { // mPinExist is true
			System.arraycopy(inBuf, index, mPin, 0, PIN_LEN);
			index += PIN_LEN;
		}
		mIssSresLen = (int) ArqConverts.bcd2Dec(inBuf, index, ISSSRESLEN_LEN);
		index += ISSSRESLEN_LEN;
		// Rejects a length that would overrun the 512-byte field or the bytes left in inBuf,
		// before anything is copied.
		if (mIssSresLen < 0 || mIssSresLen > mIssSresRes.length || mIssSresLen > inBuf.length - index) {
			mIssSresLen = 0;
			mTransRet = -1;
			return 0;
		}
		if (mIssSresLen > 0) {
			System.arraycopy(inBuf, index, mIssSresRes, 0, mIssSresLen);
			index += mIssSresLen;
		}
		return index - offset;
	}
}

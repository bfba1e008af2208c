/*
 * Holds a count and a list of card-number strings, parsed from a raw buffer by setCardBlkList or
 * restored from a Parcel. Each buffer entry carries its own length byte, so entries can only be
 * read in sequence. writeToParcel and the Parcel constructor must keep the count-then-array order.
 */
package android.talmeria.arqII;

import android.os.Parcel;
import android.os.Parcelable;

public class CardBlkList implements Parcelable {

	/* 日志打印 */
	private String TAG = "CardBlkList";
	private boolean D = true;

	/* 黑卡信息 */
	private int mCardBlkNum = 0;
	private String[] cardNoList = null;

	// constructor
	public CardBlkList() {
	}

	// constructor
	public CardBlkList(Parcel in) {

		// The order must match writeToParcel.
		mCardBlkNum = in.readInt();

		cardNoList = in.createStringArray();
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(mCardBlkNum);
		dest.writeStringArray(cardNoList);
	}

	/**
	 * 设置黑卡信息
	 * 
	 * @param buffer
	 * @param offset
	 */
	protected void setCardBlkList(byte[] buffer, int offset) {

		int i, cardlen;
		int pos = offset;

		// 设置黑卡个数
		mCardBlkNum = buffer[pos++] & 0xff;

		cardNoList = new String[mCardBlkNum];

		// 设置黑卡列表信息
		for (i = 0; i < mCardBlkNum; i++) {

			// Each entry is a length byte followed by that many bytes. With lengths 8 and 10, two
			// entries span 1 + (1+8) + (1+10) = 21 bytes from offset.
			cardlen = buffer[pos++] & 0xff;
			cardNoList[i] = ArqConverts.bytesToHexString(buffer, pos, cardlen);

			// pos must move past the bytes just converted, or the next length byte would be read
			// from inside this card number.
			pos += cardlen;

		}

	}

	/**
	 * 获取黑卡数量
	 * 
	 * @return 黑卡数量
	 */
	public int getCardBlkNum() {

		return this.mCardBlkNum;
	}

	/**
	 * 获取黑卡号码信息
	 * 
	 * @param Index
	 * @return 黑卡号码
	 */
	public String getCardBlkCardNo(int Index) {

		// An index at or past the count returns null.
		if (Index >= this.mCardBlkNum)
			return null;
		else
			return this.cardNoList[Index];

	}

	/**
	 * 获取黑卡号码列表
	 * 
	 * @return 黑卡号码列表
	 */
	public String[] getCardBlkCardNoList() {

		// Returns the internal array itself, so changes made by the caller show up in this object.
		return this.cardNoList;

	}

	public static final Parcelable.Creator<CardBlkList> CREATOR = new Creator<CardBlkList>() {
		@Override
		public CardBlkList[] newArray(int size) {

			return new CardBlkList[size];
		}

		@Override
		public CardBlkList createFromParcel(Parcel source) {

			return new CardBlkList(source);
		}
	};
}

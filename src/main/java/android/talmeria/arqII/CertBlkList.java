/*
 * Holds a count and three parallel arrays of RID strings, index bytes and serial numbers, parsed
 * from a raw buffer by setCertBlkList or restored from a Parcel. In the buffer, each record is
 * five RID bytes, one index byte, then three bytes decoded by ArqConverts.bcd2Dec. The Parcel
 * order is count, RIDs, serials, indexes, which differs from the buffer's field order. The
 * out-of-range getters return 0 for the int fields and null for the RID.
 */
package android.talmeria.arqII;

import android.os.Parcel;
import android.os.Parcelable;

public class CertBlkList implements Parcelable {

	/* 日志打印 */
	private String TAG = "CertBlkList";
	private boolean D = true;

	/* 证件黑名单信息 */
	private int mCertBlkNum = 0;
	private String[] ridList = null;
	private int[] snList = null;
	private int[] indexList = null;

	/* Constructor */
	public CertBlkList() {
	}

	/* Constructor */
	public CertBlkList(Parcel in) {

		// The read order must match writeToParcel: count, RID array, serial array, index array.
		mCertBlkNum = in.readInt();

		ridList = in.createStringArray();
		snList = in.createIntArray();
		indexList = in.createIntArray();
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(mCertBlkNum);
		dest.writeStringArray(ridList);
		dest.writeIntArray(snList);
		dest.writeIntArray(indexList);
	}

	/**
	 * 设置证件黑名单信息
	 * 
	 * @param buffer
	 * @param offset
	 */
	protected void setCertBlkList(byte[] buffer, int offset) {

		int i, pos, temp;
		pos = offset;

		// 定位证件黑名单个数
		mCertBlkNum = buffer[pos++] & 0xff;

		// All three arrays share the count's length, so slot i in each describes the same record.
		ridList = new String[mCertBlkNum];
		snList = new int[mCertBlkNum];
		indexList = new int[mCertBlkNum];

		// Records are nine bytes each, so a count of 2 spans 1 + 2*9 = 19 bytes from offset.
		for (i = 0; i < mCertBlkNum; i++) {

			// 定位RID
			ridList[i] = ArqConverts.bytesToHexString(buffer, pos, 5);
			pos += 5;

			// 获取索引
			temp = buffer[pos++] & 0xff;
			indexList[i] = temp;

			// 获证件号码
			temp = (int) ArqConverts.bcd2Dec(buffer, pos, 3);
			// pos moves past the three serial bytes read by bcd2Dec above, and the result has
			// already been narrowed to int.
			pos += 3;
			snList[i] = temp;

		}
	}

	/**
	 * 获取证件黑名单个数
	 * 
	 * @return 证件黑名单个数
	 */
	public int getCertBlkNum() {

		return this.mCertBlkNum;

	}

	/**
	 * 获取证件处理索引
	 * 
	 * @param index
	 * @return 证件处理
	 */
	public int getCertBlkIndex(int index) {

		// 0 is returned when out of range, and 0 is also a possible stored index, so callers need
		// getCertBlkNum to tell the two cases apart.
		if (index >= this.mCertBlkNum)
			return 0;
		else
			return this.indexList[index];

	}

	/**
	 * 获取证件处理列表
	 * 
	 * @return 证件处理列表
	 */
	public int[] getCertBlkIndexList() {

		return this.indexList;

	}

	/**
	 * 获取证件号码
	 * 
	 * @param index
	 * @return 证件号码
	 */
	public int getCertBlkSn(int index) {

		// Returns 0 when out of range, the same as a stored serial of 0.
		if (index >= this.mCertBlkNum)
			return 0;
		else
			return this.snList[index];

	}

	/**
	 * 获取证件列表号码
	 * 
	 * @return 证件列表号码
	 */
	public int[] getCertBlkSnList() {

		return this.snList;

	}

	/**
	 * 获取黑名单RID
	 * 
	 * @param index
	 * @return 证件RID
	 */
	public String getCertBlkRID(int index) {

		// An index at or past the count returns null.
		if (index >= this.mCertBlkNum)
			return null;
		else
			return this.ridList[index];

	}

	/**
	 * 获取黑名单RID列表
	 * 
	 * @return 证件RID列表
	 */
	public String[] getCertBlkRIDList() {

		return this.ridList;

	}

	public static final Parcelable.Creator<CertBlkList> CREATOR = new Creator<CertBlkList>() {

		@Override
		public CertBlkList[] newArray(int size) {

			return new CertBlkList[size];
		}

		@Override
		public CertBlkList createFromParcel(Parcel source) {

			return new CertBlkList(source);
		}
	};

}

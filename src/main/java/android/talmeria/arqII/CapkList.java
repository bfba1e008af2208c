/*
 * Holds a count of entries, a list of RID strings and a parallel list of one-byte indexes.
 * setCapkList fills them from a raw byte buffer, and the Parcel constructor restores them from
 * what writeToParcel wrote. setCapkList reads a count byte and then that many six-byte records.
 * The indexed getters check against the stored count rather than the array lengths.
 */
package android.talmeria.arqII;

import android.os.Parcel;
import android.os.Parcelable;

public class CapkList implements Parcelable {

	/* 日志打印 */
	private String TAG = "capkList";
	private boolean D = true;

	/* 公钥密钥ID列表信息 */
	private String[] ridList = null;
	private int[] indexList = null;
	private int mcakptNum = 0;

	/* constructor */
	public CapkList() {
	}

	public CapkList(Parcel in) {

		// The read order must mirror writeToParcel: count, RIDs, indexes.
		mcakptNum = in.readInt();

		ridList = in.createStringArray();
		indexList = in.createIntArray();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(mcakptNum);

		dest.writeStringArray(ridList);

		dest.writeIntArray(indexList);

	}

	/**
	 * 公钥密钥设置
	 * 
	 * @param buffer
	 * @param offset
	 */
	protected void setCapkList(byte[] buffer, int offset) {

		int i, pos;

		pos = offset;

		// 安全认证公钥密钥ID个数
		mcakptNum = buffer[pos++] & 0xff;

		// The & 0xff above makes the count unsigned (0 to 255). Both arrays are sized to it, so
		// slot i in each array belongs to the same entry.
		ridList = new String[mcakptNum];
		indexList = new int[mcakptNum];

		// Each record is five RID bytes followed by one index byte, so a count of 2 spans 1 + 2*6
		// = 13 bytes from offset.
		for (i = 0; i < mcakptNum; i++) {

			ridList[i] = ArqConverts.bytesToHexString(buffer, pos, 5);
			pos += 5;

			indexList[i] = buffer[pos++] & 0xff;

		}

	}

	/**
	 * 获取公钥密钥文件数
	 * 
	 * @return 公钥密钥文件数
	 */
	public int getCapkNum() {

		return this.mcakptNum;

	}

	/**
	 * 获取公钥文件RID
	 * 
	 * @param index索引
	 * @return RID
	 */
	public String getCapkRid(int index) {

		// An index at or past the count gives null instead of an exception.
		if (index >= this.mcakptNum)
			return null;
		else
			return this.ridList[index];

	}

	/**
	 * 获取公钥RID列表信息
	 * 
	 * @return 公钥RID列表
	 */
	public String[] getCapkRidList() {

		// Returns the internal array itself, so changes made by the caller show up in this object;
		// it is null until the list is filled.
		return this.ridList;

	}

	/**
	 * 获取公钥ID
	 * 
	 * @param index索引
	 * @return 公钥ID
	 */
	public int getCapkId(int index) {

		// An index at or past the count gives -1, which no parsed index can equal, since those lie
		// in 0..255.
		if (index >= this.mcakptNum)
			return -1;
		else
			return this.indexList[index];

	}

	/**
	 * 获取公钥ID列表
	 * 
	 * @return 公钥ID列表
	 */
	public int[] getCapkIdList() {

		return this.indexList;

	}

	public static final Parcelable.Creator<CapkList> CREATOR = new Creator<CapkList>() {
		@Override
		public CapkList[] newArray(int size) {
			return new CapkList[size];
		}

		@Override
		public CapkList createFromParcel(Parcel source) {
			return new CapkList(source);
		}
	};
}

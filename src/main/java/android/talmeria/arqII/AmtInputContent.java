/*
 * Carries the timeout and transaction-type code of an amount-entry screen, filled from two bytes
 * of a buffer or from a Parcel, and maps type codes to display labels.
 */
package android.talmeria.arqII;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 金额输入界面内容
 *
 */
public class AmtInputContent implements Parcelable {
	private int mTimeOuts = 180;
	private int mType = 0x00;
	
	public static final Creator<AmtInputContent> CREATOR = new Creator<AmtInputContent>() {
		@Override
		public AmtInputContent createFromParcel(Parcel source) {
			return new AmtInputContent(source);
		}

		@Override
		public AmtInputContent[] newArray(int size) {
			return new AmtInputContent[size];
		}
	};
	
	public AmtInputContent() {}
	
	/**
	 * Reads in the same order writeToParcel writes: timeout, then type.
	 */
	public AmtInputContent(Parcel s) {
		mTimeOuts = s.readInt();
		mType = s.readInt();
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

	/**
	 * 获取交易类型: 货物，服务，现金，返现...
	 * @param type 类型
	 * @return 类型名称
	 */
	public String getTypeString(int type) {
		// Works from its argument, not the stored type; codes outside 1 to 9, including 0, keep
		// the same label as code 1.
		String typeString = "货物";
		
		switch (type) {
		case 1:
			typeString = "货物";
			break;
		case 2:
			typeString = "服务";
			break;
		case 3:
			typeString = "现金";
			break;
		case 4:
			typeString = "返现";
			break;
		case 5:
			typeString = "查询";
			break;
		case 6:
			typeString = "转账";
			break;
		case 7:
			typeString = "管理";
			break;
		case 8:
			typeString = "存款";
			break;
		case 9:
			typeString = "支付";
			break;
		default:
			break;
		}

		return typeString;
	}
	
	/**
	 * 设置界面内容
	 * @param dialogContent
	 * @param offset
	 */
	protected void setDialogContent(byte dialogContent[], int offset) {
		int i = offset;

		// Each byte is read unsigned, so values run 0 to 255; e.g. bytes B4 03 give timeout 180
		// and type 3.
		mTimeOuts = dialogContent[i++] & 0xFF;
		mType = dialogContent[i++] & 0xFF;
	}
	
	/**
	 * 获取交易类型
	 * @return
	 */
	public int getType() {
		return mType;
	}

	/**
	 * 获取超时时间
	 */
	public int getTimeouts() {
		return mTimeOuts;
	}
}

/*
 * Holds a card transaction log record. setLogFmt parses a tag-and-length format list into LogFmt
 * entries (title, byte length, display type) and sums their lengths into logDataLen. setLogData
 * then walks a raw record in the same order, slicing out each field's bytes and rendering them as
 * text into mLogData. The two lists are index-aligned, so each getLogOption* accessor reads
 * position i from both; setLogData must run after setLogFmt. Parcel writing and reading use one
 * fixed field order.
 */
package android.talmeria.arqII;

import android.os.Parcel;
import android.os.Parcelable;
import android.talmeria.arqII.ArqEmvCommon.LogType;
import android.talmeria.arqII.EmvParam.TransMode;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/** 
* 说明： Pboc交易日志
*/
public class PbocLog implements Parcelable
{
	private String  TAG = "Pboclog";
	private boolean debugEnabled = true;
	
	private LogType  mType  = LogType.TRANS_LOG;
	private TransMode mMode = TransMode.TRAN_MODE_ICC;
	
	/**
	 * Display type codes stored in LogFmt.type; setLogData switches on them to choose how a
	 * field's bytes become text.
	 */
	public static final int AMOUT_TYPE    = 0;
	public static final int HZ_TYPE       = 1;
	public static final int HEX_TYPE      = 2;
	public static final int TRANS_TYPE    = 3;
	public static final int DATE_TYPE     = 4;
	public static final int TIME_TYPE     = 5;
	public static final int COUNT_TYPE    = 6;
	
	/**
	 * Record count from setLogFmt; isLogIndexVaLid checks 1-based indexes against it.
	 */
	private int mLogNum  = 0;
	/**
	 * Bytes per record: the sum of every parsed length byte, plus 14 for load logs.
	 */
	private int   logDataLen = 0;
	/**
	 * Parallel lists: entry i of mLogData is the rendered value of the field described by entry i
	 * of mLogList.
	 */
	private List<LogFmt> mLogList = new ArrayList<>();
	private List<String>  mLogData = new ArrayList<>();
	
	public PbocLog() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The constructor at Parcel input reads these back in exactly this order; reordering
		// either side corrupts the restored object.
		dest.writeInt(logDataLen);
		dest.writeSerializable(mType);
		dest.writeSerializable(mMode);
		dest.writeInt(mLogNum);
		dest.writeList(mLogList);
		dest.writeList(mLogData);
	}

	public static final Parcelable.Creator<PbocLog> CREATOR = new Parcelable.Creator<PbocLog>() {
		public PbocLog createFromParcel(Parcel in) {
			return new PbocLog(in);
		}

		public PbocLog[] newArray(int size) {
			return new PbocLog[size];
		}
	};
	
	public PbocLog(Parcel in) {
		// to read from the Parcel
		logDataLen = in.readInt();
		mType = (LogType) in.readSerializable();
		mMode = (TransMode) in.readSerializable();
		mLogNum = in.readInt();
		// readList needs LogFmt's class loader to rebuild the nested Parcelable entries.
		in.readList(mLogList, LogFmt.class.getClassLoader());
		in.readList(mLogData, String.class.getClassLoader());
	}
	
	/**
	 * One field descriptor: a display title, the field's byte length in a record, and its display
	 * type code.
	 */
	static class LogFmt implements Parcelable {
		public String title;
		public int    len;
		public int    type;

		public LogFmt () {
			
		}
		
		public LogFmt(Parcel in) {
			// to read from the Parcel
			title = in.readString();
			len = in.readInt();
			type = in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeInt(len);
			dest.writeInt(type);
		}
		
		public static final Parcelable.Creator<LogFmt> CREATOR = new Parcelable.Creator<LogFmt>() {
			public LogFmt createFromParcel(Parcel in) {
				return new LogFmt(in);
			}

			public LogFmt[] newArray(int size) {
				return new LogFmt[size];
			}
		};
	}
	
	
	public String getLogOptionContent(int index) {
		// Throws IndexOutOfBoundsException if index is past either list, for example after
		// resetLog empties the data list.
		return mLogList.get(index).title + mLogData.get(index);
	}
	
	public String getLogOptionTitle(int index) {
		return mLogList.get(index).title;
	}
	
	public String getLogOptionData(int index) {
		return mLogData.get(index);
	}
	
	/**
	 * Counts format entries, not rendered values.
	 */
	public int getLogOptionNum() {
		return mLogList.size();
	}
	
	public int getLogDataLen() {
		return logDataLen;
	}
	
	public void resetLog() {
		mLogData.clear();
	}
	
	public int getLogNum() {
		return mLogNum;
	}

	public LogType getLogType() {
		return mType;
	}
	
	/**
	 * A null mode returns -1 and leaves the current mode unchanged.
	 */
	public int setTransMode(TransMode mode) {
		if (mode == null) {
			return -1;
		}
		mMode = mode;
		return 0;
	}
	
	public TransMode getTransMode() {
		return mMode;
	}
	
	/**
	 * Valid indexes run from 1 to mLogNum inclusive; with mLogNum 5, index 5 passes while 0 and 6
	 * fail.
	 */
	public boolean isLogIndexVaLid(int index) {
		if (mLogNum < index || index < 1) {
			return false;
		}
		return true;
	}
	
	// 解析日志格式：从偏移3开始，每项为标签 + 长度字节
	protected int setLogFmt(LogType type, TransMode mode, int logNum, byte[] input, int len) {
		// All format state is reset here, so a failed parse never leaves entries from an earlier
		// format mixed in.
		int i = 0, pos = 3;
		mType = type;
		mLogNum = logNum;
		mMode = mode;
		mLogList.clear();
		logDataLen = 0;
		
        // Load logs get three fixed leading fields, 2 + 6 + 6 = 14 bytes, placed before any parsed
        // entries.
        if (mType == LogType.LOAD_LOG) {
        	mLogList.add(addLogFmt( "P1,P2值", 2, PbocLog.HEX_TYPE));
    		mLogList.add(addLogFmt( "圈存前EC余额", 6, PbocLog.AMOUT_TYPE));
    		mLogList.add(addLogFmt( "圈存后EC余额", 6, PbocLog.AMOUT_TYPE));
    		logDataLen += 14; 
        }
    	
        // Each pass reads a one- or two-byte tag, checks the length byte that follows, and leaves
        // pos on that length byte for the sum below.
        while (pos < len) {
        	if (!inRange(input, len, pos)) return -12;
        	i = (input[pos++] & 0xFF);
        	switch (i) {
     		   case 0x9F:
     			   // Checks pos + 1, so both the sub-tag and its length byte are inside the input.
     			   if (!inRange(input, len, pos + 1)) return -12;
     			   int subTag = (input[pos++] & 0xFF);
     			   if (subTag == 0x21) {
     				   if (input[pos] != 3) return -3;
     				   mLogList.add(addLogFmt( "交易时间", input[pos], PbocLog.TIME_TYPE));
     			   }
     			   else if (subTag == 0x1A) {
     				   if (input[pos] != 2) return -6;
     				   mLogList.add(addLogFmt( "终端国家代码", input[pos], PbocLog.HEX_TYPE));
     			   }
     			   else if (subTag == 0x02) {
     				   if (input[pos] != 6) return -4;
     				   mLogList.add(addLogFmt( "授权金额", input[pos], PbocLog.AMOUT_TYPE));
     			   }
     			   else if (subTag == 0x4E) {
     				   // Merchant name is variable length, up to 20 bytes. The mask makes lengths
     				   // above 127 count as large values and get rejected, rather than being read
     				   // as negative.
     				   if ((input[pos] & 0xFF) > 20) return -7;
     				   mLogList.add(addLogFmt( "商户名称", input[pos], PbocLog.HZ_TYPE));
     			   }
     			   else if (subTag == 0x03) {
     				   if (input[pos] != 6) return -5;
     				   mLogList.add(addLogFmt( "其他金额", input[pos], PbocLog.AMOUT_TYPE));
     			   }
     			   else if (subTag == 0x36) {
     				   if (input[pos] != 2) return -8;
     				   mLogList.add(addLogFmt( "交易计数器", input[pos], PbocLog.COUNT_TYPE));
     			   }
     			   else {
     				   return -9;
     			   }
     			  break;
     		   
     		   case 0x9A:
     			   if (!inRange(input, len, pos)) return -12;
     			   if (input[pos] != 3) return -1;
     			   mLogList.add(addLogFmt( "交易日期", input[pos], PbocLog.DATE_TYPE));
     			   break;
     			   
     		   case 0x9C:
     			   if (!inRange(input, len, pos)) return -12;
     			   if (input[pos] != 1) return -2;
     			   mLogList.add(addLogFmt( "交易类型", input[pos], PbocLog.TRANS_TYPE));
     			   break;
     			   
     		   // Any sub-tag after 5F other than 2A adds no entry, but its length byte is still
     		   // added to logDataLen below.
     		   case 0x5F: 
     			   if (!inRange(input, len, pos)) return -12;
     			   if (input[pos++] == 0x2A) {
     				   if (!inRange(input, len, pos)) return -12;
     				   if (input[pos] != 2) return -10;
     				   mLogList.add(addLogFmt( "交易货币代码", input[pos], PbocLog.HEX_TYPE));
     			   }
     			   break;
     		   
     		   // An unknown tag returns -11, and the entries added before it stay in mLogList.
     		   default:
     			   return -11;
        	}
        	
        	// 累加该项的数据长度
        	if (!inRange(input, len, pos)) return -12;
        	// Example: bytes 9A 03 add a DATE_TYPE entry and raise logDataLen by 3.
        	logDataLen += (input[pos++] & 0xFF);
        }  
        
        if (pos > len) {
        	return -12;
        }
        
		return 0;
	}
	
	protected int setLogData(byte[] input, int len) {
		int addr = 0, i = 0;
		// Clears the old rendered values but keeps the format list.
		resetLog();
		
		for (i = 0; i < mLogList.size(); i++) {
			int fmtLen = mLogList.get(i).len;
			// Returns -1 if a field would run past the array; values rendered before that point
			// remain in mLogData.
			if (fmtLen < 0 || addr + fmtLen > input.length) {
				return -1;
			}
			switch(mLogList.get(i).type) {
			case PbocLog.AMOUT_TYPE:
				// The BCD digits become a long shown with two decimals. 12345 gives "123.45"; 5
				// gives 0, then "." and a padded "05", so "0.05".
				long value = ArqConverts.bcd2Dec(input, addr, mLogList.get(i).len);
				mLogData.add(value/100 + "." + (value%100 < 10 ? "0" : "") + value%100);
				break;
				
			case PbocLog.HZ_TYPE:
				try {
					// Merchant names are decoded as GB2312; if that charset is unsupported, the
					// raw bytes are shown as hex instead.
					mLogData.add(new String(input, addr, mLogList.get(i).len, "GB2312"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					mLogData.add(ArqConverts.bytesToHexString(input, addr, mLogList.get(i).len));
				}
				break;
			
			case PbocLog.TRANS_TYPE:
				mLogData.add(getTransType(input[addr]));
				break;
				
			case PbocLog.DATE_TYPE:
				// Each byte is printed as two hex digits, so a BCD byte such as 0x12 prints its
				// digits "12".
				mLogData.add( ArqConverts.bytesToHexString(input, addr, 1) + "年" 
							+ ArqConverts.bytesToHexString(input, addr+1, 1) + "月"
							+ ArqConverts.bytesToHexString(input, addr+2, 1) + "日"
					);
				break;
			
			case PbocLog.TIME_TYPE:
				mLogData.add( ArqConverts.bytesToHexString(input, addr, 1) + ":"
							+ ArqConverts.bytesToHexString(input, addr+1, 1) + ":"
							+ ArqConverts.bytesToHexString(input, addr+2, 1)
					);
				break;
				
			case PbocLog.COUNT_TYPE:
				mLogData.add(ArqConverts.bytesToHexString(input, addr, mLogList.get(i).len));
				break;
			
			case PbocLog.HEX_TYPE:
				mLogData.add(ArqConverts.bytesToHexString(input, addr, mLogList.get(i).len));
				break; 
			
			// An unknown type adds no value, yet addr below still moves past the field.
			default:
				break;
			}
			
			addr += mLogList.get(i).len;
		}

		// The fields must consume exactly len bytes; any surplus or shortfall returns -1 even
		// though mLogData is already filled.
		if (len != addr) {
			return -1;
		}
		
		return 0;
	}
	
	private static boolean inRange(byte[] input, int len, int pos) {
		// pos must lie within both the declared length and the real array.
		return pos >= 0 && pos < len && pos < input.length;
	}
	
	private String getTransType(byte type) {
		// ORing with 0xFFFFFF00 always yields eight hex digits, so substring(6) keeps the last two
		// with any leading zero: 0x05 gives "ffffff05", then "05".
		return Integer.toHexString( 0xFFFFFF00 | (type & 0xFF)).substring(6);
	}
	
	private LogFmt addLogFmt(String cht, int len, int type) {
		LogFmt log = new LogFmt();
		log.title = cht;
		log.len = len;
		log.type = type;
		return log;
	}
}

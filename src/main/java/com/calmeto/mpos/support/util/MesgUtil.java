package com.calmeto.mpos.support.util;

import com.calmeto.mpos.support.LibMpos;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class MesgUtil {

	public final static String tag = "com.calmeto.mpos.support.util.MesgUtil";

	// 返回字符串以0000开头表示出错，其后为错误信息
	public final static String ERROR = "0000";

	/**
	 * 打包报文
	 */
	public static byte[] packMesg(int messType, String plainText, int kkindex) {
		MposLogger.logI(tag, "***** 请求报文 ---  开始包装");
		String s = LibMpos.packMessage(messType, plainText, kkindex);
		MposLogger.logI(tag, "***** 请求报文 --- 包装完成");
		if (ERROR.equals(s.substring(0, 4))) {
			MposLogger.logI(tag, "error message : " + s.substring(4, s.length()));
			return null;
		} else {
			return hex2byte(s.substring(4));
		}

	}

	public static byte[] packMac(int messType, String plainText, int kkindex) {
		MposLogger.logI(tag, "包装处理请求MAC报文");
		String s = LibMpos.caluateMac(messType, plainText, kkindex);
		MposLogger.logI(tag, "包装处理请求MAC完毕 : " + s);
		if (ERROR.equals(s.substring(0, 4))) {
			MposLogger.logI(tag, "error message : " + s.substring(4, s.length()));
			return null;
		} else {
			return hex2byte(s.substring(4, s.length()));
		}

	}

	public static byte[] packMacResp(int messType, String plainText, int kkindex) {
		String s = LibMpos.caluateMac2(messType, plainText, kkindex);
		if (ERROR.equals(s.substring(0, 4))) {
			MposLogger.logI(tag, "error message : " + s.substring(4, s.length()));
			return null;
		} else {
			return hex2byte(s.substring(4, s.length()));
		}

	}

	public static String unPackMesg(int messType, byte[] encodeStr, int kkindex) {
		MposLogger.logI(tag, "***** 返回报文 ---  开始包装 : \n" + byte2hex(encodeStr));

		String s = LibMpos.unpackMessage(messType, byte2hex(encodeStr), kkindex);

		MposLogger.logI(tag, "***** 返回报文 ---  包装完成");
		if (ERROR.equals(s.substring(0, 4))) {
			MposLogger.logI(tag, "error message : " + s.substring(4, s.length()));
			return null;
		} else {
			return s.substring(4, s.length());
		}

	}

	public static String byte2hex(byte[] b) {

		if (b == null) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		String s;
		for (int i = 0; i < b.length; i++) {
			s = Integer.toHexString(b[i] & 0xFF);
			if (s.length() == 1) {
				s = "0" + s;
			}
			sb.append(s);
		}
		return sb.toString().toUpperCase();
	}

	public static byte[] hex2byte(String hex) {
		if (hex == null || hex.equals("")) {
			return null;
		}
		hex = hex.toUpperCase();
		int len = hex.length() / 2;
		char[] buf = hex.toCharArray();
		byte[] bs = new byte[len];
		for (int i = 0; i < len; i++) {
			bs[i] = (byte) (hexCharValue(buf[2 * i]) << 4 | hexCharValue(buf[2 * i + 1]));
		}
		return bs;
	}

	private static byte hexCharValue(char ch) {
		return (byte) "0123456789ABCDEF".indexOf(ch);
	}

	public static String bcd2str(byte[] bcd) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bcd.length; i++) {
			short v0 = (short) ((bcd[i] >> 4) & 0x0f);
			short v1 = (short) (bcd[i] & 0x0f);
			sb.append(String.format("%c%c", (short) (v0 + 48), (short) (v1 + 48)));
		}
		return sb.toString();
	}

	public static Map<Integer, ByteArrayOutputStream> tlvParser(byte[] data) throws Exception {
		// Open a stream to read the binary data.

		ByteArrayInputStream is = new ByteArrayInputStream(data);
		// Make a hash table for storing the tags and related data.
		Map<Integer, ByteArrayOutputStream> result = new HashMap();
		// Repeat while there are TLV sets remaining to be read.
		while (is.available() > 0) {
			// Variable for length of data field.
			int dataLength;
			// Read a Tag field.
			byte[] tagField = new byte[1];
			is.read(tagField);

			// A first tag byte whose low 5 bits are all set means the tag has a second byte.
			if (((int) tagField[0] & 0x1F) == 0x1F) {
				byte[] tagField2 = new byte[1];
				is.read(tagField2);
				tagField = new byte[] { tagField[0], tagField2[0] };
			}
			// Read the Length field.
			byte[] lengthField = new byte[1];
			is.read(lengthField);
			// A Length byte below 0x80 is the length itself.
			if (((int) lengthField[0] & 0xFF) < 0x80)
				dataLength = (int) lengthField[0] & 0xFF;
			// Otherwise its low 7 bits give the number of following
			// bytes that hold the length.
			else {
				// Get the number of bytes forming the Length field.
				int bytesOfLength = (int) lengthField[0] & 0x7F;
				// Read them into a byte array.
				byte[] lengthField2 = new byte[bytesOfLength];
				is.read(lengthField2);
				if (bytesOfLength == 1) {
					dataLength = ((int) lengthField2[0] & 0xFF);
				} else if (bytesOfLength == 2) {
					dataLength = (((int) lengthField2[0] & 0xFF) << 8)
							| ((int) lengthField2[1] & 0xFF);
				} else if (bytesOfLength == 3) {
					dataLength = (((((int) lengthField2[0] & 0xFF) << 8)
							| ((int) lengthField2[1] & 0xFF)) << 8) | ((int) lengthField2[2] & 0xFF);
				} else {
					dataLength = 0;
				}
			}
			// Read the actual Data field according to the value read
			// from the Length field.
			byte[] data2 = new byte[dataLength];
			is.read(data2);
			// Add the tag and corresponding data bytes to the hash table.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(data2);
			if (tagField.length == 1) {
				result.put((int) tagField[0], baos);
			} else if (tagField.length == 2) {
				result.put((((int) tagField[0] & 0xFF) << 8) | ((int) tagField[1] & 0xFF), baos);
			}
		}
		// Return the hash table.
		return result;
	}
}

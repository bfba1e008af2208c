/*
 * Converts between byte data and text: bcd2str writes packed BCD as digits, hex2byte parses hex
 * text, and tlvParser splits a tag-length-value stream into a map from tag to value bytes. The
 * methods are static and share no state, so they can be called in any order.
 */
package com.calmeto.mpos.support.me3x;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class. <br>
 * 
 */
public class Me3xUtil {

	/**
	 * Adds 0x30 to each nibble, high nibble first, so {0x12, 0x34} gives "1234" and an empty array
	 * gives an empty string.
	 */
	public static String bcd2str(byte[] bcdData) {
		StringBuffer sb = new StringBuffer();
		short h, l;
		for (int i = 0; i < bcdData.length; i++) {
			h = (short) ((bcdData[i] >> 4) & 0x0F);
			l = (short) (bcdData[i] & 0x0F);
			h += 0x30;
			l += 0x30;
			sb.append(String.format("%c%c", h, l));
		}

		return sb.toString();
	}

	public static Map<Integer, ByteArrayOutputStream> tlvParser(byte[] data)
			throws Exception {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		byte[] tagValue;
		int leng;
		int[] lenOfLen = new int[1];
		byte[] arrayTemp;
		ByteArrayOutputStream baos;
		Map<Integer, ByteArrayOutputStream> resMap = new HashMap<Integer, ByteArrayOutputStream>();

		while (bais.available() > 0) {
			// get tag
			tagValue = new byte[1];
			bais.read(tagValue);
			// A first byte above 0x1F starts a two-byte tag, so 0x9F followed by 0x06 becomes key
			// 0x9F06; a byte up to 0x1F is a whole tag.
			if ((tagValue[0] & 0xFF) > 0x1F) {
				arrayTemp = new byte[1];
				bais.read(arrayTemp);
				tagValue = new byte[] { tagValue[0], arrayTemp[0] };
			}
			// get length
			arrayTemp = new byte[1];
			bais.read(arrayTemp);
			leng = arrayTemp[0] & 0xFF;
			// With the top bit set, the low 7 bits count the big-endian length bytes that follow,
			// so 0x82 0x01 0x00 gives 256; counts outside 1 to 3 give a length of 0.
			if (leng > 127) {
				lenOfLen[0] = arrayTemp[0] & 0x7F;
				arrayTemp = new byte[lenOfLen[0]];
				bais.read(arrayTemp);
				// calculate length
				if (lenOfLen[0] == 1) {
					leng = arrayTemp[0] & 0xFF;
				} else if (lenOfLen[0] == 2) {
					leng = arrayTemp[0] & 0xFF;
					leng <<= 8;
					leng |= arrayTemp[1] & 0xFF;
				} else if (lenOfLen[0] == 3) {
					leng = arrayTemp[0] & 0xFF;
					leng <<= 8;
					leng |= arrayTemp[1] & 0xFF;
					leng <<= 8;
					leng |= arrayTemp[2] & 0xFF;
				} else {
					leng = 0;
				}
			}
			// get value
			arrayTemp = new byte[leng];
			bais.read(arrayTemp);
			baos = new ByteArrayOutputStream();
			baos.write(arrayTemp);
			// put into map
			if (tagValue.length == 1) {
				// A repeated tag replaces the earlier value in the map.
				resMap.put(Integer.valueOf(tagValue[0]), baos);
			} else if (tagValue.length == 2) {
				int tag = tagValue[0] & 0xFF;
				tag <<= 8;
				tag |= tagValue[1] & 0xFF;
				resMap.put(Integer.valueOf(tag), baos);
			}
		}

		return resMap;
	}

	/**
	 * Null or empty input returns null. Otherwise each pair of characters becomes one byte after
	 * upper-casing, so "1af0" gives {0x1A, 0xF0}, and an odd last character is dropped.
	 */
	public static byte[] hex2byte(String hex) {
		byte[] bytes = null;
		if(hex!=null && !hex.equals("")){
	        String hexString = hex.toUpperCase();
	        int len = hexString.length()/2;
	        char[] hexChars = hexString.toCharArray();
	        bytes = new byte[len];
	        for(int i=0; i<len; i++){
	            int pos = i*2;
	            bytes[i] = (byte)(hexCharToByte(hexChars[pos])<<4 | hexCharToByte(hexChars[pos+1]));
	        }
		}
		return bytes;
	}

	/**
	 * Gives 0 to 15 for a hex digit and -1 for any other character.
	 */
	private static byte hexCharToByte(char c) {
		      return (byte)("0123456789ABCDEF".indexOf(c));
	}
}

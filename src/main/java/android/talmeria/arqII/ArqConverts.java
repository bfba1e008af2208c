package android.talmeria.arqII;

import android.util.Log;

/**
 * 一些转换工具类
 *
 */
public final class ArqConverts {
	
	private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	
	private static final String TAG = "ArqConverts";

	/**
	 * 将字节数组转换为16进制字符串表示，并指定分隔符
	 * @param bytes 字节数组
	 * @param separator 分隔符
	 * @return
	 */
	public static String bytesToHexString(byte[] bytes, char separator) {
		// n bytes take 3n-1 chars, because no separator follows the last byte. {0x1A,0x2B} with
		// ':' gives "1A:2B". An empty array gives size -1 and throws NegativeArraySizeException.
		char[] hexChars = new char[bytes.length * 3 - 1];
		for (int i = 0; i < bytes.length; i++) {
			int val = bytes[i] & 0xFF;
			hexChars[i * 3] = hexArray[val >> 4];
			hexChars[i * 3 + 1] = hexArray[val & 0x0F];
			if (i != bytes.length - 1)
				hexChars[i * 3 + 2] = separator;
		}
		return new String(hexChars);
	}

	/**
	 * 将字节数据转换为16进制字符串表示，非指定分隔符
	 * @param bytes
	 * @return
	 */
	public static String bytesToHexString(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			int val = bytes[i] & 0xFF;
			hexChars[i * 2] = hexArray[val >> 4];
			hexChars[i * 2 + 1] = hexArray[val & 0x0F];
		}
		return new String(hexChars);
	}
	
	/**
	 * 将字节数据转换为字符串，将字节按16进制来表示，非指定分隔符
	 * @param src 字节数据
	 * @param offset 开始位置
	 * @param length 长度
	 * @return 转换后字符串
	 */
	public static String bytesToHexString(byte[] src, int offset, int length) {
		char[] hexChars = new char[length * 2];
		for (int i = 0; i < length; i++) {
			int val = src[i + offset] & 0xFF;
			hexChars[i * 2] = hexArray[val >> 4];
			hexChars[i * 2 + 1] = hexArray[val & 0x0F];
		}

		return new String(hexChars);
	}
	
	public static byte[] hexStringToBytes(String hex) {
		// An odd length is logged and returns null; both upper- and lower-case digits are
		// accepted.
		if (hex.length()%2 != 0) {
			Log.e(TAG, "string length must be 2 x N.");
			return null;
		}
		
		int bytesLen = hex.length() / 2;
		byte[] bytes = new byte[bytesLen];
		char[] temp = hex.toCharArray();
		for (int i = 0; i < bytesLen; i++) {
			bytes[i] = (byte) (charToHex(temp[i*2]) << 4 | charToHex(temp[i*2+1]));
		}
		return bytes;
	}
	
	/**
	 * Returns 0..15, or -1 when c is a hex digit in neither case.
	 */
	private static byte charToHex(char c) {
		byte b = (byte) "0123456789ABCDEF".indexOf(c);
		if (b == -1)
			b = (byte) "0123456789abcdef".indexOf(c);
		
		return b;
	}

	/**
	 * 将字符串转换为字节表示
	 * @param src
	 * @return
	 */
	public static byte[] hexStr2HexByte(String src) {
		// Upper-casing lets both cases through; with an odd length the last char is dropped,
		// because length/2 rounds down.
		char[] temp = src.toUpperCase().toCharArray();
		byte[] temp_B = new byte[src.length() / 2];
		for (int i = 0; i < temp_B.length; i++) {
			temp_B[i] = (byte) (("0123456789ABCDEF".indexOf(temp[i * 2])
					* 16 + "0123456789ABCDEF".indexOf(temp[i * 2 + 1])) & 0xff);
		}
		return temp_B;
	}

	/**
	 * 将ASCII码字节转换为字符串
	 * @param asciiBytes ASCII字节
	 * @return 字符串
	 */
	public static String asciiBytesToString(byte[] asciiBytes) {
		// Each byte is cast straight to char, so bytes above 0x7F sign-extend, for example 0x80 to
		// U+FF80.
		char[] ch = new char[asciiBytes.length];
		StringBuffer temp = new StringBuffer();
		for (int i = 0; i < asciiBytes.length; i++) {
			ch[i] = (char) asciiBytes[i];
		}
		temp.append(ch);
		return temp.toString();
	}

	private static long power(int base, int exp) {
		long result = 1;
		for (int i = 0; i < exp; i++)
			result *= base;

		return result;
	}

	/**
	 * byte[0-n] -> long
	 *
	 * @param bcd    byte array
	 * @param length the length of byte array
	 * @return long
	 */
	public static long bcd2Dec(byte[] bcd, int length) {
		// Each byte holds two decimal digits, high nibble first, weighted by 100^(length-1-i).
		// {0x12,0x34} gives 1234.
		long result = 0;
		for (int i = 0; i < length; i++) {
			result += ((bcd[i] >> 4 & 0x0F) * 10 + (bcd[i] & 0x0F))
					* (power(100, (length - 1 - i)));
		}

		return result;
	}

	/**
	 * byte[0-n] -> long
	 *
	 * @param bcd    byte array
	 * @param offset byte array offset
	 * @param length valid length of bcd array
	 * @return long value
	 */
	public static long bcd2Dec(byte[] bcd, int offset, int length) {
		long result = 0;
		// The weight counts from the end of the range, so the result does not depend on offset.
		for (int i = offset; i < length + offset; i++) {
			result += ((bcd[i] >> 4 & 0x0F) * 10 + (bcd[i] & 0x0F))
					* (power(100, (length + offset - 1 - i)));
		}

		return result;
	}
	
	/**
	 * int -> byte[0-n]
	 *
	 * @param value  need convert
	 * @param result result
	 * @param length the length of result length
	 * @return 0 is OK
	 */
	public static int dec2Bcd(int value, byte result[], int length) {
		int temp_h, temp_l;
		// Fills from the last byte backward, two digits per byte; higher digits are dropped. 1234
		// with length 1 gives {0x34}.
		for (int i = length-1; i >= 0; i--) {
				temp_h = value % 100 / 10 << 4;
				temp_l = value % 100 % 10;
				result[i] = (byte) (temp_h + temp_l);
				value = value / 100;
		}
		return 0;
	}

	/**
	 * long -> byte[0-n]
	 * @param input value
	 * @param result
	 * @param offset
	 * @param len
	 * @return
	 */
	public static int dec2Bcd(long input, byte[] result, int offset, int len) {
		long temp_h, temp_l;
		// Same as the int form, but writes result[offset..offset+len-1].
		for (int i = len - 1; i >= 0; i--) {
			temp_h = input % 100 / 10 << 4;
			temp_l = input % 100 % 10;
			result[i + offset] = (byte) (temp_h + temp_l);
			input = input / 100;
		}
		return 0;
	}

	/**
	 * byte[0-n] 小端模式
	 * @param array
	 * @param length
	 * @return
	 */
	public static int bytes2Int(byte[] array, int length) {
		// Little-endian: array[0] is the lowest byte, so {0x34,0x12} gives 0x1234. An int holds at
		// most 4 bytes.
		int result = 0;
		for (int i = 0; i < length; i++) {
			result |= (array[i] & 0xFF) << (i*8);
		}
		return result;
	}

	public static int bytes2Int(byte[] src, int offset, int length) {
		int result = 0;
		for (int i = 0; i < length; i++) {
			result |= (src[i+offset] & 0xFF) << (i*8);
		}
		return result;
	}

	/**
	 * Counts bytes before the first zero. Null gives 0; with no zero it gives the full length.
	 */
	public static int strlen(byte[] src) {
		int len = 0;
		if (src != null) {
			
			while (len < src.length && src[len] != 0) {
				len++;
			}
		}
		
		return len;
	}
	
	/**
	 * 内存初始化
	 * @param src
	 * @param offset
	 * @param value
	 * @param len
	 * @return
	 */
	public static int memset(byte[] src, int offset, byte value, int len) {
		// Null or a range past the end returns -1 and writes nothing.
		if (src == null || offset + len > src.length) {
			return -1;
		}

		for (int i = 0; i < len; i++)
			src[offset+i] = value;
		
		return 0;
	}
	
	/**
	 * 程序休眠
	 * @param time
	 */
	public static void ProgramSleep(long time) {
		// An interrupt ends the sleep early, is printed and the interrupt flag is set again; the
		// method still returns normally.
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}			
	}

	/**
	 * 将字节数据转换为以空格分隔的16进制字符串
	 * @param src 字节数据
	 * @param offset 开始位置
	 * @param length 长度
	 * @return 转换后字符串
	 */
	public static String hexByte2HexStr(byte[] src, int offset, int length) {
		char[] chars = "0123456789ABCDEF".toCharArray();
		StringBuilder sb = new StringBuilder("");
		// The trailing space is trimmed; length 0 gives "".
		for (int i = offset; i < offset + length; i++) {
			sb.append(chars[(src[i] & 0xF0) >> 4]);
			sb.append(chars[src[i] & 0x0F]);
			sb.append(' ');
		}
		return sb.toString().trim();
	}
	
	/**
	 * 符号型数据转无符号型
	 * @param val
	 * @return
	 */
	public static int Uint8(byte val) {
		return (val & 0xff);
	}

	public static byte[] subBytes(byte[] src, int start, int length) {
		byte[] sub = null;

		// A start past the end gives null; start equal to the length gives an empty array. The
		// length is clipped to what remains, so src of 5, start 3, length 10 gives 2 bytes.
		if (start > src.length) {
			return null;
		} else if ((start + length) > src.length) {
			sub = new byte[src.length - start];
		} else {
			sub = new byte[length];
		}

		System.arraycopy(src, start, sub, 0, sub.length);

		return sub;
	}
}

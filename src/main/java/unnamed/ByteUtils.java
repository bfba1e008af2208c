/*
 * Static helpers convert between bytes, integers and hex text, and compute an XOR checksum; each
 * method is independent and keeps no state.
 */
package unnamed;

public class ByteUtils {
	/**
	 * Prepends customChar until str reaches minLength, so ('0', 4, "7") gives "0007"; a string
	 * already at least that long comes back unchanged.
	 */
	public static String padLeft(char customChar, long minLength, String str) {
		int strLen = str.length();
		if (strLen > minLength) {
			return str;
		}
		for (int i = 0; i < minLength - strLen; i++) {
			str = customChar + str;
		}
		return str;
	}

	/**
	 * Reads two bytes as one unsigned big-endian value in 0..65535; masking stops sign extension,
	 * so (0x01, 0xFF) gives 256 + 255 = 511.
	 */
	public static int combineBytes(byte highByte, byte lowByte) {
		return (highByte & 0xFF) * 256 + (lowByte & 0xFF);
	}

	/**
	 * Convert the given byte array to hex representation string.
	 * 
	 * @param toBeConverted
	 *            Byte array to be converted
	 * @return Converted string
	 */
	public static String toHexString(byte[] toBeConverted) {
		StringBuffer tmpString = new StringBuffer(toBeConverted.length * 2);

		for (int i = 0; i < toBeConverted.length; i++) {
			tmpString.append("0123456789ABCDEF".charAt((toBeConverted[i] & 0xf0) >>> 4));
			tmpString.append("0123456789ABCDEF".charAt(toBeConverted[i] & 0xf));
		}
		return tmpString.toString();
	}

	/**
	 * Reads each pair of hex digits as one byte, so "1A2B" gives {0x1A, 0x2B}; an odd length is
	 * rejected before any parsing.
	 */
	public static byte[] parseBcd(String bcd) {
		if (bcd.length() % 2 != 0) {
			throw new RuntimeException("Invalid length of BCD String (" + bcd
					+ ")");
		}

		byte[] bcdBytes = new byte[bcd.length() / 2];
		for (int i = 0; i < bcd.length() / 2; i++) {
			// Parsed as int so that values above 0x7F wrap into a byte
			bcdBytes[i] = (byte) Integer.parseInt(bcd.substring(i * 2, i * 2 + 2), 16);
		}

		return bcdBytes;
	}

	/**
	 * Writes the low length bytes of v, most significant first, or least significant first when
	 * lst is true: v = 0x1234 with length 2 gives {0x12, 0x34}, or {0x34, 0x12}.
	 */
	public static byte[] intToBytes(int v, int length, boolean lst) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			int itemShift = length - 1 - i;
			if (lst) {
				itemShift = i;
			}
			b[i] = ((byte) ((v >> itemShift * 8) & 0xFF));
		}

		return b;
	}

	/**
	 * Null or empty input yields -1 (0xFF); otherwise every byte is XORed together, e.g. {0x02,
	 * 0x03} gives 0x01.
	 */
	public static byte xorChecksum(byte[] data) {
		byte sum = -1;
		if ((data == null) || (data.length == 0)) {
			return sum;
		}

		sum = data[0];
		for (int i = 1; i < data.length; i++) {
			sum = (byte) (sum ^ data[i]);
		}
		return sum;
	}

	/**
	 * Each byte becomes two uppercase hex digits followed by a space, so {0x0A, 0xFF} gives "0A FF
	 * " with a trailing space.
	 */
	public static final String toSpacedHex(byte[] buffer) {
		if ((buffer == null) || (buffer.length == 0)) {
			return "";
		}
		StringBuffer sb = new StringBuffer(buffer.length);
		String data;
		for (int i = 0; i < buffer.length; i++) {
			data = Integer.toHexString(buffer[i] & 0xFF);
			if (data.length() < 2) {
				sb.append(0);
			}
			sb.append(data.toUpperCase());
			sb.append(" ");
		}

		return sb.toString();
	}

	/**
	 * Same digits as toSpacedHex without separators: {0x0A, 0xFF} gives "0AFF".
	 */
	public static final String toCompactHex(byte[] buffer) {
		if ((buffer == null) || (buffer.length == 0)) {
			return "";
		}
		StringBuffer sb = new StringBuffer(buffer.length);
		String data;
		for (int i = 0; i < buffer.length; i++) {
			data = Integer.toHexString(buffer[i] & 0xFF);
			if (data.length() < 2) {
				sb.append(0);
			}
			sb.append(data.toUpperCase());
			sb.append("");
		}

		return sb.toString();
	}

	/**
	 * Keeps only the low 16 bits of i, high byte first: 0x1234 gives {0x12, 0x34}.
	 */
	public static byte[] shortToBytes(int i) {
		byte[] target = new byte[2];
		target[0] = ((byte) ((0xFF00 & i) >> 8));
		target[1] = ((byte) (i & 255));
		return target;
	}

	/**
	 * Convert the given hex string into bytes.
	 * 
	 * @param hexString
	 *            the hex string to convert.
	 * 
	 */
	public static byte[] hexToBytes(String hexString) {
		// Two characters make one byte, high nibble first, case-insensitive; a trailing odd
		// character is ignored because len rounds down.
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		char[] chArray = hexString.toCharArray();
		for (int i = 0; i < len; i++) {
			int p = i * 2;
			result[i] = ((byte) (hexNibble(chArray[p]) << 4 | hexNibble(chArray[p + 1])));
		}
		return result;
	}

	private static byte hexNibble(char ch) {
		return (byte) "0123456789ABCDEF".indexOf(Character.toUpperCase(ch));
	}
}

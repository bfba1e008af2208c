/*
 * Static helpers that convert between byte arrays and uppercase hex text, copy sub-ranges of
 * arrays, and format the current local time as a fourteen-digit string.
 */
package unnamed;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class HexUtil2{
	private static String appName = "EXAMPLEAPP";

	/**
	 * Each byte yields two digits, high nibble first; masking before the shift keeps negative
	 * bytes in range, so -1 becomes FF and 0x3C becomes 3C. Null gives null, and an empty array
	 * gives an empty string.
	 */
	public static String bytesToHex(byte[] bytes){
		if(bytes != null){
			char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7',  
                    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
			StringBuilder sb = new StringBuilder("");
			for (int i = 0; i < bytes.length; i++) {
				sb.append(hexDigits[(bytes[i] & 0xF0) >> 4]);
				sb.append(hexDigits[bytes[i] & 0x0F]);
			}
			return sb.toString().trim();
		} else {
			return null;
		}
	}

	/**
	 * Accepts either case and pairs characters left to right; an odd trailing character is dropped
	 * by the integer division. Example: 0a1F gives 0x0A and 0x1F.
	 */
	public static byte[] hexToBytes(String hexString){
		if(hexString != null){
			String hexChars = "0123456789ABCDEF";
			char[] hexs = hexString.toUpperCase().toCharArray();
			byte[] bytes = new byte[hexString.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) ((hexChars.indexOf(hexs[i * 2]) * 16 + hexChars.indexOf(hexs[i * 2 + 1])) & 0xff);
			}
			return bytes;
		} else {
			return null;
		}		
	}
	
	public static String currentTimestamp(){    
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");       
        return sdf.format(new Date());
	}
	
	/**
	 * Covers indices from startOffset up to, but not including, startOffset plus len; a range past
	 * the end of the array throws ArrayIndexOutOfBoundsException.
	 */
	public static String bytesToHexRange(byte[] bytes,int startOffset,int len){
		if(bytes != null){
			char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7',  
                    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
			StringBuilder sb = new StringBuilder("");
			int indexEnd = startOffset + len;
			for (int i = startOffset; i < indexEnd; i++) {
				sb.append(hexDigits[(bytes[i] & 0xF0) >> 4]);
				sb.append(hexDigits[bytes[i] & 0x0F]);
			}
			return sb.toString().trim();
		} else {
			return null;
		}
		
	}
	
	/**
	 * System.arraycopy throws when the range runs past src, and a negative len fails earlier at
	 * the allocation.
	 */
	public static byte[] copyBytes(byte[] src,int startOffset,int len){
		byte[] target = new byte[len];
		System.arraycopy(src, startOffset, target, 0, len);
		return target;
	}

}

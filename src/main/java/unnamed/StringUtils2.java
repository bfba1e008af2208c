/*
 * String helpers: a blank test, an uppercase hex encoder for bytes, and a check that every
 * character is a CJK ideograph.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils2
{
	public static boolean isEmpty(String str)
	{
		// Because of trim, whitespace-only strings count as empty.
		if (str == null || str.trim().equals(""))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static String bytesToHex(byte[] bytes) {
		if(bytes == null) return "";
	    StringBuffer md5str = new StringBuffer();
	    //把数组每一字节换成16进制连成字符串
	    int digital;
	    for (int i = 0; i < bytes.length; i++)
	    {
	        // Java bytes are signed, so adding 256 maps -1 to 255, giving "FF". Values under 16
	        // get a leading zero, so every byte yields two digits.
	        digital = bytes[i];

	        if (digital < 0)
	        {
	            digital += 256;
	        }
	        if (digital < 16)
	        {
	            md5str.append("0");
	        }
	        md5str.append(Integer.toHexString(digital));
	    }
	    return md5str.toString().toUpperCase();
	}
	
	/**
	 * An empty string returns true because no character fails the check, and null throws from
	 * toCharArray.
	 */
	public static boolean isChinese(String ChineseStr){
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");

		char[] ch = ChineseStr.toCharArray();
		for (int i = 0; i < ch.length; i++) {
		char c = ch[i];
		Matcher m = p.matcher(String.valueOf(c));
		if (!m.find()) {
		return false;
		}
		}
		return true;
		}
}

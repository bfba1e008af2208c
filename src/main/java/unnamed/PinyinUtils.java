/*
 * Converts a string to pinyin and returns two elements: the full pinyin at index 0 and the
 * initials at index 1. Only characters in the common CJK ideograph range are converted. Other
 * characters, and ideographs the converter returns null for, are copied into the full form and
 * left out of the initials.
 */
package unnamed;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils
{
	public static String[] toPinyinParts(String value)
	{
		char[] nameChar = value.toCharArray();
		String[] pinyinName = new String[nameChar.length];
		PinyinFormat format = new PinyinFormat();
		format.setCaseType(CaseType.LOWERCASE);
		format.setToneType(ToneType.WITHOUT_TONE);
		format.setVCharType(VCharType.V);
		String fullPinyin = "";
		String firstPinyin = "";
		String[] strPinyin = new String[2];
		try
		{
			for (int i = 0; i < nameChar.length; i++)
			{
				// convert Chinese character to Pinyin
				if (Character.toString(nameChar[i]).matches("[\\u4E00-\\u9FA5]+"))
				{
					pinyinName = PinyinConverter.getFormattedPinyin(nameChar[i], format);
					if (pinyinName == null)
					{
						fullPinyin += Character.toString(nameChar[i]);
						continue;
					}
					// For a character with several readings only the first is used, and its first
					// letter feeds the initials.
					fullPinyin += pinyinName[0];
					firstPinyin += pinyinName[0].charAt(0);
				}
				else
				{
					fullPinyin += Character.toString(nameChar[i]);
				}
			}
		}
		catch (BadHanyuPinyinOutputFormatCombination e)
		{
			e.printStackTrace();
		}
		strPinyin[0] = fullPinyin;
		strPinyin[1] = firstPinyin;
		return strPinyin; 
	}
}

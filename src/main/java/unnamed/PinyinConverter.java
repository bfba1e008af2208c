package unnamed;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Entry point for converting Chinese characters to Pinyin strings.
 */
public class PinyinConverter {

	/**
	 * Return an array of Pinyin strings for the given character in its original
	 * format. For polyphones, you may get more than one Pinyin.
	 * 
	 * @param ch
	 *            The character to convert
	 * @return String[] with Pinyin
	 */
	public static String[] getPinyinArray(char ch) {
		return lookupPinyin(ch);
	}

	/**
	 * Helper function to Get the Pinyin in given scheme for the character.
	 * 
	 * @param ch
	 *            The character to convert
	 * @param scheme
	 *            Use a constant defined in PinyinScheme class
	 * @return String[] with Pinyin Strings
	 * @see #getHanyuPinyin(char)
	 */
	private static String[] getPinyinInScheme(char ch, PinyinScheme scheme) {
		String[] pinyinArray = lookupPinyin(ch);
		String[] pinyinStrArr = null;
		if (pinyinArray != null) {
			pinyinStrArr = new String[pinyinArray.length];
			for (int i = 0; i < pinyinArray.length; i++) {
				pinyinStrArr[i] = PinyinTranslator.translate(pinyinArray[i],
						PinyinScheme.HANYU, scheme);

			}
		}
		return pinyinStrArr;
	}

	/**
	 * Returns the formatted Pinyin string for the given Chinese character
	 * 
	 * @param ch
	 *            The character to convert
	 * @param format
	 *            The output format of Pinyin
	 * @return String[] with formatted Pinyin strings. Return null if the
	 *         character has no dictionary entry
	 */
	public static String[] getFormattedPinyin(char ch, PinyinFormat format)
			throws BadHanyuPinyinOutputFormatCombination {
		return formatEach(ch, format);
	}

	public static String[] getTongyongPinyin(char ch) {
		return getPinyinInScheme(ch, PinyinScheme.TONGYONG);
	}

	/**
	 * Formats each Pinyin substring in pinyin[] in the specified format
	 * 
	 * @param ch
	 *            The character to convert
	 * @param format
	 *            The output format
	 * @return Formatted String[] with Pinyin strings
	 * @throws BadHanyuPinyinOutputFormatCombination
	 */
	private static String[] formatEach(char ch, PinyinFormat format)
			throws BadHanyuPinyinOutputFormatCombination {
		String[] pinyin = lookupPinyin(ch);
		String[] result = null;
		if (pinyin != null) {
			for (int i = 0; i < pinyin.length; i++) {
				pinyin[i] = ToneFormatter.formatPinyin(pinyin[i], format);
			}
			result = pinyin;
		}
		return result;
	}

	public static String[] getWadePinyin(char ch) {
		return getPinyinInScheme(ch, PinyinScheme.WADE);
	}

	public static String[] getHanyuPinyin(char ch) {
		return getPinyinInScheme(ch, PinyinScheme.PLAIN);
	}

	public static String[] getYalePinyin(char ch) {
		return getPinyinInScheme(ch, PinyinScheme.YALE);
	}

	public static String[] getGwoyeuPinyin(char ch) {
		return getGwoyeuPinyinArray(ch);
	}

	/**
	 * Helper function to lookup the given character in pinyin database.
	 * 
	 * @param ch
	 *            The character to convert
	 * @return The lookup result
	 */
	private static String[] lookupPinyin(char ch) {
		return PinyinDictionary.getInstance().getPinyinArray(ch);
	}

	/**
	 * Get corresponding GwoyeuRomatzyh representations of the character.
	 * 
	 * @param ch
	 *            The character to convert
	 * @return String[] Returns corresponding GwoyeuRomatzyh representation of
	 *         the input character
	 */
	private static String[] getGwoyeuPinyinArray(char ch) {
		String[] pinyinArray = lookupPinyin(ch);
		String[] pinyinStrArr = null;
		if (pinyinArray != null) {
			pinyinStrArr = new String[pinyinArray.length];
			for (int i = 0; i < pinyinArray.length; i++) {
				pinyinStrArr[i] = GwoyeuConverter.lookupGwoyeu(pinyinArray[i]);
			}
		}
		return pinyinStrArr;
	}

}

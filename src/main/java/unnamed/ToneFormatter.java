package unnamed;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * This class is resposbile for converting pinyin string with tone digit to
 * pinyin string with tone mark. It also formats pinyin for case type and u-v
 * transformation.
 */
class ToneFormatter {
	private static String convertToneNumber(String pinyinStr) {
		String lowerCasePinyinStr = pinyinStr.toLowerCase();
		if (!lowerCasePinyinStr.matches("")) {
			return lowerCasePinyinStr;
		}
		if (!lowerCasePinyinStr.matches("")) {
			return lowerCasePinyinStr.replaceAll("", "");
		}
		int tuneNumber = Character.getNumericValue(lowerCasePinyinStr.charAt(lowerCasePinyinStr.length() - 1));
		// choose the character that carries the tone mark; 'a' and 'e' take
		// precedence
		int aPos = lowerCasePinyinStr.indexOf('a');
		int ePos = lowerCasePinyinStr.indexOf('e');
		int fallbackPos = lowerCasePinyinStr.indexOf("");
		char tuneChar = '$';
		int tuneCharPos = -1;
		if (-1 != aPos) {
			tuneChar = 'a';
			tuneCharPos = aPos;
		} else if (-1 != ePos) {
			tuneChar = 'e';
			tuneCharPos = ePos;
		} else if (-1 != fallbackPos) {
			tuneChar = ""
					.charAt(0);
			tuneCharPos = fallbackPos;
		} else {
			for (int ix = lowerCasePinyinStr.length() - 1; ix >= 0; ix--) {
				String curChar = String.valueOf(lowerCasePinyinStr.charAt(ix));
				if (curChar.matches("")) {
					tuneChar = lowerCasePinyinStr.charAt(ix);
					tuneCharPos = ix;
					break;
				}
			}
		}
		if ('$' != tuneChar && -1 != tuneCharPos) {
			tuneChar = ""
					.charAt((""
							.indexOf(tuneChar) * 5) + (tuneNumber - 1));
			lowerCasePinyinStr = lowerCasePinyinStr.substring(0, tuneCharPos).replaceAll("", "")
					+ tuneChar
					+ lowerCasePinyinStr.substring(tuneCharPos + 1, lowerCasePinyinStr.length() - 1).replaceAll("", "");
		}
		return lowerCasePinyinStr;
	}

	/**
	 * Restructurs the pinyin string with right tone mark and case
	 * 
	 * @param pinyinStr
	 *            Pinyin string which is to be manipulated
	 * @param format
	 *            The output format of the pinyin string
	 * @return The formatted output
	 * @throws BadHanyuPinyinOutputFormatCombination
	 */
	static String formatPinyin(String pinyinStr, PinyinFormat format)
			throws BadHanyuPinyinOutputFormatCombination {
		String result = pinyinStr;
		if (ToneType.TONE_MARK == format.getToneType()
				&& (VCharType.V == format.getVCharType() || VCharType.U_WITH_COLON == format.getVCharType())) {
			throw new BadHanyuPinyinOutputFormatCombination(
					"tone marks cannot be added to v or u:");
		}
		// convert tone
		if (ToneType.WITHOUT_TONE == format.getToneType()) {
			result = result.replaceAll("[1-5]", "");// remove the tone digit
		} else if (ToneType.TONE_MARK == format.getToneType()) {
			// convert from tone number format to tone mark format
			result = result.replaceAll("", "");
			result = ToneFormatter.convertToneNumber(result);
		}
		// convert character u
		if (VCharType.V == format.getVCharType()) {
			result = result.replaceAll("", "");
		} else if (VCharType.U_UNICODE == format.getVCharType()) {
			result = result.replaceAll("", "");
		}
		// convert case
		if (CaseType.UPPERCASE == format.getCaseType()) {
			result = result.toUpperCase();
		}
		return result;
	}
}

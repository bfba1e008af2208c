package unnamed;

/**
 * Helper class that splits the tone digit from the syllable. It does not do any
 * checking on the inputs.
 */
class ToneSplitter {

	/**
	 * Returns the tone digit of a Pinyin string.
	 * 
	 * @param pinyinStr
	 *            Input Pinyin string with tone digit
	 * @return The tone digit
	 * @see #getSyllable(String)
	 */
	static String getToneDigit(String pinyinStr) {
		String toneDigit = pinyinStr.substring(pinyinStr.length() - 1);
		return toneDigit;
	}

	/**
	 * Returns the Pinyin syllable without tone digit.
	 * 
	 * @param pinyinStr
	 *            Input Pinyin string with tone digit.
	 * @return The Pinyin string without tone digit
	 * @see #getToneDigit(String)
	 */
	static String getSyllable(String pinyinStr) {
		String syllable = pinyinStr.substring(0, pinyinStr.length() - 1);
		return syllable;
	}
}

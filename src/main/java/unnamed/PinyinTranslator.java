package unnamed;

import com.hp.hpl.sparta.ParseException;

/**
 * The class that converts Pinyin schemes.
 */
class PinyinTranslator {
	/**
	 * For a given pinyin string in a source scheme, translate the string to
	 * the target scheme.
	 * 
	 * @param pinyinStr
	 *            Pinyin string to be converted
	 * @param src
	 *            Source scheme
	 * @param target
	 *            Target scheme
	 * @return The converted Pinyin string. null if not found
	 */
	static String translate(String pinyinStr, PinyinScheme src,
			PinyinScheme target) {
		String syllable = ToneSplitter.getSyllable(pinyinStr);
		String tone = ToneSplitter.getToneDigit(pinyinStr);
		String strTarget = null;

		try {
			String xpath = "//" + src.getName();
			xpath += "[text()='" + syllable + "']";
			XmlNode node = PinyinMapping.getInstance().getDocument().selectNode(xpath);

			if (node != null) {
				strTarget = node.selectText("../" + target.getName()
						+ "/text()");
				strTarget += tone;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strTarget;
	}
}

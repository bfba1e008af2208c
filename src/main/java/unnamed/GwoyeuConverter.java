package unnamed;

import com.hp.hpl.sparta.ParseException;

/**
 * A helper class converts Hanyu Pinyin to GwoyeuRomatzyh.
 */
class GwoyeuConverter {
	private static String[] suffixes = { "_I", "_II", "_III", "_IV", "_V" };

	/**
	 * Looks up the mapping of a given pinyin to the GwoyeuRomatzyh format.
	 * 
	 * @param pinyinStr
	 *            A pinyin syllable followed by its tone digit
	 * @return The corresponding GwoyeuRomatzyh pinyin string
	 */
	static String lookupGwoyeu(String pinyinStr) {
		String syllable = ToneSplitter.getSyllable(pinyinStr);
		String tone = ToneSplitter.getToneDigit(pinyinStr);
		String strGwoyeu = null;

		try {
			String xpath = "//" + PinyinScheme.HANYU.getName();
			xpath += "[text()='" + syllable + "']";
			XmlNode node = GwoyeuMapping.getInstance().getDocument().selectNode(
					xpath);

			if (node != null) {
				strGwoyeu = node.selectText("../" + PinyinScheme.GWOYEU.getName() + suffixes[Integer.parseInt(tone) -1]
						+ "/text()");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strGwoyeu;
	}
}

package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * A class wrapping the Pinyin dictionary file.
 */
class PinyinDictionary {
	private Properties properties = null;

	/**
	 * Hide the constructor. Dictionary will be loaded when an instance is
	 * created.
	 */
	private PinyinDictionary() {
		loadData();

	}

	static PinyinDictionary getInstance() {
		return Holder.instance;
	}

	private void setProperties(Properties p) {
		properties = p;
	}

	static class Holder {
		final static PinyinDictionary instance = new PinyinDictionary();
	}

	/**
	 * Helper function to check if a character has pinyin
	 * 
	 * @param str
	 *            String to be checked for pinyin tags
	 */
	private boolean isValidEntry(String str) {
		if (str == null || str.equals("(none0)") || !str.startsWith("(")
				|| !str.endsWith(")")) {
			return false;
		}
		return true;
	}

	/**
	 * Helper function for searching character entries in the dictionary
	 * 
	 * @param ch
	 *            Character to be searched in the dictionary
	 * @return The pinyin substring for the given character in the form of
	 *         (pinyin1,pinyin2,...)
	 */
	private String lookupEntry(char ch) {
		String code = Integer.toHexString(ch).toUpperCase();
		String entry = getProperties().getProperty(code);
		if (!isValidEntry(entry)) {
			return null;
		}
		return entry;
	}

	/**
	 * @return Returns the properties.
	 */
	private Properties getProperties() {
		return properties;
	}

	/**
	 * Load pinyin dictionary from the data file. Invoked only through the
	 * constructor.
	 */
	private void loadData() {
		try {
			setProperties(new Properties());
			getProperties().load(
					ResourceLoader.openResource("/pinyindb/unicode_to_hanyu_pinyin.txt"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the pinyin array for a character if exists
	 * 
	 * @param ch
	 *            Unicode character to search for
	 * @return An array of String for all pinyin representations of this
	 *         character. Returns null if no pinyin entry exists.
	 */
	String[] getPinyinArray(char ch) {
		String entry = lookupEntry(ch);
		String[] pinyinArray = null;
		if (entry != null) {
			int start = entry.indexOf("(");
			int end = entry.lastIndexOf(")");
			String sub = entry.substring(start + "(".length(), end);
			pinyinArray = sub.split(",");
		}
		return pinyinArray;
	}
}

package unnamed;

/**
 * Constants naming the Pinyin romanization schemes. Each name is the element
 * name used when querying the mapping documents.
 */
class PinyinScheme {
	static final PinyinScheme HANYU = new PinyinScheme("Hanyu");

	static final PinyinScheme WADE = new PinyinScheme("Wade");

	static final PinyinScheme PLAIN = new PinyinScheme("Hanyu");

	static final PinyinScheme YALE = new PinyinScheme("Yale");

	static final PinyinScheme TONGYONG = new PinyinScheme("Tongyong");

	static final PinyinScheme GWOYEU = new PinyinScheme("Gwoyeu");

	protected String name;

	protected PinyinScheme(String type) {
		setName(type);
	}

	/**
	 * @return Returns the name.
	 */
	String getName() {
		return name;
	}

	/**
	 * @param pinyinScheme
	 *            The name to set.
	 */
	protected void setName(String pinyinScheme) {
		this.name = pinyinScheme;
	}
}

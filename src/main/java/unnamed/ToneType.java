package unnamed;

/**
 * Using the tone number or the tone mark for the <em>toned</em> Pinyin.
 */
public class ToneType {
	/**
	 * Output Pinyin with tone number, for example, liu2 is in tone 2.
	 */
	public final static ToneType TONE_NUMBER = new ToneType("WITH_TONE_NUMBER");

	/**
	 * Output Pinyin without tone number, for example, liu2 -> liu.
	 */
	public final static ToneType WITHOUT_TONE = new ToneType("WITHOUT_TONE");

	/**
	 * Output Pinyin with tone mark (accented character), for example, liu2 ->
	 * liú
	 */
	public final static ToneType TONE_MARK = new ToneType("WITH_TONE_MARK");

	protected String name;

	/**
	 * Constructor
	 */
	protected ToneType(String pinyinTone) {
		setName(pinyinTone);
	}

	/**
	 * @param pinyinTone
	 *            The name to set.
	 */
	protected void setName(String pinyinTone) {
		this.name = pinyinTone;
	}
}

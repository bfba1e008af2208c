package unnamed;

/**
 * Specifies the rules to output the Hanyu Pinyin. Note that : Add tone mark to
 * Pinyin string with u or v will not succeed
 */
public final class PinyinFormat {
	/**
	 * The character to represent the pinyin vowel u.
	 */
	private VCharType vCharType;

	/**
	 * To specify if we use uppercase or lowercase for pinyin string
	 */
	private CaseType caseType;

	/**
	 * To specify if we use tone number for pinyin string
	 */
	private ToneType toneType;

	/**
	 * Constructor
	 */
	public PinyinFormat() {
		reset();
	}

	/**
	 * Restore the default value. It is
	 * <code>VCHAR_WITH_U_AND_COLON, CASE_LOWERCASE, WITH_TONE_NUMBER </code>
	 */
	public void reset() {
		this.vCharType = VCharType.U_WITH_COLON;
		this.caseType = CaseType.LOWERCASE;
		this.toneType = ToneType.TONE_NUMBER;
	}

	/**
	 * Set case type for pinyin output format
	 * 
	 * @param caseType
	 *            a <code>CaseType</code> value
	 */
	public void setCaseType(CaseType caseType) {
		this.caseType = caseType;
	}

	/**
	 * Set tone type for pinyin output format
	 * 
	 * @param toneType
	 *            a <code>ToneType</code> value
	 */
	public void setToneType(ToneType toneType) {
		this.toneType = toneType;
	}

	/**
	 * Set character u type for pinyin output format
	 * 
	 * @param charType
	 *            a <code>VCharType</code> value
	 */
	public void setVCharType(VCharType charType) {
		this.vCharType = charType;
	}

	/**
	 * Get the case type for pinyin output format
	 * 
	 * @return the <code>CaseType</code> value
	 */
	public CaseType getCaseType() {
		return this.caseType;
	}

	/**
	 * Get the tone type for pinyin output format
	 * 
	 * @return the <code>ToneType</code> value
	 */
	public ToneType getToneType() {
		return this.toneType;
	}

	/**
	 * Get the character u with umlaut representation for pinyin output format
	 * 
	 * @return the <code>VCharType</code> value
	 */
	public VCharType getVCharType() {
		return this.vCharType;
	}
}

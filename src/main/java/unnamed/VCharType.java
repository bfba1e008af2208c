package unnamed;

/**
 * The constant to define how to represent <em>u with umlaut</em>
 * character for Pinyin strings.
 */
public class VCharType {
	/**
	 * <em>u with umlaut</em> is represented as "u:". For example, "nu:3".
	 */
	public final static VCharType U_WITH_COLON = new VCharType("WITH_U_AND_COLON");

	/**
	 * The character sequence "v" is used in place of <em>u with umlaut</em>.
	 * For example, "nv3".
	 */
	public final static VCharType V = new VCharType("WITH_V");

	/**
	 * <i>u with umlaut</i> is represented as "ü".
	 */
	public final static VCharType U_UNICODE = new VCharType("WITH_U_UNICODE");

	protected String name;

	/**
	 * Constructor.
	 */
	protected VCharType(String caseType) {
		setName(caseType);
	}

	/**
	 * @param caseType
	 *            The name to set.
	 */
	protected void setName(String caseType) {
		this.name = caseType;
	}
}

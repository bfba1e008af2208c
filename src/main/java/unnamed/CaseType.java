package unnamed;

/**
 * The constant to define how to handle case when output Pinyin strings.
 */
public class CaseType {
	public final static CaseType UPPERCASE = new CaseType("UPPERCASE");

	public final static CaseType LOWERCASE = new CaseType("LOWERCASE");

	protected String name;

	protected CaseType(String caseType) {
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

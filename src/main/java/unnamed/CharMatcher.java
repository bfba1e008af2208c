/*
 * Base for character-set tests. Subclasses supply matches, and toString returns the description
 * given at construction.
 */
package unnamed;

/**
 * 字符匹配器：判断一个字符是否属于某个集合
 */
abstract class CharMatcher {
	private final String description;

	CharMatcher(String description) {
		this.description = description;
	}

	public abstract boolean matches(char c);

	/** 返回一个预先计算好、查询更快的等价匹配器 */
	public CharMatcher precomputed() {
		// By default this returns the same matcher; subclasses may return a faster one.
		return this;
	}

	@Override
	public String toString() {
		return description;
	}
}

/*
 * Lists vertical alignments, each paired with a protocol string. fromValue() maps the string back.
 */
package com.zallalin.telephone.protocol.entity;

/**
 * 显示界面的垂直对齐方式
 */
public enum VerticalAlignEnum {
	/**
	 * 上对齐
	 */
	TOP("Top"),
	/**
	 * 下对齐
	 */
	BOTTOM("Bottom"),
	/**
	 * 居中对齐
	 */
	MIDDLE("Middle");

	private final String value;

	VerticalAlignEnum(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Case-sensitive exact match against this enum's values only. Unknown or null input throws
	 * IllegalArgumentException.
	 */
	public static VerticalAlignEnum fromValue(String v) {
		for (VerticalAlignEnum c : VerticalAlignEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}

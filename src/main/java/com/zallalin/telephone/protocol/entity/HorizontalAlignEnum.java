/*
 * Lists horizontal alignments, each paired with a protocol string. fromValue() maps the string
 * back.
 */
package com.zallalin.telephone.protocol.entity;

/**
 * 显示界面的水平对齐方式
 */
public enum HorizontalAlignEnum {
	/**
	 * 左对齐
	 */
	LEFT("Left"),
	/**
	 * 右对齐
	 */
	RIGHT("Right"),
	/**
	 * 居中对齐
	 */
	MIDDLE("Middle");

	private final String value;

	HorizontalAlignEnum(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Searches only this enum, so "Middle" resolves to MIDDLE here. Unmatched or null input throws
	 * IllegalArgumentException.
	 */
	public static HorizontalAlignEnum fromValue(String v) {
		for (HorizontalAlignEnum c : HorizontalAlignEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}

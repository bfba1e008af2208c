/*
 * Parses the tag:value text into a map that keeps insertion order and writes it back in the same
 * form, so parameters round-trip through toString.
 */
package com.calmeto.mpos.support.ydpos;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * NV SRAM 中的参数文本：与报文文本一样写成 "标签:值;"，例如 "0:12345678;2:010201;"。
 * 值中不能含 ';'，第一个 ':' 之后都属于值。
 */
public class YdPara {
	private final Map<Integer, String> values = new LinkedHashMap<Integer, String>();

	public YdPara(String text) {
		if (text == null) {
			return;
		}
		for (String item : text.split(";")) {
			int colon = item.indexOf(':');
			// colon > 0 skips items with no colon or an empty tag, so ":5" and empty pieces are
			// dropped.
			if (colon > 0) {
				try {
					// A repeated tag keeps its first position but takes the later value; for
					// example, "1:a;1:b;" gives {1=b}.
					values.put(Integer.valueOf(item.substring(0, colon)), item.substring(colon + 1));
				} catch (NumberFormatException e) {
					// 不是参数的文字被跳过
				}
			}
		}
	}

	public void add(Integer tag, String value) {
		values.put(tag, value);
	}

	/** 参数值，没有时为 null */
	public String get(Integer tag) {
		return values.get(tag);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, String> entry : values.entrySet()) {
			// Null values set through add are left out of the text entirely.
			if (entry.getValue() != null) {
				sb.append(entry.getKey()).append(':').append(entry.getValue()).append(';');
			}
		}
		return sb.toString();
	}
}

/*
 * Shared charset name, used to encode and decode the text kept in device memory.
 */
package com.calmeto.mpos.support.ydpos;

public interface YdConstants {
	public static final  String DEFAULT_ENCODE="GBK";
}

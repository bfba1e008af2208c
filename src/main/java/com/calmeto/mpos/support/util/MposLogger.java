/*
 * Logging stub: logI takes a tag and message and discards both.
 */
package com.calmeto.mpos.support.util;

public class MposLogger {

	public final static boolean DEBUG = false;
	public final static boolean IS_4_MERCHANT = false;// 是否为应用集成方使用（对外）

	public static void logI(String tag, String info) {
	}
}

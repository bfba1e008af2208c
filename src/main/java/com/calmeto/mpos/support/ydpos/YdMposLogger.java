/*
 * Thin static pass-through, so YD code logs info through one class.
 */
package com.calmeto.mpos.support.ydpos;

import com.calmeto.mpos.support.util.MposLogger;

/**
 * YD驱动的日志，与其他驱动一样交给 MposLogger
 */
public class YdMposLogger {

	public static void logI(String tag, String info) {
		MposLogger.logI(tag, info);
	}
}

/*
 * Keeps a static in-memory map of device parameter values in front of the current device returned
 * by MposManager. Reads try the map first and fall back to the device; writes land in the map and,
 * for some calls, on the device as well.
 */
package com.calmeto.mpos.support.util;

import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.MposManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MposCacher {

	private static Map<DeviceParamter, String> cache = new HashMap<>();

	public static void addParamter(DeviceParamter deviceParamter, String value,
								   boolean isFromMpos) {
		// A null value is dropped entirely, neither cached nor sent to the device.
		if (value != null) {
			cache.put(deviceParamter, value);
			if (isFromMpos) {
				MposManager.getCurrentMposDevice().addParameter(
						deviceParamter, value);
			}
		}
	}

	public static void addParamters(Map<DeviceParamter, String> values) {
		MposManager.getCurrentMposDevice().addParameters(values);
		for (Map.Entry<DeviceParamter, String> entry : values.entrySet()) {
			cache.put(entry.getKey(), entry.getValue());
		}
	}

	public static String getParamter(DeviceParamter deviceParamter) {
		String value = cache.get(deviceParamter);
		// An empty cached string counts as a miss, the same as an absent one.
		if (value == null || value.isEmpty()) {
			value = MposManager.getCurrentMposDevice().getParameter(deviceParamter);
			// Only a non-empty device value is cached, so an empty or null answer is asked of the
			// device again on the next call.
			if (value != null && !value.isEmpty()) {
				cache.put(deviceParamter, value);
			}
			MposLogger
					.logI(MposCacher.class.getName(), "deviceParamter is not from cacher : "
							+ deviceParamter.toString() + " value : " + value);
		} else {
			MposLogger.logI(MposCacher.class.getName(), "deviceParamter : "
					+ deviceParamter.toString() + " value : " + value);

		}

		return value;
	}

	public static Map<DeviceParamter, String> getParamters(
			List<DeviceParamter> deviceParamters) {
		Map<DeviceParamter, String> result = new HashMap<DeviceParamter, String>();
		// Goes straight to the device; the cache is neither read nor filled here.
		return MposManager.getCurrentMposDevice().getParameters(deviceParamters);
	}

	/**
	 * Empties only this map; values held by the device stay.
	 */
	public static void clear() {
		cache.clear();
	}
}

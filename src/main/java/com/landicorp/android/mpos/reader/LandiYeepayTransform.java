/*
 * Converts a device parameter into another object, but every call returns null.
 */
package com.landicorp.android.mpos.reader;

import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.MposTransForm;

public class LandiYeepayTransform implements MposTransForm {

	@Override
	public Object tranDeviceParamter(DeviceParamter paramter) {

		return null;
	}

}

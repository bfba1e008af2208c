/*
 * Maps each DeviceParamter to its enum position, so reordering that enum changes the stored tags.
 */
package com.calmeto.mpos.support.ydpos;

import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.MposTransForm;

/**
 * YD设备参数标签：参数的序号。NV SRAM 的参数区只有400字节，短标签省空间。
 */
public class YdTransFormImpl implements MposTransForm {

	@Override
	public Integer tranDeviceParamter(DeviceParamter paramter) {
		return paramter.ordinal();
	}
}

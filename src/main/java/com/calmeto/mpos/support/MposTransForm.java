package com.calmeto.mpos.support;

/**
 * 把 DeviceParamter 转为设备自己的参数标签
 */
public interface MposTransForm {

	Object tranDeviceParamter(DeviceParamter paramter);
}

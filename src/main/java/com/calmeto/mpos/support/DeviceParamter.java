package com.calmeto.mpos.support;

/**
 * MPOS设备参数。顺序即序号：部分驱动把 ordinal() 作为参数标签写入设备，再用 values()[b] 读回，
 * 所以不能调整顺序（与 ME3xTransFormImpl 中 0x9F01 起的标签顺序一致）。
 */
public enum DeviceParamter {
	DeviceParamTrmnlNo, // 终端号
	DeviceParamPosSN, // POS SN号
	DeviceParamBatchNo, // 批次号
	DeviceParamFlowNo, // 流水号
	DeviceParamSignFlag, // 签到标志
	DeviceParamSettleFlag, // 结算标志
	DeviceParamParamterVersion, // 参数版本号
	DeviceParamParamterTaskId, // 参数任务号
	DeviceParamSoftVersion, // 软件版本号
	DeviceParamSoftTaskId, // 软件任务号
	DeviceParamMerchNm, // 商户名称
	DeviceParamDebitTotalAmount, // 借记总金额
	DeviceParamDebitTotalCount, // 借记总笔数
	DeviceParamCreditTotalAmount, // 贷记总金额
	DeviceParamCreditTotalCount, // 贷记总笔数
	DeviceParamSignedDate, // 签到日期
	DeviceParamLastOrderPrintStatus, // 最后一笔打印状态
	DeviceParamMerchCode, // 商户编号
	DeviceParamPosYear, // 年份
	DeviceParamUpadteUrl, // 更新地址
	DeviceParamPosDate, // POS交易日期
	DeviceParamUnconfirmRecord, // 未确认记录
	DeviceParamTmsFlag, // TMS更新标志
	DeviceParamMerchNo // 商户号
}

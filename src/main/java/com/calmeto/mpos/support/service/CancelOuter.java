/*
 * Cancel variant that takes the original transaction's details from a CancelOuterModel.
 */
package com.calmeto.mpos.support.service;

import com.calmeto.mpos.support.model.CancelOuterModel;

/**
 * 撤销（原交易信息由外部给出）
 */
public interface CancelOuter extends BaseOperate {

	void cancel(CancelOuterModel model, CancelListener listener);
}

/*
 * Transaction confirmation operation driven by a ConfirmModel and reported to a
 * DealConfirmListener.
 */
package com.calmeto.mpos.support.service;

import com.calmeto.mpos.support.model.ConfirmModel;

/**
 * 交易确认
 */
public interface DealConfirm extends BaseOperate {

	void confirm(ConfirmModel model, DealConfirmListener listener);
}

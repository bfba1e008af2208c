/*
 * Cancels a transaction by its flow number and reports through a CancelListener.
 */
package com.calmeto.mpos.support.service;

/**
 * 撤销（按设备存储的原流水号）
 */
public interface Cancel extends BaseOperate {

	void cancel(String flowNo, CancelListener listener);
}

/*
 * Refund operation keyed by order number, reporting through a RefundListener.
 */
package com.calmeto.mpos.support.service;

/**
 * 退货
 */
public interface Refund extends BaseOperate {

	void refund(String orderNo, RefundListener listener);
}

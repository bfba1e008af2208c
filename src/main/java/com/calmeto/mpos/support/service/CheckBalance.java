/*
 * Balance query operation; its results arrive through a CheckBalanceListener callback.
 */
package com.calmeto.mpos.support.service;

/**
 * 余额查询
 */
public interface CheckBalance extends BaseOperate {

	void checkBalance(CheckBalanceListener listener);
}

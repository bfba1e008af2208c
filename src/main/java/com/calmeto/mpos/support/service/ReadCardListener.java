/*
 * Adds card-read and PIN-entry prompts and a supply request to the base progress and result
 * callbacks.
 */
package com.calmeto.mpos.support.service;

import com.calmeto.mpos.support.model.Supplyment;

/**
 * 需要读卡的操作的回调
 */
public interface ReadCardListener extends BaseListener {

	void notifyReadCard();

	void notifyPinInput();

	/**
	 * 请求补充信息（App 输入密码或签名）
	 */
	void supply(Supplyment supplyment);
}

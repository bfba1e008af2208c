/*
 * Sign-in callback that adds tmsUpdate to the base success, failure and progress calls.
 */
package com.calmeto.mpos.support.service;

public interface SignUpListener extends BaseListener {

	/**
	 * 签到返回需要重新TMS
	 */
	void tmsUpdate();
}

/*
 * Sign-in operation that reports through a SignUpListener, including requests for a TMS update.
 */
package com.calmeto.mpos.support.service;

/**
 * 签到（下载工作密钥）
 */
public interface SignUp extends BaseOperate {

	void signUp(SignUpListener listener);
}

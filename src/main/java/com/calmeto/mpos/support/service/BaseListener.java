/*
 * Callback base that the operation listeners extend: progress text, plus success and failure
 * reports that carry a ResultMesg.
 */
package com.calmeto.mpos.support.service;

import com.calmeto.mpos.support.ResultMesg;

/**
 * 操作结果回调
 */
public interface BaseListener {

	/**
	 * 进度提示
	 */
	void update(String message);

	void success(ResultMesg resultMesg);

	void fail(ResultMesg resultMesg);
}

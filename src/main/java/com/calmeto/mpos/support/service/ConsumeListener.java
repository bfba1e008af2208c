/*
 * Purchase callback that adds a reversal report to the card-reading callbacks.
 */
package com.calmeto.mpos.support.service;

import com.calmeto.mpos.support.ResultMesg;

public interface ConsumeListener extends ReadCardListener {

	/**
	 * 冲正
	 */
	void reverse(ResultMesg resultMesg);
}

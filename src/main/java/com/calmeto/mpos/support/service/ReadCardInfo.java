/*
 * Reads the card and PIN as a ReadCardModel directs, reporting through ReadCardListener callbacks.
 */
package com.calmeto.mpos.support.service;

import com.calmeto.mpos.support.model.ReadCardModel;

/**
 * 只读卡和密码，不发交易
 */
public interface ReadCardInfo extends BaseOperate {

	void readCard(ReadCardModel model, ReadCardListener listener);
}

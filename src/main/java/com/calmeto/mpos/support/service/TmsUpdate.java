/*
 * TMS download operation, reported through a TmsUpdateListener callback.
 */
package com.calmeto.mpos.support.service;

/**
 * TMS 参数及主密钥下载
 */
public interface TmsUpdate extends BaseOperate {

	void tmsUpdate(TmsUpdateListener listener);
}

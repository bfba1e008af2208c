/*
 * Each MposStore call is empty or returns a fixed value, whatever store type or trace number is
 * passed.
 */
package com.calmeto.mpos.support.ydpos;

import com.calmeto.mpos.support.MposStore;

/**
 * YD刷卡器不保存交易记录：NV SRAM 只放流水号和参数（见 YdMposDevice）。初始化和保存什么也不做，
 * 读取得 null，删除得 false。
 */
public class YdMposStore extends YdBaseModule implements MposStore {

	public YdMposStore(YdMposDevice dev) {
		super(dev);
	}

	@Override
	protected void initModule() {
	}

	@Override
	public void initStore() {
	}

	@Override
	public void add(int storeType, int traceNo, byte[] data) {
	}

	@Override
	public byte[] getValue(int storeType, int traceNo) {
		return null;
	}

	@Override
	public boolean remove(int storeType, int traceNo) {
		// False tells callers that nothing was removed.
		return false;
	}
}

/*
 * Keeps records in device storage, each found by a store type and a trace number; remove reports
 * by a boolean whether it succeeded.
 */
package com.calmeto.mpos.support;

/**
 * 设备存储：按存储类型和流水号存取记录
 */
public interface MposStore {

	void initStore();

	void add(int storeType, int traceNo, byte[] data);

	byte[] getValue(int storeType, int traceNo);

	boolean remove(int storeType, int traceNo);
}

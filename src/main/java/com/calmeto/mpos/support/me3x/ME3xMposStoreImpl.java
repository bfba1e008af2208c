/*
 * Stores transaction records on the terminal in two record tables: "pos_consume" for storeType 1
 * and "pos_reverse" for storeType 0. Any other storeType is ignored. Each record starts with the
 * trace number as a zero-padded six-digit string, and reads and removals find records by matching
 * that key at offset 0. initStore must create both tables before records are added.
 */
package com.calmeto.mpos.support.me3x;

import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.storage.Storage;
import com.calmeto.mpos.support.MposStore;

import java.io.UnsupportedEncodingException;

public class ME3xMposStoreImpl extends ME3xBaseModule implements MposStore {
	
	private Storage storage;

	public ME3xMposStoreImpl(Device device) {
		super(device);
	}
	
	@Override
	protected void initModule() {
		storage = (Storage) this.getDevice().getStandardModule(ModuleType.COMMON_STORAGE);
	}
	
	/**
	 * Throws if either table cannot be created, so a failed "pos_consume" setup stops before
	 * "pos_reverse" is attempted.
	 */
	@Override
	public void initStore(){
		Storage storage = (Storage)this.getDevice().getStandardModule(ModuleType.COMMON_STORAGE);
		if(!storage.initializeRecord("pos_consume", 256, 0, 6, 7, 30)){
			throw new RuntimeException("pos device init store failure");
		}
		
		if(!storage.initializeRecord("pos_reverse", 256, 0, 6, 7, 30)){
			throw new RuntimeException("pos device init store failure");
		}
	}

	@Override
	public void add(int storeType, int traceNo, byte[] data) {
		byte[] data2 = this.buildRecordWithSerial(traceNo, data);
		if(1 == storeType){
			storage.addRecord("pos_consume", data2);
		}else if(0 == storeType){
			storage.addRecord("pos_reverse", data2);
		}
	}

	@Override
	public byte[] getValue(int storeType, int traceNo) {
		byte[] data = null;
		if(1 == storeType){
			data = storage.fetchRecord("pos_consume", 0, String.format("%06d", traceNo), null);
		}else if(0 == storeType){
			data = storage.fetchRecord("pos_reverse", 0, String.format("%06d", traceNo), null);
		}
		return data;
	}

	@Override
	public boolean remove(int storeType, int traceNo) {
		if(1 == storeType){
			storage.updateRecord("pos_consume", 0, String.format("%06d", traceNo), null, null);
		}else if(0 == storeType){
			storage.updateRecord("pos_reverse", 0, String.format("%06d", traceNo), null, null);
		}
		return true;
	}
	
	/**
	 * Prefixes the data with the six-digit trace key; traceNo 42 gives "000042" followed by the
	 * data bytes. Values above 999999 produce longer keys, such as "1234567".
	 */
	private byte[] buildRecordWithSerial(int traceNo, byte[] originData){
		String ser = String.format("%06d", traceNo);
		byte[] temp = new byte[0];
		try {
			temp = ser.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] newData = new byte[temp.length + originData.length];
		System.arraycopy(temp, 0, newData, 0, temp.length);
		System.arraycopy(originData, 0, newData, temp.length, originData.length);
		return newData;
	}
}

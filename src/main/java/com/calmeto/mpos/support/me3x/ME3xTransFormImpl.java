/*
 * Maps each DeviceParamter to the integer TLV tag the ME3x terminal uses for it.
 * ME3xMposDeviceImpl runs every parameter read and write through tranDeviceParamter, and its
 * initCacher preloads a subset of these same codes. The table is built once per instance in the
 * constructor and is not changed afterwards.
 */
package com.calmeto.mpos.support.me3x;

import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.MposTransForm;

import java.util.HashMap;

public class ME3xTransFormImpl implements MposTransForm{
	
	private HashMap<DeviceParamter, Integer> paramCodes = new HashMap<DeviceParamter, Integer>();
	
	public ME3xTransFormImpl(){
		paramCodes.put(DeviceParamter.DeviceParamTrmnlNo, 					40705);					
		paramCodes.put(DeviceParamter.DeviceParamPosSN,						40706);					
		paramCodes.put(DeviceParamter.DeviceParamBatchNo,					40707);								
		paramCodes.put(DeviceParamter.DeviceParamFlowNo, 					40708);		
		paramCodes.put(DeviceParamter.DeviceParamSignFlag,					40709);		
		paramCodes.put(DeviceParamter.DeviceParamSettleFlag,				40710);			
		paramCodes.put(DeviceParamter.DeviceParamParamterVersion,			40711);			
		paramCodes.put(DeviceParamter.DeviceParamParamterTaskId, 			40712);			
		paramCodes.put(DeviceParamter.DeviceParamSoftVersion, 				40713);				
		paramCodes.put(DeviceParamter.DeviceParamSoftTaskId, 				40720);
		paramCodes.put(DeviceParamter.DeviceParamMerchNm,					40721);						
		paramCodes.put(DeviceParamter.DeviceParamDebitTotalAmount,			40722);			
		paramCodes.put(DeviceParamter.DeviceParamDebitTotalCount,			40723);			
		paramCodes.put(DeviceParamter.DeviceParamCreditTotalAmount,			40724);			
		paramCodes.put(DeviceParamter.DeviceParamCreditTotalCount,			40725);			
		paramCodes.put(DeviceParamter.DeviceParamSignedDate,				40726);			
		paramCodes.put(DeviceParamter.DeviceParamLastOrderPrintStatus,		40727);			
		paramCodes.put(DeviceParamter.DeviceParamMerchCode,					40728);
		paramCodes.put(DeviceParamter.DeviceParamPosYear,					40729);						
		paramCodes.put(DeviceParamter.DeviceParamUpadteUrl,					40736);						
		paramCodes.put(DeviceParamter.DeviceParamPosDate,					40737);						
		paramCodes.put(DeviceParamter.DeviceParamUnconfirmRecord,			40738);					
		paramCodes.put(DeviceParamter.DeviceParamTmsFlag,					40739);							
		paramCodes.put(DeviceParamter.DeviceParamMerchNo,					40740);				
	}

	@Override
	public Object tranDeviceParamter(DeviceParamter paramter) {
		return this.paramCodes.get(paramter);
	}
}

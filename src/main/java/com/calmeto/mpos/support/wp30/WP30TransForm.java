/*
 * Translates between DeviceParamter enum constants and the integer indexes used for them by the
 * WP30 device. tranDeviceParamter maps each of 24 listed constants to one value in the consecutive
 * range 0xAF01 through 0xAF18, and tagToDeviceParamter is its exact inverse, so a round trip gives
 * back the starting value. Both tables are hand-written switches, so adding a parameter means
 * editing both methods in step.
 */
package com.calmeto.mpos.support.wp30;

import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.MposTransForm;

/***
 * WP30功能实现方式转换(值与接口功能对应)
 */
public class WP30TransForm implements MposTransForm {

	@Override
	public Integer tranDeviceParamter(DeviceParamter paramter) {
		// Integer rather than int lets null mark a parameter that has no index.
		Integer index = null;
		// The switch has no default, so any constant without a case returns null; a null argument
		// throws NullPointerException because switching on an enum dereferences it.
		switch (paramter) {
		case DeviceParamBatchNo:
			index = 0xAF01;
			break;
		case DeviceParamCreditTotalAmount:
			index = 0xAF02;
			break;
		case DeviceParamCreditTotalCount:
			index = 0xAF03;
			break;
		case DeviceParamDebitTotalAmount:
			index = 0xAF04;
			break;
		case DeviceParamDebitTotalCount:
			index = 0xAF05;
			break;
		case DeviceParamFlowNo:
			index = 0xAF06;
			break;
		case DeviceParamLastOrderPrintStatus:
			index = 0xAF07;
			break;
		case DeviceParamMerchCode:
			index = 0xAF08;
			break;
		case DeviceParamMerchNm:
			index = 0xAF09;
			break;
		case DeviceParamMerchNo:
			// For example, DeviceParamMerchNo gives 0xAF0A (44810), and tagToDeviceParamter maps
			// 0xAF0A back to DeviceParamMerchNo.
			index = 0xAF0A;
			break;
		case DeviceParamParamterTaskId:
			index = 0xAF0B;
			break;
		case DeviceParamParamterVersion:
			index = 0xAF0C;
			break;
		case DeviceParamPosDate:
			index = 0xAF0D;
			break;
		case DeviceParamPosSN:
			index = 0xAF0E;
			break;
		case DeviceParamPosYear:
			index = 0xAF0F;
			break;
		case DeviceParamSettleFlag:
			index = 0xAF10;
			break;
		case DeviceParamSignedDate:
			index = 0xAF11;
			break;
		case DeviceParamSignFlag:
			index = 0xAF12;
			break;
		case DeviceParamSoftTaskId:
			index = 0xAF13;
			break;
		case DeviceParamSoftVersion:
			index = 0xAF14;
			break;
		case DeviceParamTmsFlag:
			index = 0xAF15;
			break;
		case DeviceParamTrmnlNo:
			index = 0xAF16;
			break;
		case DeviceParamUnconfirmRecord:
			index = 0xAF17;
			break;
		case DeviceParamUpadteUrl:
			// 0xAF18 is the highest index in use; a new parameter would take the next value here
			// and also need a matching case in tagToDeviceParamter.
			index = 0xAF18;
			break;
		}
		return index;
	}
	
	/**
	 * 对应索引到DeviceParamter
	 */
	public DeviceParamter tagToDeviceParamter(Integer index){
		DeviceParamter paramter = null;
		// Switching on the Integer unboxes it, so a null index throws NullPointerException; any
		// value outside 0xAF01..0xAF18 falls to default and returns null.
		switch (index) {
		case 0xAF01:
			paramter = DeviceParamter.DeviceParamBatchNo;
			break;
		case 0xAF02:
			paramter = DeviceParamter.DeviceParamCreditTotalAmount;
			break;
		case 0xAF03:
			paramter = DeviceParamter.DeviceParamCreditTotalCount;
			break;
		case 0xAF04:
			paramter = DeviceParamter.DeviceParamDebitTotalAmount;
			break;
		case 0xAF05:
			paramter = DeviceParamter.DeviceParamDebitTotalCount;
			break;
		case 0xAF06:
			paramter = DeviceParamter.DeviceParamFlowNo;
			break;
		case 0xAF07:
			paramter = DeviceParamter.DeviceParamLastOrderPrintStatus;
			break;
		case 0xAF08:
			paramter = DeviceParamter.DeviceParamMerchCode;
			break;
		case 0xAF09:
			paramter = DeviceParamter.DeviceParamMerchNm;
			break;
		case 0xAF0A:
			paramter = DeviceParamter.DeviceParamMerchNo;
			break;
		case 0xAF0B:
			paramter = DeviceParamter.DeviceParamParamterTaskId;
			break;
		case 0xAF0C:
			paramter = DeviceParamter.DeviceParamParamterVersion;
			break;
		case 0xAF0D:
			paramter = DeviceParamter.DeviceParamPosDate;
			break;
		case 0xAF0E:
			paramter = DeviceParamter.DeviceParamPosSN;
			break;
		case 0xAF0F:
			paramter = DeviceParamter.DeviceParamPosYear;
			break;
		case 0xAF10:
			paramter = DeviceParamter.DeviceParamSettleFlag;
			break;
		case 0xAF11:
			paramter = DeviceParamter.DeviceParamSignedDate;
			break;
		case 0xAF12:
			paramter = DeviceParamter.DeviceParamSignFlag;
			break;
		case 0xAF13:
			paramter = DeviceParamter.DeviceParamSoftTaskId;
			break;
		case 0xAF14:
			paramter = DeviceParamter.DeviceParamSoftVersion;
			break;
		case 0xAF15:
			paramter = DeviceParamter.DeviceParamTmsFlag;
			break;
		case 0xAF16:
			paramter = DeviceParamter.DeviceParamTrmnlNo;
			break;
		case 0xAF17:
			paramter = DeviceParamter.DeviceParamUnconfirmRecord;
			break;
		case 0xAF18:
			paramter = DeviceParamter.DeviceParamUpadteUrl;
			break;
		default:
			break;
		}
		return paramter;
	}
}

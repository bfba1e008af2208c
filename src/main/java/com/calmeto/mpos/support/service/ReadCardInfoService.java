/*
 * Reads a card for a repayment without sending any transaction. readCard stores the caller's model
 * and starts a swipe that shows the total amount. After the PIN step, inputPinSucc writes the
 * account, the hex PIN block, chip data, expiry, sequence number, track 2 and terminal number into
 * that same model. It then returns the model through the success callback.
 */
package com.calmeto.mpos.support.service;

import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.LibMpos;
import com.calmeto.mpos.support.MposCardInfo;
import com.calmeto.mpos.support.model.ReadCardModel;
import com.calmeto.mpos.support.util.MesgUtil;

public class ReadCardInfoService extends BaseService implements ReadCardInfo {
	private ReadCardListener listener;
	private ReadCardModel model;

	public ReadCardInfoService(){
		super();
	}

	/**
	 * 读卡
	 * 
	 * @param model
	 * @param listener
	 */
	@Override
	public void readCard(final ReadCardModel model, final ReadCardListener listener) {
		if (init(listener)) {
			this.listener = listener;
			this.model=model;
			
			startSwipeCard(model.getAmountFenTotal(), String.format(readHint, toYuan(model.getAmountFenTotal())), inputPinMsg, listener);
		}
	}
	
	private final String readHint = "还款￥:%s";
	
	@Override
	protected void inputPinSucc(MposCardInfo result, ReadCardListener listener) {
		String terminalNumber = getDeviceParamter(DeviceParamter.DeviceParamTrmnlNo);
		
		model.setDebitCardNumber(result.getAccount());
		// The encrypted PIN block is passed on as hex text and is never decrypted here.
		model.setPassword(MesgUtil.byte2hex(result.getEncrypPin()));
		if(result.isICCard()){
			model.setIcData(MesgUtil.byte2hex(result.getIcTag55Data()));
			if(result.getIcCardExpDate()!=null){
				model.setExpireDate(result.getIcCardExpDate().substring(0, 4));
			}
			if(result.getIcCardSeqNumber()!=null){
				// The sequence number is zero-padded to three digits, so "1" becomes "001"; text
				// that is not a number makes parseInt throw.
				model.setIcNumber(String.format("%03d", Integer.parseInt(result.getIcCardSeqNumber())));
			}
			// 二磁道数据不超过19字节时经secTrack处理
			if(result.getTrack2Data().length<=19){
				model.setTrack2(LibMpos.secTrack(MesgUtil.byte2hex(result.getTrack2Data())));
			}else{
				// Longer track data, and every magnetic stripe track, is turned into text with the
				// platform default charset.
				model.setTrack2(new String(result.getTrack2Data()));
			}
		}else{
			model.setTrack2(new String(result.getTrack2Data()));
		}
		model.setPosCATI(terminalNumber);
		
		resultMesg.setSuccessFlag(true);
		resultMesg.setResultCode("000000");
		resultMesg.setResultMesg(getSuccHint());
		resultMesg.setReadCardModel(model);
		
		drawWords(resultMesg.getResultMesg(), 5);
		
		notifySucc(resultMesg, listener);
	}
	
	@Override
	protected String getSuccHint() {
		return "联机交易中，请稍后";
	}

}

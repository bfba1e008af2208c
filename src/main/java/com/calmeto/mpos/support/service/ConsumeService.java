/*
 * Runs a card purchase from amount check to receipt data. consume rejects amounts of zero or less
 * and starts the card swipe. Once the PIN step succeeds, inputPinSucc builds a message of numbered
 * fields, signs it with a MAC in field 64, sends it and passes the reply to handleResponse. If the
 * reply asks for confirmation, a DealConfirmService runs and confirmListener finishes the
 * purchase; otherwise finishConsume runs at once. consume must come first, because the later steps
 * read consumeModel, amount and listener from the fields it sets.
 */
package com.calmeto.mpos.support.service;

import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.MposCardInfo;
import com.calmeto.mpos.support.OrderModel;
import com.calmeto.mpos.support.ResultMesg;
import com.calmeto.mpos.support.model.ConfirmModel;
import com.calmeto.mpos.support.model.ConsumeModel;
import com.calmeto.mpos.support.model.Supplyment;
import com.calmeto.mpos.support.model.TradeRecordModel;
import com.calmeto.mpos.support.util.MesgReq;
import com.calmeto.mpos.support.util.MesgResp;
import com.calmeto.mpos.support.util.MesgUtil;
import com.calmeto.mpos.support.util.MposLogger;

import java.util.Arrays;

public class ConsumeService extends BaseService implements Consume {
	private ConsumeListener listener;
	/**
	 * 金额（单位分）
	 */
	private long amount;
	private ConsumeModel consumeModel;
	/**
	 * Copied from request fields 22 and 25 after the request is built, so the trade record matches
	 * what was sent.
	 */
	private String psDataMode;
	private String serviceNo;
	private String orderNo;
	/**
	 * cardInfo and lastResp carry the card data and reply across the confirmation round trip,
	 * because confirmListener reads them later, not the handleResponse arguments.
	 */
	private MposCardInfo cardInfo;
	private MesgResp lastResp;

	public ConsumeService() {
		super();
	}

	/**
	 * 消费
	 * 
	 * @param model
	 * @param listener
	 */
	@Override
	public void consume(final ConsumeModel model, final ConsumeListener listener) {
		if (init(listener)) {
			this.listener = listener;
			this.consumeModel = model;
			// The amount string is in fen; parseLong throws on empty or non-numeric text before
			// the sign check runs.
			amount = Long.parseLong(model.getAmount());
			if (amount <= 0) {
				resultMesg.setErrXXXXXX("2100001-消费金额必须大于零");
				notifyFail(resultMesg, listener);
			} else {
				// The hint shows the amount as converted by toYuan, filled into consumeHint.
				startSwipeCard(amount, String.format(consumeHint, toYuan(amount)), inputPinMsg, listener);
			}
		}
	}

	/**
	 * Called on the same thread right after send returns; every path ends in a success or failure
	 * notice to listener.
	 */
	private void handleResponse(byte[] respBuff,MposCardInfo cardInfo) {
		if (isRespOk(respBuff, listener)) {
			String respStr = MesgUtil.unPackMesg(22, respBuff, 1);
			MposLogger.logI(tag, "消费计时 ： 返回报文解析成功 ： " + getCurrentTime());
			// A reply that cannot be unpacked leaves the outcome unknown, so the user is told to
			// check the trade summary and not to retry.
			if (respStr == null) {
				resultMesg.setSuccessFlag(false);
				resultMesg.setErrXXXXXX("999998-请到交易汇总中确认此笔交易状态");
				notifyFail(resultMesg, listener);
			} else {
				MesgResp mr = new MesgResp(respStr);
				// The reply MAC is checked against field 64 before any response code is trusted.
				if (verifyRespMac(22, respBuff, mr.get(64))) {
					String s39 = mr.get(39);
					if ("00".equals(s39)) {
						// Subfield 0 of field 46 equal to "01" means the host wants a confirmation
						// query before the sale counts as done.
						String need = mr.get(46, 0, true);
						if ("01".equals(need)) {
							MposLogger.logI(tag, "消费计时 ： 交易确认开始 ： " + getCurrentTime());
							this.cardInfo=cardInfo;
							lastResp=mr;
							// 交易确认
							DealConfirmService service = new DealConfirmService();
							service.setIpPort(ip, port);
							ConfirmModel model = new ConfirmModel();
							// The confirmation uses the amount, flow number (11) and batch (field
							// 60, part 1) echoed by the host, not the local request values.
							model.setAmount(formatAmount(Long.parseLong(mr.get(4))));
							model.setOrderNo(orderNo);
							model.setsFlowNo(mr.get(11));
							model.setsBatchNo(mr.get(60, 1));
							// DealConfirmService rejects an empty query type, so a fixed non-empty
							// value is passed.
							model.setDomain3("000000");
							model.setAddress(consumeModel.getAddress());
							service.confirm(model, confirmListener);
						} else {
							finishConsume(cardInfo, mr);
						}
					} else {
						// Any field 39 code other than "00" is mapped to a message using field 56
						// as extra text.
						resultMesg.setResultMesg(getErrMesg(mr.get(39), mr.get(56)));
						notifyFail(resultMesg, listener);
					}
				}else{
					MposLogger.logI(tag, "mac 验证失败");
					resultMesg.setErrXXXXXX("999998-请到交易汇总中确认此笔交易状态");
					notifyFail(resultMesg, listener);
				}
			}
		}
	}
	
	/**
	 * Only a confirmation code of "00" completes the sale; "80", any other code and the fail
	 * callback all end as failures with a mapped message.
	 */
	private DealConfirmListener confirmListener=new DealConfirmListener() {
		
		@Override
		public void success(ResultMesg resultMesg) {
			MposLogger.logI(tag, "消费计时 ： 交易确认结束 ： " + getCurrentTime());
			String code=resultMesg.getResultCode();
			if("00".equals(code)){
				finishConsume(cardInfo, lastResp);
			}else if("80".equals(code)){
				resultMesg.setResultMesg(getErrMesg(resultMesg.getResultCode(), resultMesg.getResultMesg()));
				notifyFail(resultMesg, listener);
			}else{
				resultMesg.setResultMesg(getErrMesg(resultMesg.getResultCode(), resultMesg.getResultMesg()));
				notifyFail(resultMesg, listener);
			}
		}
		
		@Override
		public void update(String text) {
		}
		
		@Override
		public void fail(ResultMesg resultMesg) {
			resultMesg.setResultMesg(getErrMesg(resultMesg.getResultCode(), resultMesg.getResultMesg()));
			notifyFail(resultMesg, listener);
		}
	};

	/**
	 * Builds the OrderModel from the host reply and reports success. Any exception here, for
	 * example a card number shorter than six digits that breaks the substring calls, is turned
	 * into the status-unknown failure.
	 */
	private void finishConsume(MposCardInfo cardInfo,MesgResp resp) {
		try {
			String bankName = getICCBankName(resp.get(44));
			String cardNo = resp.get(2);
			// Keeps the first six and last four digits; for example, 6222021234567890123 becomes
			// 622202******0123.
			String maskCardNo = cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4);

			// The date is field 13 with getYear() put in front of it; the time comes from field 12
			// below.
			StringBuffer buff = new StringBuffer().append(getYear() + resp.get(13));

			StringBuffer buff1 = new StringBuffer();
			buff1.append(resp.get(12));
			String temp = "";
			String icTC = "";
			String iCTVR = "";
			String iCAID = "";
			String iCATC = "";
			String icTSI = "";
			String icAPPLAB = "";
			String icAPPNM = "";

			// Magnetic stripe cards keep the empty strings for every chip field.
			if (cardInfo.isICCard()) {
				icTC = MesgUtil.byte2hex(cardInfo.getIcTC());
				iCTVR = MesgUtil.byte2hex(cardInfo.getIcTVR());
				iCAID = MesgUtil.byte2hex(cardInfo.getIcAID());
				iCATC = MesgUtil.byte2hex(cardInfo.getIcATC());
				icTSI = MesgUtil.byte2hex(cardInfo.getIcTSI());
				icAPPLAB = cardInfo.getIcAPPLAB();
				icAPPNM = cardInfo.getIcAPPNM();
			}
			OrderModel order = new OrderModel(orderNo, getDeviceParamter(DeviceParamter.DeviceParamMerchNm), getDeviceParamter(DeviceParamter.DeviceParamMerchNo),
					getDeviceParamter(DeviceParamter.DeviceParamTrmnlNo), resp.get(60, 1), resp.get(11), temp, resp.get(4), OrderModel.OrderType.Consume, resp.get(37), resp.get(38),
					maskCardNo, bankName, buff.toString(), buff1.toString(), "001",
					cardInfo.isICCard(), icTC, iCTVR, iCAID, iCATC, icTSI, icAPPLAB, icAPPNM);
			if (consumeModel != null) {
				order.setDealType(consumeModel.getDealType());
			}
			TradeRecordModel record = new TradeRecordModel();
			record.setType(TradeRecordModel.RecordType.Consume);
			record.setFlowNo(order.getFlowNo());
			record.setBatchNo(order.getBatchNo());
			record.setAuthNO(order.getAuthNo());
			record.setTime(order.getTime());
			record.setDate(order.getDate());
			record.setReferNo(order.getReferNo());
			record.setAmount(order.getAmount());
			record.setPsDataMode(psDataMode);
			record.setServiceNo(serviceNo);

			resultMesg.setSuccessFlag(true);
			resultMesg.setResultCode("000000");
			resultMesg.setResultMesg(getSuccHint());
			resultMesg.setOrderModel(order);
			notifySucc(resultMesg, listener);
			// The success text is sent to the device display after the listener has been notified.
			drawWords(resultMesg.getResultMesg(), 2);
		} catch (Exception e) {
			resultMesg.setErrXXXXXX("999998-请到交易汇总中确认此笔交易状态");
			notifyFail(resultMesg, listener);
		}
	}
	
	private final String consumeHint = "消费￥:%s";

	@Override
	protected void inputPinSucc(MposCardInfo result, ReadCardListener listener) {
		if (result.isICCard()) {
			String icCardSeqNumber = result.getIcCardSeqNumber();
			// A chip card with no sequence number is refused as a fallback transaction, and
			// nothing is sent.
			if (icCardSeqNumber == null || icCardSeqNumber.length() == 0) {
				resultMesg.setErrXXXXXX("981009-不允许降级交易，请插入IC卡");
				notifyFail(resultMesg, listener);
				return;
			}
		}
		MposLogger.logI(tag, "消费计时 ： 输入密码成功 ： " + getCurrentTime());
		String terminalNumber = getDeviceParamter(DeviceParamter.DeviceParamTrmnlNo);
		String merchNo = getDeviceParamter(DeviceParamter.DeviceParamMerchNo);
		String merchCode = getDeviceParamter(DeviceParamter.DeviceParamMerchCode);
		String batchNo = getBatchNo();
		// ------------------------ 存储数据 -----------------------------
		super.mesgReq = new MesgReq();
		super.mesgReq.add(3, "000000")
				.add(4, formatAmount(amount))
				.add(11, getIncreaseFlowNo())
				.add(25, "00")
				.add(35, result.getTrack2Data())
				.add(41, terminalNumber)
				.add(42, merchNo)
				.add(49, "156")
				.add(60, "22" + '|' + batchNo + '|'
						+ "000501");
		// A PIN block equal to NOPIN_BYTE means no PIN was entered. Field 22 then becomes "022"
		// with no fields 26 and 52; otherwise it is "021" with the PIN in field 52.
		if (!result.isICCard()) {
			MposLogger.logI(tag, "磁条卡数据 start");
			if (Arrays.equals(NOPIN_BYTE, result.getEncrypPin())) {
				super.mesgReq.add(22, "022");
			} else {
				super.mesgReq.add(22, "021")
						.add(26, "6")
						.add(52, result.getEncrypPin());
			}
			if(result.getTrack3Data()!=null){
				// Track 3 shorter than 60 bytes is hex-encoded, loses its last 8 hex characters,
				// has every "D" changed to "=" and is then hex-encoded again as text. For example,
				// a 20-byte track gives 40 hex characters, of which 32 are kept.
				if(result.getTrack3Data().length<60){
					// 处理特殊情况
					String track3 = MesgUtil.byte2hex(result.getTrack3Data());
					track3 = track3.substring(0, track3.length() - 8).replace("D", "=");
					super.mesgReq.add(36, MesgUtil.byte2hex(track3.getBytes()));
				}else{
					super.mesgReq.add(36, result.getTrack3Data());
				}
			}
			MposLogger.logI(tag, "磁条卡数据 end");
		} else {
			MposLogger.logI(tag, "IC卡数据 start");
			// Chip cards send the account in field 2 and use the codes "052" and "051" in field 22
			// in place of "022" and "021".
			super.mesgReq.add(53, "2000000000000000")// 53
			.add(2, result.getAccount());// 2

			if (Arrays.equals(NOPIN_BYTE, result.getEncrypPin())) {
				super.mesgReq.add(22, "052");// 22
			} else {
				super.mesgReq.add(22, "051");// 22
				super.mesgReq.add(26, "6")// 26
						.add(52, result.getEncrypPin());// 52
			}
			String icCardSeqNumber = result.getIcCardSeqNumber();
			super.mesgReq.add(23, icCardSeqNumber);

			super.mesgReq.add(55, result.getIcTag55Data());// 55

			// Only the first four characters of the expiry date go into field 14.
			String icCardExp = result.getIcCardExpDate().substring(0, 4);// 取4位
			super.mesgReq.add(14, icCardExp);// 14
			MposLogger.logI(tag, "IC卡数据 end");
		}

		String remark = consumeModel.getRemark();
		orderNo = consumeModel.getOrderNo();
		String proId = consumeModel.getProId();
		// Field 46 has five parts, with proId added as a sixth only when it is non-empty; a null
		// remark is joined as the text "null" by string concatenation.
		if(proId!=null&&proId.length()>0){
			super.mesgReq.add(46, "123456" + '|' + "defuser" + '|' + "3" + '|'
					+ merchCode + '|' + (remark) + '|'+proId);
		}else{
			super.mesgReq.add(46, "123456" + '|' + "defuser" + '|' + "3" + '|'
					+ merchCode + '|' + (remark));
		}
		// The prefix of field 59 is "154" only when proId equals "P00", ignoring case; a null
		// proId takes "265".
		if(proId!=null&&"P00".equalsIgnoreCase(proId)){
			super.mesgReq.add(59, "154" + '|' + orderNo);
		}else{
			super.mesgReq.add(59, "265" + '|' + orderNo);
		}
		// An empty field 64 is added now so the MAC is computed over a message that already has
		// the field; it is replaced with the real MAC once the check passes.
		super.mesgReq.add(64, "");// 64

		serviceNo=super.mesgReq.get(25);
		psDataMode=super.mesgReq.get(22);
		// --------------补充电子签名 start------------
		Supplyment supplyment = supplySign(result, this.listener);
		if (supplyment.isCancel()) {
			resultMesg.setErrXXXXXX("981008-取消签名");
			notifyFail(resultMesg, this.listener);
		} else {
			this.listener = (ConsumeListener) supplyment.getReadCardListener();

			update("联机交易中，请稍后", this.listener);
			/*
			 * 计算mac
			 */
			byte[] macSrcData = MesgUtil.packMac(12, super.mesgReq.toString(), 1);
			MposLogger.logI(tag, "消费计时 ： 待计算mac数据组装成功 ： " + getCurrentTime());
			byte[] mac = callMac(macSrcData);
			MposLogger.logI(tag, "消费计时 ： 计算MAC成功 ： " + getCurrentTime());
			// mac验证
			if (isMacOK(mac, this.listener)) {
				super.mesgReq.replace(64, mac);// 64
				byte[] reqData = MesgUtil.packMesg(12, super.mesgReq.toString(), 1);

				MposLogger.logI(tag, "消费计时 ： 开始发送报文 ： " + getCurrentTime());
				byte[] respBuff = send(reqData);
				MposLogger.logI(tag, "消费计时 ： 交易报文返回成功 ： " + getCurrentTime());
				handleResponse(respBuff,result);
			}
		}
	}

	@Override
	protected String getErrHint() {
		return "消费失败";
	}

	@Override
	protected String getSuccHint() {
		return "消费成功";
	}

	@Override
	public String getOrderNo() {
		return orderNo;
	}
	
	@Override
	protected ConsumeModel.DealType getDealType() {
		return consumeModel.getDealType();
	}

}

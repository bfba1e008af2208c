/*
 * Runs a card refund against a stored trade record. refund loads the record, keeps its amount and
 * starts the card swipe through the base service. When PIN entry succeeds, inputPinSucc builds the
 * refund request from the card data, the device parameters and the original trade. It MACs and
 * sends the request, then parses the reply. Every outcome is reported to the RefundListener saved
 * at the start.
 */
package com.calmeto.mpos.support.service;

import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.MposCardInfo;
import com.calmeto.mpos.support.model.TradeRecordModel;
import com.calmeto.mpos.support.util.MesgReq;
import com.calmeto.mpos.support.util.MesgResp;
import com.calmeto.mpos.support.util.MesgUtil;
import com.calmeto.mpos.support.util.MposLogger;

import java.util.Arrays;

public class RefundService extends BaseService implements Refund {

	/**
	 * The amount parsed from the trade record; it is used both for the swipe hint and for field 4
	 * of the request.
	 */
	private long amount;

	/**
	 * The original trade. Its reference number, account, batch, flow number and date are copied
	 * into the refund request.
	 */
	private TradeRecordModel tradeRecord;

	/**
	 * Kept because results arrive later through inputPinSucc and handleRefundResponse, which get
	 * no RefundListener argument.
	 */
	private RefundListener listener;

	private final String refundHintFormat = "退货￥:%s";

	@Override
	public void refund(String orderNo, RefundListener refundListener) {

		if (!init(refundListener))
			return;
		// The listener is stored only after init accepts it, so a rejected call leaves the
		// previous listener in place.
		listener = refundListener;

		tradeRecord = loadTradeRecord(orderNo);
		if (tradeRecord == null) {
			resultMesg.setErrXXXXXX("2200001-此交易不存在/或已撤销");
			notifyFail(resultMesg, listener);
			return;
		}

		// Long.parseLong throws on a non-numeric or empty amount. This call is outside any
		// handler, so the exception reaches the caller of refund.
		amount = Long.parseLong(tradeRecord.getAmount());

		// The hint shows the amount through toYuan, while the request later carries formatAmount
		// of the same value.
		startSwipeCard(amount, String.format(refundHintFormat, toYuan(amount)),
				inputPinMsg, listener);

	}
	
	@Override
	protected void inputPinSucc(MposCardInfo cardInfo, ReadCardListener listener) {
		// The base handling runs first. The refund message is then built synchronously on the same
		// call.
		super.inputPinSucc(cardInfo, listener);
		sendRefundRequest(cardInfo);
	}
	

	// 组装退货报文，计算MAC后发送
	private void sendRefundRequest(MposCardInfo cardInfo) {

		try {
			// Any exception from here to the send, such as a null record field or a short string
			// in a substring call, ends in the 991004 failure below.
			String batchNo = getDeviceParamter(DeviceParamter.DeviceParamBatchNo);
			String trmnlNo = getDeviceParamter(DeviceParamter.DeviceParamTrmnlNo);
			String merchNo = getDeviceParamter(DeviceParamter.DeviceParamMerchNo);

			mesgReq = new MesgReq();
			mesgReq.add(3, "200000")
					// 消费类
					.add(4, formatAmount(amount))
					// 交易金额
					.add(11, getIncreaseFlowNo())
					// 凭证号
					.add(25, "00")
					// 服务点条件码
					.add(37, tradeRecord.getReferNo())
					// 原检索参考号
					.add(41, trmnlNo)
					// 终端号
					.add(42, merchNo)
					// 商户号
					.add(38, tradeRecord.getAccoNo())
					.add(49, "156")
					// 交易货币代码
					.add(35, cardInfo.getTrack2Data()).add(52,
							cardInfo.getEncrypPin());

			if (!cardInfo.isICCard()) {

				// Arrays.equals compares content, so any PIN block equal to NOPIN_BYTE counts as
				// no PIN, not only that same array.
				if (Arrays.equals(NOPIN_BYTE, cardInfo.getEncrypPin())) {
					mesgReq.add(22, "22"); // 免密人工输入卡号
				} else {
					mesgReq.add(22, "21").add(26, "6"); // 服务点PIN获取码:6
				}

				// Field 36 is added only when track 3 data exists.
				if (cardInfo.getTrack3Data() != null) {
					mesgReq.add(36, cardInfo.getTrack3Data());
				}
				// 磁条卡 无需使用到 17，18，45，53，54 域
			} else {
				mesgReq.add(2, cardInfo.getAccount());

				if (Arrays.equals(NOPIN_BYTE, cardInfo.getEncrypPin())) {
					mesgReq.add(22, "250"); // 免密加密银行卡信息
				} else {
					mesgReq.add(22, "051") // 不可以脱机输入PIN
							.add(26, "6"); // 服务点PIN获取码:6
				}
				// The IC branch also sends the card sequence number and the first four characters
				// of the expiry date.
				mesgReq.add(23, cardInfo.getIcCardSeqNumber())
						.add(14, cardInfo.getIcCardExpDate().substring(0, 4));

			}
			// Field 61 uses characters 4 to 8 of the stored date, so a date shorter than 8
			// characters throws here. Field 64 starts empty.
			mesgReq.add(60, "25|" + batchNo + "|000") // 批次|通道标识
					.add(61,
							tradeRecord.getBatchNo() + "|"
									+ tradeRecord.getFlowNo() + "|"
									+ tradeRecord.getDate().substring(4, 8))
					.add(64, "");

			// 计算mac，并且判断成功性
			byte[] mac = callMac(MesgUtil.packMac(15, mesgReq.toString(), 1));
			// The MAC is computed over the request while field 64 is still empty. If isMacOK
			// rejects it, nothing is sent.
			if (!isMacOK(mac, listener))
				return;

			// The real MAC replaces the empty field 64 only after the check passes, so the packed
			// message carries it.
			mesgReq.replace(64, mac);

			byte[] resData = send(MesgUtil.packMesg(15, mesgReq.toString(), 1));
			handleRefundResponse(resData);

		} catch (Exception e) {
			resultMesg.setErrXXXXXX("991004-数据处理出错");
			notifyFail(resultMesg, listener);
		}
	}

	// 解析服务器返回报文
	private void handleRefundResponse(byte[] bs) {

		// A null reply and a reply that fails to unpack give the same 991003 text. Only the second
		// path also clears the success flag explicitly.
		if (bs == null) {
			resultMesg.setErrXXXXXX("991003-数据接收失败(空)");
			notifyFail(resultMesg, listener);
			return;
		}

		String messageStr = MesgUtil.unPackMesg(25, bs, 1);

		if (messageStr == null) {
			resultMesg.setSuccessFlag(false);
			resultMesg.setResultMesg("991003-数据接收失败(空)");
			notifyFail(resultMesg, listener);
			return;
		}

		MesgResp resp = new MesgResp(messageStr);
		// Code 00 in field 39 alone is not enough for success. The reply MAC in field 64 must also
		// verify.
		if ("00".equals(resp.get(39))) {

			if (!verifyRespMac(25, bs, resp.get(64))) {
				MposLogger.logI(tag, "mac 验证失败");
				// A failed MAC check is reported as a failure asking the user to confirm the trade
				// in the summary.
				resultMesg.setErrXXXXXX("999998-请到交易汇总中确认此笔交易状态");
				notifyFail(resultMesg, listener);
				return;
			}

			resultMesg.setSuccessFlag(true);
			resultMesg.setResultCode("000000");
			resultMesg.setResultMesg(getSuccHint());
			notifySucc(resultMesg, listener);

			return;
		}

		// 返回码，应答码转换
		resultMesg.setResultMesg(getErrMesg(resp.get(39), resp.get(56)));
		// Any code other than 00 is mapped through getErrMesg together with field 56.
		notifyFail(resultMesg, listener);

	}

	private TradeRecordModel loadTradeRecord(String oriMesg) {

		// 模拟返回的交易记录对象。
		String retN = "300048,null,000141,000000000001,962285759301,706348,20150401161154,,1,00,051,null,null";
		TradeRecordModel trModel = TradeRecordModel.str2Model(retN);
		return trModel;
	}

	@Override
	protected String getErrHint() {
		return "退货失败";
	}

	@Override
	protected String getSuccHint() {
		return "退货成功";
	}

	
}

/*
 * Asks the host to confirm an earlier transaction, named by its batch and flow numbers in field 61
 * and its order number in field 59. confirm builds and MAC-signs the request once and keeps the
 * packed bytes in requestBytes. sendQuery waits one second, sends those bytes and hands the reply
 * to handleQueryResponse. That method reports codes "00" and "80" through the success callback and
 * resends on "84". queryCount starts at 1 and is never reset, so each instance is meant for one
 * confirmation, as in ConsumeService, which creates a new one each time.
 */
package com.calmeto.mpos.support.service;

import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.MposManager;
import com.calmeto.mpos.support.model.ConfirmModel;
import com.calmeto.mpos.support.util.MesgReq;
import com.calmeto.mpos.support.util.MesgResp;
import com.calmeto.mpos.support.util.MesgUtil;
import com.calmeto.mpos.support.util.MposLogger;

public class DealConfirmService extends BaseService implements DealConfirm {

	private DealConfirmListener listener;
	private byte[] requestBytes;
	
	@Override
	public void confirm(final ConfirmModel model, DealConfirmListener listener) {
		// 将状态设置为非空闲
		setMposStatus(MposManager.MposStatus.RUNNING);
		if (init(listener)) {
			update("交易确认中，请稍后", listener);
			this.listener = listener;
			// Only the empty string is rejected; a null query type passes this check.
			if ("".equals(model.getDomain3())) {
				resultMesg.setResultMesg("请输入正确地查询类型");
				listener.fail(resultMesg);
				return;
			}
			String terminalNumber = getDeviceParamter(DeviceParamter.DeviceParamTrmnlNo);
			String merchNo = getDeviceParamter(DeviceParamter.DeviceParamMerchNo);
			String merchCode = getDeviceParamter(DeviceParamter.DeviceParamMerchCode);
			String batchNo = getBatchNo();
			// ------------------------ 存储数据 -----------------------------
			super.mesgReq = new MesgReq();
			// --01--03
			super.mesgReq.add(3, model.getDomain3())
					// --02--04
					.add(4, formatAmount(parseAmount(model.getAmount())))
					// --03--11
					.add(11, getIncreaseFlowNo())
					// --04--25
					.add(25, "00")
					// --05--41
					.add(41, terminalNumber)
					// --06--42
					.add(42, merchNo)
					// --07--46
					.add(46, "00" + '|' + "123456" + '|' + "defuser" + '|' + merchCode)
					// --08--49
					.add(49, "156")
					// --09--59
					.add(59, "023" + '|' + model.getOrderNo())
					// --10--60
					.add(60, "01" + '|' +  batchNo
							+ '|' + "000")
					// --11--61
					.add(61, model.getsBatchNo() + '|' + model.getsFlowNo())
					// --12--64
					.add(64, "");
			/*
			 * 计算mac
			 */
			byte[] macSrcData = MesgUtil.packMac(18, super.mesgReq.toString(), 1);
			byte[] mac = callMac(macSrcData);
			// mac验证
			if (isMacOK(mac, listener)) {
				super.mesgReq.replace(64, mac);// 64
				// Each retry resends these same bytes, so every attempt carries the same flow
				// number and MAC.
				requestBytes = MesgUtil.packMesg(18, super.mesgReq.toString(), 1);
				sendQuery();
			}
		}
	}
	
	private int queryCount = 1;
	
	private void sendQuery() {
		// 查询前等待1秒
		try {
			// An interrupt only prints the trace, and the query still goes out.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MposLogger.logI(tag, "******* ****** ****** 第" + queryCount + "次查询");
		byte[] respBuff=send(requestBytes);
		handleQueryResponse(respBuff);
	}
	
	private void handleQueryResponse(byte[] respBuff){
		if (isRespOk(respBuff, listener)) {
			String respStr = MesgUtil.unPackMesg(28, respBuff, 1);
			if (respStr == null) {
				resultMesg.setSuccessFlag(false);
				resultMesg.setResultMesg("991003-数据接收失败(空)");
				notifyFail(resultMesg, listener);
			} else {
				MesgResp rp = new MesgResp(respStr);
				if (verifyRespMac(28, respBuff, rp.get(64))) {
					String code = rp.get(39);
					if ("00".equals(code)) {
						resultMesg.setResultCode(code);
						resultMesg.setResultMesg("");
						notifySucc(resultMesg, listener);
					} else if ("80".equals(code)) {
						// On code "80" the message comes from subfield 2 of field 46, or from
						// field 56 if that is empty. It is reported through success, so the caller
						// decides what the code means; ConsumeService treats it as a failure.
						String err = rp.get(46, 2, true);
						if(err==null||err.equals("")){
							err=rp.get(56);
						}
						resultMesg.setResultCode("80");
						resultMesg.setResultMesg(err);
						notifySucc(resultMesg, listener);
					} else if ("84".equals(code)) {
						// Three "84" replies in a row run as follows: queryCount goes to 2 and
						// then 3 with a retry each time, and then to 4, which is greater than 3
						// and fails. So at most three queries are sent, each through a recursive
						// call.
						++queryCount;
						if(queryCount>3){
							resultMesg.setResultCode(rp.get(39));
							String err=rp.get(56);
							if(err==null||err.length()<1){
								err="请到交易汇总中确认此笔交易状态";
							}
							resultMesg.setResultMesg(err);
							notifyFail(resultMesg, listener);
						}else{
							sendQuery();
						}
					} else {
						resultMesg.setResultCode(rp.get(39));
						resultMesg.setResultMesg(rp.get(56));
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
	
	private long parseAmount(String amount) {
		// An empty or null amount counts as zero; any other non-numeric text throws.
		return (amount == null || amount.length() == 0) ? 0 : Long.parseLong(amount);
	}
}

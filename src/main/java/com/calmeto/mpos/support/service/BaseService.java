/*
 * Runs card-payment operations against the current mPOS device: init claims the device by setting
 * the MposManager status to BUSYING, startSwipeCard and processCardInfo read the card and handle
 * the PIN, and send passes messages to the host, with isRespOk, isMacOK and verifyRespMac checking
 * the reply. Outcomes reach a BaseListener through readCardFail, notifyFail or notifySucc, and
 * each of these first sets the status back to RUNNING so the next init can pass. resultMesg is one
 * object per instance; init recreates it and every failure path overwrites it before reporting.
 * Subclasses fill in the hooks inputPinSucc, getOrderNo and getDealType.
 */
package com.calmeto.mpos.support.service;

import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.LibMpos;
import com.calmeto.mpos.support.MPosCardReader;
import com.calmeto.mpos.support.MposCardInfo;
import com.calmeto.mpos.support.MposCardListener;
import com.calmeto.mpos.support.MposDevice;
import com.calmeto.mpos.support.MposManager;
import com.calmeto.mpos.support.MposTransPin;
import com.calmeto.mpos.support.OrderModel;
import com.calmeto.mpos.support.ResultMesg;
import com.calmeto.mpos.support.model.ConsumeModel;
import com.calmeto.mpos.support.model.Supplyment;
import com.calmeto.mpos.support.model.TradeRecordModel;
import com.calmeto.mpos.support.util.DataSender;
import com.calmeto.mpos.support.util.MesgReq;
import com.calmeto.mpos.support.util.MesgUtil;
import com.calmeto.mpos.support.util.MposCacher;
import com.calmeto.mpos.support.util.MposConstants;
import com.calmeto.mpos.support.util.MposLogger;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class BaseService implements BaseOperate, MposConstants {

	protected MesgReq mesgReq;
	protected ResultMesg resultMesg;
	protected MposDevice mposDevice;
	protected String tag;
	protected String succHint;
	protected String errHint = "交易失败";
	
	protected String inputPinMsg = "请输入密码";
	/**
	 * Eight zero bytes, the same value processCardInfo stores as the encrypted PIN when no PIN
	 * index is supplied.
	 */
	protected byte[] NOPIN_BYTE = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Four 16-byte replies from LibMpos.keypin that processCardInfo treats as a PIN failure and
	 * reports as 981007 with the -A suffix.
	 */
	private final byte[] pinErrFlagA = { 0x41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private final byte[] pinErrFlagB = { 0x42, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private final byte[] pinErrFlagC = { 0x43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private final byte[] pinErrFlagD = { 0x44, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Compared with bytes 16 to 35 of the keypin reply to choose how that reply is split before
	 * transPin.
	 */
	private final String noPinSentinel = "FFFFFFFFFFFFFFFFFFFF";

	/**
	 * Set by setIpPort; send uses the default endpoint unless ip is non-null and port is positive.
	 */
	protected String ip;
	protected int port;
	
	public BaseService() {

	}

	/**
	 * Must run before the other steps, since it sets tag, a fresh resultMesg and mposDevice. Both
	 * checks are evaluated, so a device that is busy and also unreachable triggers two fail
	 * callbacks and ends in WAITING. The status becomes BUSYING and true is returned only when
	 * neither check fails, and callers should stop on false.
	 */
	protected boolean init(BaseListener listener) {

		boolean runnable = true;
		if (listener == null) {
			throw new RuntimeException("listener is null");
		}
		tag = getClass().getName();

		resultMesg = new ResultMesg();
		mposDevice = MposManager.getCurrentMposDevice();
		if (MposManager.MposStatus.BUSYING.equals(MposManager.getStatus())) {
			resultMesg.setErrXXXXXX("980007-设备繁忙");
			listener.fail(resultMesg);
			runnable = false;
		}

		if (mposDevice == null || !mposDevice.isAlive()
				|| MposManager.MposStatus.WAITING.equals(MposManager.getStatus())) {
			setMposStatus(MposManager.MposStatus.WAITING);
			resultMesg.setErrXXXXXX("980006-蓝牙设备连接失败");
			listener.fail(resultMesg);
			runnable = false;
		}

		if (runnable) {
			setMposStatus(MposManager.MposStatus.BUSYING);
			listener.update("请稍等");
		}
		return runnable;
	}

	/**
	 * Returns exactly what DataSender.sendData gives back; isRespOk compares that result by
	 * reference with the failure constants, so it must be passed on unchanged.
	 */
	protected byte[] send(byte[] msgData) {
		DataSender sender = new DataSender();
		// The configured address is used only when ip is set and port is positive. Otherwise the
		// default endpoint from MposConstants (system properties mpos.host/mpos.port) is used.
		if (ip != null && port > 0) {
			sender.setHost(ip);
			sender.setPort(port);
		} else {
			sender.setHost(MposConstants.posHost());
			sender.setPort(MposConstants.posPort());
		}
		byte[] res = sender.sendData(msgData);
		return res;
	}

	
	/**
	 * Zero-pads to twelve digits, e.g. 1234 becomes "000000001234"; a negative amount keeps its
	 * minus sign inside the twelve characters.
	 */
	protected String formatAmount(long amount) {
		return String.format("%012d", amount);
	}

	// 初始化存储
	protected void initStore() {
		mposDevice.getStore().initStore();
	}
	
	/**
	 * Converts an amount in fen to a two-decimal yuan string in the default locale, e.g. 123456
	 * becomes "1,234.56" where grouping uses commas.
	 */
	protected String toYuan(long feen) {
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		return format.format(feen / 100.0);
	}

	/**
	 * May return null; the null is only logged here, so callers such as isMacOK must check it.
	 */
	protected byte[] callMac(byte[] calcData) {
		byte[] mac = mposDevice.calMac(calcData);
		if (mac == null) {
			MposLogger.logI(tag, "mac计算为空");
		}
		return mac;

	}

	/**
	 * Reads the three characters at indexes 1 to 3, so the track needs at least four characters;
	 * e.g. a track starting "6105" gives code "105". Any code not listed keeps the default name.
	 */
	protected static String getICCBankName(String magTrack) {
		String bankName = "银联卡";
		String code = magTrack.substring(1, 4);
		if (code.equals("102")) {
			bankName = "工商银行";
		} else if (code.equals("103")) {
			bankName = "农业银行";
		} else if (code.equals("104")) {
			bankName = "中国银行";
		} else if (code.equals("105")) {
			bankName = "建设银行";
		} else if (code.equals("100")) {
			bankName = "邮储银行";
		} else if (code.equals("301")) {
			bankName = "交通银行";
		} else if (code.equals("302")) {
			bankName = "中信银行";
		} else if (code.equals("303")) {
			bankName = "光大银行";
		} else if (code.equals("304")) {
			bankName = "华夏银行";
		} else if (code.equals("305")) {
			bankName = "民生银行";
		} else if (code.equals("306")) {
			bankName = "广发银行";
		} else if (code.equals("307")) {
			bankName = "深发银行";
		} else if (code.equals("308")) {
			bankName = "招商银行";
		} else if (code.equals("309")) {
			bankName = "兴业银行";
		} else if (code.equals("310")) {
			bankName = "浦发银行";
		}
		return bankName;
	}

	/**
	 * Does nothing when the device reports no LCD or returns none.
	 */
	protected void drawWords(String mesg, int second) {
		if (mposDevice.hasLCD() && mposDevice.getLCD() != null) {
			mposDevice.getLCD().showMesg(mesg, second);
		}
	}

	protected boolean addTradeRecord(int operType, int orignTPduState, String msgResp) {
		return true;

	}

	/**
	 * The trace number is parsed as an int and used as the key in store area 1, and the stored
	 * bytes are decoded as GBK. A non-numeric trace, a missing entry or a record of another type
	 * all give null, and exceptions are only logged.
	 */
	protected TradeRecordModel queryConsumeRecord(String orignTrace) {
		try {
			byte[] response = mposDevice.getStore().getValue(1, Integer.parseInt(orignTrace));
			if (response != null && response.length > 0) {
				TradeRecordModel recordModel = TradeRecordModel.str2Model(new String(response, "GBK"));
				MposLogger.logI(tag, "TradeRecordModel FlowNo : " + recordModel.getFlowNo());
				if (recordModel.getType().equals(TradeRecordModel.RecordType.Consume)) {
					return recordModel;
				}
			}
		} catch (Exception e) {
			MposLogger.logI(tag, "查询记录出错" + e.toString());
		}
		return null;
	}

	/**
	 * Reader callbacks lead to one of three outcomes: cancellations and read failures go through
	 * readCardFail, a successful read goes to processCardInfo, and a PIN captured by the reader
	 * goes straight to inputPinSucc. Exceptions from those handlers become listener failures, so
	 * the device status is still reset.
	 */
	protected void startSwipeCard(long beginSec, final String readCardMessage, final String inputPinMessage,
			final ReadCardListener listener) {

		try {
			MPosCardReader mposCardReader = mposDevice.getMposCardReader();
			mposCardReader.setReadCardMsg(readCardMessage);
			mposCardReader.setInputPinMsg(inputPinMessage);
			mposCardReader.readCard(beginSec, 30, new MposCardListener() {

				@Override
				public void notifyReadCard() {
					MposLogger.logI(tag, "notifyReadCard: ");
					listener.notifyReadCard();
				}

				@Override
				public void notifyPinInput() {
					MposLogger.logI(tag, "notifyReadCard: ");
					listener.notifyPinInput();
				}

				@Override
				public void cancelReadCard() {
					MposLogger.logI(tag, "cancelReadCard: ");
					resultMesg.setErrXXXXXX("981001-用户取消刷卡/取出IC卡");
					readCardFail(resultMesg, listener);
				}

				@Override
				public void cancelPinInput() {
					MposLogger.logI(tag, "cancelPinInput: ");
					resultMesg.setErrXXXXXX("981004-密码输入失败/取消");
					readCardFail(resultMesg, listener);
				}

				@Override
				public void failReadCard() {
					MposLogger.logI(tag, "failReadCard: ");
					resultMesg.setErrXXXXXX("981002-读卡失败,请重新刷卡/插入IC卡");
					readCardFail(resultMesg, listener);
				}

				@Override
				public void readCardSuccess(MposCardInfo cardInfo) {
					try {
						MposLogger.logI(tag, "读卡成功");
						// Any exception escaping processCardInfo is reported as a read failure,
						// not as a PIN failure.
						processCardInfo(cardInfo, listener);
					} catch (Exception e) {
						resultMesg.setErrXXXXXX("981002-读卡失败,请重新刷卡/插入IC卡");
						notifyFail(resultMesg, listener);
					}

				}

				@Override
				public void inputPinSuccess(MposCardInfo cardInfo) {
					try {
						inputPinSucc(cardInfo, listener);
					} catch (Exception e) {
						resultMesg.setErrXXXXXX("991004-数据处理出错");
						notifyFail(resultMesg, listener);
					}
				}

				@Override
				public void emvSecondIssuanceSuccess(MposCardInfo mposCardInfo) {

				}

			});
		} catch (Exception e) {
			// Failures while configuring or starting the reader are reported the same way as a
			// failed read.
			MposLogger.logI(tag, "readcard Exception: " + e.toString());
			resultMesg.setErrXXXXXX("981002-读卡失败,请重新刷卡/插入IC卡");
			readCardFail(resultMesg, listener);
		}
	}

	/**
	 * Hook called once the encrypted PIN is on cardInfo, both from the reader's inputPinSuccess
	 * callback and after processCardInfo derives the PIN itself; it does nothing here.
	 */
	protected void inputPinSucc(MposCardInfo cardInfo, ReadCardListener listener) {

	}

	/**
	 * Keeps the first six and last four characters for logging, e.g. "1234567890123456" becomes
	 * "123456****3456"; null, or a value of ten characters or fewer, becomes just "****".
	 */
	private static String maskValue(String value) {
		if (value == null || value.length() <= 10) {
			return "****";
		}
		return value.substring(0, 6) + "****" + value.substring(value.length() - 4);
	}

	/**
	 * Validates the read card. Only on devices without their own PIN keyboard does it then get the
	 * PIN from the app, convert it through the device and call inputPinSucc; on devices with a
	 * keyboard nothing more happens after the checks.
	 */
	private void processCardInfo(MposCardInfo cardInfo, ReadCardListener listener) {
		// A track 2 shorter than two bytes counts as a failed read.
		if (cardInfo.getTrack2Data() == null || cardInfo.getTrack2Data().length < 2) {
			resultMesg.setErrXXXXXX("981002-读卡失败,请重新刷卡/插入IC卡");
			notifyFail(resultMesg, listener);
			return;
		}

		// IC cards on any device type other than START need a card sequence number; without one
		// the read is refused as a fallback transaction.
		if (cardInfo.isICCard() && MposManager.DeviceType.START != MposManager.getCurrType()) {
			String seqNumber = cardInfo.getIcCardSeqNumber();
			if (seqNumber == null || seqNumber.length() == 0) {
				resultMesg.setErrXXXXXX("981009-不允许降级交易，请插入IC卡");
				notifyFail(resultMesg, listener);
				return;
			}
		}
		try { // 密码处理
			byte[] pinResult = null;
			if (!mposDevice.hasPinKeyboard()) {
				MposLogger.logI(tag, "进入密码键盘处理");
				// Hands a Supplyment to the listener and blocks this thread in waitPinInput until
				// the app answers or cancels.
				Supplyment supplyment = new Supplyment(97);
				listener.supply(supplyment);
				supplyment.waitPinInput();
				MposLogger.logI(tag, "密码键盘处理结束");
				if (supplyment.isCancel()) {
					resultMesg.setErrXXXXXX("981004-密码输入失败/取消");
					readCardFail(resultMesg, listener);
					return;
				}
				// Without a PIN index, eight zero bytes are set as the encrypted PIN and the flow
				// goes on.
				if (supplyment.getPinIndex() == null) {
					pinResult = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
					cardInfo.setEncrypPin(pinResult);
				} else {
					// Converting the PIN needs the device to implement MposTransPin; otherwise the
					// flow fails before keypin is called.
					if (!(mposDevice instanceof MposTransPin)) {
						MposLogger.logI(tag, "没有实现处理密码");
						resultMesg.setErrXXXXXX("981007-密码处理失败");
						notifyFail(resultMesg, listener);
						return;
					}

					MposLogger.logI(tag, "cardno : " + maskValue(cardInfo.getAccount()));
					MposLogger.logI(tag, "sn : " + maskValue(getDeviceParamter(DeviceParamter.DeviceParamPosSN)));
					// The PIN index, the card account and the device serial from the parameter
					// cache are passed together to keypin.
					byte[] ps = LibMpos.keypin(supplyment.getPinIndex(), cardInfo.getAccount(),
							getDeviceParamter(DeviceParamter.DeviceParamPosSN));

					if (Arrays.equals(ps, pinErrFlagA) || Arrays.equals(ps, pinErrFlagB)
							|| Arrays.equals(ps, pinErrFlagC) || Arrays.equals(ps, pinErrFlagD)) {
						MposLogger.logI(tag, new String(ps));
						resultMesg.setErrXXXXXX("981007-密码处理失败-A");
						notifyFail(resultMesg, listener);
						return;
					}
					// The reply must be at least 36 bytes long; a shorter one makes arraycopy
					// throw, and the outer catch reports that as 981007.
					byte[] ek = new byte[20];
					System.arraycopy(ps, 16, ek, 0, 20);

					// When the 20 bytes match the sentinel, bytes 0 to 7 and bytes 8 to 15 go to
					// transPin as two 8-byte arrays; otherwise the first 16 bytes and the 20 bytes
					// are passed.
					if (noPinSentinel.equals(new String(ek))) {
						byte[] rnd = new byte[8];
						byte[] pin = new byte[8];
						System.arraycopy(ps, 0, rnd, 0, 8);
						System.arraycopy(ps, 8, pin, 0, 8);

						pinResult = ((MposTransPin) mposDevice).transPin(rnd, pin);
					} else {
						byte[] rdn = new byte[16];
						System.arraycopy(ps, 0, rdn, 0, 16);

						pinResult = ((MposTransPin) mposDevice).transPin(rdn, ek);
					}
					// Only an 8-byte result is accepted as the encrypted PIN.
					if (pinResult != null && pinResult.length == 8) {
						cardInfo.setEncrypPin(pinResult);
					} else {
						MposLogger.logI(tag, "密码处理失败");
						resultMesg.setErrXXXXXX("981007-密码处理失败");
						notifyFail(resultMesg, listener);
						return;
					}
				}

				// Reached only on the app-supplied PIN path; an exception from the subclass hook
				// is reported as a data-processing error.
				try {
					inputPinSucc(cardInfo, listener);
				} catch (Exception e) {
					MposLogger.logI(tag, "处理密码异常");
					resultMesg.setErrXXXXXX("991004-数据处理出错");
					notifyFail(resultMesg, listener);
				}
			}
		} catch (Exception e) {
			resultMesg.setErrXXXXXX("981007-密码处理失败");
			notifyFail(resultMesg, listener);
		}
	}

	/**
	 * Resets the status, shows the message for 3 seconds, then reports the failure; notifyFail
	 * reports first and then shows the message for 2 seconds.
	 */
	protected void readCardFail(ResultMesg resultMesg, BaseListener listener) {

		setMposStatus(MposManager.MposStatus.RUNNING);
		drawWords(resultMesg.getResultMesg(), 3);
		listener.fail(resultMesg);
	}

	protected void notifyFail(ResultMesg resultMesg, BaseListener listener) {
		setMposStatus(MposManager.MposStatus.RUNNING);
		listener.fail(resultMesg);
		drawWords(resultMesg.getResultMesg(), 2);
	}

	/**
	 * Unlike the failure paths, shows nothing on the LCD.
	 */
	protected void notifySucc(ResultMesg resultMesg, BaseListener listener) {
		setMposStatus(MposManager.MposStatus.RUNNING);
		listener.success(resultMesg);
	}

	protected void update(String mesg, BaseListener listener) {

		listener.update(mesg);
	}

	protected void setMposStatus(MposManager.MposStatus status) {
		MposManager.setStatus(status);
	}

	protected String getBatchNo() {
		return getDeviceParamter(DeviceParamter.DeviceParamBatchNo);
	}

	/**
	 * Maps the device counter to a flow number: -1 gives the fixed "1234567", and values from 1 to
	 * 999999 are zero-padded to six digits, e.g. 42 gives "000042". Zero, values below -1 and
	 * values above 999999 reset the stored flow number parameter to "1", and the counter is read
	 * again before formatting.
	 */
	protected String getIncreaseFlowNo() {
		int flowNo = mposDevice.getIncreaseFlowNo();
		String flowStr = "";
		if (flowNo == -1) {
			flowStr = "1234567";
		} else if (flowNo < -1 || flowNo == 0 || flowNo > 999999) {
			// 重新置流水号为1
			mposDevice.addParameter(DeviceParamter.DeviceParamFlowNo, "1");
			flowNo = mposDevice.getIncreaseFlowNo();
			flowStr = String.format("%06d", flowNo);
		} else if (flowNo >= 1 && flowNo <= 999999) {
			flowStr = String.format("%06d", flowNo);
		}
		return flowStr;
	}

	/**
	 * The response is hex-encoded and packed with the request code, and the device computes a MAC
	 * over the packed bytes. That MAC must equal respMac decoded from hex, and a null MAC from the
	 * device never equals a non-null expected MAC.
	 */
	protected boolean verifyRespMac(int requeseCode, byte[] response, String respMac) {
		
		byte[] characters = MesgUtil.packMacResp(requeseCode, MesgUtil.byte2hex(response), 1);

		byte[] actualMac = callMac(characters);

		return Arrays.equals(actualMac, MesgUtil.hex2byte(respMac));
		
	}

	/**
	 * The failure constants are matched by identity, not by content, so only the exact arrays from
	 * MposConstants are recognised. Any other reply, including an empty one, counts as OK and
	 * sends no failure.
	 */
	protected boolean isRespOk(byte[] respData, BaseListener listener) {
		boolean flag = false;
		if (POSP_CONNECT_FAIL == respData) {
			resultMesg.setErrXXXXXX("991000-网络连接失败");
		} else if (POSP_SEND_DATA_FAIL == respData) {
			resultMesg.setErrXXXXXX("991001-数据发送失败");
		} else if (POSP_RECEIVE_DATA_FAIL == respData) {
			resultMesg.setErrXXXXXX("991002-请到交易汇总中确认此笔交易状态");
		} else {
			flag = true;
		}
		if (!flag) {
			notifyFail(resultMesg, listener);
		}

		return flag;
	}

	/**
	 * Sets only the result message text before failing; any non-null MAC passes without further
	 * checks.
	 */
	protected boolean isMacOK(byte[] mac, BaseListener listener) {
		boolean flag = false;
		if (mac == null) {
			resultMesg.setResultMesg("请重试");
			MposLogger.logI(tag, "mac 处理出错");
			notifyFail(resultMesg, listener);
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void setIpPort(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	/**
	 * Returns a literal and does not read the errHint field; getErrMesg uses this method, so
	 * subclasses change the prefix by overriding it.
	 */
	protected String getErrHint() {
		return "交易失败";
	}

	protected String getSuccHint() {
		return "交易成功";
	}

	/**
	 * With code "05", a null or empty original message gives "交易失败(05)", and "x" gives
	 * "交易失败(05,x)".
	 */
	protected String getErrMesg(String errCode, String orignErrMesg) {
		if (orignErrMesg == null || orignErrMesg.equals("")) {
			return String.format("%s(%s)", getErrHint(), errCode);
		}
		return String.format("%s(%s,%s)", getErrHint(), errCode, orignErrMesg);
	}

	/**
	 * Device parameters are read from MposCacher, not from the device object.
	 */
	protected String getDeviceParamter(DeviceParamter model) {
		return MposCacher.getParamter(model);
	}

	protected void addDeviceParamter(DeviceParamter model, String value) {
		MposCacher.addParamter(model, value, true);
	}

	/**
	 * Requires mesgReq to be set first. Builds an order from the cached merchant and terminal
	 * parameters plus request fields 2, 4, 11 and 37, hands it to the listener as Supplyment 98,
	 * and blocks in waitSignName until the app returns. Afterwards the LCD shows an
	 * online-processing message for 30 seconds.
	 */
	protected Supplyment supplySign(MposCardInfo cardInfo, ReadCardListener listener) {
		Supplyment supplyment = new Supplyment(98);

		String cardValidity =mesgReq.get(37);
		// A missing field 37 is replaced by "999999999".
		if (cardValidity == null || cardValidity.length() == 0) {
			cardValidity = "999999999";
		}

		OrderModel orderModel = new OrderModel(getOrderNo(), getDeviceParamter(DeviceParamter.DeviceParamMerchNm),
				getDeviceParamter(DeviceParamter.DeviceParamMerchNo),
				getDeviceParamter(DeviceParamter.DeviceParamTrmnlNo), getBatchNo(), mesgReq.get(11), "",
				mesgReq.get(4), OrderModel.OrderType.Consume, cardValidity, "", mesgReq.get(2), null,
				null, null, "001", cardInfo.isICCard(), null, null, null, null, null, null, null);
		
		orderModel.setDealType(getDealType());

		supplyment.setOrderModel(orderModel);
		MposLogger.logI(tag, "supplyment 之前 开始发送报文");
		listener.supply(supplyment);
		supplyment.waitSignName();
		drawWords("联机交易中，请稍后", 30);

		MposLogger.logI(tag, "supplyment 之后 开始发送报文");

		return supplyment;
	}
	
	/**
	 * Time of day with milliseconds in the default time zone, e.g. "14:03:07:045".
	 */
	protected String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS");
		return sdf.format(new Date());
	}
	
	/**
	 * Hook; the empty order number returned here goes into the order built by supplySign.
	 */
	protected String getOrderNo() {
		return "";
	}

	/**
	 * Hook read by supplySign; it gives FACE unless a subclass overrides it.
	 */
	protected ConsumeModel.DealType getDealType() {
		return ConsumeModel.DealType.FACE;
	}
	
	/**
	 * Current calendar year as a plain decimal string, taken in the default time zone.
	 */
	protected String getYear() {
		Calendar cal=Calendar.getInstance();
		return cal.get(Calendar.YEAR) + "";
	}

}

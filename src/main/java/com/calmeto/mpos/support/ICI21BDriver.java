/*
 * Adapts a Bluetooth card reader core to the app's card reader, device, driver, store and PIN
 * interfaces, and returns itself for the reader, device and store roles. Operations call one
 * shared CardReaderCore and mostly treat a CommandResult with status 0 as success. Many outcomes
 * are only logged or come back as null or false. A card read turns the result's card number, PIN
 * block, tracks and EMV TLV data into an MposCardInfo for the listener, while an inner callback
 * object forwards the core's waiting and error events to the current card and device listeners.
 * Terminal parameters and store records travel as length-prefixed byte packets, and AID and CA key
 * slots are numbered through counters kept in DriverSettings.
 */
package com.calmeto.mpos.support;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.CardReaderCore;
import unnamed.CommandResult;
import unnamed.CurrencyCodeParam;
import unnamed.DataListener;
import unnamed.DriverSettings;
import unnamed.HexUtil;
import unnamed.Logger;
import unnamed.ReadCardParam;
import unnamed.Tlv;
import unnamed.TlvParser;
import unnamed.TransDateParam;
import unnamed.TransTimeParam;
import unnamed.TransTypeParam;

public class ICI21BDriver implements MPosCardReader, MposDevice,
		MposDriver, MposStore, MposTransPin {

	/**
	 * Fixed AID record that clearAllAID writes to AID slot 0 through saveEmvParam; later records
	 * from addICCParameter start at slot 1.
	 */
	private static byte[] defaultAidData = HexUtil
			.hexToBytes("319F0608A000000333010102DF0101009F08020030DF110"
					+ "5D84000A800DF1205D84004F800DF130500100000009F1B0400002710"
					+ "DF150400000000DF160100DF170100DF14039F3704DF1801019F7B0600"
					+ "0000080000DF1906000000050000DF2006000000100000DF2106000000"
					+ "010000");
	/**
	 * Fixed CA public key record that clearAllCAPublicKey writes to key slot 0; later keys from
	 * addPulbicKey start at slot 1.
	 */
	private static byte[] defaultCaPublicKeyData = HexUtil
			.hexToBytes("319f0605A0000003339F220103DF0"
					+ "50420241231DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A"
					+ "1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C"
					+ "7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C55115"
					+ "9BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B"
					+ "388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D"
					+ "3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8"
					+ "A99089140CD2E817E335175B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26");

	private Logger logger = Logger.getLogger(ICI21BDriver.class);
	/**
	 * Shared device core. destory releases it and sets it to null, and isAlive treats null as not
	 * connected. The other methods call it without a null check, so they must run before destory.
	 */
	private CardReaderCore cardReaderCore;
	/**
	 * Receives the core's progress and error callbacks and passes them on to cardListener and
	 * deviceListener.
	 */
	private MCommunicationListener communicationListener;

	/**
	 * 设备连接监听器
	 */
	private MposDeviceEventListener deviceListener;
	/**
	 * Kept for DriverSettings, which holds the AID and CA key slot counters and the prompt texts.
	 */
	private Context context;
	/**
	 * 读卡监听器
	 */
	private MposCardListener cardListener;

	/**
	 * The callback object is built first because CardReaderCore.getInstance takes it as the
	 * listener for this core.
	 */
	public ICI21BDriver(Context context) {
		this.context = context;
		communicationListener = new MCommunicationListener();
		cardReaderCore = CardReaderCore.getInstance(context,
				communicationListener);
	}

	/**
	 * 搜索设备
	 */
	public void searchDevices(final DataListener listener) {
		cardReaderCore.startSearch(listener);
	}

	/**
	 * 停止搜索设备
	 */
	public void stopSearchDevices() {
		cardReaderCore.stopSearch();
	}

	/**
	 * 关闭设备
	 */
	public void closeDevice() {
		cardReaderCore.close();
	}

	/**
	 * Connects with auto-connect enabled and reports the outcome through deviceListener, so
	 * deviceListener must already be set, as connectionDevice does. A result of 0 counts as
	 * connected. Any other value goes into the fail message and is also returned.
	 */
	public int openDevice(String mac) {
		cardReaderCore.setAutoConnect(true);
		int result = cardReaderCore.connect(mac);

		if (result == 0) {
			deviceListener.success(this);
		} else {
			deviceListener.fail("蓝牙连接失败：" + result);
		}
		return result;
	}

	@Override
	public void disconnect() {
		// Unlike closeDevice, this also tells deviceListener that the link is closed, so that
		// listener must be set.
		cardReaderCore.close();

		deviceListener.closed();
	}

	@Override
	public void connectionDevice(String mac, MposDeviceEventListener listener) {
		deviceListener = listener;
		openDevice(mac);
	}

	@Override
	public void connectionDeviceByAudio(MposDeviceEventListener listener) {
	}

	@Override
	public boolean initDriver() {
		return false;
	}

	@Override
	public MPosCardReader getMposCardReader() {
		return this;
	}

	@Override
	public MposLCD getLCD() {
		return null;
	}

	@Override
	public boolean hasLCD() {
		return false;
	}

	@Override
	public MposPrinter getPrinter() {
		return null;
	}

	@Override
	public boolean hasPrinter() {
		return false;
	}

	@Override
	public MposDevice getCurrentDevice() {
		return this;
	}

	@Override
	public void cancel() {
		CommandResult cmdret = cardReaderCore.cancel();
		if (cmdret != null) {
			int status = cmdret.status;
		}

	}

	/**
	 * Runs one card read on the core. It then either turns the returned CommandResult into an
	 * MposCardInfo for readCardSuccess, or maps the failure status to one of the listener's cancel
	 * or fail callbacks.
	 */
	@Override
	public void readCard(long amount, int timeout, MposCardListener listener) {
		// The listener is stored both here and in the callback object, so waiting-for-card and
		// waiting-for-PIN events raised during the read reach this same listener.
		this.cardListener = listener;

		if (communicationListener != null) {
			communicationListener.setReadCardListener(listener);
		}

		logger.debug("orion 传入的listener arg2： " + listener);
		// Transaction date and time come from the phone clock at call time. The currency code and
		// transaction type are fixed strings.
		ReadCardParam par = new ReadCardParam();
		TransDateParam aid = new TransDateParam();
		aid.setValue(HexUtil.currentDate());
		TransTimeParam aid1 = new TransTimeParam();
		aid1.setValue(HexUtil.currentTime());

		CurrencyCodeParam cf = new CurrencyCodeParam();
		cf.setValue("0156");
		TransTypeParam t = new TransTypeParam();
		t.setValue("00");

		par.setTransDate(aid);
		par.setCurrencyCode(cf);
		par.setTransTime(aid1);
		par.setTransType(t);
		// These three values and a trailing zero byte make up the four-byte mode argument of
		// readCard.
		int transType = HexUtil.binaryToInt("00110000");
		int transTypes = HexUtil.binaryToInt("01111001");
		int transDetail = HexUtil.binaryToInt("00011110");
		logger.debug("String.valueOf(arg0): " + String.valueOf(amount));
		// The amount goes as its decimal string, e.g. 1500 becomes "1500", and the timeout is
		// doubled before it is passed on.
		CommandResult cmdret = cardReaderCore.readCard(
				(byte) 0,
				new byte[] { (byte) transType, (byte) transTypes,
						(byte) transDetail, 0x00 }, null, String.valueOf(amount),
				null, timeout * 2, par);
		if (cmdret != null && cmdret.status == 0) {
			StringBuffer sb = new StringBuffer();
			// Each field of mcInfo stays unset when the matching result field is null.
			MposCardInfo mcInfo = new MposCardInfo();
			if (cmdret.cardNo != null) {
				sb.append("Return_CardNo:"
						+ HexUtil.bytesToHex(cmdret.cardNo, 0, cmdret.cardNo.length) + "\n");

			}
			if (cmdret.encCardNo != null) {
				sb.append("Return_ENCCardNo:"
						+ HexUtil.bytesToHex(cmdret.encCardNo, 0,
								cmdret.encCardNo.length) + "\n");
				// The encrypted card number bytes are decoded as text with the platform default
				// charset and used as the account.
				String strICCardNo = new String(cmdret.encCardNo, 0,
						cmdret.encCardNo.length);
				mcInfo.setAccount(strICCardNo);
			}
			if (cmdret.decCardNo != null) {
				sb.append("Return_DecCardNo:"
						+ HexUtil.bytesToHex(cmdret.decCardNo, 0, cmdret.decCardNo.length) + "\n");

			}
			if (cmdret.mac != null) {
				sb.append("PSMMAC:"
						+ HexUtil.bytesToHex(cmdret.mac, 0, cmdret.mac.length) + "\n");

			}
			if (cmdret.psamNo != null) {
				sb.append("PSAMNo:"
						+ HexUtil.bytesToHex(cmdret.psamNo, 0, cmdret.psamNo.length) + "\n");
			}
			if (cmdret.pin != null) {
				sb.append("PSAMPIN:"
						+ HexUtil.bytesToHex(cmdret.pin, 0, cmdret.pin.length) + "\n");

				// Starts true only for a non-empty PIN, so an empty array is kept as it is. A
				// block made only of 0xFF bytes, e.g. FF FF FF FF FF FF FF FF, is replaced by
				// eight zero bytes.
				boolean isAllFF = cmdret.pin.length > 0;
				for (byte data : cmdret.pin) {
					if (data != (byte) 0xFF) {
						isAllFF = false;
						break;
					}
				}
				if (isAllFF) {
					mcInfo.setEncrypPin(new byte[8]);
				} else {
					mcInfo.setEncrypPin(cmdret.pin);
				}
			}
			if (cmdret.track2 != null) {
				// Track 2 is rendered as hex, every D becomes '=', and one trailing F is cut. For
				// example, bytes 12 34 D5 6F give 1234D56F, then 1234=56F, then 1234=56.
				byte[] track2bit = new byte[cmdret.track2.length];
				System.arraycopy(cmdret.track2, 0, track2bit, 0, track2bit.length);

				String track2str = HexUtil.bytesToHex(
						track2bit, 0, track2bit.length);
				logger.debug("track2str length: " + track2str.length());
				track2str = track2str.replace('D', '=');

				// Only the last character is checked, so at most one F is removed here, whereas
				// track 3 below strips every trailing F.
				if (track2str.charAt(track2str.length() - 1) == 'F') {
					track2str = track2str.substring(0,
							track2str.length() - 1);
				}
				mcInfo.setTrack2Data(track2str.getBytes());

			}
			if (cmdret.track3 != null) {
				byte[] track3bit = new byte[cmdret.track3.length];
				System.arraycopy(cmdret.track3, 0, track3bit, 0, track3bit.length);
				String track3str = HexUtil.bytesToHex(
						track3bit, 0, track3bit.length);
				track3str = track3str.replace('D', '=');
				// Removes all trailing F characters, e.g. 9876D1FF becomes 9876=1FF and then
				// 9876=1.
				while (track3str.charAt(track3str.length() - 1) == 'F') {
					track3str = track3str.substring(0, track3str.length() - 1);
				}
				mcInfo.setTrack3Data(track3str.getBytes());
			}
			if (cmdret.psamTrack != null) {
				// Combined track block: the first 24 bytes hold track 2 and any bytes after them
				// hold track 3. The copy below needs at least 24 bytes. Track data set by the
				// track2 and track3 branches above is overwritten here.
				sb.append("PSAMTrack:"
						+ HexUtil.bytesToHex(cmdret.psamTrack, 0,  cmdret.psamTrack.length) + "\n");
				// 前24字节为二磁，其余为三磁
				int track2Len = cmdret.psamTrack.length;

				byte[] track2bit = new byte[24];
				System.arraycopy(cmdret.psamTrack, 0, track2bit, 0, track2bit.length);
				String track2str = HexUtil.bytesToHex(track2bit, 0, track2bit.length);
				logger.debug("track2str length: " + track2str.length());
				track2str = track2str.replace('D', '=');
				// Track 2 is cut at its first F, so everything after the first F is dropped, e.g.
				// 1234=56FFFF gives 1234=56.
				track2str = track2str.substring(0, track2str.indexOf("F"));
				mcInfo.setTrack2Data(track2str.getBytes());

				// Track 3 exists only when the block is longer than 24 bytes, e.g. a 40-byte block
				// gives 16 bytes of track 3.
				if (track2Len > 24) {
					track2Len = track2Len - 24;
					byte[] track3bit = new byte[track2Len];
					System.arraycopy(cmdret.psamTrack, 24, track3bit, 0,
							track3bit.length);
					String track3str = HexUtil.bytesToHex(track3bit, 0, track3bit.length);
					track3str = track3str.replace('D', '=');
					while (track3str.charAt(track3str.length() - 1) == 'F') {
						track3str = track3str.substring(0,
								track3str.length() - 1);
					}
					mcInfo.setTrack3Data(track3str.getBytes());
				}
			}
			if (cmdret.pan != null) {
				sb.append("Return_PAN:"
						+ HexUtil.bytesToHex(cmdret.pan, 0, cmdret.pan.length) + "\n");
			}

			if (cmdret.cardSerial != null) {
				sb.append("cmdret.CardSerial:"
						+ HexUtil.bytesToHex(cmdret.cardSerial, 0, cmdret.cardSerial.length) + "\n");
				// Only the first serial byte is used, written as a signed decimal, e.g. 0x01 gives
				// "1".
				mcInfo.setIcCardSeqNumber(cmdret.cardSerial[0] + "");
			}
			sb.append("CardType:" + cmdret.cardType + "\n");

			// 根据卡类型判断是否是IC卡
			if (cmdret.cardType != 0) {
				mcInfo.setICCard(true);
			}

			if (cmdret.cardSerial != null) {
				sb.append("CardSerial:"
						+ HexUtil.bytesToHex(cmdret.cardSerial, 0, cmdret.cardSerial.length) + "\n");
			}
			// Only the first three CVM bytes are logged, so the array needs at least three.
			if (cmdret.cvm != null) {
				sb.append("CVM:"
						+ HexUtil.bytesToHex(cmdret.cvm, 0,  3) + "\n");
			}
			if (cmdret.expiryDate != null) {
				sb.append("cardexpiryDate:"
						+ HexUtil.bytesToHex(cmdret.expiryDate, 0, cmdret.expiryDate.length) + "\n");
				// The expiry bytes are read as text with the default charset, and "28" is
				// appended.
				mcInfo.setIcCardExpDate(new String(cmdret.expiryDate) + "28");
			}
			if (cmdret.emvData != null) {
				String emvDataInfo = HexUtil.bytesToHex(cmdret.emvData, 0,  cmdret.emvData.length);
				sb.append("emvDataInfo:" + emvDataInfo + "\n");
				// The EMV block is hex-encoded and parsed into TLV items. Items are copied into
				// sbF55 for field 55 until tag 9F41, while the selected tags are copied into
				// mcInfo from the whole list.
				Iterable<Tlv> dataList = TlvParser
						.parse(emvDataInfo);
				// 9F41之后的标签不放入55域
				boolean isRear = true;

				StringBuffer sbF55 = new StringBuffer();
				for (Tlv fld55 : dataList) {
					// The append runs before the 9F41 check below, so 9F41 itself is still
					// included and only later tags are left out.
					if (isRear) {
						if ("9F1E".equals(fld55.getTag())) {
							logger.error("Orion 9F1E: " + fld55.getHexValue());
							logger.error("Orion 9F1E: "
									+ fld55.getHexValue().substring(8));

							// For 9F1E, the first eight hex characters of the value are dropped.
							// The remaining characters, as bytes, go through HexUtil.encodeHex
							// behind a fixed 9F1E08 header, so the length byte is 08 whatever the
							// remainder's length.
							String temp9F1E = HexUtil.encodeHex(fld55
									.getHexValue().substring(8).getBytes());
							logger.error("Orion temp9F1E: " + temp9F1E);
							sbF55.append("9F1E08" + temp9F1E);
						} else {
							sbF55.append(fld55.toString());
						}
					}
					// Tags are compared as text with uppercase letters. Tags 50 and 9F12 are
					// stored as hex strings, the others as raw value bytes.
					if ("9F06".equals(fld55.getTag())) {
						mcInfo.setIcAID(fld55.getValue());
					} else if ("9F36".equals(fld55.getTag())) {
						mcInfo.setIcATC(fld55.getValue());
					} else if ("95".equals(fld55.getTag())) {
						mcInfo.setIcTVR(fld55.getValue());
					} else if ("9F33".equals(fld55.getTag())) {
						mcInfo.setIcTC(fld55.getValue());
					} else if ("50".equals(fld55.getTag())) {
						mcInfo.setIcAPPLAB(HexUtil.bytesToHex(
								fld55.getValue(), 0, fld55.getValue().length));
					} else if ("9F12".equals(fld55.getTag())) {
						mcInfo.setIcAPPNM(HexUtil.bytesToHex(
								fld55.getValue(), 0, fld55.getValue().length));
					} else if ("9B".equals(fld55.getTag())) {
						mcInfo.setIcTSI(fld55.getValue());
					} else if ("9F41".equals(fld55.getTag())) {
						isRear = false;
					}

				}

				logger.error("Orion sb.toString(): " + sbF55.toString());
				// sbF55 is hex text joined from each item's toString, turned back into bytes for
				// field 55.
				mcInfo.setIcTag55Data(HexUtil
						.hexToBytes(sbF55.toString()));
			}

			listener.readCardSuccess(mcInfo);

			logger.debug("CardType:" + cmdret.cardType);

		} else {

			logger.error("IC卡交易失败");

			// A null result takes the last branch. Status 0x0A always maps to cancelPinInput. For
			// 0x0E and any other failure, the choice depends on the static
			// CardReaderCore.swapCardStatus.
			if (cmdret != null && cmdret.status == 0x0A) {
				listener.cancelPinInput();
			} else if (cmdret != null && cmdret.status == 0x0E) {
				// For 0x0E, state 0 and unknown states report cancelReadCard, and state 1 reports
				// cancelPinInput.
				if (CardReaderCore.swapCardStatus == 0) {
					listener.cancelReadCard();
				} else if (CardReaderCore.swapCardStatus == 1) {
					listener.cancelPinInput();
				} else {
					listener.cancelReadCard();
					logger.debug("SWAP_CARD_STATUS: " + CardReaderCore.swapCardStatus);
				}

			} else {
				// For other failures, state 0 reports cancelReadCard, state 1 cancelPinInput, and
				// unknown states report failReadCard.
				if (CardReaderCore.swapCardStatus == 0) {
					listener.cancelReadCard();
				} else if (CardReaderCore.swapCardStatus == 1) {
					listener.cancelPinInput();
				} else {
					listener.failReadCard();
				}
			}

		}
	}

	/**
	 * Joins masterKey, trackData and data, in that order, into one array sent with tlv1. If any of
	 * the four arguments is null, or all three arrays are empty, null is sent instead. The outcome
	 * is only logged and nothing reaches the caller.
	 */
	@Override
	public void emvSecondIssuance(String tlv1, byte[] masterKey,
			byte[] trackData, byte[] data) {
		byte[] tlv = null;
		int tlvLength = 0;

		if (tlv1 != null && masterKey != null && trackData != null
				&& data != null) {
			tlvLength = masterKey.length + trackData.length + data.length;
		}
		if (tlvLength != 0) {
			tlv = new byte[tlvLength];
			System.arraycopy(masterKey, 0, tlv, 0, masterKey.length);
			System.arraycopy(trackData, 0, tlv, masterKey.length,
					trackData.length);
			System.arraycopy(data, 0, tlv, masterKey.length + trackData.length,
					data.length);
		}

		logger.debug("星联，emvSecondIssuance data: " + tlv);

		CommandResult cmdret = cardReaderCore.secondIssuance(
				tlv1, tlv);
		if (cmdret != null && cmdret.status == 0) {
			StringBuffer sb = new StringBuffer();

			sb.append("resultIC:" + cmdret.icResult + "\n");
			if (cmdret.icScriptResult != null) {
				sb.append("resuiltScriptIC:"
						+ HexUtil.bytesToHex(cmdret.icScriptResult, 0, cmdret.icScriptResult.length) + "\n");
			}

			if (cmdret.icResultData != null) {
				sb.append("resuiltDataIC:"
						+ HexUtil.bytesToHex(cmdret.icResultData, 0, cmdret.icResultData.length) + "\n");
			}

			logger.debug(sb.toString());

		} else {
			logger.error("IC卡回写失败");
		}

	}

	@Override
	public void setInputPinMsg(String msg) {
		// The prompt text is only saved through DriverSettings, and the save result is only
		// logged.
		boolean isSuccess = DriverSettings.saveInputPinMsg(context, msg);
		logger.debug("isSuccess: " + isSuccess);
	}

	@Override
	public void setReadCardMsg(String msg) {
		boolean isSuccess = DriverSettings.saveReadCardMsg(context, msg);
		logger.debug("isSuccess: " + isSuccess);

	}

	/**
	 * Prefixes data with byte 0x31 and stores it at the AID slot counter kept in DriverSettings.
	 * The counter advances only on success, e.g. counter 3 stores at slot 3 and moves to 4. A
	 * failure leaves the counter alone, so the next call retries the same slot.
	 */
	@Override
	public boolean addICCParameter(byte[] data) {
		boolean isSuccess = true;
		int aidIndex = DriverSettings.getAidIndex(context);
		byte[] aidData = new byte[data.length + 1];
		aidData[0] = 0x31;
		System.arraycopy(data, 0, aidData, 1, data.length);

		CommandResult cmdret = cardReaderCore.saveEmvParam(
				1, aidIndex, aidData);
		if (cmdret != null && cmdret.status == 0) {
			logger.debug("AID下载成功: " + (aidIndex + 1));
			DriverSettings.setAidIndex(context, aidIndex + 1);

		} else {
			logger.debug("AID下载失败");
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * Sends one terminal parameter. The packet holds two bytes of length counting from byte 2, a
	 * count of 1, the ordinal as code, a two-byte value length, then the GBK value. For example,
	 * "12" gives 00 06 01 code 00 02 31 32. The outcome is only logged.
	 */
	@Override
	public void addParameter(DeviceParamter paramter, String data) {

		logger.debug("addParameter");

		// The ordinal is the code sent to the device, so the order of DeviceParamter constants
		// must stay fixed.
		int paramCode = paramter.ordinal();
		byte[] data1 = null;
		try {
			data1 = data.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] dataByte = new byte[2 + 4 + data1.length];
		dataByte[0] = (byte) ((dataByte.length - 2) / 256);
		dataByte[1] = (byte) ((dataByte.length - 2) % 256);
		dataByte[2] = 1;
		dataByte[3] = (byte) paramCode;
		dataByte[4] = (byte) (data1.length / 256);
		dataByte[5] = (byte) (data1.length % 256);
		System.arraycopy(data1, 0, dataByte, 6, data1.length);

		CommandResult cmdret = cardReaderCore.saveTerminalParams(dataByte);
		if (cmdret != null && cmdret.status == 0) {
			logger.debug("数据保存成功");
		} else {
			logger.debug("数据保存失败");

		}

	}

	/**
	 * Requests one parameter with [0, 1, ordinal]. The reply holds a big-endian value length in
	 * bytes 2 and 3 and the GBK value from byte 4, e.g. xx xx 00 02 41 42 gives "AB". Returns null
	 * on a failed command or a missing reply body.
	 */
	@Override
	public String getParameter(DeviceParamter paramter) {
		logger.debug("getParameter");
		byte[] dataByte = new byte[] { 0, 1, (byte) paramter.ordinal() };

		CommandResult cmdret = cardReaderCore.readTerminalParams(dataByte);
		String result = null;
		if (cmdret != null && cmdret.status == 0) {
			logger.debug("数据上传成功");

			if (cmdret.paramData != null) {

				String uploadDatastr = HexUtil.bytesToHex(cmdret.paramData, 0, cmdret.paramData.length);
				logger.debug("终端参数: " + uploadDatastr);
				int paramLen = (cmdret.paramData[2] & 0xFF) * 256
						+ (cmdret.paramData[3] & 0xFF);
				byte[] paramData = new byte[paramLen];
				System.arraycopy(cmdret.paramData, 4, paramData, 0, paramLen);
				try {
					result = new String(paramData, "GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				logger.debug("result: " + result);
			}
			return result;

		} else {
			logger.debug("数据上传失败");

		}
		return result;
	}

	/**
	 * Uses the same 0x31 prefix and slot-counter scheme as addICCParameter, but on table 0 with
	 * the CA key counter.
	 */
	@Override
	public boolean addPulbicKey(byte[] rid, byte[] data) {
		boolean isSuccess = true;

		int capkIndex = DriverSettings.getCapkIndex(context);
		byte[] capKData = new byte[data.length + 1];
		capKData[0] = 0x31;
		System.arraycopy(data, 0, capKData, 1, data.length);

		CommandResult cmdret = cardReaderCore.saveEmvParam(
				0, capkIndex, capKData);
		if (cmdret != null && cmdret.status == 0) {
			logger.debug("公钥下载成功: " + (capkIndex + 1));
			DriverSettings.setCapkIndex(context, capkIndex + 1);

		} else {
			logger.debug("公钥下载失败");
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Success is judged by a non-null MAC in the result, not by the status. Returns null
	 * otherwise.
	 */
	@Override
	public byte[] calMac(byte[] data) {
		byte[] MAC = null;
		CommandResult cmdret = cardReaderCore.calculateMac(
				0, (byte) 0x00, (byte) 0x01, null, null, data);
		if (cmdret != null && cmdret.mac != null) {
			MAC = cmdret.mac;
			logger.debug("mac计算成功");
		} else {
			logger.debug("mac计算错误");
		}
		return MAC;
	}

	/**
	 * 清除所有AID
	 */
	@Override
	public boolean clearAllAID() {
		boolean isSuccess = true;
		byte[] aidData = defaultAidData;

		// Overwrites AID slot 0 with the default record and resets the counter to 1, so the next
		// addICCParameter writes slot 1.
		CommandResult cmdret = cardReaderCore.saveEmvParam(
				1, 0, aidData);
		if (cmdret != null && cmdret.status == 0) {
			logger.debug("AID清除成功: " + (1));
			DriverSettings.setAidIndex(context, 1);

		} else {
			logger.debug("AID清除失败");
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 清除所有CA公钥
	 */
	@Override
	public boolean clearAllCAPublicKey(byte[] rid) {
		boolean isSuccess = true;
		byte[] capKData = defaultCaPublicKeyData;

		// Overwrites key slot 0 with the default key record and resets the counter to 1, so the
		// next addPulbicKey writes slot 1.
		CommandResult cmdret = cardReaderCore.saveEmvParam(
				0, 0, capKData);
		if (cmdret != null && cmdret.status == 0) {
			logger.debug("公钥清除成功: " + (1));
			DriverSettings.setCapkIndex(context, 1);

		} else {
			logger.debug("公钥清除失败");
			isSuccess = false;
		}
		return isSuccess;
	}

	@Override
	public MposStore getStore() {
		return this;
	}

	@Override
	public String getDeviceSn() {
		logger.debug("getDeviceSn");
		// Returns the serial number as hex text, or null when the command fails or the serial is
		// empty.
		CommandResult cmdret = cardReaderCore.getDeviceInfo();
		String sn = null;
		if (cmdret != null && cmdret.status == 0) {
			new StringBuffer().append("Return_Result:" + (int) cmdret.status);
			if (cmdret.serialNo != null && cmdret.serialNo.length > 0) {
				sn = HexUtil.bytesToHex(cmdret.serialNo, 0, cmdret.serialNo.length);
			}
			logger.debug("res: " + sn);
		}
		return sn;
	}

	/**
	 * Callback sink handed to the core. It writes the outer cardListener and reads deviceListener,
	 * so events reach whichever listeners the driver holds at that moment.
	 */
	final class MCommunicationListener implements CommunicationListenerForYeepay {

		private MCommunicationListener() {
		}

		@Override
		public void onTimeout() {
		}

		@Override
		public void onError(int code, String msg) {

			logger.debug("星联onError，code： " + code + " ,msg" + msg);
			// Code -200 is treated as a lost connection: the core is released and closed is sent,
			// but only when a device listener has been set.
			if (code == -200) {
				if (deviceListener != null) {
					destory();
					deviceListener.closed();
				}
			}

		}

		/**
		 * Both the waiting-for-card and the waiting-for-operation callbacks map to notifyReadCard.
		 */
		public void onWaitingcard() {
			if (cardListener != null) {
				cardListener.notifyReadCard();
				logger.debug("orion mMposCardListener:" + String.valueOf(cardListener));
			}

		}

		@Override
		public void onICWaitingOper() {

		}


		@Override
		public void onShowMessage(String message) {
		}

		@Override
		public void onWaitingPin() {
			// Tells the read-card listener that PIN entry is expected.
			if (cardListener != null) {
				cardListener.notifyPinInput();
				logger.debug("orion mMposCardListener:" + String.valueOf(cardListener));
			}
		}

		@Override
		public void onWaitingOper() {
			if (cardListener != null) {
				cardListener.notifyReadCard();
				logger.debug("orion mMposCardListener:" + String.valueOf(cardListener));
			}
		}

		@Override
		public void setReadCardListener(MposCardListener cardListener1) {
			cardListener = cardListener1;
		}

	}

	@Override
	public void destory() {
		// Releases the core once. Later calls do nothing because the field is then null.
		if (cardReaderCore != null) {
			cardReaderCore.release();
			cardReaderCore = null;
		}
	}

	@Override
	public boolean isAlive() {
		return cardReaderCore != null && cardReaderCore.isConnected();
	}

	@Override
	public Date getDeviceDate() {
		// Returns null when the command fails or when no device time comes back.
		CommandResult cmdret = cardReaderCore.getDeviceTime();
		Date uploadDatastr = null;
		if (cmdret != null && cmdret.status == 0) {
			logger.debug("上送终端时间成功");
			if (cmdret.deviceTime != null) {
				// 终端时间格式为 yyyyMMddHHmmss
				String temp = HexUtil.bcdToString(cmdret.deviceTime);
				logger.debug("终端时间: " + temp);
				// The BCD digits read as yyyyMMddHHmmss. The deprecated Date constructor takes the
				// year minus 1900 and a zero-based month, hence the two subtractions.
				uploadDatastr = new Date(Integer.valueOf(temp.substring(0, 4)) - 1900,
						Integer.valueOf(temp.substring(4, 6)) - 1,
						Integer.valueOf(temp.substring(6, 8)),
						Integer.valueOf(temp.substring(8, 10)),
						Integer.valueOf(temp.substring(10, 12)),
						Integer.valueOf(temp.substring(12, 14)));
			}

		} else {
			logger.debug("上送终端时间失败");

		}
		return uploadDatastr;
	}

	@Override
	public int getIncreaseFlowNo() {
		// Reads the stored serial number, writes back the next one and returns the current one, so
		// each call uses up one number. For example, stored "41" writes "42" and returns 41.
		// Stored "999999" writes "2" and returns 1. An empty value counts as 1, writes "2" and
		// returns 1.
		int result = -1;
		int type = DeviceParamter.DeviceParamFlowNo.ordinal();
		byte[] dataByte = new byte[] { 0, 1, (byte) type };

		CommandResult cmdret = cardReaderCore.readTerminalParams(dataByte);
		
		if (cmdret != null && cmdret.status == 0) {
			logger.debug("数据上传成功");
			byte[] paramData = null;
			if (cmdret.paramData != null) {

				String uploadDatastr = HexUtil.bytesToHex(cmdret.paramData, 0, cmdret.paramData.length);
				logger.debug("终端参数: " + uploadDatastr);
				int paramLen = (cmdret.paramData[2] & 0xFF) * 256
						+ (cmdret.paramData[3] & 0xFF);
				if (paramLen == 0) {
					logger.debug("设置初始流水号为1");
					result =  1;
				}else {
					paramData = new byte[paramLen];
					System.arraycopy(cmdret.paramData, 4, paramData, 0, paramLen);
					try {
						uploadDatastr = new String(paramData, "GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						uploadDatastr = null;
					}
					// A non-numeric value leaves result at -1, so "0" is written and -1 is
					// returned.
					try {
						result = Integer.valueOf(uploadDatastr);
					} catch (NumberFormatException e) {
					}
				}

				//每次流水号加1
				addParameter(DeviceParamter.DeviceParamFlowNo,
						"" + ((result == 999999) ? 2 : (result + 1)));
				return (result == 999999) ? 1 : result;
			}

		} else {
			logger.debug("数据上传失败");
		}
		// A failed read or a missing reply body returns -1 and writes nothing.
		return result;
	}

	@Override
	public byte[] loadMasterKey(byte[] key) {
		// Returns the same key array on success and null on failure.
		CommandResult cmdret = cardReaderCore.loadMasterKey(key); 
		if (cmdret != null && cmdret.status == 0) {
			logger.debug("更新主密钥成功");
		} else {
			key = null;
			logger.debug("更新主密钥失败");
		}
		return key;
	}

	@Override
	public boolean loadWorkingKey(MposWorkingKeyType type, byte[] pinKey,
			byte[] macKey) {
		CommandResult cmdret = null;
		boolean isSuccess = false;
		// pinKey and macKey are joined into one array, which goes in the first argument for
		// PIN_KEY and in the second for MAC_KEY. Any other type sends nothing and returns false.
		byte[] keys = new byte[pinKey.length + macKey.length];
		System.arraycopy(pinKey, 0, keys, 0, pinKey.length);
		System.arraycopy(macKey, 0, keys, pinKey.length, macKey.length);

		switch (type) {
		case PIN_KEY:
			cmdret = cardReaderCore.loadWorkingKey(keys,
					null, null);
			logger.debug("更新pin工作密钥");
			break;
		case MAC_KEY:
			cmdret = cardReaderCore.loadWorkingKey(null,
					keys, null);
			logger.debug("更新mac工作密钥");
			break;
		default:
			break;
		}
		
		
		if (cmdret != null && cmdret.status == 0) {
			isSuccess = true;
			logger.debug("更新工作密钥成功");
		} else {
			logger.debug("更新工作密钥失败");
		}
		return isSuccess;
	}
	
	
	@Override
	public boolean loadMasterKey(byte[] masterKey, byte[] checkValue) {
		// This overload always returns false without calling the device.
		return false;
	}

	@Override
	public void setDeviceDate(Date date) {
		CommandResult cmdret = cardReaderCore.setDeviceTime(date);
		if (cmdret != null && cmdret.status == 0) {
			logger.debug("同步时间成功");
		} else {
			logger.debug("同步时间失败");
		}
	}

	@Override
	public void addParameters(Map<DeviceParamter, String> data) {
		
		logger.debug("addParameters 批量");
		Iterator it = data.entrySet().iterator();
		List<byte[]> paramList = new ArrayList<byte[]>();
		int count = 0;
		int gap = 0;
		// size starts at 9 and grows by each entry's length. The loop stops once the packet would
		// reach 512 bytes.
		int size = 9;
		byte[] data1 = null;
		while (it.hasNext()) {
			count++;
			Map.Entry<DeviceParamter, String> entry = (Map.Entry<DeviceParamter, String>) it
					.next();
			DeviceParamter key = entry.getKey();
			String value = entry.getValue();
			try {
				data1 = value.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Each entry is the ordinal, a two-byte length, then the GBK value, e.g. "12" gives
			// code 00 02 31 32, five bytes.
			byte keyIndex = (byte)key.ordinal();
			byte[] dataByte = new byte[3 + data1.length];
			dataByte[0] = keyIndex;
			dataByte[1] = (byte) (data1.length / 256);
			dataByte[2] = (byte) (data1.length % 256);
			System.arraycopy(data1, 0, dataByte, 3, data1.length);
			paramList.add(dataByte);
			int count2 = paramList.size();
			gap =0;
			size = 9;
			// The total is recomputed over the whole list on each pass, and gap ends as the newest
			// entry's length so that entry can be taken back out.
			for (int i3 = 0; i3 < count2; i3++) {
				int len =paramList.get(i3).length;
				gap = len;
				size += len;
			}
			// Once the total reaches 512, the newest entry is dropped and the rest of the map is
			// not sent. Which entries make it depends on the map's iteration order.
			if (size >= 512) {
				//移除最后one
				paramList.remove(count2-1);
				size -= gap;
				count--;
				break;
			}
		}
		
		// The header is the length minus 2 in two bytes plus the entry count. Entries follow from
		// offset 3, and bytes past the last entry stay zero. For example, one 5-byte entry gives
		// size 14 and header 00 0C 01.
		byte[] dataByte = new byte[size];
		dataByte[0] = (byte) ((dataByte.length - 2) / 256);
		dataByte[1] = (byte) (((dataByte.length - 2) % 256));
		dataByte[2] = (byte) count;
		
		int count2 = paramList.size();
		int index = 3;
		for (int i3 = 0; i3 < count2; i3++) {
			System.arraycopy(paramList.get(i3), 0, dataByte, index, paramList.get(i3).length);
			index += paramList.get(i3).length;
		}
		
		CommandResult cmdret = cardReaderCore.saveTerminalParams(dataByte);
		if (cmdret != null && cmdret.status == 0) {
			logger.debug("批量数据保存成功： " + count + "项");
		} else {
			logger.debug("批量数据保存失败");
		}
		
	}

	@Override
	public Map<DeviceParamter, String> getParameters(
			List<DeviceParamter> paramList) {
		logger.debug("getParameters 批量");
		
		// Requests several parameters at once and builds a map from the reply. Byte 0 is the entry
		// count, then each entry is an ordinal byte, a two-byte length and a GBK value. For
		// example, 02 01 00 01 41 04 00 02 42 43 maps values()[1] to "A" and values()[4] to "BC".
		// Returns null on failure or a missing body.
		Map<DeviceParamter , String> result = null;
		int count = paramList.size(); 
		byte[] keyIndex = new byte[count];
		for (int i = 0; i < count; i++) {
			keyIndex[i] = (byte) ((paramList.get(i)).ordinal());
		}

		//组包前两字节为终端参数总长度
		byte[] data1 = new byte[count + 2];
		// For example, two parameters with ordinals 1 and 4 give 00 02 01 04.
		data1[0] = (byte) (count / 256);
		data1[1] = (byte) (count % 256);
		System.arraycopy(keyIndex, 0, data1, 2, keyIndex.length);

		CommandResult cmdret = cardReaderCore.readTerminalParams(data1);
		if (cmdret != null && cmdret.status == 0) {
			logger.debug("数据批量上传成功");
			byte[] paramData = null;
			if (cmdret.paramData != null) {

				result = new HashMap<DeviceParamter, String>();
				
				String uploadDatastr = HexUtil.bytesToHex(cmdret.paramData, 0, cmdret.paramData.length);
				logger.debug("终端参数: " + uploadDatastr);
				count = cmdret.paramData[0] ;
				logger.debug("获得有效终端参数项数: " + count);
				
				int index = 1;
				// The first entry is read before the loop, which then handles the remaining count
				// minus one entries.
				DeviceParamter keyIndex1 = DeviceParamter.values()[cmdret.paramData[index++]];
				int paramLen = (cmdret.paramData[index++] & 0xFF) * 256
						+ (cmdret.paramData[index++] & 0xFF);
				paramData = new byte[paramLen];
				System.arraycopy(cmdret.paramData, index, paramData, 0, paramLen);
				index += paramLen;
				try {
					uploadDatastr = new String(paramData, "GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					uploadDatastr = null;
				}
				result.put(keyIndex1, uploadDatastr );
				
				for (int i = 0; i < count -1 ; i++) {
					DeviceParamter keyIndex2 = DeviceParamter.values()[cmdret.paramData[index]];
						paramLen = (cmdret.paramData[index + 1] & 0xFF) * 256
							+ (cmdret.paramData[index + 2] & 0xFF);
					paramData = new byte[paramLen];
					index += 3;
					System.arraycopy(cmdret.paramData, index, paramData, 0, paramLen);
					index += paramLen;
					try {
						uploadDatastr = new String(paramData, "GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					result.put(keyIndex2, uploadDatastr );
				}

				logger.debug("result: " + uploadDatastr);
			}
			return result;

		} else {
			logger.debug("数据批量上传失败");
		}
		return result;
	}

	/**
	 * 将int转换为byte数组的方法
	 * 
	 * @param value
	 *            int
	 * @return byte[]
	 * 
	 */
	private byte[] toBase255Bytes(int value) {
		byte[] bytes = new byte[4];
		int temp;
		// Splits value into base-255 digits, highest first, and subtracts one power of 255 for
		// each nonzero digit. For example, 300 gives 0, 0, 1, 45, since 300 = 255 + 45.
		bytes[0] = (byte) (value / (255 * 255 * 255));
		if (bytes[0] > 0) {
			temp = value - 255 * 255 * 255;
		} else {
			temp = value;
		}

		bytes[1] = (byte) (temp / (255 * 255));
		if (bytes[1] > 0) {
			temp = temp - 255 * 255;
		}

		bytes[2] = (byte) (temp / 255);
		if (bytes[2] > 0) {
			temp = temp - 255;
		}

		bytes[3] = (byte) temp;

		return bytes;
	}
	
	@Override
	public void add(int type, int index, byte[] data) {
		// The key is type then index, each as four bytes from toBase255Bytes. getValue and remove
		// build the key the same way, so all three must stay in step.
		byte[] tmp = new byte[2*4];
		byte[] temp2 = toBase255Bytes(type);
		byte[] temp3 = toBase255Bytes(index);
		System.arraycopy(temp2, 0, tmp, 0, 4);
		System.arraycopy(temp3, 0, tmp, 4, 4);
		
		// Store write packet: a two-byte length counting from byte 2, op 1, a two-byte length of
		// key plus data, the 8-byte key, then data. For example, 4 data bytes give 17 bytes
		// starting 00 0F 01 00 0C.
		byte[] dataByte = new byte[2 + 3 + 8 + data.length];
		dataByte[0] = (byte) ((dataByte.length - 2) / 256);
		dataByte[1] = (byte) ((dataByte.length - 2) % 256);
		dataByte[2] = 1;
		dataByte[3] = (byte) ((data.length+8) / 256);
		dataByte[4] = (byte) ((data.length+8) % 256);
		System.arraycopy(tmp, 0, dataByte, 5, tmp.length);
		System.arraycopy(data, 0, dataByte, 13, data.length);

		CommandResult cmdret = cardReaderCore.writeStore(dataByte);
		if (cmdret != null && cmdret.status == 0) {
			logger.debug("添加数据成功");
		} else {
			logger.debug("添加数据失败");
		}
	}

	@Override
	public byte[] getValue(int type, int index) {
		byte[] result = null;
		byte[] tmp = new byte[2*4];
		byte[] temp2 = toBase255Bytes(type);
		byte[] temp3 = toBase255Bytes(index);
		System.arraycopy(temp2, 0, tmp, 0, 4);
		System.arraycopy(temp3, 0, tmp, 4, 4);
		
		// Same key layout with op 2 and no data. Returns the stored bytes, or null when the
		// command fails.
		byte[] dataByte = new byte[2 + 3 + 8];
		dataByte[0] = (byte) ((dataByte.length - 2) / 256);
		dataByte[1] = (byte) ((dataByte.length - 2) % 256);
		dataByte[2] = 2;
		dataByte[3] = 0;
		dataByte[4] = (byte) 8;
		System.arraycopy(tmp, 0, dataByte, 5, tmp.length);

		CommandResult cmdret = cardReaderCore.readStore(dataByte);
		if (cmdret != null && cmdret.status == 0) {
			result = cmdret.storeValue;
			logger.debug("获取数据成功");
		} else {
			logger.debug("获取数据失败");
		}
		return result;
	}

	@Override
	public void initStore() {
		// The result is only logged.
		CommandResult cmdret = cardReaderCore.initStore();
		if (cmdret != null && cmdret.status == 0) {
			logger.debug("初始化存储器成功");
		} else {
			logger.debug("初始化存储器失败");
		}
	}

	@Override
	public boolean remove(int type, int index) {
		boolean isSuccess = true;
		byte[] tmp = new byte[2*4];
		byte[] temp2 = toBase255Bytes(type);
		byte[] temp3 = toBase255Bytes(index);
		System.arraycopy(temp2, 0, tmp, 0, 4);
		System.arraycopy(temp3, 0, tmp, 4, 4);
		
		// Op 3 with the same key and no data, sent through writeStore like add.
		byte[] dataByte = new byte[2 + 3 + 8];
		dataByte[0] = (byte) ((dataByte.length - 2) / 256);
		dataByte[1] = (byte) ((dataByte.length - 2) % 256);
		dataByte[2] = 3;
		dataByte[3] = 0;
		dataByte[4] = (byte) 8;
		System.arraycopy(tmp, 0, dataByte, 5, tmp.length);

		CommandResult  cmdret = cardReaderCore.writeStore(dataByte);
		if (cmdret != null && cmdret.status == 0) {
			logger.debug("删除数据成功");
		} else {
			logger.debug("删除数据失败");
			isSuccess= false;
		}
		return isSuccess;
	}

	@Override
	public boolean hasPinKeyboard() {
		return false;
	}

	@Override
	public byte[] transPin(byte[] pinblock, byte[] account) {
		byte[] dataByte = new byte[2 + pinblock.length + 1 + 1 + account.length];
		dataByte[0] = (byte) ((pinblock.length + 1 + 1 + account.length) / 0xff);
		dataByte[1] = (byte) ((pinblock.length + 1 + 1 + account.length) % 0xff);
		dataByte[2] = (byte) pinblock.length;
		System.arraycopy(pinblock, 0, dataByte, 3, pinblock.length);
		dataByte[2 + pinblock.length + 1] = ((byte) account.length);
		System.arraycopy(account, 0, dataByte, 2 + pinblock.length + 2,
				account.length);

		// Returns the result's transPinResult whenever a result comes back, even with a non-zero
		// status, and null when none does.
		CommandResult cmdret = cardReaderCore.transPin(pinblock, account);
		if (cmdret != null && cmdret.status == 0) {
			logger.debug("transPin成功");
			logger.debug("cmdret.transPin: "+ HexUtil.bytesToHex(cmdret.transPinResult, 0, cmdret.transPinResult.length));
		} else {
			logger.debug("transPin失败");
		}
		return cmdret != null ? cmdret.transPinResult : null;
	}
	
}

/*
 * Adapts a WP30 terminal, reached through a Wp30Connector, to the MposDevice interface. Every
 * device operation follows one pattern: build a request object, serialize it, send it, block on
 * receive, and deserialize the reply into the matching response type. A return code of "00", or no
 * code at all, counts as success; any other code is looked up in ErrorCodeTable and logged. The
 * single connector field is the only shared state: each call checks it for null first, any
 * exception calls connector.handleClosed(), and disconnect clears it, so later calls fall back to
 * null, false or -1. The LCD, card reader, printer and store accessors pass that same connector to
 * new wrapper objects instead of querying the device here.
 */
package com.calmeto.mpos.support.wp30;

import android.annotation.SuppressLint;
import android.util.Log;

import com.zallalin.telephone.protocol.pos.entity.EMVParameterOperaterType;
import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.MPosCardReader;
import com.calmeto.mpos.support.MposDevice;
import com.calmeto.mpos.support.MposLCD;
import com.calmeto.mpos.support.MposPrinter;
import com.calmeto.mpos.support.MposStore;
import com.calmeto.mpos.support.MposWorkingKeyType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ByteUtils;
import unnamed.PrinterStatusRequest;
import unnamed.PrinterStatusResponse;
import unnamed.GetParamsRequest;
import unnamed.TagValueResponse;
import unnamed.MerchantInfoMessage;
import unnamed.ReportResponse;
import unnamed.PrintDataMessage;
import unnamed.NotifyResponse;
import unnamed.ErrorCodeTable;
import unnamed.Wp30Connector;
import unnamed.MacRequest;
import unnamed.MacResponse;
import unnamed.CardDataRequest;
import unnamed.SimpleResponse;
import unnamed.CardInfoRequest;
import unnamed.MinimalResponse;
import unnamed.ReadyRequest;
import unnamed.TransactionResponse;
import unnamed.ClearRequest;
import unnamed.RetryResponse;

public class WP30Device implements MposDevice {
	/**
	 * Null either because the object was built with null or because disconnect cleared it. Every
	 * method checks it before touching the device and takes a log-and-return branch when it is
	 * null.
	 */
	private Wp30Connector connector;

	/**
	 * No null check is made. Passing null leaves the object permanently in the not-connected
	 * state, because only the constructor ever assigns a non-null connector.
	 */
	public WP30Device(Wp30Connector connector) {
		this.connector = connector;
	}

	/**
	 * 返回设备日期时间
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public Date getDeviceDate() {

		// Reads the clock by sending the initialisation request and parsing the auth-code field of
		// the reply with the 14-character pattern yyyyMMddHHmmss. Null comes back when there is no
		// connector, the return code is not "00", the field is absent, or anything throws. A reply
		// that does not match the pattern raises a ParseException inside the try, so it also ends
		// in handleClosed.
		Date date = null;
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
		} else {
			try {
				Log.i(this.getClass().getSimpleName(), "-------" + "返回设备日期时间" + "(设备初始化（01H）)" + "-------");

				ReadyRequest readyRequest = new ReadyRequest();
				byte[] readyRequestData = readyRequest.serialize();
				connector.send(readyRequestData);

				byte[] readyResponseData = connector.receive();
				TransactionResponse tradeResp = new TransactionResponse();
				tradeResp.deserialize(readyResponseData);
				// A missing return code passes this test and is treated as success. Every method
				// in this class applies the same rule to its own response type.
				if (tradeResp.getReturnCode() != null && !"00".equals(tradeResp.getReturnCode())) {
					String errMsg = ErrorCodeTable.getMessages().get(tradeResp.getReturnCode());
					Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + errMsg);
				} else {
					
					// The device time is taken from the auth-code field of the transaction-style
					// reply, not from a dedicated date field.
					String deviceDate = tradeResp.getAuthCode();
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

					if (deviceDate != null) {
						// SimpleDateFormat is lenient by default, so out-of-range fields roll over
						// instead of failing; a month value of 13, for example, becomes January of
						// the following year.
						date = sdf.parse(deviceDate);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a parse error, is handled as a broken link: the connector
				// is told it closed, while this object's connector field stays set.
				connector.handleClosed();
			}
		}
		return date;
	}

	/**
	 * 设置设备日期时间
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void setDeviceDate(Date date) {
		// Formats the date with the same pattern getDeviceDate parses and sends it as the title of
		// a parameter-update message. The reply code is only logged, so the caller gets no signal
		// of success or failure.
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
		} else {
			try {
				Log.i(this.getClass().getSimpleName(), "-------" + "设置设备日期时间" + "(更新终端参数（03H）)" + "-------");

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				String dateStr = sdf.format(date);

				PrintDataMessage pdm = new PrintDataMessage();
				pdm.setTitle(dateStr);

				byte[] pdmData = pdm.serialize();
				connector.send(pdmData);

				byte[] nrData = connector.receive();
				NotifyResponse nr = new NotifyResponse();
				nr.deserialize(nrData);
				if (nr.getReturnCode() != null && !"00".equals(nr.getReturnCode())) {
					String errMsg = ErrorCodeTable.getMessages().get(nr.getReturnCode());
					Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + errMsg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				connector.handleClosed();
			}
		}

	}

	/**
	 * Sends the same initialisation request as getDeviceDate, so each call makes its own round
	 * trip. The serial number is taken from the trace-number field of the reply.
	 */
	@Override
	public String getDeviceSn() {
		String fid = null;
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
		} else {
			try {
				Log.i(this.getClass().getSimpleName(), "-------" + "返回设备SN号" + "(设备初始化（01H）)" + "-------");

				ReadyRequest readyRequest = new ReadyRequest();
				byte[] readyRequestData = readyRequest.serialize();
				connector.send(readyRequestData);

				byte[] readyResponseData = connector.receive();
				TransactionResponse tradeResp = new TransactionResponse();
				tradeResp.deserialize(readyResponseData);
				if (tradeResp.getReturnCode() != null && !"00".equals(tradeResp.getReturnCode())) {
					String errMsg = ErrorCodeTable.getMessages().get(tradeResp.getReturnCode());
					Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + errMsg);
				} else {
					fid = tradeResp.getTraceNo();
					// An empty field is folded into null, so callers only have to test for null.
					if (fid == null || "".equals(fid)) {
						fid = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				connector.handleClosed();
			}
		}

		return fid;
	}

	/**
	 * Has no logic of its own; it delegates to disconnect.
	 */
	@Override
	public void destory() {
		disconnect();
	}

	/**
	 * Closes the link and drops the reference. A second call only logs and skips the close, and
	 * every other method afterwards takes its not-connected branch.
	 */
	@Override
	public void disconnect() {
		Log.i(this.getClass().getSimpleName(), "-------" + "断开蓝牙连接" + "-------");
		if (connector != null) {
			connector.disconnect();
			connector = null;
		}
	}

	/**
	 * Fetches several parameters in one round trip. Each DeviceParamter is mapped to a device tag
	 * with WP30TransForm, the tag list is sent, and the reply values are mapped back to
	 * DeviceParamter keys. A null list sends an empty tag list. Returns null when disconnected, on
	 * a non-"00" code, or on any exception.
	 */
	@Override
	public Map<DeviceParamter, String> getParameters(List<DeviceParamter> paramters) {
		Map<DeviceParamter, String> paramWithValue = null;
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
		} else {
			try {
				WP30TransForm transForm = new WP30TransForm();

				Log.i(this.getClass().getSimpleName(), "-------" + "返回设备参数值,批量(读取终端参数04)" + "-------");

				GetParamsRequest gpr = new GetParamsRequest();

				ArrayList<Integer> paramWpTags = new ArrayList<Integer>();
				if (paramters != null) {
					int paramresSize = paramters.size();
					for (int i = 0; i < paramresSize; i++) {
						paramWpTags.add(transForm.tranDeviceParamter(paramters.get(i)));
					}
				}

				gpr.setParamIndexes(paramWpTags);

				byte[] gprData = gpr.serialize();
				connector.send(gprData);
				byte[] gprResponseData = connector.receive();
				TagValueResponse tvr = new TagValueResponse(paramWpTags);
				tvr.deserialize(gprResponseData);

				if (tvr.getReturnCode() != null && !"00".equals(tvr.getReturnCode())) {
					String errMsg = ErrorCodeTable.getMessages().get(tvr.getReturnCode());
					Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + errMsg);
				} else {
					Map<Integer, String> values = tvr.getValues();
					paramWithValue = new HashMap<DeviceParamter, String>();
					// Only tags present in the decoded values reach the result. Because values is
					// keyed by tag, a parameter requested twice yields a single entry.
					for (Map.Entry<Integer, String> entry : values.entrySet()) {
						paramWithValue.put(transForm.tagToDeviceParamter(entry.getKey()), entry.getValue());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				connector.handleClosed();
				// The map may already exist when a translation in the loop throws, so it is reset
				// here to ensure a partly filled map is never returned.
				paramWithValue = null;
			}
		}
		return paramWithValue;

	}

	/**
	 * Single-parameter form of getParameters. One tag is sent and its value is looked up by that
	 * same tag, so a tag missing from the reply gives null, exactly as a failure does.
	 */
	@Override
	public String getParameter(DeviceParamter parameter) {
		String value = null;
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
		} else {
			try {
				WP30TransForm transForm = new WP30TransForm();

				Log.i(this.getClass().getSimpleName(), "-------" + "返回设备参数值(读取终端参数04)" + "-------");

				GetParamsRequest gpr = new GetParamsRequest();

				ArrayList<Integer> paramWpTags = new ArrayList<Integer>();

				int paramWpTag = transForm.tranDeviceParamter(parameter);
				paramWpTags.add(paramWpTag);

				gpr.setParamIndexes(paramWpTags);

				byte[] gprData = gpr.serialize();
				connector.send(gprData);
				byte[] gprResponseData = connector.receive();
				TagValueResponse tvr = new TagValueResponse(paramWpTags);
				tvr.deserialize(gprResponseData);
				if (tvr.getReturnCode() != null && !"00".equals(tvr.getReturnCode())) {
					String errMsg = ErrorCodeTable.getMessages().get(tvr.getReturnCode());
					Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + errMsg);
				} else {
					Map<Integer, String> values = tvr.getValues();
					value = values.get(paramWpTag);
				}

			} catch (Exception e) {
				e.printStackTrace();
				connector.handleClosed();
				value = null;
			}
		}
		return value;
	}

	/**
	 * Translates every entry to a tag and sends them all as the extra fields of one
	 * parameter-update message, the message type setDeviceDate also uses. A null map throws at
	 * entrySet inside the try and so ends in handleClosed. Failures are logged and never reported
	 * to the caller.
	 */
	@Override
	public void addParameters(Map<DeviceParamter, String> params) {
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
		} else {
			try {
				WP30TransForm transForm = new WP30TransForm();

				Log.i(this.getClass().getSimpleName(), "-------" + " 添加设备参数,批量(更新终端参数（03H）)" + "-------");

				PrintDataMessage pdm = new PrintDataMessage();

				// Keyed by tag, so two parameters that translate to the same tag keep only the
				// value written last in the map's iteration order.
				Map<Integer, String> paramWpTags = new HashMap<Integer, String>();

				for (Map.Entry<DeviceParamter, String> entries : params.entrySet()) {
					paramWpTags.put(transForm.tranDeviceParamter(entries.getKey()), entries.getValue());
				}

				pdm.setExtraFields(paramWpTags);
				byte[] dmData = pdm.serialize();
				connector.send(dmData);

				byte[] dmResponseData = connector.receive();
				NotifyResponse pdmResponse = new NotifyResponse();
				pdmResponse.deserialize(dmResponseData);

				if (pdmResponse.getReturnCode() != null && !"00".equals(pdmResponse.getReturnCode())) {
					String errMsg = ErrorCodeTable.getMessages().get(pdmResponse.getReturnCode());
					Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + errMsg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				connector.handleClosed();
			}
		}

	}

	/**
	 * Single-entry form of addParameters, with the same log-only handling of the reply code.
	 */
	@Override
	public void addParameter(DeviceParamter param, String value) {
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
		} else {
			try {
				WP30TransForm transForm = new WP30TransForm();

				Log.i(this.getClass().getSimpleName(), "-------" + "添加设备参数(更新终端参数（03H）)" + "-------");

				PrintDataMessage pdm = new PrintDataMessage();

				Map<Integer, String> paramWpTags = new HashMap<Integer, String>();

				int paramWpTag = transForm.tranDeviceParamter(param);
				paramWpTags.put(paramWpTag, value);

				pdm.setExtraFields(paramWpTags);
				byte[] dmData = pdm.serialize();
				connector.send(dmData);

				byte[] dmResponseData = connector.receive();
				NotifyResponse pdmResponse = new NotifyResponse();
				pdmResponse.deserialize(dmResponseData);

				if (pdmResponse.getReturnCode() != null && !"00".equals(pdmResponse.getReturnCode())) {
					String errMsg = ErrorCodeTable.getMessages().get(pdmResponse.getReturnCode());
					Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + errMsg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				connector.handleClosed();
			}
		}

	}

	/**
	 * Gets the number from the device by sending a clear request and reading the retry-count field
	 * of the reply.
	 */
	@Override
	public int getIncreaseFlowNo() {
		int no = -1;
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
		} else {
			try {
				Log.i(this.getClass().getSimpleName(), "-------" + "自增流水号" + "-------");

				ClearRequest cr = new ClearRequest();
				byte[] crData = cr.serialize();
				connector.send(crData);

				byte[] rtData = connector.receive();
				RetryResponse rr = new RetryResponse();
				rr.deserialize(rtData);

				if (rr.getReturnCode() != null && !"00".equals(rr.getReturnCode())) {
					String errMsg = ErrorCodeTable.getMessages().get(rr.getReturnCode());
					Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + errMsg);
				} else {
					// The count is read only when the return code is "00" or absent. Otherwise
					// -1 comes back, as it does when there is no connector or an exception occurred.
					no = rr.getRetryCount();
				}

			} catch (Exception e) {
				e.printStackTrace();
				connector.handleClosed();
				no = -1;
			}
		}
		return no;
	}

	/**
	 * Builds a fresh wrapper over the current connector on every call without querying the device,
	 * so a non-null result only means a connector was set.
	 */
	@Override
	public MposLCD getLCD() {
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
			return null;
		} else {
			return new WP30LCD(connector);
		}

	}

	/**
	 * Same rule as getLCD: a new card-reader wrapper over the current connector, or null after
	 * disconnect.
	 */
	@Override
	public MPosCardReader getMposCardReader() {
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
			return null;
		} else {
			return new WP30CardReader(connector);
		}
	}

	/**
	 * Queries the printer status. Returns true only when the return code is "00" or missing and
	 * the status byte is zero; status 0 gives true and status 1 gives false. No connector, or any
	 * exception, gives false.
	 */
	@Override
	public boolean hasPrinter() {
		boolean res = true;
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
			res = false;
		} else {
			try {
				Log.i(this.getClass().getSimpleName(), "-------" + "是否支持打印机(查询打印机状态（15H）)" + "-------");

				PrinterStatusRequest statusRequest = new PrinterStatusRequest();
				byte[] statusRequestData = statusRequest.serialize();
				connector.send(statusRequestData);
				byte[] statusResponseData = connector.receive();
				PrinterStatusResponse printerStatusResponse = new PrinterStatusResponse();
				printerStatusResponse.deserialize(statusResponseData);
				if (printerStatusResponse.getReturnCode() != null
						&& !"00".equals(printerStatusResponse.getReturnCode())) {
					String errMsg = ErrorCodeTable.getMessages().get(printerStatusResponse.getReturnCode());
					Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + errMsg);
					res = false;
				} else {
					// Wrapping the byte in a one-element array and comparing it with new byte[1]
					// amounts to testing that the status equals zero.
					if (!Arrays.equals(
							new byte[] { printerStatusResponse.getStatus() }, new byte[1])) {
						res = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				connector.handleClosed();
				res = false;
			}
		}
		return res;
	}

	/**
	 * Answered without contacting the device: true whenever a connector is set.
	 */
	@Override
	public boolean hasPinKeyboard() {
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Same rule as hasPinKeyboard: true whenever a connector is set, with no device query.
	 */
	@Override
	public boolean hasLCD() {
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
			return false;
		} else {
			return true;
		}

	}

	/**
	 * A new printer wrapper per call. hasPrinter, not this method, is the one that checks the
	 * printer status.
	 */
	@Override
	public MposPrinter getPrinter() {
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
			return null;
		} else {
			return new WP30Printer(connector);
		}
	}

	/**
	 * A new store wrapper over the current connector, or null after disconnect.
	 */
	@Override
	public MposStore getStore() {
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
			return null;
		} else {
			return new WP30Store(connector);
		}
	}

	/**
	 * Sends the encrypted key and its check value in one field of a key-download message, with the
	 * field chosen by key type: MAC keys go into the terminal-id field and PIN keys into the
	 * merchant-id field. Any other key type sends the message with neither field set, and the
	 * result still depends only on the reply code.
	 */
	@Override
	public boolean loadWorkingKey(MposWorkingKeyType keyType, byte[] keyCut, byte[] checkData) {
		boolean res = true;
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
			res = false;
		} else {
			try {
				Log.i(this.getClass().getSimpleName(), "-------" + "加载工作密钥(下发密钥密文（02H）)" + "-------");

				MerchantInfoMessage mim = new MerchantInfoMessage();

				if (MposWorkingKeyType.MAC_KEY == keyType) {
					// The field holds the hex text of keyCut followed directly by that of
					// checkData, with no separator between them.
					mim.setTerminalId(ByteUtils.toCompactHex(keyCut)
							+ ByteUtils.toCompactHex(checkData));
				} else if (MposWorkingKeyType.PIN_KEY == keyType) {
					mim.setMerchantId(ByteUtils.toCompactHex(keyCut)
							+ ByteUtils.toCompactHex(checkData));
				}
				byte[] mimData = mim.serialize();
				connector.send(mimData);

				byte[] dmResponseData = connector.receive();
				ReportResponse reportResponse = new ReportResponse();
				reportResponse.deserialize(dmResponseData);
				if (reportResponse.getReturnCode() != null && !"00".equals(reportResponse.getReturnCode())) {
					String errMsg = ErrorCodeTable.getMessages().get(reportResponse.getReturnCode());
					Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + errMsg);
					res = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				connector.handleClosed();
				res = false;
			}
		}
		return res;
	}

	/**
	 * Uses the same key-download message as loadWorkingKey, but the master key and its check
	 * value, concatenated as hex, go into the remark field. Returns true only for a "00" or
	 * missing return code.
	 */
	@Override
	public boolean loadMasterKey(byte[] keyCut, byte[] checkData) {
		boolean res = true;
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
			res = false;
		} else {
			try {
				Log.i(this.getClass().getSimpleName(), "-------" + "加载主密钥2(下发密钥密文（02H）)" + "-------");

				MerchantInfoMessage mim = new MerchantInfoMessage();

				mim.setRemark(ByteUtils.toCompactHex(keyCut)
						+ ByteUtils.toCompactHex(checkData));
				byte[] mimData = mim.serialize();
				connector.send(mimData);

				byte[] dmResponseData = connector.receive();
				ReportResponse reportResponse = new ReportResponse();
				reportResponse.deserialize(dmResponseData);
				if (reportResponse.getReturnCode() != null && !"00".equals(reportResponse.getReturnCode())) {
					String errMsg = ErrorCodeTable.getMessages().get(reportResponse.getReturnCode());
					Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + errMsg);
					res = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				connector.handleClosed();
				res = false;
			}
		}
		return res;
	}

	/**
	 * Single-argument variant in which only the encrypted key, as hex, goes into the remark field.
	 * On success it returns the four-byte array allocated at entry, unchanged. Null signals no
	 * connector, a non-"00" code, or an exception.
	 */
	@Override
	public byte[] loadMasterKey(byte[] cipherCUT) {
		byte[] res = new byte[4];
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
			res = null;
		} else {
			try {
				Log.i(this.getClass().getSimpleName(), "-------" + "加载主密钥(下发密钥密文（02H）)" + "-------");

				MerchantInfoMessage mim = new MerchantInfoMessage();

				String cutstr = ByteUtils.toCompactHex(cipherCUT);
				mim.setRemark(cutstr);
				byte[] mimData = mim.serialize();
				connector.send(mimData);

				byte[] dmResponseData = connector.receive();
				ReportResponse reportResponse = new ReportResponse();
				reportResponse.deserialize(dmResponseData);
				if (reportResponse.getReturnCode() != null && !"00".equals(reportResponse.getReturnCode())) {
					String errMsg = ErrorCodeTable.getMessages().get(reportResponse.getReturnCode());
					Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + errMsg);
					res = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				connector.handleClosed();
				res = null;
			}
		}
		return res;
	}

	/**
	 * Makes no device round trip. It reports the connector's own connection state, and false once
	 * disconnect has run.
	 */
	@Override
	public boolean isAlive() {
		boolean res = true;
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
			res = false;
		} else {
			res = connector.isConnected();
		}
		return res;
	}

	/**
	 * Sends capk as the hex payload of an EMV public-key message marked with the add-one operator
	 * type and reads a minimal response. Returns true only for a "00" or missing code; no
	 * connector or any exception gives false.
	 */
	@Override
	public boolean addPulbicKey(byte[] rid, byte[] capk) {
		boolean res = true;
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
			res = false;
		} else {
			try {
				Log.i(this.getClass().getSimpleName(), "-------" + "添加公钥(EMV设置IC卡公钥参数（51H）)" + "-------");

				CardInfoRequest cir = new CardInfoRequest();

				cir.setOperatorType(EMVParameterOperaterType.AddOneAid);
				cir.setPayload(ByteUtils.toCompactHex(capk));

				byte[] cirData = cir.serialize();

				connector.send(cirData);

				byte[] minimalResponseData = connector.receive();
				MinimalResponse mr = new MinimalResponse();
				mr.deserialize(minimalResponseData);

				if (mr.getReturnCode() != null && !"00".equals(mr.getReturnCode())) {
					String errMsg = ErrorCodeTable.getMessages().get(mr.getReturnCode());
					Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + errMsg);
					res = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				connector.handleClosed();
				res = false;
			}
		}

		return res;
	}

	/**
	 * Sends the EMV public-key message with the clear operator type and no payload set, and judges
	 * the result the same way as addPulbicKey.
	 */
	@Override
	public boolean clearAllCAPublicKey(byte[] rid) {
		boolean res = true;
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
			res = false;
		} else {
			try {
				Log.i(this.getClass().getSimpleName(), "-------" + "清空所有公钥(EMV设置IC卡公钥参数（51H）)" + "-------");

				CardInfoRequest cdr = new CardInfoRequest();

				cdr.setOperatorType(EMVParameterOperaterType.ClearTerminalAid);

				byte[] cdrData = cdr.serialize();

				connector.send(cdrData);

				byte[] minimalResponseData = connector.receive();
				MinimalResponse mr = new MinimalResponse();
				mr.deserialize(minimalResponseData);

				if (mr.getReturnCode() != null && !"00".equals(mr.getReturnCode())) {
					String errMsg = ErrorCodeTable.getMessages().get(mr.getReturnCode());
					Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + errMsg);
					res = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				connector.handleClosed();
				res = false;
			}
		}
		return res;
	}

	/**
	 * Counterpart of clearAllCAPublicKey on the AID message type. The reply is decoded as a
	 * SimpleResponse instead of a MinimalResponse, and the same clear operator constant is used
	 * for both.
	 */
	@Override
	public boolean clearAllAID() {
		boolean res = true;
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
			res = false;
		} else {
			try {
				Log.i(this.getClass().getSimpleName(), "-------" + "清空应用ID(EMV设置AID参数（50H）)" + "-------");

				CardDataRequest cdr = new CardDataRequest();

				cdr.setOperatorType(EMVParameterOperaterType.ClearTerminalAid);

				byte[] cdrData = cdr.serialize();

				connector.send(cdrData);

				byte[] simpleResponseData = connector.receive();
				SimpleResponse sr = new SimpleResponse();
				sr.deserialize(simpleResponseData);

				if (sr.getReturnCode() != null && !"00".equals(sr.getReturnCode())) {
					String errMsg = ErrorCodeTable.getMessages().get(sr.getReturnCode());
					Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + errMsg);
					res = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				connector.handleClosed();
				res = false;
			}
		}
		return res;
	}

	/**
	 * Sends the data as the hex payload of a security-processing request, built with constructor
	 * argument false and flag "1". The result is the MAC bytes carried in the reply.
	 */
	@Override
	public byte[] calMac(byte[] cipherData) {
		byte[] res = null;
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
			res = null;
		} else {
			try {
				Log.i(this.getClass().getSimpleName(), "-------" + "计算报文MAC值(数据安全处理（14H）)" + "-------");

				MacRequest mr = new MacRequest(false);

				mr.setPayload(ByteUtils.toCompactHex(cipherData));
				mr.setFlag("1");

				byte[] mrData = mr.serialize();

				connector.send(mrData);

				byte[] macResponseData = connector.receive();
				MacResponse macResponse = new MacResponse();
				macResponse.deserialize(macResponseData);

				if (macResponse.getReturnCode() != null && !"00".equals(macResponse.getReturnCode())) {
					String errMsg = ErrorCodeTable.getMessages().get(macResponse.getReturnCode());
					Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + errMsg);
					res = null;
				} else {
					// The caller gets the MAC the device returned. A non-"00" return code or any
					// exception yields null.
					res = macResponse.getMac();
				}
			} catch (Exception e) {
				e.printStackTrace();
				connector.handleClosed();
				res = null;
			}
		}
		return res;
	}
	
	/**
	 * Adds one AID entry by sending the ICC parameter bytes as the hex payload of the AID message
	 * with the add-one operator type. This is the same message clearAllAID uses with the clear
	 * type. Returns false when disconnected, on a non-"00" code, or on any exception.
	 */
	@Override
	public boolean addICCParameter(byte[] iCCObj) {
		boolean res = true;
		if (connector == null) {
			Log.e(this.getClass().getSimpleName(), "设备未连接");
			res = false;
		} else {
			try {
				Log.i(this.getClass().getSimpleName(), "-------"
						+ "添加IC卡参数(EMV设置AID参数（50H）)" + "-------");

				CardDataRequest cdr = new CardDataRequest();

				cdr.setOperatorType(EMVParameterOperaterType.AddOneAid);
				cdr.setPayload(ByteUtils.toCompactHex(iCCObj));

				byte[] cdrData = cdr.serialize();

				connector.send(cdrData);

				byte[] simpleResponseData = connector.receive();
				SimpleResponse sr = new SimpleResponse();
				sr.deserialize(simpleResponseData);

				if (sr.getReturnCode() != null
						&& !"00".equals(sr.getReturnCode())) {
					String errMsg = ErrorCodeTable.getMessages().get(
							sr.getReturnCode());
					Log.i(this.getClass().getSimpleName(), "返回信息不成功:" + errMsg);
					res = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				connector.handleClosed();
				res = false;
			}
		}
		return res;
	}

}

/*
 * Runs an EMV chip transaction through ArqEmvLib and turns its results into
 * WtCallback.WtEmvExecCallback calls. startTrans builds an EmvParam and starts the library; events
 * come back on receiverListener, which wraps each one in a numbered Message for handler. Handler
 * codes 1 to 7 open a dialog or the PIN step, and code 8 clears running and passes the EmvReturn
 * to handleEmvReturn. When the card asks to go online, collectEmvData fills transData and calls
 * onEmvRequestOnline, and the host reply comes back through finishOnline, which restarts the
 * library with the same EmvParam. The running flag keeps a new start or online reply out while a
 * step is active.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.talmeria.arqII.ArqEmvLib;
import android.talmeria.arqII.ArqEncryption;
import android.talmeria.arqII.ArqMessage;
import android.talmeria.arqII.ArqPinLib;
import android.talmeria.arqII.ArqReceiverListener;
import android.talmeria.arqII.ArqService;
import android.talmeria.arqII.CandidateList;
import android.talmeria.arqII.CertConfirmContent;
import android.talmeria.arqII.DialogContent;
import android.talmeria.arqII.EmvParam;
import android.talmeria.arqII.EmvReturn;
import android.talmeria.arqII.IssRefContent;
import android.talmeria.arqII.PinInputContent;

import com.talmeria.sdk.iii.WtCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EmvTransactionManager {

	private String logTag = "EmvExecTask";

	private boolean debug = true;

	private Context context;
	private EmvParam emvParam;

	private ArqEncryption encryption;

	/**
	 * Set by startTrans: 0 selects trackEncrypt, 49 or 66 select commTrackEncrypt with
	 * algorithmPara as a hex key, and any other id leaves trackData null when encryptTrack is on.
	 */
	int algorithmId = 0;

	String algorithmPara;

	boolean encryptTrack;
	private WtCallback.WtEmvExecCallback callback;
	private ArqService service;

	/**
	 * Field initialisers such as handler and receiverListener run before this body, so
	 * receiverListener is already set when it is passed to ArqEmvLib.
	 */
	public EmvTransactionManager(Context context, ArqService service, ArqEncryption encryption) {
		this.context = context;
		emvParam = new EmvParam();
		this.encryption = encryption;

		this.service = service;
		emvLib = new ArqEmvLib(context, service, receiverListener);
		transData = new TrackData();
	}

	/**
	 * Reused across transactions; collectEmvData overwrites every field on each successful pass.
	 */
	public TrackData transData;

	/**
	 * Tags fetched as one block in collectEmvData and handleEmvReturn and handed on as hex or
	 * bytes.
	 */
	private int[] emvTagList(){
		return new int[] { 0x9F26, 0x9F27, 0x9F10,
				0x9F37, 0x9F36, 0x95,
				0x9A, 0x9C, 0x9F02,
				0x5F2A, 0x82, 0x9F1A,
				0x9F03, 0x9F33, 0x9F34,
				0x9F35, 0x9F1E, 0x84,
				0x9F09, 0x9F41 };
	}

	/**
	 * Created with no Looper argument, so messages run on the thread that constructs this manager.
	 * Codes 1 to 7 open the matching dialog or PIN step; 8 ends the running phase and handles the
	 * result.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (debug)
				Log.d(logTag, "mHandler  Message  = " + msg.what);

			switch (msg.what) {
			case 1:
				new DialogInfoActivity(
						context, (DialogContent) bundle.getParcelable("object"), service);
				break;
			case 2:
				new CDialogInfoActivity(
						context, (DialogContent) bundle.getParcelable("object"), service);
				break;
			case 3:
				new AccountSelDialogActivity(
						context, bundle.getInt("object"), service);
				break;
			case 4:
				new IssRefDialogActivity(
						context, (IssRefContent) bundle.getParcelable("object"), service);
				break;
			case 5:
				new DialogCandidateListActivity(
						context, (CandidateList) bundle.getParcelable("object"), service);
				break;
			case 6:
				new DialogCertConfirmActivity(
						context, (CertConfirmContent) bundle.getParcelable("object"), service);
				break;
			case 7:
			{
				ArqPinLib pinLib = new ArqPinLib(context, service);
				pinLib.emvPinProcessExe(0, new byte[8]);
			}
				break;
			case 8:
				// Cleared before handleEmvReturn so that finishOnline or startTrans called from
				// its callbacks is accepted.
				running = false;
				EmvReturn emvReturn = (EmvReturn) bundle.getParcelable("EmvReturn");
				handleEmvReturn(emvReturn);
				break;

			}

		}
	};

	/**
	 * Guards startTrans and finishOnline: while true both return without doing anything. Either
	 * call sets it, and only an emv_return message clears it.
	 */
	private boolean running;
	private ArqEmvLib emvLib;

	/**
	 * Asks the library to stop any session in the given mode with the TRAN_OTHER result.
	 */
	public void stopTrans(EmvParam.TransMode mode) {
		emvLib.stopEmv(mode, ArqEmvLib.TransRes.TRAN_OTHER);
	}

	public void startTrans(int algorithmId, String algorithmPara, double amount, EmvParam.TransMode mode, boolean isForceOnline, boolean isRFPboc,
			int transType, boolean encryptTrack, WtCallback.WtEmvExecCallback callback) {

		// A call made while a step is still running is dropped with no callback.
		if (!running) {
			this.algorithmId = algorithmId;
			this.algorithmPara = algorithmPara;
			this.encryptTrack = encryptTrack;
			this.callback = callback;

			running = true;
			stopTrans(mode);

			emvParam = new EmvParam();
			emvParam.setTransMode(mode);

			// Type 1 is a goods sale that requests the amount before the transaction; every other
			// type is an inquiry with no amount.
			if (1 == transType) {
				emvParam.setCash(amount);
				emvParam.setTransReqAmt(EmvParam.TransReqAmt.EMV_TRANS_REQAMT_BFTRANS);
				emvParam.setTransType(EmvParam.TransType.EMV_TRANS_GOODS);
			} else {
				emvParam.setTransReqAmt(EmvParam.TransReqAmt.EMV_TRANS_REQAMT_NO);
				emvParam.setTransType(EmvParam.TransType.EMV_TRANS_INQUIRY);
			}

			// Fourteen digits: four for the year, then two each for month, day, hour, minute and
			// second.
			String datetime = currentTimestamp();
			emvParam.setTime(datetime);
			emvParam.setTransEmvSeq(EmvParam.TransEmvSeq.EMV_PROC_CONTINUE);
			emvParam.setForceOnline(isForceOnline);
			emvParam.setAccounSel(false);

			if (isRFPboc) {
				emvParam.setRfTransId(EmvParam.RfTransId.ONLY_PBOC);
			}

			emvLib.startEmv(emvParam);

		}
	}

	/**
	 * Continues the transaction after the host reply, reusing the EmvParam from startTrans so its
	 * earlier settings stay in force.
	 */
	public void finishOnline(byte[] respCode, byte[] field55, WtCallback.WtEmvExecCallback callback) {
		if (!running) {
			this.callback = callback;
			running = true;

			EmvParam.TransOnlineResult transOnlineResult;

			// A null response code means the host was not reached; parsed codes 00 and 01 give
			// acceptance and issuer referral, everything else denial.
			if (respCode == null) {
				transOnlineResult = EmvParam.TransOnlineResult.EMV_TRANS_ONLINEFAIL;
			} else {

				int state = parseRespCode(respCode);

				if (state < 0) {
					transOnlineResult = EmvParam.TransOnlineResult.EMV_TRANS_ONLINESUCC_DENIAL;
				} else if (state == 1) {
					transOnlineResult = EmvParam.TransOnlineResult.EMV_TRANS_ONLINESUCC_ACCEPT;
				} else if (state == 2) {
					transOnlineResult = EmvParam.TransOnlineResult.EMV_TRANS_ONLINESUCC_ISSREF;
				} else {
					transOnlineResult = EmvParam.TransOnlineResult.EMV_TRANS_ONLINESUCC_DENIAL;
				}
			}

			emvParam.setAuthRespCode(respCode, 0);
			emvParam.setTransOnlineResult(transOnlineResult);
			if (field55 != null) {
				emvParam.setRecvField55(field55, 0, field55.length);
			}
			emvLib.startEmv(emvParam);
		}
	}

	/**
	 * Reads the first two bytes as ASCII digits: "00" gives 1, "01" gives 2, "05" gives 3, "51"
	 * gives 4, and anything else gives -1. The caller maps -1, 3 and 4 to denial. An array shorter
	 * than 2 throws.
	 */
	private int parseRespCode(byte[] codeOfResponse) {

		if (codeOfResponse[0] == 0x30 && codeOfResponse[1] == 0x30) {
			return 1;
		} else if (codeOfResponse[0] == 0x30 && codeOfResponse[1] == 0x31) {
			return 2;
		} else if (codeOfResponse[0] == 0x30 && codeOfResponse[1] == 0x35) {
			return 3;
		} else if (codeOfResponse[0] == 0x35 && codeOfResponse[1] == 0x31) {
			return 4;
		} else {
			return -1;
		}
	}

	/**
	 * Gathers chip data into transData after a result; with isOnline false it also asks the host
	 * to go online, with true it only fills transData. Each failed read or encryption sends
	 * onError and returns false.
	 */
	private boolean collectEmvData(EmvReturn emvReturn, boolean isOnline) {

		boolean ret = true;

		byte[] tempRecv = new byte[512];

		byte[] data = new byte[36];

		int[] tagList = emvTagList();

		// The returned size is reused as the hex length of tempRecv passed to onEmvRequestOnline.
		int emvDataSize = emvLib.getEmvData(tagList.length, tagList, tempRecv, 1000);

		if (emvDataSize < 0) {
			callback.onError(WtCallback.WtEmvExecErrResult.ERR_GET_DATA_FAIL, 0);
			return false;
		}

		// 获取二磁道数据
		int[] labels = new int[] { 0x57 };
		int size = emvLib.getEmvData(1, labels, data, 1000);
		if (size < 0) {
			callback.onError(WtCallback.WtEmvExecErrResult.ERR_GET_DATA_FAIL, 0);
			return false;
		}

		// Drops the first 2 bytes of the reply, so size must be at least 2. For size 21 the copy
		// is 19 bytes, whose 38 hex characters are cut to 37.
		byte[] chipTrack2ByteBuf = new byte[size - 2];
		System.arraycopy(data, 2, chipTrack2ByteBuf, 0, chipTrack2ByteBuf.length);
		String track2 = HexUtil2.bytesToHexRange(data, 2, size - 2);
		if (track2.length() > 37) {
			track2 = track2.substring(0, 37);
		}

		// Despite the name, this holds the track 2 text before its first D.
		String expireDate = trimTrack2(track2);

		// 获取应用失效日期
		labels = new int[] { 0x5F24 };
		size = emvLib.getEmvData(1, labels, data, 1000);
		if (size < 0) {
			callback.onError(WtCallback.WtEmvExecErrResult.ERR_GET_DATA_FAIL, 0);
			return false;
		}

		// The value starts 3 bytes into the reply and is cut to 4 hex characters; it is stored as
		// serial.
		String serial = HexUtil2.bytesToHexRange(data, 3, size - 3);
		if (serial.length() > 4) {
			serial = serial.substring(0, 4);
		}

		// 获取卡序列号
		labels = new int[] { 0x5F34 };
		size = emvLib.getEmvData(1, labels, data, 1000);
		if (size < 0) {
			callback.onError(WtCallback.WtEmvExecErrResult.ERR_GET_DATA_FAIL, 0);
			return false;
		} else {
			if (debug)
				Log.d(logTag, "cardSer =" + HexUtil2.bytesToHexRange(data, 0, size));
		}

		// One byte at offset 3 as hex with a leading 0, so byte 01 gives 001.
		String seqNo = "0" + HexUtil2.bytesToHexRange(data, 3, 1);

		if (encryptTrack) {
			byte[] encTrack2 = new byte[128];
			int recvSize2 = 0;
			// Id 0 encrypts the raw chip bytes; ids 49 and 66 encrypt the hex text with
			// algorithmPara decoded as the key. A negative length from either ends the pass with
			// ERR_TRACK_DATA_ENCRYPT_ERR.
			if (algorithmId == 0) {
				recvSize2 = encryption.trackEncrypt(0, chipTrack2ByteBuf,
						chipTrack2ByteBuf.length, null, 0, encTrack2);

				if (recvSize2 < 0) {
					callback.onError(WtCallback.WtEmvExecErrResult.ERR_TRACK_DATA_ENCRYPT_ERR, recvSize2);
					return false;
				}
				track2 = HexUtil2.bytesToHexRange(encTrack2, 0, recvSize2);
				transData.trackData = track2;
			} else if (algorithmId == 49
					|| algorithmId == 66) {
				byte[] key = HexUtil2.hexToBytes(algorithmPara);
				recvSize2 = encryption.commTrackEncrypt(algorithmId, track2, null,
						key, key.length, encTrack2);

				if (recvSize2 < 0) {
					callback.onError(WtCallback.WtEmvExecErrResult.ERR_TRACK_DATA_ENCRYPT_ERR, recvSize2);
					return false;
				}
				track2 = HexUtil2.bytesToHexRange(encTrack2, 0, recvSize2);
				transData.trackData = track2;
			} else {
				transData.trackData = null;
			}
		} else {
			transData.trackData = track2;
		}
		transData.expireDate = expireDate;
		transData.seqNo = seqNo;
		transData.serial = serial;

		if(emvReturn.isPinExist()) {

			transData.pin = emvReturn.getPin();

		} else {
			// PIN == null 认为PIN不存在
			transData.pin = null;
		}

		// Final results 13 and 15 pass true, so they fill transData without a second online
		// request.
		if (!isOnline) {
			callback.onEmvRequestOnline(transData.expireDate, transData.serial,
					transData.seqNo, transData.pin, transData.trackData,
					HexUtil2.bytesToHexRange(tempRecv, 0, emvDataSize));
		}

		return ret;

	}

	/**
	 * Keeps the text before the first D; with no D, indexOf gives -1 and substring throws.
	 */
	private String trimTrack2(String track2) {
		return track2.substring(0, track2.indexOf("D"));
	}

	private String currentTimestamp() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return df.format(new Date());
	}

	/**
	 * Code 3 asks the host to go online and leaves the session open, 18 restarts the library with
	 * the current EmvParam, and every other code fetches the tag block, reports one onIccComplete
	 * and stops the session.
	 */
	private void handleEmvReturn(EmvReturn emvReturn) {
		byte[] tempRecv = new byte[512];

		int transRet = emvReturn.getTransRet();

		Log.i(logTag, "emvReturn.getTransRet() = " + transRet);

		if (transRet == 3) {

			collectEmvData(emvReturn, false);

		} else if (transRet == 18) {
			emvLib.startEmv(emvParam);
			
		} else {
			int[] tagList = emvTagList();
			
			// Fetched once before branching so each final callback receives the same tag block.
			int size = emvLib.getEmvData(tagList.length, tagList, tempRecv, 1000);

			if (transRet == 15) {

				// For 15 and 13 the completion is sent only if collectEmvData succeeds; otherwise
				// its onError is the only report.
				if (collectEmvData(emvReturn, true)) {
					callback.onIccComplete(
							WtCallback.WtEmvExecCallback.TRANS_RESULT.EMV_TRANS_QPBOC_ONLINE,
							HexUtil2.copyBytes(tempRecv, 0, size), transRet);
				}

			} else if (transRet == -14) {

				callback.onIccComplete(WtCallback.WtEmvExecCallback.TRANS_RESULT.EMV_TRANS_FALLBACK, null, transRet);

			} else if (transRet == 1) {

				callback.onIccComplete(WtCallback.WtEmvExecCallback.TRANS_RESULT.EMV_TRANS_ACCEPT,
						HexUtil2.copyBytes(tempRecv, 0, size), transRet);

			} else if (transRet == 2) {

				callback.onIccComplete(WtCallback.WtEmvExecCallback.TRANS_RESULT.EMV_TRANS_DENIAL,
						HexUtil2.copyBytes(tempRecv, 0, size), transRet);

			} else if (transRet == 13) {
				if (collectEmvData(emvReturn, true)) {
					callback.onIccComplete(
							WtCallback.WtEmvExecCallback.TRANS_RESULT.EMV_TRANS_QPBOC_ACCEPT,
							HexUtil2.copyBytes(tempRecv, 0, size), transRet);
				}

			} else if (transRet == 14) {

				callback.onIccComplete(WtCallback.WtEmvExecCallback.TRANS_RESULT.EMV_TRANS_QPBOC_DENIAL,
						HexUtil2.copyBytes(tempRecv, 0, size), transRet);

			} else {

				// Any unlisted code, including other negative ones, ends as TERMINATE with no
				// data.
				callback.onIccComplete(
						WtCallback.WtEmvExecCallback.TRANS_RESULT.EMV_TRANS_TERMINATE, null, transRet);

			}
			
			stopTrans(this.emvParam.getTransMode());
		}
	}

	// 监听EMV过程详细
	public ArqReceiverListener.Stub receiverListener = new ArqReceiverListener.Stub() {

		// Library events are forwarded to handler rather than handled here, so dialogs and results
		// run on the handler's thread. Dialog payloads use the key object and the result uses
		// EmvReturn, matching what handleMessage reads; amount-input and unknown actions are
		// dropped.
		@Override
		public void actionPerformed(ArqMessage arqMessage) {
			Bundle bundle = new Bundle();
			DialogContent dialogContent = new DialogContent();
			CandidateList candidateList = new CandidateList();
			CertConfirmContent certConfirmContent = new CertConfirmContent();

			if (debug)
				Log.d(logTag, "actionPerformed  ArqMessage  = " + arqMessage.getAction());

			if (arqMessage.getAction().equals("emv.provider.prompt_dialog")) {
				// 提示信息

				arqMessage.RecvPromptDialog(dialogContent);
				Message message = handler.obtainMessage(1);
				bundle.putParcelable("object", dialogContent);
				message.setData(bundle);
				handler.sendMessage(message);
			} else if (arqMessage.getAction().equals("emv.provider.confirm_dialog")) {
				// 确认信息

				arqMessage.RecvConfirmDialog(dialogContent);
				Message message = handler.obtainMessage(2);
				bundle.putParcelable("object", dialogContent);
				message.setData(bundle);
				handler.sendMessage(message);

			} else if (arqMessage.getAction().equals("emv.provider.acctype_Sel_dialog")) {
				// 账户类型选择
				int acctype = arqMessage.RecvAcctypeSel();
				Message message = handler.obtainMessage(3);
				bundle.putInt("object", acctype);
				message.setData(bundle);
				handler.sendMessage(message);

			} else if (arqMessage.getAction().equals("emv.provider.issRef_dialog")) {
				// 银行参考信息
				IssRefContent issRefContent = new IssRefContent();
				arqMessage.RecvIssrefDialog(issRefContent);
				Message message = handler.obtainMessage(4);
				bundle.putParcelable("object", issRefContent);
				message.setData(bundle);
				handler.sendMessage(message);

			} else if (arqMessage.getAction().equals(
					"emv.provider.candidate_Sel_dialog")) {
				// 候选应用列表选择

				arqMessage.RecvCandidateSelDialog(candidateList);

				Message message = handler.obtainMessage(5);
				bundle.putParcelable("object", candidateList);
				message.setData(bundle);
				handler.sendMessage(message);

			} else if (arqMessage.getAction().equals(
					"emv.provider.cert_confirm_dialog")) {
				// 证书确认

				arqMessage.RecvCertConfirmDialog(certConfirmContent);

				Message message = handler.obtainMessage(6);
				bundle.putParcelable("object", certConfirmContent);
				message.setData(bundle);
				handler.sendMessage(message);

			} else if (arqMessage.getAction().equals(
					"emv.provider.pin_input_notification")) {
				// PIN 输入提示

				PinInputContent pinInputContent = new PinInputContent();
				arqMessage.RecvPinInputNotification(pinInputContent);
				Message message = handler.obtainMessage(7);
				bundle.putParcelable("object", pinInputContent);
				message.setData(bundle);
				handler.sendMessage(message);

			} else if (arqMessage.getAction().equals(
					"emv.provider.amt_input_notification")) {
				// 金额输入提示，不处理

			} else if (arqMessage.getAction().equals("emv.provider.emv_return")) {
				// 交易返回结果
				EmvReturn emvReturn = new EmvReturn();
				arqMessage.RecvEmvReturn(emvReturn, emvLib);

				Message message = handler.obtainMessage(8);
				bundle.putParcelable("EmvReturn", emvReturn);
				message.setData(bundle);
				handler.sendMessage(message);

			}
		}

	};
}

/*
 * Reads a card through the PosDevice controller taken from YdMposDevice and reports the outcome to
 * an MposCardListener. readCard first starts a device operation. When EMV init succeeds, it
 * notifies the listener and starts card detection with a CardExeCallback. A swiped card becomes an
 * MposCardInfo at once. An inserted chip card goes to execIccPboc with an EmvExeCb, which fills
 * the card info when online processing is requested and then starts online auth. Successes reach
 * the listener on a new thread, while failures and cancels are reported on the callback's own
 * thread.
 */
package com.calmeto.mpos.support.ydpos;

import com.talmeria.sdk.iii.WtCallback;
import com.talmeria.sdk.iii.WtCallback.EmvInitState;
import com.talmeria.sdk.iii.WtCallback.WtCardCheckErrResult;
import com.talmeria.sdk.iii.WtCallback.WtEmvExecCallback;
import com.talmeria.sdk.iii.WtCallback.WtEmvExecErrResult;
import com.calmeto.mpos.support.MPosCardReader;
import com.calmeto.mpos.support.MposCardInfo;
import com.calmeto.mpos.support.MposCardListener;

import unnamed.PosDevice;

public class YdMposCardReader extends YdBaseModule implements MPosCardReader{
	//仅记录日志的EMV回调
	static WtEmvExecCallback emvLogCallback=new WtEmvExecCallback() {
		@Override
		public void onError(WtEmvExecErrResult err_ret,int err_code) {
			YdMposLogger.logI("189", "读取ICC数据 onError ");
		}

		@Override
		public void onEmvRequestOnline(String pan,String expDate,String seqNumber,
				byte[] iccData,String track2,String tag55) {
			YdMposLogger.logI("189", "读取ICC数据 onEmvRequestOnline");
		}

		@Override
		public void onIccComplete(com.talmeria.sdk.iii.WtCallback.WtEmvExecCallback.TRANS_RESULT transResult,byte[] data, int resp_code) {
			YdMposLogger.logI("189", "读取ICC数据 onIccComplete");
		}
	};
	/**
	 * This field must keep no initializer: initModule assigns it during the superclass
	 * constructor, and field initializers run after super() returns, so they would overwrite that
	 * value.
	 */
	private PosDevice wtDevController;
	
	/**
	 * The controller is captured here through initModule, so YdMposDevice.init must already have
	 * run or the field stays null.
	 */
	public YdMposCardReader(YdMposDevice dev) {
		super(dev);
	}

	@Override
	public void readCard(long timeout,int mode,final MposCardListener listener) {
		// Card detection is started only from this EMV-init callback, and only when init succeeds.
		wtDevController.startDeviceOperation(0, false, new WtCallback.EmvInitCallback() {
			
			@Override
			public void onGetEmvInitState(EmvInitState state) {
				if(state==EmvInitState.EMVINIT_SUCC){
					//EMV初始化成功
					YdMposLogger.logI(TAG, "initEmv 成功");
					// The timeout is not given to card detection here; CardExeCallback keeps it
					// for the chip-card step in onIccExistence.
					listener.notifyReadCard();
					wtDevController.execCardOperation(false, mode, false, 0,"",new CardExeCallback(listener,timeout));
				}else{
					// Every state other than success fails the read once; the branches below only
					// choose the log text.
					listener.failReadCard();
					//设备初始化异常或IO连接异常
					if(state==EmvInitState.EMVINIT_IO_ERR){
						YdMposLogger.logI(TAG, "initEmv IO异常");
					}else if(state==EmvInitState.EMVFILE_LOAD_ERR){
						YdMposLogger.logI(TAG, "initEmv EMV配置文件加载失败");
					}else if(state==EmvInitState.EMVLIB_LOAD_ERR){
						YdMposLogger.logI(TAG, "initEmv EMV内核加载失败");
					}else if(state==EmvInitState.EMVINIT_OTHER_ERR){
						YdMposLogger.logI(TAG, "initEmv 未知错误");
					}else{
						//其他错误
						YdMposLogger.logI(TAG, "initEmv 其他错误");
					}
					
				}
				
			}
		});
	}
	@Override
	protected void initModule() {
		this.wtDevController=ydMposDevice.getWtDevContrl();
	}
	/**
	 * Card-detection callback for one readCard call; it keeps the listener and timeout so that a
	 * chip card can continue with execIccPboc.
	 */
	class CardExeCallback implements WtCallback.CardCheckCallback{
		private MposCardListener listener;
		private long timeout;
		public CardExeCallback(MposCardListener listener,long timeout){
			this.listener=listener;
			this.timeout=timeout;
		}
		@Override
		public void onTrackExistence(String cardNumber, String expireDate,
				String serviceCode, String[] trackData, boolean isEmv) {
			final MposCardInfo cardInfo=new MposCardInfo();
			cardInfo.setICCard(isEmv);	// 判断是否是IC卡
			// Track 1 arrives as hex text and is decoded; null or empty text gives null track
			// data.
			cardInfo.setTrack1Data(hexToBytes(trackData[0]));
			// Each D in track 2 becomes =, e.g. 6222001234D2512 gives 6222001234=2512; a null
			// track 2 leaves the field unset.
			if(trackData[1]!=null)
				cardInfo.setTrack2Data(new String(trackData[1]).replace("D", "=").getBytes());
			// Track 3 is read only when the array has a third entry that is not null.
			if(trackData.length>2&&trackData[2]!=null)
				cardInfo.setTrack3Data(trackData[2].getBytes());
			cardInfo.setAccount(cardNumber);// 卡号 
			// The listener runs on a new thread, not on the SDK callback thread.
			new Thread(){
				public void run() {
					listener.readCardSuccess(cardInfo);
				};
			}.start();
		}

		@Override
		public void onIccExistence() {
			// PBOC processing uses the timeout saved from readCard; results go to a new EmvExeCb,
			// which has its own MposCardInfo.
			wtDevController.execIccPboc(timeout,true, 1, new EmvExeCb(listener));
		}

		@Override
		public void onRfExistence() {}
		@Override
		public void onCardCheckErr(WtCardCheckErrResult err_ret,int err_code) {
			// User escape and timeout count as a cancel; every other error, including unknown
			// codes, counts as a failure.
			if(err_ret==WtCardCheckErrResult.ERR_ESC){
				YdMposLogger.logI(TAG, "取消退出");
				listener.cancelReadCard();
			}else
			if(err_ret==WtCardCheckErrResult.ERR_GET_MAG_DATA_FAIL){
				YdMposLogger.logI(TAG, "刷卡失败");
				listener.failReadCard();
			}else 
			if(err_ret==WtCardCheckErrResult.ERR_IO){
				YdMposLogger.logI(TAG, "IO异常");
				listener.failReadCard();
			}else
			if(err_ret==WtCardCheckErrResult.ERR_MAG_DATA_ENCRYPT_FAIL){
				YdMposLogger.logI(TAG, "磁道数据加密失败");
				listener.failReadCard();
			}else 
			if(err_ret==WtCardCheckErrResult.ERR_TIME_OUT){
				YdMposLogger.logI(TAG, "刷卡超时");
				listener.cancelReadCard();
			}else{
				YdMposLogger.logI(TAG, "刷卡失败 : "+err_code);
				listener.failReadCard();
			}
		}
	}


	/**
	 * EMV callback for one chip-card read. cardInfo is filled in onEmvRequestOnline, and
	 * onlineStarted tells onIccComplete whether success was already reported.
	 */
	class EmvExeCb implements WtEmvExecCallback{
		private MposCardListener listener;
		private MposCardInfo cardInfo;
		private boolean onlineStarted;
		public EmvExeCb(MposCardListener listener){
			this.listener=listener;
			cardInfo=new MposCardInfo();
		}
		@Override
		public void onError(WtEmvExecErrResult err_ret,int err_code) {
			// Failure is reported first for every error kind; the branches only pick the log
			// message.
			listener.failReadCard();
			//错误处理
			if(err_ret==WtEmvExecErrResult.ERR_GET_DATA_FAIL){
				YdMposLogger.logI(TAG, "读取ICC数据失败");
			}else if(err_ret==WtEmvExecErrResult.ERR_GET_DATA_FAIL){
				YdMposLogger.logI(TAG, "加密磁道数据失败 err :"+err_code);
			}else{
				YdMposLogger.logI(TAG, "读卡失败 err :"+err_code);
			}
		}

		@Override
		public void onEmvRequestOnline(String pan,String expDate,String seqNumber,
				byte[] iccData,String track2,String tag55) {
			// Only the last four PAN digits reach the log.
			YdMposLogger.logI(TAG, "pan:"+YdMposDevice.maskPan(pan));
			cardInfo.setICCard(true);
			// Each D in track 2 becomes =, as on the swipe path; tag 55 hex text is decoded, and
			// null or empty text gives null.
			if(track2!=null)
				cardInfo.setTrack2Data(track2.replace("D", "=").getBytes());
			cardInfo.setEncrypPin(new byte[]{0,0,0,0,0,0});
			cardInfo.setAccount(pan);
			cardInfo.setIcCardSeqNumber(seqNumber);
			cardInfo.setIcCardExpDate(expDate);
			cardInfo.setIcTag55Data(hexToBytes(tag55));
			// Set before online auth so that a later fallback result does not also report failure
			// after the success sent below.
			onlineStarted=true;
			// This object is passed again, so the end of the online step arrives in this object's
			// onIccComplete.
			wtDevController.execIccOnlineAuth("00".getBytes(),null,this);
		
			// Card data is reported after online auth starts, so a cancel from onIccComplete can
			// still follow it.
			new Thread(){
				public void run() {
					listener.readCardSuccess(cardInfo);
				};
			}.start();
		}

		@Override
		public void onIccComplete(com.talmeria.sdk.iii.WtCallback.WtEmvExecCallback.TRANS_RESULT transResult,byte[] data, int resp_code) {
			// Only fallback before online and terminate notify the listener; all other results are
			// just logged.
			String msg="";
			if(transResult==TRANS_RESULT.EMV_TRANS_ACCEPT){
				msg="交易接受";
			}else
			if(transResult==TRANS_RESULT.EMV_TRANS_DENIAL){
				msg="交易拒绝";
			}else
			if(transResult==TRANS_RESULT.EMV_TRANS_FALLBACK){
				msg="降级";
				if(!onlineStarted)
					listener.failReadCard();
			}else
			if(transResult==TRANS_RESULT.EMV_TRANS_QPBOC_ACCEPT){
				msg="QPBOC交易接受";
			}else
			if(transResult==TRANS_RESULT.EMV_TRANS_QPBOC_DENIAL){
				msg="QPBOC拒绝";
			}else
			if(transResult==TRANS_RESULT.EMV_TRANS_QPBOC_ONLINE){
				msg="QPBOC请求交易联机";
			}else
			if(transResult==TRANS_RESULT.EMV_TRANS_TERMINATE){
				// Terminate reports a cancel even if readCardSuccess was already sent.
				msg="取消读卡";
				listener.cancelReadCard();
			}
			
			YdMposLogger.logI(TAG, "IC卡读卡状态："+msg);
			
		}

	

	}

	/**
	 * 将16进制字串转转换byte
	 * @param hexString
	 * @return
	 */
	private byte[] hexToBytes( String hexString ) {
		if(hexString==null||hexString.equals("")){
			return null;
		}
		// Upper-casing lets lowercase digits match hexD, e.g. 0a1f becomes 0A1F, which gives
		// {0x0A, 0x1F}.
		hexString = hexString.toUpperCase();
		// An odd length drops the last character: 0A1 gives the single byte 0x0A.
		int length = hexString.length() / 2;
		byte[] buffer = new byte[length];
		char[] hexChars = hexString.toCharArray();
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			// The high digit is shifted four bits and ORed with the low one: 1A gives 1<<4 | 10 =
			// 0x1A.
			buffer[i] = (byte) ((hexDigitValue( hexChars[pos] ) << 4)| hexDigitValue( hexChars[pos + 1] ));
		}
		return buffer;
	}
	
	private String hexD="0123456789ABCDEF";
	/**
	 * A char's position in hexD is its digit value, 0 to 15.
	 */
	private byte hexDigitValue( char hex ) {
		return (byte) hexD.indexOf( hex );
	}

	@Override
	public void setReadCardMsg(String msg) {
		
	}

	@Override
	public void emvSecondIssuance(String ic_data, byte[] field_55, byte[] field_58, byte[] field_59) {
		
	}

	@Override
	public void setInputPinMsg(String msg) {
		
	}

	@Override
	public void cancel() {
		wtDevController.cancel();
	}
}

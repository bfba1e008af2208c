/*
 * Drives one card terminal through DeviceManager and presents it as device, card reader, LCD and
 * key/parameter store. Its accessors for those roles return this same instance, so they all share
 * one connection. Most methods build a byte request, run one DeviceManager command and count it a
 * success only when the returned CommandResult is non-null with the expected resultCode. readCard
 * runs a whole card read in one call and turns the result into an MposCardInfo. The inner
 * MCommunicationListener, registered in the constructor, passes device prompts to the current card
 * listener. AID and CA key download indices persist in DevicePreferences; the clear methods reset
 * them to 1.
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

import unnamed.CaPublicKeyParam;
import unnamed.CommandResult;
import unnamed.DataListener;
import unnamed.DeviceManager;
import unnamed.DevicePreferences;
import unnamed.ExpiryDateParam;
import unnamed.HashParam;
import unnamed.HexUtil;
import unnamed.KeyIndexParam;
import unnamed.Logger;
import unnamed.RidParam;
import unnamed.Tlv;
import unnamed.TlvParser;

/**
 * Implements the driver, device, card reader, LCD and store interfaces in one object;
 * getCurrentDevice, getLCD, getMposCardReader and getStore all return this.
 */
public class IC159Driver implements MposDriver, MposDevice, MPosCardReader,
		MposLCD, MposStore {

	/**
	 * Set by connectionDevice; openDevice reports the connect outcome to it, and the communication
	 * listener calls closed() on it when the link drops.
	 */
	private MposDeviceEventListener deviceListener;
	/**
	 * Set by readCard, both directly and through the communication listener; the prompt callbacks
	 * notify it while a read is running.
	 */
	private MposCardListener cardListener ;
	private Logger logger = Logger.getLogger(IC159Driver.class);
	private Context context ;
	/**
	 * Created before DeviceManager.getInstance so device callbacks reach this driver's listeners
	 * from the first command on.
	 */
	private MCommunicationListener communicationListener ;
	private DeviceManager deviceManager;
	
	/**
	 * The DeviceManager is obtained here with the communication listener, so nothing needs an
	 * extra init step; initDriver just returns false.
	 */
	public IC159Driver(Context context){
		this.context = context ;
		this.communicationListener = new MCommunicationListener();
		deviceManager = DeviceManager.getInstance(context,communicationListener);
	}
	
	public void searchDevices(DataListener listener ) {
		deviceManager.searchDevices(listener) ;
	}
	
	public void stopSearchDevices() {
		deviceManager.stopSearch() ;
	}

	public void closeDevice(){
		deviceManager.close();
	}

	/**
	 * Stores the listener before connecting because openDevice reports success or failure to
	 * deviceListener straight away and would hit null without it.
	 */
	@Override
	public void connectionDevice(String deviceAddress , MposDeviceEventListener deviceListener) {
		this.deviceListener = deviceListener ;
		openDevice(deviceAddress) ;
	}

	@Override
	public void connectionDeviceByAudio(MposDeviceEventListener deviceListener) {
	}

	@Override
	public boolean initDriver() {
		return false;
	}

	@Override
	public MposDevice getCurrentDevice() {
		return this;
	}

	/**
	 * Cancels by sending the same clear-screen command that clear() sends.
	 */
	@Override
	public void cancel() {
		CommandResult result = deviceManager.clearScreen() ;
		if(result!= null){
			byte bResult = result.resultCode;
		}
	}

	/**
	 * The three arrays are joined in order into one buffer only when all four arguments are
	 * non-null; otherwise, or when all three are empty, null data goes with the issuer response.
	 * Example: lengths 2, 3 and 4 give 9 bytes, with arg2 at offset 2 and arg3 at offset 5.
	 */
	@Override
	public void emvSecondIssuance(String arg0, byte[] arg1, byte[] arg2, byte[] arg3) {
		int  iDataLen = 0 ;
		if(arg0 != null && arg1 != null && arg2 != null && arg3 != null){
			iDataLen = arg1.length + arg2.length + arg3.length ;  
		}
		byte[] dataIcData = null ;  
		if(iDataLen == 0){  
			dataIcData = null ;
		}else {
			dataIcData = new byte[iDataLen] ;
			System.arraycopy(arg1, 0, dataIcData, 0, arg1.length) ;
			System.arraycopy(arg2, 0, dataIcData, arg1.length, arg2.length) ;
			System.arraycopy(arg3, 0, dataIcData, arg1.length+arg2.length, arg3.length) ;
		}
		logger.debug("Acme，emvSecondIssuance data: " + dataIcData);
		CommandResult result = deviceManager.secondIssuance(arg0, dataIcData) ;
		// Only the outcome is logged; nothing is returned to the caller.
		if (result != null && result.resultCode==0) {
			StringBuffer respBuffer = new StringBuffer();
			respBuffer.append("resultIC:" + result.icResult + "\n");
			if (result.scriptResult != null) {
				respBuffer.append("resuiltScriptIC:" + HexUtil.bytesToHex(result.scriptResult, 0, result.scriptResult.length) + "\n");
			}
			if (result.icResultData != null) {
				respBuffer.append("resuiltDataIC:" + HexUtil.bytesToHex(result.icResultData, 0, result.icResultData.length) + "\n");
			}
			logger.debug(respBuffer.toString());
		}else {
			logger.error("IC卡回写失败");
		}
		
	}

	/**
	 * Runs one blocking card read and reports the outcome once through listener: inputPinSuccess
	 * with the parsed card info on success, otherwise one of the cancel or fail callbacks. arg0
	 * goes to the device as a decimal string and arg1 is doubled before passing.
	 */
	@Override
	public void readCard(long arg0, int arg1, MposCardListener listener) {
		 this.cardListener = listener ; 
		 if(this.communicationListener != null)
		 this.communicationListener.setReadCardListener(cardListener);
		 logger.debug("devuser 传入的listener arg2： " + listener);
		 	//公钥参数
			CaPublicKeyParam caPublicKeyParam = new CaPublicKeyParam();
			// RID
			RidParam rid = new RidParam();
			byte[] ridTLVList = HexUtil.getDefaultRid();
			rid.setValue(ridTLVList);
			// 索引
			KeyIndexParam index = new KeyIndexParam();
			byte[] trvIndex = HexUtil.getDefaultKeyIndex();
			index.setValue(trvIndex);

			ExpiryDateParam expiryDate = new ExpiryDateParam();
			expiryDate.setValue("0156");

			HashParam hash = new HashParam();
			hash.setValue("00");

			caPublicKeyParam.setRid(rid);
			caPublicKeyParam.setExpiryDate(expiryDate);
			caPublicKeyParam.setIndex(index);
			caPublicKeyParam.setHashFlag(hash);

			// The binary strings are parsed to ints and narrowed to bytes, forming the first three
			// bytes of the read-mode flag array passed below; the fourth is 1.
			int iFlagMag = HexUtil.parseBinary("00110000");
			int iFlagIC = HexUtil.parseBinary("01111001");
			int iFlagPsam = HexUtil.parseBinary("10001110");
			logger.debug("String.valueOf(arg0): " + String.valueOf(arg0));
			CommandResult result = deviceManager.readCard(1, 1, 1, 1,
					new byte[] { (byte) iFlagMag, (byte) iFlagIC, (byte) iFlagPsam, 1 },
					null, String.valueOf(arg0), null, 2 * arg1, caPublicKeyParam);

			if (result != null && result.resultCode==0) {
				StringBuffer respBuffer = new StringBuffer();
				MposCardInfo cardInfo = new MposCardInfo() ;
				if (result.cardNo != null) {
					respBuffer.append("Return_CardNo length:" + result.cardNo.length + "\n");
				}
				if (result.encryptedCardNo != null) {
					respBuffer.append("Return_ENCCardNo:" + HexUtil.bytesToHex(result.encryptedCardNo, 0, result.encryptedCardNo.length) + "\n");
					cardInfo.setAccount(new String(result.encryptedCardNo , 0 , result.encryptedCardNo.length));
				}
				if (result.decryptedCardNo != null) {
					respBuffer.append("Return_DecCardNo length:" + result.decryptedCardNo.length + "\n");
				}
				if (result.mac != null) {
					respBuffer.append("PSMMAC:" + HexUtil.bytesToHex(result.mac, 0, result.mac.length) + "\n");
				}
				if (result.psamNo != null) {
					respBuffer.append("PSAMNo:" + HexUtil.bytesToHex(result.psamNo, 0, result.psamNo.length) + "\n");
				}
				// A PIN block whose bytes are all -1 (0xFF) is replaced by eight zero bytes; any
				// other byte keeps the device block. An empty array leaves noPwd false, so it is
				// passed on as is.
				if (result.pinBlock != null) {
					respBuffer.append("PSAMPIN length:" + result.pinBlock.length + "\n");
					byte[] pinInfo = result.pinBlock ;
					boolean noPwd = false ;
					// The loop stops at the first byte that is not -1, so noPwd is true only if
					// every byte was -1.
					for (byte b : pinInfo) {  
						 if(b != -1){
							 noPwd = false ;
							 break ;
						 }else{
							 noPwd = true ;
						 }
					}   
					if(noPwd){
						cardInfo.setEncrypPin(new byte[8]);
					}else {
						cardInfo.setEncrypPin(result.pinBlock);
					}
				}
				// The track bytes become a hex string, each 'D' becomes '=', and one trailing 'F'
				// is dropped. Example: bytes 0x12 0x3D 0x4F give "123D4F", then "123=4F", then
				// "123=4".
				if (result.track2 != null) {
					byte[] cardTrack2DataByte = new byte[result.track2.length];
					System.arraycopy(result.track2, 0, cardTrack2DataByte, 0,
							cardTrack2DataByte.length);
					String track2str = HexUtil.bytesToHex(cardTrack2DataByte, 0,
							cardTrack2DataByte.length);
					logger.debug("track2str length: " + track2str.length());
					String track2Data = track2str.replace('D', '=');
					if(track2Data.length() > 0 && track2Data.charAt(track2Data.length()-1) == 'F'){
						track2Data = track2Data.substring(0, track2Data.length()-1) ;
					}
					cardInfo.setTrack2Data(track2Data.getBytes());
				}
				
				// Unlike track 2, every trailing 'F' is stripped here, so "12D4FF" becomes "12=4".
				if (result.track3 != null) {
					byte[] cardTrack3DataByte = new byte[result.track3.length];
					System.arraycopy(result.track3, 0, cardTrack3DataByte, 0,
							cardTrack3DataByte.length);
					String track3Data = HexUtil.bytesToHex(cardTrack3DataByte, 0,
							cardTrack3DataByte.length).replace('D', '=');
					while (track3Data.length() > 0 && track3Data.charAt(track3Data.length() - 1) == 'F') {
						track3Data = track3Data.substring(0,
								track3Data.length() - 1);
					}
					cardInfo.setTrack3Data(track3Data.getBytes());
				}

				// When present, this overrides the track data set above: up to the first 24 raw
				// bytes become track 2 unchanged, with no hex conversion. Any rest is hex-encoded
				// into track 3 with 'D' mapped and trailing 'F's stripped. Example: 30 bytes give
				// 24 raw bytes and 6 bytes, which become 12 hex characters before stripping.
				if (result.psamTrack != null) {
					respBuffer.append("PSAMTrack:" + HexUtil.bytesToHex(result.psamTrack, 0, result.psamTrack.length) + "\n");
					int length = result.psamTrack.length;
					byte[] newbyte = new byte[Math.min(length, 24)];
					System.arraycopy(result.psamTrack, 0, newbyte, 0, newbyte.length);
					cardInfo.setTrack2Data(newbyte);
					if (length > 24) {
						newbyte = new byte[length - 24];
						System.arraycopy(result.psamTrack, 24, newbyte, 0, newbyte.length);
						String track3Data = HexUtil.bytesToHex(newbyte, 0, newbyte.length).replace('D', '=');
						while (track3Data.length() > 0 && track3Data.charAt(track3Data.length() - 1) == 'F') {
							track3Data = track3Data.substring(0, track3Data.length() - 1);
						}
						cardInfo.setTrack3Data(track3Data.getBytes());
					}
				}
				if (result.pan != null) {
					respBuffer.append("Return_PAN:" + HexUtil.bytesToHex(result.pan, 0, result.pan.length) + "\n");
				}
		        if(result.cardSerial != null){
		        	respBuffer.append("cmdret.CardSerial:"+HexUtil.bytesToHex(result.cardSerial, 0, result.cardSerial.length)+"\n");
					if (result.cardSerial.length > 0) {
						// Only the first serial byte is used, printed as a signed decimal, so 0x01
						// gives "1" and 0x80 gives "-128".
						cardInfo.setIcCardSeqNumber(result.cardSerial[0]+"");
					}
		        }
		        
		    	respBuffer.append("CardType:" + result.cardType + "\n");
				// Any non-zero cardType marks the card as IC; zero leaves the info's default.
				if(result.cardType != 0){
					cardInfo.setICCard(true);
				}
				if (result.cardSerial != null) {
					respBuffer.append("CardSerial:" + HexUtil.bytesToHex(result.cardSerial, 0, result.cardSerial.length) + "\n");
				}
				if (result.cvm != null) {
					respBuffer.append("CVM:" + HexUtil.bytesToHex(result.cvm, 0, Math.min(3, result.cvm.length)) + "\n");
				}
				// The raw expiry bytes are read as a string in the platform charset, with "28"
				// appended.
				if (result.cardExpiryDate != null) {
					respBuffer.append("cardexpiryDate:" + HexUtil.bytesToHex(result.cardExpiryDate, 0, result.cardExpiryDate.length) + "\n");
					//EXPDATA
					cardInfo.setIcCardExpDate(new String(result.cardExpiryDate)+"28");
				}
				// The EMV bytes are hex-encoded and parsed as TLVs. Values for the tags listed
				// below go to their card-info setters, and the TLVs are also gathered into the tag
				// 55 data.
				if (result.emvData != null) {
					String dataElements = HexUtil.bytesToHex(result.emvData, 0,result.emvData.length);
					respBuffer.append("emvDataInfo:" + dataElements + "\n");
					StringBuffer sBuffer = new StringBuffer();
					boolean b = true;
					for (Tlv tlv : TlvParser.parse(dataElements)) {
						// A TLV is added while b is still true; because the 9F41 check comes after
						// this append, the 9F41 element is the last one kept and everything after
						// it is left out.
						if (b)
							sBuffer.append(tlv.toString());
						if ("9F06".equals(tlv.getTag())) {
							cardInfo.setIcAID(tlv.getValue());
						} else if ("9F36".equals(tlv.getTag())) {
							cardInfo.setIcATC(tlv.getValue());
						} else if ("95".equals(tlv.getTag())) {
							cardInfo.setIcTVR(tlv.getValue());
						} else if ("9F33".equals(tlv.getTag())) {
							cardInfo.setIcTC(tlv.getValue());
						} else if ("50".equals(tlv.getTag())) {
							// Tags 50 and 9F12 are stored as hex strings of their values; the
							// other tags pass their raw values.
							cardInfo.setIcAPPLAB(HexUtil.bytesToHex(tlv.getValue(), 0, tlv.getValue().length));
						} else if ("9F12".equals(tlv.getTag())) {
							cardInfo.setIcAPPNM(HexUtil.bytesToHex(tlv.getValue(), 0, tlv.getValue().length));
						} else if ("9B".equals(tlv.getTag())) {
							cardInfo.setIcTSI(tlv.getValue());
						} else if ("9F41".equals(tlv.getTag())) {
							b = false;
						}
		
					}
		
					byte[] data = HexUtil.hexToBytes(sBuffer.toString());
					cardInfo.setIcTag55Data(data);
				}
				 // Called on every successful read, even when the device returned none of the
				 // optional fields above.
				 listener.inputPinSuccess(cardInfo); 
				logger.debug(respBuffer.toString());
			} else { 
				// Failure mapping: code 0x0A always cancels PIN input. For code 0x0E, for any
				// other code and for a null result, DeviceManager.swapCardStatus 0 cancels the
				// read and 1 cancels PIN input. For other status values, 0x0E also cancels the
				// read, while the rest report failReadCard.
				logger.error("IC卡交易失败");
				if(result != null && result.resultCode == 0x0A){
					listener.cancelPinInput() ;
				}else if(result != null && result.resultCode == 0x0E){
					if(DeviceManager.swapCardStatus == 0){
						listener.cancelReadCard() ;
					}else if(DeviceManager.swapCardStatus == 1){
						listener.cancelPinInput() ;
					}else {
						listener.cancelReadCard() ;
						logger.debug("SWAP_CARD_STATUS: " + DeviceManager.swapCardStatus);
					}
				}else {
					if(DeviceManager.swapCardStatus == 0){
						listener.cancelReadCard() ;
					}else if(DeviceManager.swapCardStatus == 1){
						listener.cancelPinInput() ;
					}else {
						listener.failReadCard() ;
					}
				}
			}
	}

	@Override
	public void setInputPinMsg(String arg0) {
		boolean isSuccess = DevicePreferences.saveInputPinMsg(context,arg0) ;
		logger.debug("isSuccess: " + isSuccess);
	}

	@Override
	public void setReadCardMsg(String arg0) {
		boolean isSuccess = DevicePreferences.saveReadCardMsg(context,arg0) ;
		logger.debug("isSuccess: " + isSuccess);		
	}
	/**
	 * Sets the connect flag before connecting. Needs deviceListener already set; a result of 0
	 * reports success with this driver, and any other code goes to fail() with the code in the
	 * message.
	 */
	public int openDevice(String deviceAddress){
		deviceManager.setConnectFlag(true);
		int result = this.deviceManager.connect(deviceAddress);
		if(result == 0){
			this.deviceListener.success(this) ;
		}else {
			this.deviceListener.fail("蓝牙连接失败：" + result);
		}
		return result;
	}
	
	/**
	 * 下载AID参数  EMV
	 */
	@Override
	public boolean addICCParameter(byte[] arg0) {
		// Downloads one AID record at the index stored in DevicePreferences, with ASCII '1' before
		// the caller's bytes. Example: a stored count of 3 sends index 3 and saves 4 on success.
		// On failure the count stays, so a retry reuses the same index.
		boolean result = false ; 
		int count = DevicePreferences.getAidCount(context);
		int _count = count + 1 ;
		byte[] data = new byte[arg0.length + 1];
		data[0] = '1';
		System.arraycopy(arg0, 0, data, 1, arg0.length);
		// count++ is a post-increment, so the device gets the value before the increment; _count
		// keeps the value to save.
		CommandResult downloadResponce = deviceManager.downloadEmvData(1, count++, data);
		if(downloadResponce != null && downloadResponce.resultCode == 0){
			result = true ;
			logger.debug("AID下载成功: " + _count);
			DevicePreferences.setAidCount(context, _count);
		}else {
			result = false ;
			logger.debug("AID下载失败");
		}
		return result ;
	}

	/**
	 * 设置参数信息
	 */
	@Override
	public void addParameter(DeviceParamter key, String value) {
		// Builds a single-entry frame: two-byte big-endian length of everything after those two
		// bytes, frame number 1, the enum ordinal as a one-byte tag, two-byte value length, then
		// the GBK value. Example: value "12" gives an 8-byte request starting 0,6,1,tag,0,2.
		logger.debug("addParameter");
		int Tag = key.ordinal() ; //参数类型
		byte[] valueBytes = null ;
		try {
			valueBytes = value.getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		int iValueLen = valueBytes.length ;  
		byte[] request = new byte[6 + iValueLen ]; 
		request[0] =  (byte)((request.length-2)/256 );
		request[1] =  (byte)((request.length-2)%256);
		request[2] =  1; //帧号
		request[3] =  (byte)Tag;
		request[4] =  (byte)(iValueLen/256) ;
		request[5] =  (byte)(iValueLen%256) ;
		System.arraycopy(valueBytes, 0, request, 6, iValueLen);
		CommandResult result = deviceManager.saveParameters(request);
		if(result != null && result.resultCode == 0){
			logger.debug("数据保存成功");
		}else {
			logger.debug("数据保存失败");
		}
	}

	/**
	 * Works like addICCParameter but with download type 0 and the public key counter; the frame
	 * carries KeyInfo after the ASCII '1' byte.
	 */
	@Override
	public boolean addPulbicKey(byte[] KeyBody, byte[] KeyInfo) {
		boolean result = true; 
		int count = DevicePreferences.getPublicKeyCount(context);
		int _count = count + 1 ;
		byte[] data = new byte[KeyInfo.length + 1];
		data[0] = '1';
		System.arraycopy(KeyInfo, 0, data, 1, KeyInfo.length);
		CommandResult loadPubicKeyResponce = deviceManager.downloadEmvData(0, count++, data);
		if(loadPubicKeyResponce != null && loadPubicKeyResponce.resultCode == 0){
			result = true ;
			logger.debug("公钥下载成功: " + _count);
			DevicePreferences.setPublicKeyCount(context, _count);
		}else {
			result = false ;
			logger.debug("公钥下载失败");
		}
		return result;
	}

	/**
	 * Success here depends on a non-null mac in the response, not on resultCode; null is returned
	 * otherwise.
	 */
	@Override
	public byte[] calMac(byte[] odata) {
		byte[] result = null ; 
		CommandResult calcMacResponse = deviceManager.calculateMac(0, 1, null, odata);
		if(calcMacResponse != null && calcMacResponse.mac != null ){
			result = calcMacResponse.mac ;
			logger.debug("mac计算成功");
		}else {
			logger.debug("mac计算错误");
		}
		return result ;
	}

	/**
	 * Fixed record decoded from hex once at class load; clearAllAID sends it as type 1 at index 0.
	 */
	private  static byte[] clearAidCommand = HexUtil.hexToBytes("319F0608A000000333010102DF0101009F08020030DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400002710DF150400000000DF160100DF170100DF14039F3704DF1801019F7B06000000080000DF1906000000050000DF2006000000100000DF2106000000010000") ; //清空AID
	@Override
	public boolean clearAllAID() {
		boolean result = false ;
		int iFrameNum = 1;
		// Sends the fixed record at index 0 and, on success, sets the stored AID count to 1, so
		// the next addICCParameter uses index 1.
		CommandResult clearAIDresponce = deviceManager.downloadEmvData(1, 0, clearAidCommand);
		if(clearAIDresponce != null && clearAIDresponce.resultCode == 0){
			result = true;
			logger.debug("AID清除成功: " + iFrameNum);
			DevicePreferences.setAidCount(context, iFrameNum);
		}else {
			result = false;
			logger.debug("AID清除失败");
		}
		return result;
	}

	/**
	 * Fixed key record decoded from hex at class load, sent by clearAllCAPublicKey as type 0 at
	 * index 0.
	 */
	private static byte[] clearCaKeyCommand = HexUtil.hexToBytes("319f0605A0000003339F220103DF050420241231DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26") ;// 清空公钥指令
	@Override
	public boolean clearAllCAPublicKey(byte[] arg0) {
		
		boolean result = false ; 
		
		int _count = 1 ;
		// Sends the fixed key record at index 0; on success the stored key count becomes 1, so the
		// next addPulbicKey uses index 1.
		CommandResult clearCAKeyResponce = deviceManager.downloadEmvData(0, 0, clearCaKeyCommand);
		if(clearCAKeyResponce != null && clearCAKeyResponce.resultCode == 0){
			result = true ;
			logger.debug("公钥清除成功: " + _count);
			DevicePreferences.setPublicKeyCount(context, _count);
		}else {
			result = false ;
			logger.debug("公钥清除失败");
		}
		return result;
		
	} 

	/**
	 * Releases the manager and clears the reference; calls after this that use deviceManager have
	 * nothing to call on.
	 */
	@Override
	public void destory() {
		if(deviceManager != null){
			deviceManager.release();
			deviceManager = null ;
		}
	}

	@Override
	public void disconnect() {
		this.deviceManager.close();
		
	}

	@Override
	public String getDeviceSn() {
		logger.debug("getDeviceSn");
		String result = null ; 
		CommandResult deviceSNResponce = this.deviceManager.readDeviceSn();
		if(deviceSNResponce != null && deviceSNResponce.resultCode == 0){
			byte[] cmdret = deviceSNResponce.deviceSn ;
			StringBuffer respBuffer = new StringBuffer();
			respBuffer.append("Return_Result:" + HexUtil.bytesToHex(cmdret, 0, cmdret.length));
			// The serial is returned as its hex string; null when the read fails.
			result = HexUtil.bytesToHex(cmdret, 0, cmdret.length);
			logger.debug("res: " + result);
		}
		return result ;
	}

	@Override
	public MposLCD getLCD() {
		return this ; 
	}

	@Override
	public MPosCardReader getMposCardReader() {
		return this;
	}

	@Override
	public MposPrinter getPrinter() {
		return null ;
	}

	@Override
	public MposStore getStore() {
		return this;
	}

	@Override
	public boolean hasPrinter() {
		return false;
	}

	@Override
	public boolean isAlive() {
		return deviceManager.isConnected() ;
	}
	
	/**
	 *  获取终端时间
	 */
	@Override
	public Date getDeviceDate() {
		// Rebuilds a Date from the terminal's BCD time, which needs at least 14 digits in
		// yyyyMMddhhmmss order. The Date starts at the current moment, so milliseconds come from
		// the local clock. Returns null on failure or when no time bytes come back.
		Date date = null ; 
		CommandResult cmdres = this.deviceManager.readDeviceTime();
		if(cmdres != null && cmdres.resultCode == 0){
			logger.debug("上送终端时间成功");
			if(cmdres.deviceTime != null){
				String m_Time = HexUtil.bcdToString(cmdres.deviceTime); //获取终端时间格式yyyyMMddhhmmss
				logger.debug("终端时间: "+ m_Time);
				date = new Date();
				// Moving to day 1 first keeps setMonth from rolling over; on the 31st, setting a
				// 30-day month would jump into the next month.
				date.setDate(1);
				date.setYear(Integer.valueOf(m_Time.substring(0, 4)) - 1900);
				date.setMonth(Integer.valueOf(m_Time.substring(4, 6)) - 1);
				date.setDate(Integer.valueOf(m_Time.substring(6, 8)));
				date.setHours(Integer.valueOf(m_Time.substring(8, 10)));
				date.setMinutes(Integer.valueOf(m_Time.substring(10, 12)));
				date.setSeconds(Integer.valueOf(m_Time.substring(12, 14)));
			
			}
		}else {
			logger.debug("上送终端时间失败");
		}
		
		return date ;
	}
	
	/**
	 * 获取并累加流水号
	 */
	@Override
	public int getIncreaseFlowNo() {
		// Reads the flow number parameter, returns it and writes it back plus one. Example: stored
		// "41" returns 41 and saves "42". An empty value returns 1 and saves "2". A stored 999999
		// returns 1 and saves "2". A failed read or an incomplete entry returns -1 and writes
		// nothing.
		int  result = -1 ; 
		
		int _flowNo = 1 ; //临时流水号
	 
		
		// Read request: two-byte item count (0,1), then the one-byte tag of the wanted parameter.
		byte[] terParamters = new byte[3];
		terParamters[0] = 0;
		terParamters[1] = 1;
		terParamters[2] = (byte) DeviceParamter.DeviceParamFlowNo.ordinal(); //流水号的标签
		CommandResult sendParamtersResponce = deviceManager.readParameters(terParamters);
		
		if (sendParamtersResponce != null && sendParamtersResponce.resultCode == 0) {
			logger.debug("数据上传成功");
			// The reply starts with a count byte, then tag, two-byte length and value, so the
			// first entry is checked at offset 1 and its value starts at offset 4.
			if(isParameterEntryInBounds(sendParamtersResponce.parameterData, 1)){
				String res = HexUtil.bytesToHex(sendParamtersResponce.parameterData, 0,
						sendParamtersResponce.parameterData.length);
				logger.debug("终端参数: " + res);
				int iDataLen = (0xff & sendParamtersResponce.parameterData[2]) * 256
						+ (0xff & sendParamtersResponce.parameterData[3]);
				if (iDataLen == 0) {
					logger.debug("设置初始流水号为1");
					result = 1 ;
				} else {
					byte[] param = new byte[iDataLen];
					System.arraycopy(sendParamtersResponce.parameterData, 4, param, 0, iDataLen);
					String _strValue = null ; 
					try {
						_strValue = new String(param, "GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// A value that is not a decimal integer leaves result at -1; the code below
					// then returns -1 and saves "0".
					try {
						result = Integer.valueOf(_strValue);
					} catch (NumberFormatException e) {
						// 解析失败时保留-1
					}
				}
				
				//流水号+1 
				if(result != 999999){
					// Only 999999 keeps the starting value of 1, so the sequence restarts at 1
					// after that number.
					_flowNo = result ;
				}
				addParameter(DeviceParamter.DeviceParamFlowNo,
						(_flowNo + 1) + "");
				result = _flowNo;
			}
		}else {
			logger.debug("数据上传失败");
		}
		return result;
	}

	/**
	 * Uses the same one-item read as getIncreaseFlowNo and returns the GBK-decoded value. Returns
	 * null on failure or when the first entry does not fit in the reply.
	 */
	@Override
	public String getParameter(DeviceParamter key) {
		logger.debug("getParameter");
		
		String result = null ;
		
		byte[] terParamters = new byte[3];
		terParamters[0] = 0;
		terParamters[1] = 1;
		terParamters[2] = (byte) key.ordinal(); 
		CommandResult sendParamtersResponce = deviceManager.readParameters(terParamters);
		
		if (sendParamtersResponce != null && sendParamtersResponce.resultCode == 0) {
			logger.debug("数据上传成功");
			if(isParameterEntryInBounds(sendParamtersResponce.parameterData, 1)){
				String res = HexUtil.bytesToHex(sendParamtersResponce.parameterData, 0,
						sendParamtersResponce.parameterData.length);
				logger.debug("终端参数: " + res);
			int iDataLen = (0xff & sendParamtersResponce.parameterData[2]) * 256
					+ (0xff & sendParamtersResponce.parameterData[3]);
			byte[] param = new byte[iDataLen];
			System.arraycopy(sendParamtersResponce.parameterData, 4, param, 0, iDataLen);
			try {
				result = new String(param,"GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			logger.debug("result: " + result);
			}
		}else {
			logger.debug("数据上传失败");
		}
		
		return   result ;
	}

	/**
	 * Returns the given key on success and null on failure, so a null return is the failure
	 * signal.
	 */
	@Override
	public byte[] loadMasterKey(byte[] masterKey) {
		CommandResult loadWorkingKeuResult = deviceManager.loadMasterKey(masterKey) ;
		if (loadWorkingKeuResult!= null && loadWorkingKeuResult.resultCode == 0) {
			logger.debug("更新主密钥成功");
		}else {
			masterKey = null;
			logger.debug("更新主密钥失败");
		}
		return masterKey ;
	}

	@Override
	public boolean loadMasterKey(byte[] arg0, byte[] arg1) {
		return false;
	}

	/**
	 * The working key and its check value are joined into one buffer. A PIN key goes in the first
	 * slot of loadWorkingKeys and a MAC key in the second; any other type sends nothing and
	 * returns false.
	 */
	@Override
	public boolean loadWorkingKey(MposWorkingKeyType workingKeyType, byte[] wKey2, byte[] wKeyCheckValue) {
		boolean result = false;
		CommandResult loadWorkingKeuResult = null ;
		byte[] keyBytes = new byte[wKey2.length + wKeyCheckValue.length];
		System.arraycopy(wKey2, 0, keyBytes, 0, wKey2.length);
		System.arraycopy(wKeyCheckValue, 0, keyBytes, wKey2.length,wKeyCheckValue.length);
		switch (workingKeyType) {
		case  PIN_KEY:
			loadWorkingKeuResult = deviceManager.loadWorkingKeys(keyBytes, null, null) ;
			logger.debug("更新pin工作密钥");
			break;
		case MAC_KEY:
			loadWorkingKeuResult = deviceManager.loadWorkingKeys(null, keyBytes, null) ;
			logger.debug("更新mac工作密钥");
			break;
		default:
			break;
		}
		if (loadWorkingKeuResult!= null&& loadWorkingKeuResult.resultCode == 0) {
			logger.debug("更新工作密钥成功");
			result = true ;
		}else {
			logger.debug("更新工作密钥失败");
		}
		return result;
		
	}

	@Override
	public void setDeviceDate(Date date) {
		 CommandResult sendCardParamterResult = deviceManager.setDeviceTime(date);
		 if(sendCardParamterResult != null && sendCardParamterResult.resultCode == 0){
			 logger.debug("同步时间成功");
		 }else {
			 logger.debug("同步时间失败");
		 }
	}

	/**
	 * 批量设置参数
	 */
	@Override
	public void addParameters(Map<DeviceParamter, String> paramters) {
		// Packs as many entries as fit under 512 bytes into one save request, in map iteration
		// order; entries after the first one that overflows are not sent.
		logger.debug("addParameters 批量");
		Iterator<Map.Entry<DeviceParamter, String>> iterator = paramters.entrySet().iterator();
		byte[] sendResult = null ;
		List<byte[]> parentByteList = new ArrayList<byte[]>();
		int _param_number = 0 ;
		// Starts at 9 and grows by each entry's length. Only the first three request bytes are
		// header, so the last six bytes of the request stay zero.
		int byteLenght = 9 ;
		while(iterator.hasNext()){
			_param_number ++ ;
			Map.Entry<DeviceParamter, String> entry = iterator.next();
			DeviceParamter tKey = entry.getKey();
			String tValue = entry.getValue() ;
			try {
				sendResult =  tValue.getBytes("GBK");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			int iTag = tKey.ordinal() ;
			
			// Each entry is one tag byte, a two-byte big-endian length and the GBK value. Example:
			// a 4-byte value gives a 7-byte entry.
			byte[] keyValue = new byte[sendResult.length + 3  ];
			keyValue[0] = (byte) iTag ;
			keyValue[1] = (byte)(sendResult.length/256) ;
			keyValue[2] = (byte)(sendResult.length%256) ;
			System.arraycopy(sendResult, 0, keyValue, 3, sendResult.length);
			parentByteList.add(keyValue) ;

			int count = 0;
			int lenth = parentByteList.size(); 
			int a = 0;
			// The total is recomputed from the whole list each time. Once it reaches 512, the
			// newest entry is removed, its length taken back and the loop ends.
			byteLenght = 9;
			//累加各项长度
			for (count = 0 ;count<lenth;count++) {
				
				a = parentByteList.get(count).length ;
				byteLenght = byteLenght + a ;
 			}
			//达到512字节时去掉最后一项并结束
			if(byteLenght < 512){
				continue ;
			}else {
				parentByteList.remove(lenth-1);
				byteLenght = byteLenght - a ;
				_param_number -- ;
				break;
			}
		}
		
		// Header: two-byte length of the rest, then the entry count. Example: one 7-byte entry
		// gives 16 bytes starting 0,14,1. An empty map still sends 9 bytes with count 0.
		byte[] request = new byte[byteLenght];
		request[0] = (byte) ((request.length - 2) / 256);  //总长度 前两位高低位
		request[1] = (byte) ((request.length - 2) % 256);
		request[2] = (byte) _param_number; //参数项数
		int count = 0;
		int lenth = parentByteList.size(); 
		int a = 3 ;
		for (count = 0 ;count<lenth;count++) {
			System.arraycopy(parentByteList.get(count), 0, request, a, parentByteList.get(count).length);
			a = a+ parentByteList.get(count).length ;
		}
		
		CommandResult result = deviceManager.saveParameters(request);
		if(result != null && result.resultCode == 0){
			logger.debug("批量数据保存成功： " + _param_number + "项");
		}else {
			logger.debug("批量数据保存失败");
		}
	}
	


	/**
	 * Asks for all listed parameters in one read and parses the reply into a map. Returns null
	 * when the command fails or the first entry is incomplete. Entries whose tag byte is no
	 * DeviceParamter ordinal are skipped.
	 */
	@Override
	public Map<DeviceParamter, String> getParameters(List<DeviceParamter> arg0) {
		Map<DeviceParamter, String> resMap = null ;
		logger.debug("getParameters 批量");
		//获取传入参数List大小
		int arg0_size =  arg0.size() ;
		byte[] arg0_Bytes = new byte[arg0_size] ;
		for(int i = 0 ; i< arg0_size ; i++) //获取传入的list
		{
			int valueInt = arg0.get(i).ordinal();
			arg0_Bytes[i] = (byte)valueInt ;
		}
		
		// Request: two-byte big-endian item count, then one ordinal byte per parameter. Ordinals
		// above 127 wrap when cast to byte.
		byte[] terParamters = new byte[arg0_Bytes.length+2]; //加上2个字节的项数
		int datalength = arg0_Bytes.length ;
		terParamters[0] = (byte) (datalength/256);  //项数 前两位高低位
		terParamters[1] = (byte) (datalength%256);
		
		System.arraycopy(arg0_Bytes, 0, terParamters, 2,arg0_Bytes.length);
		
		CommandResult sendParamtersResponce = deviceManager.readParameters(terParamters);
		
		if (sendParamtersResponce != null && sendParamtersResponce.resultCode == 0) {
			logger.debug("数据批量上传成功");
			if(isParameterEntryInBounds(sendParamtersResponce.parameterData, 1)){
				resMap =  new HashMap<DeviceParamter , String>();
				String res = HexUtil.bytesToHex(sendParamtersResponce.parameterData, 0,
						sendParamtersResponce.parameterData.length);
				logger.debug("终端参数: " + res);
				// The count is a signed byte, so values above 127 read as negative and the loop
				// below then parses only the first entry.
				byte getCount = sendParamtersResponce.parameterData[0]; //获取有效的参数个数
				logger.debug("获得有效终端参数项数: " + getCount);
			DeviceParamter deviceParamter = toDeviceParamter(sendParamtersResponce.parameterData[1]);
			int iDataLen = (0xff & sendParamtersResponce.parameterData[2]) * 256
					+ (0xff & sendParamtersResponce.parameterData[3]);
			byte[] param = new byte[iDataLen];
			System.arraycopy(sendParamtersResponce.parameterData, 4, param, 0, iDataLen);
			String result = null ;
			try {
				result = new String(param,"GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (deviceParamter != null) {
				resMap.put(deviceParamter, result) ;
			}
			// The next entry starts after the first one's tag byte, two length bytes and data, all
			// counted from offset 1; hence iDataLen + 4.
			int address = iDataLen + 4 ;
			for(int i = 0 ; i<(getCount-1) ; i++){
				// Parsing stops at the first entry that would run past the reply, keeping what was
				// read so far.
				if (!isParameterEntryInBounds(sendParamtersResponce.parameterData, address)) {
					break;
				}
				DeviceParamter deviceParamter_i = toDeviceParamter(sendParamtersResponce.parameterData[address]);
				int iDataLen_i = (0xff & sendParamtersResponce.parameterData[address+1]) * 256
						+ (0xff & sendParamtersResponce.parameterData[address+2]);
				byte[] param_i = new byte[iDataLen_i];
				System.arraycopy(sendParamtersResponce.parameterData, address+3, param_i, 0, iDataLen_i);
				address = iDataLen_i + address+3 ;
				try {
					result = new String(param_i,"GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (deviceParamter_i != null) {
					resMap.put(deviceParamter_i, result) ;
				}
				logger.debug("result: " + result);
			}
			logger.debug("result: " + result);
			}
		}else {
			logger.debug("数据批量上传失败");
		}
		
		return resMap ;
	}

	/**
	 * 判断从offset开始的参数项(标签1字节+长度2字节+数据)是否完整
	 */
	private static boolean isParameterEntryInBounds(byte[] data, int offset) {
		// Checks that the tag, two length bytes and the stated data all lie inside data. Example:
		// with 10 bytes and offset 1, the length may be at most 6.
		if (data == null || offset < 0 || offset + 3 > data.length) {
			return false;
		}
		int len = (0xff & data[offset + 1]) * 256 + (0xff & data[offset + 2]);
		return len <= data.length - offset - 3;
	}

	private static DeviceParamter toDeviceParamter(byte index) {
		DeviceParamter[] values = DeviceParamter.values();
		// The byte is signed, so raw values 0x80 to 0xFF are negative and map to null, like
		// ordinals past the enum's end.
		return (index >= 0 && index < values.length) ? values[index] : null;
	}

	@Override
	public boolean hasLCD() {
		return true;
	}

	@Override
	public boolean hasPinKeyboard() {
		return true;
	}
	@Override
	public void clear() {
		CommandResult clearResult = deviceManager.clearScreen() ;
		if(clearResult != null && clearResult.resultCode == 0){
			logger.debug("清屏成功");
		}else {
			logger.debug("清屏失败");
		}
	}

	/**
	 * The message is encoded in GB2312. This command counts resultCode 1 as success; the others
	 * here use 0.
	 */
	@Override
	public void showMesg(String mesg, int timeout) {
		CommandResult displayCmdresult = null;
		try {
			displayCmdresult = deviceManager.showMessage(mesg.getBytes("gb2312"), timeout);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(displayCmdresult != null && displayCmdresult.resultCode == 1){
			logger.debug("回显信息设置成功");
		}else {
			logger.debug("回显信息设置失败");
		}
	}
	
	/**
	 * 将int拆分为4个字节
	 */
	private  byte[] encodeValueBytes(int tag){
		// Divides by powers of 0xff in turn and subtracts one multiple when a quotient is
		// positive. Example: 300 gives quotients 0, 0 and 1, leaving 45, so the bytes are
		// 0,0,1,45.
		byte[] result = new byte[4] ;
		result[0] = (byte)(tag/ (0xff*0xff*0xff)) ;
		if(result[0] >0){
			tag = tag - (0xff*0xff*0xff) ;
		}
		result[1] = (byte)(tag / (0xff*0xff)) ;
		if(result[1] > 0){
			tag = tag - (0xff*0xff) ;
		}
		result[2] = (byte)(tag / 0xff) ;
		if(result[2] > 0){
			tag = tag - 0xff ;
		}
		result[3] = (byte)tag ;
		return result ;
	}

	/**
	 * Builds an 8-byte key from the encoded tag and len, then sends it with the value as a store
	 * frame using frame number 1.
	 */
	@Override
	public void add(int tag, int len, byte[] value) {
		byte[] tagValue = new byte[8];
		byte[] tagBate = encodeValueBytes(tag);
		byte[] lenBate = encodeValueBytes(len);
		System.arraycopy(tagBate, 0, tagValue, 0, 4);
		System.arraycopy(lenBate, 0, tagValue, 4,4);
		// Layout: two-byte length of the rest, frame number 1, two-byte length of key plus value,
		// 8-byte key at offset 5, value at offset 13. Example: a 4-byte value gives 17 bytes
		// starting 0,15,1,0,12.
		byte[] request = new byte[tagValue.length + value.length + 5 ];
		request[0] = (byte) ((request.length - 2) / 256);  //总长度 前两位高低位
		request[1] = (byte) ((request.length - 2) % 256);
		request[2] = 1; //帧号
		request[3] = (byte) ((value.length+8) / 256); //TLV长度 前两位高低位
		request[4] = (byte) ((value.length+8) % 256);
		System.arraycopy(tagValue, 0, request, 5, tagValue.length);
		System.arraycopy(value, 0, request, 13, value.length);
		CommandResult result = deviceManager.sendStoreCommand(request);
		if(result != null && result.resultCode == 0) {
			logger.debug("添加数据成功");
		}else {
			logger.debug("添加数据失败");
		}
	}

	/**
	 * Sends operation 2 with the same 8-byte key as add and returns the store data; null on
	 * failure.
	 */
	@Override
	public byte[] getValue(int tag, int len) {
		byte[] result = null ; 
		
		byte[] tagValue = new byte[8];
		byte[] tagBate = encodeValueBytes(tag);
		byte[] lenBate = encodeValueBytes(len);
		System.arraycopy(tagBate, 0, tagValue, 0, 4);
		System.arraycopy(lenBate, 0, tagValue, 4,4);
		
		// Thirteen bytes: length 0,11, operation byte, key length 0,8, then the key.
		byte[] request = new byte[5 + tagValue.length];
		request[0] = (byte) ((request.length - 2) / 256);  //总长度 前两位高低位
		request[1] = (byte) ((request.length - 2) % 256);
		request[2] = 2; //查找指令
		request[3] = 0; //len 前两位高低位
		request[4] = 8;
		System.arraycopy(tagValue, 0, request, 5, tagValue.length);
		
		
		CommandResult responce = deviceManager.queryStore(request);
		if(responce != null && responce.resultCode == 0){
			result = responce.storeData ;
			logger.debug("获取数据成功");
		}else {
			logger.debug("获取数据失败");
		}
		return result ;
	}

	@Override
	public void initStore() {
		CommandResult result = deviceManager.initStore() ;
		if(result != null && result.resultCode == 0){
			logger.debug("初始化存储器成功");
		}else {
			logger.debug("初始化存储器失败");
		}
	}

	/**
	 * Same 13-byte layout as getValue with operation 3, but sent through sendStoreCommand rather
	 * than queryStore.
	 */
	@Override
	public boolean remove(int tag, int len) {
		boolean result = true ; 
		
		byte[] tagValue = new byte[8];
		byte[] tagBate = encodeValueBytes(tag);
		byte[] lenBate = encodeValueBytes(len);
		System.arraycopy(tagBate, 0, tagValue, 0, 4);
		System.arraycopy(lenBate, 0, tagValue, 4,4);
		
		byte[] request = new byte[5 + tagValue.length];
		request[0] = (byte) ((request.length - 2) / 256);  //总长度 前两位高低位
		request[1] = (byte) ((request.length - 2) % 256);
		request[2] = 3; //删除指令
		request[3] = 0; //len 前两位高低位
		request[4] = 8;
		System.arraycopy(tagValue, 0, request, 5, tagValue.length);
		
		CommandResult responce = deviceManager.sendStoreCommand(request);
		if(responce != null && responce.resultCode == 0){
			logger.debug("删除数据成功");
		}else {
			logger.debug("删除数据失败");
			result = false ;
		}
		return result ;
	}
	
	/**
	 * Receives DeviceManager callbacks and passes them to the outer driver's listeners, which it
	 * reads at call time, so later changes to them take effect.
	 */
	final class MCommunicationListener implements CommunicationListenerForYeepay{

		@Override
		public void onError(int errorCode, String msg) {
			logger.debug("AcmeonError，code： " + errorCode + " ,msg" + msg );
			// Only -200 has an action: it closes the device and calls closed(), and only when a
			// device listener exists; other codes are just logged.
			switch (errorCode) {
			case -200:
				logger.debug("mMposDeviceEventListener: " + String.valueOf(deviceListener));
				if(deviceListener != null){ 
					closeDevice();
					deviceListener.closed() ;
				}
				break;

			default:
				break;
			}
		}
		
		@Override
		public void onTimeout() {
			
		}
		
		/**
		 * Lets readCard set the outer card listener through the communication listener.
		 */
		@Override
		public void setReadCardListener(MposCardListener cardListener){
			IC159Driver.this.cardListener = cardListener ;
		}

		@Override
		public void onShowMessage(String msgInfo) {
			
		}
		/*
		 * 等待刷卡
		 */
		public void onWaitingcard() {
			// Card-wait prompts go to notifyReadCard only while a card listener is set.
			if(cardListener != null){
				cardListener.notifyReadCard(); 
				logger.debug("devuser mMposCardListener:" + String.valueOf(cardListener));
			}
		}
		
		@Override
		public void onICWaitingOper() {
		}

		/**
		 * PIN-wait prompts go to notifyPinInput on the current card listener.
		 */
		@Override
		public void onWaitingPin() {
			if(cardListener != null){
				cardListener.notifyPinInput();
				logger.debug("devuser mMposCardListener:" + String.valueOf(cardListener));
			}
			
		}

		/**
		 * Handled the same way as onWaitingcard, with a read-card notification.
		 */
		@Override
		public void onWaitingOper() {
			if(cardListener != null){
				cardListener.notifyReadCard(); 
				logger.debug("devuser mMposCardListener:" + String.valueOf(cardListener));
			}
		}

	}
}

/*
 * Adapts a Newland ME3x payment terminal to the MposDevice interface. Integer tag codes from
 * ME3xTransFormImpl name the device parameters, which travel to and from the terminal as
 * GBK-encoded TLV values. The cacher map holds a local copy of those values: initCacher fills it
 * once after connecting, and the parameter methods then read it first and update or clear it as
 * they write. Key loading, MAC calculation and EMV setup go directly to the device's PIN-input and
 * EMV modules. The LCD, printer and store accessors build a new wrapper around the same device on
 * each call.
 */
package com.calmeto.mpos.support.me3x;

import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.MPosCardReader;
import com.calmeto.mpos.support.MposDevice;
import com.calmeto.mpos.support.MposLCD;
import com.calmeto.mpos.support.MposPrinter;
import com.calmeto.mpos.support.MposStore;
import com.calmeto.mpos.support.MposWorkingKeyType;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ME3xMposDeviceImpl implements MposDevice,MeConstant{
	protected final String tag = "com.calmeto.mpos.support.me3x.MposDeviceImpl";
	
	/**
	 * Parameter values keyed by terminal tag code; an empty string here counts as a miss in
	 * getParameter, so the value is read from the device again.
	 */
	protected HashMap<Integer, String> cacher = new HashMap<Integer, String>();
	
	protected ME3xTransFormImpl me3xTransForm = new ME3xTransFormImpl();
	
	protected Device device;
	

	/**
	 * Fails fast on null because every other method dereferences device without checking.
	 */
	public ME3xMposDeviceImpl(Device device) {
		if(device == null){
			throw new RuntimeException("device is null");
		}
		this.device = device;
	}
	
	protected Device getDevice() {
		return device;
	}
	

	@Override
	public Date getDeviceDate() {
		return this.getDevice().getDeviceDate();
	}

	@Override
	public void setDeviceDate(Date date) {
		this.getDevice().setDeviceDate(date);
	}

	@Override
	public String getDeviceSn() {
		return this.getDevice().getDeviceInfo().getSN();
	}
	
	/**
	 * Both destory and disconnect destroy the underlying device, so either one ends the session.
	 */
	@Override
	public void destory(){
		this.device.destroy();
	}
	
	@Override
	public void disconnect(){
		this.device.destroy();
	}

	@Override
	public void addParameter(DeviceParamter paramter, String value) {
		// The unboxing cast throws if the parameter has no code in ME3xTransFormImpl.
		int key = (Integer) me3xTransForm.tranDeviceParamter(paramter);
		// The cache is updated even for null or empty values; a later getParameter then treats the
		// entry as a miss and re-reads the device.
		cacher.put(key, value);
		TLVPackage tlvp = ISOUtils.newTlvPackage();
		try {
			// A non-empty value is sent as GBK bytes; null or "" is sent as a zero-length value
			// under the same tag.
			if(value != null && ! value.equals("")){
				tlvp.append(key, value.getBytes("GBK"));
			}else{
				tlvp.deleteByTag(key);
				tlvp.append(key, new byte[0]);
			}
		} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		}
		getDevice().setDeviceParams(tlvp);
	}

	@Override
	public void addParameters(Map<DeviceParamter,String> paramters) {
		TLVPackage tlvp = ISOUtils.newTlvPackage();
		try {
			for(Map.Entry<DeviceParamter,String> entry : paramters.entrySet()){
				int key = (Integer) me3xTransForm.tranDeviceParamter(entry.getKey());
				String value = entry.getValue();
				cacher.remove(key);
				// Null or empty values are left out of the package entirely, so those parameters
				// keep whatever the device already holds.
				if(value != null && !value.equals("")){
					tlvp.append(key, value.getBytes("GBK"));
				}
			}
			getDevice().setDeviceParams(tlvp);
		}catch (Exception e) {
			MeLogger.logI(tag, e.toString());
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getParameter(DeviceParamter paramter) {
		int key = (Integer) me3xTransForm.tranDeviceParamter(paramter);
		String value = cacher.get(key);
		if(value != null && !value.equals("")){
			MeLogger.logI(tag, "缓存 key : " + key + " value : " + value);
		}else{
			try {
				byte[] data = getDevice().getDeviceParams(key).getValue(key);
				if(data == null || data.length == 0){
					value = "";
				}else{
					value = new String(data, "GBK");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				value = null;
			}
			MeLogger.logI(tag, "POS机 key : "+ key + " value : " + value);
			cacher.put(key, value);
		}
		return value;
	}

	@Override
	public Map<DeviceParamter, String> getParameters(List<DeviceParamter> paramters) {
		Map<DeviceParamter, String> result = new HashMap<DeviceParamter, String>();
		int size = paramters.size();
		int[] keys = new int[size];
		for(int i = 0; i < size; i++){
			keys[i] = (Integer) me3xTransForm.tranDeviceParamter(paramters.get(i));
		}
		TLVPackage tlvp;
		try {
			tlvp = getDevice().getDeviceParams(keys);
			for(int i = 0; i < size; i++){
				byte[] data = tlvp.getValue(keys[i]);
				if(data == null || data.length == 0){
					result.put(paramters.get(i), "");
				}else{
					result.put(paramters.get(i), new String(data, "GBK"));
				}
			}
		} catch (Exception e) {
			MeLogger.logI(tag, "" + e.toString());
		} 
		return result;
	}

	@Override
	public int getIncreaseFlowNo() {
		try {
			int flowNo_old;
			String flowNo_str = getParameter(DeviceParamter.DeviceParamFlowNo);
			if(flowNo_str == null || flowNo_str.isEmpty()){
				flowNo_str = "1";
			}
			flowNo_old = Integer.parseInt(flowNo_str);
			// flow number wraps around after six digits
			if(flowNo_old >= 999999){
				flowNo_old = 1;
			}else{
				flowNo_old++;
			}
			addParameter(DeviceParamter.DeviceParamFlowNo, String.valueOf(flowNo_old));
			
			MeLogger.logI(tag, "流水号：" + flowNo_str);
			return flowNo_old;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public MposLCD getLCD() {
		return new ME3xMposLCDImpl(getDevice());
	}

	@Override
	public MPosCardReader getMposCardReader() {
		return new ME3xMposCardReaderImpl(getDevice());
	}

	@Override
	public boolean hasPrinter() {
		return new ME3xMposPrinterImpl(getDevice()).isHasModule();
	}

	@Override
	public boolean hasLCD() {
		return new ME3xMposLCDImpl(getDevice()).isHasModule();
	}

	@Override
	public boolean hasPinKeyboard() {
		return true;
	}

	@Override
	public MposPrinter getPrinter() {
		return new ME3xMposPrinterImpl(getDevice());
	}
	
	@Override
	public MposStore getStore() {
		return new ME3xMposStoreImpl(getDevice());
	}

	@Override
	public boolean loadWorkingKey(MposWorkingKeyType type, byte[] plainKey,byte[] checkData) {
		PinInput module = (PinInput) getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
		boolean isloadSuccess = false;
		try {
			byte[] result = null;
			if(MposWorkingKeyType.MAC_KEY.equals(type)){
				result = module.loadWorkingKeyAndVerify(
						WorkingKeyType.MAC, 
						1, 
						4, 
						plainKey, 
						checkData
				);
			}else if(MposWorkingKeyType.PIN_KEY.equals(type)){
				result = module.loadWorkingKeyAndVerify(
						WorkingKeyType.PININPUT, 
						1, 
						2, 
						plainKey,
						checkData
				);
			}
			byte[] cv = new byte[]{checkData[0], checkData[1], checkData[2], checkData[3], 0, 0, 0, 0};
			if(Arrays.equals(result, cv)){
				isloadSuccess = true;
			}
		} catch (Exception e) {
			MeLogger.logI("MposDeviceImpl", "主密钥加载异常：" + e.toString());
		}
		return isloadSuccess;
	}
	
	@Override
	public boolean loadMasterKey(byte[] plainKey, byte[] checkData) {
		PinInput module = (PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT);
		boolean isloadSuccess = false;
		try {
			byte[] result = module.loadMainKeyAndVerify(
					KekUsingType.MAIN_KEY, 
					1, 
					plainKey,
					checkData, 
					255);
			isloadSuccess = result != null ? true : false;
		} catch (Exception e) {
			MeLogger.logI("加载主密钥失败:", e.toString());
		}
		return isloadSuccess;
	}

	@Override
	public byte[] loadMasterKey(byte[] plainKey) {
		PinInput module = (PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT);
		return module.loadMainKey(KekUsingType.MAIN_KEY, 1, plainKey, 255);
	}

	@Override
	public boolean isAlive() {
		boolean isAlive = false;
		try{
			isAlive = device.isAlive();
		}catch (Exception e) {
			
		}
		return isAlive;
	}
	
	@Override
	public boolean addPulbicKey(byte[] rid,byte[] caPublicKey) {
		Map<Integer, ByteArrayOutputStream> tlvMap;
		try {
			tlvMap = Me3xUtil.tlvParser(caPublicKey);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		int keyId, hashId, id;
		// Key index, hash algorithm and key algorithm take only the first byte of their values,
		// masked to 0..255.
		keyId = tlvMap.get(0x9f22).toByteArray()[0] & 0xff;
		hashId = tlvMap.get(0xdf06).toByteArray()[0] & 0xff;
		id = tlvMap.get(0xdf07).toByteArray()[0] & 0xff;
		byte[] modulus = tlvMap.get(0xdf02).toByteArray();
		byte[] exponent = tlvMap.get(0xdf04).toByteArray();
		byte[] hashValue = tlvMap.get(0xdf03).toByteArray();
		String certialNo = Me3xUtil.bcd2str(tlvMap.get(0xdf05).toByteArray());
		CAPublicKey p = new CAPublicKey(keyId, hashId, id, modulus, exponent, hashValue, certialNo);
		EmvModule module = (EmvModule) device.getStandardModule(ModuleType.COMMON_EMV);
		return module.addCAPublicKey(rid, p);
	}

	@Override
	public boolean addICCParameter(byte[] parameters) {
		Map<Integer, ByteArrayOutputStream> tlvMap = null;
		try {
			tlvMap = Me3xUtil.tlvParser(parameters);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		AIDConfig config = new AIDConfig();
		config.setAid(tlvMap.get(0x9f06).toByteArray());
		config.setAppVersionNumberTerminal(tlvMap.get(0x9f09).toByteArray());

		config.setTacDefault(tlvMap.get(0xdf11).toByteArray());
		config.setTacOnLine(tlvMap.get(0xdf12).toByteArray());
		config.setTacDenial(tlvMap.get(0xdf13).toByteArray());
		config.setTerminalFloorLimit(tlvMap.get(0x9f1b).toByteArray());
		config.setThresholdValueForBiasedRandomSelection(tlvMap.get(0xdf15).toByteArray());
		// These three values arrive as BCD, are turned into digit strings and then parsed as ints;
		// an empty or non-digit result makes parseInt throw.
		config.setMaxTargetPercentageForBiasedRandomSelection(Integer.parseInt(Me3xUtil.bcd2str(tlvMap.get(0xdf16).toByteArray())));
		config.setTargetPercentageForRandomSelection(Integer.parseInt(Me3xUtil.bcd2str(tlvMap.get(0xdf17).toByteArray())));
		config.setDefaultDDOL(tlvMap.get(0xdf14).toByteArray());
		config.setOnLinePinCapability(Integer.parseInt(Me3xUtil.bcd2str(tlvMap.get(0xdf18).toByteArray())));
		config.setEcTransLimit(tlvMap.get(0xdf7b).toByteArray());
		config.setNciccOffLineFloorLimit(tlvMap.get(0xdf19).toByteArray());
		config.setNciccTransLimit(tlvMap.get(0xdf20).toByteArray());
		config.setNciccCVMLimit(tlvMap.get(0xdf21).toByteArray());
		config.setCoreConfigType(1);
		EmvModule module = (EmvModule) device.getStandardModule(ModuleType.COMMON_EMV);
		return module.addAID(config);
	}

	@Override
	public boolean clearAllCAPublicKey(byte[] rid) {
		EmvModule module = (EmvModule) device.getStandardModule(ModuleType.COMMON_EMV);
		return module.clearAllCAPublicKey(rid);
	}

	@Override
	public boolean clearAllAID() {
		EmvModule module = (EmvModule) device.getStandardModule(ModuleType.COMMON_EMV);
		return module.clearAllAID();
	}
	
	/**
	 * Preloads twelve parameter codes in one device read. The flow-number code 40708 is not among
	 * them, so the first getIncreaseFlowNo always reads the device.
	 */
	public void initCacher(){
		TLVPackage tlvp = device.getDeviceParams(
				40705,
				40706,
				40707,
				40709,
				40710,
				40711,
				40713,
				40726,
				40728,
				40729,
				40739,
				40740
		);
		cacher.put(40705, decodeGbkString(tlvp.getValue(40705)));
		cacher.put(40706, decodeGbkString(tlvp.getValue(40706)));
		cacher.put(40707, decodeGbkString(tlvp.getValue(40707)));
		cacher.put(40709, decodeGbkString(tlvp.getValue(40709)));
		cacher.put(40710, decodeGbkString(tlvp.getValue(40710)));
		cacher.put(40711, decodeGbkString(tlvp.getValue(40711)));
		cacher.put(40713, decodeGbkString(tlvp.getValue(40713)));
		cacher.put(40726, decodeGbkString(tlvp.getValue(40726)));
		cacher.put(40728, decodeGbkString(tlvp.getValue(40728)));
		cacher.put(40729, decodeGbkString(tlvp.getValue(40729)));
		cacher.put(40739, decodeGbkString(tlvp.getValue(40739)));
		cacher.put(40740, decodeGbkString(tlvp.getValue(40740)));
	}
	
	/**
	 * Null or zero-length data and an unsupported encoding all yield "", never null.
	 */
	private String decodeGbkString(byte[] data){
		String result = null;
		if(data != null && data.length != 0){
			try {
				result = new String(data, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = "";
			}
		}else{
			result = "";
		}
		return result;
	}
	
	@Override
	public byte[] calMac(byte[] data) {
		PinInput pinInput = (PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT);
		WorkingKey workingKey = new WorkingKey(4);
		return pinInput.calcMac(MacAlgorithm.MAC_ECB, workingKey, data);
	}
}

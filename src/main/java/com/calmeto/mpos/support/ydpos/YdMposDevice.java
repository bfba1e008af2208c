/*
 * Adapts a PosDevice controller and an ArqMisc helper to the MposDevice and MposTransPin
 * interfaces. init must be called first: it gets the controller, joins it to the manager's
 * DataTransmit, and builds the ArqMisc that the date and parameter methods use. Parameters live in
 * NV SRAM. Bytes 0 to 5 hold the six-character flow number. From offset 6 comes a GBK string
 * parsed by YdPara and ended by paramDelimiter, which each write reads, changes and rewrites as a
 * whole. Key, MAC and PIN calls go to the controller, and its status codes become boolean,
 * byte-array or null results.
 */
package com.calmeto.mpos.support.ydpos;

import android.content.Context;
import android.talmeria.arqII.ArqMisc;
import android.talmeria.arqII.ArqService;
import android.talmeria.arqII.DataTransmit;

import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.MPosCardReader;
import com.calmeto.mpos.support.MposDevice;
import com.calmeto.mpos.support.MposLCD;
import com.calmeto.mpos.support.MposPrinter;
import com.calmeto.mpos.support.MposStore;
import com.calmeto.mpos.support.MposTransPin;
import com.calmeto.mpos.support.MposWorkingKeyType;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PosDevice;
import unnamed.WtDeviceManager;

public class YdMposDevice implements MposDevice,MposTransPin,YdConstants {
	/**
	 * Serves as the log tag for this class.
	 */
	private final String packageName="com.calmeto.mpos.support.ydpos";
	
	private Context context;
	/**
	 * Marks the end of the stored parameter text; anything after it is ignored on read.
	 */
	private final String paramDelimiter="******";
	private ArqService arqService;
	private WtDeviceManager deviceManager;
	private PosDevice wtDevController;
	private final byte[] defaultKey=new byte[]{0,0,0,0,0,0,0,0};
	private final int keyIndex=0;
	private ArqMisc arqMisc;
	private DataTransmit dataTransmit;
	/**
	 * Number of bytes read from offset 6. The stored text plus delimiter must fit within it, or
	 * the delimiter is not read back and the parameters parse as empty.
	 */
	private final int paramBufferSize=400;
	public YdMposDevice(Context context,WtDeviceManager deviceManager){
		this.context=context;
		this.deviceManager=deviceManager;
	}
	/**
	 * Must run before getMposCardReader, whose reader captures the controller when built, and
	 * before any date, NV SRAM or key call.
	 */
	public void init(){
		// The steps run in this order because each uses the one before: the controller's init
		// needs dataTransmit, and ArqMisc needs the service from the initialised controller.
		wtDevController=PosDevice.getInstance();
		dataTransmit=deviceManager.getDataTransmit();
		wtDevController.init(context,dataTransmit);
		arqService=wtDevController.getService();
		arqMisc=new ArqMisc(context, arqService);
	}
	
	/**
	 * 获取POS机日期时间
	 * @return
	 */
	public Date getDeviceDate() {
		Date date=null;
		try{
			String dateString=arqMisc.getDate();
			SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
			YdMposLogger.logI(packageName,"获取pos日期"+dateString);
			date= format.parse(dateString);
		}catch (Exception e) {
			// Any failure, such as a call before init or text not in yyyyMMddHHmmss form, falls
			// back to the current local time.
			date=new Date();
		}
		
		return date;
	}

	/**
	 * 设置POS机日期时间
	 * @param date
	 */
	public void setDeviceDate(Date date) {
		// Writes the same yyyyMMddHHmmss form that getDeviceDate parses.
		SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
		String d=format.format(date);
		YdMposLogger.logI(packageName,"存入pos日期"+d);
		YdMposLogger.logI(packageName,"存入日期状态："+arqMisc.setDate(d));
	}


	/**
	 * 获取POS机SN号
	 * @return
	 ***/
	public String getDeviceSn() {
		return wtDevController.getSystemInfo();
	}

	/**
	 * 关闭设备连接,设备资源释放
	 */
	public void destory() {
		this.deviceManager.close();
	}

	/**
	 * 连接状态设置断开
	 */
	public void disconnect() {
		// disconnect does the same as destory and closes the device manager.
		this.deviceManager.close();
	}
	@Override
	public String getParameter(DeviceParamter paramter) {
		// Any exception leaves the empty string; a failed flow-number read gives -1, and an
		// all-zero area reads as 000000.
		String result="";
		try{
			if(DeviceParamter.DeviceParamFlowNo==paramter){
				//取流水号 前六位
				byte[] buffer=new byte[6];
				if(arqMisc.readNvSram(0, 6, buffer)==-1){
					result="-1";
				}else if(Arrays.equals(new byte[]{0,0,0,0,0,0}, buffer)){
					result="000000";
				}else{
					result=new String(buffer, DEFAULT_ENCODE);
				}
				
			}else{
				byte[] buffer=new byte[paramBufferSize];
				arqMisc.readNvSram(6, buffer.length, buffer);
				
				// YdTransFormImpl maps the enum to a key, which is then looked up in the parsed
				// parameter text.
				result=new YdPara(extractParamString(buffer)).get(new YdTransFormImpl().tranDeviceParamter(paramter));
				
			}
		}catch (Exception e) {
		}
		
		return result;
	}
	@Override
	public Map<DeviceParamter, String> getParameters(
			List<DeviceParamter> paramList) {
		// Unlike getParameter, this method catches no exceptions, and it looks up the flow number
		// like any other key instead of reading bytes 0 to 5.
		byte[] buffer=new byte[paramBufferSize];
		arqMisc.readNvSram(6, buffer.length, buffer);
		YdPara para=new YdPara(extractParamString(buffer));
		YdTransFormImpl transFormImpl=new YdTransFormImpl();
		Map<DeviceParamter,String> retMap=new HashMap<DeviceParamter, String>();
		for(DeviceParamter deviceParamter:paramList){
			retMap.put(deviceParamter, para.get(transFormImpl.tranDeviceParamter(deviceParamter)));
		}
		return retMap;
	}
	
	public void addParameter(DeviceParamter paramter, String value) {
		// Null or empty values are ignored, so a parameter cannot be cleared this way.
		if(value==null||value.length()==0)
		return;
		try{
			if(DeviceParamter.DeviceParamFlowNo==paramter){
				//流水号 前六位
				byte[] valueBytes=value.getBytes(DEFAULT_ENCODE);
				arqMisc.writeNvSram(0, valueBytes.length, valueBytes);;
			}else{
			// The whole block is read, changed and rewritten, with the delimiter added so the next
			// read finds its end; errors are printed, not thrown.
			byte[] buffer=new byte[paramBufferSize];
			arqMisc.readNvSram(6, buffer.length, buffer);
			YdPara para=new YdPara(extractParamString(buffer));
			YdTransFormImpl transFormImpl=new YdTransFormImpl();
			para.add(transFormImpl.tranDeviceParamter(paramter), value);
			byte[] byteBuffer=appendParamDelimiter(para.toString().getBytes(DEFAULT_ENCODE));
			YdMposLogger.logI(packageName, "添加数据长度"+byteBuffer.length);
			arqMisc.writeNvSram(6, byteBuffer.length, byteBuffer);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 批量添加参数，读取一次后一次性写入
	 * @param maps
	 */
	public void addParameters(Map<DeviceParamter, String> maps) {
		// One read and one write for all entries; an exception is logged and rethrown.
		try{
			byte[] buffer=new byte[paramBufferSize];
			arqMisc.readNvSram(6, buffer.length, buffer);
			YdPara para=new YdPara(extractParamString(buffer));
			YdTransFormImpl transFormImpl=new YdTransFormImpl();
			for(DeviceParamter paramter:maps.keySet()){
				para.add(transFormImpl.tranDeviceParamter(paramter), maps.get(paramter));
			}
			byte[] byteBuffer=appendParamDelimiter(para.toString().getBytes(DEFAULT_ENCODE));
			YdMposLogger.logI(packageName, "添加数据长度"+byteBuffer.length);
			arqMisc.writeNvSram(6, byteBuffer.length, byteBuffer);
		}catch (Exception e) {
			YdMposLogger.logI(packageName, "批量添加参数异常："+e.toString());
			throw new RuntimeException(e);
		}
	}

	/**
	 * 交易流水号自增并保存，失败返回-1
	 * @return
	 */
	@Override
	public int getIncreaseFlowNo() {
		// A failed read gives -1 or empty text, neither of which is six characters long, so -1 is
		// returned and nothing is written.
		String flowNoString=getParameter(DeviceParamter.DeviceParamFlowNo);
		int flowIndex=-1;
		if(flowNoString.length()==6){
			try{
				// e.g. 000041 becomes 42 and is stored as 000042.
				flowIndex=Integer.parseInt(flowNoString)+1;
			}catch (NumberFormatException e) {
				return -1;
			}
			// Wraps after 999999: the next value is 0, stored as 000000.
			if(flowIndex>999999){
				flowIndex=0;
			}
			addParameter(DeviceParamter.DeviceParamFlowNo, String.format("%06d", flowIndex));
		}
		
		return flowIndex;
	}

	@Override
	public boolean hasPrinter() {
		return false;
	}

	@Override
	public boolean hasLCD() {
		return false;
	}
	@Override
	public boolean hasPinKeyboard() {
		return false;
	}

	
	/**
	 * Each module getter builds a new object on every call.
	 */
	@Override
	public MposLCD getLCD() {
		return new YdMposLcd(this);
	}


	@Override
	public MposPrinter getPrinter() {
		return new YdMposPrinter(this);
	}

	@Override
	public MposStore getStore() {
		return new YdMposStore(this);
	}



	@Override
	public MPosCardReader getMposCardReader() {
		return new YdMposCardReader(this);
	}

	@Override
	public boolean loadWorkingKey(MposWorkingKeyType keyType, byte[] workKeyData,byte[] workKeyPlainText) {
		boolean result=false;
		try{
			// Missing or empty key data returns false without calling the device.
			if(workKeyData==null||workKeyData.length<1||workKeyPlainText==null||workKeyPlainText.length<1)
				return result;
			int status=-1;
			wtDevController.selectKeyGroup(0);
			// Only MAC and PIN keys are handled; any other type keeps status -1 and so returns
			// false.
			if(MposWorkingKeyType.MAC_KEY.equals(keyType)){
				status=wtDevController.importWorkKeySecondary(0,workKeyData, defaultKey, workKeyPlainText);
			}else if(MposWorkingKeyType.PIN_KEY.equals(keyType)){
				status=wtDevController.importWorkKeyPrimary(0,workKeyData,defaultKey, workKeyPlainText);
			}
			YdMposLogger.logI(packageName, "加载工作密钥状态 返回值："+status);
			result=status==0;
		}catch (Exception e) {
			YdMposLogger.logI("MposDeviceImpl", "工作密钥加载异常："+e.toString());
		}
		return result;
	}

	/**
	 * 加载主密钥
	 * 
	 */
	@Override
	public boolean loadMasterKey(byte[] masterKeyData, byte[] masterKeyPlainText) {
		// The plaintext argument is not used; success means the one-argument overload returned a
		// non-null array.
		return this.loadMasterKey(masterKeyData)==null?false:true;
	}
	@Override
	public byte[] loadMasterKey(byte[] masterKeyData) {
		byte[] result=null;
		// clearKeyGroups runs before the import, whatever the import's result.
		wtDevController.clearKeyGroups();
		int i=wtDevController.importMainKey(0,masterKeyData, null, null);
		if(i==0){
			YdMposLogger.logI(packageName, "加载主密钥成功");
			result=new byte[0];//返回空的值，表示成功
		}else{
			YdMposLogger.logI(packageName, "加载主密钥失败 返回值："+i);
		}
		return result;
	}
	/**
	 * 检查设备是否连接
	 */
	@Override
	public boolean isAlive() {
		return wtDevController.checkConnection();
	}
	/**
	 * 添加CA公钥，暂未支持
	 * 
	 */
	@Override
	public boolean addPulbicKey(byte[] param, byte[] field62) {
		return true;
	}
	/**
	 * 添加IC参数，暂未支持
	 * 
	 */
	@Override
	public boolean addICCParameter(byte[] ic55) {
		return true;
	}
	/**
	 * 清空所有CA公钥，暂未支持
	 * 
	 */
	@Override
	public boolean clearAllCAPublicKey(byte[] putData) {
		return true;
	}
	/**
	 * 清空所有AID参数，暂未支持
	 * 
	 */
	@Override
	public boolean clearAllAID() {
		
		return true;
	}
	@Override
	public byte[] calMac(byte[] macData) {
		
		// The controller writes the 8-byte MAC into this buffer, which is returned only when the
		// status is 0; otherwise the result is null.
		byte[] mac=new byte[8];
		//macData待计算的字节数据
		//macData.length待计算的字节长度
		int status=wtDevController.calculateMac(2, macData, macData.length, null, 0, mac);
		YdMposLogger.logI(packageName, "计算mac结果："+status);
		
		return status==0?mac:null;
	}
	@Override
	public byte[] transPin(byte[] psamPin, byte[] panBytes) {
		// Bytes are decoded with the platform charset and every F is removed, e.g. 6222001234FF
		// becomes 6222001234.
		String pan= new String(panBytes).replace("F", "");
		byte[] result=new byte[8];
		YdMposLogger.logI(packageName, "加密的卡号："+maskPan(pan));
		// The PIN block reaches the controller as upper-case hex text from bytesToHex.
		int status=wtDevController.encryptPin(64, bytesToHex(psamPin), pan, result);
		if(status!=0){
			YdMposLogger.logI(packageName, "pin加密失败，状态"+status);
			// Failure returns an empty array, not null.
			result=new byte[]{};//返回空byte[]表示失败
		}
		return result;
	}
	private String  bytesToHex(byte[] bytes){
		if(bytes==null)
			return "";
		StringBuffer buffer=new StringBuffer();
		for(int i=0;i<bytes.length;i++){
			// Each byte is masked to 0-255 and padded to two digits: 0x0A gives a, then 0a, and
			// the final upper-casing turns it into 0A; null input gives empty text.
			String temp=Integer.toHexString(0xFF&bytes[i]);
			if(temp.length()==1){
				temp="0"+temp;
			}
			buffer.append(temp);
		}
		return buffer.toString().toUpperCase();
	}
	/**
	 * 卡号脱敏，仅保留后四位用于日志
	 * @param pan
	 * @return
	 */
	static String maskPan(String pan){
		// Null input or text of up to four characters comes back unchanged; 6222001234 becomes
		// ****1234.
		if(pan==null||pan.length()<=4)
			return pan;
		return "****"+pan.substring(pan.length()-4);
	}
	public PosDevice getWtDevContrl(){
		// Modules such as YdMposCardReader read this when they are built; it is null before init.
		return this.wtDevController;
	}
	/**
	 * 提取系统参数
	 * @param bytes
	 * @return
	 */
	private String extractParamString(byte[] bytes){
		try {
			// Only the text before the first delimiter is kept; if there is no delimiter, as in
			// blank memory, the result is an empty parameter set.
			String totalString=new String(bytes, DEFAULT_ENCODE);
			if(totalString.contains(paramDelimiter)){
				String  temp=totalString.substring(0, totalString.indexOf(paramDelimiter));
				YdMposLogger.logI(packageName, "读出来的数据长度为："+temp.length());
				return temp;
			}else{
				YdMposLogger.logI(packageName, "参数结尾没有特殊字符");
				return "";
			}
		} catch (Exception e) {
			YdMposLogger.logI(packageName, "解析参数异常");
		}
		
		return "";
		 
	}
	/**
	 * 添加分隔符
	 * @param bytes
	 * @return
	 */
	private byte[] appendParamDelimiter(byte[] bytes){
		try{
			// Returns null on an encoding error, which makes the caller's write fail inside its
			// try block.
			String totalString=new String(bytes, DEFAULT_ENCODE);
			YdMposLogger.logI(packageName, "存入的数据长度为："+totalString.length());
			totalString+=paramDelimiter;
			return totalString.getBytes(DEFAULT_ENCODE);
		}catch (Exception e) {
		}
		return null;
	}
	
	
	



	
}

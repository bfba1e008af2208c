/*
 * Holds one shared device session. init builds an ArqService from a DataTransmit channel and hands
 * it, with the context, to every helper object, so init must run before the device methods or
 * those helpers are still null. Synchronized methods forward key-group, key import, MAC and PIN
 * calls to the helpers and return their integer status. Card checks and EMV transactions run
 * asynchronously and take WtCallback listeners; execCardOperation stores the PIN bypass flag,
 * timeout and transaction data that execIccPboc later passes on.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.talmeria.arqII.ArqEmvCommon;
import android.talmeria.arqII.ArqEmvFile;
import android.talmeria.arqII.ArqEncryption;
import android.talmeria.arqII.ArqFactoryInit;
import android.talmeria.arqII.ArqKeyRel;
import android.talmeria.arqII.ArqMagc;
import android.talmeria.arqII.ArqMisc;
import android.talmeria.arqII.ArqPinLib;
import android.talmeria.arqII.ArqService;
import android.talmeria.arqII.ArqVirtualKeyboard;
import android.talmeria.arqII.ConnectionLostListener;
import android.talmeria.arqII.DataTransmit;
import android.talmeria.arqII.EmvParam;

import com.talmeria.sdk.iii.WtCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PosDevice{
	private Context context = null;
	/**
	 * Created eagerly when the class loads, so the Handler field below is built on the loading
	 * thread, which needs a Looper or the Handler constructor throws.
	 */
	private static PosDevice instance = new PosDevice();
	private EmvTransactionManager emvTransaction;
	private ArqMagc magcReader;
	private ArqMisc misc;
	private ArqEncryption encryption;
	private ArqKeyRel keyManager = null;
	private ArqEmvCommon emvCommon;
	private ArqPinLib pinLib;
	private ArqVirtualKeyboard virtualKeyboard;
	private ArqService service;
	private boolean cancelled = false;
	private boolean pinBypass;
	private int transTimeout;
	private String transData;
	
	private ArqEmvFile emvFile;
	private ArqFactoryInit factoryInit;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread constructing the instance; each
	 * EmvInitTask receives this same Handler.
	 */
	Handler handler = new Handler();

	
	public static PosDevice getInstance() {
	    return instance;
	}
	
	/**
	 * Only prints a stack trace when service is null and never throws, so the calling method
	 * carries on regardless.
	 */
	private void checkService() {
		if(service == null){
			try {
				throw new Exception("Device initialization failed or not initialized");
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Like checkService, it logs and returns, so the caller continues with the null callback.
	 */
	private void reportNullParam(String descStr){
		try {
			throw new Exception(descStr + " is null point");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	


	private String currentTimestamp(){    
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");       
        return sdf.format(new Date());
	}
	
	
	public ArqService getService() {
		return service;
	}

	/**
	 * Initialize the information necessary for device operation.
	 * @param ctx Calling application context.
	 * @param transmit Communication channel between application and the device.
	 */
	public void init(Context ctx, DataTransmit transmit){
		this.context = ctx;
		this.service = null;
		if(transmit != null){
			this.service = new ArqService(transmit, new ConnectionLostListener() {
				@Override
				public void onConnectionLost() {}
			});
		} else{
			// With no channel, service stays null and every helper below is still constructed
			// around that null service.
			checkService();
		}
		
		magcReader = new ArqMagc(context,service);
		misc = new ArqMisc(context,service);
		encryption = new ArqEncryption(context,this.service);
		keyManager = new ArqKeyRel(context,service);
		emvCommon = new ArqEmvCommon(context,service);
		pinLib = new ArqPinLib(context,service);
		virtualKeyboard = new ArqVirtualKeyboard(context,service);
		emvTransaction = new EmvTransactionManager(context,service,encryption);
		emvFile = new ArqEmvFile(ctx,service);
		factoryInit = new ArqFactoryInit(ctx,service);
	}
	
	
	/**
	 * Check the connection status with device
	 */	
	public synchronized boolean checkConnection(){
		checkService();
		// Only a status of zero counts as connected; any other value yields false.
		int retval = misc.echoWithOutPermission(1000);
		return (retval == 0 ? true : false);
	}
	
	/**
	 * Selects the current key group.
	 * @param keyIndex  The key index.
	 * @return 0 on success, otherwise the error code.
	 */
	public synchronized int selectKeyGroup(int keyIndex){
		checkService();
		return keyManager.setCurKeyGroup(0,keyIndex);
	}

	/**
	 * Delete all key groups
	 * @return 0 on success, otherwise the error code.
	 */
	public synchronized int clearKeyGroups(){
		checkService();
		return keyManager.clearAllKeyGroups();
	}	
	
	
	/**
	 * Sets the device date and starts the initialization task on a new thread.
	 * @param operation Operation passed to the initialization task.
	 * @param downLoadParam Flag passed to the initialization task.
	 * @param callback @See WtCallback.EmvInitCallback
	 */
	public synchronized void startDeviceOperation(int operation, boolean downLoadParam, WtCallback.EmvInitCallback callback){
		if(callback == null){
			reportNullParam(WtCallback.EmvInitCallback.class.getName());
		}
		checkService();
		// The device clock is set from local time before the initialization task starts on a new
		// thread, so this synchronized call returns without waiting for it.
		misc.setDate(currentTimestamp());
		EmvInitTask initTask = new EmvInitTask(callback, operation, downLoadParam, handler, emvCommon, new EmvParamLoader(context, service));
		Thread t = new Thread(initTask);
		t.start();		
	}
	
	
	/**
	 * Reads system information only after setting the device date succeeds. A non-negative result
	 * is taken as the byte count in the 64-byte buffer and decoded with the platform default
	 * charset; any negative status yields null.
	 */
	public synchronized String getSystemInfo(){
		 byte[] sysInfo = new byte[64];
		 String str = null;
		 int retval = misc.setDate(HexUtil2.currentTimestamp());
		 if(retval >= 0){
			 retval = misc.getSystemInfo(2, sysInfo);
			 str = retval < 0 ? null : new String(sysInfo,0,retval);
		 }
		 return str;
	}
	
	public synchronized int importWorkKeyPrimary(int groupIndex,byte[] key, byte[] descrypKey,byte[] chk){
		return keyManager.importWorkKeyGroup(0, groupIndex, 1, key, key.length, descrypKey, descrypKey.length, chk);
	}
	
	/**
	 * Same call as importWorkKeyPrimary except that the third argument is 2 instead of 1.
	 */
	public synchronized int importWorkKeySecondary(int groupIndex,byte[] key,byte[] descrypKey,byte[] chk){
		checkService();
		return keyManager.importWorkKeyGroup(0, groupIndex, 2, key, key.length, descrypKey, descrypKey.length, chk);
	}
	
	public synchronized int importMainKey(int groupIndex,byte[] key,byte[] descrypKey,byte[] chk){
		checkService();
		// A null descrypKey is sent with length zero, which avoids dereferencing it; key itself
		// must not be null.
		if(descrypKey == null){
			return keyManager.importMainKeyGroup(0, groupIndex, key, key.length, descrypKey, 0, chk);
		} else {
			return keyManager.importMainKeyGroup(0, groupIndex, key, key.length, descrypKey, descrypKey.length, chk);
		}
	}
	
	public synchronized int calculateMac(int modeIndex,byte[] key,int keyLen,byte[] data,int len,byte[] macBuf){		
		checkService();
		return encryption.macCalculate(modeIndex, key, keyLen, data, len, macBuf);		
	}

	public synchronized void execCardOperation(boolean mode, int timeout, boolean pinBypass, int transTimeout, String transData, WtCallback.CardCheckCallback callback) {
		Log.e("WtDevContrl", "cardOperateExec ");
		if(callback == null){
			reportNullParam(WtCallback.CardCheckCallback.class.getName());
		}	
		checkService();
		// Clears any earlier cancel and saves the three settings that execIccPboc reuses; calling
		// execIccPboc first sends false, zero and null instead.
		cancelled = false;
		this.pinBypass = pinBypass;
		this.transTimeout = transTimeout;
		this.transData = transData;
		CardCheckTask cardCheck = new CardCheckTask(this, magcReader, mode, timeout, pinBypass, transTimeout,transData,callback);
		cardCheck.execute(new String[0]);
	}
	
	public synchronized void execIccPboc(double amount, boolean bforceOnline, int firstCandIdx, WtCallback.WtEmvExecCallback callback) {
		Log.e("WtDevContrl", "IccPbocExec ");
		if(callback == null){
			reportNullParam(WtCallback.WtEmvExecCallback.class.getName());
		}
		checkService();
		// Amount and force-online flag come from this call, while timeout, data and PIN bypass
		// come from the last execCardOperation.
		emvTransaction.startTrans(transTimeout, transData, amount, EmvParam.TransMode.TRAN_MODE_ICC,bforceOnline,true,firstCandIdx,pinBypass, callback);
	}
	
	public synchronized void execIccOnlineAuth(byte[] authRspCode, byte[] authCode, WtCallback.WtEmvExecCallback callback){
		Log.e("WtDevContrl", "IccPbocOnlineAuthExec ");
		if(callback == null){
			reportNullParam(WtCallback.WtEmvExecCallback.class.getName());
		}
		checkService();
		emvTransaction.finishOnline(authRspCode, authCode, callback);
	}

	
	public synchronized int encryptPin(int ekDknIndex,String accountNo,String pin,byte[] pinBlockBuf){
		checkService();
		return pinLib.encryptPinData(ekDknIndex, accountNo, pin, pinBlockBuf);
	}
	
	protected boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Not synchronized, so it can set the flag even while another thread holds the lock in a
	 * synchronized method.
	 */
	public void cancel(){
		cancelled=true;
	}
}

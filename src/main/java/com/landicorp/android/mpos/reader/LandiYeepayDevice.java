/*
 * Adapts the reader object from BasicReader.getInstance() to the MposDevice and MposTransPin
 * interfaces, turning its listener-based requests into blocking methods. Most operations follow
 * one pattern: create a CountDownLatch of one, pass a listener whose success and error callbacks
 * write an instance field and count down, send the request, then await and return that field.
 * Terminal parameters live in a UserData record kept by LandiYeepayDriver; reads come from that
 * record, and writes change it and then push the whole record to the reader with setTerminalData.
 * Keys are loaded at LOAD_KEY_INDEX, the same index transPin uses. Results pass through fields
 * that every method shares, so calls on one instance must not overlap.
 */
package com.landicorp.android.mpos.reader;

import android.util.Log;

import com.landicorp.android.mpos.reader.util.MposLibUtils;
import com.landicorp.mpos.reader.BasicReader;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.EncryptPinData;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.mpos.util.StringUtil;
import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.MPosCardReader;
import com.calmeto.mpos.support.MposDevice;
import com.calmeto.mpos.support.MposDeviceEventListener;
import com.calmeto.mpos.support.MposLCD;
import com.calmeto.mpos.support.MposPrinter;
import com.calmeto.mpos.support.MposStore;
import com.calmeto.mpos.support.MposTransPin;
import com.calmeto.mpos.support.MposWorkingKeyType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Each instance creates its card reader, LCD and printer wrappers once, at construction, and the
 * getters hand back those same objects on every call. Requests to the hardware go through
 * basicReader, the object returned by BasicReader.getInstance().
 */
public class LandiYeepayDevice implements MposDevice,MposTransPin {

    protected BasicReader basicReader = BasicReader.getInstance();
    private LandiYeepayCardReader pReadCardReader=new LandiYeepayCardReader();
    private LandiYeepayLCD pLCD=new LandiYeepayLCD();
    private LandiYeepayPrinter pPrinter=new LandiYeepayPrinter();
    /**
     * Used only by disconnect, which calls closed() on it after the reader reports a successful
     * close. While it is null, a close happens without anyone being told.
     */
    private MposDeviceEventListener mPosDeviceEventListener=null;
    /**
     * Holds the result of the last getParameter call. A DeviceParamter with no branch there leaves
     * it unchanged, so that call returns the previous call's value, or null if there was none.
     */
    private String paramValue=null;
    private int traceNo;
    private Date datetime;
    /**
     * Success flag shared by addICCParameter, addPulbicKey, clearAllAID, clearAllCAPublicKey, the
     * boolean loadMasterKey and loadWorkingKey. A callback sets it before countDown, and a
     * CountDownLatch makes writes made before countDown visible to the thread that returns from
     * await.
     */
    private boolean bRet;
    /**
     * Error code and message joined into one string by the error callbacks that set it. For
     * example, code 5 with the text "busy" gives "5busy". Only addICCParameter, calMac, both
     * loadMasterKey methods and loadWorkingKey write it.
     */
    private String result;
    /**
     * Filled by transPin's callbacks: the encrypted PIN string on success, null on error.
     */
    private String pinBlock;
    /**
     * Set by calMac's callbacks: the MAC bytes on success, null on error. Any other failure leaves
     * whatever an earlier call stored here.
     */
    byte[] mac;
    /**
     * Starts as an 8-byte array and is replaced by loadMasterKey(byte[]), with null on error.
     * calcCheckVaue returns whatever it holds.
     */
    byte[] checkValue = new byte[8];
    /**
     * Index 0 serves as the master key index for both master key loads, as the master index and
     * key ID of working keys, and as the PIN key index in transPin.
     */
    private static final byte LOAD_KEY_INDEX = 0x00;

    /**
     * Replaces any earlier listener. Passing null stops disconnect from reporting a close.
     */
    public void setMposDeviceEventListener(MposDeviceEventListener listener){
        this.mPosDeviceEventListener=listener;
    }

    /**
     * Converts the terminal's raw ICC parameter bytes into an MPosAID and adds it to the reader,
     * blocking until the reader answers. Returns true only when onAddAidSucc runs. An error
     * callback or an exception while parsing or sending gives false, and an error also fills
     * result.
     */
    @Override
    public boolean addICCParameter(byte[] terminalICCParam) {
        final CountDownLatch startSignal = new CountDownLatch(1);
        try {

            BasicReaderListeners.AddAidListener addAidListener = new BasicReaderListeners.AddAidListener() {
                @Override
                public void onError(int paramInt, String result) {
                    LandiYeepayDevice.this.result = paramInt + result;
                    bRet = false;
                    startSignal.countDown();
                }
                @Override
                public void onAddAidSucc() {
                    bRet  = true;
                    startSignal.countDown();
                }
            };
            // MposLibUtils builds the AID from the raw bytes. If parsing throws, the reader is
            // never called and the catch below returns false.
            MPosAID aid = MposLibUtils.parseAid(new byte[4], terminalICCParam);
            basicReader.AddAid(aid, addAidListener);
            // This await has no timeout, so the method returns only after one of the two callbacks
            // runs or an exception skips the wait.
            startSignal.await();
        } catch (Exception e) {
            bRet = false;
            startSignal.countDown();
            e.printStackTrace();
        }

        return bRet;
    }
    /**
     * Changes one terminal parameter in the driver's record, then writes the whole record to the
     * reader and waits for its reply. A DeviceParamter with no branch below changes no field, but
     * the record is still written. The reader's success or error reply is not reported: the method
     * returns the same way for both.
     */
    @Override
    public void addParameter(DeviceParamter paramter, String paramterValue) {

        // Reads every parameter in getParamList from the driver's record into a map, then copies
        // those values back into the record returned by the driver. This happens before the single
        // field is changed below.
        mapDataToTeminalData(getParameters(getParamList()));
        final CountDownLatch startSignal = new CountDownLatch(1);
        try {
            // Both callbacks only release the latch. Errors from setTerminalData are dropped, so
            // callers cannot tell whether the reader accepted the record.
            BasicReaderListeners.SetUserDataListener setDataListener = new BasicReaderListeners.SetUserDataListener() {

                @Override
                public void onError(int paramInt, String result) {
                    startSignal.countDown();
                }

                @Override
                public void onSetUserDataSucc() {
                    startSignal.countDown();
                }
            };
            UserData terminalParam = LandiYeepayDriver.getTerminalParam();
            // compareTo on an enum returns 0 only for the same constant. A parameter with no
            // branch changes nothing, yet the whole record is still
            // written to the reader below.
            if (paramter.compareTo(DeviceParamter.DeviceParamMerchNm) == 0)
                terminalParam.setMerchantName(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamMerchNo) == 0)
                terminalParam.setMerchantNo(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamTrmnlNo) == 0)
                terminalParam.setTerminalNo(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamBatchNo) == 0)
                terminalParam.setBatchNo(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamFlowNo) == 0)
                terminalParam.setTraceNo(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamCreditTotalAmount) == 0)
                terminalParam.setCreditTotalAmount(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamCreditTotalCount) == 0)
                terminalParam.setCreditTotalCount(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamDebitTotalAmount) == 0)
                terminalParam.setParamDebitTotalAmount(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamDebitTotalCount) == 0)
                terminalParam.setParamDebitTotalCount(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamLastOrderPrintStatus) == 0)
                terminalParam.setLastOrderPrintStatus(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamParamterTaskId) == 0)
                terminalParam.setParamterTaskId(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamParamterVersion) == 0)
                terminalParam.setParamterVersion(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamPosDate) == 0)
                terminalParam.setParamPosDate(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamPosYear) == 0)
                terminalParam.setParamPosYear(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamSettleFlag) == 0)
                terminalParam.setSettleFlag(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamSignedDate) == 0)
                terminalParam.setSignedDate(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamSignFlag) == 0)
                terminalParam.setSignFlag(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamSoftTaskId) == 0)
                terminalParam.setParamSoftTaskId(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamSoftVersion) == 0)
                terminalParam.setParamSoftVersion(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamTmsFlag) == 0)
                terminalParam.setParamTmsFlag(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamUnconfirmRecord) == 0)
                terminalParam.setParamUnconfirmRecord(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamUpadteUrl) == 0)
                terminalParam.setParamUpadteUrl(paramterValue);
            else if (paramter.compareTo(DeviceParamter.DeviceParamMerchCode) == 0)
                terminalParam.setParamMerchCode(paramterValue);
            // The driver's copy is updated before the reader replies, so it holds the new value
            // even if the reader rejects the write.
            LandiYeepayDriver.setTerminalParam(terminalParam);
            // Sends the full UserData record, not just the changed field, with 30 as the third
            // argument.
            basicReader.setTerminalData(terminalParam, setDataListener,30);
            startSignal.await();
        } catch (Exception e) {
            startSignal.countDown();
            e.printStackTrace();
        }
    }

    /**
     * Builds a public key entry from the CA index and key bytes and adds it to the reader. Returns
     * true only on onAddPubKeySucc. A parse failure, send failure or error reply gives false.
     * Unlike addICCParameter, its error path does not fill result.
     */
    @Override
    public boolean addPulbicKey(byte[] capIndex, byte[] publicKey) {

        final CountDownLatch startSignal = new CountDownLatch(1);
        try {

            BasicReaderListeners.AddPubKeyListener addPubKeyListener = new BasicReaderListeners.AddPubKeyListener() {
                @Override
                public void onError(int paramInt, String result) {
                    bRet = false;
                    startSignal.countDown();
                }
                @Override
                public void onAddPubKeySucc() {
                    bRet = true;
                    startSignal.countDown();
                }
            };

            MPosAddPublicKeyParameter addPublicKeyParameter = new MPosAddPublicKeyParameter();
            addPublicKeyParameter = MposLibUtils.parsePublicKey(new byte[4], capIndex, publicKey);
            // The entry passed here is the one returned by parsePublicKey. The object created on
            // the line above is replaced before use.
            basicReader.addPubKey(addPublicKeyParameter, addPubKeyListener);
            startSignal.await();
        } catch (Exception e) {
            bRet = false;
            startSignal.countDown();
            e.printStackTrace();
        }
        return bRet;
    }
    /**
     * Asks the reader for a MAC over paramData and blocks until it answers. Returns the MAC bytes
     * on success and null on an error reply. If an exception stops the request before any callback
     * runs, it returns whatever mac held from an earlier call.
     */
    @Override
    public byte[] calMac(byte[] paramData) {

        final CountDownLatch startSignal = new CountDownLatch(1);
        try {
            BasicReaderListeners.CalcMacListener CalcMacListener = new BasicReaderListeners.CalcMacListener() {
                @Override
                public void onError(int paramInt, String result) {
                    LandiYeepayDevice.this.result = paramInt + result;
                    mac = null;
                    startSignal.countDown();
                }

                @Override
                public void onCalcMacSucc(byte[] mac) {
                    LandiYeepayDevice.this.mac = mac;
                    startSignal.countDown();
                }
            };
            MPocCalculateMacDataIn macDataIn = new MPocCalculateMacDataIn();
            // The MAC key index is written as the literal 0x00, equal to LOAD_KEY_INDEX, which
            // loadWorkingKey uses when it stores a MAC key.
            macDataIn.setMacKeyIndex((byte)0x00);
            macDataIn.setMacDataIn(paramData);
            macDataIn.setManufacturerCode((byte)0x01);
            basicReader.calculateMac(macDataIn, CalcMacListener);
            startSignal.await();
        } catch (Exception e) {
            startSignal.countDown();
            e.printStackTrace();
        }
        // The success callback names its parameter mac, which hides this field. That is why it
        // assigns through LandiYeepayDevice.this.mac.
        return mac;
    }
    /**
     * Removes all AIDs from the reader and blocks for the reply. Returns true only when
     * onClearAidsSucc runs; an error reply or an exception gives false.
     */
    @Override
    public boolean clearAllAID() {
        final CountDownLatch startSignal = new CountDownLatch(1);
        try {
            BasicReaderListeners.ClearAidsListener clearAidsListener = new BasicReaderListeners.ClearAidsListener() {

                @Override
                public void onError(int paramInt, String result) {
                    bRet = false;
                    startSignal.countDown();
                }

                @Override
                public void onClearAidsSucc() {
                    bRet = true;
                    startSignal.countDown();
                }
            };
            basicReader.clearAids(clearAidsListener);
            startSignal.await();
        } catch (Exception e) {
            bRet = false;
            startSignal.countDown();
            e.printStackTrace();
        }
        return bRet;
    }
    /**
     * Clears CA public keys on the reader and blocks for the reply. paramData is never read; the
     * reader is always sent the fixed byte 0x02. Returns true only on onClearPubKeysSucc.
     */
    @Override
    public boolean clearAllCAPublicKey(byte[] paramData) {
        final CountDownLatch startSignal = new CountDownLatch(1);
        try {
            BasicReaderListeners.ClearPubKeysListener clearPubKeysListener = new BasicReaderListeners.ClearPubKeysListener() {
                @Override
                public void onError(int paramInt, String result) {
                    bRet = false;
                    startSignal.countDown();
                }

                @Override
                public void onClearPubKeysSucc() {
                    bRet = true;
                    startSignal.countDown();
                }
            };


            basicReader.clearPubKey((byte) 0x02, clearPubKeysListener);
            startSignal.await();
        } catch (Exception e) {
            bRet = false;
            startSignal.countDown();
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Does nothing. To close the reader connection, call disconnect.
     */
    @Override
    public void destory() {
    }

    /**
     * Asks the reader to close and returns at once, without waiting. Success is reported later
     * through closeSucc, and only if an event listener is set. The listener offers no error
     * callback, and exceptions from closeDevice are only printed.
     */
    @Override
    public void disconnect() {
        try {

            BasicReaderListeners.CloseDeviceListener CloseDeviceListener=new BasicReaderListeners.CloseDeviceListener() {

                @Override
                public void closeSucc() {
                    if(mPosDeviceEventListener!=null)
                        mPosDeviceEventListener.closed();
                }
            };
            basicReader.closeDevice(CloseDeviceListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the host's current clock from new Date(). The reader is never asked for its time, so
     * this need not match a value sent with setDeviceDate.
     */
    @Override
    public Date getDeviceDate() {
        return new Date();
    }

    /**
     * Reads clientSN from the device info held by LandiYeepayDriver, without asking the reader.
     * Whatever getDeviceInfo returns is used directly.
     */
    @Override
    public String getDeviceSn() {
        return LandiYeepayDriver.getDeviceInfo().clientSN;
    }

    /**
     * Advances the transaction trace number by one, wrapping within six digits. It saves the new
     * number as zero-padded text in the driver's record, writes the record to the reader, and
     * returns the number as an int. A stored trace number that Integer.parseInt cannot read throws
     * NumberFormatException, which this method does not catch.
     */
    @Override
    public int getIncreaseFlowNo() {
        // Example: a stored "000123" parses to 123 and becomes 124. A stored "999999" becomes
        // 1000000, which is over the limit, so it wraps to 1.
        int currentTraceNo = Integer.parseInt(LandiYeepayDriver.getTerminalParam().getTraceNo())+1;
        if(currentTraceNo>999999)
            currentTraceNo = 1;
        UserData terminalParam = LandiYeepayDriver.getTerminalParam();
        // %06d pads to six digits, so 124 is stored as "000124" and 1 as "000001", the form the
        // parse above reads back.
        terminalParam.setTraceNo(String.format("%06d", currentTraceNo));
        LandiYeepayDriver.setTerminalParam(terminalParam);
        final CountDownLatch startSignal = new CountDownLatch(1);
        // Errors from the reader only release the latch. The incremented number is returned and
        // stays in the driver's record even if the reader rejects the write.
        basicReader.setTerminalData(terminalParam, new BasicReaderListeners.SetUserDataListener() {
            @Override
            public void onError(int paramInt, String result) {
                startSignal.countDown();
            }

            @Override
            public void onSetUserDataSucc() {
                startSignal.countDown();
            }
        }, 30);
        try {
            // If the wait is interrupted, the stack trace is printed and the new number is still
            // returned.
            startSignal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return currentTraceNo;
    }

    @Override
    public MposLCD getLCD() {
        return pLCD;
    }

    @Override
    public MPosCardReader getMposCardReader() {
        return pReadCardReader;
    }

    /**
     * Looks up one parameter in the driver's UserData record without asking the reader. Each
     * branch reads the getter matching the enum constant. A null paramter throws
     * NullPointerException at the first compareTo.
     */
    @Override
    public String getParameter(DeviceParamter paramter) {
        UserData terminalParam = LandiYeepayDriver.getTerminalParam();
        if(paramter.compareTo(DeviceParamter.DeviceParamMerchNm)==0)
            paramValue = terminalParam.getMerchantName();
        else if(paramter.compareTo(DeviceParamter.DeviceParamMerchNo)==0)
            paramValue = terminalParam.getMerchantNo();
        else if(paramter.compareTo(DeviceParamter.DeviceParamTrmnlNo)==0)
            paramValue = terminalParam.getTerminalNo();
        else if(paramter.compareTo(DeviceParamter.DeviceParamBatchNo)==0)
            paramValue = terminalParam.getBatchNo();
        else if (paramter.compareTo(DeviceParamter.DeviceParamFlowNo) == 0)
            paramValue = terminalParam.getTraceNo();
        else if (paramter.compareTo(DeviceParamter.DeviceParamCreditTotalAmount) == 0)
            paramValue = terminalParam.getCreditTotalAmount();
        else if (paramter.compareTo(DeviceParamter.DeviceParamCreditTotalCount) == 0)
            paramValue = terminalParam.getCreditTotalCount();
        else if (paramter.compareTo(DeviceParamter.DeviceParamDebitTotalAmount) == 0)
            paramValue = terminalParam.getParamDebitTotalAmount();
        else if (paramter.compareTo(DeviceParamter.DeviceParamDebitTotalCount) == 0)
            paramValue = terminalParam.getParamDebitTotalCount();
        else if (paramter.compareTo(DeviceParamter.DeviceParamLastOrderPrintStatus) == 0)
            paramValue = terminalParam.getLastOrderPrintStatus();
        else if (paramter.compareTo(DeviceParamter.DeviceParamParamterTaskId) == 0)
            paramValue = terminalParam.getParamterTaskId();
        else if (paramter.compareTo(DeviceParamter.DeviceParamParamterVersion) == 0)
            paramValue = terminalParam.getParamterVersion();
        else if (paramter.compareTo(DeviceParamter.DeviceParamPosDate) == 0)
            paramValue = terminalParam.getParamPosDate();
        else if (paramter.compareTo(DeviceParamter.DeviceParamPosYear) == 0)
            paramValue = terminalParam.getParamPosYear();
        else if (paramter.compareTo(DeviceParamter.DeviceParamSettleFlag) == 0)
            paramValue = terminalParam.getSettleFlag();
        else if (paramter.compareTo(DeviceParamter.DeviceParamSignedDate) == 0)
            paramValue = terminalParam.getSignedDate();
        else if (paramter.compareTo(DeviceParamter.DeviceParamSignFlag) == 0)
            paramValue = terminalParam.getSignFlag();
        else if (paramter.compareTo(DeviceParamter.DeviceParamSoftTaskId) == 0)
            paramValue = terminalParam.getParamSoftTaskId();
        else if (paramter.compareTo(DeviceParamter.DeviceParamSoftVersion) == 0)
            paramValue = terminalParam.getParamSoftVersion();
        else if (paramter.compareTo(DeviceParamter.DeviceParamTmsFlag) == 0)
            paramValue = terminalParam.getParamTmsFlag();
        else if (paramter.compareTo(DeviceParamter.DeviceParamUnconfirmRecord) == 0)
            paramValue = terminalParam.getParamUnconfirmRecord();
        else if (paramter.compareTo(DeviceParamter.DeviceParamUpadteUrl) == 0)
            paramValue = terminalParam.getParamUpadteUrl();
        else if (paramter.compareTo(DeviceParamter.DeviceParamMerchCode) == 0)
            paramValue = terminalParam.getParamMerchCode();
        // When no branch matched, this returns the paramValue left by the previous call, not null.
        return paramValue;
    }
    /**
     * Returns the printer wrapper even though hasPrinter reports false.
     */
    @Override
    public MposPrinter getPrinter() {
        return pPrinter;
    }
    /**
     * The reader keeps no records: a LandiYeepayStore, which holds nothing.
     */
    @Override
    public MposStore getStore() {
        return new LandiYeepayStore();
    }

    /**
     * Reports no printer, whatever getPrinter returns.
     */
    @Override
    public boolean hasPrinter() {
        return false;
    }

    /**
     * Asks basicReader whether it is connected. Nothing is sent to the device.
     */
    @Override
    public boolean isAlive() {
        return basicReader.isConnected();
    }
	/**
	 * paramData is not used. The result is the check value last stored by loadMasterKey(byte[]),
	 * the initial 8-byte array, or null after a failed load.
	 */
	public byte[] calcCheckVaue(byte[] paramData) {
        return checkValue;
	}

    /**
     * Loads a master key with a check value supplied by the caller and blocks for the reply.
     * Returns true only on onLoadMasterKeySucc, and false on an error reply or an exception. A
     * null key or check value throws NullPointerException during the array copies, which the catch
     * turns into false. The checkValue field is not touched here.
     */
    @Override
    public boolean loadMasterKey(byte[] masterKey, byte[] checkValue) {
        final CountDownLatch startSignal = new CountDownLatch(1);
        try {
            BasicReaderListeners.LoadMasterKeyListener loadMasterKeyListener = new BasicReaderListeners.LoadMasterKeyListener() {
                @Override
                public void onError(int paramInt, String result) {
                    LandiYeepayDevice.this.result = paramInt + result;
                    bRet = false;
                    startSignal.countDown();
                }

                // The reader's check value arrives in this callback but is discarded. Only the
                // success flag is kept.
                @Override
                public void onLoadMasterKeySucc(byte[] checkValue) {
                    bRet = true;
                    startSignal.countDown();
                }
            };
            byte[] masterIndex = new byte[1];
            masterIndex[0] = LOAD_KEY_INDEX;
            // key data layout: key | 8 zero bytes | check value
            byte[] reserved = new byte[8];
            for(int i = 0;i<reserved.length;i++)
            	reserved[i] = 0x00;
            // Example: a 16-byte key and a 4-byte check value give a 28-byte array. Bytes 0 to 15
            // hold the key, 16 to 23 are zero, and 24 to 27 hold the check value.
            byte[] keyData = new byte[masterKey.length + reserved.length + checkValue.length];
            System.arraycopy(masterKey, 0, keyData, 0, masterKey.length);
            System.arraycopy(reserved, 0, keyData, masterKey.length, reserved.length);
            System.arraycopy(checkValue, 0, keyData, masterKey.length + reserved.length, checkValue.length);
            basicReader.loadMasterKey(masterIndex[0], keyData, loadMasterKeyListener);
            startSignal.await();
        } catch (Exception e) {
            bRet = false;
            startSignal.countDown();
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Loads a master key without a caller-supplied check value and returns the check value the
     * reader reports. On an error reply or an exception, it stores null in the checkValue field
     * and returns null. calcCheckVaue later returns the same field.
     */
    @Override
    public byte[] loadMasterKey(byte[] masterKey) {
        final CountDownLatch startSignal = new CountDownLatch(1);
        try {
            BasicReaderListeners.LoadMasterKeyListener loadMasterKeyListener = new BasicReaderListeners.LoadMasterKeyListener() {
                @Override
                public void onError(int paramInt, String result) {
                    LandiYeepayDevice.this.result = paramInt + result;
                    LandiYeepayDevice.this.checkValue = null;
                    startSignal.countDown();
                }

                @Override
                public void onLoadMasterKeySucc(byte[] checkValue) {
                    // Stores the reader's check value so that both this method and calcCheckVaue
                    // return it.
                    LandiYeepayDevice.this.checkValue = checkValue;
                    startSignal.countDown();
                }
            };
            byte[] masterIndex = new byte[1];
            masterIndex[0] = LOAD_KEY_INDEX;
            
            // zeroed check value, length 4
            byte[] checkValuePad = new byte[4];
            for(int i = 0;i<checkValuePad.length;i++)
            	checkValuePad[i] = 0x00;
            byte[] reserved = new byte[8];
            for(int i = 0;i<reserved.length;i++)
            	reserved[i] = 0x00;
            // A 4-byte block of zeros fills the check value's place in the layout. For example, a
            // 16-byte key gives a 28-byte array whose last 12 bytes are zero.
            byte[] keyData = new byte[masterKey.length + reserved.length + checkValuePad.length];
            
            System.arraycopy(masterKey, 0, keyData, 0, masterKey.length);
            System.arraycopy(reserved, 0, keyData, masterKey.length, reserved.length);
            System.arraycopy(checkValuePad, 0, keyData, masterKey.length + reserved.length, checkValuePad.length);
            basicReader.loadMasterKey(masterIndex[0], keyData, loadMasterKeyListener);
            startSignal.await();
        } catch (Exception e) {
            // Clearing the field here means a failed send makes calcCheckVaue return null as well.
            checkValue = null;
            startSignal.countDown();
            e.printStackTrace();
        }
        // Reads the field set by the success callback. The error callback sets that field
        // to null.
        return checkValue;
    }

    /**
     * Loads a working key under master key index LOAD_KEY_INDEX and blocks for the reply. MAC_KEY
     * goes to loadMacKey; every other MposWorkingKeyType goes to loadPinKey. Both branches build
     * key | 8 zero bytes | check value. Returns true only when the success callback runs, and
     * false on an error reply or an exception such as a null buffer or checkValue.
     */
    @Override
    public boolean loadWorkingKey(MposWorkingKeyType type, byte[] buffer,byte[] checkValue) {
        final CountDownLatch startSignal = new CountDownLatch(1);
        // The latch is created once, before the branch, and only the chosen branch counts it down.
        if(MposWorkingKeyType.MAC_KEY == type)
        {
            try {
                BasicReaderListeners.LoadMacKeyListener macKeyListener = new BasicReaderListeners.LoadMacKeyListener() {
                    @Override
                    public void onError(int paramInt, String result) {
                        LandiYeepayDevice.this.result = paramInt + result;
                        bRet = false;
                        startSignal.countDown();
                    }
                    @Override
                    public void onLoadMacKeySucc() {
                        bRet = true;
                        startSignal.countDown();
                    }
                };
                byte[] masterKeyIndex = new byte[1];
                masterKeyIndex[0] = LOAD_KEY_INDEX;
                // The working key is stored under the master key at LOAD_KEY_INDEX. Its own key
                // ID, set below, is the same index 0.
                LoadKeyParameter loadKeyParameter = new LoadKeyParameter();
                loadKeyParameter.setMasterKeyIndex(masterKeyIndex[0]);
                
                // key data layout: key | 8 zero bytes | check value
                byte[] reserved = new byte[8];
                for(int i = 0;i<reserved.length;i++)
                	reserved[i] = 0x00;
                // Example: a 16-byte key and a 4-byte check value give 28 bytes, with the check
                // value starting at offset 24.
                byte[] keyData = new byte[buffer.length + reserved.length + checkValue.length];
                System.arraycopy(buffer, 0, keyData, 0, buffer.length);
                System.arraycopy(reserved, 0, keyData, buffer.length, reserved.length);
                System.arraycopy(checkValue, 0, keyData, buffer.length +reserved.length, checkValue.length);

                loadKeyParameter.setKey(keyData);
                loadKeyParameter.setKeyID(LOAD_KEY_INDEX);
                basicReader.loadMacKey(loadKeyParameter, macKeyListener);
                startSignal.await();
            } catch (Exception e) {
                bRet = false;
                startSignal.countDown();
                e.printStackTrace();
            }
			return this.bRet;
        } else {
            try {
                // Handles every type except MAC_KEY as a PIN key, with the same layout and indexes
                // as the MAC branch.
                BasicReaderListeners.LoadPinKeyListener pinKeyListener = new BasicReaderListeners.LoadPinKeyListener() {
                    @Override
                    public void onError(int paramInt, String result) {
                        LandiYeepayDevice.this.result = paramInt + result;
                        bRet = false;
                        startSignal.countDown();
                    }
                    @Override
                    public void onLoadPinKeySucc() {
                        bRet = true;
                        startSignal.countDown();
                    }
                };
                byte[] masterKeyIndex = new byte[1];
                masterKeyIndex[0] = LOAD_KEY_INDEX;
                LoadKeyParameter loadKeyParameter = new LoadKeyParameter();
                loadKeyParameter.setMasterKeyIndex(masterKeyIndex[0]);
                
                byte[] reserved = new byte[8];
                for(int i = 0;i<reserved.length;i++)
                	reserved[i] = 0x00;
                byte[] keyData = new byte[buffer.length + reserved.length + checkValue.length];
                System.arraycopy(buffer, 0, keyData, 0, buffer.length);
                System.arraycopy(reserved, 0, keyData, buffer.length, reserved.length);
                System.arraycopy(checkValue, 0, keyData, buffer.length +reserved.length, checkValue.length);
                
                
                loadKeyParameter.setKey(keyData);
                loadKeyParameter.setKeyID(LOAD_KEY_INDEX);
                // This loads the PIN key used by transPin, which encrypts with key index
                // LOAD_KEY_INDEX.
                basicReader.loadPinKey(loadKeyParameter, pinKeyListener);
                startSignal.await();
            } catch (Exception e) {
                bRet = false;
                startSignal.countDown();
                e.printStackTrace();
            }
			return this.bRet;
        }
    }

	/**
	 * Sends the given time to the reader as 14 digits, year to seconds, in the default time zone
	 * of SimpleDateFormat. It returns without waiting, and passes no listener, so failures are not
	 * seen. A null date throws from format before anything is sent.
	 */
	@Override
	public void setDeviceDate(Date paramDate) {
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmssZ");
		String currentDate = s.format(paramDate);
		// The Z pattern appends a zone offset such as +0800 after the 14 digits. Cutting at 14
		// drops it, leaving only yyyyMMddHHmmss.
		currentDate = currentDate.substring(0, 14);
		basicReader.setDateTime(currentDate,null);
	}

	/**
	 * Reports no display, even though getLCD returns an LCD wrapper.
	 */
	@Override
	public boolean hasLCD() {
		return false;
	}

	/**
	 * Reports no PIN keypad. PINs reach transPin as bytes from the caller.
	 */
	@Override
	public boolean hasPinKeyboard() {
		return false;
	}
	
	// 获取终端参数
	public List<DeviceParamter> getParamList() {
		// This list includes DeviceParamMerchCode, which getParameters, mapDataToTeminalData,
		// addParameter and getParameter all handle.
		List<DeviceParamter> paramList = new ArrayList<DeviceParamter>();
		paramList.add(DeviceParamter.DeviceParamMerchNm);// 商户名称
		paramList.add(DeviceParamter.DeviceParamBatchNo);// 批次号
		paramList.add(DeviceParamter.DeviceParamFlowNo);// 流水号
		paramList.add(DeviceParamter.DeviceParamTrmnlNo);// 终端编号
		paramList.add(DeviceParamter.DeviceParamMerchNo);// 商户编号
		paramList.add(DeviceParamter.DeviceParamCreditTotalAmount);// 贷记消费总额
		paramList.add(DeviceParamter.DeviceParamCreditTotalCount);// 贷记消费笔数
		paramList.add(DeviceParamter.DeviceParamLastOrderPrintStatus);// 上笔订单打印状态
		paramList.add(DeviceParamter.DeviceParamDebitTotalAmount);// 借记消费总额
		paramList.add(DeviceParamter.DeviceParamDebitTotalCount);// 借记消费笔数
		paramList.add(DeviceParamter.DeviceParamMerchCode);// 商户代码
		paramList.add(DeviceParamter.DeviceParamPosDate);// 终端日期
		paramList.add(DeviceParamter.DeviceParamPosYear);// 终端参数年度
		paramList.add(DeviceParamter.DeviceParamSettleFlag);// 日结标志
		paramList.add(DeviceParamter.DeviceParamSignedDate);// 上次签到日期
		paramList.add(DeviceParamter.DeviceParamSignFlag);// 签到标志
		paramList.add(DeviceParamter.DeviceParamSoftTaskId);// 软件升级ID
		paramList.add(DeviceParamter.DeviceParamSoftVersion);// 软件升级版本
		paramList.add(DeviceParamter.DeviceParamParamterTaskId);// 参数下载ID
		paramList.add(DeviceParamter.DeviceParamParamterVersion);// 参数下载版本
		paramList.add(DeviceParamter.DeviceParamTmsFlag);// TMS标志
		paramList.add(DeviceParamter.DeviceParamUnconfirmRecord);// 未确认记录
		paramList.add(DeviceParamter.DeviceParamUpadteUrl);// 升级地址

		// A new list is built on each call, so callers may change it without affecting later
		// calls. It holds 23 entries, and getParameters ignores their order.
		return paramList;
	}
	
	/**
	 * Copies values from the map into the UserData returned by LandiYeepayDriver.getTerminalParam
	 * and returns that object. Every one of the 23 fields is set. A key missing from the map gives
	 * null from Map.get, so that field becomes null. Callers therefore pass a complete map, such
	 * as one built by getParameters(getParamList()).
	 */
	public UserData mapDataToTeminalData(Map<DeviceParamter, String> paramterList) {
		UserData terminalParam = LandiYeepayDriver.getTerminalParam();
		terminalParam.setMerchantName(paramterList
				.get(DeviceParamter.DeviceParamMerchNm));

		terminalParam.setMerchantNo(paramterList
				.get(DeviceParamter.DeviceParamMerchNo));

		terminalParam.setTerminalNo(paramterList
				.get(DeviceParamter.DeviceParamTrmnlNo));

		terminalParam.setBatchNo(paramterList.get(DeviceParamter.DeviceParamBatchNo));

		terminalParam.setTraceNo(paramterList.get(DeviceParamter.DeviceParamFlowNo));

		terminalParam.setCreditTotalAmount(paramterList
				.get(DeviceParamter.DeviceParamCreditTotalAmount));

		terminalParam.setCreditTotalCount(paramterList
				.get(DeviceParamter.DeviceParamCreditTotalCount));

		terminalParam.setLastOrderPrintStatus(paramterList
				.get(DeviceParamter.DeviceParamLastOrderPrintStatus));

		terminalParam.setParamDebitTotalAmount(paramterList
				.get(DeviceParamter.DeviceParamDebitTotalAmount));

		terminalParam.setParamDebitTotalCount(paramterList
				.get(DeviceParamter.DeviceParamDebitTotalCount));

		terminalParam.setParamMerchCode(paramterList
				.get(DeviceParamter.DeviceParamMerchCode));

		terminalParam.setParamPosDate(paramterList
				.get(DeviceParamter.DeviceParamPosDate));

		terminalParam.setParamPosYear(paramterList
				.get(DeviceParamter.DeviceParamPosYear));

		terminalParam.setSettleFlag(paramterList
				.get(DeviceParamter.DeviceParamSettleFlag));

		terminalParam.setSignedDate(paramterList
				.get(DeviceParamter.DeviceParamSignedDate));

		terminalParam.setSignFlag(paramterList
				.get(DeviceParamter.DeviceParamSignFlag));

		terminalParam.setParamSoftTaskId(paramterList
				.get(DeviceParamter.DeviceParamSoftTaskId));

		terminalParam.setParamSoftVersion(paramterList
				.get(DeviceParamter.DeviceParamSoftVersion));

		terminalParam.setParamterTaskId(paramterList
				.get(DeviceParamter.DeviceParamParamterTaskId));

		terminalParam.setParamterVersion(paramterList
				.get(DeviceParamter.DeviceParamParamterVersion));

		terminalParam.setParamTmsFlag(paramterList
				.get(DeviceParamter.DeviceParamTmsFlag));

		terminalParam.setParamUnconfirmRecord(paramterList
				.get(DeviceParamter.DeviceParamUnconfirmRecord));

		terminalParam.setParamUpadteUrl(paramterList
				.get(DeviceParamter.DeviceParamUpadteUrl));
	
		
		// Returns the object it changed; it does not store it in the driver. Callers such as
		// addParameters call setTerminalParam themselves.
		return terminalParam;
	}

	
	
	/**
	 * Merges the caller's values into the current parameters and writes the full record to the
	 * reader, blocking for the reply. Only keys in getParamList are applied; any other keys in
	 * paramterList are ignored. As in addParameter, the reader's error reply is not reported.
	 */
	@Override
	public void addParameters(Map<DeviceParamter, String> paramterList) {

		Log.e("[zbx]开始获取","开始获取");
		// Starts from a full snapshot of the driver's record. Because mapDataToTeminalData sets
		// every field, parameters the caller leaves out keep their current values instead of
		// becoming null.
		Map<DeviceParamter, String> paramterMap = getParameters(getParamList());
		
		// containsKey is used instead of a null check, so a key the caller maps to null overwrites
		// the stored value with null.
		if(paramterList.containsKey(DeviceParamter.DeviceParamMerchNm)) {
			Log.e("[zbx]1","设置");
			paramterMap.put(DeviceParamter.DeviceParamMerchNm, paramterList.get(DeviceParamter.DeviceParamMerchNm));
		}
		
		if(paramterList.containsKey(DeviceParamter.DeviceParamBatchNo)) {
			Log.e("[zbx]2","设置");
			paramterMap.put(DeviceParamter.DeviceParamBatchNo, paramterList.get(DeviceParamter.DeviceParamBatchNo));
		}
		
		
		if(paramterList.containsKey(DeviceParamter.DeviceParamFlowNo)) {
			Log.e("[zbx]3","设置");
			paramterMap.put(DeviceParamter.DeviceParamFlowNo, paramterList.get(DeviceParamter.DeviceParamFlowNo));
		}
		
		if(paramterList.containsKey(DeviceParamter.DeviceParamTrmnlNo)) {
			Log.e("[zbx]4","设置");
			paramterMap.put(DeviceParamter.DeviceParamTrmnlNo, paramterList.get(DeviceParamter.DeviceParamTrmnlNo));
		}
		
		if(paramterList.containsKey(DeviceParamter.DeviceParamMerchNo)) {
			Log.e("[zbx]5","设置");
			paramterMap.put(DeviceParamter.DeviceParamMerchNo, paramterList.get(DeviceParamter.DeviceParamMerchNo));
		}
		
		if(paramterList.containsKey(DeviceParamter.DeviceParamCreditTotalAmount)) 
			paramterMap.put(DeviceParamter.DeviceParamCreditTotalAmount, paramterList.get(DeviceParamter.DeviceParamCreditTotalAmount));
	
		if(paramterList.containsKey(DeviceParamter.DeviceParamCreditTotalCount)) 
			paramterMap.put(DeviceParamter.DeviceParamCreditTotalCount, paramterList.get(DeviceParamter.DeviceParamCreditTotalCount));
	
		if(paramterList.containsKey(DeviceParamter.DeviceParamLastOrderPrintStatus)) 
			paramterMap.put(DeviceParamter.DeviceParamLastOrderPrintStatus, paramterList.get(DeviceParamter.DeviceParamLastOrderPrintStatus));
		
		if(paramterList.containsKey(DeviceParamter.DeviceParamDebitTotalAmount)) 
			paramterMap.put(DeviceParamter.DeviceParamDebitTotalAmount, paramterList.get(DeviceParamter.DeviceParamDebitTotalAmount));
	
		if(paramterList.containsKey(DeviceParamter.DeviceParamDebitTotalCount)) 
			paramterMap.put(DeviceParamter.DeviceParamDebitTotalCount, paramterList.get(DeviceParamter.DeviceParamDebitTotalCount));
	
		if(paramterList.containsKey(DeviceParamter.DeviceParamMerchCode)) 
			paramterMap.put(DeviceParamter.DeviceParamMerchCode, paramterList.get(DeviceParamter.DeviceParamMerchCode));
	
		if(paramterList.containsKey(DeviceParamter.DeviceParamPosDate)) 
			paramterMap.put(DeviceParamter.DeviceParamPosDate, paramterList.get(DeviceParamter.DeviceParamPosDate));
	
		if(paramterList.containsKey(DeviceParamter.DeviceParamPosYear)) 
			paramterMap.put(DeviceParamter.DeviceParamPosYear, paramterList.get(DeviceParamter.DeviceParamPosYear));
	
		if(paramterList.containsKey(DeviceParamter.DeviceParamSettleFlag)) 
			paramterMap.put(DeviceParamter.DeviceParamSettleFlag, paramterList.get(DeviceParamter.DeviceParamSettleFlag));
	
		if(paramterList.containsKey(DeviceParamter.DeviceParamSignedDate)) 
			paramterMap.put(DeviceParamter.DeviceParamSignedDate, paramterList.get(DeviceParamter.DeviceParamSignedDate));
	
		if(paramterList.containsKey(DeviceParamter.DeviceParamSignFlag)) 
			paramterMap.put(DeviceParamter.DeviceParamSignFlag, paramterList.get(DeviceParamter.DeviceParamSignFlag));
	
		if(paramterList.containsKey(DeviceParamter.DeviceParamSoftTaskId)) 
			paramterMap.put(DeviceParamter.DeviceParamSoftTaskId, paramterList.get(DeviceParamter.DeviceParamSoftTaskId));
	
		if(paramterList.containsKey(DeviceParamter.DeviceParamSoftVersion)) 
			paramterMap.put(DeviceParamter.DeviceParamSoftVersion, paramterList.get(DeviceParamter.DeviceParamSoftVersion));
	
		if(paramterList.containsKey(DeviceParamter.DeviceParamParamterTaskId)) 
			paramterMap.put(DeviceParamter.DeviceParamParamterTaskId, paramterList.get(DeviceParamter.DeviceParamParamterTaskId));
	
		if(paramterList.containsKey(DeviceParamter.DeviceParamParamterVersion)) 
			paramterMap.put(DeviceParamter.DeviceParamParamterVersion, paramterList.get(DeviceParamter.DeviceParamParamterVersion));
	
		if(paramterList.containsKey(DeviceParamter.DeviceParamTmsFlag)) 
			paramterMap.put(DeviceParamter.DeviceParamTmsFlag, paramterList.get(DeviceParamter.DeviceParamTmsFlag));
	
		if(paramterList.containsKey(DeviceParamter.DeviceParamUnconfirmRecord)) 
			paramterMap.put(DeviceParamter.DeviceParamUnconfirmRecord, paramterList.get(DeviceParamter.DeviceParamUnconfirmRecord));
	
		if(paramterList.containsKey(DeviceParamter.DeviceParamUpadteUrl)) 
			paramterMap.put(DeviceParamter.DeviceParamUpadteUrl, paramterList.get(DeviceParamter.DeviceParamUpadteUrl));
	
		
        final CountDownLatch startSignal = new CountDownLatch(1);
        try {
            BasicReaderListeners.SetUserDataListener setDataListener = new BasicReaderListeners.SetUserDataListener() {

                @Override
                public void onError(int paramInt, String result) {
                    startSignal.countDown();
                }

                @Override
                public void onSetUserDataSucc() {
                    startSignal.countDown();
                }
            };
            // The merged map holds all 23 keys, so every field is written from it, and the
            // driver's copy is updated before the reader replies.
            UserData terminalParam = mapDataToTeminalData(paramterMap);
            LandiYeepayDriver.setTerminalParam(terminalParam);
            basicReader.setTerminalData(terminalParam, setDataListener, 30);
            startSignal.await();
        } catch (Exception e) {
            startSignal.countDown();
            e.printStackTrace();
        }
	}

	/**
	 * Builds a new HashMap holding only the requested parameters, read from the driver's record. A
	 * null list gives an empty map, and stored values that are null appear as null entries. The
	 * reader is not contacted.
	 */
	@Override
	public Map<DeviceParamter, String> getParameters(List<DeviceParamter> paramterList) {

        UserData terminalParam = LandiYeepayDriver.getTerminalParam();
        // Logs the current trace number on every call, with an empty tag.
        Log.e("", terminalParam.getTraceNo()+"");
        Map<DeviceParamter, String> map = new HashMap<DeviceParamter, String>();
		// 商户名称
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamMerchNm))
			map.put(DeviceParamter.DeviceParamMerchNm, terminalParam.getMerchantName());
		// 商户编号
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamMerchNo))
			map.put(DeviceParamter.DeviceParamMerchNo, terminalParam.getMerchantNo());
		// 终端编号
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamTrmnlNo))
			map.put(DeviceParamter.DeviceParamTrmnlNo, terminalParam.getTerminalNo());
		// 批次号
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamBatchNo))
			map.put(DeviceParamter.DeviceParamBatchNo, terminalParam.getBatchNo());
		// 流水号
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamFlowNo))
			map.put(DeviceParamter.DeviceParamFlowNo, terminalParam.getTraceNo());
		// 贷记消费总额
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamCreditTotalAmount))
			map.put(DeviceParamter.DeviceParamCreditTotalAmount, terminalParam.getCreditTotalAmount());
		// 贷记消费笔数
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamCreditTotalCount))
			map.put(DeviceParamter.DeviceParamCreditTotalCount, terminalParam.getCreditTotalCount());
		// 借记消费总额
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamDebitTotalAmount))
			map.put(DeviceParamter.DeviceParamDebitTotalAmount, terminalParam.getParamDebitTotalAmount());
		// 借记消费笔数
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamDebitTotalCount))
			map.put(DeviceParamter.DeviceParamDebitTotalCount, terminalParam.getParamDebitTotalCount());

		// 上笔订单打印状态
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamLastOrderPrintStatus))
			map.put(DeviceParamter.DeviceParamLastOrderPrintStatus, terminalParam.getLastOrderPrintStatus());
		// 商户代码
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamMerchCode))
			map.put(DeviceParamter.DeviceParamMerchCode, terminalParam.getParamMerchCode());
		// 参数下载ID
		if(paramterList!=null &&paramterList.contains(DeviceParamter.DeviceParamParamterTaskId))
			map.put(DeviceParamter.DeviceParamParamterTaskId, terminalParam.getParamterTaskId());
		// 参数下载版本
		if(paramterList!=null &&paramterList.contains(DeviceParamter.DeviceParamParamterVersion))
			map.put(DeviceParamter.DeviceParamParamterVersion, terminalParam.getParamterVersion());
		// 终端日期
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamPosDate))
			map.put(DeviceParamter.DeviceParamPosDate, terminalParam.getParamPosDate());
		// 终端参数年度
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamPosYear))
			map.put(DeviceParamter.DeviceParamPosYear, terminalParam.getParamPosYear());
		// 日结标志
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamSettleFlag))
			map.put(DeviceParamter.DeviceParamSettleFlag, terminalParam.getSettleFlag());
		// 上次签到日期
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamSignedDate))
			map.put(DeviceParamter.DeviceParamSignedDate, terminalParam.getSignedDate());
		// 签到标志
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamSignFlag))
			map.put(DeviceParamter.DeviceParamSignFlag, terminalParam.getSignFlag());
		// 软件升级ID
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamSoftTaskId))
			map.put(DeviceParamter.DeviceParamSoftTaskId, terminalParam.getParamSoftTaskId());
		// 软件升级版本
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamSoftVersion))
			map.put(DeviceParamter.DeviceParamSoftVersion, terminalParam.getParamSoftVersion());
		// TMS标志
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamTmsFlag))
			map.put(DeviceParamter.DeviceParamTmsFlag, terminalParam.getParamTmsFlag());
		// 未确认记录
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamUnconfirmRecord))
			map.put(DeviceParamter.DeviceParamUnconfirmRecord, terminalParam.getParamUnconfirmRecord());
		// 更新地址
		if(paramterList!=null && paramterList.contains(DeviceParamter.DeviceParamUpadteUrl))
			map.put(DeviceParamter.DeviceParamUpadteUrl, terminalParam.getParamUpadteUrl());


		// The map's keys follow the checks above, not the order of paramterList; duplicates in the
		// list add nothing.
		return map;
	}

	/**
	 * Encrypts a PIN with the key at LOAD_KEY_INDEX and blocks until the reader answers. Returns
	 * the encrypted PIN converted back to bytes. A null panBytes or pinBytes throws
	 * NullPointerException before the reader is called, because this method has no catch around
	 * the conversion.
	 */
	@Override
	public byte[] transPin(byte[] panBytes, byte[] pinBytes) {
		EncryptPinData pinData = new EncryptPinData();
		pinData.setPinKeyIndex(LOAD_KEY_INDEX);
		// Each byte array is turned into a string by StringUtil, and the two strings are joined
		// PAN first, PIN second, into the single PIN data string the reader receives.
		String pan = StringUtil.bytesToHexString(panBytes,panBytes.length);
		String pin = StringUtil.bytesToHexString(pinBytes,pinBytes.length);
		pinData.setPinData(pan + pin);
		final CountDownLatch startSignal = new CountDownLatch(1);
        // Both callbacks write pinBlock before counting down. The await below makes that write
        // visible, so the field is read only after the reader has answered.
        basicReader.encryptPin(pinData,new BasicReaderListeners.EncryptPinDataListener() {
			
			@Override
			public void onError(int paramInt, String result) {
				pinBlock = null;
				startSignal.countDown();
			}
			
			@Override
			public void onEncryptPinSucc(String pinCode) {
				pinBlock = pinCode;
				startSignal.countDown();
			
			}
		});
        try {
			// If the wait is interrupted, the method goes on and converts whatever pinBlock holds
			// at that moment.
			startSignal.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        // pinBlock is an instance field written by both callbacks, null on error.
        byte[] pinbyte = StringUtil.hexStringToBytes(pinBlock);
		// The string from onEncryptPinSucc is converted by StringUtil.hexStringToBytes. After an
		// error reply, the input passed to that conversion is null.
		return pinbyte;
	}


}

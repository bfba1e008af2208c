/*
 * Adapts a SwiperController card reader to the Mpos driver, device, store, card-reader and PIN
 * interfaces, so one instance serves as all of them and its getters return itself. Every reader
 * command goes through the single cardReader field, which destory releases and sets to null; only
 * the constructor creates it, so after release the instance can no longer reach the reader.
 * connectionDeviceByAudio has to run first to register the device event listener and set the alive
 * flag, and readCard registers the card listener that the inner callback class notifies while a
 * transaction waits for a card. Store entries, terminal parameters and EMV downloads are sent as
 * length-prefixed byte frames built here, and several reads and writes repeat the same command up
 * to three times before giving up. EMV AID and public-key slot numbers persist across runs through
 * EmvIndexStore.
 */
package com.calmeto.mpos.support;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.itron.cswiper4.DecodeResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.CommandResult;
import unnamed.EmvIndexStore;
import unnamed.HexUtil;
import unnamed.Logger;
import unnamed.SwipeState;
import unnamed.SwiperController;
import unnamed.SwiperStateListener;
import unnamed.Tlv;
import unnamed.TlvParser;
import unnamed.TransCurrencyItem;
import unnamed.TransDateItem;
import unnamed.TransInfo;
import unnamed.TransTimeItem;
import unnamed.TransTypeItem;

/**
 * The getters getCurrentDevice, getMposCardReader and getStore all return this, so callers holding
 * any of the interfaces share one reader, one listener set and one alive flag.
 */
public class ICI21Driver implements MposDriver, MposDevice, MposStore, MPosCardReader, MposTransPin {

    /**
     * Receives the SDK callbacks for the cardReader created in the constructor. Most handlers only
     * log; onWaitingForCardSwipe forwards to the card listener, and onDeviceUnplugged tears down
     * the driver.
     */
    final class CSwiperListener implements SwiperStateListener {

        private CSwiperListener() {
        }

        /**
         * Swipe results delivered here are only logged; the card data that callers see comes from
         * the CommandResult that readCard handles after startEmvTransaction returns.
         */
        @Override
        public void onDecodeCompleted(String formatCode, String deviceId, String trackData,
                                      int track1Len, int track2Len, int track3Len, String randomData, String maskedCardNo,
                                      String cardNo, String expiry, String holderName, String macData,
                                      int cardKind, byte[] serialData, byte[] icData) {

            logger.info("刷卡返回数据");
        }

        @Override
        public void onCardSwipeDetected() {

        }

        @Override
        public void onInterrupted() {
            logger.error("用户中断操作");

        }

        public void onNoDeviceDetected() {
            logger.error("未检测到刷卡设备");
        }

        @Override
        public void onTimeout() {
            logger.error("time out err");

        }

        @Override
        public void onDecodeError(DecodeResult decodeResult) {
            // Only CRC decode failures are logged; every other DecodeResult value is dropped
            // without a trace.
            if (decodeResult == DecodeResult.DECODE_CRC_ERROR) {
                logger.info("校验和错误");
            }

        }

        @Override
        public void onDecodingStart() {


        }

        @Override
        public void onWaitingForCardSwipe() {
            // cardListener is null until readCard has run once, so a waiting-for-card event before
            // that is ignored.
            if (cardListener != null) {
                cardListener.notifyReadCard();
            }

        }

        @Override
        public void onWaitingForDevice() {
            logger.error("查找设备中...");
        }

        @Override
        public void onDevicePlugged() {
            logger.error("刷卡器插入手机");

        }

        @Override
        public void onDeviceUnplugged() {
            logger.error("刷卡设备拔出");
            // Teardown happens only when connectionDeviceByAudio has registered a listener;
            // without one, unplugging leaves alive and cardReader as they were. After destory the
            // reader field is null, so this instance cannot issue further commands and a new
            // driver has to be constructed.
            if (deviceEventListener != null) {
                deviceEventListener.closed();
                alive = false;
                destory();
            }

        }

        @Override
        public void onError(int errorCode, String message) {

        }

        @Override
        public void onICResponse(int resultCode, byte[] responseData, byte[] scriptResult) {

        }

        @Override
        public void EmvOperationWaitiing() {

        }
    }

    /**
     * Fixed payload decoded once at class load; clearAllAID sends it unchanged to slot 0 of EMV
     * data type 1, the same type addICCParameter writes to.
     */
    private static byte[] clearAidData = HexUtil
            .hexToBytes("319F0608A000000333010102DF0101009F08020030DF"
                    + "1105D84000A800DF1205D84004F800DF130500100000009F1B0400002710DF15"
                    + "04000000" + "00DF160100DF170100DF14039F3704DF1801019F7B0600000008"
                    + "0000DF1906000000050000DF2006000000100000" + "DF21060000000100" + "00");

    /**
     * Fixed payload decoded once at class load; clearAllCAPublicKey sends it unchanged to slot 0
     * of EMV data type 0, the same type addPulbicKey writes to.
     */
    private static byte[] clearCaKeyData = HexUtil
            .hexToBytes("319f0605A0000003339F220103DF050420241231DF060101DF070101DF028"
                    + "1B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF"
                    + "8414E9B59D6ABA10F941C7331768F47B21279" + "07D857FA39AAF8CE02045DD01619D689EE731C551159BE7"
                    + "EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E"
                    + "0026E62294B557D6470440CA0AEFC9438C923" + "AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF"
                    + "70C26C601ABDF59EEC0FDC8A99089140CD2E817E3351" + "75B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66"
                    + "F8C47071A8B88586F26");

    /**
     * Needed for the audio service lookup and as the storage context for the persisted EMV slot
     * indexes.
     */
    private Context context;

    private Logger logger = Logger.getLogger(ICI21Driver.class);
    /**
     * Set only by connectionDeviceByAudio; the unplug callback checks it for null before acting.
     */
    private MposDeviceEventListener deviceEventListener;
    /**
     * Set by readCard before the transaction starts, so the inner listener can report the wait for
     * a card.
     */
    private MposCardListener cardListener;
    /**
     * Becomes null after destory; every method below except the trivial getters dereferences it.
     */
    private SwiperController cardReader;
    private CSwiperListener swiperListener;
    /**
     * True only after connectionDeviceByAudio got a non-blank serial number; reset to false when
     * the headset is absent or the reader is unplugged with a listener registered.
     */
    private boolean alive;


    /**
     * Passing the inner listener to getInstance routes all reader events for this instance through
     * CSwiperListener.
     */
    public ICI21Driver(Context context) {
        this.context = context;
        swiperListener = new CSwiperListener();
        cardReader = SwiperController.getInstance(context, swiperListener);
    }


    /**
     * No-op: this driver connects only through the audio jack, via connectionDeviceByAudio.
     */
    @Override
    public void connectionDevice(String deviceName, MposDeviceEventListener listener) {

    }

    /**
     * The listener must be non-null, because each branch calls it directly. Reading the serial
     * number serves as the reachability probe: a wired headset alone is not taken as proof that
     * the reader answers.
     */
    @Override
    public void connectionDeviceByAudio(MposDeviceEventListener listener) {
        this.deviceEventListener = listener;
        AudioManager audioMrg = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean isHeadsetOn = audioMrg.isWiredHeadsetOn();
        logger.info("jdoe isHeadsetOn: " + isHeadsetOn);
        if(isHeadsetOn){
            final String deviceSN = getDeviceSn();
            // A null, empty or whitespace-only serial number is reported as a communication
            // failure, and alive keeps its earlier value.
            if (deviceSN == null || TextUtils.isEmpty(deviceSN.trim())){
                deviceEventListener.fail("通信失败");
            }else{
                deviceEventListener.success(getCurrentDevice());
                alive = true;
            }
        }else{
            // With no headset the reader is released straight away, so a later connection attempt
            // on this instance has no cardReader to query.
            deviceEventListener.closed();
            alive = false;
            destory();
        }
    }

    /**
     * Always reports failure; no initialisation is done here.
     */
    @Override
    public boolean initDriver() {
        return false;
    }

    @Override
    public MposDevice getCurrentDevice() {
        return this;
    }


    /**
     * Splits value into four bytes using divisors 255 cubed, 255 squared and 255. Each step
     * subtracts at most one multiple of its divisor, whatever the quotient, and the last byte is
     * the low eight bits of what is left. For 300: the first two bytes are 0, 300/255 gives 1 and
     * leaves 45, so the result is {0, 0, 1, 45}; any value below 255 gives {0, 0, 0, value}.
     */
    private byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) (value / 16581375);
        if (src[0] > 0) {
            value = value - 16581375;
        }
        src[1] = (byte) (value / 65025);
        if (src[1] > 0) {
            value = value - 65025;
        }
        src[2] = (byte) (value / 255);
        if (src[2] > 0) {
            value = value - 255;
        }
        src[3] = (byte) value;
        return src;
    }

    /**
     * Frame layout: two big-endian bytes with the length of everything after them, command byte 1,
     * two bytes with the key-plus-data length, the 8-byte key (label then index), then the data.
     * For 4 data bytes the buffer is 17 bytes long, bytes 0-1 are 0 and 15, and bytes 3-4 are 0
     * and 12. data must be non-null, since its length is read at once.
     */
    @Override
    public void add(int storeLabel, int index, byte[] data) {
        byte[] d = new byte[8];

        byte[] lab = intToBytes(storeLabel);
        byte[] indexData = intToBytes(index);

        System.arraycopy(lab, 0, d, 0, 4);
        System.arraycopy(indexData, 0, d, 4, 4);


        // The extra 5 covers the 2-byte outer length, the command byte and the 2-byte inner
        // length.
        byte[] sbuffer = new byte[data.length + 8 + 5];
        sbuffer[0] = (byte) ((sbuffer.length - 2) / 256);
        sbuffer[1] = (byte) ((sbuffer.length - 2) % 256);

        sbuffer[2] = 1;
        sbuffer[3] = (byte) ((8 + data.length) / 256);
        sbuffer[4] = (byte) ((8 + data.length) % 256);

        //存储标签
        System.arraycopy(d, 0, sbuffer, 5, 8);

        //存储数据
        System.arraycopy(data, 0, sbuffer, 5 + 8, data.length);

        // The outcome is only logged; the method returns nothing, so a caller cannot tell a failed
        // write from a successful one.
        CommandResult ret = cardReader.writeStore(sbuffer);
        if (ret != null && ret.resultCode == 0) {
            logger.info("添加数据成功");
        } else {
            logger.info("添加数据失败");
        }
    }


    /**
     * Uses the same 8-byte label-plus-index key as add, with command byte 2 and no data. The
     * 13-byte frame carries 11 in its outer length and 8 in its inner length. Returns the device's
     * storeData on success and null on a failed or null result.
     */
    @Override
    public byte[] getValue(int storeLabel, int index) {
        byte[] d = new byte[8];


        byte[] lab = intToBytes(storeLabel);
        byte[] indexData = intToBytes(index);

        System.arraycopy(lab, 0, d, 0, 4);
        System.arraycopy(indexData, 0, d, 4, 4);


        byte[] sbuffer = new byte[5 + 8];
        sbuffer[0] = (byte) ((sbuffer.length - 2) / 256);
        sbuffer[1] = (byte) ((sbuffer.length - 2) % 256);

        sbuffer[2] = 2;// 获取数据
        sbuffer[3] = 0;
        sbuffer[4] = (byte) (8);

        //存储标签
        System.arraycopy(d, 0, sbuffer, 5, 8);

        CommandResult ret = cardReader.readStore(sbuffer);
        byte data[] = null;
        if (ret != null && ret.resultCode == 0) {
            data = ret.storeData;
            logger.info("获取数据成功");
        } else {
            logger.info("获取数据失败");
        }
        return data;
    }


    /**
     * Result is only logged; callers get no signal if the store could not be initialised.
     */
    @Override
    public void initStore() {
        CommandResult ret = cardReader.initStore();
        if (ret != null && ret.resultCode == 0) {
            logger.info("初始化存储器成功");
        } else {
            logger.info("初始化存储器失败");
        }
    }

    /**
     * Same key layout as getValue with command byte 3, but sent through writeStore rather than
     * readStore. Returns true only when the reader answers with result code 0.
     */
    @Override
    public boolean remove(int storeLabel, int index) {
        boolean result = false;

        byte[] d = new byte[8];

        byte[] lab = intToBytes(storeLabel);
        byte[] indexData = intToBytes(index);


        System.arraycopy(lab, 0, d, 0, 4);
        System.arraycopy(indexData, 0, d, 4, 4);


        byte[] sbuffer = new byte[5 + 8];
        sbuffer[0] = (byte) ((sbuffer.length - 2) / 256);
        sbuffer[1] = (byte) ((sbuffer.length - 2) % 256);

        sbuffer[2] = 3;// 删除数据
        sbuffer[3] = 0;
        sbuffer[4] = (byte) (8);

        //存储标签
        System.arraycopy(d, 0, sbuffer, 5, 8);


        CommandResult ret = cardReader.writeStore(sbuffer);
        if (ret != null && ret.resultCode == 0) {
            logger.info("删除数据成功");
            result = true;
        } else {
            logger.info("删除数据失败");
        }

        return result;
    }

    @Override
    public void cancel() {
        cardReader.cancel();
    }

    /**
     * Joins issuer authentication data, script 1 and script 2 in that order into one array. With
     * lengths 10, 5 and 3 the array is 18 bytes, script 1 starts at 10 and script 2 at 15. If
     * responseCode, issuerAuthData or issuerScript1 is null, or all three arrays are empty, null
     * is sent as the issuance data. When those three are non-null, issuerScript2 has to be
     * non-null too, because its length is read.
     */
    @Override
    public void emvSecondIssuance(String responseCode, byte[] issuerAuthData, byte[] issuerScript1, byte[] issuerScript2) {
        int totalLength;
        if (responseCode != null && issuerAuthData != null && issuerScript1 != null) {
            totalLength = issuerAuthData.length + issuerScript1.length + issuerScript2.length;
        } else {
            totalLength = 0;
        }
        byte[] issuanceData = null;
        if (totalLength != 0) {
            issuanceData = new byte[totalLength];
            System.arraycopy(issuerAuthData, 0, issuanceData, 0, issuerAuthData.length);
            System.arraycopy(issuerScript1, 0, issuanceData, issuerAuthData.length, issuerScript1.length);
            System.arraycopy(issuerScript2, 0, issuanceData, issuerAuthData.length + issuerScript1.length,
                    issuerScript2.length);
        }
        logger.info("Contoso，emvSecondIssuance data: " + issuanceData);
        CommandResult cmdret = cardReader.secondIssuance(responseCode, issuanceData);
        // On success the IC result, script result and result data are only logged in hex; nothing
        // is returned to the caller.
        if (cmdret != null && cmdret.resultCode == 0) {
            StringBuffer sbuf = new StringBuffer();
            sbuf.append("resultIC:" + cmdret.icResult + "\n");
            if (cmdret.icScriptResult != null) {
                sbuf.append("resuiltScriptIC:"
                        + HexUtil.bytesToHex(cmdret.icScriptResult, 0, cmdret.icScriptResult.length) + "\n");
            }
            if (cmdret.icResultData != null) {
                sbuf.append("resuiltDataIC:"
                        + HexUtil.bytesToHex(cmdret.icResultData, 0, cmdret.icResultData.length) + "\n");
            }
            logger.info(sbuf.toString());
        } else {
            logger.error("IC卡回写失败");
        }
    }


    /**
     * Safe to call twice: the second call finds the field null and does nothing. Releasing is
     * permanent for this instance, since only the constructor assigns cardReader.
     */
    @Override
    public void destory() {
        if (cardReader != null) {
            cardReader.release();
            cardReader = null;
        }

    }

    /**
     * Does nothing; releasing the reader is done by destory.
     */
    @Override
    public void disconnect() {

    }

    /**
     * Sleeps 100 ms, then asks for the terminal time up to three times, moving on to the next
     * attempt only when a call fails or returns null. The reply is BCD decoded to a digit string
     * read as yyyyMMddHHmmss. The deprecated Date setters interpret the fields in the local time
     * zone. Returns null when all attempts fail or a successful reply carries no time.
     */
    @SuppressWarnings("deprecation")
    @Override
    public Date getDeviceDate() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Date termianlDate = null;
        CommandResult cmdret = cardReader.getTerminalTime();
        if (cmdret != null && cmdret.resultCode == 0) {
            logger.info("上送终端时间成功");

            if (cmdret.terminalTime != null) {
                String timeStr = HexUtil.bcdToString(cmdret.terminalTime);
                logger.info("终端时间: " + timeStr);
                termianlDate = new Date();
                // Setting the day to 1 first keeps later month changes from rolling over: if today
                // were the 31st, setting a 30-day month would otherwise push the date into the
                // following month.
                termianlDate.setDate(1);
                termianlDate.setYear(Integer.valueOf(timeStr.substring(0, 4)) - 1900);
                termianlDate.setMonth(Integer.valueOf(timeStr.substring(4, 6)) - 1);
                termianlDate.setDate(Integer.valueOf(timeStr.substring(6, 8)));
                termianlDate.setHours(Integer.valueOf(timeStr.substring(8, 10)));
                termianlDate.setMinutes(Integer.valueOf(timeStr.substring(10, 12)));
                termianlDate.setSeconds(Integer.valueOf(timeStr.substring(12, 14)));
            } else {
                logger.info(HexUtil.errorMessage(cmdret.resultCode));
            }
        } else {
            cmdret = cardReader.getTerminalTime();
            if (cmdret != null && cmdret.resultCode == 0) {
                logger.info("上送终端时间成功");

                if (cmdret.terminalTime != null) {
                    String timeStr = HexUtil.bcdToString(cmdret.terminalTime);
                    logger.info("终端时间: " + timeStr);
                    termianlDate = new Date();
                    termianlDate.setDate(1);
                    termianlDate.setYear(Integer.valueOf(timeStr.substring(0, 4)) - 1900);
                    termianlDate.setMonth(Integer.valueOf(timeStr.substring(4, 6)) - 1);
                    termianlDate.setDate(Integer.valueOf(timeStr.substring(6, 8)));
                    termianlDate.setHours(Integer.valueOf(timeStr.substring(8, 10)));
                    termianlDate.setMinutes(Integer.valueOf(timeStr.substring(10, 12)));
                    termianlDate.setSeconds(Integer.valueOf(timeStr.substring(12, 14)));
                }
            } else {
                cmdret = cardReader.getTerminalTime();
                if (cmdret != null && cmdret.resultCode == 0) {
                    logger.info("上送终端时间成功");

                    if (cmdret.terminalTime != null) {
                        String timeStr = HexUtil.bcdToString(cmdret.terminalTime);
                        logger.info("终端时间: " + timeStr);
                        termianlDate = new Date();
                        termianlDate.setDate(1);
                        termianlDate.setYear(Integer.valueOf(timeStr.substring(0, 4)) - 1900);
                        termianlDate.setMonth(Integer.valueOf(timeStr.substring(4, 6)) - 1);
                        termianlDate.setDate(Integer.valueOf(timeStr.substring(6, 8)));
                        termianlDate.setHours(Integer.valueOf(timeStr.substring(8, 10)));
                        termianlDate.setMinutes(Integer.valueOf(timeStr.substring(10, 12)));
                        termianlDate.setSeconds(Integer.valueOf(timeStr.substring(12, 14)));
                    }
                } else {
                    logger.info("上送终端时间失败");
                }
            }

        }
        return termianlDate;
    }

    /**
     * May return null or an empty string from the SDK; connectionDeviceByAudio treats both, and
     * whitespace-only values, as no device.
     */
    @Override
    public String getDeviceSn() {
        String sn = cardReader.getSerialNumber();
        if (sn == "") {
            sn = cardReader.getSerialNumber();
        }
        if (sn == "") {
            sn = cardReader.getSerialNumber();
        }
        return sn;
    }

    /**
     * Reads the stored flow number, returns it, and writes back the number plus one, so each call
     * hands out a new value. The request {0x00, 0x01, ordinal} asks for one item, and the reply
     * holds its value length in bytes 2-3 and ASCII digits from byte 4. For a stored "000123" the
     * length is 6, the call returns 123 and stores "124". Returns -1 when no attempt yields usable
     * data.
     */
    @Override
    public int getIncreaseFlowNo() {

        // Layout shared with getParameter: a 2-byte item count of 1 followed by the parameter's
        // ordinal.
        byte cmdbuffer[] = {0x00, 0x01, (byte) (DeviceParamter.DeviceParamFlowNo.ordinal())};
        int flowno = -1;
        CommandResult ret = cardReader.readParameters(cmdbuffer);
        if (ret != null && ret.resultCode == 0) {
            logger.info("数据上传成功");
            byte flowbuffer[] = null;

            if (ret.paramData != null) {
                String str = HexUtil.bytesToHex(ret.paramData, 0, ret.paramData.length);
                logger.info("终端参数: " + str);

                int len = 0;

                try {
                    // A reply shorter than four bytes throws here; the exception is swallowed and
                    // the length stays 0, which is handled like a missing flow number.
                    len = (ret.paramData[2] & 0xff) * 256 + (ret.paramData[3] & 0xff);

                } catch (Exception e) {

                }
                // A zero length means no number has been stored yet, so numbering starts at 1 and
                // "2" is saved.
                if (len == 0) {
                    //流水号不存在
                    flowno = 1;
                    logger.info("设置初始流水号为1");
                } else {
                    flowbuffer = new byte[len];
                    System.arraycopy(ret.paramData, 4, flowbuffer, 0, len);

                    String flow = new String(flowbuffer);

                    try {
                        // Digits that do not parse leave flowno at -1; the write below then stores
                        // "0", and the next call returns 0 and stores "1".
                        flowno = Integer.valueOf(flow);
                    } catch (NumberFormatException err) {

                    }
                }
                // 流水号达到999999后从1重新开始
                if (flowno == 999999) {
                    flowno = 1;
                }
                // Written back through addParameter, which frames and saves the value as GBK text.
                addParameter(DeviceParamter.DeviceParamFlowNo, (flowno + 1) + "");
            }

        } else {
            // Retry path: the second read happens only when the first failed, and the third only
            // when the second succeeded without parameter data.
            ret = cardReader.readParameters(cmdbuffer);
            if (ret != null && ret.resultCode == 0) {
                logger.info("数据上传成功");
                byte flowbuffer[] = null;

                if (ret.paramData != null) {
                    String str = HexUtil.bytesToHex(ret.paramData, 0, ret.paramData.length);
                    logger.info("终端参数: " + str);

                    int len = 0;

                    try {
                        len = (ret.paramData[2] & 0xff) * 256 + (ret.paramData[3] & 0xff);

                    } catch (Exception e) {

                    }
                    if (len == 0) {
                        //流水号不存在
                        flowno = 1;
                        logger.info("设置初始流水号为1");
                    } else {
                        flowbuffer = new byte[len];
                        System.arraycopy(ret.paramData, 4, flowbuffer, 0, len);

                        String flow = new String(flowbuffer);

                        try {
                            flowno = Integer.valueOf(flow);
                        } catch (NumberFormatException err) {

                        }
                    }
                    if (flowno == 999999) {
                        flowno = 1;
                    }
                    addParameter(DeviceParamter.DeviceParamFlowNo, (flowno + 1) + "");

                } else {
                    ret = cardReader.readParameters(cmdbuffer);
                    if (ret != null && ret.resultCode == 0) {
                        logger.info("数据上传成功");
                        byte flowbuffer1[] = null;
                        if (ret.paramData != null) {
                            String str = HexUtil.bytesToHex(ret.paramData, 0, ret.paramData.length);
                            logger.info("终端参数: " + str);

                            int len = 0;

                            try {
                                len = (ret.paramData[2] & 0xff) * 256 + (ret.paramData[3] & 0xff);

                            } catch (Exception e) {

                            }
                            if (len == 0) {
                                //流水号不存在
                                flowno = 1;
                                logger.info("设置初始流水号为1");
                            } else {
                                flowbuffer1 = new byte[len];
                                System.arraycopy(ret.paramData, 4, flowbuffer1, 0, len);

                                String flow = new String(flowbuffer1);

                                try {
                                    flowno = Integer.valueOf(flow);
                                } catch (NumberFormatException err) {

                                }
                            }
                            if (flowno == 999999) {
                                flowno = 1;
                            }
                            addParameter(DeviceParamter.DeviceParamFlowNo, (flowno + 1) + "");
                        }
                    }
                }
            }
            logger.info("数据上传失败");
        }
        return flowno;
    }

    @Override
    public MposLCD getLCD() {
        return null;
    }

    @Override
    public MPosCardReader getMposCardReader() {
        return this;
    }

    /**
     * Reads one parameter by ordinal and decodes its value as GBK text. The reply holds an item
     * count in byte 0, the ordinal in byte 1, a big-endian value length in bytes 2-3 and the value
     * from byte 4; for 00 01 00 03 41 42 43 the length is 3 and the result is "ABC". Returns null
     * if the read fails or GBK decoding is not available.
     */
    @Override
    public String getParameter(DeviceParamter deviceParamter) {
        logger.info("getParameter");
        String result = null;
        byte cmdbuffer[] = {0x00, 0x01, (byte) deviceParamter.ordinal()};
        CommandResult ret = cardReader.readParameters(cmdbuffer);
        if (ret != null && ret.resultCode == 0) {
            logger.info("数据上传成功");
            if (ret.paramData != null) {
                String str = HexUtil.bytesToHex(ret.paramData, 0, ret.paramData.length);
                logger.info("终端参数: " + str);
                // Unlike getIncreaseFlowNo, a reply shorter than four bytes or a length beyond the
                // data is not caught here and makes the call throw.
                int len = (ret.paramData[2] & 0xff) * 256 + (ret.paramData[3] & 0xff);
                byte[] resultBuffer = new byte[len];
                System.arraycopy(ret.paramData, 4, resultBuffer, 0, len);
                try {
                    result = new String(resultBuffer, "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    result = null;
                }
                logger.info("result: " + result);

            } else {

                // This retry runs only when the first call succeeded but returned no data; a
                // failed first call is logged and not repeated.
                ret = cardReader.readParameters(cmdbuffer);
                if (ret != null && ret.resultCode == 0) {
                    String str = HexUtil.bytesToHex(ret.paramData, 0, ret.paramData.length);
                    logger.info("终端参数: " + str);
                    int len = (ret.paramData[2] & 0xff) * 256 + (ret.paramData[3] & 0xff);
                    byte[] resultBuffer = new byte[len];
                    System.arraycopy(ret.paramData, 4, resultBuffer, 0, len);
                    try {
                        result = new String(resultBuffer, "GBK");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    logger.info("result: " + result);


                } else {
                    ret = cardReader.readParameters(cmdbuffer);
                    if (ret != null && ret.resultCode == 0) {
                        String str = HexUtil.bytesToHex(ret.paramData, 0, ret.paramData.length);
                        logger.info("终端参数: " + str);
                        int len = (ret.paramData[2] & 0xff) * 256 + (ret.paramData[3] & 0xff);
                        byte[] resultBuffer = new byte[len];
                        System.arraycopy(ret.paramData, 4, resultBuffer, 0, len);
                        try {
                            result = new String(resultBuffer, "GBK");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        logger.info("result: " + result);
                    } else {
                        logger.info("数据上传失败");
                    }

                }
            }
        } else {
            logger.info("数据上传失败");
        }
        return result;

    }


    /**
     * Reads several parameters in one command and maps each returned item back to its enum
     * constant. The request is a 2-byte count followed by one ordinal byte per entry, so ordinals
     * 3 and 5 give {0, 2, 3, 5}; an empty list sends {0, 0}. Returns null when no attempt succeeds
     * with data.
     */
    @Override
    public Map<DeviceParamter, String> getParameters(List<DeviceParamter> params) {
        logger.info("getParameters 批量");
        Map<DeviceParamter, String> result = null;
        int count = params.size();
        byte[] paramSet = new byte[count];
        for (int i = 0; i < count; i++) {
            paramSet[i] = (byte) params.get(i).ordinal();
        }

        byte[] indate = new byte[count + 2];
        indate[0] = (byte) (count / 256);
        indate[1] = (byte) (count % 256);
        System.arraycopy(paramSet, 0, indate, 2, paramSet.length);

        int len = 0;
        String value = null;

        CommandResult cmdret = cardReader.readParameters(indate);
        if (cmdret != null && cmdret.resultCode == 0) {
            logger.info("数据批量上传成功");

            if (cmdret.paramData != null) {
                result = new HashMap<>();
                String str = HexUtil.bytesToHex(cmdret.paramData, 0, cmdret.paramData.length);
                logger.info("终端参数: " + str);

                // Reply layout: byte 0 is the item count n, and the first item starts at byte 1
                // with its ordinal, a 2-byte length and the value. The loop then walks n-1 more
                // items, each an ordinal byte, two length bytes and the value. For 02 03 00 02 xx
                // xx 05 00 01 yy, the first value ends at offset 6 and the second item's value
                // sits at offset 9.
                byte n = cmdret.paramData[0];
                logger.info("获得有效终端参数项数: " + n);
                int lep = 4;
                byte index = cmdret.paramData[1];
                int tag = (int) index;
                // The ordinal byte indexes the enum constants directly, so the reply has to name
                // ordinals that exist in DeviceParamter.
                DeviceParamter deviceParamter = DeviceParamter.class.
                        getEnumConstants()[tag];

                len = (cmdret.paramData[2] & 0xff) * 256 + (cmdret.paramData[3] & 0xff);
                byte[] resultBuffer = new byte[len];
                System.arraycopy(cmdret.paramData, lep, resultBuffer, 0, len);
                lep += len;
                try {
                    value = new String(resultBuffer, "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    value = null;
                }
                // A HashMap keyed by enum constant, so an ordinal repeated in the reply keeps only
                // its last value.
                result.put(deviceParamter, value);
                // When n is 0 or 1 this loop does not run, but the first item is still read from
                // bytes 1-3.
                for (int i = 0; i < n - 1; i++) {
                    index = cmdret.paramData[lep];
                    tag = (int) index;
                    deviceParamter = DeviceParamter.class.
                            getEnumConstants()[tag];
                    len = (cmdret.paramData[lep + 1] & 0xff) * 256 + (cmdret.paramData[lep + 2] & 0xff);
                    resultBuffer = new byte[len];
                    lep += 3;
                    System.arraycopy(cmdret.paramData, lep, resultBuffer, 0, len);
                    lep += len;
                    try {
                        value = new String(resultBuffer, "GBK");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    result.put(deviceParamter, value);
                }
                logger.info("result: " + value);
            }
        } else {

            // Retries run only after a failed call; a successful reply without data returns null
            // at once.
            cmdret = cardReader.readParameters(indate);
            if (cmdret != null && cmdret.resultCode == 0) {
                logger.info("数据批量上传成功");
                if (cmdret.paramData != null) {
                    result = new HashMap<>();
                    String str = HexUtil.bytesToHex(cmdret.paramData, 0, cmdret.paramData.length);
                    logger.info("终端参数: " + str);

                    byte n = cmdret.paramData[0];
                    logger.info("获得有效终端参数项数: " + n);
                    int lep = 4;
                    byte index = cmdret.paramData[1];
                    int tag = (int) index;
                    DeviceParamter deviceParamter = DeviceParamter.class.
                            getEnumConstants()[tag];
                    len = (cmdret.paramData[2] & 0xff) * 256 + (cmdret.paramData[3] & 0xff);
                    byte[] resultBuffer = new byte[len];
                    System.arraycopy(cmdret.paramData, lep, resultBuffer, 0, len);
                    lep += len;
                    try {
                        value = new String(resultBuffer, "GBK");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    result.put(deviceParamter, value);

                    for (int i = 0; i < n - 1; i++) {
                        index = cmdret.paramData[lep];
                        tag = (int) index;
                        deviceParamter = DeviceParamter.class.
                                getEnumConstants()[tag];
                        len = (cmdret.paramData[lep + 1] & 0xff) * 256 + (cmdret.paramData[lep + 2] & 0xff);
                        resultBuffer = new byte[len];
                        lep += 3;
                        System.arraycopy(cmdret.paramData, lep, resultBuffer, 0, len);
                        lep += len;
                        try {
                            value = new String(resultBuffer, "GBK");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        result.put(deviceParamter, value);
                    }
                    logger.info("result: " + value);
                }
            } else {
                cmdret = cardReader.readParameters(indate);
                if (cmdret != null && cmdret.resultCode == 0) {
                    logger.info("数据批量上传成功");
                    if (cmdret.paramData != null) {
                        result = new HashMap<>();
                        String str = HexUtil.bytesToHex(cmdret.paramData, 0, cmdret.paramData.length);
                        logger.info("终端参数: " + str);

                        byte n = cmdret.paramData[0];
                        logger.info("获得有效终端参数项数: " + n);
                        int lep = 4;
                        byte index = cmdret.paramData[1];
                        int tag = (int) index;
                        DeviceParamter deviceParamter = DeviceParamter.class.
                                getEnumConstants()[tag];
                        len = (cmdret.paramData[2] & 0xff) * 256 + (cmdret.paramData[3] & 0xff);
                        byte[] resultBuffer = new byte[len];
                        System.arraycopy(cmdret.paramData, lep, resultBuffer, 0, len);
                        lep += len;
                        try {
                            value = new String(resultBuffer, "GBK");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        result.put(deviceParamter, value);

                        for (int i = 0; i < n - 1; i++) {
                            index = cmdret.paramData[lep];
                            tag = (int) index;
                            deviceParamter = DeviceParamter.class.
                                    getEnumConstants()[tag];
                            len = (cmdret.paramData[lep + 1] & 0xff) * 256 + (cmdret.paramData[lep + 2] & 0xff);
                            resultBuffer = new byte[len];
                            lep += 3;
                            System.arraycopy(cmdret.paramData, lep, resultBuffer, 0, len);
                            lep += len;
                            try {
                                value = new String(resultBuffer, "GBK");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            result.put(deviceParamter, value);
                        }
                        logger.info("result: " + value);
                    }
                }
            }
            logger.info("数据批量上传失败");

        }
        return result;

    }

    @Override
    public MposPrinter getPrinter() {
        return null;
    }

    @Override
    public MposStore getStore() {
        return this;
    }

    @Override
    public boolean hasLCD() {
        // Reports no display, matching getLCD, which returns null.
        return false;
    }

    @Override
    public boolean hasPinKeyboard() {
        return false;
    }

    @Override
    public boolean hasPrinter() {
        return false;
    }

    /**
     * Reflects the last connection or unplug event, not a live query of the reader.
     */
    @Override
    public boolean isAlive() {
        return alive;
    }

    /**
     * Two-part master key loading is not supported: it returns false without sending anything. The
     * single-array overload below does talk to the reader.
     */
    @Override
    public boolean loadMasterKey(byte[] key1, byte[] key2) {

        return false;
    }


    /**
     * Sleeps 50 ms, then tries to set the terminal time up to three times, stopping at the first
     * success. The outcome is only logged, so callers cannot tell whether the clock was set.
     */
    @Override
    public void setDeviceDate(Date date) {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        CommandResult ret = cardReader.setTerminalTime(date);
        if (ret != null && ret.resultCode == 0) {
            logger.info("同步时间成功");
        } else {
            logger.info("同步时间失败");
            ret = cardReader.setTerminalTime(date);
            if (ret != null && ret.resultCode == 0) {
                logger.info("同步时间成功");
            } else {
                logger.info("同步时间失败");

                ret = cardReader.setTerminalTime(date);
                if (ret != null && ret.resultCode == 0) {
                    logger.info("同步时间成功");
                } else {
                    logger.info("同步时间失败");
                }
            }
        }

    }

    /**
     * Ignored: this reader has no display for custom prompts.
     */
    @Override
    public void setInputPinMsg(String msg) {

    }

    @Override
    public void setReadCardMsg(String msg) {

    }

    /**
     * Downloads one AID entry into the next free slot of EMV data type 1, prefixing the parameter
     * with byte 0x31. The post-increment sends the stored index and then saves index plus one: a
     * stored 3 writes slot 3 and saves 4. On failure nothing is saved, so the next call reuses the
     * same slot.
     */
    @Override
    public boolean addICCParameter(byte[] parameter) {
        int index = EmvIndexStore.getAidIndex(context);
        byte[] d = new byte[parameter.length + 1];

        d[0] = (byte) 0x31;
        System.arraycopy(parameter, 0, d, 1, parameter.length);


        boolean flag = cardReader.downloadEmvData(1, index++, d);
        if (flag) {
            logger.info("AID下载成功: " + index);
            EmvIndexStore.setAidIndex(context, index);
        } else {
            logger.info("AID下载失败");
        }
        return flag;
    }

    /**
     * Frame layout: two bytes with the length of everything after them (value length plus 4),
     * command 0x01, the ordinal, a 2-byte value length, then the GBK bytes. "12345" gives an
     * 11-byte buffer whose first two bytes are 0 and 9 and whose bytes 4-5 are 0 and 5. parameters
     * must be non-null. The result is only logged.
     */
    @Override
    public void addParameter(DeviceParamter deviceParamter, String parameters) {
        logger.info("addParameter");
        int index = deviceParamter.ordinal();
        byte[] data = null;

        try {
            data = parameters.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int length = data.length;

        byte cmdbuffer[] = new byte[length + 6];
        //长度 2个字节
        cmdbuffer[0] = (byte) ((cmdbuffer.length - 2) / 256);
        cmdbuffer[1] = (byte) ((cmdbuffer.length - 2) % 256);
        //命令 1个字节
        cmdbuffer[2] = 0x01;
        cmdbuffer[3] = (byte) index;
        cmdbuffer[4] = (byte) (length / 256);
        cmdbuffer[5] = (byte) (length % 256);
        System.arraycopy(data, 0, cmdbuffer, 6, length);
        boolean flag = cardReader.saveParameters(cmdbuffer);
        if (flag) {
            logger.info("数据保存成功");
        } else {
            logger.info("数据保存失败");
        }
    }

    /**
     * Packs as many map entries as fit below 512 bytes into one save command. Each item is the
     * ordinal, a 2-byte value length and the GBK value. Entries are taken in the map's iteration
     * order, so with a HashMap which entries are left out depends on that order; entries left out
     * are not sent and the caller is not told. An empty map sends 9 bytes with a count of 0.
     */
    @Override
    public void addParameters(Map<DeviceParamter, String> params) {
        logger.info("addParameters 批量");
        Iterator<Map.Entry<DeviceParamter, String>> it = params.entrySet().iterator();
        List<byte[]> list = new ArrayList<byte[]>();
        int commandSize = 9;//固定命令大小
        int i = 0;
        byte[] data = null;

        while (it.hasNext()) {
            i++;
            Map.Entry<DeviceParamter, String> paramEntry = it.next();

            DeviceParamter p = paramEntry.getKey();
            String str = paramEntry.getValue();


            try {
                data = str.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int index = p.ordinal();

            byte[] cmdbuffer = new byte[data.length + 3];
            cmdbuffer[0] = (byte) index;
            cmdbuffer[1] = (byte) (data.length / 256);
            cmdbuffer[2] = (byte) (data.length % 256);
            System.arraycopy(data, 0, cmdbuffer, 3, data.length);

            list.add(cmdbuffer);

            int len = list.size();

            // The size is recomputed from all queued items on every pass: 9 plus the item lengths.
            // The 9 covers the 2-byte length, the count byte and six trailing bytes that are left
            // zero.
            commandSize = 9;

            int last = 0;
            for (int j = 0; j < len; j++) {
                last = list.get(j).length;

                commandSize += last;
            }
            //减去最后的一个参数项
            if (commandSize >= 512) {
                list.remove(len - 1);
                commandSize = commandSize - last;
                i--;
                break;
            }
        }

        // For two values of 4 bytes each, the items are 7 bytes apiece and commandSize is 23.
        // Bytes 0-1 are 0 and 21, byte 2 is the count 2, items fill bytes 3-16, and bytes 17-22
        // stay zero.
        byte[] cmdbuffer = new byte[commandSize];
        cmdbuffer[0] = (byte) ((commandSize - 2) / 256);
        cmdbuffer[1] = (byte) ((commandSize - 2) % 256);

        cmdbuffer[2] = (byte) i;

        int len = list.size();
        int lep = 3;
        for (int j = 0; j < len; j++) {
            System.arraycopy(list.get(j), 0, cmdbuffer, lep, list.get(j).length);

            lep += list.get(j).length;
        }


        boolean flag = cardReader.saveParameters(cmdbuffer);
        if (flag) {
            logger.info("批量数据保存成功： " + i + "项");
        } else {
            logger.info("批量数据保存失败");
        }


    }

    /**
     * Same slot scheme as addICCParameter, using EMV data type 0 and the separately persisted
     * public-key index: a stored 5 writes slot 5 and saves 6, and a failure saves nothing.
     */
    @Override
    public boolean addPulbicKey(byte[] rid, byte[] publickey) {
        int index = EmvIndexStore.getPublicKeyIndex(context);

        byte[] d = new byte[publickey.length + 1];
        d[0] = (byte) 0x31;
        System.arraycopy(publickey, 0, d, 1, publickey.length);

        boolean flag = cardReader.downloadEmvData(0, index++, d);
        if (flag) {
            logger.info("公钥下载成功: " + index);
            EmvIndexStore.setPublicKeyIndex(context, index);
        } else {
            logger.info("公钥下载失败");
        }
        return flag;
    }


    /**
     * Tries up to three times and counts a non-null MAC in the reply as success, whatever the
     * result code. Returns null when all three attempts give no MAC.
     */
    @Override
    public byte[] calMac(byte[] data) {
        byte[] tmp = null;
        CommandResult cmdret = cardReader.calculateMac(0, 0, 1, null, null, data);
        if (cmdret != null && cmdret.mac != null) {
            tmp = cmdret.mac;
            logger.info("mac计算成功");
        } else {
            logger.info("mac计算错误");
            cmdret = cardReader.calculateMac(0, 0, 1, null, null, data);
            if (cmdret != null && cmdret.mac != null) {
                tmp = cmdret.mac;
                logger.info("mac计算成功");
            } else {
                logger.info("mac计算错误");
                cmdret = cardReader.calculateMac(0, 0, 1, null, null, data);
                if (cmdret != null && cmdret.mac != null) {
                    tmp = cmdret.mac;
                    logger.info("mac计算成功");
                } else {
                    logger.info("mac计算错误");
                }
            }
        }
        return tmp;
    }

    /**
     * Writes the fixed clearing payload at slot 0 and, on success, resets the stored AID index to
     * 1, so the next addICCParameter writes slot 1. On failure the stored index is left unchanged.
     */
    @Override
    public boolean clearAllAID() {
        boolean flag = cardReader.downloadEmvData(1, 0, clearAidData);
        if (flag) {
            logger.info("AID清除成功: " + 1);
            EmvIndexStore.setAidIndex(context, 1);
        } else {
            logger.info("AID清除失败");
        }
        return flag;
    }

    /**
     * Same as clearAllAID for data type 0: on success the stored public-key index becomes 1, so
     * addPulbicKey starts again at slot 1.
     */
    @Override
    public boolean clearAllCAPublicKey(byte[] rid) {
        boolean flag = cardReader.downloadEmvData(0, 0, clearCaKeyData);
        if (flag) {
            logger.info("公钥清除成功: " + 1);
            EmvIndexStore.setPublicKeyIndex(context, 1);
        } else {
            logger.info("公钥清除失败");
        }
        return flag;
    }


    /**
     * Runs a full EMV transaction through startEmvTransaction, whose CommandResult is handled as
     * soon as it returns, and reports the outcome through listener. The listener is stored first
     * so the waiting-for-card callback raised during the transaction can reach it.
     */
    @Override
    public void readCard(long timeout, int transType, MposCardListener listener) {
        this.cardListener = listener;
        //填写参数
        TransInfo info = new TransInfo();
        TransDateItem oriTransDateItem = new TransDateItem();
        oriTransDateItem.setValue("140930");


        TransTimeItem transTimeItem = new TransTimeItem();
        transTimeItem.setValue("105130");

        TransCurrencyItem transCurrencyItem = new TransCurrencyItem();
        transCurrencyItem.setValue("0156");

        TransTypeItem transTypeItem = new TransTypeItem();
        transTypeItem.setValue("00");


        info.addDate(oriTransDateItem);
        info.addCurrency(transCurrencyItem);
        info.addTime(transTimeItem);
        info.addType(transTypeItem);
        // These three values become the first three bytes of the flow-control array below; the
        // fourth byte is 0.
        int pbocMode = HexUtil.binaryToInt("00110000");
        int emvMode = HexUtil.binaryToInt("01111001");
        int transProcessItem = HexUtil.binaryToInt("00011110");

        CommandResult cmdret = cardReader.startEmvTransaction((byte) 0,    //交易类型
                new byte[]{(byte) pbocMode, (byte) emvMode, (byte) transProcessItem, (byte) 0x00}, //交易流程控制
                "123".getBytes(),    //收单机构号
                "100",            //交易金额
                null,    //现金金额
                30,    //读卡超时
                info
        );

        // Failure mapping: code 10 cancels PIN input. Code 14 cancels PIN input when
        // swapCardStatus is 1 and otherwise cancels the read, logging any status other than 0. All
        // other failures, a null result included, cancel the read for status 0, cancel PIN input
        // for status 1, and report a failed read for any other status.
        if (cmdret == null || cmdret.resultCode != 0) {
            logger.error("IC卡交易失败");
            if (cmdret != null && cmdret.resultCode == 10) {
                listener.cancelPinInput();
            } else if (cmdret != null && cmdret.resultCode == 14) {
                if (SwipeState.swapCardStatus == 0) {
                    listener.cancelReadCard();
                } else if (SwipeState.swapCardStatus == 1) {
                    listener.cancelPinInput();
                } else {
                    listener.cancelReadCard();
                    logger.info("SWAP_CARD_STATUS: " + SwipeState.swapCardStatus);
                }
            } else {
                if (SwipeState.swapCardStatus == 0) {
                    listener.cancelReadCard();
                } else if (SwipeState.swapCardStatus == 1) {
                    listener.cancelPinInput();
                } else {
                    listener.failReadCard();
                }
            }
        } else {
            // Builds the card info handed to the listener and gathers a diagnostic text that is
            // logged after the listener has been called.
            StringBuffer sbuf = new StringBuffer();
            MposCardInfo cardInfo = new MposCardInfo();

            if (cmdret.cardNo != null) {
                sbuf.append("Return_CardNo length:" + cmdret.cardNo.length + "\n");
            }
            if (cmdret.encCardNo != null) {
                sbuf.append("Return_ENCCardNo:" + HexUtil.bytesToHex(cmdret.encCardNo, 0, cmdret.encCardNo.length) + "\n");
                // The account is built from the raw encrypted card number bytes decoded with the
                // platform default charset, not from their hex form.
                cardInfo.setAccount(new String(cmdret.encCardNo, 0, cmdret.encCardNo.length));
            }
            if (cmdret.decCardNo != null) {
                sbuf.append("Return_DecCardNo length:" + cmdret.decCardNo.length + "\n");
            }
            if (cmdret.mac != null) {
                sbuf.append("PSMMAC:" + HexUtil.bytesToHex(cmdret.mac, 0, cmdret.mac.length) + "\n");
            }
            if (cmdret.psamNo != null) {
                sbuf.append("PSAMNo:" + HexUtil.bytesToHex(cmdret.psamNo, 0, cmdret.psamNo.length) + "\n");
            }
            if (cmdret.pinBlock != null) {
                sbuf.append("PSAMPIN length:" + cmdret.pinBlock.length + "\n");
                // A PIN block made only of 0xFF bytes counts as no PIN entered and is replaced by
                // 8 zero bytes. An empty block starts out as not all 0xFF and is passed through
                // unchanged.
                boolean isAll255 = cmdret.pinBlock.length > 0;
                for (byte b : cmdret.pinBlock) { // 说明密码为空
                    if (b != (byte) 255) {
                        isAll255 = false;
                        break;
                    }
                }
                if (isAll255) {
                    cardInfo.setEncrypPin(new byte[8]);
                } else {
                    cardInfo.setEncrypPin(cmdret.pinBlock);
                }
            }
            // Track 2 arrives as packed digits: the bytes are hex encoded, the separator nibble D
            // becomes '=', and one trailing F pad is dropped. Bytes 12 34 D5 6F give "1234D56F",
            // then "1234=56F", then "1234=56". An empty track2 array throws when the last
            // character is read.
            if (cmdret.track2 != null) {
                byte[] ttrack2buf = new byte[cmdret.track2.length];
                System.arraycopy(cmdret.track2, 0, ttrack2buf, 0, ttrack2buf.length);
                String track2str = HexUtil.bytesToHex(ttrack2buf, 0, ttrack2buf.length);
                logger.info("track2str length: " + track2str.length());
                track2str = track2str.replace('D', '=');
                char t = track2str.charAt(track2str.length() - 1);// 获得最后一个字符
                if (t == 'F') { // 判断最后一个字符是否为F
                    track2str = track2str.substring(0, track2str.length() - 1);// 截掉最后一个字符
                }
                cardInfo.setTrack2Data(track2str.getBytes());
            }
            if (cmdret.track3 != null) {
                byte ttrack3buf[] = new byte[cmdret.track3.length];
                System.arraycopy(cmdret.track3, 0, ttrack3buf, 0, ttrack3buf.length);
                String track3str = HexUtil.bytesToHex(ttrack3buf, 0, ttrack3buf.length);
                track3str = track3str.replace('D', '=');
                char t = track3str.charAt(track3str.length() - 1);// 获得最后一个字符
                // Unlike track 2, every trailing F is stripped here, so several pad nibbles are
                // removed.
                while (t == 'F') { // 判断最后一个字符是否为F
                    track3str = track3str.substring(0, track3str.length() - 1);// 截掉最后一个字符
                    t = track3str.charAt(track3str.length() - 1);
                }
                cardInfo.setTrack3Data(track3str.getBytes());
            }
            // The first 24 bytes (48 hex digits) of the combined track are taken as track 2 and
            // cut at the first F rather than the last. Any bytes beyond 24 are track 3. The array
            // has to be at least 24 bytes long and its track-2 part has to contain an F, otherwise
            // the copy or substring throws. This block runs after the plain track fields, so its
            // track data replaces theirs when both are present.
            if (cmdret.psamTrack != null) {
                sbuf.append("PSAMTrack:" + HexUtil.bytesToHex(cmdret.psamTrack, 0, cmdret.psamTrack.length) + "\n");
                int length = cmdret.psamTrack.length;
                int track2len = 24;

                byte[] track2 = new byte[track2len];
                System.arraycopy(cmdret.psamTrack, 0, track2, 0, track2len);

                String track2str = HexUtil.bytesToHex(track2, 0, track2.length);
                logger.info("track2str length: " + track2str.length());
                track2str = track2str.replace('D', '=');
                char t = 0;
                int end = track2str.indexOf("F");
                track2str = track2str.substring(0, end);

                cardInfo.setTrack2Data(track2str.getBytes());


                if (length > track2len) {
                    int track3len = length - track2len;
                    byte[] track3 = new byte[track3len];
                    System.arraycopy(cmdret.psamTrack, track2len, track3, 0, track3.length);

                    String track3str = HexUtil.bytesToHex(track3, 0, track3.length);
                    track3str = track3str.replace('D', '=');
                    t = track3str.charAt(track3str.length() - 1);// 获得最后一个字符
                    while (t == 'F') { // 判断最后一个字符是否为F
                        track3str = track3str.substring(0, track3str.length() - 1);// 截掉最后一个字符
                        t = track3str.charAt(track3str.length() - 1);
                    }

                    cardInfo.setTrack3Data(track3str.getBytes());

                }
            }

            if (cmdret.pan != null) {
                sbuf.append("Return_PAN:" + HexUtil.bytesToHex(cmdret.pan, 0, cmdret.pan.length) + "\n");
            }

            if (cmdret.cardSerial != null) {
                sbuf.append("cmdret.CardSerial:" + HexUtil.bytesToHex(cmdret.cardSerial, 0, cmdret.cardSerial.length) + "\n");
                // Only the first serial byte is used, written as a signed decimal: 0x01 gives "1"
                // and 0x81 gives "-127".
                cardInfo.setIcCardSeqNumber(cmdret.cardSerial[0] + "");
            }

            sbuf.append("CardType:" + cmdret.cardType + "\n");
            // Any nonzero card type marks the card as an IC card; 0 leaves the flag unset.
            if (cmdret.cardType != 0)
                cardInfo.setICCard(true);

            if (cmdret.cardSerial != null) {
                sbuf.append("CardSerial:" + HexUtil.bytesToHex(cmdret.cardSerial, 0, cmdret.cardSerial.length) + "\n");
            }
            if (cmdret.cvm != null) {
                // Logs exactly three bytes, so a shorter CVM array would throw.
                sbuf.append("CVM:" + HexUtil.bytesToHex(cmdret.cvm, 0, 3) + "\n");


            }

            if (cmdret.expiryDate != null) {
                sbuf.append("cardexpiryDate:" + HexUtil.bytesToHex(cmdret.expiryDate, 0, cmdret.expiryDate.length) + "\n");
                // The expiry bytes are decoded as text and "28" is appended to them.
                cardInfo.setIcCardExpDate(new String(cmdret.expiryDate) + "28");
            }

            if (cmdret.emvData != null) {
                String emvDataStr = HexUtil.bytesToHex(cmdret.emvData, 0, cmdret.emvData.length);
                sbuf.append("emvDataInfo:" + emvDataStr + "\n");
                StringBuffer tagStr = new StringBuffer();
                boolean isAppend = true;
                // Rebuilds the tag 55 data from the parsed TLVs, converting Tlv.toString output
                // back with hexToBytes. The flag is checked before tag 9F41 clears it, so 9F41
                // itself is still included and only the elements after it are dropped. Tags 50 and
                // 9F12 are stored as hex strings; the other selected tags are stored as raw
                // values.
                for (Tlv tlv : TlvParser.parse(emvDataStr)) {
                    if (isAppend) {
                        tagStr.append(tlv.toString());
                    }
                    if ("9F06".equals(tlv.getTag())) {
                        cardInfo.setIcAID(tlv.getValue()); // 设置AID
                    } else if ("9F36".equals(tlv.getTag())) {
                        cardInfo.setIcATC(tlv.getValue()); // 设置ATC
                    } else if ("95".equals(tlv.getTag())) {
                        cardInfo.setIcTVR(tlv.getValue()); // 设置TVR
                    } else if ("9F33".equals(tlv.getTag())) {
                        cardInfo.setIcTC(tlv.getValue()); // 设置TC
                    } else if ("50".equals(tlv.getTag())) {
                        cardInfo.setIcAPPLAB(HexUtil.bytesToHex(tlv.getValue(), 0, tlv.getValue().length)); // 设置应用标签
                    } else if ("9F12".equals(tlv.getTag())) {
                        cardInfo.setIcAPPNM(HexUtil.bytesToHex(tlv.getValue(), 0, tlv.getValue().length)); // 设置应用名称
                    } else if ("9B".equals(tlv.getTag())) {
                        cardInfo.setIcTSI(tlv.getValue()); // 设置TSI
                    } else if ("9F41".equals(tlv.getTag())) {
                        isAppend = false;
                    }
                }
                cardInfo.setIcTag55Data(HexUtil.hexToBytes(tagStr.toString()));
            }
            // The listener is notified before the diagnostic text is logged.
            listener.readCardSuccess(cardInfo);
            logger.info(sbuf.toString());
        }

    }

    /**
     * Sleeps 50 ms, then asks the reader to transfer the PIN up to three times, sleeping 50 ms
     * before each retry. Returns the pinData of the last result, so a null final result makes this
     * throw a NullPointerException, and a failed non-null result returns whatever pinData it
     * carries.
     */
    @Override
    public byte[] transPin(byte[] keyIndex, byte[] carNo) {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        byte[] indate = new byte[keyIndex.length + 3 + 1 + carNo.length];
        indate[0] = (byte) ((keyIndex.length + 1 + 1 + carNo.length) / 255);
        indate[1] = (byte) ((keyIndex.length + 1 + 1 + carNo.length) % 255);
        indate[2] = ((byte) keyIndex.length);

        System.arraycopy(keyIndex, 0, indate, 3, keyIndex.length);
        indate[3 + keyIndex.length] = (byte) carNo.length;
        System.arraycopy(carNo, 0, indate, 4 + keyIndex.length, carNo.length);

        CommandResult cmdret = cardReader.transferPin(keyIndex, carNo);
        if (cmdret != null && cmdret.resultCode == 0) {
            logger.info("transPin成功");
            logger.info("cmdret.transPin length: " + cmdret.pinData.length);
        } else {
            logger.info("transPin失败");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            cmdret = cardReader.transferPin(keyIndex, carNo);
            if (cmdret != null && cmdret.resultCode == 0) {
                logger.info("transPin成功");
                logger.info("cmdret.transPin length: " + cmdret.pinData.length);
            } else {

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                cmdret = cardReader.transferPin(keyIndex, carNo);
                if (cmdret != null && cmdret.resultCode == 0) {
                    logger.info("transPin成功");
                    logger.info("cmdret.transPin length: " + cmdret.pinData.length);
                } else {
                    logger.info("transPin失败");
                }
            }
        }
        return cmdret.pinData;
    }

    /**
     * Returns the same array passed in when the reader accepts the key, and null when it does not.
     */
    @Override
    public byte[] loadMasterKey(byte[] mk) {
        byte[] master = null;
        if (cardReader.loadMasterKey(mk)) {
            master = mk;
        }
        return master;
    }

    /**
     * Sends key followed by verify as one array: a 16-byte key with a 4-byte verify gives 20
     * bytes, with verify starting at offset 16. PIN keys go in the first argument of
     * updateWorkingKeys and MAC keys in the second. Any other key type returns false without
     * contacting the reader. key and verify must both be non-null.
     */
    @Override
    public boolean loadWorkingKey(MposWorkingKeyType workingKeyType, byte[] key, byte[] verify) {
        boolean result = false;
        byte[] t = new byte[key.length + verify.length];
        System.arraycopy(key, 0, t, 0, key.length);
        System.arraycopy(verify, 0, t, key.length, verify.length);
        switch (workingKeyType) {
            case PIN_KEY:
                result = cardReader.updateWorkingKeys(t, null, null);
                if (result) {
                    logger.info("更新pin工作密钥成功");
                } else {
                    logger.info("更新pin工作密钥失败");
                }
                break;
            case MAC_KEY:
                result = cardReader.updateWorkingKeys(null, t, null);
                if (result) {
                    logger.info("更新mac工作密钥成功");
                } else {
                    logger.info("更新mac工作密钥失败");
                }

                break;
            default:
                break;
        }
        return result;
    }

}

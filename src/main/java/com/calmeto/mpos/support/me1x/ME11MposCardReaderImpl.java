/*
 * Reads a card through the ME11 external module and reports the result to an MposCardListener.
 * readCard opens the swiper and the IC reader together in one blocking call, then branches on the
 * first module that answered. A swipe becomes an MposCardInfo at once. An IC card starts an EMV
 * flow whose events arrive on the inner EmvController. That controller builds the card info when
 * the flow asks to go online, and it closes the card reader when the flow ends. Results reach the
 * listener through readCardSuccess, failReadCard or cancelReadCard, always after notifyReadCard.
 */
package com.calmeto.mpos.support.me1x;

import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.external.me11.ME11External;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtype.tlv.TLVPackage;
import com.calmeto.mpos.support.MPosCardReader;
import com.calmeto.mpos.support.MposCardInfo;
import com.calmeto.mpos.support.MposCardListener;
import com.calmeto.mpos.support.me3x.ME3xBaseModule;
import com.calmeto.mpos.support.me3x.Me3xUtil;
import com.calmeto.mpos.support.me3x.MeLogger;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ME11MposCardReaderImpl  extends ME3xBaseModule implements MPosCardReader{

    /**
     * Assigned in initModule from the device's "ME11_EXTERNAL" module; readCard opens both readers
     * through it.
     */
    private ME11External externalModule;

    public ME11MposCardReaderImpl(Device device) {
        super(device);
    }

    @Override
    protected void initModule() {
        this.externalModule = (ME11External) getDevice().getExModule("ME11_EXTERNAL");
    }

    @Override
    public void setReadCardMsg(String s) {

    }

    @Override
    public void setInputPinMsg(String s) {

    }

    /**
     * amount is not passed on here, so the IC branch starts EMV with zero amounts; timeout is in
     * seconds and goes straight to openCardReader.
     */
    @Override
    public void readCard(long amount, int timeout, MposCardListener listener) {
        // A null listener fails before any device work, so no reader is opened.
        if (listener == null) {
            throw new RuntimeException("MposCardListener is null");
        }
        MeLogger.logI(tag, "音频读卡开始");

        // The listener is told a read is starting before the possibly long, blocking
        // openCardReader call.
        listener.notifyReadCard();
        //随机因子
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // Gives 14 digits; substring(2) drops the first two, and hex2byte packs the remaining 12
        // digits into 6 bytes, which are passed as the random factor.
        String t = dateFormat.format(new Date(System.currentTimeMillis()));
        //输出数据
        ME11SwipResult readresult = null;
        try {
            // Both readers are armed at once, tracks 2 and 3 are requested in plain mode, and
            // working key 0x04 is named; the call returns the result directly instead of through
            // an event.
            readresult = externalModule.openCardReader(new ModuleType[]{ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARD}, timeout, TimeUnit.SECONDS, new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK}, (byte) 0xFF, "BY_PLAIN_MODEL", new WorkingKey(0x04), Me3xUtil.hex2byte(t.substring(2)), null, null);
        } catch (Exception e) {
            // Any exception from opening or reading is reported as a cancel rather than a failure,
            // and nothing further happens.
            listener.cancelReadCard();
            return;
        }

        // Only the first reported module picks the branch; a module type other than swiper or IC
        // leads to no listener call at all.
        ModuleType[] readModels = readresult.getReadModels();
        if (readModels == null || readModels.length == 0) {
            MeLogger.logI(tag, "音频读卡空");
            listener.cancelReadCard();
        } else if (readModels[0] == ModuleType.COMMON_SWIPER) {//识别到磁条卡
            MeLogger.logI(tag, "音频读卡 磁条卡");
            // A swipe that did not read successfully goes to failReadCard, while an empty module
            // list above counts as a cancel.
            if (readresult.getRsltType() == SwipResultType.SUCCESS) {
                MposCardInfo cardInfo = new MposCardInfo();
                // A chip card that was swiped is still returned as track data, but flagged as IC
                // so the caller can tell it apart.
                if (isIcCard(readresult.getSecondTrackData())) {//判断是否是芯片卡的手机默认模拟磁条的卡
                    cardInfo.setICCard(true);
                } else {
                    cardInfo.setICCard(false);
                }
                cardInfo.setTrack1Data(readresult.getFirstTrackData());
                cardInfo.setTrack2Data(readresult.getSecondTrackData());
                cardInfo.setTrack3Data(readresult.getThirdTrackData());
                // getAccount() is dereferenced directly, so a successful result is expected to
                // carry an account.
                cardInfo.setAccount(readresult.getAccount().getAcctNo());
                listener.readCardSuccess(cardInfo);
            } else {
                listener.failReadCard();
            }
        } else if (readModels[0] == ModuleType.COMMON_ICCARD) {
            // The device clock is set before EMV starts; a failure is ignored so the chip flow
            // still runs.
            try {
                //读IC卡 配置时间
                device.setDeviceDate(new Date());
            } catch (Exception e) {
            }
            MeLogger.logI(tag, "音频读卡 IC卡");
            // The IC path uses the ME11-specific EMV module rather than COMMON_EMV.
            EmvModule emvModule = (EmvModule)getDevice().getStandardModule(ModuleType.COMMON_ME11EMV);
            EmvTransController emvController = emvModule.getEmvTransController(new EmvController(listener));
            // readCard returns once EMV is started; the outcome arrives later, only through the
            // EmvController callbacks.
            emvController.startEmv(new BigDecimal("0"), new BigDecimal("0"), false);
        }
    }

    /**
     * Reads the character five places after '=' in track 2, e.g. "1234=25122" has '=' at 4, so
     * index 9 is read and gives '2' (true); only '2' or '6' count. Null data, or an index past the
     * end (substring throws), yields false.
     */
    private boolean isIcCard(byte[] trackData2){
        boolean ret = false;
        if(trackData2 == null){
            return ret;
        }
        try {
            String trackString2 = new String(trackData2);
            int servicePos = trackString2.indexOf("=")+5;
            String serviceCode = trackString2.substring(servicePos, servicePos+1);
            if("2".equals(serviceCode) || "6".equals(serviceCode)){
                ret = true;
            }
        } catch (Exception e) {
            return ret;
        }
        return ret;
    }

    @Override
    public void cancel() {
        // Resets the whole device rather than cancelling only the pending read.
        getDevice().reset();
    }

    /**
     * ic卡处理监听
     */
    class EmvController implements EmvControllerListener {

        /**
         * The listener given to readCard; every callback below reports through it.
         */
        private MposCardListener listener;

        public EmvController(MposCardListener listener) {
            this.listener = listener;
        }

        /**
         * Application selection, confirmation and PIN entry requests are each answered only by
         * failReadCard to the listener.
         */
        @Override
        public void onRequestSelectApplication(EmvTransController emvTransController,
                                               EmvTransInfo emvTransInfo) throws Exception {
            listener.failReadCard();
        }

        @Override
        public void onRequestTransferConfirm(EmvTransController emvTransController,
                                             EmvTransInfo emvTransInfo) throws Exception {
            listener.failReadCard();
        }

        @Override
        public void onRequestPinEntry(EmvTransController emvTransController, EmvTransInfo emvTransInfo)
                throws Exception {
            listener.failReadCard();
        }

        @Override
        public void onRequestOnline(EmvTransController emvTransController, EmvTransInfo emvTransInfo)
                throws Exception {
            // The online request is the only place that reports IC success; the card info is
            // filled from the EMV transaction data gathered so far.
            MposCardInfo cardInfo = new MposCardInfo();
            //扩展tag
            int[] externalTagArray = new int[] {
                    0x9f26, 0x9f27, 0x9f10, 0x9f37,
                    0x9f36, 0x95, 0x9a, 0x9c,
                    0x9f02, 0x5f2a, 0x82, 0x9f1a,
                    0x9f03, 0x9f33, 0x9f74, 0x9f34,
                    0x9f35, 0x9f1e, 0x84, 0x9f09,
                    0x9f41, 0x91, 0x71, 0x72,
                    0xDF31, 0x9f63, 0x8a, 0xDF32,
                    0xDF33, 0xDF34
            };
            //组55域
            List<Integer> tags = new ArrayList<Integer>();
            for (int i = 0; i < externalTagArray.length; i++) {
                tags.add(externalTagArray[i]);
            }
            // The tag list is handed over as a List<Integer>; the package returned holds those
            // tags' values and is packed into bytes for the IC tag-55 field.
            TLVPackage tlvPackage = emvTransInfo.setExternalInfoPackage(tags);
            cardInfo.setICCard(true);
            cardInfo.setTrack2Data(emvTransInfo.getTrack_2_eqv_data());
            cardInfo.setEncrypPin(emvTransInfo.getOnLinePin());
            cardInfo.setIcTag55Data(tlvPackage.pack());
            cardInfo.setAccount(emvTransInfo.getCardNo());
            cardInfo.setIcCardSeqNumber(emvTransInfo.getCardSequenceNumber());
            cardInfo.setIcCardExpDate(emvTransInfo.getCardExpirationDate());
            cardInfo.setIcAID(emvTransInfo.getDedicatedFileName());
            cardInfo.setIcTC(emvTransInfo.getAppCryptogram());
            cardInfo.setIcATC(emvTransInfo.getAppTransactionCounter());
            cardInfo.setIcTVR(emvTransInfo.getTerminalVerificationResults());
            cardInfo.setIcTSI(emvTransInfo.getTransaction_status_information());
            cardInfo.setIcAPPLAB(emvTransInfo.getApplication_label());
            cardInfo.setIcAPPNM(emvTransInfo.getApp_preferred_name());
            listener.readCardSuccess(cardInfo);
        }

        @Override
        public void onEmvFinished(boolean success, EmvTransInfo emvTransInfo) throws Exception {
            // Closes the standard card reader module whatever the result, so the reader is
            // released after each EMV flow.
            CardReader cardReader = (CardReader) ME11MposCardReaderImpl.this.device.getStandardModule(ModuleType.COMMON_CARDREADER);

            cardReader.closeCardReader();
            // A successful finish sends nothing further here, since success was already reported
            // from onRequestOnline.
            if (!success) {
                listener.failReadCard();
            }
        }

        /**
         * Fallback and errors are both reported only as read failures; the exception in onError is
         * not passed on.
         */
        @Override
        public void onFallback(EmvTransInfo emvTransInfo) throws Exception {
            listener.failReadCard();
        }

        @Override
        public void onError(EmvTransController emvTransController, Exception e) {
            listener.failReadCard();
        }
    }

    @Override
    public void emvSecondIssuance(String issuerScript, byte[] emvStripData, byte[] filed55Data, byte[] cardNumber){
    	// ME11 does nothing here
    }
}

/*
 * Reads a payment card from the device and reports each stage to an MposCardListener. readCard
 * opens the swipe and chip readers together and blocks on an EventHolder until the device reports
 * which one was used. It then hands off to the swipe path, which reads the tracks and runs PIN
 * entry itself, or to the IC path, which configures online PIN and starts an EMV transaction whose
 * EmvController callbacks build the card data. The prompt texts given to the two setters are read
 * at each call, so they apply to the next readCard.
 */
package com.calmeto.mpos.support.me3x;

import android.os.Handler;

import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.tlv.TLVPackage;
import com.calmeto.mpos.support.MPosCardReader;
import com.calmeto.mpos.support.MposCardInfo;
import com.calmeto.mpos.support.MposCardListener;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * 刷卡模块
 */
public class ME3xMposCardReaderImpl extends ME3xBaseModule implements MPosCardReader {
    /**
     * 读卡器
     */
    private CardReader cardReader;
    /**
     * 读卡提示消息
     */
    private String readCardMsg = "";
    /**
     * 密码提示消息
     */
    private String inputPinMsg = "";

    public ME3xMposCardReaderImpl(Device device) {
        super(device);
    }

    @Override
    protected void initModule() {
        // Called from the base constructor; cardReader has no initializer, so this assignment
        // survives, and if the lookup throws the base marks the module absent.
        cardReader = (CardReader) this.getDevice().getStandardModule(ModuleType.COMMON_CARDREADER);
    }

    @Override
    public void setReadCardMsg(String readCardMsg) {
        this.readCardMsg = readCardMsg;
    }

    @Override
    public void setInputPinMsg(String inputPinMsg) {
        this.inputPinMsg = inputPinMsg;
    }

    /**
     * Blocks the calling thread until the reader reports an event, then routes to the swipe or IC
     * flow; each early exit calls cancelReadCard. A null listener throws before the device is
     * touched.
     */
    @Override
    public void readCard(long amountCents, int timeout, MposCardListener listener) {
        if (listener == null) {
            throw new RuntimeException("MposCardListener is null");
        }
        listener.notifyReadCard();
        CardReader cardReader = (CardReader) this.device.getStandardModule(ModuleType.COMMON_CARDREADER);
        // Swipe and chip are opened together, and the event later says which reader the card was
        // presented to.
        OpenCardType[] openCardTypes = new OpenCardType[]{OpenCardType.SWIPER, OpenCardType.ICCARD};
        EventHolder<OpenCardReaderEvent> openCardReaderEventEventHolder = new EventHolder<OpenCardReaderEvent>();
        //打开刷卡 和 ic卡
        cardReader.openCardReader(openCardTypes, timeout, TimeUnit.SECONDS, this.readCardMsg, CardRule.UN_ALLOW_LOWER,
                openCardReaderEventEventHolder);
        //读取卡
        OpenCardReaderEvent openCardReaderEvent;
        try {
            // Waits until onEvent notifies the holder; an interrupt cancels the hardware read as
            // well as telling the listener.
            openCardReaderEventEventHolder.await();
        } catch (Exception e) {
            cardReader.cancelCardRead();
            listener.cancelReadCard();
            return;
        }
        openCardReaderEvent = openCardReaderEventEventHolder.event;

        // A missing event, a user cancel and an unsuccessful open are all reported the same way,
        // as cancelReadCard.
        if (openCardReaderEvent == null || openCardReaderEvent.isUserCanceled() || !openCardReaderEvent.isSuccess()) {
            listener.cancelReadCard();
            return;
        }
        //判断是什么卡
        ModuleType[] types = openCardReaderEvent.getOpenedCardReaders();
        // Exactly one opened reader is required; zero or several are treated as a cancel.
        if (types == null || types.length != 1) {
            listener.cancelReadCard();
            return;
        }
        if (types[0] == ModuleType.COMMON_SWIPER) {// 读刷卡
            this.readSwipeCard(this.inputPinMsg, listener, timeout);
        } else if (types[0] == ModuleType.COMMON_ICCARD) {// 读IC卡
            this.readIcCard(amountCents, this.inputPinMsg, listener, timeout);
        }
    }

    /**
     * 读取刷卡
     *
     * @param listener 监听器
     * @param timeOut  超时时间
     */
    private void readSwipeCard(String inputPinMsg, MposCardListener listener, int timeOut) {
        // On success the card data goes to readCardSuccess first, then PIN entry starts and the
        // same cardInfo, now with the encrypted PIN, goes to inputPinSuccess.
        MposCardInfo cardInfo = new MposCardInfo();
        // 读刷卡
        SwipResult swipResult = ((Swiper) this.device.getStandardModule(ModuleType.COMMON_SWIPER))
                .readPlainResult(new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK,
                        SwiperReadModel.READ_THIRD_TRACK});
        if (swipResult.getRsltType() == SwipResultType.SUCCESS) {
            cardInfo.setICCard(false);
            cardInfo.setTrack1Data(swipResult.getFirstTrackData());
            cardInfo.setTrack2Data(swipResult.getSecondTrackData());
            cardInfo.setTrack3Data(swipResult.getThirdTrackData());
            cardInfo.setAccount(swipResult.getAccount().getAcctNo());
            listener.readCardSuccess(cardInfo);
            listener.notifyPinInput();
            // 读刷卡成功，读密码
            PinInput pinInput = (PinInput) this.device.getStandardModule(ModuleType.COMMON_PININPUT);
            // The same WorkingKey(2), MKSK management and ten-byte 'F' padding are set in the IC
            // path's online PIN config, so the two paths have to be changed together.
            WorkingKey workingKey = new WorkingKey(2);
            EventHolder<PinInputEvent> pinInputEventHolder = new EventHolder<PinInputEvent>();
            // The PIN entry is tied to the account hash taken from the swipe result.
            pinInput.startStandardPinInput(workingKey, PinManageType.MKSK, AccountInputType.USE_ACCT_HASH,
                    swipResult.getAccount().getAcctHashId(), 6, new byte[]{'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F',
                            'F', 'F'},
                    true, inputPinMsg, timeOut, TimeUnit.SECONDS,
                    pinInputEventHolder);
            PinInputEvent pinInputEvent;
            try {
                pinInputEventHolder.await();
            } catch (Exception e) {
                pinInput.cancelPinInput();
                listener.cancelPinInput();
                return;
            }
            pinInputEvent = pinInputEventHolder.event;
            // A failed or cancelled entry cancels the pad explicitly before the listener is
            // notified, as the interrupt case above does.
            if (pinInputEvent == null || pinInputEvent.isUserCanceled() || !pinInputEvent.isSuccess()) {
                pinInput.cancelPinInput();
                listener.cancelPinInput();
                return;
            }
            cardInfo.setEncrypPin(pinInputEvent.getEncrypPin());
            listener.inputPinSuccess(cardInfo);

        } else {
            // Any swipe result other than SUCCESS ends the flow with failReadCard and no PIN
            // entry.
            listener.failReadCard();
            return;
        }
    }

    /**
     * 读取IC卡
     *
     * @param amountCents 金额（分）
     * @param listener    监听器
     * @param timeOut     超时时间
     */
    private void readIcCard(long amountCents, String inputPinMsg, MposCardListener listener, int timeOut) {
        // Only configures and starts the EMV transaction; card data and the PIN result come
        // through the EmvController callbacks, not from this method.
        listener.notifyPinInput();
        OnlinePinConfig onlinePinConfig = new OnlinePinConfig();
        onlinePinConfig.setWorkingKey(new WorkingKey(2));
        onlinePinConfig.setPinManageType(PinManageType.MKSK);
        onlinePinConfig.setPinPadding(new byte[]{'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F'});
        onlinePinConfig.setDisplayContent(inputPinMsg);
        onlinePinConfig.setTimeout(timeOut);
        // Six is the maximum PIN length for the online PIN prompt.
        onlinePinConfig.setInputMaxLen(6);
        onlinePinConfig.setEnterEnabled(true);
        EmvModule emvModule = (EmvModule) this.device.getStandardModule(ModuleType.COMMON_EMV);
        emvModule.setOnlinePinConfig(onlinePinConfig);
        EmvTransController transController = emvModule.getEmvTransController(new EmvController(listener));
        // The amount goes in converted by toYuan, and the second amount passed is zero.
        transController.startEmv(toYuan(amountCents), new BigDecimal("0"), false);
    }

    /**
     * 分换成元
     */
    private BigDecimal toYuan(long amountCents) {
        // Dividing by 100 always gives a terminating decimal, so divide without a rounding mode
        // does not throw; for example 1234 cents becomes 12.34 and 5 cents becomes 0.05.
        return new BigDecimal(amountCents).divide(new BigDecimal(100));
    }

    @Override
    public void cancel() {
        // Uses the reader cached by initModule at construction, whereas readCard looks its reader
        // up again.
        this.cardReader.cancelCardRead();
    }

    @Override
    public void emvSecondIssuance(String authCode, byte[] fieldField55, byte[] encryTrack2Data,
                                  byte[] encrypPin) {

    }

    /**
     * 回调处理
     *
     * @param <T> 事件类型
     */
    class EventHolder<T extends DeviceEvent> implements DeviceEventListener<T> {
        /**
         * The lock and flag turn the device's callback into a blocking wait: onEvent sets the flag
         * under the lock and await waits only while it is false, so an event that arrives before
         * await is not missed.
         */
        private final Object lock = new Object();
        private boolean notified = false;
        /**
         * 传给上层的事件
         */
        private T event;

        private EventHolder() {
        }

        @Override
        public void onEvent(T domainEvent, Handler arg1) {
            // Stored before the flag is set, so the event field is already filled when await
            // returns.
            event = domainEvent;
            synchronized (lock) {
                notified = true;
                lock.notify();
            }
        }

        @Override
        public Handler getUIHandler() {
            return null;
        }

        /**
         * Waits at most once, so each holder serves a single event; readCard and readSwipeCard
         * each create a new one.
         */
        void await() throws InterruptedException {
            synchronized (lock) {
                if (!notified) {
                    lock.wait();
                }
            }
        }
    }

    /**
     * 密码控制器
     */
    class EmvController implements EmvControllerListener {
        /**
         * 通知
         */
        private MposCardListener listener;

        public EmvController(MposCardListener listener) {
            this.listener = listener;
        }

        /**
         * Application selection, transfer confirmation and PIN entry requests are not handled
         * here; each one is reported to the listener as a cancelled PIN input.
         */
        @Override
        public void onRequestSelectApplication(EmvTransController arg0, EmvTransInfo emvTransInfo) throws Exception {
            listener.cancelPinInput();
        }

        @Override
        public void onRequestTransferConfirm(EmvTransController arg0, EmvTransInfo emvTransInfo) throws Exception {
            listener.cancelPinInput();
        }

        @Override
        public void onRequestPinEntry(EmvTransController arg0, EmvTransInfo emvTransInfo) throws Exception {
            listener.cancelPinInput();
        }

        @Override
        public void onRequestOnline(EmvTransController arg0, EmvTransInfo emvTransInfo) throws Exception {
            // Without an online PIN the transaction is reported as cancelled, so IC card data is
            // delivered only when a PIN was entered.
            if (emvTransInfo.getOnLinePin() == null) {
                listener.cancelPinInput();
                return;
            }
            MposCardInfo cardInfo = new MposCardInfo();
            // The fixed list of tag numbers goes to setExternalInfoPackage, and the returned
            // package, packed, is stored as the IC tag-55 data, so editing this list changes that
            // field.
            TLVPackage tlvPackage = emvTransInfo.setExternalInfoPackage(Arrays.asList(new Integer[]{40742, 40743,
                    40720, 40759, 40758, 149, 154, 156, 40706, 24362, 130, 40730, 40707, 40755, 40820, 40756, 40757,
                    40734, 132, 40713, 40769, 145, 113, 114, 57137, 40803, 138, 57138, 57139, 57140}));
            // On this path card data reaches the listener only through inputPinSuccess;
            // readCardSuccess is not called.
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
            listener.inputPinSuccess(cardInfo);
        }

        @Override
        public void onEmvFinished(boolean arg0, EmvTransInfo emvTransInfo) throws Exception {
            // The card reader is closed on every EMV finish, successful or not; only a failed
            // finish is also reported as a cancelled PIN input.
            CardReader cardReader = (CardReader) device.getStandardModule(ModuleType.COMMON_CARDREADER);
            cardReader.closeCardReader();
            if (!arg0) {
                listener.cancelPinInput();
            }
        }

        @Override
        public void onFallback(EmvTransInfo arg0) throws Exception {
            // A fallback, like an error below, is reported as a cancelled PIN input, so the
            // listener cannot tell either apart from a user cancel.
            listener.cancelPinInput();
        }

        @Override
        public void onError(EmvTransController laEmvTransController, Exception lException) {
            listener.cancelPinInput();
        }
    }
}

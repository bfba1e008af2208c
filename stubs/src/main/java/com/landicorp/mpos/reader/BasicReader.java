// Stand-in for the Landi reader SDK's BasicReader: the one connection to a Landi reader (serials "DE...") and its
// commands, run against the reader (stubs.reader.StandInReader: serial, keys, clock, the card the run presents).
// Each command answers its listener at once, on the calling thread; without an open reader it answers onError.
// - openDevice: over Bluetooth (the DeviceInfo's address) or the headset jack, as StandInReader finds readers.
// - Terminal data (UserData) and the EMV kernel's AIDs and CA public keys stay in the reader's memory; the app gets
//   and gives copies. One key of each kind (master, PIN, MAC), whatever index the app names.
// - The card: waitingCard answers the kind presented, or onError when none is (the wait times out); a stripe's
//   tracks come plain (track 2 only); a chip card needs an AID in the reader, always asks to go online, and
//   approves in EMVComplete when the host answered "00". The reader's PIN pad gives the typed PIN's block, or
//   onError NO_PIN when none is typed. It has no printer.
package com.landicorp.mpos.reader;

import android.content.Context;

import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.model.EncryptPinData;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Map;

import stubs.reader.Card;
import stubs.reader.Keys;
import stubs.reader.StandInReader;

public class BasicReader {

    /** Error codes: no reader open, the command refused, no card came, no PIN typed. */
    static final int NOT_OPEN = 0x8E01, REFUSED = 0x8E02, NO_PIN = 0x8E03, TIMEOUT = 0x8E04;

    private static final BasicReader INSTANCE = new BasicReader();

    private Context context;
    private StandInReader reader;
    private MPosEMVStartParameter trade;
    private String tradeAid;

    public static BasicReader getInstance() {
        return INSTANCE;
    }

    public static String getCharset() {
        return "GBK";
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Over Bluetooth, to the reader at the DeviceInfo's address. */
    public void openDevice(DeviceInfo info, BasicReaderListeners.OpenDeviceListener listener) {
        reader = info.getDevChannel() == CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH
                ? StandInReader.bluetooth("DE", info.getIdentifier()) : StandInReader.audio(context);
        if (reader == null) {
            listener.openFail();
        } else {
            listener.openSucc();
        }
    }

    /** Over the channel the DeviceInfo names (the headset jack for AUDIOJACK). */
    public void openDevice(CommunicationManagerBase.CommunicationMode mode, DeviceInfo info,
            BasicReaderListeners.OpenDeviceListener listener) {
        openDevice(info, listener);
    }

    public void closeDevice(BasicReaderListeners.CloseDeviceListener listener) {
        reader = null;
        listener.closeSucc();
    }

    public boolean isConnected() {
        return reader != null;
    }

    private boolean open(OnErrorListener listener) {
        if (reader == null) {
            listener.onError(NOT_OPEN, "设备未连接");
        }
        return reader != null;
    }

    /** The kind of information asked for does not change the answer here: the serial number. */
    public void getDeviceInfo(BasicReaderListeners.GetDeviceInfoListener listener, byte kind) {
        if (open(listener)) {
            MPosDeviceInfo info = new MPosDeviceInfo();
            info.clientSN = reader.sn;
            listener.onGetDeviceInfoSucc(info);
        }
    }

    public void getTerminalData(BasicReaderListeners.GetTaximeterDataListener listener, int timeout) {
        if (open(listener)) {
            Object stored = reader.objects.get("userData");
            UserData data = stored == null ? new UserData() : copy((UserData) stored);
            if (stored == null) {
                data.traceNo = "000000"; // a new reader's trace counter
            }
            listener.onGetTaximeterDataSucc(data);
        }
    }

    public void setTerminalData(UserData data, BasicReaderListeners.SetUserDataListener listener, int timeout) {
        if (open(listener)) {
            reader.objects.put("userData", copy(data));
            listener.onSetUserDataSucc();
        }
    }

    private static UserData copy(UserData from) {
        UserData to = new UserData();
        try {
            for (Field f : UserData.class.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    Object v = f.get(from);
                    f.set(to, v instanceof byte[] ? ((byte[]) v).clone() : v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return to;
    }

    /** yyyyMMddHHmmss; listener may be null. */
    public void setDateTime(String dateTime, OnErrorListener listener) {
        try {
            reader.setNow(new SimpleDateFormat("yyyyMMddHHmmss").parse(dateTime));
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(reader == null ? NOT_OPEN : REFUSED, "时间设置失败");
            }
        }
    }

    // ---- the card ----

    public void waitingCard(BasicReaderListeners.WaitCardType type, String amount, String message, int timeout,
            BasicReaderListeners.WaitingCardListener listener) {
        if (open(listener)) {
            listener.onProgressMsg("请刷卡或插入IC卡");
            if (Card.track2() == null) {
                listener.onError(TIMEOUT, "等待刷卡超时");
            } else {
                listener.onWaitingCardSucc(Card.isIc() ? BasicReaderListeners.CardType.IC_CARD
                        : BasicReaderListeners.CardType.MAGNETIC_CARD);
            }
        }
    }

    public void getTrackDataPlain(MPosTrackParameter param, BasicReaderListeners.GetTrackDataPlainListener listener) {
        if (open(listener)) {
            if (Card.track2() == null || Card.isIc()) {
                listener.onError(REFUSED, "无磁道数据");
            } else {
                listener.onGetTrackDataPlainSucc(null, Card.track2().replace('D', '='), null);
            }
        }
    }

    public void startEMVTrade(MPosEMVStartParameter param, BasicReaderListeners.StartEmvTradeListener listener) {
        if (open(listener)) {
            tradeAid = null;
            for (Map.Entry<String, byte[]> e : reader.memory.entrySet()) {
                if (tradeAid == null && e.getKey().startsWith("aid/")) {
                    tradeAid = e.getKey().substring(4);
                }
            }
            if (!Card.isIc() || Card.track2() == null || tradeAid == null || param.isForbidContactCard()) {
                listener.onError(REFUSED, "IC卡交易失败");
            } else {
                trade = param;
                listener.onStartEmvTradeSucc(new MPosSelectApplicationResult(tradeAid));
            }
        }
    }

    public void EMVProcess(MPosSelectApplicationResult selected, BasicReaderListeners.EMVProcessListener listener) {
        if (open(listener) && started(listener)) {
            listener.onEMVProcessSucc(new MPosEMVProcessResult(Card.pan(),
                    Card.track2().replace('=', 'D'), Card.expiry(), Card.sequence()));
        }
    }

    public void EMVContinueTrade(MPosCardHolderValidResult valid, BasicReaderListeners.EMVContinueTradeListener listener) {
        if (open(listener) && started(listener)) {
            Byte type = trade.getTransactionType();
            byte[] data = reader.chipData(tradeAid, trade.getAuthorizedAmount(), "0156", trade.getDate(),
                    String.format("%02X", type == null ? 0 : type));
            listener.onEMVContinueTradeSucc(new MPosEMVContinueTradeResult(
                    MPosEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST, data));
        }
    }

    /** Approved (cryptogram information 40) when the host answered "00", else declined (00). */
    public void EMVComplete(MPosPBOCOnlineData online, BasicReaderListeners.EMVCompleteListener listener) {
        if (open(listener) && started(listener)) {
            boolean approved = Arrays.equals("00".getBytes(), online.getAuthorizationRespCode());
            trade = null;
            listener.onEMVCompleteSucc(new MPosEMVCompleteResult(
                    approved ? MPosEMVCompleteResult.AC.AC_APPROVE : MPosEMVCompleteResult.AC.AC_DENIAL,
                    Keys.unhex(approved ? "019F270140" : "009F270100")));
        }
    }

    private boolean started(OnErrorListener listener) {
        if (trade == null) {
            listener.onError(REFUSED, "无IC卡交易");
        }
        return trade != null;
    }

    public void inputPin(MPosInputPinDataIn in, BasicReaderListeners.InputPinListener listener) {
        if (open(listener)) {
            byte[] block = reader.typedPinBlock();
            if (block != null) {
                listener.onInputPinSucc(block);
            } else if (Card.pin().isEmpty()) {
                listener.onError(NO_PIN, "未输入密码");
            } else {
                listener.onError(REFUSED, "无PIN密钥");
            }
        }
    }

    /** Ends what the reader waits for: its commands answer at once, so there is nothing to end. */
    public void cancelExchange() {
    }

    // ---- keys ----

    /** keyData: the key encrypted under the transport key, 8 reserved bytes, a 4-byte check value. */
    public void loadMasterKey(byte index, byte[] keyData, BasicReaderListeners.LoadMasterKeyListener listener) {
        if (open(listener)) {
            int n = keyData.length - 12;
            byte[] cv = n > 0 ? reader.loadMasterKey(Arrays.copyOf(keyData, n), Arrays.copyOfRange(keyData, n + 8, n + 12)) : null;
            if (cv == null) {
                listener.onError(REFUSED, "主密钥装载失败");
            } else {
                listener.onLoadMasterKeySucc(cv);
            }
        }
    }

    public void loadPinKey(LoadKeyParameter param, BasicReaderListeners.LoadPinKeyListener listener) {
        if (open(listener)) {
            if (loadWorkingKey(true, param.getKey())) {
                listener.onLoadPinKeySucc();
            } else {
                listener.onError(REFUSED, "PIN密钥装载失败");
            }
        }
    }

    public void loadMacKey(LoadKeyParameter param, BasicReaderListeners.LoadMacKeyListener listener) {
        if (open(listener)) {
            if (loadWorkingKey(false, param.getKey())) {
                listener.onLoadMacKeySucc();
            } else {
                listener.onError(REFUSED, "MAC密钥装载失败");
            }
        }
    }

    /** key: the key encrypted under the master key, 8 reserved bytes, a 4-byte check value. */
    private boolean loadWorkingKey(boolean pin, byte[] key) {
        int n = key.length - 12;
        return n > 0 && reader.loadWorkingKey(pin, Arrays.copyOf(key, n), Arrays.copyOfRange(key, n + 8, n + 12)) != null;
    }

    public void calculateMac(MPocCalculateMacDataIn in, BasicReaderListeners.CalcMacListener listener) {
        if (open(listener)) {
            byte[] mac = reader.mac(in.getMacDataIn());
            if (mac == null) {
                listener.onError(REFUSED, "无MAC密钥");
            } else {
                listener.onCalcMacSucc(mac);
            }
        }
    }

    /** The PIN data is hex whose last 16 characters are the clear PIN block; the answer is it encrypted, as hex. */
    public void encryptPin(EncryptPinData data, BasicReaderListeners.EncryptPinDataListener listener) {
        if (open(listener)) {
            String hex = data.getPinData();
            byte[] pin = hex == null || hex.length() < 16 ? null
                    : reader.encryptPin(Keys.unhex(hex.substring(hex.length() - 16)));
            if (pin == null) {
                listener.onError(REFUSED, "密码加密失败");
            } else {
                listener.onEncryptPinSucc(Keys.hex(pin));
            }
        }
    }

    // ---- the EMV kernel's tables ----

    public void AddAid(MPosAID aid, BasicReaderListeners.AddAidListener listener) {
        if (open(listener)) {
            if (aid == null || aid.aid == null) {
                listener.onError(REFUSED, "AID无效");
            } else {
                reader.memory.put("aid/" + aid.aid, aid.record);
                listener.onAddAidSucc();
            }
        }
    }

    public void clearAids(BasicReaderListeners.ClearAidsListener listener) {
        if (open(listener)) {
            reader.memory.keySet().removeIf(k -> k.startsWith("aid/"));
            listener.onClearAidsSucc();
        }
    }

    public void addPubKey(MPosAddPublicKeyParameter key, BasicReaderListeners.AddPubKeyListener listener) {
        if (open(listener)) {
            if (key == null || key.rid == null || key.index == null) {
                listener.onError(REFUSED, "公钥无效");
            } else {
                reader.memory.put("capk/" + key.rid + key.index, key.record);
                listener.onAddPubKeySucc();
            }
        }
    }

    /** The kind of key to clear does not change what is cleared here: every CA public key. */
    public void clearPubKey(byte kind, BasicReaderListeners.ClearPubKeysListener listener) {
        if (open(listener)) {
            reader.memory.keySet().removeIf(k -> k.startsWith("capk/"));
            listener.onClearPubKeysSucc();
        }
    }

    // ---- what this reader does not have ----

    public void getPrintState(BasicReaderListeners.GetPrintStateListener listener) {
        if (open(listener)) {
            listener.onError(REFUSED, "无打印机");
        }
    }

    /** Finding readers is the host's part (Bluetooth discovery): no device is reported here. */
    public void startSearchDev(CommunicationManagerBase.DeviceSearchListener listener, boolean bonded, boolean ble,
            long timeout) {
    }

    public void stopSearchDev() {
    }

    public void enterFirmwareUpdateMode(BasicReaderListeners.EnterFirmwareUpdateModeListener listener) {
        listener.onError(REFUSED, "不支持固件更新");
    }

    /** The stand-in has no firmware to update, and DownloadCallback nothing to report it with. */
    public void updateFirmware(String filePath, DownloadCallback callback) {
    }
}

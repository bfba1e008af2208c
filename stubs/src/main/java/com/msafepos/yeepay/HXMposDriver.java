/*
 * Stand-in for the HX audio card reader's driver, the vendor's adapter that MposManager loads by name for
 * DeviceType.HX_A; neither it nor the vendor's SDK is available. It drives the stand-in reader on the headset jack
 * (stubs.reader.StandInReader: its serial from mpos.reader.sn, its keys as the stand-in host hands them out, the card
 * the run presents): connecting, the parameters and EMV tables kept in the reader, the keys, the MAC, a stripe read,
 * and the PIN typed on the phone's pad, whose block it encrypts with the reader's PIN key. There is no Bluetooth link,
 * no screen, printer or record store, and no EMV run: a chip card's stripe reads as that of a chip card.
 */
package com.msafepos.yeepay;

import android.content.Context;

import com.calmeto.mpos.support.DeviceParamter;
import com.calmeto.mpos.support.MPosCardReader;
import com.calmeto.mpos.support.MposCardInfo;
import com.calmeto.mpos.support.MposCardListener;
import com.calmeto.mpos.support.MposDevice;
import com.calmeto.mpos.support.MposDeviceEventListener;
import com.calmeto.mpos.support.MposDriver;
import com.calmeto.mpos.support.MposLCD;
import com.calmeto.mpos.support.MposPrinter;
import com.calmeto.mpos.support.MposStore;
import com.calmeto.mpos.support.MposTransPin;
import com.calmeto.mpos.support.MposWorkingKeyType;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.reader.Card;
import stubs.reader.Keys;
import stubs.reader.StandInReader;

public class HXMposDriver implements MposDriver, MposDevice, MposTransPin, MPosCardReader {
    private final Context context;
    private volatile StandInReader reader;
    private volatile boolean cancelled;

    public HXMposDriver(Context context) {
        this.context = context;
    }

    @Override
    public boolean initDriver() {
        return true;
    }

    /** The reader has no Bluetooth link. */
    @Override
    public void connectionDevice(String address, MposDeviceEventListener listener) {
        listener.fail("设备连接失败");
    }

    @Override
    public void connectionDeviceByAudio(MposDeviceEventListener listener) {
        reader = StandInReader.audio(context);
        if (reader == null) {
            listener.fail("音频打开失败");
        } else {
            listener.success(this);
        }
    }

    @Override
    public MposDevice getCurrentDevice() {
        return reader == null ? null : this;
    }

    // ---- the device ----

    @Override
    public Date getDeviceDate() {
        return reader.now();
    }

    @Override
    public void setDeviceDate(Date date) {
        reader.setNow(date);
    }

    @Override
    public String getDeviceSn() {
        return reader.sn;
    }

    @Override
    public void destory() {
        reader = null;
    }

    @Override
    public void disconnect() {
        reader = null;
    }

    @Override
    public void addParameter(DeviceParamter paramter, String value) {
        synchronized (reader) {
            if (value == null) {
                reader.memory.remove("param/" + paramter.name());
            } else {
                reader.memory.put("param/" + paramter.name(), value.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    @Override
    public void addParameters(Map<DeviceParamter, String> paramters) {
        for (Map.Entry<DeviceParamter, String> e : paramters.entrySet()) {
            addParameter(e.getKey(), e.getValue());
        }
    }

    @Override
    public String getParameter(DeviceParamter paramter) {
        synchronized (reader) {
            byte[] value = reader.memory.get("param/" + paramter.name());
            return value == null ? null : new String(value, StandardCharsets.UTF_8);
        }
    }

    @Override
    public Map<DeviceParamter, String> getParameters(List<DeviceParamter> paramters) {
        Map<DeviceParamter, String> map = new HashMap<DeviceParamter, String>();
        for (DeviceParamter p : paramters) {
            map.put(p, getParameter(p));
        }
        return map;
    }

    /** The trace number kept in the reader, plus one (a new reader's is 000000; 999999 is followed by 1). */
    @Override
    public int getIncreaseFlowNo() {
        synchronized (reader) {
            String current = getParameter(DeviceParamter.DeviceParamFlowNo);
            int next = (current == null || !current.matches("\\d{1,6}") ? 0 : Integer.parseInt(current)) + 1;
            if (next > 999999) {
                next = 1;
            }
            addParameter(DeviceParamter.DeviceParamFlowNo, String.format("%06d", next));
            return next;
        }
    }

    @Override
    public MposLCD getLCD() {
        return null;
    }

    @Override
    public MPosCardReader getMposCardReader() {
        return this;
    }

    @Override
    public MposPrinter getPrinter() {
        return null;
    }

    /** The reader keeps no records. */
    @Override
    public MposStore getStore() {
        return null;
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

    @Override
    public boolean loadWorkingKey(MposWorkingKeyType type, byte[] key, byte[] checkData) {
        return reader.loadWorkingKey(type == MposWorkingKeyType.PIN_KEY, key, checkData) != null;
    }

    @Override
    public boolean loadMasterKey(byte[] key, byte[] checkData) {
        return reader.loadMasterKey(key, checkData) != null;
    }

    @Override
    public byte[] loadMasterKey(byte[] key) {
        return reader.loadMasterKey(key, null);
    }

    @Override
    public boolean isAlive() {
        return reader != null;
    }

    @Override
    public boolean addPulbicKey(byte[] rid, byte[] caPublicKey) {
        reader.memory.put("capk/" + Keys.hex(rid) + "/" + Keys.hex(caPublicKey), caPublicKey);
        return true;
    }

    @Override
    public boolean addICCParameter(byte[] parameters) {
        reader.memory.put("aid/" + Keys.hex(parameters), parameters);
        return true;
    }

    @Override
    public boolean clearAllCAPublicKey(byte[] rid) {
        reader.memory.keySet().removeIf(k -> k.startsWith("capk/"));
        return true;
    }

    @Override
    public boolean clearAllAID() {
        reader.memory.keySet().removeIf(k -> k.startsWith("aid/"));
        return true;
    }

    @Override
    public byte[] calMac(byte[] data) {
        return reader.mac(data);
    }

    /** BaseService hands over a random part and the clear PIN block of the PIN typed on the phone's pad. */
    @Override
    public byte[] transPin(byte[] random, byte[] clearPinBlock) {
        return reader.encryptPin(clearPinBlock);
    }

    // ---- the card reader ----

    /** The reader has no screen. */
    @Override
    public void setReadCardMsg(String readCardMsg) {
    }

    @Override
    public void setInputPinMsg(String inputPinMsg) {
    }

    /** Waits for the run's card (timeout in seconds) and reads its stripe. */
    @Override
    public void readCard(long amount, int timeout, MposCardListener listener) {
        cancelled = false;
        listener.notifyReadCard();
        long end = System.currentTimeMillis() + timeout * 1000L;
        while (Card.track2() == null && !cancelled && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                cancelled = true;
            }
        }
        if (cancelled) {
            listener.cancelReadCard();
            return;
        }
        String track2 = Card.track2();
        if (track2 == null) {
            listener.failReadCard();
            return;
        }
        MposCardInfo cardInfo = new MposCardInfo();
        // a service code starting with 2 or 6 marks a chip card
        cardInfo.setICCard(Card.serviceCode().startsWith("2") || Card.serviceCode().startsWith("6"));
        cardInfo.setAccount(Card.pan());
        cardInfo.setIcCardExpDate(Card.expiry());
        cardInfo.setTrack2Data(track2.replace('D', '=').getBytes(StandardCharsets.US_ASCII));
        listener.readCardSuccess(cardInfo);
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    /** No EMV run: there is no chip transaction to complete. */
    @Override
    public void emvSecondIssuance(String authCode, byte[] field55, byte[] encryTrack2Data, byte[] encrypPin) {
    }
}

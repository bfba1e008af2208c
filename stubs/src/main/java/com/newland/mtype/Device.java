// Stand-in for the card-reader SDK's Device: the reader at the end of a connection that DeviceManager made.
// It keeps in memory what the app stores in it (parameters as TLV values, the keys of its PinInput, the AIDs and
// CA keys of its EmvModule, the records of its Storage) for as long as the process runs, so a later connection
// to the same reader finds them again. Its modules are the classes under com.newland.mtype.module, one of each
// (COMMON_ME11EMV is the same EmvModule as COMMON_EMV; COMMON_ICCARD has no module of its own, the chip is read
// through the EmvModule). The card it reads is the one the run's properties describe (stubs.reader.Card).
package com.newland.mtype;

import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.storage.Storage;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.external.me11.ME11External;
import com.newland.mtype.tlv.TLVPackage;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Device {

    /** What the reader says about itself. */
    public static class Info {
        private final String sn;

        Info(String sn) {
            this.sn = sn;
        }

        public String getSN() {
            return sn;
        }
    }

    private final Info info;
    private final Map<Integer, byte[]> params = new HashMap<Integer, byte[]>();
    private final Map<Object, Object> modules = new HashMap<Object, Object>();
    private long clockOffset;
    private boolean alive;
    private Object bundle;
    private DeviceEventListener<ConnectionCloseEvent> closeListener;

    /** A reader with this serial number, as it leaves the factory. */
    public Device(String sn) {
        info = new Info(sn);
        EmvModule emv = new EmvModule(this);
        modules.put(ModuleType.COMMON_CARDREADER, new CardReader(this));
        modules.put(ModuleType.COMMON_SWIPER, new Swiper());
        modules.put(ModuleType.COMMON_PININPUT, new PinInput(this));
        modules.put(ModuleType.COMMON_EMV, emv);
        modules.put(ModuleType.COMMON_ME11EMV, emv);
        modules.put(ModuleType.COMMON_LCD, new LCD());
        modules.put(ModuleType.COMMON_PRINTER, new Printer());
        modules.put(ModuleType.COMMON_STORAGE, new Storage());
        modules.put("ME11_EXTERNAL", new ME11External(this));
    }

    /** DeviceManager: a connection to this reader is open; the listener hears when it closes. */
    public synchronized void connected(DeviceEventListener<ConnectionCloseEvent> listener) {
        closeListener = listener;
        alive = true;
    }

    public Object getStandardModule(ModuleType type) {
        return modules.get(type);
    }

    public Object getExModule(String name) {
        return modules.get(name);
    }

    public Info getDeviceInfo() {
        return info;
    }

    /** The stored values of these tags (a tag never stored is absent from the package). */
    public synchronized TLVPackage getDeviceParams(int... tags) {
        TLVPackage p = new TLVPackage();
        for (int tag : tags) {
            if (params.containsKey(tag)) {
                p.append(tag, params.get(tag));
            }
        }
        return p;
    }

    public synchronized void setDeviceParams(TLVPackage values) {
        for (int tag : values.tags()) {
            params.put(tag, values.getValue(tag));
        }
    }

    public Date getDeviceDate() {
        return new Date(System.currentTimeMillis() + clockOffset);
    }

    public void setDeviceDate(Date date) {
        clockOffset = date.getTime() - System.currentTimeMillis();
    }

    public void setBundle(Object connParams) {
        bundle = connParams;
    }

    public synchronized boolean isAlive() {
        return alive;
    }

    /** Stops what the reader is doing: an open card reader is cancelled. */
    public void reset() {
        ((CardReader) modules.get(ModuleType.COMMON_CARDREADER)).cancelCardRead();
    }

    /** Closes the connection; the listener hears a close that neither failed nor was cancelled by the user. */
    public void destroy() {
        DeviceEventListener<ConnectionCloseEvent> l;
        synchronized (this) {
            if (!alive) {
                return;
            }
            alive = false;
            bundle = null;
            l = closeListener;
        }
        if (l != null) {
            l.onEvent(new ConnectionCloseEvent(false, false), l.getUIHandler());
        }
    }
}

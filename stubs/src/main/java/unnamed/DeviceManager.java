// Stand-in for the reader SDK's DeviceManager (Bluetooth readers with a PIN pad and a display, serials "00..."):
// the connection to the reader and its commands (see ReaderLink for what they do, stubs.reader.StandInReader for
// the reader). readCard answers once the card is read and, on the reader's PIN pad, the PIN typed; meanwhile the
// listener hears onWaitingOper (swapCardStatus 0) and onWaitingPin (swapCardStatus 1). The link is never lost, so
// the listener hears no -200.
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import stubs.reader.StandInReader;

public class DeviceManager {

    public static int swapCardStatus;

    private static DeviceManager instance;

    private final ReaderLink link = new ReaderLink();
    private CommunicationListener listener;

    public static synchronized DeviceManager getInstance(Context context, CommunicationListener listener) {
        if (instance == null) {
            instance = new DeviceManager();
        }
        instance.listener = listener;
        return instance;
    }

    /** Reports each bonded Bluetooth device as its name and address. */
    public void searchDevices(DataListener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            for (BluetoothDevice d : adapter.getBondedDevices()) {
                StringPair p = new StringPair();
                p.set(d.getName(), d.getAddress());
                listener.onMessage(p);
            }
        }
    }

    /** searchDevices answers at once: nothing to stop. */
    public void stopSearch() {
    }

    /** Reconnecting after a lost link: the stand-in's link is not lost. */
    public void setConnectFlag(boolean reconnect) {
    }

    /** 0 when connected, -1 when no reader is at that address. */
    public int connect(String address) {
        link.reader = StandInReader.bluetooth("00", address);
        return link.reader == null ? -1 : 0;
    }

    public boolean isConnected() {
        return link.reader != null;
    }

    public void close() {
        link.reader = null;
    }

    public void release() {
        close();
        synchronized (DeviceManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public CommandResult readDeviceSn() {
        return link.serial();
    }

    public CommandResult readDeviceTime() {
        return link.time();
    }

    public CommandResult setDeviceTime(Date date) {
        return link.setTime(date);
    }

    public CommandResult saveParameters(byte[] data) {
        return link.saveParameters(data);
    }

    public CommandResult readParameters(byte[] data) {
        return link.readParameters(data);
    }

    public CommandResult loadMasterKey(byte[] key) {
        return link.loadMasterKey(key);
    }

    public CommandResult loadWorkingKeys(byte[] pinKey, byte[] macKey, byte[] trackKey) {
        return link.loadWorkingKeys(pinKey, macKey);
    }

    public CommandResult calculateMac(int mode, int keyIndex, byte[] random, byte[] data) {
        return link.mac(data);
    }

    public CommandResult downloadEmvData(int table, int slot, byte[] data) {
        return link.saveEmv(table, slot, data);
    }

    public CommandResult readCard(int magnetic, int ic, int psam, int pin, byte[] flags, byte[] random, String amount,
            byte[] extra, int timeout, CaPublicKeyParam caPublicKey) {
        swapCardStatus = 0;
        listener.onWaitingOper();
        CommandResult r = link.readCard(amount, null, null, null);
        if (r != null && r.resultCode == ReaderLink.OK) {
            swapCardStatus = 1;
            listener.onWaitingPin();
            link.enterPin(r);
        }
        return r;
    }

    public CommandResult secondIssuance(String responseCode, byte[] issuerData) {
        return link.secondIssuance(responseCode, issuerData);
    }

    public CommandResult queryStore(byte[] command) {
        return link.store(command);
    }

    public CommandResult sendStoreCommand(byte[] command) {
        return link.store(command);
    }

    public CommandResult initStore() {
        return link.initStore();
    }

    public CommandResult showMessage(byte[] gb2312, int timeout) {
        try {
            return link.show(new String(gb2312, "GB2312"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public CommandResult clearScreen() {
        return link.show(null);
    }
}

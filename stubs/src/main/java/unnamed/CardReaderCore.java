// Stand-in for the reader SDK's CardReaderCore (Bluetooth readers without a PIN pad, serials "B1..."): the
// connection to the reader and its commands (see ReaderLink for what they do, stubs.reader.StandInReader for the
// reader). readCard answers once the card is read; meanwhile the listener hears onWaitingOper (swapCardStatus 0).
// The link is never lost, so the listener hears no -200.
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Date;

import stubs.reader.StandInReader;

public class CardReaderCore {

    public static int swapCardStatus;

    private static CardReaderCore instance;

    private final ReaderLink link = new ReaderLink();
    private CommunicationListener listener;

    public static synchronized CardReaderCore getInstance(Context context, CommunicationListener listener) {
        if (instance == null) {
            instance = new CardReaderCore();
        }
        instance.listener = listener;
        return instance;
    }

    /** Reports each bonded Bluetooth device as its name and address. */
    public void startSearch(DataListener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            for (BluetoothDevice d : adapter.getBondedDevices()) {
                StringPair p = new StringPair();
                p.set(d.getName(), d.getAddress());
                listener.onMessage(p);
            }
        }
    }

    /** startSearch answers at once: nothing to stop. */
    public void stopSearch() {
    }

    /** Reconnecting after a lost link: the stand-in's link is not lost. */
    public void setAutoConnect(boolean reconnect) {
    }

    /** 0 when connected, -1 when no reader is at that address. */
    public int connect(String address) {
        link.reader = StandInReader.bluetooth("B1", address);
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
        synchronized (CardReaderCore.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public CommandResult cancel() {
        return link.cancel();
    }

    public CommandResult getDeviceInfo() {
        return link.serial();
    }

    public CommandResult getDeviceTime() {
        return link.time();
    }

    public CommandResult setDeviceTime(Date date) {
        return link.setTime(date);
    }

    public CommandResult saveTerminalParams(byte[] data) {
        return link.saveParameters(data);
    }

    public CommandResult readTerminalParams(byte[] data) {
        return link.readParameters(data);
    }

    public CommandResult loadMasterKey(byte[] key) {
        return link.loadMasterKey(key);
    }

    public CommandResult loadWorkingKey(byte[] pinKey, byte[] macKey, byte[] trackKey) {
        return link.loadWorkingKeys(pinKey, macKey);
    }

    public CommandResult calculateMac(int mode, byte keyIndex, byte algorithm, byte[] random, byte[] extra, byte[] data) {
        return link.mac(data);
    }

    public CommandResult transPin(byte[] first, byte[] clearBlock) {
        return link.transPin(first, clearBlock);
    }

    public CommandResult saveEmvParam(int table, int slot, byte[] data) {
        return link.saveEmv(table, slot, data);
    }

    public CommandResult readCard(byte transType, byte[] flags, byte[] random, String amount, String cashAmount,
            int timeout, ReadCardParam param) {
        swapCardStatus = 0;
        listener.onWaitingOper();
        return link.readCard(amount, TlvValue.hex(param.date, null), TlvValue.hex(param.type, null),
                TlvValue.hex(param.currency, null));
    }

    public CommandResult secondIssuance(String responseCode, byte[] issuerData) {
        return link.secondIssuance(responseCode, issuerData);
    }

    public CommandResult writeStore(byte[] command) {
        return link.store(command);
    }

    public CommandResult readStore(byte[] command) {
        return link.store(command);
    }

    public CommandResult initStore() {
        return link.initStore();
    }
}

// Stand-in for the reader SDK's DeviceManager (Bluetooth readers with a PIN pad and a display, serials "00..."):
// the connection to the reader (BondedReader) and its commands (see ReaderLink for what they do,
// stubs.reader.StandInReader for the reader). readCard answers once the card is read and, on the reader's PIN pad,
// the PIN typed; meanwhile the listener hears onWaitingOper (swapCardStatus 0) and onWaitingPin (swapCardStatus 1).
// The link is never lost, so the listener hears no -200.
package unnamed;

import android.content.Context;

import java.io.UnsupportedEncodingException;

public class DeviceManager extends BondedReader {

    public static int swapCardStatus;

    private static DeviceManager instance;

    private DeviceManager() {
        super("00");
    }

    public static synchronized DeviceManager getInstance(Context context, CommunicationListener listener) {
        if (instance == null) {
            instance = new DeviceManager();
        }
        instance.listener = listener;
        return instance;
    }

    /** Reports each bonded Bluetooth device as its name and address. */
    public void searchDevices(DataListener listener) {
        search(listener);
    }

    /** Reconnecting after a lost link: the stand-in's link is not lost. */
    public void setConnectFlag(boolean reconnect) {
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

    public CommandResult saveParameters(byte[] data) {
        return link.saveParameters(data);
    }

    public CommandResult readParameters(byte[] data) {
        return link.readParameters(data);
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

    public CommandResult queryStore(byte[] command) {
        return link.store(command);
    }

    public CommandResult sendStoreCommand(byte[] command) {
        return link.store(command);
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

// Stand-in for the reader SDK's CardReaderCore (Bluetooth readers without a PIN pad, serials "B1..."): the
// connection to the reader (BondedReader) and its commands (see ReaderLink for what they do,
// stubs.reader.StandInReader for the reader). readCard answers once the card is read; meanwhile the listener hears
// onWaitingOper (swapCardStatus 0). The link is never lost, so the listener hears no -200.
package unnamed;

import android.content.Context;

public class CardReaderCore extends BondedReader {

    public static int swapCardStatus;

    private static CardReaderCore instance;

    private CardReaderCore() {
        super("B1");
    }

    public static synchronized CardReaderCore getInstance(Context context, CommunicationListener listener) {
        if (instance == null) {
            instance = new CardReaderCore();
        }
        instance.listener = listener;
        return instance;
    }

    /** Reports each bonded Bluetooth device as its name and address. */
    public void startSearch(DataListener listener) {
        search(listener);
    }

    /** Reconnecting after a lost link: the stand-in's link is not lost. */
    public void setAutoConnect(boolean reconnect) {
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

    public CommandResult saveTerminalParams(byte[] data) {
        return link.saveParameters(data);
    }

    public CommandResult readTerminalParams(byte[] data) {
        return link.readParameters(data);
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

    public CommandResult writeStore(byte[] command) {
        return link.store(command);
    }

    public CommandResult readStore(byte[] command) {
        return link.store(command);
    }
}

// Stand-in for the reader SDK's SwiperController (audio readers on the headset jack, without a PIN pad): the reader
// is there while a wired headset is plugged in and the run names its serial (stubs.reader.StandInReader.audio);
// each command reaches it then, and has no answer otherwise (null, false, an empty serial). See ReaderLink for what
// the commands do. startEmvTransaction answers once the card is read; meanwhile the listener hears
// onWaitingForCardSwipe (swapCardStatus 0), and onTimeout when no card comes.
package unnamed;

import android.content.Context;

import java.util.Date;

import stubs.reader.StandInReader;

public class SwiperController {

    private static SwiperController instance;

    private final Context context;
    private final ReaderLink link = new ReaderLink();
    private SwiperStateListener listener;

    private SwiperController(Context context) {
        this.context = context;
    }

    public static synchronized SwiperController getInstance(Context context, SwiperStateListener listener) {
        if (instance == null) {
            instance = new SwiperController(context.getApplicationContext());
        }
        instance.listener = listener;
        return instance;
    }

    private ReaderLink link() {
        link.reader = StandInReader.audio(context);
        return link;
    }

    public String getSerialNumber() {
        return link().reader == null ? "" : link.reader.sn;
    }

    public CommandResult getTerminalTime() {
        return link().time();
    }

    public CommandResult setTerminalTime(Date date) {
        return link().setTime(date);
    }

    public boolean saveParameters(byte[] data) {
        return link().saveParameters(data) != null;
    }

    public CommandResult readParameters(byte[] data) {
        return link().readParameters(data);
    }

    public boolean loadMasterKey(byte[] key) {
        CommandResult r = link().loadMasterKey(key);
        return r != null && r.resultCode == ReaderLink.OK;
    }

    public boolean updateWorkingKeys(byte[] pinKey, byte[] macKey, byte[] trackKey) {
        CommandResult r = link().loadWorkingKeys(pinKey, macKey);
        return r != null && r.resultCode == ReaderLink.OK;
    }

    public CommandResult calculateMac(int mode, int keyIndex, int algorithm, byte[] random, byte[] extra, byte[] data) {
        return link().mac(data);
    }

    public CommandResult transferPin(byte[] first, byte[] clearBlock) {
        return link().transPin(first, clearBlock);
    }

    public boolean downloadEmvData(int table, int slot, byte[] data) {
        return link().saveEmv(table, slot, data) != null;
    }

    public CommandResult startEmvTransaction(byte transType, byte[] flags, byte[] acquirer, String amount,
            String cashAmount, int timeout, TransInfo info) {
        SwipeState.swapCardStatus = 0;
        listener.onWaitingForCardSwipe();
        CommandResult r = link().readCard(amount, TlvValue.hex(info.date, null), TlvValue.hex(info.type, null),
                TlvValue.hex(info.currency, null));
        if (r != null && r.resultCode == ReaderLink.TIMEOUT) {
            listener.onTimeout();
        }
        return r;
    }

    public CommandResult secondIssuance(String responseCode, byte[] issuerData) {
        return link().secondIssuance(responseCode, issuerData);
    }

    public CommandResult writeStore(byte[] command) {
        return link().store(command);
    }

    public CommandResult readStore(byte[] command) {
        return link().store(command);
    }

    public CommandResult initStore() {
        return link().initStore();
    }

    public void cancel() {
        link().cancel();
    }

    public void release() {
        link.reader = null;
        synchronized (SwiperController.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}

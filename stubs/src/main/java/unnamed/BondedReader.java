// Stand-in part of the reader SDK: what its two Bluetooth connections, DeviceManager and CardReaderCore, share:
// the search for readers, the connection to a reader of their family (serials starting with their prefix, see
// stubs.reader.StandInReader) and the commands both name alike (see ReaderLink for what they do).
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Date;

import stubs.reader.StandInReader;

abstract class BondedReader {

    final ReaderLink link = new ReaderLink();
    CommunicationListener listener;
    private final String prefix;

    BondedReader(String prefix) {
        this.prefix = prefix;
    }

    /** Reports each bonded Bluetooth device as its name and address. */
    void search(DataListener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            for (BluetoothDevice d : adapter.getBondedDevices()) {
                StringPair p = new StringPair();
                p.set(d.getName(), d.getAddress());
                listener.onMessage(p);
            }
        }
    }

    /** The search answers at once: nothing to stop. */
    public void stopSearch() {
    }

    /** 0 when connected, -1 when no reader is at that address. */
    public int connect(String address) {
        link.reader = StandInReader.bluetooth(prefix, address);
        return link.reader == null ? -1 : 0;
    }

    public boolean isConnected() {
        return link.reader != null;
    }

    public void close() {
        link.reader = null;
    }

    public CommandResult setDeviceTime(Date date) {
        return link.setTime(date);
    }

    public CommandResult loadMasterKey(byte[] key) {
        return link.loadMasterKey(key);
    }

    public CommandResult secondIssuance(String responseCode, byte[] issuerData) {
        return link.secondIssuance(responseCode, issuerData);
    }

    public CommandResult initStore() {
        return link.initStore();
    }
}

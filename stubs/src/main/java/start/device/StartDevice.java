// Stand-in for the terminal vendor's native character-device library (serial ports, USB, HID, GPIO on its own
// POS hardware). This machine has none of those ports: opening any port fails (-1), and reads, writes and
// closes of a handle that was never opened fail too.
package start.device;

public class StartDevice {

    /** A handle for the port, or -1: there is no such port here. */
    public static int openStartDevJNI(int portFileId) {
        return -1;
    }

    /** 0 when closed; -1: no handle was ever opened. */
    public static int closeStartDevJNI(int handle) {
        return -1;
    }

    /** The number of bytes read into buffer; -1: no handle was ever opened. */
    public static int readFromStartDevJNI(int handle, byte[] buffer, int size) {
        return -1;
    }

    /** The number of bytes written; -1: no handle was ever opened. */
    public static int writeToStartDevJNI(int handle, byte[] data, int length) {
        return -1;
    }
}

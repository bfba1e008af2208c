// Stand-in for the Landi communication library's CommunicationManagerBase: the names of its connection modes and
// channels, and the listener of a device search (the app implements none, so it declares nothing here).
package com.landicorp.robert.comm.api;

public abstract class CommunicationManagerBase {

    public enum CommunicationMode {
        MODE_MASTERSLAVE
    }

    public enum DeviceCommunicationChannel {
        AUDIOJACK, BLUETOOTH
    }

    public interface DeviceSearchListener {
    }
}

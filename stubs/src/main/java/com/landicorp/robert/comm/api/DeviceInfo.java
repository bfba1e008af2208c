// Stand-in for the Landi communication library's DeviceInfo: which reader to open (its Bluetooth address) and over
// which channel.
package com.landicorp.robert.comm.api;

public class DeviceInfo {

    private String identifier;
    private CommunicationManagerBase.DeviceCommunicationChannel devChannel;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public CommunicationManagerBase.DeviceCommunicationChannel getDevChannel() {
        return devChannel;
    }

    public void setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel devChannel) {
        this.devChannel = devChannel;
    }
}

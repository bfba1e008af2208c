// Stand-in for the card-reader SDK's DeviceEvent: what a Device reports to a DeviceEventListener.
package com.newland.mtype.event;

public interface DeviceEvent {
}

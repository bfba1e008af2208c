// Stand-in for the card-reader SDK's DeviceEventListener. This stand-in calls onEvent on the thread that did
// the work, passing the listener's own handler.
package com.newland.mtype.event;

import android.os.Handler;

public interface DeviceEventListener<T extends DeviceEvent> {

    void onEvent(T event, Handler handler);

    Handler getUIHandler();
}

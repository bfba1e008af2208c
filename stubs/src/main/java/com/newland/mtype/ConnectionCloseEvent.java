// Stand-in for the card-reader SDK's ConnectionCloseEvent: the connection to a Device ended, because it
// failed, because the user cancelled it, or neither (the app closed it).
package com.newland.mtype;

import com.newland.mtype.event.DeviceEvent;

public class ConnectionCloseEvent implements DeviceEvent {

    private final boolean failed;
    private final boolean userCanceled;

    public ConnectionCloseEvent(boolean failed, boolean userCanceled) {
        this.failed = failed;
        this.userCanceled = userCanceled;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isUserCanceled() {
        return userCanceled;
    }
}

// Stand-in for the card-reader vendor's AndComLib settings: whether this app runs with system permission.
package com.landicorp.config;

import android.os.Process;

public class AndComLib {

    /** True when the app runs as the system user, which may write the telephony provider. */
    public static boolean isSystemPermission() {
        return Process.myUid() == Process.SYSTEM_UID;
    }
}

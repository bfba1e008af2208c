// Stand-in for the card-reader vendor's ServiceConfig, which hands out the binding to its privileged
// system service. That service is not installed here, so a request through it changes nothing.
package com.landicorp.aidl_do;

import android.util.Log;

public class ServiceConfig {
    private static final ServiceConfig SERVICE = new ServiceConfig();

    public static ServiceConfig getServiceDo() {
        return SERVICE;
    }

    /** Asks the service to make APN id the preferred one; false, as no service is bound. */
    public boolean setApn_aidl(String id) {
        Log.w("ServiceConfig", "no privileged service, APN " + id + " not set");
        return false;
    }
}

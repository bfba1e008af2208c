// Stand-in for the Baidu location SDK's LocationClient. There is no Baidu service here: start() reports
// one fix to every registered listener, taken from Android's LocationManager. A last known network location gives
// type 161 with the address from the system property "mpos.location.address" (when the option asks
// for an address); no such location gives BDLocation.TypeNone.
package com.baidu.location;

import android.content.Context;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        BDLocation location = locate();
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    /** Nothing keeps running between fixes, so there is nothing to stop. */
    public void stop() {
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (manager != null && manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                String address = option.isNeedAddress ? System.getProperty("mpos.location.address") : null;
                return new BDLocation(BDLocation.TypeNetWorkLocation, address);
            }
        } catch (SecurityException noPermission) {
            // no location permission: no fix
        }
        return new BDLocation(BDLocation.TypeNone, null);
    }
}

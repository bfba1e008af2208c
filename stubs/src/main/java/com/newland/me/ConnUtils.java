// Stand-in for the card-reader SDK's ConnUtils: hands out the one DeviceManager.
package com.newland.me;

public class ConnUtils {

    private static final DeviceManager MANAGER = new DeviceManager();

    public static DeviceManager getDeviceManager() {
        return MANAGER;
    }
}

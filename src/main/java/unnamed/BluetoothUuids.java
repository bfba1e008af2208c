/*
 * Holds UUID strings as constants, plus a static map from UUID strings to readable names that is
 * filled once in the static initializer.
 */
package unnamed;

import java.util.HashMap;

/**
 * 描述Blue3tooth设备的Service uuid和Characteristic uuid
 */
public class BluetoothUuids {
    private static HashMap<String, String> serviceNames = new HashMap<String, String>();

    static {
        // Services.
        serviceNames.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
        serviceNames.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");

        // Sample Characteristics.
        serviceNames.put("49535343-1e4d-4bd9-ba61-23c647249616", "Heart Rate Measurement");
        serviceNames.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
    }

    /**
     * The same string is a key in serviceNames, labelled "Heart Rate Measurement".
     */
    public static String heartRateMeasurementUuid = "49535343-1e4d-4bd9-ba61-23c647249616";
    public static String clientConfigUuid = "00002902-0000-1000-8000-00805f9b34fb";
}

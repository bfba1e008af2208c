// Stand-in for the reader SDK's DevicePreferences: DriverSettings under other names.
package unnamed;

import android.content.Context;

/**
 * Forwards each call to DriverSettings, so both counts read 1 until they are set.
 */
public class DevicePreferences {

    public static int getAidCount(Context context) {
        return DriverSettings.getAidIndex(context);
    }

    public static void setAidCount(Context context, int count) {
        DriverSettings.setAidIndex(context, count);
    }

    public static int getPublicKeyCount(Context context) {
        return DriverSettings.getCapkIndex(context);
    }

    public static void setPublicKeyCount(Context context, int count) {
        DriverSettings.setCapkIndex(context, count);
    }

    public static boolean saveInputPinMsg(Context context, String msg) {
        return DriverSettings.saveInputPinMsg(context, msg);
    }

    public static boolean saveReadCardMsg(Context context, String msg) {
        return DriverSettings.saveReadCardMsg(context, msg);
    }
}

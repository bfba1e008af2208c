// Stand-in for the reader SDK's DriverSettings: kept in the app's SharedPreferences, the next free slot of the
// reader's AID and CA public key tables (default 1: slot 0 holds the record the clear commands write) and the
// prompts the reader shows while waiting for a card and for a PIN. DevicePreferences and EmvIndexStore are the same
// store under other names.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class DriverSettings {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("reader_settings", Context.MODE_PRIVATE);
    }

    public static int getAidIndex(Context context) {
        return prefs(context).getInt("aidIndex", 1);
    }

    public static void setAidIndex(Context context, int index) {
        prefs(context).edit().putInt("aidIndex", index).apply();
    }

    public static int getCapkIndex(Context context) {
        return prefs(context).getInt("capkIndex", 1);
    }

    public static void setCapkIndex(Context context, int index) {
        prefs(context).edit().putInt("capkIndex", index).apply();
    }

    public static boolean saveInputPinMsg(Context context, String msg) {
        return prefs(context).edit().putString("inputPinMsg", msg).commit();
    }

    public static boolean saveReadCardMsg(Context context, String msg) {
        return prefs(context).edit().putString("readCardMsg", msg).commit();
    }
}

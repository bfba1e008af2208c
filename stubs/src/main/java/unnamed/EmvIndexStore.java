// Stand-in for the reader SDK's EmvIndexStore: the slot counters of DriverSettings under other names.
package unnamed;

import android.content.Context;

public class EmvIndexStore {

    public static int getAidIndex(Context context) {
        return DriverSettings.getAidIndex(context);
    }

    public static void setAidIndex(Context context, int index) {
        DriverSettings.setAidIndex(context, index);
    }

    public static int getPublicKeyIndex(Context context) {
        return DriverSettings.getCapkIndex(context);
    }

    public static void setPublicKeyIndex(Context context, int index) {
        DriverSettings.setCapkIndex(context, index);
    }
}

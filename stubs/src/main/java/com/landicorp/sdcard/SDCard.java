// Stand-in for the card-reader vendor's SDCard helper: the external storage path.
package com.landicorp.sdcard;

import android.os.Environment;

public class SDCard {

    /** The external storage folder, ending in "/". */
    public String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }
}

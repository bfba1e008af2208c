package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/** Where images are cached on disk (universal-image-loader's StorageUtils, which is final). */
public class hJ {

    /** StorageUtils.getCacheDirectory */
    public static File a(Context context) {
        return StorageUtils.getCacheDirectory(context);
    }
}

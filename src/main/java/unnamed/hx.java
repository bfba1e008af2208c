package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/** Fetches an image from its URI (universal-image-loader's BaseImageDownloader). */
public class hx extends BaseImageDownloader {

    public hx(Context context) {
        super(context);
    }
}

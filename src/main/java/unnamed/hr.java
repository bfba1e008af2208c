package unnamed;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

/** Decodes a fetched image into a bitmap (universal-image-loader's BaseImageDecoder). */
public class hr extends BaseImageDecoder {

    public hr(boolean loggingEnabled) {
        super(loggingEnabled);
    }
}

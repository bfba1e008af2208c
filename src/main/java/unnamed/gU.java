package unnamed;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;

/** The disk cache without a size limit of its own (universal-image-loader's UnlimitedDiskCache). */
public class gU extends UnlimitedDiskCache {

    public gU(File cacheDir) {
        super(cacheDir);
    }
}

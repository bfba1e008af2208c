package unnamed;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

/** The memory cache that keeps the most recently used images (universal-image-loader's LruMemoryCache). */
public class hd extends LruMemoryCache {

    public hd(int maxSize) {
        super(maxSize);
    }
}

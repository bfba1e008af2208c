package unnamed;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

/**
 * Names a cached image file by the hash code of its URI (universal-image-loader's
 * HashCodeFileNameGenerator, like {@link HashCodeKeyGenerator}).
 */
public class ha extends HashCodeFileNameGenerator {
}

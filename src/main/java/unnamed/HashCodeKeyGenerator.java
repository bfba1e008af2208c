/*
 * Names a cached file by the decimal form of the key's hashCode, which may be negative.
 */
package unnamed;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class HashCodeKeyGenerator implements FileNameGenerator {
	@Override
	public String generate(String key) {
		return String.valueOf(key.hashCode());
	}
}

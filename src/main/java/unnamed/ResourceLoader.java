/*
 * Opens classpath resources relative to this class, looked up by name once and cached, and wraps
 * each stream in a BufferedInputStream.
 */
package unnamed;

import java.io.BufferedInputStream;

class ResourceLoader {
	static Class cachedClass;

	static BufferedInputStream openResource(final String res) {
		Class loader = null;
		if (cachedClass == null) {
			loader = ResourceLoader.loadClass("unnamed.ResourceLoader");
			cachedClass = loader;
		} else {
			loader = cachedClass;
		}
		return new BufferedInputStream(loader.getResourceAsStream(res));
	}

	static Class loadClass(final String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Rethrown as an Error, so callers need not catch a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}

/*
 * Declares a string-keyed bitmap store with lookup, insertion, removal and listing of keys.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Collection;

/**
 * Bitmap cache.
 */
public interface BitmapCache {
	public Bitmap get(String key);

	public Collection<String> keys();

	public boolean put(String key, Bitmap bitmap);

	public Bitmap remove(String key);
}

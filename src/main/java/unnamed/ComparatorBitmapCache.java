/*
 * Wraps another bitmap cache so that keys the comparator treats as equal replace one another on
 * insertion; reads, removals and key listing pass straight through.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Bitmap cache decorator by comparator.
 */
public class ComparatorBitmapCache implements BitmapCache {
	private final Comparator<String> comparator;
	private final BitmapCache delegate;

	public ComparatorBitmapCache(BitmapCache delegate,
			Comparator<String> comparator) {
		this.delegate = delegate;
		this.comparator = comparator;
	}

	@Override
	public boolean put(String key, Bitmap value) {
		// Scans the delegate's keys under its lock, removes the first key comparing equal to the
		// new one, then stores the new entry after releasing the lock.
		String oldKey = null;
		synchronized (delegate) {
			Iterator<String> iter = delegate.keys().iterator();
			while (iter.hasNext()) {
				String aKey = iter.next();
				if (this.comparator.compare(key, aKey) == 0) {
					oldKey = aKey;
					break;
				}
			}
			if (oldKey != null) {
				delegate.remove(oldKey);

			}
		}
		return delegate.put(key, value);
	}

	@Override
	public Bitmap get(String key) {
		return delegate.get(key);
	}

	@Override
	public Bitmap remove(String key) {
		return delegate.remove(key);
	}

	@Override
	public Collection<String> keys() {
		return delegate.keys();
	}
}

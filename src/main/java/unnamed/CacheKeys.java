/*
 * Builds image cache keys of the form uri_WIDTHxHEIGHT and a comparator that orders keys by the
 * part before the last underscore, ignoring the size.
 */
package unnamed;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.Comparator;

/**
 * Provide keys for caching image
 */
public final class CacheKeys
{

	public static String generateKey(String imageUri, ImageSize targetSize)
	{
		return new StringBuilder(imageUri).append("_").append(targetSize.getWidth()).append("x").append(targetSize.getHeight())
				.toString();
	}

	public static Comparator<String> createKeyComparator()
	{
		return new Comparator<String>()
		{
			@Override
			public int compare(String o1, String o2)
			{
				return compareKeyPrefix(o1, o2);
			}

			private int compareKeyPrefix(String key1, String key2)
			{
				// For example, a_1x2 and a_3x4 both reduce to a and compare equal; a key without
				// an underscore throws.
				key1 = key1.substring(0, key1.lastIndexOf("_"));
				key2 = key2.substring(0, key2.lastIndexOf("_"));
				return key1.compareTo(key2);
			}
		};
	}

}

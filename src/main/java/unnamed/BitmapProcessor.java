package unnamed;

import android.graphics.Bitmap;

/**
 * Lets you process a bitmap.
 */
public interface BitmapProcessor
{
	/**
	 * Processes necessary bitmap
	 *
	 * @param bitmap
	 * @return Processed bitmap
	 */
	Bitmap process(Bitmap bitmap);
}

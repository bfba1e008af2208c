package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Simple listener of image loading process.
 * Default realization of {@link ImageLoadingListener ImageLoadingListener}. Simplifies usage when particular methods
 * should be overridden.
 */
public class SimpleImageLoadingListener implements ImageLoadingListener
{
	@Override
	public void onLoadingStarted(String imageUri, View view)
	{
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason)
	{
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	{
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view)
	{
	}
}

package unnamed;

import android.view.View;

/**
 * Listener for image loading progress
 */
public interface ImageLoadingProgressListener
{
	void onLoadingProgressChanged(String imageUri, View view, int current, int total);
}

package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Wrapper for Android {@link View}. Keeps weak reference of the View to
 * prevent memory leaks.
 */
public abstract class ImageViewAware implements ImageAware
{
	protected Reference<View> viewRef;
	protected boolean checkActualViewSize;

	/**
	 * Constructor. Actual View's size will be checked.
	 * 
	 * @param imageView
	 *            View to work with
	 */
	public ImageViewAware(View imageView)
	{
		this(imageView, true);
	}

	/**
	 * Constructor<br />
	 *
	 * @param imageView
	 *            {@link View} to work with
	 * @param checkActualViewSize
	 *            <b>true</b> - then {@link #getWidth()} and {@link #getHeight()}
	 *            will check
	 *            actual
	 *            View's size.<br />
	 *            <b>false</b> - actual View's size won't be checked.<br />
	 */
	public ImageViewAware(View imageView, boolean checkActualViewSize)
	{
		if (imageView == null)
			throw new IllegalArgumentException("view must not be null");

		this.viewRef = new WeakReference<View>(imageView);
		this.checkActualViewSize = checkActualViewSize;
	}

	@Override
	public int getWidth()
	{
		View view = viewRef.get();
		if (view != null)
		{
			ViewGroup.LayoutParams params = view.getLayoutParams();
			int width = 0;
			if (checkActualViewSize && params != null
					&& params.width != ViewGroup.LayoutParams.WRAP_CONTENT)
			{
				width = view.getWidth(); // Get actual image width
			}
			if (width <= 0 && params != null)
				width = params.width; // Get layout width parameter
			return width;
		}
		else
		{
			return 0;
		}
	}

	@Override
	public int getHeight()
	{
		View view = viewRef.get();
		if (view != null)
		{
			ViewGroup.LayoutParams params = view.getLayoutParams();
			int height = 0;
			if (checkActualViewSize && params != null
					&& params.height != ViewGroup.LayoutParams.WRAP_CONTENT)
			{
				height = view.getHeight(); // Get actual image height
			}
			if (height <= 0 && params != null)
				height = params.height; // Get layout height parameter
			return height;
		}
		else
		{
			return 0;
		}
	}

	@Override
	public ViewScaleType getScaleType()
	{
		return ViewScaleType.CROP;
	}

	@Override
	public View getWrappedView()
	{
		return viewRef.get();
	}

	@Override
	public boolean isCollected()
	{
		return viewRef.get() == null;
	}

	@Override
	public int getIdentityHash()
	{
		View view = viewRef.get();
		return view == null ? super.hashCode() : view.hashCode();
	}

	/**
	 * Sets drawable to the wrapped view<br />
	 * Only works on the UI thread; otherwise a warning is logged and
	 * <b>false</b> is returned.
	 */
	@Override
	public boolean setImageDrawable(final Drawable drawable)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			View view = viewRef.get();
			if (view != null)
			{
				displayDrawable(drawable, view);
				return true;
			}


		}
		else
		{
			Logger3.warn("Can't set a drawable into view. You should call ImageLoader on UI thread for it.");
		}
		return false;

	}

	/**
	 * Sets bitmap to the wrapped view<br />
	 * Only works on the UI thread; otherwise a warning is logged and
	 * <b>false</b> is returned.
	 */
	@Override
	public boolean setImageBitmap(final Bitmap bitmap)
	{

		if (Looper.myLooper() == Looper.getMainLooper())
		{

			View view = viewRef.get();
			if (view != null)
			{
				displayBitmap(bitmap, view);
				return true;
			}
				

			
		}
		else
		{
			Logger3.warn("Can't set a bitmap into view. You should call ImageLoader on UI thread for it.");
		}
		return false;
	}
	/**
	 * Should display bitmap in the view. Called by {@link #setImageBitmap(Bitmap)}
	 * on UI thread.
	 */
	protected abstract void displayBitmap(Bitmap bitmap, View imageView);
	/**
	 * Should display drawable in the view. Called by {@link #setImageDrawable(Drawable)}
	 * on UI thread.
	 *
	 * @param drawable
	 *            Drawable to display
	 */
	protected abstract void displayDrawable(Drawable drawable, View imageView);

}

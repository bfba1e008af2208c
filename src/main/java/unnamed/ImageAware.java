/*
 * Interface for a view wrapper that shows images. It reports size, scale type and identity,
 * exposes the wrapped view, and accepts a drawable or bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * 显示图片的视图包装：尺寸、缩放方式与设置图片
 */
public interface ImageAware {
	int getWidth();

	int getHeight();

	ViewScaleType getScaleType();

	View getWrappedView();

	boolean isCollected();

	int getIdentityHash();

	boolean setImageDrawable(Drawable drawable);

	boolean setImageBitmap(Bitmap bitmap);
}

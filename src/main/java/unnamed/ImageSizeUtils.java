package unnamed;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * Provides calculations with images dimensions and sizes
 */
public final class ImageSizeUtils
{

	private static ImageSize maxTextureSize;

	static {
		
		int[] maxTextureSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		int maxWidth = maxTextureSize[0];
		int maxHeight = maxTextureSize[0];
		maxWidth = Math.max(maxWidth, 2048);
		maxHeight = Math.max(maxHeight, 2048);

		ImageSizeUtils.maxTextureSize = new ImageSize(maxWidth, maxHeight);
	}
	/**
	 * Defines target size for image aware view.
	 * 
	 * @param imageAware
	 *            Image aware view (width and height)
	 * @param maxImageSize
	 *            Maximum allowed image size. Used when image aware view have
	 *            zero or negative size
	 * @return Target size for image aware view.
	 */
	public static ImageSize defineTargetSize(ImageAware imageAware, ImageSize maxImageSize)
	{
		int width = imageAware.getWidth();
		if (width <= 0)
			width = maxImageSize.getWidth();

		int height = imageAware.getHeight();
		if (height <= 0)
			height = maxImageSize.getHeight();

		return new ImageSize(width, height);
	}

	/**
	 * Computes sample size for downscaling source image size (
	 * <code>imageSize</code>) to get image with target size (
	 * <code>targetSize</code>). The result won't exceed the max texture size.
	 *
	 * @param viewScaleType
	 *            {@link ViewScaleType}
	 *            which sets which image side will be used to compute sample size
	 * @param powerOf2Scale
	 *            Whether the sample size is a power of 2
	 */
	public static int computeImageSampleSize(ImageSize imageSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean powerOf2Scale)
	{
		int sampleSize;


		int imageW = imageSize.getWidth();
		int imageH = imageSize.getHeight();
		int targetW = targetSize.getWidth();
		int targetH = targetSize.getHeight();

		switch (viewScaleType)
		{
			case FIT_INSIDE:
				if (powerOf2Scale)
				{
					int halfW = imageW / 2;
					int halfH = imageH / 2;
					sampleSize = 1;
					while ((halfW / sampleSize) > targetW || (halfH / sampleSize) > targetH)
					{
						sampleSize *= 2;
					}
				} else
				{
					int widthScale = imageW / targetW;
					int heightScale = imageH / targetH;
					sampleSize = Math.max(widthScale, heightScale);
				}
				break;
			case CROP:
				if (powerOf2Scale)
				{
					int halfW = imageW / 2;
					int halfH = imageH / 2;
					sampleSize = 1;
					while ((halfW / sampleSize) > targetW && (halfH / sampleSize) > targetH)
					{
						sampleSize *= 2;
					}
				} else
				{
					int widthScale = imageW / targetW;
					int heightScale = imageH / targetH;
					sampleSize = Math.min(widthScale, heightScale);
				}
				break;
			default:
				sampleSize = 1;
		}
		if (sampleSize < 1)
		{
			sampleSize = 1;
		}

		return adjustSampleSize(imageW, imageH, sampleSize, powerOf2Scale);
	}

	private static int adjustSampleSize(int imageW, int imageH, int sampleSize, boolean powerOf2Scale)
	{
		int maxW = maxTextureSize.getWidth();
		int maxH = maxTextureSize.getHeight();

		while ((imageW / sampleSize) > maxW || (imageH / sampleSize) > maxH)
		{
			if (powerOf2Scale)
			{
				sampleSize *= 2;
			} else
			{
				sampleSize += 1;
			}
		}
		return sampleSize;
	}

	/**
	 * Computes minimal sample size for downscaling image so result image size
	 * won't exceed max acceptable OpenGL texture size.
	 */
	public static int getTextureSampleSize(ImageSize srcSize)
	{
		int srcWidth = srcSize.getWidth();
		int srcHeight = srcSize.getHeight();
		int destWidth = maxTextureSize.getWidth();
		int destHeight = maxTextureSize.getHeight();

		int widthScale = (int) Math.ceil(srcWidth / (float) destWidth);
		int heightScale = (int) Math.ceil(srcHeight / (float) destHeight);

		return Math.max(widthScale, heightScale); // max
	}

	/**
	 * Computes scale of image within incoming image size. Scale dimension (
	 * <code>widthScale</code> or <code>heightScale</code>) is used to determine
	 * scale.
	 *
	 * @param imageSize
	 *            Size of image
	 * @param targetSize
	 *            Incoming size within which the image will be inscribed
	 * @param viewScaleType
	 *            Scale type which sets incoming dimensions to which the image
	 *            will be inscribed
	 * @param stretch
	 *            Whether the image should be stretched
	 * @return Computed scale
	 */
	public static float computeImageScale(ImageSize imageSize, ImageSize targetSize,
										  ViewScaleType viewScaleType, boolean stretch)
	{
		int imageW = imageSize.getWidth();
		int imageH = imageSize.getHeight();
		int targetW = targetSize.getWidth();
		int targetH = targetSize.getHeight();

		float widthScale = (float) imageW / targetW;
		float heightScale = (float) imageH / targetH;

		if (widthScale >= heightScale && viewScaleType == ViewScaleType.FIT_INSIDE
				|| widthScale < heightScale && viewScaleType == ViewScaleType.CROP)
		{
			targetH = (int) (imageH / widthScale);
		} else
		{
			targetW = (int) (imageW / heightScale);
		}

		float scale = 1;
		if (!stretch && targetW < imageW && targetH < imageH
				|| stretch && targetW != imageW && targetH != imageH)
		{
			scale = (float) targetW / imageW;
		}

		return scale;
	}
}

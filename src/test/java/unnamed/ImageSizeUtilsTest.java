/*
 * Checks ImageSizeUtils.computeImageSampleSize for a 1000 by 500 image shown in a 100 by 100
 * target.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSizeUtilsTest {

    @Test
    public void fitInsideShrinksFurtherThanCrop() {
        ImageSize image = new ImageSize(1000, 500);
        ImageSize target = new ImageSize(100, 100);

        // The image is 10 times the target's width and 5 times its height. With power-of-two
        // rounding, FIT_INSIDE expects 8 and CROP expects 4; without it, CROP expects 5, the
        // smaller ratio.
        assertEquals(8, ImageSizeUtils.computeImageSampleSize(image, target, ViewScaleType.FIT_INSIDE, true));
        assertEquals(4, ImageSizeUtils.computeImageSampleSize(image, target, ViewScaleType.CROP, true));
        assertEquals(5, ImageSizeUtils.computeImageSampleSize(image, target, ViewScaleType.CROP, false));
    }
}

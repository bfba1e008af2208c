package unnamed;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/** Shows an image with rounded corners (universal-image-loader's RoundedBitmapDisplayer). */
public class RoundedDisplayer extends RoundedBitmapDisplayer {

    public RoundedDisplayer(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }
}

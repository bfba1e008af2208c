package unnamed;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The image loader (universal-image-loader's ImageLoader): shows an image from a URI in an
 * ImageView, through the one loader that the application configures with {@link hh}.
 */
public class ImageDisplayer {

    public static final String TAG = ImageLoader.TAG;

    private static final ImageDisplayer INSTANCE = new ImageDisplayer();

    protected ImageDisplayer() {
    }

    public static ImageDisplayer getInstance() {
        return INSTANCE;
    }

    public void display(String uri, ImageView imageView, DisplayOptions options) {
        displayImage(uri, imageView, options);
    }

    public void displayImage(String uri, ImageView imageView, DisplayOptions options) {
        ImageLoader.getInstance().displayImage(uri, imageView, options.options);
    }
}

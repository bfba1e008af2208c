package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The image loader under its short name (universal-image-loader's ImageLoader): {@link #a()} is
 * getInstance() and {@link #a(hi)} is init(configuration). It configures the same loader that
 * {@link ImageDisplayer} shows images with.
 */
public class hh extends ImageDisplayer {

    private static final hh INSTANCE = new hh();

    public static hh a() {
        return INSTANCE;
    }

    public void a(hi configuration) {
        ImageLoader.getInstance().init(configuration.configuration);
    }
}

package unnamed;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** {@link DisplayOptions} under its short name; {@link #t()} is DisplayImageOptions.createSimple(). */
public class hg extends DisplayOptions {

    private hg(DisplayImageOptions options) {
        super(options);
    }

    public static hg t() {
        return new hg(DisplayImageOptions.createSimple());
    }
}

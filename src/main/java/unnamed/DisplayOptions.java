/*
 * Wraps the library's image display options so callers can configure them through this type.
 * Builder forwards every setting to one library builder. Several settings can be reached under two
 * or three method names that end in the same call. build() hands the finished library options to a
 * new DisplayOptions. ImageDisplayer reads the wrapped value directly when it calls the loader.
 */
package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * How an image is shown (universal-image-loader's DisplayImageOptions, which is final, so this
 * holds one). Builder and DisplayOptionsBuilder build it, under either set of method names.
 */
public class DisplayOptions {

    /**
     * Package-private so that ImageDisplayer in the same package can pass it straight to
     * ImageLoader.
     */
    final DisplayImageOptions options;

    /**
     * Instances come from Builder.build(), or from a subclass or the same package.
     */
    protected DisplayOptions(DisplayImageOptions options) {
        this.options = options;
    }

    public static class Builder {

        /**
         * Holds every setting until build(). Each setter below writes into it and returns this for
         * chaining.
         */
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public Builder showImageOnLoading(int imageRes) {
            builder.showImageOnLoading(imageRes);
            return this;
        }

        public Builder loadingImage(int imageRes) {
            // Alias for showImageOnLoading. Overriding that one method in a subclass also changes
            // this alias and setLoadingImage.
            return showImageOnLoading(imageRes);
        }

        public Builder setLoadingImage(int imageRes) {
            return showImageOnLoading(imageRes);
        }

        public Builder showImageOnFail(int imageRes) {
            builder.showImageOnFail(imageRes);
            return this;
        }

        public Builder fallbackImage(int imageRes) {
            // Alias for showImageOnFail, as is setErrorImage below.
            return showImageOnFail(imageRes);
        }

        public Builder setErrorImage(int imageRes) {
            return showImageOnFail(imageRes);
        }

        /**
         * Unlike loading and fail images, this setting has no alias.
         */
        public Builder showImageForEmptyUri(int imageRes) {
            builder.showImageForEmptyUri(imageRes);
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public Builder setMemoryCache(boolean cacheInMemory) {
            return cacheInMemory(cacheInMemory);
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public Builder setDiskCache(boolean cacheOnDisk) {
            return cacheOnDisk(cacheOnDisk);
        }

        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            builder.bitmapConfig(bitmapConfig);
            return this;
        }

        public Builder setBitmapConfig(Bitmap.Config bitmapConfig) {
            return bitmapConfig(bitmapConfig);
        }

        /**
         * The displayer has no alias either.
         */
        public Builder displayer(BitmapDisplayer displayer) {
            builder.displayer(displayer);
            return this;
        }

        public DisplayOptions build() {
            // Wraps whatever the library builder holds at this moment; settings never called keep
            // the library's defaults.
            return new DisplayOptions(builder.build());
        }
    }

    /** The same builder under its other name. */
    public static class DisplayOptionsBuilder extends Builder {
    }
}

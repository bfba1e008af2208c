/*
 * Carries a built universal-image-loader configuration. Callers chain settings on the nested
 * builder a, call b() to get an hi, and pass it to hh.a(hi), which reads the package-private field
 * to initialise the shared ImageLoader. Each builder method forwards one call to the library
 * builder and returns the same builder, so all settings accumulate in one Builder until b().
 */
package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.concurrent.Executor;

/**
 * The image loader's configuration (universal-image-loader's ImageLoaderConfiguration, which is
 * final, so this holds one), built with {@link a}.
 */
public class hi {

    /**
     * Package-private so that hh can pass it to ImageLoader.init.
     */
    final ImageLoaderConfiguration configuration;

    /**
     * Private, so an hi can only come from a.b().
     */
    private hi(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    /** ImageLoaderConfiguration.Builder; each method is named after the one that it calls. */
    public static class a {

        /**
         * Created per builder from the context; every setter changes it and returns this for
         * chaining.
         */
        private final ImageLoaderConfiguration.Builder builder;

        public a(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        /** memoryCacheExtraOptions */
        public a a(int maxImageWidth, int maxImageHeight) {
            builder.memoryCacheExtraOptions(maxImageWidth, maxImageHeight);
            return this;
        }

        /** diskCacheExtraOptions */
        public a a(int maxImageWidth, int maxImageHeight, BitmapProcessor processor) {
            builder.diskCacheExtraOptions(maxImageWidth, maxImageHeight, processor);
            return this;
        }

        /** taskExecutor */
        public a a(Executor executor) {
            builder.taskExecutor(executor);
            return this;
        }

        /** taskExecutorForCachedImages */
        public a b(Executor executor) {
            // Sets an executor for images already cached, separate from the one set by
            // a(Executor).
            builder.taskExecutorForCachedImages(executor);
            return this;
        }

        /** threadPoolSize */
        public a a(int threadPoolSize) {
            // Single-int settings differ only by letter: a is thread-pool size, b thread priority,
            // c memory-cache size, d memory percentage, e disk-cache size and f file count. A
            // wrong letter still compiles and silently sets another option.
            builder.threadPoolSize(threadPoolSize);
            return this;
        }

        /** threadPriority */
        public a b(int threadPriority) {
            builder.threadPriority(threadPriority);
            return this;
        }

        /** tasksProcessingOrder */
        public a a(QueueProcessingType type) {
            builder.tasksProcessingOrder(type);
            return this;
        }

        /** denyCacheImageMultipleSizesInMemory */
        public a a() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        /** memoryCache */
        public a a(MemoryCache memoryCache) {
            // Because a is overloaded for many reference types, passing a bare null to a does not
            // compile without a cast.
            builder.memoryCache(memoryCache);
            return this;
        }

        /** memoryCacheSize */
        public a c(int memoryCacheSize) {
            builder.memoryCacheSize(memoryCacheSize);
            return this;
        }

        /** memoryCacheSizePercentage */
        public a d(int percentage) {
            builder.memoryCacheSizePercentage(percentage);
            return this;
        }

        /** diskCache */
        public a a(DiskCache diskCache) {
            builder.diskCache(diskCache);
            return this;
        }

        /** diskCacheSize */
        public a e(int maxCacheSize) {
            builder.diskCacheSize(maxCacheSize);
            return this;
        }

        /** diskCacheFileCount */
        public a f(int maxFileCount) {
            builder.diskCacheFileCount(maxFileCount);
            return this;
        }

        /** diskCacheFileNameGenerator */
        public a a(FileNameGenerator fileNameGenerator) {
            builder.diskCacheFileNameGenerator(fileNameGenerator);
            return this;
        }

        /** imageDownloader */
        public a a(ImageDownloader imageDownloader) {
            builder.imageDownloader(imageDownloader);
            return this;
        }

        /** imageDecoder */
        public a a(ImageDecoder imageDecoder) {
            builder.imageDecoder(imageDecoder);
            return this;
        }

        /** defaultDisplayImageOptions */
        public a a(DisplayOptions options) {
            // Unwraps the library options held in DisplayOptions.options, so hg.t() or any other
            // DisplayOptions can serve as the default.
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        /** build */
        public hi b() {
            return new hi(builder.build());
        }
    }
}

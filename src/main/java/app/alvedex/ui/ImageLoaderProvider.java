/*
 * Builds one of two objects for JptvApplication, chosen by kind. Kind 0 sets percent to 0.2 on a MemoryCache.Builder
 * made from the application. Any other kind builds a DiskCache.Builder rooted in a coil_logo_cache folder
 * under the app's cache directory.
 */
package app.alvedex.ui;

import com.calretec.jptv.JptvApplication;

import app.util.SharedHttpClient;

import coil.disk.DiskCache;
import coil.memory.MemoryCache;

import java.io.File;

import kotlin.jvm.functions.Function0;

public final class ImageLoaderProvider implements Function0 {
    public final int kind;
    public final JptvApplication application;

    public ImageLoaderProvider(JptvApplication jptvApplication, int kind) {
        this.kind = kind;
        this.application = jptvApplication;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MemoryCache.Builder memoryBuilder = new MemoryCache.Builder(this.application);
                memoryBuilder.maxSizePercent(0.2d);
                return memoryBuilder.build();
            default:
                DiskCache.Builder builder = new DiskCache.Builder();
                // The folder is converted through SharedHttpClient.toPath before being stored in
                // builder.directory. Then percent is set to 0.0 and maxSizeBytes to a fixed byte count.
                File cacheDir = new File(this.application.getCacheDir(), "coil_logo_cache");
                builder.directory(SharedHttpClient.toPath(cacheDir));
                // 40 MiB
                builder.maxSizeBytes(41943040L);
                return builder.build();
        }
    }
}

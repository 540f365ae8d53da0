/*
 * Application entry point that, on creation, starts the native bridge and caches an integrity
 * result in a static field. It is also Coil's ImageLoaderFactory: newImageLoader() fills a builder
 * with lazily built client and caches, a component registry and a 120 ms crossfade. The builder
 * itself then produces the result.
 */
package com.calretec.jptv;

import app.alvedex.ui.FetcherFactory;
import app.alvedex.ui.HttpClientProvider;
import app.alvedex.ui.ImageLoaderProvider;

import app.security.IntegrityState;

import coil.ComponentRegistry;
import coil.ImageLoader;

import android.app.Application;
import android.net.Uri;

import com.calretec.jptv.network.NativeCoreBridge;

import java.util.ArrayList;

import coil.ImageLoaderFactory;

import coil.decode.SvgDecoder;

public final class JptvApplication extends Application implements ImageLoaderFactory {
    @Override
    public final ImageLoader newImageLoader() {
        ImageLoader.Builder builder = new ImageLoader.Builder(this);
        HttpClientProvider httpClientProvider = new HttpClientProvider(0);
        builder.okHttpClient(httpClientProvider);
        // Only a fetcher and a decoder are added to the component registry.
        ComponentRegistry.Builder registry = new ComponentRegistry.Builder();
        FetcherFactory fetcherFactory = new FetcherFactory(0);
        // Registers the FetcherFactory for inputs of type Uri.
        registry.add(fetcherFactory, Uri.class);
        registry.add(new SvgDecoder.Factory());
        builder.components(registry.build());
        // Two ImageLoaderProvider instances, modes 0 and 1, back the memory and disk caches through
        // separate lazy initializers.
        ImageLoaderProvider primaryProvider = new ImageLoaderProvider(this, 0);
        builder.memoryCache(primaryProvider);
        ImageLoaderProvider secondaryProvider = new ImageLoaderProvider(this, 1);
        builder.diskCache(secondaryProvider);
        // Copies the default request options, replacing only the transition.
        builder.crossfade(120);
        return builder.build();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        NativeCoreBridge nativeCoreBridge = NativeCoreBridge.INSTANCE;
        nativeCoreBridge.init(this);
        // The result lives in a static field, so verifyIntegrity runs only while no result is
        // stored; a later onCreate in the same process skips it.
        if (IntegrityState.result == null) {
            nativeCoreBridge.init(this);
            IntegrityState.result = nativeCoreBridge.verifyIntegrity(this);
        }
    }
}

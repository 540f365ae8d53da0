/*
 * Chooses a fetcher for one input type per kind. Kind 0, for Uri input, checks the scheme ("data")
 * and returns null when it doesn't match, so Coil's own fetchers take every other input.
 */
package app.alvedex.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.nio.ByteBuffer;

import kotlin.text.StringsKt;

import coil.ImageLoader;
import coil.fetch.Fetcher;
import coil.request.Options;

public final class FetcherFactory implements Fetcher.Factory {
    public final int kind;

    public FetcherFactory(int i) {
        this.kind = i;
    }

    @Override
    public final Fetcher create(Object obj, Options options, ImageLoader imageLoader) {
        switch (this.kind) {
            case 0:
                // The cast assumes this factory kind receives Uri input; any other object type
                // throws ClassCastException here and in the other casting branches.
                Uri data = (Uri) obj;
                if (StringsKt.equals(data.getScheme(), "data", true)) {
                    return new UriFetcher(data, options);
                }
                return null;
            default:
                return null;
        }
    }
}

/*
 * Chooses a fetcher for one input type per kind. The Uri kinds check the scheme ("data", "content"
 * or "android.resource", or y1.f_2.d for kind 1) and return null when it doesn't match. The
 * Bitmap, ByteBuffer, Drawable and File kinds always wrap the input.
 */
package app.alvedex.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.nio.ByteBuffer;

import kotlin.jvm.internal.Intrinsics;

public final class FetcherFactory implements o1.d_2 {
    public final int kind;

    public FetcherFactory(int i) {
        this.kind = i;
    }

    @Override
    public final o1.e a(Object obj, u1.m_2 options, k1.j_2 imageLoader) {
        switch (this.kind) {
            case 0:
                // The cast assumes this factory kind receives Uri input; any other object type
                // throws ClassCastException here and in the other casting branches.
                Uri data = (Uri) obj;
                Intrinsics.checkNotNullParameter(options, "options");
                if (j2.q_2.Q(data.getScheme(), "data")) {
                    return new UriFetcher(data, options);
                }
                return null;
            case 1:
                Uri data2 = (Uri) obj;
                if (!y1.f_2.d(data2)) {
                    return null;
                }
                // The third UriFetcher argument (1, 2 or 3) follows the scheme that was checked,
                // while kind 0 uses the two-argument constructor.
                return new UriFetcher(data2, options, 1);
            case 2:
                return new o1.a_2((Bitmap) obj, options, 0);
            case 3:
                return new o1.a_2((ByteBuffer) obj, options, 1);
            case 4:
                Uri data3 = (Uri) obj;
                if (Intrinsics.areEqual(data3.getScheme(), "content")) {
                    return new UriFetcher(data3, options, 2);
                }
                return null;
            case 5:
                return new o1.a_2((Drawable) obj, options, 2);
            case 6:
                return new o1.f_2((File) obj);
            default:
                Uri data4 = (Uri) obj;
                if (Intrinsics.areEqual(data4.getScheme(), "android.resource")) {
                    return new UriFetcher(data4, options, 3);
                }
                return null;
        }
    }
}

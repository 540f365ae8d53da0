/*
 * Builds one of two objects for JptvApplication, chosen by kind. Kind 0 sets b to 0.2 on an s1.a_2
 * made from the application. Any other kind builds an m1.a_2 rooted in a coil_logo_cache folder
 * under the app's cache directory.
 */
package app.alvedex.ui;

import com.calretec.jptv.JptvApplication;

import app.util.LookupTable;

import java.io.File;

import kotlin.jvm.functions.Function0;

public final class ImageLoaderProvider implements Function0 {
    public final int kind;
    public final JptvApplication application;

    public ImageLoaderProvider(JptvApplication jptvApplication, int i) {
        this.kind = i;
        this.application = jptvApplication;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                int movable = JptvApplication.STATE_IDLE;
                s1.a_2 memoryBuilder = new s1.a_2(this.application);
                memoryBuilder.b = 0.2d;
                return memoryBuilder.a();
            default:
                int movable2 = JptvApplication.STATE_IDLE;
                m1.a_2 builder = new m1.a_2();
                // The folder is converted through LookupTable.toPath before being stored in
                // builder.a. Then c is set to 0.0 and f to a fixed byte count.
                File cacheDir = new File(this.application.getCacheDir(), "coil_logo_cache");
                String separator = G2.y_2.g;
                builder.a = LookupTable.toPath(cacheDir);
                builder.c = 0.0d;
                // 40 MiB
                builder.f = 41943040L;
                return builder.a();
        }
    }
}

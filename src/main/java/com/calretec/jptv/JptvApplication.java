/*
 * Application entry point that, on creation, starts the native bridge and caches an integrity
 * result in a static field. It also builds the j_2 returned from a(). a() fills an f1_2 builder
 * with g_2 provider wrappers, a b_2 registry and copied default request options. The builder
 * itself then produces the result.
 */
package com.calretec.jptv;

import app.alvedex.ui.FetcherFactory;
import app.alvedex.ui.HttpClientProvider;
import app.alvedex.ui.ImageLoaderProvider;

import app.security.IntegrityState;

import O1.d_2;
import O1.g_2;

import android.app.Application;
import android.net.Uri;

import com.calretec.jptv.network.NativeCoreBridge;

import java.util.ArrayList;

import k1.b_2;
import k1.e;
import k1.j_2;

import app.views.f1_2;

import l1.u_2;

import t1.f_2;

public final class JptvApplication extends Application implements e {
    public static final int STATE_IDLE;

    static {
        STATE_IDLE = 0;
    }

    @Override
    public final j_2 a() {
        f1_2 builder = new f1_2(this, 3);
        HttpClientProvider httpClientProvider = new HttpClientProvider(0);
        builder.e = new g_2(httpClientProvider);
        // Five lists start empty, and only fetchers and decoders receive entries below. Each
        // passes through f_2.h and goes into b_2 in this order: interceptors, mappers, keyers,
        // fetchers, decoders.
        ArrayList interceptors = new ArrayList<>();
        ArrayList mappers = new ArrayList<>();
        ArrayList keyers = new ArrayList<>();
        ArrayList fetchers = new ArrayList<>();
        ArrayList decoders = new ArrayList<>();
        FetcherFactory fetcherFactory = new FetcherFactory(0);
        // Registers the FetcherFactory for inputs of type Uri.
        fetchers.add(new d_2(fetcherFactory, Uri.class));
        decoders.add(new u_2());
        builder.f = new b_2(f_2.h(interceptors), f_2.h(mappers), f_2.h(keyers), f_2.h(fetchers), f_2.h(decoders));
        // Two ImageLoaderProvider instances, modes 0 and 1, back builder fields a and d through
        // separate g_2 wrappers.
        ImageLoaderProvider primaryProvider = new ImageLoaderProvider(this, 0);
        builder.a = new g_2(primaryProvider);
        ImageLoaderProvider secondaryProvider = new ImageLoaderProvider(this, 1);
        builder.d = new g_2(secondaryProvider);
        x1.a_2 crossfade = new x1.a_2(120);
        // Copies the default request options, replacing only the transition.
        u1.c_2 defaults = (u1.c_2) builder.c;
        // The cast requires builder.c to already hold a u1.c_2, otherwise a ClassCastException is
        // thrown. The other fourteen values carry over in their original order, and crossfade
        // takes the fifth position.
        builder.c = new u1.c_2(defaults.a, defaults.b, defaults.c, defaults.d, crossfade, defaults.f, defaults.g, defaults.h, defaults.i, defaults.j, defaults.k, defaults.l, defaults.m, defaults.n, defaults.o);
        return builder.a();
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

/*
 * Returns a client object chosen by kind when invoked. Kind 0 hands back
 * SharedHttpClient.sharedClient() itself. Kinds 1, 2, 3 and 5 copy the shared client's builder and
 * override two second-based values. Kind 4 starts from a fresh builder. Every kind except 0 makes
 * a new okhttp3.OkHttpClient on each call.
 */
package app.alvedex.ui;

import app.session.NativeKeyInterceptor;
import app.util.SharedHttpClient;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public final class HttpClientProvider implements Function0 {
    public final int kind;

    public HttpClientProvider(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        OkHttpClient.Builder s2Var;
        switch (this.kind) {
            case 0:
                return SharedHttpClient.sharedClient();
            case 1:
                OkHttpClient.Builder builder = SharedHttpClient.sharedClient().newBuilder();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                // Kinds 1 and 5 are built identically, with 5 seconds for connectTimeout and 8 for
                // readTimeout.
                builder.connectTimeout(5L, timeUnit);
                builder.readTimeout(8L, timeUnit);
                return builder.build();
            case 2:
                OkHttpClient.Builder builder2 = SharedHttpClient.sharedClient().newBuilder();
                TimeUnit timeUnit2 = TimeUnit.SECONDS;
                // Kinds 2 and 3 both give connectTimeout 6 seconds and differ in readTimeout: 10 seconds here, 15
                // in kind 3.
                builder2.connectTimeout(6L, timeUnit2);
                builder2.readTimeout(10L, timeUnit2);
                return builder2.build();
            case 3:
                OkHttpClient.Builder builder3 = SharedHttpClient.sharedClient().newBuilder();
                TimeUnit timeUnit3 = TimeUnit.SECONDS;
                builder3.connectTimeout(6L, timeUnit3);
                builder3.readTimeout(15L, timeUnit3);
                return builder3.build();
            case 4:
                // This builder is not derived from the shared client, so none of that client's
                // settings carry over. It gets its own okhttp3.ConnectionPool built from 8 and two minutes, 12 and
                // 25 seconds to connect and read, and a callTimeout of 12 seconds.
                OkHttpClient.Builder builder4 = new OkHttpClient.Builder();
                builder4.connectionPool(new ConnectionPool(8, 2L, TimeUnit.MINUTES));
                TimeUnit timeUnit4 = TimeUnit.SECONDS;
                builder4.connectTimeout(12L, timeUnit4);
                builder4.readTimeout(25L, timeUnit4);
                builder4.callTimeout(12L, timeUnit4);
                builder4.retryOnConnectionFailure(true);
                // Two NativeKeyInterceptor instances, of kinds 0 and 1, go into the builder's
                // separate interceptors and networkInterceptors lists.
                builder4.addInterceptor(new NativeKeyInterceptor(0));
                builder4.addNetworkInterceptor(new NativeKeyInterceptor(1));
                return builder4.build();
            case 5:
                OkHttpClient.Builder builder5 = SharedHttpClient.sharedClient().newBuilder();
                TimeUnit timeUnit5 = TimeUnit.SECONDS;
                builder5.connectTimeout(5L, timeUnit5);
                builder5.readTimeout(8L, timeUnit5);
                return builder5.build();
            default:
                // Unknown kinds get a builder with no settings applied.
                s2Var = new OkHttpClient.Builder();
                return s2Var.build();
        }
    }
}

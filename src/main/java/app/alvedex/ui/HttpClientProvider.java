/*
 * Returns a client object chosen by kind when invoked. Kind 0 hands back
 * LookupTable.sharedClient() itself. Kinds 1, 2, 3 and 5 copy the shared client's builder and
 * override two second-based values. Kind 4 starts from a fresh builder. Every kind except 0 makes
 * a new t2.t_2 on each call.
 */
package app.alvedex.ui;

import com.calretec.jptv.JptvApplication;

import app.session.NativeKeyInterceptor;
import app.session.SessionConfig;
import app.util.LookupTable;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

public final class HttpClientProvider implements Function0 {
    public final int kind;

    public HttpClientProvider(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        t2.s_2 s2Var;
        switch (this.kind) {
            case 0:
                int movable = JptvApplication.STATE_IDLE;
                String clientTag = SessionConfig.CLIENT_TAG;
                return LookupTable.sharedClient();
            case 1:
                String clientTag2 = SessionConfig.CLIENT_TAG;
                t2.s_2 builder = LookupTable.sharedClient().a();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                // Kinds 1 and 5 are built identically, with 5 seconds passed to a and 8 seconds to
                // b.
                builder.a(5L, timeUnit);
                builder.b(8L, timeUnit);
                return new t2.t_2(builder);
            case 2:
                String clientTag3 = SessionConfig.CLIENT_TAG;
                t2.s_2 builder2 = LookupTable.sharedClient().a();
                TimeUnit timeUnit2 = TimeUnit.SECONDS;
                // Kinds 2 and 3 both pass 6 seconds to a and differ only in b: 10 seconds here, 15
                // in kind 3.
                builder2.a(6L, timeUnit2);
                builder2.b(10L, timeUnit2);
                return new t2.t_2(builder2);
            case 3:
                String clientTag4 = SessionConfig.CLIENT_TAG;
                t2.s_2 builder3 = LookupTable.sharedClient().a();
                TimeUnit timeUnit3 = TimeUnit.SECONDS;
                builder3.a(6L, timeUnit3);
                builder3.b(15L, timeUnit3);
                return new t2.t_2(builder3);
            case 4:
                // This builder is not derived from the shared client, so none of that client's
                // settings carry over. It gets its own d0.c_2 built from 8 and two minutes, 12 and
                // 25 seconds for a and b, and an x value from 12 seconds.
                t2.s_2 builder4 = new t2.s_2();
                builder4.b = new d0.c_2(8, 2L, TimeUnit.MINUTES);
                TimeUnit timeUnit4 = TimeUnit.SECONDS;
                builder4.a(12L, timeUnit4);
                builder4.b(25L, timeUnit4);
                builder4.x = u2.b_2.b(12L, timeUnit4);
                builder4.f = true;
                // Two NativeKeyInterceptor instances, of kinds 0 and 1, go into the builder's
                // separate c and d lists.
                builder4.c.add(new NativeKeyInterceptor(0));
                builder4.d.add(new NativeKeyInterceptor(1));
                return new t2.t_2(builder4);
            case 5:
                String clientTag5 = SessionConfig.CLIENT_TAG;
                t2.s_2 builder5 = LookupTable.sharedClient().a();
                TimeUnit timeUnit5 = TimeUnit.SECONDS;
                builder5.a(5L, timeUnit5);
                builder5.b(8L, timeUnit5);
                return new t2.t_2(builder5);
            default:
                // Unknown kinds get a builder with no settings applied.
                s2Var = new t2.s_2();
                return new t2.t_2(s2Var);
        }
    }
}

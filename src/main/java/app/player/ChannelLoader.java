/*
 * Launches ChannelRequestJob for a channel on the q2.d_2.h dispatcher, but only when the token
 * from tokenSource passes the e0 check; otherwise launchRequest does nothing and schedules no
 * retry.
 */
package app.player;

import app.channels.ChannelItem;
import app.alvedex.ui.MainTask;

import k2.D_2;
import k2.k0_2;
import k2.v_2;

/** Chạy job theo kênh trên dispatcher nền khi đã có token. */
public final class ChannelLoader {

    public final androidx.lifecycle.p_2 scope;
    public final MainTask tokenSource;
    public final MainTask fallbackSource;
    public ChannelItem channel;
    public int failures;
    public boolean stalled;
    public int loadJob;
    public k0_2 sendChunk;

    public ChannelLoader(androidx.lifecycle.p_2 scope, MainTask tokenSource,
                         MainTask fallbackSource) {
        this.scope = scope;
        this.tokenSource = tokenSource;
        this.fallbackSource = fallbackSource;
    }

    public static final void launchRequest(ChannelLoader loader, ChannelItem channel, String value) {
        // The token is read fresh on every call, and the loader's own fields are not changed here.
        String token = (String) loader.tokenSource.a();
        if (!j2.i.e0(token)) {
            q2.e defaultScheduler = D_2.a;
            q2.d_2 dispatcher = q2.d_2.h;
            ChannelRequestJob job = new ChannelRequestJob(channel, token, value, loader, null);
            v_2.o(loader.scope, dispatcher, job, 2);
        }
    }
}

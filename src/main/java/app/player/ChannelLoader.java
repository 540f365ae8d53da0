/*
 * Launches ReportJob for a channel on the IO dispatcher, but only when the viewer id
 * from viewerIdSource is not blank; otherwise sendReport does nothing and schedules no
 * retry.
 */
package app.player;

import app.channels.ChannelItem;
import app.alvedex.ui.MainTask;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.BuildersKt;

/** Chạy job theo kênh trên dispatcher nền khi đã có token. */
public final class ChannelLoader {

    public final kotlinx.coroutines.CoroutineScope scope;
    public final MainTask viewerIdSource;
    public final MainTask isPlayingSource;
    public ChannelItem channel;
    public int lastReportAttempt;
    public boolean v60Sent;
    public int attempts;
    public Job sendChunk;

    public ChannelLoader(kotlinx.coroutines.CoroutineScope scope, MainTask viewerIdSource,
                         MainTask isPlayingSource) {
        this.scope = scope;
        this.viewerIdSource = viewerIdSource;
        this.isPlayingSource = isPlayingSource;
    }

    public final void sendReport(ChannelItem channel, String value) {
        // The token is read fresh on every call, and the loader's own fields are not changed here.
        String token = (String) this.viewerIdSource.invoke();
        if (!kotlin.text.StringsKt.isBlank(token)) {
            kotlinx.coroutines.CoroutineDispatcher dispatcher = Dispatchers.getIO();
            ReportJob job = new ReportJob(channel, token, value, this);
            BuildersKt.launch(this.scope, dispatcher, kotlinx.coroutines.CoroutineStart.DEFAULT, job.block);
        }
    }
}

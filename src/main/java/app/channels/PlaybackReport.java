/*
 * Sends the playback report of one channel: its id and name, the viewer id and the event
 * ("start" after a few seconds of playback, "v60" once at a minute, "hb" as the heartbeat) to the
 * report path of the hidden-string table under the API base. run returns whether the server took
 * it; callers ignore the answer, and a failure is not retried.
 */
package app.channels;

import android.net.Uri;

import app.session.StringDecoder;

import okhttp3.Request;
import okhttp3.Response;

public final class PlaybackReport {
    public final String cid;
    public final String name;
    public final String vid;
    public final String event;

    public PlaybackReport(String cid, String name, String vid, String event) {
        this.cid = cid;
        this.name = name;
        this.vid = vid;
        this.event = event;
    }

    public boolean run() {
        String url = StringDecoder.decode(0) + StringDecoder.decode(29) + "?cid=" + Uri.encode(cid)
                + "&name=" + Uri.encode(name) + "&vid=" + Uri.encode(vid) + "&ev=" + Uri.encode(event);
        try (Response response = ChannelRepository.getHttpClient().newCall(new Request.Builder().url(url).get().build()).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            return false;
        }
    }
}

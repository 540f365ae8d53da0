/*
 * Requests the subtitle cues of one HLS segment, named by its segment token, for a channel and two
 * target languages. The request goes to the segment's own origin when one is known, else to the
 * API base, at the caption path of the hidden-string table. A 2xx reply carries the cues (start and
 * end in seconds relative to the segment, Japanese and Vietnamese text) and a reason. Any other
 * status gives a failed result with that status; a 429 carries its Retry-After in milliseconds. A
 * network or parse failure gives status 0.
 */
package app.channels;

import android.net.Uri;

import app.session.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.text.StringsKt;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CaptionFetcher {
    public final String segTok;
    public final String cid;
    public final String lang1;
    public final String origin;
    public final String lang2;

    public CaptionFetcher(String segTok, String cid, String lang1, String origin, String lang2) {
        this.segTok = segTok;
        this.cid = cid;
        this.lang1 = lang1;
        this.origin = origin;
        this.lang2 = lang2;
    }

    public SubtitlesFetchResult run() {
        String base = origin == null || StringsKt.isBlank(origin) ? StringDecoder.decode(0) : origin;
        String url = base + StringDecoder.decode(28) + "?s=" + Uri.encode(segTok) + "&cid=" + Uri.encode(cid)
                + "&tl=" + Uri.encode(lang1) + "&tl2=" + Uri.encode(lang2);
        try (Response response = ChannelRepository.getHttpClient().newCall(new Request.Builder().url(url).get().build()).execute()) {
            int code = response.code();
            if (!response.isSuccessful()) {
                // Retry-After is in seconds; a missing or unreadable value leaves 0.
                long retryAfterMs = 0L;
                String retryAfter = response.header("Retry-After");
                if (code == 429 && retryAfter != null) {
                    try {
                        retryAfterMs = Long.parseLong(retryAfter.trim()) * 1000L;
                    } catch (NumberFormatException ignored) {
                    }
                }
                return new SubtitlesFetchResult(false, code, retryAfterMs, "http_" + code, Collections.emptyList());
            }
            ResponseBody body = response.body();
            JSONObject json = new JSONObject(body != null ? body.string() : "{}");
            JSONArray items = json.optJSONArray("cues");
            List<SubtitleCue> cues = new ArrayList<>();
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                cues.add(new SubtitleCue(item.optDouble("start", 0.0), item.optDouble("end", 0.0),
                        item.optString("ja", ""), item.optString("vi", "")));
            }
            return new SubtitlesFetchResult(true, code, 0L, json.optString("reason", "ok"), cues);
        } catch (Exception e) {
            return new SubtitlesFetchResult(false, 0, 0L, "error", Collections.emptyList());
        }
    }
}

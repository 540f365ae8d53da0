/*
 * Requests the schedule endpoint with no query string. It derives a server time from three
 * candidates in a fixed order of preference and turns the body's channels object into a map from
 * channel key to a list of EpgProgram. That map is wrapped with the clock offset in an
 * EpgSnapshot. The offset is serverNow minus the local currentTimeMillis taken at the moment of
 * computation, and it is zeroed when small. Programmes built here carry empty vi, rm and dvi
 * fields. A failure while requesting and a failure while parsing both end in the same outer catch
 * and give null.
 */
package app.channels;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.session.CdnHostSelector;
import app.session.StringDecoder;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Loads the per-channel programme lists together with the offset of the
 *  server clock from the local one. The server time comes from the
 *  X-Server-Now header, else the body's {@code serverNow}, else the HTTP Date
 *  header. Returns null on any failure. */
public final class ServerScheduleLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    /** Header with the raw Unix ms at which the server issued the response. */
    private static final String HEADER_SERVER_NOW = "X-Server-Now";

    /** Lower bound of plausibility for a server timestamp (Unix ms). Anything
     * smaller is treated as missing. */
    private static final long SERVER_NOW_MIN_EPOCH_MS = 1_000_000_000_000L;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        // Each call builds a new loader through create and runs its invokeSuspend with kotlin.Unit.INSTANCE.
        return ((ServerScheduleLoader) create(scope, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // obj is ignored; the new instance always gets 2 and the given completion.
        return new ServerScheduleLoader(2, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        try {
            Request.Builder requestBuilder = new Request.Builder();
            List hostOrigins = CdnHostSelector.hostOrigins;
            // Same base and path entries as the CID loaders, but without cid, cids or vid
            // parameters.
            requestBuilder.url(StringDecoder.decode(0).concat(StringDecoder.decode(16)));
            requestBuilder.get();
            Request request = requestBuilder.build();
            MediaType type = ChannelRepository.jsonMediaType;
            Response response = ChannelRepository.getTranslateClient().newCall(request).execute();
            EpgSnapshot result = null;
            try {
                if (response.isSuccessful()) {
                    String hdr = response.header(HEADER_SERVER_NOW);
                    Long numeric;
                    long serverNow;
                    // A header that kotlin.text.toLongOrNull maps to null leaves serverNow at 0, so the body and
                    // Date candidates decide.
                    if (hdr != null && (numeric = StringsKt.toLongOrNull(hdr)) != null) {
                        serverNow = numeric;
                    } else {
                        serverNow = 0L;
                    }

                    String dateHdr = response.header("Date");
                    long dateMs;
                    if (dateHdr != null && !StringsKt.isBlank(dateHdr)) {
                        try {
                            // Locale.US keeps day and month names parsed in English whatever the
                            // device locale is.
                            DateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                            fmt.setTimeZone(TimeZone.getTimeZone("GMT")); // the server sends the date in GMT
                            Date parsed = fmt.parse(StringsKt.trim(dateHdr).toString());
                            // A parse failure or a null Date both leave dateMs at 0, which later
                            // counts as missing.
                            dateMs = parsed != null ? parsed.getTime() : 0L;
                        } catch (Exception e) {
                            // HTTP date unparseable → ignore.
                            dateMs = 0L;
                        }
                    } else {
                        dateMs = 0L;
                    }

                    ResponseBody body = response.body();
                    String raw = body != null ? body.string() : null;
                    if (raw == null) {
                        raw = "";
                    }
                    // An empty or blank body skips all remaining work, so result stays null even
                    // when the headers carried a valid time.
                    if (!StringsKt.isBlank(raw)) {
                        JSONObject json = new JSONObject(raw); // parse the body as JSON
                        long bodyServerNow = json.optLong("serverNow", 0L);

                        // The header is missing or implausible → fall back to the body, then the Date header.
                        if (serverNow <= SERVER_NOW_MIN_EPOCH_MS) {
                            // The bound counts as missing too, since the tests are <= and >. The
                            // body value wins if it is above the bound, else dateMs if it is, else
                            // serverNow ends at 0.
                            if (bodyServerNow > SERVER_NOW_MIN_EPOCH_MS) {
                                serverNow = bodyServerNow;
                            } else if (dateMs > SERVER_NOW_MIN_EPOCH_MS) {
                                serverNow = dateMs;
                            } else {
                                serverNow = 0L;
                            }
                        }
                        // If serverNow is 5000 ms ahead of the local clock, deltaMs is +5000. A
                        // serverNow of 0 gives 0 rather than a large negative offset.
                        long deltaMs = serverNow > 0L ? (serverNow - System.currentTimeMillis()) : 0L;

                        // An offset of exactly 3000 or -3000 is still zeroed; 3001 is kept.
                        if (Math.abs(deltaMs) <= 3000L) { // disregard delta if within 3 seconds
                            deltaMs = 0L;
                        }

                        // Without a channels object, result stays null even though a delta was
                        // computed.
                        JSONObject channels = json.optJSONObject("channels");
                        if (channels != null) {
                            HashMap map = new HashMap<>(channels.length());
                            Iterator<String> iterator = channels.keys();
                            while (iterator.hasNext()) {
                                String channelKey = iterator.next();
                                JSONArray programs = channels.optJSONArray(channelKey);
                                if (programs == null) {
                                    continue;
                                }
                                ArrayList list = new ArrayList<>(programs.length());
                                int length = programs.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject program = programs.optJSONObject(i);
                                    if (program != null) {
                                        long startMs = program.optLong("s", 0L);
                                        long endMs = program.optLong("e", 0L);
                                        String title = StringsKt.trim(program.optString("t", "")).toString();
                                        // Same acceptance rule as the single-channel list:
                                        // positive s, e after s, and a non-empty t after kotlin.text.trim.
                                        if (startMs > 0L && endMs > startMs && title.length() != 0) {
                                            String description = program.optString("d", "");
                                            list.add(new EpgProgram(startMs, endMs, title, StringsKt.trim(description).toString(), "", "", ""));
                                        }
                                    }
                                }
                                // Channels whose every entry was rejected are left out of the map
                                // instead of mapping to an empty list.
                                if (!list.isEmpty()) {
                                    map.put(channelKey, list);
                                }
                            }
                            // An empty channels object still yields an EpgSnapshot, with an
                            // empty map.
                            result = new EpgSnapshot(map, deltaMs);
                        }
                    }
                }
            } catch (Throwable e) {
                // Any throwable closes the response before being rethrown; an
                // Exception then ends in the empty catch below.
                response.close();
                throw e;
            }
            response.close();
            return result;
        } catch (Exception e) {
        }
        // Reached after any Exception, from building the request through parsing.
        return null;
    }

    public ServerScheduleLoader(int i, Continuation completion) {
        super(i, completion);
    }
}

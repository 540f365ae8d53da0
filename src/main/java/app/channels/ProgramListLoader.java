/*
 * Fetches the programme list for one channel. It uses the same base and path as the bulk CID
 * lookup, but sends a single cid parameter through ChannelRepository.getTranslateClient(). Each
 * entry of the reply's items array that passes the time and title checks becomes an EpgProgram.
 * The collected list is handed to ChannelRepository.applyTranslations, whose return value is the
 * result. As in the other loaders, invoke creates a fresh instance through create and runs invokeSuspend on it.
 */
package app.channels;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.session.ProxyDataSource;
import app.session.CdnHostSelector;
import app.session.StringDecoder;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Programme-list loader for one channel: one request for the channel's CID.
 *  Any failure yields an empty list. */
public final class ProgramListLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    /** [channelId] — the CID of the channel. */
    public final String channelId;

    /**
     * The 2 is passed to super unchanged; the constructor only stores the channel ID.
     */
    public ProgramListLoader(String channelId, Continuation completion) {
        super(2, completion);
        this.channelId = channelId;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        CoroutineScope scope = (CoroutineScope) p0;
        return ((ProgramListLoader) create(scope, (Continuation) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // Only channelId carries over into the new instance; obj is not kept.
        return new ProgramListLoader(channelId, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // ResultKt.throwOnFailure receives obj before any work; obj is not used otherwise.
        ResultKt.throwOnFailure(obj);
        List list = CollectionsKt.emptyList();
        // A channelId for which kotlin.text.isBlank is true skips the network and returns kotlin.collections.emptyList.
        if (StringsKt.isBlank(channelId)) {
            return list;
        }
        Response response;
        try {
            String sessionLabel = ProxyDataSource.sessionLabel;
            String sessionToken = ProxyDataSource.sessionToken;
            // The vid parameter is appended only when the session token is not blank;
            // sessionLabel is read but never used.
            String token = !StringsKt.isBlank(sessionToken) ? "&vid=" + Uri.encode(sessionToken) : "";
            List hostOrigins = CdnHostSelector.hostOrigins;
            StringBuilder sb = new StringBuilder();
            sb.append(StringDecoder.decode(0));
            sb.append(StringDecoder.decode(16));
            // Singular cid here, unlike the comma-joined cids of the bulk lookup; the channelId is
            // URI-encoded.
            sb.append("?cid=");
            sb.append(Uri.encode(channelId));
            sb.append("&tr=1");
            sb.append(token);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(sb.toString());
            requestBuilder.get();
            Request request = requestBuilder.build();
            MediaType type = ChannelRepository.jsonMediaType;
            response = ChannelRepository.getTranslateClient().newCall(request).execute();
        } catch (Exception e) {
            // A failed call yields an empty list.
            return list;
        }
        try {
            List result = list;
            try {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    String raw = body != null ? body.string() : null;
                    // A null body is parsed as "", which throws and ends in the outer catch as the
                    // empty list.
                    JSONArray items = new JSONObject(raw == null ? "" : raw).optJSONArray("items");
                    if (items != null) {
                        ArrayList arrayList = new ArrayList(items.length());
                        int length = items.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = items.optJSONObject(i);
                            if (item != null) {
                                long startMs = item.optLong("s", 0L);
                                long endMs = item.optLong("e", 0L);
                                String title = StringsKt.trim(item.optString("t", "")).toString();
                                // An item is kept only if s is positive, e is strictly after s and
                                // t is non-empty after kotlin.text.trim: s=1000, e=1000 is dropped, and a
                                // missing s defaults to 0 and is dropped.
                                if (startMs > 0L && endMs > startMs && title.length() != 0) {
                                    String description = StringsKt.trim(item.optString("d", "")).toString();
                                    // vi and rm fall back to the t value when absent or blank;
                                    // dvi below has no fallback and may stay empty.
                                    String translationVi = StringsKt.trim(item.optString("vi", title)).toString();
                                    if (StringsKt.isBlank(translationVi)) {
                                        translationVi = title;
                                    }
                                    String translationRm = StringsKt.trim(item.optString("rm", title)).toString();
                                    if (StringsKt.isBlank(translationRm)) {
                                        translationRm = title;
                                    }
                                    String descriptionVi = StringsKt.trim(item.optString("dvi", "")).toString();
                                    arrayList.add(new EpgProgram(startMs, endMs, title, description, translationVi, translationRm, descriptionVi));
                                }
                            }
                        }
                        // applyTranslations is called even with an empty list when items exists
                        // but every entry was rejected.
                        result = ChannelRepository.applyTranslations(arrayList);
                    }
                }
            } catch (Throwable e) {
                // After the response is closed, an Exception becomes the empty list below,
                // while an Error propagates.
                response.close();
                throw e;
            }
            response.close();
            return result;
        } catch (Exception e) {
            return list;
        }
    }
}

/*
 * Gets the vi and rm translation pair for each channel ID in one call. The IDs are run through
 * trim, and those left empty are dropped. The rest go through distinct and take(14) and
 * are sent as a single comma-joined cids parameter via ChannelRepository.getTranslateClient().
 * Each object under the reply's map key becomes an EpgTitleTr. Keys still untranslated and
 * accepted by ChannelRepository.japaneseTextPattern get one batched follow-up from
 * ChannelRepository.translateLines, which overwrites their entries. Calls go from invoke, through create,
 * which builds a fresh instance with the same channelIds, to invokeSuspend.
 */
package app.channels;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import app.session.ProxyDataSource;
import app.session.CdnHostSelector;
import app.session.StringDecoder;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Bulk lookup for a whole CID list: one request returns every channel's
 *  `{vi, rm}` pair. Any failure yields an empty map. */
public final class CidMapLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    /** [channelIds] — the CID list. */
    public final List channelIds;

    /**
     * The caller's list is stored without a copy, so later changes to it are visible when invokeSuspend runs.
     */
    public CidMapLoader(List channelIds, Continuation completion) {
        super(2, completion);
        this.channelIds = channelIds;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        CoroutineScope scope = (CoroutineScope) p0;
        // Each invocation builds a new loader bound to p1 and runs its invokeSuspend with kotlin.Unit.INSTANCE, so no state
        // carries over between calls.
        return ((CidMapLoader) create(scope, (Continuation) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // Only channelIds carries over; obj is not kept.
        return new CidMapLoader(channelIds, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // ResultKt.throwOnFailure receives the incoming obj before any work; obj is not used otherwise.
        ResultKt.throwOnFailure(obj);
        Iterable ids = this.channelIds;
        // The initial capacity comes from the size of the same ids.
        ArrayList trimmedIds = new ArrayList<>(channelIds.size());
        // Each element is cast to String here, outside any try block, so a non-String element
        // throws ClassCastException out of invokeSuspend instead of yielding the empty map.
        for (String id : (Iterable<String>) ids) {
            trimmedIds.add(StringsKt.trim(id).toString());
        }
        ArrayList nonEmptyIds = new ArrayList<>();
        for (Object id : trimmedIds) {
            // An id whose kotlin.text.trim result has length zero is dropped before the request is formed.
            if (((String) id).length() > 0) {
                nonEmptyIds.add(id);
            }
        }
        List cids = CollectionsKt.take(CollectionsKt.distinct(nonEmptyIds), 14);
        Object emptyMap = MapsKt.emptyMap();
        // With nothing left to ask for, no request is made and kotlin.collections.emptyMap is returned.
        if (cids.isEmpty()) {
            return emptyMap;
        }
        Response response;
        try {
            String sessionLabel = ProxyDataSource.sessionLabel;
            String token = ProxyDataSource.sessionToken;
            // The vid parameter is added only when isBlank(token) is false; sessionLabel and
            // hostOrigins are read but never enter the URL.
            String vidParam = !StringsKt.isBlank(token) ? "&vid=" + Uri.encode(token) : "";
            List hostOrigins = CdnHostSelector.hostOrigins;
            // The cids are joined with commas and the joined string is encoded once, so the commas
            // themselves are sent percent-encoded.
            String url = StringDecoder.decode(0) + StringDecoder.decode(16) + "?cids="
                    + Uri.encode(String.join(",", cids)) + "&tr=1" + vidParam;
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.get();
            Request request = requestBuilder.build();
            MediaType mediaType = ChannelRepository.jsonMediaType;
            response = ChannelRepository.getTranslateClient().newCall(request).execute();
        } catch (Exception e) {
            // Failure before a response exists returns early, so okhttp3.Response.close is never reached for it.
            return emptyMap;
        }
        try {
            Object result = emptyMap;
            try {
                // The body is read only when response.isSuccessful() is true; otherwise result stays the
                // empty map.
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    String raw = body != null ? body.string() : null;
                    // A null body becomes "", on which the JSONObject constructor throws; that
                    // lands in the outer catch and yields the empty map.
                    JSONObject object = new JSONObject(raw != null ? raw : "").optJSONObject("map");
                    if (object != null) {
                        HashMap map = new HashMap<>(object.length());
                        Iterator<String> iterator = object.keys();
                        // CIDs that came back without a translation of their own
                        ArrayList untranslated = new ArrayList<>();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONObject entry = object.optJSONObject(key);
                            if (entry == null) {
                                continue;
                            }
                            // A missing or blank vi falls back to the key, so {"X":{"rm":"r"}}
                            // gives EpgTitleTr("X", "r").
                            String translationVi = entry.optString("vi", key);
                            if (StringsKt.isBlank(translationVi)) {
                                translationVi = key;
                            }
                            String translationRm = entry.optString("rm", key);
                            if (StringsKt.isBlank(translationRm)) {
                                translationRm = key;
                            }
                            // Every entry is stored, fallback ones included, so the later putAll
                            // replaces only keys that translateLines returns.
                            map.put(key, new EpgTitleTr(translationVi, translationRm));
                            // A vi equal to the key, whether sent that way or produced by the
                            // fallback, marks the CID for re-fetching if ChannelRepository.japaneseTextPattern accepts it.
                            if (translationVi.equals(key)) {
                                MediaType keyMediaType = ChannelRepository.jsonMediaType;
                                if (ChannelRepository.japaneseTextPattern.containsMatchIn(key)) {
                                    untranslated.add(key);
                                }
                            }
                        }
                        if (!untranslated.isEmpty()) {
                            MediaType listMediaType = ChannelRepository.jsonMediaType;
                            // This second network call runs before response.close() is
                            // reached; an exception from it ends in the outer catch as the empty
                            // map.
                            map.putAll(ChannelRepository.translateLines(untranslated));
                        }
                        result = map;
                    }
                }
            } catch (Throwable e) {
                // The response is closed before rethrowing; an Exception is then
                // turned into the empty map below, while an Error propagates out of invokeSuspend.
                response.close();
                throw e;
            }
            response.close();
            return result;
        } catch (Exception e) {
            return emptyMap;
        }
    }
}

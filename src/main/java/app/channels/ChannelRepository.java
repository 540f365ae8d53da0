/*
 * Loads the channel list from a chosen host, fills in channel details from a built-in catalog,
 * reads identity cookies from responses and translates Japanese program text through a public
 * translation endpoint. fetchChannels sends the request and hands the body to parseChannelList;
 * when the call fails, it tells CdnHostSelector to block that host for a while. applyTranslations
 * picks titles and descriptions that still look untranslated and sends them through translateLines
 * in numbered batches. splitNumberedLines then maps the returned text back to positions in each
 * batch. The HTTP clients are lazy holders shared by all calls, each built on first use.
 */
package app.channels;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import core.CookieIds;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.Continuation;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Request;
import kotlin.io.CloseableKt;
import app.alvedex.ui.HttpClientProvider;
import kotlinx.coroutines.Dispatchers;
import kotlin.sequences.SequencesKt;
import app.session.CdnHostSelector;
import app.session.StringDecoder;
import app.text.StringConcat;
import kotlinx.coroutines.BuildersKt;
import kotlin.ranges.IntRange;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class ChannelRepository {

    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Each client is created by its HttpClientProvider on the first getValue and is reused
     * afterwards; getHttpClient, getUpdateClient and getTranslateClient read them.
     */
    public static final Lazy httpClient = LazyKt.lazy(new HttpClientProvider(1));

    public static final Lazy updateClient = LazyKt.lazy(new HttpClientProvider(2));

    public static final Lazy translateClient = LazyKt.lazy(new HttpClientProvider(3));

    /**
     * The session pass that SessionManager last handed out, the base URL it belongs to, and whether
     * the environment mask was flagged when it was handed out.
     */
    public static volatile String lastPass = "";

    public static volatile String lastBaseUrl = "";

    public static volatile boolean envFlagged;

    /**
     * The suspend entry points for Kotlin callers (RepositoryCalls.kt): each field is called like a
     * function, e.g. ChannelRepository.fetchProgramList(cid), and runs its loader on the IO
     * dispatcher.
     */
    public static final ChannelsFetchCall fetchChannelsAsync = new ChannelsFetchCall();

    public static final ProgramListCall fetchProgramList = new ProgramListCall();

    public static final CidMapCall fetchCidMap = new CidMapCall();

    public static final ScheduleCall fetchServerSchedule = new ScheduleCall();

    public static final VipStatusCall fetchVipStatus = new VipStatusCall();

    /**
     * The pattern is a single character class for kana and common kanji, and it
     * decides which titles and descriptions are sent for translation.
     */
    public static final Regex japaneseTextPattern = new Regex("[\\u3040-\\u30FF\\u4E00-\\u9FAF]");

    public static Object fetchChannelsOnIo(
            String vid,
            String cid,
            boolean flag,
            String vipToken,
            TvPrefs tvPrefs,
            boolean forceRefresh,
            Continuation continuation,
            int mask) {
        // Bits 4 and 32 of mask mean flag and forceRefresh were omitted, so those two default
        // to false.
        boolean option = (mask & 4) != 0 ? false : flag;
        boolean refresh = (mask & 32) != 0 ? false : forceRefresh;
        ResolveSourceChain resolveSourceChain =
                new ResolveSourceChain(
                        tvPrefs, vid, refresh, cid, vipToken, option);
        // ResolveSourceChain does the work on the IO dispatcher, and its result goes to the
        // caller's continuation.
        return BuildersKt.withContext(Dispatchers.getIO(), resolveSourceChain, continuation);
    }

    // Replaces still untranslated Japanese titles (and the first descriptions) with translations.
    public static final List applyTranslations(ArrayList programs) {
        // An empty list, or one with nothing left to translate, is returned as the same instance;
        // otherwise a new list of new EpgProgram objects is built.
        if (programs.isEmpty()) {
            return programs;
        }
        ArrayList titles = new ArrayList<>(
                programs.size());
        for (EpgProgram program : (ArrayList<EpgProgram>) programs) {
            titles.add(program.titleRaw);
        }
        ArrayList untranslatedTitles = new ArrayList<>();
        Iterator titleIterator = titles.iterator();
        int titleIndex = 0;
        while (titleIterator.hasNext()) {
            Object next = titleIterator.next();
            String title = (String) next;
            // A title counts as untranslated while titleVi still equals titleRaw and the pattern
            // accepts it; duplicates are removed so each text is requested once.
            if (Intrinsics.areEqual(((EpgProgram) programs.get(titleIndex)).titleVi, title)
                    && japaneseTextPattern.containsMatchIn(title)) {
                untranslatedTitles.add(next);
            }
            titleIndex++;
        }
        List titlesToTranslate = CollectionsKt.distinct(untranslatedTitles);
        // Only the first four programs have their descriptions checked, so descIndex lines up with
        // programs.get, since both walk from the start.
        List firstPrograms = CollectionsKt.take(programs, 4);
        ArrayList descriptions = new ArrayList<>(
                firstPrograms.size());
        for (EpgProgram program : (Iterable<EpgProgram>) firstPrograms) {
            descriptions.add(program.descRaw);
        }
        ArrayList untranslatedDescriptions = new ArrayList<>();
        int descIndex = 0;
        for (Object next : descriptions) {
            String description = (String) next;
            String descVi = ((EpgProgram) programs.get(descIndex)).descVi;
            // A description is queued when it is non-blank, its descVi is blank or still equal to
            // it, and the pattern accepts it.
            if (!StringsKt.isBlank(description)
                    && (StringsKt.isBlank(descVi) || Intrinsics.areEqual(descVi, description))
                    && japaneseTextPattern.containsMatchIn(description)) {
                untranslatedDescriptions.add(next);
            }
            descIndex++;
        }
        List descriptionsToTranslate = CollectionsKt.distinct(untranslatedDescriptions);
        if (titlesToTranslate.isEmpty() && descriptionsToTranslate.isEmpty()) {
            return programs;
        }
        // translateLines is skipped for an empty side, so at most two rounds of batched requests
        // are made.
        Map titleMap = titlesToTranslate.isEmpty() ? MapsKt.emptyMap() : translateLines(titlesToTranslate);
        Map descMap =
                descriptionsToTranslate.isEmpty() ? MapsKt.emptyMap() : translateLines(descriptionsToTranslate);
        ArrayList translatedPrograms = new ArrayList<>(
                programs.size());
        for (EpgProgram epgProgram : (ArrayList<EpgProgram>) programs) {
            EpgTitleTr titleTr = (EpgTitleTr) titleMap.get(epgProgram.titleRaw);
            EpgTitleTr descTr = (EpgTitleTr) descMap.get(epgProgram.descRaw);
            String titleVi = epgProgram.titleVi;
            String titleRm = epgProgram.titleRm;
            String descVi = epgProgram.descVi;
            // A missing or blank translation keeps the existing value; for example, if titleMap
            // has no entry for a title, both titleVi and titleRm stay as they were. Programs
            // beyond the first four can still pick up a description translation here when their
            // descRaw equals a translated text.
            String vi = (titleTr == null || (vi = titleTr.vi) == null)
                    ? titleVi
                    : StringsKt.isBlank(vi) ? titleVi : vi;
            String rm = (titleTr == null || (rm = titleTr.rm) == null)
                    ? titleRm
                    : StringsKt.isBlank(rm) ? titleRm : rm;
            String vi2 = (descTr == null || (vi2 = descTr.vi) == null)
                    ? descVi
                    : StringsKt.isBlank(vi2) ? descVi : vi2;
            // Times and raw texts are copied unchanged, so only the three translated fields may
            // differ.
            translatedPrograms.add(new EpgProgram(epgProgram.startMs, epgProgram.endMs,
                    epgProgram.titleRaw, epgProgram.descRaw, vi, rm, vi2));
        }
        return translatedPrograms;
    }

    public static final CookieIds parseCookieIds(Response response) {
        String did = "", vip = "";
        // Each header value is cut at the first ';' to drop cookie attributes and then split at
        // the first '='. For example, jptv_did=abc; Path=/ yields the name jptv_did and the value
        // abc, while a value starting with '=' is skipped.
        for (String value : (List<String>) response.headers("Set-Cookie")) {
            int indexOf = StringsKt.indexOf(value, ';', 0, false);
            if (indexOf > 0) {
                value = value.substring(0, indexOf);
            }
            int indexOf2 = StringsKt.indexOf(value, '=', 0, false);
            if (indexOf2 > 0) {
                String key = value.substring(0, indexOf2);
                String name = StringsKt.trim(key).toString();
                String rawVal = value.substring(indexOf2 + 1);
                String trimVal = StringsKt.trim(rawVal).toString();
                // Only non-empty values are kept, and a later header overrides an earlier one; ids
                // that are not found stay as empty strings.
                if (Intrinsics.areEqual(name, "jptv_did") && trimVal.length() > 0) {
                    did = trimVal;
                } else if (Intrinsics.areEqual(name, "jptv_vip") && trimVal.length() > 0) {
                    vip = trimVal;
                }
            }
        }
        return new CookieIds(did, vip);
    }

    public static final ChannelsFetchResult fetchChannels(String baseUrl, String query, String passToken, String vipToken) {
        Response response;
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(
                    baseUrl + StringDecoder.decode(11) + query);
            requestBuilder.header(
                    "Cache-Control", "no-store");
            requestBuilder.get();
            // The two optional headers are sent only when their values are non-blank.
            if (!StringsKt.isBlank(passToken)) {
                requestBuilder.header(
                        StringDecoder.decode(24), passToken);
            }
            if (!StringsKt.isBlank(vipToken)) {
                requestBuilder.header(
                        StringDecoder.decode(23), vipToken);
            }
            response = getHttpClient().newCall(requestBuilder.build()).execute();
        } catch (Exception e) {
            // A failure to build or execute the call blocks the host for 150 seconds and returns
            // null.
            CdnHostSelector.blockHost(baseUrl, 150000L);
            return null;
        }
        ChannelsFetchResult result = null;
        try {
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                String body = responseBody != null ? responseBody.string() : null;
                ChannelsFetchResult parsed = parseChannelList(body == null ? "" : body);
                // A successful status still counts as a failure when the body gives no result or
                // an empty channel list.
                if (parsed != null && !parsed.channels.isEmpty()) {
                    result = parsed;
                }
            }
            if (result == null) {
                int code = response.code();
                // Auth failures do not mark the host as bad; rate limits block it longer.
                if (code != 401 && code != 403) {
                    // With these values, a 429 blocks the host for 180 seconds, while a 500, or a
                    // 200 with an empty list, blocks it for 90 seconds.
                    CdnHostSelector.blockHost(baseUrl, code == 429 ? 180000L : 90000L);
                }
            }
        } catch (Throwable t) {
            try {
                // The response is closed before the throwable is rethrown. An exception is then
                // caught and blocks the host for 150 seconds, while an Error propagates.
                CloseableKt.closeFinally(response, t);
                throw t;
            } catch (Exception e) {
                CdnHostSelector.blockHost(baseUrl, 150000L);
                return null;
            }
        }
        try {
            // A failure to close is treated like a failed call, even when a result was already
            // parsed.
            CloseableKt.closeFinally(response, null);
        } catch (Exception e) {
            CdnHostSelector.blockHost(baseUrl, 150000L);
            return null;
        }
        return result;
    }

    public static OkHttpClient getTranslateClient() {
        return (OkHttpClient) translateClient.getValue();
    }

    public static OkHttpClient getHttpClient() {
        return (OkHttpClient) httpClient.getValue();
    }

    // The update manifest's client (6 s / 10 s timeouts), apart from the channel-list one.
    public static OkHttpClient getUpdateClient() {
        return (OkHttpClient) updateClient.getValue();
    }

    public static ChannelsFetchResult parseChannelList(String body) {
        if (StringsKt.isBlank(body)) {
            return null;
        }
        ChannelsFetchResult result = null;
        try {
            JSONArray jsonArray = new JSONArray(body);
            if (jsonArray.length() == 0) {
                return null;
            }
            // Catalog entries are indexed by cid so that each server entry can borrow missing
            // fields; for a duplicate cid, the last catalog item wins.
            ArrayList channelItems = ChannelCatalog.buildChannelItems();
            int capacity = (int) (
                    channelItems.size() / 0.75f + 1.0f);
            if (capacity < 16) {
                capacity = 16;
            }
            LinkedHashMap catalogByCid = new LinkedHashMap<>(capacity);
            for (Object channelItem : channelItems) {
                catalogByCid.put(((ChannelItem) channelItem).cid, channelItem);
            }

            ArrayList channels = new ArrayList<>(jsonArray.length());
            int length = jsonArray.length();
            String st = "";
            String appVersion = "";
            String updateMsg = "";
            // Entries that are not objects, or that lack a non-blank cid, are skipped but still
            // advance i, which feeds the default channel number.
            for (int i = 0; i < length; i++) {
                // optJSONObject gives null for a non-object entry; if that happens at index 0,
                // then st, appVersion and updateMsg stay empty.
                JSONObject entry = jsonArray.optJSONObject(i);
                if (entry != null) {
                    // The first entry also carries the list-wide metadata.
                    if (i == 0) {
                        st = entry.optString("st", "");
                        appVersion = entry.optString("appVersion", "");
                        updateMsg = entry.optString("updateMsg", "");
                    }
                    String cid = StringsKt.trim(entry.optString("cid", "")).toString();
                    if (cid.length() != 0) {
                        ChannelItem known = (ChannelItem) catalogByCid.get(cid);
                        String rawName = StringsKt.trim(entry.optString("name", "")).toString();
                        // The name is taken from ChannelCatalog.channelNames first, then from the
                        // catalog item, then from the server's name, and finally falls back to the
                        // cid itself.
                        String name = (String) ChannelCatalog.channelNames.get(cid);
                        if (name == null && (name = known != null ? known.name : null) == null) {
                            name = StringsKt.isBlank(rawName) ? cid : rawName;
                        }
                        String logo = StringsKt.trim(entry.optString("logo", "")).toString();
                        // Logo, channel number and category each prefer the server value and fall
                        // back to the catalog item.
                        if (StringsKt.isBlank(logo)) {
                            logo = known != null ? known.logo : "";
                            if (logo == null) {
                                logo = "";
                            }
                        }
                        String chNum = StringsKt.trim(entry.optString("chNum", "")).toString();
                        if (StringsKt.isBlank(chNum)) {
                            chNum = known != null ? known.chNum : null;
                            if (chNum == null) {
                                // Without either value, the number is the 1-based position padded
                                // to two digits; for example, i = 4 gives 05 and i = 99 gives 100.
                                chNum = String.format("%02d", i + 1);
                            }
                        }
                        String category = StringsKt.trim(entry.optString("category", "")).toString();
                        if (StringsKt.isBlank(category)) {
                            category = known != null ? known.category : null;
                            if (category == null) {
                                // Channels unknown to both the server entry and the catalog fall
                                // into the Tokyo category.
                                category = "Tokyo";
                            }
                        }
                        // Unless the entry sets vip, it is true only when the category is VIP,
                        // compared case-insensitively.
                        boolean vip = entry.optBoolean("vip", category.equalsIgnoreCase("VIP"));
                        channels.add(
                                new ChannelItem(
                                        cid,
                                        name,
                                        logo,
                                        chNum,
                                        category,
                                        entry.optBoolean(
                                                "isNew", known == null ? false : known.isNew),
                                        vip,
                                        entry.optBoolean(
                                                "h", known == null ? false : known.hidden),
                                        entry.optBoolean(
                                                "r", known == null ? false : known.radio),
                                        entry.optBoolean(
                                                "f", known == null ? false : known.isFree),
                                        entry.optBoolean(
                                                "e", known == null ? false : known.isEncrypted),
                                        entry.optInt(
                                                "m", known == null ? 200 : known.quality),
                                        28672));
                    }
                }
            }
            // The result can hold an empty channel list when no entry had a cid, and fetchChannels
            // treats that as a failure.
            result = new ChannelsFetchResult(channels, st, appVersion, updateMsg, "");
        } catch (Exception e) {
            // A malformed list yields no result.
        }
        return result;
    }

    // Splits text made of numbered entries ("[1] ...") into expectedSize parts;
    // without numbers the non-empty lines are used in order.
    public static String[] splitNumberedLines(int expectedSize, String text) {
        // Every slot starts as an empty string, so callers always get expectedSize non-null parts,
        // even for blank text.
        String[] parts = new String[expectedSize];
        for (int i = 0; i < expectedSize; i++) {
            parts[i] = "";
        }
        if (StringsKt.isBlank(text)) {
            return parts;
        }
        // Matches markers such as [2], or the same number in the full-width lenticular brackets,
        // with optional spaces around the digits.
        Regex numberPattern = new Regex("(?:\\[|\u3010)\\s*(\\d+)\\s*(?:\\]|\u3011)");
        List matches = SequencesKt.toList(numberPattern.findAll(text, 0));
        // With no markers, the trimmed non-empty lines fill the parts in order, and lines beyond
        // expectedSize are dropped.
        if (matches.isEmpty()) {
            List lines = StringsKt.split(text, new String[]{"\n"}, false, 0);
            ArrayList trimmedLines = new ArrayList<>(lines.size());
            for (String line : (Iterable<String>) lines) {
                trimmedLines.add(StringsKt.trim(line).toString());
            }
            ArrayList nonEmptyLines = new ArrayList<>();
            for (Object line : trimmedLines) {
                if (((String) line).length() > 0) {
                    nonEmptyLines.add(line);
                }
            }
            int count = Math.min(expectedSize, nonEmptyLines.size());
            for (int i = 0; i < count; i++) {
                parts[i] = (String) nonEmptyLines.get(i);
            }
            return parts;
        }
        int size = matches.size();
        for (int i = 0; i < size; i++) {
            MatchResult match = (MatchResult) matches.get(i);
            List groupValues = match.getGroupValues();
            Integer number = StringsKt.toIntOrNull((String) groupValues.get(1));
            // Marker numbers are 1-based. A number outside 1..expectedSize, or one that cannot be
            // parsed, is ignored, and a repeated number overwrites the earlier part.
            int index = (number != null ? number.intValue() : 0) - 1;
            if (index >= 0 && index < expectedSize) {
                IntRange matcher = ((MatchResult) matches.get(i)).getRange();
                // The text runs from the end of this marker to the start of the next one, or to
                // the end of the text; for example, [1] a [2] b with size 2 gives a and b.
                int start = matcher.getLast() + 1;
                int nextIndex = i + 1;
                int end;
                if (nextIndex < matches.size()) {
                    IntRange nextMatcher = ((MatchResult) matches.get(nextIndex)).getRange();
                    end = nextMatcher.getFirst();
                } else {
                    end = text.length();
                }
                // Adjacent markers with nothing between them leave the part empty.
                if (end > start) {
                    String substring = text.substring(start, end);
                    parts[index] = StringsKt.trim(substring).toString();
                }
            }
        }
        return parts;
    }

    // Translates lines in batches of six numbered lines; maps each line to its translation and romanization.
    public static Map translateLines(List lines) {
        // Lines are trimmed, empties are dropped and duplicates are removed, so the returned map
        // is keyed by the trimmed text.
        ArrayList trimmedLines = new ArrayList<>(lines.size());
        Iterator iterator = lines.iterator();
        while (iterator.hasNext()) {
            trimmedLines.add(StringsKt.trim((String) iterator.next()).toString());
        }
        ArrayList nonEmptyLines = new ArrayList<>();
        for (Object line : trimmedLines) {
            if (((String) line).length() > 0) {
                nonEmptyLines.add(line);
            }
        }
        List distinctLines = CollectionsKt.distinct(nonEmptyLines);
        if (distinctLines.isEmpty()) {
            return MapsKt.emptyMap();
        }

        HashMap translations = new HashMap<>(distinctLines.size());
        // Each batch of up to six lines is numbered from 1, as in [1] first and [2] second. The
        // numbered lines are joined by newlines and sent as one URL-encoded query from Japanese to
        // Vietnamese, asking for both translation and romanization.
        for (List listBatch : (List<List>) CollectionsKt.chunked(distinctLines, 6)) {
            ArrayList numberedLines = new ArrayList<>(
                    listBatch.size());
            Iterator it = listBatch.iterator();
            int iteratorIndex = 0;
            while (it.hasNext()) {
                Object next = it.next();
                int lineNumber = iteratorIndex + 1;
                numberedLines.add("[" + lineNumber + "] " + ((String) next));
                iteratorIndex = lineNumber;
            }

            String url = StringConcat.concat("https://translate.googleapis.com/translate_a/single?client=gtx&sl=ja&tl=vi&dt=t&dt=rm&q=", Uri.encode(String.join("\n", numberedLines)));
            Response response;
            try {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                requestBuilder.get();
                Request request = requestBuilder.build();
                response = getTranslateClient().newCall(request).execute();
            } catch (Exception e) {
                // A failed request skips only this batch; its lines get no entry, so callers keep
                // their existing text.
                continue;
            }
            try {
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    String body = responseBody != null ? responseBody.string() : null;
                    if (body == null) {
                        body = "";
                    }
                    // The first element of the reply holds the segments: index 0 of each segment
                    // is translated text and index 3 is its romanization. Both are joined across
                    // all segments before splitting.
                    JSONArray segments = new JSONArray(body).optJSONArray(0);
                    if (segments != null) {
                        StringBuilder translated = new StringBuilder();
                        StringBuilder romanized = new StringBuilder();
                        int length = segments.length();
                        for (int index = 0; index < length; index++) {
                            JSONArray segment = segments.optJSONArray(index);
                            if (segment != null) {
                                String translatedPart = segment.isNull(0) ? "" : segment.optString(0, "");
                                String romanizedPart = segment.isNull(3) ? "" : segment.optString(3, "");
                                // Empty parts and the literal text null are left out of the joined
                                // strings.
                                if (translatedPart.length() > 0 && !translatedPart.equals("null")) {
                                    translated.append(translatedPart);
                                }
                                if (romanizedPart.length() > 0 && !romanizedPart.equals("null")) {
                                    romanized.append(romanizedPart);
                                }
                            }
                        }

                        // The numbers added before sending let splitNumberedLines map the joined
                        // text back to the positions in this batch.
                        String[] translatedLines = splitNumberedLines(listBatch.size(), translated.toString());
                        String[] romanizedLines = splitNumberedLines(listBatch.size(), romanized.toString());

                        int size = listBatch.size();
                        for (int i = 0; i < size; i++) {
                            String original = (String) listBatch.get(i);
                            String vi = translatedLines[i];
                            // A line whose part came back blank maps to its own text for both
                            // fields.
                            if (StringsKt.isBlank(vi)) {
                                vi = original;
                            }
                            String rm = romanizedLines[i];
                            if (StringsKt.isBlank(rm)) {
                                rm = original;
                            }
                            translations.put(original, new EpgTitleTr(vi, rm));
                        }
                    }
                }
            } catch (Throwable t) {
                try {
                    // A read or parse exception closes the response and skips the batch, so none
                    // of that batch's lines are stored; an Error is rethrown.
                    CloseableKt.closeFinally(response, t);
                    throw t;
                } catch (Exception e) {
                    continue;
                }
            }
            try {
                CloseableKt.closeFinally(response, null);
            } catch (Exception e) {
                // The batch is already stored; a failed close is ignored.
            }
        }
        // Lines from failed batches are absent from the map.
        return translations;
    }
}

package app.session;

import android.net.Uri;

import kotlin.collections.CollectionsKt;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import app.text.StringConcat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CdnHostSelector {
    public static volatile List hostOrigins;
    public static volatile String preferredHost = "";
    public static final ConcurrentHashMap blockedHosts = new ConcurrentHashMap();
    public static final AtomicInteger hostIndex = new AtomicInteger(0);
    public static final Regex segmentHostPattern = new Regex("^media-edge(?:-[a-z0-9]+)?\\.[a-z0-9-]+\\.example$");

    public static boolean parseRemoteConfig(String json) {
        boolean parsed = false;
        try {
            String payload = new JSONObject(json).optString("payload", "{}");
            JSONObject config = new JSONObject(payload);
            JSONArray disabledArray = config.optJSONArray("disabled");
            HashSet disabled = new HashSet();
            if (disabledArray != null) {
                int length = disabledArray.length();
                for (int i = 0; i < length; i++) {
                    String entry = disabledArray.optString(i);
                    disabled.add(StringsKt.trimEnd(entry, '/'));
                }
            }
            JSONArray originsArray = config.optJSONArray("origins");
            ArrayList origins = new ArrayList();
            if (originsArray != null) {
                int length2 = originsArray.length();
                for (int i2 = 0; i2 < length2; i2++) {
                    String entry = originsArray.optString(i2);
                    String origin = StringsKt.trimEnd(StringsKt.trim(entry).toString(), '/');
                    if (isValidOrigin(origin) && !disabled.contains(origin)) {
                        origins.add(origin);
                    }
                }
            }
            if (!origins.isEmpty()) {
                hostOrigins = CollectionsKt.distinct(origins);
                String mode = config.optString("mode", "");
                String preferredValue = config.optString("preferred", "");
                String preferred = StringsKt.trimEnd(StringsKt.trim(preferredValue).toString(), '/');
                preferredHost = Objects.equals(mode, "prefer") && isValidOrigin(preferred) && !disabled.contains(preferred) ? preferred : "";
                parsed = true;
            }
        } catch (Exception unused) {
        }
        return parsed;
    }

    public static List getAvailableHosts() {
        List hosts = CollectionsKt.distinct(hostOrigins == null ? defaultHosts() : hostOrigins);
        ArrayList validHosts = new ArrayList();
        for (Object host : hosts) {
            if (isValidOrigin((String) host)) {
                validHosts.add(host);
            }
        }
        List result = CollectionsKt.toList(validHosts);
        return result.isEmpty() ? CollectionsKt.toList(defaultHosts()) : result;
    }

    public static String getServerLabel(String streamCid) {
        String host = selectHost(streamCid);
        int indexOf = getAvailableHosts().indexOf(host);
        return StringConcat.appendNumber(indexOf >= 0 ? indexOf + 1 : 1, "M\u00e1y ch\u1ee7 ");
    }

    public static List defaultHosts() {
        return CollectionsKt.listOf(new String[]{StringDecoder.decode(3), StringDecoder.decode(4), StringDecoder.decode(5), StringDecoder.decode(6)});
    }

    public static List<String> selectHosts(int rotation, String cidOrKey) {
        List<String> availableHosts = getAvailableHosts();
        ArrayList unblocked = new ArrayList();
        for (Object host : availableHosts) {
            if (!isBlocked((String) host)) {
                unblocked.add(host);
            }
        }
        if (!unblocked.isEmpty()) {
            availableHosts = unblocked;
        }
        int start = 0;
        if (rotation < 0) {
            rotation = 0;
        }
        String preferred = preferredHost;
        if (!StringsKt.isBlank(preferred) && availableHosts.contains(preferred)) {
            List preferredFirst = CollectionsKt.listOf(preferred);
            ArrayList others = new ArrayList();
            for (Object host : availableHosts) {
                if (!Objects.equals(host, preferred)) {
                    others.add(host);
                }
            }
            List ordered = CollectionsKt.plus(preferredFirst, others);
            int size = rotation % ordered.size();
            return CollectionsKt.plus(CollectionsKt.drop(ordered, size), CollectionsKt.take(ordered, size));
        } else if (availableHosts.size() < 3) {
            int size2 = (hashBucket(availableHosts.size(), cidOrKey) + rotation) % availableHosts.size();
            return CollectionsKt.plus(CollectionsKt.drop(availableHosts, size2), CollectionsKt.take(availableHosts, size2));
        } else {
            Object reducedHost = null;
            Iterator it = availableHosts.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object next = it.next();
                if (StringsKt.contains((String) next, StringDecoder.decode(7), false)) {
                    reducedHost = next;
                    break;
                }
            }
            if (reducedHost == null) {
                int size3 = (hashBucket(availableHosts.size(), cidOrKey) + rotation) % availableHosts.size();
                return CollectionsKt.plus(CollectionsKt.drop(availableHosts, size3), CollectionsKt.take(availableHosts, size3));
            }
            ArrayList others = new ArrayList();
            for (Object host : availableHosts) {
                if (!Objects.equals(host, reducedHost)) {
                    others.add(host);
                }
            }
            // Every other host is listed twice, so the matched host is picked half as often.
            ArrayList weighted = new ArrayList((others.size() * 2) + 1);
            Iterator it2 = others.iterator();
            while (it2.hasNext()) {
                Object next = it2.next();
                weighted.add(next);
                weighted.add(next);
            }
            weighted.add(reducedHost);
            Object picked = weighted.get(hashBucket(weighted.size(), cidOrKey));
            int indexOf = availableHosts.indexOf(picked);
            if (indexOf >= 0) {
                start = indexOf;
            }
            List rotated = CollectionsKt.plus(CollectionsKt.drop(availableHosts, start), CollectionsKt.take(availableHosts, start));
            int size4 = rotation % rotated.size();
            return CollectionsKt.plus(CollectionsKt.drop(rotated, size4), CollectionsKt.take(rotated, size4));
        }
    }

    // djb2-style hash of the normalized key, kept to 32 bits, reduced to a bucket index.
    public static int hashBucket(int bucketCount, String key) {
        if (bucketCount <= 1) {
            return 0;
        }
        if (StringsKt.isBlank(key)) {
            key = "gd01";
        }
        String lower = key.toLowerCase(Locale.ROOT);
        String normalized = Pattern.compile("^hdgd0").matcher(lower).replaceAll("gd0");
        long hash = 5381;
        int length = normalized.length();
        for (int index = 0; index < length; index++) {
            hash = 4294967295L & ((hash << 5) + hash) ^ ((long) normalized.charAt(index));
        }
        return (int) (hash % ((long) bucketCount));
    }

    public static boolean isBlocked(String url) {
        boolean blocked = false;
        if (url == null || StringsKt.isBlank(url)) {
            return false;
        }
        try {
            String host = Uri.parse(url).getHost();
            if (host != null) {
                String lowerCase = host.toLowerCase(Locale.ROOT);
                Long blockedUntil = (Long) blockedHosts.get(lowerCase);
                if (blockedUntil != null) {
                    if (blockedUntil.longValue() <= System.currentTimeMillis()) {
                        blockedHosts.remove(lowerCase, blockedUntil);
                    } else {
                        blocked = true;
                    }
                }
            }
            return blocked;
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean isWorkerHost(String host) {
        if (host != null) {
            String lowerCase = host.toLowerCase(Locale.ROOT);
            if (StringsKt.endsWith(lowerCase, StringDecoder.decode(9), false) && (StringsKt.startsWith(lowerCase, StringDecoder.decode(8), false) || segmentHostPattern.matches(lowerCase))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidOrigin(String origin) {
        if (origin == null || StringsKt.isBlank(origin)) {
            return false;
        }
        try {
            Uri parse = Uri.parse(StringsKt.trim(origin).toString());
            String scheme = parse.getScheme();
            if (scheme != null) {
                scheme = scheme.toLowerCase(Locale.ROOT);
            }
            String host = parse.getHost();
            if (host != null) {
                host = host.toLowerCase(Locale.ROOT);
            }
            if (!Objects.equals(scheme, "https") || !isWorkerHost(host)) {
                return false;
            }
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public static String selectHost(String streamCid) {
        if (StringsKt.isBlank(streamCid)) {
            streamCid = "gd01";
        }
        String first = CollectionsKt.firstOrNull(selectHosts(hostIndex.get(), streamCid));
        if (first == null) {
            return (String) defaultHosts().get(0);
        }
        return first;
    }

    public static void blockHost(String url, long duration) {
        String key;
        if (url != null && !StringsKt.isBlank(url)) {
            try {
                String host = Uri.parse(url).getHost();
                if (host != null) {
                    key = host.toLowerCase(Locale.ROOT);
                    if (!Objects.equals(key, StringDecoder.decode(2))) {
                        if (StringsKt.endsWith(key, StringDecoder.decode(9), false)) {
                            ConcurrentHashMap blocked = blockedHosts;
                            blocked.put(key, Long.valueOf(System.currentTimeMillis() + duration));
                            if (blocked.size() > 12) {
                                // Evict the entry that expires first.
                                Iterable<Map.Entry> entrySet = blocked.entrySet();
                                Iterator it = entrySet.iterator();
                                Object earliest = null;
                                if (it.hasNext()) {
                                    earliest = it.next();
                                    if (it.hasNext()) {
                                        Object value = ((Map.Entry) earliest).getValue();
                                        long longValue = ((Number) value).longValue();
                                        do {
                                            Object next = it.next();
                                            Object value2 = ((Map.Entry) next).getValue();
                                            long longValue2 = ((Number) value2).longValue();
                                            if (longValue > longValue2) {
                                                longValue = longValue2;
                                                earliest = next;
                                            }
                                        } while (it.hasNext());
                                    }
                                }
                                Map.Entry entry = (Map.Entry) earliest;
                                String oldestKey = entry != null ? (String) entry.getKey() : null;
                                if (oldestKey != null) {
                                    blocked.remove(oldestKey);
                                }
                            }
                        }
                    }
                }
            } catch (Exception unused) {
            }
        }
    }
}

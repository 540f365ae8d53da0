/*
 * STAND-IN (stubs/server): part of the local API stub server (see StubServer). The stub's own
 * small data set: a dozen channels (some leaning on the app's catalogue for missing fields), a
 * programme schedule generated around the current time from per-category templates, a Japanese
 * dictionary with Vietnamese translations and readings that drives both the EPG server's cached
 * translations and the external translation stand-in, and a phrase corpus for captions.
 */
package stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StubData {

    private StubData() {
    }

    /** One channel as the list endpoint knows it; null fields are left out of the reply. */
    static final class Channel {
        final String cid, name, logo, chNum, category;
        final Boolean isNew, vip;
        final Integer quality;
        final String kind;

        Channel(String cid, String name, String logo, String chNum, String category,
                Boolean isNew, Boolean vip, Integer quality, String kind) {
            this.cid = cid;
            this.name = name;
            this.logo = logo;
            this.chNum = chNum;
            this.category = category;
            this.isNew = isNew;
            this.vip = vip;
            this.quality = quality;
            this.kind = kind;
        }

        boolean isVip() {
            return Boolean.TRUE.equals(vip) || "VIP".equalsIgnoreCase(category);
        }

        Map<String, Object> toJson() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("cid", cid);
            if (name != null) m.put("name", name);
            if (logo != null) m.put("logo", logo);
            if (chNum != null) m.put("chNum", chNum);
            if (category != null) m.put("category", category);
            if (isNew != null) m.put("isNew", isNew);
            if (vip != null) m.put("vip", vip);
            if (quality != null) m.put("m", quality);
            return m;
        }
    }

    /**
     * The channel list. Catalogue cids may omit fields (the app fills them from its catalogue);
     * the last ones are unknown to the catalogue. kind picks the schedule templates.
     */
    static final List<Channel> CHANNELS = Arrays.asList(
            new Channel("hdgd01", null, null, null, null, null, null, null, "general"),
            new Channel("hdgd02", "NHK E", "/cdn/logos/hdgd02.svg", null, null, null, null, null, "kids"),
            new Channel("hdgd03", "Nippon TV", "/cdn/logos/hdgd03.png", "03", "Tokyo", false, false, 200, "general"),
            new Channel("hdgd04", null, "/logos/hdgd04.svg", null, null, null, null, null, "general"),
            new Channel("gx01", "MBS", null, "13", "Osaka", null, null, null, "general"),
            new Channel("gx02", null, null, null, null, true, null, null, "general"),
            new Channel("bs11", "NHK BS", "/logos/bs11.png", "20", "BS", null, null, 300, "docs"),
            new Channel("bs15", null, null, null, "Anime", null, null, null, "anime"),
            new Channel("cs27", null, null, null, null, null, null, null, "drama"),
            new Channel("cs10", "Nat Geo", "/cdn/logos/cs10.svg", "54", "CS", null, null, null, "docs"),
            new Channel("vip01", "JPTV Premium 1", "/cdn/logos/vip01.png", "60", "VIP", true, null, 400, "movie"),
            new Channel("vip02", "JPTV Premium 2", "/cdn/logos/vip02.svg", "61", "VIP", null, true, 400, "sports"),
            new Channel("loc01", "Local Channel", null, null, null, null, null, null, "general"));

    static Channel channel(String cid) {
        for (Channel c : CHANNELS) if (c.cid.equals(cid)) return c;
        return null;
    }

    /** Dictionary: Japanese word → {Vietnamese, reading}. Longest match wins. */
    static final Map<String, String[]> WORDS = new LinkedHashMap<>();

    static {
        String[][] w = {
                {"ニュース", "tin tức", "nyūsu"}, {"天気予報", "dự báo thời tiết", "tenki yohō"},
                {"天気", "thời tiết", "tenki"}, {"朝", "buổi sáng", "asa"}, {"夜", "buổi tối", "yoru"},
                {"昼", "buổi trưa", "hiru"}, {"アニメ", "hoạt hình", "anime"}, {"ドラマ", "phim truyền hình", "dorama"},
                {"映画", "phim điện ảnh", "eiga"}, {"音楽", "âm nhạc", "ongaku"}, {"スポーツ", "thể thao", "supōtsu"},
                {"野球", "bóng chày", "yakyū"}, {"サッカー", "bóng đá", "sakkā"}, {"料理", "nấu ăn", "ryōri"},
                {"旅", "du lịch", "tabi"}, {"時代劇", "phim cổ trang", "jidaigeki"}, {"特集", "chuyên đề", "tokushū"},
                {"バラエティ", "tạp kỹ", "baraeti"}, {"ドキュメンタリー", "phim tài liệu", "dokyumentarī"},
                {"子ども", "trẻ em", "kodomo"}, {"自然", "thiên nhiên", "shizen"}, {"世界", "thế giới", "sekai"},
                {"日本", "Nhật Bản", "nihon"}, {"深夜", "đêm khuya", "shin'ya"}, {"生中継", "truyền hình trực tiếp", "namachūkei"},
                {"名作", "kiệt tác", "meisaku"}, {"歌", "bài hát", "uta"}, {"今日", "hôm nay", "kyō"},
                {"明日", "ngày mai", "ashita"}, {"動物", "động vật", "dōbutsu"}, {"海", "biển", "umi"},
                {"山", "núi", "yama"}, {"街", "phố", "machi"}, {"試合", "trận đấu", "shiai"}, {"話", "tập", "wa"},
                {"第", "", "dai"}, {"お伝えします", "xin gửi tới quý vị", "otsutae shimasu"},
                {"をお届けします", "xin gửi tới quý vị", "o otodoke shimasu"}, {"話題", "chủ đề", "wadai"},
                {"最新", "mới nhất", "saishin"}, {"全国", "toàn quốc", "zenkoku"}, {"紹介", "giới thiệu", "shōkai"},
                {"します", "", "shimasu"}, {"物語", "câu chuyện", "monogatari"}, {"冒険", "phiêu lưu", "bōken"},
        };
        for (String[] e : w) WORDS.put(e[0], new String[]{e[1], e[2]});
    }

    /**
     * Titles the EPG server has translated already (sent with tr=1); the others go out raw and the
     * app translates them through the external endpoint.
     */
    static final List<String> CACHED_TITLES = Arrays.asList("朝のニュース", "天気予報", "夜のニュース", "映画", "アニメ");

    /** Schedule templates per channel kind: {title, description}. */
    static final Map<String, String[][]> TEMPLATES = new LinkedHashMap<>();

    static {
        TEMPLATES.put("general", new String[][]{
                {"朝のニュース", "今日の最新ニュースをお伝えします"}, {"天気予報", "全国の天気をお伝えします"},
                {"昼のバラエティ", "今日の話題を紹介します"}, {"ドラマ", "日本の名作ドラマ"},
                {"夜のニュース", "今日のニュースをお伝えします"}, {"深夜の音楽", "最新の歌をお届けします"}});
        TEMPLATES.put("kids", new String[][]{
                {"子どものアニメ", "子どもの冒険物語"}, {"動物の世界", "世界の動物を紹介します"},
                {"音楽", "子どもの歌をお届けします"}, {"天気予報", "全国の天気をお伝えします"}});
        TEMPLATES.put("docs", new String[][]{
                {"世界の自然", "海と山の自然を紹介します"}, {"日本の旅", "日本の街を紹介します"},
                {"ドキュメンタリー特集", "世界の話題をお届けします"}, {"ニュース", "今日の最新ニュースをお伝えします"}});
        TEMPLATES.put("anime", new String[][]{
                {"アニメ", "冒険物語"}, {"名作アニメ", "日本の名作アニメ"}, {"深夜アニメ", "最新のアニメをお届けします"}});
        TEMPLATES.put("drama", new String[][]{
                {"時代劇", "日本の名作時代劇"}, {"ドラマ", "日本の名作ドラマ"}, {"時代劇特集", "名作時代劇をお届けします"}});
        TEMPLATES.put("movie", new String[][]{
                {"映画", "世界の名作映画"}, {"深夜の映画", "名作映画をお届けします"}, {"日本の映画", "日本の名作映画"}});
        TEMPLATES.put("sports", new String[][]{
                {"野球生中継", "今日の試合をお届けします"}, {"サッカー", "全国の試合をお伝えします"},
                {"スポーツニュース", "今日のスポーツニュースをお伝えします"}});
    }

    /** One programme: start/end ms, Japanese title and description. */
    static final class Programme {
        final long start, end;
        final String title, desc;

        Programme(long start, long end, String title, String desc) {
            this.start = start;
            this.end = end;
            this.title = title;
            this.desc = desc;
        }
    }

    static final long SLOT_MS = 30 * 60 * 1000L;
    private static final long BLOCK_MS = 3 * SLOT_MS;
    private static final int[][] SPLITS = {{3}, {1, 2}, {2, 1}, {1, 1, 1}};

    /**
     * Generates a channel's programmes from 6 hours before to 18 hours after nowMs. Time is cut
     * into 90-minute blocks counted from the epoch; each block is split into one to three
     * programmes of 30-minute slots, and both the split and the titles depend only on the cid and
     * the block, so repeated calls agree on every programme.
     */
    static List<Programme> schedule(String cid, long nowMs) {
        Channel ch = channel(cid);
        String[][] tpl = TEMPLATES.get(ch == null ? "general" : ch.kind);
        List<Programme> out = new ArrayList<>();
        long from = nowMs - 6 * 3600_000L, to = nowMs + 18 * 3600_000L;
        for (long b = Math.floorDiv(from, BLOCK_MS); b * BLOCK_MS < to; b++) {
            int[] split = SPLITS[(int) (mix(cid, b) % SPLITS.length)];
            long t = b * BLOCK_MS;
            for (int k = 0; k < split.length; k++) {
                long end = t + split[k] * SLOT_MS;
                int hour = (int) Math.floorMod(t / 3600_000L + 9, 24L);
                // A title naming a time of day goes only where it fits the Japanese clock.
                List<String[]> fitting = new ArrayList<>();
                for (String[] x : tpl) if (fits(x[0], hour)) fitting.add(x);
                String[] p = fitting.get((int) (mix(cid, b * 4 + k + 1) % fitting.size()));
                if (end > from && t < to) out.add(new Programme(t, end, p[0], p[1]));
                t = end;
            }
        }
        return out;
    }

    private static boolean fits(String title, int hour) {
        if (title.startsWith("深夜")) return hour >= 23 || hour < 5;
        if (title.startsWith("朝")) return hour >= 5 && hour < 10;
        if (title.startsWith("昼")) return hour >= 10 && hour < 16;
        if (title.startsWith("夜")) return hour >= 18 && hour < 23;
        return true;
    }

    static long mix(String key, long n) {
        long h = 1125899906842597L;
        for (int i = 0; i < key.length(); i++) h = 31 * h + key.charAt(i);
        h ^= n * 0x9E3779B97F4A7C15L;
        h ^= (h >>> 33);
        h *= 0xff51afd7ed558ccdL;
        h ^= (h >>> 33);
        h *= 0xc4ceb9fe1a85ec53L;
        h ^= (h >>> 33);
        return h & Long.MAX_VALUE;
    }

    static Programme onAir(String cid, long nowMs) {
        for (Programme p : schedule(cid, nowMs)) if (p.start <= nowMs && nowMs < p.end) return p;
        return null;
    }

    /**
     * Translates a Japanese text into Vietnamese word by word through the dictionary. A text of
     * the form "A の B" becomes "B A" (Vietnamese puts the head first). Unknown characters are
     * kept. Markers such as "[1]" and other ASCII pass through.
     */
    static String translate(String ja) {
        String[] parts = ja.split("の");
        List<String> words = new ArrayList<>();
        for (int i = parts.length - 1; i >= 0; i--) {
            String t = translateWords(parts[i]);
            if (!t.isEmpty()) words.add(t);
        }
        String s = String.join(" ", words).replaceAll("\\s+", " ").trim();
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String translateWords(String s) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            String hit = longest(s, i);
            String piece;
            if (hit != null) {
                piece = WORDS.get(hit)[0];
                i += hit.length();
            } else {
                char c = s.charAt(i++);
                // Unknown particles (single hiragana) carry no meaning of their own here.
                if (c >= 0x3040 && c <= 0x309F) continue;
                piece = String.valueOf(c);
            }
            if (piece.isEmpty()) continue;
            boolean joinTight = piece.length() == 1 && !Character.isLetterOrDigit(piece.charAt(0));
            if (out.length() > 0 && !joinTight) out.append(' ');
            out.append(piece);
        }
        return out.toString().replaceAll("\\s+", " ").trim();
    }

    /** Reads a Japanese text in rōmaji: dictionary readings first, then kana one by one. */
    static String romanize(String ja) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < ja.length()) {
            String hit = longest(ja, i);
            if (hit != null) {
                sep(out);
                out.append(WORDS.get(hit)[1]);
                i += hit.length();
                continue;
            }
            char c = ja.charAt(i++);
            if (c == 'の') {
                sep(out);
                out.append("no");
                continue;
            }
            String r = kana(c);
            if (r != null) out.append(r);
            else out.append(c);
        }
        return out.toString().replaceAll("\\s+", " ").trim();
    }

    private static void sep(StringBuilder out) {
        if (out.length() > 0 && out.charAt(out.length() - 1) != ' ' && out.charAt(out.length() - 1) != ']') out.append(' ');
        else if (out.length() > 0 && out.charAt(out.length() - 1) == ']') out.append(' ');
    }

    private static String longest(String s, int i) {
        String best = null;
        for (String w : WORDS.keySet()) {
            if (s.startsWith(w, i) && (best == null || w.length() > best.length())) best = w;
        }
        return best;
    }

    private static final String HIRA = "あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほまみむめもやゆよらりるれろわをん";
    private static final String[] ROMA = {"a", "i", "u", "e", "o", "ka", "ki", "ku", "ke", "ko", "sa", "shi", "su", "se",
            "so", "ta", "chi", "tsu", "te", "to", "na", "ni", "nu", "ne", "no", "ha", "hi", "fu", "he", "ho", "ma", "mi",
            "mu", "me", "mo", "ya", "yu", "yo", "ra", "ri", "ru", "re", "ro", "wa", "o", "n"};

    private static String kana(char c) {
        if (c >= 'ァ' && c <= 'ヶ') c = (char) (c - 0x60);
        int k = HIRA.indexOf(c);
        return k >= 0 ? ROMA[k] : null;
    }

    /** True when the text holds kana or common kanji. */
    static boolean hasJapanese(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 0x3040 && c <= 0x30FF) || (c >= 0x4E00 && c <= 0x9FAF)) return true;
        }
        return false;
    }

    /** Caption phrases: {Japanese, Vietnamese, English}. */
    static final String[][] PHRASES = {
            {"こんにちは、ニュースの時間です。", "Xin chào, đã đến giờ tin tức.", "Hello, it is time for the news."},
            {"今日の天気は晴れです。", "Thời tiết hôm nay nắng đẹp.", "Today's weather is sunny."},
            {"明日は雨が降るでしょう。", "Ngày mai có thể có mưa.", "It will probably rain tomorrow."},
            {"次の話題に移ります。", "Chúng ta chuyển sang chủ đề tiếp theo.", "Let us move to the next topic."},
            {"ありがとうございました。", "Xin cảm ơn quý vị.", "Thank you very much."},
            {"試合が始まりました。", "Trận đấu đã bắt đầu.", "The match has started."},
            {"この町は海に近いです。", "Thị trấn này gần biển.", "This town is near the sea."},
            {"さあ、冒険に出かけよう。", "Nào, cùng lên đường phiêu lưu.", "Come on, let us go on an adventure."},
            {"料理の準備ができました。", "Món ăn đã chuẩn bị xong.", "The meal is ready."},
            {"それでは、また明日。", "Hẹn gặp lại vào ngày mai.", "See you tomorrow then."},
    };
}

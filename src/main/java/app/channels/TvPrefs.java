/*
 * Persists the TV app's settings and session state in the private SharedPreferences file
 * "jptv_tv_prefs" and reads them back with defaults, so callers never see null. Getters normalise
 * what they read (trim, lowercase, blank falls back to a default) and several apply expiry rules
 * against the current clock. Save methods write with apply(), so the values are visible to the
 * next read on this object at once while the disk write happens later. The VIP state is linked:
 * isVipActive gates getVipToken, and clearVipSession removes what saveVipSession wrote.
 */
package app.channels;

import android.content.Context;
import android.content.SharedPreferences;

import com.calretec.jptv.MainActivity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;

import kotlin.collections.CollectionsKt;
import kotlin.collections.builders.ListBuilder;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class TvPrefs {

    /**
     * Accepts "v_" followed by 6 to 44 letters, digits, underscores or hyphens, ignoring case;
     * getOrCreateVid keeps a stored id only if it matches the whole pattern.
     */
    public static final Regex vidPattern;
    public final SharedPreferences prefs;

    static {
        Pattern pattern = Pattern.compile("^v_[a-z0-9_-]{6,44}$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        vidPattern = new Regex(pattern);
    }

    public TvPrefs(final MainActivity activity) {
        super();
        // Mode 0 opens the file in private mode; every method below reads and writes this single
        // file.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("jptv_tv_prefs", Context.MODE_PRIVATE);
        this.prefs = sharedPreferences;
    }

    /**
     * Builds a Cookie header value from the stored did and vip cookies, trimming each and skipping
     * empty ones; with both present the result is "jptv_did=X; jptv_vip=Y", with neither it is "".
     */
    public final String getCookieHeader() {
        final ArrayList cookies = new ArrayList(2);
        final SharedPreferences prefs = this.prefs;
        final String str = "";
        String string = prefs.getString("jp_tv_vip_did", str);
        if (string == null) {
            string = str;
        }
        final String string2 = StringsKt.trim((CharSequence)string).toString();
        final SharedPreferences prefs2 = this.prefs;
        string = prefs2.getString("jp_tv_vip_cookie", str);
        if (string == null) {
            string = str;
        }
        final String string3 = StringsKt.trim((CharSequence)string).toString();

        if (string2.length() > 0) {
            cookies.add("jptv_did=".concat(string2));
        }
        if (string3.length() > 0) {
            cookies.add("jptv_vip=".concat(string3));
        }
        // mask 62: every argument after the separator keeps its default
        return CollectionsKt.joinToString(cookies, "; ", "", "", -1, "...", null);
    }

    /**
     * Removes the token, expiry, user and vip cookie in one edit, but keeps "jp_tv_vip_did", so
     * getCookieHeader can still send the did cookie afterwards.
     */
    public final void clearVipSession() {
        final SharedPreferences prefs = this.prefs;
        prefs.edit()
             .remove("jp_tv_vip_token")
             .remove("jp_tv_vip_exp")
             .remove("jp_tv_vip_user")
             .remove("jp_tv_vip_cookie")
             .apply();
        // If the last channel is not in ChannelCatalog.channelIds, it is reset to "hdgd01", so
        // getLastCid only returns a catalogue id or that default.
        if (!ChannelCatalog.channelIds.contains(getLastCid())) {
            prefs.edit().putString("jp_tv_last_cid", "hdgd01").apply();
        }
    }

    /**
     * Returns the stored token only while isVipActive holds, and "" otherwise, even if a token is
     * still stored.
     */
    public final String getVipToken() {
        String token = "";
        if (isVipActive()) {
            final String string = prefs.getString("jp_tv_vip_token", "");
            if (string != null) {
                token = string;
            }
        }
        return token;
    }

    /**
     * Matching ignores case because the stored code is lowercased first; "rm" gives RM, "ja" gives
     * JA, and anything else, including a missing value, gives VI.
     */
    public final Language getEpgLanguage() {
        final String string = prefs.getString("jp_tv_epg_lang", "vi");
        final String code;
        if (string != null) {
            code = string.toLowerCase(Locale.ROOT);
        } else {
            code = null;
        }
        return Intrinsics.areEqual(code, "rm") ? Language.RM : Intrinsics.areEqual(code, "ja") ? Language.JA : Language.VI;
    }

    /**
     * Reads a JSON array of channel ids and returns its entries trimmed, in order, with blank
     * entries dropped; a stored ["a ", "", "b"] yields [a, b].
     */
    public final List getFavoriteCids() {
        final String raw = prefs.getString("jp_tv_fav_cids", "[]");
        final String json = raw == null ? "" : raw;
        List list;
        try {
            final JSONArray jSONArray = new JSONArray(json);
            final ListBuilder builder = new ListBuilder(jSONArray.length());
            for (int i = 0; i < jSONArray.length(); ++i) {
                String string = jSONArray.optString(i);
                String trim = StringsKt.trim((CharSequence)string).toString();
                if (trim.length() > 0) {
                    builder.add(trim);
                }
            }
            list = builder.build();
        } catch (Throwable e) {
            // malformed stored JSON yields no favorites
            list = CollectionsKt.emptyList();
        }
        return list;
    }

    /**
     * Falls back to "hdgd01" when the key is missing or holds only whitespace; a non-blank value
     * is returned untrimmed.
     */
    public final String getLastCid() {
        String s = "hdgd01";
        String string = prefs.getString("jp_tv_last_cid", s);
        if (string == null) {
            string = "";
        }
        return StringsKt.isBlank(string) ? s : string;
    }

    /**
     * Returns the stored visitor id if it matches vidPattern; otherwise it creates and stores a
     * new one, so the id only changes when the stored value is missing or invalid.
     */
    public final String getOrCreateVid() {
        String str = "";
        String str2 = prefs.getString("jp_tv_vid", str);
        String s = str2 != null ? str2 : str;
        if (vidPattern.matches(s)) {
            return s;
        }
        Random secureRandom = new SecureRandom();
        StringBuilder sb = new StringBuilder("v_");
        // Ten characters drawn from 36 symbols give ids such as "v_" plus 10 characters, 12 in
        // all, which always match vidPattern, so the next call returns the same id.
        for (int i = 0; i < 10; i++) {
            char c = "abcdefghijklmnopqrstuvwxyz0123456789".charAt(secureRandom.nextInt(36));
            sb.append(c);
        }
        String valueOf = sb.toString();
        prefs.edit().putString("jp_tv_vid", valueOf).apply();
        return valueOf;
    }

    public final SubtitleMode getSubtitleMode() {
        final String string = prefs.getString("jp_tv_sub_mode", "vi");
        final String mode;
        if (string != null) {
            mode = string.toLowerCase(Locale.ROOT);
        } else {
            mode = null;
        }
        return Intrinsics.areEqual(mode, "bilingual") ? SubtitleMode.BILINGUAL : Intrinsics.areEqual(mode, "off") ? SubtitleMode.OFF : SubtitleMode.VI;
    }

    /**
     * The pass is returned only if it was saved for this same vid and is not blank; "_ui_s1_t" is
     * compared against the clock in seconds.
     */
    public final String getCachedPass(final String vid) {
        final String str = "";
        String s = prefs.getString("_ui_s1_v", str);
        if (s == null) {
            s = str;
        }
        final String str2 = s;
        String s2 = prefs.getString("_ui_s1_p", str);
        if (s2 == null) {
            s2 = str;
        }
        final String str3 = s2;
        final long key = prefs.getLong("_ui_s1_t", 0L);
        if (!str2.equals(vid) || StringsKt.isBlank(str3)) {
            return str;
        }
        final long n = System.currentTimeMillis() / 1000L;
        // the pass must stay valid for at least another 180 seconds
        boolean b = key > n + 180;
        return b ? str3 : str;
    }

    /**
     * Returns the saved token only for the same vid, and only if it still has at least five
     * minutes left; otherwise it returns "".
     */
    public final String getAuthToken(final String vid) {
        final String str = "";
        String s = prefs.getString("jp_tv_auth_vid", str);
        if (s == null) {
            s = str;
        }
        final String str2 = s;
        String s2 = prefs.getString("jp_tv_auth_token", str);
        if (s2 == null) {
            s2 = str;
        }
        final String raw = s2;
        if (!str2.equals(vid) || StringsKt.isBlank(raw)) {
            return str;
        }
        // A token with no '.' or with '.' as its first character has no expiry prefix and is
        // rejected.
        if (StringsKt.indexOf((CharSequence)raw, '.', 0, false) <= 0) {
            return str;
        }
        // the token starts with its expiry time in milliseconds, followed by '.'
        final String substring = raw.substring(0, StringsKt.indexOf((CharSequence)raw, '.', 0, false));
        final Long longOrNull = StringsKt.toLongOrNull(substring);
        if (longOrNull == null) {
            return str;
        }
        // Example: with prefix 1000000 and a clock of 700000 the gap is exactly 300000, so the
        // token is returned; at 700001 it is rejected.
        if (longOrNull - System.currentTimeMillis() < 300000L) {
            return str;
        }
        return raw;
    }

    /**
     * A blank token means not active; an expiry of 0 or less means no expiry; otherwise the
     * session ends 10 seconds early, so expiry 5000 is active at 4989 but not at 4990.
     */
    public final boolean isVipActive() {
        final String raw = prefs.getString("jp_tv_vip_token", "");
        if (StringsKt.isBlank(raw != null ? raw : "")) {
            return false;
        }
        final long key = prefs.getLong("jp_tv_vip_exp", 0L);
        if (key <= 0L) {
            return true;
        }
        if (System.currentTimeMillis() / 1000L < key - 10) {
            return true;
        }
        return false;
    }

    /**
     * A blank vid or pass writes nothing, and the previous session is kept; the time value is what
     * getCachedPass later compares in seconds.
     */
    public final void saveUiSession(final String vid, final String pass, final long value) {
        if (StringsKt.isBlank(vid) || StringsKt.isBlank(pass)) {
            return;
        }
        prefs.edit()
             .putString("_ui_s1_v", vid)
             .putString("_ui_s1_p", pass)
             .putLong("_ui_s1_t", value)
             .apply();
    }

    /**
     * Blank input is ignored; the vid is stored with the token so getAuthToken can refuse a token
     * saved for another vid.
     */
    public final void saveAuthToken(final String vid, final String token) {
        if (StringsKt.isBlank(vid) || StringsKt.isBlank(token)) {
            return;
        }
        prefs.edit()
             .putString("jp_tv_auth_vid", vid)
             .putString("jp_tv_auth_token", token)
             .apply();
    }

    /**
     * Token, expiry and user are always written; each cookie is written only when it is not blank,
     * so a blank cookie leaves the earlier stored one in place.
     */
    public final void saveVipSession(final VipSession session, final String didCookie, final String vipCookie) {
        final SharedPreferences.Editor putString2 = prefs.edit()
                                                               .putString("jp_tv_vip_token", session.token)
                                                               .putLong("jp_tv_vip_exp", session.expSec)
                                                               .putString("jp_tv_vip_user", session.username);
        if (!StringsKt.isBlank(didCookie)) {
            putString2.putString("jp_tv_vip_did", didCookie);
        }
        if (!StringsKt.isBlank(vipCookie)) {
            putString2.putString("jp_tv_vip_cookie", vipCookie);
        }
        putString2.apply();
    }

    /**
     * The stored device id (the did cookie saveVipSession writes), trimmed; "" when there is none.
     * clearVipSession keeps it.
     */
    public final String getDeviceId() {
        String did = prefs.getString("jp_tv_vip_did", "");
        return StringsKt.trim((CharSequence) (did != null ? did : "")).toString();
    }
}

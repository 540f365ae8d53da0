/*
 * Fetches the update manifest from StringDecoder entries 0 and 21 through
 * ChannelRepository.getUpdateClient() and reads every manifest field. It builds an UpdateInfo only
 * when all the gates in the final condition hold. l copies its obj argument into scope, which m
 * reads into currentScope and then leaves unused. i creates a fresh instance through l and runs m
 * on it.
 */
package app.channels;

import android.net.Uri;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import app.session.CdnHostSelector;
import app.session.StringDecoder;

import z1.z0_2;

/** Update check: fetches the version manifest uncached and returns it only when
 *  it is complete, its APK is served over HTTPS from an allowed host and its
 *  SHA-256 has 64 characters. Otherwise, or on any failure, null. */
public final class UpdateChecker extends U1.i implements a2.p_2 {
    /** The coroutine scope. */
    public Object scope;

    public UpdateChecker(int i, S1.d_2 d_2) {
        super(i, d_2);
    }

    @Override
    public final Object i(Object p0, Object p1) {
        k2.s_2 s = (k2.s_2) p0;
        return ((UpdateChecker) l((S1.d_2) p1, s)).m(O1.i.a);
    }

    @Override
    public final S1.d_2 l(S1.d_2 d_2, Object obj) {
        // Unlike the other loaders, l keeps obj on the new instance in scope.
        UpdateChecker updateChecker = new UpdateChecker(2, d_2);
        updateChecker.scope = obj;
        return updateChecker;
    }

    @Override
    public final Object m(Object obj) {
        // b_2.a0 receives obj before any work; obj is not used otherwise.
        android.support.v4.media.session.b_2.a0(obj);
        k2.s_2 currentScope = (k2.s_2) this.scope;
        t2.x_2 response;
        try {
            List hostOrigins = CdnHostSelector.hostOrigins;
            // The current millis in t gives each request a distinct URL, which together with the
            // no-store header keeps an earlier cached manifest from being reused.
            String url = StringDecoder.decode(0) + StringDecoder.decode(21) + "?t=" + System.currentTimeMillis();
            U0.h_2 requestBuilder = new U0.h_2();
            requestBuilder.k(url);
            requestBuilder.i("Cache-Control", "no-store");
            requestBuilder.h();
            z0_2 request = requestBuilder.e();
            t2.r_2 type = ChannelRepository.jsonMediaType;
            response = ChannelRepository.getUpdateClient().b(request).f();
        } catch (Exception e) {
            // Failure before a response exists returns null without reaching B2.d_2.o.
            return null;
        }
        try {
            UpdateInfo result = null;
            try {
                if (response.d()) {
                    l1.q_2 body = response.l;
                    String raw = body != null ? body.j() : null;
                    // A null body becomes "", which makes the JSONObject constructor throw and
                    // ends as null in the outer catch.
                    JSONObject json = new JSONObject(raw == null ? "" : raw);
                    int versionCode = json.optInt("versionCode", 0);
                    String versionName = j2.i.u0(json.optString("versionName", "")).toString();
                    String apkUrl = j2.i.u0(json.optString("apkUrl", "")).toString();
                    Locale locale = Locale.ROOT;
                    // Lowercasing uses Locale.ROOT so the result does not depend on the device
                    // locale; the gate below checks only the length, not the characters.
                    String sha256 = j2.i.u0(json.optString("sha256", "")).toString().toLowerCase(locale);
                    long sizeBytes = json.optLong("sizeBytes", 0L);
                    // minVersionCode defaults to 1 and is not part of the validity gate.
                    int minVersionCode = json.optInt("minVersionCode", 1);
                    String updatedAt = j2.i.u0(json.optString("updatedAt", "")).toString();
                    String notes = j2.i.u0(json.optString("notes", "")).toString();
                    String downloaderCode = j2.i.u0(json.optString("downloaderCode", "")).toString();
                    Object hostResult;
                    try {
                        // A null host becomes "". Any throwable goes to b_2.o, and a result that
                        // is an O1.e is then replaced by "", so a malformed apkUrl fails the host
                        // check instead of escaping.
                        String host = Uri.parse(apkUrl).getHost();
                        if (host != null) {
                            hostResult = host.toLowerCase(locale);
                        } else {
                            hostResult = null;
                        }
                        if (hostResult == null) {
                            hostResult = "";
                        }
                    } catch (Throwable e) {
                        hostResult = android.support.v4.media.session.b_2.o(e);
                    }
                    String apkHost = (String) (!(hostResult instanceof O1.e) ? hostResult : "");
                    // The APK may only come from one of these hosts.
                    boolean allowedHost = apkHost.equals("downloads.example") || apkHost.equals("downloads-alt.example");
                    if (versionCode > 0 && versionName.length() != 0 && j2.q_2.U(apkUrl, "https://", false) && allowedHost
                            && sha256.length() == 64) {
                        result = new UpdateInfo(versionCode, versionName, apkUrl, sha256, sizeBytes, minVersionCode,
                                updatedAt, notes, downloaderCode);
                    }
                }
            } catch (Throwable e) {
                // After B2.d_2.o receives the cause, an Exception becomes null below, while an
                // Error propagates.
                B2.d_2.o(response, e);
                throw e;
            }
            B2.d_2.o(response, null);
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}

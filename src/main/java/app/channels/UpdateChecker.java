/*
 * Fetches the update manifest from StringDecoder entries 0 and 21 through
 * ChannelRepository.getUpdateClient() and reads every manifest field. It builds an OtaReleaseInfo only
 * when all the gates in the final condition hold. create copies obj into scope, which invokeSuspend
 * reads into currentScope and then leaves unused. invoke creates a fresh instance through create and runs invokeSuspend
 * on it.
 */
package app.channels;

import android.net.Uri;

import java.util.List;
import java.util.Locale;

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

/** Update check: fetches the version manifest uncached and returns it only when
 *  it is complete, its APK is served over HTTPS from an allowed host and its
 *  SHA-256 has 64 characters. Otherwise, or on any failure, null. */
public final class UpdateChecker extends SuspendLambda implements Function2<Object, Object, Object> {
    /** The coroutine scope. */
    public Object scope;

    public UpdateChecker(int i, Continuation completion) {
        super(i, completion);
    }

    // The check run in the caller's thread, for callers already on the IO dispatcher
    // (UpdateInstaller.fetchUpdateInfo): the manifest when it passes every gate, else null.
    public static OtaReleaseInfo checkIfUpdateAvailable() {
        return (OtaReleaseInfo) new UpdateChecker(2, null).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        CoroutineScope s = (CoroutineScope) p0;
        return ((UpdateChecker) create(s, (Continuation) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // Unlike the other loaders, create keeps obj on the new instance in scope.
        UpdateChecker updateChecker = new UpdateChecker(2, completion);
        updateChecker.scope = obj;
        return updateChecker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // ResultKt.throwOnFailure receives obj before any work; obj is not used otherwise.
        ResultKt.throwOnFailure(obj);
        CoroutineScope currentScope = (CoroutineScope) this.scope;
        Response response;
        try {
            List hostOrigins = CdnHostSelector.hostOrigins;
            // The current millis in t gives each request a distinct URL, which together with the
            // no-store header keeps an earlier cached manifest from being reused.
            String url = StringDecoder.decode(0) + StringDecoder.decode(21) + "?t=" + System.currentTimeMillis();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.header("Cache-Control", "no-store");
            requestBuilder.get();
            Request request = requestBuilder.build();
            MediaType type = ChannelRepository.jsonMediaType;
            response = ChannelRepository.getUpdateClient().newCall(request).execute();
        } catch (Exception e) {
            // Failure before a response exists returns null without reaching okhttp3.Response.close.
            return null;
        }
        try {
            OtaReleaseInfo result = null;
            try {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    String raw = body != null ? body.string() : null;
                    // A null body becomes "", which makes the JSONObject constructor throw and
                    // ends as null in the outer catch.
                    JSONObject json = new JSONObject(raw == null ? "" : raw);
                    int versionCode = json.optInt("versionCode", 0);
                    String versionName = StringsKt.trim(json.optString("versionName", "")).toString();
                    String apkUrl = StringsKt.trim(json.optString("apkUrl", "")).toString();
                    Locale locale = Locale.ROOT;
                    // Lowercasing uses Locale.ROOT so the result does not depend on the device
                    // locale; the gate below checks only the length, not the characters.
                    String sha256 = StringsKt.trim(json.optString("sha256", "")).toString().toLowerCase(locale);
                    long sizeBytes = json.optLong("sizeBytes", 0L);
                    // minVersionCode defaults to 1 and is not part of the validity gate.
                    int minVersionCode = json.optInt("minVersionCode", 1);
                    String updatedAt = StringsKt.trim(json.optString("updatedAt", "")).toString();
                    String notes = StringsKt.trim(json.optString("notes", "")).toString();
                    String downloaderCode = StringsKt.trim(json.optString("downloaderCode", "")).toString();
                    Object hostResult;
                    try {
                        // A null host becomes "". Any throwable is caught, and the result
                        // is then replaced by "", so a malformed apkUrl fails the host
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
                        hostResult = "";
                    }
                    String apkHost = (String) hostResult;
                    // The APK may only come from one of these hosts.
                    boolean allowedHost = apkHost.equals("downloads.example") || apkHost.equals("downloads-alt.example");
                    if (versionCode > 0 && versionName.length() != 0 && StringsKt.startsWith(apkUrl, "https://", false) && allowedHost
                            && sha256.length() == 64) {
                        result = new OtaReleaseInfo(versionCode, versionName, apkUrl, sha256, sizeBytes, minVersionCode,
                                updatedAt, notes, downloaderCode);
                    }
                }
            } catch (Throwable e) {
                // After the response is closed, an Exception becomes null below, while an
                // Error propagates.
                response.close();
                throw e;
            }
            response.close();
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}

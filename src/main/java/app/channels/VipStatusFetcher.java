/*
 * Runs as a coroutine body that sends one GET request carrying the session cookie and turns the
 * JSON reply into a VipLoginResult. invoke builds a fresh instance through create, which copies
 * the captured cookie and video id, and then runs invokeSuspend on that instance. Ordinary
 * failures never escape invokeSuspend: a blank cookie, a failed call or any exception all become a
 * failed VipLoginResult with a code. The device and VIP cookie ids in the result come from
 * ChannelRepository.parseCookieIds, applied to the response.
 */
package app.channels;

import android.net.Uri;

import org.json.JSONObject;

import kotlin.coroutines.Continuation;
import core.CookieIds;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Request;
import kotlin.io.CloseableKt;
import app.session.StringDecoder;
import kotlin.text.StringsKt;

// Asks the server whether the session cookie grants VIP access for a video.
public final class VipStatusFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $cookie;
    public final String $videoId;

    public VipStatusFetcher(String cookie, String videoId, Continuation continuation) {
        // The arity of 2 passed to super matches invoke, which takes a scope and a continuation.
        super(2, continuation);
        this.$cookie = cookie;
        this.$videoId = videoId;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((VipStatusFetcher) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new VipStatusFetcher(this.$cookie, this.$videoId, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows the failure if the coroutine was resumed with one, before any request is made.
        ResultKt.throwOnFailure(obj);
        String cookie = this.$cookie;
        // A blank cookie returns NO_COOKIE at once, so no request is ever sent without a cookie.
        if (StringsKt.isBlank(cookie)) {
            return new VipLoginResult(false, "NO_COOKIE", "", null, "", "");
        }
        try {
            // The video id is URL-encoded before it goes into the query, and force=1 is always
            // appended.
            String url = StringDecoder.decode(0) + StringDecoder.decode(19) + "?vid=" + Uri.encode(this.$videoId) + "&force=1";
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.header("Cookie", cookie);
            requestBuilder.get();
            Request request = requestBuilder.build();
            Response response = ChannelRepository.getHttpClient().newCall(request).execute();
            VipLoginResult vipLoginResult;
            try {
                ResponseBody responseBody = response.body();
                String bodyText = responseBody != null ? responseBody.string() : null;
                JSONObject json;
                try {
                    // An empty or unparsable body falls back to an empty object, so every opt
                    // lookup below returns its default and the result counts as not authenticated.
                    json = new JSONObject(bodyText == null ? "" : bodyText);
                } catch (Exception e) {
                    json = new JSONObject();
                }
                CookieIds cookieIds = ChannelRepository.parseCookieIds(response);
                String did = (String) cookieIds.did;
                String vip = (String) cookieIds.vip;
                // Access needs all of these: a successful HTTP status, ok true, authenticated true
                // and a non-blank trimmed vipToken. For example, a 200 reply with ok and
                // authenticated true but no token falls into the failure branch.
                boolean authenticated = response.isSuccessful();
                if (authenticated) {
                    authenticated = json.optBoolean("ok", false);
                }
                if (authenticated) {
                    authenticated = json.optBoolean("authenticated", false);
                }
                String token = StringsKt.trim(json.optString("vipToken", "")).toString();
                if (authenticated && token.length() > 0) {
                    // A missing exp becomes 0, and a missing role becomes vip.
                    long expiry = json.optLong("exp", 0L);
                    String username = StringsKt.trim(json.optString("username", "")).toString();
                    String role = StringsKt.trim(json.optString("role", "vip")).toString();
                    VipSession vipSession = new VipSession(token, expiry, username, role);
                    vipLoginResult = new VipLoginResult(true, "", "", vipSession, did, vip);
                } else {
                    // The failure keeps the server's code and message and still reports the cookie
                    // ids read from the response.
                    String code = json.optString("code", "");
                    String message = json.optString("message", "");
                    vipLoginResult = new VipLoginResult(false, code, message, null, did, vip);
                }
            } catch (Throwable t) {
                // The response is closed before the throwable leaves this block, and an exception
                // then reaches the outer catch.
                CloseableKt.closeFinally(response, t);
                throw t;
            }
            CloseableKt.closeFinally(response, null);
            return vipLoginResult;
        } catch (Exception e) {
            return new VipLoginResult(false, "NETWORK_ERROR", "", null, "", "");
        }
    }
}

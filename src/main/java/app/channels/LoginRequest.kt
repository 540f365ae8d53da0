/*
 * Posts a VIP sign-in (username, password, device id and the tv-mode flag, which asks to move the
 * account to this TV) with the stored cookie header, and reads the reply the way VipStatusFetcher
 * reads a status reply: a successful status, ok and a non-blank vipToken give a session; anything
 * else gives the server's code (VIP_DEVICE_LIMIT when the account is in use elsewhere) and
 * message. The did and vip cookie ids come from ChannelRepository.parseCookieIds. Failures never
 * escape: a failed call gives NETWORK_ERROR. The path is StringDecoder entry 30 after the base (0).
 */
package app.channels

import app.session.StringDecoder
import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class LoginRequest(val cookieHeader: String, val username: String, val password: String, val deviceId: String, val tvMode: Boolean) : suspend (CoroutineScope) -> VipLoginResult {
    override suspend fun invoke(p1: CoroutineScope): VipLoginResult {
        return try {
            val body = JSONObject().put("username", username).put("password", password).put("deviceId", deviceId).put("tv", tvMode)
            val builder = Request.Builder().url(StringDecoder.decode(0) + StringDecoder.decode(30))
                .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            if (cookieHeader.isNotBlank()) builder.header("Cookie", cookieHeader)
            ChannelRepository.getHttpClient().newCall(builder.build()).execute().use { response ->
                val text = response.body?.string()
                // An empty or unparsable body reads as {}, which is a failure without a code.
                val json = try { JSONObject(text ?: "") } catch (e: Exception) { JSONObject() }
                val ids = ChannelRepository.parseCookieIds(response)
                val token = json.optString("vipToken", "").trim()
                if (response.isSuccessful && json.optBoolean("ok", false) && token.isNotEmpty()) {
                    val session = VipSession(token, json.optLong("exp", 0L), json.optString("username", "").trim(), json.optString("role", "vip").trim())
                    VipLoginResult(true, "", "", session, ids.did, ids.vip)
                } else {
                    VipLoginResult(false, json.optString("code", ""), json.optString("message", ""), null, ids.did, ids.vip)
                }
            }
        } catch (e: Exception) {
            VipLoginResult(false, "NETWORK_ERROR", "", null, "", "")
        }
    }
}

/*
 * Hands out a session pass for a base URL, taking it from prefs when one is stored and otherwise
 * fetching a new one through SessionFlags on the IO dispatcher. A single mutex serialises fetches,
 * and the stored pass is checked again after the lock is taken, so callers waiting in line reuse a
 * pass an earlier caller stored. Every returned cached pass is also published to
 * ChannelRepository, together with an environment flag built from getEnvMask.
 */
package app.session

import app.alvedex.ui.MainTask
import app.channels.ChannelRepository
import app.channels.TvPrefs
import app.util.SharedHttpClient
import com.calretec.jptv.network.NativeCoreBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.security.MessageDigest
import java.security.SecureRandom

object SessionManager {

  @Volatile
  private var initialized: Boolean = false

  @Volatile
  private var currentState: MainTask? = null

  /** True once a session pass is held (cached or fetched). */
  val isInitialized: Boolean
    get() = initialized

  private val sessionMutex = Mutex()

  private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

  /**
   * Each byte becomes two lowercase hex digits, high nibble first, so byte 0xAB gives "ab" and an
   * empty array gives an empty string.
   */
  private fun toHex(bytes: ByteArray): String {
    val chars = CharArray(bytes.size * 2)
    for (i in bytes.indices) {
      val b = bytes[i].toInt() and 0xFF
      val digits = "0123456789abcdef"
      chars[i * 2] = digits[b ushr 4]
      chars[i * 2 + 1] = digits[b and 0x0F]
    }
    return String(chars)
  }



  private val random = SecureRandom()

  private val httpClient: OkHttpClient by lazy { SharedHttpClient.sharedClient() }

  /**
   * The proof-of-work session fetch behind restoreSession. fetchSession asks baseUrl for a
   * challenge (path: string 25), a JSON object with challenge and bits; it then draws random hex
   * nonces until SHA-256 over challenge + nonce starts with that many zero bits, and posts
   * challenge, nonce and the viewer id (path: string 26). A reply with a pass and its expiry (exp,
   * epoch seconds) is stored for baseUrl with saveUiSession and published to ChannelRepository.
   * secure records whether the exchange ran over TLS. Any failure gives null.
   */
  private object SessionFlags {
    @Volatile
    var secure: Boolean? = null

    fun fetchSession(baseUrl: String, prefs: TvPrefs): SessionPassResult? = try {
      val challengeRequest = Request.Builder().url(baseUrl + StringDecoder.decode(25)).header("Cache-Control", "no-store").build()
      val challenge = httpClient.newCall(challengeRequest).execute().use { response ->
        if (response.isSuccessful) JSONObject(response.body?.string().orEmpty()) else null
      }
      if (challenge == null) {
        null
      } else {
        val text = challenge.optString("challenge", "")
        val bits = challenge.optInt("bits", 0)
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = ByteArray(8)
        var nonce: String
        do {
          random.nextBytes(bytes)
          nonce = toHex(bytes)
        } while (!hasLeadingZeroBits(digest.digest((text + nonce).toByteArray()), bits))
        val body = JSONObject().put("challenge", text).put("nonce", nonce).put("vid", prefs.getOrCreateVid())
        val passRequest = Request.Builder().url(baseUrl + StringDecoder.decode(26)).post(body.toString().toRequestBody(jsonMediaType)).build()
        httpClient.newCall(passRequest).execute().use { response ->
          secure = response.handshake != null
          val reply = if (response.isSuccessful) JSONObject(response.body?.string().orEmpty()) else JSONObject()
          val pass = reply.optString("pass", "").trim()
          if (pass.isEmpty()) {
            null
          } else {
            prefs.saveUiSession(baseUrl, pass, reply.optLong("exp", 0L))
            ChannelRepository.lastPass = pass
            ChannelRepository.lastBaseUrl = baseUrl
            initialized = true
            SessionPassResult(pass, baseUrl)
          }
        }
      }
    } catch (e: Exception) {
      null
    }
  }

  /**
   * Provides a method that collects into a single bitmask result.
   */
  private fun getEnvMask(): Int {
    var mask = 0

    try {
      // Check Security
      var secure = SessionFlags.secure == true
      if (!secure) mask = mask or 1

      mask = mask or NativeCoreBridge.collectEnvMask()
    } catch (t: Throwable) {
      // Ignore
    }

    return mask
  }

  /**
   * With bits = 12, fullBytes is 1 and remainingBits is 4, so hash[0] must be zero and the top
   * four bits of hash[1] must be zero. A multiple of 8 skips the partial-byte test. The hash must
   * hold at least ceil(bits/8) bytes.
   */
  private fun hasLeadingZeroBits(hash: ByteArray, bits: Int): Boolean {
    val fullBytes = bits / 8
    val remainingBits = bits % 8

    for (i in 0 until fullBytes) {
      if (hash[i].toInt() != 0) return false
    }

    if (remainingBits > 0) {
      return (hash[fullBytes].toInt() and 0xFF ushr (8 - remainingBits)) == 0
    }

    return true
  }

  // ---------------------------------------------------------------
  // Session Management
  // ---------------------------------------------------------------

  /**
   * Manage sessions: reuse the cached pass or fetch a new session.
   * Returns the pass together with its base URL.
   */
  suspend fun restoreSession(
    baseUrl: String,
    prefs: TvPrefs,
    forceRePow: Boolean = false
  ): SessionPassResult? {
    // 1. If a cached pass exists and we aren't forced to retry, use it
    if (forceRePow) {
      // A forced refresh drops these stored entries before the lock is taken, so the fetch below
      // cannot be short-circuited by them.
      prefs.prefs.edit()
        .remove("_ui_s1_p")
        .remove("_ui_s1_t")
        .remove("_ui_s1_v")
        .apply()
    }

    if (!forceRePow) {
      val cached = prefs.getCachedPass(baseUrl)
      if (!cached.isBlank()) {
        ChannelRepository.lastPass = cached
        ChannelRepository.lastBaseUrl = baseUrl
        initialized = true
        // Bit value 2 is masked out, so mask 3 flags the environment but mask 2 alone does not.
        if ((getEnvMask() and 2.inv()) != 0) {
          ChannelRepository.envFlagged = true
        }
        return SessionPassResult(cached, baseUrl)
      }
    }

    // 2. Fetch a new session under a single global lock
    return sessionMutex.withLock {
      // Another caller may have stored a pass while we waited
      if (!forceRePow) {
        // This is the same check as above, repeated under the lock because a concurrent fetch may
        // have finished while this caller was suspended.
        val cached = prefs.getCachedPass(baseUrl)
        if (!cached.isBlank()) {
          ChannelRepository.lastPass = cached
          ChannelRepository.lastBaseUrl = baseUrl
          initialized = true
          if ((getEnvMask() and 2.inv()) != 0) {
            ChannelRepository.envFlagged = true
          }
          return@withLock SessionPassResult(cached, baseUrl)
        }
      }
      withContext(Dispatchers.IO) {
        SessionFlags.fetchSession(baseUrl, prefs)
      }
    }



  }
}

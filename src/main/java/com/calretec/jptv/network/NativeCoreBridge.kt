package com.calretec.jptv.network

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Native Core JNI 桥接。
 *
 * 对外契约：
 *   - init(context)           缓存包名、APK 路径与签名证书，已初始化时直接返回
 *   - isLoaded()              native 库是否加载成功
 *   - verifyIntegrity(context?)   完整性校验（native 入口）
 *   - buildTvProof(ch, nonce, vid, vProof, flags)  构造 TV 证明串（native 入口）
 *   - collectEnvMask()        环境 mask（native 入口）
 *   - unwrapSegKey(wrapped32, kPart, passPart)  解包被包裹的段密钥；未加载/异常返回空数组
 *
 * native 库未加载时各接口返回默认值（verifyIntegrity=false / buildTvProof="" / collectEnvMask=1）。
 */
internal object NativeCoreBridge {

    /**
     * Written only under the lock in init; volatile so readers on other threads see it set.
     */
    @Volatile
    private var initialized: Boolean = false

    /**
     * Assigned only once, in the object initializer, when the object is first accessed.
     */
    private var nativeLoaded: Boolean = false

    @Volatile
    private var cachedPkgName: String = ""

    @Volatile
    private var cachedApkPath: String = ""

    /**
     * Stays null until init runs, or when reading the certificate fails.
     */
    @Volatile
    private var cachedPmCertBytes: ByteArray? = null

    /**
     * Loads the library once per process; any Throwable leaves the bridge in the fallback mode.
     */
    init {
        nativeLoaded = try {
            System.loadLibrary("tgn_core")
            true
        } catch (t: Throwable) {
            // 库缺失或加载失败 —— 降级
            false
        }
        cachedPkgName = ""
        cachedApkPath = ""
    }

    /**
     * 缓存包名、APK 路径与首个签名证书。
     * 已初始化且包名、APK 路径均非空时直接返回。
     */
    @Synchronized
    fun init(context: Context) {
        // Initialization is redone whenever either cached string is still empty, for example when
        // sourceDir was null on an earlier call.
        if (initialized && cachedPkgName.isNotEmpty() && cachedApkPath.isNotEmpty()) return
        val appCtx = context.applicationContext ?: context
        cachedPkgName = appCtx.packageName ?: ""
        cachedApkPath = appCtx.applicationInfo?.sourceDir ?: ""
        cachedPmCertBytes = readFirstCertBytes(appCtx)
        initialized = true
    }

    /** native 库是否已加载成功。 */
    fun isLoaded(): Boolean = nativeLoaded

    /**
     * 完整性校验。
     *
     * 传入 context 时先调用 init。native 库未加载或调用异常时返回 false。
     */
    fun verifyIntegrity(context: Context? = null): Boolean {
        // Without the native library, init is skipped and false is returned straight away.
        if (!nativeLoaded) return false
        context?.let { init(it) }
        return try {
            // If init was never called, this receives empty strings and a null certificate.
            nativeVerifyIntegrity(cachedPkgName, cachedApkPath, cachedPmCertBytes)
        } catch (t: Throwable) {
            false
        }
    }

    /**
     * 构造 TV 证明串。
     *
     * native 库未加载或调用异常时返回 ""。
     */
    fun buildTvProof(ch: String, nonce: String, vid: String, vProof: String, flags: Int): String {
        if (!nativeLoaded) return ""
        return try {
            // Uses whatever the last init cached, so callers should run init or
            // verifyIntegrity(context) first.
            nativeBuildTvProof(cachedPkgName, cachedApkPath, cachedPmCertBytes, ch, nonce, vid, vProof, flags)
        } catch (t: Throwable) {
            ""
        }
    }

    /**
     * 收集环境 mask。
     *
     * native 库未加载或调用异常时返回 1。
     */
    fun collectEnvMask(): Int {
        if (!nativeLoaded) return 1
        return try {
            nativeCollectEnvMask(cachedPkgName, cachedApkPath, cachedPmCertBytes)
        } catch (t: Throwable) {
            1
        }
    }

    /**
     * 通过 native 解包被包裹的段密钥。
     *
     * @param wrapped32 被包裹的密钥（须为 32 字节）
     * @param kPart     K 分量
     * @param passPart  pass 分量
     * @return 长度 0 = 失败（native 库未加载 / 长度不符 / JNI 异常）
     */
    fun unwrapSegKey(wrapped32: ByteArray, kPart: String, passPart: String): ByteArray {
        if (!nativeLoaded) return ByteArray(0)
        // The length is checked before the JNI call, so a wrong-sized input never reaches native
        // code.
        if (wrapped32.size != 32) return ByteArray(0)
        return try {
            nativeUnwrapSegKey(wrapped32, kPart, passPart)
        } catch (t: Throwable) {
            ByteArray(0)
        }
    }

    private fun readFirstCertBytes(ctx: Context): ByteArray? {
        return try {
            val pm = ctx.packageManager
            val pkg = ctx.packageName
            // From API 28, signingInfo is used: apkContentsSigners when there are several signers,
            // otherwise signingCertificateHistory.
            val sigs = if (Build.VERSION.SDK_INT >= 28) {
                val info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES)
                val signingInfo = info.signingInfo
                if (signingInfo == null) {
                    null
                } else if (signingInfo.hasMultipleSigners()) {
                    signingInfo.apkContentsSigners
                } else {
                    signingInfo.signingCertificateHistory
                }
            } else {
                @Suppress("DEPRECATION")
                val info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES)
                @Suppress("DEPRECATION")
                info.signatures
            }
            // Only the first certificate is kept, and an empty or null array gives null.
            val first: android.content.pm.Signature? = sigs?.firstOrNull()
            first?.toByteArray()
        } catch (t: Throwable) {
            // Any failure, including a missing package, yields null instead of throwing out of
            // init.
            null
        }
    }

    /**
     * These are bound from the tgn_core library; every public wrapper checks nativeLoaded before
     * calling them.
     */
    private external fun nativeVerifyIntegrity(pkgName: String, apkPath: String, pmCertBytes: ByteArray?): Boolean

    private external fun nativeBuildTvProof(
        pkgName: String,
        apkPath: String,
        pmCertBytes: ByteArray?,
        ch: String,
        nonce: String,
        vid: String,
        vProof: String,
        flags: Int,
    ): String

    private external fun nativeCollectEnvMask(pkgName: String, apkPath: String, pmCertBytes: ByteArray?): Int

    /**
     * Receives only the wrapped key and its two parts, not the cached package data.
     */
    private external fun nativeUnwrapSegKey(wrapped32: ByteArray, k: String, p: String): ByteArray
}

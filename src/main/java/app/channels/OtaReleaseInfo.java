/*
 * Holds one OTA release description as nine immutable values, with value equality, hashing and a
 * string form built from all of them. Any two instances with the same field values are equal and
 * hash alike.
 */
package app.channels;

import kotlin.jvm.internal.Intrinsics;

public final class OtaReleaseInfo {

    public final String downloaderCode;
    public final String notes;
    public final int minVersionCode;
    public final String apkUrl;
    public final int versionCode;
    public final String updatedAt;
    public final String versionName;
    public final String sha256;
    public final long sizeBytes;

    /**
     * Takes the fields in the same order they are compared in equals and printed in toString; none
     * are checked or changed on the way in.
     */
    public OtaReleaseInfo(final int versionCode, final String versionName, final String apkUrl, final String sha256, final long sizeBytes, final int minVersionCode, final String updatedAt, final String notes, final String downloaderCode) {
        super();
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.sha256 = sha256;
        this.sizeBytes = sizeBytes;
        this.minVersionCode = minVersionCode;
        this.updatedAt = updatedAt;
        this.notes = notes;
        this.downloaderCode = downloaderCode;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OtaReleaseInfo)) {
            return false;
        }
        if (this.versionCode != ((OtaReleaseInfo)other).versionCode) {
            return false;
        }
        if (!Intrinsics.areEqual(this.versionName, ((OtaReleaseInfo)other).versionName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.apkUrl, ((OtaReleaseInfo)other).apkUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sha256, ((OtaReleaseInfo)other).sha256)) {
            return false;
        }
        if (this.sizeBytes != ((OtaReleaseInfo)other).sizeBytes) {
            return false;
        }
        if (this.minVersionCode != ((OtaReleaseInfo)other).minVersionCode) {
            return false;
        }
        if (!Intrinsics.areEqual(this.updatedAt, ((OtaReleaseInfo)other).updatedAt)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.notes, ((OtaReleaseInfo)other).notes)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.downloaderCode, ((OtaReleaseInfo)other).downloaderCode)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return (((((((Integer.hashCode(this.versionCode) * 31 + this.versionName.hashCode()) * 31 + this.apkUrl.hashCode()) * 31 + this.sha256.hashCode()) * 31 + Long.hashCode(this.sizeBytes)) * 31 + Integer.hashCode(this.minVersionCode)) * 31 + this.updatedAt.hashCode()) * 31 + this.notes.hashCode()) * 31 + this.downloaderCode.hashCode();
    }

    @Override
    public final String toString() {
        return "OtaReleaseInfo(versionCode=" + this.versionCode + ", versionName=" + this.versionName + ", apkUrl=" + this.apkUrl + ", sha256=" + this.sha256 + ", sizeBytes=" + this.sizeBytes + ", minVersionCode=" + this.minVersionCode + ", updatedAt=" + this.updatedAt + ", notes=" + this.notes + ", downloaderCode=" + this.downloaderCode + ")";
    }
}

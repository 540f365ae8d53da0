/*
 * Holds a pass token together with its base URL, and compares, hashes and prints by those two
 * fields.
 */
package app.session;

import java.util.Objects;

public final class SessionPassResult {
    public final String passToken;
    public final String baseUrl;

    public SessionPassResult(String passToken, String baseUrl) {
        this.passToken = passToken;
        this.baseUrl = baseUrl;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // A null argument fails this instanceof test, so equals(null) returns false.
        if (!(obj instanceof SessionPassResult)) {
            return false;
        }
        SessionPassResult sessionPassResult = (SessionPassResult) obj;
        String str = this.passToken;
        String str2 = sessionPassResult.passToken;
        if (!Objects.equals(str, str2)) {
            return false;
        }
        return Objects.equals(this.baseUrl, sessionPassResult.baseUrl);
    }

    @Override
    public final int hashCode() {
        // Both fields are dereferenced here, so hashing needs both to be non-null, while equals
        // accepts nulls through Objects.equals; for example, the hash is baseUrl.hashCode() + 31
        // * passToken.hashCode().
        return this.baseUrl.hashCode() + (this.passToken.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "SessionPassResult(passToken=" + this.passToken + ", baseUrl=" + this.baseUrl + ")";
    }
}

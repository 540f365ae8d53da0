/*
 * Holds a VIP session: token, expiry, user name and role, with value equality over all four.
 * TvPrefs stores the token, expiry and user name.
 */
package app.channels;

import kotlin.jvm.internal.Intrinsics;

public final class VipSession {

    public final String username;
    public final String role;
    public final String token;
    /**
     * TvPrefs.isVipActive reads this back as seconds and compares it with the clock divided by
     * 1000; 0 or less is treated there as never expiring.
     */
    public final long expSec;

    /**
     * The expiry comes second in the parameter list, between token and username, unlike the field
     * order above.
     */
    public VipSession(final String token, final long expSec, final String username, final String role) {
        super();
        this.token = token;
        this.expSec = expSec;
        this.username = username;
        this.role = role;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VipSession)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.token, ((VipSession)other).token)) {
            return false;
        }
        if (this.expSec != ((VipSession)other).expSec) {
            return false;
        }
        if (!Intrinsics.areEqual(this.username, ((VipSession)other).username)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.role, ((VipSession)other).role)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Every string field is dereferenced, so hashing needs all of them non-null, while equals
        // accepts nulls.
        return ((this.token.hashCode() * 31 + Long.hashCode(this.expSec)) * 31 + this.username.hashCode()) * 31 + this.role.hashCode();
    }

    @Override
    public final String toString() {
        // The output includes the full token value along with the other fields.
        return "VipSession(token=" + this.token + ", expSec=" + this.expSec + ", username=" + this.username + ", role=" + this.role + ")";
    }
}

/*
 * Holds the result of a VIP login: success flag, a code and message, an optional session and the
 * did and vip cookies. Its last three values match the arguments TvPrefs.saveVipSession takes.
 */
package app.channels;

import kotlin.jvm.internal.Intrinsics;

public final class VipLoginResult {

    public final boolean ok;
    public final String vipCookie;
    /**
     * Only this field is treated as nullable throughout: equals uses areEqual and hashCode maps
     * null to 0.
     */
    public final VipSession session;
    public final String didCookie;
    public final String code;
    public final String message;

    /**
     * No checks are made, so a failed login can carry a null session alongside its code and
     * message.
     */
    public VipLoginResult(final boolean ok, final String code, final String message, final VipSession session, final String didCookie, final String vipCookie) {
        super();
        this.ok = ok;
        this.code = code;
        this.message = message;
        this.session = session;
        this.didCookie = didCookie;
        this.vipCookie = vipCookie;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VipLoginResult)) {
            return false;
        }
        if (this.ok != ((VipLoginResult)other).ok) {
            return false;
        }
        if (!this.code.equals(((VipLoginResult)other).code)) {
            return false;
        }
        if (!this.message.equals(((VipLoginResult)other).message)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.session, ((VipLoginResult)other).session)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.didCookie, ((VipLoginResult)other).didCookie)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.vipCookie, ((VipLoginResult)other).vipCookie)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The cookies are dereferenced here though equals tolerates null for them, so hashing
        // needs both cookies non-null.
        return ((((Boolean.hashCode(this.ok) * 31 + this.code.hashCode()) * 31 + this.message.hashCode()) * 31 + (this.session == null ? 0 : this.session.hashCode())) * 31 + this.didCookie.hashCode()) * 31 + this.vipCookie.hashCode();
    }

    @Override
    public final String toString() {
        return "VipLoginResult(ok=" + this.ok + ", code=" + this.code + ", message=" + this.message + ", session=" + this.session + ", didCookie=" + this.didCookie + ", vipCookie=" + this.vipCookie + ")";
    }
}

/*
 * The two identity cookies a response set, as ChannelRepository.parseCookieIds reads them: did
 * (jptv_did) and vip (jptv_vip), each "" when the response did not set it.
 */
package core;

public final class CookieIds {
    public final String did;
    public final String vip;

    public CookieIds(String did, String vip) {
        this.did = did;
        this.vip = vip;
    }
}

/*
 * Models one channel as shown to the user: fixed identity, display and access fields, plus three
 * mutable fields for the last throughput figure and live signal reading. The full constructor sets
 * everything. The shorter one, used by the catalogue, masks some booleans off through a bit word
 * and leaves the measurement state empty. resolveLogoUrl turns the stored logo into a full
 * address: absolute and data values pass through, and relative paths get a base taken from decoded
 * strings or from the hosts selected for this cid. equals and hashCode cover every field, the
 * mutable ones included.
 */
package app.channels;

import app.session.CdnHostSelector;
import app.session.StringDecoder;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ChannelItem {
    public final String cid;
    public final String name;
    public final String logo;
    public final String chNum;
    public final String category;
    public final boolean isNew;
    public final boolean vip;
    public final boolean hidden;
    public final boolean radio;
    public final boolean isFree;
    public final boolean isEncrypted;
    public final int quality;
    /**
     * This field is mutable yet part of equals and hashCode, as are liveSignal and liveSignalTs.
     * Changing any of them on an item held in a hash-based collection leaves the item filed under
     * its old hash.
     */
    public double lastMeasuredMbps;
    public ChannelSignal liveSignal;
    /**
     * 0 in items built by the shorter constructor, alongside a null liveSignal.
     */
    public long liveSignalTs;

    public ChannelItem(String cid, String name, String logo, String chNum, String category,
                       boolean isNew, boolean vip, boolean hidden, boolean radio,
                       boolean isFree, boolean isEncrypted, int quality,
                       double lastMeasuredMbps, ChannelSignal liveSignal, long liveSignalTs) {
        this.cid = cid;
        this.name = name;
        this.logo = logo;
        this.chNum = chNum;
        this.category = category;
        this.isNew = isNew;
        this.vip = vip;
        this.hidden = hidden;
        this.radio = radio;
        this.isFree = isFree;
        this.isEncrypted = isEncrypted;
        this.quality = quality;
        this.lastMeasuredMbps = lastMeasuredMbps;
        this.liveSignal = liveSignal;
        this.liveSignalTs = liveSignalTs;
    }

    /**
     * Never returns null; the result is empty when logo is empty after trimming.
     */
    public String resolveLogoUrl() {
        String raw = StringsKt.trim(logo).toString();
        if (raw.length() == 0) {
            return "";
        }
        if (StringsKt.startsWith(raw, "data:", false) || StringsKt.startsWith(raw, "https://", false) || StringsKt.startsWith(raw, "http://", false)) {
            return raw;
        }
        // Adds a leading "/" when startsWith does not match one, so the base can be joined directly; for
        // example "logos/a.png" becomes "/logos/a.png".
        String path = StringsKt.startsWith(raw, "/", false) ? raw : "/".concat(raw);
        // Paths that startsWith does not match against decoded string 22 get the fixed base decoded from
        // index 0. Only the others go through host selection.
        if (!StringsKt.startsWith(path, StringDecoder.decode(22), false)) {
            return StringDecoder.decode(0).concat(path);
        }
        // Host selection is keyed on this item's cid. When firstOrNull yields null from the list, the base
        // decoded from index 5 is used instead.
        List<String> origins = CdnHostSelector.selectHosts(0, cid);
        String sid = CollectionsKt.firstOrNull(origins);
        String base = sid == null ? StringDecoder.decode(5) : sid;
        return base.concat(path);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ChannelItem)) return false;
        ChannelItem that = (ChannelItem) other;
        if (!Intrinsics.areEqual(this.cid, that.cid)) return false;
        if (!Intrinsics.areEqual(this.name, that.name)) return false;
        if (!Intrinsics.areEqual(this.logo, that.logo)) return false;
        if (!Intrinsics.areEqual(this.chNum, that.chNum)) return false;
        if (!Intrinsics.areEqual(this.category, that.category)) return false;
        if (this.isNew != that.isNew) return false;
        if (this.vip != that.vip) return false;
        if (this.hidden != that.hidden) return false;
        if (this.radio != that.radio) return false;
        if (this.isFree != that.isFree) return false;
        if (this.isEncrypted != that.isEncrypted) return false;
        if (this.quality != that.quality) return false;
        // Double.compare treats two NaN values as equal and 0.0 and -0.0 as different, unlike ==.
        if (Double.compare(this.lastMeasuredMbps, that.lastMeasuredMbps) != 0) return false;
        if (!Intrinsics.areEqual(this.liveSignal, that.liveSignal)) return false;
        return this.liveSignalTs == that.liveSignalTs;
    }

    @Override
    public int hashCode() {
        // Every string field is dereferenced here, so hashCode needs all of them non-null; only
        // liveSignal may be null.
        int h = cid.hashCode();
        h = h * 31 + name.hashCode();
        h = h * 31 + logo.hashCode();
        h = h * 31 + chNum.hashCode();
        h = h * 31 + category.hashCode();
        h = h * 31 + Boolean.hashCode(isNew);
        h = h * 31 + Boolean.hashCode(vip);
        h = h * 31 + Boolean.hashCode(hidden);
        h = h * 31 + Boolean.hashCode(radio);
        h = h * 31 + Boolean.hashCode(isFree);
        h = h * 31 + Boolean.hashCode(isEncrypted);
        h = h * 31 + Integer.hashCode(quality);
        h = h * 31 + Double.hashCode(lastMeasuredMbps);
        h = h * 31 + (liveSignal == null ? 0 : liveSignal.hashCode());
        h = h * 31 + Long.hashCode(liveSignalTs);
        return h;
    }

    @Override
    public String toString() {
        // The labels h, r, f, e and m print hidden, radio, isFree, isEncrypted and quality.
        return "ChannelItem(cid=" + cid + ", name=" + name + ", logo=" + logo
                + ", chNum=" + chNum + ", category=" + category
                + ", isNew=" + isNew + ", vip=" + vip + ", h=" + hidden
                + ", r=" + radio + ", f=" + isFree + ", e=" + isEncrypted
                + ", m=" + quality + ", lastMeasuredMbps=" + lastMeasuredMbps
                + ", liveSignal=" + liveSignal + ", liveSignalTs=" + liveSignalTs + ")";
    }

    // Bits 0x100, 0x200 and 0x400 of defaults reset radio, isFree and isEncrypted to false;
    // the measurement and signal fields always start empty.
    public ChannelItem(String cid, String name, String logo, String chNum, String category,
                       boolean isNew, boolean vip, boolean hidden, boolean radio,
                       boolean isFree, boolean isEncrypted, int quality, int defaults) {
        this(cid, name, logo, chNum, category, isNew, vip, hidden,
                (defaults & 0x100) != 0 ? false : radio,
                (defaults & 0x200) != 0 ? false : isFree,
                (defaults & 0x400) != 0 ? false : isEncrypted,
                quality, 0.0, null, 0L);
    }
}

/*
 * Describes one channel to seed the list with: id, name, logo file, channel number, category and
 * an int of flags. Equality and hashing compare all six values.
 */
package app.channels;

public final class ChannelSeed {

    public final String logoFile;
    public final String chNum;
    public final String category;
    /**
     * Compared as a plain int in equals and hashCode; the code here gives no meaning to its bits.
     */
    public final int flags;
    public final String name;
    public final String cid;

    /**
     * Parameters are stored as given; the string ones must be non-null because equals and hashCode
     * call methods on them.
     */
    public ChannelSeed(final String cid, final String name, final String logoFile, final String chNum, final String category, final int flags) {
        super();
        this.cid = cid;
        this.name = name;
        this.logoFile = logoFile;
        this.chNum = chNum;
        this.category = category;
        this.flags = flags;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ChannelSeed)) {
            return false;
        }
        if (!this.cid.equals(((ChannelSeed)other).cid)) {
            return false;
        }
        if (!this.name.equals(((ChannelSeed)other).name)) {
            return false;
        }
        if (!this.logoFile.equals(((ChannelSeed)other).logoFile)) {
            return false;
        }
        if (!this.chNum.equals(((ChannelSeed)other).chNum)) {
            return false;
        }
        if (!this.category.equals(((ChannelSeed)other).category)) {
            return false;
        }
        if (this.flags != ((ChannelSeed)other).flags) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: two seeds differing only in flags, 1 versus 2, get hash codes that differ by
        // exactly 1, because flags is added last.
        return ((((this.cid.hashCode() * 31 + this.name.hashCode()) * 31 + this.logoFile.hashCode()) * 31 + this.chNum.hashCode()) * 31 + this.category.hashCode()) * 31 + Integer.hashCode(this.flags);
    }

    @Override
    public final String toString() {
        return "SeedTuple(cid=" + this.cid + ", name=" + this.name + ", logoFile=" + this.logoFile + ", chNum=" + this.chNum + ", category=" + this.category + ", flags=" + this.flags + ")";
    }
}

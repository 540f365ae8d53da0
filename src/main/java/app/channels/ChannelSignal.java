/*
 * Immutable value holding a signal level, a bar count and a tip text, with field-by-field
 * equality.
 */
package app.channels;

public final class ChannelSignal {
    public final Strength level;
    public final int bars;
    public final String tip;

    public ChannelSignal(Strength level, int bars, String tip) {
        this.level = level;
        this.bars = bars;
        this.tip = tip;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ChannelSignal)) return false;
        ChannelSignal that = (ChannelSignal) other;
        // level is compared by identity, not with equals.
        if (this.level != that.level) return false;
        if (this.bars != that.bars) return false;
        if (!this.tip.equals(that.tip)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // level and tip have methods called on them here and in equals, so both must be non-null.
        int h = level.hashCode();
        h = h * 31 + Integer.hashCode(bars);
        h = h * 31 + tip.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "ChannelSignal(level=" + level + ", bars=" + bars + ", tip=" + tip + ")";
    }
}

/*
 * Attribute id arrays of one and three entries, kept as shared constants.
 */
package app.alvedex.ui;

public abstract class AttrIds {
    public static final int[] singleAttrs = {com.calretec.jptv.R.attr.bottomFadeLength};
    public static final int[] tripleAttrs = {com.calretec.jptv.R.attr.glassCornerRadius, com.calretec.jptv.R.attr.glassEndColor, com.calretec.jptv.R.attr.glassStartColor};
}

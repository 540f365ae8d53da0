/*
 * Attribute id arrays read by BottomFadeRecyclerView (one entry) and TvGlassLinearLayout (three).
 */
package app.alvedex.ui;

public abstract class AttrIds {
    public static final int[] bottomFadeAttrs = {com.calretec.jptv.R.attr.bottomFadeLength};
    public static final int[] glassAttrs = {com.calretec.jptv.R.attr.glassCornerRadius, com.calretec.jptv.R.attr.glassEndColor, com.calretec.jptv.R.attr.glassStartColor};
}

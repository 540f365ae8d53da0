/*
 * Attribute id arrays of one and three entries, kept as shared constants.
 */
package app.alvedex.ui;

public abstract class AttrIds {
    public static final int[] SINGLE_ATTR_SET = {2130968657};
    public static final int[] TRIPLE_ATTR_SET = {2130968826, 2130968827, 2130968828};
}

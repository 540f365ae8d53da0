/*
 * Constant array of twelve attribute resource ids kept in a fixed order.
 */
package attrs;

public abstract class AttributeIds {
    public static final int[] ATTRS = {16842948, 16842987, 16842993, 2130968783, 2130968784, 2130968785, 2130968786,
            2130968787, 2130968871, 2130969052, 2130969091, 2130969102};
}

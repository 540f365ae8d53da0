/*
 * Adapts two ordering rules to java.util.Comparator, with the id picking which one is used.
 */
package app.alvedex.ui;

import java.util.Comparator;

public final class DelegatingComparator
implements Comparator {
    public final int id;
    public final Object delegate;

    public DelegatingComparator(int id, Object delegate) {
        this.id = id;
        this.delegate = delegate;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.id) {
            case 0: {
                // Id 0 unboxes the Number that SelectedFirstComparator returns.
                return ((Number)((SelectedFirstComparator)this.delegate).i(first, second)).intValue();
            }
        }
        // Every other id takes d of the second item minus d of the first, so items with larger d
        // values sort first.
        return ((g0.x_2)this.delegate).d(second) - ((g0.x_2)this.delegate).d(first);
    }
}

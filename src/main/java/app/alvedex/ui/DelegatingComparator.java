/*
 * Adapts the favourites-first rule (SelectedFirstComparator, id 0) to java.util.Comparator.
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
                return ((Number)((SelectedFirstComparator)this.delegate).invoke(first, second)).intValue();
            }
        }
        throw new IllegalStateException("DelegatingComparator id " + this.id);
    }
}

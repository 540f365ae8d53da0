/*
 * Puts channel items whose cid is in the set ahead of the rest.
 */
package app.alvedex.ui;

import app.channels.ChannelItem;

import java.util.Set;

// Orders items whose id is in the set before the others
public final class SelectedFirstComparator implements kotlin.jvm.functions.Function2 {
    public final Set selectedIds;

    public SelectedFirstComparator(Set set) {
        this.selectedIds = set;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // The result is the second item's flag minus the first's. A selected first item against an
        // unselected second gives 0 - 1 = -1, so the first sorts earlier, and equal flags give 0.
        boolean firstSelected = this.selectedIds.contains(((ChannelItem)first).cid);
        return Integer.valueOf((this.selectedIds.contains(((ChannelItem)second).cid) ? 1 : 0) - (firstSelected ? 1 : 0));
    }
}

/*
 * View binding of the channel row, layout item_channel (written by hand as view binding would
 * generate it): the root LinearLayout and its seven child views.
 */
package app.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemChannelBinding {
    public final LinearLayout root;
    public final ImageView selectedMark;
    public final ImageView logo;
    public final ImageView signalIcon;
    public final TextView subtitle;
    public final TextView name;
    public final TextView number;
    public final TextView vipBadge;

    public ItemChannelBinding(LinearLayout root, ImageView selectedMark, ImageView logo, ImageView signalIcon,
            TextView subtitle, TextView name, TextView number, TextView vipBadge) {
        this.root = root;
        this.selectedMark = selectedMark;
        this.logo = logo;
        this.signalIcon = signalIcon;
        this.subtitle = subtitle;
        this.name = name;
        this.number = number;
        this.vipBadge = vipBadge;
    }
}

/*
 * View binding of a layout whose root is a single TextView (view_live_tab): root and label are
 * the same view.
 */
package app.common;

import android.widget.TextView;

public final class TextViewBinding {
    public final TextView root;
    public final TextView label;

    public TextViewBinding(TextView root, TextView label) {
        this.root = root;
        this.label = label;
    }
}

/*
 * The main screen's binding under the name MainStatusController reads it by; MainBinding holds the
 * views and builds this class.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

public final class ActivityMainBinding extends MainBinding {

    ActivityMainBinding(FrameLayout root, View[] views) {
        super(root, views);
    }
}

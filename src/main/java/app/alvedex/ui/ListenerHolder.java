/*
 * Holds a copy-on-write list of cancellables beside an enabled flag, a kind tag and an owner. Each
 * owner-taking constructor sets all three: kind 0 starts enabled and kind 1 starts disabled.
 */
package app.alvedex.ui;

import com.calretec.jptv.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerHolder {
    public final CopyOnWriteArrayList cancellables;
    public boolean enabled;
    public int kind;
    public Object owner;
    public b2.f_2 enabledChangedCallback;
    public ListenerHolder(boolean enabled) {
        this.enabled = enabled;
        this.cancellables = new CopyOnWriteArrayList();
    }

    public ListenerHolder(N.s_2 host) {
        this(false);
        this.kind = 1;
        this.owner = host;
    }

    public ListenerHolder(MainActivity mainActivity) {
        this(true);
        this.kind = 0;
        this.owner = mainActivity;
    }
}

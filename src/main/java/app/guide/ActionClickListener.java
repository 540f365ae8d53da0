/*
 * Routes a view click to one of six actions chosen by kind, casting first and second to the types
 * that action needs, so callers must pair kind with matching objects. Kind 0 changes a
 * TabAdapter's selected tab, and 1 hands a ChannelItem to a ChannelAdapter's onItemPlay. Kind 2
 * cancels and resets an UpdateDialog's install state before dismissing a dialog, and 3 dismisses a
 * dialog and shows a LoginDialog. Kind 4 and any other value dismiss a dialog and run
 * MainTask.invoke().
 */
package app.guide;

import android.app.Dialog;
import android.view.View;

import app.channels.ChannelItem;
import app.alvedex.ui.MainTask;
import app.views.LoginDialog;


import java.util.List;

import kotlinx.coroutines.Job;

public final class ActionClickListener implements View.OnClickListener {

    public final int kind;

    public final Object first;

    public final Object second;

    /**
     * Argument order is (first, kind, second): first is the object acted on and second is the
     * value or dialog it needs. A mismatch fails with ClassCastException on click.
     */
    public ActionClickListener(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Object arg = this.second;
        Object target = this.first;
        switch (i) {
            case 0:
                TabAdapter tabAdapter = (TabAdapter) target;
                String tab = (String) arg;
                // The old and new positions are notified only when areEqual does not match the
                // tapped tab with selectedTab. Both indices are looked up before selectedTab is
                // replaced.
                if (!kotlin.jvm.internal.Intrinsics.areEqual(tabAdapter.selectedTab, tab)) {
                    String previousTab = tabAdapter.selectedTab;
                    List tabs = tabAdapter.tabs;
                    int indexOf = tabs.indexOf(previousTab);
                    int indexOf2 = tabs.indexOf(tab);
                    tabAdapter.selectedTab = tab;
                    // indexOf gives -1 for a tab not in tabs, so such a position is skipped rather
                    // than passed to notifyItemChanged.
                    if (indexOf >= 0) {
                        tabAdapter.notifyItemChanged(indexOf);
                    }
                    if (indexOf2 >= 0) {
                        tabAdapter.notifyItemChanged(indexOf2);
                    }
                }
                // Runs on every tap, even when the tab was already selected.
                tabAdapter.listener.invoke(tab);
                return;
            case 1:
                ((ChannelAdapter) target).onItemPlay.invoke((ChannelItem) arg);
                return;
            case 2:
                UpdateDialog updateDialog = (UpdateDialog) target;
                Job installTask = updateDialog.installTask;
                // installTask is null when no download was started; otherwise cancel(null) is called on
                // it before the dialog's state flags are cleared.
                if (installTask != null) {
                    installTask.cancel((java.util.concurrent.CancellationException) null);
                }
                updateDialog.release = null;
                updateDialog.mandatory = false;
                updateDialog.unknownSourcesRequested = false;
                updateDialog.installSucceeded = false;
                ((Dialog) arg).dismiss();
                return;
            case 3:
                ((Dialog) target).dismiss();
                ((LoginDialog) arg).showDialog();
                return;
            case 4:
                ((Dialog) target).dismiss();
                ((MainTask) arg).invoke();
                return;
            default:
                ((Dialog) target).dismiss();
                ((MainTask) arg).invoke();
                return;
        }
    }
}

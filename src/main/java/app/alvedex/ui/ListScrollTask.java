/*
 * Moves focus, and for one id also scrolls, within the category and channel lists of
 * MainActivity's side panel, with the id given at construction picking the step that runs. Any id
 * other than 0, 1 or 2 scrolls the channel list and then posts id 1. Id 1 tries to focus the row
 * and, if that fails, posts id 2 after 50 ms. Id 0 works on the category list alone.
 */
package app.alvedex.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.calretec.jptv.MainActivity;

import androidx.recyclerview.widget.RecyclerView;

// Focus and scroll steps for the side panel lists, chosen by id
public final class ListScrollTask implements Runnable {
    public final int id;
    public final MainActivity activity;
    public final int position;

    public ListScrollTask(MainActivity activity, int position, int id) {
        this.id = id;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0: {
                // Focus goes to the view of the holder found for the position. With no
                // holder or no view, the first attached child of the category list gets focus
                // instead, and if there is none nothing happens.
                RecyclerView.ViewHolder holder = this.activity.binding.categoryList.findViewHolderForAdapterPosition(this.position);
                if (holder != null) {
                    View view = holder.itemView;
                    if (view != null) {
                        MainActivity.requestFocusCompat(view);
                        break;
                    }
                }
                View view = this.activity.binding.categoryList.getChildAt(0);
                if (view != null) {
                    MainActivity.requestFocusCompat(view);
                    break;
                }
                break;
            }
            case 1: {
                RecyclerView.ViewHolder holder = this.activity.binding.channelList.findViewHolderForAdapterPosition(this.position);
                if (holder != null) {
                    View view = holder.itemView;
                    if (MainActivity.requestFocusCompat(view)) break;
                    // Retry once the list has laid out the row
                    this.activity.binding.channelList.postDelayed(new ListScrollTask(this.activity, this.position, 2), 50L);
                    break;
                }
                // Without a holder for the position there is no delayed retry, and the activity's
                // scrollCategoryIntoView runs instead.
                this.activity.scrollCategoryIntoView();
                break;
            }
            case 2: {
                // The delayed retry gives up if the side panel was closed or the channel list
                // stopped being VISIBLE (0) during the 50 ms, and it never schedules a further
                // retry.
                if (!this.activity.sidePanelVisible || this.activity.binding.channelList.getVisibility() != View.VISIBLE) break;
                RecyclerView.ViewHolder holder = this.activity.binding.channelList.findViewHolderForAdapterPosition(this.position);
                if (holder == null) break;
                View view = holder.itemView;
                if (view != null) {
                    MainActivity.requestFocusCompat(view);
                }
                break;
            }
            default: {
                RecyclerView.LayoutManager layoutManager = this.activity.binding.channelList.getLayoutManager();
                LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager)layoutManager : null;
                if (linearLayoutManager != null) {
                    MainActivity mainActivity = this.activity;
                    int offset = mainActivity.dpToPx(100);
                    // Queue a scroll to the position with an offset and relayout
                    linearLayoutManager.scrollToPositionWithOffset(this.position, offset);
                }
                // The focus step is posted even when the layout manager is not a
                // LinearLayoutManager, so focus is still tried without the scroll.
                this.activity.binding.channelList.post(new ListScrollTask(this.activity, this.position, 1));
            }
        }
    }
}

/*
 * Resumption state for MainActivity.fetchChannelList: invokeSuspend stores the resumed value in result, sets
 * the top bit of label, and calls fetchChannelList again with false and itself, so the load
 * continues where it stopped.
 */
package app.alvedex.ui;

import com.calretec.jptv.MainActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadChannelsContinuation extends ContinuationImpl {
    public MainActivity activityHolder;
    public String savedText;
    public Object result;
    public int label;
    public final MainActivity activity;

    public LoadChannelsContinuation(MainActivity mainActivity, ContinuationImpl completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return MainActivity.fetchChannelList(this.activity, false, this);
    }
}

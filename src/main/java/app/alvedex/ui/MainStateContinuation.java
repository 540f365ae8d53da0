/*
 * Resumption state for MainActivity.refreshVipStatus: invokeSuspend stores the resumed value in result, sets
 * the top bit of label, and calls refreshVipStatus again with itself so it continues from its
 * saved step.
 */
package app.alvedex.ui;

import com.calretec.jptv.MainActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MainStateContinuation extends ContinuationImpl {
    public MainActivity activityHolder;
    public Object result;
    public int label;
    public final MainActivity activity;

    public MainStateContinuation(MainActivity mainActivity, ContinuationImpl completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return MainActivity.refreshVipStatus(this.activity, this);
    }
}

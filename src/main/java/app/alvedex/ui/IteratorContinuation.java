/*
 * Resumption state for MainActivity.loadEpgData, which also keeps an Iterator field: invokeSuspend stores the
 * resumed value in result, sets the top bit of label, and calls loadEpgData again with itself to
 * continue.
 */
package app.alvedex.ui;

import com.calretec.jptv.MainActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;

public final class IteratorContinuation extends ContinuationImpl {
    public MainActivity activityHolder;
    public Iterator iterator;
    public Object result;
    public int label;
    public final MainActivity activity;

    public IteratorContinuation(MainActivity mainActivity, ContinuationImpl completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return MainActivity.loadEpgData(this.activity, this);
    }
}

/*
 * Matches the weak view references whose view has been collected, so AmbientBlur can drop them.
 */
package app.update;

import android.view.View;

import java.lang.ref.WeakReference;

import kotlin.jvm.functions.Function1;

public final class StaleViewFilter implements Function1<WeakReference<View>, Boolean> {
    @Override
    public Boolean invoke(WeakReference<View> reference) {
        return reference.get() == null;
    }
}

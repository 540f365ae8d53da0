/*
 * Turns media load notifications into event objects and fans each one out to a shared listener
 * list. The four load methods pack their arguments into a w_2 record and wrap it in an event, and
 * all of them go through dispatch. dispatch hands the same event to every listener via y_2.O,
 * using that listener's a and b fields.
 */
package drm.session;

import R.o_2;

import U.d_2;
import U.n_2;
import U.y_2;

import j0.A_2;
import j0.C_2;
import j0.D_2;
import j0.r_2;
import j0.w_2;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventDispatcher {
    /**
     * The list is shared with whoever passed it in, so listeners registered elsewhere are seen
     * here. Copy-on-write iteration walks a snapshot, so adding or removing listeners during
     * dispatch cannot disturb the loop.
     */
    public final CopyOnWriteArrayList<D_2> listeners;
    public final int eventType;
    public final A_2 info;

    public EventDispatcher(CopyOnWriteArrayList<D_2> listeners, int eventType, A_2 info) {
        this.listeners = listeners;
        this.eventType = eventType;
        this.info = info;
    }

    // Posts the event to every registered listener on its own handler.
    public final void dispatch(d_2 event) {
        Iterator<D_2> it = this.listeners.iterator();
        while (it.hasNext()) {
            D_2 next = it.next();
            // A new n_2 wrapper is built for each listener, but every wrapper holds the same event
            // instance.
            y_2.O(next.a, new n_2(event, 10, next.b));
        }
    }

    public final void loadCanceled(r_2 eventInfo, int dataType, int trackType, o_2 trackFormat, int selectionReason, Object selectionData, long mediaStartTime, long mediaEndTime) {
        // Start and end times go through y_2.W before being stored. The last C_2 argument picks
        // the kind: 0 for started, 1 for completed, 2 for canceled.
        dispatch(new C_2(this, eventInfo, new w_2(dataType, trackType, trackFormat, selectionReason, selectionData, y_2.W(mediaStartTime), y_2.W(mediaEndTime)), 2));
    }

    public final void loadCompleted(r_2 eventInfo, int dataType, int trackType, o_2 trackFormat, int selectionReason, Object selectionData, long mediaStartTime, long mediaEndTime) {
        dispatch(new C_2(this, eventInfo, new w_2(dataType, trackType, trackFormat, selectionReason, selectionData, y_2.W(mediaStartTime), y_2.W(mediaEndTime)), 1));
    }

    public final void loadError(r_2 eventInfo, int dataType, int trackType, o_2 trackFormat, int selectionReason, Object selectionData, long mediaStartTime, long mediaEndTime, IOException error, boolean wasCanceled) {
        // Errors use a separate event class, a0.f_2, which also carries the exception and the
        // wasCanceled flag.
        dispatch(new a0.f_2(this, eventInfo, new w_2(dataType, trackType, trackFormat, selectionReason, selectionData, y_2.W(mediaStartTime), y_2.W(mediaEndTime)), error, wasCanceled));
    }

    public final void loadStarted(r_2 eventInfo, int dataType, int trackType, o_2 trackFormat, int selectionReason, Object selectionData, long mediaStartTime, long mediaEndTime) {
        dispatch(new C_2(this, eventInfo, new w_2(dataType, trackType, trackFormat, selectionReason, selectionData, y_2.W(mediaStartTime), y_2.W(mediaEndTime)), 0));
    }
}

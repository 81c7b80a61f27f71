// Stand-in for the device maker's framework class android.view.ActiveTouchTracker; only the
// members the app calls.
package android.view;

import android.content.Context;

/**
 * Takes over an activity's dispatchTouchEvent. A stock phone does no extra touch tracking, so each
 * event is handed straight back to the listener's normal dispatch (onSuperDispatchTouchEvent),
 * whether or not it is part of a pinch; the listener handles the pinch itself.
 */
public class ActiveTouchTracker {

    public interface Listener {
        boolean onSuperDispatchTouchEvent(MotionEvent ev);
    }

    private Listener mListener;

    public ActiveTouchTracker(Context context) {
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return dispatchTouchEvent(ev, false);
    }

    public boolean dispatchTouchEvent(MotionEvent ev, boolean isPinch) {
        return mListener != null && mListener.onSuperDispatchTouchEvent(ev);
    }
}

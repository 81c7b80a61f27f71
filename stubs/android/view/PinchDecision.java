// Stand-in for the device maker's framework class android.view.PinchDecision; only the members the
// app calls.
package android.view;

import android.content.Context;

/** Decides whether a touch is a pinch: two fingers on the screen. */
public class PinchDecision {

    public PinchDecision(Context context) {
    }

    public boolean isAvailable(MotionEvent ev) {
        return ev.getPointerCount() == 2;
    }
}

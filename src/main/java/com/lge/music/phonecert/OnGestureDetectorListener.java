/*
 * Callback contract for GestureDetector, carrying a shake or tap gesture code.
 */
package com.lge.music.phonecert;

public interface OnGestureDetectorListener {
    public final static int GESTUTRE_TYPE_SHAKE = 0;
    public final static int GESTUTRE_TYPE_TAP = 1;

    public void onGestureEvent(int gestureType);
}

// Stand-in for the device maker's framework class com.lge.view.WindowManagerHelper; only the
// members the app calls.
package com.lge.view;

import android.view.WindowInsets;

public class WindowManagerHelper {

    /**
     * Which system bars a display shows, as a WindowInsets.Type mask. A stock phone shows the status
     * and navigation bars on its displays (immersive mode is tracked by the app itself), so the
     * answer is never 0; the player builds its sliding animators only on a non-zero state.
     */
    public static int getSystemBarShownState(int displayId) {
        return WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
    }
}

package com.lge.music.ui.pinchview;

import android.view.ViewGroup;

/**
 * A list fragment whose rows follow the pinch font scale. The host activity redraws it after a
 * scale change, puts the font guide into its root view and gives it focus.
 */
public interface PinchableFragment {
    void invalidateFragment();

    ViewGroup getRootView();

    void requestFocus();
}

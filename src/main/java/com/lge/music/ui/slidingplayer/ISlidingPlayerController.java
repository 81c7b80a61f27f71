/*
 * Controls a sliding-up player panel: it gets slide callbacks, sets or reads the panel state
 * (optionally with a duration), turns touch on or off, and takes views for scroll handling.
 */
package com.lge.music.ui.slidingplayer;

import android.view.View;

public interface ISlidingPlayerController extends SlidingUpPanelLayout.PanelSlideListener {
    void setScrollBlockedView(View view);
    void setLandscapeScrollableView(View view);
    void setPanelState(SlidingUpPanelLayout.PanelState state);
    void setPanelState(SlidingUpPanelLayout.PanelState state, int duration);
    SlidingUpPanelLayout.PanelState getPanelState();
    void setTouchEnabled(boolean enable);
}

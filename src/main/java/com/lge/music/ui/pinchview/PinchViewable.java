package com.lge.music.ui.pinchview;

/**
 * A list view that can scroll to the position picked in the pinch index view.
 */
public interface PinchViewable {
    void setSelectionByPinchOut(int position);
}

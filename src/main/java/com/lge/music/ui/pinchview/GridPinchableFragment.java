package com.lge.music.ui.pinchview;

/**
 * A pinchable fragment that can show a grid. A pinch in grid mode changes the grid font scale,
 * and the column count is worked out again from it.
 */
public interface GridPinchableFragment extends PinchableFragment {
    boolean isGridMode();

    void updateGridColumnCount();
}

package com.lge.music.ui.pinchview.animation;

/**
 * Lets the font guide overlay turn elevation off while it is shown and back on when it hides.
 */
public interface IElevationControl {
    /**
     * disable elevation of action bar
     */
    void disableElavation();

    /**
     * enable elevation of action bar
     */
    void enableElavation();
}

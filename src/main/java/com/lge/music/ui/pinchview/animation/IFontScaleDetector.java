package com.lge.music.ui.pinchview.animation;

import android.view.MotionEvent;

/**
 * Wraps a scale gesture detector for font pinch-to-zoom.
 */
public interface IFontScaleDetector {
    /**
     * pass motion event to the scale gesture detector
     * @param event
     * @return
     */
    boolean onTouchEvent(MotionEvent event);
    
    /**
     * set maximum and minimum scale size
     * @param minimum minimum size of font scale
     * @param maximum maxium size of font scale
     */
    void setScaleBound(float minimum, float maximum);
}

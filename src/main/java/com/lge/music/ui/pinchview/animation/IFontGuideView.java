package com.lge.music.ui.pinchview.animation;

/**
 * Pinch-guide popup driven by FontScaleListener during a scale gesture.
 */
public interface IFontGuideView {
    
    /**
     * set scale of pinch-guide popup view
     * @param scale
     */
    void setScale(float scale);
    
    /**
     * set font size of pinch-guide popup
     * @param sizeScale scale size
     */
    void setTextSize(float sizeScale);
    
    /**
     * update popup text
     * @param zoom
     */
    void updateZoomText(int zoom);
    
    /**
     * update visibility of pinch-guide popup
     * @param visibility
     * @param callback callback for elevation control
     * @return true if field condition is changed
     */
    boolean updateFontGuideVisibility(boolean visibility, IElevationControl callback);
}

package com.lge.music.ui.pinchview.animation;

import android.view.ViewGroup;

/**
 * The manager is also the elevation callback given to the guide view. FontScaleListener sends a
 * broadcast through it when it is a Context.
 */
public interface IFontManager extends IElevationControl {

    /**
     * set font scale to manager
     * @param fontScale scale size
     */
    void setFontScale(int fontScale);
    
    /**
     * retrieve value of font scale 
     * @return
     */
    int getFontScale();
    
    /**
     * callback on scale end
     */
    void onScaleEnd();
    
    /**
     * callback on frgment load is completed
     */
    void onFragmentLoadComplete();
    
    /**
     * callback when pinch detector track event in separate view. so, all component should be resized
     * @param viewName name of view
     * @param isResized
     */
    void onViewStatusChanged(String viewName, boolean isResized);
    
    /**
     * retrieve background view to listen gesture event
     * @return corresponding view(it should be complex view for getBackgroundView API)
     */
    ViewGroup getBackgroundView();
}

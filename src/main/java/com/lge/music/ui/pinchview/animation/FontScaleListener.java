/*
 * Turns pinch gestures into a font scale held as a percentage by the font manager. On begin it
 * shows the guide and displays the stored percentage. While pinching it shows the live percentage
 * and scales the guide box by the raw gesture factor. On end it multiplies the stored scale by
 * that factor, saves it, resets and hides the guide, and sends a broadcast.
 */
package com.lge.music.ui.pinchview.animation;

import android.content.Context;
import android.content.Intent;

import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;

/**
 * Font scale listener for pinch-to-zoom action
 */
public class FontScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    /**
     * Factor reported for the current gesture, relative to its start; reset to 1 on each begin.
     */
    private float mScaleFactor = 1.f;
    /**
     * Committed scale as a fraction, e.g. 1.2 for 120 percent; only changed when a gesture ends.
     */
    private float mCurrentScale = 1f;

    IFontManager mFontManager;

    IFontGuideView mFontGuideView;

    public FontScaleListener(IFontManager fontManager,
            IFontGuideView fontGuideView) {

        mFontManager = fontManager;
        mFontGuideView = fontGuideView;
        mCurrentScale = mFontManager.getFontScale() / 100f;
        mFontGuideView.setTextSize(mCurrentScale);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        final float factor = detector.getScaleFactor();
        mScaleFactor = factor;

        // Example: committed scale 1.2 and gesture factor 1.25 give 1.5, so the guide reads 150%.
        float scaleFactor = mScaleFactor * mCurrentScale;
        
        mFontGuideView.updateZoomText(Math.round(scaleFactor * 100));
        mFontGuideView.setScale(mScaleFactor);
        
        return super.onScale(detector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        detector.setCurrentScale(mCurrentScale);
        mScaleFactor = 1.f;
        final boolean visibility = mFontGuideView.updateFontGuideVisibility(true, mFontManager);
        mFontGuideView.updateZoomText(mFontManager.getFontScale());
        
        // The box is scaled to the stored fraction only when the guide was not already showing.
        if (visibility) {
            mFontGuideView.setScale(mFontManager.getFontScale()
                    / 100f);
        }

        return super.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Committing the factor here means the next gesture starts from the new scale, e.g. 1.2
        // times 1.25 is stored as 150.
        mCurrentScale *= mScaleFactor;
        detector.setCurrentScale(mCurrentScale);
        
        mFontManager.setFontScale(Math.round((mCurrentScale * 100)));
        mFontGuideView.updateZoomText(Math.round((mCurrentScale * 100)));
        // The box scale goes back to 1 while its text is resized instead, so the guide shows the
        // new size at its normal scale.
        mFontGuideView.setScale(1f);
        mFontGuideView.setTextSize(mCurrentScale);
        
        mFontGuideView.updateFontGuideVisibility(false, mFontManager);
        mFontManager.onScaleEnd();
        super.onScaleEnd(detector);

        ELog.d("send com.lge.music.FONT_SCALE_CHANGED");
        Intent intent = new Intent();
        intent.setAction("com.lge.music.FONT_SCALE_CHANGED");
        // Uses the detector's context when it has one; otherwise it falls back to the font
        // manager, but only if that manager is itself a Context.
        if(detector.getContext() != null) {
            ELog.d("detector context");
            detector.getContext().sendBroadcast(intent);
        } else if (mFontManager instanceof Context) {
            ELog.d("fontmanager context");
            ((Context) mFontManager).sendBroadcast(intent);
        }

        LDBUtils.sendLog(detector.getContext(), "Music_Action_Pinch");
    }
}

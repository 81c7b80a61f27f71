package com.lge.music.ui.pinchview.animation;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Font pinch detector built on the platform's ScaleGestureDetector. Unlike the platform one, its
 * scale factor is measured from the start of the gesture, and it is bounded so that the current
 * scale (set by the listener through setCurrentScale) times the factor stays within the bounds.
 */
public class ScaleGestureDetector implements IFontScaleDetector {

    public interface OnScaleGestureListener {
        boolean onScale(ScaleGestureDetector detector);

        boolean onScaleBegin(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);
    }

    public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {

        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    private final Context mContext;
    private final OnScaleGestureListener mListener;
    private final android.view.ScaleGestureDetector mDetector;

    private float mBeginSpan;
    private float mScaleFactor = 1f;
    private float mCurrentScale = 1f;
    private float mMinScale = 0f;
    private float mMaxScale = Float.MAX_VALUE;

    public ScaleGestureDetector(Context context, OnScaleGestureListener listener) {
        mContext = context;
        mListener = listener;
        mDetector = new android.view.ScaleGestureDetector(context,
                new android.view.ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public boolean onScaleBegin(android.view.ScaleGestureDetector detector) {
                        mBeginSpan = detector.getCurrentSpan();
                        mScaleFactor = 1f;
                        return mListener.onScaleBegin(ScaleGestureDetector.this);
                    }

                    @Override
                    public boolean onScale(android.view.ScaleGestureDetector detector) {
                        if (mBeginSpan > 0) {
                            mScaleFactor = detector.getCurrentSpan() / mBeginSpan;
                        }
                        mListener.onScale(ScaleGestureDetector.this);
                        return true;
                    }

                    @Override
                    public void onScaleEnd(android.view.ScaleGestureDetector detector) {
                        mListener.onScaleEnd(ScaleGestureDetector.this);
                    }
                });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    /**
     * Every caller passes the maximum first and the minimum second, e.g. (getMaxFontScale(),
     * 0.78f), although IFontScaleDetector names the parameters the other way round.
     */
    @Override
    public void setScaleBound(float maxScale, float minScale) {
        mMaxScale = maxScale;
        mMinScale = minScale;
    }

    /**
     * The factor since the gesture began, bounded so that it keeps the current scale within the
     * scale bounds.
     */
    public float getScaleFactor() {
        float scale = mCurrentScale * mScaleFactor;

        if (scale > mMaxScale) {
            return mMaxScale / mCurrentScale;
        }

        if (scale < mMinScale) {
            return mMinScale / mCurrentScale;
        }

        return mScaleFactor;
    }

    public void setCurrentScale(float currentScale) {
        mCurrentScale = currentScale;
    }

    public Context getContext() {
        return mContext;
    }
}

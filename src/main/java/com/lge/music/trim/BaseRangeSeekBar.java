package com.lge.music.trim;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * A seek bar over the int range [mAbsoluteMinValue, mAbsoluteMaxValue]. Subclasses keep their
 * thumbs as normalized values in [0,1] and use the conversions here between values, normalized
 * values and x positions. The track runs from mSidePadding to the width minus mSidePadding.
 */
public abstract class BaseRangeSeekBar extends View {

    protected Context mContext;
    protected Resources mResource;

    protected int mAbsoluteMinValue;
    protected int mAbsoluteMaxValue;

    /**
     * The thumb bitmaps of the subclass; they are recycled when the view leaves its window.
     */
    protected List<Bitmap> mBitmapArr = new ArrayList<Bitmap>();

    protected float mSidePadding;

    protected float mDownMotionX;
    protected float mDownMotionY;
    protected float mPreviousSeekPosX;

    protected int mTouchScaleSlop;

    public BaseRangeSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public BaseRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseRangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        mContext = context;
        mResource = context.getResources();
        mTouchScaleSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRange(int min, int max) {
        mAbsoluteMinValue = min;
        mAbsoluteMaxValue = max;
    }

    /**
     * Resets the range to [0, progressSize].
     */
    protected void clear(int progressSize) {
        setRange(0, progressSize);
        invalidate();
    }

    protected double getValueToNormalize(int value) {
        return (double) (value - mAbsoluteMinValue) / (mAbsoluteMaxValue - mAbsoluteMinValue);
    }

    protected int normalizedToValue(double normalized) {
        return (int) Math.round(mAbsoluteMinValue + normalized * (mAbsoluteMaxValue - mAbsoluteMinValue));
    }

    protected float normalizedToScreen(double normalizedCoord) {
        return (float) (mSidePadding + normalizedCoord * (getWidth() - 2 * mSidePadding));
    }

    /**
     * With clamp the result is kept in [0,1]; without it a touch beyond the track ends gives a
     * value below 0 or above 1.
     */
    protected double screenToNormalized(float screenCoord, boolean clamp) {
        float trackWidth = getWidth() - 2 * mSidePadding;
        if (trackWidth <= 0) {
            return 0d;
        }
        double result = (screenCoord - mSidePadding) / trackWidth;
        if (clamp) {
            result = Math.min(1d, Math.max(0d, result));
        }
        return result;
    }

    /**
     * True when touchX lies within half of thumbWidth of the thumb's x position.
     */
    protected boolean isInThumbRange(float touchX, double normalizedThumbValue, float thumbWidth) {
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= thumbWidth / 2;
    }

    /**
     * Keeps the parents (e.g. a scrolling list) from taking over the drag.
     */
    protected void attemptClaimDrag() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (Bitmap bitmap : mBitmapArr) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        mBitmapArr.clear();
    }
}

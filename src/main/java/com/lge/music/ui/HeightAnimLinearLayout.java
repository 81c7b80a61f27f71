/*
 * Lets a linear layout be measured at a chosen fraction of a stored reference height, so a caller
 * can animate its height by calling setOriginHeight once and then setHeightFraction repeatedly.
 */
package com.lge.music.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HeightAnimLinearLayout extends LinearLayout {

    private int mOriginHeight;
    private float mHeightFraction;

    public HeightAnimLinearLayout(Context context) {
        super(context);
    }

    public HeightAnimLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeightAnimLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // While the origin height is zero, measuring is unchanged. Once it is set, the height spec
        // is rebuilt as fraction times origin, keeping the parent's mode. Example: origin 400 with
        // fraction 0.25 gives 100. A fraction never set stays 0 and gives height 0.
        if (mOriginHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            final int height =
                    MeasureSpec.makeMeasureSpec(Math.round(mHeightFraction * mOriginHeight),
                            MeasureSpec.getMode(heightMeasureSpec));
            super.onMeasure(widthMeasureSpec, height);
        }
    }

    public void setOriginHeight(int height) {
        mOriginHeight = height;
    }

    public int getOriginHeight() {
        return mOriginHeight;
    }

    /**
     * A relayout is required because the fraction only takes effect inside onMeasure.
     */
    public void setHeightFraction(float f) {
        mHeightFraction = f;
        requestLayout();
        invalidate();
    }
}

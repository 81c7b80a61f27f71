/*
 * List row layout whose measured size can be scaled for select-mode and removal animations. A
 * horizontal fraction widens the row by that share of the check box area (start margin plus check
 * box size), and a height fraction shrinks its measured height, which RecyclerListAnimator drives
 * through the heightFraction property. Child views and dimensions are looked up once in
 * onFinishInflate.
 */
package com.lge.music.ui.common.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.lge.music.R;
import com.lge.music.ui.selectmode.ISelectModeAnimationCallbackForRow;
import com.lge.music.util.ELog;

public class ListItemView extends RelativeLayout implements ISelectModeAnimationCallbackForRow {
    /**
     * ObjectAnimator resolves this property name to setHeightFraction.
     */
    public static final String HEIGHT_FRACTION = "heightFraction";
    private View mBodyContents;
    private CheckBox mCheckbox;
    private float mHeightFraction = 1F;
    /**
     * Width from the last measure with the x fraction at 0 or ±1; -1 until the first such pass.
     */
    private int mWidth = -1;
    private float mXFraction = 0f;
    private float mMarginStart;
    private CheckBox mDummyCheckbox;
    private float mCheckboxWidth;
    private float mCheckboxLayoutSize;

    public ListItemView(Context context) {
        super(context);
    }

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBodyContents = this.findViewById(R.id.body_contents);
        mCheckbox = this.findViewById(R.id.check);
        mDummyCheckbox = this.findViewById(R.id.checkbox_dummy);
        mMarginStart = getResources().getDimension(R.dimen.checkbox_margin_start);
        mCheckboxWidth = getResources().getDimension(R.dimen.list_item_checkbox_size);
        mCheckboxLayoutSize = mMarginStart + mCheckboxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        float abs = Math.abs(mXFraction);
        // At rest the row measures normally and records its width; in between it is forced to that
        // width plus the fraction of the check area, so width 1000, area 60 and fraction -0.5 give
        // exactly 1030, as the sign is ignored.
        if ((Float.compare(abs, 0f) == 0) || (Float.compare(abs, 1f) == 0)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            mWidth = getMeasuredWidth();
        } else {
            super.onMeasure(MeasureSpec.makeMeasureSpec(mWidth + Math.round(abs * mCheckboxLayoutSize), MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        int height;
        // The height is scaled after normal measuring: 0.5 on a 120 px row gives 60, and 0
        // collapses it.
        if (mHeightFraction != 1f) {
            height = Math.round(mHeightFraction * getMeasuredHeight());
        } else {
            height = getMeasuredHeight();
        }

        setMeasuredDimension(getMeasuredWidth(), height);
    }

    public void setHeightFraction(float fraction) {
        mHeightFraction = fraction;
        // requestLayout makes onMeasure apply the new fraction; invalidate redraws.
        requestLayout();
        invalidate();
    }

    /**
     * @param fraction might be -1f ~ 1f
     */
    @Override
    public void setXFraction(float fraction, boolean meauserFlag) {
        mXFraction = fraction;

        // When meauserFlag is false the fraction is only stored and takes effect at the next
        // measure pass.
        if (meauserFlag) {
            requestLayout();
        }
    }

    @Override
    public CheckBox getCheckbox() {
        // Looks the check box up again if it was not found at inflation; the result can still be
        // null.
        if (mCheckbox == null) {
            ELog.d("checkbox is null");
            mCheckbox = this.findViewById(R.id.check);
        }
        return mCheckbox;
    }

    @Override
    public CheckBox getDummyCheckbox() {
        return mDummyCheckbox;
    }

    @Override
    public View getView() {
        return mBodyContents;
    }

    @Override
    public float getCheckboxLayoutSize() {
        return mCheckboxLayoutSize;
    }
}

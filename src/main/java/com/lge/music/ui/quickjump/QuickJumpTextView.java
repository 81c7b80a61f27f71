/*
 * Shows one letter of the quick-jump bar and reports touches on it to its listener. Each down,
 * move or up is classified by its height within the letter: the top quarter selects the previous
 * letter, the bottom quarter the next one, and the middle the letter itself. The touch state and
 * last action are kept for the parent layout, which reads them to decide when to move the gesture
 * to another letter. A click selects the letter itself and then hides the bar.
 */
package com.lge.music.ui.quickjump;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lge.music.util.ELog;

public class QuickJumpTextView extends TextView implements
        android.view.View.OnClickListener {
    /**
     * Boundaries of the top and bottom quarters, recomputed on every size change. They stay zero
     * until the first layout.
     */
    private float[] mRangeArr = new float[2];
    private OnQuickJumpListener mOnQuickJumpListener;
    private int mAction;
    private boolean mIsTouched;

    private static final int PREVIOUS_RANGE = 0;
    private static final int NEXT_RANGE = 1;
    private static final float DIVIDE_VALUE = 4f;

    public QuickJumpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnQuickJumpListener(OnQuickJumpListener onQuickJumpListener) {
        mOnQuickJumpListener = onQuickJumpListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the bar is inactive, the default TextView handling runs, which is where clicks
        // come from.
        if (!mOnQuickJumpListener.isActive()) {
            return super.onTouchEvent(event);
        }
        mAction = event.getAction();
        if (mAction == MotionEvent.ACTION_DOWN
                || mAction == MotionEvent.ACTION_MOVE
                || mAction == MotionEvent.ACTION_UP) {
            float y = event.getY();
            // A finger outside the view is still reported to the listener, but marks the view
            // untouched so the parent can move the gesture to another letter.
            if (y < 0 || y > getHeight()) {
                mIsTouched = false;
            } else {
                mIsTouched = true;
            }
            if (mOnQuickJumpListener != null) {
                int selectedType = getSelectedType(y);
                mOnQuickJumpListener.onSelected(this, selectedType, false);
            }
        } else {
            // Other actions, such as cancel, clear the touched flag without notifying the
            // listener.
            mIsTouched = false;
        }
        // Consuming every event keeps this view as the touch target, so it receives the following
        // moves.
        return true;
    }

    @Override
    public void onClick(View v) {
        ELog.d();
        if (mOnQuickJumpListener != null) {
            // A click always selects the tapped letter itself.
            int selectedType = QuickJumpScrollTextLayout.CURRENT_INITIAL;
            mOnQuickJumpListener.onSelected(this, selectedType, true);
            mOnQuickJumpListener.onHide();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        divideLayout();
    }

    public boolean isTouched() {
        return mIsTouched;
    }

    public int getAction() {
        return mAction;
    }

    public interface OnQuickJumpListener {
        public boolean isActive();

        public void onSelected(QuickJumpTextView child, int selectedType,
                boolean isClick);

        public void onHide();
    }

    /**
     * With height 40 the boundaries are 10 and 30: y 8 gives PREV_INITIAL, y 20 gives
     * CURRENT_INITIAL and y 30 gives NEXT_INITIAL.
     */
    public int getSelectedType(float y) {
        if (y <= mRangeArr[PREVIOUS_RANGE]) {
            return QuickJumpScrollTextLayout.PREV_INITIAL;
        } else if (mRangeArr[NEXT_RANGE] <= y) {
            return QuickJumpScrollTextLayout.NEXT_INITIAL;
        } else {
            return QuickJumpScrollTextLayout.CURRENT_INITIAL;
        }
    }

    void divideLayout() {
        float toDivide = (int) getHeight() / DIVIDE_VALUE;
        mRangeArr[PREVIOUS_RANGE] = toDivide;
        mRangeArr[NEXT_RANGE] = mRangeArr[PREVIOUS_RANGE] * (DIVIDE_VALUE - 1);
    }
}

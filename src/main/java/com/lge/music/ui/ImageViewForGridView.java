/*
 * Image view that plays a shrink-and-settle scale animation when checked and a grow-back animation
 * when unchecked. Both animator sets are built once in the constructor and drive this view's
 * scaleX and scaleY. Each start method first ends the opposite set if it is running, so the two
 * never drive the same properties at once.
 */
package com.lge.music.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewForGridView extends ImageView {

    private static final int ANIM_DURATION = 200;
    private AnimatorSet mCheckedAnimator;
    private AnimatorSet mUnCheckedAnimator;

    public ImageViewForGridView(Context context) {
        this(context, null);
    }

    public ImageViewForGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewForGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimator();
    }

    /**
     * Checked: scale falls from 1 to 0.75, then the delayed pair rises from 0.75 to 0.8, leaving
     * the view at 80% size. Unchecked runs from 0.8 back to 1, so it expects the view to be at the
     * checked end state.
     */
    private void initAnimator() {
        mCheckedAnimator = new AnimatorSet();
        ObjectAnimator animScaleX1 = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.75f);
        animScaleX1.setDuration(ANIM_DURATION);
        ObjectAnimator animScaleY1 = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.75f);
        animScaleY1.setDuration(ANIM_DURATION);
        ObjectAnimator animScaleX2 = ObjectAnimator.ofFloat(this, "scaleX", 0.75f, 0.8f);
        animScaleX2.setDuration(ANIM_DURATION);
        animScaleX2.setStartDelay(ANIM_DURATION);
        ObjectAnimator animScaleY2 = ObjectAnimator.ofFloat(this, "scaleY", 0.75f, 0.8f);
        animScaleY2.setDuration(ANIM_DURATION);
        animScaleY2.setStartDelay(ANIM_DURATION);
        mCheckedAnimator.playTogether(animScaleX1, animScaleY1, animScaleX2, animScaleY2);

        mUnCheckedAnimator = new AnimatorSet();
        ObjectAnimator animScaleX3 = ObjectAnimator.ofFloat(this, "scaleX", 0.8f, 1f);
        animScaleX1.setDuration(ANIM_DURATION);
        ObjectAnimator animScaleY3 = ObjectAnimator.ofFloat(this, "scaleY", 0.8f, 1f);
        animScaleY1.setDuration(ANIM_DURATION);
        mUnCheckedAnimator.playTogether(animScaleX3, animScaleY3);

    }

    /**
     * Setting a duration on the set replaces each child's own duration, while the 200 ms start
     * delays stay. With 300, the second stage starts at 200 ms and overlaps the first. Ending the
     * unchecked set first snaps scale to 1, which matches the checked start values.
     */
    public void startCheckedAnimator(int duration) {
        if (mUnCheckedAnimator != null && mUnCheckedAnimator.isRunning()) {
            mUnCheckedAnimator.end();
        }

        if (mCheckedAnimator != null) {
            mCheckedAnimator.setDuration(duration);
            mCheckedAnimator.start();
        }

    }

    public void startUnCheckedAnimator(int duration) {
        // end() snaps scale to 0.8, the value the unchecked animation starts from.
        if (mCheckedAnimator != null && mCheckedAnimator.isRunning()) {
            mCheckedAnimator.end();
        }

        if (mUnCheckedAnimator != null) {
            mUnCheckedAnimator.setDuration(duration);
            mUnCheckedAnimator.start();
        }
    }
}

package com.lge.music.ui.fab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener that remembers whether the current run was cancelled. The same listener is
 * set on every run, so the flag is cleared when a run starts.
 */
public class FabAnimListener extends AnimatorListenerAdapter {
    private boolean mCanceled = false;

    @Override
    public void onAnimationStart(Animator animation) {
        mCanceled = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        mCanceled = true;
    }

    /**
     * True when the run was cancelled; onAnimationEnd follows onAnimationCancel, so it can be read
     * there.
     */
    public boolean isCanceled() {
        return mCanceled;
    }
}

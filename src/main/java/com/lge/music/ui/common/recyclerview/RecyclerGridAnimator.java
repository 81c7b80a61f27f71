/*
 * Item animator for grid lists that fades removed items quickly, adds items instantly and can turn
 * move animations off. setAnimateMove(false) also skips the removal fade. Each finished item
 * animation posts a message to a handler; when it runs and nothing is still animating, the
 * listener from the constructor is told all animations are done.
 */
package com.lge.music.ui.common.recyclerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.util.ELog;

public class RecyclerGridAnimator extends DefaultItemAnimator implements IMusicItemAnimator {
    private final RecyclerView.ItemAnimator.ItemAnimatorFinishedListener mListener;
    private boolean mIsAnimateMove = true;

    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so the animator
     * needs a thread with one; the check runs later, after the current animation pass.
     */
    private Handler mAnimationFinishedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isRunning()) {
                mListener.onAnimationsFinished();
            }
        }
    };

    public RecyclerGridAnimator(RecyclerView.ItemAnimator.ItemAnimatorFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public void setAnimateMove(boolean value) {
        mIsAnimateMove = value;
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder) {
        ELog.d();
        if (mIsAnimateMove) {
            // The fade's end restores the alpha and reports the removal, so the view is detached
            // and recycled.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.itemView, View.ALPHA, 1F, 0F).setDuration(50L);
            objectAnimator.setInterpolator(new DecelerateInterpolator());
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    holder.itemView.setAlpha(1F);
                    dispatchRemoveFinished(holder);
                }
            });
            objectAnimator.start();
        } else {
            // With moves off, removal is reported at once and the item vanishes without a fade.
            dispatchRemoveFinished(holder);
        }
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        ELog.d();
        // Adds are reported finished at once, so new items appear without fading in.
        dispatchAddFinished(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        ELog.d();
        if (mIsAnimateMove) {
            super.animateMove(holder, fromX, fromY, toX, toY);
        } else {
            // The holder is reported finished in place, so it jumps to its new spot.
            dispatchMoveFinished(holder);
        }
        return true;
    }

    @Override
    public void onAnimationFinished(RecyclerView.ViewHolder holder) {
        super.onAnimationFinished(holder);
        // One message per finished holder; several queued messages can each find nothing running
        // and call the listener more than once.
        mAnimationFinishedHandler.sendEmptyMessage(0);
    }
}

/*
 * Item animator for list rows that removes a row by fading it and collapsing its height, while
 * adds happen instantly and moves can be turned off. Durations are all set to 200 ms. Footer
 * holders use DefaultItemAnimator's removal instead. When a collapse ends, alpha and height
 * fraction are restored before the removal is reported, and the constructor's listener is called
 * directly.
 */
package com.lge.music.ui.common.recyclerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.util.ELog;

public class RecyclerListAnimator extends DefaultItemAnimator implements IMusicItemAnimator {
    private final RecyclerView.ItemAnimator.ItemAnimatorFinishedListener mListener;
    private boolean mIsAnimateMove = true;

    public RecyclerListAnimator(RecyclerView.ItemAnimator.ItemAnimatorFinishedListener listener) {
        mListener = listener;
        setAddDuration(200);
        setRemoveDuration(200);
        setMoveDuration(200);
        setChangeDuration(200);
    }

    @Override
    public void setAnimateMove(boolean value) {
        mIsAnimateMove = value;
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        ELog.d();
        dispatchAddFinished(holder);
        return true;
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder) {
        ELog.d();

        // Footer rows take the base class's remove animation and skip the collapse below.
        if (holder instanceof MusicFooterViewHolder) {
            ELog.d("animateRemove for Footer");
            return super.animateRemove(holder);
        }

        ListItemView view;
        // The view found here is still cast to ListItemView when the collapse ends, so
        // list_item_layout has to be a ListItemView.
        try {
            view = (ListItemView) holder.itemView;
        } catch (ClassCastException e) {
            // the row wraps the list item view inside another layout
            view = holder.itemView.findViewById(R.id.list_item_layout);
        }
        final View target = view;

        // The 50 ms fade runs alongside the 200 ms collapse; only the collapse reports start and
        // end.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(target, View.ALPHA, 1F, 0F).setDuration(50L);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAnimator.start();


        // ObjectAnimator applies each value through ListItemView.setHeightFraction, shrinking the
        // measured height every frame.
        ObjectAnimator heightAnimator = ObjectAnimator.ofFloat(target, ListItemView.HEIGHT_FRACTION, 1F, 0F).setDuration(200);
        heightAnimator.setInterpolator(new DecelerateInterpolator());
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                dispatchRemoveStarting(holder);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ELog.d();
                ViewCompat.setAlpha(target, 1F);
                ((ListItemView) target).setHeightFraction(1F);
                dispatchRemoveFinished(holder);
                // Called after each removed row, not after all animations finish as in the grid
                // animator.
                mListener.onAnimationsFinished();
            }
        });
        heightAnimator.start();
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        ELog.d();
        if (mIsAnimateMove) {
            // When moves are off the holder is reported finished in place.
            super.animateMove(holder, fromX, fromY, toX, toY);
        } else {
            dispatchMoveFinished(holder);
        }
        return true;
    }
}

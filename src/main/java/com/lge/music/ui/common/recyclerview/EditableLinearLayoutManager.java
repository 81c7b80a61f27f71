/*
 * Linear layout manager that lengthens vertical scroll steps while an item is being dragged.
 * startDrag sets the flag and onDrop clears it.
 */
package com.lge.music.ui.common.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class EditableLinearLayoutManager extends MusicLinearLayoutManager {
    private static final int CORRECTION_VALUE = 20;
    private boolean mDraggingFromTouchHelper;

    public EditableLinearLayoutManager(Context context, int headerCnt, int footerCnt) {
        super(context, headerCnt, footerCnt);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {

        // Adds 20 away from zero: dy 5 becomes 25 and dy -5 becomes -25, while dy 0 takes the else
        // branch and becomes -20.
        if (mDraggingFromTouchHelper) {
            // Hack for "fixing" auto scroll speed if it's initiated by touch helper dragging actions
            if (dy > 0) dy += CORRECTION_VALUE;
            else dy -= CORRECTION_VALUE;
        }
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    public void startDrag() {
        mDraggingFromTouchHelper = true;
    }

    public void onDrop() {
        mDraggingFromTouchHelper = false;
    }

}

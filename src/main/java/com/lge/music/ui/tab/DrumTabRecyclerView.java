package com.lge.music.ui.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The tab strip's RecyclerView. While touch is disabled (select mode) it takes every touch for
 * itself and does nothing with it, so the tabs can be neither tapped nor scrolled.
 */
public class DrumTabRecyclerView extends RecyclerView {
    private boolean mTouchEnabled = true;

    public DrumTabRecyclerView(Context context) {
        super(context);
    }

    public DrumTabRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrumTabRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!mTouchEnabled) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mTouchEnabled) {
            return true;
        }
        return super.onTouchEvent(e);
    }
}

package com.lge.music.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lge.music.util.ELog;

/**
 * Section that holds the now playing list. Between initActiveTouchInstances and
 * onFragmentLoadComplete the list is being set up, and touches on the section are kept from it.
 */
public class PlaybackListLayout extends FrameLayout {

    private boolean mIsLoadComplete = true;

    public PlaybackListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initActiveTouchInstances() {
        ELog.d();
        mIsLoadComplete = false;
    }

    public void onFragmentLoadComplete() {
        ELog.d();
        mIsLoadComplete = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mIsLoadComplete) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsLoadComplete) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}

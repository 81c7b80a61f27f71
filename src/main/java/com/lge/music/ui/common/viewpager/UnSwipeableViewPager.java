/*
 * Switches touch paging on and off while leaving setCurrentItem working. Both touch hooks check
 * the flag first, so a disabled pager returns false and never hands events to ViewPager's drag
 * handling.
 */
package com.lge.music.ui.common.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off (select mode). Pages still change through
 * setCurrentItem.
 */
public class UnSwipeableViewPager extends ViewPager {
    /**
     * Starts true, so the pager behaves as a plain ViewPager until setSwipeEnabled(false) is
     * called.
     */
    private boolean mSwipeEnabled = true;

    public UnSwipeableViewPager(Context context) {
        super(context);
    }

    public UnSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mSwipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mSwipeEnabled && super.onTouchEvent(ev);
    }
}

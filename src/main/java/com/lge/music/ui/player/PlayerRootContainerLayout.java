package com.lge.music.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Root of the full player. It keeps the touches that none of its controls take, so they do not
 * fall through to the mini player lying under it while both are shown during a slide.
 */
public class PlayerRootContainerLayout extends RelativeLayout {

    public PlayerRootContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}

package com.lge.music.ui.common.recyclerview;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layout transition for rows whose leading part (a checkbox area) is shown and hidden: an
 * appearing child slides in from the start edge by its own width, a disappearing one slides out
 * the same way, and the other children move as in the default transition. When a slide-out ends
 * the child is put back in place and the listener, if any, is told.
 */
public class SlidingLayoutTransition extends LayoutTransition {

    public interface SlidingLayoutTransitionAnimOutListener {
        void onAnimOutFinished();
    }

    /**
     * How far the view is pushed out towards the start edge: 0 in place, 1 by its whole width.
     * The width is read on every frame, so a child that was just laid out slides by its real
     * width.
     */
    private static final Property<View, Float> SLIDE_OUT =
            new Property<View, Float>(Float.class, "slideOut") {
        @Override
        public Float get(View view) {
            int width = view.getWidth();
            return width == 0 ? 0f : Math.abs(view.getTranslationX()) / width;
        }

        @Override
        public void set(View view, Float value) {
            int towardStart = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 1 : -1;
            view.setTranslationX(towardStart * value * view.getWidth());
        }
    };

    private SlidingLayoutTransitionAnimOutListener mAnimOutListener;

    public SlidingLayoutTransition() {
        setAnimator(APPEARING, ObjectAnimator.ofFloat(null, SLIDE_OUT, 1f, 0f));
        setAnimator(DISAPPEARING, ObjectAnimator.ofFloat(null, SLIDE_OUT, 0f, 1f));
        addTransitionListener(new TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view,
                    int transitionType) {
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view,
                    int transitionType) {
                if (transitionType == DISAPPEARING) {
                    view.setTranslationX(0f);
                    if (mAnimOutListener != null) {
                        mAnimOutListener.onAnimOutFinished();
                    }
                }
            }
        });
    }

    public void setOnAnimFinishedListener(SlidingLayoutTransitionAnimOutListener listener) {
        mAnimOutListener = listener;
    }
}

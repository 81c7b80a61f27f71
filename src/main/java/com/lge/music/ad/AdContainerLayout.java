/*
 * Shows an ad container whose measured height can be scaled between zero and full size, and which
 * swallows all touches for its children while the device is in screen-pinning mode. doExpand
 * animates the scale from 0 to 1 through setHeightScale, and each step requests a new layout.
 * onMeasure then applies that scale to the height the parent measured. Once the growth ends, the
 * listener is told, and the view can fade in from fully transparent.
 */
package com.lge.music.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.lge.music.R;
import com.lge.music.util.ToastUtil;

/**
 * 광고가 보이는 화면 레이아웃
 */
public class AdContainerLayout extends RelativeLayout {
    /**
     * Values read from the secure "navigation_mode" setting. Any other value still blocks touches
     * while pinned but shows no toast.
     */
    public static final int NAVIGATION_MODE_NORMAL = 0;
    public static final int NAVIGATION_MODE_GESTURE_WITH_BUTTON = 1;
    public static final int NAVIGATION_MODE_ONLY_GESTURE = 2; // full gesture

    public interface AdContainerListener {
        void onExpanded();
    }

    /**
     * Starts at 0, so the view measures zero tall until setHeightScale is called.
     */
    private float mHeightScale;
    private Context context;

    public AdContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AdContainerLayout(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean screenPinningEnabled;
        // Pinning is detected on every intercept call. A missing ActivityManager counts as not
        // pinned.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null != activityManager) {
            screenPinningEnabled = (ActivityManager.LOCK_TASK_MODE_PINNED == activityManager.getLockTaskModeState());
        } else {
            screenPinningEnabled = false;
        }

        if (screenPinningEnabled) {
            Log.w("AdContainerLayout", "prevent touch because of pinning mode");

            if (getNavigationMode(context) == NAVIGATION_MODE_ONLY_GESTURE) {
                ToastUtil.showToast(context, getResources().getString(R.string.screen_pinning_toast_full_gesture));
            } else if (getNavigationMode(context) == NAVIGATION_MODE_NORMAL || getNavigationMode(context) == NAVIGATION_MODE_GESTURE_WITH_BUTTON) {
                ToastUtil.showToast(context, getResources().getString(R.string.lock_to_app_toast));
            }

            // Returning true takes the touch away from the children for as long as the task stays
            // pinned.
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int nheightmeasruseSpec;

        // Example: a measured height of 200 px at scale 0.5 becomes round(100.0) = 100 px with
        // EXACTLY mode. A scale of 1.0 keeps the measured height.
        if (mHeightScale == 1.0f) {
            nheightmeasruseSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        } else {
            nheightmeasruseSpec = MeasureSpec.makeMeasureSpec(Math.round(getMeasuredHeight() * mHeightScale) , MeasureSpec.EXACTLY);
        }

        setMeasuredDimension(widthMeasureSpec, nheightmeasruseSpec);
    }

    /**
     * ObjectAnimator reaches this setter through the "heightScale" property name in doExpand, so
     * renaming it breaks the expand animation. requestLayout makes onMeasure reapply the new
     * scale.
     */
    public void setHeightScale(float scale) {
        mHeightScale = scale;
        requestLayout();
    }

    private boolean enableFadeIn = true;

    public void doExpand(final AdContainerListener listener) {
        if (enableFadeIn) {
            // Contents stay invisible while the height grows, and become visible only through
            // startFadeInAnimation afterwards.
            setAlpha(0);
        }

        ObjectAnimator expandAnimator = ObjectAnimator.ofFloat(this, "heightScale", 0.0f, 1.0f)
                .setDuration(300);

        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    // The listener is called before the fade starts, and only after the full 300
                    // ms height animation has ended.
                    listener.onExpanded();
                }
                if (enableFadeIn) {
                    startFadeInAnimation();
                }
            }
        });

        expandAnimator.setInterpolator(new DecelerateInterpolator());
        expandAnimator.start();
    }

    public void startFadeInAnimation() {
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f)
                .setDuration(300);
        fadeInAnimator.setInterpolator(new AccelerateInterpolator());
        fadeInAnimator.start();
    }

    public void enableFadeIn(boolean enable) {
        this.enableFadeIn = enable;
    }

    public static int getNavigationMode(Context context) {
        // A null context reports mode 0, the normal mode.
        if (context == null) return 0;

        try {
            return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0);
        } catch (SecurityException e) {
            return NAVIGATION_MODE_NORMAL;
        }
    }
}

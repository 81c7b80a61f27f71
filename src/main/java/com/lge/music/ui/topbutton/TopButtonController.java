package com.lge.music.ui.topbutton;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lge.music.R;
import com.lge.music.app.ITopButton;
import com.lge.music.util.ELog;
import com.lge.music.util.ThemeUtils;

/**
 * Round scroll-to-top button at the bottom end corner of a container; a tap calls
 * ITopButton.gotoTop(). While the mini player is shown the button sits above it.
 */
public class TopButtonController {

    private static final int BUTTON_SIZE_DP = 48;
    private static final int MARGIN_DP = 16;
    private static final int ELEVATION_DP = 4;
    private static final long FADE_DURATION = 200;

    private final ViewGroup mParent;
    private final ImageButton mButton;
    private final int mMargin;
    private boolean mIsShowing;
    private boolean mIsRaised;

    /** The activity implements ITopButton; the button goes into its content view. */
    public TopButtonController(Activity activity) {
        this(activity, (ITopButton) activity,
                (ViewGroup) activity.findViewById(android.R.id.content));
    }

    public TopButtonController(Context context, final ITopButton topButton, ViewGroup parent) {
        mParent = parent;
        float density = context.getResources().getDisplayMetrics().density;
        int size = Math.round(BUTTON_SIZE_DP * density);
        mMargin = Math.round(MARGIN_DP * density);

        mButton = new ImageButton(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(ThemeUtils.getColorAccentFromTheme(context));
        mButton.setBackground(background);
        mButton.setImageResource(R.drawable.ic_t_arrow_down);
        mButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The arrow of the drawable points down.
        mButton.setRotation(180f);
        mButton.setElevation(ELEVATION_DP * density);
        mButton.setVisibility(View.GONE);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ELog.d();
                topButton.gotoTop();
                hideTopButton();
            }
        });

        ViewGroup.MarginLayoutParams params;
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(size, size);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            params = relativeParams;
        } else {
            params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
        }
        params.setMarginEnd(mMargin);
        params.bottomMargin = mMargin;
        parent.addView(mButton, params);
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * True once the list is scrolled down by at least a screenful, i.e. the first visible
     * position is not before the number of visible rows; -1 (no position) gives false.
     */
    public boolean isTopButtonShouldBeShown(int firstVisibleItem, int visibleItemCount) {
        return firstVisibleItem > 0 && firstVisibleItem >= visibleItemCount;
    }

    public void showTopButton() {
        if (mIsShowing) {
            return;
        }
        ELog.d();
        mIsShowing = true;
        mButton.animate().cancel();
        if (mButton.getVisibility() != View.VISIBLE) {
            mButton.setAlpha(0f);
            mButton.setVisibility(View.VISIBLE);
        }
        mButton.animate().alpha(1f).setDuration(FADE_DURATION);
    }

    public void hideTopButton() {
        ELog.d();
        mIsShowing = false;
        mButton.animate().cancel();
        mButton.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                mButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * raised: the mini player is shown at the bottom, so the button is lifted by its height.
     * The mini player may only just have been added, so its height is read after layout.
     */
    public void updateTopButtonlayout(boolean raised) {
        ELog.d("raised = " + raised);
        mIsRaised = raised;
        mButton.post(new Runnable() {
            @Override
            public void run() {
                int bottomMargin = mMargin;
                if (mIsRaised) {
                    View miniPlayer = mParent.getRootView().findViewById(R.id.mini_player);
                    if (miniPlayer != null) {
                        bottomMargin += miniPlayer.getHeight();
                    }
                }
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) mButton.getLayoutParams();
                if (params.bottomMargin != bottomMargin) {
                    params.bottomMargin = bottomMargin;
                    mButton.setLayoutParams(params);
                }
            }
        });
    }
}

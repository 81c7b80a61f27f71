/*
 * Builds its two children in code: an end-edge container holding the letter bar, and a centred
 * square bubble with rounded corners in the theme accent colour. The layout is also the bar's
 * listener. onUpdate reveals the bar and marks it active, onMove shows the touched initial and
 * forwards non-negative positions to the host, and onHide schedules the bubble to disappear. The
 * bar's header questions are passed on to the host listener stored by init, with 0 or false until
 * then. resizeBottomMargin can run at any time because its work is posted until after layout.
 */
package com.lge.music.ui.quickjump;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.music.R;
import com.lge.music.data.CursorInfo;
import com.lge.music.util.ELog;
import com.lge.music.util.ThemeUtils;

/**
 * Overlay over a list: the letter bar (QuickJumpScrollTextLayout) at the end edge and a bubble
 * in the middle showing the initial being touched. Touching a letter scrolls the list through
 * OnQuickJumpLayoutListener.onQuickJump. The bar shows once its indexer is built by init.
 */
public class QuickJumpLayout extends FrameLayout implements
        QuickJumpScrollTextLayout.OnQuickJumpScrollTextLayoutListener {

    /**
     * Implemented by the list screen: onQuickJump receives the positions the bar picks, and the
     * two header methods answer the bar's questions through this layout.
     */
    public interface OnQuickJumpLayoutListener {
        public void onQuickJump(int position);

        public int getHeaderViewHeight();

        public boolean hasHeaderView();
    }

    private static final int BUBBLE_SIZE_DP = 72;
    private static final int BUBBLE_TEXT_SIZE_SP = 36;
    /**
     * Milliseconds, as postDelayed takes them, that the bubble stays after the finger leaves the
     * bar.
     */
    private static final long BUBBLE_HIDE_DELAY = 500;

    private final FrameLayout mBarContainer;
    private final QuickJumpScrollTextLayout mScrollTextLayout;
    private final TextView mBubble;
    private OnQuickJumpLayoutListener mListener;
    /**
     * Set by onUpdate and never cleared here; isActive also needs a listener before it returns
     * true.
     */
    private boolean mIsActive;

    /**
     * One shared instance, so that onMove and onHide can cancel a pending hide with
     * removeCallbacks; a new Runnable each time could not be removed.
     */
    private final Runnable mHideBubbleRunnable = new Runnable() {
        @Override
        public void run() {
            mBubble.setVisibility(View.GONE);
        }
    };

    public QuickJumpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;

        // The letter bar measures its letters against this layout, its grandparent.
        mBarContainer = new FrameLayout(context);
        // Stays hidden until onUpdate reports that the letters are ready.
        mBarContainer.setVisibility(View.GONE);
        addView(mBarContainer, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT, Gravity.END));
        mScrollTextLayout = new QuickJumpScrollTextLayout(context, null);
        mScrollTextLayout.setOrientation(LinearLayout.VERTICAL);
        mScrollTextLayout.setOnQuickJumpScrollLayoutListener(this);
        mBarContainer.addView(mScrollTextLayout, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        // Picks the letter set for the window mode and builds the letters.
        boolean isInMultiWindowMode = (context instanceof Activity)
                && ((Activity) context).isInMultiWindowMode();
        mScrollTextLayout.setMultiWindowModeChanged(isInMultiWindowMode);

        mBubble = new TextView(context);
        GradientDrawable bubbleBackground = new GradientDrawable();
        // The corner radius is a quarter of the side: at density 2 the side is 144 px and the
        // radius 36 px.
        bubbleBackground.setCornerRadius(BUBBLE_SIZE_DP * density / 4);
        bubbleBackground.setColor(ThemeUtils.getColorAccentFromTheme(context));
        mBubble.setBackground(bubbleBackground);
        mBubble.setTextColor(Color.WHITE);
        mBubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, BUBBLE_TEXT_SIZE_SP);
        mBubble.setGravity(Gravity.CENTER);
        mBubble.setVisibility(View.GONE);
        // Rounded to whole pixels: at density 2.625, 72 dp gives 189 px.
        int bubbleSize = Math.round(BUBBLE_SIZE_DP * density);
        addView(mBubble, new LayoutParams(bubbleSize, bubbleSize, Gravity.CENTER));
    }

    /**
     * Builds the section indexer in the background from the list's query; sortedColumnIndex is the
     * group index column of that query.
     */
    public void init(OnQuickJumpLayoutListener listener, CursorInfo cursorInfo, int sortedColumnIndex) {
        ELog.d();
        mListener = listener;
        // The listener is kept even on this early return, so header queries are answered, but the
        // bar's indexer is not built.
        if (cursorInfo == null || !cursorInfo.isValid()) {
            ELog.w("cursorInfo is not valid.");
            return;
        }
        mScrollTextLayout.init(cursorInfo, sortedColumnIndex);
    }

    public boolean isQuickJumpBarTouched() {
        return mScrollTextLayout.isTouched();
    }

    /** Hides the letters the header view covers while it is on screen. */
    public void resize() {
        mScrollTextLayout.gone();
    }

    /**
     * Keeps the bar clear of the mini player: the bottom margin grows by the part of this layout
     * the mini player covers on screen.
     */
    public void resizeBottomMargin() {
        // Posted so it runs after the pending layout pass, when this layout's height and screen
        // position and the mini player's visible rect are current.
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = getLayoutParams();
                // Only a parent that gives margin params can take a bottom margin; otherwise
                // nothing changes.
                if (!(params instanceof MarginLayoutParams)) {
                    return;
                }
                MarginLayoutParams marginParams = (MarginLayoutParams) params;
                int covered = 0;
                View miniPlayer = getRootView().findViewById(R.id.mini_player);
                Rect miniPlayerRect = new Rect();
                if (miniPlayer != null && miniPlayer.isShown()
                        && miniPlayer.getGlobalVisibleRect(miniPlayerRect)) {
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    // Adding the current margin measures to the bottom of the whole slot, so the
                    // result is stable if the height shrinks by the margin. Example: top 200,
                    // height 1620, margin 0 gives 1820; a mini player top of 1700 gives 120. Next
                    // time, height 1500 plus margin 120 is again 1820, so it stays 120.
                    int bottom = location[1] + getHeight() + marginParams.bottomMargin;
                    // Clamped to 0 when the mini player lies wholly below this layout.
                    covered = Math.max(0, bottom - miniPlayerRect.top);
                }
                ELog.d("bottomMargin = " + covered);
                // Params are set only on a change, because setLayoutParams requests a new layout.
                if (marginParams.bottomMargin != covered) {
                    marginParams.bottomMargin = covered;
                    setLayoutParams(marginParams);
                }
            }
        });
    }

    public void closeCursor() {
        mScrollTextLayout.closeCursor();
    }

    @Override
    public boolean isActive() {
        // True only after onUpdate has run and init has stored a non-null listener.
        return mIsActive && mListener != null;
    }

    @Override
    public void onUpdate(boolean isUpdate) {
        ELog.d("isUpdate = " + isUpdate);
        mIsActive = true;
        mBarContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        // Any pending hide is dropped first, so the half second counts from the latest onHide.
        removeCallbacks(mHideBubbleRunnable);
        postDelayed(mHideBubbleRunnable, BUBBLE_HIDE_DELAY);
    }

    @Override
    public void onMove(int position, String initial, boolean isClick) {
        ELog.d("position = " + position + ", initial = " + initial);
        // A hide posted by an earlier onHide is cancelled, so the bubble stays up while the finger
        // keeps moving.
        removeCallbacks(mHideBubbleRunnable);
        mBubble.setText(initial);
        mBubble.setVisibility(View.VISIBLE);
        // A negative position only updates the bubble; the list does not scroll.
        if (position >= 0 && mListener != null) {
            mListener.onQuickJump(position);
        }
    }

    @Override
    public int getHeaderViewHeight() {
        return (mListener != null) ? mListener.getHeaderViewHeight() : 0;
    }

    @Override
    public boolean hasHeaderView() {
        return mListener != null && mListener.hasHeaderView();
    }
}

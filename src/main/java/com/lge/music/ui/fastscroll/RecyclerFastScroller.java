/*
 * Draws a pill-shaped handle inside a narrow frame and moves it down a track in step with the
 * attached list's scroll offset. A scroll listener repositions the handle and fades it in. A
 * posted runnable fades it out after HIDE_DELAY. The visibility check runs on attach and again
 * after a requested layout. It sets mIsScrollable, which gates both showing the handle and touch
 * handling. Dragging maps the handle's place on the track to an adapter position and scrolls
 * there. Reaching position 0 expands the app bar, and leaving it collapses the bar.
 */
package com.lge.music.ui.fastscroll;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.music.R;
import com.lge.music.util.ELog;
import com.lge.music.util.ThemeUtils;

/**
 * Drag handle at the end edge of a RecyclerView. It appears while the list scrolls and fades out
 * a while after; dragging it jumps the list to the matching position. It is only offered for
 * lists several screens long.
 */
public class RecyclerFastScroller extends FrameLayout {

    private static final int HANDLE_WIDTH_DP = 6;
    private static final int HANDLE_HEIGHT_DP = 48;
    private static final int TOUCH_WIDTH_DP = 24;
    /** Lists shorter than this many screens get no fast scroller. */
    private static final int MIN_PAGES = 3;
    /**
     * Both delays are in milliseconds, as taken by postDelayed and setDuration.
     */
    private static final long HIDE_DELAY = 1500;
    private static final long FADE_DURATION = 200;

    private final View mHandle;
    private RecyclerView mRecyclerView;
    private AppBarLayout mAppBarLayout;
    /**
     * Last state passed to setExpanded, so a drag calls setExpanded only when the state flips
     * rather than on every move.
     */
    private boolean mIsAppBarExpanded = true;
    private boolean mIsHandlePressed;
    /**
     * Distance from the handle's top to the finger at ACTION_DOWN, kept so the handle does not
     * jump to put its top under the finger.
     */
    private float mTouchOffsetInHandle;
    private boolean mShouldUpdateVisibility;
    private boolean mNeedToResizeBottomMargin = true;
    private boolean mIsScrollable;

    /**
     * A pressed handle is not faded; ACTION_UP calls showHandle, which posts this again, so the
     * fade comes HIDE_DELAY after release.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsHandlePressed) {
                mHandle.animate().alpha(0f).setDuration(FADE_DURATION);
            }
        }
    };

    public RecyclerFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerFastScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        mHandle = new View(context);
        GradientDrawable handleDrawable = new GradientDrawable();
        // Half the width as corner radius rounds the ends into a pill.
        handleDrawable.setCornerRadius(HANDLE_WIDTH_DP * density / 2);
        handleDrawable.setColor(ThemeUtils.getColorAccentFromTheme(context));
        mHandle.setBackground(handleDrawable);
        // Starts hidden; the first vertical scroll of a long enough list fades it in.
        mHandle.setAlpha(0f);
        addView(mHandle, new LayoutParams(Math.round(HANDLE_WIDTH_DP * density),
                Math.round(HANDLE_HEIGHT_DP * density), Gravity.TOP | Gravity.END));
        // The touch strip is 24dp wide while the handle drawn at the end edge is only 6dp.
        setMinimumWidth(Math.round(TOUCH_WIDTH_DP * density));
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        // Re-attaching the same list returns here, so its listeners are not added a second time.
        if (mRecyclerView == recyclerView) {
            return;
        }
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // While dragging, scrollTo has already placed the handle, so scroll callbacks must
                // not move it.
                if (rv != mRecyclerView || mIsHandlePressed) {
                    return;
                }
                updateHandlePosition();
                // RecyclerView also calls onScrolled with dx and dy both 0 after a layout. That
                // case still repositions the handle, but only real vertical movement shows it.
                if (dy != 0 && mIsScrollable) {
                    showHandle();
                }
            }
        });
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mShouldUpdateVisibility && mRecyclerView != null) {
                            // Cleared before the check, so each setShouldUpdateVisibility(true)
                            // leads to one recheck, not one per later layout.
                            mShouldUpdateVisibility = false;
                            updateVisibility();
                        }
                    }
                });
        updateVisibility();
    }

    /**
     * While the handle is dragged the app bar is collapsed, and expanded again when the handle
     * reaches the top.
     */
    public void setAppBarLayout(AppBarLayout appBarLayout) {
        mAppBarLayout = appBarLayout;
        mIsAppBarExpanded = true;
    }

    /** The visibility is checked again after the list's next layout, e.g. when its data changed. */
    public void setShouldUpdateVisibility(boolean shouldUpdateVisibility) {
        mShouldUpdateVisibility = shouldUpdateVisibility;
        if (shouldUpdateVisibility && mRecyclerView != null) {
            // The new layout fires the global-layout listener, which runs updateVisibility once
            // the list has measured its new data.
            mRecyclerView.requestLayout();
        }
    }

    public void setNeedToResizeBottomMargin(boolean needToResizeBottomMargin) {
        mNeedToResizeBottomMargin = needToResizeBottomMargin;
    }

    public boolean isHandlePressed() {
        return mIsHandlePressed;
    }

    /**
     * Keeps the scroller clear of the mini player: the bottom margin grows by the part of this
     * view the mini player covers on screen.
     */
    public void resizeBottomMargin() {
        if (!mNeedToResizeBottomMargin) {
            return;
        }
        // Posted so the height and screen location read below are those after the pending layout.
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = getLayoutParams();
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
                    // Worked example: top at y 200, height 1500 and margin 0 give a bottom of
                    // 1700. A mini player whose top is at 1600 covers 100, which becomes the
                    // margin. A hidden mini player leaves covered at 0, which resets the margin.
                    int bottom = location[1] + getHeight() + marginParams.bottomMargin;
                    covered = Math.max(0, bottom - miniPlayerRect.top);
                }
                ELog.d("bottomMargin = " + covered);
                // Layout params are set only on a change, so an unchanged margin does not request
                // another layout.
                if (marginParams.bottomMargin != covered) {
                    marginParams.bottomMargin = covered;
                    setLayoutParams(marginParams);
                }
            }
        });
    }

    private void updateVisibility() {
        int extent = mRecyclerView.computeVerticalScrollExtent();
        int range = mRecyclerView.computeVerticalScrollRange();
        // Example: with an extent of 1000, a range of 2500 stays hidden and a range of 3000 is
        // shown. An extent of 0, as before the list is laid out, always counts as not scrollable.
        mIsScrollable = extent > 0 && range >= extent * MIN_PAGES;
        ELog.d("range = " + range + ", extent = " + extent);
        setVisibility(mIsScrollable ? View.VISIBLE : View.GONE);
        updateHandlePosition();
    }

    private void updateHandlePosition() {
        int scrollable = mRecyclerView.computeVerticalScrollRange()
                - mRecyclerView.computeVerticalScrollExtent();
        float ratio = 0f;
        if (scrollable > 0) {
            // Example: range 5000 and extent 1000 leave 4000 to scroll. An offset of 2000 gives a
            // ratio of 0.5, so on a 656px track the handle sits at 328. The min caps the ratio at
            // 1 when the offset overshoots.
            ratio = Math.min(1f, (float) mRecyclerView.computeVerticalScrollOffset() / scrollable);
        }
        mHandle.setTranslationY(ratio * getTrackLength());
    }

    private int getTrackLength() {
        // A frame shorter than the handle gives 0, which pins the handle at the top and makes
        // scrollTo do nothing.
        return Math.max(0, getHeight() - mHandle.getHeight());
    }

    private void showHandle() {
        // Dropping the pending hide and any running fade restarts the full HIDE_DELAY countdown
        // and stops a fade-out midway.
        removeCallbacks(mHideRunnable);
        mHandle.animate().cancel();
        mHandle.animate().alpha(1f).setDuration(FADE_DURATION);
        postDelayed(mHideRunnable, HIDE_DELAY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRecyclerView == null || !mIsScrollable) {
            return super.onTouchEvent(event);
        }
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float handleTop = mHandle.getTranslationY();
                // Only the handle's vertical span is hit-tested, across the frame's whole width. A
                // hidden handle, or a touch above or below it, returns false so the touch is not
                // taken.
                if (mHandle.getAlpha() == 0f
                        || y < handleTop || y > handleTop + mHandle.getHeight()) {
                    return false;
                }
                mIsHandlePressed = true;
                mTouchOffsetInHandle = y - handleTop;
                // Keeps the parent from intercepting the drag as its own scroll once the handle is
                // grabbed.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Stops any fling, so the list does not keep moving under the drag.
                mRecyclerView.stopScroll();
                showHandle();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIsHandlePressed) {
                    scrollTo(y - mTouchOffsetInHandle);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears the press just like up does, so a stolen gesture cannot leave the
                // handle stuck pressed and never fading.
                mIsHandlePressed = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                showHandle();
                return true;
            default:
                return true;
        }
    }

    private void scrollTo(float handleTop) {
        int trackLength = getTrackLength();
        if (trackLength <= 0) {
            return;
        }
        // The handle is clamped to the track first, so dragging past either end still maps to the
        // first or last item.
        float top = Math.max(0, Math.min(trackLength, handleTop));
        mHandle.setTranslationY(top);
        float ratio = top / trackLength;

        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // Example: with 100 items, a ratio of 0.5 gives round(49.5) = 50. A ratio of 1 gives 99,
        // the last index.
        int position = Math.round(ratio * (adapter.getItemCount() - 1));
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            // Other layout managers only bring the item into view, so it is not necessarily placed
            // at the top.
            mRecyclerView.scrollToPosition(position);
        }

        boolean expanded = (position == 0);
        if (mAppBarLayout != null && expanded != mIsAppBarExpanded) {
            mIsAppBarExpanded = expanded;
            mAppBarLayout.setExpanded(expanded);
        }
    }
}

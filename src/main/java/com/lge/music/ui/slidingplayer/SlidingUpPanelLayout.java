/*
 * Measures and places its two children itself. The panel's top is the collapsed top minus offset ×
 * slide range, where the range is the panel's measured height minus the collapsed strip. Touch is
 * handled in two places that share the gesture fields set in onDown and cleared in endGesture.
 * onInterceptTouchEvent takes the stream from the children once a vertical drag qualifies, and
 * onTouchEvent drags directly when no child consumed the touch. Listeners get onPanelSlide
 * whenever the offset moves and onPanelStateChanged on each state change. The children must come
 * from inflation, since onFinishInflate reads them.
 */
package com.lge.music.ui.slidingplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.lge.music.util.ELog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hosts the player panel. The first child is the main content, the second the sliding panel. The
 * panel is either hidden below the bottom edge, collapsed (only its top PANEL_HEIGHT_DP shown,
 * the mini player), expanded (covering the layout) or dragged between the last two. Unless the
 * panel is overlayed or hidden, the main content is shortened by the collapsed height so the
 * panel never covers it. The slide offset is 0 when collapsed, 1 when expanded and negative when
 * hidden. State changes take effect at once; a drag follows the finger and on release settles
 * on the end it is flung towards or, without a fling, the nearer one.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        /**
         * Set by abortDragHelper when a drag stops between the ends, or by setPanelState, which
         * keeps the current offset for it.
         */
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * Height of the collapsed strip, which is also the amount taken from the main content's
     * height.
     */
    private static final int PANEL_HEIGHT_DP = 68;
    /**
     * After conversion this is in pixels per second: at density 3 it is 1200 px/s.
     */
    private static final int MIN_FLING_VELOCITY_DP = 400;

    private final int mPanelHeight;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;

    /**
     * Copy-on-write, so a listener can add or remove listeners during a dispatch without a
     * ConcurrentModificationException.
     */
    private final List<PanelSlideListener> mPanelSlideListeners =
            new CopyOnWriteArrayList<PanelSlideListener>();
    private final ArrayList<View> mScrollBlockedViews = new ArrayList<View>();
    private View mLandscapeScrollableView;

    private View mMainView;
    private View mSlideableView;

    private PanelState mSlideState = PanelState.HIDDEN;
    /**
     * Never DRAGGING; setPanelStateInternal skips that state when updating it.
     */
    private PanelState mLastNotDraggingSlideState = PanelState.HIDDEN;
    /**
     * -1 until a measure gives a slide range, matching the fallback setPanelState uses for HIDDEN.
     */
    private float mSlideOffset = -1f;
    /**
     * Pixels the panel travels between collapsed and expanded, recomputed on each measure.
     */
    private int mSlideRange;

    private boolean mOverlayed;
    private boolean mTouchEnabled = true;
    /**
     * onDown recomputes this on every ACTION_DOWN, so a value from the setter lasts only until the
     * next touch.
     */
    private boolean mIsTouchStartedFromMiniPlayer;

    // State of the current gesture.
    private boolean mIsUnderPanel;
    private boolean mIsOnScrollBlockedView;
    private boolean mIsDragging;
    private boolean mIsDragAborted;
    private float mInitialX;
    private float mInitialY;
    /**
     * The panel's top when the drag began; each move adds the finger's vertical travel since then.
     */
    private int mDragStartTop;
    private VelocityTracker mVelocityTracker;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPanelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                PANEL_HEIGHT_DP, getResources().getDisplayMetrics());
        mMinFlingVelocity = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                MIN_FLING_VELOCITY_DP, getResources().getDisplayMetrics());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMainView = getChildAt(0);
        mSlideableView = getChildAt(1);
        // The panel starts hidden and is kept invisible until setPanelState shows it.
        if (mSlideState == PanelState.HIDDEN) {
            mSlideableView.setVisibility(View.INVISIBLE);
        }
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListeners.add(listener);
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListeners.remove(listener);
    }

    public PanelState getPanelState() {
        return mSlideState;
    }

    public PanelState getLastNotDraggingSlideState() {
        return mLastNotDraggingSlideState;
    }

    public float getCurrentSlideOffset() {
        return mSlideOffset;
    }

    public void setPanelState(PanelState state) {
        // DRAGGING comes only from touch, and repeating the current state would only send
        // redundant callbacks.
        if (state == null || state == PanelState.DRAGGING || state == mSlideState) {
            return;
        }
        ELog.d(mSlideState + " -> " + state);

        // The next MOVE must pass startDragIfNeeded again before the panel follows the finger.
        mIsDragging = false;
        switch (state) {
            case EXPANDED:
                mSlideOffset = 1f;
                break;
            case COLLAPSED:
                mSlideOffset = 0f;
                break;
            case HIDDEN:
                // The offset puts the top exactly at the bottom edge. Example: panel 1800 px and
                // strip 200 px give a range of 1600 and an offset of -0.125, so the top is
                // collapsedTop + 200. Before the first measure the range is 0 and -1 is used.
                mSlideOffset = mSlideRange > 0 ? -(float) mPanelHeight / mSlideRange : -1f;
                break;
            default:
                // ANCHORED: the panel stays where it is.
                break;
        }
        mSlideableView.setVisibility(state == PanelState.HIDDEN ? View.INVISIBLE : View.VISIBLE);
        // The new layout places the panel from the offset and remeasures the main view, whose
        // height depends on HIDDEN.
        requestLayout();

        // Hiding sends no slide callback; listeners learn of it only through the state change.
        if (state != PanelState.HIDDEN) {
            dispatchOnPanelSlide();
        }
        setPanelStateInternal(state);
    }

    private void setPanelStateInternal(PanelState state) {
        // Repeated states, such as DRAGGING on every drag start, send no callbacks.
        if (mSlideState == state) {
            return;
        }
        PanelState previousState = mSlideState;
        mSlideState = state;
        if (state != PanelState.DRAGGING) {
            mLastNotDraggingSlideState = state;
        }
        for (PanelSlideListener listener : mPanelSlideListeners) {
            listener.onPanelStateChanged(mSlideableView, previousState, state);
        }
    }

    private void dispatchOnPanelSlide() {
        for (PanelSlideListener listener : mPanelSlideListeners) {
            listener.onPanelSlide(mSlideableView, mSlideOffset);
        }
    }

    /**
     * Ends the current drag where the panel is: the state becomes EXPANDED, COLLAPSED or HIDDEN
     * if the panel is at one of those offsets, otherwise ANCHORED. The rest of the gesture is
     * ignored.
     */
    public void abortDragHelper() {
        mIsDragging = false;
        mIsDragAborted = true;
        // Only a drag in progress changes state; mIsDragAborted also blocks a new drag until the
        // next ACTION_DOWN.
        if (mSlideState == PanelState.DRAGGING) {
            // Exact float comparison works because dragTo yields exactly 1 or 0 only when the top
            // is clamped at an end.
            if (mSlideOffset == 1f) {
                setPanelStateInternal(PanelState.EXPANDED);
            } else if (mSlideOffset == 0f) {
                setPanelStateInternal(PanelState.COLLAPSED);
            } else if (mSlideOffset < 0f) {
                setPanelStateInternal(PanelState.HIDDEN);
            } else {
                setPanelStateInternal(PanelState.ANCHORED);
            }
        }
    }

    /**
     * With overlay on, the main content keeps the full height under the collapsed panel.
     */
    public void setOverlayed(boolean overlayed) {
        mOverlayed = overlayed;
        // The main content's measured height depends on this flag.
        requestLayout();
    }

    public void makeMainViewHeightMatchParent() {
        ViewGroup.LayoutParams params = mMainView.getLayoutParams();
        // With MATCH_PARENT, childSpec gives the main view exactly the height computed in
        // onMeasure.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mMainView.setLayoutParams(params);
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /**
     * Adds a view of the panel that scrolls by itself, on which no drag of the panel starts.
     * null clears them all.
     */
    public void setScrollBlockedView(View view) {
        if (view == null) {
            mScrollBlockedViews.clear();
        } else if (!mScrollBlockedViews.contains(view)) {
            mScrollBlockedViews.add(view);
        }
    }

    /**
     * In landscape, a downward drag that starts on this view scrolls it while it can still
     * scroll up, instead of moving the panel.
     */
    public void setLandscapeScrollableView(View view) {
        mLandscapeScrollableView = view;
    }

    public void setIsTouchStartedFromMiniPlayer(boolean started) {
        mIsTouchStartedFromMiniPlayer = started;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();

        int mainHeight = innerHeight;
        // Example: an inner height of 2000 and a 200 px strip leave 1800, so the main content ends
        // where the collapsed panel begins.
        if (!mOverlayed && mSlideState != PanelState.HIDDEN) {
            mainHeight -= mPanelHeight;
        }
        measureChildIn(mMainView, innerWidth, mainHeight);
        measureChildIn(mSlideableView, innerWidth, innerHeight);
        // Example: a panel measured at 2000 px with a 200 px strip gives a range of 1800.
        mSlideRange = mSlideableView.getMeasuredHeight() - mPanelHeight;
    }

    private void measureChildIn(View child, int width, int height) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        child.measure(childSpec(params.width, width), childSpec(params.height, height));
    }

    /**
     * MATCH_PARENT fills the available size exactly, WRAP_CONTENT may use up to it, and a fixed
     * size is given exactly, even when it exceeds the space.
     */
    private static int childSpec(int size, int available) {
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        } else if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
        }
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        mMainView.layout(left, top, left + mMainView.getMeasuredWidth(),
                top + mMainView.getMeasuredHeight());

        int panelTop = getPanelTop();
        mSlideableView.layout(left, panelTop, left + mSlideableView.getMeasuredWidth(),
                panelTop + mSlideableView.getMeasuredHeight());
    }

    private int getCollapsedTop() {
        return getMeasuredHeight() - getPaddingBottom() - mPanelHeight;
    }

    private int getPanelTop() {
        if (mSlideState == PanelState.HIDDEN) {
            return getMeasuredHeight() - getPaddingBottom();
        }
        // Example: measured height 2000, no padding, strip 200 and range 1800 give a collapsed top
        // of 1800; offset 0.5 gives 900 and offset 1 gives 0. The cast truncates fractions.
        return getCollapsedTop() - (int) (mSlideOffset * mSlideRange);
    }

    private boolean canDrag() {
        // A hidden panel takes no drags; the touch goes to the children as usual.
        return mTouchEnabled && isEnabled() && mSlideableView != null
                && mSlideState != PanelState.HIDDEN;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            mIsDragging = false;
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // DOWN is never intercepted, so children still receive taps.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Returning true once dragging makes children get CANCEL, and the rest of the
                // gesture arrives in onTouchEvent.
                return mIsDragging || startDragIfNeeded(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The gesture ended while a child had it, so only the shared state is reset.
                endGesture();
                return false;
            default:
                return mIsDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // A touch on the panel that no child takes is kept, so it can become a drag.
                return mIsUnderPanel;
            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging && !startDragIfNeeded(ev)) {
                    return mIsUnderPanel;
                }
                // The panel follows the finger relative to where the drag began; the drag start
                // resets mInitialY, so the slop distance causes no jump.
                dragTo(mDragStartTop + (int) (ev.getY() - mInitialY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    // A panel that was dragged settles on an end; a plain tap leaves it alone.
                    release();
                }
                endGesture();
                return true;
            default:
                return mIsDragging;
        }
    }

    private void onDown(MotionEvent ev) {
        mInitialX = ev.getX();
        mInitialY = ev.getY();
        mIsDragging = false;
        mIsDragAborted = false;
        mIsUnderPanel = isViewUnder(mSlideableView, ev);
        // When collapsed only the strip is on screen, so a touch on the panel is a touch on the
        // mini player.
        mIsTouchStartedFromMiniPlayer = mIsUnderPanel && mSlideState == PanelState.COLLAPSED;
        mIsOnScrollBlockedView = false;
        for (View view : mScrollBlockedViews) {
            if (isViewUnder(view, ev)) {
                mIsOnScrollBlockedView = true;
                break;
            }
        }
    }

    private boolean startDragIfNeeded(MotionEvent ev) {
        // A drag needs a touch that began on the panel, not on a view that scrolls by itself, and
        // no abort since ACTION_DOWN.
        if (!mIsUnderPanel || mIsOnScrollBlockedView || mIsDragAborted) {
            return false;
        }
        float dx = ev.getX() - mInitialX;
        float dy = ev.getY() - mInitialY;
        // The move must exceed the slop and be more vertical than horizontal: dx 30 with dy 20
        // does not start a drag.
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        // From collapsed only an upward drag starting on the mini player counts; downward would go
        // past the collapsed end.
        if (mSlideState == PanelState.COLLAPSED && (dy > 0 || !mIsTouchStartedFromMiniPlayer)) {
            return false;
        }
        // From expanded only a downward drag counts.
        if (mSlideState == PanelState.EXPANDED && dy < 0) {
            return false;
        }
        // The landscape view gets the downward drag while it can still scroll towards its top.
        if (dy > 0 && mLandscapeScrollableView != null
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && isViewUnder(mLandscapeScrollableView, ev)
                && mLandscapeScrollableView.canScrollVertically(-1)) {
            return false;
        }

        mIsDragging = true;
        // The baseline is reset to the current point so the panel does not jump by the slop
        // distance.
        mInitialY = ev.getY();
        mDragStartTop = mSlideableView.getTop();
        setPanelStateInternal(PanelState.DRAGGING);
        return true;
    }

    private void dragTo(int top) {
        int collapsedTop = getCollapsedTop();
        // The top is clamped between the expanded top and the collapsed top, so dragging alone
        // never hides the panel.
        int newTop = Math.max(collapsedTop - mSlideRange, Math.min(collapsedTop, top));
        mSlideableView.offsetTopAndBottom(newTop - mSlideableView.getTop());
        // Example: collapsed top 1800, range 1800, new top 600 gives 1200 / 1800, about 0.667.
        mSlideOffset = mSlideRange > 0 ? (float) (collapsedTop - newTop) / mSlideRange : 0f;
        dispatchOnPanelSlide();
        invalidate();
    }

    private void release() {
        // Units of 1000 give pixels per second; negative values mean upward.
        mVelocityTracker.computeCurrentVelocity(1000);
        float velocityY = mVelocityTracker.getYVelocity();
        PanelState target;
        if (velocityY < -mMinFlingVelocity) {
            target = PanelState.EXPANDED;
        } else if (velocityY > mMinFlingVelocity) {
            target = PanelState.COLLAPSED;
        } else {
            // Without a fling the panel settles on the nearer end, with exactly halfway going to
            // expanded.
            target = mSlideOffset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED;
        }
        // setPanelState snaps the offset to the target and requests a layout, which moves the
        // panel there at once.
        setPanelState(target);
    }

    private void endGesture() {
        mIsDragging = false;
        if (mVelocityTracker != null) {
            // The tracker is recycled to its pool, and the next event obtains a new one.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /**
     * Whether the event, in this layout's coordinates, falls on the shown view.
     */
    private boolean isViewUnder(View view, MotionEvent ev) {
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] viewLocation = new int[2];
        int[] parentLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        getLocationInWindow(parentLocation);
        // Event coordinates are relative to this layout; both are turned into window coordinates
        // so that nested views compare correctly.
        float x = parentLocation[0] + ev.getX();
        float y = parentLocation[1] + ev.getY();
        return x >= viewLocation[0] && x < viewLocation[0] + view.getWidth()
                && y >= viewLocation[1] && y < viewLocation[1] + view.getHeight();
    }
}

/*
 * A round button that the user can drag sideways along its parent. On release it snaps inside the
 * margins with an animation and stores its x through a pluggable position helper. In onTouchEvent
 * the start point and the finger-to-edge gap are recorded, and nothing moves until the touch slop
 * is passed. Then a mostly vertical gesture is handed to a bound view below for the rest of the
 * touch, and any other gesture makes the button follow the finger. A tap plays a short scale
 * animation whose end listener performs the real click and then a showing animation. The saved x
 * is restored in onLayout and on window focus gain, with a pluggable checker deciding visibility.
 */
package com.lge.music.ui.fab;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewOutlineProvider;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.lge.music.R;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

public class FloatingActionButton extends FrameLayout {

	private static final int TRANSLATIONZ_DP = 0;
	/**
	 * Pixel margins read once per instance; they bound the release clamp in
	 * getAdjustedButtonPosition and the default position in setFabPosToRightBottom.
	 */
	private final int LEFT_MARGIN = (int) getResources().getDimension(R.dimen.fab_moving_left_margin);
	private final int RIGHT_MARGIN = (int) getResources().getDimension(R.dimen.fab_moving_right_margin);
	/**
	 * Distance in pixels a finger must travel on either axis before the gesture counts as a drag
	 * or a hand-over.
	 */
	private final int TOUCH_SLOP = ViewConfiguration.get(getContext()).getScaledTouchSlop();

	private static final int ANIMATION_SPEED = 200;
	private static final int DISAPPEAR_ANIMATION_SPEED = 150;
	private static final int APPEAR_ANIMATION_SPEED = 0;

	Interpolator easeIn = AnimationUtils.loadInterpolator(getContext(), R.anim.ease_in);
	Interpolator easeOut = AnimationUtils.loadInterpolator(getContext(), R.anim.ease_out);

	/**
	 * Direction codes stored in mMovingDirection; 0 matches the reset value in clearButtonStatus
	 * and means no direction yet.
	 */
	private static final int LEFT = -1;
	private static final int MIDDLE = 0;
	private static final int RIGHT = 1;

	FabAnimListener disappearAnimListenter = null;
	FabAnimListener showingAnimListenter = null;

	/**
	 * Clears one of the two conditions performClick checks; mMovingDirection must also be 0 for a
	 * click to start.
	 */
	public void setMovingFalse(){
		mMoving = false;
	}
	/**
	 * Returns true without clicking at once: the real click runs in the disappear listener's
	 * onAnimationEnd. Nothing happens while dragging or once a direction has been recorded for the
	 * gesture.
	 */
	@Override
	public boolean performClick() {
		ELog.d("[fab] performClick, mMoving?"+mMoving +"mMovingDirection?"+mMovingDirection);
		if(mMoving==false && mMovingDirection == 0){
			disappearAnimStart();
		}
		return true;
	}
	private void initAnimListener(){
		disappearAnimListenter =new FabAnimListener() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// The click and the showing animation run only when the listener reports that the
				// run was not canceled.
				if( isCanceled() == false){
					doPerformClick();
					showingAnimStart();
				}
			}
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				// While this flag is set, updateVisibility replays the showing animation when the
				// button becomes visible.
				isFabDisappearWithAnim = true;
			}
		};

		showingAnimListenter =new FabAnimListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				isFabDisappearWithAnim = false;
			}
		};
	}
	private void disappearAnimStart() {
		// Scales to 1.0 over 150 ms with ease-in, so the size does not change; the run mainly
		// delays the click and drives its listener.
		this.animate()
		.withLayer()
		.scaleX(1.0f)
		.scaleY(1.0f)
		.setDuration(DISAPPEAR_ANIMATION_SPEED).setInterpolator(easeIn)
				.setListener(disappearAnimListenter);
	}
	private void showingAnimStart() {

		// Posted rather than run inline so it starts outside the ending listener's callback. A
		// zero duration ends it at once, and its start callback clears isFabDisappearWithAnim.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				FloatingActionButton.this.animate()
				.withLayer()
				.scaleX(1.0f)
				.scaleY(1.0f)
				.setDuration(APPEAR_ANIMATION_SPEED).setInterpolator(easeOut)
						.setListener(showingAnimListenter);
			}
		}, 0);

	}
	/**
	 * View.performClick invokes the registered click listener; this is the only place performClick
	 * reaches the superclass.
	 */
	private boolean doPerformClick(){
		ELog.d("doPerformClick" );
		return super.performClick();
	}

	public FloatingActionButton(Context context) {
		this(context, null, 0, 0);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0, 0);
	}

	public FloatingActionButton(Context context, AttributeSet attrs,
			int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	/**
	 * Every constructor ends here; defStyleRes is not passed on.
	 */
	public FloatingActionButton(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Platform resource lookups; if one throws, it is logged and setup goes on with the
		// default background.
		try {
			// framework drawable resource
			setBackgroundResource(33687834);
		} catch (Exception e) {
			ELog.w(e.toString());
		} catch (NoSuchFieldError e) {
			ELog.w(e.toString());
		}

		isRTL = MusicUtils.isRTLLocale();

		boolean skipOutline = false;
		float density = 0;
		try {
			// framework boolean resource
			boolean skip = getResources().getBoolean(33947683);
			// Density is read only if the boolean lookup succeeds; otherwise it stays 0, and with
			// TRANSLATIONZ_DP at 0 the elevation is 0 either way.
			density = getResources().getDisplayMetrics().density;
			skipOutline = skip;
		} catch (Exception ex) {
			ELog.w(ex.toString());
		} catch (NoSuchFieldError error) {
			ELog.w(error.toString());
		}

		if (!skipOutline) {
			setClipToOutline(true);
			// The oval is rebuilt from the current width and height each time an outline is
			// requested, so it follows size changes.
			setOutlineProvider(new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					outline.setOval(0, 0, getWidth(), getHeight());
				}
			});
			setTranslationZ(TRANSLATIONZ_DP * density);
		}
		initAnimListener();
	}

	private boolean mMoving = false;
	private boolean mTouchable = true;

	// moving direction
	private int mMovingDirection = 0;

	private int mPrevX = 0;

	private ViewPropertyAnimator mAnimation;

	private int mParentWidth = 0;
	private int mFabWidth = 0;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	// The saved x is restored before super.onLayout. The default helper returns 0, which is in
    	// bounds whenever the button fits, so without a helper the button sits at the left edge.
    	int savedX = mPositionHelper.getSavedPosX();

    	ELog.i("[FAB][OnLayout] saved pos X :" + savedX);
    	if(isPosXInBoundary(savedX)) {
    		ELog.i("[FAB][OnLayout] fab pos is in boundary");
    		setX(savedX);
    	} else {
    		ELog.i("[FAB][OnLayout] fab pos is out boundary");
    		ELog.i("[FAB][OnLayout] isLandscape? : " + MusicUtils.isLandscape(getContext()));
    		setFabPosToRightBottom();
    	}
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

		// Raw finger x minus the gap recorded in initTouchValues, so the button keeps the same
		// offset under the finger.
		int xPos = (int) event.getRawX() - mTouchGap;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initTouchValues(event);
			clearButtonStatus();
			// A copy of the down event is kept so it can be replayed to the view below later; the
			// previous copy is recycled first.
			if (mTouchDownEvent != null) {
				mTouchDownEvent.recycle();
			}
			mTouchDownEvent = MotionEvent.obtain(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchable == true) {
				// cancel animation
				cancelAnimation();

				if (mMoving == false) {
					if (isReadyToDecideTouchEventDirection(event)) {
						// Vertical wins when diffY * 2 > diffX: diffX 30 and diffY 20 give 40 >
						// 30, so the view below gets the gesture, while diffX 50 and diffY 20
						// start a drag.
						if (checkBelowViewTouchCondition(event)) {
							// The view below gets the stored DOWN first so it sees a complete
							// gesture. The button's own press is cancelled, and mTouchable false
							// routes every later event below.
							dispatchBelowViewTouchEvent(mTouchDownEvent);
							cancelTouchEvent(mTouchDownEvent);
							mTouchable = false; // for no more fab event just
												// finish touch cycle.
						} else {
							// Re-baselines the start point and gap at the slop crossing, then
							// jumps the button to the finger.
							initTouchValues(event);
							setX((int) event.getRawX() - mTouchGap);
						}
						mMoving = true;
						mMoved = true;
					}
					else{
						return true;
					}
				} else {
					int direction = getDirection((int) event.getRawX(), mPrevX);
					// direction change
					if (direction != mMovingDirection) {
						mMovingDirection = direction;
						ELog.d("[fab] direction changed, direc?"+mMovingDirection);
						// clear moving for xPos change
						mMoving = false;
						//reset touch value
						initTouchValues(event);
					}
					mPrevX = (int) event.getRawX();
					setX(xPos);
				}
			}

			if (mTouchable == false) {
				return dispatchBelowViewTouchEvent(event);
			} else {
				return super.onTouchEvent(event);
			}

		case MotionEvent.ACTION_CANCEL:
		// After a drag the x is clamped, animated there and saved as the clamped value. A gesture
		// handed below also sends its UP or CANCEL below.
		case MotionEvent.ACTION_UP:
			if (mTouchable == true) {
				if (mMoved) {
					int adjustedPos = getAdjustedButtonPosition(xPos);
					moveButtonWithAnimation(adjustedPos);
					mPositionHelper.savePosX(adjustedPos);
					mMoved = false;
				}
			} else {
				dispatchBelowViewTouchEvent(event);
			}
			break;
		default:
			break;
		}
		// DOWN, UP and CANCEL also reach the standard View press handling, which is how a tap
		// leads to performClick.
		return super.onTouchEvent(event);
	}

	private View mBelowView = null;
	private int mStartPosX = 0;
	private int mStartPosY = 0;
	private int mTouchGap = 0;
	private MotionEvent mTouchDownEvent = null;
	private boolean isRTL = false;
	private boolean mMoved = false;
	public void bindBelowView(View belowView) {
		mBelowView = belowView;
	}

	private int getParentWidth() {
		View parent = (View) getParent();
		return parent.getMeasuredWidth();
	}

	/**
	 * In bounds only when the whole button fits in the parent's measured width; margins are not
	 * applied, e.g. parent 1080 and button 168 accept x from 0 to 912.
	 */
	private boolean isPosXInBoundary(int xPos) {
		int thisWitdh = getMeasuredWidth();
		if (xPos < 0) {
			ELog.i("[isPosXInBoundary] out of bound, x : " + xPos);
			return false;
		} else if ((xPos + thisWitdh) > getParentWidth()) {
			ELog.i("[isPosXInBoundary] out of bound, x : " + xPos);
			return false;
		}
		return true;

	}
	private boolean isFabDisappearWithAnim;
	/**
	 * Widths are cached here for the clamp at release; the gap is the finger's distance from the
	 * button's left edge.
	 */
	private void initTouchValues(MotionEvent event) {
		mParentWidth = getParentWidth();
		mFabWidth = getMeasuredWidth();

		mStartPosX = (int) event.getRawX();
		mStartPosY = (int) event.getRawY();

		mTouchGap = (int) (mStartPosX - getX());
	}

	public void setTouchable(boolean on) {
		mTouchable = on;
	}

	private void clearButtonStatus() {
		mTouchable = true;
		mMoving = false;
		mMovingDirection = 0;
	}

	private boolean isReadyToDecideTouchEventDirection(MotionEvent event) {
		int currentPosX = (int) event.getRawX();
		int currentPosY = (int) event.getRawY();
		int diffX = Math.abs(currentPosX - mStartPosX);
		int diffY = Math.abs(currentPosY - mStartPosY);
		return diffX > TOUCH_SLOP || diffY > TOUCH_SLOP;
	}

	private boolean checkBelowViewTouchCondition(MotionEvent event) {
		int currentPosX = (int) event.getRawX();
		int currentPosY = (int) event.getRawY();
		int diffX = Math.abs(currentPosX - mStartPosX);
		int diffY = Math.abs(currentPosY - mStartPosY);

		// mostly vertical movement is handed over to the view below

		return diffY * 2 > diffX;
	}

	/**
	 * Shifts the event by the button's position before dispatch and back afterwards, so the same
	 * object stays usable, as cancelTouchEvent does with the stored DOWN right after.
	 */
	private boolean dispatchBelowViewTouchEvent(MotionEvent event) {
		boolean dispatched = false;
		if (mBelowView != null) {
			float xPos = getX();
			float yPos = getY();
			event.offsetLocation(xPos, yPos);
			dispatched = mBelowView.dispatchTouchEvent(event);
			event.offsetLocation(-xPos, -yPos);
		}
		return dispatched;
	}

	/**
	 * Mutates the stored down copy into CANCEL and feeds it to the View handling so the pressed
	 * state ends.
	 */
	private void cancelTouchEvent(MotionEvent event) {
		event.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(event);
	}

	/**
	 * E.g. parent 1080, button 168 and RIGHT_MARGIN 48 give a right limit of 864, so 900 becomes
	 * 864; anything below LEFT_MARGIN becomes LEFT_MARGIN.
	 */
	private int getAdjustedButtonPosition(int xPos) {
		int leftMargin = LEFT_MARGIN;
		int rightMargin = mParentWidth - RIGHT_MARGIN - mFabWidth;
		if (xPos < leftMargin) {
			xPos = leftMargin;
		} else if ((xPos > rightMargin)) {
			xPos = rightMargin;
		}
		return xPos;
	}

	private void cancelAnimation() {
		if (mAnimation != null) {
			mAnimation.cancel();
		}
	}

	/**
	 * Only x is set: the right edge minus the margin for left-to-right locales, LEFT_MARGIN for
	 * right-to-left.
	 */
	private void setFabPosToRightBottom() {
		if (!isRTL) {
			int thisWitdh = getMeasuredWidth();
			int xPos = getParentWidth() - RIGHT_MARGIN - thisWitdh;
			setX(xPos);
		} else {
			setX(LEFT_MARGIN);
		}
	}

	private void moveButtonWithAnimation(final int adjustedPos) {
		// The animator is kept so the next move can cancel it; 200 ms matches ANIMATION_SPEED.
		mAnimation = animate().setInterpolator(new DecelerateInterpolator())
				.setDuration(200).x(adjustedPos);
	}

	/**
	 * E.g. mPrevX 500 and raw 480 give LEFT. Equal positions keep the current direction. The first
	 * direction is stored before returning, so the caller does not see it as a change.
	 */
	private int getDirection(int pos1, int pos2) {
		int ret = 0;

		if (pos1 - pos2 < 0) {
			ret = LEFT;
		} else if (pos1 - pos2 > 0) {
			ret = RIGHT;
		} else {
			ret = mMovingDirection;
		}

		if (mMovingDirection == 0) {
			mMovingDirection = ret;
		}
		return ret;
	}

	/**
	 * Never null, because the setter ignores null; the default checker always reports visible.
	 */
	private IFabVisivilityChecker mVisilbilityChecker = EmptyChecker.EMPTY_CHECKER;

	private static class EmptyChecker implements IFabVisivilityChecker {
		private static final EmptyChecker EMPTY_CHECKER = new EmptyChecker();

		@Override
		public boolean isFabVisible() {
			return true;
		}
	}

	/**
	 * @return true, reflect visibility, false, hide fab.
	 */
	public interface IFabVisivilityChecker {
		boolean isFabVisible();
	}

	public void updateVisibility() {
		boolean isShow = false;
		if (mVisilbilityChecker != null) {
			isShow = mVisilbilityChecker.isFabVisible();
		} else {
			ELog.e("[fab] fab visibility checker is null so, show fab.");
			isShow = true;
		}
		// A visible button still in the disappear state replays the showing animation; otherwise
		// it is set to GONE.
		if (isShow) {
			setVisibility(View.VISIBLE);
			if(this.isFabDisappearWithAnim)
			{
				ELog.e("[fab] show fab amim when visible");
				showingAnimStart();
			}
		} else {
			setVisibility(View.GONE);
		}

		ELog.d("[fab] update fab resule : " + isShow);
	}

	public void setVisibilityChecker(IFabVisivilityChecker checker) {
		if (checker == null) {
			return;
		}
		mVisilbilityChecker = checker;
	}

	/**
	 * The default helper stores nothing and always returns 0.
	 */
	private IPositionHelper mPositionHelper = EmptyPositionHelper.EMPTY_POS_HELPER;

	public interface IPositionHelper {
		void savePosX(int x);

		int getSavedPosX();
	}

	private static class EmptyPositionHelper implements IPositionHelper {

		private static final EmptyPositionHelper EMPTY_POS_HELPER = new EmptyPositionHelper();

		@Override
		public void savePosX(int x) {

		}

		@Override
		public int getSavedPosX() {
			return 0;
		}

	}

	public void setPostionHelper(IPositionHelper helper) {
		if (helper == null) {
			return;
		}
		mPositionHelper = helper;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	    // Repeats the onLayout restore on focus gain, plays the showing animation, then re-lays
	    // out with the current bounds.
	    if (hasWindowFocus) {
	        int savedX = mPositionHelper.getSavedPosX();

	        ELog.d( "isLayoutRequested():: [FAB][OnLayout] saved pos X :" + savedX);
	        if(isPosXInBoundary(savedX)) {
	            ELog.d( "[FAB][OnLayout] fab pos is in boundary");
	            setX(savedX);
	        } else {
	            ELog.d( "[FAB][OnLayout] fab pos is out boundary");
	            setFabPosToRightBottom();
	        }
	        showingAnimStart();
	        super.layout(getLeft(), getTop(), getRight(), getBottom());
	    }
	    super.onWindowFocusChanged(hasWindowFocus);
	}
}

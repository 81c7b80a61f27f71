/*
 * Builds a vertical bar of single-letter views for jumping through a sorted list. init starts a
 * background task that queries the list's cursor and builds a section indexer over the full
 * alphabet. When it finishes, onUpdate stores the cursor and indexer, creates one child per
 * displayed letter and hides the letters covered by a header view. Touches are rewritten in
 * dispatchTouchEvent before they reach a child. The child calls back onSelected, which turns its
 * letter, or a neighbouring letter of the full alphabet, into a list position for the listener.
 * The listener must be set before touches or updates arrive, because several methods call it
 * without a null check.
 */
package com.lge.music.ui.quickjump;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import com.lge.music.R;
import com.lge.music.app.multiselection.MultiSelectionListActivity;
import com.lge.music.data.CursorInfo;
import com.lge.music.util.ELog;

import java.util.concurrent.RejectedExecutionException;

public class QuickJumpScrollTextLayout extends LinearLayout implements
		QuickJumpUpdateTask.OnQuickJumpUpdateListener,
		QuickJumpTextView.OnQuickJumpListener {

	private OnQuickJumpScrollTextLayoutListener mOnQuickJumpScrollTextLayoutListener;
	private QuickJumpSectionIndexer mSectionIndexer;
	private QuickJumpTextView mSelectedChildView;
	private LayoutInflater mInflater;
	private String mAlphabet;
	private String mAlphabetAll;
	private String mGoneAlphabet;
	private int mChildHeight;
	private boolean mIsInMultiWindowMode;
	private Cursor mCursor;
	private int mOrientation;
	private boolean mIsTouched;

	/**
	 * Selection types that a child passes to onSelected, chosen by which part of the letter was
	 * touched. TOUCH_IN_EVENT_X is the fixed x that every forwarded touch is moved to.
	 */
	static final int PREV_INITIAL = 10000;
	static final int CURRENT_INITIAL = 10001;
	static final int NEXT_INITIAL = 10002;
	static final int TOUCH_IN_EVENT_X = 10;

	public void setOnQuickJumpScrollLayoutListener(
			OnQuickJumpScrollTextLayoutListener listener) {
		this.mOnQuickJumpScrollTextLayoutListener = listener;
	}

	public QuickJumpScrollTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ELog.d();
		initAlphabet();
	}

	/**
	 * Rebuilds the letters for the new window mode. mGoneAlphabet is not cleared here, so the
	 * hidden-letter order computed earlier is kept.
	 */
	public void setMultiWindowModeChanged(boolean isInMultiWindowMode) {
		ELog.d("isInMultiWindowMode = " + isInMultiWindowMode);
		mIsInMultiWindowMode = isInMultiWindowMode;
		initAlphabet();
		initChildView();
	}

	/**
	 * Reads mAlphabetAll, which initAlphabet first sets during onFinishInflate, so this must run
	 * after inflation. If the executor rejects the task, the failure is only logged and no update
	 * follows.
	 */
	public void init(CursorInfo cursorInfo, int sortedColumnIndex) {
		ELog.d();
		QuickJumpUpdateTask quickJumpUpdateTask = new QuickJumpUpdateTask(
				getContext(), cursorInfo, sortedColumnIndex, mAlphabetAll);
		quickJumpUpdateTask.setQuickJumpUpdateListener(this);
		try {
			quickJumpUpdateTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} catch (RejectedExecutionException e) {
			ELog.w(e.toString());
		}
	}

	private void initAlphabet() {
		ELog.d();
		// Portrait in single-window mode shows the I30 letter set. Every other case shows the land
		// set, while mAlphabetAll always holds the complete set used for indexing.
		mOrientation = getResources().getConfiguration().orientation;
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			ELog.d("mIsInMultiWindowMode = " + mIsInMultiWindowMode);
			if (!mIsInMultiWindowMode) {
				mAlphabet = getContext().getString(
						R.string.sp_Fast_Scroll_Bar_Alphabet_NORMAL_I30);
			} else {
				mAlphabet = getContext().getString(
						R.string.sp_Fast_Scroll_Bar_Alphabet_NORMAL_land);
			}
		} else {
			mAlphabet = getContext().getString(
					R.string.sp_Fast_Scroll_Bar_Alphabet_NORMAL_land);
		}
		mAlphabetAll = getContext().getString(
				R.string.sp_Fast_Scroll_Alphabet_ALL_NORMAL_I30);
		// The hidden-letter order is built only while it is empty. onConfigurationChanged clears
		// it so that it is rebuilt for the new orientation.
		if (TextUtils.isEmpty(mGoneAlphabet)) {
			mGoneAlphabet = "";
			StringBuffer goneAlphabet = new StringBuffer();
			String alphabetI30 = getContext().getString(
					R.string.sp_Fast_Scroll_Bar_Alphabet_NORMAL_I30);
			String alphabetLand = getContext().getString(
					R.string.sp_Fast_Scroll_Bar_Alphabet_NORMAL_land);
			// In portrait, letters of the I30 set that are missing from the land set are queued
			// first, because gone() hides letters from the front of this string.
			if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
				for (int i = 0; i < alphabetI30.length(); i++) {
					String a = alphabetI30.substring(i, i + 1);
					if (!alphabetLand.contains(a)) {
						goneAlphabet.append(a);
					}
				}
			}
			// Appends land letters backwards from the third-to-last, skipping every other one: for
			// a 7-letter set it takes indices 4, 2, 0.
			for (int i = alphabetLand.length() - 3; i >= 0; i -= 2) {
				goneAlphabet.append(alphabetLand.substring(i, i + 1));
			}
			mGoneAlphabet = goneAlphabet.toString();
		}
	}

	/**
	 * Replaces all children with one inflated view per letter of mAlphabet. It always returns
	 * true, so onUpdate always reports an update.
	 */
	private boolean initChildView() {
		ELog.d();
		if (getChildCount() > 0) {
			removeAllViews();
		}
		QuickJumpTextView quickJumpTextView = null;
		AccessibilityManager a11yManager = (AccessibilityManager) getContext()
				.getSystemService(Context.ACCESSIBILITY_SERVICE);
		int length = mAlphabet.length();
		for (int i = 0; i < length; i++) {
			quickJumpTextView = (QuickJumpTextView) mInflater.inflate(
					R.layout.quickjump_item, this, false);
			quickJumpTextView.setOnQuickJumpListener(this);
			quickJumpTextView.setText(mAlphabet.substring(i, i + 1));
			if (mIsInMultiWindowMode) {
				quickJumpTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
			}
			this.addView(quickJumpTextView);
			// With accessibility enabled, each letter gets a delegate whose overrides only log and
			// do not call the base delegate, so the default node info and event population are
			// skipped.
			if (a11yManager.isEnabled()) {
				quickJumpTextView
						.setAccessibilityDelegate(new AccessibilityDelegate() {
							@Override
							public boolean dispatchPopulateAccessibilityEvent(
									View host, AccessibilityEvent event) {
								return true;
							}

							@Override
							public void onInitializeAccessibilityNodeInfo(
									View host, AccessibilityNodeInfo info) {
								ELog.d();
							}

							@Override
							public void onPopulateAccessibilityEvent(View host,
									AccessibilityEvent event) {
								ELog.d();
							}

							@Override
							public void onInitializeAccessibilityEvent(
									View host, AccessibilityEvent event) {
								ELog.d();
							}
						});
			}
		}
		return true;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Before the first onUpdate there is no indexer, so config changes are ignored. gone()
		// later notices the orientation change and rebuilds.
		if (mSectionIndexer == null) {
			ELog.w("Quick Jump Bar is not initialized.");
			return;
		}
		mGoneAlphabet = "";
		initAlphabet();
		initChildView();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!mOnQuickJumpScrollTextLayoutListener.isActive()) {
			return super.dispatchTouchEvent(ev);
		}
		int action = ev.getAction();
		// Up and cancel are consumed here and never reach a child. They end the gesture by hiding
		// the bar and clearing the selection.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mOnQuickJumpScrollTextLayoutListener.onHide();
			mSelectedChildView = null;
			mIsTouched = false;
			return true;
		} else {
			mIsTouched = true;
			// If the selected child reports the finger outside its bounds, the event becomes UP
			// for that child and the selection is dropped. The next event then turns into DOWN and
			// lands on whichever letter is now under the finger.
			if (mSelectedChildView != null) {
				boolean isTouched = mSelectedChildView.isTouched();
				boolean isActionUp = mSelectedChildView.getAction() == MotionEvent.ACTION_UP;
				if (!isTouched) {
					ev.setAction(MotionEvent.ACTION_UP);
					mSelectedChildView = null;
				} else if (isActionUp) {
					ev.setAction(MotionEvent.ACTION_DOWN);
				}
			} else {
				// Without a selected child, any move becomes DOWN so that the letter under the
				// finger starts its own touch sequence.
				if (action != MotionEvent.ACTION_DOWN) {
					ev.setAction(MotionEvent.ACTION_DOWN);
				}
			}
			// Clamps y to the bar, so letters at the ends stay reachable. With height 400, y 450
			// becomes 399 and y -5 becomes 0.
			float y = ev.getY();
			if (y < 0) {
				y = 0;
			} else if (y > getHeight()) {
				y = getHeight() - 1;
			}
			ev.setLocation(TOUCH_IN_EVENT_X, y);
			return super.dispatchTouchEvent(ev);
		}
	}

	public boolean isTouched() {
		return mIsTouched;
	}

	@Override
	public void onUpdate(QuickJumpSectionIndexer sectionIndexer, Cursor cursor) {
		mCursor = cursor;
		mSectionIndexer = sectionIndexer;
		boolean isUpdate = initChildView();
		ELog.d("isUpdate = " + isUpdate);
		gone();
		if (mOnQuickJumpScrollTextLayoutListener != null) {
			mOnQuickJumpScrollTextLayoutListener.onUpdate(isUpdate);
		}
	}

	@Override
	public boolean isActive() {
		return mOnQuickJumpScrollTextLayoutListener.isActive();
	}

	/**
	 * A touch on a letter's top or bottom quarter picks the neighbour in mAlphabetAll when that
	 * neighbour is not shown. For example, with shown "ACE" and all "ABCDE", the top of C gives B,
	 * since B differs from the shown predecessor A.
	 */
	@Override
	public void onSelected(QuickJumpTextView child, int selectedType,
			boolean isClick) {
		mSelectedChildView = child;
		int position = -1;
		String initial = child.getText().toString();
		ELog.i("initial = " + initial);
		int idxInAlpahbetAll = mAlphabetAll.indexOf(initial);
		int idxInAlpahbet = mAlphabet.indexOf(initial);
		if (selectedType == PREV_INITIAL) {
			if (idxInAlpahbetAll > 0) {
				String prev = mAlphabetAll.substring(idxInAlpahbetAll - 1,
						idxInAlpahbetAll);
				String alphabetPrev = mAlphabet.substring(idxInAlpahbet - 1,
						idxInAlpahbet);
				if (!prev.equals(alphabetPrev)) {
					initial = prev;
				}
			}
		} else if (selectedType == NEXT_INITIAL) {
			if (idxInAlpahbetAll < mAlphabetAll.length() - 1) {
				String next = mAlphabetAll.substring(idxInAlpahbetAll + 1,
						idxInAlpahbetAll + 2);
				String alphabetNext = mAlphabet.substring(idxInAlpahbet + 1,
						idxInAlpahbet + 2);
				if (!next.equals(alphabetNext)) {
					initial = next;
				}
			}
		}

		try {
			position = getPositionForSection(mAlphabetAll.indexOf(initial));
			// When the list has a header view, the position is shifted one further, except inside
			// MultiSelectionListActivity.
			if (mOnQuickJumpScrollTextLayoutListener.hasHeaderView()
					&& !(getContext() instanceof MultiSelectionListActivity)) {
				position++;
			}
		} catch (StringIndexOutOfBoundsException e) {
			ELog.e(e.toString());
		}

		if (mOnQuickJumpScrollTextLayoutListener != null) {
			mOnQuickJumpScrollTextLayoutListener.onMove(position, initial,
					isClick);
		}
	}

	/**
	 * Returns -1 in three cases: no indexer yet, a letter absent from mAlphabetAll (index -1), or
	 * any exception thrown by the indexer.
	 */
	private int getPositionForSection(int sectionIndex) {
		if (mSectionIndexer == null) {
			ELog.d("mSectionIndexer is null.");
			return -1;
		}
		if (sectionIndex < 0) {
			ELog.w("sectionIndex is under 0.");
			return -1;
		}
		try {
			return mSectionIndexer.getPositionForSection(sectionIndex);
		} catch (Exception e) {
			ELog.e(e.toString());
		}
		return -1;
	}

	/**
	 * The cursor handed over by the update task is owned here and is only released by this call.
	 */
	public void closeCursor() {
		ELog.d();
		if (mCursor != null) {
			mCursor.close();
		}
	}

	public void gone() {
		int childCount = getChildCount();
		if (childCount <= 0) {
			ELog.w("childCount is 0.");
			return;
		}
		// If the orientation changed since the letters were last built, the letter set and
		// children are rebuilt before anything is measured.
		if (mOrientation != getResources().getConfiguration().orientation) {
			initAlphabet();
			initChildView();
			mOrientation = getResources().getConfiguration().orientation;
		}
		// Slot height is the grandparent's measured height divided evenly among the letters.
		int height = ((ViewGroup) getParent().getParent()).getMeasuredHeight();
		mChildHeight = height / getChildCount();
		if (!mOnQuickJumpScrollTextLayoutListener.hasHeaderView()) {
			ELog.d("HeaderView is not exist.");
			return;
		} else {
			int offsetCount = 0;
			int headerViewHeight = mOnQuickJumpScrollTextLayoutListener
					.getHeaderViewHeight();
			mOrientation = getResources().getConfiguration().orientation;
			// Portrait hides as many slots as the header covers, rounded up: a header of 130 with
			// slots of 40 gives 3.25, which becomes 4. Landscape hides the letters beyond what
			// fits at 45 px each: height 900 fits 20, so 26 letters hide 6.
			if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
				offsetCount = (int) Math.ceil(headerViewHeight
						/ (float) mChildHeight);
			} else {
				offsetCount = getChildCount()
						- (int) Math.floor(height / (45f));
			}
			String strGone = "";
			if (offsetCount > 0) {
				// Capped at the gone list's length; substring then takes offsetCount letters.
				if (offsetCount > mGoneAlphabet.length()) {
					offsetCount = mGoneAlphabet.length();
				}
				strGone = mGoneAlphabet.substring(0, offsetCount);
			}

			// Letters in the hidden prefix become GONE and all others become VISIBLE again, so a
			// smaller offset restores letters hidden earlier.
			for (int i = 0; i < getChildCount(); i++) {
				final QuickJumpTextView child = (QuickJumpTextView) getChildAt(i);
				String text = child.getText().toString();
				if (strGone.contains(text)) {
					child.setVisibility(View.GONE);
				} else {
					child.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onHide() {
		ELog.d();
		mOnQuickJumpScrollTextLayoutListener.onHide();
		mSelectedChildView = null;
		mIsTouched = false;
	}

	public interface OnQuickJumpScrollTextLayoutListener {
		public boolean isActive();

		public void onUpdate(boolean isUpdate);

		public void onHide();

		public void onMove(int position, String initial, boolean isClick);

		public int getHeaderViewHeight();

		public boolean hasHeaderView();
	}
}

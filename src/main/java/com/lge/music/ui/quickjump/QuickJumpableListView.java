/*
 * A ListView that keeps the position chosen by pinch-out and reapplies it after each size change
 * until the user scrolls. Size changes are also forwarded to an optional listener before the
 * selection is reapplied.
 */
package com.lge.music.ui.quickjump;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.lge.music.ui.pinchview.PinchViewable;
import com.lge.music.util.ELog;

public class QuickJumpableListView extends ListView implements PinchViewable {

	private static final int DOES_NOT_NEED_SELECTION = -1;

	/**
	 * -1 means no pending position. Any value of 0 or more is set again on each size change until
	 * a scroll clears it.
	 */
	private int selectedPosByPinchView = DOES_NOT_NEED_SELECTION;

	private OnViewSizeChangedListener onViewSizeChangedListener;

	public void setOnViewSizeChangedListener(OnViewSizeChangedListener listener) {
		this.onViewSizeChangedListener = listener;
	}

	public QuickJumpableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * Re-applies the selection made by pinch-out so the scroll position
	 * stays on it after the size changes.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		ELog.d(String.format(
				"w=%d, h=%d, oldw=%d, oldh=%d, selectedPosByPinchView=%d", w,
				h, oldw, oldh, selectedPosByPinchView));

		if (onViewSizeChangedListener != null) {
			onViewSizeChangedListener.onViewSizeChanged(w, h, oldw, oldh);
		}

		// Zero counts as a valid position, since the test is strictly greater than -1.
		if (selectedPosByPinchView > DOES_NOT_NEED_SELECTION) {
			setSelection(selectedPosByPinchView);
		}
	}

	@Override
	public void setSelectionByPinchOut(int position) {
		ELog.d("position=%d" + position);
		selectedPosByPinchView = position;
		setSelection(selectedPosByPinchView);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		/*
		 * Once scrolling occurs, an adjustment for scrolling does not have to
		 * happen.
		 */
		selectedPosByPinchView = DOES_NOT_NEED_SELECTION;
	}

	/**
	 * Only delegates to ListView. Pinch-out and size changes both go through here.
	 */
	@Override
	public void setSelection(int position) {
		super.setSelection(position);
	}

}

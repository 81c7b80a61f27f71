/*
 * Expandable list that reports size changes to an optional listener. It keeps a group chosen by a
 * pinch-out gesture selected across later resizes until the list scrolls. It also holds frame-rate
 * counters that can show the measured frames per second in a toast.
 */
package com.lge.music.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.lge.music.ui.pinchview.PinchViewable;
import com.lge.music.ui.quickjump.OnViewSizeChangedListener;
import com.lge.music.util.ELog;

public class MusicExpandableListView extends ExpandableListView implements PinchViewable {
	private static final int DOES_NOT_NEED_SELECTION = -1;
	private long mDrawingTime = 0;// 不要刪除，效能測試
	private int mDrawingCount = 0;// 不要刪除，效能測試
	private Toast mToast;// 不要刪除，效能測試
	private OnViewSizeChangedListener onViewSizeChangedListener;
    /**
     * Group position to reselect after each resize. DOES_NOT_NEED_SELECTION (-1) means none, which
     * is why the check below uses greater-than.
     */
    private int selectedPosByPinchView = DOES_NOT_NEED_SELECTION;

	public MusicExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	/**
	 * Counts calls within a window that opens at the first call. Once more than 1000 ms have
	 * passed, the count is turned into frames per second, shown in a reused toast, and the window
	 * restarts. Example: 45 calls over 1500 ms gives 1000 / (1500 / 45) = 30.
	 */
	private void calculateFPSView(long currentTime){
		if( mDrawingTime == 0 ) {
			mDrawingTime = currentTime;
		}

		long interval = currentTime - mDrawingTime;
		if (interval > 1000 ) {
			float fps =  1000 / ( interval / ( (float)mDrawingCount ) );
			mDrawingCount = 0;
			mDrawingTime = SystemClock.elapsedRealtime();
			if (mToast == null) {
				mToast = Toast.makeText(mContext, Float.toString(fps), Toast.LENGTH_SHORT);
			} else {
				mToast.setText(Float.toString(fps));
			}
			mToast.show();
		}
		mDrawingCount++;
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
        ELog.d(String.format("w=%d, h=%d, oldw=%d, oldh=%d, selectedPosByPinchView=%d",
                w, h, oldw, oldh, selectedPosByPinchView));
        // The listener is notified before the pinched group is reselected below.
        if (onViewSizeChangedListener != null) {
            onViewSizeChangedListener.onViewSizeChanged(w, h, oldw, oldh);
        }
        // Reapplying the stored position keeps the pinched group selected after the size change.
        if (selectedPosByPinchView > DOES_NOT_NEED_SELECTION) {
            /** Sets the currently selected group to the provided position. */
            setSelectedGroup(selectedPosByPinchView);
        }
	}

	public void setOnViewSizeChangedListener(OnViewSizeChangedListener onViewSizeChangedListener) {
        this.onViewSizeChangedListener = onViewSizeChangedListener;
    }

    @Override
    public void setSelectionByPinchOut(int position) {
        ELog.d("position=" + position);
        // Stored so onSizeChanged can apply the same group again after later resizes.
        selectedPosByPinchView = position;
        setSelectedGroup(position);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Any scroll clears the pending position, so later resizes no longer pull the list back to
        // the pinched group.
        selectedPosByPinchView = DOES_NOT_NEED_SELECTION;
    }

}

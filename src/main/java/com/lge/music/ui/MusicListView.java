/*
 * Quick-jump list view that logs a timing entry after each child drawing pass. It carries the same
 * per-second frame-rate toast helper as the other music list views.
 */
package com.lge.music.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Toast;

import com.lge.music.ui.quickjump.QuickJumpableListView;
import com.lge.music.util.ELog;

public class MusicListView extends QuickJumpableListView {
	private long mDrawingTime = 0;// 不要刪除，效能測試
	private int mDrawingCount = 0;// 不要刪除，效能測試
	private Toast mToast;// 不要刪除，效能測試

	public MusicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	private void calculateFPSView(long currentTime) {
		// An mDrawingTime of zero means no window has started, so the first call only opens one. A
		// call more than 1000 ms later closes it. Example: 24 calls in 1600 ms gives 15 fps.
		if (mDrawingTime == 0) {
			mDrawingTime = currentTime;
		}
		long interval = currentTime - mDrawingTime;
		if (interval > 1000) {
			float fps = 1000 / (interval / ((float) mDrawingCount));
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
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Logged after super.dispatchDraw, so the entry marks the point where all children have
		// been drawn.
		ELog.LogEntryTimeModeI("dispatchDraw", false);
	}
}

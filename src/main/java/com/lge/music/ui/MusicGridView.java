/*
 * Grid view with a frame-rate helper that counts calls in windows of just over one second and
 * shows the resulting frames per second in a single reused toast.
 */
package com.lge.music.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.Toast;

public class MusicGridView extends GridView {

    private Toast mToast;// 不要刪除，效能測試

    private long mDrawingTime = 0;// 不要刪除，效能測試

    private int mDrawingCount = 0;// 不要刪除，效能測試

    public MusicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * Example: 60 calls across 1200 ms gives 1000 / (1200 / 60) = 50 fps. The count then resets
     * and the window restarts at the current elapsed realtime. The closing call counts toward the
     * new window.
     */
    private void calculateFPSView(long currentTime) {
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
}

package com.lge.music.ui.quickjump;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.ui.pinchview.PinchViewable;
import com.lge.music.util.ELog;

/**
 * RecyclerView that keeps a pinch-selected position and reapplies it after resizes, and supplies
 * its own context-menu info.
 */
public class QuickJumpableRecyclerView extends RecyclerView implements PinchViewable {
    private long mDrawingTime = 0;
    private int mDrawingCount = 0;
    private Toast mToast;
    private static final int DOES_NOT_NEED_SELECTION = -1;
    private ContextMenu.ContextMenuInfo mContextMenuInfo;
    private OnViewSizeChangedListener onViewSizeChangedListener;

    private int selectedPosByPinchView = DOES_NOT_NEED_SELECTION;

    public QuickJumpableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ELog.d(String.format("w=%d, h=%d, oldw=%d, oldh=%d, selectedPosByPinchView=%d",
                w, h, oldw, oldh,selectedPosByPinchView));
        // The listener is told before the pending scroll runs, so it sees the new size first.
        if(onViewSizeChangedListener!=null)
            onViewSizeChangedListener.onViewSizeChanged(w, h, oldw, oldh);
        // Only a position at or above zero is scrolled to; the sentinel -1 means nothing is
        // pending.
        if(selectedPosByPinchView > DOES_NOT_NEED_SELECTION){
            smoothScrollToPosition(selectedPosByPinchView);
        }
    }

    public void setOnViewSizeChangedListener(OnViewSizeChangedListener onViewSizeChangedListener) {
        this.onViewSizeChangedListener = onViewSizeChangedListener;
    }

    @Override
    public void setSelectionByPinchOut(int position) {
        ELog.d("position="+position);
        // Kept so onSizeChanged can scroll again once the pinch changes the layout size.
        selectedPosByPinchView = position;
        smoothScrollToPosition(selectedPosByPinchView);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A user drag clears the pending position, so a later resize does not pull the list back.
        if (getScrollState() == SCROLL_STATE_DRAGGING) {
            selectedPosByPinchView = DOES_NOT_NEED_SELECTION;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ELog.LogEntryTimeModeI("dispatchDraw", false);
    }

    private void calculateFPSView(long timeNow) {
        // The first call starts the window at timeNow.
        if (mDrawingTime == 0) {
            mDrawingTime = timeNow;
        }
        // Elapsed milliseconds since the window began; a report is made once it passes one second.
        long timeSpent = timeNow - mDrawingTime; //초 단위로 유지하기 위해.
        if (timeSpent > 1000) {
            // Average frame time, e.g. 1200 ms over 60 frames gives 20 ms, so a rate of 50.
            float timePerFrame = (float) timeSpent / mDrawingCount;
            float frameRate =  1000 / timePerFrame;
            mDrawingCount = 0;
            // Restarts the window from the clock rather than timeNow, and the count from zero.
            mDrawingTime = SystemClock.elapsedRealtime();

            // One toast is reused so repeated reports update its text instead of stacking.
            if (mToast == null) {
                mToast = Toast.makeText(mContext, Float.toString(frameRate), Toast.LENGTH_SHORT);
            } else {
                mToast.setText(Float.toString(frameRate));
            }
            mToast.show();
        }
        mDrawingCount++;
    }

    ContextMenu.ContextMenuInfo createContextMenuInfo(int position, long id) {
        return new RecyclerViewContextMenuInfo(position, id);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return mContextMenuInfo;
    }

    public void setContextMenuInfo(View view){
        final int position = getChildAdapterPosition(view);
        // A view with no adapter position leaves the previous menu info in place.
        if (position >= 0) {
            mContextMenuInfo = createContextMenuInfo(
                    position,
                    getAdapter().getItemId(position));
        }
    }

    /**
     * Position and adapter id of the item a context menu was opened for.
     */
    public static class RecyclerViewContextMenuInfo implements ContextMenu.ContextMenuInfo {


        public RecyclerViewContextMenuInfo(int position, long id) {
            this.position = position;
            this.id = id;
        }



        /**
         * The position in the recycler view of the item for which the
         * context menu was brought up.
         * Most current as of the last display of the context menu or
         * since the last refresh of the position.
         */
        public int position;

        /**
         * The id within the {@link Adapter} of the item for which
         * the context menu was brought up.
         * Most current as of the last display of the context menu or
         * since the last refresh of the position.
         */
        public long id;

    }
}

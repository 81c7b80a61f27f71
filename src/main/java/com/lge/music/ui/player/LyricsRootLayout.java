package com.lge.music.ui.player;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lge.music.data.lyrics.AsyncLyricsTask;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.util.ELog;

import java.util.concurrent.RejectedExecutionException;

/**
 * The lyrics layer laid over the album art: a scrollable text filled by AsyncLyricsTask. A tap
 * hides the layer, a long press opens the album art dialog and a horizontal fling skips to the
 * next or previous track, all through the OnPlayerAlbumArtListener.
 */
public class LyricsRootLayout extends RelativeLayout implements AsyncLyricsTask.OnLyricsListener {

    private static final int LYRICS_PADDING_DP = 24;
    private static final float LYRICS_TEXT_SIZE_SP = 17f;

    private OnPlayerAlbumArtListener mOnPlayerAlbumArtListener;
    private AsyncLyricsTask mAsyncLyricsTask;
    private final ScrollView mLyricsScrollView;
    private final TextView mLyricsTextView;
    private final GestureDetector mGestureDetector;

    public LyricsRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        int padding = Math.round(LYRICS_PADDING_DP * getResources().getDisplayMetrics().density);
        mLyricsTextView = new TextView(context);
        mLyricsTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mLyricsTextView.setTextColor(Color.WHITE);
        mLyricsTextView.setTextSize(LYRICS_TEXT_SIZE_SP);
        mLyricsTextView.setPadding(padding, padding, padding, padding);

        mLyricsScrollView = new ScrollView(context);
        mLyricsScrollView.setVerticalScrollBarEnabled(false);
        mLyricsScrollView.addView(mLyricsTextView, new ScrollView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mLyricsScrollView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mOnPlayerAlbumArtListener != null) {
                    mOnPlayerAlbumArtListener.setLyricsVisibility(false, true);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mOnPlayerAlbumArtListener != null) {
                    mOnPlayerAlbumArtListener.onLongClick();
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mostly horizontal fling changes the track; a vertical one scrolls the
                // lyrics. Towards the start edge means next, as in the cover flow.
                if (mOnPlayerAlbumArtListener == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                boolean isTowardsLeft = velocityX < 0;
                boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
                mOnPlayerAlbumArtListener.onFlicking(isTowardsLeft != isRtl);
                return true;
            }
        });
    }

    public void setOnPlayerAlbumArtListener(OnPlayerAlbumArtListener listener) {
        mOnPlayerAlbumArtListener = listener;
    }

    /**
     * Loads the lyrics of the track in the background. A load still running for an earlier track
     * is cancelled, so its result can not replace these lyrics.
     */
    public void requestLyricsTask(TrackInfo trackInfo) {
        ELog.i();
        if (mAsyncLyricsTask != null) {
            mAsyncLyricsTask.cancel(true);
            mAsyncLyricsTask = null;
        }
        if (trackInfo == null) {
            onUpdateLyrics(null);
            return;
        }

        try {
            mAsyncLyricsTask = new AsyncLyricsTask(getContext(), this);
            mAsyncLyricsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, trackInfo);
        } catch (RejectedExecutionException e) {
            ELog.e(e.toString());
        }
    }

    @Override
    public void onUpdateLyrics(String lyrics) {
        ELog.d("lyrics found = " + (lyrics != null));
        mLyricsTextView.setText(lyrics);
        mLyricsScrollView.scrollTo(0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch before the scroll view takes it for scrolling.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}

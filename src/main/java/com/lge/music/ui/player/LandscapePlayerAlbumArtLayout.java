/*
 * Routes touches on the album art area to the album art RecyclerView whenever the lyrics viewer is
 * not visible, so the art can be scrolled from anywhere in this layout.
 */
package com.lge.music.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;

public class LandscapePlayerAlbumArtLayout extends FrameLayout {

    private RecyclerView mAlbumArtRecyclerView;
    private RelativeLayout mLyricsRootLayout;

    public LandscapePlayerAlbumArtLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* when lyrics viewer is not shown, dispatch touch events
     * to the album art Recyclerview so it can be scrolled */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Child views are looked up lazily on the first touch and cached, since they are found by
        // ID inside this layout.
        if (mAlbumArtRecyclerView == null) {
            mAlbumArtRecyclerView = (RecyclerView) this.findViewById(R.id.albumart_scroller);
        }

        if (mLyricsRootLayout == null) {
            mLyricsRootLayout = (RelativeLayout) this.findViewById(R.id.lyrics_root_layout);
        }

        if (mLyricsRootLayout.getVisibility() != View.VISIBLE) {
            // The RecyclerView's result is returned as this view's result, so the gesture
            // continues only if the list consumes it.
            return mAlbumArtRecyclerView.dispatchTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }
}

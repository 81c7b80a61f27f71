/*
 * Re-checks, after each layout pass that changes its bounds, whether the mini player has room for
 * album art, hiding or showing the album art layout.
 */
package com.lge.music.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lge.music.R;

public class LandscapeMiniPlayerRootLayout extends RelativeLayout {

    public LandscapeMiniPlayerRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* hide or show album art layout depending on the available width */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (!changed) {
            return;
        }

        View albumLayoutView = this.findViewById(R.id.mini_player_album_layout);
        View trackInfoView = this.findViewById(R.id.nowplaying_track_info);

        // Needed width is the art size plus its end margin, e.g. 100 + 16 = 116 px.
        final float albumArtWidth = getResources()
                .getDimension(R.dimen.nowplaying_album_art_size) +
                getResources().getDimension(R.dimen.nowplaying_album_art_end_margin);

        // With a 116 px threshold, a visible album layout only 90 px wide is hidden; otherwise it
        // is shown again once the track info is wider than 116 px.
        if (albumLayoutView != null && trackInfoView != null) {
            if (albumLayoutView.getVisibility() == View.VISIBLE &&
                    albumLayoutView.getWidth() < albumArtWidth) {

                albumLayoutView.setVisibility(View.GONE);

            } else if (trackInfoView.getWidth() > albumArtWidth) {
                albumLayoutView.setVisibility(View.VISIBLE);
            }
        }
    }
}

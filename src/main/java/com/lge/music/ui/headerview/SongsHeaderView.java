package com.lge.music.ui.headerview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

/**
 * Songs tab header: the song count plus play-all and shuffle buttons. Both buttons go to the
 * listener the fragment gave, which tells them apart by view id (header_play_button,
 * header_shuffle_button).
 */
public class SongsHeaderView extends HeaderViewBase {

    private View.OnClickListener mOnClickListener;
    private SongHeaderViewHolder mViewHolder;

    public SongsHeaderView(Context context, AlbumartLoader albumartLoader, View.OnClickListener onClickListener) {
        super(context, albumartLoader);
        mOnClickListener = onClickListener;
    }

    @Override
    public void createHeaderView(RecyclerView.ViewHolder viewHolder, int count) {
        SongHeaderViewHolder songHeaderViewHolder = (SongHeaderViewHolder) viewHolder;
        mViewHolder = songHeaderViewHolder;
        ELog.d("count = " + count);
        songHeaderViewHolder.mCountText.setText(MusicUtils.getQuantityStringForSongs(getContext(), count));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        mViewHolder = new SongHeaderViewHolder(view);
        return mViewHolder;
    }

    @Override
    public void setHeaderViewClickListener(RecyclerView.ViewHolder viewHolder) {
        SongHeaderViewHolder songHeaderViewHolder = (SongHeaderViewHolder) viewHolder;
        songHeaderViewHolder.mPlayButton.setOnClickListener(mOnClickListener);
        songHeaderViewHolder.mShuffleButton.setOnClickListener(mOnClickListener);
    }

    /** Turns the buttons of the last created or bound header off during selection mode. */
    public void enableButtons(boolean enable) {
        if (mViewHolder == null) {
            ELog.d("header is not created yet.");
            return;
        }
        mViewHolder.mPlayButton.setEnabled(enable);
        mViewHolder.mShuffleButton.setEnabled(enable);
    }

    public class SongHeaderViewHolder extends HeaderViewHolderBase {
        TextView mCountText;
        View mPlayButton;
        View mShuffleButton;

        public SongHeaderViewHolder(View view) {
            super(view);
            mCountText = (TextView) view.findViewById(R.id.line1);
            // common_header_container is shared with the artists and genres headers, which have
            // no buttons, so the buttons are hidden there until a songs header shows them.
            mPlayButton = view.findViewById(R.id.header_play_button);
            mPlayButton.setVisibility(View.VISIBLE);
            mShuffleButton = view.findViewById(R.id.header_shuffle_button);
            mShuffleButton.setVisibility(View.VISIBLE);
        }
    }
}

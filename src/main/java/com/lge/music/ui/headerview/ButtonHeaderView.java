package com.lge.music.ui.headerview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.util.ELog;

/**
 * Play-all and shuffle header of the detail and favorites lists (play_and_shuffle_button_layout).
 * Both buttons go to the listener given here, which tells them apart by view id
 * (header_play_button, header_shuffle_button).
 */
public class ButtonHeaderView {

    protected View.OnClickListener mOnClickListener;
    protected ButtonHeaderViewHolder mViewHolder;

    public ButtonHeaderView(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        mViewHolder = new ButtonHeaderViewHolder(view);
        return mViewHolder;
    }

    /** Turns the buttons of the last created header off during selection mode. */
    public void enableButtons(Context context, boolean enable) {
        if (mViewHolder == null) {
            ELog.d("header is not created yet.");
            return;
        }
        mViewHolder.mPlayButton.setEnabled(enable);
        mViewHolder.mShuffleButton.setEnabled(enable);
    }

    public class ButtonHeaderViewHolder extends RecyclerView.ViewHolder {
        View mPlayButton;
        View mShuffleButton;

        public ButtonHeaderViewHolder(View view) {
            super(view);
            mPlayButton = view.findViewById(R.id.header_play_button);
            mShuffleButton = view.findViewById(R.id.header_shuffle_button);
            mPlayButton.setOnClickListener(mOnClickListener);
            mShuffleButton.setOnClickListener(mOnClickListener);
        }
    }
}

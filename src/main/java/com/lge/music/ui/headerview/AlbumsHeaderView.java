/*
 * Binds the albums tab header by writing the row count into the line1 text as a plural-aware
 * label; the holder only looks up that view.
 */
package com.lge.music.ui.headerview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.util.ELog;

/**
 * Albums tab header: shows the number of albums the adapter counts below it.
 */
public class AlbumsHeaderView extends HeaderViewBase {

    public AlbumsHeaderView(Context context, AlbumartLoader albumartLoader) {
        super(context, albumartLoader);
    }

    @Override
    public void createHeaderView(RecyclerView.ViewHolder viewHolder, int count) {
        // The holder must come from this class's createHeaderViewHolder; any other holder type
        // fails this cast.
        AlbumHeaderViewHolder albumHeaderViewHolder = (AlbumHeaderViewHolder) viewHolder;
        ELog.d("count = " + count);
        // The count is passed twice: once to pick the plural form and once to fill the number into
        // that form.
        albumHeaderViewHolder.mCountText.setText(
                getContext().getResources().getQuantityString(R.plurals.Nalbums, count, count));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        return new AlbumHeaderViewHolder(view);
    }

    public class AlbumHeaderViewHolder extends HeaderViewHolderBase {
        TextView mCountText;

        public AlbumHeaderViewHolder(View view) {
            super(view);
            mCountText = (TextView) view.findViewById(R.id.line1);
        }
    }
}

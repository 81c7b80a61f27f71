/*
 * Binds the genres tab header by writing the row count into the line1 text as a plural-aware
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
 * Genres tab header: shows the number of genres the adapter counts below it.
 */
public class GenresHeaderView extends HeaderViewBase {

    public GenresHeaderView(Context context, AlbumartLoader albumartLoader) {
        super(context, albumartLoader);
    }

    @Override
    public void createHeaderView(RecyclerView.ViewHolder viewHolder, int count) {
        // The holder must come from this class's createHeaderViewHolder; any other holder type
        // fails this cast.
        GenreHeaderViewHolder genreHeaderViewHolder = (GenreHeaderViewHolder) viewHolder;
        ELog.d("count = " + count);
        // The count is passed twice: once to pick the plural form and once to fill the number into
        // that form.
        genreHeaderViewHolder.mCountText.setText(
                getContext().getResources().getQuantityString(R.plurals.Ngenres, count, count));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        return new GenreHeaderViewHolder(view);
    }

    public class GenreHeaderViewHolder extends HeaderViewHolderBase {
        TextView mCountText;

        public GenreHeaderViewHolder(View view) {
            super(view);
            mCountText = (TextView) view.findViewById(R.id.line1);
        }
    }
}

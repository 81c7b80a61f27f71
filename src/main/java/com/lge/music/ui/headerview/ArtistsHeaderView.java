/*
 * Binds the artists tab header by writing the row count into the line1 text as a plural-aware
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
 * Artists tab header: shows the number of artists the adapter counts below it.
 */
public class ArtistsHeaderView extends HeaderViewBase {

    public ArtistsHeaderView(Context context, AlbumartLoader albumartLoader) {
        super(context, albumartLoader);
    }

    @Override
    public void createHeaderView(RecyclerView.ViewHolder viewHolder, int count) {
        // The holder must come from this class's createHeaderViewHolder; any other holder type
        // fails this cast.
        ArtistHeaderViewHolder artistHeaderViewHolder = (ArtistHeaderViewHolder) viewHolder;
        ELog.d("count = " + count);
        // The count is passed twice: once to pick the plural form and once to fill the number into
        // that form.
        artistHeaderViewHolder.mCountText.setText(
                getContext().getResources().getQuantityString(R.plurals.Nartists, count, count));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        return new ArtistHeaderViewHolder(view);
    }

    public class ArtistHeaderViewHolder extends HeaderViewHolderBase {
        TextView mCountText;

        public ArtistHeaderViewHolder(View view) {
            super(view);
            mCountText = (TextView) view.findViewById(R.id.line1);
        }
    }
}

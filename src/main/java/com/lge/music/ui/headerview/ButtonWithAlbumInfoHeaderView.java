/*
 * Adds album details to the play and shuffle header when the inflated layout has an album_layout.
 * The album id is parsed once in the constructor. Binding looks up the name and artist for that
 * id, falls back to unknown labels, and shows the art or a placeholder. Setting mViewHolder to the
 * richer holder keeps enableButtons working on its buttons.
 */
package com.lge.music.ui.headerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

/**
 * Album detail header. In portrait (play_and_shuffle_button_with_album_layout) the buttons come
 * with the album's art, name, artist and track count, and a long press on that info goes to the
 * long-click listener. In landscape the plain button layout gives a plain ButtonHeaderViewHolder.
 */
public class ButtonWithAlbumInfoHeaderView extends ButtonHeaderView {

    private View.OnLongClickListener mOnLongClickListener;
    private Context mContext;
    private long mAlbumId;

    public ButtonWithAlbumInfoHeaderView(View.OnClickListener onClickListener,
            View.OnLongClickListener onLongClickListener, Context context, String album) {
        super(onClickListener);
        mOnLongClickListener = onLongClickListener;
        mContext = context;
        // An empty or null album string gives -1; a non-numeric string makes parseLong throw, so
        // construction fails.
        mAlbumId = TextUtils.isEmpty(album) ? -1L : Long.parseLong(album);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        // Which holder is built depends only on whether the inflated layout contains album_layout,
        // not on the orientation itself.
        if (view.findViewById(R.id.album_layout) == null) {
            return super.createHeaderViewHolder(view);
        }
        // Stored in the inherited field so enableButtons toggles these buttons too.
        mViewHolder = new ButtonWithAlbumHeaderViewHolder(view);
        return mViewHolder;
    }

    public void createHeaderView(RecyclerView.ViewHolder viewHolder, int trackCount) {
        // Valid only for a holder built from the album layout; the plain holder made for the other
        // layout fails this cast.
        ButtonWithAlbumHeaderViewHolder holder = (ButtonWithAlbumHeaderViewHolder) viewHolder;
        ELog.d("mAlbumId = " + mAlbumId + ", trackCount = " + trackCount);

        String albumName = MusicUtils.getAlbumName(mContext, mAlbumId);
        // "<unknown>" and empty names are treated alike and replaced by the localized unknown
        // label.
        if (TextUtils.isEmpty(albumName) || albumName.equals("<unknown>")) {
            albumName = mContext.getString(R.string.unknown_album_name);
        }
        String artistName = MusicUtils.getArtistName(mContext, mAlbumId);
        if (TextUtils.isEmpty(artistName) || artistName.equals("<unknown>")) {
            artistName = mContext.getString(R.string.unknown_artist_name);
        }
        holder.mAlbumName.setText(albumName);
        holder.mArtistName.setText(artistName);
        holder.mSongCount.setText(MusicUtils.getQuantityStringForSongs(mContext, trackCount));

        // A null bitmap, for example with an id of -1 or an album with no art, falls back to the
        // no-album drawable.
        Bitmap bitmap = AlbumartUtils.getArtwork(mContext, -1, mAlbumId, false);
        if (bitmap != null) {
            holder.mAlbumImage.setImageBitmap(bitmap);
        } else {
            holder.mAlbumImage.setImageResource(R.drawable.lg_music_bg_album_noalbum);
        }
    }

    public class ButtonWithAlbumHeaderViewHolder extends ButtonHeaderViewHolder {
        ImageView mAlbumImage;
        TextView mAlbumName;
        TextView mArtistName;
        TextView mSongCount;

        public ButtonWithAlbumHeaderViewHolder(View view) {
            super(view);
            mAlbumImage = (ImageView) view.findViewById(R.id.album_image);
            mAlbumName = (TextView) view.findViewById(R.id.album_name);
            mArtistName = (TextView) view.findViewById(R.id.artist_name);
            mSongCount = (TextView) view.findViewById(R.id.line1);
            // The constructor of the superclass has already wired the click listener to the
            // buttons; only the info block gets the long-click one.
            view.findViewById(R.id.album_layout).setOnLongClickListener(mOnLongClickListener);
        }
    }
}

/*
 * Adds artist details to the play and shuffle header when the inflated layout has an album_layout.
 * Binding queries the artist row for the stored id to get the name, album count and track count.
 * It then formats two labels from those counts and loads the art of the album set with setAlbumId.
 * The album id may be set or changed any time before a bind, since it is read only while binding.
 */
package com.lge.music.ui.headerview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.provider.MusicStore;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

/**
 * Artist detail header. In portrait (play_and_shuffle_button_with_artist_layout) the buttons come
 * with the artist's name, album and song counts and the art of the album set with setAlbumId, the
 * same as the landscape artist pane; a long press on that info goes to the long-click listener.
 * In landscape the plain button layout gives a plain ButtonHeaderViewHolder.
 */
public class ButtonWithArtistInfoHeaderView extends ButtonHeaderView {

    private View.OnLongClickListener mOnLongClickListener;
    private Context mContext;
    private String mArtistId;
    /**
     * Kept as a string and parsed only when the art is loaded; null or empty means no art is
     * looked up.
     */
    private String mAlbumId;

    public ButtonWithArtistInfoHeaderView(View.OnClickListener onClickListener,
            View.OnLongClickListener onLongClickListener, Context context, String artistId) {
        super(onClickListener);
        mOnLongClickListener = onLongClickListener;
        mContext = context;
        mArtistId = artistId;
    }

    /** The album whose art stands for the artist; the activity passes its first track's album. */
    public void setAlbumId(String albumId) {
        mAlbumId = albumId;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        // Which holder is built depends only on whether the inflated layout contains album_layout.
        if (view.findViewById(R.id.album_layout) == null) {
            return super.createHeaderViewHolder(view);
        }
        mViewHolder = new ButtonWithArtistInfoHeaderViewHolder(view);
        return mViewHolder;
    }

    public void createHeaderView(RecyclerView.ViewHolder viewHolder) {
        // Valid only for a holder built from the artist layout; the plain holder from the other
        // layout fails this cast.
        ButtonWithArtistInfoHeaderViewHolder holder = (ButtonWithArtistInfoHeaderViewHolder) viewHolder;
        ELog.d("mArtistId = " + mArtistId + ", mAlbumId = " + mAlbumId);

        String artistName = null;
        // Defaults used when there is no artist id or no matching row, giving the unknown label
        // and zero counts.
        int numAlbums = 0;
        int numSongs = 0;
        if (!TextUtils.isEmpty(mArtistId)) {
            Cursor cursor = null;
            try {
                // The query runs on the calling thread during the bind; the projection order fixes
                // the column indexes 0, 1 and 2 read below.
                cursor = mContext.getContentResolver().query(MusicStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                        new String[] { "artist", "number_of_albums", "number_of_tracks" },
                        "_id=?", new String[] { mArtistId }, null);
                // moveToFirst is false for an empty result, so the defaults stay; the finally
                // block closes the cursor even if a read throws.
                if (cursor != null && cursor.moveToFirst()) {
                    artistName = cursor.getString(0);
                    numAlbums = cursor.getInt(1);
                    numSongs = cursor.getInt(2);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (TextUtils.isEmpty(artistName) || artistName.equals("<unknown>")) {
            artistName = mContext.getString(R.string.unknown_artist_name);
        }
        holder.mArtistName.setText(artistName);
        // Both lines use the same counts; only the last argument differs, selecting the second
        // form of the label.
        holder.mText1.setText(MusicUtils.makeAlbumsLabel(mContext, numAlbums, numSongs, false));
        holder.mText2.setText(MusicUtils.makeAlbumsLabel(mContext, numAlbums, numSongs, true));

        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(mAlbumId)) {
            // A non-numeric album id makes parseLong throw here, during the bind.
            bitmap = AlbumartUtils.getArtwork(mContext, -1, Long.parseLong(mAlbumId), false);
        }
        if (bitmap != null) {
            holder.mAlbumImage.setImageBitmap(bitmap);
        } else {
            holder.mAlbumImage.setImageResource(R.drawable.lg_music_bg_album_noalbum);
        }
    }

    public class ButtonWithArtistInfoHeaderViewHolder extends ButtonHeaderViewHolder {
        ImageView mAlbumImage;
        TextView mArtistName;
        TextView mText1;
        TextView mText2;

        public ButtonWithArtistInfoHeaderViewHolder(View view) {
            super(view);
            mAlbumImage = (ImageView) view.findViewById(R.id.album_image);
            mArtistName = (TextView) view.findViewById(R.id.artist_name);
            mText1 = (TextView) view.findViewById(R.id.line1);
            mText2 = (TextView) view.findViewById(R.id.line2);
            // The buttons were wired by the superclass constructor; this adds the long press on
            // the artist info block.
            view.findViewById(R.id.album_layout).setOnLongClickListener(mOnLongClickListener);
        }
    }
}
